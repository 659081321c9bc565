// Stand-ins of the browser service's application view sessions (OpApp, SmartTv, TvStore,
// BrowserUi). Each has a view host (ViewHostStandIn) that loads the pages, runs no real application
// and reports to the SDK's client what a browser would, computed from the calls it gets.
package com.norsavex.core.stub;

import android.os.Bundle;
import android.os.Process;
import android.os.RemoteException;

import com.norsavex.core.shared.BrowserUiSessionParams;
import com.norsavex.core.shared.IBrowserUiSession;
import com.norsavex.core.shared.IBrowserUiViewHost;
import com.norsavex.core.shared.ICookieManagerHost;
import com.norsavex.core.shared.IOpAppSession;
import com.norsavex.core.shared.IOpAppViewHost;
import com.norsavex.core.shared.IOpAppViewHostClient;
import com.norsavex.core.shared.ISmartTvSession;
import com.norsavex.core.shared.ISmartTvViewHost;
import com.norsavex.core.shared.ISmartTvViewHostClient;
import com.norsavex.core.shared.ITunerDelegateHost;
import com.norsavex.core.shared.ITvStoreSession;
import com.norsavex.core.shared.ITvStoreViewHost;
import com.norsavex.core.shared.ITvStoreViewHostClient;
import com.norsavex.core.shared.IViewBaseHost;
import com.norsavex.core.shared.OpAppApplicationId;
import com.norsavex.core.shared.OpAppSessionParams;
import com.norsavex.core.shared.OpAppState;
import com.norsavex.core.shared.SmartTvSessionParams;
import com.norsavex.core.shared.SyncResultReceiver;
import com.norsavex.core.shared.TvStoreSessionParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** OpApp: start, stop, state and context answer {"success":...}; the start result and changes are reported. */
class StubOpAppSession extends IOpAppSession.Stub {
    final ViewHostStandIn view;
    final TunerDelegateHostStandIn tunerDelegate;
    final IOpAppViewHostClient client;
    OpAppApplicationId running;
    int state = OpAppState.BACKGROUND;

    StubOpAppSession(OpAppSessionParams params) {
        view = new ViewHostStandIn(params);
        tunerDelegate = new TunerDelegateHostStandIn(params.tunerDelegate);
        client = params.opAppViewHostClient;
    }

    @Override public ICookieManagerHost getCookieManagerHost() { return BrowserService.host().cookies(""); }
    @Override public IOpAppViewHost getOpAppViewHost() { return host; }
    @Override public ITunerDelegateHost getTunerDelegateHost() { return tunerDelegate; }
    @Override public IViewBaseHost getViewBaseHost() { return view; }
    @Override public void dispose() { running = null; }

    private final IOpAppViewHost host = new IOpAppViewHost.Default() {
        @Override public void requestToAccessDistinctiveIdentifierAllow(int requestId) {
            view.answers.put((long) requestId, Arrays.asList("allow"));
        }

        @Override public void requestToAccessDistinctiveIdentifierDenyWithReason(int requestId, int reason) {
            view.answers.put((long) requestId, Arrays.asList("deny", reason));
        }

        @Override public void requestToAccessDistinctiveIdentifierHandleInternally(int requestId) {
            view.answers.put((long) requestId, Arrays.asList("internal"));
        }

        @Override public void startApplication(int appId, int orgId, String startupLocation, String launchLocation, int appType,
                SyncResultReceiver receiver) throws RemoteException {
            running = new OpAppApplicationId(appId, orgId);
            StubTunerSession.answer(receiver, true);
            client.onApplicationStartResult(appId, orgId, true);
        }

        @Override public void stopApplication(SyncResultReceiver receiver) throws RemoteException {
            StubTunerSession.answer(receiver, running != null);
            if (running != null) {
                running = null;
                client.onApplicationStopped();
            }
        }

        @Override public void setApplicationState(int newState, SyncResultReceiver receiver) throws RemoteException {
            StubTunerSession.answer(receiver, running != null);
            if (running != null && newState != state) {
                int previous = state;
                state = newState;
                client.onApplicationStateChanged(previous, newState);
            }
        }

        @Override public void setApplicationContext(String startupLocation, String launchLocation, String reason, SyncResultReceiver receiver) {
            StubTunerSession.answer(receiver, running != null);
        }

        @Override public OpAppApplicationId getRunningApplicationAppIdOrgId(int hbbtvAppOrgId) {
            return running != null ? running : new OpAppApplicationId(0, 0);
        }

        @Override public void attachHbbTvWindow(int handle, SyncResultReceiver receiver) {
            StubTunerSession.answer(receiver, running != null && handle != 0);
        }
    };
}

/** SmartTv: applications get ids in creation order; create, destroy and (de)activate report the matching events. */
class StubSmartTvSession extends ISmartTvSession.Stub {
    final ViewHostStandIn view;
    final TunerDelegateHostStandIn tunerDelegate;
    final ISmartTvViewHostClient client;
    /** Parent id of each running application, by its id. */
    final Map<Integer, Integer> parents = new HashMap<>();
    int nextAppId = 1;
    Bundle startParameters;

