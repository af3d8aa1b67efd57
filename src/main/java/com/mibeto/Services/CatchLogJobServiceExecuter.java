/*
 * Uploads a single stored catch log per run from a background task. doInBackground reads the
 * cursor's first row into a CatchLogs JSON array, then calls sendCatchLog. That method posts the
 * array with Volley when a network is connected and deletes each ID the server reports as synced.
 * onRequestDone is an empty hook that subclasses override to learn the request has ended;
 * sendCatchLog calls it on each of its exits. The static ErrorCode field holds the code of the
 * last error stored through DbManager.insertCatchLog.
 */
package com.mibeto.Services;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.mibeto.Uitlity.AppConst;
import com.mibeto.it.teachers.DbManager;
import com.mibeto.it.teachers.MySingleton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CatchLogJobServiceExecuter extends AsyncTask<Void, Void, String> {
    static final String TAG = "CatchLogJobServiceExecuter";
    /**
     * Shared across instances; holds the last CE code stored by this class.
     */
    static String ErrorCode = "CE00";
    Context context;
    boolean ShowNotification = false;

    public CatchLogJobServiceExecuter(Context context) {
        try {
            this.context = context;
        } catch (Exception e) {
            Log.i(TAG, "CatchLogJobServiceExecuter: " + e.getMessage());
            ErrorCode = "CE01";
            com.mibeto.it.teachers.DbManager dbManager = com.mibeto.it.teachers.DbManager.getInstance(context);
            dbManager.insertCatchLog(TAG, ErrorCode, e.getMessage() + " Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
        }
    }

    /**
     * The extra arguments are accepted but not stored; only the context is kept.
     */
    public CatchLogJobServiceExecuter(Context context, String className, String medVersion, String engVersion, String cunVersion) {
        this.context = context;
    }

    @Override
    protected String doInBackground(Void... voids) {
        JSONArray catchLogArray = new JSONArray();
        JSONObject response = new JSONObject();
        try {
            Cursor catchLogCursor = DbManager.getInstance(context).getCatchLog();
            if (catchLogCursor != null && catchLogCursor.getCount() > 0) {
                // Only the first stored catch log is sent per run
                catchLogCursor.moveToFirst();
                int CatchLogID = catchLogCursor.getInt(catchLogCursor.getColumnIndex("CatchLogID"));
                String CatchLogDate = catchLogCursor.getString(catchLogCursor.getColumnIndex("CatchLogDate"));
                String ErrorClass = catchLogCursor.getString(catchLogCursor.getColumnIndex("ErrorClass"));
                // This local shadows the static ErrorCode, so the row's own code goes into the
                // payload.
                String ErrorCode = catchLogCursor.getString(catchLogCursor.getColumnIndex("ErrorCode"));
                String ErrorDesc = catchLogCursor.getString(catchLogCursor.getColumnIndex("ErrorDesc"));
                String AppName = catchLogCursor.getString(catchLogCursor.getColumnIndex("AppName"));
                int OrgID = catchLogCursor.getInt(catchLogCursor.getColumnIndex("OrgID"));
                int EntityID = catchLogCursor.getInt(catchLogCursor.getColumnIndex("EntityID"));
                JSONObject catchLogs = new JSONObject();
                catchLogs.put("CatchLogID", CatchLogID);
                catchLogs.put("CatchLogDate", CatchLogDate);
                catchLogs.put("ErrorClass", ErrorClass);
                catchLogs.put("ErrorCode", ErrorCode);
                catchLogs.put("ErrorDesc", ErrorDesc);
                catchLogs.put("AppName", AppName);
                catchLogs.put("OrgID", OrgID);
                catchLogs.put("EntityID", EntityID);
                catchLogArray.put(catchLogs);
                Log.i(TAG, "onStartCommand: Catch Log " + catchLogArray);
            } else {
                Log.i(TAG, "onStartCommand: onStartCommand: No any catch log to Sync ");
            }
            if (catchLogCursor != null) catchLogCursor.close();
        } catch (Exception e) {
            // A failed read is only logged. CE02 is stored only if that logging itself throws.
            try {
                Log.i(TAG, "onStartCommand: " + e.getMessage());
            } catch (Exception e1) {
                Log.i(TAG, "onStartCommand: " + e1.getMessage());
                ErrorCode = "CE02";
                com.mibeto.it.teachers.DbManager dbManager = com.mibeto.it.teachers.DbManager.getInstance(context);
                dbManager.insertCatchLog(TAG, ErrorCode, e1.getMessage() + " Line : " + AppConst.stackTraceDetails(e1.getStackTrace()));
            }
        }
        // Reached whether or not the read worked, so an empty array is sent when there were no
        // rows or the read failed.
        try {
            response.put("CatchLogs", catchLogArray);
        } catch (JSONException e) {
            Log.i(TAG, "doInBackground: " + e.getMessage());
        }
        // Volley delivers the reply later through the listeners, so this task can end before the
        // request does.
        sendCatchLog(response);
        return TAG;
    }


    public void sendCatchLog(JSONObject response) {
        try {
            if (checkNetworkConnection()) {
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://203.0.113.10:2979/myschool_connect/common/catch_log.php", response,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    String ErrorCode = response.getString("ErrorCode");
                                    // Both checks must pass for deletes to happen. Either way,
                                    // onRequestDone still runs below.
                                    if (ErrorCode.equals("0000") && response.getString("ResponseStatusAndroid").equals("SERIAL_SENT_SUCCESSFULLY")) {
                                        String SuccessfullSyncCatchLogIDs = response.getString("SuccessfullSyncCatchLogIDs");
                                        Log.i(TAG, "onResponse: Successfull Sync CatchLog " + SuccessfullSyncCatchLogIDs);
                                        // For example, "7,9" yields IDs "7" and "9". An empty
                                        // string yields one empty ID.
                                        String catchIDS[] = SuccessfullSyncCatchLogIDs.split(",");
                                        for (int i = 0; i < catchIDS.length; i++) {
                                            try {
                                                DbManager dbManager = DbManager.getInstance(context);
                                                // A failed delete stores CE07 and the loop moves on
                                                // to the next ID.
                                                dbManager.deleteCatchLogRow(catchIDS[i]);
                                            } catch (Exception e) {
                                                com.mibeto.it.teachers.DbManager dbManager = com.mibeto.it.teachers.DbManager.getInstance(context);
                                                dbManager.insertCatchLog(TAG, "CE07", e.getMessage() + " Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
                                            }
                                            Log.i(TAG, " onResponse: was deleted catch with ID :  " + catchIDS[i]);
                                        }
                                    }
                                } catch (JSONException e) {
                                    Log.i(TAG, "onResponse: " + e.getMessage());
                                }
                                // Runs after both a handled reply and a JSONException, so the job
                                // ends either way.
                                onRequestDone();
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.i(TAG, "onErrorResponse: " + error.getMessage());
                        // A failed request deletes nothing, but it still ends the job.
                        onRequestDone();
                    }
                });
                // Sets a 5000 ms initial timeout, with Volley's default retry count and backoff
                // multiplier.
                jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                MySingleton.getmInstance(context).addToRequestQueue(jsonObjectRequest);
            } else {
                // With no network nothing is sent and the row stays stored, but the hook still
                // fires so the job can finish.
                onRequestDone();
            }
        } catch (Exception e) {
            Log.i(TAG, "sendCatchLog: " + e.getMessage());
            ErrorCode = "CE05";
            com.mibeto.it.teachers.DbManager dbManager = com.mibeto.it.teachers.DbManager.getInstance(context);
            dbManager.insertCatchLog(TAG, ErrorCode, e.getMessage() + " Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
            // After CE05 is stored, the hook fires so a waiting job is not left open.
            onRequestDone();
        }
    }

    /**
     * Runs once the request has ended: after its reply or its error has been handled, or at once
     * when no request was sent. The job service finishes its job here.
     */
    protected void onRequestDone() {
    }

    /**
     * Returns true only when an active network exists and reports connected. A null network info
     * or an exception both yield false, and an exception also stores CE08.
     */
    public boolean checkNetworkConnection() {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            boolean isConnected = networkInfo != null && networkInfo.isConnected();
            return isConnected;
        } catch (Exception e) {
            Log.i(TAG, "checkNetworkConnection: " + e.getMessage());
            ErrorCode = "CE08";
            com.mibeto.it.teachers.DbManager dbManager = com.mibeto.it.teachers.DbManager.getInstance(context);
            dbManager.insertCatchLog(TAG, ErrorCode, e.getMessage() + " Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
        }
        return false;
    }


}
