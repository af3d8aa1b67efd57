/*
 * Keeps the teacher app's local SQLite store. One DbManager, obtained through getInstance, creates
 * and migrates the schema, and gives a method for each read, insert, update or delete on the
 * account, timetable, daily book, attendance, behaviour, student, subclass, exam and error-log
 * tables. Most methods fetch the database with getReadableDatabase or getWritableDatabase, keep it
 * in the shared db field, and return a Cursor or a row count, leaving the caller to close cursors.
 * Rows made on the device start with Sync 1 and a public server id of 0, which is what the ForSync
 * queries filter on. onUpgrade may end in refreshData, which rebuilds every table except account
 * and hands the download to a job or service.
 */
package com.mibeto.it.teachers;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.PersistableBundle;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.mibeto.Services.GetMobileDataJobService;
import com.mibeto.Services.GetMobileService;
import com.mibeto.Uitlity.AppConst;
import com.mibeto.Uitlity.PUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SQLiteOpenHelper calls onCreate when the database file does not exist yet and onUpgrade when the
 * stored version is lower than DATABASE_VERSION. Both run on the database handed to them, which is
 * why several helpers here take an SQLiteDatabase parameter instead of opening one themselves.
 */
public class DbManager extends SQLiteOpenHelper {

    // Database Version
    private static final int DATABASE_VERSION = 10;
    // Database Name
    private static final String DATABASE_NAME = "myschool";
    // shared pref mode
    int PRIVATE_MODE = Context.MODE_PRIVATE;

    // Account table name
    private static final String TABLE_ACCOUNT = "account";
    /**
     * Column names of the timetable table stdy_tables. Several constants elsewhere hold the same
     * strings (weekday, lesson_no, staff_id, subject_name), so queries mix them freely across the
     * timetable and daily book tables.
     */
    private static final String WEEK_DAY = "weekday";
    private static final String LESSONNO = "lesson_no";
    private static final String SUBJECTNAME = "subject_name";
    private static final String SUBCLASSNAME = "subclass_name";
    private static final String STAFFID = "staff_id";
    /**
     * Declared NOT NULL in the timetable schema, so insertStdy_Tables must always supply it or
     * insertOrThrow fails.
     */
    private static final String STADY_StaffSubjectID = "StaffSubjectID";
    private static final String STADY_ClassName = "ClassName";
    
    /**
     * Account column added by the version 8 step and written by UpdateActiveYear.
     */
    private static final String ACTIVE_YEAR = "ActiveYear";

    // stdy table
    private static final String TABLE_STADY = "stdy_tables";

    //Behavior Table
    private static final String TABLE_BEHAVIOUR = "TABLE_BEHAVIOUR";
    /**
     * Columns of the behaviour catalogue that getBehaviour filters by type id and orders by
     * behaviour id.
     */
    private static final String BEHAVIOURTYPEID = "BehaviorTypeID";
    private static final String BEHAVIOURID = "BehaviorID";
    private static final String BEHAVIOURNAME = "BehaviorName";

    //dailly
    private static final String TABLE_Dailly = "Dailly_tables";
    /**
     * id is the AUTOINCREMENT key of both the timetable and daily book tables. For daily book rows
     * it is the value insertDailyy_Tables returns and the one matched by the id-based
     * updateDailyy_Tables overloads and CheckDaillyBook.
     */
    private static final String ID = "id";
    private static final String Dailly_WEEK_DAY = "weekday";
    private static final String Dailly_LESSONNO = "lesson_no";
    private static final String Dailly_SUBJECTNAME = "subject_name";
    private static final String Dailly_SUBCLASSNAME = "subclass_name";
    private static final String Dailly_STAFFID = "staff_id";
    private static final String Dailly_CLASSNAME = "class_name";
    private static final String Dailly_CLASSID = "class_id";
    private static final String Dailly_SUBCLASSID = "subclass_id";
    private static final String Dailly_SubjectID = "SubjectID";
    private static final String Dailly_NOTE = "Note";
    private static final String Dailly_Homework = "Homework";
    /**
     * The constant names and column names differ here: Dailly_L_Test holds TestID and
     * Dailly_GL_Test holds HWType. So insertDailyy_Tables writes its Hwtype argument to HWType and
     * TestID to TestID.
     */
    private static final String Dailly_L_Test = "TestID";
    private static final String Dailly_GL_Test = "HWType";
    private static final String Dailly_Date = "Ddate";
    /**
     * Marked, like Homework, HWType and TestID, was added to the daily book table by the version 7
     * step.
     */
    private static final String Dailly_Marked = "Marked";
    /**
     * Stays at its default 0 until the server id is stored. getDailly_TablesForSync treats 0 as
     * not yet uploaded.
     */
    private static final String PublicDailyBookID = "PublicDailybookID";
    /**
     * Rows whose DUserID is not 0 are left out of the getDailly_Tables join and of
     * getStudentBehavior.
     */
    private static final String DUserID = "DUserID";

    //account
    private static final String ACOUNT_ID = "acount_id";
    /**
     * Account columns. ACOUNT_STAFFID holds the same "staff_id" string as STAFFID and
     * Dailly_STAFFID.
     */
    private static final String ACOUNT_PHONE_NO = "phone";
    private static final String ACOUNT_NAME = "acount_name";
    private static final String ACOUNT_LOGIN_NAME = "login_name";
    private static final String ACOUNT_PASSWORD = "password";
    private static final String ACOUNT_DBNAME = "DbName";
    private static final String ACOUNT_STAFFID = "staff_id";
    /**
     * Though grouped with the account columns, ClassID is not a column of the account table. It is
     * used on the subclass, exam-subject and subject-degree tables and as a JSON key in
     * getSubClasses.
     */
    private static final String ACCOUNT_CLASSID = "ClassID";
    private static final String ACCOUNT_SUBCLASSNAME = "SubClassName";
    
    private static final String ACCOUNT_UserID = "UserID";
    /**
     * Besides naming the account column, "SchoolID" is read as the school key of each subclass
     * item in the getSubClasses reply.
     */
    private static final String ACCOUNT_SCHOOLID = "SchoolID";

    //Students
    private static final String TABLE_Student = "Student";
    /**
     * Student_SubClassID, A_SubClassID, Dailly-independent SubClassID and SubClassID all hold
     * "SubClassID". Queries use them interchangeably on the student, attendance, behaviour, degree
     * and timetable tables.
     */
    private static final String StudentName = "StudentName";
    private static final String StdID = "StdID";
    private static final String Student_SubClassID = "SubClassID";

    //Student Attendence
    private static final String TABLE_Student_attendence = "Student_attendence";
    /**
     * Column names for the per-student attendance table. AttendanceID ties each student row to one
     * row of the attendence table.
     */
    private static final String StdBehaviourID = "StdBehaviourID";
    private static final String StdID_Attend = "StdID";
    private static final String AttendanceID = "AttendanceID";
    /**
     * Defaults to 0 when insertStudentAttend is not given a value; getStudentAttend returns null
     * here when a student has no row for the day.
     */
    private static final String Attend = "Attend";
    private static final String A_Notes = "Notes";

    //Student Behavior
    private static final String TABLE_StudentBehavior = "StudentBehavior";
    /**
     * Columns of the StudentBehavior table, whose local key is the StdBehaviorID AUTOINCREMENT
     * column created directly in the schema string.
     */
    private static final String BehaviourID = "BehaviourID";
    private static final String StdBehaviorDate = "StdBehaviorDate";
    private static final String StdID_Behavior = "StdID";
    private static final String BehaviorName = "BehaviorName";
    private static final String StdBehaviorDetails = "StdBehaviorDetails";
    private static final String Std_BehaviorTypeID = "BehaviorTypeID";
    private static final String VisibileToGuardian = "VisibileToGuardian";
    /**
     * Server id of a behaviour record. It is 0 until updateBehavior stores it, and
     * DeleteStudent_Behaviour matches on it, not on the local key.
     */
    private static final String PublicStdBehaviorID = "PublicStdBehaviorID";

    //Subclasses
    private static final String TABLE_SubClasses = "SubClasses_tables";
    /**
     * Columns of the subclass table, rewritten from the server reply in getSubClasses.
     */
    private static final String SubClasses_SchoolID = "SchoolID";
    private static final String SubClassName = "SubClassName";
    private static final String SubClassID = "SubClassID";

    //School
    private static final String TABLE_Schools = "Schools_tables";
    /**
     * Schools table columns; getSubclasses joins on SchoolID to add the school name.
     */
    private static final String SchoolID = "SchoolID";
    private static final String SchoolName = "SchoolName";
    
    //Attendance
    private static final String TABLE_attendence = "attendence";
    /**
     * StudentCount is NOT NULL, so each insertAttend call has to pass a count.
     */
    private static final String StudentCount = "StudentCount";
    private static final String A_SubClassID = "SubClassID";
    /**
     * A_date is the day the attendance is for and is what CheckAttendence and getStudentAttend
     * match. UDate (AttendenceDate) is the separate update date that UpdateAttend rewrites.
     */
    private static final String A_date = "A_date";
    private static final String AttendenceDate = "UDate";
    /**
     * Server id of an attendance record, 0 until updateAattendence stores it.
     */
    private static final String PublicAttendanceID = "PublicAttendanceID";
    
    private static final String TAG = "DbManager";
    /**
     * Name of the SharedPreferences file that onUpgrade reads the UpdateType flag from.
     */
    private static final String PREF_VERSION = "MySchoolTeacherVersion";

    /**
     * Shared handle that nearly every method overwrites with the readable or writable database.
     * closeDb closes whatever was stored last, so it needs at least one earlier call to have set
     * it.
     */
    SQLiteDatabase db;
    /**
     * Filled only inside onUpgrade, when UpdateType is 1 and an account row exists, so refreshData
     * can be given the stored staff id and DbName.
     */
    Teacher teacher;

    /**
     * The Context from the first getInstance call. It is used for preferences, connectivity
     * checks, job scheduling, starting services, the Volley queue and PUtil.
     */
    Context context;
    /**
     * Set by refreshData only on API 24 and above, where the download is scheduled as a job.
     */
    private JobScheduler jobScheduler;
    private JobInfo jobInfo;

    /**
     * Opened in onUpgrade to read UpdateType; the editor obtained alongside it is not committed
     * anywhere in this class.
     */
    SharedPreferences v_pref;
    SharedPreferences.Editor editor;

    //Exams
    private static final String TABLE_exams = "exams";
    /**
     * ExamID is the primary key of exams and a plain column in the subject, degree and result
     * tables that refer to an exam.
     */
    private static final String ExamID = "ExamID";
    private static final String ExamName = "ExamName";

    //Exam Subjects Result
    private static final String TABLE_SubjectsResults = "SubjectsResults";
    /**
     * ResultID is the AUTOINCREMENT key of SubjectsResults and a plain column, default 0, in
     * ExamSubjects, where UpdateExamSubjects writes it.
     */
    private static final String ResultID = "ResultID";
    private static final String PublicResultID = "PublicResultID";
    /**
     * Sync column shared by several tables. The ForSync and catch-log queries select rows whose
     * value is 1, and rows inserted from server data are given 0.
     */
    private static final String LogSync = "Sync";
    private static final String Closed = "Closed";
    private static final String Published = "Published";
    private static final String FromServer = "FromServer";

    //Degrees
    private static final String TABLE_stddegree = "stddegree";
    /**
     * Degree is stored as FLOAT. SaveDegrees writes one row per student, subject, subclass and
     * exam.
     */
    private static final String Degree = "Degree";

    // Subjects Degrees Exams
    private static final String TABLE_SubjectsDegree = "SubjectsDegree";
    /**
     * MaxDegree and PassDegree appear both in ExamSubjects (NOT NULL) and in SubjectsDegree, which
     * getSubjectMaxDegree reads.
     */
    private static final String MaxDegree = "MaxDegree";
    private static final String PassDegree = "PassDegree";

    //Exam Subjects
    private static final String TableExamSubjects = "ExamSubjects";
    /**
     * SubjectName column of ExamSubjects; the timetable uses the separate subject_name column.
     */
    private static final String SubjectName = "SubjectName";
    
    //CatchErrorLog
    private static final String TABLE_catchErrorLog = "CatchLog";
    /**
     * Columns of the CatchLog table, filled by insertCatchLog and read back by getCatchLog.
     */
    private static final String CatchLogID = "CatchLogID";
    private static final String CatchLogDate = "CatchLogDate";
    private static final String ErrorClass = "ErrorClass";
    private static final String ErrorCode = "ErrorCode";
    private static final String ErrorDesc = "ErrorDesc";
    private static final String AppName = "AppName";
    private static final String OrgID = "OrgID";
    private static final String EntityID = "EntityID";

    /**
     * Holds the one helper that getInstance returns, so every caller shares the same db field and
     * cached database.
     */
    private static DbManager mInstance = null;

