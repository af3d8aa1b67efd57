/*
 * Runs the account check as a scheduled job. onStartJob reads the database name, staff id and
 * active year from the job extras and passes them to a CheckAccountDataJobServiceExecuter kept in
 * a field. The executer's onPostExecute tells the scheduler the job is done, and onStopJob cancels
 * that same executer. A failure in either callback is written to DbManager's catch log under TAG,
 * with a code from ErrorCode.
 */
package com.mibeto.Services;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.util.Log;

import com.mibeto.CheckAccountDataJobServiceExecuter;
import com.mibeto.Uitlity.AppConst;
import com.mibeto.it.teachers.DbManager;

public class CheckAccountJobService extends JobService {
    static final String TAG = "CheckAccountJobService";
    private CheckAccountDataJobServiceExecuter checkAccountDataJobServiceExecuter;
    /**
     * Static, so all instances share it. Each catch overwrites it just before the log insert, so
     * it holds the code of the latest failure.
     */
    static String ErrorCode = "CE00";

    @Override
    public boolean onStartJob(final JobParameters jobParameters) {
        try {
            String db_name = jobParameters.getExtras().getString("db_name");
            String staffID = jobParameters.getExtras().getString("staffID");
            String activeYear = jobParameters.getExtras().getString("activeYear");
            // A missing or non-numeric year, such as "abc", throws NumberFormatException here. No
            // executer is created, and the catch returns false.
            int year = Integer.parseInt(activeYear);
            checkAccountDataJobServiceExecuter = new CheckAccountDataJobServiceExecuter(this, db_name, staffID, year) {
                @Override
                protected void onPostExecute(String result) {
                    // false asks the scheduler not to reschedule. The base onPostExecute is not
                    // called here.
                    CheckAccountJobService.this.jobFinished(jobParameters, false);
                }
            };
            checkAccountDataJobServiceExecuter.execute();
        } catch (Exception e) {
            Log.i(TAG, "onStartJob: " + e.getMessage());
            ErrorCode = "CE01";
            DbManager.getInstance(getApplication()
            ).insertCatchLog(TAG, ErrorCode, e.getMessage() + " Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
            return false;
        }

        // true keeps the job active until onPostExecute calls jobFinished.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        try {
            Log.i("onStopJob", "MyJobScheduler");

            checkAccountDataJobServiceExecuter.cancel(true);
            // false: the stopped job is not retried.
            return false;
        } catch (Exception e) {
            Log.i(TAG, "onStopJob: " + e.getMessage());
            ErrorCode = "CE02";
            DbManager.getInstance(getApplication()).insertCatchLog(TAG, ErrorCode, e.getMessage() + " Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
            return false;
        }

    }
}
