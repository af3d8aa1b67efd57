/*
 * Fetches from the server the messages still held for this teacher, passes each one on to
 * FirebaseMessages and shows or hides MainActivity's banner by the outcome. The started service
 * and the job service both call recall and pass a done callback. recall runs done on each outcome
 * (success, a non-success code, a reply that fails to parse, a network error, or a failure while
 * building the request), so the caller can stop itself. The request goes on the shared Volley
 * queue, so its listeners run later, after recall has returned.
 */
package com.mibeto.Services.fierbase;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.mibeto.Uitlity.AppConst;
import com.mibeto.Uitlity.FirebaseMessages;
import com.mibeto.Uitlity.PUtil;
import com.mibeto.it.teachers.DbManager;
import com.mibeto.it.teachers.MainActivity;
import com.mibeto.it.teachers.MySingleton;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Recalls the push messages this teacher missed: the server keeps each one until the app acknowledges it. Each
 * recalled message goes to FirebaseMessages, which acknowledges it. MainActivity's recallingError banner shows
 * while a recall fails.
 */
public class RecallingMessages extends Service {
    static final String TAG = "RecallingMessages";
    /**
     * This is static and shared by every call: it holds the code of the last caught failure, which
     * is written to the catch log together with it.
     */
    static String ErrorCode = "CE00";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // stopSelf runs only from done, after the reply or the failure has been handled, so the
        // service stays alive while the request is in flight.
        recall(this, new Runnable() {
            @Override
            public void run() {
                stopSelf();
            }
        });
        // If the process is killed, the system does not recreate this service.
        return START_NOT_STICKY;
    }

    /** Asks the server for the teacher's messages not yet acknowledged, hands each on, then runs done. */
    static void recall(final Context context, final Runnable done) {
        try {
            // The staff ID is read once, before the request is built, so getParams sends the value
            // as it was at this call.
            final String staffID = new PUtil(context).GetStaffID();
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://app.portal.example/recallMessages.php",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject reply = new JSONObject(response);
                                // Only the exact code "0000" counts as success. Any other code
                                // passes no messages on and shows the banner.
                                boolean ok = reply.getString("ErrorCode").equals("0000");
                                if (ok) {
                                    JSONArray messages = reply.getJSONArray("Messages");
                                    // Each entry is passed on in its string form, with a new
                                    // FirebaseMessages instance for each message.
                                    for (int i = 0; i < messages.length(); i++) {
                                        new FirebaseMessages(context).onMessageReceiving(messages.getString(i));
                                    }
                                }
                                // A successful recall hides the banner, even when it returned zero
                                // messages.
                                showError(!ok);
                            } catch (Exception e) {
                                Log.i(TAG, "onResponse: " + e.getMessage());
                                ErrorCode = "CE01";
                                DbManager.getInstance(context).insertCatchLog(TAG, ErrorCode, e.getMessage() + " Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
                                showError(true);
                            }
                            // This sits outside the try so that the caller is released whether or
                            // not the reply parsed.
                            done.run();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.i(TAG, "onErrorResponse: " + error.getMessage());
                    showError(true);
                    done.run();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // These are the POST form fields. EntityID carries the staff ID read above.
                    Map<String, String> data = new HashMap<>();
                    data.put("EntityType", "1");
                    data.put("EntityID", staffID);
                    return data;
                }
            };
            MySingleton.getmInstance(context).addToRequestQueue(stringRequest);
        } catch (Exception e) {
            Log.i(TAG, "recall: " + e.getMessage());
            ErrorCode = "CE02";
            DbManager.getInstance(context).insertCatchLog(TAG, ErrorCode, e.getMessage() + " Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
            done.run();
        }
    }

    /** The banner lives on the last home screen, if one was made. */
    static void showError(final boolean failed) {
        // The static field is read on each call, and nothing happens if no home screen has set it.
        // post queues the change on the view's own thread, so showError can be called from any
        // thread.
        final View banner = MainActivity.recallingError;
        if (banner != null) {
            banner.post(new Runnable() {
                @Override
                public void run() {
                    banner.setVisibility(failed ? View.VISIBLE : View.GONE);
                }
            });
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // This is a started service only, so binding returns nothing.
        return null;
    }
}