    StubSmartTvSession(SmartTvSessionParams params) {
        view = new ViewHostStandIn(params);
        tunerDelegate = new TunerDelegateHostStandIn(params.tunerDelegateClient);
        client = params.smartTvViewHostClient;
    }

    @Override public ICookieManagerHost getCookieManagerHost() { return BrowserService.host().cookies(""); }
    @Override public ISmartTvViewHost getSmartTvViewHost() { return host; }
    @Override public IViewBaseHost getViewBaseHost() { return view; }
    @Override public ITunerDelegateHost getTunerDelegateHost() { return tunerDelegate; }
    @Override public void dispose() { parents.clear(); }

    private final ISmartTvViewHost host = new ISmartTvViewHost.Default() {
        @Override public void setCurrentStartParameters(Bundle parameters) { startParameters = parameters; }

        @Override public void createApplication(int parentId, String name, String url) throws RemoteException {
            int id = nextAppId++;
            parents.put(id, parentId);
            view.load(url);
            client.onApplicationStarted(id, parentId, url);
        }

        @Override public void destroyApplication(int appId) throws RemoteException {
            Integer parent = parents.remove(appId);
            if (parent == null) {
                client.onError("No application " + appId);
            } else {
                client.onApplicationStopped(appId, parent);
            }
        }

        @Override public void activateApplication(int appId, boolean gainFocus) throws RemoteException {
            if (parents.containsKey(appId)) {
                client.onApplicationActivated(appId, parents.get(appId), gainFocus);
            } else {
                client.onError("No application " + appId);
            }
        }

        @Override public void deactivateApplication(int appId) throws RemoteException {
            if (parents.containsKey(appId)) {
                client.onApplicationDeactivated(appId, parents.get(appId));
            } else {
                client.onError("No application " + appId);
            }
        }
    };
}

/** TvStore: the portal (at the session's portal URL) or one app is shown; starting one closes the other. */
class StubTvStoreSession extends ITvStoreSession.Stub {
    final ViewHostStandIn view;
    final ITvStoreViewHostClient client;
    final String portalUrl;
    boolean portalOpen;
    String app;

    StubTvStoreSession(TvStoreSessionParams params) {
        view = new ViewHostStandIn(params);
        client = params.tvStoreViewHostClient;
        portalUrl = params.portalUrl;
    }

    @Override public ICookieManagerHost getCookieManagerHost() { return BrowserService.host().cookies(""); }
    @Override public ITvStoreViewHost getTvStoreViewHost() { return host; }
    @Override public IViewBaseHost getViewBaseHost() { return view; }
    @Override public void dispose() { app = null; }

    private final ITvStoreViewHost host = new ITvStoreViewHost.Default() {
        @Override public void startApp(String appUrl) throws RemoteException {
            if (portalOpen) {
                portalOpen = false;
                client.onPortalClosed();
            }
            if (app != null) {
                client.onAppClosed();
            }
            app = appUrl;
            view.load(appUrl);
        }

        @Override public void startPortal() throws RemoteException {
            if (portalUrl == null) {
                client.onAppStartError("No portal URL");
                return;
            }
            if (app != null) {
                app = null;
                client.onAppClosed();
            }
            portalOpen = true;
            view.load(portalUrl);
        }
    };
}

/** BrowserUi: tabs of loaded URLs; the start URL loads in the first tab, then the UI reports ready. */
class StubBrowserUiSession extends IBrowserUiSession.Stub {
    final ViewHostStandIn view;
    final List<String> tabs = new ArrayList<>();
    int active;
    /** Private browsing keeps its cookies for this session only. */
    final BrowserService.CookieHost privateCookies = new BrowserService.CookieHost();

    StubBrowserUiSession(BrowserUiSessionParams params) {
        view = new ViewHostStandIn(params);
        tabs.add(params.startUrl);
        // The UI starts in the browser process once the session exists, off the app's UI thread.
        BrowserService.WORKER.execute(() -> {
            try {
                view.load(params.startUrl);
                params.browserUiViewHostClient.onUiReady();
            } catch (RemoteException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    @Override public ICookieManagerHost getCookieManagerHost() { return BrowserService.host().cookies(""); }
    @Override public ICookieManagerHost getPrivateBrowsingCookieManagerHost() { return privateCookies; }
    @Override public IBrowserUiViewHost getBrowserUiViewHost() { return host; }
    @Override public IViewBaseHost getViewBaseHost() { return view; }
    @Override public void dispose() { tabs.clear(); }

    private final IBrowserUiViewHost host = new IBrowserUiViewHost.Default() {
        @Override public void loadUrlInCurrentTab(String url) throws RemoteException {
            tabs.set(active, url);
            view.load(url);
        }

        @Override public void loadUrlInNewTab(String url) throws RemoteException {
            tabs.add(url);
            active = tabs.size() - 1;
            view.load(url);
        }

        @Override public int getUiRendererPID() { return Process.myPid(); }

        @Override public int getActiveTabRendererPID() { return Process.myPid(); }
    };
}
