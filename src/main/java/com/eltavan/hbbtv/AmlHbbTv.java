/*
 * Declares the calls HbbTvManager hands straight through to its HbbTV implementation, arguments
 * and results unchanged, mostly from same-named methods of its own.
 */
package com.eltavan.hbbtv;

import android.net.Uri;
import android.view.KeyEvent;

import com.eltavan.hbbtv.vewd.AmlHbbTvView;

/**
 * The HbbTV calls of the app layer, as HbbTvManager passes them on to the browser-backed
 * implementation (VewdHbbTv).
 */
public interface AmlHbbTv {
    /**
     * Called both when a caller sets the callback and again from HbbTvManager.initHbbTvResource,
     * where the value may still be null.
     */
    void setHbbTvWindowSizeChangeCallback(HbbTvManager.HbbTvWindowSizeChangeCallback callback);

    /**
     * Receives the start callback the same two ways, including null when none was set before
     * set-up.
     */
    void notifyHbbTvApplicationStartCallback(HbbTvManager.HbbTvApplicationStartCallBack callback);

    void initHbbTvResource();

    void initBrowser();

    AmlHbbTvView getHbbTvView();

    /**
     * HbbTvManager drops the instance after this call and builds a new one, so an implementation
     * is not used again after it.
     */
    void releaseHbbTvResource();

    void updateDeviceUniqueNumber(boolean isDeviceProvider, String deviceUniqueNumber);

    /**
     * The session returns this result to the framework as whether the key was handled.
     */
    boolean handleKeyDown(int keyCode, KeyEvent event);

    boolean handleKeyUp(int keyCode, KeyEvent event);

    void setTuneChannelUri(Uri channelUri);

    void setAudioDescriptions();

    boolean checkIsBroadcastOwnResource();

    void setHbbTvApplication(boolean onOrOff);

    void reloadApplication();

    void terminateApplication();

    boolean isHbbTvApplicationRunning();

    void closeTeletextApplication();

    void notifyTrackSelectedToHbbtv(int type, String trackId);

    void setHbbTVCountryID(String CountryId);

    void getBroadbandTracksAndNotify();

    void selectBroadbandTracksAndNotify(int type, String trackId);

    void loadUrlApplication(String appUrl);

    void loadUrlApplication(String appUrl, boolean allowAutoTransit);

    void sendPrefDataToService(String doNotTrackStatus);

    void terminateHbbTvApplicationWithoutNetwork();

    void terminateHbbTvApplicationWithoutSignal();

    boolean isResourceOwnedByBr();

    void playIpChannel(Uri channelUri, String xmlAitUrl);

    void setPreferredUILanguage(String preferred_ui_language);
}
