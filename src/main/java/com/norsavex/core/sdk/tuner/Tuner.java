/*
 * Wraps a remote tuner session for one input id: it lets the UI thread make control calls and
 * passes host events back to a TunerClient. init() asks the Browser's client session factory for a
 * session, passing the input id and the host-callback stub, then keeps the session's tuner host,
 * which every control method calls through. Most control methods first check that they run on the
 * UI thread and that init() has run, then make a single remote call; a RemoteException is handed
 * to Browser.handleRemoteExceptionAndThrow. Results and host events are delivered on the UI thread
 * and dropped once dispose() has cleared the session.
 */
package com.norsavex.core.sdk.tuner;

import android.media.tv.TvContentRating;
import android.media.tv.TvTrackInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.Surface;
import android.webkit.ValueCallback;

import com.norsavex.core.sdk.Browser;
import com.norsavex.core.sdk.ThreadUtils;
import com.norsavex.core.shared.Channel;
import com.norsavex.core.shared.ITunerHost;
import com.norsavex.core.shared.ITunerHostClient;
import com.norsavex.core.shared.ITunerSession;
import com.norsavex.core.shared.MediaComponentsPreferences;
import com.norsavex.core.shared.Program;
import com.norsavex.core.shared.SyncResultReceiver;
import com.norsavex.core.shared.TunerSessionParams;
import com.norsavex.core.shared.annotation.UnstableApi;

/**
 * Tuner class lets application control the Tuner instance.
 */
@UnstableApi
public class Tuner
{
    /**
     * Identifies the input this tuner is opened for; it is sent to the session factory in init()
     * and cannot change afterwards.
     */
    private final String inputId;
    /**
     * Set by init() and cleared by a successful dispose(); ensureInitialized(), every host
     * callback and every Boolean result receiver test it to decide whether this object is still
     * live.
     */
    private ITunerSession tunerSession;
    /**
     * Obtained from the session in init() and used as the target of all control calls; dispose()
     * clears it before disposing the session.
     */
    private ITunerHost tunerHost;
    /**
     * Receives the forwarded events; the constructor installs an instance built only from the
     * interface's default methods, so it is non-null unless setTunerClient is given null.
     */
    private TunerClient tunerClient;


