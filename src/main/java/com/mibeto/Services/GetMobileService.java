/*
 * Reads the database name, staff id and fromActivation value from the start intent and hands them
 * to a GetMobileDataJobServiceExecuter. Its anonymous subclass ends the service from
 * onRequestDone. An exception at start or at stop is written to DbManager's catch log under TAG,
 * after ErrorCode is set to CE02 or CE01. Binding is refused, and the lifecycle methods only call
 * through.
 */
package com.mibeto.Services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.mibeto.GetMobileDataJobServiceExecuter;
import com.mibeto.Uitlity.AppConst;
import com.mibeto.it.teachers.DbManager;

/**
 * Started-service form of the mobile data fetch. It stops itself once the executer's request is done (its reply handled).
 */
public class GetMobileService extends Service {
    static final String TAG = "GetMobileService";
    /**
     * The service itself, reached from the anonymous executer as GetMobileService.this.context.
     */
    Context context = this;
    /**
     * Static and shared by all instances. It is overwritten just before each catch-log insert.
     */
    static String ErrorCode = "CE00";

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        try {
            String dbname = intent.getStringExtra("db_name");

            String staffId = intent.getStringExtra("staffID");
            // Defaults to 0 when the intent carries no such extra.
            int fromActivation = intent.getIntExtra("fromActivation",0);

            new GetMobileDataJobServiceExecuter(context, dbname, staffId,fromActivation) {
                @Override
                protected void onRequestDone() {
                    // The base hook runs first, so its work completes before the stop.
                    super.onRequestDone();
                    try {
                        // stopService ends the service regardless of how many start requests it
                        // has received.
                        GetMobileService.this.context.stopService(new Intent(GetMobileService.this.context, GetMobileService.class));
                    } catch (Exception e) {
                        Log.i(GetMobileService.TAG, "onRequestDone: " + e.getMessage());
                        GetMobileService.ErrorCode = "CE01";
                        DbManager.getInstance(GetMobileService.this.getApplication()
                        ).insertCatchLog(GetMobileService.TAG, GetMobileService.ErrorCode, e.getMessage() + " Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
                    }
                }
            }.execute();
        } catch (Exception e) {
            Log.i(TAG, "onStartCommand: " + e.getMessage());
            ErrorCode = "CE02";
            // On this path no executer runs, so onRequestDone never calls stopService for this
            // start.
            DbManager.getInstance(getApplication()
            ).insertCatchLog(TAG, ErrorCode, e.getMessage() + " Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
        }

        // Not sticky: the system restarts it only to deliver a start intent, so the intent is never null.
        return START_NOT_STICKY;
    }

    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


}
