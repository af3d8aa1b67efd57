/*
 * Runs the sync as a scheduled job. onStartJob builds an AllSyncJobServiceExecuter, starts it, and
 * returns true so the system keeps the job active until the executer's onPostExecute override
 * calls jobFinished. onStopJob cancels that same executer held in the field. Any exception is
 * logged and stored as a catch log row with code CE01 through DbManager.insertCatchLog.
 */
package com.mibeto.Services;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.util.Log;

import com.mibeto.Uitlity.AppConst;
import com.mibeto.it.teachers.AllSyncJobServiceExecuter;
import com.mibeto.it.teachers.DbManager;

public class AllSyncJobService extends JobService {
    static final String TAG = "AllSyncJobService";
    static String ErrorCode = "CE00";
    /**
     * Set in onStartJob and read in onStopJob, so a stop acts on the executer of the running job.
     */
    private AllSyncJobServiceExecuter allSyncJobServiceExecuter;

    @Override
    public boolean onStartJob(final JobParameters params) {
        try {
            allSyncJobServiceExecuter = new AllSyncJobServiceExecuter(this) {
                @Override
                protected void onPostExecute(String result) {
                    try {
                        // Passing false tells the scheduler not to reschedule this job after it
                        // ends.
                        jobFinished(params, false);
                    } catch (Exception e) {
                        Log.i(AllSyncJobService.TAG, "onPostExecute: " + e.getMessage());
                        AllSyncJobService.ErrorCode = "CE01";
                        DbManager dbManager = DbManager.getInstance(getApplication());
                        dbManager.insertCatchLog(AllSyncJobService.TAG, AllSyncJobService.ErrorCode, e.getMessage() + " Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
                    }
                }
            };
            allSyncJobServiceExecuter.execute();
        } catch (Exception e) {
            Log.i(TAG, "onStartJob: " + e.getMessage());
            ErrorCode = "CE01";
            DbManager dbManager = DbManager.getInstance(getApplication());
            dbManager.insertCatchLog(TAG, ErrorCode, e.getMessage() + " Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
            // False tells the system no work is pending, since the executer was never started.
            return false;
        }
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        try {
            allSyncJobServiceExecuter.cancel(true);
        } catch (Exception e) {
            Log.i(TAG, "onStopJob: " + e.getMessage());
            ErrorCode = "CE01";
            DbManager dbManager = DbManager.getInstance(getApplication());
            dbManager.insertCatchLog(TAG, ErrorCode, e.getMessage() + " Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
        }
        // False asks the scheduler not to retry the job that was stopped.
        return false;
    }
}