    /**
     * Private, so instances come only from getInstance. The null factory makes queries return the
     * default SQLite cursors.
     */
    private DbManager(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Creates the helper on the first call and returns the same object afterwards. The ctx of
     * later calls is ignored, because the first Context stays in the context field.
     */
    public static DbManager getInstance(Context ctx) {

        if (mInstance == null) {
            mInstance = new DbManager(ctx);
        }
        return mInstance;
    }

    /**
     * Builds the latest schema in one go on a fresh install, where onUpgrade never runs. A column
     * added in an onUpgrade step must also be declared here and in CreateTables, or new and
     * upgraded devices end up with different tables.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // create Account Table
        db.execSQL("CREATE TABLE " + TABLE_ACCOUNT + " (" + ACOUNT_ID + " INTEGER, " + ACOUNT_PHONE_NO + " TEXT, "
                + ACOUNT_NAME + " TEXT, "+ ACOUNT_LOGIN_NAME + " TEXT, " + ACOUNT_PASSWORD + " TEXT, "+ ACOUNT_DBNAME + " TEXT, "
                + ACOUNT_STAFFID + " INTEGER," + ACCOUNT_SUBCLASSNAME + " TEXT, " + ACCOUNT_SCHOOLID + " INTEGER, "+ ACCOUNT_UserID + " INTEGER, "
                + "OrgName TEXT, "+ "Address TEXT, "  +      "LastLogin TEXT, " + 
                "Attendence INTEGER DEFAULT 0, "
                + "Results INTEGER DEFAULT 0, "
                + "DailyBook INTEGER DEFAULT 0, "
                + "Behavior INTEGER DEFAULT 0, "
                + "WeekStartDay INTEGER DEFAULT 1, "
                + "WeekEndDay INTEGER DEFAULT 7, "
                + "ActiveYear INTEGER DEFAULT 0 "+
                " )");
        // create stdy table
        db.execSQL("CREATE TABLE " + TABLE_STADY + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + WEEK_DAY + " INTEGER, " + LESSONNO + " INTEGER, "
                + SUBJECTNAME + " TEXT, " + SUBCLASSNAME + " TEXT, "  + STAFFID + " INTEGER, "  + STADY_ClassName + " TEXT, "
                + A_SubClassID + " INTEGER NOT NULL, " + Dailly_CLASSID + " INTEGER NOT NULL, " + Dailly_SubjectID + " INTEGER NOT NULL, "
                + STADY_StaffSubjectID + " INTEGER NOT NULL, " + SchoolName + " TEXT DEFAULT '', " +
                SchoolID + " INTEGER DEFAULT 0)");
        //create behviour table
        db.execSQL("CREATE TABLE " + TABLE_BEHAVIOUR + " (" + BEHAVIOURID + " INTEGER, " + BEHAVIOURTYPEID + " INTEGER, "
                + BEHAVIOURNAME + " TEXT)");

        //create Dailly table
        db.execSQL("CREATE TABLE " + TABLE_Dailly + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + Dailly_WEEK_DAY + " INTEGER, " + Dailly_LESSONNO + " INTEGER, "
                + Dailly_SUBJECTNAME + " TEXT, " + Dailly_SUBCLASSNAME + " TEXT, "  + Dailly_STAFFID + " INTEGER, "
                + Dailly_SUBCLASSID + " INTEGER, " + Dailly_CLASSNAME + " TEXT, " + Dailly_CLASSID + " INTEGER, "
                + Dailly_SubjectID + " INTEGER, " +                Dailly_NOTE + " TEXT, " + Dailly_Date + " TEXT, "+
                DUserID + " INTEGER DEFAULT 0, " + "DeleteDate TEXT DEFAULT '0000-00-00 00:00:00', " +
                PublicDailyBookID + " INTEGER DEFAULT 0 , " + LogSync + " INTEGER DEFAULT 1" +",SchoolID INTEGER DEFAULT 0" +",Homework INTEGER DEFAULT 0" +
                ",HWType INTEGER DEFAULT 1" +", TestID INTEGER DEFAULT 0" + ", Marked INTEGER DEFAULT 0 " + ")");

        //Create Schools Table
        db.execSQL("CREATE TABLE " + TABLE_Schools + " ("  + SchoolID + " INTEGER NOT NULL, " + SchoolName
                + " TEXT NOT NULL)");

        //create subclasses table
        db.execSQL("CREATE TABLE " + TABLE_SubClasses + " ("  + SubClassID + " INTEGER NOT NULL, " + SubClassName
                + " TEXT NOT NULL" +", " + SchoolID + " INTEGER NOT NULL, "+   ACCOUNT_CLASSID+ " NTEGER NOT NULL )");
        //create attendence table
        db.execSQL("CREATE TABLE " + TABLE_attendence + " (" + AttendanceID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + StudentCount + " INTEGER NOT NULL, "
                + A_SubClassID + " INTEGER NOT NULL, " + A_date + " TEXT NOT NULL, "  + AttendenceDate
                + " TEXT NOT NULL, " + PublicAttendanceID + " INTEGER DEFAULT 0 , " + LogSync + " INTEGER DEFAULT 1 " + ")");
        //create Attendence students table
        db.execSQL("CREATE TABLE " + TABLE_Student_attendence + " (" + AttendanceID + " INTEGER, " + StdID_Attend + " INTEGER NOT NULL, " + Attend + " INTEGER NOT NULL DEFAULT 0, "
                + A_Notes + " TEXT NOT NULL " + ")");
        //create Student table
        db.execSQL("CREATE TABLE " + TABLE_Student + " (" + StdID + " INTEGER NOT NULL, " + Student_SubClassID + " INTEGER NOT NULL, " + StudentName
                + " TEXT NOT NULL" + ", " + "Suspended INTEGER NOT NULL DEFAULT 0, " +"RegStatus INTEGER NOT NULL DEFAULT 0 " + ")");

        //create Behaviour table
        db.execSQL("CREATE TABLE " + TABLE_StudentBehavior + " (StdBehaviorID INTEGER PRIMARY KEY AUTOINCREMENT, "
                + BEHAVIOURID + " INTEGER, " + Std_BehaviorTypeID + " INTEGER, " + BehaviorName + " TEXT, " +
                StdID_Behavior + " INTEGER NOT NULL, " + Student_SubClassID + " INTEGER NOT NULL, " + StdBehaviorDate + " TEXT NOT NULL, "
                + StdBehaviorDetails + " TEXT NOT NULL, " + VisibileToGuardian + " INTEGER DEFAULT 0, "
                + DUserID + " INTEGER DEFAULT 0" + ", " + "DDate TEXT DEFAULT '0000-00-00 00:00:00', " +
                PublicStdBehaviorID + " INTEGER DEFAULT 0 , " + LogSync + " INTEGER DEFAULT 1" + ")");

        // ExamID is a plain INTEGER PRIMARY KEY with no AUTOINCREMENT, so server exam ids are
        // stored as given and InsertExam throws when the same id is inserted twice.
        db.execSQL("CREATE TABLE " + TABLE_exams + " (" + ExamID + " INTEGER PRIMARY KEY, " + ExamName + " TEXT NOT NULL, "
                + SchoolID + " INTEGER)");

        // ExamSubjects has no key, so repeated insertExamSubjects calls add duplicate rows.
        // Closed, ResultID and FromServer start at 0 until UpdateExamSubjects changes them.
        db.execSQL("CREATE TABLE " + TableExamSubjects + " (" + ExamID + " INTEGER NOT NULL, " + Dailly_SubjectID + " INTEGER NOT NULL, "+
                SubjectName + " TEXT NOT NULL, "+      A_SubClassID + " INTEGER NOT NULL, " + ACCOUNT_CLASSID + " INTEGER NOT NULL, " +
                MaxDegree + " FLOAT NOT NULL, "+ PassDegree + " FLOAT NOT NULL, " + Closed + " INTEGER NOT NULL DEFAULT 0, " +
                ResultID + " INTEGER NOT NULL DEFAULT 0, " + FromServer + " INTEGER NOT NULL DEFAULT 0" + ")");

        // stddegree has no key or constraints. Rows are found by the subclass, subject and exam
        // triple, plus StdID.
        db.execSQL("CREATE TABLE " + TABLE_stddegree + " (" + StdID + " INTEGER, " + Dailly_SubjectID + " INTEGER, " +A_SubClassID
                + " INTEGER, " +  Degree + " FLOAT, " + ExamID + " INTEGER" + ")");

        // Maximum and pass degree per subject, exam and class, read by getSubjectMaxDegree.
        // Nothing in this class writes it.
        db.execSQL("CREATE TABLE " + TABLE_SubjectsDegree + " (" + Dailly_SubjectID + " INTEGER," +ExamID + " INTEGER," + ACCOUNT_CLASSID
                + " INTEGER ," + MaxDegree + " FLOAT, "+
                PassDegree + " FLOAT )");

        // One result header per subclass, subject and exam, with Closed, Published and FromServer
        // flags and Sync defaulting to 1.
        db.execSQL("CREATE TABLE " + TABLE_SubjectsResults + " (" + ResultID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + A_SubClassID + " INTEGER, " +Dailly_SubjectID + " INTEGER, "+ ExamID + " INTEGER, "
                + Closed + " INTEGER DEFAULT 0, " +Published + " INTEGER DEFAULT 0, " + FromServer + " INTEGER DEFAULT 0, "
                + PublicResultID + " INTEGER DEFAULT 0 , "+ LogSync + " INTEGER DEFAULT 1" +")");

        // Error log rows. Sync has no default here, so insertCatchLog sets it to 1 explicitly.
        db.execSQL("CREATE TABLE " + TABLE_catchErrorLog + " ("    +
                CatchLogID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                CatchLogDate + " TEXT, " +
                ErrorClass + " TEXT, " +
                ErrorCode + " TEXT, " +
                ErrorDesc + " TEXT," +
                AppName + " TEXT, " +
                OrgID + " INTEGER , "+
                EntityID + " INTEGER ," +
                LogSync + " INTEGER " +
                ")");

    }

    /**
     * Runs inside SQLiteOpenHelper's open, on the db passed in. Calling getReadableDatabase or
     * getWritableDatabase from here would be a recursive open, which SQLiteOpenHelper rejects, so
     * every query in this method uses db directly.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Opens the version preferences in private mode; both v_pref and editor stay in fields
        // afterwards.
        editor = (v_pref = context.getSharedPreferences(PREF_VERSION, PRIVATE_MODE)).edit();

        Log.i(TAG, "oldVersion: " + oldVersion);

        // Defaults to 0 when the key was never written, in which case the account is not read and
        // no refresh happens after the schema steps.
        int UpdateType = v_pref.getInt("UpdateType", 0);

        if (UpdateType == 1) {
            Log.i("UpdateType", UpdateType + "Updated");
            // Reads the account through the upgrading db for the reason given on onUpgrade. Only
            // the first row is used, and nothing happens when the table is empty.
            Cursor accountCursor = getAccount(db);
            if (accountCursor != null && accountCursor.getCount() > 0) {
                accountCursor.moveToFirst();
                // The staff id is read as an int, turned into a String, then parsed back to an int
                // for the Teacher constructor.
                String staffID = String.valueOf(accountCursor.getInt(accountCursor.getColumnIndex(ACOUNT_STAFFID)));
                String DbName = accountCursor.getString(accountCursor.getColumnIndex(ACOUNT_DBNAME));
                String phone = accountCursor.getString(accountCursor.getColumnIndex(ACOUNT_PHONE_NO));
                // Passes the staff id, phone and DbName with empty strings for the other
                // arguments. refreshData is later given teacher.getTeacherID() and
                // teacher.getDbName().
                teacher = new Teacher(Integer.parseInt(staffID), "", "", phone,"", DbName);
            }
        }

        // The version blocks are not exclusive, so every block above the stored version runs, in
        // order. For example, oldVersion 3 skips this block and the next, then runs the "< 4"
        // through "< 9" blocks; oldVersion 9 runs none.
        if (oldVersion < 2) {
            db.execSQL("ALTER TABLE " + TABLE_ACCOUNT + " ADD COLUMN "
                    +  "WeekStartDay INTEGER DEFAULT 1");
            db.execSQL("ALTER TABLE " + TABLE_ACCOUNT + " ADD COLUMN "
                    +  "WeekEndDay INTEGER DEFAULT 7");
            db.execSQL("ALTER TABLE " + TABLE_Dailly + " ADD COLUMN "
                    +  DUserID + " INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE " + TABLE_Dailly + " ADD COLUMN "
                    +  "DeleteDate TEXT DEFAULT '0000-00-00 00:00:00'");
            db.execSQL("ALTER TABLE " + TABLE_StudentBehavior + " ADD COLUMN "
                    +  DUserID + " INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE " + TABLE_StudentBehavior + " ADD COLUMN "
                    +  "DDate TEXT DEFAULT '0000-00-00 00:00:00'");
        }
        // Adds the school name and id columns that onCreate declares on the timetable, and
        // SchoolID on the daily book. SQLite ALTER TABLE only appends columns, so their order
        // differs from a fresh install.
        if (oldVersion < 3) {
            db.execSQL("ALTER TABLE " + TABLE_STADY + " ADD COLUMN "
                    +  SchoolName + " INTEGER DEFAULT ''");
            db.execSQL("ALTER TABLE " + TABLE_STADY + " ADD COLUMN "
                    +  SchoolID + " INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE " + TABLE_Dailly + " ADD COLUMN "+  SchoolID + " INTEGER DEFAULT 0");
        }

        // Adds ClassID to subclasses, then asks the server for the subclass list with the stored
        // staff id and DbName. The reply arrives after onUpgrade has returned and rewrites the
        // table through getSubClasses.
        if (oldVersion < 4) {
            db.execSQL("ALTER TABLE " + TABLE_SubClasses + " ADD COLUMN "
                    +  ACCOUNT_CLASSID + " INTEGER DEFAULT 0");
            Cursor accountCursor = getAccountForSubClasses(db);
            if (accountCursor != null && accountCursor.getCount() > 0) {
                accountCursor.moveToFirst();
                String DbName = accountCursor.getString(accountCursor.getColumnIndex(ACOUNT_DBNAME));
                String staffID = String.valueOf(accountCursor.getInt(accountCursor.getColumnIndex(ACOUNT_STAFFID)));
                getSubClasses(staffID, DbName, db );
            }

        }

        // Creates the exam tables introduced in version 5. The SubjectsResults table made here has
        // no Sync column, which the "< 6" step adds, so a device coming from 4 goes through both.
        if (oldVersion < 5) {

            db.execSQL("CREATE TABLE " + TABLE_exams + " (" + ExamID + " INTEGER PRIMARY KEY, " + ExamName + " TEXT NOT NULL, "
                    + SchoolID + " INTEGER)");

            db.execSQL("CREATE TABLE " + TABLE_stddegree + " (" + StdID + " INTEGER, " + Dailly_SubjectID + " INTEGER, " +A_SubClassID
                    + " INTEGER, " +  Degree + " FLOAT, " + ExamID + " INTEGER" + ")");

            db.execSQL("CREATE TABLE " + TableExamSubjects + " (" + ExamID + " INTEGER NOT NULL, " + Dailly_SubjectID + " INTEGER NOT NULL, "+
                    SubjectName + " TEXT NOT NULL, "+      A_SubClassID + " INTEGER NOT NULL, " + ACCOUNT_CLASSID + " INTEGER NOT NULL, " +
                    MaxDegree + " FLOAT NOT NULL, "+ PassDegree + " FLOAT NOT NULL, " + Closed + " INTEGER NOT NULL DEFAULT 0, " +
                    ResultID + " INTEGER NOT NULL DEFAULT 0, " + FromServer + " INTEGER NOT NULL DEFAULT 0" + ")");

            db.execSQL("CREATE TABLE " + TABLE_SubjectsResults + " (" + ResultID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + A_SubClassID + " INTEGER, " +Dailly_SubjectID + " INTEGER, "+
                    ExamID + " INTEGER, " + Closed + " INTEGER DEFAULT 0, " +Published + " INTEGER DEFAULT 0, " +
                    FromServer + " INTEGER DEFAULT 0, " + PublicResultID + " INTEGER DEFAULT 0" + ")");

            db.execSQL("CREATE TABLE " + TABLE_SubjectsDegree + " (" + Dailly_SubjectID + " INTEGER," +ExamID + " INTEGER," + ACCOUNT_CLASSID
                    + " INTEGER ," + MaxDegree + " FLOAT, "+
                    PassDegree + " FLOAT )");

            // NOT NULL with a DEFAULT is allowed in ALTER TABLE ADD COLUMN, and existing students
            // get 0 for both Suspended and RegStatus.
            db.execSQL("ALTER TABLE " + TABLE_Student + " ADD COLUMN "
                    +  "Suspended INTEGER NOT NULL DEFAULT 0");

            db.execSQL("ALTER TABLE " + TABLE_Student + " ADD COLUMN "
                    +  "RegStatus INTEGER NOT NULL DEFAULT 0");
        }

        // Existing result headers get Sync 1, so they match getSubjectResultForSync when Published
        // is still 0.
        if (oldVersion < 6) {
            db.execSQL("ALTER TABLE " + TABLE_SubjectsResults + " ADD COLUMN "
                    +  LogSync + " INTEGER NOT NULL DEFAULT 1");
        }

        // Adds the homework and test columns. Existing daily book rows get Homework 0, HWType 1,
        // TestID 0 and Marked 0.
        if (oldVersion < 7) {
            db.execSQL("ALTER TABLE " + TABLE_Dailly + " ADD COLUMN "
                    +  Dailly_Homework + " INTEGER NOT NULL DEFAULT 0");
            db.execSQL("ALTER TABLE " + TABLE_Dailly + " ADD COLUMN "
                    +  Dailly_GL_Test + " INTEGER NOT NULL DEFAULT 1");
            db.execSQL("ALTER TABLE " + TABLE_Dailly + " ADD COLUMN "
                    +  Dailly_L_Test + " INTEGER NOT NULL DEFAULT 0");
            db.execSQL("ALTER TABLE " + TABLE_Dailly + " ADD COLUMN "
                    +  Dailly_Marked + " INTEGER NOT NULL DEFAULT 0");
        }

        // Adds the active year to the account table with 0 for existing accounts.
        if (oldVersion < 8) {
            db.execSQL("ALTER TABLE " + TABLE_ACCOUNT + " ADD COLUMN "
                    +  ACTIVE_YEAR + " INTEGER DEFAULT 0");
        }

        // Creates the error log table for devices that had none before version 9.
        if (oldVersion < 9) {
            db.execSQL("CREATE TABLE " + TABLE_catchErrorLog + " ("    +
                    CatchLogID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    CatchLogDate + " TEXT, " +
                    ErrorClass + " TEXT, " +
                    ErrorCode + " TEXT, " +
                    ErrorDesc + " TEXT," +
                    AppName + " TEXT, " +
                    OrgID + " INTEGER , "+
                    EntityID + " INTEGER ," +
                    LogSync + " INTEGER " +
                    ")");
        }

        // After the version steps: they alter the old tables, then refreshData replaces all but the account table
        if (UpdateType == 1 && teacher != null) {

            // Runs last so the version steps have already brought the account table up to date.
            // refreshData then drops and recreates every other table and starts the download for
            // this teacher.
            refreshData(db, teacher.getTeacherID(), teacher.getDbName());
        }
    }

    // Delete Table
    public void ClearTables(SQLiteDatabase db) {

        //old tables
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_STADY);
        // IF EXISTS keeps each drop from failing on a table that was never created. The account
        // table is not in the list, so the login row survives a refresh.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_BEHAVIOUR);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_Dailly);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_Schools);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SubClasses);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_attendence);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_Student_attendence);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_Student);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_StudentBehavior);

        //newTables
        db.execSQL("DROP TABLE IF EXISTS " + TableExamSubjects);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_exams);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SubjectsDegree);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_stddegree);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SubjectsResults);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_catchErrorLog);
    }
    // Create Table
    public  void CreateTables(SQLiteDatabase db){
        //old tables
        db.execSQL("CREATE TABLE " + TABLE_STADY + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + WEEK_DAY + " INTEGER, " + LESSONNO + " INTEGER, "
                + SUBJECTNAME + " TEXT, " + SUBCLASSNAME + " TEXT, "  + STAFFID + " INTEGER, "  + STADY_ClassName + " TEXT, "
                + A_SubClassID + " INTEGER NOT NULL, " + Dailly_CLASSID + " INTEGER NOT NULL, " + Dailly_SubjectID + " INTEGER NOT NULL, "
                + STADY_StaffSubjectID + " INTEGER NOT NULL, " + SchoolName + " TEXT DEFAULT '', " +
                SchoolID + " INTEGER DEFAULT 0)");
        //create behviour table
        db.execSQL("CREATE TABLE " + TABLE_BEHAVIOUR + " (" + BEHAVIOURID + " INTEGER, " + BEHAVIOURTYPEID + " INTEGER, "
                + BEHAVIOURNAME + " TEXT)");

        //create Dailly table
        db.execSQL("CREATE TABLE " + TABLE_Dailly + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + Dailly_WEEK_DAY + " INTEGER, " + Dailly_LESSONNO + " INTEGER, "
                + Dailly_SUBJECTNAME + " TEXT, " + Dailly_SUBCLASSNAME + " TEXT, "  + Dailly_STAFFID + " INTEGER, "
                + Dailly_SUBCLASSID + " INTEGER, " + Dailly_CLASSNAME + " TEXT, " + Dailly_CLASSID + " INTEGER, "
                + Dailly_SubjectID + " INTEGER, " +                Dailly_NOTE + " TEXT, " + Dailly_Date + " TEXT, "+
                DUserID + " INTEGER DEFAULT 0, " + "DeleteDate TEXT DEFAULT '0000-00-00 00:00:00', " +
                PublicDailyBookID + " INTEGER DEFAULT 0 , " + LogSync + " INTEGER DEFAULT 1" +",SchoolID INTEGER DEFAULT 0" +",Homework INTEGER DEFAULT 0" +
                ",HWType INTEGER DEFAULT 1" +", TestID INTEGER DEFAULT 0" + ", Marked INTEGER DEFAULT 0 " + ")");

        //Create Schools Table
        db.execSQL("CREATE TABLE " + TABLE_Schools + " ("  + SchoolID + " INTEGER NOT NULL, " + SchoolName
                + " TEXT NOT NULL)");

        //create subclasses table
        db.execSQL("CREATE TABLE " + TABLE_SubClasses + " ("  + SubClassID + " INTEGER NOT NULL, " + SubClassName
                + " TEXT NOT NULL" +", " + SchoolID + " INTEGER NOT NULL, "+   ACCOUNT_CLASSID+ " NTEGER NOT NULL )");
        //create attendence table
        db.execSQL("CREATE TABLE " + TABLE_attendence + " (" + AttendanceID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + StudentCount + " INTEGER NOT NULL, "
                + A_SubClassID + " INTEGER NOT NULL, " + A_date + " TEXT NOT NULL, "  + AttendenceDate
                + " TEXT NOT NULL, " + PublicAttendanceID + " INTEGER DEFAULT 0 , " + LogSync + " INTEGER DEFAULT 1 " + ")");
        //create Attendence students table
        db.execSQL("CREATE TABLE " + TABLE_Student_attendence + " (" + AttendanceID + " INTEGER, " + StdID_Attend + " INTEGER NOT NULL, " + Attend + " INTEGER NOT NULL DEFAULT 0, "
                + A_Notes + " TEXT NOT NULL " + ")");
        //create Student table
        db.execSQL("CREATE TABLE " + TABLE_Student + " (" + StdID + " INTEGER NOT NULL, " + Student_SubClassID + " INTEGER NOT NULL, " + StudentName
                + " TEXT NOT NULL" + ", " + "Suspended INTEGER NOT NULL DEFAULT 0, " +"RegStatus INTEGER NOT NULL DEFAULT 0 " + ")");

        //create Behaviour table
        db.execSQL("CREATE TABLE " + TABLE_StudentBehavior + " (StdBehaviorID INTEGER PRIMARY KEY AUTOINCREMENT, "
                + BEHAVIOURID + " INTEGER, " + Std_BehaviorTypeID + " INTEGER, " + BehaviorName + " TEXT, " +
                StdID_Behavior + " INTEGER NOT NULL, " + Student_SubClassID + " INTEGER NOT NULL, " + StdBehaviorDate + " TEXT NOT NULL, "
                + StdBehaviorDetails + " TEXT NOT NULL, " + VisibileToGuardian + " INTEGER DEFAULT 0, "
                + DUserID + " INTEGER DEFAULT 0" + ", " + "DDate TEXT DEFAULT '0000-00-00 00:00:00', " +
                PublicStdBehaviorID + " INTEGER DEFAULT 0 , " + LogSync + " INTEGER DEFAULT 1" + ")");

        // CreateTables repeats the onCreate definitions for every table except account, so schema
        // changes must be made here as well. Its CREATE TABLE statements have no IF NOT EXISTS, so
        // it has to run after ClearTables, as refreshData does.
        db.execSQL("CREATE TABLE " + TABLE_exams + " (" + ExamID + " INTEGER PRIMARY KEY, " + ExamName + " TEXT NOT NULL, "
                + SchoolID + " INTEGER)");

        db.execSQL("CREATE TABLE " + TableExamSubjects + " (" + ExamID + " INTEGER NOT NULL, " + Dailly_SubjectID + " INTEGER NOT NULL, "+
                SubjectName + " TEXT NOT NULL, "+      A_SubClassID + " INTEGER NOT NULL, " + ACCOUNT_CLASSID + " INTEGER NOT NULL, " +
                MaxDegree + " FLOAT NOT NULL, "+ PassDegree + " FLOAT NOT NULL, " + Closed + " INTEGER NOT NULL DEFAULT 0, " +
                ResultID + " INTEGER NOT NULL DEFAULT 0, " + FromServer + " INTEGER NOT NULL DEFAULT 0" + ")");

        db.execSQL("CREATE TABLE " + TABLE_stddegree + " (" + StdID + " INTEGER, " + Dailly_SubjectID + " INTEGER, " +A_SubClassID
                + " INTEGER, " +  Degree + " FLOAT, " + ExamID + " INTEGER" + ")");



        db.execSQL("CREATE TABLE " + TABLE_SubjectsResults + " (" + ResultID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + A_SubClassID + " INTEGER, " +Dailly_SubjectID + " INTEGER, "+ ExamID + " INTEGER, "
                + Closed + " INTEGER DEFAULT 0, " +Published + " INTEGER DEFAULT 0, " + FromServer + " INTEGER DEFAULT 0, "
                + PublicResultID + " INTEGER DEFAULT 0 , "+ LogSync + " INTEGER DEFAULT 1" +")");

        db.execSQL("CREATE TABLE " + TABLE_SubjectsDegree + " (" + Dailly_SubjectID + " INTEGER," +ExamID + " INTEGER," + ACCOUNT_CLASSID
                + " INTEGER ," + MaxDegree + " FLOAT, "+
                PassDegree + " FLOAT )");

        db.execSQL("CREATE TABLE " + TABLE_catchErrorLog + " ("    +
                CatchLogID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                CatchLogDate + " TEXT, " +
                ErrorClass + " TEXT, " +
                ErrorCode + " TEXT, " +
                ErrorDesc + " TEXT," +
                AppName + " TEXT, " +
                OrgID + " INTEGER , "+
                EntityID + " INTEGER ," +
                LogSync + " INTEGER " +
                ")");
    }
    //Account Table Callback
    private Cursor getAccountForSubClasses(SQLiteDatabase db) {
        // Takes the database as a parameter so onUpgrade can read the account without opening the
        // helper again.
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_ACCOUNT, null);
        return cursor;
    }
    //Account Table Callback
    public Cursor AuthenticateUser(String password) {

        // Returns the account rows whose stored password equals the argument, bound as a
        // parameter. An empty cursor means no match.
        db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_ACCOUNT +
                " WHERE password = ?", new String[] {password});

        return cursor;
    }

    //Insert School
    public void insertSchools(int schoolID, String schoolName) {

        // insertOrThrow throws SQLException on failure, e.g. a null schoolName, because both
        // columns are NOT NULL. The Schools table has no key, so the same school can be inserted
        // twice.
        db = this.getWritableDatabase();
        ContentValues rowValue = new ContentValues();

        rowValue.put(SchoolID, schoolID);
        rowValue.put(SchoolName, schoolName);

        db.insertOrThrow(TABLE_Schools, null, rowValue);

    }
    //Insert SubClasses
    public void insertSubClasses(int subClassID, String subClassName, int schoolID, int ClassID) {

        // All four subclass columns are NOT NULL. The row is written through this helper's own
        // writable database, whichever db the caller used to clear the table.
        db = this.getWritableDatabase();
        ContentValues rowValue = new ContentValues();

        rowValue.put(SubClassID, subClassID);
        rowValue.put(SubClassName, subClassName);
        rowValue.put(SchoolID, schoolID);
        rowValue.put(ACCOUNT_CLASSID, ClassID);

        db.insertOrThrow(TABLE_SubClasses, null, rowValue);

        Log.i(TAG, "insertSubClasses: insertSubClasses");

    }

    //Insert Students List
    public void insertStudent(int StdID, int SubClassID, String StudentName, String inactive, String suspended) {

        // RegStatus and Suspended are passed as Strings. With the columns' INTEGER affinity,
        // SQLite stores numeric text such as "1" as the integer 1, which is what the != 0 and != 1
        // filters in the student queries compare.
        db = this.getWritableDatabase();
        ContentValues rowValue = new ContentValues();

        rowValue.put(DbManager.StdID, StdID);
        rowValue.put(Student_SubClassID, SubClassID);
        rowValue.put(DbManager.StudentName, StudentName);
        rowValue.put("RegStatus", inactive);
        rowValue.put("Suspended", suspended);

        db.insertOrThrow(TABLE_Student, null, rowValue);

    }

    //Create Account
    public void CraeteAccount(int accountID, String accountName, String phone, String loginName, String password, String dbName,
                              int staffID, int schoolID, int userID, String orgName, String address, int enabledAttend, int enabledResults,
                              int enabledDailyBook, int enabledBehavior, int weekStartDay, int weekEndDay, int ActiveYear) {

        // The account table has no key, so a second call adds a second row. The updateAccount
        // overloads use no WHERE clause and change every row.
        db = this.getWritableDatabase();
        ContentValues rowValue = new ContentValues();

        rowValue.put(ACOUNT_ID, accountID);
        rowValue.put(ACOUNT_NAME, accountName);
        rowValue.put(ACOUNT_PHONE_NO, phone);
        rowValue.put(ACOUNT_LOGIN_NAME, loginName);
        rowValue.put(ACOUNT_PASSWORD, password);
        rowValue.put(ACOUNT_DBNAME, dbName);
        rowValue.put(ACOUNT_STAFFID, staffID);
        rowValue.put(ACCOUNT_SCHOOLID, schoolID);
        rowValue.put(ACCOUNT_UserID, userID);
        rowValue.put("OrgName", orgName);
        rowValue.put("Address", address);
        rowValue.put("Attendence", enabledAttend);
        rowValue.put("Results", enabledResults);
        rowValue.put("DailyBook", enabledDailyBook);
        rowValue.put("Behavior", enabledBehavior);
        rowValue.put("WeekStartDay", weekStartDay);
        rowValue.put("WeekEndDay", weekEndDay);
        rowValue.put("ActiveYear", ActiveYear);

        db.insertOrThrow(TABLE_ACCOUNT, null, rowValue);

    }

    //Insert Stdy_Table
    public void insertStdy_Tables(int weekday, int lessonno, String subjectname, String subclassname, int staffid,
                                  String className, int subClassID, int classID, int subjectID, int staffSubjectID,
                                  String schoolName, int schoolID) {

        // SubClassID, class_id, SubjectID and StaffSubjectID are NOT NULL in the timetable, so
        // insertOrThrow throws if any is missing.
        db = this.getWritableDatabase();
        ContentValues rowValue = new ContentValues();

        rowValue.put(WEEK_DAY, weekday);
        rowValue.put(LESSONNO, lessonno);
        rowValue.put(SUBJECTNAME, subjectname);
        rowValue.put(SUBCLASSNAME, subclassname);
        rowValue.put(STAFFID, staffid);
        rowValue.put(STADY_ClassName, className);
        rowValue.put(A_SubClassID, subClassID);
        rowValue.put(Dailly_CLASSID, classID);
        rowValue.put(Dailly_SubjectID, subjectID);
        rowValue.put(STADY_StaffSubjectID, staffSubjectID);
        rowValue.put(SchoolName, schoolName);
        rowValue.put(SchoolID, schoolID);

        db.insertOrThrow(TABLE_STADY, null, rowValue);

    }

    //Insert Dailly_Table BY SQlite
    public long insertDailyy_Tables(int weekday, int lessonno, String subjectname, String subclassname, int userID,
                                    int subclassID, String className, int classID, int subjectID, String daillyNote,
                                    String date, int schoolID, int Homework, int Hwtype, int TestID, int Marked) {

        // New local entries get Sync 1 and keep PublicDailybookID at 0, so getDailly_TablesForSync
        // picks them up until updateDailyy_Tables(ID, sync, dailyBookID) stores the server id.
        db = this.getWritableDatabase();
        ContentValues rowValue = new ContentValues();

        rowValue.put(Dailly_WEEK_DAY, weekday);
        rowValue.put(Dailly_LESSONNO, lessonno);
        rowValue.put(Dailly_SUBJECTNAME, subjectname);
        rowValue.put(Dailly_SUBCLASSNAME, subclassname);
        rowValue.put(Dailly_STAFFID, userID);
        rowValue.put(Dailly_SUBCLASSID, subclassID);
        rowValue.put(Dailly_CLASSNAME, className);
        rowValue.put(LogSync, 1);
        rowValue.put(Dailly_CLASSID, classID);
        rowValue.put(Dailly_SubjectID, subjectID);
        rowValue.put(Dailly_NOTE, daillyNote);
        rowValue.put(Dailly_Date, date);
        rowValue.put(SchoolID, schoolID);
        rowValue.put(Dailly_Homework, Homework);
        rowValue.put(Dailly_GL_Test, Hwtype);
        rowValue.put(Dailly_L_Test, TestID);
        rowValue.put(Dailly_Marked, Marked);

        // The returned value is the new AUTOINCREMENT id, the key the id-based update overload and
        // CheckDaillyBook expect.
        long id =  db.insertOrThrow(TABLE_Dailly, null, rowValue);

        return id;
    }

    //Update Dailly_Table BY DailyBookID
    public int updateDailyy_Tables(int dailyBookID, int UserID, String DeleteDate, String Note) {
        // Finds the entry by server id, not local id, and sets Sync to 0 along with the user id,
        // delete date and note. Returns the number of rows changed, 0 when no row has that
        // PublicDailybookID.
        db = this.getWritableDatabase();
        String where = " PublicDailybookID = ? ";
        String[] whereArgs = {String.valueOf(dailyBookID)};
        ContentValues rowValue = new ContentValues();

        rowValue.put(LogSync, 0);
        rowValue.put(DUserID, UserID);
        rowValue.put("DeleteDate", DeleteDate);
        rowValue.put(Dailly_NOTE, Note);

        int rowsUpdated = db.update(TABLE_Dailly, rowValue, where, whereArgs);
        return rowsUpdated;
    }

    //Update Dailly_Table BY ID
    public int updateDailyy_Tables(int ID, int weekday, int lessonno, String subjectname,
                                   String subclassname, int userID, int subclassID, String className,
                                   int classID, int subjectId, String daillyNote, String date, int UserID, String DeleteDate) {
        // Rewrites every descriptive column of the entry with local id ID and sets Sync back to 1,
        // so the entry matches a Sync = 1 lookup again. The userID argument goes to staff_id and
        // UserID to DUserID.
        db = this.getWritableDatabase();
        String where = " id = ? ";
        String[] whereArgs = {String.valueOf(ID)};
        ContentValues rowValue = new ContentValues();

        rowValue.put(Dailly_WEEK_DAY, weekday);
        rowValue.put(Dailly_LESSONNO, lessonno);
        rowValue.put(Dailly_SUBJECTNAME, subjectname);
        rowValue.put(Dailly_SUBCLASSNAME, subclassname);
        rowValue.put(Dailly_STAFFID, userID);
        rowValue.put(Dailly_SUBCLASSID, subclassID);
        rowValue.put(Dailly_CLASSNAME, className);
        rowValue.put(LogSync, 1);
        rowValue.put(Dailly_CLASSID, classID);
        rowValue.put(Dailly_SubjectID, subjectId);
        rowValue.put(Dailly_NOTE, daillyNote);
        rowValue.put(Dailly_Date, date);
        rowValue.put(DUserID, UserID);
        rowValue.put("DeleteDate", DeleteDate);

        int rowsUpdated = db.update(TABLE_Dailly, rowValue, where, whereArgs);
        return rowsUpdated;
    }

    //Update Dailly_Table
    public int updateDailyy_Tables(int ID, int sync, int dailyBookID) {
        // Stores the server id and the given Sync on the entry with local id ID. Once
        // PublicDailybookID is non-zero, the entry leaves getDailly_TablesForSync unless its Sync
        // equals the requested status.
        db = this.getWritableDatabase();
        String where = " id = ? ";
        String[] whereArgs = {String.valueOf(ID)};

        ContentValues rowValue = new ContentValues();
        rowValue.put(PublicDailyBookID, dailyBookID);
        rowValue.put(LogSync, sync);

        int rowsUpdated = db.update(TABLE_Dailly, rowValue, where, whereArgs);
        return rowsUpdated;
    }

    //Insert Dailly_Table By PublicDailybookID
    public void insertDailyy_TablesBYPublic(int weekday, int lessonno, String subjectname, String subclassname, int userID,
                                            int subclassID, String className, int classID, int subjectId, String daillyNote, String date,
                                            int dailyBookID, int UserId, String deleteDate, int SchoolID) {

        // Inserts an entry that already has a server id. Sync is set to 0, so it is not picked up
        // as pending unless getDailly_TablesForSync is asked for status 0.
        db = this.getWritableDatabase();
        ContentValues rowValue = new ContentValues();

        rowValue.put(Dailly_WEEK_DAY, weekday);
        rowValue.put(Dailly_LESSONNO, lessonno);
        rowValue.put(Dailly_SUBJECTNAME, subjectname);
        rowValue.put(Dailly_SUBCLASSNAME, subclassname);
        rowValue.put(Dailly_STAFFID, userID);
        rowValue.put(Dailly_SUBCLASSID, subclassID);
        rowValue.put(Dailly_CLASSNAME, className);
        rowValue.put(LogSync, 0);
        rowValue.put(PublicDailyBookID, dailyBookID);
        rowValue.put(Dailly_CLASSID, classID);
        rowValue.put(Dailly_SubjectID, subjectId);
        rowValue.put(Dailly_NOTE, daillyNote);
        rowValue.put(Dailly_Date, date);
        rowValue.put(DUserID, UserId);
        rowValue.put("DeleteDate", deleteDate);
        rowValue.put(DbManager.SchoolID, SchoolID);

        db.insertOrThrow(TABLE_Dailly, null, rowValue);

    }

    //Insert Behaviour
    public void insertBehaiour(int behaviourID, int behaviourTypeID, String behaviourName) {

        // Behaviour catalogue row; the table has no key, so repeated ids accumulate unless
        // DeleteBeviour or DeleteBehaviour clears them.
        db = this.getWritableDatabase();
        ContentValues rowValue = new ContentValues();

        rowValue.put(BEHAVIOURID, behaviourID);
        rowValue.put(BEHAVIOURTYPEID, behaviourTypeID);
        rowValue.put(BEHAVIOURNAME, behaviourName);

        db.insertOrThrow(TABLE_BEHAVIOUR,null,rowValue);

    }

    //Insert Student Behaviour
    public void insertStudentBehaviour(int behaviourID, int behaviourTypeID, String behaviourName,
                                       int stdID, int subClassID, String behaviourDate, String behaviourDetails, int visibleToGuard) {

        // A behaviour recorded on the device: Sync 1 and PublicStdBehaviorID left at 0, so
        // getStudentBehaviorForSync returns it until updateBehavior stores the server id.
        db = this.getWritableDatabase();
        ContentValues rowValue = new ContentValues();

        rowValue.put(BEHAVIOURID, behaviourID);
        rowValue.put(BEHAVIOURTYPEID, behaviourTypeID);
        rowValue.put(BEHAVIOURNAME, behaviourName);
        rowValue.put(StdID_Behavior, stdID);
        rowValue.put(LogSync, 1);
        rowValue.put(VisibileToGuardian, visibleToGuard);
        rowValue.put(Student_SubClassID, subClassID);
        rowValue.put(StdBehaviorDate, behaviourDate);
        rowValue.put(StdBehaviorDetails, behaviourDetails);

        db.insertOrThrow(TABLE_StudentBehavior,null,rowValue);

    }

    //Insert Student Behaviour By Public StdBehaviorID
    public void insertStudentBehaviourByPublic(int behaviourID, int behaviourTypeID, String behaviourName,
                                               int stdID, int subClassID, String behaviourDate, String behaviourDetails, int stdBehaviorID,int sync,int visibleToGuard) {

        // Inserts a behaviour that already has a server id; the caller picks the Sync value
        // instead of the fixed 1 used by insertStudentBehaviour.
        db = this.getWritableDatabase();
        ContentValues rowValue = new ContentValues();

        rowValue.put(BEHAVIOURID, behaviourID);
        rowValue.put(BEHAVIOURTYPEID, behaviourTypeID);
        rowValue.put(BEHAVIOURNAME, behaviourName);
        rowValue.put(StdID_Behavior, stdID);
        rowValue.put(Student_SubClassID, subClassID);
        rowValue.put(StdBehaviorDate, behaviourDate);
        rowValue.put(StdBehaviorDetails, behaviourDetails);
        rowValue.put(PublicStdBehaviorID, stdBehaviorID);
        rowValue.put(VisibileToGuardian, visibleToGuard);
        rowValue.put(LogSync, sync);

        db.insertOrThrow(TABLE_StudentBehavior,null,rowValue);

    }

    //Insert Attendence
    public long insertAttend(int stdCount, int subClassID, String date, String updatedate) {
        // Attendance header made on the device with Sync 1 and no server id.
        db = this.getWritableDatabase();
        ContentValues rowValue = new ContentValues();
        rowValue.put(StudentCount, stdCount);
        // Student_SubClassID holds "SubClassID", the same column name as A_SubClassID in the
        // attendence table, so this fills that column.
        rowValue.put(Student_SubClassID, subClassID);
        rowValue.put(A_date, date);
        rowValue.put(LogSync, 1);
        rowValue.put(AttendenceDate, updatedate);

        // Uses insert, not insertOrThrow, so a failure such as a null date returns -1 instead of
        // throwing. The caller must check for -1 before using the id in insertStudentAttend.
        long id = db.insert(TABLE_attendence, null, rowValue);
        return id;
    }

    //Insert Attendence
    public long insertAttend(int stdCount, int subClassID, String date, String updatedate, int publicAttendanceID, int sync) {

        // Overload for headers coming from the server, which stores the given server id and Sync
        // value directly.
        db = this.getWritableDatabase();
        ContentValues rowValue = new ContentValues();

        rowValue.put(StudentCount, stdCount);
        rowValue.put(Student_SubClassID, subClassID);
        rowValue.put(A_date, date);
        rowValue.put(LogSync, sync);
        rowValue.put(AttendenceDate, updatedate);
        rowValue.put(PublicAttendanceID, publicAttendanceID);

        long id = db.insert(TABLE_attendence, null, rowValue);

        return id;
    }

    //Insert Student Attendence
    public long insertStudentAttend(long attendanceID, int stdID, int attend, String note) {

        // One per-student row under the attendance header attendanceID. Returns the new rowid, or
        // -1 on failure, e.g. a null note, since Notes is NOT NULL.
        db = this.getWritableDatabase();
        ContentValues rowValue = new ContentValues();

        rowValue.put(AttendanceID, attendanceID);
        rowValue.put(StdID_Attend, stdID);
        rowValue.put(Attend, attend);
        rowValue.put(A_Notes, note);

        long id = db.insert(TABLE_Student_attendence, null, rowValue);

        return id;
    }

    //Update Attendence
    public long UpdateAttend(long attendanceID, String updatedate) {

        // Changes only the update date and sets Sync to 1, so the header matches
        // getStudentAttendForSync with status 1 again. The int row count is returned widened to
        // long.
        db = this.getWritableDatabase();
        String where = " AttendanceID = ? ";
        String[] whereArgs = {String.valueOf(attendanceID)};
        ContentValues rowValue = new ContentValues();
        rowValue.put(AttendenceDate, updatedate);
        rowValue.put(LogSync, 1);
        int rowsUpdated = db.update(TABLE_attendence, rowValue, where, whereArgs);
        return rowsUpdated;
    }

    //Update Student
    public long UpdateStudent(int stdID, int subclassID, String StudentName, int Suspended, int RegStatus) {

        // Matches by StdID only, so every row of that student is set to the given subclass, name
        // and flags.
        db = this.getWritableDatabase();
        String where = " StdID = ? ";
        String[] whereArgs = {String.valueOf(stdID)};
        ContentValues rowValue = new ContentValues();
        rowValue.put(DbManager.StudentName, StudentName);
        rowValue.put(Student_SubClassID, subclassID);
        rowValue.put("Suspended", Suspended);
        rowValue.put("RegStatus", RegStatus);

        int rowsUpdated = db.update(TABLE_Student, rowValue, where, whereArgs);
        return rowsUpdated;
    }

    //Update Attendence
    public int updateAattendence(int attendanceID, int PublicAttendanceID, int sync) {
        // Stores the server id and Sync for the local attendance header. Returns 0 when no header
        // has that AttendanceID.
        db = this.getWritableDatabase();
        String where = " AttendanceID = ? ";
        String[] whereArgs = {attendanceID + ""};
        ContentValues rowValue = new ContentValues();
        rowValue.put(DbManager.PublicAttendanceID, PublicAttendanceID);
        rowValue.put(LogSync, sync);
        int rowsUpdated = db.update(TABLE_attendence, rowValue, where, whereArgs);
        return rowsUpdated;
    }

    //Update Behavior
    public int updateBehavior(int stdBehaviorID, int PublicStdBehaviorID, int sync) {
        // Matches the local StdBehaviorID key and stores the server id and Sync value.
        db = this.getWritableDatabase();
        String where = " StdBehaviorID = ? ";
        String[] whereArgs = {stdBehaviorID + ""};
        ContentValues rowValue = new ContentValues();
        rowValue.put(DbManager.PublicStdBehaviorID, PublicStdBehaviorID);
        rowValue.put(LogSync, sync);
        int rowsUpdated = db.update(TABLE_StudentBehavior, rowValue, where, whereArgs);
        return rowsUpdated;
    }

    //Update Attendence
    public int updateAattendence(int attendanceID, int sync) {
        // Changes only Sync on one attendance header, leaving its server id as it was.
        db = this.getWritableDatabase();
        String where = " AttendanceID = ? ";
        String[] whereArgs = {attendanceID + ""};
        ContentValues rowValue = new ContentValues();
        rowValue.put(LogSync, sync);
        int rowsUpdated = db.update(TABLE_attendence, rowValue, where, whereArgs);
        return rowsUpdated;
    }

    //Update Behavior
    public int updateBehavior(int stdBehaviorID, int sync) {
        // Changes only Sync on one behaviour row, found by its local key.
        db = this.getWritableDatabase();
        String where = " StdBehaviorID = ? ";
        String[] whereArgs = {stdBehaviorID + ""};
        ContentValues rowValue = new ContentValues();
        rowValue.put(LogSync, sync);
        int rowsUpdated = db.update(TABLE_StudentBehavior, rowValue, where, whereArgs);
        return rowsUpdated;
    }

    //delete all stdy_table
    public void DeleteStdy_Tables(){

        // Deletes every timetable row; the table itself stays, unlike ClearTables.
        db = this.getWritableDatabase();
        db.delete(TABLE_STADY,null,null);

    }
    //delete Dailly_table
    public void DeleteDailly_Tables(){

        // Deletes every daily book entry, including ones still waiting to be uploaded.
        db = this.getWritableDatabase();
        db.delete(TABLE_Dailly,null,null);

    }
    //delete all Behaviour
    public void DeleteBehaviour(){

        // Empties the behaviour catalogue.
        db = this.getWritableDatabase();
        db.delete(TABLE_BEHAVIOUR,null,null);

    }
    //delete all Subclasses
    public void DeleteSubClasses(SQLiteDatabase db) {
        // Works on the given database so getSubClasses can clear the table on the db it received
        // from onUpgrade.
        db.delete(TABLE_SubClasses, null, null);
    }
    //Delete Item
    public void DeleteBeviour(int BehaviourID){

        // Removes every catalogue row with this behaviour id, since the column is not unique.
        db = this.getWritableDatabase();
        String[] Args = {String.valueOf(BehaviourID)};
        db.delete(TABLE_BEHAVIOUR,BEHAVIOURID + " = ?", Args);

    }
    //Delete Item
    public void Delete_Student(int stdID, int sub_classID){

        // Only the row where both the student and the subclass match is removed.
        db = this.getWritableDatabase();
        String[] Args = {String.valueOf(stdID), String.valueOf(sub_classID)};
        db.delete(TABLE_Student,StdID + " = ? AND " +Student_SubClassID+" = ?", Args);

    }
    //Delete Item
    public void Delete_StudentByID(int stdID){

        // Removes the student from every subclass.
        db = this.getWritableDatabase();
        String[] Args = {String.valueOf(stdID)};
        db.delete(TABLE_Student,StdID + " = ?", Args);

    }
    //Delete ALL Student
    public void Delete_Student(int subclassID){

        // Removes all students of one subclass.
        db = this.getWritableDatabase();
        String[] Args = {String.valueOf(subclassID)};
        db.delete(TABLE_Student,Student_SubClassID + " = ?", Args);

    }
    //Delete Item
    public void Delete_Student_attendence(int attendenceID){

        // Removes all per-student rows of one attendance header; DeleteStudent_attendence does the
        // same for a long id.
        db = this.getWritableDatabase();
        String[] Args = {String.valueOf(attendenceID)};
        db.delete(TABLE_Student_attendence,AttendanceID + " = ?", Args);

    }
    //Delete Item
    public void Delete_SubClass_attendence(int subclassID){

        // Deletes attendance headers of the subclass, using "SubClassID", which is the attendence
        // table's subclass column. Their per-student rows stay in place.
        db = this.getWritableDatabase();
        String[] Args = {String.valueOf(subclassID)};
        db.delete(TABLE_attendence, Student_SubClassID + " = ?", Args);

    }
    //Delete Item
    public void Delete_Student_SubClass(String subclassID){

        // The id arrives as a String and is bound as given.
        db = this.getWritableDatabase();
        String[] Args = {String.valueOf(subclassID)};
        db.delete(TABLE_SubClasses,SubClassID + " = ?", Args);

    }
    //Delete Item
    public void Delete_Student_attendences(int stdID){

        // Removes every per-student attendance row of the student, across all headers.
        db = this.getWritableDatabase();
        String[] Args = {String.valueOf(stdID)};
        db.delete(TABLE_Student_attendence,StdID_Attend + " = ?", Args);

    }
    //Delete Item
    public void DeleteStudent_Behaviour(int stdBehaviorID, int stdID){

        // stdBehaviorID is compared with PublicStdBehaviorID, the server id, so rows still at 0
        // are removed only when 0 is passed.
        db = this.getWritableDatabase();
        String[] Args = {String.valueOf(stdBehaviorID), String.valueOf(stdID)};
        db.delete(TABLE_StudentBehavior,PublicStdBehaviorID + " = ? AND "+StdID_Behavior+" = ?", Args);

    }
    //Delete Item
    public void DeleteStudent_Behaviour(int stdBehaviorID){

        // Removes all behaviour rows with this server id, for any student.
        db = this.getWritableDatabase();
        String[] Args = {String.valueOf(stdBehaviorID)};
        db.delete(TABLE_StudentBehavior,PublicStdBehaviorID + " = ? ", Args);

    }
    //Delete Item
    public void DeleteSubClass_Behaviour(int subclassID){

        // Removes every behaviour row of the subclass.
        db = this.getWritableDatabase();
        String[] Args = {String.valueOf(subclassID)};
        db.delete(TABLE_StudentBehavior, Student_SubClassID + " = ? ", Args);

    }
    //Delete Item
    public void DeleteStudent_Behaviours(int stdID, int subclassID){

        // The arguments are placed subclass first, then student, matching the order of the
        // placeholders in the WHERE clause, though the method takes them the other way round.
        db = this.getWritableDatabase();
        String[] Args = {String.valueOf(subclassID), String.valueOf(stdID)};
        db.delete(TABLE_StudentBehavior, Student_SubClassID + " = ? AND "+StdID_Behavior+" = ?", Args);

    }
    //Delete Item
    public void DeleteStudent_Behaviours(int stdID){

        // Removes the student's behaviour rows across subclasses.
        db = this.getWritableDatabase();
        String[] Args = {String.valueOf(stdID)};
        db.delete(TABLE_StudentBehavior, StdID_Behavior + " = ?", Args);

    }
    //Delete Item
    public void DeleteDaillyBook(String date, int subclassID, int classID, int subjectID, int userID, int weekDay){

        // All six values must match. userID is compared with staff_id, the column
        // insertDailyy_Tables fills from its userID argument.
        db = this.getWritableDatabase();
        String[] Args ={date, String.valueOf(subclassID),  String.valueOf(classID), String.valueOf(subjectID), String.valueOf(userID),
                String.valueOf(weekDay)};
        db.delete(TABLE_Dailly, Dailly_Date + " = ? AND " +
                Dailly_SUBCLASSID + " = ? AND " + Dailly_CLASSID + " = ? AND " + Dailly_SubjectID + " = ? AND " +
                Dailly_STAFFID+" = ? AND " +Dailly_WEEK_DAY+" = ?", Args);

    }
    //Delete Student Attend
    public void DeleteStudent_attendence(long attendanceID){

        db = this.getWritableDatabase();
        String[] Args = {String.valueOf(attendanceID)};
        db.delete(TABLE_Student_attendence,AttendanceID + " = ?", Args);

    }

    //get stdy_tables by staff id
    public Cursor getStdy_Tables(int staffID, int weekday){

        // Lessons of one staff member on one week day, ordered by week day and then lesson number.
        db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_STADY + " WHERE " + STAFFID + " = ? AND " + WEEK_DAY + " = ? " +
                "ORDER BY " + WEEK_DAY + " ASC, " + LESSONNO + " ASC", new String[]{String.valueOf(staffID), String.valueOf(weekday)});

        return cursor;

    }
    //get stdy_tables by subclass id
    public Cursor getStdy_Tables(int subclassID){

        // The whole week of one subclass, so ordering by week day before lesson number keeps each
        // day's lessons together.
        String query = "SELECT * FROM " + TABLE_STADY + " " +
                "WHERE " + Student_SubClassID + " = ? " +
                "ORDER BY " + WEEK_DAY + " ASC, " + LESSONNO + " ASC";
        db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(subclassID)});

        return cursor;

    }
    //get the lessons of a week day with their daily book entries of a date
    public Cursor getDailly_Tables(int weekday, String date){

        // Lists every lesson of the week day, each with at most one matching daily book entry for
        // the date.
        db =  this.getReadableDatabase();

        // The LEFT OUTER JOIN keeps lessons with no entry; their daily book columns come back
        // null. The join only takes entries of the same subclass, subject, class and week day
        // whose Ddate is null or equals the date and whose DUserID is 0. GROUP BY then folds rows
        // to one per subject and subclass, and SQLite fills the other columns from one row of each
        // group. For example, two lessons of the same subject and subclass on that day come back
        // as one row.
        String query = "SELECT " +TABLE_STADY + ".* , " + TABLE_Dailly + ".Note, " + TABLE_Dailly +
                ".Ddate, " + TABLE_Dailly + ".DUserID, " + TABLE_Dailly + "." + LogSync + ", " + TABLE_Dailly + ".DeleteDate, " +
                TABLE_Dailly + "." + ID + ", "  + TABLE_Dailly + "."+ PublicDailyBookID +" " +
                "FROM " + TABLE_STADY + " " +
                "LEFT OUTER JOIN " + TABLE_Dailly + " " +
                "ON (" + TABLE_STADY + "."+ A_SubClassID+" = "+ TABLE_Dailly + "."+ Dailly_SUBCLASSID+" " +
                "AND " + TABLE_STADY + "."+ Dailly_SubjectID+" = "+ TABLE_Dailly + "."+ Dailly_SubjectID+" " +
                "AND " + TABLE_STADY + "."+Dailly_CLASSID+" = "+ TABLE_Dailly + "."+ Dailly_CLASSID+" " +
                "AND " + TABLE_STADY + "."+ WEEK_DAY+" = "+ TABLE_Dailly + "."+ Dailly_WEEK_DAY+" " +
                "AND( " + TABLE_Dailly + "." + Dailly_Date + " IS NULL OR " + TABLE_Dailly + "."+ Dailly_Date+" = ?) " +
                "AND "+ TABLE_Dailly + "." + DUserID + " = 0 " +
                ") " +
                "WHERE " +TABLE_STADY + "."+ WEEK_DAY+" = " +weekday+" "  +
                "GROUP BY " + TABLE_STADY + ".SubjectID, " + TABLE_STADY + "." + A_SubClassID + " " +
                " " +
                "ORDER BY  " +
                TABLE_STADY + "." + WEEK_DAY + " ASC, " + TABLE_STADY +
                 "." + LESSONNO + " ASC," + " " + TABLE_Dailly + "." + Dailly_Date + " DESC";
        // Only the date is a bound argument; the week day is written into the SQL text.
        Cursor cursor = db.rawQuery(query, new String[]{date});

        return cursor;

    }
    //get Dailly For Sync
    public Cursor getDailly_TablesForSync(int syncStatus){

        // Returns entries never uploaded, with PublicDailybookID 0, plus those whose Sync equals
        // syncStatus.
        db =  this.getReadableDatabase();

        // Ordering by DeleteDate text puts the default '0000-00-00 00:00:00' after any real date,
        // so entries carrying a delete date come first.
        String query = "SELECT * " +
                "FROM " + TABLE_Dailly + " " +
                " WHERE (" + PublicDailyBookID + " = 0 OR " + LogSync + " = ? ) " +
                "ORDER BY DeleteDate DESC";

        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(syncStatus)});

        return cursor;

    }

    //Get Subclasses
    public Cursor getSubclasses(){

        // Inner join, so a subclass whose SchoolID has no row in the Schools table does not
        // appear.
        String query =  "SELECT " + TABLE_SubClasses +".* , " + TABLE_Schools + ".SchoolName " +
                "FROM  " + TABLE_SubClasses + " " +
                "INNER JOIN " + TABLE_Schools + " " +
                "ON (" + TABLE_SubClasses+"."+SchoolID+" = " + TABLE_Schools + "."+SchoolID+")";

        db =  this.getReadableDatabase();

        Cursor cursor = db.rawQuery(query, null);

        return cursor;
    }

    /**
     * Deletes every exam; subjects, degrees and results that refer to them are left untouched.
     */
    public void DeleteExams(){

        db = this.getWritableDatabase();
        db.delete(TABLE_exams, null, null);

    }

    /**
     * Removes one exam by id; its ExamSubjects rows need DeleteExamSubjects.
     */
    public void DeleteExam(int ExamID){

        db = this.getWritableDatabase();
        String[] whereArgs = {String.valueOf(ExamID)};

        db.delete(TABLE_exams, " "+DbManager.ExamID+" = ?", whereArgs);

    }

    /**
     * ExamID is the primary key, so inserting an id that already exists throws through
     * insertOrThrow.
     */
    public void InsertExam(int ExamID, String ExamName, int SchoolID){

        db = this.getWritableDatabase();
        ContentValues rowValue = new ContentValues();

        rowValue.put(DbManager.ExamID, ExamID);
        rowValue.put(DbManager.ExamName, ExamName);
        rowValue.put(DbManager.SchoolID, SchoolID);

        db.insertOrThrow(TABLE_exams, null, rowValue);

    }

    /**
     * All exams, in SQLite's row order.
     */
    public Cursor getExams(){

        db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_exams+" ", null);

        return cursor;

    }

