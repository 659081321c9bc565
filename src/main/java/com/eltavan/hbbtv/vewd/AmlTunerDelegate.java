/*
 * Acts as the browser's tuner on top of a TV input session and the TV provider. Channel data is
 * read fresh from the provider on each request, using the input id and Channel's columns plus _ID.
 * Browser requests to tune, pick tracks, move the video window or stop become session calls or the
 * window callback. Tune events from the TV input are sent to every registered client. It also
 * holds a resource-owner flag and the preferences and CI CAM managers, and release() detaches them
 * and the session.
 */
package com.eltavan.hbbtv.vewd;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Rect;
import android.media.tv.TvContract;
import android.media.tv.TvInputService;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.ArraySet;
import android.util.Log;

import com.eltavan.hbbtv.HbbTvManager;
import com.norsavex.core.sdk.TunerDelegate;
import com.norsavex.core.sdk.TunerDelegateClient;
import com.norsavex.core.shared.Channel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.zenvarel.dtvkit.DtvkitGlueClient;

/**
 * The browser's tuner: it reports the TV input's channels to the SDK's TunerDelegateClients and
 * turns the browser's requests into calls on the TV input session.
 */
public class AmlTunerDelegate implements TunerDelegate {
    private static final String TAG = "AmlTunerDelegate";
    /**
     * App-private command sent to the TV input session when the browser stops the tuner.
     */
    public static final String ACTION_STOP = "com.eltavan.hbbtv.action.STOP";

    private final Context mContext;
    /**
     * Not final: release() sets it to null, and every use checks for null, so browser requests
     * after a release only log or do nothing.
     */
    private TvInputService.Session mSession;
    private final String mInputId;
    private final AmlHbbTvView mAmlHbbTvView;
    // HbbtvCICAMManager holds this set by reference, so it is filled and emptied, never replaced.
    private final ArraySet<TunerDelegateClient> mTunerDelegateClientList = new ArraySet<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * The last uri passed to setTuneChannelUri; tuneToCurrentChannel and switchChannelByOffset
     * start from it, and it is null until the first tune.
     */
    private Uri mChannelUri;
    /**
     * Starts true and changes only through setResourceOwnerByBrFlag.
     */
    private boolean mOwnResourceByBr = true;
    private HbbtvPreferencesManager mPreferencesManager;
    private HbbtvCICAMManager mCICAMManager;
    private HbbTvManager.HbbTvWindowSizeChangeCallback mWindowSizeChangeCallback;

    /**
     * CI CAM events of the DTV glue arrive on its thread and are handed to the CI CAM manager on
     * the UI thread, where the SDK's clients take them.
     */
    private final DtvkitGlueClient.SignalHandler mSignalHandler = (signal, data) ->
        mMainHandler.post(() -> {
            // Read once into a local, so if the manager is cleared between the post and the run,
            // the event is dropped instead of failing.
            HbbtvCICAMManager manager = mCICAMManager;
            if (manager == null) {
                return;
            }
            Log.d(TAG, "onSignal " + signal);
            switch (signal) {
                case DtvkitGlueClient.SIGNAL_CA_SYSTEM_IDS:
                    manager.notifyCaSystemIdsUpdate(data);
                    break;
                case DtvkitGlueClient.SIGNAL_SAS_SESSION_OPEN:
                    manager.notifySasSessionOpen(data);
                    break;
                case DtvkitGlueClient.SIGNAL_SAS_MESSAGE:
                    manager.notifySasMessage(data);
                    break;
                case DtvkitGlueClient.SIGNAL_SAS_SESSION_ERROR:
                    manager.notifySasSessionError(data);
                    break;
                case DtvkitGlueClient.SIGNAL_SAS_SESSION_CLOSE:
                    manager.notifySasSessionClose(data);
                    break;
                default:
                    break;
            }
        });

    public AmlTunerDelegate(Context context, TvInputService.Session session, String inputId,
                            AmlHbbTvView view) {
        mContext = context;
        mSession = session;
        mInputId = inputId;
        mAmlHbbTvView = view;
    }

    public ArraySet<TunerDelegateClient> getTunerDelegateClientList() {
        return mTunerDelegateClientList;
    }

    @Override
    public void setClient(TunerDelegateClient client) {
        // Adds rather than replaces, so clients given earlier keep receiving events; null is
        // ignored.
        if (client != null) {
            mTunerDelegateClientList.add(client);
        }
    }

    @Override
    public void addClient(TunerDelegateClient client) {
        mTunerDelegateClientList.add(client);
    }

    @Override
    public void removeClient(TunerDelegateClient client) {
        mTunerDelegateClientList.remove(client);
    }

