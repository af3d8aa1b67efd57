/*
 * Loads the teacher table as a scheduled job. onStartJob reads the database name and staff id from
 * the job extras and starts a TeacherTableJobServiceExecuter stored in a field, whose
 * onRequestDone calls jobFinished. onStopJob cancels that executer. Each failure site sets its own
 * ErrorCode before the catch-log insert: CE02 for jobFinished, CE03 for the start and CE04 for the
 * cancel.
 */
package com.mibeto.Services;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.util.Log;

import com.mibeto.TeacherTableJobServiceExecuter;
import com.mibeto.Uitlity.AppConst;
import com.mibeto.it.teachers.DbManager;

public class TeacherTableJobService extends JobService {
    static final String TAG = "TeacherTableJobService";
    /**
     * Holds the TeacherTableJobServiceExecuter. It is assigned in onStartJob, read in onStopJob,
     * and stays null if construction threw.
     */
    private TeacherTableJobServiceExecuter timeTableJobServiceExecuter;
    /**
     * Static and shared by all instances. CE00 is never written to the log here, because every
     * catch sets its own code first.
     */
    static String ErrorCode = "CE00";

    @Override
    public boolean onStartJob(final JobParameters jobParameters) {
        try {
            String db_name = jobParameters.getExtras().getString("db_name");
            String staffID = jobParameters.getExtras().getString("staffID");

            timeTableJobServiceExecuter = new TeacherTableJobServiceExecuter(this, db_name, staffID) {
                @Override
                protected void onRequestDone() {
                    try {
                        // false: the job is finished with no reschedule. The base onRequestDone is
                        // not called.
                        TeacherTableJobService.this.jobFinished(jobParameters, false);
                    } catch (Exception e) {
                        Log.i(TeacherTableJobService.TAG, "onRequestDone: " + e.getMessage());
                        TeacherTableJobService.ErrorCode = "CE02";
                        DbManager.getInstance(TeacherTableJobService.this.getApplication()
                        ).insertCatchLog(TeacherTableJobService.TAG, TeacherTableJobService.ErrorCode, e.getMessage() + " Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
                    }
                }
            };
            timeTableJobServiceExecuter.execute();
        } catch (Exception e) {
            Log.i(TAG, "onStartJob: " + e.getMessage());
            ErrorCode = "CE03";
            DbManager.getInstance(getApplication()
            ).insertCatchLog(TAG, ErrorCode, e.getMessage() + " Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
        }

        // Returned even when the start failed, so the job remains active until the scheduler stops
        // it.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        try {
            Log.i("onStopJob", "MyJobScheduler");

            // A null field makes this throw, and the catch logs it as CE04.
            timeTableJobServiceExecuter.cancel(true);
            // false: the scheduler does not retry the stopped job.
            return false;
        } catch (Exception e) {
            Log.i(TAG, "onStopJob: " + e.getMessage());
            ErrorCode = "CE04";
            DbManager.getInstance(getApplication()
            ).insertCatchLog(TAG, ErrorCode, e.getMessage() + " Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
            return false;
        }

    }
}
