/*
 * Downloads a teacher's data from a web service in one POST request and stores it in the local
 * database through DbManager. doInBackground only calls getMobileData. getMobileData checks
 * connectivity, builds a Volley StringRequest with the database name and teacher ID as form
 * parameters, and hands it to the MySingleton queue. The reply is a JSON array whose positions 0
 * to 7 each hold one section with its own ErrorCode; a section is decoded and inserted when its
 * code is "0000", and positions 0 and 7 also need fromActivation to be 0. onRequestDone is called
 * once the reply or error has been handled, or at once when nothing is sent, so a subclass can
 * finish its job there. Caught failures are written with insertCatchLog under a code from CE01 to
 * CE05, held in the static ErrorCode.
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
 * Runs as an AsyncTask, but the database writes happen in the request's listener, not in
 * doInBackground itself, which returns once the request has been handed to the queue.
 */
public class GetMobileDataJobServiceExecuter extends AsyncTask<Void, Void, String> {
    // Shared Preferences
    static final String TAG = "GetMobileDataJobServiceExecuter";
    /**
     * Static, so every instance shares one value, which holds the code of the latest caught
     * failure: CE01 in doInBackground or getSchoolName, CE02 while parsing the reply, CE03 in
     * getParams, CE04 while building or queuing the request, and CE05 in the network check.
     */
    static String ErrorCode = "CE00";
    SharedPreferences pref;
    SharedPreferences.Editor editor;

    // Context, System
    Context context;
    /**
     * Request inputs set by the four-argument constructor and passed unchanged by doInBackground
     * to getMobileData.
     */
    String db_name;
    String staffID;
    /**
     * When this is 0 the reply handler also loads schools (position 7) and subclasses (position
     * 0); any other value skips those two sections.
     */
    int fromActivation;
    int PRIVATE_MODE = 0;
    /**
     * Shared DbManager instance used for every insert and delete in the reply handler and for the
     * school name lookup.
     */
    DbManager dbManager;
    private static final String PREF_NAME = "MySchoolapp";
    private static final String REG_UPDATED = "UPDATED";
    private static final String REG_TOKEN = "REG_TOKEN";

    /**
     * Leaves db_name and staffID null and fromActivation at 0, so doInBackground passes null for
     * the database name and teacher ID and asks for the full load.
     */
    public GetMobileDataJobServiceExecuter(Context context) {
        this.context = context;
        dbManager = DbManager.getInstance(context);
    }

    /**
     * staffID must be a numeric string, because timetable and daily book rows store it with
     * Integer.parseInt.
     */
    public GetMobileDataJobServiceExecuter(Context context, String db_name, String staffID, int fromActivation) {
        this.context = context;
        this.db_name = db_name;
        this.staffID = staffID;
        this.fromActivation = fromActivation;
        dbManager = DbManager.getInstance(context);
    }

    @Override
    protected String doInBackground(Void... voids) {
        // getMobileData catches its own exceptions, so this catch only logs what escapes from that
        // handling, as CE01.
        try {
            getMobileData(db_name, staffID, fromActivation);
        } catch (Exception e) {
            ErrorCode = "CE01";
            DbManager.getInstance(context).insertCatchLog(TAG, ErrorCode, (e.getMessage() + " Line : " + AppConst.stackTraceDetails(e.getStackTrace())));
        }
        // The fixed return value does not say whether the request was sent or succeeded;
        // completion is signalled through onRequestDone.
        return "Student Data Job Service";
    }

