/*
 * Fetches one teacher's data from the school server in a single POST and writes it into the local
 * database through DbManager. doInBackground calls getTimeTable, which checks connectivity, builds
 * a Volley StringRequest whose form parameters come from getParams, and queues it through
 * MySingleton. All parsing happens later, in the response listener. The reply is a JSON array
 * whose numbered elements each carry an ErrorCode and one section: students, time table, daily
 * book, student behaviours, behaviours and exams. A section is written only when its code is
 * "0000" and it has rows, and getSchoolName fills in a school name for each time-table row.
 */
package com.mibeto;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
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

/**
 * Runs its one job off the main thread. The String result is a fixed label and says nothing about
 * the outcome, because the reply arrives later through Volley callbacks.
 */
public class TimeTableJobServiceExecuterOld extends AsyncTask<Void, Void, String> {
    /**
     * Used to reach DbManager, the connectivity service and the request queue, including from
     * inside the request callbacks.
     */
    Context context;
    static final String TAG = "TimeTableJobServiceExecuterOld";
    /**
     * Set only by the three-argument constructor. Time-table and daily-book rows are stored under
     * staffID, which is parsed with Integer.parseInt, so it must be numeric text.
     */
    String db_name,staffID;
    DbManager dbManager;
    private static final String PREF_NAME = "MySchoolapp";
    private static final String REG_UPDATED = "UPDATED";
    private static final String REG_TOKEN = "REG_TOKEN";
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    int PRIVATE_MODE = 0;
    /**
     * Static, so one value is shared by every instance. Each catch block overwrites it with its
     * own code (CE01 to CE06) just before logging, so it holds only the last code set.
     */
    static String ErrorCode = "CE00";

    /**
     * Leaves db_name and staffID null, so doInBackground passes nulls to getTimeTable.
     */
    public TimeTableJobServiceExecuterOld(Context context) {
        this.context = context;
        dbManager = DbManager.getInstance(context);
    }

    /**
     * Stores the database name and staff id that doInBackground later hands to getTimeTable.
     */
    public TimeTableJobServiceExecuterOld(Context context, String db_mName, String staffId) {
        this.context = context;
        this.db_name = db_mName;
        this.staffID = staffId;
        dbManager = DbManager.getInstance(context);
    }

