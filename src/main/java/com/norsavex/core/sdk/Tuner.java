/*
 * Drives a remote tuner session from the UI thread. init builds TunerSessionParams from the input
 * id and the hostClient binder, then asks the browser's session factory for a session and takes
 * its tuner host. Command methods check that a session exists, call the host, and pass any
 * RemoteException to handleBrowserProcessGone instead of throwing it. Host events arrive through
 * hostClient and are posted to the UI thread. There they are dropped once session is null, and
 * otherwise forwarded to the current TunerClient. Calls must follow the order init, then commands,
 * then dispose; a new init is allowed after dispose.
 */
package com.norsavex.core.sdk;

import android.media.tv.TvContentRating;
import android.media.tv.TvTrackInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.Surface;
import android.webkit.ValueCallback;

import androidx.annotation.Nullable;

import com.norsavex.core.shared.Channel;
import com.norsavex.core.shared.ITunerHost;
import com.norsavex.core.shared.ITunerHostClient;
import com.norsavex.core.shared.ITunerSession;
import com.norsavex.core.shared.Program;
import com.norsavex.core.shared.SyncResultReceiver;
import com.norsavex.core.shared.TunerSessionParams;
import com.norsavex.core.shared.annotation.UnstableApi;

@UnstableApi
public class Tuner {

  /**
   * Passed to the session factory in init as the input id in TunerSessionParams.
   */
  private final String inputId;
  /**
   * Set by init and cleared by dispose. Every queued host event and result receiver checks it and
   * drops its work when it is null.
   */
  private ITunerSession session;
  private ITunerHost tunerHost;
  /**
   * Starts as an anonymous TunerClient that uses only the no-op defaults, so events that come
   * before setTunerClient are ignored.
   */
  private TunerClient tunerClient;

  /**
   * This binder stub is handed to the host in init. Each callback posts to the UI thread and
   * checks session there, not on the calling thread, so an event queued before dispose is dropped
   * once dispose has run.
   */
  private final ITunerHostClient hostClient = new ITunerHostClient.Stub() {
    @Override
    public void onChannelChanged(Channel channel, int quietMode, boolean successful, int errorState,
    Channel replacedChannel) {
      ThreadUtils.runOnUiThread(() -> {
        if (session == null) {
          return;
        }
        // The successful flag picks the client method: true goes to onChannelChanged, false goes
        // to onChannelChangeError along with the error state.
        if (successful) {
          tunerClient.onChannelChanged(channel, quietMode, replacedChannel);
        } else {
          tunerClient.onChannelChangeError(channel, quietMode, errorState, replacedChannel);
        }
      });
    }

    @Override
    public void onTeletextStatusChanged(int teletextStatus) {
      ThreadUtils.runOnUiThread(() -> {
        if (session == null) {
          return;
        }
        tunerClient.onTeletextStatusChanged(teletextStatus);
      });
    }

    @Override
    public void onPresentFollowingProgramsChanged(Channel channel,
    Program[] programs) {
      ThreadUtils.runOnUiThread(() -> {
        if (session == null) {
          return;
        }
        tunerClient.onPresentFollowingProgramsChanged(channel, programs);
      });
    }

    @Override
    public void onParentalRatingChanged(String[] ratings) {
      ThreadUtils.runOnUiThread(() -> {
        if (session == null) {
          return;
        }
        // Ratings arrive as flattened strings and are unflattened one at a time, keeping order and
        // length; an empty array gives an empty result.
        TvContentRating[] tvContentRatings = new TvContentRating[ratings.length];
        for (int i = 0; i < ratings.length; ++i) {
          tvContentRatings[i] = TvContentRating.unflattenFromString(ratings[i]);
        }
        tunerClient.onParentalRatingChanged(tvContentRatings);
      });
    }

    @Override
    public void onSignalInfoChanged(int strength, int quality) {
      ThreadUtils.runOnUiThread(() -> {
        if (session == null) {
          return;
        }
        tunerClient.onSignalInfoChanged(strength, quality);
      });
    }

    @Override
    public void onTracksChanged(TvTrackInfo[] tvTrackInfos, String[] selectedTracksIds) {
      ThreadUtils.runOnUiThread(() -> {
        if (session == null) {
          return;
        }
        tunerClient.onTracksChanged(tvTrackInfos, selectedTracksIds);
      });
    }

    @Override
    public void onVideoAvailable() {
      ThreadUtils.runOnUiThread(() -> {
        if (session == null) {
          return;
        }
        tunerClient.onVideoAvailable();
      });
    }

    @Override
    public void onVideoStopped(int reason) {
      ThreadUtils.runOnUiThread(() -> {
        if (session == null) {
          return;
        }
        tunerClient.onVideoStopped(reason);
      });
    }

    @Override
    public void onVideoConnecting(int reason) {
      ThreadUtils.runOnUiThread(() -> {
        if (session == null) {
          return;
        }
        tunerClient.onVideoConnecting(reason);
      });
    }

    @Override
    public void onTunerStateChanged(int tunerState, int tunerError) {
      ThreadUtils.runOnUiThread(() -> {
        if (session == null) {
          return;
        }
        tunerClient.onTunerStateChanged(tunerState, tunerError);
      });
    }

    @Override
    public void onTimelineEnabled(int operationStatus, String timelineSelector) {
      ThreadUtils.runOnUiThread(() -> {
        if (session == null) {
          return;
        }
        tunerClient.onTimelineEnabled(operationStatus, timelineSelector);
      });
    }

    @Override
    public void onPositionObtained(double timeSec, double rate, long timestampUs,
    double originalTimeSec, String timelineSelector) {
      ThreadUtils.runOnUiThread(() -> {
        if (session == null) {
          return;
        }
        tunerClient.onPositionObtained(timeSec, rate, timestampUs, originalTimeSec, timelineSelector);
      });
    }

    @Override
    public void onTimelineDetailsObtained(long unitsPerTick, boolean hasUnitsPerTick, long unitsPerSecond,
    boolean hasUnitsPerSecond, double timelineOffset, boolean hasTimelineOffset, double accuracy,
    boolean hasAccuracy, String timelineSelector) {
      ThreadUtils.runOnUiThread(() -> {
        if (session == null) {
          return;
        }
        tunerClient.onTimelineDetailsObtained(unitsPerTick, hasUnitsPerTick, unitsPerSecond,
                hasUnitsPerSecond, timelineOffset, hasTimelineOffset, accuracy, hasAccuracy,
                timelineSelector);
      });
    }
  };

