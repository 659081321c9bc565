/*
 * Connects a TV input session to an embedded HbbTV browser view and the broadcast tuner.
 * initHbbTvResource builds the view and a tuner delegate, and initBrowser starts the browser SDK.
 * When the browser is ready, its callback registers a broadcast-resource client, wires the
 * preferences, media-object, CICAM and client helpers into the view, and starts the handset.
 * Grants and release requests on the shared broadcast resource set an owned-by-broadcast flag that
 * both the delegate and the media-object manager receive. releaseHbbTvResource tears everything
 * down and sets hasReleasedResource, so a late browser-ready callback does nothing until the next
 * initHbbTvResource.
 */
package com.eltavan.hbbtv.vewd;

import android.content.Context;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.tv.TvInputService;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.eltavan.hbbtv.AmlHbbTv;
import com.eltavan.hbbtv.AmlHbbTvDataManager;
import com.eltavan.hbbtv.HbbTvManager;
import com.eltavan.hbbtv.utils.BroadcastResourceManager;
import com.norsavex.core.sdk.BroadcastResourceClient;
import com.norsavex.core.sdk.BroadcastResourceReleaseRequest;
import com.norsavex.core.sdk.Browser;
import com.norsavex.core.sdk.BrowserClient;
import com.norsavex.core.sdk.HbbTvApplicationInfo;
import com.norsavex.core.sdk.UserAgentUtils;
import com.norsavex.core.shared.HandsetCapabilities;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Locale;

import org.zenvarel.dtvkit.DtvkitGlueClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds per-session HbbTV state: fields filled by the init steps are nulled by
 * releaseHbbTvResource, and most public methods check for null or an uninitialized view before
 * forwarding.
 */
public class VewdHbbTv implements AmlHbbTv{
    private static final String TAG = "VewdHbbTv";
    private Context mContext;
    private TvInputService.Session mSession;
    private Uri mChannelUri;
    private HbbTvViewInitCallback mHbbTvViewInitCallback;
    private AmlHbbTvView mAmlHbbTvView;
    /**
     * Fixed content size handed to the view's init, 1920 by 1080; nothing here reads the real
     * display size.
     */
    private static int CONTENT_WIDTH  = 1920;
    private static int CONTENT_HEIGHT = 1080;
    /**
     * Shared singleton that arbitrates the broadcast resource; this instance registers
     * mBroadcastResourceClient on it only once the browser is ready.
     */
    private final BroadcastResourceManager mBroadcastResourceManager =
        BroadcastResourceManager.getInstance();
    private AmlViewClient mAmlViewClient;
    private AmlChromeClient mAmlChromeClient;
    private AmlTunerDelegate mAmlTunerDelegate;
    private AmlHbbTvClient mAmlHbbTvClient;
    /**
     * These helpers are created in initializeHbbTvView and nulled on release, so methods that use
     * them drop calls made before browser-ready or after a release.
     */
    private HbbtvPreferencesManager mPreferencesManager;
    private HbbtvMediaObjectInfoManager mMediaObjectInfoManager;
    private HbbtvCICAMManager mCICAMManager;
    /**
     * Lets release unregister only a client that onBrowserInitialized actually registered, for
     * example when the browser never finished starting.
     */
    private boolean mBroadcastResourceRegistered = false;
    private HbbTvManager.HbbTvApplicationStartCallBack mHbbTvApplicationStartCallback;
    /**
     * Set at the end of release and cleared by initHbbTvResource; onBrowserInitialized checks it,
     * so an asynchronous browser-ready callback that arrives after a release does not rebuild
     * anything.
     */
    private boolean hasReleasedResource = false;
    private String mInputId;
    @Override
    public void setHbbTvWindowSizeChangeCallback(HbbTvManager.HbbTvWindowSizeChangeCallback callback) {
        // The callback is forwarded only when the delegate exists and is not kept here, so a call
        // made before initHbbTvResource has no effect.
        if (mAmlTunerDelegate != null)
            mAmlTunerDelegate.setHbbTvWindowSizeChangeCallback(callback);
    }
    /**
     * True from browser-ready until the first resource grant; while it is true, a grant skips
     * tuneToCurrentChannel.
     */
    private boolean mFirstTuneChannel = false;

    /**
     * Only stores the arguments; no view or delegate exists until initHbbTvResource runs.
     */
    public VewdHbbTv(TvInputService.Session session, String inputId, Context context) {
        mContext = context;
        mInputId = inputId;
        mSession = session;
    }