    private static Channel channelFromRow(Cursor cursor) {
        ContentValues values = new ContentValues();
        // Copies every projected column of the current row into the values the Channel is built
        // from.
        DatabaseUtils.cursorRowToContentValues(cursor, values);
        return new Channel(values);
    }

    private static String[] projection() {
        // Example: with n columns in Channel.PROJECTION the copy has n+1 slots, and _ID fills slot
        // n, the extra one.
        String[] projection = Arrays.copyOf(Channel.PROJECTION, Channel.PROJECTION.length + 1);
        projection[Channel.PROJECTION.length] = TvContract.Channels._ID;
        return projection;
    }

    private Channel readChannel(Uri channelUri) {
        try (Cursor cursor = mContext.getContentResolver().query(channelUri, projection(), null,
                null, null)) {
            // A null cursor or no row gives null; a failing query is logged and also gives null,
            // and the try closes any cursor it got.
            if (cursor != null && cursor.moveToFirst()) {
                return channelFromRow(cursor);
            }
        } catch (Exception e) {
            Log.e(TAG, "readChannel " + channelUri + " failed: " + e.getMessage());
        }
        return null;
    }

    /**
     * The channels of this TV input in provider order; empty when they cannot be read.
     */
    private List<Channel> readChannelList() {
        List<Channel> channels = new ArrayList<>();
        try (Cursor cursor = mContext.getContentResolver().query(
                TvContract.buildChannelsUriForInput(mInputId), projection(), null, null, null)) {
            // The null check sits in the loop test, so a null cursor yields an empty list; if
            // reading fails part way, the rows read so far are returned.
            while (cursor != null && cursor.moveToNext()) {
                channels.add(channelFromRow(cursor));
            }
        } catch (Exception e) {
            Log.e(TAG, "readChannelList failed: " + e.getMessage());
        }
        return channels;
    }

    /**
     * Reads the channel's row, then reports the input's channel list and the channel to every
     * client.
     */
    public void setTuneChannelUri(Uri channelUri) {
        Log.d(TAG, "setTuneChannelUri " + channelUri);
        mChannelUri = channelUri;
        // The channel is null when the row cannot be read, and clients are then told of a null
        // channel.
        Channel channel = readChannel(channelUri);
        List<Channel> channels = readChannelList();
        // Each client gets the list before the channel, so it already has the channel list when
        // the channel arrives.
        for (TunerDelegateClient client : mTunerDelegateClientList) {
            client.onChannelListChanged(channels);
            client.onChannelChanged(channel);
        }
    }

    public void tuneToCurrentChannel() {
        Log.d(TAG, "tuneToCurrentChannel " + mChannelUri);
        if (mChannelUri != null && mSession != null) {
            // Goes through the session's onTune, which in ExampleTvInputService hands the uri back
            // to HbbTvManager.setTuneChannelUri.
            mSession.onTune(mChannelUri);
        }
    }

    /**
     * Clients learn there is no channel, while mChannelUri is kept, so tuneToCurrentChannel can
     * still return to it.
     */
    public void notifyChannelChangedNull() {
        for (TunerDelegateClient client : mTunerDelegateClientList) {
            client.onChannelChanged(null);
        }
    }

    private void tuneTo(Channel channel) {
        if (channel != null && mSession != null) {
            // buildChannelUri turns the id into the channel's content uri in the TV provider.
            mSession.onTune(TvContract.buildChannelUri(channel.getId()));
        } else {
            Log.d(TAG, "no matching channel");
        }
    }

    @Override
    public void setChannel(String ccid) {
        Log.d(TAG, "setChannel ccid = " + ccid);
        // The first match wins; rows with a null ccid are skipped, and no match only logs.
        for (Channel channel : readChannelList()) {
            if (channel.getCcid() != null && channel.getCcid().equals(ccid)) {
                tuneTo(channel);
                return;
            }
        }
        tuneTo(null);
    }

    @Override
    public void setChannelByTriplet(String broadcastSystemType, int originalNetworkId,
                                    int transportStreamId, int serviceId) {
        Log.d(TAG, "setChannelByTriplet " + originalNetworkId + "." + transportStreamId + "."
            + serviceId);
        // All three ids must match; for example, the channels PlayTvInput adds share 8468 and 257,
        // so the service id alone picks among them.
        for (Channel channel : readChannelList()) {
            if (channel.getOriginalNetworkId() == originalNetworkId
                    && channel.getTransportStreamId() == transportStreamId
                    && channel.getServiceId() == serviceId) {
                tuneTo(channel);
                return;
            }
        }
        tuneTo(null);
    }

