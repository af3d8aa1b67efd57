/*
 * Reads the database name, staff id and sub-class id from the start intent and runs a
 * SubClassJobServiceExecuter with them. That executer's onRequestDone runs the base hook first and
 * then stops the service. A failure while starting goes to DbManager's catch log as CE02, and a
 * failure while stopping as CE01, both under TAG.
 */
package com.mibeto.Services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.mibeto.SubClassJobServiceExecuter;
import com.mibeto.Uitlity.AppConst;
import com.mibeto.it.teachers.DbManager;

/**
 * Started service that loads data for one sub-class and stops itself when the executer's request is done (its reply handled).
 */
public class SubClassDataService extends Service {
    static final String TAG = "SubClassDataService";
    /**
     * The service itself. The anonymous executer uses it to stop the service.
     */
    Context context = this;
    /**
     * Static and shared by all instances. Each catch overwrites it before logging.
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
            // The key here is "subClassID" with a lower-case s, while the daily book services use
            // "SubClassID". A start intent with the other spelling leaves this null.
            String subClassID = intent.getStringExtra("subClassID");
            new SubClassJobServiceExecuter(context, dbname, staffId, subClassID) {
                @Override
                protected void onRequestDone() {
                    // The base hook runs before the stop, so the service is alive while that work
                    // runs.
                    super.onRequestDone();
                    try {
                        // stopService ends the service however many start requests are pending.
                        SubClassDataService.this.context.stopService(new Intent(SubClassDataService.this.context, SubClassDataService.class));
                    } catch (Exception e) {
                        Log.i(SubClassDataService.TAG, "onRequestDone: " + e.getMessage());
                        SubClassDataService.ErrorCode = "CE01";
                        DbManager.getInstance(SubClassDataService.this.getApplication()
                        ).insertCatchLog(SubClassDataService.TAG, SubClassDataService.ErrorCode, e.getMessage() + " Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
                    }
                }
            }.execute();
        } catch (Exception e) {
            Log.i(TAG, "onStartCommand: " + e.getMessage());
            ErrorCode = "CE02";
            // No executer was started on this path, so nothing later calls stopService for this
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
