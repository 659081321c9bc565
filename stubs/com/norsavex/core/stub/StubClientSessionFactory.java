// Stand-in of the browser service's session factory: creates the stand-in sessions the SDK asks
// for and keeps the latest one of each kind, for a test or the example to steer and read.
package com.norsavex.core.stub;

import com.norsavex.core.shared.BrowserUiSessionParams;
import com.norsavex.core.shared.HbbTvSessionParams;
import com.norsavex.core.shared.IBroadcastResourceHostClient;
import com.norsavex.core.shared.IBroadcastResourceSession;
import com.norsavex.core.shared.IBrowserChannelScannerHostClient;
import com.norsavex.core.shared.IBrowserChannelScannerSession;
import com.norsavex.core.shared.IBrowserUiSession;
import com.norsavex.core.shared.IClientSessionFactory;
import com.norsavex.core.shared.IHbbTvSession;
import com.norsavex.core.shared.IOpAppDiscoverySession;
import com.norsavex.core.shared.IOpAppSession;
import com.norsavex.core.shared.IPidFilterSession;
import com.norsavex.core.shared.ISmartTvSession;
import com.norsavex.core.shared.ITunerSession;
import com.norsavex.core.shared.ITvMetadataTrackerHostClient;
import com.norsavex.core.shared.ITvMetadataTrackerSession;
import com.norsavex.core.shared.ITvStoreSession;
import com.norsavex.core.shared.IWebSession;
import com.norsavex.core.shared.IWindowlessTunerDelegateSession;
import com.norsavex.core.shared.OpAppDiscoverySessionParams;
import com.norsavex.core.shared.OpAppSessionParams;
import com.norsavex.core.shared.SmartTvSessionParams;
import com.norsavex.core.shared.TunerSessionParams;
import com.norsavex.core.shared.TvStoreSessionParams;
import com.norsavex.core.shared.WebSessionParams;
import com.norsavex.core.shared.WindowlessTunerDelegateSessionParams;

import java.util.ArrayList;
import java.util.List;

public class StubClientSessionFactory extends IClientSessionFactory.Stub {
    public final BrowserService.Host browser;
    /** Every session created, oldest first. */
    public final List<Object> sessions = new ArrayList<>();
    /** Grants the broadcast resource among the registered resource sessions. */
    public final StubBroadcastResourceSession.Arbiter broadcastResources = new StubBroadcastResourceSession.Arbiter();

    StubClientSessionFactory(BrowserService.Host browser) {
        this.browser = browser;
    }

    private <T> T keep(T session) {
        sessions.add(session);
        return session;
    }

    /** The latest session of the given class, or null. */
    public <T> T last(Class<T> type) {
        for (int i = sessions.size() - 1; i >= 0; i--) {
            if (type.isInstance(sessions.get(i))) {
                return type.cast(sessions.get(i));
            }
        }
        return null;
    }

    @Override
    public IWebSession createWebSession(WebSessionParams params) {
        return keep(new StubWebSession(params));
    }

    @Override
    public IHbbTvSession createHbbTvSession(HbbTvSessionParams params) {
        return keep(new StubHbbTvSession(params));
    }

    @Override
    public IOpAppSession createOpAppSession(OpAppSessionParams params) {
        return keep(new StubOpAppSession(params));
    }

    @Override
    public IOpAppDiscoverySession createOpAppDiscoverySession(OpAppDiscoverySessionParams params) {
        return keep(new StubOpAppDiscoverySession(params));
    }

    @Override
    public ISmartTvSession createSmartTvSession(SmartTvSessionParams params) {
        return keep(new StubSmartTvSession(params));
    }

    @Override
    public ITvStoreSession createTvStoreSession(TvStoreSessionParams params) {
        return keep(new StubTvStoreSession(params));
    }

    @Override
    public IBrowserUiSession createBrowserUiSession(BrowserUiSessionParams params) {
        return keep(new StubBrowserUiSession(params));
    }

    @Override
    public ITunerSession createTunerSession(TunerSessionParams params) {
        return keep(new StubTunerSession(params));
    }

    @Override
    public IWindowlessTunerDelegateSession createWindowlessTunerDelegateSession(WindowlessTunerDelegateSessionParams params) {
        return keep(new TunerDelegateHostStandIn.WindowlessSession(params));
    }

    @Override
    public IBroadcastResourceSession createBroadcastResourceSession(IBroadcastResourceHostClient hostClient) {
        return keep(new StubBroadcastResourceSession(broadcastResources, hostClient));
    }

    @Override
    public IPidFilterSession createPidFilterSession() {
        return keep(new StubBroadcastResourceSession.PidFilterSession());
    }

    @Override
    public IBrowserChannelScannerSession createBrowserChannelScannerSession(IBrowserChannelScannerHostClient hostClient) {
        return keep(new StubChannelScannerSession(hostClient));
    }

    @Override
    public ITvMetadataTrackerSession createTvMetadataTrackerSession(ITvMetadataTrackerHostClient hostClient) {
        return keep(new StubTvMetadataTrackerSession(hostClient));
    }
}
