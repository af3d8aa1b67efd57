/*
 * Runs a background job with no job extras. onStartJob builds a MyJobServiceExecuter from this
 * service alone, and its onRequestDone calls jobFinished. onStopJob cancels the executer kept in
 * the field. A failed start or stop goes to DbManager's catch log with ErrorCode CE01, while a
 * failure inside onRequestDone is only logged to Logcat.
 */
package com.mibeto.Services;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.util.Log;

import com.mibeto.Uitlity.AppConst;
import com.mibeto.it.teachers.DbManager;
import com.mibeto.it.teachers.MyJobServiceExecuter;

public class MyJobScheduler extends JobService {
    static final String TAG = "MyJobScheduler";

    /**
     * Assigned in onStartJob and read by onStopJob.
     */
    private MyJobServiceExecuter myJobServiceExecuter;
    static String ErrorCode = "CE00";

    @Override
    public boolean onStartJob(final JobParameters jobParameters) {
        try {
            myJobServiceExecuter = new MyJobServiceExecuter(this) {
                @Override
                protected void onRequestDone() {
                    try {
                        // false: the job ends without being rescheduled.
                        MyJobScheduler.this.jobFinished(jobParameters, false);
                    } catch (Exception e) {
                        Log.i(MyJobScheduler.TAG, "onRequestDone: " + e.getMessage());

                    }
                }
            };
            myJobServiceExecuter.execute();
        } catch (Exception e) {
            Log.i(TAG, "onStartJob: " + e.getMessage());
            ErrorCode= "CE01";
            DbManager.getInstance(getApplication()
            ).insertCatchLog(TAG,ErrorCode,e.getMessage()+" Line : "+AppConst.stackTraceDetails(e.getStackTrace()));
        }

        // Returned even after a failed start, so the job stays active until the scheduler stops
        // it.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        try {
            Log.i("onStopJob", "MyJobScheduler");
            // A null executer makes this throw NullPointerException, which the catch logs as CE01.
            myJobServiceExecuter.cancel(true);
            return false;
        } catch (Exception e) {
            Log.i(TAG, "onStopJob: " + e.getMessage());
            ErrorCode= "CE01";
            DbManager.getInstance(getApplication()
            ).insertCatchLog(TAG,ErrorCode,e.getMessage()+" Line : "+AppConst.stackTraceDetails(e.getStackTrace()));
            return false;
        }


    }
}
