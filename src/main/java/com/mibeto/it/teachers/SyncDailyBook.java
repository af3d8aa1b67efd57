/*
 * Collects daily book rows marked for sync in the local database, sends them to a remote endpoint
 * in one JSON request, and writes the ids the server assigns back to the local rows. Either
 * syncDailyBook overload reads the cursor into dailybookModel objects, serializes them with Gson,
 * wraps them with user and database fields, and starts a background thread that calls
 * UpdateDailyBookInfo. That method posts the payload through Volley when checkNetworkConnection
 * reports a connection. On a rejected reply, a Volley error or no connection, it schedules a
 * persisted AllSyncJobService job, but only on API 24 and above. Failures are logged and stored
 * through DbManager.insertCatchLog, tagged with the shared static ErrorCode.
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

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.mibeto.Services.AllSyncJobService;
import com.mibeto.Uitlity.AppConst;
import com.mibeto.it.teachers.db.DbProvider;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncDailyBook {
    static final String TAG = "SyncDailyBook";
    /**
     * Overwritten each time a retry job is built, so it holds only the most recent one;
     * jobScheduler below is reassigned the same way.
     */
    private JobInfo jobInfo;
    private JobScheduler jobScheduler;
    private Context context;
    /**
     * Static, so every instance and thread shares it. Each catch block overwrites it just before
     * logging, so it holds only the code of the latest failure.
     */
    static String ErrorCode = "CE00";
    DbManager dbManager;

    public SyncDailyBook(Context context) {
        this.context = context;
        // Kept for queries and updates, while the catch blocks fetch
        // DbManager.getInstance(context) again rather than using this field.
        dbManager = DbManager.getInstance(context);
    }

    /**
     * Catches errors per row: a row whose column lookup or read throws is logged under CE01 and
     * skipped, and the remaining rows are still collected and sent. Unlike the four-argument
     * overload, it adds no top-level SchoolID.
     */
    public void syncDailyBook(int TeacherID, int UserID, String DbName) {

        try {
            Cursor cursor = dbManager.getDailly_TablesForSync(1);
            List<dailybookModel> dailybookModels = new ArrayList<>();
            // A null or empty cursor sends nothing and schedules no retry job.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    try {
                        // getColumnIndex returns -1 for a missing column, and reading index -1
                        // throws, which lands in the per-row catch below.
                        int Id = cursor.getInt(cursor.getColumnIndex("id"));
                        int PublicDailybookID = cursor.getInt(cursor.getColumnIndex("PublicDailybookID"));
                        int subclass_id = cursor.getInt(cursor.getColumnIndex("subclass_id"));
                        int class_id = cursor.getInt(cursor.getColumnIndex("class_id"));
                        int SubjectID = cursor.getInt(cursor.getColumnIndex("SubjectID"));
                        String Note = cursor.getString(cursor.getColumnIndex("Note"));
                        String Ddate = cursor.getString(cursor.getColumnIndex("Ddate"));
                        String DeleteDate = cursor.getString(cursor.getColumnIndex("DeleteDate"));
                        int DUserID = cursor.getInt(cursor.getColumnIndex("DUserID"));
                        int SchoolID = cursor.getInt(cursor.getColumnIndex("SchoolID"));
                        // A null Note becomes an empty string, so the field is always sent; Gson
                        // by default leaves null fields out of its output, so a null DeleteDate is
                        // simply absent.
                        Note = Note == null ? "" : Note;
                        dailybookModels.add(new dailybookModel(Id, class_id, subclass_id, SubjectID, Note, PublicDailybookID, DUserID, DeleteDate, SchoolID, Ddate));
                    } catch (Exception e) {
                        Log.i(TAG, "syncDailyBook: " + e.getMessage());
                        ErrorCode = "CE01";
                        DbManager.getInstance(context).insertCatchLog(TAG, ErrorCode, e.getMessage() + " Line : " + AppConst.stackTraceDetails(e.getStackTrace()));

                    }
                } while (cursor.moveToNext());
                Gson gson = new Gson();
                // Produces a JSON array in text form; for two collected rows this is a string like
                // "[{...},{...}]", holding one object per model.
                String DairyBook = gson.toJson(dailybookModels);

                JSONObject Main_Json = new JSONObject();

                try {
                    Main_Json.put("MySystemLang", "0");
                    Main_Json.put("DbName", DbName);
                    Main_Json.put("AppType", "1");
                    Main_Json.put("UserID", UserID);
                    Main_Json.put("TeacherID", TeacherID);
                    // Put as a String, so the request body carries DailyBook as a quoted JSON text
                    // value rather than a nested array.
                    Main_Json.put("DailyBook", DairyBook);
                    Log.i("msg", Main_Json.toString());

                    // The upload runs on its own thread and this method returns without waiting.
                    // The rows are already copied into the list, so closing the cursor afterwards
                    // does not affect the request.
                    Thread t1 = new Thread(new Runnable() {
                        public void run() {
                            try {
                                UpdateDailyBookInfo(Main_Json);
                            } catch (Exception e) {
                                Log.i(TAG, "run: " + e.getMessage());
                                ErrorCode = "CE02";
                                DbManager.getInstance(context).insertCatchLog(TAG, ErrorCode, e.getMessage() + " Line : " + AppConst.stackTraceDetails(e.getStackTrace()));

                            }

                        }
                    });
                    t1.start();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (cursor != null) {
                cursor.close();
            }

        } catch (Exception e) {
            Log.i(TAG, "syncDailyBook: " + e.getMessage());
            ErrorCode = "CE03";
            DbManager.getInstance(context).insertCatchLog(TAG, ErrorCode, e.getMessage() + " Line : " + AppConst.stackTraceDetails(e.getStackTrace()));

        }


    }

    /**
     * Unlike the three-argument overload, it has no per-row catch: one failing row aborts the
     * whole batch, nothing is sent, and the outer catch logs CE05. It also sends SchoolId as a
     * top-level field, separate from each row's own SchoolID.
     */
    public void syncDailyBook(int TeacherID, int SchoolId, int UserID, String DbName) {

        try {
            Cursor cursor = dbManager.getDailly_TablesForSync(1);
            List<dailybookModel> dailybookModels = new ArrayList<>();
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();

                do {

                    int Id = cursor.getInt(cursor.getColumnIndex("id"));
                    int PublicDailybookID = cursor.getInt(cursor.getColumnIndex("PublicDailybookID"));
                    int subclass_id = cursor.getInt(cursor.getColumnIndex("subclass_id"));
                    int class_id = cursor.getInt(cursor.getColumnIndex("class_id"));
                    int SubjectID = cursor.getInt(cursor.getColumnIndex("SubjectID"));
                    String Note = cursor.getString(cursor.getColumnIndex("Note"));
                    String Ddate = cursor.getString(cursor.getColumnIndex("Ddate"));
                    String DeleteDate = cursor.getString(cursor.getColumnIndex("DeleteDate"));
                    int DUserID = cursor.getInt(cursor.getColumnIndex("DUserID"));
                    int SchoolID = cursor.getInt(cursor.getColumnIndex("SchoolID"));
                    Note = Note == null ? "" : Note;
                    dailybookModels.add(new dailybookModel(Id, class_id, subclass_id, SubjectID, Note, PublicDailybookID, DUserID, DeleteDate, SchoolID, Ddate));

                } while (cursor.moveToNext());
                cursor.close();
                Gson gson = new Gson();
                String DairyBook = gson.toJson(dailybookModels);

                JSONObject Main_Json = new JSONObject();

                try {
                    Main_Json.put("MySystemLang", "0");
                    Main_Json.put("DbName", DbName);
                    Main_Json.put("AppType", "1");
                    Main_Json.put("SchoolID", SchoolId);
                    Main_Json.put("UserID", UserID);
                    Main_Json.put("TeacherID", TeacherID);
                    Main_Json.put("DailyBook", DairyBook);
                    Log.i("Main_Json", Main_Json.toString());

                    Thread t1 = new Thread(new Runnable() {
                        public void run() {
                            // Needs no catch here because UpdateDailyBookInfo catches and logs its
                            // own exceptions.
                            UpdateDailyBookInfo(Main_Json);
                        }
                    });
                    t1.start();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (cursor != null) {
                cursor.close();
            }

        } catch (Exception e) {
            Log.i(TAG, "syncDailyBook: " + e.getMessage());
            ErrorCode = "CE05";
            DbManager.getInstance(context).insertCatchLog(TAG, ErrorCode, e.getMessage() + " Line : " + AppConst.stackTraceDetails(e.getStackTrace()));

        }


    }

    /**
     * Sends the prepared payload and, on success, stores the server ids against the local rows;
     * every other outcome leads to the same job-scheduling block. It runs on the thread started by
     * syncDailyBook, while the Volley callbacks run later on whatever thread the request queue
     * delivers to.
     */
    public void UpdateDailyBookInfo(JSONObject arguments) {
        try {
            if (checkNetworkConnection()) {
                final String url_set_dailyBook = "https://203.0.113.10:2979/myschool_connect/teachers/teacher_set_dailyBook.php";
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                        (Request.Method.POST, url_set_dailyBook, arguments, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                Log.i("msgRes", response.toString());
                                try {


                                    String Status = response.getString("ResponseStatus");
                                    // This local shadows the static ErrorCode only inside the try
                                    // block; the assignment in the catch below writes the static
                                    // field.
                                    String ErrorCode = response.getString("ErrorCode");
                                    // Both checks must pass. A reply with the success status but
                                    // ErrorCode "0001", for example, goes to the retry branch, and
                                    // no local row is updated.
                                    if (Status.equals("SERIAL_SENT_SUCCESSFULLY") && ErrorCode.equals("0000")) {
                                        JSONArray dailyBookArray = response.getJSONArray("DailyBook");
                                        for (int i = 0; i < dailyBookArray.length(); i++) {
                                            JSONObject dailyBookRow = (JSONObject) dailyBookArray.get(i);
                                            // The ids arrive as strings and are parsed, so "15"
                                            // becomes 15. Each local DailyBookID is paired with
                                            // its server PublicDailyBookID, and
                                            // updateDailyy_Tables is passed 0 as its middle
                                            // argument.
                                            int ID = Integer.parseInt(dailyBookRow.getString("DailyBookID"));
                                            int PublicDailyBookID = Integer.parseInt(dailyBookRow.getString("PublicDailyBookID"));
                                            dbManager.updateDailyy_Tables(ID, 0, PublicDailyBookID);
                                            // Fires once per returned row, not once per batch, so
                                            // observers of CONTENT_URI_1 may be notified several
                                            // times for one reply.
                                            context.getContentResolver().notifyChange(DbProvider.CONTENT_URI_1, null);
                                        }

                                    } else {
                                        // Below API 24 no job is scheduled, and the rows are sent
                                        // again only when syncDailyBook is next called.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                            ComponentName componentName = new ComponentName(context,
                                                    AllSyncJobService.class);
                                            // The same fixed job id is used at all three
                                            // scheduling sites. JobScheduler.schedule replaces a
                                            // pending job with the same id, so repeated failures
                                            // leave a single job, which waits for any network and
                                            // survives reboot because it is persisted.
                                            JobInfo.Builder builder = new JobInfo.Builder(1121, componentName).setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
                                            builder.setPersisted(true);
                                            jobInfo = builder.build();
                                            jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                                            jobScheduler.schedule(jobInfo);
                                        }

                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    ErrorCode = "CE06";
                                    DbManager.getInstance(context).insertCatchLog(TAG, ErrorCode, e.getMessage() + " Line : " + AppConst.stackTraceDetails(e.getStackTrace()));

                                }

                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {

                                // Volley calls this for network failures, timeouts and HTTP error
                                // statuses. All of these lead to the same retry job as a rejected
                                // reply.
                                Log.i("RRRRR", error + "");
                                try {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        ComponentName componentName = new ComponentName(context,
                                                AllSyncJobService.class);
                                        JobInfo.Builder builder = new JobInfo.Builder(1121, componentName).setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
                                        builder.setPersisted(true);
                                        jobInfo = builder.build();
                                        jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                                        jobScheduler.schedule(jobInfo);
                                    }

                                } catch (Exception e) {
                                    Log.i(TAG, "onErrorResponse: " + e.getMessage());
                                    ErrorCode = "CE07";
                                    DbManager.getInstance(context).insertCatchLog(TAG, ErrorCode, e.getMessage() + " Line : " + AppConst.stackTraceDetails(e.getStackTrace()));

                                }

                            }
                        }
                );

                MySingleton.getmInstance(context).addToRequestQueue(jsonObjectRequest);
            } else {
                // With no connection, no request is built. The job is scheduled instead and runs
                // once the system sees any network.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    ComponentName componentName = new ComponentName(context,
                            AllSyncJobService.class);
                    JobInfo.Builder builder = new JobInfo.Builder(1121, componentName).setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
                    builder.setPersisted(true);
                    jobInfo = builder.build();
                    jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                    jobScheduler.schedule(jobInfo);
                }
            }

        } catch (Exception e) {
            Log.i(TAG, "UpdateDailyBookInfo: " + e.getMessage());
            ErrorCode = "CE08";
            DbManager.getInstance(context).insertCatchLog(TAG, ErrorCode, e.getMessage() + " Line : " + AppConst.stackTraceDetails(e.getStackTrace()));

        }
    }

    /**
     * Returns true only when an active network exists and reports itself connected. A missing
     * network or any exception while querying gives false, so UpdateDailyBookInfo takes its
     * scheduling branch.
     */
    public boolean checkNetworkConnection() {
        boolean isConnected = false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // null when there is no active network
            NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnected()) {
                isConnected = true;
            }
        } catch (Exception e) {
            Log.i(TAG, "checkNetworkConnection: " + e.getMessage());
            ErrorCode = "CE09";
            DbManager.getInstance(context).insertCatchLog(TAG, ErrorCode, e.getMessage() + " Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
        }
        return isConnected;
    }
}
