/*
 * The teacher home screen: it applies the saved language, reads the stored account row to set app
 * info and per-feature permission flags, and links five feature cards and a navigation drawer to
 * other screens. In onCreate and onResume it checks connectivity. When online it schedules
 * background jobs on Android N and later, or starts plain services on older versions; when offline
 * it shows an offline banner. Most methods share one error pattern: log the exception, set the
 * shared ErrorCode, write a catch-log row through DbManager, and show an error toast. onPause
 * saves a login timestamp, and onRestart may clear preferences and send the user back to Login.
 */
package com.mibeto.it.teachers;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibeto.Services.AllSyncJobService;
import com.mibeto.Services.AllSyncService;
import com.mibeto.Services.CatchLog;
import com.mibeto.Services.CatchLogJobService;
import com.mibeto.Services.MyJobScheduler;
import com.mibeto.Services.UpdateToken;
import com.mibeto.Services.fierbase.RecallingMassagesJobService;
import com.mibeto.Services.fierbase.RecallingMessages;
import com.mibeto.Uitlity.AppConst;
import com.mibeto.Uitlity.PUtil;
import com.mibeto.it.teachers.BroadcastReciver.ConnectivityChangeBroadcastReciver;
import com.mibeto.it.teachers.adapters.Navigation_ViewAdapter;
import com.mibeto.it.teachers.custom_font.CustomTypefaceSpan;
import com.mibeto.it.teachers.custom_font.MyTextView;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Acts as its own click listener for the five cards and receives drawer item taps through
 * NavComInterface.ItemClick, where the adapter reports the tapped row position.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, NavComInterface {


    /**
     * Connectivity receiver registered in onCreate for CONNECTIVITY_ACTION, together with the
     * filter built for it.
     */
    ConnectivityChangeBroadcastReciver connectivityChangeBroadcastReciver;
    IntentFilter filter;
    Handler handler;
    /**
     * Static and shared by every error handler here; each handler sets it just before logging, so
     * it holds the code of the most recent failure.
     */
    static String ErrorCode = "CE00";

    //permitions var
    String User_Name, Phone_No;
    /**
     * Permission flags copied from the account row by UpdatePermitions; onClick treats only the
     * value 1 as granted, so the default 0 (no account row read yet) denies every gated card.
     */
    int Attendence, DailyBook, Behavior, Results;
    int PRIVATE_MODE = 0;
    static final String TAG = "MainActivity";
    private static final String PREF_NAME = "myschool_Tec";
    private static final String IS_LOGIN = "is_login";
    String ln;
    CardView Teachertable, TackAttendance, behaviour_Card, DailyBookCard, ResultsCard;
    RecyclerView recyclerView;
    RecyclerView.Adapter adapter;
    DrawerLayout drawerLayout;
    private Toolbar toolbar;
    private View navHeader;
    private TextView txtName, profilePhone;
    AlertDialog alertDialog;
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    ImageView LogoImage;
    DbManager dbManager;
    PUtil pUtil;
    /**
     * Status banners made public static so they can be reached without an instance; isConnected
     * switches connect and notConnected between visible and gone.
     */
    public static MyTextView connect, notConnected, recallingError;

    /**
     * Reused for each job scheduled below; each schedule call overwrites jobInfo, so it only holds
     * the last job built.
     */
    private JobScheduler jobScheduler;
    private JobInfo jobInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The locale must be applied before setContentView so that the layout inflates with
            // resources for the saved language.
            ln = getLocal();
            setLocal(ln);
            setContentView(R.layout.activity_main);
            pUtil = new PUtil(MainActivity.this);
            dbManager = DbManager.getInstance(MainActivity.this);
            Cursor cursor = dbManager.getAccount();
            // Fallbacks for when there is no account row: staff id "0" and an empty database name
            // are passed to SetAppInfo.
            String UId = "0";
            String DbName = "";
            // Only the first account row is read; a null or empty cursor keeps the fallbacks.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                UId = cursor.getString(cursor.getColumnIndex("staff_id"));
                DbName = cursor.getString(cursor.getColumnIndex("DbName"));
            }
            pUtil.SetAppInfo(UId, DbName);
            LogoImage = findViewById(R.id.LogoImage);
            // The saved language picks the toolbar logo: "en" uses myschool_logo_en, and any other
            // value (including the default "ar") uses tool_log_bar.
            if (ln.equals("en")) {
                LogoImage.setImageResource(R.drawable.myschool_logo_en);
            } else {
                LogoImage.setImageResource(R.drawable.tool_log_bar);
            }
            toolbar = findViewById(R.id.anim_toolbar);
            drawerLayout = findViewById(R.id.drawer_layout);
            //center card view
            Teachertable = findViewById(R.id.card_table);
            TackAttendance = findViewById(R.id.attendCard);
            behaviour_Card = findViewById(R.id.behaviour_Card);
            DailyBookCard = findViewById(R.id.DailyBook);
            ResultsCard = findViewById(R.id.ResultsCard);
            notConnected = findViewById(R.id.notConnected);
            connect = findViewById(R.id.connect);
            recallingError = findViewById(R.id.recallingError);
            setSupportActionBar(toolbar);
            getSupportActionBar().setTitle("");
            Teachertable.setOnClickListener(this);
            TackAttendance.setOnClickListener(this);
            behaviour_Card.setOnClickListener(this);
            DailyBookCard.setOnClickListener(this);
            ResultsCard.setOnClickListener(this);
            handler = new Handler();

            // Registration has its own try block, so a failure here logs CE03 and lets the rest of
            // onCreate run instead of jumping to the outer catch.
            try {
                connectivityChangeBroadcastReciver = new ConnectivityChangeBroadcastReciver();
                filter = new IntentFilter();
                filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                registerReceiver(connectivityChangeBroadcastReciver, filter);
            } catch (Exception ex) {
                Log.i(TAG, "isConnected:  " + ex.getMessage());
                ErrorCode = "CE03";
                DbManager.getInstance(getBaseContext()).insertCatchLog(TAG, ErrorCode, ex.getMessage() + " Line : " + ex.getStackTrace()[0].getLineNumber());
                AppConst.getInstance(this).ShowErrorToast(ErrorCode);
            }
            // Links the drawer to the toolbar's hamburger icon; syncState makes the icon match the
            // drawer's current open or closed state.
            ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(MainActivity.this,
                    drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
            drawerLayout.addDrawerListener(actionBarDrawerToggle);
            actionBarDrawerToggle.syncState();
            recyclerView = findViewById(R.id.Nav_RecyclerView);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setHasFixedSize(true);
            // The drawer rows come from the Item_Names string array in order, so row positions 0
            // to 6 in ItemClick depend on that array's order.
            ArrayList<String> NavItemList = new ArrayList<>();
            String[] nav_item = getResources().getStringArray(R.array.Item_Names);
            for (String itemName : nav_item) {
                NavItemList.add(itemName);
            }
            adapter = new Navigation_ViewAdapter(MainActivity.this, NavItemList);
            recyclerView.setAdapter(adapter);
            txtName = findViewById(R.id.profileName);
            profilePhone = findViewById(R.id.profilePhone);
            // Background work starts only when a network is active at launch; otherwise
            // isConnected shows the offline banner.
            if (checkNetworkConnection()) {
                // JobScheduler is used on Android N and later. Scheduling with an ID that already
                // exists replaces the pending job, so repeated launches do not stack copies of
                // jobs 125, 2121, 2122 or 2123.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                    ComponentName componentName = new ComponentName(this, MyJobScheduler.class);
                    JobInfo.Builder builder = new JobInfo.Builder(125, componentName);
                    builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
                    // A persisted job survives a device reboot; NETWORK_TYPE_ANY means the job
                    // waits for any connection.
                    builder.setPersisted(true);
                    jobInfo = builder.build();
                    jobScheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
                    jobScheduler.schedule(jobInfo);


                    ComponentName componentName2 = new ComponentName(this, AllSyncJobService.class);
                    JobInfo.Builder builder2 = new JobInfo.Builder(2121, componentName2);
                    builder2.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
                    builder2.setPersisted(true);
                    jobInfo = builder2.build();
                    jobScheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
                    jobScheduler.schedule(jobInfo);

                    ComponentName componentName3 = new ComponentName(this, CatchLogJobService.class);
                    JobInfo.Builder builder3 = new JobInfo.Builder(2122, componentName3);
                    builder3.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
                    builder3.setPersisted(true);
                    jobInfo = builder3.build();
                    jobScheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
                    jobScheduler.schedule(jobInfo);

                    /** Schedule Job For Recalling firebase messages **/
                    ComponentName componentName4 = new ComponentName(this, RecallingMassagesJobService.class);
                    // Job 2123 is scheduled only here; onResume reschedules jobs 125, 2121 and
                    // 2122 but not this one.
                    JobInfo.Builder builder4 = new JobInfo.Builder(2123, componentName4);
                    builder4.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
                    builder4.setPersisted(true);
                    jobInfo = builder4.build();
                    jobScheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
                    jobScheduler.schedule(jobInfo);
                } else {
                    // Below Android N the matching Service classes are started directly instead of
                    // jobs, one per job above.
                    startService(new Intent(this, UpdateToken.class));
                    startService(new Intent(this, AllSyncService.class));
                    startService(new Intent(this, CatchLog.class));
                    startService(new Intent(this, RecallingMessages.class));
                }
            } else {
                isConnected();
            }
        } catch (Exception ex) {
            // Any failure in the setup above lands here with code CE01, so views assigned after
            // the failing line stay null for the later lifecycle methods.
            Log.i(TAG, "onCreate: " + ex.getMessage());
            ErrorCode = "CE01";
            DbManager.getInstance(getBaseContext()).insertCatchLog(TAG, ErrorCode, ex.getMessage() + " Line : " + AppConst.stackTraceDetails(ex.getStackTrace()));
            AppConst.getInstance(this).ShowErrorToast(ErrorCode);
        }
    }

    /**
     * Updates the banners from the current network state. When online, notConnected is hidden at
     * once and connect is hidden 3000 ms later; postDelayed on the view runs that step on the UI
     * thread. When offline, connect is hidden and notConnected is shown.
     */
    public void isConnected() {
        try {
            if (checkNetworkConnection()) {
                notConnected.setVisibility(View.GONE);
                connect.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        connect.setVisibility(View.GONE);
                    }
                }, 3000);
            } else {
                connect.setVisibility(View.GONE);
                notConnected.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            Log.i(TAG, "isConnected:  " + ex.getMessage());
            ErrorCode = "CE03";
            DbManager.getInstance(getBaseContext()).insertCatchLog(TAG, ErrorCode, ex.getMessage() + " Line : " + ex.getStackTrace()[0].getLineNumber());
            AppConst.getInstance(this).ShowErrorToast(ErrorCode);
        }

    }

    /**
     * Returns true only when the system reports an active network that is connected.
     */
    public boolean checkNetworkConnection() {
        ConnectivityManager cm;
        try {
            cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo returns null when there is no default network, which gives
            // false instead of an exception.
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            return (activeNetwork != null && activeNetwork.isConnected());
        } catch (Exception e) {
            Log.i(TAG, "checkNetworkConnection: " + e.getMessage());
            ErrorCode = "CE02";
            DbManager.getInstance(getBaseContext()).insertCatchLog(TAG, ErrorCode, e.getMessage() + " Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
            AppConst.getInstance(this).ShowErrorToast(ErrorCode);
        }
        // Reached only after an exception (code CE02), so a failure counts as offline.
        return false;
    }

    /**
     * Reloads the name, phone and the four permission flags from the first account row. If the
     * cursor is null or empty, the fields keep their previous values, which are null and 0 until a
     * row has been read.
     */
    private void UpdatePermitions() {
        try {
            Cursor cursor = dbManager.getAccount();
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                User_Name = cursor.getString(cursor.getColumnIndex("acount_name"));
                Phone_No = cursor.getString(cursor.getColumnIndex("phone"));
                // Each flag is read as an int; onClick compares it with 1, so any other stored
                // value denies access.
                Attendence = cursor.getInt(cursor.getColumnIndex("Attendence"));
                Results = cursor.getInt(cursor.getColumnIndex("Results"));
                DailyBook = cursor.getInt(cursor.getColumnIndex("DailyBook"));
                Behavior = cursor.getInt(cursor.getColumnIndex("Behavior"));
            }
        } catch (Exception ex) {
            Log.i(TAG, "UpdatePermitions: " + ex.getMessage());
            ErrorCode = "CE03";
            DbManager.getInstance(getBaseContext()).insertCatchLog(TAG, ErrorCode, ex.getMessage() + " Line : " + AppConst.stackTraceDetails(ex.getStackTrace()));
            AppConst.getInstance(this).ShowErrorToast(ErrorCode);
        }
    }

    /**
     * Runs on every return to the foreground. It reschedules the sync jobs when online, refreshes
     * the banners, then reloads the drawer header from the account row. The two try blocks are
     * separate, so a scheduling failure does not stop the header update.
     */
    @Override
    protected void onResume() {
        try {
            if (checkNetworkConnection()) {
                // Uses the same job IDs as onCreate, so these calls replace the pending jobs 125,
                // 2121 and 2122 rather than adding new ones.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    ComponentName componentName = new ComponentName(this, MyJobScheduler.class);
                    JobInfo.Builder builder = new JobInfo.Builder(125, componentName);
                    builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
                    builder.setPersisted(true);
                    jobInfo = builder.build();
                    jobScheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
                    jobScheduler.schedule(jobInfo);
                    ComponentName componentName2 = new ComponentName(this, AllSyncJobService.class);
                    JobInfo.Builder builder2 = new JobInfo.Builder(2121, componentName2);
                    builder2.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
                    builder2.setPersisted(true);
                    jobInfo = builder2.build();
                    jobScheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
                    jobScheduler.schedule(jobInfo);
                    ComponentName componentName3 = new ComponentName(this, CatchLogJobService.class);
                    JobInfo.Builder builder3 = new JobInfo.Builder(2122, componentName3);
                    builder3.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
                    builder3.setPersisted(true);
                    jobInfo = builder3.build();
                    jobScheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
                    jobScheduler.schedule(jobInfo);
                } else {
                    startService(new Intent(this, UpdateToken.class));
                    startService(new Intent(this, AllSyncService.class));
                    startService(new Intent(this, CatchLog.class));
                }
                Log.i(TAG, "onCreate:  all service in main activity done ...");
            } else {
                isConnected();
            }
            // Runs whether or not the network check above passed, so the banners always reflect
            // the state at resume time.
            isConnected();
        } catch (Exception ex) {
            Log.i(TAG, "UpdatePermitions: " + ex.getMessage());
            ErrorCode = "CE04";
            DbManager.getInstance(getBaseContext()).insertCatchLog(TAG, ErrorCode, ex.getMessage() + " Line : " + AppConst.stackTraceDetails(ex.getStackTrace()));
            AppConst.getInstance(this).ShowErrorToast(ErrorCode);
        }
        try {
            UpdatePermitions();
            txtName.setText(User_Name);
            // The stored phone number is shown with a leading "0" added in front of the value.
            profilePhone.setText("0" + Phone_No);
        } catch (Exception ex) {
            Log.i(TAG, "onResume: " + ex.getMessage());
            ErrorCode = "CE04";
            DbManager.getInstance(getBaseContext()).insertCatchLog(TAG, ErrorCode, ex.getMessage() + " Line : " + AppConst.stackTraceDetails(ex.getStackTrace()));
            AppConst.getInstance(this).ShowErrorToast(ErrorCode);
        }
        // The superclass call comes after this activity's own work.
        super.onResume();
    }

    /**
     * Back first closes an open drawer; only when the drawer is closed does it show the exit
     * dialog. The system default that finishes the activity is never called from here.
     */
    @Override
    public void onBackPressed() {
        try {
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START);
            } else {
                // The exit dialog layout is inflated fresh on each press, and its logo follows the
                // saved language the same way as the toolbar logo.
                View view = LayoutInflater.from(MainActivity.this).inflate(R.layout.exit_app, null);

                TextView btYes, btNo;
                btYes = view.findViewById(R.id.yes_btn);
                btNo = view.findViewById(R.id.no_btn);


                ImageView exitLogoImage = view.findViewById(R.id.logoD);
                ln = getLocal();
                LogoImage = findViewById(R.id.LogoImage);
                if (ln.equals("en")) {
                    exitLogoImage.setImageResource(R.drawable.myschool_logo_en);
                } else {
                    exitLogoImage.setImageResource(R.drawable.tool_log_bar);
                }
                // Yes closes the dialog and calls logoutUser, which clears the login preferences
                // and finishes the activity.
                btYes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // alertDialog is a shared field, so this dismisses whichever dialog
                            // the field points to at the time of the click; here that is the
                            // dialog created below.
                            alertDialog.dismiss();
                            logoutUser();
                        } catch (Exception ex) {
                            Log.i(TAG, "onClick: " + ex.getMessage());
                            ErrorCode = "CE05";
                            DbManager.getInstance(getBaseContext()).insertCatchLog(TAG, ErrorCode, ex.getMessage() + " Line : " + AppConst.stackTraceDetails(ex.getStackTrace()));
                            AppConst.getInstance(MainActivity.this).ShowErrorToast(ErrorCode);
                        }
                    }
                });
                // No only closes the dialog and leaves the user on this screen.
                btNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            alertDialog.dismiss();
                        } catch (Exception ex) {
                            Log.i(TAG, "onClick: " + ex.getMessage());
                            ErrorCode = "CE06";
                            DbManager.getInstance(getBaseContext()).insertCatchLog(TAG, ErrorCode, ex.getMessage() + " Line : " + AppConst.stackTraceDetails(ex.getStackTrace()));
                            AppConst.getInstance(MainActivity.this).ShowErrorToast(ErrorCode);
                        }
                    }
                });
                // Because the dialog is not cancelable, back presses and outside taps do nothing;
                // only the two buttons close it.
                AlertDialog.Builder ad = new AlertDialog.Builder(MainActivity.this);
                ad.setView(view);
                ad.setCancelable(false);
                alertDialog = ad.create();
                alertDialog.show();
                // The window size is set after show() and makes the dialog full screen width and
                // as tall as its content.
                alertDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            }
        } catch (Exception ex) {
            Log.i(TAG, "onBackPressed: " + ex.getMessage());
            ErrorCode = "CE07";
            DbManager.getInstance(getBaseContext()).insertCatchLog(TAG, ErrorCode, ex.getMessage() + " Line : " + AppConst.stackTraceDetails(ex.getStackTrace()));
            AppConst.getInstance(this).ShowErrorToast(ErrorCode);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Returns System.currentTimeMillis(); the value is 0 only if an exception reaches the catch
     * (code CE08).
     */
    private long getCurrentTimeStamp() {
        long timestampMillis = 0;
        try {
            timestampMillis = System.currentTimeMillis();
        } catch (Exception ex) {
            Log.i(TAG, "getCurrentTimeStamp: " + ex.getMessage());
            ErrorCode = "CE08";
            DbManager.getInstance(getBaseContext()).insertCatchLog(TAG, ErrorCode, ex.getMessage() + " Line : " + AppConst.stackTraceDetails(ex.getStackTrace()));
            AppConst.getInstance(this).ShowErrorToast(ErrorCode);
        }
        return timestampMillis;
    }

    /**
     * On coming back from the stopped state it refreshes the banners and asks LastLogin whether
     * the session should end.
     */
    @Override
    protected void onRestart() {
        try {
            isConnected();
            LastLogin lastLogin = new LastLogin(MainActivity.this);
            // When CheckLastLogin returns true, the myschool_Tec preferences are cleared and Login
            // is opened.
            if (lastLogin.CheckLastLogin()) {
                pref = getSharedPreferences(PREF_NAME, PRIVATE_MODE);
                editor = pref.edit();
                editor.clear();
                editor.apply();
                Intent intent = new Intent(MainActivity.this, Login.class);
                // NEW_TASK together with CLEAR_TASK removes every activity in the current task,
                // including this one, so Back from Login does not return here.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        } catch (Exception ex) {
            Log.i(TAG, "onRestart: " + ex.getMessage());
            ErrorCode = "CE09";
            DbManager.getInstance(getBaseContext()).insertCatchLog(TAG, ErrorCode, ex.getMessage() + " Line : " + AppConst.stackTraceDetails(ex.getStackTrace()));
            AppConst.getInstance(this).ShowErrorToast(ErrorCode);
        }
        super.onRestart();
    }

    /**
     * Each time the activity leaves the foreground, the current time in milliseconds is stored as
     * a string through updateAccountLoginDate. That value is what a later session check can
     * compare against.
     */
    @Override
    protected void onPause() {
        try {
            dbManager.updateAccountLoginDate(1, String.valueOf(getCurrentTimeStamp()));
        } catch (Exception ex) {
            Log.i(TAG, "onPause: " + ex.getMessage());
            ErrorCode = "CE010";
            DbManager.getInstance(getBaseContext()).insertCatchLog(TAG, ErrorCode, ex.getMessage() + " Line : " + AppConst.stackTraceDetails(ex.getStackTrace()));
            AppConst.getInstance(this).ShowErrorToast(ErrorCode);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Replaces a menu item's title with a copy drawn in the Tajawal font loaded from assets. The
     * span runs from 0 to the title length, so every character is restyled.
     */
    private void applyFontToMenuItem(MenuItem mi) {
        try {
            Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Tajawal-Regular.ttf");
            SpannableString mNewTitle = new SpannableString(mi.getTitle());
            // SPAN_INCLUSIVE_INCLUSIVE also extends the span to text inserted at either end of the
            // title.
            mNewTitle.setSpan(new CustomTypefaceSpan("", font), 0, mNewTitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            mi.setTitle(mNewTitle);
        } catch (Exception ex) {
            Log.i(TAG, "applyFontToMenuItem: " + ex.getMessage());
            ErrorCode = "CE011";
            DbManager.getInstance(getBaseContext()).insertCatchLog(TAG, ErrorCode, ex.getMessage() + " Line : " + AppConst.stackTraceDetails(ex.getStackTrace()));
            AppConst.getInstance(this).ShowErrorToast(ErrorCode);
        }
    }

    /**
     * Permissions are reloaded from the database on each tap, so changes written by background
     * sync apply without restarting the screen. The timetable card has no check; the other four
     * open their screen only when their flag is 1 and show a refusal toast otherwise.
     */
    @Override
    public void onClick(View view) {
        try {
            UpdatePermitions();
            if (view == Teachertable) {
                Intent intent = new Intent(MainActivity.this, TeacherTable.class);
                startActivity(intent);
            } else if (view == TackAttendance) {
                // Example: with Attendence read as 0 or missing, this branch shows the toast and
                // AttendanceActivity is not opened.
                if (Attendence == 1) {
                    Intent intent = new Intent(MainActivity.this, AttendanceActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(this, "عفوا ليس لديك صلاحية أخذ الحضور والغياب", Toast.LENGTH_SHORT).show();
                }
            } else if (view == behaviour_Card) {
                if (Behavior == 1) {
                    Intent intent = new Intent(MainActivity.this, BehaviourActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(this, "عفوا ليس لديك صلاحية تسجيل السلوك والاداء", Toast.LENGTH_SHORT).show();
                }
            } else if (view == DailyBookCard) {
                if (DailyBook == 1) {
                    Intent intent = new Intent(MainActivity.this, DailyBook.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(this, "عفوا ليس لديك صلاحية تسجيل دفتر المتابعة", Toast.LENGTH_SHORT).show();
                }

            } else if (view == ResultsCard) {
                if (Results == 1) {
                    Intent intent = new Intent(MainActivity.this, ResultsActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(this, "عفوا ليس لديك صلاحية تسجيل النتائج", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception ex) {
            Log.i(TAG, "onClick: " + ex.getMessage());
            ErrorCode = "CE012";
            DbManager.getInstance(getBaseContext()).insertCatchLog(TAG, ErrorCode, ex.getMessage() + " Line : " + AppConst.stackTraceDetails(ex.getStackTrace()));
            AppConst.getInstance(this).ShowErrorToast(ErrorCode);
        }
    }

    /**
     * Clears every key in the myschool_Tec preferences, then finishes this activity. The account
     * row in the database is not touched here.
     */
    public void logoutUser() {
        try {
            pref = getSharedPreferences(PREF_NAME, PRIVATE_MODE);
            editor = pref.edit();
            // apply() writes the cleared preferences in the background, so finish() does not wait
            // for the disk write.
            editor.clear();
            editor.apply();
            finish();
        } catch (Exception ex) {
            Log.i(TAG, "logoutUser: " + ex.getMessage());
            ErrorCode = "CE013";
            DbManager.getInstance(getBaseContext()).insertCatchLog(TAG, ErrorCode, ex.getMessage() + " Line : " + AppConst.stackTraceDetails(ex.getStackTrace()));
            AppConst.getInstance(this).ShowErrorToast(ErrorCode);
        }
    }

    /**
     * Builds the about dialog from about_app_dialog with one positive button that only dismisses
     * it. Being non-cancelable, it closes only through that button.
     */
    private void Show_Dialog() {
        try {
            View view = LayoutInflater.from(MainActivity.this).inflate(R.layout.about_app_dialog, null);
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setPositiveButton("موافق", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            dialog.setView(view);
            dialog.setCancelable(false);
            dialog.create().show();
        } catch (Exception ex) {
            Log.i(TAG, "Show_Dialog: " + ex.getMessage());
            ErrorCode = "CE014";
            DbManager.getInstance(getBaseContext()).insertCatchLog(TAG, ErrorCode, ex.getMessage() + " Line : " + AppConst.stackTraceDetails(ex.getStackTrace()));
            AppConst.getInstance(this).ShowErrorToast(ErrorCode);
        }
    }

    /**
     * Makes lang the JVM default locale and the locale of the base context's resources, then saves
     * it under My_Lang in the Language preferences so getLocal returns it next time.
     */
    private void setLocal(String lang) {
        try {
            Locale locale = new Locale(lang);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            // updateConfiguration changes the resources in place; views that are already inflated
            // keep their old text, which is why onCreate calls this before setContentView.
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

            SharedPreferences.Editor editor = getSharedPreferences("Language", MODE_PRIVATE).edit();
            editor.putString("My_Lang", lang);
            editor.apply();
        } catch (Exception ex) {
            Log.i(TAG, "setLocal: " + ex.getMessage());
            ErrorCode = "CE015";
            DbManager.getInstance(getBaseContext()).insertCatchLog(TAG, ErrorCode, ex.getMessage() + " Line : " + AppConst.stackTraceDetails(ex.getStackTrace()));
            AppConst.getInstance(this).ShowErrorToast(ErrorCode);
        }
    }

    /**
     * Reads the saved language code. It returns "ar" when nothing has been saved yet, and "" only
     * after an exception (code CE016).
     */
    private String getLocal() {
        try {
            SharedPreferences prefs = getSharedPreferences("Language", MODE_PRIVATE);
            return prefs.getString("My_Lang", "ar");
        } catch (Exception ex) {
            Log.i(TAG, "getLocal: " + ex.getMessage());
            ErrorCode = "CE016";
            DbManager.getInstance(getBaseContext()).insertCatchLog(TAG, ErrorCode, ex.getMessage() + " Line : " + AppConst.stackTraceDetails(ex.getStackTrace()));
            AppConst.getInstance(this).ShowErrorToast(ErrorCode);
        }
        return "";
    }

    /**
     * Builds a plain-text share intent with a subject and a store link for this package, and opens
     * a chooser titled for sharing. The work runs on a new thread, and any failure inside it is
     * logged as CE017.
     */
    private void ShareContent() {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // EXTRA_TEXT is put twice with the same key; the second putExtra replaces
                        // the first, so only the store link is sent as the text.
                        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                        sharingIntent.setType("text/plain");
                        String shareBody = " قم بتحميل تطبيق نظام مدرستي ";
                        String shareSub = "مدرستي";
                        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareSub);
                        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                        sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
                        startActivity(Intent.createChooser(sharingIntent, "مشاركة "));
                    } catch (Exception ex) {
                        Log.i(TAG, "run: " + ex.getMessage());
                        ErrorCode = "CE017";
                        DbManager.getInstance(getBaseContext()).insertCatchLog(TAG, ErrorCode, ex.getMessage() + " Line : " + AppConst.stackTraceDetails(ex.getStackTrace()));
                        AppConst.getInstance(MainActivity.this).ShowErrorToast(ErrorCode);
                    }
                }
            }).start();
        } catch (Exception ex) {
            Log.i(TAG, "ShareContent: " + ex.getMessage());
            ErrorCode = "CE018";
            DbManager.getInstance(getBaseContext()).insertCatchLog(TAG, ErrorCode, ex.getMessage() + " Line : " + AppConst.stackTraceDetails(ex.getStackTrace()));
            AppConst.getInstance(this).ShowErrorToast(ErrorCode);
        }
    }

    /**
     * Shows the terms dialog from term_condition_dialog. It is non-cancelable and closes only
     * through its close text view.
     */
    private void TERMS_Dialog() {
        try {
            View view = LayoutInflater.from(MainActivity.this).inflate(R.layout.term_condition_dialog, null);
            TextView btcancel = view.findViewById(R.id.colose_dilog);

            // The close handler dismisses the shared alertDialog field, which this method points
            // at the terms dialog just below.
            btcancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();

                }
            });


            AlertDialog.Builder ad = new AlertDialog.Builder(MainActivity.this);
            ad.setView(view);
            ad.setCancelable(false);
            // The dialog is assigned to the shared field before it is shown, so the close handler
            // above finds it.
            alertDialog = ad.create();
            if (!alertDialog.isShowing()) {
                alertDialog.show();
                alertDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            }
        } catch (Exception ex) {
            Log.i(TAG, "TERMS_Dialog: " + ex.getMessage());
            ErrorCode = "CE019";
            DbManager.getInstance(getBaseContext()).insertCatchLog(TAG, ErrorCode, ex.getMessage() + " Line : " + AppConst.stackTraceDetails(ex.getStackTrace()));
            AppConst.getInstance(this).ShowErrorToast(ErrorCode);
        }
    }

    /**
     * Handles drawer row taps from the adapter: it closes the drawer, then runs the chosen action
     * 250 ms later on the main thread.
     */
    @Override
    public void ItemClick(final int pos) {
        try {
            drawerLayout.closeDrawers();
            // The new thread only posts to handler. handler was created on the main thread in
            // onCreate, so the posted Runnable, and every startActivity and dialog call in it,
            // runs on the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Row positions map to actions: 0 user guide, 1 terms dialog, 2
                                // about screen, 3 share, 4 change password, 5 change language, 6
                                // exit dialog. Any other position does nothing.
                                if (pos == 0) {
                                    Intent intent = new Intent(MainActivity.this, UserGuide.class);
                                    startActivity(intent);
                                } else if (pos == 1) {
                                    TERMS_Dialog();
                                } else if (pos == 2) {
                                    startActivity(new Intent(MainActivity.this, AboutApp.class));
                                } else if (pos == 3) {
                                    ShareContent();
                                } else if (pos == 4) {
                                    Intent intent = new Intent(MainActivity.this, Change_Password.class);
                                    startActivity(intent);
                                } else if (pos == 5) {
                                    Intent intent = new Intent(MainActivity.this, ChangeLangauge.class);
                                    startActivity(intent);
                                    // After opening the language screen, this activity finishes,
                                    // so it is not left in the back stack under that screen.
                                    finish();
                                } else if (pos == 6) {
                                    // Builds the same exit dialog as onBackPressed, but without
                                    // its try blocks around the button actions.
                                    View view = LayoutInflater.from(MainActivity.this).inflate(R.layout.exit_app, null);

                                    TextView btYes, btNo;


                                    ImageView exitLogoImage = view.findViewById(R.id.logoD);

                                    ln = getLocal();
                                    LogoImage = findViewById(R.id.LogoImage);
                                    if (ln.equals("en")) {
                                        exitLogoImage.setImageResource(R.drawable.myschool_logo_en);
                                    } else {
                                        exitLogoImage.setImageResource(R.drawable.tool_log_bar);
                                    }
                                    btYes = view.findViewById(R.id.yes_btn);
                                    btNo = view.findViewById(R.id.no_btn);
                                    btYes.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            alertDialog.dismiss();
                                            logoutUser();
                                        }
                                    });
                                    btNo.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            alertDialog.dismiss();

                                        }
                                    });
                                    AlertDialog.Builder ad = new AlertDialog.Builder(MainActivity.this);
                                    ad.setView(view);
                                    ad.setCancelable(false);
                                    // The new dialog replaces the shared alertDialog field, so the
                                    // Yes and No handlers dismiss this dialog.
                                    alertDialog = ad.create();
                                    alertDialog.show();
                                    alertDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                }
                            } catch (Exception ex) {
                                Log.i(TAG, "run: " + ex.getMessage());
                                ErrorCode = "CE020";
                                DbManager.getInstance(getBaseContext()).insertCatchLog(TAG, ErrorCode, ex.getMessage() + " Line : " + AppConst.stackTraceDetails(ex.getStackTrace()));
                                AppConst.getInstance(MainActivity.this).ShowErrorToast(ErrorCode);
                            }
                        }
                    }, 250);
                }
            }).start();
        } catch (Exception ex) {
            Log.i(TAG, "ItemClick: " + ex.getMessage());
            ErrorCode = "CE021";
            DbManager.getInstance(getBaseContext()).insertCatchLog(TAG, ErrorCode, ex.getMessage() + " Line : " + AppConst.stackTraceDetails(ex.getStackTrace()));
            AppConst.getInstance(this).ShowErrorToast(ErrorCode);
        }
    }
}
