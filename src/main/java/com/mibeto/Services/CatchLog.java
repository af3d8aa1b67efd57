/*
 * Uploads stored catch logs from a started service. Each start command reads every row of the
 * DbManager catch log cursor and turns each row into a JSON object. It wraps them under CatchLogs
 * and passes that to the inner BackgroundService, which posts it with Volley only when a network
 * is connected. When the server answers with ErrorCode 0000 and the expected status, each ID it
 * reports as synced is deleted locally. Failures at each step are written back into the catch log
 * table with their own CE code, overwriting the static ErrorCode field.
 */
package com.mibeto.Services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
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

public class CatchLog extends Service {


    static final String TAG = "CatchLog";

    /**
     * Shared across instances and holds the code of the last error recorded here, starting at
     * CE00.
     */
    static String ErrorCode = "CE00";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            Log.i(TAG, "Started");
        } catch (Exception e) {
            Log.i(TAG, "onCreate: " + e.getMessage());
            ErrorCode = "CE01";
            com.mibeto.it.teachers.DbManager dbManager = com.mibeto.it.teachers.DbManager.getInstance(getBaseContext());
            dbManager.insertCatchLog(TAG, ErrorCode, e.getMessage() + " Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) throws RuntimeException {
        try {
            // With no stored rows this array stays empty, and the request is still sent with an
            // empty CatchLogs array.
            JSONArray catchLogArray = new JSONArray();
            JSONObject response = new JSONObject();
            try {
                Cursor catchLogCursor = DbManager.getInstance(getApplication()).getCatchLog();
                Log.i(TAG, "onStartCommand: "+catchLogCursor.getCount());
                if (catchLogCursor != null && catchLogCursor.getCount() > 0) {
                    // A fresh cursor sits before its first row, so it must be moved before any get
                    // call.
                    catchLogCursor.moveToFirst();
                    // Reads the current row first and exits when moveToNext finds no more rows, so
                    // a cursor of three rows yields three objects.
                    do {
                        int CatchLogID = catchLogCursor.getInt(catchLogCursor.getColumnIndex("CatchLogID"));
                        String CatchLogDate = catchLogCursor.getString(catchLogCursor.getColumnIndex("CatchLogDate"));
                        String ErrorClass = catchLogCursor.getString(catchLogCursor.getColumnIndex("ErrorClass"));
                        // This local shadows the static ErrorCode, so the row's stored code is
                        // sent, not this class's last error.
                        String ErrorCode = catchLogCursor.getString(catchLogCursor.getColumnIndex("ErrorCode"));
                        String ErrorDesc = catchLogCursor.getString(catchLogCursor.getColumnIndex("ErrorDesc"));
                        String AppName = catchLogCursor.getString(catchLogCursor.getColumnIndex("AppName"));
                        int OrgID = catchLogCursor.getInt(catchLogCursor.getColumnIndex("OrgID"));
                        int EntityID = catchLogCursor.getInt(catchLogCursor.getColumnIndex("EntityID"));
                        // Keys match the column names one to one.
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
                        if (!catchLogCursor.moveToNext()) {
                            break;
                        }
                    } while (true);
                    Log.i(TAG, "onStartCommand: Catch Log " + catchLogArray);
                } else {
                    Log.i(TAG, "onStartCommand: No any catch log to Sync ");
                }
                if (catchLogCursor != null) catchLogCursor.close();
            } catch (Exception e) {
                // A failed read stops collecting; whatever was collected is still sent
                try {
                    // CE02 records a failed read.
                    ErrorCode = "CE02";
                    com.mibeto.it.teachers.DbManager dbManager = com.mibeto.it.teachers.DbManager.getInstance(getApplication());
                    dbManager.insertCatchLog(TAG, ErrorCode, e.getMessage() + " Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
                    Log.i(TAG, "onStartCommand: " + e.getMessage() + " Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
                } catch (Exception e2) {
                    // If storing CE02 itself fails, a second attempt stores CE03 with the new
                    // exception. A failure there escapes to the outer catch and becomes CE04.
                    Log.i(TAG, "onStartCommand: " + e2.getMessage());
                    ErrorCode = "CE03";
                    com.mibeto.it.teachers.DbManager dbManager = com.mibeto.it.teachers.DbManager.getInstance(getApplication());
                    dbManager.insertCatchLog(TAG, ErrorCode, e2.getMessage() + " Line : " + AppConst.stackTraceDetails(e2.getStackTrace()));
                }
            }
            response.put("CatchLogs", catchLogArray);
            // A new helper is built on every start command and keeps this service as its context.
            BackgroundService bg = new BackgroundService(this);
            bg.sendCatchLog(response);

        } catch (Exception e) {
            Log.i(TAG, "onStartCommand: " + e.getMessage());
            // CE04 covers failures in building the payload or in the CE03 fallback.
            ErrorCode = "CE04";
            com.mibeto.it.teachers.DbManager dbManager = com.mibeto.it.teachers.DbManager.getInstance(getBaseContext());
            dbManager.insertCatchLog(TAG, ErrorCode, e.getMessage() + " Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
        }
        // The service does not stop itself here, and START_STICKY asks the system to restart it if
        // it is killed.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            Log.i(TAG, "stoped");
        } catch (Exception e) {
            Log.i(TAG, "onDestroy: " + e.getMessage());
            ErrorCode = "CE05";
            com.mibeto.it.teachers.DbManager dbManager = com.mibeto.it.teachers.DbManager.getInstance(getBaseContext());
            dbManager.insertCatchLog(TAG, ErrorCode, e.getMessage() + " Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
        }
    }

    /**
     * An inner class, so it can use the enclosing service's TAG, static ErrorCode and
     * getBaseContext. Its own context is used for connectivity, the request queue and deletes.
     */
    public class BackgroundService {
        Context context;
        com.mibeto.it.teachers.DbManager dbManager;

        public BackgroundService(Context context) {
            try {
                this.context = context;
            } catch (Exception e) {
                Log.i(TAG, "BackgroundService: " + e.getMessage());
                ErrorCode = "CE06";
                com.mibeto.it.teachers.DbManager dbManager = com.mibeto.it.teachers.DbManager.getInstance(getBaseContext());
                dbManager.insertCatchLog(TAG, ErrorCode, e.getMessage() + " Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
            }
        }

        /**
         * When checkNetworkConnection returns false nothing is sent, and the rows stay stored for
         * a later start.
         */
        public void sendCatchLog(JSONObject response) {
            try {
                if (checkNetworkConnection()) {
                    // POSTs the JSON body, and Volley parses the reply as a JSON object before
                    // calling the listener.
                    JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://203.0.113.10:2979/myschool_connect/common/catch_log.php", response,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    try {
                                        // This local shadows the static ErrorCode and holds the
                                        // server's code, not a CE code.
                                        String ErrorCode = response.getString("ErrorCode");
                                        // Both checks must pass. Any other reply is only logged
                                        // and no row is deleted.
                                        if (ErrorCode.equals("0000") && response.getString("ResponseStatusAndroid").equals("SERIAL_SENT_SUCCESSFULLY")) {
                                            String SuccessfullSyncCatchLogIDs = response.getString("SuccessfullSyncCatchLogIDs");
                                            Log.i(TAG, "onResponse: Successfull Sync CatchLog " + SuccessfullSyncCatchLogIDs);
                                            // For example, "12,15" splits into "12" and "15",
                                            // which are deleted in turn. An empty string yields a
                                            // single empty ID.
                                            String catchIDS[] = SuccessfullSyncCatchLogIDs.split(",");
                                            for (int i = 0; i < catchIDS.length; i++) {
                                                // A failed delete stores CE07 and the loop continues
                                                // with the next ID.
                                                try {
                                                    com.mibeto.it.teachers.DbManager.getInstance(context).deleteCatchLogRow(catchIDS[i]);
                                                } catch (Exception e) {
                                                    com.mibeto.it.teachers.DbManager dbManager = com.mibeto.it.teachers.DbManager.getInstance(getBaseContext());
                                                    dbManager.insertCatchLog(TAG, "CE07", e.getMessage() + " Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
                                                }
                                                Log.i(TAG, " onResponse: was deleted catch with ID :  " + catchIDS[i]);
                                            }
                                        } else {
                                            Log.i(TAG, "onResponse: " + ErrorCode);
                                        }
                                    } catch (JSONException e) {
                                        // getString throws when a key is missing. That ends the
                                        // handler and stores CE08, the same code
                                        // checkNetworkConnection uses.
                                        ErrorCode = "CE08";
                                        com.mibeto.it.teachers.DbManager dbManager = com.mibeto.it.teachers.DbManager.getInstance(getBaseContext());
                                        dbManager.insertCatchLog(TAG, ErrorCode, e.getMessage() + " Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
                                        Log.i(TAG, "onResponse: " + e.getMessage());
                                    }
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Network errors are only logged, and the rows remain stored.
                            Log.i(TAG, "onErrorResponse: " + error.getMessage());
                        }
                    });
                    // Sets a 5000 ms initial timeout, with Volley's default retry count and
                    // backoff multiplier.
                    jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    // Queued asynchronously, so sendCatchLog returns before any reply arrives.
                    MySingleton.getmInstance(context).addToRequestQueue(jsonObjectRequest);
                }
            } catch (Exception e) {
                Log.i(TAG, "sendCatchLog: " + e.getMessage());
                ErrorCode = "CE07";
                com.mibeto.it.teachers.DbManager dbManager = com.mibeto.it.teachers.DbManager.getInstance(getBaseContext());
                dbManager.insertCatchLog(TAG, ErrorCode, e.getMessage() + " Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
            }
        }

        /**
         * Returns true only when an active network exists and reports itself connected.
         * getActiveNetworkInfo returns null when there is none, and an exception counts as offline
         * after CE08 is stored.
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
                com.mibeto.it.teachers.DbManager dbManager = com.mibeto.it.teachers.DbManager.getInstance(getBaseContext());
                dbManager.insertCatchLog(TAG, ErrorCode, e.getMessage() + " Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
            }
            return false;
        }

    }
}
