// Stand-in of the browser service's TV metadata tracker session: it holds the service's channel
// list, serves it when pulled, and pushes the channels it is told about back with a program for each.
package com.norsavex.core.stub;

import android.os.Bundle;
import android.os.RemoteException;

import com.norsavex.core.shared.Channel;
import com.norsavex.core.shared.ChunkedTransactionHelper;
import com.norsavex.core.shared.ITvMetadataTrackerHost;
import com.norsavex.core.shared.ITvMetadataTrackerHostClient;
import com.norsavex.core.shared.ITvMetadataTrackerSession;
import com.norsavex.core.shared.Program;
import com.norsavex.core.shared.SyncResultReceiver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StubTvMetadataTrackerSession extends ITvMetadataTrackerSession.Stub {
    /** The service's channel list, shared by every tracker and the channel scanner. */
    public static final List<Channel> channels = Collections.synchronizedList(new ArrayList<>());

    final ITvMetadataTrackerHostClient client;
    /** What the SDK told this session: changed channel CCIDs, EPG-updated CCIDs, exported table count. */
    public final List<String> changed = new ArrayList<>(), epgUpdated = new ArrayList<>();
    public int exportedTables;
    public boolean disposed;

    public StubTvMetadataTrackerSession(ITvMetadataTrackerHostClient client) {
        this.client = client;
    }

    @Override public void dispose() { disposed = true; }

    @Override public ITvMetadataTrackerHost getTvMetadataTrackerHost() { return host; }

    /** Keeps the channels (replacing those with the same CCID) and pushes them and a program for each. */
    void channelsChanged(Channel[] list) throws RemoteException {
        for (Channel channel : list) {
            changed.add(channel.getCcid());
            channels.removeIf(c -> c.getCcid().equals(channel.getCcid()));
            channels.add(channel);
        }
        Bundle data = new Bundle();
        data.putParcelableArray("channels", list);
        ChunkedTransactionHelper.sendBundle(data, client::onChannelsChanged);
        long now = System.currentTimeMillis();
        for (Channel channel : list) {
            Program program = new Program(channel.getName(), "", "", now, now + 3600_000, null, 1, channel.getCcid(),
                    Program.EIT_PRESENT_FOLLOWING_ACTUAL_TABLE_ID, 0, 0, "", 0, null, null, null, null);
            Bundle programs = new Bundle();
            programs.putParcelable("channel", channel);
            programs.putParcelableArray("programs", new Program[] {program});
            ChunkedTransactionHelper.sendBundle(programs, chunk -> client.onProgramsChanged(chunk, now / 1000, now / 1000 + 3600));
        }
    }

    private final ITvMetadataTrackerHost host = new ITvMetadataTrackerHost.Stub() {
        @Override public void getChannels(SyncResultReceiver receiver) throws RemoteException {
            Bundle data = new Bundle();
            synchronized (channels) {
                data.putParcelableArrayList("channels", new ArrayList<>(channels));
            }
            ChunkedTransactionHelper.sendBundle(data, chunk -> {
                Bundle result = new Bundle();
                result.putParcelable("data", chunk);
                receiver.send(0, result);
            });
        }

        @Override public void notifyEpgUpdated(String ccid) { epgUpdated.add(ccid); }

        @Override public void notifyChannelsDeleted(String[] ids) {
            for (String id : ids) {
                channels.removeIf(c -> c.getCcid().equals(id));
            }
        }

        @Override public void notifyChannelsChanged(Channel[] list) throws RemoteException { channelsChanged(list); }

        @Override public void notifyChannelChanged(Channel channel) throws RemoteException {
            channelsChanged(new Channel[] {channel});
        }

        @Override public void setExportedTableIdVersionState(String[] ccids, int[] tableIds, int[] versions, long[] least, long[] max) {
            exportedTables = ccids.length;
        }
    };
}
