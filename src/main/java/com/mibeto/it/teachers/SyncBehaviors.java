/*
 * Pushes locally stored student behavior records to a remote server and writes the IDs the server
 * returns back into the local database. Either overload of syncBehaviors reads rows through
 * DbManager, copies each row's columns into final locals, and starts one thread per row that calls
 * AddBehaviourInfo. AddBehaviourInfo builds a JSON body and queues a Volley POST through
 * MySingleton. On success it calls DbManager.updateBehavior; when offline, on an error response or
 * on a non-success status it schedules a persisted AllSyncJobService job so the sync is retried
 * later. UpdateBehaviourInfo posts edits the same way but schedules no retry, and every failure is
 * logged and written to the catch log under a code kept in the shared static ErrorCode field.
 */
package com.mibeto.it.teachers;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.mibeto.Services.AllSyncJobService;
import com.mibeto.Uitlity.AppConst;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the context used for system services, DbManager and the Volley queue; apart from the last
 * built job, instances keep no per-call state.
 */
public class SyncBehaviors {

    /**
     * Every network and job call needs this context, and the request callbacks capture it, so it
     * must stay valid until queued requests finish.
     */
    private Context context;
    /**
     * jobScheduler and jobInfo are assigned only when a retry job is scheduled and are overwritten
     * each time, so they hold only the latest scheduling.
     */
    private JobScheduler jobScheduler;
    private JobInfo jobInfo;
    DbManager dbManager;
    final static String TAG = "SyncBehaviors";
    /**
     * Static, so it is shared across all instances and threads; each catch block overwrites it
     * just before writing the catch log, so its value only means something at that write. It stays
     * CE00 until the first failure.
     */
    static String ErrorCode = "CE00";

    /**
     * DbManager is obtained once through getInstance and reused for every query and update below.
     */
    public SyncBehaviors(Context context) {
        this.context = context;
        dbManager = DbManager.getInstance(context);
    }