    // Host callbacks, forwarded to the TunerClient on the UI thread
    private final ITunerHostClient tunerHostClient = new ITunerHostClient.Stub()
    {
        // Turns one host report into one of two client callbacks: on success, onChannelChanged
        // without the tuner state; on failure, onChannelChangeError with tunerState passed as the
        // error.
        public void onChannelChanged(final Channel channel, final int inputCheckQuietPeriod, final boolean success,
                final int tunerState, final Channel replacedChannel)
        {
            // Each host callback moves to the UI thread, so TunerClient methods run on the same
            // thread as the control calls, and it tests tunerSession there, so an event that
            // arrives after dispose() is dropped.
            ThreadUtils.runOnUiThread(() -> {
                if (tunerSession != null) {
                    if (success)
                        tunerClient.onChannelChanged(channel, inputCheckQuietPeriod, replacedChannel);
                    else
                        tunerClient.onChannelChangeError(channel, inputCheckQuietPeriod, tunerState, replacedChannel);
                }
            });
        }

        public void onTeletextStatusChanged(final int status)
        {
            ThreadUtils.runOnUiThread(() -> {
                if (tunerSession != null) {
                    tunerClient.onTeletextStatusChanged(status);
                }
            });
        }

        public void onPresentFollowingProgramsChanged(final Channel channel, final Program[] programs)
        {
            ThreadUtils.runOnUiThread(() -> {
                if (tunerSession != null) {
                    tunerClient.onPresentFollowingProgramsChanged(channel, programs);
                }
            });
        }

        public void onParentalRatingChanged(final String[] ratings)
        {
            ThreadUtils.runOnUiThread(() -> {
                if (tunerSession != null) {
                    // The host sends ratings as flattened strings; each one is rebuilt with
                    // TvContentRating.unflattenFromString into an array of the same length and
                    // order, so an empty array from the host yields an empty array for the client.
                    TvContentRating[] result = new TvContentRating[ratings.length];
                    for (int i = 0; i < ratings.length; i++)
                        result[i] = TvContentRating.unflattenFromString(ratings[i]);
                    tunerClient.onParentalRatingChanged(result);
                }
            });
        }

        public void onSignalInfoChanged(final int signalStrength, final int signalQuality)
        {
            ThreadUtils.runOnUiThread(() -> {
                if (tunerSession != null) {
                    tunerClient.onSignalInfoChanged(signalStrength, signalQuality);
                }
            });
        }

        public void onTracksChanged(final TvTrackInfo[] tracks, final String[] selectedTrackIds)
        {
            ThreadUtils.runOnUiThread(() -> {
                if (tunerSession != null) {
                    tunerClient.onTracksChanged(tracks, selectedTrackIds);
                }
            });
        }

        public void onVideoAvailable()
        {
            ThreadUtils.runOnUiThread(() -> {
                if (tunerSession != null) {
                    tunerClient.onVideoAvailable();
                }
            });
        }

        // Like onVideoConnecting below, a single host event with a success flag is split into a
        // plain callback or a WithError callback that carries errorState.
        public void onVideoStopped(final boolean success, final int errorState)
        {
            ThreadUtils.runOnUiThread(() -> {
                if (tunerSession != null) {
                    if (success)
                        tunerClient.onVideoStopped();
                    else
                        tunerClient.onVideoStoppedWithError(errorState);
                }
            });
        }

        public void onVideoConnecting(final boolean success, final int errorState)
        {
            ThreadUtils.runOnUiThread(() -> {
                if (tunerSession != null) {
                    if (success)
                        tunerClient.onVideoConnecting();
                    else
                        tunerClient.onVideoConnectingWithError(errorState);
                }
            });
        }

        public void onTunerStateChanged(final int state, final int error)
        {
            ThreadUtils.runOnUiThread(() -> {
                if (tunerSession != null) {
                    tunerClient.onTunerStateChanged(state, error);
                }
            });
        }

        public void onTimelineEnabled(final int status, final String timelineSelector)
        {
            ThreadUtils.runOnUiThread(() -> {
                if (tunerSession != null) {
                    tunerClient.onTimelineEnabled(status, timelineSelector);
                }
            });
        }

        public void onPositionObtained(final double time, final double speed, final long ts, final double originalTime, final String timelineSelector)
        {
            ThreadUtils.runOnUiThread(() -> {
                if (tunerSession != null) {
                    tunerClient.onPositionObtained(time, speed, ts, originalTime, timelineSelector);
                }
            });
        }

        // Each value comes with a has-flag that says whether it is meaningful; all nine arguments
        // are forwarded unchanged and in the same order, so the client must check each flag before
        // using its value.
        public void onTimelineDetailsObtained(final long unitsPerTick, final boolean hasUnitsPerTick, final long unitsPerSecond, final boolean hasUnitsPerSecond,
                                              final double timelineOffset,     final boolean hasTimelineOffset, final double accuracyMs,    final boolean hasAccuracyNs,
                                              final String timelineSelector)
        {
            ThreadUtils.runOnUiThread(() -> {
                if (tunerSession != null) {
                    tunerClient.onTimelineDetailsObtained(unitsPerTick, hasUnitsPerTick, unitsPerSecond, hasUnitsPerSecond, timelineOffset,
                                                          hasTimelineOffset, accuracyMs, hasAccuracyNs, timelineSelector);
                }
            });
        }
    };


    /**
     * Must be called on the UI thread; no remote work happens until init(). Events that arrive
     * before setTunerClient go to the default client and are ignored.
     */
    public Tuner(String inputId)
    {
        ThreadUtils.checkUiThread();

        this.inputId = inputId;
        this.tunerClient = new TunerClient() {};
    }

