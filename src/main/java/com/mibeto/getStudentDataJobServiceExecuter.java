/*
 * Fetches all behaviour records for one student from the server, stores them in the local
 * database, then calls onRequestDone. doInBackground calls getStdData, which checks connectivity,
 * builds a JSON body naming the request choice, database, student and app type, and queues a
 * Volley JsonObjectRequest. The response listener inserts each StudentBehaviors row when the
 * reply's ErrorCode is "0000", and the error listener shows a short toast. onRequestDone is called
 * after the reply is handled, after a network error, when offline, and when building the request
 * fails, so a subclass can finish its job there.
 */
package com.mibeto;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.mibeto.Uitlity.AppConst;
import com.mibeto.it.teachers.DbManager;
import com.mibeto.it.teachers.MySingleton;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Does its work off the main thread, but the returned String is a fixed label. Completion is
 * signalled through onRequestDone, not through the result.
 */
public class getStudentDataJobServiceExecuter extends AsyncTask<Void, Void, String> {
    Context context;
    DbManager dbManager;
    static final String TAG = "getStudentDataJobServiceExecuter";
    String StudentID;
    String db_name;
    /**
     * Shared by every instance. Each catch block sets its own code (CE01 to CE06) before logging,
     * so it only ever holds the last code set.
     */
    static String ErrorCode = "CE00";

    public getStudentDataJobServiceExecuter(Context context,String db_name,String StudentID) {
        this.context = context;
        this.db_name = db_name;
        this.StudentID = StudentID;
        dbManager = DbManager.getInstance(context);
    }

    /**
     * Leaves db_name and StudentID null, so those nulls go into the JSON body.
     */
    public getStudentDataJobServiceExecuter(Context context) {
        this.context = context;
        dbManager = DbManager.getInstance(context);
    }


    @Override
    protected String doInBackground(Void... voids) {

        try {
            // The arguments go student first, then database, matching getStdData's parameter
            // order.
            getStdData(StudentID,db_name);
        } catch (Exception e) {
            Log.i(TAG, "doInBackground: " + e.getMessage());
            ErrorCode = "CE01";
            DbManager.getInstance(context).insertCatchLog(TAG, ErrorCode, e.getMessage() + " Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
        }
        return "Student Data Job Service";

    }

    /**
     * Queues a single request and returns before any reply arrives. Storing the rows and calling
     * onRequestDone happen later, inside the listeners.
     */
    public void getStdData(String StudentID,String db_mName) {
        try {
            if (checkNetworkConnection()) {
            JSONObject jsonBody = new JSONObject();
                try {
                    // The same fixed MainJsonChoice value is sent with every request, along with
                    // the database name, student id and AppType "1".
                    jsonBody.put("MainJsonChoice","getStudentAllBehaviors");
                    jsonBody.put("DbName",db_mName);
                    jsonBody.put("StudentID",StudentID);
                    jsonBody.put("AppType", "1");

                    JsonObjectRequest request = new JsonObjectRequest(com.android.volley.Request.Method.POST, "https://203.0.113.10:2979/myschool_connect/teachers/teacher_get_students_behaviors.php", jsonBody, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // Any ErrorCode other than "0000" writes nothing, and
                                // onRequestDone still runs afterwards.
                                if (response.getString("ErrorCode").equals("0000")) {
                                    JSONArray jResultStudentBehaviours = response.getJSONArray("StudentBehaviors");

                                    // getJSONArray throws rather than returning null, so an empty
                                    // array is the only case this check skips without an
                                    // exception.
                                    if (jResultStudentBehaviours != null && jResultStudentBehaviours.length() > 0) {
                                        for (int i = 0; i < jResultStudentBehaviours.length(); i++) {
                                            JSONObject jsonObject = jResultStudentBehaviours.getJSONObject(i);
                                            String StdBehaviorID = jsonObject.getString("StdBehaviorID");
                                            byte[] BehaviorNamedata = Base64.decode(jsonObject.getString("BehaviorName"), Base64.DEFAULT);
                                            String BehaviorName = new String(BehaviorNamedata, "UTF-8");
                                            String StdBehaviorDate = jsonObject.getString("StdBehaviorDate");
                                            byte[] StdBehaviorDetailsdata = Base64.decode(jsonObject.getString("StdBehaviorDetails"), Base64.DEFAULT);
                                            String StdBehaviorDetails = new String(StdBehaviorDetailsdata, "UTF-8");
                                            String BehaviorTypeID = jsonObject.getString("BehaviorTypeID");
                                            String BehaviorID = jsonObject.getString("BehaviorID");
                                            String StdID = jsonObject.getString("StdID");
                                            String SubClassID = jsonObject.getString("SubClassID");
                                            String VisibileToGuardian = jsonObject.getString("VisibileToGuardian");
                                            // Rows are inserted without clearing earlier ones. The
                                            // fixed 0 goes into the same position as in the
                                            // teacher-data sync.
                                            dbManager.insertStudentBehaviourByPublic(Integer.parseInt(BehaviorID), Integer.parseInt(BehaviorTypeID), BehaviorName, Integer.parseInt(StdID), Integer.parseInt(SubClassID), StdBehaviorDate, StdBehaviorDetails, Integer.parseInt(StdBehaviorID), 0, Integer.parseInt(VisibileToGuardian));
                                        }

                                    }

                                }
                            } catch (JSONException | NumberFormatException e) {
                                e.printStackTrace();
                                Log.i(TAG, "onResponse: " + e.getMessage());
                                ErrorCode = "CE02";
                                DbManager.getInstance(context).insertCatchLog(TAG, ErrorCode, e.getMessage() + " Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            // Runs after the reply has been handled, whether the rows were stored
                            // or a listed exception was caught.
                            onRequestDone();
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            try{
                                // Shows a short fixed message. If that fails, it is logged as CE03
                                // instead.
                                Toast.makeText(context, "عفوا حدث خطأ ارجو المحاولة مرة اخرى", Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                Log.i(TAG, "onErrorResponse: " + e.getMessage());
                                ErrorCode = "CE03";
                                DbManager.getInstance(context).insertCatchLog(TAG, ErrorCode, e.getMessage() + " Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
                            }
                            // Called whether or not the toast succeeded, so a network error still
                            // ends the job.
                            onRequestDone();
                        }
                    });

                    MySingleton.getmInstance(context).addToRequestQueue(request);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.i(TAG, "getStdData: " + e.getMessage());
                    ErrorCode = "CE04";
                    DbManager.getInstance(context).insertCatchLog(TAG, ErrorCode, e.getMessage() + " Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
                    // Building the body failed, so no request exists. Completion is signalled here
                    // instead of by a listener.
                    onRequestDone();
                }
            } else {
                // While offline nothing is sent, and the job ends at once.
                onRequestDone();
            }
        } catch (Exception e) {
            Log.i(TAG, "getStdData: " + e.getMessage());
            ErrorCode ="CE05";
            DbManager.getInstance(context).insertCatchLog(TAG, ErrorCode,e.getMessage()+ " Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
            // Covers failures outside the body-building step, such as queuing the request, and
            // still signals completion.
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
     * Returns true only for an active, connected network. An exception is logged as CE06 and
     * yields false.
     */
    public boolean checkNetworkConnection() {
        boolean isConnected = false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            isConnected = networkInfo != null && networkInfo.isConnected();
            return isConnected;
        } catch (Exception e) {
            Log.i(TAG, "checkNetworkConnection: " + e.getMessage());
            ErrorCode ="CE06";
            DbManager.getInstance(context).insertCatchLog(TAG, ErrorCode,e.getMessage()+ " Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
        }
        return isConnected;
    }

}