    /**
     * Syncs the rows DbManager returns for one local behavior ID. Each row is handled on its own
     * new thread, so the method returns before any request is sent, and the order in which
     * requests reach the queue is not fixed.
     */
    public void syncBehaviors(final int StdBehaviorID, final int TeacherID, final String DbName, final int UserID) {
        try {

            Cursor cursor = dbManager.getStudentBehaviorForSync(StdBehaviorID);

            // A null or empty cursor skips the loop entirely; nothing is sent and no retry job is
            // scheduled.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();

                // The do-while works only because moveToFirst ran after the count check; it ends
                // when moveToNext returns false past the last row.
                do {
                    // If a column is missing, getColumnIndex returns -1 and the getter throws.
                    // That lands in the outer catch and stops the remaining rows.
                    final int StdBehaviourID = cursor.getInt(cursor.getColumnIndex("StdBehaviorID"));
                    final int PublicStdBehaviorID = cursor.getInt(cursor.getColumnIndex("PublicStdBehaviorID"));
                    final int SubClassID = cursor.getInt(cursor.getColumnIndex("SubClassID"));
                    final int StdID = cursor.getInt(cursor.getColumnIndex("StdID"));
                    final String date = cursor.getString(cursor.getColumnIndex("StdBehaviorDate"));
                    final String StdBehaviorDetails = cursor.getString(cursor.getColumnIndex("StdBehaviorDetails"));
                    final int BehaviorType = cursor.getInt(cursor.getColumnIndex("BehaviorTypeID"));
                    final int BehaviorID = cursor.getInt(cursor.getColumnIndex("BehaviorID"));
                    final int VisibileToGuardian = cursor.getInt(cursor.getColumnIndex("VisibileToGuardian"));
                    final String DDate = cursor.getString(cursor.getColumnIndex("DDate"));
                    final int DUserID = cursor.getInt(cursor.getColumnIndex("DUserID"));
                    // Deleted comes from the deleting user. DUserID 0 gives 0, and any other
                    // value, such as 17, gives 1, so a row counts as deleted whenever a deleting
                    // user is recorded.
                    final int Deleted = DUserID == 0 ? 0 : 1;

                    // Columns are copied into final locals first for two reasons: the anonymous
                    // Runnable can only capture effectively final variables, and the cursor is
                    // closed before the thread may run.
                    Runnable r = new Runnable() {
                        @Override
                        public void run() {

                            AddBehaviourInfo(PublicStdBehaviorID, StdBehaviourID, SubClassID, StdID, date, StdBehaviorDetails, BehaviorType, BehaviorID, TeacherID, DbName, UserID, VisibileToGuardian, DUserID, DDate, Deleted);
                        }
                    };
                    // One thread starts per row. With 50 pending rows, 50 threads start at once,
                    // each checking the network and queuing one request.
                    Thread t = new Thread(r);
                    t.start();

                } while (cursor.moveToNext());
            }
            // Closing here does not affect threads still running, because they use only the copied
            // values, not the cursor.
            if (cursor != null)
                cursor.close();

        } catch (Exception ex) {
            // Failures here are recorded as CE02, and rows already handed to threads keep syncing.
            Log.i(TAG, "syncBehaviors: " + ex.getMessage());
            ErrorCode = "CE02";
            DbManager.getInstance(context).insertCatchLog(TAG,ErrorCode,ex.getMessage()+" Line : "+AppConst.stackTraceDetails(ex.getStackTrace()));
        }
    }

    /**
     * Same flow as the other overload, but over all rows returned by the unfiltered
     * getStudentBehaviorForSync(). Each thread also wraps its call in its own catch that records
     * CE03.
     */
    public void syncBehaviors(final int TeacherID, final String DbName, final int UserID) {
        try {

            Cursor cursor = dbManager.getStudentBehaviorForSync();

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();

                do {
                    final int StdBehaviourID = cursor.getInt(cursor.getColumnIndex("StdBehaviorID"));
                    final int PublicStdBehaviorID = cursor.getInt(cursor.getColumnIndex("PublicStdBehaviorID"));
                    final int SubClassID = cursor.getInt(cursor.getColumnIndex("SubClassID"));
                    final int StdID = cursor.getInt(cursor.getColumnIndex("StdID"));
                    final String date = cursor.getString(cursor.getColumnIndex("StdBehaviorDate"));
                    final String StdBehaviorDetails = cursor.getString(cursor.getColumnIndex("StdBehaviorDetails"));
                    final int BehaviorType = cursor.getInt(cursor.getColumnIndex("BehaviorTypeID"));
                    final int BehaviorID = cursor.getInt(cursor.getColumnIndex("BehaviorID"));
                    final int VisibileToGuardian = cursor.getInt(cursor.getColumnIndex("VisibileToGuardian"));
                    final String DDate = cursor.getString(cursor.getColumnIndex("DDate"));
                    final int DUserID = cursor.getInt(cursor.getColumnIndex("DUserID"));
                    final int Deleted = DUserID == 0 ? 0 : 1;
                    Runnable r = new Runnable() {
                        @Override
                        public void run() {
                            // AddBehaviourInfo already catches Exception itself, so this catch
                            // only sees what escapes it, such as a failure inside
                            // AddBehaviourInfo's own catch-log write.
                            try {
                                AddBehaviourInfo(PublicStdBehaviorID, StdBehaviourID, SubClassID, StdID, date, StdBehaviorDetails, BehaviorType, BehaviorID, TeacherID, DbName, UserID, VisibileToGuardian, DUserID, DDate, Deleted);
                            } catch (Exception ex) {
                                Log.i(TAG, "run: " + ex.getMessage());
                                ErrorCode = "CE03";
                                DbManager.getInstance(context).insertCatchLog(TAG,ErrorCode,ex.getMessage()+" Line : "+AppConst.stackTraceDetails(ex.getStackTrace()));
                            }

                        }
                    };
                    Thread t = new Thread(r);
                    t.start();

                } while (cursor.moveToNext());
            }
            if (cursor != null)
                cursor.close();

        } catch (Exception ex) {
            Log.i(TAG, "syncBehaviors: " + ex.getMessage());
            ErrorCode = "CE04";
            DbManager.getInstance(context).insertCatchLog(TAG,ErrorCode,ex.getMessage()+" Line : "+AppConst.stackTraceDetails(ex.getStackTrace()));
        }
    }

    /**
     * Sends one behavior row to the server. With a connection, it builds the body and queues a
     * POST, and the result is handled later in the Volley callbacks rather than here. Without a
     * connection it only schedules the retry job, so the row stays unsynced locally. SubClassID is
     * accepted but not put in the body.
     */
    public void AddBehaviourInfo(final int PublicStdBehaviorID, final int StdBehaviourID, final int SubClassID, final int StdID, final String date, final String StdBehaviorDetails, final int BehaviorType, final int BehaviorID, final int TeacherID, String DbName, int UserID, final int VisibileToGuardian, int DUserID, String DDate, int Deleted) {

        try {
            if (checkNetworkConnection()) {
                JSONObject behaviorJson = new JSONObject();

                try {
                    // MySystemLang and AppType are fixed strings: AppType is "1" here and "2" in
                    // UpdateBehaviourInfo. All other fields come from the row or the caller.
                    behaviorJson.put("MySystemLang", "0");
                    behaviorJson.put("DbName", DbName);
                    behaviorJson.put("AppType", "1");
                    behaviorJson.put("StudentID", StdID);
                    behaviorJson.put("BehaviorID", BehaviorID);
                    behaviorJson.put("TeacherID", TeacherID);
                    behaviorJson.put("BehaviorTypeID", BehaviorType);
                    behaviorJson.put("StdBehaviorDate", date);
                    behaviorJson.put("StdBehaviorDetails", StdBehaviorDetails);
                    behaviorJson.put("VisibileToGuardian", VisibileToGuardian);
                    // UserID is sent as a string, while the other IDs are sent as JSON numbers.
                    behaviorJson.put("UserID", String.valueOf(UserID));
                    behaviorJson.put("PublicStdBehaviorID", PublicStdBehaviorID);
                    behaviorJson.put("StdBehaviorID", StdBehaviourID);
                    // JSONObject.put replaces an existing key, so this second TeacherID put still
                    // leaves one TeacherID entry with the same value.
                    behaviorJson.put("TeacherID", TeacherID);
                    behaviorJson.put("DUserID", DUserID);
                    behaviorJson.put("DDate", DDate);
                    behaviorJson.put("Deleted", Deleted);

                    // Start Fore ground sync
                    String postUrl = "https://203.0.113.10:2979/myschool_connect/teachers/teacher_set_student_behavior.php";

                    // JsonObjectRequest sends behaviorJson as the POST body and parses the reply
                    // as a JSONObject. A reply that is not valid JSON, or an HTTP error, goes to
                    // the error listener instead of onResponse.
                    final JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.POST, postUrl, behaviorJson,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    try {
                                        String ResponseStatus = response.getString("ResponseStatus");
                                        String ErrorCode = response.getString("ErrorCode");
                                        // Success needs both ResponseStatus
                                        // SERIAL_SENT_SUCCESSFULLY and ErrorCode 0000. This
                                        // ErrorCode is a local read from the reply and hides the
                                        // static field only inside this try block, and a missing
                                        // key throws JSONException, caught below.
                                        if (ResponseStatus.equals("SERIAL_SENT_SUCCESSFULLY") && ErrorCode.equals("0000")) {
                                            // Both IDs are read with getString and then parsed, so
                                            // the reply may carry them as strings or as numbers.
                                            int serverID = Integer.parseInt(response.getString("StdBehaviorID"));
                                            int PublicserverID = Integer.parseInt(response.getString("PublicStdBehaviorID"));

                                            // Writes the server's StdBehaviorID and
                                            // PublicStdBehaviorID into the local row, with 0 as
                                            // the third argument; UpdateBehaviourInfo passes its
                                            // values in a different order.
                                            dbManager.updateBehavior(serverID, PublicserverID, 0);
                                        } else {
                                            // Schedule a job to sync the data later
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                                ComponentName componentName = new ComponentName(context, AllSyncJobService.class);
                                                // Because the job ID is fixed at 1121, scheduling
                                                // again replaces any pending job with that ID, so
                                                // many failed rows still leave one retry job queued.
                                                // Retry jobs are built only on Android 7.0 (API 24)
                                                // and above; older versions get no retry.
                                                JobInfo.Builder builder = new JobInfo.Builder(1121, componentName);
                                                builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
                                                // setPersisted keeps the job across device reboots,
                                                // and NETWORK_TYPE_ANY makes it wait for any network
                                                // connection before running.
                                                builder.setPersisted(true);
                                                jobInfo = builder.build();
                                                jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                                                jobScheduler.schedule(jobInfo);
                                            }
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        Log.i(TAG, "onResponse: " + e.getMessage());
                                        // Here ErrorCode refers to the static field, since the
                                        // local from the try block is out of scope in this catch.
                                        ErrorCode = "CE05";
                                        DbManager.getInstance(context).insertCatchLog(TAG,ErrorCode,e.getMessage()+" Line : "+AppConst.stackTraceDetails(e.getStackTrace()));
                                    }
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            try {
                                // Shows a fixed toast, then schedules the same retry job as a
                                // rejected reply, so both transport errors and server-side
                                // rejections are retried later.
                                Toast.makeText(context, "عفوا حدث خطأ ارجو المحاولة مرة اخرى", Toast.LENGTH_SHORT).show();
                                // Schedule a job to sync the data later
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    ComponentName componentName = new ComponentName(context, AllSyncJobService.class);
                                    JobInfo.Builder builder = new JobInfo.Builder(1121, componentName);
                                    builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
                                    builder.setPersisted(true);
                                    jobInfo = builder.build();
                                    jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                                    jobScheduler.schedule(jobInfo);
                                }

                            } catch (Exception ex) {
                                Log.i(TAG, "onErrorResponse: " + ex.getMessage());
                                ErrorCode = "CE06";
                                DbManager.getInstance(context).insertCatchLog(TAG,ErrorCode,ex.getMessage()+" Line : "+AppConst.stackTraceDetails(ex.getStackTrace()));
                            }
                        }

                    }
                    );
                    // Queuing only hands the request to Volley; this method returns right away,
                    // and the callbacks run when the reply arrives.
                    MySingleton.getmInstance(context).addToRequestQueue(postRequest);
                    // End Fore ground sync

                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.i(TAG, "AddBehaviourInfo: " + e.getMessage());
                    ErrorCode = "CE07";
                    DbManager.getInstance(context).insertCatchLog(TAG,ErrorCode,e.getMessage()+" Line : "+AppConst.stackTraceDetails(e.getStackTrace()));
                }
            } else {
                // Schedule a job to sync the data later
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    ComponentName componentName = new ComponentName(context, AllSyncJobService.class);
                    JobInfo.Builder builder = new JobInfo.Builder(1121, componentName);
                    builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
                    builder.setPersisted(true);
                    jobInfo = builder.build();
                    jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                    jobScheduler.schedule(jobInfo);
                }
            }
        } catch (Exception ex) {
            Log.i(TAG, "AddBehaviourInfo: " + ex.getMessage());
            ErrorCode = "CE08";
            DbManager.getInstance(context).insertCatchLog(TAG,ErrorCode,ex.getMessage()+" Line : "+AppConst.stackTraceDetails(ex.getStackTrace()));
        }
    }

    /**
     * Posts an edit of an existing behavior record to the update endpoint. Unlike
     * AddBehaviourInfo, it sends no visibility, deletion or user fields, does nothing when
     * offline, and schedules no retry job on any failure. An edit that fails is therefore only
     * logged or shown as a toast.
     */
    public void UpdateBehaviourInfo(final int PublicStdBehaviorID, final int StdBehaviourID, final int SubClassID, final int StdID, final String date, final String StdBehaviorDetails, final int BehaviorType, final int BehaviorID, final int TeacherID, String DbName) {


        try {
            if (checkNetworkConnection()) {
                JSONObject behaviorJson = new JSONObject();

                try {
                    behaviorJson.put("MySystemLang", "0");
                    behaviorJson.put("DbName", DbName);
                    // AppType "2" here, against the "1" sent by AddBehaviourInfo.
                    behaviorJson.put("AppType", "2");
                    behaviorJson.put("StudentID", StdID);
                    behaviorJson.put("BehaviorID", BehaviorID);
                    behaviorJson.put("TeacherID", TeacherID);
                    behaviorJson.put("BehaviorTypeID", BehaviorType);
                    behaviorJson.put("StdBehaviorDate", date);
                    behaviorJson.put("StdBehaviorDetails", StdBehaviorDetails);
                    behaviorJson.put("PublicStdBehaviorID", PublicStdBehaviorID);
                    behaviorJson.put("StdBehaviorID", StdBehaviourID);
                    behaviorJson.put("TeacherID", TeacherID);
                    // Logs the full request body under the tag msg.
                    Log.i("msg", behaviorJson.toString());

                    // Start Fore ground sync
                    String postUrl = "https://203.0.113.10:2979/myschool_connect/teachers/teacher_update_student_behavior.php";

                    final JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.POST, postUrl, behaviorJson,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    Log.i("Response", response.toString());
                                    try {
                                        String ResponseStatus = response.getString("ResponseStatus");
                                        String ErrorCode = response.getString("ErrorCode");
                                        // Same success test as in AddBehaviourInfo. Any other
                                        // status is ignored, with no retry and no log entry.
                                        if (ResponseStatus.equals("SERIAL_SENT_SUCCESSFULLY") && ErrorCode.equals("0000")) {
                                            int serverID = Integer.parseInt(response.getString("StdBehaviorID"));
                                            int PublicserverID = Integer.parseInt(response.getString("PublicStdBehaviorID"));

                                            // Passes 0 as the second argument and the public ID as
                                            // the third, the reverse of the order used on the add
                                            // path.
                                            dbManager.updateBehavior(serverID, 0, PublicserverID);
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        Log.i(TAG, "onResponse: " + e.getMessage());
                                        ErrorCode = "CE09";
                                        DbManager.getInstance(context).insertCatchLog(TAG,ErrorCode,e.getMessage()+" Line : "+AppConst.stackTraceDetails(e.getStackTrace()));
                                    }
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            try {
                                Toast.makeText(context, "عفوا حدث خطأ ارجو المحاولة مرة اخرى", Toast.LENGTH_SHORT).show();
                            } catch (Exception ex) {
                                Log.i(TAG, "onErrorResponse: " + ex.getMessage());
                                ErrorCode = "CE010";
                                DbManager.getInstance(context).insertCatchLog(TAG,ErrorCode,ex.getMessage()+" Line : "+AppConst.stackTraceDetails(ex.getStackTrace()));
                            }
                        }

                    }
                    );
                    MySingleton.getmInstance(context).addToRequestQueue(postRequest);
                    // End Fore ground sync

                } catch (JSONException e) {
                    // A JSONException while building the body is only printed here; nothing is
                    // written to the catch log.
                    e.printStackTrace();
                }
            }
        } catch (Exception ex) {
            Log.i(TAG, "UpdateBehaviourInfo: " + ex.getMessage());
            ErrorCode = "CE011";
            DbManager.getInstance(context).insertCatchLog(TAG,ErrorCode,ex.getMessage()+" Line : "+AppConst.stackTraceDetails(ex.getStackTrace()));
        }
    }

    /**
     * Reports whether an active network exists and is connected. A missing service or any
     * exception counts as offline and is logged as CE012.
     */
    public boolean checkNetworkConnection() {
        try {
            ConnectivityManager connMgr = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo gives null when there is no default network, and the null check
            // below turns that into false.
            NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();

            return (activeInfo != null && activeInfo.isConnected());
        } catch (Exception ex) {
            Log.i(TAG, "checkNetworkConnection: " + ex.getMessage());
            ErrorCode = "CE012";
            DbManager.getInstance(context).insertCatchLog(TAG,ErrorCode,ex.getMessage()+" Line : "+AppConst.stackTraceDetails(ex.getStackTrace()));
        }
        return false;
    }
}
