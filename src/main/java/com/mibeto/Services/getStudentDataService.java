/*
 * Started-service version of the student data load. It reads db_name and StudentID from the start
 * intent and runs getStudentDataJobServiceExecuter. When the executer's onRequestDone hook fires,
 * it runs the base hook and then stops the service. START_NOT_STICKY keeps the system from
 * recreating the service after it is killed.
 */
package com.mibeto.Services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.mibeto.Uitlity.AppConst;
import com.mibeto.getStudentDataJobServiceExecuter;
import com.mibeto.it.teachers.DbManager;

public class getStudentDataService extends Service {
    /**
     * Initialised when the object is built, so it refers to this service; the callback uses it to
     * stop the service.
     */
    Context context = this;
    static final String TAG = "getStudentDataService";
    static String ErrorCode = "CE00";
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        try{
            // getStringExtra returns null for a missing extra, and the null is passed on
            // unchanged.
            String DbName = intent.getStringExtra("db_name");
            String StudentID = intent.getStringExtra("StudentID");
            getStudentDataJobServiceExecuter studentDataJobServiceExecuter = new getStudentDataJobServiceExecuter(context,DbName,StudentID){
                @Override
                protected void onRequestDone() {
                    // The base hook runs first, so its work finishes before the service is
                    // stopped.
                    super.onRequestDone();
                    try{
                        // stopService ends the service no matter how many start calls it received.
                        // Example: if two starts are in flight, the first finished request stops
                        // the service for both.
                        Intent stopServiceIntent = new Intent(getStudentDataService.this.context, getStudentDataService.class);
                        getStudentDataService.this.context.stopService(stopServiceIntent);
                    }catch(Exception ex){
                        Log.i(getStudentDataService.TAG, "onRequestDone: "+ex.getMessage());
                        getStudentDataService.ErrorCode = "CE01";
                        DbManager DBManage = DbManager.getInstance(getStudentDataService.this.getApplication());
                        DBManage.insertCatchLog(getStudentDataService.TAG, getStudentDataService.ErrorCode,
                                ex.getMessage() + " Line : " + AppConst.stackTraceDetails(ex.getStackTrace()));
                    }
                }
            };
            studentDataJobServiceExecuter.execute();
        }catch(Exception ex){
            Log.i(TAG, "onStartCommand: "+ex.getMessage());
            ErrorCode = "CE02";
            DbManager DBManage = DbManager.getInstance(getApplication());
            DBManage.insertCatchLog(TAG, ErrorCode,
                    ex.getMessage() + " Line : " + AppConst.stackTraceDetails(ex.getStackTrace()));
        }

        // If the process is killed, the pending load is dropped rather than restarted.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
