/*
 * Runs the missed-message recall as a scheduled job, kept open until the recall's done callback
 * calls jobFinished without asking for a reschedule.
 */
package com.mibeto.Services.fierbase;

import android.app.job.JobParameters;
import android.app.job.JobService;

/** Job form of the recall of missed messages (RecallingMessages). */
public class RecallingMassagesJobService extends JobService {

    @Override
    public boolean onStartJob(final JobParameters params) {
        RecallingMessages.recall(this, new Runnable() {
            @Override
            public void run() {
                jobFinished(params, false);
            }
        });
        // True means the work goes on after this method returns.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