    @Override
    protected String doInBackground(Void... voids) {
        try {
            // Returns as soon as the request is queued. The database writes happen afterwards, on
            // whatever thread Volley delivers responses to, not inside this background call.
            getTimeTable(db_name, staffID);
        } catch (Exception e) {
            Log.i(TAG, "doInBackground: " + e.getMessage());
            // Assigns the static field through the instance, so the change is seen by every
            // instance.
            this.ErrorCode = "CE01";
            DbManager.getInstance(context).insertCatchLog(TAG, ErrorCode, e.getMessage() + " Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
        }
        // The same label comes back whether the request was sent, skipped while offline, or
        // failed.
        return "Student Data Job Service";
    }

    /**
     * Sends DbName and staffId to the server and registers the listener that stores the reply. The
     * two parameters are captured by getParams and by the time-table and daily-book inserts.
     */
    public void getTimeTable(String DbName, String staffId) {
        try {
            // When no connected network is found, nothing is sent or logged and the method
            // returns.
            if (checkNetworkConnection()) {
                StringRequest request = new StringRequest(Request.Method.POST, "https://203.0.113.10:2979/myschool_connect/teachers/app-getMobileData_dev.php",
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    // The reply must be a JSON array with at least eight elements.
                                    // Positions 1 to 7 are read by index, so the server has to
                                    // keep that order. A shorter array throws JSONException, which
                                    // is caught below, and nothing is written. Position 2 holds
                                    // the time table even though its variable is named
                                    // responseObj.
                                    JSONArray jResponse = new JSONArray(response);
                                    JSONObject responseObjStudents = (JSONObject) jResponse.get(1);
                                    JSONObject responseObj = (JSONObject) jResponse.get(2);
                                    JSONObject responseObjDaliyBook = (JSONObject) jResponse.get(3);
                                    JSONObject responseObjStudentBehaviours = (JSONObject) jResponse.get(4);
                                    JSONObject responseObjBehaviours = (JSONObject) jResponse.get(5);
                                    JSONObject responseObjExams = (JSONObject) jResponse.get(6);
                                    JSONObject responseObjExamsResults = (JSONObject) jResponse.get(7);
                                    // Each array stays null unless its section's ErrorCode equals
                                    // "0000". A null array skips that section's write block, so
                                    // the table keeps its current rows.
                                    JSONArray jResultStudent = null, jResultDailyBook = null, jResultTimeTable = null, jResultStudentBehaviours = null, jResultBehaviours = null, jResultExams = null;
                                    // getString throws JSONException when the ErrorCode key is
                                    // missing. That aborts the whole reply, not just this section.
                                    if (responseObjStudents.getString("ErrorCode").equals("0000")) {
                                        jResultStudent = responseObjStudents.getJSONArray("Students");
                                    }
                                    if (responseObjDaliyBook.getString("ErrorCode").equals("0000")) {
                                        jResultDailyBook = responseObjDaliyBook.getJSONArray("DailyBook");
                                    }
                                    if (responseObj.getString("ErrorCode").equals("0000")) {
                                        jResultTimeTable = responseObj.getJSONArray("TimeTable");
                                    }
                                    if (responseObjStudentBehaviours.getString("ErrorCode").equals("0000")) {
                                        jResultStudentBehaviours = responseObjStudentBehaviours.getJSONArray("StudentBehaviors");
                                    }
                                    if (responseObjBehaviours.getString("ErrorCode").equals("0000")) {
                                        jResultBehaviours = responseObjBehaviours.getJSONArray("Behaviors");
                                    }
                                    if (responseObjExams.getString("ErrorCode").equals("0000")) {
                                        jResultExams = responseObjExams.getJSONArray("Exams");
                                    }
                                    // Names arrive Base64-encoded and are decoded as UTF-8, and
                                    // IDs are parsed as ints. A bad value stops the loop, but
                                    // students inserted before it stay, because no transaction
                                    // wraps the writes.
                                    if (jResultStudent != null && jResultStudent.length() > 0) {
                                        for (int i = 0; i < jResultStudent.length(); i++) {
                                            JSONObject jsonObject = (JSONObject) jResultStudent.get(i);
                                            String StudentID = jsonObject.getString("StudentID");
                                            byte[] StudentNamedata = Base64.decode(jsonObject.getString("StudentName"), Base64.DEFAULT);
                                            String StudentName = new String(StudentNamedata, "UTF-8");
                                            String SubClassID = jsonObject.getString("SubClassID");
                                            String RegStatus = jsonObject.getString("RegStatus");
                                            String Suspended = jsonObject.getString("Suspended");
                                            dbManager.insertStudent(Integer.parseInt(StudentID), Integer.parseInt(SubClassID), StudentName, RegStatus, Suspended);
                                        }
                                    }
                                    if (jResultTimeTable != null && jResultTimeTable.length() > 0) {
                                        // The old time table is cleared only when the reply has at
                                        // least one row, so an empty or failed section leaves the
                                        // previous table in place. Every row is then inserted
                                        // fresh.
                                        dbManager.DeleteStdy_Tables();
                                        for (int i = 0; i < jResultTimeTable.length(); i++) {
                                            JSONObject jsonObject = jResultTimeTable.getJSONObject(i);
                                            String LessonNo = jsonObject.getString("LessonNo");
                                            String WeekDay = jsonObject.getString("WeekDay");
                                            String SubClassID = jsonObject.getString("SubClassID");
                                            String ClassID = jsonObject.getString("ClassID");
                                            String SubjectID = jsonObject.getString("SubjectID");
                                            String StaffSubjectID = jsonObject.getString("StaffSubjectID");
                                            byte[] subClanamedata = Base64.decode(jsonObject.getString("SubClassName"), Base64.DEFAULT);
                                            String SubClassName = new String(subClanamedata, "UTF-8");
                                            byte[] subjNamedata = Base64.decode(jsonObject.getString("SubjectName"), Base64.DEFAULT);
                                            String SubjectName = new String(subjNamedata, "UTF-8");
                                            byte[] ClassNamedata = Base64.decode(jsonObject.getString("ClassName"), Base64.DEFAULT);
                                            String ClassName = new String(ClassNamedata, "UTF-8");
                                            String SchoolID = jsonObject.getString("SchoolID");
                                            // Looks up the school in the local database once per
                                            // row. An unknown school gives an empty name rather
                                            // than an error.
                                            String SchoolName = getSchoolName(Integer.parseInt(SchoolID));
                                            // The staff id from the request, not from the row, is
                                            // stored as the teacher for every lesson.
                                            dbManager.insertStdy_Tables(Integer.parseInt(WeekDay), Integer.parseInt(LessonNo), SubjectName, SubClassName, Integer.parseInt(staffId), ClassName, Integer.parseInt(SubClassID), Integer.parseInt(ClassID), Integer.parseInt(SubjectID), Integer.parseInt(StaffSubjectID), SchoolName, Integer.parseInt(SchoolID));

                                        }
                                    }
                                    if (jResultDailyBook != null && jResultDailyBook.length() > 0) {
                                        for (int i = 0; i < jResultDailyBook.length(); i++) {
                                            JSONObject jsonObject = jResultDailyBook.getJSONObject(i);
                                            String DailyBookID = jsonObject.getString("DailyBookID");
                                            String WeekDay = jsonObject.getString("WeekDay");
                                            String SubClassID = jsonObject.getString("SubClassID");
                                            byte[] subClanamedata = Base64.decode(jsonObject.getString("SubClassName"), Base64.DEFAULT);
                                            String SubClassName = new String(subClanamedata, "UTF-8");
                                            byte[] subjNamedata = Base64.decode(jsonObject.getString("SubjectName"), Base64.DEFAULT);
                                            String SubjectName = new String(subjNamedata, "UTF-8");
                                            byte[] ClassNamedata = Base64.decode(jsonObject.getString("ClassName"), Base64.DEFAULT);
                                            String ClassName = new String(ClassNamedata, "UTF-8");
                                            String ClassID = jsonObject.getString("ClassID");
                                            String SubjectID = jsonObject.getString("SubjectID");
                                            String DailyBookDate = jsonObject.getString("DailyBookDate");
                                            byte[] dailyBookdata = Base64.decode(jsonObject.getString("DailyBookDetails"), Base64.DEFAULT);
                                            String DailyBookDetails = new String(dailyBookdata, "UTF-8");
                                            String SchoolID = jsonObject.getString("SchoolID");

                                            String DailyBookDate2;
                                            // The text "null", which org.json's getString returns
                                            // for a JSON null, is stored as an empty date. Any
                                            // other value is kept as sent.
                                            if (DailyBookDate==null || DailyBookDate.trim().equals("null")){
                                                DailyBookDate2 = "";
                                            }else{
                                                DailyBookDate2 = DailyBookDate;
                                            }
                                            String DailyBookDetails2;
                                            // The check runs on the decoded text, so only details
                                            // whose decoded form is exactly "null" after trimming
                                            // become empty.
                                            if (DailyBookDetails.trim().equals("null")){
                                                DailyBookDetails2 = "";
                                            }else{
                                                DailyBookDetails2 = DailyBookDetails;
                                            }
                                            // Daily-book rows are added without deleting earlier
                                            // ones first. The zero values and the all-zero
                                            // timestamp are the same fixed arguments for every
                                            // row.
                                            dbManager.insertDailyy_TablesBYPublic(Integer.parseInt(WeekDay), Integer.parseInt("0"), SubjectName, SubClassName, Integer.parseInt(staffId), Integer.parseInt(SubClassID), ClassName, Integer.parseInt(ClassID), Integer.parseInt(SubjectID), DailyBookDetails2, DailyBookDate2, Integer.parseInt(DailyBookID), Integer.parseInt("0"), "0000-00-00 00:00:00", Integer.parseInt(SchoolID));
                                        }
                                    }

                                    // Student behaviours are also inserted without a prior delete.
                                    // Every row gets the fixed argument 0 before the visibility
                                    // flag.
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
                                            dbManager.insertStudentBehaviourByPublic(Integer.parseInt(BehaviorID), Integer.parseInt(BehaviorTypeID), BehaviorName, Integer.parseInt(StdID), Integer.parseInt(SubClassID), StdBehaviorDate, StdBehaviorDetails, Integer.parseInt(StdBehaviorID), 0, Integer.parseInt(VisibileToGuardian));
                                        }

                                    }
                                    if (jResultBehaviours != null && jResultBehaviours.length() > 0) {
                                        // The behaviour list is replaced wholesale: cleared, then
                                        // refilled from this reply.
                                        dbManager.DeleteBehaviour();
                                        for (int i = 0; i < jResultBehaviours.length(); i++) {
                                            JSONObject jsonObject = (JSONObject) jResultBehaviours.get(i);
                                            String BehaviorID = jsonObject.getString("BehaviorID");
                                            String BehaviorTypeID = jsonObject.getString("BehaviorTypeID");
                                            byte[] BehaviorNamedata = Base64.decode(jsonObject.getString("BehaviorName"), Base64.DEFAULT);
                                            String BehaviorName = new String(BehaviorNamedata, "UTF-8");
                                            // A row is skipped when its id, type id or decoded
                                            // name is the literal text "null". For example, three
                                            // rows with one BehaviorTypeID of "null" leave two
                                            // rows in the table.
                                            if (!BehaviorID.equals("null") && !BehaviorTypeID.equals("null") && !BehaviorName.equals("null")) {
                                                dbManager.insertBehaiour(Integer.parseInt(BehaviorID), Integer.parseInt(BehaviorTypeID), BehaviorName);

                                            }

                                        }
                                    }
                                    if (jResultExams != null && jResultExams.length() > 0) {
                                        // Exams are cleared and refilled. A row is kept only when
                                        // its ExamID and decoded name are not "null", and its
                                        // SchoolID must still parse as an int.
                                        dbManager.DeleteExams();
                                        for (int i = 0; i < jResultExams.length(); i++) {
                                            JSONObject jsonObject = (JSONObject) jResultExams.get(i);
                                            String ExamID = jsonObject.getString("ExamID");
                                            byte[] ExamNamedata = Base64.decode(jsonObject.getString("ExamName"), Base64.DEFAULT);
                                            String ExamName = new String(ExamNamedata, "UTF-8");
                                            String SchoolID = jsonObject.getString("SchoolID");
                                            if (!ExamID.equals("null") && !ExamName.equals("null")) {
                                                dbManager.InsertExam(Integer.parseInt(ExamID), ExamName, Integer.parseInt(SchoolID));

                                            }

                                        }
                                    }
                                    if (jResultExams != null && jResultExams.length() > 0) {
                                        dbManager.DeleteExams();
                                        for (int i = 0; i < jResultExams.length(); i++) {
                                            JSONObject jsonObject = (JSONObject) jResultExams.get(i);
                                            String ExamID = jsonObject.getString("ExamID");
                                            byte[] ExamNamedata = Base64.decode(jsonObject.getString("ExamName"), Base64.DEFAULT);
                                            String ExamName = new String(ExamNamedata, "UTF-8");
                                            String SchoolID = jsonObject.getString("SchoolID");
                                            if (!ExamID.equals("null") && !ExamName.equals("null")) {
                                                dbManager.InsertExam(Integer.parseInt(ExamID), ExamName, Integer.parseInt(SchoolID));

                                            }

                                        }
                                    }
                                } catch (JSONException | UnsupportedEncodingException | NumberFormatException e) {
                                    e.printStackTrace();
                                    Log.i(TAG, "onResponse: " + e.getMessage());
                                    ErrorCode = "CE02";
                                    DbManager.getInstance(context).insertCatchLog(TAG, ErrorCode, e.getMessage() + " Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> params = new HashMap<String, String>();
                        try {
                            params.put("DbName", DbName);
                            params.put("TeacherID", staffId);
                            // AppType is always sent as "1".
                            params.put("AppType", "1");
                        } catch (Exception e) {
                            Log.i(TAG, "getParams: " + e.getMessage());
                            ErrorCode = "CE03";
                            DbManager.getInstance(context).insertCatchLog(TAG, ErrorCode, e.getMessage() + " Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
                        }
                        return params;
                    }
                };
                // DefaultRetryPolicy takes the initial timeout in milliseconds, so 10000000 allows
                // about 2.8 hours per attempt. The default retry count and backoff multiplier are
                // kept.
                request.setRetryPolicy(new DefaultRetryPolicy(10000000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                // Queued on the request queue obtained from MySingleton. Sending and the callbacks
                // are driven by that queue.
                MySingleton.getmInstance(context).addToRequestQueue(request);
            }
        } catch (Exception e) {
            // Reached when building or queuing the request fails. That is logged as CE04 and the
            // method returns without sending.
            Log.i(TAG, "getTimeTable: " + e.getMessage());
            ErrorCode = "CE04";
            DbManager.getInstance(context).insertCatchLog(TAG, ErrorCode, e.getMessage() + " Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
        }
    }

    /**
     * Returns true only when an active network exists and reports itself connected. If the lookup
     * throws, CE05 is logged and the method returns false.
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
            ErrorCode = "CE05";
            DbManager.getInstance(context).insertCatchLog(TAG, ErrorCode, e.getMessage() + " Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
        }
        return isConnected;

    }

    /**
     * Reads SchoolName from the first row the cursor returns. No cursor or no rows gives "". A
     * missing column makes getString throw, which is logged as CE06 and also returns "".
     */
    private String getSchoolName(int SchoolID) {
        String SchoolName = "";
        try {

            Cursor cursor = dbManager.getSchool(SchoolID);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                SchoolName = cursor.getString(cursor.getColumnIndex("SchoolName"));
            }
        } catch (Exception e) {
            Log.i(TAG, "getSchoolName: " + e.getMessage());
            ErrorCode = "CE06";
            DbManager.getInstance(context).insertCatchLog(TAG, ErrorCode, e.getMessage() + " Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
        }
        return SchoolName;
    }
}
