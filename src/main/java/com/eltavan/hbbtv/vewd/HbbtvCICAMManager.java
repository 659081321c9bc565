/*
 * Relays CI CAM events, which arrive as JSON, to every TunerDelegateClient in the current client
 * set. The set comes from the constructor and can be replaced through syncClientList, and each
 * notify method loops over whichever set is current. CA system ids are read from a "result" array
 * of objects that each hold an "id". SAS open, error and close events pass one fixed host
 * application id. SAS messages carry a Base64 "msg" that is decoded to bytes before it is
 * forwarded. Parsing failures are logged and swallowed, so callers get no error signal.
 */
package com.eltavan.hbbtv.vewd;

import android.util.ArraySet;
import android.util.Base64;
import android.util.Log;

import com.norsavex.core.sdk.TunerDelegateClient;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HbbtvCICAMManager {
    private static final String TAG = "HbbtvCICAMManager";
    private ArraySet<TunerDelegateClient> mTunerDelegateClientList = new ArraySet<>();


    /**
     * Host application id reported to the clients for all SAS session events.
     */
    private static final long privateHostApplicationId = 74328296021098497L;

    /**
     * Stores the caller's set itself, not a copy, so later changes the caller makes to it are seen
     * by the notify methods.
     */
    public HbbtvCICAMManager(ArraySet<TunerDelegateClient> amlTunerDelegateClientList) {
        Log.d(TAG, "Init HbbtvCICAMManager start");
        mTunerDelegateClientList = amlTunerDelegateClientList;
        Log.d(TAG, "Init HbbtvCICAMManager end");
    }

    /**
     * Only the reference is replaced, so a notify loop that is already running keeps iterating the
     * set it started with.
     */
    public void syncClientList(ArraySet<TunerDelegateClient> amlTunerDelegateClientList) {
        Log.d(TAG, "syncClientList start");
        mTunerDelegateClientList = amlTunerDelegateClientList;
        Log.d(TAG, "syncClientList end");
    }

    /**
     * Malformed Base64 makes Base64.decode throw IllegalArgumentException, which notifySasMessage
     * catches in its generic handler.
     */
    public byte[] Base64Decode(String message) {
        Log.i(TAG, "Base64Decode in.");
        byte[] decode_DEFAULT = Base64.decode(message, Base64.DEFAULT);
        Log.i(TAG, "decode_DEFAULT is " + Arrays.toString(decode_DEFAULT));
        Log.i(TAG, "Base64Decode out.");
        return decode_DEFAULT;
    }
    public void notifyCaSystemIdsUpdate(JSONObject data) {
        Log.i(TAG, "notifyCaSystemIdsUpdate in.");

        try {
            // Created before parsing, so a null data still sends an empty list, [], to every
            // client.
            ArrayList<Integer> caSystemIds = new ArrayList<Integer>();
            JSONArray caSystemData = null;
            if (data != null) {
                caSystemData = (JSONArray) data.get("result");
                if (caSystemData == null || caSystemData.length() == 0) {
                    Log.d(TAG, "getCICAMCaSystems then get null");
                }
                for (int i = 0; i < caSystemData.length(); i++) {	
					// Each element must be an object whose "id" is held as an Integer. Any other
					// stored type throws ClassCastException, which is caught below, and then no
					// client is notified.
					int caSystemId = (Integer)(((JSONObject)caSystemData.get(i)).get("id"));
                    caSystemIds.add(caSystemId);
                }
                Log.i(TAG, "caSystemIds is "+caSystemIds);
            } else {
               Log.d(TAG, "getCICAMCaSystems then get null");
            }
            
            // Reached only after every id has parsed, so clients get either the full list or
            // nothing.
            for (TunerDelegateClient client : mTunerDelegateClientList) {
                client.onCaSystemIdsUpdate(caSystemIds);
                Log.d(TAG, "notify CaSystemIdsUpdated ");
            }
        } catch (JSONException e) {
           Log.e(TAG, "Parsing response failed", e);
        } catch (Exception e) {
           Log.e(TAG, "CIPlus.getCICAMCaSystems request failed: " + e.toString());
        }

        Log.i(TAG, "notifyCaSystemIdsUpdate out.");
    }

    public void notifySasSessionOpen(JSONObject data) {
        Log.i(TAG, "notifySasSessionOpen in.");

        for (TunerDelegateClient client : mTunerDelegateClientList) {
            // The payload is not read, and every client gets the same constant host application
            // id.
            client.onSasSessionOpen(privateHostApplicationId);
            Log.d(TAG, "notify SasSessionOpen ");
        }

        Log.i(TAG, "notifySasSessionOpen out.");
    }

    public void notifySasSessionError(JSONObject data) {
        Log.i(TAG, "notifySasSessionError in.");

        for (TunerDelegateClient client : mTunerDelegateClientList) {
            client.onSasSessionError(privateHostApplicationId);
            Log.d(TAG, "notify SasSessionError ");
        }

        Log.i(TAG, "notifySasSessionError out.");
    }

     public void notifySasSessionClose(JSONObject data) {
        Log.i(TAG, "notifySasSessionClose in.");

        for (TunerDelegateClient client : mTunerDelegateClientList) {
            client.onSasSessionClose(privateHostApplicationId);
            Log.d(TAG, "notify SasSessionClose");
        }

        Log.i(TAG, "notifySasSessionClose out.");
    }

    public void notifySasMessage(JSONObject data) {
        Log.i(TAG, "notifySasMessage in.");

        try {
            // A missing or non-integer "len" throws JSONException here, and then the message is
            // not forwarded. Its value is not compared with the decoded length.
            data.getInt("len");
            String msg = data.getString("msg");
            byte[] decodeMsg = Base64Decode(msg);
            Log.i(TAG, "decodeMsg is " + Arrays.toString(decodeMsg));

            // Every client receives the same decoded array instance, so a client that changes it
            // affects the clients notified after it.
            for (TunerDelegateClient client : mTunerDelegateClientList) {
                client.onSasMessage(privateHostApplicationId, decodeMsg);
                Log.d(TAG, "notify SasMessage");
            }
        } catch (JSONException e) {
           Log.e(TAG, "Parsing response failed", e);
        } catch (Exception e) {
           Log.e(TAG, "CIPlus.sasSendMsg request failed: " + e.toString());
        }

        Log.i(TAG, "notifySasMessage out.");
    }

}