    /**
     * Guard used by most control methods: it throws IllegalStateException before init() and after
     * a successful dispose().
     */
    private void ensureInitialized()
    {
        if (tunerSession == null)
            throw new IllegalStateException("Tuner not initialized");
    }

    /**
     * May be called before or after init(); events handled after this call go to the new client. A
     * null client would make the next forwarded event fail.
     */
    public void setTunerClient(TunerClient tunerClient)
    {
        ThreadUtils.checkUiThread();
        this.tunerClient = tunerClient;
    }

    /**
     * Creates the session synchronously on the UI thread through a remote factory call. Calling it
     * again without dispose() throws IllegalStateException.
     */
    public void init()
    {
        ThreadUtils.checkUiThread();

        if (tunerSession != null)
            throw new IllegalStateException("Tuner already initialized");

        try {
            TunerSessionParams tunerSessionParams = new TunerSessionParams();
            tunerSessionParams.inputId = inputId;
            tunerSessionParams.tunerHostClient = tunerHostClient;

            tunerSession = Browser.getInstance().getClientSessionFactory().createTunerSession(tunerSessionParams);
            // A null session from the factory becomes a RuntimeException, and tunerHost stays
            // unset.
            if (tunerSession == null)
                throw new RuntimeException("Unable to initialize Tuner");
            else
                tunerHost = tunerSession.getTunerHost();
        }
        catch (RemoteException ex)
        {
            // If the factory call itself failed, tunerSession stays null, so the tuner still
            // counts as uninitialized.
            Browser.getInstance().handleRemoteExceptionAndThrow(ex);
        }
    }

    public void dispose()
    {
        ThreadUtils.checkUiThread();
        ensureInitialized();

        // tunerHost is cleared before the remote dispose, and tunerSession only after that call
        // returns; if the remote dispose throws, tunerSession is left set.
        tunerHost = null;
        try
        {
            tunerSession.dispose();
            tunerSession = null;
        } catch (RemoteException ex)
        {
            Browser.getInstance().handleRemoteExceptionAndThrow(ex);
        }
    }

    public Bundle getConfiguration()
    {
        ThreadUtils.checkUiThread();
        ensureInitialized();

        try {
            return tunerHost.getConfiguration();
        } catch (RemoteException ex) {
            Browser.getInstance().handleRemoteExceptionAndThrow(ex);
        }
        // Reached only if handleRemoteExceptionAndThrow returns instead of throwing, so callers
        // can receive null.
        return null;
    }

    public void setSurface(final Surface surface, final Runnable callback)
    {
        ThreadUtils.checkUiThread();
        ensureInitialized();

        try {
            // The result receiver is built with a Handler on the calling UI thread. The callback
            // runs for any result code and, unlike the Boolean callbacks below, does not test
            // tunerSession first.
            tunerHost.setSurface(surface, new SyncResultReceiver(new Handler())
            {
                @Override
                public void onReceiveResult(int resultCode, Bundle resultData)
                {
                    callback.run();
                }
            });
        } catch (RemoteException ex) {
            Browser.getInstance().handleRemoteExceptionAndThrow(ex);
        }
    }

    public void setBroadcastRect(int left, int top, int right, int bottom)
    {
        ThreadUtils.checkUiThread();
        ensureInitialized();

        try {
            // The four edges are forwarded as given, with no check of their order or range.
            tunerHost.setBroadcastRect(left, top, right, bottom);
        } catch (RemoteException ex) {
            Browser.getInstance().handleRemoteExceptionAndThrow(ex);
        }
    }