  /**
   * Must run on the UI thread; no session exists until init is called.
   */
  public Tuner(String inputId) {
    ThreadUtils.assertOnUiThread();

    this.inputId = inputId;
    tunerClient = new TunerClient() {};
  }

  /**
   * Guards the commands that need init; after dispose it throws again.
   */
  private void checkSessionActive() {
    if (session == null) {
      throw new IllegalStateException("Tuner not initialized");
    }
  }

  /**
   * Takes effect for events delivered after this call, because each queued callback reads the
   * field when it runs on the UI thread.
   */
  public void setTunerClient(TunerClient tunerClient) {
    ThreadUtils.assertOnUiThread();

    this.tunerClient = tunerClient;
  }

  public void init() {
    ThreadUtils.assertOnUiThread();

    // A second init without a dispose in between throws; init after dispose is allowed because
    // dispose clears session.
    if (session != null) {
      throw new IllegalStateException("Tuner already initialized");
    }

    try {
      TunerSessionParams params = new TunerSessionParams();
      params.inputId = inputId;
      params.tunerHostClient = hostClient;

      // The local session shadows the field. The field is set before the null check, so a null
      // result leaves the tuner uninitialised and then throws.
      ITunerSession session = Browser.getInstance().getClientSessionFactory()
              .createTunerSession(params);
      this.session = session;
      if (session == null) {
        throw new RuntimeException("Unable to initialize Tuner");
      }

      // A RemoteException from either remote call goes to handleBrowserProcessGone and is not
      // rethrown.
      tunerHost = session.getTunerHost();
    } catch (RemoteException e) {
      Browser.getInstance().handleBrowserProcessGone(e);
    }
  }

  public void dispose() {
    ThreadUtils.assertOnUiThread();

    // Throws if init has not succeeded or if dispose has already run.
    checkSessionActive();

    // Cleared before the remote dispose; session is cleared also if that call throws.
    tunerHost = null;

    try {
      session.dispose();
      session = null;
    } catch (RemoteException re) {
      session = null;
      Browser.getInstance().handleBrowserProcessGone(re);
    }
  }

