/*
 * Answers HbbTV ORB queries from two sources: the Android TV provider and the DTVKit player glue.
 * Channel and program lookups go to AmlHbbTvContractUtils, using the context's content resolver
 * and the input id given at construction. Player, broadcast and settings queries work the same way
 * each time: they build a JSONArray of parameters, send it by command name through the
 * DtvkitGlueClient singleton, and read the reply's "data" field. Each glue call catches any
 * exception, logs it and returns a fixed fallback value. Subtitle track ids come from
 * createSubtitleTrackId, and two-letter country codes are derived from the three-letter code that
 * getISO3CountryName fetches.
 */
package com.eltavan.hbbtv.orb;

import android.content.Context;
import android.media.tv.TvContract;
import android.media.tv.TvInputService;
import android.net.Uri;
import android.util.Log;
import android.util.LongSparseArray;

import com.eltavan.hbbtv.HbbTvConstantManager;

import java.util.List;

import org.zenvarel.dtvkit.DtvkitGlueClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class OrbChannelInfo {
    private static final String TAG = "Orb/OrbChannelInfo";
    private static OrbChannelInfo mInstance;
    /**
     * Player instance number used by the no-argument overloads and by orb_setRectangle.
     */
    private static final int INDEX_FOR_MAIN = 0;
    private Context mContext;
    protected String mInputId;
    private String mCcid;
    private TvInputService.Session msession;
    /**
     * The context supplies the content resolver for provider queries, and inputId limits the
     * channel map to this TV input.
     */
    public OrbChannelInfo(Context context, TvInputService.Session session, String inputId) {
        mContext = context;
        mInputId = inputId;
        msession = session;
    }
    /* package */ Uri orb_getChannelUri(Channel dvbChannel){

        // The value logged here and used below is the channel's id; buildChannelUri turns it into
        // a row URI in the TvContract channels table.
        Log.v(TAG," orb_getChannelUri for lcn: "+dvbChannel.getId());

        return TvContract.buildChannelUri(dvbChannel.getId());

    }
    /* package */ LongSparseArray<Channel> orb_getChannels()    {

       // Returns the map that AmlHbbTvContractUtils builds for this input id, keyed by long.
       return AmlHbbTvContractUtils.buildChannelMap(mContext.getContentResolver(), mInputId);
    }

    /* package */List<Program> orb_getPrograms(Uri cuiThis) {

       return AmlHbbTvContractUtils.getPrograms(mContext.getContentResolver(),cuiThis);
    }

    /* package */ Program orb_getCurrentProgram(Uri cuiThis) {

        return AmlHbbTvContractUtils.getCurrentProgram(mContext.getContentResolver(),cuiThis);

    }
    /* package */ Program orb_getNextProgram(Uri cuiThis, Program current){

        // The given current program is passed through unchanged, and the helper resolves "next"
        // relative to it on the same channel URI.
        return AmlHbbTvContractUtils.getNextProgram(mContext.getContentResolver(),cuiThis, current);
    }

    /* package */ Channel orb_getTunedChannel(Uri connecteduri) {

        return AmlHbbTvContractUtils.getTunedChannel(mContext.getContentResolver(),connecteduri);
    }

    /* package */ JSONArray orb_getVideoStreams(String dvburi) {

        // Starts as an empty array, so a failed request or a missing "data" field gives an empty
        // list rather than null.
        JSONArray tracks = new JSONArray();

        try {
            JSONArray params = new JSONArray();
            params.put(dvburi);
            // The only parameter is the DVB URI string, and the reply must hold the stream list as
            // an array under "data".
            JSONObject result = DtvkitGlueClient.getInstance().request("Player.getListOfVideoStreams", params);
            tracks = result.getJSONArray("data");

        } catch (Exception e) {
            Log.e(TAG, "getVideoStreams(" + dvburi + ")"+e.getMessage());
        }
        return tracks;
    }

    /* package */ JSONArray orb_getAudioStreams(String dvburi) {

        // Same pattern as orb_getVideoStreams: empty array on failure, stream list read from
        // "data".
        JSONArray tracks = new JSONArray();

        try {
            JSONArray params = new JSONArray();
            params.put(dvburi);
            JSONObject result = DtvkitGlueClient.getInstance().request("Player.getListOfAudioStreams", params);
            tracks = result.getJSONArray("data");

        } catch (Exception e) {
            Log.e(TAG, "getAudioStreams(" + dvburi + ")"+e.getMessage());
        }
        return tracks;

    }
    /* package */ JSONArray orb_getSubtlStreams(String dvburi) {

        // Same pattern again, this time for the subtitle stream list.
        JSONArray tracks = new JSONArray();

        try {
            JSONArray params = new JSONArray();
            params.put(dvburi);
            JSONObject result = DtvkitGlueClient.getInstance().request("Player.getListOfSubtitleStreams", params);
            tracks = result.getJSONArray("data");

        } catch (Exception e) {
            Log.e(TAG, "getSubtlStreams(" + dvburi + ")" +e.getMessage());
        }
        return tracks;
    }
    /* package */ String orb_getSubtitleTrackId(int instanceNo) {
        // Stays null if no track matches or if the request fails before a match.
        String trackId = null;
        try {
            JSONArray params = new JSONArray();
            // The request always asks about player instance 0; instanceNo is instead compared with
            // each track's "index" field.
            params.put(0);
            JSONObject result = DtvkitGlueClient.getInstance().request("Player.getListOfSubtitleStreams", params);
            JSONArray tracks = result.getJSONArray("data");
            for (int i = 0; i < tracks.length(); i++) {
                JSONObject track = tracks.getJSONObject(i);
                if (track.getInt("index") == instanceNo) {
                    trackId = createSubtitleTrackId(track);
                    // A matching track that yields "continue" does not stop the scan, so a later
                    // track with the same index can still replace it. If createSubtitleTrackId
                    // returns null, equals throws, the catch logs it, and the method returns null.
                    if (!trackId.equals("continue")) {
                        Log.i(TAG, "orb_getSubtitleTrackId trackId = "+trackId);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "orb_getSubtitleTrackId = " + e.getMessage());
        }
        return trackId;
    }

    /**
     * Converts a rectangle from the 1280x720 coordinate space to 1920x1080 by scaling both axes by
     * 1.5. For example, (640, 360, 640, 360) becomes (960, 540, 960, 540).
     */
    public void orb_setRectangle(int x, int y, int width, int height) {
        int default_scale_width = 1280;//in android
        int default_scale_height = 720;//in android

        // scale the android coordinates up to the player's 1920x1080 space
        double x_relative_ratio = 1920.0 / default_scale_width;
        double y_relative_ratio = 1080.0 / default_scale_height;
        // Each value is rounded before the int cast, so odd inputs round half up: x = 1 gives 1.5,
        // which becomes 2.
        playerSetRectangle(INDEX_FOR_MAIN,
                (int)Math.round(x*x_relative_ratio), (int)Math.round(y*y_relative_ratio),
                (int)Math.round(width*x_relative_ratio), (int)Math.round(height*y_relative_ratio));
    }

    /**
     * Sends the parameters in the order instance, x, y, width, height. The reply is ignored, and a
     * failure is only logged.
     */
    private void playerSetRectangle(int instanceNo, int x, int y, int width, int height) {
        try {
            JSONArray params = new JSONArray();
            params.put(instanceNo);
            params.put(x);
            params.put(y);
            params.put(width);
            params.put(height);
            DtvkitGlueClient.getInstance().request("Player.setRectangle", params);
        } catch (Exception e) {
            Log.e(TAG, "playerSetRectangle = " +e.getMessage());
        }
    }

   /* package */ String playerGetDefaultAudioLanguageCode() {
        // An empty string is returned when the request fails or the reply has no "code".
        String code = "";
        // No instance number is sent, so the reply is the player's default setting, not a
        // per-instance one.
        JSONArray params = new JSONArray();

        try {
            JSONObject result = DtvkitGlueClient.getInstance().request("Player.getDefaultAudioLanguage", params);
            JSONObject audioLanguage = result.getJSONObject("data");
            code = audioLanguage.getString("code");

        } catch (Exception e) {
            Log.e(TAG, "playerGetDefaultAudioLanguageCode " + e.getMessage());
        }

        return code;
    }

    /* package */ String playerGetDefaultSubtitlesLanguageCode() {
        String code = "";
        JSONArray params = new JSONArray();

        try {
            JSONObject result = DtvkitGlueClient.getInstance().request("Player.getDefaultSubtitlesLanguage", params);
            JSONObject subtitlelanguage = result.getJSONObject("data");
            code = subtitlelanguage.getString("code");

        } catch (Exception e) {
            Log.e(TAG, "playerGetDefaultSubtitlesLanguageCode " + e.getMessage());
        }

        return code;
    }

   public boolean playerGetSubtitlesOn(){
        return playerGetSubtitlesOn(INDEX_FOR_MAIN);
    }

    /**
     * instanceNo is never added to params, so this reads the global subtitle on/off flag and
     * returns the same result for every instance. It returns false on failure.
     */
    public boolean playerGetSubtitlesOn(int instanceNo) {
        boolean on = false;

        try {
            JSONArray params = new JSONArray();

            JSONObject result = DtvkitGlueClient.getInstance().request("Player.getSubtitleGlobalOnOff", params);
            on = result.getBoolean("data");

        } catch (Exception e) {
            Log.e(TAG, "playerGetSubtitlesOn = " +e.getMessage());
        }

        Log.i(TAG,"playerGetSubtitlesOn on = "+on);
        return on;
    }

   /* package */ boolean playerGetAudioDescriptionOn(){
        return playerGetAudioDescriptionOn(INDEX_FOR_MAIN);
    }
     /**
      * Unlike the subtitle query, the instance number is sent here. Any failure yields false.
      */
     public boolean playerGetAudioDescriptionOn(int instanceNo) {
        boolean result = false;

        try {
            JSONArray params = new JSONArray();
            params.put(instanceNo);

            JSONObject ad_result = DtvkitGlueClient.getInstance().request("Player.getAudioDescriptionOn", params);
             result = ad_result.getBoolean("data");

        } catch (Exception e) {
            Log.e(TAG, "playerGetAudioDescriptionOn = " +e.getMessage());
            result = false;
        }

        return result;
    }

   /* package */ int getParentalControlAge() {

       // 0 is returned when the request fails.
       int age = 0;
        try {
            JSONArray params = new JSONArray();

            JSONObject result = DtvkitGlueClient.getInstance().request("Dvb.getParentalControlAge", params);
            age = result.getInt("data");

            Log.i(TAG, "getParentalControlAge:" + age);
        } catch (Exception e) {
                Log.e(TAG, "getParentalControlAge " +e.getMessage());
            }
            return age;
        }

   public boolean isBroadcastServiceTuned(){

       // Defaults to true, so a failed request reports the broadcast service as tuned.
       boolean isBroadcastServiceTuned = true;
        try {
            JSONArray params = new JSONArray();

            JSONObject result = DtvkitGlueClient.getInstance().request("Hbbtv.HBBIsBroadcastServiceTuned", params);
            isBroadcastServiceTuned = result.getBoolean("data");

            Log.i(TAG, "isBroadcastServiceTuned:" + isBroadcastServiceTuned);
        } catch (Exception e) {
            Log.e(TAG, "isBroadcastServiceTuned " +e.getMessage());
        }
        return isBroadcastServiceTuned;
    }

  public int playerGetSelectedVideoTrack(){
        return playerGetSelectedVideoTrack(INDEX_FOR_MAIN);
    }

   public int playerGetSelectedVideoTrack(int instanceNo){
        // 0xFFFF (65535) is the result when no track is marked selected or the request fails.
        int index = 0xFFFF;

        try {
            JSONArray params = new JSONArray();
            params.put(instanceNo);
            // The sentinel value is also sent as the second request parameter, after the instance
            // number.
            params.put(index);

            JSONArray tracks;
            JSONObject result = DtvkitGlueClient.getInstance().request("Player.getListOfVideoStreams", params);
            tracks = result.getJSONArray("data");
            for (int i = 0; i < tracks.length(); i++)
            {
                JSONObject track = tracks.getJSONObject(i);
                // The first track with "selected" true wins, and later selected tracks are
                // ignored.
                if (track.getBoolean("selected"))
                {
                    index = track.getInt("index");
                    Log.i(TAG, "playerGetSelectedVideoTrack index = "+index);
                    break;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "playerGetSelectedVideoTrack = " +e.getMessage());
        }

        Log.i(TAG,"playerGetSelectedVideoTrack index = "+index);
        return index;
    }
   public int playerGetSelectedAudioTrack(){
        return playerGetSelectedAudioTrack(INDEX_FOR_MAIN);
    }

    public int playerGetSelectedAudioTrack(int instanceNo){
        // Mirrors playerGetSelectedVideoTrack, but for the audio stream list: same 0xFFFF
        // sentinel, same first-selected rule.
        int index = 0xFFFF;

        try {
            JSONArray params = new JSONArray();
            params.put(instanceNo);
            params.put(index);

            JSONArray tracks;
            JSONObject result = DtvkitGlueClient.getInstance().request("Player.getListOfAudioStreams", params);
            tracks = result.getJSONArray("data");
            for (int i = 0; i < tracks.length(); i++)
            {
                JSONObject track = tracks.getJSONObject(i);
                if (track.getBoolean("selected"))
                {
                    index = track.getInt("index");
                    Log.i(TAG, "playerGetSelectedAudioTrack index = "+index);
                    break;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "playerGetSelectedAudioTrack = " +e.getMessage());
        }

        Log.i(TAG,"playerGetSelectedAudioTrack index = "+index);
        return index;
    }
  public String playerGetSelectedSubtitleTrackId(){
      return playerGetSelectedSubtitleTrackId(INDEX_FOR_MAIN);

  }
   public String playerGetSelectedSubtitleTrackId(int instanceNo){

        // Null is returned if the request fails or no track is selected.
        String trackId = null;

        try {
            JSONArray params = new JSONArray();
            params.put(instanceNo);

            JSONObject result = DtvkitGlueClient.getInstance().request("Player.getListOfSubtitleStreams", params);
            JSONArray tracks;
            tracks = result.getJSONArray("data");
            // A "continue" marker is skipped and the first other selected track's id is
            // returned; the marker is returned only when no other track is selected.
            for (int i = 0; i < tracks.length(); i++) {
                JSONObject track = tracks.getJSONObject(i);
                if (track.getBoolean("selected")) {
                    trackId =  createSubtitleTrackId(track);
                    if (trackId.equals("continue"))
                        {
                            continue;
                        }
                    break;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "playerGetSelectedSubtitleTrackId = " +e.getMessage());
        }
        Log.i(TAG, "playerGetSelectedTeleTextTrack trackId = " + trackId);
        return trackId;

    }

    /**
     * Builds a query-style id of the form id=<index>&type=4&teletext=…&hearing=…&flag=…; only
     * non-teletext ids end with an hd field. It returns null if a required field is missing,
     * because the getter throws and the catch leaves trackId unset.
     */
    public String createSubtitleTrackId(JSONObject track) {
        String trackId = null;
        try {
            if (track.getBoolean("teletext")) {
                int teletextType = track.getInt("teletext_type");

                // Only the two teletext subtitle types produce a real id, and the hearing flag
                // separates them.
                if (teletextType == HbbTvConstantManager.ADB_TELETEXT_TYPE_SUBTITLE) {
                    trackId = "id=" + track.getInt("index") + "&type=4&teletext=1&hearing=0&flag=TTX";
                } else if (teletextType == HbbTvConstantManager.ADB_TELETEXT_TYPE_SUBTITLE_HARD_HEARING) {
                    trackId = "id=" + track.getInt("index") + "&type=4&teletext=1&hearing=1&flag=TTX-H.O.H";
                } else {
                    // Any other teletext type gets the marker "continue", which both subtitle
                    // lookups above treat as a track to skip.
                    trackId = "continue";
                }
            } else {
                int subtitletype = track.getInt("subtitle_type");
                Boolean isHdSubtitle = false;

                // Inclusive range check between the two constants; hd is set to 1 only when the
                // type equals the HD constant. For example, index 3 with type
                // ADB_SUBTITLE_TYPE_DVB_HD gives
                // "id=3&type=4&teletext=0&hearing=0&flag=none&hd=1".
                if ((subtitletype >= HbbTvConstantManager.ADB_SUBTITLE_TYPE_DVB)&&(subtitletype <= HbbTvConstantManager.ADB_SUBTITLE_TYPE_DVB_HD)) {
                    isHdSubtitle = (subtitletype == HbbTvConstantManager.ADB_SUBTITLE_TYPE_DVB_HD) ? true : false;
                    trackId = "id=" + track.getInt("index") + "&type=4&teletext=0&hearing=0&flag=none&hd="
                            + (isHdSubtitle ? "1" : "0");
                } else if ((subtitletype >= HbbTvConstantManager.ADB_SUBTITLE_TYPE_DVB_HARD_HEARING)&&(subtitletype <= HbbTvConstantManager.ADB_SUBTITLE_TYPE_DVB_HARD_HEARING_HD)) {
                    // Same check for the hard-of-hearing range, giving hearing=1 and flag H.O.H.
                    isHdSubtitle = (subtitletype == HbbTvConstantManager.ADB_SUBTITLE_TYPE_DVB_HARD_HEARING_HD) ? true : false;
                    trackId = "id=" + track.getInt("index") + "&type=4&teletext=0&hearing=1&flag=H.O.H&hd="
                            + (isHdSubtitle ? "1" : "0");
                } else {
                    // Types outside both ranges are treated as plain non-hearing subtitles, and hd
                    // is always 0 here because isHdSubtitle is still false.
                    trackId = "id=" + track.getInt("index") + "&type=4&teletext=0&hearing=0&flag=none&hd="
                            + (isHdSubtitle ? "1" : "0");
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "createSubtitleTrackId = " + e.getMessage());
        }

        return trackId;
    }

    public String getISO3CountryName(){
        // Stays empty if the request fails or the reply lacks "data" or "countryCode".
        String iso3countryName = "";

        try {
            JSONArray params = new JSONArray();


            JSONObject result = DtvkitGlueClient.getInstance().request("Hbbtv.HBBGetGetCurCountryCode", params);
            JSONObject countryISO3 = result.getJSONObject("data");
            iso3countryName = countryISO3.getString("countryCode");

        } catch (Exception e) {
            Log.e(TAG, "getISO3Country = " +e.getMessage());
        }

        Log.d(TAG,"getISO3Country  iso3countryName = "+iso3countryName.toUpperCase());
            // Uppercasing lets the case labels in getISO2CountryName match whatever case the reply
            // uses.
            return iso3countryName.toUpperCase();

    }

    public String getISO2CountryName(){

        String iso2CountryName = "";
        String iso3CountryName = getISO3CountryName();

        Log.d(TAG,"getISO2CountryName iso3countryName = "+iso3CountryName);

        // Three mapping rules apply: first two letters, first plus third letter, or a fixed code
        // for codes that follow neither pattern.
        switch (iso3CountryName){

            case "ALB":
            case "DZA":
            case "ARG":
            case "AUS":
            case "AZE":
            case "BHR":
            case "BEL":
            case "BOL":
            case "BRA":
            case "BGR":
            case "CMR":
            case "COL":
            case "HRV":
            case "CZE":
            case "DOM":
            case "ECU":
            case "EGY":
            case "FIN":
            case "FRA":
            case "GEO":
            case "DEU":
            case "GHA":
            case "GRC":
            case "GTM":
            case "HND":
            case "HUN":
            case "ISL":
            case "IND":
            case "IDN":
            case "IRN":
            case "ITA":
            case "JPN":
            case "JOR":
            case "KEN":
            case "KWT":
            case "KGZ":
            case "LVA":
            case "LTU":
            case "LUX":
            case "OMN":
            case "MYS":
            case "MAR":
            case "MMR":
            case "NLD":
            case "NZL":
            case "NIC":
            case "NGA":
            case "MKD":
            case "NOR":
            case "PAN":
            case "PER":
            case "QAT":
            case "ROU":
            case "RUS":
            case "SAU":
            case "SGP":
            case "ZAF":
            case "ESP":
            case "CHE":
            case "TJK":
            case "TZA":
            case "THA":
            case "TWN":
            case "UGA":
            case "GBR":
            case "USA":
            case "VEN":
            case "VNM":
                // For example, "FRA" becomes "FR" and "GBR" becomes "GB".
                iso2CountryName = iso3CountryName.substring(0,2);
                break;

            case "ARM":
            case "CHL":
            case "CHN":
            case "COD":
            case "DNK":
            case "SLV":
            case "KAZ":
            case "LBY":
            case "MEX":
            case "PAK":
            case "POL":
            case "PRT":
            case "SVK":
            case "SWE":
            case "TUN":
            case "TUR":
            case "ARE":
                // Takes the first and third letters, so "CHL" becomes "CL" and "ARE" becomes "AE".
                iso2CountryName = (iso3CountryName.substring(0,1)+iso3CountryName.substring(2,3));
                break;

            // Fixed codes for countries whose two-letter code cannot be taken from letters of the
            // three-letter one.
            case "EST":
                iso2CountryName = "EE";
                break;

            case "IRL":
                iso2CountryName = "IE";
                break;
            case "ISR":
                iso2CountryName = "IL";
                break;
            case "UKR":
                iso2CountryName = "UA";
                break;
            case "SVN":
                iso2CountryName = "SI";
                break;

            case "SRB":
                iso2CountryName = "RS";
                break;
            default:
                // Any unlisted code, including the empty string from a failed request, falls back
                // to "DE".
                iso2CountryName = "DE";

        }
        Log.d(TAG,"getISO2CountryName iso2CountryName = "+iso2CountryName);
            return iso2CountryName;
    }
}
