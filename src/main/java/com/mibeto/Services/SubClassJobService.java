/*
 * Reads the database name, staff id and sub-class id from the job extras and runs a
 * SubClassJobServiceExecuter held in a field. The job is finished from that executer's
 * onRequestDone, and onStopJob cancels the held executer. Both callbacks log failures to
 * DbManager's catch log under TAG, each with ErrorCode CE02.
 */
package com.mibeto.Services;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.util.Log;

import com.mibeto.SubClassJobServiceExecuter;
import com.mibeto.Uitlity.AppConst;
import com.mibeto.it.teachers.DbManager;

/**
 * Job-scheduler form of the sub-class load.
 */
public class SubClassJobService extends JobService {
    static final String TAG = "SubClassJobService";
    /**
     * Set in onStartJob and read in onStopJob. It is null if construction threw.
     */
    private SubClassJobServiceExecuter subClassJobServiceExecuter;
    static String ErrorCode = "CE00";

    @Override
    public boolean onStartJob(final JobParameters jobParameters) {
        try {
            String db_name = jobParameters.getExtras().getString("db_name");
            String staffID = jobParameters.getExtras().getString("staffID");
            // Uses the same lower-case "subClassID" key as SubClassDataService.
            String subClassID = jobParameters.getExtras().getString("subClassID");

            subClassJobServiceExecuter = new SubClassJobServiceExecuter(this, db_name, staffID,subClassID) {
                @Override
                protected void onRequestDone() {
                    // false asks for no reschedule. The base onRequestDone is not called.
                    SubClassJobService.this.jobFinished(jobParameters, false);
                }
            };
            subClassJobServiceExecuter.execute();
        } catch (Exception e) {
            Log.i(TAG, "onStartJob: " + e.getMessage());

            ErrorCode= "CE02";
            DbManager.getInstance(getApplication()
            ).insertCatchLog(TAG,ErrorCode,e.getMessage()+" Line : "+AppConst.stackTraceDetails(e.getStackTrace()));
        }

        // Returned even after the catch ran, so the job stays active without an executer.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        try {
            Log.i("onStopJob", "MyJobScheduler");

            // If the field is null, this throws, and the catch logs CE02.
            subClassJobServiceExecuter.cancel(true);
            return false;
        } catch (Exception e) {
            Log.i(TAG, "onStopJob: " + e.getMessage());
            ErrorCode= "CE02";
            DbManager.getInstance(getApplication()
            ).insertCatchLog(TAG,ErrorCode,e.getMessage()+" Line : "+AppConst.stackTraceDetails(e.getStackTrace()));
            return false;
        }

    }
}
