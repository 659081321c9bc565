/*
 * Groups a list of broadcast network ids with two optional virtual network ids, where null means
 * the id is not set. The single-int constructor wraps its value in a new one-element list. The
 * list constructor stores the list it is given and passes null for both optional ids. hashCode
 * calls hashCode on the list directly, so the list must not be null.
 */
package com.norsavex.core.shared;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

public class NetworkIdInfo {

    private ArrayList<Integer> broadcastNetworkIds;
    private Integer ipVirtualNetworkId;
    private Integer onDemandVirtualNetworkId;

    public NetworkIdInfo(int nid) {
        // new ArrayList copies the fixed-size view that Arrays.asList returns, so the stored list
        // can still grow or shrink.
        this(new ArrayList<Integer>(Arrays.asList(nid)), null, null);
    }

    public NetworkIdInfo(ArrayList<Integer> broadcastNetworkIds) {
        this(broadcastNetworkIds, null, null);
    }

    public NetworkIdInfo(ArrayList<Integer> broadcastNetworkIds, Integer ipVirtualNetworkId, Integer onDemandVirtualNetworkId) {
        this.broadcastNetworkIds = broadcastNetworkIds;
        this.ipVirtualNetworkId = ipVirtualNetworkId;
        this.onDemandVirtualNetworkId = onDemandVirtualNetworkId;
    }

    public ArrayList<Integer> getBroadcastNetworkIds() {
        return broadcastNetworkIds;
    }

    public Integer getIpVirtualNetworkId() {
        return ipVirtualNetworkId;
    }

    public Integer getOnDemandVirtualNetworkId() {
        return onDemandVirtualNetworkId;
    }

    @Override
    public int hashCode() {
        // Objects.hash accepts the two nullable Integer fields, so an id that is not set simply
        // contributes a null to the hash.
        return Objects.hash(broadcastNetworkIds.hashCode(), ipVirtualNetworkId, onDemandVirtualNetworkId);
    }
}
