// Stand-in of the browser service's channel scanner session: a scan goes over the held channels, counting those of the
// asked broadcast system type, reporting started, progress per channel, completed and the MDS URL it holds.
package com.norsavex.core.stub;

import android.os.Bundle;
import android.os.RemoteException;

import com.norsavex.core.shared.Channel;
import com.norsavex.core.shared.IBrowserChannelScannerHost;
import com.norsavex.core.shared.IBrowserChannelScannerHostClient;
import com.norsavex.core.shared.IBrowserChannelScannerSession;
import com.norsavex.core.shared.SyncResultReceiver;
import com.norsavex.core.shared.TargetRegion;

import java.util.ArrayList;
import java.util.List;

public class StubChannelScannerSession extends IBrowserChannelScannerSession.Stub {
    final IBrowserChannelScannerHostClient client;
    /** Set by the host's side: the regions offered and the MDS URL reported after a scan. */
    public final List<TargetRegion> regions = new ArrayList<>();
    public String mdsUrl;
    public TargetRegion targetRegion;
    public boolean disposed;

    public StubChannelScannerSession(IBrowserChannelScannerHostClient client) {
        this.client = client;
    }

    @Override public void dispose() { disposed = true; }

    @Override public IBrowserChannelScannerHost getBrowserChannelScannerHost() { return host; }

    private final IBrowserChannelScannerHost host = new IBrowserChannelScannerHost.Stub() {
        @Override public void startAutoScan(String broadcastSystemType) throws RemoteException {
            client.onChannelScanStarted();
            Channel[] all = StubTvMetadataTrackerSession.channels.toArray(new Channel[0]);
            int found = 0;
            for (int i = 0; i < all.length; i++) {
                if (all[i].getBroadcastSystemType().equals(broadcastSystemType)) {
                    found++;
                }
                client.onChannelScanProgressChanged(100 * (i + 1) / all.length, found);
            }
            client.onChannelScanCompleted();
            if (mdsUrl != null) {
                client.onMdsUrlChanged(mdsUrl, true);
            }
        }

        /** A scan ends within startAutoScan, so there is nothing left to stop. */
        @Override public void stopAutoScan() {}

        @Override public void getAvailableTargetRegions(String languageCode, SyncResultReceiver receiver) {
            Bundle result = new Bundle();
            result.putParcelableArray("regions", regions.toArray(new TargetRegion[0]));
            receiver.send(0, result);
        }

        @Override public void setTargetRegion(TargetRegion region) { targetRegion = region; }
    };
}
