/*
 * Syncs a daily book entry as a scheduled job. onStartJob takes the database name, staff id,
 * sub-class id, class id and date from the job extras. It builds a DaillyBookJobServiceExecuter
 * kept in a field, whose onRequestDone calls jobFinished, and onStopJob cancels that executer.
 * Failures go to DbManager's catch log under TAG: CE01 marks both a failed jobFinished and a
 * failed cancel, and CE02 marks a failed start.
 */
package com.mibeto.Services;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.util.Log;

import com.mibeto.DaillyBookJobServiceExecuter;
import com.mibeto.Uitlity.AppConst;
import com.mibeto.it.teachers.DbManager;

public class DailyBookSyncJobService extends JobService {
    static final String TAG = "DailyBookSyncJobService";
    /**
     * Set in onStartJob and read in onStopJob. It stays null if building the executer threw.
     */
    private DaillyBookJobServiceExecuter executer;
    static String ErrorCode = "CE00";


    @Override
    public boolean onStartJob(final JobParameters jobParameters) {
        try {
            String db_name = jobParameters.getExtras().getString("db_name");
            String staffID = jobParameters.getExtras().getString("staffID");
            String subClassID = jobParameters.getExtras().getString("SubClassID");
            String classID = jobParameters.getExtras().getString("ClassID");
            String dailyBookDate = jobParameters.getExtras().getString("DailyBookDate");

            executer = new DaillyBookJobServiceExecuter(this, db_name, staffID, subClassID, classID, dailyBookDate) {
                @Override
                protected void onRequestDone() {
                    // The base onRequestDone is not called here; only the job is finished.
                    try {
                        // false: the scheduler does not reschedule this job.
                        DailyBookSyncJobService.this.jobFinished(jobParameters, false);
                    } catch (Exception e) {
                        Log.i(DailyBookSyncJobService.TAG, "onRequestDone: " + e.getMessage());
                        DailyBookSyncJobService.ErrorCode = "CE01";
                        DbManager.getInstance(DailyBookSyncJobService.this.getBaseContext()
                        ).insertCatchLog(DailyBookSyncJobService.TAG, DailyBookSyncJobService.ErrorCode, e.getMessage() + " Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
                    }
                }
            };

            executer.execute();

        } catch (Exception e) {
            // This path writes only the catch log and sends nothing to Logcat.
            ErrorCode = "CE02";
            DbManager.getInstance(getBaseContext()
            ).insertCatchLog(TAG, ErrorCode, e.getMessage() + " Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
        }

        // Returned even after the catch ran. The scheduler then treats the job as running although
        // no executer may have started.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        try {
            // If executer is still null, this throws NullPointerException, and the catch logs it
            // as CE01.
            executer.cancel(true);
            // false: the stopped job is not retried.
            return false;
        } catch (Exception e) {
            Log.i(TAG, "onStopJob: " + e.getMessage());
            ErrorCode = "CE01";
            DbManager.getInstance(getBaseContext()
            ).insertCatchLog(TAG, ErrorCode, e.getMessage() + " Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
            return false;
        }
    }
}
