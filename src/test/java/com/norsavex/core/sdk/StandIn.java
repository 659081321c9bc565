/*
 * Wires the SDK's Browser singleton to a BrowserService host through Robolectric's bindService
 * mapping, and drives the asynchronous answers for tests. connect maps the service and then
 * initializes, idle drains first the worker and then the main looper, and disconnect undoes
 * connect so that tests never share a bound Browser.
 */
package com.norsavex.core.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.norsavex.core.stub.BrowserService;

import org.robolectric.RuntimeEnvironment;

/** Connects the SDK's Browser to the browser-service stand-in, as the app hosting it would. */
final class StandIn {
    /**
     * Holds only static helpers, so no instances are made.
     */
    private StandIn() {}

    /** Maps the manifest's browser service to a fresh stand-in host, without initializing. */
    static BrowserService.Host map() {
        // A new host on every call, so each test gets its own session factory and state.
        BrowserService.Host host = BrowserService.newHost();
        Application app = RuntimeEnvironment.getApplication();
        // From here on, a bindService for BrowserService.COMPONENT is answered with this host.
        shadowOf(app).setComponentNameAndServiceForBindService(BrowserService.COMPONENT, host);
        return host;
    }

    /** Maps and initializes the Browser; returns the stand-in's host. */
    static BrowserService.Host connect() {
        BrowserService.Host host = map();
        Browser.getInstance().initialize(RuntimeEnvironment.getApplication(), new Browser.InitializationCallback() {
            @Override
            public void onInitialized() {}

            @Override
            public void onError(Exception ex) {
                // Turns an initialization error into a test failure.
                throw new AssertionError(ex);
            }
        });
        // Initialization answers asynchronously; without idling first, isInitialized would still
        // be false here.
        idle();
        assertTrue(Browser.getInstance().isInitialized());
        return host;
    }

    /** Runs what is posted to the UI thread, after the stand-in's worker has answered. */
    static void idle() {
        // Awaited first, so the callbacks the worker posts are already queued when the main looper
        // is drained.
        BrowserService.awaitWorker();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Unbinds the Browser singleton if a test left it bound. */
    static void disconnect() {
        try {
            // The caught IllegalStateException is treated as already unbound, so tearDown also
            // passes after tests that disposed the Browser themselves.
            Browser.getInstance().dispose();
        } catch (IllegalStateException notBound) {
        }
    }
}
