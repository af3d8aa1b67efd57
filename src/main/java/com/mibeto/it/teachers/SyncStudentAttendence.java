/*
 * Uploads locally stored student attendance to a remote endpoint. SyncAttendence reads attendance
 * headers for one date and sub-class, while syncAttendence reads every header its query returns.
 * For each header, the per-student rows are serialized with Gson and packed with the header fields
 * into a JSON body, which a new thread hands to UpdateAttendenceInfo. That method posts the body
 * through the shared Volley queue when a network is active and writes the server's returned ids
 * back on success. On a failed reply, a network error or no network it instead schedules a
 * persisted job for AllSyncJobService; caught failures are recorded through insertCatchLog with a
 * per-site code.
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
import com.google.gson.Gson;
import com.mibeto.Services.AllSyncJobService;
import com.mibeto.Uitlity.AppConst;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncStudentAttendence {

    /**
     * Log tag, also passed as the source name to insertCatchLog.
     */
    static final String TAG = "SyncBehaviors";
    /**
     * Static, so it is shared by all instances and threads; each catch block overwrites it with
     * its own code just before logging, so it only reflects the most recent failure.
     */
    static String ErrorCode = "CE00";

    DbManager dbManager;
    private Context context;
    /**
     * Together with jobInfo, filled in only when a retry job is scheduled, and overwritten by each
     * scheduling.
     */
    private JobScheduler jobScheduler;
    private JobInfo jobInfo;

    /**
     * The context is kept for system services, toasts and the database singleton; DbManager is
     * fetched once here and reused by both sync paths.
     */
    public SyncStudentAttendence(Context context) {
        this.context = context;
        dbManager = DbManager.getInstance(context);


    }


    /**
     * Syncs attendance for one date and sub-class. Only headers with at least one student row
     * produce an upload; headers with none are skipped silently. Each upload runs on its own new
     * thread, so this method returns before any request completes and several requests may be in
     * flight at once.
     */
    public void SyncAttendence(int SubClassID, final int TeacherID, String A_date, final int UserID, String DbName) {
        try {
            // The trailing 1 is passed straight to the query; the success path later calls
            // updateAattendence with 0 in that position.
            Cursor cursor = dbManager.getStudentAttendForSync(A_date, SubClassID, 1);

            // A null or empty cursor skips the loop; moveToFirst is needed before the do-while
            // because the body reads the current row before advancing.
            if (cursor != null && cursor.getCount() > 0) {

                cursor.moveToFirst();

                do {
                    final int Sub_Class_Id = cursor.getInt(cursor.getColumnIndex("SubClassID"));
                    final int AttendanceID = cursor.getInt(cursor.getColumnIndex("AttendanceID"));
                    final int PublicAttendanceID = cursor.getInt(cursor.getColumnIndex("PublicAttendanceID"));
                    final String AttendanceDate = cursor.getString(cursor.getColumnIndex("A_date"));
                    final String UDate = cursor.getString(cursor.getColumnIndex("UDate"));


                    List<StdAttendanc> stdAttendancList = new ArrayList<>();

                    // Student rows belonging to this header; each becomes a StdAttendanc built
                    // from StdID, Attend and Notes.
                    Cursor TempCurror = dbManager.getStudentAttend(AttendanceID);

                    if (TempCurror != null && TempCurror.getCount() > 0) {

                        TempCurror.moveToFirst();
                        do {
                            int StdID = TempCurror.getInt(TempCurror.getColumnIndex("StdID"));
                            int Attend = TempCurror.getInt(TempCurror.getColumnIndex("Attend"));
                            String Notes = TempCurror.getString(TempCurror.getColumnIndex("Notes"));

                            // Null notes become an empty string so Gson, which skips null fields
                            // by default, still writes a Notes entry for every student.
                            if (Notes == null) Notes = "";

                            StdAttendanc stdAttendanc = new StdAttendanc(StdID, Attend, Notes);
                            stdAttendancList.add(stdAttendanc);

                        } while (TempCurror.moveToNext());


                        // The list is embedded as a JSON string rather than a nested array, so
                        // StudentsAttendance arrives as text such as "[{...},{...}]" for two
                        // students.
                        String StudentsAttendance = new Gson().toJson(stdAttendancList);

                        final JSONObject Main_Json = new JSONObject();
                        try {
                            // MySystemLang and AppType are fixed at "0" and "1" for every request;
                            // the other keys copy the header row and the caller's ids.
                            Main_Json.put("MySystemLang", "0");
                            Main_Json.put("DbName", DbName);
                            Main_Json.put("AppType", "1");
                            Main_Json.put("AttendanceID", AttendanceID);
                            Main_Json.put("PublicAttendanceID", PublicAttendanceID);
                            Main_Json.put("SubClassID", Sub_Class_Id);
                            Main_Json.put("AttendanceDate", AttendanceDate);
                            Main_Json.put("UserID", UserID);
                            Main_Json.put("TeacherID", TeacherID);
                            Main_Json.put("UDate", UDate);
                            Main_Json.put("StudentsAttendance", StudentsAttendance);
                            // The thread only checks connectivity and enqueues the request; Volley
                            // delivers the reply later through its own queue.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    UpdateAttendenceInfo(Main_Json);
                                }
                            }).start();

                        } catch (JSONException err) {
                            // A put failure drops only this header; the loop continues with the
                            // next one.
                            err.printStackTrace();

                        }

                    }
                    // Closed whether or not it had rows, since a cursor with zero rows is still
                    // open.
                    if (TempCurror != null) TempCurror.close();

                } while (cursor.moveToNext());
            }
            if (cursor != null) cursor.close();


        } catch (Exception e) {

            // Any exception abandons the remaining headers and is recorded with code CE01.
            Log.i(TAG, "SyncAttendence: " + e.getMessage());

            ErrorCode = "CE01";

            DbManager
                    .getInstance(context)
                    .insertCatchLog(TAG, ErrorCode, e.getMessage() + " Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
        }
    }

    /**
     * Same steps as SyncAttendence but without a date or sub-class filter, so every header
     * returned by the one-argument query is uploaded; failures record CE02.
     */
    public void syncAttendence(final int TeacherID, final int UserID, String DbName) {
        try {
            Cursor cursor = dbManager.getStudentAttendForSync(1);

            if (cursor != null && cursor.getCount() > 0) {

                cursor.moveToFirst();

                do {
                    final int Sub_Class_Id = cursor.getInt(cursor.getColumnIndex("SubClassID"));
                    final int AttendanceID = cursor.getInt(cursor.getColumnIndex("AttendanceID"));
                    final int PublicAttendanceID = cursor.getInt(cursor.getColumnIndex("PublicAttendanceID"));
                    final String AttendanceDate = cursor.getString(cursor.getColumnIndex("A_date"));
                    final String UDate = cursor.getString(cursor.getColumnIndex("UDate"));


                    List<StdAttendanc> stdAttendancList = new ArrayList<>();

                    Cursor TempCurror = dbManager.getStudentAttend(AttendanceID);

                    if (TempCurror != null && TempCurror.getCount() > 0) {

                        TempCurror.moveToFirst();
                        do {
                            int StdID = TempCurror.getInt(TempCurror.getColumnIndex("StdID"));
                            int Attend = TempCurror.getInt(TempCurror.getColumnIndex("Attend"));
                            String Notes = TempCurror.getString(TempCurror.getColumnIndex("Notes"));

                            if (Notes == null) Notes = "";

                            StdAttendanc stdAttendanc = new StdAttendanc(StdID, Attend, Notes);
                            stdAttendancList.add(stdAttendanc);

                        } while (TempCurror.moveToNext());


                        String StudentsAttendance = new Gson().toJson(stdAttendancList);

                        final JSONObject Main_Json = new JSONObject();
                        try {
                            Main_Json.put("MySystemLang", "0");
                            Main_Json.put("DbName", DbName);
                            Main_Json.put("AppType", "1");
                            Main_Json.put("AttendanceID", AttendanceID);
                            Main_Json.put("PublicAttendanceID", PublicAttendanceID);
                            Main_Json.put("SubClassID", Sub_Class_Id);
                            Main_Json.put("AttendanceDate", AttendanceDate);
                            Main_Json.put("UserID", UserID);
                            Main_Json.put("TeacherID", TeacherID);
                            Main_Json.put("UDate", UDate);
                            Main_Json.put("StudentsAttendance", StudentsAttendance);
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    UpdateAttendenceInfo(Main_Json);
                                }
                            }).start();

                        } catch (JSONException err) {
                            err.printStackTrace();

                        }

                    }
                    if (TempCurror != null) TempCurror.close();

                } while (cursor.moveToNext());
            }
            if (cursor != null) cursor.close();


        } catch (Exception e) {

            Log.i(TAG, "syncAttendence: " + e.getMessage());

            ErrorCode = "CE02";

            DbManager
                    .getInstance(context)
                    .insertCatchLog(TAG, ErrorCode, e.getMessage() + " Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
        }
    }


    /**
     * Posts one attendance body. A reply with ResponseStatus SERIAL_SENT_SUCCESSFULLY and
     * ErrorCode 0000 stores the server's ids locally; any other reply, a Volley error, or no
     * network schedules the retry job instead. The method returns as soon as the request is
     * queued.
     */
    public void UpdateAttendenceInfo(JSONObject Main_Json) {
        try {


            if (checkNetworkConnection()) {

                JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST, "https://203.0.113.1:2979/myschool_connect/teachers/teacher_set_attendance.php", Main_Json,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {

                                    // getString throws JSONException if either key is missing,
                                    // which lands in the CE03 catch without scheduling a retry.
                                    String ResponseStatus = response.getString("ResponseStatus");
                                    // This local shadows the static ErrorCode only inside the try
                                    // block; the catch below assigns the static field.
                                    String ErrorCode = response.getString("ErrorCode");


                                    if (ResponseStatus.equals("SERIAL_SENT_SUCCESSFULLY") && ErrorCode.equals("0000")) {

                                        // The ids come back as strings and are parsed to ints
                                        // before being written back.
                                        final int AttendanceID = Integer.parseInt(response.getString("AttendanceID"));
                                        final int PublicAttendanceID = Integer.parseInt(response.getString("PublicAttendanceID"));

                                        // Links the local AttendanceID to the server's
                                        // PublicAttendanceID, passing 0 where the sync query
                                        // passed 1.
                                        dbManager.updateAattendence(AttendanceID, PublicAttendanceID, 0);
                                    } else {

                                        // The retry job is only built on API 24 and later; on
                                        // older devices no job is scheduled.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                            ComponentName componentName = new ComponentName(context, AllSyncJobService.class);
                                            // Fixed id 1121 is shared by all three scheduling
                                            // sites; scheduling again with the same id replaces
                                            // the pending job rather than adding another.
                                            JobInfo.Builder builder = new JobInfo.Builder(1121, componentName);
                                            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
                                            // Persisted so the job survives a reboot, which
                                            // requires the RECEIVE_BOOT_COMPLETED permission.
                                            builder.setPersisted(true);
                                            jobInfo = builder.build();

                                            jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                                            jobScheduler.schedule(jobInfo);
                                        }

                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Log.i(TAG, "onResponse: " + e.getMessage());

                                    ErrorCode = "CE03";

                                    DbManager
                                            .getInstance(context)
                                            .insertCatchLog(TAG, ErrorCode, e.getMessage() + " Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
                                }

                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        try {

                            // A short toast tells the user the send failed before the retry job is
                            // scheduled.
                            Toast.makeText(context, "عفوا حدث خطأ ارجو المحاولة مرة اخرى", Toast.LENGTH_SHORT).show();

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                ComponentName componentName = new ComponentName(context, AllSyncJobService.class);
                                JobInfo.Builder builder = new JobInfo.Builder(1121, componentName);
                                builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
                                builder.setPersisted(true);
                                jobInfo = builder.build();

                                jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                                jobScheduler.schedule(jobInfo);
                            }

                        } catch (Exception e) {

                            Log.i(TAG, "onErrorResponse: " + e.getMessage());

                            // Only failures while scheduling the job reach here, recorded as CE04.
                            ErrorCode = "CE04";

                            DbManager
                                    .getInstance(context)
                                    .insertCatchLog(TAG, ErrorCode, e.getMessage() + " Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
                        }
                    }
                });
                // Queued on the app-wide queue from MySingleton; the listeners above run when
                // Volley finishes.
                MySingleton.getmInstance(context).addToRequestQueue(objectRequest);
            } else {

                // No active network, so the method goes straight to the retry job, which waits for
                // any network type before running.
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        ComponentName componentName = new ComponentName(context, AllSyncJobService.class);
                        JobInfo.Builder builder = new JobInfo.Builder(1121, componentName);
                        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
                        builder.setPersisted(true);
                        jobInfo = builder.build();

                        jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                        jobScheduler.schedule(jobInfo);
                    }
                } catch (Exception e) {
                    Log.i(TAG, "UpdateAttendenceInfo: " + e.getMessage());

                    ErrorCode = "CE05";

                    DbManager
                            .getInstance(context)
                            .insertCatchLog(TAG, ErrorCode, e.getMessage() + " Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
                }


            }

        } catch (Exception e) {

            // Outer catch for failures while building or queuing the request, recorded as CE06.
            Log.i(TAG, "UpdateAttendenceInfo: " + e.getMessage());

            ErrorCode = "CE06";

            DbManager
                    .getInstance(context)
                    .insertCatchLog(TAG, ErrorCode, e.getMessage() + " Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
        }


    }


    /**
     * Reports whether an active network exists and is connected. A null active network info gives
     * false, and any exception is logged as CE07 and also gives false.
     */
    public boolean checkNetworkConnection() {
        boolean isConnected = false; // Initial Value
        try {

            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            if (activeNetwork != null && activeNetwork.isConnected())
                isConnected = true;
        } catch (Exception e) {
            Log.i(TAG, "checkNetworkConnection: " + e.getMessage());

            ErrorCode = "CE07";

            DbManager
                    .getInstance(context)
                    .insertCatchLog(TAG, ErrorCode, e.getMessage() + " Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
        }

        return isConnected;
    }
}