    /**
     * inputCheckQuietPeriod is passed through to the host, which reports it back in
     * onChannelChanged or onChannelChangeError.
     */
    public void tuneToChannel(Channel channel, int inputCheckQuietPeriod, final ValueCallback<Boolean> callback)
    {
        ThreadUtils.checkUiThread();
        ensureInitialized();

        try {
            // new Handler() binds the receiver to the current looper, which checkUiThread has just
            // shown to be the UI thread; onReceiveResult asserts this again.
            tunerHost.tuneToChannel(channel, inputCheckQuietPeriod, new SyncResultReceiver(new Handler())
            {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData)
                {
                    ThreadUtils.checkUiThread();
                    if (tunerSession != null) {
                        // Bundle.getBoolean yields false when the "success" key is absent, so a
                        // reply without it reads as a failure. If dispose() ran before the reply
                        // arrived, the callback is never invoked.
                        boolean success = resultData.getBoolean("success");
                        callback.onReceiveValue(success);
                    }
                }
            });
        } catch (RemoteException ex) {
            Browser.getInstance().handleRemoteExceptionAndThrow(ex);
        }
    }

    /**
     * Uses the same result pattern as tuneToChannel: a UI-thread receiver, the "success" flag, and
     * nothing delivered after dispose().
     */
    public void unbindFromChannel(final ValueCallback<Boolean> callback)
    {
        ThreadUtils.checkUiThread();
        ensureInitialized();

        try {
            tunerHost.unbindFromChannel(new SyncResultReceiver(new Handler())
            {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData)
                {
                    ThreadUtils.checkUiThread();
                    if (tunerSession != null) {
                        boolean success = resultData.getBoolean("success");
                        callback.onReceiveValue(success);
                    }
                }
            });
        } catch (RemoteException ex) {
            Browser.getInstance().handleRemoteExceptionAndThrow(ex);
        }
    }

    public void selectTrack(int type, String trackId)
    {
        ThreadUtils.checkUiThread();
        ensureInitialized();

        try
        {
            // No result receiver is passed, so a failure surfaces here only as a RemoteException.
            tunerHost.selectTrack(type, trackId);
        }
        catch (RemoteException ex)
        {
            Browser.getInstance().handleRemoteExceptionAndThrow(ex);
        }
    }

    public void unselectTrack(int type)
    {
        ThreadUtils.checkUiThread();
        ensureInitialized();

        try
        {
            tunerHost.unselectTrack(type);
        }
        catch (RemoteException ex)
        {
            Browser.getInstance().handleRemoteExceptionAndThrow(ex);
        }
    }

    public void setMediaComponentsPreferences(String[] preferredAudioLanguages,
                                              boolean enableAudioDescriptions,
                                              boolean enableSubtitles,
                                              String[] preferredSubtitlesLanguages,
                                              boolean timeShiftSynchronized,
                                              MediaComponentsPreferences.AssociatedAudioServiceType associatedAudioServiceType)
    {
        ThreadUtils.checkUiThread();
        ensureInitialized();

        try
        {
            // The enum is converted with getValue() for the remote call, so
            // associatedAudioServiceType must not be null.
            tunerHost.setMediaComponentsPreferences(preferredAudioLanguages,
                                                    enableAudioDescriptions,
                                                    enableSubtitles,
                                                    preferredSubtitlesLanguages,
                                                    timeShiftSynchronized,
                                                    associatedAudioServiceType.getValue());
        }
        catch (RemoteException ex)
        {
            Browser.getInstance().handleRemoteExceptionAndThrow(ex);
        }
    }

    public void setAudioDescriptionsVolume(float volume) {
      try {
          tunerHost.setAudioDescriptionsVolume(volume);
      } catch (RemoteException ex) {
          Browser.getInstance().handleRemoteExceptionAndThrow(ex);
      }
    }

    public void setDialogueEnhancementLevel(int level) {
        try {
            tunerHost.setDialogueEnhancementLevel(level);
        } catch (RemoteException ex) {
            Browser.getInstance().handleRemoteExceptionAndThrow(ex);
        }
    }

    /**
     * The host handles the key event for teletext; the callback gets its "success" flag and is
     * skipped if the tuner has been disposed meanwhile.
     */
    public void dispatchTeletextKeyEvent(KeyEvent keyEvent, final ValueCallback<Boolean> callback)
    {
        ThreadUtils.checkUiThread();
        ensureInitialized();

        try {
            tunerHost.dispatchTeletextKeyEvent(keyEvent, new SyncResultReceiver(new Handler())
            {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData)
                {
                    ThreadUtils.checkUiThread();
                    if (tunerSession != null) {
                        boolean success = resultData.getBoolean("success");
                        callback.onReceiveValue(success);
                    }
                }
            });
        } catch (RemoteException ex) {
            Browser.getInstance().handleRemoteExceptionAndThrow(ex);
        }
    }

    /**
     * active turns teletext on or off on the host; the outcome is reported through the same
     * "success" pattern as the other Boolean callbacks.
     */
    public void setTeletextActive(boolean active, final ValueCallback<Boolean> callback)
    {
        ThreadUtils.checkUiThread();
        ensureInitialized();

        try {
            tunerHost.setTeletextActive(active, new SyncResultReceiver(new Handler())
            {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData)
                {
                    ThreadUtils.checkUiThread();
                    if (tunerSession != null) {
                        boolean success = resultData.getBoolean("success");
                        callback.onReceiveValue(success);
                    }
                }
            });
        } catch (RemoteException ex) {
            Browser.getInstance().handleRemoteExceptionAndThrow(ex);
        }
    }

    public void setVolume(float volume)
    {
        ThreadUtils.checkUiThread();
        ensureInitialized();

        try
        {
            tunerHost.setVolume(volume);
        }
        catch (RemoteException ex)
        {
            Browser.getInstance().handleRemoteExceptionAndThrow(ex);
        }
    }

    /**
     * Nothing is returned here; the outcome comes later through TunerClient.onTimelineEnabled,
     * which carries a timelineSelector.
     */
    public void enableTimeline(String timelineSelector) {
        ThreadUtils.checkUiThread();
        ensureInitialized();

        try
        {
            tunerHost.enableTimeline(timelineSelector);
        }
        catch (RemoteException ex)
        {
            Browser.getInstance().handleRemoteExceptionAndThrow(ex);
        }
    }

    public void disableTimeline(String timelineSelector) {
        ThreadUtils.checkUiThread();
        ensureInitialized();

        try
        {
            tunerHost.disableTimeline(timelineSelector);
        }
        catch (RemoteException ex)
        {
            Browser.getInstance().handleRemoteExceptionAndThrow(ex);
        }
    }

    /**
     * Nothing is returned here; the values arrive later through
     * TunerClient.onTimelineDetailsObtained, together with the selector.
     */
    public void getTimelineDetails(String timelineSelector) {
        ThreadUtils.checkUiThread();
        ensureInitialized();

        try
        {
            tunerHost.getTimelineDetails(timelineSelector);
        }
        catch (RemoteException ex)
        {
            Browser.getInstance().handleRemoteExceptionAndThrow(ex);
        }
    }

    public void createPrivateTrack(TvTrackInfo trackInfo, final ValueCallback<Boolean> callback)
    {
        ThreadUtils.checkUiThread();
        ensureInitialized();

        try {
            // The callback reports the host's "success" flag for creating the track and is skipped
            // once dispose() has cleared the session.
            tunerHost.createPrivateTrack(trackInfo, new SyncResultReceiver(new Handler())
            {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData)
                {
                    ThreadUtils.checkUiThread();
                    if (tunerSession != null) {
                        boolean success = resultData.getBoolean("success");
                        callback.onReceiveValue(success);
                    }
                }
            });
        } catch (RemoteException ex) {
            Browser.getInstance().handleRemoteExceptionAndThrow(ex);
        }
    }

    public void removePrivateTracks(String[] trackIds)
    {
        ThreadUtils.checkUiThread();
        ensureInitialized();

        try {
            // All ids go to the host in one call, and no per-track result is reported.
            tunerHost.removePrivateTracks(trackIds);
        } catch (RemoteException ex) {
            Browser.getInstance().handleRemoteExceptionAndThrow(ex);
        }
    }
}
