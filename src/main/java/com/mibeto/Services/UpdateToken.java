/*
 * Sends the registration token stored under REG_TOKEN to a remote endpoint for the account held in
 * the local database, then records whether the server accepted it. onStartCommand builds the inner
 * BackgroundService helper, checks a "Suspended" value and the stored token in the "myschool_Tec"
 * preferences file, and reads staff_id and DbName from the first account row. It hands these to
 * UpdateStudentToken, which posts them with Volley when a network is active. The Volley callbacks
 * write the UPDATED flag and stop the service. Caught exceptions are written to the database catch
 * log with the code held in ErrorCode.
 */
package com.mibeto.Services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.mibeto.Uitlity.AppConst;
import com.mibeto.it.teachers.DbManager;
import com.mibeto.it.teachers.MySingleton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateToken extends Service {
    static final String TAG = "UpdateToken";
    /**
     * Static, so every instance shares it. Each catch block overwrites it just before logging, so
     * it holds the code of the most recent caught failure.
     */
    static String ErrorCode = "CE00";
    DbManager dbManager;
    /**
     * Field initialisers run when the service object is built, so this refers to the service
     * itself and is usable as a Context from onStartCommand on.
     */
    Context context = this;
    private static final String PREF_NAME = "myschool_Tec";
    private static final String REG_TOKEN = "REG_TOKEN";
    /**
     * Boolean written by UpdateTokenStatus after a reply: false when the server reported Status
     * "OK", true for any other status.
     */
    private static final String REG_UPDATED = "UPDATED";
    int PRIVATE_MODE = Context.MODE_PRIVATE;
    SharedPreferences pref;
    SharedPreferences.Editor editor;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            dbManager = DbManager.getInstance(this);
            BackgroundService backgroundService = new BackgroundService(this);
            pref = context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
            // A nonzero "Suspended" value skips the upload and stops the service. isSuspended
            // returns 0 when the key is absent or the read throws, so the upload goes ahead in
            // both cases.
            if (backgroundService.isSuspended() == 0) {
                String Token = backgroundService.getTokent();
                // getTokent returns "" both when no token is stored and when the read throws, so
                // either case stops the service here.
                if (!Token.equals("")) {
                    Cursor account = dbManager.getAccount();
                    // Only the first account row is used. A null or empty cursor stops the service
                    // without sending a request.
                    if (account != null && account.getCount() > 0) {
                        account.moveToFirst();
                        int StaffID = account.getInt(account.getColumnIndex("staff_id"));
                        String DbName = account.getString(account.getColumnIndex("DbName"));
                        backgroundService.UpdateStudentToken(DbName, String.valueOf(StaffID), Token);
                    } else {
                        stopSelf();
                    }
                    // The cursor can be closed here because the values were already copied into
                    // strings. The request runs later and asynchronously with those copies.
                    if (account != null) account.close();
                } else {
                    stopSelf();
                }
            } else {
                stopSelf();
            }

        } catch (Exception ex) {
            Log.i(TAG, "onStartCommand: "+ex.getMessage());
            ErrorCode = "CE01";
            DbManager.getInstance(getApplication()).insertCatchLog(TAG, ErrorCode,
                    ex.getMessage() + " Line : " + AppConst.stackTraceDetails(ex.getStackTrace()));
            stopSelf();
        }
        // START_STICKY asks the system to recreate the service if it is killed while started. Once
        // stopSelf or stopService has run, it is not restarted.
        return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service. Returning null refuses any bind.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Inner, non-static class, so its methods reach the service's pref, editor, stopSelf,
     * stopService and getApplication. Several methods reassign the shared pref field before
     * reading it.
     */
    public class BackgroundService {
        Context context;

        public BackgroundService(Context ctx) {
            context = ctx;
        }

        /**
         * Queues a POST and returns at once. The service is stopped later from a Volley callback,
         * or directly here when no network is active or building the request throws.
         */
        public void UpdateStudentToken(final String DbName, final String StaffID, final String Token) {
            try {
                if (checkNetworkConnection()) {
                    // Request a string response from the provided URL.
                    StringRequest postRequest = new StringRequest(Request.Method.POST,
                            "https://203.0.113.10:2979/myschool_connect/teachers/app-updateToken.php",
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {

                                    Log.i("response122222", response);
                                    try {
                                        JSONObject jo = new JSONObject(response);
                                        // This local ErrorCode holds the server's code and hides
                                        // the static field only inside this try block. The catch
                                        // below assigns the static field.
                                        String ErrorCode = jo.getString("ErrorCode");
                                        // Only "0000" updates the flag; any other code leaves
                                        // UPDATED as it was but still stops the service. Example:
                                        // {"ErrorCode":"0000","Status":"OK"} writes false, while
                                        // {"ErrorCode":"0000","Status":"FAIL"} writes true.
                                        if (ErrorCode.equals("0000")) {
                                            String Status = jo.getString("Status");
                                            if (Status.equals("OK")) {
                                                UpdateTokenStatus(false);
                                            } else {
                                                UpdateTokenStatus(true);
                                            }
                                        }
                                        // The callback runs after onStartCommand has returned, so
                                        // an explicit stop is needed to end the sticky service
                                        // once the reply is handled.
                                        Intent stopServiceIntent = new Intent(context, UpdateToken.class);
                                        stopService(stopServiceIntent);

                                    } catch (JSONException e) {
                                        // A reply that is not JSON, or lacks ErrorCode or Status,
                                        // also ends the service before the failure is logged.
                                        Intent stopServiceIntent = new Intent(context, UpdateToken.class);
                                        stopService(stopServiceIntent);
                                        e.printStackTrace();
                                        ErrorCode = "CE02";
                                        DbManager.getInstance(getApplication()).insertCatchLog(TAG, ErrorCode,
                                                e.getMessage() + " Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
                                    }

                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            //This code is executed if there is an error.
                            try {
                                // Network, server and timeout errors stop the service without
                                // touching UPDATED, so the flag keeps its earlier value.
                                Intent stopServiceIntent = new Intent(context, UpdateToken.class);
                                stopService(stopServiceIntent);

                            } catch (Exception ex) {
                                Log.i(TAG, "onErrorResponse: "+ex.getMessage());
                                ErrorCode = "CE03";
                                DbManager.getInstance(getApplication()).insertCatchLog(TAG, ErrorCode,
                                        ex.getMessage() + " Line : " + AppConst.stackTraceDetails(ex.getStackTrace()));
                            }

                        }
                    }) {
                        // Volley calls this when building the form body. StaffID and DbName are
                        // trimmed, the token is sent unchanged, and AppType is always "1".
                        protected Map<String, String> getParams() throws AuthFailureError {
                            Map<String, String> MyData = new HashMap<String, String>();
                            try {
                                MyData.put("StaffID", StaffID.trim());
                                MyData.put("DbName", DbName.trim());
                                MyData.put("Token", Token);
                                MyData.put("AppType", "1");
                            } catch (Exception ex) {
                                Log.i(TAG, "getParams: "+ex.getMessage());
                                ErrorCode = "CE04";
                                DbManager.getInstance(getApplication()).insertCatchLog(TAG, ErrorCode,
                                        ex.getMessage() + " Line : " + AppConst.stackTraceDetails(ex.getStackTrace()));
                            }
                            // If a put throws, the map still goes out with the entries added
                            // before the failure.
                            return MyData;
                        }
                    };
                    // Each attempt starts with a 100000 ms (100 s) timeout. DefaultRetryPolicy
                    // adds the current timeout times the backoff multiplier on each retry, up to
                    // the default retry count.
                    int MY_SOCKET_TIMEOUT_MS = 100000;
                    postRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
                            DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                    MySingleton.getmInstance(context).addToRequestQueue(postRequest);
                } else {
                    // With no active network, no request is made, so the stored token and the
                    // UPDATED flag stay unchanged.
                    stopSelf();
                }

            } catch (Exception ex) {
                Log.i(TAG, "UpdateStudentToken: "+ex.getMessage());
                ErrorCode = "CE05";
                DbManager.getInstance(getApplication()).insertCatchLog(TAG, ErrorCode,
                        ex.getMessage() + " Line : " + AppConst.stackTraceDetails(ex.getStackTrace()));
                stopSelf();
            }
        }

        private String getTokent() {
            try {
                // Same file name and mode as the context-based reads, so this reads the same
                // preferences as the rest of the service.
                pref = getApplication().getSharedPreferences(PREF_NAME, PRIVATE_MODE);
                return pref.getString(REG_TOKEN, "");
            } catch (Exception ex) {
                Log.i(TAG, "getTokent: "+ex.getMessage());
                ErrorCode = "CE06";
                DbManager.getInstance(getApplication()).insertCatchLog(TAG, ErrorCode,
                        ex.getMessage() + " Line : " + AppConst.stackTraceDetails(ex.getStackTrace()));
            }
            return "";
        }

        private boolean isTokentUpdated() {
            try {
                pref = getApplication().getSharedPreferences(PREF_NAME, PRIVATE_MODE);
                // Defaults to true when the key is absent but returns false when the read throws,
                // so the two cases give different answers.
                return pref.getBoolean(REG_UPDATED, true);
            } catch (Exception ex) {
                Log.i(TAG, "isTokentUpdated: "+ex.getMessage());
                ErrorCode = "CE07";
                DbManager.getInstance(getApplication()).insertCatchLog(TAG, ErrorCode,
                        ex.getMessage() + " Line : " + AppConst.stackTraceDetails(ex.getStackTrace()));
            }
            return false;
        }

        /**
         * True only when an active network exists and reports itself connected. It is false when
         * there is none or when the lookup throws.
         */
        public boolean checkNetworkConnection() {
            boolean isConnected = false;
            try {
                ConnectivityManager connectivityManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                // The assignment inside the condition stores the result; the empty body is all the
                // if needs.
                if (networkInfo != null && (isConnected = networkInfo.isConnected())) {

                }
            } catch (Exception ex) {
                Log.i(TAG, "checkNetworkConnection: "+ex.getMessage());
                ErrorCode = "CE08";
                DbManager.getInstance(getApplication()).insertCatchLog(TAG, ErrorCode,
                        ex.getMessage() + " Line : " + AppConst.stackTraceDetails(ex.getStackTrace()));
            }
            return isConnected;
        }

        public void UpdateTokenStatus(boolean Status) {
            try {
                pref = context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
                editor = pref.edit();
                editor.putBoolean(REG_UPDATED, Status);
                // apply writes to disk asynchronously, but the new value is visible to later reads
                // in this process at once.
                editor.apply();

            } catch (Exception ex) {
                Log.i(TAG, "UpdateTokenStatus: "+ex.getMessage());
                ErrorCode = "CE09";
                DbManager.getInstance(getApplication()).insertCatchLog(TAG, ErrorCode,
                        ex.getMessage() + " Line : " + AppConst.stackTraceDetails(ex.getStackTrace()));
            }
        }

        public int isSuspended() {
            try {
                pref = context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
                editor = pref.edit();
                // Returns the stored int, with 0 when the key is missing. The catch path also
                // yields 0.
                return pref.getInt("Suspended", 0);

            } catch (Exception ex) {
                Log.i(TAG, "isSuspended: "+ex.getMessage());
                ErrorCode = "CE010";
                DbManager.getInstance(getApplication()).insertCatchLog(TAG, ErrorCode,
                        ex.getMessage() + " Line : " + AppConst.stackTraceDetails(ex.getStackTrace()));
            }
            return 0;
        }
    }
}