    /**
     * Exams of one school, ordered by exam id, with the school id written into the SQL.
     */
    public Cursor getSchoolExams(int SchoolID){

        db = this.getReadableDatabase();

        String query = "SELECT * FROM " + TABLE_exams+" "+
                "WHERE " + DbManager.SchoolID + " = "+ SchoolID+ " "+
                "ORDER BY  " + TABLE_exams+"."+ ExamID + " " ;

        Cursor cursor = db.rawQuery(query, null);

        return cursor;

    }

    /**
     * At most one row, since ExamID is the primary key.
     */
    public Cursor getExam(int ExamID){

        db = this.getReadableDatabase();

        String query = "SELECT * FROM " + TABLE_exams+" "+
                "WHERE " + DbManager.ExamID + " = "+ ExamID+ " ";

        Cursor cursor = db.rawQuery(query, null);

        return cursor;

    }

    /**
     * Every subject row of the exam, across subclasses and classes.
     */
    public Cursor getExamSubjects(int ExamID){

        db = this.getReadableDatabase();

        String query = "SELECT * FROM " + TableExamSubjects+" "+
                " WHERE " + DbManager.ExamID + " = "+ ExamID+ " ";

        Cursor cursor = db.rawQuery(query, null);

        return cursor;

    }

    /**
     * Groups the timetable so each subclass and subject pair appears once, however many lessons it
     * has in the week, sorted by class id.
     */
    public Cursor getSubClassSubjects(){

        db = this.getReadableDatabase();

        String query = "SELECT " + SchoolID+ ", " + A_SubClassID + ", " + Dailly_SubjectID + ", " + SchoolName+ " , " +STADY_ClassName+ ", " + SUBCLASSNAME + ", " +SUBJECTNAME+
                " FROM "+TABLE_STADY+
                " GROUP BY "+SchoolID+ ", " + SchoolName+ " , " +STADY_ClassName+ ", " + SUBCLASSNAME + ", " +SUBJECTNAME+
                ", " + A_SubClassID + ", " + Dailly_SubjectID +
                " ORDER BY "+Dailly_CLASSID;

        Cursor cursor = db.rawQuery(query, null);

        return cursor;

    }

