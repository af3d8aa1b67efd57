/*
 * Each start command reads MessageID from the intent and hands it to the inner BackgroundService.
 * BackgroundService posts the ID as a JSON body through the shared Volley queue, and the start
 * command returns before any reply arrives. The storing happens later in the response listener.
 * That listener takes the exam fields from the second entry of the ServerResponse array, rewrites
 * each listed subject's result row and student degrees through DbManager, and then notifies the
 * user. Failures go to DbManager's catch log, and the static ErrorCode holds the latest code set.
 */
package com.mibeto.Services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.mibeto.Uitlity.Notification;
import com.mibeto.it.teachers.DbManager;
import com.mibeto.it.teachers.MainActivity;
import com.mibeto.it.teachers.MySingleton;
import com.mibeto.it.teachers.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Started service that fetches one message's exam results and stores them locally, stopping itself
 * after storing, after an error reply or a parse failure, after a network error, or at once when
 * offline.
 */
public class UpdateTeacherResults extends Service {
    Context context=this;

    String DbName;
    static final String TAG = "UpdateTeacherResults";
    /**
     * Static and shared by all instances; most catch blocks set it just before logging.
     */
    static String ErrorCode = "CE00";
    boolean ShowNotification=false;


    public UpdateTeacherResults() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {

            Log.i("StdResults", "UpdateTeacherResults OnCreate");
        }catch (Exception er)
        {
            Log.i(TAG, "onCreate: "+er.getMessage());
            ErrorCode="CE01";
            DbManager.getInstance(getBaseContext()).insertCatchLog(TAG,ErrorCode,er.getMessage()+" Line : "+er.getStackTrace()[0].getLineNumber());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // After a START_STICKY restart the intent can be null; getStringExtra then throws, the
            // failure is logged as CE02, no request is made and the service stops.
            String MessageID=intent.getStringExtra("MessageID");
            BackgroundService backgroundService = new BackgroundService(UpdateTeacherResults.this);
            backgroundService.UpdateTeacherResults(MessageID);
        } catch (Exception er) {
            Log.i(TAG, "onStartCommand: "+er.getMessage());
            ErrorCode="CE02";
            DbManager.getInstance(getBaseContext()).insertCatchLog(TAG,ErrorCode,er.getMessage()+" Line : "+er.getStackTrace()[0].getLineNumber());
            stopSelf();
        }
        // Returned even after stopSelf in the catch; a stopped service is not brought back by the
        // sticky flag.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * A non-static inner class, so its listeners can call the enclosing service's stopService,
     * stopSelf and getBaseContext directly.
     */
    public class BackgroundService {
        /**
         * Shadows the service's own context field; onStartCommand passes the service itself, so
         * both refer to the same object.
         */
        Context context;
        public BackgroundService(Context context) {
            try {
                this.context = context;

            } catch (Exception er) {
                Log.i(TAG, "BackgroundService: "+er.getMessage());
                ErrorCode="CE04";
                DbManager.getInstance(getBaseContext()).insertCatchLog(TAG,ErrorCode,er.getMessage()+" Line : "+er.getStackTrace()[0].getLineNumber());
            }
        }


