/*
 * Static helpers that forward a named command to the DtvkitGlueClient singleton through
 * request(func, params). The getter reads a boolean back from the reply, and the two setters
 * ignore the reply. Every failure is logged and swallowed, so callers never see an exception: the
 * getter returns false, and the setters simply return.
 */
package com.eltavan.hbbtv;

import android.util.Log;

import org.zenvarel.dtvkit.DtvkitGlueClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class AmlHbbTvDataManager {
    private static final String TAG = "AmlHbbTvDataManager";
    public static boolean getHbbTvSpecificData(String func) {
        boolean ret = false;
        Log.i(TAG,"getHbbTvSpecificData start");
        try {
            JSONArray params = new JSONArray();
            JSONObject info = DtvkitGlueClient.getInstance().request(func, params);
            // If the "data" field is missing or not a boolean, this throws and the catch runs, so
            // the method returns its default of false.
            ret = info.getBoolean("data");
            Log.d(TAG,"getHbbTvSpecificData result = " + ret);
        } catch (Exception e) {
            Log.e(TAG,"getHbbTvSpecificData = " + e.getMessage());
        }
        Log.i(TAG,"getHbbTvSpecificData end");
        return ret;
    }

    public static void setHbbTvSpecificStatus(String func, boolean on) {
        Log.i(TAG,"setHbbTvSpecificStatus start");
        try {
            JSONArray params = new JSONArray();
            // The flag is the only positional parameter sent with func.
            params.put(on);
            DtvkitGlueClient.getInstance().request(func, params);
        } catch (Exception e) {
            Log.e(TAG,"setHbbTvSpecificStatus = " + e.getMessage());
        }
        Log.i(TAG,"setHbbTvSpecificStatus end");
    }

    public static void processSpecificFunction(String cmd, JSONArray params) {
        Log.i(TAG,"processSpecificFunction start");
        try {
            Log.d(TAG,"resource = " + cmd);
            DtvkitGlueClient.getInstance().request(cmd, params);
        } catch (Exception e) {
            Log.i(TAG,"processSpecificFunction Exception = " + e.getMessage());
        }
        Log.i(TAG,"processSpecificFunction end");
    }


}