    /**
     * Moves through the input's channel list from the current channel, wrapping at both ends.
     */
    @Override
    public void switchChannelByOffset(int offset) {
        Log.d(TAG, "switchChannelByOffset " + offset);
        List<Channel> channels = readChannelList();
        if (channels.isEmpty() || mChannelUri == null) {
            return;
        }
        // parseId reads the trailing row id of the uri, which must equal a listed channel's id; if
        // none does, nothing is tuned.
        long currentId = ContentUris.parseId(mChannelUri);
        for (int i = 0; i < channels.size(); i++) {
            if (channels.get(i).getId() == currentId) {
                int size = channels.size();
                // Java's % keeps the sign of the left operand, hence the + size and second %: with
                // 3 channels, index 0 and offset -1, (-1 % 3 + 3) % 3 = 2, the last channel;
                // offset 4 from index 2 gives (6 % 3 + 3) % 3 = 0.
                tuneTo(channels.get(((i + offset) % size + size) % size));
                return;
            }
        }
    }

    @Override
    public void selectTrack(int type, String trackId) {
        Log.d(TAG, "selectTrack type = " + type + " trackId = " + trackId);
        if (mSession != null) {
            // Reaches the session's onSelectTrack, which in ExampleTvInputService picks its branch
            // from isResourceOwnedByBr.
            mSession.onSelectTrack(type, trackId);
        }
    }

    @Override
    public void setVideoWindow(Rect rect) {
        Log.d(TAG, "setVideoWindow " + rect);
        if (mWindowSizeChangeCallback != null) {
            // The rectangle is passed on as given; with no callback set, the request is dropped.
            mWindowSizeChangeCallback.onWindowSizeChanged(rect);
        }
    }

    @Override
    public void stop() {
        Log.d(TAG, "stop");
        if (mSession != null) {
            // Sent with no data bundle; what it causes is up to the session's onAppPrivateCommand.
            mSession.onAppPrivateCommand(ACTION_STOP, null);
        }
    }

    /**
     * Reports a selection made outside the browser to every client, without touching the session.
     */
    public void notifyTrackSelectedFromOthers(int type, String trackId) {
        for (TunerDelegateClient client : mTunerDelegateClientList) {
            client.onTrackSelected(type, trackId);
        }
    }

    /**
     * Tunes the IP channel, then starts the application its XML AIT describes.
     */
    public void tuneToIpChannel(Uri channelUri, String xmlAitUrl) {
        if (mSession != null) {
            // The tune comes first; the application load is skipped for a null or empty url or an
            // uninitialised view, which leaves just the tune.
            mSession.onTune(channelUri);
        }
        if (xmlAitUrl != null && !xmlAitUrl.isEmpty() && mAmlHbbTvView != null
                && mAmlHbbTvView.isInitialized()) {
            mAmlHbbTvView.loadUrlApplication(xmlAitUrl);
        }
    }

    public void setResourceOwnerByBrFlag(boolean ownedByBr) {
        mOwnResourceByBr = ownedByBr;
    }

    public boolean checkResourceOwnedIsBr() {
        return mOwnResourceByBr;
    }

    /**
     * A number from the device provider is used as given; otherwise the device's own is sent.
     */
    public void updateDeviceUniqueNumber(boolean isDeviceProvider, String deviceUniqueNumber) {
        if (mPreferencesManager != null) {
            // With no preferences manager set, the number is dropped; a non-provider call passes
            // null whatever number was given.
            mPreferencesManager.setDeviceUniqueNumber(isDeviceProvider ? deviceUniqueNumber : null);
        }
    }

    public void setHbbtvPreferencesManager(HbbtvPreferencesManager manager) {
        mPreferencesManager = manager;
    }

    /**
     * Subscribes to the DTV glue's events while a CI CAM manager is set; null unsubscribes.
     */
    public void setHbbtvCICAMManager(HbbtvCICAMManager manager) {
        mCICAMManager = manager;
        // The handler is always unregistered first and is registered again only for a non-null
        // manager.
        DtvkitGlueClient.getInstance().unregisterSignalHandler(mSignalHandler);
        if (manager != null) {
            DtvkitGlueClient.getInstance().registerSignalHandler(mSignalHandler);
        }
    }

    public void setHbbTvWindowSizeChangeCallback(
            HbbTvManager.HbbTvWindowSizeChangeCallback callback) {
        mWindowSizeChangeCallback = callback;
    }

    public void release() {
        // Clearing the CI CAM manager first also unregisters the glue handler. The client set is
        // left as it is, and nulling the session makes later browser requests skip it.
        setHbbtvCICAMManager(null);
        mPreferencesManager = null;
        mWindowSizeChangeCallback = null;
        mSession = null;
    }
}