    @Override
    public void notifyHbbTvApplicationStartCallback(HbbTvManager.HbbTvApplicationStartCallBack callback) {
        // Kept in a field because the client is created later in initializeHbbTvView, which
        // applies the stored value; if the client already exists, it is updated now.
        mHbbTvApplicationStartCallback = callback;
        if (mAmlHbbTvClient != null) {
            mAmlHbbTvClient.setHbbTvApplicationStartCallback(mHbbTvApplicationStartCallback);
        }
    }

    @Override
    public void initHbbTvResource() {
        Log.d(TAG, "initHbbTvResource start");
        // Clearing the flag re-enables both onBrowserInitialized and releaseHbbTvResource for this
        // cycle.
        if (hasReleasedResource) {
            hasReleasedResource = false;
        }
        if (mContext != null) {
            // The view starts unfocusable; its full setup waits for the browser to be ready.
            mAmlHbbTvView = new AmlHbbTvView(mContext);
            mAmlHbbTvView.setFocusable(false);
        }
        if (mSession != null) {
            // The delegate needs the session, so without one no delegate is built and the
            // delegate-forwarding methods become no-ops.
            mAmlTunerDelegate = new AmlTunerDelegate(mContext, mSession, mInputId,
                                                     mAmlHbbTvView);
            // A URI set before init was only cached in mChannelUri; it is replayed into the new
            // delegate here.
            if (mChannelUri != null) {
                setTuneChannelUri(mChannelUri);
            }
        }

        Log.d(TAG, "initHbbTvResource end");
    }

    @Override
    public void initBrowser() {
        // The browser is a process-wide singleton; if it is already initialized, setup runs
        // synchronously here instead of waiting for a callback.
        if (Browser.getInstance().isInitialized()) {
            Log.d(TAG, "browser has been initialized!");
            onBrowserInitialized();
            return;
        } else {
            Log.d(TAG, "browser not initialized!");
            // The client is installed before initialize; its process-gone callback only logs.
            Browser.getInstance().setBrowserClient(new BrowserClient() {
                @Override
                public void onBrowserProcessGone() {
                    Log.d(TAG, "on Browser Process Gone");
                }
            });

            try{
                // Initialization is asynchronous: setup continues in onInitialized, which may run
                // after a release, which is why onBrowserInitialized checks hasReleasedResource.
                Browser.getInstance().initialize(mContext, new Browser.InitializationCallback() {
                    @Override
                    public void onInitialized() {
                        VewdHbbTv.this.onBrowserInitialized();
                        Log.d(TAG, "browser initialized finish!");
                    }

                    @Override
                    public void onError(Exception e) {
                        // On failure, everything is torn down and the HbbTV enable status is
                        // reported as false through the data manager.
                        VewdHbbTv.this.releaseHbbTvResource();
                        AmlHbbTvDataManager
                            .setHbbTvSpecificStatus("Hbbtv.HBBSetHbbtvEnable", false);
                        Log.d(TAG, "init browser error and the exception : " + e);
                    }
                });
            } catch (Exception e) {
                // An exception thrown by initialize itself is only logged; the view and delegate
                // from initHbbTvResource remain allocated until a release.
                Log.e(TAG, "not support hbbtv feather");
            }
        }
    }

    @Override
    public AmlHbbTvView getHbbTvView() {
        return mAmlHbbTvView;
    }

