/*
 * Refreshes the locally stored students and student behaviours for one sub-class from the school
 * server, as a background task for a job service. doInBackground calls getSubClassData, which
 * checks connectivity and then queues a form-encoded POST through the shared Volley queue and
 * returns without waiting for the reply. The reply listener parses a two-element JSON array and,
 * for each list that came back non-empty, deletes the sub-class's existing rows and inserts the
 * decoded new ones through DbManager. Every path, whether success, handled failure, server error
 * or no network, ends in onRequestDone, which subclasses override to finish the job.
 */
package com.mibeto;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Base64;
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

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubClassJobServiceExecuter extends AsyncTask<Void, Void, String> {

    Context context;
    DbManager dbManager;
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    int PRIVATE_MODE = Context.MODE_PRIVATE;
    private static final String PREF_NAME = "MySchoolapp";
    private static final String REG_TOKEN = "REG_TOKEN";
    private static final String REG_UPDATED = "UPDATED";

    /**
     * Request parameters; only the four-argument constructor sets them, so an instance built with
     * the one-argument constructor sends null values.
     */
    String db_name;
    String staffID;
    String subClassID;

    /**
     * Static, so it is shared by every instance and keeps only the code of the most recent
     * failure; each catch block overwrites it before logging.
     */
    static String ErrorCode = "CE00";

    static final String TAG = "SubClassJobServiceExecuter";

    /**
     * Leaves db_name, staffID and subClassID null.
     */
    public SubClassJobServiceExecuter(Context context) {
        this.context = context;
        dbManager = DbManager.getInstance(context);
    }

    public SubClassJobServiceExecuter(Context context, String db_name, String staffID, String subClassID) {
        this.context = context;
        this.db_name = db_name;
        this.staffID = staffID;
        this.subClassID = subClassID;
        dbManager = DbManager.getInstance(context);
    }

    @Override
    protected String doInBackground(Void... voids) {
        try {
            // Only queues the request, so this returns long before the reply arrives; the real end
            // of the work is signalled through onRequestDone.
            getSubClassData(db_name, staffID, subClassID);

        } catch (Exception ce) {
            Log.i(TAG, "doInBackground: " + ce.getMessage());
            ErrorCode = "CE01";
            dbManager.insertCatchLog(TAG, ErrorCode, ce.getMessage() + " Line : " + AppConst.stackTraceDetails(ce.getStackTrace()));

        }
        // The same fixed string is returned whether the request was queued, skipped or failed.
        return "Student Data Job Service";
    }


    //تحديث بيانات الطلاب للصف المختارفقط
    public void getSubClassData(final String DbName, final String staffID, final String subClassID) {
        try {
            if (checkNetworkConnection()) {
                // Parameters are form-encoded by getParams below, and the listener runs when
                // Volley delivers the reply.
                StringRequest request = new StringRequest(Request.Method.POST, "https://203.0.113.10:2979/myschool_connect/teachers/app-getSubClassData.php", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The reply must be a JSON array whose element 0 holds the students
                            // and element 1 holds the behaviours; a shorter array raises
                            // JSONException, which is logged as CE03.
                            JSONArray jsonArray = new JSONArray(response);
                            JSONObject jsonObject = (JSONObject) jsonArray.get(0);
                            JSONObject jsonObjectBe = (JSONObject) jsonArray.get(1);

                            JSONArray studentArray = null;
                            JSONArray studentBehevior = null;

                            // Each half is used only when its own ErrorCode is "0000". For
                            // example, a reply of
                            // [{"ErrorCode":"0000","Students":[...]},{"ErrorCode":"0001"}]
                            // refreshes the students and leaves the stored behaviours untouched.
                            if (jsonObject.getString("ErrorCode").equals("0000"))
                                studentArray = jsonObject.getJSONArray("Students");
                            if (jsonObjectBe.getString("ErrorCode").equals("0000"))
                                studentBehevior = jsonObjectBe.getJSONArray("StudentBehaviors");

                            // Delete-then-insert happens only for a non-empty list, so an empty
                            // list or a non-"0000" code keeps the old rows instead of wiping them.
                            if (studentArray != null && studentArray.length() > 0) {
                                // Uses the sub-class that was requested, not the one in each row;
                                // a non-numeric subClassID throws NumberFormatException, which is
                                // caught below.
                                dbManager.Delete_Student(Integer.parseInt(subClassID));
                                for (int i = 0; i < studentArray.length(); i++) {
                                    JSONObject student = (JSONObject) studentArray.get(i);

                                    String id = student.getString("StudentID");
                                    String name = student.getString("StudentName");
                                    // Names arrive as Base64 of their UTF-8 bytes and are turned
                                    // back into text before they are stored.
                                    byte[] arrr = android.util.Base64.decode(name, Base64.DEFAULT);
                                    String StudentName = new String(arrr, "UTF-8");

                                    String SubClassID = student.getString("SubClassID");
                                    String RegStatus = student.getString("RegStatus");
                                    String Suspended = student.getString("Suspended");
                                    dbManager.insertStudent(Integer.parseInt(id), Integer.parseInt(SubClassID), StudentName, RegStatus, Suspended);

                                }
                            }

                            if (studentBehevior != null && studentBehevior.length() > 0) {
                                // Runs once before the loop, so the rows inserted below are not
                                // removed by it.
                                dbManager.DeleteSubClass_Behaviour(Integer.parseInt(subClassID));

                                for (int c = 0; c < studentBehevior.length(); c++) {

                                    JSONObject jsonObject2 = studentBehevior.getJSONObject(c);
                                    String idstBeh = jsonObject2.getString("StdBehaviorID");

                                    String behaviorName = jsonObject2.getString("BehaviorName");
                                    byte[] arr = android.util.Base64.decode(behaviorName, Base64.DEFAULT);
                                    behaviorName = new String(arr, "UTF-8");

                                    String behaviorDate = jsonObject2.getString("StdBehaviorDate");
                                    String behaviorDetails = jsonObject2.getString("StdBehaviorDetails");
                                    byte[] arr2 = android.util.Base64.decode(behaviorDetails, Base64.DEFAULT);
                                    behaviorDetails = new String(arr2, "UTF-8");

                                    String behaviorTypeID = jsonObject2.getString("BehaviorTypeID");

                                    String behaviorID = jsonObject2.getString("BehaviorID");
                                    String stdID = jsonObject2.getString("StdID");
                                    // This local shadows the method's subClassID parameter: the
                                    // delete above used the requested sub-class, while each insert
                                    // uses the sub-class the server gave for that row.
                                    String subClassID = jsonObject2.getString("SubClassID");

                                    String visibileToGuardian = jsonObject2.getString("VisibileToGuardian");

                                    dbManager.insertStudentBehaviourByPublic(Integer.parseInt(behaviorID), Integer.parseInt(behaviorTypeID), behaviorName,
                                            Integer.parseInt(stdID), Integer.parseInt(subClassID), behaviorDate, behaviorDetails, Integer.parseInt(idstBeh), 0, Integer.parseInt(visibileToGuardian));
                                }
                            }
                        } catch (JSONException | UnsupportedEncodingException | NumberFormatException e) {
                            e.printStackTrace();
                            Log.i(TAG, "onResponse: " + e.getMessage());
                            ErrorCode = "CE03";
                            dbManager.insertCatchLog(TAG, ErrorCode, e.getMessage() + " Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
                        }
                        // Reached both after a successful store and after a caught parse error, so
                        // the job is finished either way.
                        onRequestDone();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and server errors are not logged; they only end the job.
                        onRequestDone();
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        // Volley calls this when it builds the POST body; the values are the final
                        // parameters captured by getSubClassData.
                        Map<String, String> params = new HashMap<>();
                        try {

                            params.put("DbName", DbName);
                            params.put("TeacherID", staffID);
                            params.put("SubClassID", subClassID);
                            params.put("AppType", "1");
                        } catch (Exception e) {
                            Log.i(TAG, "getParams: " + e.getMessage());
                            ErrorCode = "CE04";
                            dbManager.insertCatchLog(TAG, ErrorCode, e.getMessage() + " Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
                        }
                        return params;
                    }
                };
                // The first argument is the per-attempt timeout in milliseconds, so each attempt
                // may wait 10,000,000 ms, about 2.8 hours, before Volley's default retry count and
                // backoff apply.
                request.setRetryPolicy(new DefaultRetryPolicy(10000000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                MySingleton.getmInstance(context).addToRequestQueue(request);
            } else {
                // Without a connection nothing is sent, and the job ends at once.
                onRequestDone();
            }
        } catch (Exception e) {
            Log.i(TAG, "getTimeTable: " + e.getMessage());
            ErrorCode = "CE05";
            dbManager.insertCatchLog(TAG, ErrorCode, e.getMessage() + " Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
            // Any failure while building or queueing the request also ends the job, so it never
            // stays pending.
            onRequestDone();
        }
    }

    /**
     * Runs once the request has ended: after its reply or its error has been handled, or at once
     * when no request was sent. The job service finishes its job here.
     */
    protected void onRequestDone() {
    }

    // ___________________________________ Check Network Connection __________________________________________________________
    public boolean checkNetworkConnection() {
        try {
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Returns true only when an active network exists and reports itself connected. A
            // missing network gives null here, so the result is false.
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isConnected();
        } catch (Exception e) {
            Log.i(TAG, "checkNetworkConnection: " + e.getMessage());
            ErrorCode = "CE06";
            dbManager.insertCatchLog(TAG, ErrorCode, e.getMessage() + " Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
        }
        // Only reached after an exception, which is logged as CE06 and treated as offline.
        return false;
    }

}
