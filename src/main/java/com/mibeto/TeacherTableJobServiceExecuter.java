/*
 * Downloads the teacher's weekly timetable from the school server and replaces the locally stored
 * timetable with it, as a background task for a job service. getTimeTable checks connectivity,
 * sends a JSON POST through the shared Volley queue and returns at once. The reply is processed on
 * a new thread, which decodes each lesson, looks up its school name in the local database, stores
 * the rows and the week's start and end days, and then shows a notification that opens
 * TeacherTable. Every path ends in onRequestDone, and parse failures also stop
 * TeacherTableService.
 */
package com.mibeto;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.mibeto.Services.TeacherTableService;
import com.mibeto.Uitlity.AppConst;
import com.mibeto.Uitlity.Notification;
import com.mibeto.it.teachers.DbManager;
import com.mibeto.it.teachers.MySingleton;
import com.mibeto.it.teachers.TeacherTable;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeacherTableJobServiceExecuter extends AsyncTask<Void, Void, String> {


    Context context;
    DbManager dbManager;
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    int PRIVATE_MODE = Context.MODE_PRIVATE;
    private static final String PREF_NAME = "MySchoolapp";
    private static final String REG_TOKEN = "REG_TOKEN";
    private static final String REG_UPDATED = "UPDATED";

    String db_name;
    String staffID;

    /**
     * Static and shared by all instances; it holds only the code of the latest failure.
     */
    static String ErrorCode = "CE00";
    static final String TAG = "TeacherTableJobServiceExecuter";

    public TeacherTableJobServiceExecuter(Context context) {
        this.context = context;
        dbManager = DbManager.getInstance(context);
    }

    public TeacherTableJobServiceExecuter(Context context, String db_name, String staffID) {
        this.context = context;
        this.db_name = db_name;
        this.staffID = staffID;
        dbManager = DbManager.getInstance(context);
    }


    @Override
    protected String doInBackground(Void... voids) {
        try {
            // Only sends the request; the reply is handled later, so completion is reported
            // through onRequestDone rather than by this return.
            getTimeTable(db_name, staffID);
        } catch (Exception ce) {
            Log.i(TAG, "doInBackground: " + ce.getMessage());
            ErrorCode = "CE01";
            dbManager.insertCatchLog(TAG, ErrorCode, ce.getMessage() + " Line : " + AppConst.stackTraceDetails(ce.getStackTrace()));

        }
        return "Student Data Job Service";
    }


    //جلب جدول المعلم الاسبوعي
    public void getTimeTable(final String dbName, final String staffID) {
        try {
            if (checkNetworkConnection()) {

                // The body is sent as JSON. Building it throws JSONException only in unusual
                // cases, which is handled by the catch that logs CE05.
                JSONObject postData = new JSONObject();
                try {
                    postData.put("MainJsonChoice", "getTeacherTimeTable");
                    postData.put("DbName", dbName);
                    postData.put("TeacherID", staffID);
                    postData.put("AppType", "1");

                    JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://203.0.113.10:2979/myschool_connect/teachers/teacher_get_timeTable.php", postData, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(final JSONObject response) {

                            // The reply is parsed and written to the database on a separate
                            // thread, so the many inserts do not run on the thread that delivers
                            // the Volley reply.
                            Thread thread = new Thread(new Runnable() {
                                @Override
                                public void run() {

                                    try {
                                        String errorCode = response.getString("ErrorCode");
                                        // Only "0000" is treated as success; any other code leaves
                                        // the stored timetable as it is and goes straight to
                                        // onRequestDone.
                                        if (errorCode.equals("0000")) {
                                            JSONArray jsonArray = response.getJSONArray("TimeTable");
                                            if (jsonArray != null && jsonArray.length() > 0) {
                                                // Runs only when the timetable is non-empty and
                                                // before any insert, so an empty reply never clears
                                                // the old table.
                                                dbManager.DeleteStdy_Tables();
                                                for (int t = 0; t < jsonArray.length(); t++) {
                                                    JSONObject jsonObject2 = jsonArray.getJSONObject(t);

                                                    String lessonNo = jsonObject2.getString("LessonNo");
                                                    String weekDay = jsonObject2.getString("WeekDay");
                                                    String subClassID = jsonObject2.getString("SubClassID");
                                                    String classID = jsonObject2.getString("ClassID");
                                                    String subjectID = jsonObject2.getString("SubjectID");
                                                    String staffSubjectID = jsonObject2.getString("StaffSubjectID");

                                                    String subClassName = jsonObject2.getString("SubClassName");
                                                    byte[] arr = android.util.Base64.decode(subClassName, Base64.DEFAULT);
                                                    subClassName = new String(arr, "UTF-8");

                                                    String subjectName = jsonObject2.getString("SubjectName");
                                                    byte[] arr2 = android.util.Base64.decode(subjectName, Base64.DEFAULT);
                                                    subjectName = new String(arr2, "UTF-8");

                                                    String className = jsonObject2.getString("ClassName");
                                                    byte[] arr3 = android.util.Base64.decode(className, Base64.DEFAULT);
                                                    className = new String(arr3, "UTF-8");

                                                    String schoolID = jsonObject2.getString("SchoolID");
                                                    // Looks up the name locally by SchoolID for every
                                                    // lesson row; an unknown ID yields an empty name
                                                    // rather than an error.
                                                    String schoolName = getSchoolName(Integer.parseInt(schoolID));

                                                    // The staff ID comes from the request parameter, not
                                                    // from the row. A non-numeric field throws
                                                    // NumberFormatException, which neither catch below
                                                    // handles.
                                                    dbManager.insertStdy_Tables(Integer.parseInt(weekDay), Integer.parseInt(lessonNo),
                                                            subjectName, subClassName, Integer.parseInt(staffID), className,
                                                            Integer.parseInt(subClassID), Integer.parseInt(classID), Integer.parseInt(subjectID),
                                                            Integer.parseInt(staffSubjectID), schoolName, Integer.parseInt(schoolID));
                                                }
                                                // The week bounds are read only after every lesson
                                                // was stored, so a parse failure in the loop leaves
                                                // them unchanged.
                                                String WeekStartDay = response.getString("WeekStartDay");
                                                String WeekEndDay = response.getString("WeekEndDay");
                                                dbManager.updateAccount(Integer.parseInt(WeekStartDay), Integer.parseInt(WeekEndDay));
                                                // The notification is shown only after a non-empty
                                                // timetable has been fully stored.
                                                Notification notification = new Notification(context);
                                                notification.DisplasyNotification("جدول المعلم ", "تم تحديث جدول المعلم ", new Intent(context, TeacherTable.class));
                                            }
                                        }
                                    } catch (JSONException e) {
                                        Log.i(TAG, "run: " + e.getMessage());
                                        ErrorCode = "CE02";
                                        dbManager.insertCatchLog(TAG, ErrorCode, e.getMessage() + " Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
                                        // On a parse failure the service is stopped, but
                                        // onRequestDone below still runs.
                                        context.stopService(new Intent(context, TeacherTableService.class));
                                    } catch (UnsupportedEncodingException e) {
                                        context.stopService(new Intent(context, TeacherTableService.class));
                                        Log.i(TAG, "run: " + e.getMessage());
                                        ErrorCode = "CE03";
                                        dbManager.insertCatchLog(TAG, ErrorCode, e.getMessage() + " Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
                                    }
                                    // Runs after success, after an empty or non-"0000" reply, and
                                    // after either caught exception.
                                    onRequestDone();
                                }

                            });
                            thread.start();
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Server and network errors end the job without logging.
                            onRequestDone();
                        }
                    });
                    MySingleton.getmInstance(context).addToRequestQueue(request);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.i(TAG, "getTimeTable: " + e.getMessage());
                    ErrorCode = "CE05";
                    dbManager.insertCatchLog(TAG, ErrorCode, e.getMessage() + " Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
                    // Building the request failed, so nothing was queued; the service is stopped
                    // and the job is finished here.
                    context.stopService(new Intent(context, TeacherTableService.class));
                    onRequestDone();
                }
            } else {
                onRequestDone();
            }
        } catch (Exception e) {
            Log.i(TAG, "getTimeTable: " + e.getMessage());
            ErrorCode = "CE06";
            dbManager.insertCatchLog(TAG, ErrorCode, e.getMessage() + " Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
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
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isConnected();
        } catch (Exception e) {
            Log.i(TAG, "checkNetworkConnection: " + e.getMessage());
            ErrorCode = "CE07";
            dbManager.insertCatchLog(TAG, ErrorCode, e.getMessage() + " Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
        }
        return false;
    }


    /**
     * Returns the SchoolName of the first matching row from DbManager.getSchool. It returns an
     * empty string when the cursor is null or empty, or when the lookup throws (logged as CE08).
     */
    private String getSchoolName(int id) {
        String SchoolName = "";
        try {
            Cursor cursor = dbManager.getSchool(id);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    // getColumnIndex gives -1 when there is no SchoolName column, and getString
                    // then throws; that exception lands in the catch below.
                    SchoolName = cursor.getString(cursor.getColumnIndex("SchoolName"));
                }
            }
        } catch (Exception e) {
            Log.i(TAG, "getSchoolName: " + e.getMessage());
            ErrorCode = "CE08";
            dbManager.insertCatchLog(TAG, ErrorCode, e.getMessage() + " Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
        }
        return SchoolName;
    }

}