    /**
     * Runs at most once per init: hasReleasedResource makes later calls return at once until
     * initHbbTvResource clears it.
     */
    @Override
    public void releaseHbbTvResource() {
        Log.i(TAG, "releaseHbbTvResource start");
        if (hasReleasedResource) {
            Log.d(TAG, "hbbtv release has release");
            return;
        }
        // The preferences and CICAM managers are detached from the delegate before the delegate
        // itself is released.
        if (mPreferencesManager != null) {
            mAmlTunerDelegate.setHbbtvPreferencesManager(null);
            mPreferencesManager = null;
        }

        if (mMediaObjectInfoManager != null) {
            mMediaObjectInfoManager = null;
        }

        if (mCICAMManager != null) {
            mAmlTunerDelegate.setHbbtvCICAMManager(null);
            mCICAMManager = null;
        }

        if (mAmlTunerDelegate != null) {
            mAmlTunerDelegate.release();
            mAmlTunerDelegate = null;
        }

        // Unregisters only if onBrowserInitialized registered the client in this cycle.
        if (mBroadcastResourceManager != null && mBroadcastResourceRegistered) {
            mBroadcastResourceManager.unregister(mBroadcastResourceClient);
            mBroadcastResourceRegistered = false;
            Log.d(TAG, "unregister mBroadcastResourceClient");

        }
        if (mSession != null) {
            mSession = null;
        }

        if (mHbbTvViewInitCallback != null) {
            mHbbTvViewInitCallback = null;
        }

        // Only an initialized view has a handset and browser state to stop and dispose; a view
        // that was created but never initialized is just dropped.
        if (mAmlHbbTvView != null) {
            if (mAmlHbbTvView.isInitialized()) {
                Log.d(TAG, "the hbbtv view dispose");
                mAmlHbbTvView.stopHandset();
                mAmlHbbTvView.dispose();
            } else {
                Log.d(TAG, "mAmlHbbTvView  not init");
            }
            mAmlHbbTvView = null;
        }
        // Reports through the data manager that no application is running.
        AmlHbbTvDataManager.setHbbTvSpecificStatus("Hbbtv.HBBSetAppRunningStatus", false);
        // Clearing the cached URI means the next initHbbTvResource starts without a channel until
        // setTuneChannelUri is called again.
        mChannelUri = null;

        Log.d(TAG, "releaseHbbTvResource hasReleaeSource = " + hasReleasedResource);
        hasReleasedResource = true;
        mFirstTuneChannel = false;
        Log.i(TAG, "releaseHbbTvResource end");
    }

    /**
     * Callback through which the resource manager hands the broadcast resource to this instance or
     * asks for it back.
     */
    private final BroadcastResourceClient mBroadcastResourceClient =
        new BroadcastResourceClient() {
            @Override
            public void onResourceGranted() {

                Log.i(TAG, "Resource granted");
                // While a controlling broadcast application or a broadcast-independent application
                // runs in the view, a grant neither tunes nor changes ownership.
                if (!mAmlHbbTvView.isControllingBroadcastApplicationRunning() &&
                    !mAmlHbbTvView.isBroadcastIndependentApplicationRunning()) {
                    // Example: the first grant after browser-ready sees mFirstTuneChannel true, so
                    // it skips the tune, sets ownership to true and clears the flag; later grants
                    // call tuneToCurrentChannel first.
                    if (!mFirstTuneChannel) {
                        mAmlTunerDelegate.tuneToCurrentChannel();
                    }
                    setResourceOwnedByBr(true);
                    if (mFirstTuneChannel) {
                        mFirstTuneChannel = false;
                    }
                }
            }

            @Override
            public void onResourceReleaseRequested(BroadcastResourceReleaseRequest request) {
                Log.i(TAG, "Resource release requested start");
                // The delegate is stopped, the audio parameter is set and ownership is cleared
                // before confirm, so the manager learns the resource is free only after this side
                // has let go.
                mAmlTunerDelegate.stop();
                setParamsToReleaseAudioPatch();
                setResourceOwnedByBr(false);
                request.confirm();
                Log.i(TAG, "Resource release requested end");
            }
    };

    /**
     * Sends hal_param_tuner_in=broadband to the audio HAL through AudioManager.setParameters;
     * mContext must be set.
     */
    public void setParamsToReleaseAudioPatch() {
        Log.d(TAG, "setParamsToReleaseAudioPatch start");
        AudioManager audiomanage = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        audiomanage.setParameters("hal_param_tuner_in=broadband");
        Log.d(TAG, "setParamsToReleaseAudioPatch end");
    }

    @Override
    public void updateDeviceUniqueNumber(boolean isDeviceProvider, String deviceUniqueNumber) {
        if (mAmlTunerDelegate != null)
            mAmlTunerDelegate.updateDeviceUniqueNumber(isDeviceProvider, deviceUniqueNumber);
    }

