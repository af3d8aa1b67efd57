/*
 * Starts the app. It applies the saved language before inflating the layout, so resources and logo
 * follow it, then reads the stored account. When there is an account and a network connection, it
 * sends an asynchronous active-year check. Whatever that check does, OpenNextScreen runs
 * SPLASH_TIME (1500 ms) later and opens sign-up, home or login. A year that differs from the
 * stored one starts the account reload in the background.
 */
package com.mibeto.it.teachers;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.util.Log;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.mibeto.Services.CheckAccountJobService;
import com.mibeto.Services.CheckAccountService;
import com.mibeto.Uitlity.AppConst;
import com.mibeto.Uitlity.NetworkConnection;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The launcher: applies the saved language, shows the logo, asks the server for the school's active year (a new
 * year reloads all data through CheckAccountJobService), then opens sign-up, home or login.
 */
public class Splash_Screen extends AppCompatActivity {
    static final String TAG = "Splash_Screen";
    static String ErrorCode = "CE00";
    static final int SPLASH_TIME = 1500;
    private static final String PREF_NAME = "myschool_Tec";
    private static final String IS_LOGIN = "is_login";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The language defaults to "ar" when none is saved; only "en" picks the English logo,
            // and any other value gets the other drawable.
            String ln = getSharedPreferences("Language", MODE_PRIVATE).getString("My_Lang", "ar");
            Locale locale = new Locale(ln);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
            setContentView(R.layout.activity_splash_screen);
            ImageView LogoImage = findViewById(R.id.LogoImage);
            LogoImage.setImageResource(ln.equals("en") ? R.drawable.myschool_logo_en : R.drawable.tool_log_bar);

            Cursor account = DbManager.getInstance(this).getAccount();
            // A null or empty cursor counts as no account, which later sends the user to
            // CreateAccount. With no network the year check is skipped, but the screen still moves
            // on.
            final boolean hasAccount = account != null && account.getCount() > 0;
            if (hasAccount && NetworkConnection.checkNetworkConnection(this)) {
                account.moveToFirst();
                CheckActiveYear(account.getString(account.getColumnIndex("staff_id")), account.getString(account.getColumnIndex("DbName")),
                        account.getInt(account.getColumnIndex("ActiveYear")));
            }
            // Closing here is possible because CheckActiveYear has already received the three
            // column values as plain arguments.
            if (account != null) {
                account.close();
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    OpenNextScreen(hasAccount);
                }
            }, SPLASH_TIME);
        } catch (Exception e) {
            Log.i(TAG, "onCreate: " + e.getMessage());
            ErrorCode = "CE01";
            DbManager.getInstance(getBaseContext()).insertCatchLog(TAG, ErrorCode, e.getMessage() + " Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
            AppConst.getInstance(this).ShowErrorToast(ErrorCode);
        }
    }

    private void OpenNextScreen(boolean hasAccount) {
        try {
            Class<?> next;
            // Home needs both the saved login flag and CheckLastLogin returning false. A missing
            // flag defaults to false, so every other case goes to Login.
            if (!hasAccount) {
                next = CreateAccount.class;
            } else if (getSharedPreferences(PREF_NAME, MODE_PRIVATE).getBoolean(IS_LOGIN, false)
                    && !new LastLogin(this).CheckLastLogin()) {
                next = MainActivity.class;
            } else {
                next = Login.class;
            }
            startActivity(new Intent(Splash_Screen.this, next));
            // finish removes the splash from the back stack, so Back from the next screen does not
            // return here.
            finish();
        } catch (Exception e) {
            Log.i(TAG, "OpenNextScreen: " + e.getMessage());
            ErrorCode = "CE02";
            DbManager.getInstance(getBaseContext()).insertCatchLog(TAG, ErrorCode, e.getMessage() + " Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
            AppConst.getInstance(this).ShowErrorToast(ErrorCode);
        }
    }

    /** A school year other than the stored one: the account check reloads the teacher's data for it. */
    private void CheckActiveYear(final String staffID, final String dbName, final int activeYear) {
        // The reply can arrive after this activity has finished, since it finishes 1500 ms after
        // creation. For that reason the queue, the job and the service are all reached through the
        // application context.
        final Context context = getApplicationContext();
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://203.0.113.10:2979/myschool_connect/teachers/app-CheckAccount2.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject reply = new JSONObject(response);
                    // Nothing happens unless status is "0000" and the server's ActiveYear differs
                    // from the stored one. For example, stored 5 and reply 6 schedules a reload,
                    // while reply 5 does not.
                    if (!reply.getString("status").equals("0000") || reply.getInt("ActiveYear") == activeYear) {
                        return;
                    }
                    // The new year is passed on as the string the server sent.
                    String year = reply.getString("ActiveYear");
                    // On API 24 and above the reload runs as a JobScheduler job that waits for any
                    // network. Below that, CheckAccountService is started directly. Both get the
                    // same three extras.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        PersistableBundle bundle = new PersistableBundle();
                        bundle.putString("db_name", dbName);
                        bundle.putString("staffID", staffID);
                        bundle.putString("activeYear", year);
                        // Scheduling with a fixed job id replaces a pending job with that id, so
                        // repeated launches keep at most one waiting reload.
                        JobInfo.Builder builder = new JobInfo.Builder(1734, new ComponentName(context, CheckAccountJobService.class));
                        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
                        builder.setExtras(bundle);
                        ((JobScheduler) context.getSystemService(JOB_SCHEDULER_SERVICE)).schedule(builder.build());
                    } else {
                        Intent intent = new Intent(context, CheckAccountService.class);
                        intent.putExtra("db_name", dbName);
                        intent.putExtra("staffID", staffID);
                        intent.putExtra("activeYear", year);
                        context.startService(intent);
                    }
                } catch (Exception e) {
                    Log.i(TAG, "onResponse: " + e.getMessage());
                    // Missing keys or a reply that is not JSON land here and are written to the
                    // catch log as CE03, with no toast.
                    ErrorCode = "CE03";
                    DbManager.getInstance(context).insertCatchLog(TAG, ErrorCode, e.getMessage() + " Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request is only logged; navigation is unaffected.
                Log.i(TAG, "onErrorResponse: " + error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> data = new HashMap<>();
                data.put("StaffID", staffID);
                data.put("DbName", dbName);
                data.put("getActiveYear", "1");
                data.put("AppType", "1");
                return data;
            }
        };
        MySingleton.getmInstance(context).addToRequestQueue(stringRequest);
    }
}
