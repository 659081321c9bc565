/*
 * Entry object a TV input session creates; it forwards every HbbTV call to the AmlHbbTv it holds,
 * a VewdHbbTv. It owns what the implementation does not keep across a release: the broadcast
 * receiver, registered on set-up and unregistered on release, and the window-size and
 * application-start callbacks, which it stores. The expected order is construct,
 * initHbbTvResource, initBrowser, then other calls. After releaseHbbTvResource a fresh
 * implementation exists, and it receives the stored callbacks only when initHbbTvResource runs
 * again.
 */
package com.eltavan.hbbtv;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.media.tv.TvInputService;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.util.Log;
import android.view.KeyEvent;

import com.eltavan.hbbtv.vewd.AmlHbbTvView;
import com.eltavan.hbbtv.vewd.VewdHbbTv;

/**
 * Start of the app layer: the TV input creates it for its session and input id. The last one
 * created is reachable process-wide through getInstance(), and every call is passed on to the
 * VewdHbbTv it holds.
 */
public class HbbTvManager {
    private static final String TAG = "HbbTvManager";
    /**
     * volatile, so a thread calling getInstance sees the manager most recently assigned by a
     * constructor on another thread; with no locking, the last constructor to run wins.
     */
    private static volatile HbbTvManager sInstance;

    private final Context mContext;
    private final TvInputService.Session mSession;
    private final String mInputId;
    /**
     * Not final: releaseHbbTvResource replaces it with a new VewdHbbTv.
     */
    private AmlHbbTv mAmlHbbTv;
    private BroadcastReceiverImpl mBroadcastReceiver;
    /**
     * Both callbacks are kept here so they survive the swap of mAmlHbbTv and can be handed over
     * again by initHbbTvResource; null until a caller sets them.
     */
    private HbbTvWindowSizeChangeCallback mWindowSizeChangeCallback;
    private HbbTvApplicationStartCallBack mApplicationStartCallback;

    public interface HbbTvWindowSizeChangeCallback {
        void onWindowSizeChanged(Rect windowRect);
    }

    public interface HbbTvApplicationStartCallBack {
        void onApplicationStarted(String appUrl);
    }

    public HbbTvManager(Context context, TvInputService.Session session, String inputId) {
        mContext = context;
        mSession = session;
        mInputId = inputId;
        mAmlHbbTv = new VewdHbbTv(session, inputId, context);
        // Assigned last, after the implementation exists, so getInstance never yields a manager
        // without one.
        sInstance = this;
    }

    public static HbbTvManager getInstance() {
        return sInstance;
    }

    /**
     * Sets HbbTV up, hands it the callbacks kept here, and registers the receiver for its three
     * actions; connectivity and configuration changes reach only receivers registered at run time.
     */
    public void initHbbTvResource() {
        mAmlHbbTv.initHbbTvResource();
        // Passes the stored callbacks, possibly null, so a callback set before set-up or before a
        // release reaches the current implementation.
        mAmlHbbTv.setHbbTvWindowSizeChangeCallback(mWindowSizeChangeCallback);
        mAmlHbbTv.notifyHbbTvApplicationStartCallback(mApplicationStartCallback);
        // The null check keeps a repeated initHbbTvResource from registering a second receiver;
        // release clears the field so the next set-up registers again.
        if (mBroadcastReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(BroadcastReceiverImpl.ACTION_LOAD_URL_APP);
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
            mBroadcastReceiver = new BroadcastReceiverImpl();
            // RECEIVER_EXPORTED lets broadcasts from other apps, not only the system, reach this
            // receiver.
            mContext.registerReceiver(mBroadcastReceiver, filter, Context.RECEIVER_EXPORTED);
        }
    }

    public void initBrowser() {
        mAmlHbbTv.initBrowser();
    }

    /**
     * A released VewdHbbTv has dropped its session, so a fresh one waits for the next set-up.
     */
    public void releaseHbbTvResource() {
        Log.d(TAG, "releaseHbbTvResource");
        // Unregistering first means no intent reaches the receiver while the implementation is
        // being released.
        if (mBroadcastReceiver != null) {
            mContext.unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }
        mAmlHbbTv.releaseHbbTvResource();
        // The replacement has no callbacks yet; they reach it only when initHbbTvResource runs
        // again, though later setter calls pass theirs at once.
        mAmlHbbTv = new VewdHbbTv(mSession, mInputId, mContext);
    }

