/*
 * Syncs a daily book entry as a started service. onStartCommand reads the database name, staff id,
 * sub-class id, class id and daily book date from the intent and runs a
 * DaillyBookJobServiceExecuter with them. When the executer's onRequestDone fires, the base hook
 * runs and then the service stops itself. A failure while starting is written to DbManager's catch
 * log as CE02, and a failure while stopping as CE01, both under TAG.
 */
package com.mibeto.Services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.mibeto.DaillyBookJobServiceExecuter;
import com.mibeto.Uitlity.AppConst;
import com.mibeto.it.teachers.DbManager;

public class DaillybookSyncService extends Service {
    static final String TAG = "DaillybookSyncService";
    /**
     * The service itself. It is used both to stop the service and as the DbManager context in the
     * catch blocks.
     */
    Context context = this;
    /**
     * Static and shared by all instances. Each catch sets it just before logging.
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

            String staffId =  intent.getStringExtra("staffID");
            String SubClassID = intent.getStringExtra("SubClassID");
            String ClassID = intent.getStringExtra("ClassID");
            String DailyBookDate = intent.getStringExtra("DailyBookDate");
            // Any missing extra is passed on as null; nothing here checks the values.
            new DaillyBookJobServiceExecuter(this, dbname, staffId, SubClassID, ClassID, DailyBookDate) {
                @Override
                protected void onRequestDone() {
                    // The base hook runs first, then the stop, so the service is still alive while
                    // that base work runs.
                    super.onRequestDone();
                    try {
                        // This local intent shadows the onStartCommand parameter. It only names
                        // this service class so stopService can find it.
                        Intent intent = new Intent(DaillybookSyncService.this.context, DaillybookSyncService.class);

                        DaillybookSyncService.this.context.stopService(intent);
                    } catch (Exception e) {
                        Log.i(DaillybookSyncService.TAG, "onRequestDone: " + e.getMessage());
                        DaillybookSyncService.ErrorCode = "CE01";
                        DbManager.getInstance(DaillybookSyncService.this.context
                        ).insertCatchLog(DaillybookSyncService.TAG, DaillybookSyncService.ErrorCode, e.getMessage() + " Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
                    }
                }
            }.execute();
        } catch (Exception e) {
            Log.i(TAG, "onStartCommand: " + e.getMessage());
            ErrorCode = "CE02";
            // context is this service, so the catch log goes through the service's own context
            // rather than getApplication().
            DbManager.getInstance(context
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
