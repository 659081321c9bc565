package org.zenvarel.dtvkit;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the platform's DTV glue, the bridge to the device's native DVB stack, which can't be
 * had here. It answers requests from a small platform state that the host's side (an example, a
 * test) sets, and passes the DTV events the host's side raises on to the subscribed handlers.
 * Empty state gives empty answers.
 */
public class DtvkitGlueClient {
    /** Event names the host's side raises, with the payloads HbbtvCICAMManager parses. */
    public static final String SIGNAL_CA_SYSTEM_IDS = "CiCamCaSystemIds"; // {"result":[{"id":int}, ...]}
    public static final String SIGNAL_SAS_SESSION_OPEN = "SasSessionOpen";
    public static final String SIGNAL_SAS_MESSAGE = "SasMessage";         // {"len":int,"msg":base64}
    public static final String SIGNAL_SAS_SESSION_ERROR = "SasSessionError";
    public static final String SIGNAL_SAS_SESSION_CLOSE = "SasSessionClose";

    /** The commands that store their one boolean argument; with no argument they read it back. */
    private static final List<String> SETTERS = Arrays.asList("Hbbtv.HBBSetHbbtvEnable",
            "Hbbtv.HBBSetAppRunningStatus", "Hbbtv.HBBSetResourceOwnedByBr");

    public interface SignalHandler {
        void onSignal(String signal, JSONObject data);
    }

    private static DtvkitGlueClient sInstance;

    private final List<JSONObject> mCountries = new ArrayList<>();
    private final Map<String, Object> mCountryInfo = new HashMap<>();
    private final Map<String, Boolean> mStatus = new HashMap<>();
    private Boolean mTrackingStatus;
    private final List<SignalHandler> mHandlers = new CopyOnWriteArrayList<>();

    public static synchronized DtvkitGlueClient getInstance() {
        if (sInstance == null) {
            sInstance = new DtvkitGlueClient();
        }
        return sInstance;
    }

    /** Host's side: drops all state and handlers, as on a fresh platform. */
    public static synchronized void reset() {
        sInstance = null;
    }

    /** Answers {"data": ...} from the state; an unknown command throws IllegalArgumentException. */
    public synchronized JSONObject request(String method, JSONArray args) {
        Map<String, Object> answer = new HashMap<>();
        switch (method) {
            case "Dvb.getCountrys":
                answer.put("data", new JSONArray(mCountries));
                break;
            case "Dvb.getcurrentCountryInfos":
                answer.put("data", new JSONObject(mCountryInfo));
                break;
            case "Hbbtv.HBBGetTrackingStatus":
                if (mTrackingStatus != null) {
                    answer.put("data", mTrackingStatus);
                }
                break;
            default:
                if (!SETTERS.contains(method)) {
                    throw new IllegalArgumentException("Unknown command " + method);
                }
                if (args.length() > 0) {
                    // A non-boolean argument throws ClassCastException.
                    mStatus.put(method, (Boolean) args.opt(0));
                } else if (mStatus.containsKey(method)) {
                    answer.put("data", mStatus.get(method));
                }
        }
        return new JSONObject(answer);
    }

    /** Host's side: adds a country to the list Dvb.getCountrys answers. */
    public synchronized void addCountry(int countryCode, String countryName) {
        Map<String, Object> country = new HashMap<>();
        country.put("country_code", countryCode);
        country.put("country_name", countryName);
        mCountries.add(new JSONObject(country));
    }

    /** Host's side: the current country and its audio and teletext language ids. */
    public synchronized void setCurrentCountryInfo(int countryCode, int audioPrimaryLang,
            int audioSecondaryLang, int textPrimaryLang, int textSecondaryLang) {
        mCountryInfo.put("country_code", countryCode);
        mCountryInfo.put("a_pri_lang_id", audioPrimaryLang);
        mCountryInfo.put("a_sec_lang_id", audioSecondaryLang);
        mCountryInfo.put("t_pri_lang_id", textPrimaryLang);
        mCountryInfo.put("t_sec_lang_id", textSecondaryLang);
    }

    public synchronized void setTrackingStatus(boolean on) {
        mTrackingStatus = on;
    }

    /** Host's side: the value last stored by a setter command, null if it never came. */
    public synchronized Boolean getStatus(String setter) {
        return mStatus.get(setter);
    }

    public void registerSignalHandler(SignalHandler handler) {
        mHandlers.add(handler);
    }

    public void unregisterSignalHandler(SignalHandler handler) {
        mHandlers.remove(handler);
    }

    /** Host's side: raises a DTV event; each subscribed handler gets it on the calling thread. */
    public void raiseSignal(String signal, JSONObject data) {
        for (SignalHandler handler : mHandlers) {
            handler.onSignal(signal, data);
        }
    }
}