    /**
     * One row per registered (RegStatus not 0), non-suspended student of the subclass, sorted by
     * name. The subquery picks the degrees of this subject and exam, and the LEFT OUTER JOIN
     * leaves Degree null for students with none saved.
     */
    public Cursor getStudentsDegrees(int SubClassID_, int SubjectID, int ExamID){

        db = this.getReadableDatabase();

        String query = "SELECT " + TABLE_Student+"."+StudentName+", "+ TABLE_Student+"."+StdID+", "+TABLE_Student+"."+Student_SubClassID+", "+TABLE_stddegree+"."+Degree +
                " FROM "+ TABLE_Student+
                " LEFT OUTER JOIN (SELECT "+StdID+", "+Degree+" FROM "+TABLE_stddegree+" "+
                " WHERE "+Student_SubClassID+" = "+SubClassID_ + " AND "+Dailly_SubjectID+" = "+SubjectID +
                " AND "+DbManager.ExamID+" = "+ ExamID+") " +
                "AS "+TABLE_stddegree +" ON ( "+TABLE_Student+"."+StdID+" = "+TABLE_stddegree+"." +StdID+" ) "+
                " WHERE "+TABLE_Student+"."+Student_SubClassID+" = "+ SubClassID_ + " " +
                "  AND "+TABLE_Student+"."+ "RegStatus"+" != 0 AND "+TABLE_Student+"."+"Suspended"+" != 1 "+
                " ORDER BY "+ TABLE_Student+"."+StudentName+" ASC";

        Cursor cursor = db.rawQuery(query, null);

        return cursor;

    }

