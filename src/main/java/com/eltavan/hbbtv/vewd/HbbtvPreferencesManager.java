/*
 * Sends preference strings and media-component choices to an AmlHbbTvView. Each named setter goes
 * through the private setPref, which logs the key and value under TAG before passing them on.
 * updateHbbTvMediaComponentsPreferences works differently: it reads the audio-description flag
 * from secure settings and the first system locale at call time, then makes a single view call.
 * The setters do not depend on each other or on any call order, and each sends only its own key.
 */
package com.eltavan.hbbtv.vewd;

import android.content.Context;
import android.content.res.Resources;
import android.provider.Settings;
import android.util.Log;

import com.norsavex.core.sdk.Browser;

/**
 * Passes the HbbTV preferences to the view (ViewBase.setPref) and the media-component
 * preferences from the system's audio-description setting.
 */
public class HbbtvPreferencesManager {
    private static final String TAG = "HbbtvPreferencesManager";
    public static final String PREF_DEVICE_UNIQUE_NUMBER = "device_unique_number";
    public static final String PREF_MANUFACTURER_SECRET_NUMBER = "manufacturer_secret_number";
    public static final String PREF_USER_AGENT = "user_agent";
    public static final String PREF_DO_NOT_TRACK = "do_not_track";
    public static final String PREF_COUNTRY_ID = "country_id";
    public static final String PREF_PREFERRED_UI_LANGUAGE = "preferred_ui_language";

    /**
     * The system's setting behind AccessibilityManager.isAudioDescriptionRequested().
     */
    public static final String AUDIO_DESCRIPTION_SETTING =
        "enabled_accessibility_audio_description_by_default";

    private final Context mContext;
    private final AmlHbbTvView mAmlHbbTvView;

    public HbbtvPreferencesManager(Context context, AmlHbbTvView view) {
        mContext = context;
        mAmlHbbTvView = view;
    }

    /**
     * This is the only path to the view for the string preferences, so every value sent is logged
     * first.
     */
    private void setPref(String key, String value) {
        Log.d(TAG, "setPref " + key + " = " + value);
        mAmlHbbTvView.setPref(key, value);
    }

    /**
     * null stands for the device's own number, its Android id.
     */
    public void setDeviceUniqueNumber(String deviceUniqueNumber) {
        // A null argument is replaced by the ANDROID_ID value from secure settings before it is
        // sent.
        if (deviceUniqueNumber == null) {
            deviceUniqueNumber = Settings.Secure.getString(mContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        }
        setPref(PREF_DEVICE_UNIQUE_NUMBER, deviceUniqueNumber);
    }

    /**
     * null leaves the secret number empty.
     */
    public void setManufacturerSecretNumber(String secretNumber) {
        setPref(PREF_MANUFACTURER_SECRET_NUMBER, secretNumber == null ? "" : secretNumber);
    }

    /**
     * Normal audio stays on; audio description follows the system setting. Audio and subtitles
     * prefer the system language.
     */
    public void updateHbbTvMediaComponentsPreferences() {
        // A missing setting defaults to 0. Audio description is treated as on only when the stored
        // value is exactly 1; a value such as 2 reads as off.
        boolean audioDescription = Settings.Secure.getInt(mContext.getContentResolver(),
            AUDIO_DESCRIPTION_SETTING, 0) == 1;
        // One-element array holding the three-letter ISO language code of the first system locale;
        // an English locale gives "eng".
        String[] languages = {
            Resources.getSystem().getConfiguration().getLocales().get(0).getISO3Language()};
        Log.d(TAG, "updateHbbTvMediaComponentsPreferences audioDescription = " + audioDescription);
        // The same one-element array is passed for both audio and subtitle languages, so a locale
        // change is only reflected after this method is called again.
        mAmlHbbTvView.setMediaComponentsPreferences(true, languages, audioDescription, false,
            languages, false);
    }

    public void setUser_agent() {
        // The user agent is fetched from the Browser singleton each time this is called, not
        // passed in.
        setPref(PREF_USER_AGENT, Browser.getInstance().getDefaultUserAgent());
    }

    public void setDoNotTrack(String doNotTrack) {
        setPref(PREF_DO_NOT_TRACK, doNotTrack);
    }

    public void setCountry_ID(String countryId) {
        setPref(PREF_COUNTRY_ID, countryId);
    }

    public void setPreferred_UI_Language(String language) {
        setPref(PREF_PREFERRED_UI_LANGUAGE, language);
    }
}
