/*
 * Runs the message-result download as a scheduled job. onStartJob reads MessageID from the job
 * extras and starts an UpdateTeacherResultJobServiceExecuter with it. The job stays open until the
 * executer's onRequestDone hook calls jobFinished.
 */
package com.mibeto.Services;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.PersistableBundle;
import android.util.Log;

import com.mibeto.it.teachers.DbManager;

public class UpdateTeacherResultJobService extends JobService {
    /**
     * Static, so every instance shares the latest code; the catch below overwrites it before
     * writing the catch log.
     */
    static String ErrorCode = "CE00";
    static final String TAG = "UpdateTeacherResultJobService";
    private UpdateTeacherResultJobServiceExecuter updateTeacherResultJobServiceExecuter;


    @Override
    public boolean onStartJob(final JobParameters params) {
        try {
            PersistableBundle extras=params.getExtras();
            String MessageID=extras.getString("MessageID");

            Log.i("StdResults","UpdateTeacherResultJobService onStartJob");
            updateTeacherResultJobServiceExecuter = new UpdateTeacherResultJobServiceExecuter(UpdateTeacherResultJobService.this,MessageID) {
                @Override
                protected void onRequestDone() {
                    // Passing false tells the scheduler not to reschedule the job, whether the
                    // reply was stored, rejected or skipped offline.
                    jobFinished(params,false);
                }
            };
            updateTeacherResultJobServiceExecuter.execute();

        } catch (Exception er) {
            Log.i(TAG, "onStartJob: "+er.getMessage());
            ErrorCode="CE01";
            DbManager.getInstance(getBaseContext()).insertCatchLog(TAG,ErrorCode,er.getMessage()+" Line : "+er.getStackTrace()[0].getLineNumber());
        }
        // Returning true keeps the job open while the request runs; it is closed through jobFinished
        // in onRequestDone, once the reply has been handled.
        return true;
    }


    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false means the scheduler does not retry the job when the system stops it
        // before onRequestDone runs.
        return false;
    }
}
