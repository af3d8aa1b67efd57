/*
 * Fetches mobile data as a scheduled job. onStartJob reads the database name, staff id and
 * fromActivation value from the job extras and starts a GetMobileDataJobServiceExecuter stored in
 * a field. That executer's onRequestDone calls jobFinished, and onStopJob cancels the stored
 * executer. An exception in either callback is written to DbManager's catch log under TAG, with
 * ErrorCode CE01 in both cases.
 */
package com.mibeto.Services;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.util.Log;

import com.mibeto.GetMobileDataJobServiceExecuter;
import com.mibeto.Uitlity.AppConst;
import com.mibeto.it.teachers.DbManager;

public class GetMobileDataJobService extends JobService {
    static final String TAG = "GetMobileDataJobService";
    /**
     * Assigned in onStartJob and read in onStopJob. It stays null when construction fails.
     */
    private GetMobileDataJobServiceExecuter getMobileDataJobServiceExecuter;
    static String ErrorCode = "CE00";

    @Override
    public boolean onStartJob(final JobParameters jobParameters) {
        try {
            String db_name = jobParameters.getExtras().getString("db_name");
            String staffID = jobParameters.getExtras().getString("staffID");
            // getInt yields 0 when the extra is absent.
            int fromActivation = jobParameters.getExtras().getInt("fromActivation");

            getMobileDataJobServiceExecuter = new GetMobileDataJobServiceExecuter(this, db_name, staffID,fromActivation) {
                @Override
                protected void onRequestDone() {
                    // false asks for no reschedule. The base onRequestDone is not called here.
                    GetMobileDataJobService.this.jobFinished(jobParameters, false);
                }
            };
            getMobileDataJobServiceExecuter.execute();
        } catch (Exception e) {
            Log.i(TAG, "onStartJob: " + e.getMessage());
            ErrorCode= "CE01";
            DbManager.getInstance(getApplication()
            ).insertCatchLog(TAG,ErrorCode,e.getMessage()+" Line : "+ AppConst.stackTraceDetails(e.getStackTrace()));
        }

        // true keeps the job active until jobFinished runs in onRequestDone, once the reply has
        // been handled.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        try {
            // This line logs under the literal tag "onStopJob", not under TAG.
            Log.i("onStopJob", "MyJobScheduler");

            // A null executer makes this throw, and the catch then logs CE01.
            getMobileDataJobServiceExecuter.cancel(true);
            // false: the job is not retried after a stop.
            return false;
        } catch (Exception e) {
            Log.i(TAG, "onStopJob: " + e.getMessage());
            ErrorCode= "CE01";
            DbManager.getInstance(getApplication()
            ).insertCatchLog(TAG,ErrorCode,e.getMessage()+" Line : "+ AppConst.stackTraceDetails(e.getStackTrace()));
            return false;
        }

    }
}