    /**
     * Raw saved degrees of one subclass, subject and exam, with no student filter, for upload.
     */
    public Cursor getStudentsDegreesForSync(int SubClassID_, int SubjectID, int ExamID){

        db = this.getReadableDatabase();

        String query = "SELECT " +StdID+", "+Degree+" FROM "+TABLE_stddegree+" "+
                " WHERE "+Student_SubClassID+" = "+SubClassID_ + " AND "+Dailly_SubjectID+" = "+SubjectID +
                " AND "+DbManager.ExamID+" = "+ ExamID;

        Cursor cursor = db.rawQuery(query, null);

        return cursor;

    }

    /**
     * Result header rows of the triple, bound as parameters; normally zero or one, since
     * SaveSubjectsResults does not check for existing rows.
     */
    public Cursor getSubjectsResults(int SubClassID_, int SubjectID, int ExamID){

        db = this.getReadableDatabase();

        String[] whereArgs = {String.valueOf(SubClassID_), String.valueOf(SubjectID), String.valueOf(ExamID)};

        Cursor cursor =  db.query(TABLE_SubjectsResults, null, " "+A_SubClassID+" = ? AND "+Dailly_SubjectID+" = ? AND "+DbManager.ExamID+" = ?",
                whereArgs, null, null, null);

        return cursor;

    }