    //    Call Web Service To Get Mobile Data
    public void getMobileData(final String DbName, final String staffID, final int fromActivation) {
        // Parameters are final because the anonymous listener and request subclass capture them.
        // The staffID parameter shadows the field and is the value stored in timetable and daily
        // book rows.
        try {
//            Check Network Connection
            if (checkNetworkConnection()) {
                String url = "https://203.0.113.10:2979/myschool_connect/teachers/app-getMobileData.php";

                // POST request. Volley takes the form body from getParams below and passes the
                // whole reply as one string to onResponse.
                StringRequest getMobileData = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i(TAG, "onResponse: -> " + response.toString());
                        //                        Decode JSON Data
                        try {
                            // The reply must be a JSON array, with one section object per
                            // position: 0 subclasses, 1 students, 2 timetable, 3 daily book, 4
                            // student behaviors, 5 behavior list, 6 exams, 7 schools. isNull is
                            // true both for a JSON null and for a position past the end, so a
                            // shorter array just skips the missing sections. All sections share
                            // this one try, so a parse error stops every later section, while rows
                            // already inserted stay.
                            JSONArray jsonArray = new JSONArray(response);
                            // Schools are handled before the timetable because getSchoolName reads
                            // the schools table for each timetable row. For example, a timetable
                            // row with SchoolID 3 gets an empty school name unless school 3 was
                            // stored first.
                            if (fromActivation == 0 && !jsonArray.isNull(7)) {
                                JSONObject jsonObject7 = (JSONObject) jsonArray.get(7);
                                // Each section carries its own ErrorCode, and any value other than
                                // "0000" skips only that section.
                                if (jsonObject7.getString("ErrorCode").equals("0000")) {
                                    JSONArray schoolsArray = jsonObject7.getJSONArray("Schools");

                                    if (schoolsArray != null && schoolsArray.length() > 0) {
                                        Log.e(TAG, schoolsArray.toString());
                                        for (int i = 0; i < schoolsArray.length(); i++) {
                                            JSONObject schoolsObject = (JSONObject) schoolsArray.get(i);
                                            // IDs arrive as JSON strings and are parsed here; a
                                            // non-numeric value throws NumberFormatException,
                                            // which ends the whole reply handling with CE02.
                                            int schoolID = Integer.parseInt(schoolsObject.getString("SchoolID"));
                                            String schollName = schoolsObject.getString("SchoolName");
                                            dbManager.insertSchools(schoolID, schollName);
                                        }
                                    }

                                }
                            }
                            if (fromActivation == 0 && !jsonArray.isNull(0)) {
                                JSONObject jsonObject0 = (JSONObject) jsonArray.get(0);
                                if (jsonObject0.getString("ErrorCode").equals("0000")) {
                                    JSONArray subClassArray = jsonObject0.getJSONArray("SubClasses");

                                    if (subClassArray != null && subClassArray.length() > 0) {
                                        Log.e(TAG, subClassArray.toString());
                                        for (int i = 0; i < subClassArray.length(); i++) {
                                            JSONObject subClassesObject = (JSONObject) subClassArray.get(i);
                                            // Names and free text in the reply arrive as Base64 of
                                            // UTF-8 bytes and are decoded before they are stored;
                                            // the same pattern repeats in the sections below.
                                            byte[] data = Base64.decode(subClassesObject.getString("SubClassName"), Base64.DEFAULT);
                                            String SubClassName = new String(data, "UTF-8");
                                            int SubClassID = Integer.parseInt(subClassesObject.getString("SubClassID"));
                                            int schoolID = Integer.parseInt(subClassesObject.getString("SchoolID"));
                                            int ClassID = Integer.parseInt(subClassesObject.getString("ClassID"));
                                            dbManager.insertSubClasses(SubClassID, SubClassName, schoolID, ClassID);
                                        }
                                    }

                                }
                            }
                            // Students are added on top of existing rows; no delete runs before
                            // this loop, unlike the timetable, behavior list and exams.
                            if (!jsonArray.isNull(1)) {
                                JSONObject jsonObject = (JSONObject) jsonArray.get(1);
                                if (jsonObject.getString("ErrorCode").equals("0000")) {
                                    JSONArray studentArray = jsonObject.getJSONArray("Students");


                                    if (studentArray != null && studentArray.length() > 0) {
                                        Log.e(TAG, studentArray.toString());
                                        for (int i = 0; i < studentArray.length(); i++) {
                                            JSONObject studentObject = (JSONObject) studentArray.get(i);
                                            String studentID = studentObject.getString("StudentID");
                                            byte[] data = Base64.decode(studentObject.getString("StudentName"), Base64.DEFAULT);
                                            String studentName = new String(data, "UTF-8");

                                            String subClassID = studentObject.getString("SubClassID");
                                            // RegStatus and Suspended are stored as the strings
                                            // received, not parsed.
                                            String regStatus = studentObject.getString("RegStatus");
                                            String suspended = studentObject.getString("Suspended");

                                            dbManager.insertStudent(Integer.parseInt(studentID), Integer.parseInt(subClassID), studentName, regStatus, suspended);
                                        }
                                    }
                                }
                            }
                            if (!jsonArray.isNull(2)) {
                                JSONObject jsonObject2 = (JSONObject) jsonArray.get(2);
                                if (jsonObject2.getString("ErrorCode").equals("0000")) {
                                    JSONArray TimeTable = jsonObject2.getJSONArray("TimeTable");

                                    // Logged before the null check. getJSONArray throws rather
                                    // than returning null, so a missing TimeTable key goes to the
                                    // CE02 catch.
                                    Log.i("TimeTable", TimeTable.toString());
                                    if (TimeTable != null && TimeTable.length() > 0) {
                                        // The old timetable is deleted only when the new list has
                                        // at least one row, so an empty list leaves the stored
                                        // timetable as it was. Once the delete has run, a later
                                        // parse failure leaves only the rows inserted before it.
                                        dbManager.DeleteStdy_Tables();

                                        for (int h = 0; h < TimeTable.length(); h++) {
                                            JSONObject timeTableObject = TimeTable.getJSONObject(h);
                                            String lessonNo = timeTableObject.getString("LessonNo");
                                            String weekDay = timeTableObject.getString("WeekDay");
                                            String subClassID = timeTableObject.getString("SubClassID");
                                            String classID = timeTableObject.getString("ClassID");
                                            String subjectID = timeTableObject.getString("SubjectID");
                                            String staffSubjectID = timeTableObject.getString("StaffSubjectID");
                                            byte[] data = Base64.decode(timeTableObject.getString("SubClassName"), Base64.DEFAULT);
                                            String subClassName = new String(data, "UTF-8");
                                            byte[] data12 = Base64.decode(timeTableObject.getString("SubjectName"), Base64.DEFAULT);
                                            String subjectName = new String(data12, "UTF-8");
                                            byte[] data13 = Base64.decode(timeTableObject.getString("ClassName"), Base64.DEFAULT);
                                            String className = new String(data13, "UTF-8");

                                            String schoolID = timeTableObject.getString("SchoolID");
                                            // Looks the name up in the schools table filled from
                                            // position 7; an unknown school gives an empty string.
                                            String schoolName = getSchoolName(Integer.parseInt(schoolID));
                                            // Every ID and number is parsed per row, along with
                                            // the method's staffID, so one bad value ends the
                                            // handling there.
                                            dbManager.insertStdy_Tables(Integer.parseInt(weekDay), Integer.parseInt(lessonNo), subjectName, subClassName, Integer.parseInt(staffID), className, Integer.parseInt(subClassID), Integer.parseInt(classID), Integer.parseInt(subjectID), Integer.parseInt(staffSubjectID), schoolName, Integer.parseInt(schoolID));
                                        }

                                    }

                                }
                            }
                            // Daily book rows are added without deleting earlier ones.
                            if (!jsonArray.isNull(3)) {
                                JSONObject jsonObject3 = (JSONObject) jsonArray.get(3);
                                if (jsonObject3.getString("ErrorCode").equals("0000")) {
                                    JSONArray dailyBooks = jsonObject3.getJSONArray("DailyBook");
                                    if (dailyBooks != null && dailyBooks.length() > 0) {
                                        Log.i("DailyBook", dailyBooks.toString());
                                        for (int i = 0; i < dailyBooks.length(); i++) {
                                            JSONObject dailyBook = dailyBooks.getJSONObject(i);
                                            String dailyBookID = dailyBook.getString("DailyBookID");
                                            String weekDay = dailyBook.getString("WeekDay");
                                            String subClassID = dailyBook.getString("SubClassID");
                                            byte[] data = Base64.decode(dailyBook.getString("SubClassName"), Base64.DEFAULT);
                                            String subClassName = new String(data, "UTF-8");
                                            byte[] data2 = Base64.decode(dailyBook.getString("SubjectName"), Base64.DEFAULT);
                                            String subjectName = new String(data2, "UTF-8");
                                            byte[] data3 = Base64.decode(dailyBook.getString("ClassName"), Base64.DEFAULT);
                                            String className = new String(data3, "UTF-8");
                                            String classID = dailyBook.getString("ClassID");
                                            String subjectID = dailyBook.getString("SubjectID");
                                            String dailyBookDate = dailyBook.getString("DailyBookDate");
                                            byte[] data5 = Base64.decode(dailyBook.getString("DailyBookDetails"), Base64.DEFAULT);
                                            String dailyBookDetails = new String(data5, "UTF-8");

                                            String schoolID = dailyBook.getString("SchoolID");
                                            // getString turns a JSON null into the text "null", so
                                            // that text becomes an empty string. The comparison is
                                            // made after trim, so " null " is also cleared.
                                            if (dailyBookDate == null || dailyBookDate.trim().equals("null")) {
                                                dailyBookDate = "";
                                            }
                                            // The same check runs on the decoded details text, so
                                            // details that decode to "null" are stored empty.
                                            if (dailyBookDetails.trim().equals("null")) {
                                                dailyBookDetails = "";
                                            }
                                            // Passes the constant 0 as the second argument, and 0
                                            // and an all-zero timestamp string right after the
                                            // daily book ID; all other values come from the row.
                                            dbManager.insertDailyy_TablesBYPublic(Integer.parseInt(weekDay), Integer.parseInt("0"), subjectName, subClassName, Integer.parseInt(staffID), Integer.parseInt(subClassID), className, Integer.parseInt(classID), Integer.parseInt(subjectID), dailyBookDetails, dailyBookDate, Integer.parseInt(dailyBookID), 0, "0000-00-00 00:00:00", Integer.parseInt(schoolID));
                                        }
                                    }
                                }
                            }
                            // Student behavior records are added without a prior delete. Unlike
                            // the behavior list at position 5, their fields are not checked for
                            // the text "null" before parsing.
                            if (!jsonArray.isNull(4)) {
                                JSONObject jsonObject4 = (JSONObject) jsonArray.get(4);
                                if (jsonObject4.getString("ErrorCode").equals("0000")) {
                                    JSONArray StudentBehaviors = jsonObject4.getJSONArray("StudentBehaviors");
                                    if (StudentBehaviors != null && StudentBehaviors.length() > 0) {
                                        for (int i = 0; i < StudentBehaviors.length(); i++) {
                                            JSONObject studentBehaviors = StudentBehaviors.getJSONObject(i);
                                            String stdBehaviorID = studentBehaviors.getString("StdBehaviorID");
                                            byte[] data = Base64.decode(studentBehaviors.getString("BehaviorName"), Base64.DEFAULT);
                                            String behaviorName = new String(data, "UTF-8");
                                            // The date is stored as received, without the "null"
                                            // replacement used for daily books.
                                            String stdBehaviorDate = studentBehaviors.getString("StdBehaviorDate");
                                            byte[] data5 = Base64.decode(studentBehaviors.getString("StdBehaviorDetails"), Base64.DEFAULT);
                                            String stdBehaviorDetails = new String(data5, "UTF-8");
                                            String behaviorTypeID = studentBehaviors.getString("BehaviorTypeID");
                                            String behaviorID = studentBehaviors.getString("BehaviorID");
                                            String stdID = studentBehaviors.getString("StdID");
                                            String subClassID = studentBehaviors.getString("SubClassID");
                                            // VisibileToGuardian must be a numeric string; it is
                                            // stored as an int.
                                            String VisibileToGuardian = studentBehaviors.getString("VisibileToGuardian");
                                            dbManager.insertStudentBehaviourByPublic(Integer.parseInt(behaviorID), Integer.parseInt(behaviorTypeID), behaviorName, Integer.parseInt(stdID), Integer.parseInt(subClassID), stdBehaviorDate, stdBehaviorDetails, Integer.parseInt(stdBehaviorID), 0, Integer.parseInt(VisibileToGuardian));
                                        }
                                    }
                                }
                            }
                            if (!jsonArray.isNull(5)) {

                                JSONObject jsonObject5 = (JSONObject) jsonArray.get(5);
                                if (jsonObject5.getString("ErrorCode").equals("0000")) {
                                    JSONArray behaviorsArray = jsonObject5.getJSONArray("Behaviors");
                                    if (behaviorsArray != null && behaviorsArray.length() > 0) {
                                        // The behavior list is cleared and refilled only when the
                                        // new list is not empty; an empty list keeps the stored
                                        // rows.
                                        dbManager.DeleteBehaviour();
                                        for (int i = 0; i < behaviorsArray.length(); i++) {
                                            JSONObject behaviorsObject = (JSONObject) behaviorsArray.get(i);
                                            String behaviorID = behaviorsObject.getString("BehaviorID");
                                            String behaviorTypeID = behaviorsObject.getString("BehaviorTypeID");
                                            byte[] data1 = Base64.decode(behaviorsObject.getString("BehaviorName"), Base64.DEFAULT);
                                            String behaviorName = new String(data1, "UTF-8");
                                            // Rows whose ID, type ID or decoded name is the text
                                            // "null" are skipped, so a JSON null in either ID
                                            // never reaches Integer.parseInt.
                                            if (!"null".equals(behaviorID) && !"null".equals(behaviorTypeID) && !"null".equals(behaviorName)) {
                                                dbManager.insertBehaiour(Integer.parseInt(behaviorID), Integer.parseInt(behaviorTypeID), behaviorName);
                                            }
                                        }
                                    }

                                }
                            }
                            if (!jsonArray.isNull(6)) {
                                JSONObject jsonObject6 = (JSONObject) jsonArray.get(6);
                                Log.i(TAG, "onResponse: Exams ->" + jsonObject6);
                                if (jsonObject6.getString("ErrorCode").equals("0000")) {
                                    JSONArray examsArray = jsonObject6.getJSONArray("Exams");
                                    if (examsArray != null && examsArray.length() > 0) {
                                        // Exams are replaced only when at least one exam arrives.
                                        // Their subjects are inserted under each exam in the same
                                        // pass, with no separate delete for them.
                                        dbManager.DeleteExams();
                                        for (int i = 0; i < examsArray.length(); i++) {
                                            JSONObject examsObject = (JSONObject) examsArray.get(i);
                                            String ExamID = examsObject.getString("ExamID");
                                            byte[] data = Base64.decode(examsObject.getString("ExamName"), Base64.DEFAULT);
                                            String ExamName = new String(data, "UTF-8");
                                            String schoolID = examsObject.getString("SchoolID");
                                            // An exam whose ID or decoded name is "null" is not
                                            // stored, but its ExamSubjects are still read.
                                            // SchoolID is parsed only when the exam is stored.
                                            if (!"null".equals(ExamID) && !"null".equals(ExamName)) {
                                                dbManager.InsertExam(Integer.parseInt(ExamID), ExamName, Integer.parseInt(schoolID));
                                            }

                                            // getJSONArray throws if ExamSubjects is missing,
                                            // which ends the handling with CE02, so each exam
                                            // object must carry the key even when it has no
                                            // subjects.
                                            JSONArray examsSubjectsArray = examsObject.getJSONArray("ExamSubjects");
                                            Log.i(TAG, "onResponse: Exams Subjects ->" + examsSubjectsArray);

                                            if (examsSubjectsArray != null && examsSubjectsArray.length() > 0) {
                                                for (int j = 0; j < examsSubjectsArray.length(); j++) {
                                                    JSONObject object = (JSONObject) examsSubjectsArray.get(j);
                                                    Log.i("Exams : Subjects", object.toString());
                                                    String subjectID = object.getString("SubjectID");
                                                    String classID = object.getString("ClassID");
                                                    String maxDegree = object.getString("MaxDegree");
                                                    String passDegree = object.getString("PassDegree");
                                                    // SubjectName is stored as received, without the
                                                    // Base64 decoding applied to names elsewhere in the
                                                    // reply.
                                                    String subjectName = object.getString("SubjectName");
                                                    String subClassID = object.getString("SubClassID");
                                                    // Only SubjectID is checked for "null". The other
                                                    // IDs and both degrees must parse, with degrees read
                                                    // as floats, so "100" gives 100.0.
                                                    if (!"null".equals(subjectID)) {
                                                        dbManager.insertExamSubjects(Integer.parseInt(subjectID), subjectName, Integer.parseInt(ExamID), Integer.parseInt(subClassID), Integer.parseInt(classID), Float.parseFloat(maxDegree), Float.parseFloat(passDegree));
                                                    }
                                                }
                                            }
                                        }
                                    }

                                }
                            }
                        } catch (JSONException | UnsupportedEncodingException | NumberFormatException e) {
                            // Only these three exception types are caught here. After logging as
                            // CE02, control falls through so onRequestDone still runs.
                            Log.i(TAG, "onResponse: " + e.getMessage());
                            ErrorCode = "CE02";
                            DbManager.getInstance(context).insertCatchLog(TAG, ErrorCode, (e.getMessage() + " Line : " + AppConst.stackTraceDetails(e.getStackTrace())));
                        }
                        // Reached after a fully parsed reply and after a caught parse failure
                        // alike.
                        onRequestDone();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Network and server errors are not logged; the job just ends.
                        onRequestDone();
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        // Form fields of the POST body are the database name, the teacher ID and a
                        // constant AppType of "1"; Volley calls this when it builds the body.
                        Map<String, String> params = new HashMap<>();
                        try {
                            params.put("DbName", DbName);
                            params.put("TeacherID", staffID);
                            params.put("AppType", "1");
                            Log.i(TAG, "getParams: -> " + params);
                        } catch (Exception e) {
                            Log.i(TAG, "getParams: " + e.getMessage());
                            ErrorCode = "CE03";
                            DbManager.getInstance(context).insertCatchLog(TAG, ErrorCode, (e.getMessage() + " Line : " + AppConst.stackTraceDetails(e.getStackTrace())));
                        }
                        return params;
                    }
                };
                // Uses Volley's default retry count and backoff multiplier, with the per-attempt
                // timeout given here.
                getMobileData.setRetryPolicy(new DefaultRetryPolicy(10000000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                // Queued on the app-wide queue from MySingleton; the listeners above run once the
                // request ends.
                MySingleton.getmInstance(context).addToRequestQueue(getMobileData);
            } else {
                // No connected network: nothing is sent and the job ends at once.
                onRequestDone();
            }
        } catch (Exception e) {
            Log.i(TAG, "getMobileData: " + e.getMessage());
            ErrorCode = "CE04";
            DbManager.getInstance(context).insertCatchLog(TAG, ErrorCode, (e.getMessage() + " Line : " + AppConst.stackTraceDetails(e.getStackTrace())));
            // Also ends the job when building or queuing the request fails, so onRequestDone runs
            // on this path too.
            onRequestDone();
        }
    }

