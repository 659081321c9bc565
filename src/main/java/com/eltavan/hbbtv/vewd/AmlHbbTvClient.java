/*
 * Receives the SDK's HbbTV application events for one session. It keeps the latest status,
 * forwards each AIT to the view for the teletext check, and mirrors the running state into
 * AmlHbbTvDataManager. A flag set through setLoadBIApplicationStatus decides whether a stop
 * re-tunes the current channel through the tuner delegate.
 */
package com.eltavan.hbbtv.vewd;

import android.media.tv.TvInputService;
import android.util.Log;

import com.eltavan.hbbtv.AmlHbbTvDataManager;
import com.eltavan.hbbtv.HbbTvManager;
import com.norsavex.core.sdk.HbbTvClient;
import com.norsavex.core.shared.HbbTvApplication;

/**
 * Follows the HbbTV applications: the running status goes to the DTV glue, a start reaches the
 * HbbTvApplicationStartCallBack, and when a broadcast-independent application loaded by URL
 * stops, the tuner returns to the current channel.
 */
public class AmlHbbTvClient implements HbbTvClient {
    private static final String TAG = "AmlHbbTvClient";
    /**
     * Application status: none yet, an application started, the last application stopped.
     */
    public static final int APPLICATION_STATUS_NONE = 0;
    public static final int APPLICATION_STATUS_STARTED = 1;
    public static final int APPLICATION_STATUS_STOPPED = 2;

    private final AmlHbbTvView mAmlHbbTvView;
    private final AmlTunerDelegate mAmlTunerDelegate;
    private final TvInputService.Session mSession;
    /**
     * Moves from NONE to STARTED or STOPPED, then only between those two; it never returns to
     * NONE.
     */
    private int mApplicationStatus = APPLICATION_STATUS_NONE;
    /**
     * Set through setLoadBIApplicationStatus; cleared here only by the stop that triggers the
     * re-tune.
     */
    private boolean mLoadBIApplication = false;
    /**
     * May stay null; starts are then only logged and recorded.
     */
    private HbbTvManager.HbbTvApplicationStartCallBack mHbbTvApplicationStartCallback;

    public AmlHbbTvClient(AmlHbbTvView view, AmlTunerDelegate tunerDelegate,
                          TvInputService.Session session) {
        mAmlHbbTvView = view;
        mAmlTunerDelegate = tunerDelegate;
        mSession = session;
    }

    public int getApplicationStatus() {
        return mApplicationStatus;
    }

    public void setLoadBIApplicationStatus(boolean loading) {
        mLoadBIApplication = loading;
    }

    public void setHbbTvApplicationStartCallback(HbbTvManager.HbbTvApplicationStartCallBack callback) {
        mHbbTvApplicationStartCallback = callback;
    }

    @Override
    public void onAitUpdated(HbbTvApplication[] hbbTvApplications) {
        // The array is handed over as is; the view turns null into an empty array.
        mAmlHbbTvView.setAitApplications(hbbTvApplications);
    }

    @Override
    public void onApplicationStarted(int appId, int orgId, String appUrl, boolean isBroadcastRelated,
                                     boolean isStartedAutomatically, boolean isTrusted, boolean isActive) {
        Log.d(TAG, "onApplicationStarted appUrl = " + appUrl);
        mApplicationStatus = APPLICATION_STATUS_STARTED;
        // Written on every start, also when one application replaces another.
        AmlHbbTvDataManager.setHbbTvSpecificStatus("Hbbtv.HBBSetAppRunningStatus", true);
        if (mHbbTvApplicationStartCallback != null) {
            // Only the URL is passed on; the ids and flags of the event are not.
            mHbbTvApplicationStartCallback.onApplicationStarted(appUrl);
        }
    }

    @Override
    public void onApplicationStopped(int appId, int orgId, String appUrl, boolean isBroadcastRelated,
                                     boolean willLoadNewApp) {
        Log.d(TAG, "onApplicationStopped appUrl = " + appUrl + " willLoadNewApp = " + willLoadNewApp);
        mApplicationStatus = APPLICATION_STATUS_STOPPED;
        // Reported as not running even when willLoadNewApp is true; the next start sets it back.
        AmlHbbTvDataManager.setHbbTvSpecificStatus("Hbbtv.HBBSetAppRunningStatus", false);
        // A broadcast-independent application stopped the tuner when it was loaded; once it ends
        // without a successor, the broadcast comes back.
        if (mLoadBIApplication && !willLoadNewApp) {
            mLoadBIApplication = false;
            if (mAmlTunerDelegate != null) {
                mAmlTunerDelegate.tuneToCurrentChannel();
            }
        }
    }
}
