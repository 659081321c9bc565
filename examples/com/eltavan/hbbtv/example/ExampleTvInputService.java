/*
 * Lets the TV input framework drive HbbTV. Each session the service builds owns an HbbTvManager
 * for itself and its input id, and sets up the HbbTV resource and the browser in its constructor.
 * It then hands tuning, keys, track choices and release to that manager. The surface, volume and
 * caption calls have no effect.
 */
package com.eltavan.hbbtv.example;

import android.content.Context;
import android.media.tv.TvInputService;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.Surface;

import com.eltavan.hbbtv.HbbTvManager;

/**
 * The host's part of the app layer: a DVB TV input whose session starts HbbTV for itself and its
 * input id, and passes the TV input framework's calls on to HbbTvManager.
 */
public class ExampleTvInputService extends TvInputService {
    /**
     * Each call builds a new session, and HbbTvManager's constructor records itself process-wide,
     * so getInstance() then returns this latest session's manager.
     */
    @Override
    public Session onCreateSession(String inputId) {
        return new HbbTvSession(this, inputId);
    }

    public static class HbbTvSession extends Session {
        private final HbbTvManager mHbbTvManager;

        public HbbTvSession(Context context, String inputId) {
            super(context);
            mHbbTvManager = new HbbTvManager(context, this, inputId);
            // The resource, with its broadcast receiver, is set up before the browser is started.
            mHbbTvManager.initHbbTvResource();
            mHbbTvManager.initBrowser();
        }

        @Override
        public boolean onTune(Uri channelUri) {
            mHbbTvManager.setTuneChannelUri(channelUri);
            // Always reports the tune as accepted, whatever the manager does with the uri.
            return true;
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            return mHbbTvManager.handleKeyDown(keyCode, event);
        }

        @Override
        public boolean onKeyUp(int keyCode, KeyEvent event) {
            return mHbbTvManager.handleKeyUp(keyCode, event);
        }

        /** A broadcast track is told to HbbTV; while the browser holds the resource, it is a broadband one. */
        @Override
        public boolean onSelectTrack(int type, String trackId) {
            // The branch is chosen on every call from isResourceOwnedByBr(), so the same track id
            // can take either path, depending on that flag at the moment of the call.
            if (mHbbTvManager.isResourceOwnedByBr()) {
                mHbbTvManager.notifyTrackSelectedToHbbtv(type, trackId);
            } else {
                mHbbTvManager.selectBroadbandTracksAndNotify(type, trackId);
            }
            return true;
        }

        @Override
        public void onRelease() {
            mHbbTvManager.releaseHbbTvResource();
        }

        /**
         * Returning false tells the framework the surface was not taken.
         */
        @Override public boolean onSetSurface(Surface surface) { return false; }
        @Override public void onSetStreamVolume(float volume) {}
        @Override public void onSetCaptionEnabled(boolean enabled) {}
    }
}
