/*
 * Runs the catch log upload as a scheduled job. onStartJob starts a CatchLogJobServiceExecuter
 * whose onRequestDone override calls jobFinished, and returns true so the job stays active until
 * that callback. onStopJob cancels the executer held in the field and returns false so the stopped
 * job is not retried. Exceptions are logged and stored as catch log rows.
 */
package com.mibeto.Services;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.util.Log;

import com.mibeto.Uitlity.AppConst;
import com.mibeto.it.teachers.DbManager;

public class CatchLogJobService extends JobService {
    static final String TAG = "CatchLogJobService";
    static String ErrorCode = "CE00";
    DbManager dbManager;
    private CatchLogJobServiceExecuter catchLogJobServiceExecuter;

    @Override
    public boolean onStartJob(final JobParameters params) {
        try {
            catchLogJobServiceExecuter = new CatchLogJobServiceExecuter(this) {
                @Override
                protected void onRequestDone() {
                    // sendCatchLog invokes this after a reply or error is handled, when offline,
                    // and when sending throws. False means no reschedule.
                    jobFinished(params, false);
                }
            };
            catchLogJobServiceExecuter.execute();
        } catch (Exception e) {
            Log.i(TAG, "onStartJob: " + e.getMessage());
            ErrorCode = "CE01";
            DbManager dbManager = DbManager.getInstance(getBaseContext());
            dbManager.insertCatchLog(TAG, ErrorCode, e.getMessage() + " Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
        }


        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        try {
            catchLogJobServiceExecuter.cancel(true);
        } catch (Exception e) {
            Log.i(TAG, "onStopJob: " + e.getMessage());
            ErrorCode = "CE02";
            DbManager dbManager = DbManager.getInstance(getBaseContext());
            dbManager.insertCatchLog(TAG, ErrorCode, e.getMessage() + " Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
        }
        return false;
    }
}
