/*
 * Runs the account check as a started service. onStartCommand reads the database name, staff id
 * and active year from the intent and starts a CheckAccountDataJobServiceExecuter, whose
 * onPostExecute stops the service. An error while starting or stopping is written to DbManager's
 * catch log under TAG, with ErrorCode set to CE02 or CE01 first. onCreate and onDestroy only call
 * through, and the service cannot be bound.
 */
package com.mibeto.Services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.mibeto.CheckAccountDataJobServiceExecuter;
import com.mibeto.Uitlity.AppConst;
import com.mibeto.it.teachers.DbManager;

public class CheckAccountService extends Service {
    private static final String TAG = "CheckAccountService";
    /**
     * Holds the service itself. The anonymous executer reaches it as
     * CheckAccountService.this.context.
     */
    Context context = this;
    /**
     * Static, so all instances share it. It is overwritten with CE01 or CE02 just before each
     * catch-log insert.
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
            String activeYear = intent.getStringExtra("activeYear");
            Log.i(TAG, "onStartCommand: Started");

            // Integer.parseInt throws NumberFormatException when activeYear is missing or not a
            // number. That lands in the outer catch with CE02, and no executer runs.
            new CheckAccountDataJobServiceExecuter(context, dbname, staffId, Integer.parseInt(activeYear)) {
                @Override
                protected void onPostExecute(String result) {
                    // super runs first, so the base post-execute work finishes before the service
                    // stops.
                    super.onPostExecute(result);
                    try {
                        // stopService ends the service however many start requests it has
                        // received, not only the one that launched this executer.
                        CheckAccountService.this.context.stopService(new Intent(CheckAccountService.this.context, CheckAccountService.class));
                    } catch (Exception e) {
                        Log.i(CheckAccountService.TAG, "onPostExecute: " + e.getMessage());
                        CheckAccountService.ErrorCode = "CE01";
                        DbManager.getInstance(CheckAccountService.this.getApplication()
                        ).insertCatchLog(CheckAccountService.TAG, CheckAccountService.ErrorCode, e.getMessage() + " Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
                    }
                }
            }.execute();
        } catch (Exception e) {
            Log.i(TAG, "onStartCommand: " + e.getMessage());
            ErrorCode = "CE02";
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