    /**
     * Runs once the request has ended: after its reply or its error has been handled, or at once
     * when no request was sent. The job service finishes its job here.
     */
    protected void onRequestDone() {
    }

    // Check Network Connection
    public boolean checkNetworkConnection() {
        // Returns true only when an active network exists and is connected. No network, or any
        // exception, gives false, and getMobileData then sends nothing.
        boolean networkStatus = false;
        try {
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            networkStatus = networkInfo != null && networkInfo.isConnected();
        } catch (Exception e) {
            Log.i(TAG, "checkNetworkConnection: " + e.getMessage());
            ErrorCode = "CE05";
            DbManager.getInstance(context).insertCatchLog(TAG, ErrorCode, (e.getMessage() + " Line : " + AppConst.stackTraceDetails(e.getStackTrace())));
        }
        return networkStatus;
    }

    /**
     * Returns the SchoolName column of the first matching row. It returns an empty string when the
     * cursor is null, has no rows, or the lookup throws. It is called once per timetable row.
     */
    private String getSchoolName(int id) {
        String schoolName = "";
        try {
            Cursor cursor = dbManager.getSchool(id);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                return cursor.getString(cursor.getColumnIndex("SchoolName"));
            }
        } catch (Exception e) {
            Log.i(TAG, "getSchoolName: " + e.getMessage());
            // Logged with CE01, the same code doInBackground uses, so the two cannot be told apart
            // by code alone.
            ErrorCode = "CE01";
            DbManager.getInstance(context).insertCatchLog(TAG, ErrorCode, (e.getMessage() + " Line : " + AppConst.stackTraceDetails(e.getStackTrace())));
        }
        return schoolName;
    }
}