    /**
     * Deletes result headers of the triple, e.g. before SaveSubjectsResults writes a new one.
     */
    public void DeleteSubjectsResults(int SubClassID_, int SubjectID, int ExamID){

        db = this.getWritableDatabase();

        String[] whereArgs = {String.valueOf(SubClassID_), String.valueOf(SubjectID), String.valueOf(ExamID)};

        db.delete(TABLE_SubjectsResults, " "+A_SubClassID+" = ? AND "+Dailly_SubjectID+" = ? AND "+DbManager.ExamID+" = ?",
                whereArgs);

    }

    /**
     * Inserts a header with every flag supplied by the caller. insert returns -1 on failure,
     * otherwise the new ResultID.
     */
    public long SaveSubjectsResults(int SubClassID_, int SubjectID, int ExamID, int Closed, int PublicResultID, int Published, int FromServer, int Sync){

        db = this.getWritableDatabase();
        ContentValues rowValue = new ContentValues();

        rowValue.put(A_SubClassID, SubClassID_);
        rowValue.put(Dailly_SubjectID, SubjectID);
        rowValue.put(DbManager.ExamID, ExamID);
        rowValue.put(DbManager.Closed, Closed);
        rowValue.put(DbManager.Published, Published);
        rowValue.put(DbManager.FromServer, FromServer);
        rowValue.put(DbManager.PublicResultID, PublicResultID);
        rowValue.put(LogSync, Sync);

        long id = db.insert(TABLE_SubjectsResults, null, rowValue);

        return id;
    }

    /**
     * Sets Closed on the ExamSubjects rows of the triple and returns how many changed.
     */
    public long UpdateExamSubjects(int SubClassID_, int SubjectID, int ExamID, int Closed){

        db = this.getWritableDatabase();

        String[] whereArgs = {String.valueOf(SubClassID_), String.valueOf(SubjectID), String.valueOf(ExamID)};

        ContentValues rowValue = new ContentValues();
        rowValue.put(DbManager.Closed, Closed);

        long rowsUpdated = db.update(TableExamSubjects, rowValue, A_SubClassID+" = ? AND "+Dailly_SubjectID+" = ? AND "+DbManager.ExamID+" = ?", whereArgs);

        return rowsUpdated;
    }

    /**
     * Also writes ResultID and FromServer; the refresh argument is not read.
     */
    public long UpdateExamSubjects(int SubClassID_, int SubjectID, int ExamID, int Closed, int ResultID , int FromServer, String refresh){

        db = this.getWritableDatabase();

        String[] whereArgs = {String.valueOf(SubClassID_), String.valueOf(SubjectID), String.valueOf(ExamID)};

        ContentValues rowValue = new ContentValues();
        rowValue.put(DbManager.Closed, Closed);
        rowValue.put(DbManager.ResultID, ResultID);
        rowValue.put(DbManager.FromServer, FromServer);

        long rowsUpdated = db.update(TableExamSubjects, rowValue, A_SubClassID+" = ? AND "+Dailly_SubjectID+" = ? AND "+DbManager.ExamID+" = ?", whereArgs);

        return rowsUpdated;
    }

    /**
     * Sets Closed and Sync on the result header of the triple.
     */
    public long Update_SubjectsResults(int SubClassID_, int SubjectID, int ExamID, int Closed, int Sync){

        db = this.getWritableDatabase();

        String[] whereArgs = {String.valueOf(SubClassID_), String.valueOf(SubjectID), String.valueOf(ExamID)};

        ContentValues rowValue = new ContentValues();
        rowValue.put(DbManager.Closed, Closed);
        rowValue.put(LogSync, Sync);

        long rowsUpdated = db.update(TABLE_SubjectsResults, rowValue, A_SubClassID+" = ? AND "+Dailly_SubjectID+" = ? AND "+DbManager.ExamID+" = ?", whereArgs);

        return rowsUpdated;
    }

    /**
     * Same as the previous overload, plus FromServer.
     */
    public long Update_SubjectsResults(int SubClassID_, int SubjectID, int ExamID, int Closed, int Sync, int FromServer){

        db = this.getWritableDatabase();

        String[] whereArgs = {String.valueOf(SubClassID_), String.valueOf(SubjectID), String.valueOf(ExamID)};

        ContentValues rowValue = new ContentValues();
        rowValue.put(DbManager.Closed, Closed);
        rowValue.put(DbManager.FromServer, FromServer);
        rowValue.put(DbManager.LogSync, Sync);

        long rowsUpdated = db.update(TABLE_SubjectsResults, rowValue, A_SubClassID+" = ? AND "+Dailly_SubjectID+" = ? AND "+DbManager.ExamID+" = ?", whereArgs);

        return rowsUpdated;
    }

    /**
     * Changes only Sync on the result header, e.g. after an upload.
     */
    public long Update_SubjectsResults(int SubClassID_, int SubjectID, int ExamID, int Sync){

        db = this.getWritableDatabase();

        String[] whereArgs = {String.valueOf(SubClassID_), String.valueOf(SubjectID), String.valueOf(ExamID)};

        ContentValues rowValue = new ContentValues();
        rowValue.put(LogSync, Sync);

        long rowsUpdated = db.update(TABLE_SubjectsResults, rowValue, A_SubClassID+" = ? AND "+Dailly_SubjectID+" = ? AND "+DbManager.ExamID+" = ?", whereArgs);

        return rowsUpdated;
    }