        /**
         * Builds the body and queues the request, then returns before any reply. The service stays
         * started until one of the listeners, or the offline branch, stops it.
         */
        public void UpdateTeacherResults(final String MessageID) {
            try {
                JSONObject params = new JSONObject();
                // This object becomes the POST body of the JsonObjectRequest below, so the server
                // receives the ID under the key MessagID.
                params.put("MessagID", MessageID);


                // When offline, nothing is queued and the service stops.
                if (checkNetworkConnection()) {
                    // JsonObjectRequest parses the reply as a JSON object before onResponse runs.
                    // A reply that is not a JSON object goes to onErrorResponse instead.
                    JsonObjectRequest jReq = new JsonObjectRequest(Request.Method.POST, "https://app.school-portal.example/getMessageDetails.php", params, new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            Log.i("StdResults", "Response: " + response);
                            try {
                                // Only the success code 0000 stores data; any other code stops the
                                // service without storing anything or notifying.
                                if (response.getString("ErrorCode").equals("0000")) {

                                    // The exam fields come from index 1, the second entry, of the
                                    // ServerResponse array. An array with fewer than two entries
                                    // throws, which lands in the CE05 catch below.
                                    JSONObject TeacherResultObj = response.getJSONArray("ServerResponse").getJSONObject(1);
                                    try {
                                        Log.i("ResultObject000", response.toString());
                                        // The numeric fields arrive as strings. A non-numeric
                                        // value throws NumberFormatException and is logged as
                                        // CE04; the notification is skipped, but the service is
                                        // still stopped.
                                        int ExamID = Integer.valueOf(TeacherResultObj.getString("ExamID"));
                                        int SubClassID = Integer.valueOf(TeacherResultObj.getString("SubClassID"));
                                        int ResultID = Integer.valueOf(TeacherResultObj.getString("ResultID"));
                                        int YearID = Integer.valueOf(TeacherResultObj.getString("YearID"));

                                        JSONArray subjects = TeacherResultObj.getJSONArray("Subjects");
                                        // For a Subjects array of two entries, each entry gets
                                        // DeleteSubjectsResults and then SaveSubjectsResults with
                                        // the fixed values 1, 1, 1, 0. When that save returns a
                                        // positive count, the subject's old degrees are deleted
                                        // and each StudentsDegrees entry gets one SaveDegrees
                                        // call, so a subject with three students yields three
                                        // calls.
                                        for (int i = 0; i < subjects.length(); i++) {
                                            JSONObject Subject = (JSONObject) subjects.get(i);
                                            int SubjectID = Integer.valueOf(Subject.getString("SubjectID"));
                                            DbManager.getInstance(getBaseContext()).DeleteSubjectsResults(SubClassID, SubjectID, ExamID);
                                            if (DbManager.getInstance(getBaseContext()).SaveSubjectsResults(SubClassID, SubjectID, ExamID, 1, ResultID, 1, 1, 0) > 0) {
                                                JSONArray degrees = Subject.getJSONArray("StudentsDegrees");
                                                DbManager.getInstance(getBaseContext()).DeleteDegrees(SubClassID, SubjectID, ExamID);
                                                for (int j = 0; j < degrees.length(); j++) {
                                                    JSONObject degree = (JSONObject) degrees.get(j);
                                                    String StdID = degree.getString("StdID");
                                                    String Degree = degree.getString("Degree");
                                                    // StdID "7" and Degree "65.5" are stored as student
                                                    // 7 with 65.5f. A non-numeric value throws and ends
                                                    // the loop, leaving the subjects before it saved.
                                                    DbManager.getInstance(getBaseContext()).SaveDegrees(SubClassID, SubjectID, ExamID, Integer.valueOf(StdID), Float.valueOf(Degree));
                                                }

                                                DbManager.getInstance(getBaseContext()).UpdateExamSubjects(SubClassID, SubjectID, ExamID, 1, ResultID, 1, "def");

                                            }

                                        }

                                        //Show notification to the user
                                        Notification notification = new Notification(context);
                                        Intent ResultsIntent = new Intent(context, MainActivity.class);
                                        notification.DisplasyNotification(context.getString(R.string.results_title), context.getString(R.string.result_prepared), ResultsIntent);

                                    } catch (Exception er) {
                                        er.printStackTrace();
                                        DbManager.getInstance(getBaseContext()).insertCatchLog(TAG,"CE04",er.getMessage()+" Line : "+er.getStackTrace()[0].getLineNumber());
                                    }

                                    Intent intent = new Intent(context, UpdateTeacherResults.class);
                                    // Stopping through an intent for this same class has the same
                                    // effect as stopSelf.
                                    stopService(intent);

                                } else {
                                    stopSelf();
                                }
                            } catch (Exception er) {
                                ErrorCode="CE05";
                                Log.i(TAG, "onResponse: "+er.getMessage());
                                DbManager.getInstance(getBaseContext()).insertCatchLog(TAG,ErrorCode,er.getMessage()+" Line : "+er.getStackTrace()[0].getLineNumber());
                                Intent intent = new Intent(context, UpdateTeacherResults.class);
                                stopService(intent);
                                Toast.makeText(UpdateTeacherResults.this, "عفواً،، حدث خطأ رقم (2) في استقبال البيانات", Toast.LENGTH_SHORT).show();
                                Log.i("StdResults", "Try Error: " + er.toString());
                            }

                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            try {
                                Intent intent = new Intent(context, UpdateTeacherResults.class);
                                stopService(intent);
                            } catch (Exception er) {
                                ErrorCode="CE06";
                                Log.i(TAG, "onErrorResponse: "+er.getMessage());
                                DbManager.getInstance(getBaseContext()).insertCatchLog(TAG,ErrorCode,er.getMessage()+" Line : "+er.getStackTrace()[0].getLineNumber());
                            }
                        }
                    }
                    ) {
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("MessagID", MessageID.trim());
                            return params;
                        }
                    };

                    // Same timing as the job path: a 5000 ms first attempt, then one retry at
                    // 10000 ms.
                    jReq.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                    MySingleton.getmInstance(context).addToRequestQueue(jReq);

                } else {
                    stopSelf();
                }
            } catch (Exception er) {
                Log.i(TAG, "UpdateTeacherResults: "+er.getMessage());
                ErrorCode="CE05";
                DbManager.getInstance(getBaseContext()).insertCatchLog(TAG,ErrorCode,er.getMessage()+" Line : "+er.getStackTrace()[0].getLineNumber());
            }


        }

        /**
         * Returns true if a network connection is available.
         */
        public boolean checkNetworkConnection() {
            // Any failure reading connectivity is logged as CE06, the code the error listener also
            // uses, and counts as offline.
            try {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                return activeNetwork != null && activeNetwork.isConnected();
            } catch (Exception el) {
                Log.i(TAG, "checkNetworkConnection: "+el.getMessage());
                ErrorCode="CE06";
                DbManager.getInstance(getBaseContext()).insertCatchLog(TAG,ErrorCode,el.getMessage()+" Line : "+el.getStackTrace()[0].getLineNumber());
                return false;
            }
        }
    }
}