    @Override
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "dispatchKeyEvent keyCode = " + keyCode);
        // Both key-down and key-up go through dispatchKeyEvent, which tells them apart by the
        // event's action; the view must exist when keys arrive.
        return mAmlHbbTvView.dispatchKeyEvent(event);
    }

    @Override
    public boolean handleKeyUp(int keyCode, KeyEvent event) {
        Log.d(TAG, "dispatchKeyEvent keyCode = " + keyCode);
        return mAmlHbbTvView.dispatchKeyEvent(event);
    }

    @Override
    public void setTuneChannelUri(Uri channelUri) {
        Log.i(TAG, "setTuneChannelUri start");
        Log.d(TAG, "setTuneChannelUri channelUri =  " + channelUri);
        if (mAmlTunerDelegate != null)
            mAmlTunerDelegate.setTuneChannelUri(channelUri);
        // The URI is cached even when there is no delegate, so initHbbTvResource and
        // initializeHbbTvView can replay it later.
        mChannelUri = channelUri;
        Log.i(TAG, "setTuneChannelUri end");
    }

    @Override
    public void setAudioDescriptions() {
        Log.i(TAG, "setAudioDescriptions start");
        if (mPreferencesManager != null) {
            mPreferencesManager.updateHbbTvMediaComponentsPreferences();
        }
        Log.i(TAG, "setAudioDescriptions end");
    }

    @Override
    public boolean checkIsBroadcastOwnResource() {
        // Returns false only when an application is running and the delegate reports that the
        // resource is not broadcast-owned. Example: app running and delegate says false gives
        // false; no app running gives true; with no view or no delegate the result is true.
        boolean resourceIsBroadcastOwn = true;
        boolean isHbbtvRunning = false;
        if (mAmlHbbTvView != null) {
            isHbbtvRunning = mAmlHbbTvView.isApplicationRunning();
        }

        if (isHbbtvRunning && !isResourceOwnedByBr()) {
            resourceIsBroadcastOwn = false;
        } else {
            resourceIsBroadcastOwn = true;
        }

        Log.d(TAG, "checkIsBroadcastOwnResource resourceOwnedByBroadcast = "
                + resourceIsBroadcastOwn + " and hbbtvRunning = " + isHbbtvRunning);
        return resourceIsBroadcastOwn;
    }

    @Override
    public void setHbbTvApplication(boolean onOrOff) {
        Log.d(TAG, "the hbbtv feather status  = " + onOrOff);
        // true reloads the autostart application; false terminates a running application.
        if (onOrOff) {
            reloadApplication();
        } else {
            terminateHbbTvApplication();
        }
    }

    @Override
    public void reloadApplication() {
        Log.i(TAG, "reloadApplicaition start");
        // Relaunches autostart only when the view is initialized, no app runs and the client
        // status is STOPPED; the client is created in initializeHbbTvView before the view's init,
        // so it is set once the view is initialized.
        if (mAmlHbbTvView != null && mAmlHbbTvView.isInitialized() &&
            !mAmlHbbTvView.isApplicationRunning() &&
            (mAmlHbbTvClient.getApplicationStatus() == AmlHbbTvClient.APPLICATION_STATUS_STOPPED)) {
            mAmlHbbTvView.terminateApplicationAndLaunchAutostart();
        }
        Log.i(TAG, "reloadApplicaition end ");
    }

    @Override
    public void terminateApplication() {
        Log.i(TAG, "terminateApplication start");
        if (mAmlHbbTvView != null && mAmlHbbTvView.isInitialized()) {
            mAmlHbbTvView.terminateApplication();
        }
        Log.i(TAG, "terminateApplication end ");
    }

    @Override
    public boolean isHbbTvApplicationRunning() {
        Log.i(TAG, "isHbbTvApplicationRunning start");
        boolean isHbbTvRunning = false;
        // False whenever the view is missing or not initialized.
        if (mAmlHbbTvView != null && mAmlHbbTvView.isInitialized()) {
            isHbbTvRunning = mAmlHbbTvView.isApplicationRunning();
            Log.d(TAG, "The HbbTv application status isHbbTvRunning = " + isHbbTvRunning);
        }
        Log.i(TAG, "isHbbTvApplicationRunning end");
        return isHbbTvRunning;
    }

    @Override
    public void closeTeletextApplication() {
        if (mAmlHbbTvView != null && mAmlHbbTvView.isInitialized()) {
            mAmlHbbTvView.closeTeletextApplication();
        }
    }

    @Override
    public void notifyTrackSelectedToHbbtv(int type, String trackId) {
        if (mAmlTunerDelegate != null)
            mAmlTunerDelegate.notifyTrackSelectedFromOthers(type, trackId);
    }

    @Override
    public void setHbbTVCountryID(String CountryId) {
        Log.i(TAG, "setHbbTVCountryID start");
        // Null, empty, or pre-browser-ready values are dropped; initializeHbbTvView also sets the
        // country from the glue data.
        if (CountryId != null && !CountryId.isEmpty() && mPreferencesManager != null){
            mPreferencesManager.setCountry_ID(CountryId);
        }
        Log.i(TAG, "setHbbTVCountryID end");
    }

    @Override
    public void getBroadbandTracksAndNotify() {
        Log.i(TAG, "getBroadbandTracks start");
        // Dropped before browser-ready, because the media-object manager does not exist yet.
        if (mMediaObjectInfoManager != null){
            mMediaObjectInfoManager.getMediaObjects();
        }
        Log.i(TAG, "getBroadbandTracks end");
    }

    @Override
    public void selectBroadbandTracksAndNotify(int type, String trackId) {
        Log.i(TAG, "selectBroadbandTracks start");
        if (mMediaObjectInfoManager != null){
            mMediaObjectInfoManager.broadbandSelectTrack(type, trackId);
        }
        Log.i(TAG, "selectBroadbandTracks end");
    }

    /**
     * Null or empty URLs are ignored. Before loading, the tuner delegate is told the channel is
     * gone and stopped, and the client, once it exists, is flagged as loading a
     * broadcast-independent application.
     */
    @Override
    public void loadUrlApplication (String appUrl) {
        Log.i(TAG, "loadUrlApplication start");
        if (appUrl == null || appUrl.length() == 0) {
            Log.d(TAG, "loadUrlApplication the args error appUrl = " + appUrl);
            Log.i(TAG, "loadUrlApplication end");
            return;
        }
        if (mAmlTunerDelegate != null) {
            Log.d(TAG, "set channel to null");
            mAmlTunerDelegate.notifyChannelChangedNull();
            mAmlTunerDelegate.stop();
            if (mAmlHbbTvClient != null)
                mAmlHbbTvClient.setLoadBIApplicationStatus(true);
        }
        if (mAmlHbbTvView != null && mAmlHbbTvView.isInitialized()) {
            mAmlHbbTvView.loadUrlApplication(appUrl, false);
        }
        Log.i(TAG, "loadUrlApplication end");
    }

    /**
     * Unlike the one-argument overload, this one does not check the URL or stop the tuner, and it
     * passes the caller's allowAutoTransit to the view.
     */
    @Override
    public void loadUrlApplication (String appUrl, boolean allowAutoTransit) {
        Log.i(TAG, "loadUrlApplication start");
        if (mAmlHbbTvView != null && mAmlHbbTvView.isInitialized()) {
            mAmlHbbTvView.loadUrlApplication(appUrl, allowAutoTransit);
        }
        Log.i(TAG, "loadUrlApplication end");
    }

    @Override
    public void sendPrefDataToService(String doNotTrackStatus) {
        Log.d(TAG, "sendPrefDataToService status = " +  doNotTrackStatus);
        if (mPreferencesManager != null) {
            mPreferencesManager.setDoNotTrack(doNotTrackStatus);
        }
    }

    @Override
    public void terminateHbbTvApplicationWithoutNetwork() {
        Log.i(TAG, "terminateHbbTvApplicationWithoutNetwork start");
        // Terminates only a running app whose resource is broadcast-owned, whose main URL does not
        // begin with dvb, and that is not broadcast-independent.
        if (mAmlHbbTvView != null && mAmlHbbTvView.isInitialized() &&
            mAmlHbbTvView.isApplicationRunning() && checkIsBroadcastOwnResource() &&
            !isDmsccURL() && !mAmlHbbTvView.isBroadcastIndependentApplicationRunning()) {
            mAmlHbbTvView.terminateApplication();
        }
        Log.i(TAG, "terminateHbbTvApplicationWithoutNetwork end");
    }

    /**
     * Same test as the no-network case but without the dvb URL check, so an app whose URL begins
     * with dvb is also terminated here.
     */
    public void terminateHbbTvApplicationWithoutSignal() {
        Log.i(TAG, "terminateHbbTvApplicationWithoutSignal start");
        if (mAmlHbbTvView != null && mAmlHbbTvView.isInitialized() &&
            mAmlHbbTvView.isApplicationRunning() && checkIsBroadcastOwnResource() &&
            !mAmlHbbTvView.isBroadcastIndependentApplicationRunning()) {
            mAmlHbbTvView.terminateApplication();
        }
        Log.i(TAG, "terminateHbbTvApplicationWithoutSignal end");
    }

    private boolean isDmsccURL() {
        Log.i(TAG, "isDmsccURL start");
        boolean ret = false;
        HbbTvApplicationInfo info = mAmlHbbTvView.getMainApplicationInfo();
        String url = info.getUrl();
        Log.d(TAG, "the url = " + url);
        String str = url.substring(0, 3);
        if (str.equals("dvb")) {
            ret = true;
        } else {
            ret = false;
        }
        Log.d(TAG, "isDmsccURL result = " + ret);
        Log.i(TAG, "isDmsccURL end");
        return ret;
    }

    public void terminateHbbTvApplication() {
        Log.i(TAG, "terminateHbbTvApplication start");
        if (mAmlHbbTvView != null && mAmlHbbTvView.isInitialized() &&
            mAmlHbbTvView.isApplicationRunning()) {
            mAmlHbbTvView.terminateApplication();
        }
        Log.i(TAG, "terminateHbbTvApplication end");
    }

    /**
     * Defaults to true when there is no delegate, which matches the default in
     * checkIsBroadcastOwnResource.
     */
    @Override
    public boolean isResourceOwnedByBr() {
        boolean ret = true;
        if (mAmlTunerDelegate != null) {
            ret = mAmlTunerDelegate.checkResourceOwnedIsBr();
        }
        return ret;
    }

    @Override
    public void playIpChannel(Uri channelUri, String xmlAitUrl) {
        Log.d(TAG, "playIpChannel channelUri =" + channelUri + ", xmlAitUrl = " + xmlAitUrl);
        if (mAmlTunerDelegate != null) {
            mAmlTunerDelegate.tuneToIpChannel(channelUri, xmlAitUrl);
        }
    }

    /**
     * Keeps the delegate's and the media-object manager's copies of the flag in step; either one
     * may be absent.
     */
    private void setResourceOwnedByBr(boolean ownedByBr) {
        if (mAmlTunerDelegate != null) {
            mAmlTunerDelegate.setResourceOwnerByBrFlag(ownedByBr);
        }
        if (mMediaObjectInfoManager != null) {
            mMediaObjectInfoManager.setResourceOwnerByBrFlag(ownedByBr);
        }
        Log.d(TAG, "setResourceOwnedByBr flag = " + ownedByBr);
    }

    private void onBrowserInitialized() {
        Log.i(TAG, "onBrowserInitialized start");
        // Returns early after a release, since this may run from the asynchronous initialize
        // callback.
        if (hasReleasedResource) {
            Log.d(TAG, "the hbbtv resoure has released");
            return;
        }
        mBroadcastResourceManager.register(mBroadcastResourceClient);
        mBroadcastResourceRegistered = true;
        mBroadcastResourceManager.setActive(mBroadcastResourceClient);
        initializeHbbTvView();
        handleHbbtvViewInitCallback();
        // Raised last, after the view is set up, so the next grant skips its own tune.
        mFirstTuneChannel = true;
        Log.i(TAG, "onBrowserInitialized end");
    }
    private void initializeHbbTvView() {
        Log.d(TAG, "initializeHbbTvView start");
        // Writes the global setting external_surround_sound_enabled=1 each time the view is set
        // up; writing global settings needs a system-level permission.
        Settings.Global.putInt(
            mContext.getContentResolver(),"external_surround_sound_enabled", 1);

        // The helpers share one view and delegate; the CICAM manager gets the delegate's client
        // list.
        mPreferencesManager = new HbbtvPreferencesManager(mContext, mAmlHbbTvView);
        mMediaObjectInfoManager = new HbbtvMediaObjectInfoManager(mSession, mAmlHbbTvView);
        mCICAMManager = new HbbtvCICAMManager(mAmlTunerDelegate.getTunerDelegateClientList());

        // The start callback stored earlier by notifyHbbTvApplicationStartCallback is applied
        // here.
        mAmlHbbTvClient = new AmlHbbTvClient(mAmlHbbTvView, mAmlTunerDelegate, mSession);
        mAmlHbbTvClient.setHbbTvApplicationStartCallback(mHbbTvApplicationStartCallback);
        mAmlChromeClient = new AmlChromeClient();
        mAmlViewClient = new AmlViewClient(mAmlHbbTvClient);

        // The view starts hidden and unfocusable, is ordered above other surfaces, and init fixes
        // its content size at 1920 by 1080.
        mAmlHbbTvView.setFocusable(false);
        mAmlHbbTvView.setFocusableInTouchMode(false);
        mAmlHbbTvView.setVisibility(View.INVISIBLE);
        mAmlHbbTvView.setViewClient(mAmlViewClient);
        mAmlHbbTvView.setTunerDelegate(mAmlTunerDelegate);
        mAmlHbbTvView.setChromeClient(mAmlChromeClient);
        mAmlHbbTvView.setHbbTvClient(mAmlHbbTvClient);
        mAmlHbbTvView.setUserAgentSuffix(UserAgentUtils.getVendorUserAgentSuffix());
        mAmlHbbTvView.setZOrderOnTop(true);
        mAmlHbbTvView.init(CONTENT_WIDTH, CONTENT_HEIGHT);
        // init activated the tuner-delegate host: a channel tuned before now reaches it here.
        if (mChannelUri != null) {
            mAmlTunerDelegate.setTuneChannelUri(mChannelUri);
        }
        mAmlHbbTvView.requestFocus();
        // The device-unique and manufacturer numbers start as null; updateDeviceUniqueNumber can
        // set them later through the delegate.
        mPreferencesManager.setDeviceUniqueNumber(null);
        mPreferencesManager.setManufacturerSecretNumber(null);
        mPreferencesManager.updateHbbTvMediaComponentsPreferences();
        mPreferencesManager.setUser_agent();
        // Do-not-track is sent as the string true or false; it is false when the glue tracking
        // request fails.
        mPreferencesManager.setDoNotTrack(getTrackingStatus() == true?"true":"false");
        // The current country code from the glue is mapped through its country list; the matching
        // entry's country_name is used, and null leaves the country unset.
        String CountryId = getCurrentCountryIso3Name();
        if (CountryId != null && !CountryId.isEmpty()) {
            mPreferencesManager.setCountry_ID(CountryId);
        }
        // The ISO three-letter language code of the first system locale, for example eng for
        // English.
        String language = getDefaultSystemLocale().getISO3Language();
        if (language != null && !language.isEmpty()) {
            mPreferencesManager.setPreferred_UI_Language(language);
        }
        // The managers are attached to the delegate only after they are configured; release
        // detaches them again.
        mAmlTunerDelegate.setHbbtvPreferencesManager(mPreferencesManager);
        mAmlTunerDelegate.setHbbtvCICAMManager(mCICAMManager);
        HandsetCapabilities handsetCapabilities = new HandsetCapabilities();
        // The handset gets the first non-loopback IPv4 address, or null if none is found.
        handsetCapabilities.setLocalAddress(getIPv4Address());
        mAmlHbbTvView.startHandset(handsetCapabilities);
        Log.d(TAG, "initializeHbbTvView end");
    }

    /**
     * Returns null for an empty or missing list, for no match (including code -1), or for any glue
     * or JSON error; the first entry whose country_code equals the current code wins.
     */
    public String getCurrentCountryIso3Name() {
        String result = null;
        int currentcountrycode = -1;
        JSONObject resultObj  = null;
        Integer countrycode;
        JSONArray data = null;

        currentcountrycode = getCurrentCountryCode();

        try {
            resultObj = getCountries();
            if (resultObj != null) {
                data = (JSONArray)resultObj.get("data");
                if (data == null || data.length() == 0) {
                    return result;
                }
                JSONObject country;
                for (int i=0;i < data.length();i++) {
                    country = (JSONObject)data.get(i);
                    countrycode = ((Integer)country.get("country_code"));
                    // countrycode is unboxed for this comparison, so the codes are compared as
                    // numbers.
                    if (countrycode == currentcountrycode) {
                        result = (String)country.get("country_name");
                        break;
                    }
                }
            } else {
                Log.d(TAG, "getCurrentCountryIso3Name then get null");
            }
        } catch (Exception e) {
            Log.d(TAG, "getCurrentCountryIso3Name Exception " + e.getMessage()
                + ", trace=" + e.getStackTrace());
            e.printStackTrace();
        }

        return result;
    }

    private Locale getDefaultSystemLocale() {
        return Resources.getSystem()
            .getConfiguration().getLocales().get(0);
    }

    /**
     * Slot 0 of the language parameters; -1 when the glue call fails or returns no data.
     */
    public int getCurrentCountryCode() {
        int result = -1;
        int[] currentInfo = getCurrentLangParameter();
        if (currentInfo != null && currentInfo[0] != -1) {
            result = currentInfo[0];
        }
        return result;
    }

    /**
     * Sends Dvb.getCountrys with empty arguments; returns null on an exception or a null response.
     */
    private JSONObject getCountries() {
        JSONObject resultObj  = null;
        try {
            JSONArray args1 = new JSONArray();
            resultObj = DtvkitGlueClient.getInstance().request("Dvb.getCountrys", args1);

            if (resultObj != null) {
                Log.d(TAG, "getCountries resultObj:" + resultObj.toString());
            } else {
                Log.d(TAG, "getCountries then get null");
            }
        } catch (Exception e) {
            Log.d(TAG, "getCountries Exception " + e.getMessage()
                + ", trace=" + e.getStackTrace());
            e.printStackTrace();
        }
        return resultObj;
    }

    /**
     * Any failure, including a null response, yields false.
     */
    private boolean getTrackingStatus() {
        Log.i(TAG, "getHTrackingStatus start");
        boolean trackingStatus = false;
        try {
            JSONArray args = new JSONArray();
            boolean result = DtvkitGlueClient.getInstance().request("Hbbtv.HBBGetTrackingStatus",
                args).getBoolean("data");
            Log.d(TAG, "the result = " + result);
            trackingStatus = result;
        } catch (Exception e) {
            Log.e(TAG, "trackingStatus = " + e.getMessage());
        }
        Log.i(TAG, "getTrackingStatus end");
        return trackingStatus;
    }

    public int[] getCurrentLangParameter() {
        // The slots hold country_code, a_pri_lang_id, a_sec_lang_id, t_pri_lang_id and
        // t_sec_lang_id in that order, each -1 until filled; a failure partway keeps the slots
        // already filled and leaves the rest at -1.
        int[] result = {-1, -1, -1, -1, -1};
        JSONObject resultObj  = null;
        JSONObject data = null;
        try {
            JSONArray args1 = new JSONArray();
            resultObj = DtvkitGlueClient.getInstance().request("Dvb.getcurrentCountryInfos", args1);
            if (resultObj != null) {
                data = (JSONObject)resultObj.get("data");
                if (data == null || data.length() == 0) {
                    return result;
                }
                resultObj = data;
                if (resultObj != null) {
                    Log.d(TAG, "getCurrentLangParameter resultObj = " + resultObj.toString());
                    result[0] = ((Integer)resultObj.get("country_code"));
                    result[1] = ((Integer)resultObj.get("a_pri_lang_id"));
                    result[2] = ((Integer)resultObj.get("a_sec_lang_id"));
                    result[3] = ((Integer)resultObj.get("t_pri_lang_id"));
                    result[4] = ((Integer)resultObj.get("t_sec_lang_id"));
                }
            } else {
                Log.d(TAG, "getCurrentLangParameter then get null");
            }
        } catch (Exception e) {
            Log.d(TAG, "getCurrentLangParameter Exception " + e.getMessage()
                + ", trace=" + e.getStackTrace());
            e.printStackTrace();
        }
        return result;
    }

    private String getIPv4Address() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
                en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                if (intf.isUp() && !intf.getDisplayName().contains("p2p")) {
                    for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                            enumIpAddr.hasMoreElements();) {
                        InetAddress inetAddress = enumIpAddr.nextElement();
                        if (!inetAddress.isLoopbackAddress()) {
                            String addr = inetAddress.getHostAddress();
                            if (!addr.contains(":"))
                                return addr;
                        }
                    }
                }
            }
        } catch (SocketException e) {
            return null;
        }
        return null;
    }
    @Override
    public void setPreferredUILanguage(String preferred_ui_language) {
        Log.i(TAG, "setPreferred_UI_Language start");
        if (preferred_ui_language != null && !preferred_ui_language.isEmpty() &&
            mPreferencesManager != null){
            mPreferencesManager.setPreferred_UI_Language(preferred_ui_language);
        }
        Log.i(TAG, "setPreferred_UI_Language end");
    }

    /**
     * Invoked from onBrowserInitialized after initializeHbbTvView has set up the view.
     */
    public interface HbbTvViewInitCallback {
        void onHbbTvViewInitialized();
    }

    /**
     * Does nothing when no callback is set; release nulls it.
     */
    private void handleHbbtvViewInitCallback() {
        if (mHbbTvViewInitCallback != null) {
            Log.d(TAG, "handleHbbtvViewInitCallback");
            mHbbTvViewInitCallback.onHbbTvViewInitialized();
        }
    }
}