    public void setHbbTvWindowSizeChangeCallback(HbbTvWindowSizeChangeCallback callback) {
        // Stored before forwarding, so the value outlives the current implementation.
        mWindowSizeChangeCallback = callback;
        mAmlHbbTv.setHbbTvWindowSizeChangeCallback(callback);
    }

    public void setHbbTvApplicationStartCallback(HbbTvApplicationStartCallBack callback) {
        mApplicationStartCallback = callback;
        mAmlHbbTv.notifyHbbTvApplicationStartCallback(callback);
    }

    public AmlHbbTvView getHbbTvView() {
        return mAmlHbbTv.getHbbTvView();
    }

    public void updateDeviceUniqueNumber(boolean isDeviceProvider, String deviceUniqueNumber) {
        mAmlHbbTv.updateDeviceUniqueNumber(isDeviceProvider, deviceUniqueNumber);
    }

    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        return mAmlHbbTv.handleKeyDown(keyCode, event);
    }

    public boolean handleKeyUp(int keyCode, KeyEvent event) {
        return mAmlHbbTv.handleKeyUp(keyCode, event);
    }

    public void setTuneChannelUri(Uri channelUri) {
        mAmlHbbTv.setTuneChannelUri(channelUri);
    }

    public void setAudioDescriptions() {
        mAmlHbbTv.setAudioDescriptions();
    }

    public boolean checkIsBroadcastOwnResource() {
        return mAmlHbbTv.checkIsBroadcastOwnResource();
    }

    public boolean isResourceOwnedByBr() {
        return mAmlHbbTv.isResourceOwnedByBr();
    }

    public void setHbbTvApplication(boolean onOrOff) {
        mAmlHbbTv.setHbbTvApplication(onOrOff);
    }

    public void reloadApplication() {
        mAmlHbbTv.reloadApplication();
    }

    public void terminateApplication() {
        mAmlHbbTv.terminateApplication();
    }

    public boolean isHbbTvApplicationRunning() {
        return mAmlHbbTv.isHbbTvApplicationRunning();
    }

    public void closeTeletextApplication() {
        mAmlHbbTv.closeTeletextApplication();
    }

    public void notifyTrackSelectedToHbbtv(int type, String trackId) {
        mAmlHbbTv.notifyTrackSelectedToHbbtv(type, trackId);
    }

    public void setHbbTVCountryID(String countryId) {
        mAmlHbbTv.setHbbTVCountryID(countryId);
    }

    public void getBroadbandTracksAndNotify() {
        mAmlHbbTv.getBroadbandTracksAndNotify();
    }

    public void selectBroadbandTracksAndNotify(int type, String trackId) {
        mAmlHbbTv.selectBroadbandTracksAndNotify(type, trackId);
    }

    public void loadUrlApplication(String appUrl) {
        mAmlHbbTv.loadUrlApplication(appUrl);
    }

    public void loadUrlApplication(String appUrl, boolean allowAutoTransit) {
        mAmlHbbTv.loadUrlApplication(appUrl, allowAutoTransit);
    }

    public void sendPrefDataToService(String doNotTrackStatus) {
        mAmlHbbTv.sendPrefDataToService(doNotTrackStatus);
    }

    public void terminateHbbTvApplicationWithoutNetwork() {
        mAmlHbbTv.terminateHbbTvApplicationWithoutNetwork();
    }

    public void terminateHbbTvApplicationWithoutSignal() {
        mAmlHbbTv.terminateHbbTvApplicationWithoutSignal();
    }

    public void playIpChannel(Uri channelUri, String xmlAitUrl) {
        mAmlHbbTv.playIpChannel(channelUri, xmlAitUrl);
    }

    public void setPreferredUILanguage(String preferred_ui_language) {
        mAmlHbbTv.setPreferredUILanguage(preferred_ui_language);
    }
}
