/*
 * Shares one SDK broadcast resource among many clients. Clients register, one is made active, and
 * a single dispatcher forwards the SDK's grant and release-request callbacks to whichever client
 * is active when each arrives.
 */
package com.eltavan.hbbtv.utils;

import android.util.ArraySet;
import android.util.Log;

import com.norsavex.core.sdk.BroadcastResource;
import com.norsavex.core.sdk.BroadcastResourceClient;
import com.norsavex.core.sdk.BroadcastResourceReleaseRequest;

/**
 * One SDK BroadcastResource for the whole process, shared by the registered clients; grants and
 * release requests go to the active one. getInstance() may run before any browser exists, so the
 * BroadcastResource is created on the first register and disposed when the last client leaves.
 */
public class BroadcastResourceManager {
    private static final String TAG = "BroadcastResourceManager";
    /**
     * Created lazily under the class lock in getInstance.
     */
    private static BroadcastResourceManager sInstance;

    /**
     * A set, so registering the same client twice keeps one entry, and one unregister removes it.
     */
    private final ArraySet<BroadcastResourceClient> mClients = new ArraySet<>();
    /**
     * Null until setActive and again after the active client unregisters; a grant arriving then is
     * logged and dropped.
     */
    private BroadcastResourceClient mActiveClient;
    private BroadcastResource mBroadcastResource;

    /**
     * The SDK posts its callbacks to the UI thread, and the active client is read when they run,
     * so a grant reaches a client only after setActive has returned.
     */
    private final BroadcastResourceClient mDispatcher = new BroadcastResourceClient() {
        @Override
        public void onResourceGranted() {
            Log.d(TAG, "onResourceGranted active = " + mActiveClient);
            if (mActiveClient != null) {
                mActiveClient.onResourceGranted();
            }
        }

        // With no active client the request is confirmed at once, so the browser is not kept
        // waiting.
        @Override
        public void onResourceReleaseRequested(BroadcastResourceReleaseRequest request) {
            Log.d(TAG, "onResourceReleaseRequested active = " + mActiveClient);
            if (mActiveClient != null) {
                mActiveClient.onResourceReleaseRequested(request);
            } else {
                request.confirm();
            }
        }
    };

    private BroadcastResourceManager() {
    }

    public static synchronized BroadcastResourceManager getInstance() {
        if (sInstance == null) {
            sInstance = new BroadcastResourceManager();
        }
        return sInstance;
    }

    public void register(BroadcastResourceClient client) {
        mClients.add(client);
        // Only the first registration, or the first after the set has emptied, creates and
        // initialises the resource; later ones just join the set.
        if (mBroadcastResource == null) {
            mBroadcastResource = new BroadcastResource();
            mBroadcastResource.setBroadcastResourceClient(mDispatcher);
            mBroadcastResource.init();
        }
    }

    public void unregister(BroadcastResourceClient client) {
        mClients.remove(client);
        // Clearing the active client stops the dispatcher from forwarding callbacks to a client
        // that has left.
        if (mActiveClient == client) {
            mActiveClient = null;
        }
        // The resource is kept while any client is registered; a register after this builds a new
        // one.
        if (mClients.isEmpty() && mBroadcastResource != null) {
            mBroadcastResource.dispose();
            mBroadcastResource = null;
        }
    }

    /**
     * Only a registered client can become active; it then asks the browser for the resource.
     */
    public void setActive(BroadcastResourceClient client) {
        if (!mClients.contains(client) || mBroadcastResource == null) {
            Log.d(TAG, "setActive: client not registered");
            return;
        }
        mActiveClient = client;
        // Each call asks again, even when the client was already active.
        mBroadcastResource.setResourceNeeded();
    }
}
