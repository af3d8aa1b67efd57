package com.mibeto.Services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.mibeto.TeacherTableJobServiceExecuter;

/**
 * Started-service form of the teacher table load. It stops itself once the executer's request is done (its reply handled).
 */
public class TeacherTableService extends Service {
    Context context = this;

    @Override
    public void onCreate() {

        super.onCreate();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {


        // Nothing here is caught; the service is not sticky, so the intent is never null.
        String dbname = intent.getStringExtra("db_name");
        String staffId = intent.getStringExtra("staffID");
        new TeacherTableJobServiceExecuter(context, dbname, staffId) {
            @Override
            protected void onRequestDone() {
                // Base completion handling runs before the service is stopped.
                super.onRequestDone();
                TeacherTableService.this.context.stopService(new Intent(TeacherTableService.this.context, TeacherTableService.class));
            }
        }.execute();
        return START_NOT_STICKY;
    }

    public void onDestroy() {
        super.onDestroy();
        Log.i("BAA", "STOPED");

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


}
