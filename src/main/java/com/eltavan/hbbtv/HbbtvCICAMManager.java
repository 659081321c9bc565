/*
 * Relays CI CAM events, which arrive as JSON objects, to each client in a shared set of tuner
 * delegate clients. The constructor and syncClientList swap that set wholesale, and each notify
 * method walks the current set and calls the matching callback. CA system updates are parsed from
 * a "result" array of objects with integer "id" fields. SAS messages carry a Base64 "msg" that is
 * decoded to bytes first. The open, error and close notifications never read their JSON argument
 * and pass the same fixed host application id.
 */
package com.eltavan.hbbtv;

import android.util.ArraySet;
import android.util.Base64;
import android.util.Log;

import com.norsavex.core.sdk.TunerDelegateClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HbbtvCICAMManager {
    private static final String TAG = "HbbtvCICAMManager";
    /**
     * The only application id this class ever reports to clients; every SAS callback receives it
     * unchanged.
     */
    private static final long privateHostApplicationId = 74328296021098497L;
    /**
     * The caller's set is stored by reference, so changes the caller later makes to it show up in
     * the next notification.
     */
    private ArraySet<TunerDelegateClient> mTunerDelegateClientList = new ArraySet<>();

    public HbbtvCICAMManager (ArraySet<TunerDelegateClient> list) {
        Log.d(TAG, "Init HbbtvCICAMManager start");
        mTunerDelegateClientList = list;
        Log.d(TAG, "Init HbbtvCICAMManager end");
    }

    public void syncClientList (ArraySet<TunerDelegateClient> list) {
        Log.d(TAG, "syncClientList start");
        mTunerDelegateClientList = list;
        Log.d(TAG, "syncClientList end");
    }

    public byte[] Base64Decode(String str) {
        Log.i(TAG, "Base64Decode in.");

        // With DEFAULT, padded standard-alphabet input is accepted and line breaks are ignored;
        // for example "AQI=" decodes to {1, 2}. Malformed input throws IllegalArgumentException,
        // which notifySasMessage's generic catch logs.
        byte[] decode_DEFAULT = Base64.decode(str,Base64.DEFAULT);
        Log.i(TAG, "decode_DEFAULT is "+ Arrays.toString(decode_DEFAULT));

        Log.i(TAG, "Base64Decode out.");
        return decode_DEFAULT;
    }

    public void notifyCaSystemIdsUpdate(JSONObject jsonObject) {
        Log.i(TAG, "notifyCaSystemIdsUpdate in.");
        try {
            ArrayList<Integer> caSystemIds = new ArrayList<>();
            JSONArray resultJSONArray = null;

            if (jsonObject != null ) {
                // get throws JSONException when "result" is absent and the cast throws
                // ClassCastException when it is not an array; both are caught below, so no client
                // is notified.
                resultJSONArray = (JSONArray)jsonObject.get("result");

                if (resultJSONArray == null || resultJSONArray.length() == 0) {
                    Log.d(TAG, "getCICAMCaSystems then get null");
                }

                for (int i = 0; i < resultJSONArray.length(); i++) {
                    JSONObject caJson = (JSONObject) resultJSONArray.get(i);
                    // Each element must be an object whose "id" is held as an Integer;
                    // [{"id":256},{"id":1536}] yields [256, 1536]. Any other id type throws a
                    // ClassCastException and abandons the whole update.
                    Integer id = ((Integer) caJson.get("id")).intValue();
                    caSystemIds.add(id);
                }

                Log.i(TAG, "caSystemIds is " + caSystemIds);
            } else {
                Log.d(TAG, "getCICAMCaSystems then get null");
            }

            // Clients are notified even when no CA systems were reported
            Iterator iter = mTunerDelegateClientList.iterator();

            while (iter.hasNext()) {
                TunerDelegateClient tunerDelegateClient = (TunerDelegateClient) iter.next();
                tunerDelegateClient.onCaSystemIdsUpdate(caSystemIds);
                Log.d(TAG, "notify CaSystemIdsUpdated ");
            }

        } catch (JSONException e) {
            Log.e(TAG, "Parsing response failed", e);
        } catch (final Exception e) {
            // Also catches a client callback throwing, which ends the loop so that later clients
            // are not notified.
            Log.e(TAG, "CIPlus.getCICAMCaSystems request failed: " + e.toString());
        }
        Log.i(TAG, "notifyCaSystemIdsUpdate out.");
    }

    public void notifySasSessionOpen(JSONObject jsonObject) {
        Log.i(TAG, "notifySasSessionOpen in.");
        // Nothing is parsed here, so notification cannot fail before the loop.
        Iterator iter = mTunerDelegateClientList.iterator();

        while (iter.hasNext()) {
            TunerDelegateClient tunerDelegateClient = (TunerDelegateClient) iter.next();
            tunerDelegateClient.onSasSessionOpen(privateHostApplicationId);
            Log.d(TAG, "notify SasSessionOpen ");
        }

        Log.i(TAG, "notifySasSessionOpen out.");
    }

    public void notifySasSessionError(JSONObject jsonObject) {
        Log.i(TAG, "notifySasSessionError in.");
        Iterator iter = mTunerDelegateClientList.iterator();

        while (iter.hasNext()) {
            TunerDelegateClient tunerDelegateClient = (TunerDelegateClient) iter.next();
            tunerDelegateClient.onSasSessionError(privateHostApplicationId);
            Log.d(TAG, "notify SasSessionError ");
        }

        Log.i(TAG, "notifySasSessionError out.");
    }

    public void notifySasSessionClose(JSONObject jsonObject) {
        Log.i(TAG, "notifySasSessionClose in.");
        Iterator iter = mTunerDelegateClientList.iterator();

        while (iter.hasNext()) {
            TunerDelegateClient tunerDelegateClient = (TunerDelegateClient) iter.next();
            tunerDelegateClient.onSasSessionClose(privateHostApplicationId);
            Log.d(TAG, "notify SasSessionClose");
        }

        Log.i(TAG, "notifySasSessionClose out.");
    }

    public void notifySasMessage(JSONObject jsonObject) {
        Log.i(TAG, "notifySasMessage in.");
        try {
            // "len" must be present, its value is not used
            jsonObject.getInt("len");
            // A missing "msg" throws JSONException before any client is called.
            String sasMsg = jsonObject.getString("msg");
            byte[] decodeMsg = Base64Decode(sasMsg);
            Log.i(TAG, "decodeMsg is "+ Arrays.toString(decodeMsg));
            Iterator iter = mTunerDelegateClientList.iterator();

            while (iter.hasNext()) {
                TunerDelegateClient tunerDelegateClient = (TunerDelegateClient) iter.next();
                // All clients share one byte array instance, so a client that alters it changes
                // what later clients receive.
                tunerDelegateClient.onSasMessage(privateHostApplicationId, decodeMsg);
                Log.d(TAG, "notify SasMessage");
            }

        } catch (JSONException e) {
            Log.e(TAG, "Parsing response failed", e);
        } catch (final Exception e) {
            Log.e(TAG, "CIPlus.sasSendMsg request failed: " + e.toString());
        }

        Log.i(TAG, "notifySasMessage out.");

    }
}