    /**
     * SaveDegrees appends without checking existing rows, so saving a student twice for the same
     * triple leaves two rows unless the set is first cleared here.
     */
    public void DeleteDegrees(int SubClassID_, int SubjectID, int ExamID){

        db = this.getWritableDatabase();

        String[] whereArgs =  {String.valueOf(SubClassID_), String.valueOf(SubjectID), String.valueOf(ExamID)};
        db.delete(TABLE_stddegree,A_SubClassID+" = ? AND "+Dailly_SubjectID+" = ? AND "+DbManager.ExamID+" = ?",whereArgs);

    }

    /**
     * Removes all of the student's degrees across exams and subjects.
     */
    public void DeleteStudentDegrees(int stdID){

        db = this.getWritableDatabase();

        String[] whereArgs =  {String.valueOf(stdID)};
        db.delete(TABLE_stddegree,StdID+" = ? ",whereArgs);

    }

    /**
     * Stores one student's degree for the triple and returns the new rowid, or -1 on failure.
     */
    public long SaveDegrees(int SubClassID_, int SubjectID, int ExamID, int StdID, float degree){

        db = this.getWritableDatabase();

        ContentValues rowValue = new ContentValues();
        rowValue.put(DbManager.StdID, StdID);
        rowValue.put(A_SubClassID, SubClassID_);
        rowValue.put(DbManager.ExamID, ExamID);
        rowValue.put(Dailly_SubjectID, SubjectID);
        rowValue.put(Degree, degree);

        long id = db.insert(TABLE_stddegree,null,rowValue);

        return id;

    }

    /**
     * LIMIT 1 returns a single MaxDegree even if SubjectsDegree holds several rows for the
     * subject, exam and class.
     */
    public Cursor getSubjectMaxDegree(int SubjectID_, int ExamID, int ClassID){

        db = this.getReadableDatabase();

        String query = "SELECT "+ MaxDegree+" "+
                "FROM " + TABLE_SubjectsDegree+" "+
                "WHERE " + Dailly_SubjectID + " = "+ SubjectID_+ " AND "+ DbManager.ExamID + " = "+ ExamID + " AND "+
                ACCOUNT_CLASSID + " = "+ ClassID + " "+
                " LIMIT 1";

        Cursor cursor = db.rawQuery(query, null);

        return cursor;

    }

    /**
     * Header of the triple that is unpublished (Published 0) and pending (Sync 1); empty once
     * either flag changes.
     */
    public Cursor getSubjectResultForSync(int SubClassID_, int SubjectID, int ExamID){

        db = this.getReadableDatabase();

        String[] whereArgs = {String.valueOf(SubClassID_), String.valueOf(SubjectID), String.valueOf(ExamID), String.valueOf(0), String.valueOf(1)};

        Cursor cursor =  db.query(TABLE_SubjectsResults, null, " "+A_SubClassID+" = ? AND "+Dailly_SubjectID+" = ? AND "+DbManager.ExamID+" = ? AND "+Published +" = ? AND "+LogSync +" = ?",
                whereArgs, null, null, null);

        return cursor;

    }

    /**
     * Every unpublished header with Sync 1, regardless of subclass, subject or exam.
     */
    public Cursor getSubjectResultForSync(){

        db = this.getReadableDatabase();

        String[] whereArgs = {String.valueOf(0), String.valueOf(1)};

        Cursor cursor =  db.query(TABLE_SubjectsResults, null, Published +" = ? AND "+LogSync +" = ?",
                whereArgs, null, null, null);

        return cursor;

    }

    /**
     * Empties ExamSubjects for all exams.
     */
    public void DeleteExamsSubjects(){

        db = this.getWritableDatabase();
        db.delete(TableExamSubjects, null, null);

    }

    /**
     * Removes the exam's subject rows for one class only.
     */
    public void DeleteExamSubjects(int ExamID , int ClassID){

        db = this.getWritableDatabase();
        String[] whereArgs = {String.valueOf(ExamID), String.valueOf(ClassID)};
        db.delete(TableExamSubjects, " "+DbManager.ExamID+" = ? AND "+ACCOUNT_CLASSID+" = ?", whereArgs);

    }

    /**
     * Removes the exam's subject rows for every class.
     */
    public void DeleteExamSubjects(int ExamID){

        db = this.getWritableDatabase();
        String[] whereArgs = {String.valueOf(ExamID)};
        db.delete(TableExamSubjects, " "+DbManager.ExamID+" = ? ", whereArgs);

    }

    /**
     * MaxDegree and PassDegree are NOT NULL, and Closed, ResultID and FromServer take their
     * default 0 here.
     */
    public void insertExamSubjects(int SubjectID, String SubjectName, int ExamID, int SubClassID_, int ClassID, float MaxDegree, float PassDegree){

        db = this.getWritableDatabase();
        ContentValues rowValue = new ContentValues();

        rowValue.put(DbManager.Dailly_SubjectID, SubjectID);
        rowValue.put(DbManager.SubjectName, SubjectName);
        rowValue.put(DbManager.ExamID, ExamID);
        rowValue.put(DbManager.A_SubClassID, SubClassID_);
        rowValue.put(ACCOUNT_CLASSID, ClassID);
        rowValue.put(DbManager.MaxDegree, MaxDegree);
        rowValue.put(DbManager.PassDegree, PassDegree);

        db.insertOrThrow(TableExamSubjects, null, rowValue);


    }

    /**
     * School name for one id; empty cursor when the id is unknown.
     */
    public Cursor getSchool(int SchoolID){

        db = this.getReadableDatabase();
        String query = "SELECT "+ SchoolName+" "+
                "FROM " + TABLE_Schools+" "+
                "WHERE " + DbManager.SchoolID + " = "+ SchoolID + " ";
        Cursor cursor = db.rawQuery(query, null);
        return cursor;

    }

    //Get Subclasses
    public Cursor getSubclasses(int subClassID){

        // Name of one subclass; the id is written into the SQL.
        String query =  "SELECT " + TABLE_SubClasses +"." + SubClassName +" "+
                "FROM  " + TABLE_SubClasses + " " +
                "WHERE " + TABLE_SubClasses+"."+SubClassID+" = "+ subClassID;

        db =  this.getReadableDatabase();

        Cursor cursor = db.rawQuery(query, null);

        return cursor;
    }

    //Get Student Attendence
    public Cursor getStudentAttend(String date, int subClassID){
        // Lists registered, non-suspended students of the subclass, sorted by name, with that
        // day's attendance if taken. The first join finds the subclass header for the bound date.
        // The second join finds each student's row under that header. AttendanceID and A_date are
        // null when no attendance exists for the day; Attend and Notes are null for a student
        // missing from it.
        db = this.getReadableDatabase();
        String query = "SELECT " + TABLE_Student + ".* , " + TABLE_attendence + "." + AttendanceID + ", " +
                TABLE_attendence + "." + A_date + ", " + TABLE_Student_attendence + "." + Attend + ", " +
                TABLE_Student_attendence + "." + A_Notes + " " +
                "FROM " + TABLE_Student+" " +
                "LEFT OUTER JOIN " + TABLE_attendence + " " +
                "ON (" + TABLE_Student+"."+Student_SubClassID+" = "+ TABLE_attendence + "."+A_SubClassID+" " +
                " AND " +
                "(" +  TABLE_attendence+"."+A_date+" IS NULL OR " + TABLE_attendence + "."+A_date+" = ? )" +

                ") "+
                "LEFT OUTER JOIN " + TABLE_Student_attendence + " " +
                "ON (" + TABLE_Student + "."+StdID_Attend+" = "+ TABLE_Student_attendence + "."+ StdID_Attend+" " +
                "AND " +TABLE_attendence+".AttendanceID = "+TABLE_Student_attendence+".AttendanceID" +
                ") "+
                " WHERE (" + TABLE_Student+"."+Student_SubClassID+" = " + subClassID + " " +
                "AND  " + TABLE_Student+"."+ "RegStatus"+" != 0 " +
                " AND  " + TABLE_Student+"."+ "Suspended"+" != 1 " +
                ") "+
                "  ORDER BY " + TABLE_Student +".StudentName ASC";
        Cursor cursor = db.rawQuery(query, new String[]{date});
        return cursor;

    }
    //Get Student Attendence
    public Cursor getStudentAttendForSync(String date, int subClassID, int sync){
        // Headers of one subclass and date whose Sync equals the given value; all three are bound.
        db = this.getReadableDatabase();

        String[] whereArgs = {String.valueOf(subClassID), date, String.valueOf(sync)};

        Cursor cursor =  db.rawQuery("SELECT * FROM "+TABLE_attendence + " WHERE " + A_SubClassID +" = ? AND " + DbManager.A_date+" = ? " +
                "AND "+LogSync +" = ? "
                ,whereArgs);
        return cursor;

    }
    //Get Student Attendence
    public Cursor getStudentAttendForSync(int sync){
        // Every attendance header with the given Sync value.
        db = this.getReadableDatabase();

        String[] whereArgs = {String.valueOf(sync)};

        Cursor cursor =  db.rawQuery("SELECT * FROM "+TABLE_attendence + " WHERE "+LogSync +" = ? "
                ,whereArgs);
        return cursor;

    }
    //Get Student Attendence
    public Cursor getStudentAttend(int attendanceID){
        // Per-student rows under one header.
        db = this.getReadableDatabase();

        String[] whereArgs = {String.valueOf(attendanceID)};

        Cursor cursor =  db.rawQuery("SELECT * FROM "+TABLE_Student_attendence + " WHERE " + AttendanceID +" = ? ", whereArgs);
        return cursor;

    }

    //Get All Students
    public Cursor getStudentList(int subClassID){
        // Students of the subclass with RegStatus not 0 and Suspended not 1, the same filter the
        // degree and attendance lists use.
        db = this.getReadableDatabase();
        String query = "SELECT * FROM " + TABLE_Student + " " +
                "WHERE " + Student_SubClassID + " = " + subClassID + " "+
                " AND ( " + TABLE_Student + ".RegStatus != 0 "+
                " AND  " + TABLE_Student + ".Suspended != 1 "+
                ") ORDER BY "+StudentName+" ASC";

        Cursor cursor = db.rawQuery(query, null);
        return cursor;

    }

    //Get Student
    public Cursor getStudent(int StdID_){
        // Every row of the student, one per subclass they are stored under.
        db = this.getReadableDatabase();
        String query = "SELECT * FROM " + TABLE_Student + " " +
                "WHERE " + StdID + " = " + StdID_;

        Cursor cursor = db.rawQuery(query, null);
        return cursor;

    }

    //Check if attendence Done
    public Cursor CheckAttendence(int subClassID, String date){
        // A non-empty cursor means an attendance header already exists for the subclass on that
        // date.
        db = this.getReadableDatabase();
        String query = "SELECT * FROM " + TABLE_attendence + " " +
                "WHERE " + Student_SubClassID + " = " + subClassID + "  " +
                "AND "+A_date+" = ? ";
        Cursor cursor = db.rawQuery(query, new String[]{date});
        return cursor;
    }

