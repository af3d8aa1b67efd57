/*
 * Background task that sends the saved token for the stored staff account to the server.
 * doInBackground reads the suspension flag and the token from the myschool_Tec preferences, loads
 * staff_id and DbName from the first account row, and hands them to the inner BackgroundService,
 * which posts them with Volley when a network is connected. The reply sets the UPDATED preference,
 * and each branch (work skipped, no network, reply, request error or thrown exception) goes on to
 * onRequestDone. The inner class shares the outer pref and editor fields and the static ErrorCode.
 */
package com.mibeto.it.teachers;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.mibeto.Uitlity.AppConst;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyJobServiceExecuter extends AsyncTask<Void, Void, String> {

    static final String TAG = "MyJobServiceExecuter";
    Context context;
    DbManager dbManager;
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    private static final String PREF_NAME = "myschool_Tec";
    private static final String REG_TOKEN = "REG_TOKEN";
    private static final String REG_UPDATED = "UPDATED";
    int PRIVATE_MODE = Context.MODE_PRIVATE;
    /**
     * Static, so the latest catch block's code overwrites it for all instances; several catches
     * here reuse "CE01".
     */
    static String ErrorCode = "CE00";


    public MyJobServiceExecuter(Context context) {
        this.context = context;
        dbManager = DbManager.getInstance(context);
    }

    @Override
    protected String doInBackground(Void... voids) {

        try {
            // Created per run; being an inner class it reads and writes this task's pref and
            // editor fields and calls its onRequestDone.
            BackgroundService backgroundService = new BackgroundService(context);
            pref = context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);

            // A missing Suspended value reads as 0, so work proceeds unless a non-zero value has
            // been stored.
            if (backgroundService.isSuspended() == 0) {

                String TokentValue = backgroundService.getTokent();

                // An absent token reads as an empty string, so nothing is sent until a token has
                // been saved.
                if (!TokentValue.equals("")) {
                    Cursor account = dbManager.getAccount();
                    if (account != null && account.getCount() > 0) {
                        account.moveToFirst();
                        // Only the first account row supplies the staff id and database name.
                        int StaffId = account.getInt(account.getColumnIndex("staff_id"));
                        String DbName = account.getString(account.getColumnIndex("DbName"));

                        // onRequestDone is not called on this branch here; it comes later from the
                        // network callbacks or from the no-network branch inside
                        // UpdateStudentToken.
                        backgroundService.UpdateStudentToken(DbName, String.valueOf(StaffId), TokentValue);
                    } else {
                        onRequestDone();
                    }
                    // Closed on both branches; the staff id and DbName have already been copied
                    // out.
                    if (account != null) account.close();
                } else {
                    onRequestDone();
                }
            } else {
                onRequestDone();
            }
            // Not the request's outcome: "OK" means only that no exception occurred while deciding
            // and queuing; the reply arrives later.
            return "OK";
        } catch (Exception e) {
            Log.i(TAG, "doInBackground: "+e.getMessage());

            MyJobServiceExecuter.ErrorCode = "CE01";
            DbManager.getInstance(context).insertCatchLog(
                    TAG,
                    ErrorCode,
                    e.getMessage()+" Line : "+AppConst.stackTraceDetails(e.getStackTrace())
            );
            // Called here too so the job still ends when the setup throws.
            onRequestDone();
            return "";
        }
    }

    /**
     * Runs once the request has ended: after its reply or its error has been handled, or at once
     * when no request was sent. The job service finishes its job here.
     */
    protected void onRequestDone() {
    }

    public class BackgroundService {
        Context context;
        DbManager dbManager;

        public BackgroundService(Context context) {
            this.context = context;
            dbManager = DbManager.getInstance(context);
        }

        public void UpdateStudentToken(final String dbName, final String StaffID, final String Token) {
            if (checkNetworkConnection()) {

                // Posts the form parameters built in getParams; Volley delivers the reply or error
                // to the listeners below on the main thread by default.
                StringRequest SendTokenRequest = new StringRequest(Request.Method.POST, "https://203.0.113.10:2979/myschool_connect/teachers/app-updateToken.php", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject;
                            try {
                                jsonObject = new JSONObject(response);
                                String errorCode = jsonObject.getString("ErrorCode");
                                // Only ErrorCode "0000" changes the stored status: Status "OK"
                                // stores false under UPDATED, any other status stores true; other
                                // error codes and unparsable replies leave it unchanged.
                                if (errorCode.equals("0000")) {
                                    String status = jsonObject.getString("Status");
                                    if (status.equals("OK")) {
                                        UpdateTokenStatus(false);

                                    } else {
                                        UpdateTokenStatus(true);

                                    }
                                }

                            } catch (JSONException e) {
                                Log.i(TAG, "onResponse: "+e.getMessage());


                            }
                        }catch (Exception e){
                            Log.i(TAG, "onResponse: "+e.getMessage());

                            MyJobServiceExecuter.ErrorCode = "CE02";
                            DbManager.getInstance(context).insertCatchLog(
                                    TAG,
                                    ErrorCode,
                                    e.getMessage()+" Line : "+AppConst.stackTraceDetails(e.getStackTrace())
                            );

                        }
                        // Sits outside both try blocks so the job ends even when the reply cannot
                        // be parsed.
                        onRequestDone();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed request ends the job without touching the stored status.
                        onRequestDone();
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> MyData = new HashMap<String, String>();
                        try {

                            // The id and database name are trimmed, the token is sent as stored,
                            // and AppType is fixed at "1"; if trimming throws, the partly filled
                            // map is still returned.
                            MyData.put("StaffID", StaffID.trim());
                            MyData.put("DbName", dbName.trim());
                            MyData.put("Token", Token);
                            MyData.put("AppType", "1");


                        }catch (Exception e){
                            Log.i(TAG, "getParams: "+e.getMessage());


                            MyJobServiceExecuter.ErrorCode = "CE03";
                            DbManager.getInstance(context).insertCatchLog(
                                    TAG,
                                    ErrorCode,
                                    e.getMessage()+" Line : "+AppConst.stackTraceDetails(e.getStackTrace())
                            );


                        }
                        return MyData;
                    }
                };
                // Allows 100,000 ms per attempt with Volley's default retry count and backoff
                // multiplier.
                SendTokenRequest.setRetryPolicy(new DefaultRetryPolicy(100000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                // Queued on the request queue held by MySingleton; this method returns before any
                // reply arrives.
                MySingleton.getmInstance(context).addToRequestQueue(SendTokenRequest);
            } else {
                onRequestDone();
            }
        }

        private String getTokent() {
            try{
                pref = context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
                return pref.getString(REG_TOKEN, "");
            }catch (Exception e){
                Log.i(TAG, "getTokent: "+e.getMessage());


                MyJobServiceExecuter.ErrorCode = "CE04";
                DbManager.getInstance(context).insertCatchLog(
                        TAG,
                        ErrorCode,
                        e.getMessage()+" Line : "+AppConst.stackTraceDetails(e.getStackTrace())
                );


                return "";
            }
        }

        private boolean isTokentUpdated() {
            try{
                pref = context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
                // Defaults to true when nothing is stored; false is returned if reading fails.
                return pref.getBoolean(REG_UPDATED, true);
            }catch (Exception e){
                Log.i(TAG, "isTokentUpdated: "+e.getMessage());

                MyJobServiceExecuter.ErrorCode = "CE05";
                DbManager.getInstance(context).insertCatchLog(
                        TAG,
                        ErrorCode,
                        e.getMessage()+" Line : "+AppConst.stackTraceDetails(e.getStackTrace())
                );


            }
            return false;

        }

        public boolean checkNetworkConnection() {
            try{
                // A false result, including one caused by an exception, sends UpdateStudentToken
                // to its no-network branch, which ends the job at once.
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                boolean connected = activeNetworkInfo != null && activeNetworkInfo.isConnected();
                return connected;
            }catch (Exception e){
                Log.i(TAG, "checkNetworkConnection: "+e.getMessage());

                MyJobServiceExecuter.ErrorCode = "CE01";
                DbManager.getInstance(context).insertCatchLog(
                        TAG,
                        ErrorCode,
                        e.getMessage()+" Line : "+AppConst.stackTraceDetails(e.getStackTrace())
                );

            }
            return false;
        }

        public void UpdateTokenStatus(boolean Updated) {
            try {

                pref = context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
                editor = pref.edit();
                editor.putBoolean(REG_UPDATED, Updated);
                // apply() commits in the background, so the response callback is not blocked by
                // the disk write.
                editor.apply();

            } catch (Exception e) {
                Log.i(TAG, "UpdateTokenStatus: "+e.getMessage());

                MyJobServiceExecuter.ErrorCode = "CE01";
                DbManager.getInstance(context).insertCatchLog(
                        TAG,
                        ErrorCode,
                        e.getMessage()+" Line : "+AppConst.stackTraceDetails(e.getStackTrace())
                );


            }
        }

        public int isSuspended() {
            try{
                pref = context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
                editor = pref.edit();

                // A missing key reads as 0, the value doInBackground treats as not suspended; a
                // failed read also gives 0.
                return pref.getInt("Suspended", 0);
            }catch (Exception e){
                Log.i(TAG, "isSuspended: "+e.getMessage());

                MyJobServiceExecuter.ErrorCode = "CE01";
                DbManager.getInstance(context).insertCatchLog(
                        TAG,
                        ErrorCode,
                        e.getMessage()+" Line : "+AppConst.stackTraceDetails(e.getStackTrace())
                );

            }
            return 0;
        }
    }

}
