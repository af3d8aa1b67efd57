/*
 * Reacts to each connectivity broadcast in two stages: first it flips two static status views held
 * by MainActivity between an online and an offline state, then it starts a worker thread that
 * checks the connection again. When that second check finds a connection, the thread either
 * schedules three persisted jobs (API 24 and up) or starts three matching services directly (older
 * versions). When the second check finds no connection, it posts the offline view state instead.
 * checkNetworkConnection reads the context field, so onReceive stores the broadcast's context
 * before any check runs. Each failure is logged with a code kept in the shared static ErrorCode,
 * and some catch blocks also write it through DbManager.insertCatchLog.
 */
package com.mibeto.it.teachers.BroadcastReciver;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;
import android.view.View;

import com.mibeto.Services.AllSyncJobService;
import com.mibeto.Services.AllSyncService;
import com.mibeto.Services.MyJobScheduler;
import com.mibeto.Services.UpdateToken;
import com.mibeto.Services.fierbase.RecallingMassagesJobService;
import com.mibeto.Services.fierbase.RecallingMessages;
import com.mibeto.Uitlity.AppConst;
import com.mibeto.it.teachers.DbManager;
import com.mibeto.it.teachers.MainActivity;

public class ConnectivityChangeBroadcastReciver extends BroadcastReceiver {

    /**
     * Replaced on every broadcast by onReceive; checkNetworkConnection has no other way to reach a
     * Context, so it must not run before this is set.
     */
    Context context;
    /**
     * Reassigned by each of the three scheduling blocks in turn, so after a run it holds only the
     * scheduler used for the last job.
     */
    private JobScheduler jobScheduler;
    private JobInfo jobInfo;
    static final String TAG="ConnectivityChangeBroadcastReciver";
    /**
     * Static, so it is shared by every receiver instance and holds whichever code the most recent
     * failing catch block assigned.
     */
    static String ErrorCode="CE00";


    @Override
    public void onReceive(final Context context, Intent intent) {
        try {
            this.context = context;
            // This check runs on the broadcast's own thread and only drives the status views; job
            // scheduling waits for the second check on the worker thread.
            if (checkNetworkConnection()) {

                //show if user not offline on background ...
                try {
                    // If MainActivity has not set these static views, the call throws, and the
                    // catch below logs the failure under CE01.
                    MainActivity.notConnected.setVisibility(View.GONE);
                    MainActivity.connect.setVisibility(View.VISIBLE);
                    // The online banner is posted to the view's own queue and hidden again 3000 ms
                    // later, so it shows only briefly.
                    MainActivity.connect.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MainActivity.connect.setVisibility(View.GONE);
                        }
                    }, 3000);
                } catch (Exception e) {
                    e.getMessage();
                    Log.i(TAG, "OnReceive: "+e.getMessage());
                    ErrorCode="CE01";
                    DbManager.getInstance(context).insertCatchLog(TAG,ErrorCode,e.getMessage()+" Line : "+e.getStackTrace()[0].getLineNumber());
                }

            } else {
                //show if user offline on background ...
                try {
                    MainActivity.notConnected.setVisibility(View.VISIBLE);
                    MainActivity.connect.setVisibility(View.GONE);
                } catch (Exception e) {
                    Log.i(TAG, "onReceive: "+e.getMessage());
                    ErrorCode="CE05";
                }
            }
            //check network has changed with new request connection.
            final Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (checkNetworkConnection()) {
                            // VERSION_CODES.N is API level 24; below that, the JobScheduler branch
                            // is skipped and the service is started immediately instead.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                ComponentName componentName = new ComponentName(context, MyJobScheduler.class);
                                // JobScheduler keys jobs by id, so scheduling id 125 again on a
                                // later broadcast replaces the pending job rather than adding a
                                // second one.
                                JobInfo.Builder builder = new JobInfo.Builder(125, componentName);
                                builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
                                // A persisted job is kept across device reboots, which the
                                // platform allows only when the app holds the boot-completed
                                // permission.
                                builder.setPersisted(true);
                                jobInfo = builder.build();
                                jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                                jobScheduler.schedule(jobInfo);
                            } else {
                                Intent intent = new Intent(context, UpdateToken.class);
                                context.startService(intent);
                            }

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                ComponentName componentName = new ComponentName(context, AllSyncJobService.class);
                                // Each of the three jobs has its own id (125, 2121, 2123), so they
                                // never replace one another.
                                JobInfo.Builder builder = new JobInfo.Builder(2121, componentName);
                                builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
                                builder.setPersisted(true);
                                jobInfo = builder.build();
                                jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                                jobScheduler.schedule(jobInfo);
                            } else {
                                Intent intent = new Intent(context, AllSyncService.class);
                                context.startService(intent);
                            }

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                ComponentName componentName = new ComponentName(context, RecallingMassagesJobService.class);
                                JobInfo.Builder builder = new JobInfo.Builder(2123, componentName);
                                builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
                                builder.setPersisted(true);
                                jobInfo = builder.build();
                                jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                                jobScheduler.schedule(jobInfo);
                            } else {
                                Intent intent = new Intent(context, RecallingMessages.class);
                                context.startService(intent);
                            }

                        } else {
                            //show if user offline ...
                            try {
                                // This is the worker thread, so the views are changed on theirs.
                                MainActivity.notConnected.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        MainActivity.notConnected.setVisibility(View.VISIBLE);
                                        MainActivity.connect.setVisibility(View.GONE);
                                    }
                                });
                            } catch (Exception e) {
                                Log.i(TAG, "onReceive: "+e.getMessage());
                                ErrorCode="CE01";
                            }

                        }
                    } catch (Exception e) {
                        Log.i(TAG, "run: "+e.getMessage());
                        ErrorCode="CE02";
                        DbManager.getInstance(context).insertCatchLog(TAG,ErrorCode,e.getMessage()+" Line : "+AppConst.stackTraceDetails(e.getStackTrace()));
                    }
                }
            });
            thread.start();
        } catch (Exception e) {
            Log.i(TAG, "onReceive: "+e.getMessage());
            ErrorCode="CE03";
            DbManager.getInstance(context).insertCatchLog(TAG,ErrorCode,e.getMessage()+" Line : "+AppConst.stackTraceDetails(e.getStackTrace()));
        }
    }

    /**
     * Returns true only when there is an active network that reports itself connected. A null
     * active network gives false, and any exception is logged under CE04 and also gives false.
     */
    public boolean checkNetworkConnection() {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isConnected();
        } catch (Exception e) {
            Log.i(TAG, "checkNetworkConnection: "+e.getMessage());
            ErrorCode="CE04";
            DbManager.getInstance(context).insertCatchLog(TAG,ErrorCode,e.getMessage()+" Line : "+AppConst.stackTraceDetails(e.getStackTrace()));
        }
        return false;
    }
}