    //Check if dailly book is Avaliable
    public Cursor CheckDaillyBook(int daillyBookID,int subClassID, String date, int weekDay){
        // Confirms that local entry id daillyBookID exists with this subclass, week day and date.
        // An empty cursor means no match.
        db = this.getReadableDatabase();
        String query = "SELECT * FROM " + TABLE_Dailly + " " +
                "WHERE " + Dailly_SUBCLASSID + " = ?  " +
                "AND "+Dailly_WEEK_DAY+" = ? " +
                "AND "+Dailly_Date+" = ? " +
                "AND "+ID+" = ? ";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(subClassID), String.valueOf(weekDay), date, String.valueOf(daillyBookID)});
        return cursor;
    }

    //Check if dailly book is Avaliable
    public Cursor CheckDaillyBook(int pubDailyBook){
        // Looks up entries by server id; passing 0 returns every entry not yet uploaded.
        db = this.getReadableDatabase();
        String query = "SELECT * FROM " + TABLE_Dailly + " " +
                "WHERE " + PublicDailyBookID + " = ? ";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(pubDailyBook)});
        return cursor;
    }

    //Check if dailly book is Avaliable Not By ID
    public Cursor CheckDaillyBook(int staffID, int subClassID, String date, int weekDay, int SubjectID, int ClassID){
        // Finds entries by their lesson identity instead of id, with all six values bound.
        db = this.getReadableDatabase();
        String query = "SELECT * FROM " + TABLE_Dailly + " " +
                "WHERE " + Dailly_STAFFID + " = ?  " +
                "AND "+Dailly_WEEK_DAY+" = ? " +
                "AND "+Dailly_Date+" = ? " +
                "AND "+Dailly_SubjectID+" = ? " +
                "AND "+Dailly_CLASSID+" = ? " +
                "AND "+Dailly_SUBCLASSID+" = ?";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(staffID), String.valueOf(weekDay),
                date, String.valueOf(SubjectID), String.valueOf(ClassID), String.valueOf(subClassID)});
        return cursor;
    }

    //Get Student Behavior By stdID
    public Cursor getStudentBehavior(int stdID){

        // Behaviour rows of the student with DUserID 0, newest first. The order compares date
        // text, so it is chronological only for year-first fixed-width dates.
        db = this.getReadableDatabase();

        String query = "SELECT * FROM " + TABLE_StudentBehavior + " " +
                "WHERE " + DUserID + " = 0 " +
                "AND  " + StdID_Behavior + " = " + stdID + " "+
                " ORDER BY "+StdBehaviorDate+" DESC";
        Cursor cursor = db.rawQuery(query, null);
        return cursor;

    }

    //Get Student Behavior For Sync
    public Cursor getStudentBehaviorForSync(int subClassID){

        // Pending behaviour rows (Sync 1) of one subclass.
        db = this.getReadableDatabase();

        // Select All Query
        String query = "SELECT * FROM " + TABLE_StudentBehavior + " " +
                "WHERE " + Student_SubClassID + " = " + subClassID + " " +
                "AND "+LogSync+" = 1";

        Cursor cursor = db.rawQuery(query, null);
        return cursor;

    }

    //Get Student Behavior For Sync
    public Cursor getStudentBehaviorForSync(){

        // Pending behaviour rows of every subclass.
        db = this.getReadableDatabase();

        // Select All Query
        String query = "SELECT * FROM " + TABLE_StudentBehavior + " " +
                "WHERE " + LogSync + " = 1";

        Cursor cursor = db.rawQuery(query, null);
        return cursor;

    }

    //Get Student Behavior By Public StdBehaviorID
    public Cursor getStudentBehaviorForByPublic(int publicStdBehaviorID){

        // Rows with the given server id; 0 matches every row never uploaded.
        db = this.getReadableDatabase();

        // Select All Query
        String query = "SELECT * FROM " + TABLE_StudentBehavior + " " +
                "WHERE " + PublicStdBehaviorID + " = " + publicStdBehaviorID + " ";

        Cursor cursor = db.rawQuery(query, null);
        return cursor;

    }

    //Get Behaviour
    public Cursor getBehaviour(int behaviourTypeID){

        // Catalogue entries of one behaviour type, ordered by behaviour id.
        db =  this.getReadableDatabase();

        Cursor cursor = db.rawQuery(
                "SELECT * FROM " + TABLE_BEHAVIOUR + " WHERE " + BEHAVIOURTYPEID + " = ? ORDER BY "+BEHAVIOURID+" ASC",
                new String[]{String.valueOf(behaviourTypeID)}
        );

        return cursor;
    }

    //Update Account
    public void updateAccount(int attendence, int results, int dailybook, int behavior) {

        // No WHERE clause, so the four feature flags are set on every account row.
        db = this.getWritableDatabase();
        ContentValues rowValue = new ContentValues();

        rowValue.put("Attendence", attendence);
        rowValue.put("Results", results);
        rowValue.put("DailyBook", dailybook);
        rowValue.put("Behavior", behavior);

        db.update(TABLE_ACCOUNT,rowValue,null,null);

    }

    //Update Account
    public void updateAccount(int startWeek, int endWeek) {

        // Sets the week start and end day on every account row.
        db = this.getWritableDatabase();
        ContentValues rowValue = new ContentValues();

        rowValue.put("WeekStartDay", startWeek);
        rowValue.put("WeekEndDay", endWeek);

        db.update(TABLE_ACCOUNT,rowValue,null,null);

    }

    //Update Student Behaviour
    public long updateStudentBehaviour(int BehaviourID, int BehaviorTypeID, String BehaviorName, int stdID, String StdBehaviorDate, String StdBehaviorDetails, int stdBehaviorID,
                                       int VisibileToGuardian, int DUserID, String DDate) {

        // Rewrites the behaviour found by its local key and sets Sync back to 1. The subclass
        // column is left unchanged.
        db = this.getWritableDatabase();
        String where = " StdBehaviorID = ?";
        String[] whereArgs = {String.valueOf(stdBehaviorID)};
        ContentValues rowValue = new ContentValues();

        rowValue.put(BEHAVIOURID, BehaviourID);
        rowValue.put(BEHAVIOURTYPEID, BehaviorTypeID);
        rowValue.put(BEHAVIOURNAME, BehaviorName);
        rowValue.put(StdID_Behavior, stdID);
        rowValue.put(LogSync, 1);
        rowValue.put(DbManager.VisibileToGuardian, VisibileToGuardian);
        rowValue.put(DbManager.StdBehaviorDate, StdBehaviorDate);
        rowValue.put(DbManager.StdBehaviorDetails, StdBehaviorDetails);
        rowValue.put(DbManager.DUserID, DUserID);
        rowValue.put("DDate", DDate);


        long rowsUpdated = db.update(TABLE_StudentBehavior, rowValue, where, whereArgs);
        return rowsUpdated;
    }

    //Close DB
    public void closeDb() {

        // Closes the database last stored in db. Any later method reopens it through
        // getReadableDatabase or getWritableDatabase.
        db.close();

    }

    //Get Account
    public Cursor getAccount() {

        // Every account row; the login flow relies on the first row.
        db =  this.getReadableDatabase();

        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_ACCOUNT +" ", null);

        return cursor;
    }

    //Get Account For On Upgrade
    public Cursor getAccount(SQLiteDatabase db) {
        // Same query on the database given by onUpgrade, so it can run before the helper finishes
        // opening.
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_ACCOUNT +" ", null);
        return cursor;
    }

    //Update Account
    public void updateAccount(int accountID, String password) {

        // Sets the account id and password on every account row.
        db = this.getWritableDatabase();
        ContentValues rowValue = new ContentValues();
        rowValue.put(ACOUNT_ID, accountID);
        rowValue.put(ACOUNT_PASSWORD, password);

        db.update(TABLE_ACCOUNT,rowValue,null,null);

    }
    //Update Account password
    public void updateAccount(String password) {

        // Changes only the password, on every account row.
        db = this.getWritableDatabase();
        ContentValues rowValue = new ContentValues();
        rowValue.put(ACOUNT_PASSWORD, password);

        db.update(TABLE_ACCOUNT,rowValue,null,null);

    }

    //Update Account Login Date
    public void updateAccountLoginDate(int accountID, String lastLogin) {

        // Sets the account id and last login text on every account row.
        db = this.getWritableDatabase();
        ContentValues rowValue = new ContentValues();

        rowValue.put(ACOUNT_ID, accountID);
        rowValue.put("LastLogin", lastLogin);

        db.update(TABLE_ACCOUNT,rowValue,null,null);

    }

    //check if network is avaliable
    public boolean checkNetworkConnection()
    {
        // getActiveNetworkInfo returns null when there is no default network, which counts as not
        // connected here.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        boolean isConnected = networkInfo != null && networkInfo.isConnected();
        return isConnected;


    }

    /**
     * Does nothing when offline. Otherwise it POSTs the staff id and DbName and, on a matching
     * status, replaces the subclass table with the reply's Subclasses array. mydb is the database
     * passed from onUpgrade and is used only for the delete.
     */
    private void getSubClasses(final String StaffID, final String DbName, final SQLiteDatabase mydb) {
        if (checkNetworkConnection()) {

            // The Volley request runs asynchronously; its listeners are called later on the thread
            // Volley delivers to.
            StringRequest stringRequest = new StringRequest(Request.Method.POST,
                    "https://203.0.113.10:2979/myschool_connect/teachers/app-CheckAccount2.php",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            try {
                                //converting the string to json array object
                                JSONObject jsonObject = new JSONObject(response);
                                // A reply that is not JSON, or lacks status, throws JSONException,
                                // which is caught below and leaves the table as it was.
                                String status = jsonObject.getString("status");

                                // Only a reply whose status equals the first compared code changes
                                // the table. The second code, any other value and a network error
                                // all leave it untouched.
                                if (status.equals("0000")) {

                                    // The old rows are deleted before the background task starts,
                                    // so the table is empty until the loop below has inserted the
                                    // new ones.
                                    DeleteSubClasses(mydb);

                                    final JSONArray Subclasses = jsonObject.getJSONArray("Subclasses");

                                    // The inserts run on a background thread, each through
                                    // insertSubClasses and this helper's own writable database.
                                    new AsyncTask<Void, Void, Void>() {
                                        @Override
                                        protected Void doInBackground(Void... params) {

                                        try {

                                            // Each array item must hold SubClassID, SubClassName,
                                            // SchoolID and ClassID. Numbers are read as strings
                                            // and parsed, so "12" becomes 12.
                                            for (int i = 0; i < Subclasses.length(); i++) {
                                                JSONObject item = Subclasses.getJSONObject(i);
                                                // A JSONException stops the loop, keeping the rows
                                                // inserted so far. A non-numeric value throws
                                                // NumberFormatException, which this catch does not
                                                // handle.
                                                insertSubClasses(Integer.parseInt(item.getString(SubClassID)), item.getString(SubClassName),
                                                        Integer.parseInt(item.getString(ACCOUNT_SCHOOLID)), Integer.parseInt(item.getString(ACCOUNT_CLASSID)));

                                            }

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        return null;
                                    }

                                    @Override
                                    protected void onPostExecute(Void aVoid) {
                                        super.onPostExecute(aVoid);
                                    }

                                }.execute();

                            } else if (status.equals("9999")) {

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
            },
                    new Response.ErrorListener() {
                        // Network errors are ignored, so the subclass table keeps its current
                        // contents.
                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }
                    }
                    ) {

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // Sent as form fields: the staff id, DbName under the account column name, and
                    // the two fixed flags.
                    Map<String, String> params = new HashMap<>();
                    params.put("StaffID", StaffID);
                    params.put(ACOUNT_DBNAME, DbName);
                    params.put("getSubClasses", "1");
                    params.put("AppType", "1");

                    return params;
                }
            };

            // Allows 10000 ms for the first attempt, then Volley's default retry count and backoff
            // multiplier.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    10000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
            ));
            //adding our stringrequest to queue
            MySingleton.getmInstance(context).addToRequestQueue(stringRequest);

        }

    }

    /**
     * Runs any SQL text and returns a two-item list. Item 0 is the result cursor, or null. Item 1
     * is a one-column "message" cursor holding "Success" or the exception text.
     */
    public ArrayList<Cursor> getData(String Query){

        //get writable database
        SQLiteDatabase sqlDB = this.getWritableDatabase();
        // The single column of the status cursor placed at index 1.
        String[] columns = new String[] { "message" };
        //an array list of cursor to save two cursors one has results from the query
        //other cursor stores error message if any errors are triggered
        ArrayList<Cursor> alc = new ArrayList<Cursor>(2);
        MatrixCursor Cursor2= new MatrixCursor(columns);
        // Both slots start as null, so index 0 stays null when the query fails or returns no rows.
        alc.add(null);
        alc.add(null);


        try{
            String maxQuery = Query ;
            //execute the query results will be save in Cursor c
            Cursor c = sqlDB.rawQuery(maxQuery, null);

            //add value to cursor2
            Cursor2.addRow(new Object[] { "Success" });

            alc.set(1,Cursor2);
            // Only a cursor with at least one row is returned, moved to its first row. For
            // example, "SELECT * FROM Student" on an empty table gives [null, "Success"].
            if (null != c && c.getCount() > 0) {


                alc.set(0,c);
                c.moveToFirst();

                return alc ;
            }
            return alc;
        } catch(Exception ex) {

            // On an error, the message goes both to the log and into the status cursor, with index
            // 0 left null.
            Log.d("printing exception", ex.getMessage());

            //if any exceptions are triggered save the error message to cursor an return the arraylist
            Cursor2.addRow(new Object[] { ""+ex.getMessage() });
            alc.set(1,Cursor2);
            return alc;
        }


    }

    /**
     * Sets the active year on every account row.
     */
    public void UpdateActiveYear(int ActiveYear){

        db = this.getWritableDatabase();
        ContentValues rowValue = new ContentValues();

        rowValue.put(DbManager.ACTIVE_YEAR, ActiveYear);

        db.update(TABLE_ACCOUNT,rowValue,null,null);

    }

    /**
     * Rebuilds all tables except account, then starts the background download of this teacher's
     * data, passing DbName and staff id as strings under db_name and staffID. It works on the
     * given db, so it can run from onUpgrade.
     */
    public void refreshData(SQLiteDatabase db, int staffID, String dbname) {

        // ClearTables must come first, because CreateTables would throw on any table that still
        // exists.
        ClearTables(db);
        CreateTables(db);

        // On API 24 and above, the download is a JobScheduler job that waits for any network
        // connection. Older versions start a service at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            ComponentName componentName = new ComponentName(context, GetMobileDataJobService.class);
            PersistableBundle persistableBundle = new PersistableBundle();
            persistableBundle.putString("db_name", String.valueOf(dbname));
            persistableBundle.putString("staffID", String.valueOf(staffID));
            // The job id is fixed, and JobScheduler replaces a pending job with the same id, so
            // repeated refreshes keep a single scheduled download.
            JobInfo.Builder builder = new JobInfo.Builder(1733 , componentName);
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
            builder.setExtras(persistableBundle);
            jobInfo = builder.build();
            jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            jobScheduler.schedule(jobInfo);
        }else {
            // Same extras as the job bundle, passed as Intent extras to the service.
            Intent intent = new Intent(context, GetMobileService.class);
            intent.putExtra("db_name", String.valueOf(dbname));
            intent.putExtra("staffID", String.valueOf(staffID));
            context.startService(intent);
        }
    }
    
    ///////////////////////catch log table
    public void insertCatchLog(String catchLogClass, String catchLogCode, String catchLogDesc) {

        // Stamps each error with the current time from AppConst, the app name, and the org and
        // staff ids from PUtil, and marks it pending with Sync 1.
        db = this.getWritableDatabase();
        PUtil pUtil = new PUtil(context);
        ContentValues rowValue = new ContentValues();

        // Uses AppConst.getCurrentTimeStamp for CatchLogDate, so every log row gets the time at
        // which it was written.
        rowValue.put(CatchLogDate, AppConst.getCurrentTimeStamp());
        rowValue.put(ErrorClass, catchLogClass);
        rowValue.put(ErrorCode, catchLogCode);
        rowValue.put(ErrorDesc, catchLogDesc);
        rowValue.put(AppName, AppConst.AppName);
        rowValue.put(OrgID, pUtil.GetOrgID());
        rowValue.put(EntityID, pUtil.GetStaffID());
        rowValue.put(LogSync, 1);

        db.insertOrThrow(DbManager.TABLE_catchErrorLog, null, rowValue);

    }

    //Get unsynced catch logs
    public Cursor getCatchLog(){

        // Error log rows still pending (Sync 1). Rows leave this list only when deleteCatchLogRow
        // removes them, since no method here updates their Sync.
        db = this.getReadableDatabase();

        String query = "SELECT * FROM  "+ TABLE_catchErrorLog+" WHERE "+LogSync +" = 1";

        Cursor cursor = db.rawQuery(query, null);

        return cursor ;
    }

    //delete catch log row by CatchLogID
    public void deleteCatchLogRow(String logID){

        // Deletes one log row by its CatchLogID, which is passed as text and bound as a parameter.
        db = this.getWritableDatabase();
        db.delete(TABLE_catchErrorLog, CatchLogID + " = ?", new String[]{String.valueOf(logID)});

    }
}
