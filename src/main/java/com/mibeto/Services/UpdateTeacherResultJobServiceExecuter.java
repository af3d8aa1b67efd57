/*
 * Fetches one message's exam results and writes them to the local database through DbManager.
 * doInBackground passes the stored message ID to UpdateTeacherResults, which only builds and
 * queues a Volley POST. The reply arrives later in onResponse: for each subject it replaces the
 * saved result row and student degrees, then it shows a notification. The reply handler, the error
 * handler, the offline branch and the outer catch each end by calling onRequestDone, so a subclass
 * can close its own work there. Failures go to DbManager's catch log under a CE code.
 */
package com.mibeto.Services;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.mibeto.Uitlity.Notification;
import com.mibeto.it.teachers.DbManager;
import com.mibeto.it.teachers.MainActivity;
import com.mibeto.it.teachers.MySingleton;
import com.mibeto.it.teachers.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateTeacherResultJobServiceExecuter extends AsyncTask<Void,Void,String> {
    /**
     * Static, so all instances share it; most catch blocks set it just before writing the catch
     * log.
     */
    static String ErrorCode = "CE00";
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    // Shared pref mode
    int PRIVATE_MODE = 0;
    private static final String PREF_NAME = "MySchoolapp";
    private static final String REG_UPDATED = "UPDATED";
    private static final String REG_TOKEN = "REG_TOKEN";
    String MessagID;
    Context context;

    static final String TAG = "UpdateStudentResultJobServiceExecuter";
    boolean ShowNotification=false;

    /**
     * Stores only the context and leaves MessagID null, so a run from an instance built this way
     * posts a null ID.
     */
    public UpdateTeacherResultJobServiceExecuter(Context context) {
        try {
            this.context=context;

        } catch (Exception es) {
            Log.i(TAG, "UpdateStudentResultJobServiceExecuter: "+es.getMessage());
            ErrorCode="CE01";
            DbManager.getInstance(context).insertCatchLog(TAG,ErrorCode,es.getMessage()+" Line : "+es.getStackTrace()[0].getLineNumber());
        }
    }
    public UpdateTeacherResultJobServiceExecuter(Context context,String MessageID) {
        this.context=context;
        MessagID=MessageID;
    }

    /**
     * This runs on the task's worker thread but only queues the request, so returning TAG does not
     * mean any results were stored. An empty string comes back only if UpdateTeacherResults throws
     * past its own catch.
     */
    @Override
    protected String doInBackground(Void... voids) {
        try {

            UpdateTeacherResults(MessagID);
        } catch (Exception er) {
            Log.i(TAG, "doInBackground: "+er.getMessage());
            ErrorCode="CE02";
            DbManager.getInstance(context).insertCatchLog(TAG,ErrorCode,er.getMessage()+" Line : "+er.getStackTrace()[0].getLineNumber());
            return "";
        }
        return TAG;
    }

    /**
     * The parameter shadows the field of the same name; doInBackground passes the field, so both
     * hold the same ID.
     */
    public void UpdateTeacherResults(final String MessagID) {
        try {
            JSONObject params = new JSONObject();
            params.put("MessagID", MessagID);

            // When offline, nothing is queued and nothing is logged; doInBackground still returns
            // TAG, and onRequestDone runs at once.
            if (checkNetworkConnection()) {
                // The POST to the message-details endpoint uses a StringRequest, so its form body
                // comes from getParams below and the reply reaches onResponse as raw text.
                StringRequest jReq = new StringRequest(Request.Method.POST, "https://app.school-portal.example/getMessageDetails.php", new Response.Listener<String>() {

                    @Override
                    public void onResponse(String s) {
                        Log.i("StdResults", "Response: " + s);
                        try {
                            JSONObject response = new JSONObject(s);
                            // Only the success code 0000 stores anything. Any other code skips
                            // storing, the notification and the service stop, and goes straight to
                            // onRequestDone.
                            if (response.getString("ErrorCode").equals("0000")) {

                                // MessageDetails holds a JSON document as a string, so it is
                                // parsed a second time to reach the exam fields.
                                String TeacherResult = response.getJSONObject("ServerResponse").getString("MessageDetails");
                                JSONObject TeacherResultObj=new JSONObject(TeacherResult);
                                try {
                                    Log.i("ResultObject000", s.toString());
                                    // The numeric fields arrive as strings. A non-numeric value
                                    // throws NumberFormatException, which is caught below as CE04.
                                    int ExamID = Integer.valueOf(TeacherResultObj.getString("ExamID"));
                                    int SubClassID = Integer.valueOf(TeacherResultObj.getString("SubClassID"));
                                    int ResultID = Integer.valueOf(TeacherResultObj.getString("ResultID"));
                                    int YearID = Integer.valueOf(TeacherResultObj.getString("YearID"));

                                    JSONArray subjects = TeacherResultObj.getJSONArray("Subjects");
                                    // Each subject is replaced rather than merged: its old result
                                    // row is deleted and a new one saved. Its degrees are
                                    // rewritten only when that save returns a positive value. For
                                    // example, degrees {StdID "12", Degree "87.5"} and {StdID
                                    // "15", Degree "90"} give two SaveDegrees calls, for student
                                    // 12 with 87.5f and student 15 with 90.0f, followed by one
                                    // UpdateExamSubjects call.
                                    for (int i = 0; i < subjects.length(); i++) {
                                        JSONObject Subject = (JSONObject) subjects.get(i);
                                        int SubjectID = Integer.valueOf(Subject.getString("SubjectID"));
                                        DbManager.getInstance(context).DeleteSubjectsResults(SubClassID, SubjectID, ExamID);
                                        if (DbManager.getInstance(context).SaveSubjectsResults(SubClassID, SubjectID, ExamID, 1, ResultID, 1, 1, 0) > 0) {
                                            JSONArray degrees = Subject.getJSONArray("StudentsDegrees");
                                            DbManager.getInstance(context).DeleteDegrees(SubClassID, SubjectID, ExamID);
                                            for (int j = 0; j < degrees.length(); j++) {
                                                JSONObject degree = (JSONObject) degrees.get(j);
                                                String StdID = degree.getString("StdID");
                                                String Degree = degree.getString("Degree");
                                                DbManager.getInstance(context).SaveDegrees(SubClassID, SubjectID, ExamID, Integer.valueOf(StdID), Float.valueOf(Degree));
                                            }

                                            DbManager.getInstance(context).UpdateExamSubjects(SubClassID, SubjectID, ExamID, 1, ResultID, 1, "def");


                                        }

                                    }

                                    //Show notification to the user
                                    Notification notification = new Notification(context);
                                    Intent ResultsIntent = new Intent(context, MainActivity.class);
                                    notification.DisplasyNotification(context.getString(R.string.results_title), context.getString(R.string.result_prepared), ResultsIntent);

                                } catch (Exception er) {
                                    er.printStackTrace();
                                    DbManager.getInstance(context).insertCatchLog(TAG,"CE04",er.getMessage()+" Line : "+er.getStackTrace()[0].getLineNumber());
                                }

                                // Asks the system to stop the UpdateTeacherResults service;
                                // stopService has no effect if that service is not running.
                                Intent intent = new Intent(context, UpdateTeacherResults.class);
                                context.stopService(intent);

                            }
                        } catch (Exception er) {
                            ErrorCode="CE05";
                            Log.i(TAG, "onResponse: "+er.getMessage());
                            DbManager.getInstance(context).insertCatchLog(TAG,ErrorCode,er.getMessage()+" Line : "+er.getStackTrace()[0].getLineNumber());
                            Intent intent = new Intent(context, UpdateTeacherResults.class);
                            context.stopService(intent);
                            Toast.makeText(context, "عفواً،، حدث خطأ رقم (2) في استقبال البيانات", Toast.LENGTH_SHORT).show();
                            Log.i("StdResults", "Try Error: " + er.toString());
                        }
                        // This sits after the try and catch, so the run ends whether the reply was
                        // stored, rejected or unreadable.
                        onRequestDone();

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Reached after the retries are used up or on an HTTP error. Nothing is
                        // stored; only the service stop is attempted before the run ends.
                        try {
                            Intent intent = new Intent(context, UpdateTeacherResults.class);
                            context.stopService(intent);
                        } catch (Exception er) {
                            ErrorCode="CE07";
                            Log.i(TAG, "onErrorResponse: "+er.getMessage());
                            DbManager.getInstance(context).insertCatchLog(TAG,ErrorCode,er.getMessage()+" Line : "+er.getStackTrace()[0].getLineNumber());
                        }
                        onRequestDone();
                    }
                }
                ) {
                    // Sends the ID as the form field MessagID.
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError,NullPointerException {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("MessagID", MessagID);
                        return params;
                    }
                };

                // Uses a 5000 ms first timeout with Volley's default retry count and backoff
                // multiplier. That gives one retry, with its timeout raised to 10000 ms, before
                // onErrorResponse runs.
                jReq.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                // Queues the request on the queue held by MySingleton and returns at once; the
                // listeners above run when the request completes.
                MySingleton.getmInstance(context).addToRequestQueue(jReq);

            } else {
                onRequestDone();
            }
        } catch (Exception er) {
            Log.i(TAG, "UpdateTeacherResults: "+er.getMessage());
            ErrorCode="CE08";
            DbManager.getInstance(context).insertCatchLog(TAG,ErrorCode,er.getMessage()+" Line : "+er.getStackTrace()[0].getLineNumber());
            // Ends the run even when building or queuing the request throws, so the caller's
            // onRequestDone still fires.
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
     * Returns true if a network connection is available.
     */
    public boolean checkNetworkConnection() {
        // Any failure reading the connectivity state is logged as CE09 and treated as offline.
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // A network that exists but is not yet connected counts as offline.
            return activeNetwork != null && activeNetwork.isConnected();
        } catch (Exception el) {
            Log.i(TAG, "checkNetworkConnection: "+el.getMessage());
            ErrorCode="CE09";
            DbManager.getInstance(context).insertCatchLog(TAG,ErrorCode,el.getMessage()+" Line : "+el.getStackTrace()[0].getLineNumber());
            return false;
        }
    }

}
