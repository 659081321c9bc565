/*
 * Immutable value holding the three ids of a DVB service plus a component tag, carried between
 * processes as a Parcelable. writeToParcel and the Parcel constructor must use the same field
 * order, and Android rebuilds instances through CREATOR.
 */
package com.norsavex.core.shared;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * DVB locator of a broadcast resource (dvb://onid.tsid.sid[.component_tag]), sent over a parcel
 * as four ints in this order. A componentTag of -1 means the locator names no component.
 */
public class DvbLocator implements Parcelable {

    private final int originalNetworkId;
    private final int transportStreamId;
    private final int serviceId;
    private final int componentTag;

    public DvbLocator(int originalNetworkId, int transportStreamId, int serviceId, int componentTag) {
        this.originalNetworkId = originalNetworkId;
        this.transportStreamId = transportStreamId;
        this.serviceId = serviceId;
        this.componentTag = componentTag;
    }

    public int getOriginalNetworkId() {
        return originalNetworkId;
    }

    public int getTransportStreamId() {
        return transportStreamId;
    }

    public int getServiceId() {
        return serviceId;
    }

    public int getComponentTag() {
        return componentTag;
    }

    @Override
    public int describeContents() {
        // 0 means the parcelled contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the reads in the Parcel constructor. Swapping two lines would
        // exchange values on the receiving side; for example, onid 1 and tsid 2 would come back as
        // onid 2 and tsid 1.
        dest.writeInt(originalNetworkId);
        dest.writeInt(transportStreamId);
        dest.writeInt(serviceId);
        dest.writeInt(componentTag);
    }

    protected DvbLocator(Parcel in) {
        // Fields are read in the exact order writeToParcel wrote them; a parcel holds no field
        // names.
        this.originalNetworkId = in.readInt();
        this.transportStreamId = in.readInt();
        this.serviceId = in.readInt();
        this.componentTag = in.readInt();
    }

    /**
     * The Parcelable contract requires a public static field with this exact name.
     */
    public static final Creator<DvbLocator> CREATOR = new Creator<DvbLocator>() {
        @Override
        public DvbLocator createFromParcel(Parcel in) {
            return new DvbLocator(in);
        }

        @Override
        public DvbLocator[] newArray(int size) {
            return new DvbLocator[size];
        }
    };
}
