/*
 * Refreshes local account data off the main thread as an AsyncTask, working through the DbManager
 * singleton. doInBackground hands the fields set by the four-argument constructor to
 * getAccountData. That method opens a readable database, asks DbManager to refresh it for the
 * parsed staff ID and database name, and then stores the active year. The fixed result string
 * signals only that the two DbManager calls have returned.
 */
package com.mibeto;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.mibeto.it.teachers.DbManager;
import com.mibeto.it.teachers.Splash_Screen;

public class CheckAccountDataJobServiceExecuter extends AsyncTask<Void, Void, String> {
    static final String TAG = "CheckAccountDataJobServiceExecuter";
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    int PRIVATE_MODE = 0;
    private static final String PREF_NAME = "MySchoolapp";
    private static final String REG_TOKEN = "REG_TOKEN";
    private static final String REG_UPDATED = "UPDATED";
    Context context;
    DbManager dbManager;
    String db_name, staffID;
    int activeYear;
    private Splash_Screen splash_screen;

    public CheckAccountDataJobServiceExecuter(Context context) {
        this.context = context;
        dbManager = DbManager.getInstance(context);

    }

    public CheckAccountDataJobServiceExecuter(Context context, String db_name, String staffID, int activeYear) {
        this.context = context;
        this.db_name = db_name;
        this.staffID = staffID;
        this.activeYear = activeYear;
        dbManager = DbManager.getInstance(context);
        splash_screen = new Splash_Screen();

    }

    @Override
    protected String doInBackground(Void... params) {

        // Reads the db_name, staffID and activeYear fields, so the four-argument constructor must
        // have set them before the task is executed.
        getAccountData(db_name, staffID, activeYear);
        return "Student Data Job Service";
    }

    public void getAccountData(String db_name, String staffID, final int activeYear) {
        SQLiteDatabase database = dbManager.getReadableDatabase();
        // staffID must be a decimal integer. Integer.parseInt throws NumberFormatException
        // otherwise, and nothing in this class catches it.
        dbManager.refreshData(database, Integer.parseInt(staffID), db_name);
        // Runs only after refreshData returns, so the year is written after the refresh.
        dbManager.UpdateActiveYear(activeYear);
    }
}