  /**
   * Returns the host's configuration Bundle, or null when the remote call fails.
   */
  public Bundle getConfiguration() {
    ThreadUtils.assertOnUiThread();

    checkSessionActive();
    try {
      return tunerHost.getConfiguration();
    } catch (RemoteException e) {
      Browser.getInstance().handleBrowserProcessGone(e);

      return null;
    }
  }

  public void setSurface(@Nullable Surface surface) {
    ThreadUtils.assertOnUiThread();

    checkSessionActive();

    try {
      // A null surface is passed through to the host unchanged.
      tunerHost.setSurface(surface);
    } catch (RemoteException e) {
      Browser.getInstance().handleBrowserProcessGone(e);
    }
  }

  public void setBroadcastRect(int left, int top, int right, int bottom) {
    ThreadUtils.assertOnUiThread();

    checkSessionActive();

    try {
      tunerHost.setBroadcastRect(left, top, right, bottom);
    } catch (RemoteException e) {
      Browser.getInstance().handleBrowserProcessGone(e);
    }
  }

  public void tuneToChannel(Channel channel, int quietMode, ValueCallback<Boolean> callback) {
    ThreadUtils.assertOnUiThread();

    checkSessionActive();

    try {
      // The Handler is built on the calling thread's looper, which assertOnUiThread requires to be
      // the UI thread. A result that arrives after dispose is dropped and the callback is never
      // called. A missing "success" key reads as false.
      tunerHost.tuneToChannel(channel, quietMode, new SyncResultReceiver(new Handler()) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
          ThreadUtils.assertOnUiThread();

          if (session == null) return;

          callback.onReceiveValue(resultData.getBoolean("success"));
        }
      });
    } catch (RemoteException e) {
      Browser.getInstance().handleBrowserProcessGone(e);
    }
  }

  public void unbindFromChannel(ValueCallback<Boolean> callback) {
    ThreadUtils.assertOnUiThread();

    checkSessionActive();

    try {
      // Results are handled as in tuneToChannel: dropped after dispose, with "success" read as a
      // boolean.
      tunerHost.unbindFromChannel(new SyncResultReceiver(new Handler()) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
          ThreadUtils.assertOnUiThread();

          if (session == null) return;

          callback.onReceiveValue(resultData.getBoolean("success"));
        }
      });
    } catch (RemoteException e) {
      Browser.getInstance().handleBrowserProcessGone(e);
    }
  }

  public void selectTrack(int type, String trackId) {
    ThreadUtils.assertOnUiThread();

    checkSessionActive();

    try {
      tunerHost.selectTrack(type, trackId);
    } catch (RemoteException e) {
      Browser.getInstance().handleBrowserProcessGone(e);
    }
  }

  public void unselectTrack(int type) {
    ThreadUtils.assertOnUiThread();

    checkSessionActive();

    try {
      tunerHost.unselectTrack(type);
    } catch (RemoteException e) {
      Browser.getInstance().handleBrowserProcessGone(e);
    }
  }

  public void unblockSubtitles() {
    ThreadUtils.assertOnUiThread();

    checkSessionActive();

    try {
      tunerHost.unblockSubtitles();
    } catch (RemoteException e) {
      Browser.getInstance().handleBrowserProcessGone(e);
    }
  }

  public void blockSubtitles() {
    ThreadUtils.assertOnUiThread();

    checkSessionActive();

    try {
      tunerHost.blockSubtitles();
    } catch (RemoteException e) {
      Browser.getInstance().handleBrowserProcessGone(e);
    }
  }

  public void setMediaComponentsPreferences(String[] preferredAudioLanguages,
  boolean enableAudioDescriptions, boolean enableSubtitles, String[] preferredSubtitlesLanguages,
  boolean timeShiftSynchronized, boolean enableSpokenSubtitles) {
    ThreadUtils.assertOnUiThread();

    checkSessionActive();

    try {
      tunerHost.setMediaComponentsPreferences(preferredAudioLanguages, enableAudioDescriptions,
      enableSubtitles, preferredSubtitlesLanguages, timeShiftSynchronized, enableSpokenSubtitles);
    } catch (RemoteException e) {
      Browser.getInstance().handleBrowserProcessGone(e);
    }
  }

  /**
   * Unlike most commands here, this one neither asserts the UI thread nor checks the session
   * before calling the host.
   */
  public void setAudioDescriptionsVolume(float audioDescriptionsVolume) {
    try {
      tunerHost.setAudioDescriptionsVolume(audioDescriptionsVolume);
    } catch (RemoteException e) {
      Browser.getInstance().handleBrowserProcessGone(e);
    }
  }

  /**
   * Like setAudioDescriptionsVolume, this makes no thread or session check.
   */
  public void setDialogueEnhancementLevel(int dialogueEnhancementLevel) {
    try {
      tunerHost.setDialogueEnhancementLevel(dialogueEnhancementLevel);
    } catch (RemoteException e) {
      Browser.getInstance().handleBrowserProcessGone(e);
    }
  }

  public void dispatchTeletextKeyEvent(KeyEvent keyEvent, ValueCallback<Boolean> callback) {
    ThreadUtils.assertOnUiThread();

    checkSessionActive();

    try {
      // Results are handled as in tuneToChannel: dropped after dispose, with "success" read as a
      // boolean.
      tunerHost.dispatchTeletextKeyEvent(keyEvent, new SyncResultReceiver(new Handler()) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
          ThreadUtils.assertOnUiThread();

          if (session == null) return;

          callback.onReceiveValue(resultData.getBoolean("success"));
        }
      });
    } catch (RemoteException e) {
      Browser.getInstance().handleBrowserProcessGone(e);
    }
  }

  public void setTeletextActive(boolean active, ValueCallback<Boolean> callback) {
    ThreadUtils.assertOnUiThread();

    checkSessionActive();

    try {
      // Results are handled as in tuneToChannel: dropped after dispose, with "success" read as a
      // boolean.
      tunerHost.setTeletextActive(active, new SyncResultReceiver(new Handler()) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
          ThreadUtils.assertOnUiThread();

          if (session == null) return;

          callback.onReceiveValue(resultData.getBoolean("success"));
        }
      });
    } catch (RemoteException e) {
      Browser.getInstance().handleBrowserProcessGone(e);
    }
  }

  public void setVolume(float volume) {
    ThreadUtils.assertOnUiThread();

    checkSessionActive();

    try {
      tunerHost.setVolume(volume);
    } catch (RemoteException e) {
      Browser.getInstance().handleBrowserProcessGone(e);
    }
  }

  /**
   * Returns nothing; onTimelineEnabled on the host client is the event that carries the operation
   * status for a selector.
   */
  public void enableTimeline(String timelineSelector) {
    ThreadUtils.assertOnUiThread();

    checkSessionActive();

    try {
      tunerHost.enableTimeline(timelineSelector);
    } catch (RemoteException e) {
      Browser.getInstance().handleBrowserProcessGone(e);
    }
  }

  public void disableTimeline(String timelineSelector) {
    ThreadUtils.assertOnUiThread();

    checkSessionActive();

    try {
      tunerHost.disableTimeline(timelineSelector);
    } catch (RemoteException e) {
      Browser.getInstance().handleBrowserProcessGone(e);
    }
  }

  /**
   * Returns nothing; the details reach the TunerClient through the hostClient's
   * onTimelineDetailsObtained callback.
   */
  public void getTimelineDetails(String timelineSelector) {
    ThreadUtils.assertOnUiThread();

    checkSessionActive();

    try {
      tunerHost.getTimelineDetails(timelineSelector);
    } catch (RemoteException e) {
      Browser.getInstance().handleBrowserProcessGone(e);
    }
  }

  public void createPrivateTrack(TvTrackInfo privateTrack, ValueCallback<Boolean> callback) {
    ThreadUtils.assertOnUiThread();

    checkSessionActive();

    try {
      // Results are handled as in tuneToChannel: dropped after dispose, with "success" read as a
      // boolean.
      tunerHost.createPrivateTrack(privateTrack, new SyncResultReceiver(new Handler()) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
          ThreadUtils.assertOnUiThread();

          if (session == null) return;

          callback.onReceiveValue(resultData.getBoolean("success"));
        }
      });
    } catch (RemoteException e) {
      Browser.getInstance().handleBrowserProcessGone(e);
    }
  }

  public void removePrivateTracks(String[] privateTrackIds) {
    ThreadUtils.assertOnUiThread();

    checkSessionActive();

    try {
      // The id array is passed through as is; unlike createPrivateTrack, this call reports no
      // result.
      tunerHost.removePrivateTracks(privateTrackIds);
    } catch (RemoteException e) {
      Browser.getInstance().handleBrowserProcessGone(e);
    }
  }
}
