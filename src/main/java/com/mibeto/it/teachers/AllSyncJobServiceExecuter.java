/*
 * Uploads the teacher's locally stored data off the main thread. doInBackground reads the first
 * stored account row for the database name, user id, staff id and school id. It then calls the
 * attendance, behaviour, daily-book and degree sync helpers in that fixed order, passing those
 * values. It returns a label string when every call finishes, or null after an exception, which is
 * logged through DbManager's catch log with code CE02. The constructor only keeps the context and
 * the DbManager instance for that later run.
 */
package com.mibeto.it.teachers;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.mibeto.Uitlity.AppConst;

public class AllSyncJobServiceExecuter extends AsyncTask<Void, Void, String> {
    final static String TAG = AllSyncJobServiceExecuter.class.getSimpleName();
    static String ErrorCode = "CE00";

    private static final String PREF_NAME = "MySchoolapp";
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    int PRIVATE_MODE = Context.MODE_PRIVATE;
    private static final String REG_TOKEN = "REG_TOKEN";
    private static final String REG_UPDATED = "UPDATED";
    Context context;
    DbManager dbManager;
    /**
     * When no account row exists these stay 0 and DbName stays null, and those values are still
     * passed to the sync helpers.
     */
    int TeacherID,UserID,SchoolID;
    String DbName;
    public AllSyncJobServiceExecuter(Context context) {
        try {
            this.context = context;
            dbManager = DbManager.getInstance(context);
        }catch (Exception ex){
            Log.i(TAG, "AllSyncJobServiceExecuter: "+ex.getMessage());
            ErrorCode = "CE01";
            DbManager.getInstance(context).insertCatchLog(TAG, ErrorCode,ex.getMessage()+ " Line : "+ AppConst.stackTraceDetails(ex.getStackTrace()));
        }
    }

    @Override
    protected String doInBackground(Void... voids) {
try {
    Cursor account = dbManager.getAccount();
    if (account != null && account.getCount() > 0) {
        account.moveToFirst();
        DbName = account.getString(account.getColumnIndex("DbName"));
        UserID = account.getInt(account.getColumnIndex("UserID"));
        TeacherID = account.getInt(account.getColumnIndex("staff_id"));
        SchoolID = account.getInt(account.getColumnIndex("SchoolID"));
    }
    // The cursor is closed before any sync starts, so each helper uses only the values copied into
    // the fields above.
    if (account != null) account.close();
    SyncStudentAttendence sync = new SyncStudentAttendence(context);
    sync.syncAttendence(TeacherID, UserID, DbName);

    SyncBehaviors syncBehaviors = new SyncBehaviors(context);
    syncBehaviors.syncBehaviors(TeacherID, DbName, UserID);

    SyncDailyBook syncDailyBook = new SyncDailyBook(context);
    syncDailyBook.syncDailyBook(TeacherID, SchoolID, UserID, DbName);

    SyncStudentsDegrees syncStudentsDegrees = new SyncStudentsDegrees(context);
    // Unlike the three helpers above, the degree sync receives no account values from this task.
    syncStudentsDegrees.SyncAllDegrees();
    return "Student Data Job Service";
}catch (Exception ex){
    Log.i(TAG, "doInBackground: "+ex.getMessage());
    ErrorCode = "CE02";
    DbManager.getInstance(context).insertCatchLog(TAG, ErrorCode,ex.getMessage()+ " Line : "+ AppConst.stackTraceDetails(ex.getStackTrace()));
    // Null marks a failed run; every sync step after the one that threw is skipped.
    return null;
}
    }
}
