package com.norsavex.core.sdk;

import android.os.RemoteException;

import com.norsavex.core.shared.IBroadcastResourceHost;
import com.norsavex.core.shared.IBroadcastResourceHostClient;
import com.norsavex.core.shared.IBroadcastResourceSession;
import com.norsavex.core.shared.SyncResultReceiver;

/**
 * Registers an application for the broadcast resource so that it is informed
 * when the resource is granted or has to be released.
 * @see BroadcastResourceClient
 */
public class BroadcastResource {
    /**
     * Passed to register as the used resource id: -1 means the app does not use the resource, 0
     * means it owns it. The candidate list is always empty here.
     */
    private static final int NO_RESOURCE_ID = -1;
    private static final int RESOURCE_OWNED_ID = 0;
    private static final int[] EMPTY_CANDIDATES = new int[0];
    /**
     * Binder callbacks are posted to the UI thread. They are dropped if no session exists when
     * they run, for example after dispose.
     */
    private final IBroadcastResourceHostClient hostClient = new IBroadcastResourceHostClient.Stub() {

        /**
         * Resource has been granted.
         */
        @Override
        public void onResourceGranted(int resourceId) {

            ThreadUtils.postOnUiThread(() -> {
                if (session != null) {
                    client.onResourceGranted();
                }
            });
        }

        /**
         * Requests an application to release the resource it holds.
         * The request must be confirmed.
         */
        @Override
        public void onResourceReleaseRequested(final SyncResultReceiver receiver) {

            ThreadUtils.postOnUiThread(() -> {
                if (session != null) {
                    // Confirming sends result code 0 back through the receiver. It must happen on
                    // the UI thread while initialized, or it throws IllegalStateException.
                    client.onResourceReleaseRequested(new BroadcastResourceReleaseRequest(new BroadcastResourceReleaseRequest.Callback() {

                        @Override
                        public void confirm() {
                            ThreadUtils.assertOnUiThread();
                            checkInitialized();
                            receiver.send(0, null);
                        }
                    }));
                }
            });
        }
    };

    private IBroadcastResourceHost host;
    IBroadcastResourceSession session;
    BroadcastResourceClient client;

    /**
     * Creates a new BroadcastResource.
     */
    public BroadcastResource() {
        ThreadUtils.assertOnUiThread();
        // The default client ignores grants and confirms every release request at once.
        client = new BroadcastResourceClient() {
            @Override
            public void onResourceGranted() {
                // Default implementation does nothing
            }

            @Override
            public void onResourceReleaseRequested(BroadcastResourceReleaseRequest req) {
                req.confirm();
            }
        };
    }

    final void checkInitialized() {
        if (session != null)
            return;
        throw new IllegalStateException("BroadcastResource not initialized");
    }

    /**
     * Allowed only once per instance; a second call throws IllegalStateException.
     */
    private void registerResource(int usedResourceId, int[] candidateIds) {
        ThreadUtils.assertOnUiThread();
        if (session != null)
            throw new IllegalStateException("BroadcastResource already initialized");
        try {
            session = Browser.getInstance().getClientSessionFactory()
                    .createBroadcastResourceSession(hostClient);
            // A null session raises RuntimeException, which the RemoteException handler does not
            // catch.
            if (session == null)
                throw new RuntimeException("Unable to initialize BroadcastResource");
            host = session.getBroadcastResourceHost();
            host.register(usedResourceId, candidateIds);
        } catch (RemoteException e) {
            Browser.getInstance().handleBrowserProcessGone(e);
        }
    }
    /**
     * Set the {@link BroadcastResourceClient} that will be notified of resource
     * changes.
     * @param broadcastResourceClient The BroadcastResourceClient for this BroadcastResource.
     */
    public void setBroadcastResourceClient(BroadcastResourceClient broadcastResourceClient) {
        ThreadUtils.assertOnUiThread();
        // Callbacks read this field when they run, so posted callbacks that have not yet run use
        // the new client.
        this.client = broadcastResourceClient;
    }

    /**
     * Initializes BroadcastResource passing empty resource id list and app not using resource.
     */
    public void init() {

        registerResource(NO_RESOURCE_ID, EMPTY_CANDIDATES);
    }

    /**
     * Initializes BroadcastResource giving the resource to the registering app.
     */
    public void initWithResourceOwned() {

        registerResource(RESOURCE_OWNED_ID, EMPTY_CANDIDATES);
    }

    /**
     * Disposes managed resources.
     */
    public void dispose() {
        ThreadUtils.assertOnUiThread();
        checkInitialized();
        try {
            host.unregister();
            host = null;
            session.dispose();
            session = null;
        } catch (RemoteException e) {
            Browser.getInstance().handleBrowserProcessGone(e);
        }
    }

    /**
     * Tells the browser this application needs the resource.
     */
    public void setResourceNeeded() {
        ThreadUtils.assertOnUiThread();
        checkInitialized();
        try {
            host.setResourceNeeded();
        } catch (RemoteException e) {
            Browser.getInstance().handleBrowserProcessGone(e);
        }
    }

    /**
     * Tells the browser this application no longer needs the broadcast resource.
     */
    public void setResourceNotNeeded() {
        ThreadUtils.assertOnUiThread();
        checkInitialized();
        try {
            host.setResourceNotNeeded();
        } catch (RemoteException e) {
            Browser.getInstance().handleBrowserProcessGone(e);
        }
    }

    /**
     * Forces a request for the broadcast resource.
     */
    public void forceRequestBroadcastResource() {

        ThreadUtils.assertOnUiThread();
        checkInitialized();
        try {
            host.forceRequestBroadcastResource();
        } catch (RemoteException e) {
            Browser.getInstance().handleBrowserProcessGone(e);
        }
    }
}
