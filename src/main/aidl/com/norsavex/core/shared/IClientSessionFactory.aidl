package com.norsavex.core.shared;

import com.norsavex.core.shared.BrowserUiSessionParams;
import com.norsavex.core.shared.HbbTvSessionParams;
import com.norsavex.core.shared.IBroadcastResourceHostClient;
import com.norsavex.core.shared.IBroadcastResourceSession;
import com.norsavex.core.shared.IBrowserChannelScannerHostClient;
import com.norsavex.core.shared.IBrowserChannelScannerSession;
import com.norsavex.core.shared.IBrowserUiSession;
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

interface IClientSessionFactory {
    IWebSession createWebSession(in WebSessionParams params);
    IHbbTvSession createHbbTvSession(in HbbTvSessionParams params);
    IOpAppSession createOpAppSession(in OpAppSessionParams params);
    IOpAppDiscoverySession createOpAppDiscoverySession(in OpAppDiscoverySessionParams params);
    ISmartTvSession createSmartTvSession(in SmartTvSessionParams params);
    ITvStoreSession createTvStoreSession(in TvStoreSessionParams params);
    IBrowserUiSession createBrowserUiSession(in BrowserUiSessionParams params);
    ITunerSession createTunerSession(in TunerSessionParams params);
    IWindowlessTunerDelegateSession createWindowlessTunerDelegateSession(in WindowlessTunerDelegateSessionParams params);
    IBroadcastResourceSession createBroadcastResourceSession(IBroadcastResourceHostClient hostClient);
    IPidFilterSession createPidFilterSession();
    IBrowserChannelScannerSession createBrowserChannelScannerSession(IBrowserChannelScannerHostClient hostClient);
    ITvMetadataTrackerSession createTvMetadataTrackerSession(ITvMetadataTrackerHostClient hostClient);
}
