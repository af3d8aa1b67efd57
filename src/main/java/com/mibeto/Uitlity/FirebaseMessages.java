/*
 * Handles an incoming push message given as a comma-separated string. onMessageReceiving splits
 * the string, fetches the shared DbManager, and passes the fields to ReceivedMessages.
 * ReceivedMessages posts the message's id to the server through the shared Volley queue. The first
 * field is the message type, and it decides which field holds the id. The private cursor helpers
 * depend on dbManager, which is assigned only in onMessageReceiving, so they are usable only after
 * a message has been received.
 */
package com.mibeto.Uitlity;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.mibeto.it.teachers.DbManager;
import com.mibeto.it.teachers.MySingleton;

import java.util.HashMap;
import java.util.Map;

public class FirebaseMessages {
    private static final String TAG = "FirebaseMessages";
    private JobInfo jobInfo;
    private JobScheduler jobScheduler;

    private Context context;
    private DbManager dbManager;

    public FirebaseMessages(Context context) {
        this.context = context;
    }


    /**
     * Sends nothing and queues no later retry when there is no network. On a response or an error,
     * it only logs.
     */
    private void ReceivedMessages(final String[] data_array) {
        if (NetworkConnection.checkNetworkConnection(context)) {
            Log.i(TAG, "Internet Found");
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://app.portal.example/messageReceived.php", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.e(TAG, " Respones : " + response);

                    try {
                        Log.i(TAG, "messageReceived Response: " + response);

                    } catch (Error e) {
                        Log.i(TAG, "messageReceived Error: " + e.getMessage());
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.i("FireBase", "messageReceived Response error: " + error.getMessage());
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> map = new HashMap<>();
                    map.put("Content-Type", "application/x-www-form-urlencoded");
                    return map;
                }

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    HashMap<String, String> map = new HashMap<>();
                    // Types "6" and "61" carry the id at index 5; all others carry it at index 4.
                    // For example, "6,a,b,c,d,42" sends MessageID 42, and "3,a,b,c,17" sends 17. A
                    // message with too few fields throws ArrayIndexOutOfBoundsException when
                    // Volley builds the body.
                    if (data_array[0].equals("6") || data_array[0].equals("61")) {
                        map.put("MessageID", data_array[5]);
                    } else {
                        map.put("MessageID", data_array[4]);
                    }
                    return map;
                }
            };

            // Each attempt times out after 1000 ms, with Volley's default retry count and backoff
            // multiplier.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            MySingleton.getmInstance(context).addToRequestQueue(stringRequest);

        } else {
            Log.i(TAG, "No Internet Found");
        }
    }


    public void onMessageReceiving(String message) {
        Log.i("FireBase: ", "message: " + message);
        // An empty message splits into a single empty field, so the type is "" and the id lookup
        // at index 4 fails.
        String[] data_array = message.split(",");
        Log.i("FireBase: ", "MessageType: " + data_array[0]);

        // Must be assigned before any of the cursor helpers below can run.
        dbManager = DbManager.getInstance(context);

        ReceivedMessages(data_array);

    }


    private boolean CheckSubClass(int SubclassID) {
        Cursor cursor = dbManager.getSubclasses(SubclassID);
        // true only when the query returns a non-null cursor with at least one row.
        if (cursor != null && cursor.getCount() > 0) {
            return true;
        } else {
            return false;
        }
    }

    private boolean CheckTimeTable(int subclass_id) {
        Cursor cursor = dbManager.getStdy_Tables(subclass_id);
        if (cursor != null && cursor.getCount() > 0) {
            return true;
        } else {
            return false;
        }
    }

    private String getSubClassTimeTable(int SubclassID) {
        Cursor cursor = dbManager.getStdy_Tables(SubclassID);
        if (cursor != null && cursor.getCount() > 0) {
            // Reads SubClassName from the first timetable row, and returns "" when there are no
            // rows.
            cursor.moveToFirst();
            Log.i("countttt", "**** " + cursor.getCount());

            int index1 = cursor.getColumnIndex("SubClassName");
            return cursor.getString(index1);
        } else {
            return "";
        }

    }

    private String getSubClassName(int SubclassID) {
        Cursor cursor = dbManager.getSubclasses(SubclassID);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            int index1 = cursor.getColumnIndex("SubClassName");
            return cursor.getString(index1);
        } else {
            return "";
        }

    }
}
