/*
 * Starts the same sync from a plain started service. Each onStartCommand launches a new
 * AllSyncJobServiceExecuter whose completion override calls the parent's onPostExecute and then
 * stops this service. Binding is not offered, since onBind returns null. START_STICKY asks the
 * system to recreate the service if it is killed, and a start failure is stored as catch log code
 * CE01.
 */
package com.mibeto.Services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.mibeto.Uitlity.AppConst;
import com.mibeto.it.teachers.AllSyncJobServiceExecuter;
import com.mibeto.it.teachers.DbManager;

public class AllSyncService extends Service {
    static final String TAG = "AllSyncService";
    static String ErrorCode = "CE00";
    Context context;

    public AllSyncService() {
        // The service itself, kept so the anonymous executer can build the stop intent and call
        // stopService.
        context = this;
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        try {
            new AllSyncJobServiceExecuter(context) {
                @Override
                protected void onPostExecute(String result) {
                    // The parent's handling runs before the stop, so it completes while the
                    // service is still alive.
                    super.onPostExecute(result);

                    // Stop this service once the sync has finished
                    Intent intent = new Intent(AllSyncService.this.context, AllSyncService.class);
                    AllSyncService.this.context.stopService(intent);
                }
            }.execute();
        } catch (Exception e) {
            Log.i(TAG, "onStartCommand: " + e.getMessage());
            ErrorCode = "CE01";
            DbManager dbManager = DbManager.getInstance(getApplication());
            dbManager.insertCatchLog(TAG, ErrorCode, e.getMessage() + " Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
        }

        // START_STICKY is returned even when starting the executer failed.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


}
