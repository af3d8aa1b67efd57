/*
 * JobScheduler entry point that loads student data for the db_name and StudentID given in the job
 * extras by running getStudentDataJobServiceExecuter. The job is reported finished from the
 * executer's onRequestDone hook. onStartJob returns true so the job stays open while the executer
 * works, and false if setup throws. onStopJob cancels the executer and declines a reschedule.
 */
package com.mibeto.Services;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.util.Log;

import com.mibeto.Uitlity.AppConst;
import com.mibeto.getStudentDataJobServiceExecuter;
import com.mibeto.it.teachers.DbManager;

public class getStudentDataJobService extends JobService {
    /**
     * Kept as a field so onStopJob can cancel the running executer.
     */
    private getStudentDataJobServiceExecuter studentDataJobServiceExecuter;
    static final String TAG = "getStudentDataJobService";
    static String ErrorCode = "CE00";
    @Override
    public boolean onStartJob(final JobParameters params) {
        try{
            // getString returns null for a missing extra, and that null is passed on to the
            // executer.
            String dbName = params.getExtras().getString("db_name");
            String StudentID = params.getExtras().getString("StudentID");

            studentDataJobServiceExecuter = new getStudentDataJobServiceExecuter(this,dbName,StudentID){
                @Override
                protected void onRequestDone() {
                    try{
                        // false tells the scheduler the work is complete and needs no reschedule.
                        getStudentDataJobService.this.jobFinished(params, false);
                    }catch(Exception ex){
                        Log.i(getStudentDataJobService.TAG, "onRequestDone: "+ex.getMessage());
                        getStudentDataJobService.ErrorCode = "CE01";
                        DbManager DBManage = DbManager.getInstance(getStudentDataJobService.this.getApplication());
                        DBManage.insertCatchLog(getStudentDataJobService.TAG, getStudentDataJobService.ErrorCode,
                                ex.getMessage() + " Line : " + AppConst.stackTraceDetails(ex.getStackTrace()));
                    }
                }
            };
            studentDataJobServiceExecuter.execute();

            // true means the work continues after this returns, so jobFinished must be called
            // later from onRequestDone.
            return true;
        }catch(Exception ex){
            Log.i(TAG, "onStartJob: "+ex.getMessage());
            ErrorCode = "CE02";
            DbManager DBManage = DbManager.getInstance(getApplication());
            DBManage.insertCatchLog(TAG, ErrorCode,
                    ex.getMessage() + " Line : " + AppConst.stackTraceDetails(ex.getStackTrace()));
        }

        // Reached only after a caught exception; false tells the system the job is already over.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        try{
            Log.i("onStopJob", "MyJobScheduler");
            // cancel(true) allows the running task to be interrupted. Returning false asks the
            // scheduler not to retry the stopped job.
            studentDataJobServiceExecuter.cancel(true);
            return false;
        }catch(Exception ex){
            Log.i(TAG, "onStopJob: "+ex.getMessage());
            ErrorCode = "CE03";
            DbManager DBManage = DbManager.getInstance(getApplication());
            DBManage.insertCatchLog(TAG, ErrorCode,
                    ex.getMessage() + " Line : " + AppConst.stackTraceDetails(ex.getStackTrace()));
        }
        return false;
    }

}
