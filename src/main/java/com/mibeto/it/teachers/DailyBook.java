/*
 * Hosts a date label, a picker that changes it, and a pager whose pages read the date through
 * getDate. A newly picked date is pushed to each fragment of the support manager that implements
 * UpdateService. Pages hand an edited lesson row back through Sync_All_Dailly. That method writes
 * the row to the local daily table under the shown date, signals the provider URI, and starts an
 * upload with the account's staff ID, user ID and database name.
 */
package com.mibeto.it.teachers;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.mibeto.Uitlity.AppConst;
import com.mibeto.it.teachers.Fragments.SyncDaillyBookCom;
import com.mibeto.it.teachers.adapters.Fragment_Pager;
import com.mibeto.it.teachers.db.DbProvider;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The daily book: the shown date (today at first, changed with a date picker) and the pager with
 * the lessons of that date's weekday and their notes. A note added or deleted in a row is stored
 * here and uploaded.
 */
public class DailyBook extends AppCompatActivity implements DataService, SyncDaillyBookCom, View.OnClickListener {

    static String ErrorCode = "CE00";
    final static String TAG = "DailyBook";
    private static final String PREF_NAME = "myschool_Tec";
    Toolbar toolbar;
    ImageView my_logo;
    TextView DateText;
    View Change_Date;
    ViewPager viewPager;
    DbManager dbManager;
    /**
     * ShownDate is only ever written in yyyy-MM-dd form. onClick splits it on "-", and
     * Sync_All_Dailly stores it with each row.
     */
    String ShownDate, DbName;
    /**
     * These stay 0, and DbName stays null, when no account row exists.
     */
    int staffID, UserID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_daily_book);
            toolbar = findViewById(R.id.anim_toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("");
            my_logo = findViewById(R.id.my_logo);
            DateText = findViewById(R.id.current_Date);
            Change_Date = findViewById(R.id.Change_Date);
            viewPager = findViewById(R.id.viewpager);
            dbManager = DbManager.getInstance(this);
            Cursor account = dbManager.getAccount();
            // Only the first account row is read.
            if (account != null && account.getCount() > 0) {
                account.moveToFirst();
                staffID = account.getInt(account.getColumnIndex("staff_id"));
                UserID = account.getInt(account.getColumnIndex("UserID"));
                DbName = account.getString(account.getColumnIndex("DbName"));
            }
            // The date is set before the pager: its page reads getDate() when it is created.
            ShownDate = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
            DateText.setText(ShownDate);
            Change_Date.setOnClickListener(this);
            // onDateSet later goes through every fragment of this same manager and updates the
            // ones that implement UpdateService.
            viewPager.setAdapter(new Fragment_Pager(getSupportFragmentManager()));
        } catch (Exception e) {
            ErrorCode = "CE01";
            Log.i(TAG, "onCreate: " + e.getMessage());
            DbManager.getInstance(getBaseContext()).insertCatchLog(TAG, ErrorCode, e.getMessage() + " Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
            AppConst.getInstance(DailyBook.this).ShowErrorToast(ErrorCode);
        }
    }

    @Override
    public String getDate() {
        return ShownDate;
    }

    @Override
    public void onClick(View v) {
        try {
            // The dialog counts months from 0, so 1 is taken off the stored month here and added
            // back in the listener.
            String[] dateParts = ShownDate.split("-");
            new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int day) {
                    try {
                        // The month and the day are zero-padded, which keeps the yyyy-MM-dd shape
                        // that the next split relies on.
                        ShownDate = String.format(Locale.ENGLISH, "%d-%02d-%02d", year, month + 1, day);
                        DateText.setText(ShownDate);
                        // Only fragments attached at this moment are reached. A page created later
                        // gets the new date through getDate instead.
                        for (Fragment page : getSupportFragmentManager().getFragments()) {
                            if (page instanceof UpdateService) {
                                ((UpdateService) page).Update(true);
                            }
                        }
                    } catch (Exception e) {
                        ErrorCode = "CE02";
                        Log.i(TAG, "onDateSet: " + e.getMessage());
                        DbManager.getInstance(getBaseContext()).insertCatchLog(TAG, ErrorCode, e.getMessage() + " Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
                        AppConst.getInstance(DailyBook.this).ShowErrorToast(ErrorCode);
                    }
                }
            }, Integer.parseInt(dateParts[0]), Integer.parseInt(dateParts[1]) - 1, Integer.parseInt(dateParts[2])).show();
        } catch (Exception e) {
            ErrorCode = "CE03";
            Log.i(TAG, "onClick: " + e.getMessage());
            DbManager.getInstance(getBaseContext()).insertCatchLog(TAG, ErrorCode, e.getMessage() + " Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
            AppConst.getInstance(DailyBook.this).ShowErrorToast(ErrorCode);
        }
    }

    /**
     * Stores a row's note for the shown date: a lesson without a note row gets one, an existing row
     * is updated (a delete marks it with the user and the time). Then uploads and reloads the list.
     */
    @Override
    public void Sync_All_Dailly(TimeTable table) {
        try {
            // An id of 0 means the lesson has no stored note row for this date yet, and any other
            // id names an existing row that is updated.
            if (table.getId() != 0) {
                // A non-zero DUserID marks a delete, and the current time becomes its delete date.
                // Otherwise the zero timestamp is written.
                String deleteDate = table.getDUserID() != 0 ? AppConst.getCurrentTimeStamp() : "0000-00-00 00:00:00";
                dbManager.updateDailyy_Tables(table.getId(), table.getWeekday(), table.getLesson_No(), table.getSubjectName(),
                        table.getSubClassName(), table.getStaff_id(), table.getSubClassID(), table.getClassName(), table.getClassID(),
                        table.getSubjectID(), table.getNote(), ShownDate, table.getDUserID(), deleteDate);
            } else {
                // A new row takes ShownDate as its date and 0 for both trailing values.
                dbManager.insertDailyy_Tables(table.getWeekday(), table.getLesson_No(), table.getSubjectName(), table.getSubClassName(),
                        table.getStaff_id(), table.getSubClassID(), table.getClassName(), table.getClassID(), table.getSubjectID(),
                        table.getNote(), ShownDate, table.getSchoolID(), table.getHomework(), table.getHWType(), 0, 0);
            }
            // The notify comes before the upload starts, so anything observing this URI can reload
            // without waiting for the upload.
            getContentResolver().notifyChange(DbProvider.CONTENT_URI_1, null);
            // The upload uses the account values read in onCreate, which are 0 or null if no
            // account row existed.
            new SyncDailyBook(this).syncDailyBook(staffID, UserID, DbName);
        } catch (Exception e) {
            ErrorCode = "CE04";
            Log.i(TAG, "Sync_All_Dailly: " + e.getMessage());
            DbManager.getInstance(getBaseContext()).insertCatchLog(TAG, ErrorCode, e.getMessage() + " Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
            AppConst.getInstance(DailyBook.this).ShowErrorToast(ErrorCode);
        }
    }

    @Override
    protected void onStart() {
        try {
            if (getSharedPreferences("Language", MODE_PRIVATE).getString("My_Lang", "ar").equals("en")) {
                my_logo.setImageResource(R.drawable.myschool_logo_en);
            } else {
                my_logo.setImageResource(R.drawable.tool_log_bar);
            }
        } catch (Exception e) {
            ErrorCode = "CE05";
            Log.i(TAG, "onStart: " + e.getMessage());
            DbManager.getInstance(getBaseContext()).insertCatchLog(TAG, ErrorCode, e.getMessage() + " Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
            AppConst.getInstance(DailyBook.this).ShowErrorToast(ErrorCode);
        }
        super.onStart();
    }

    @Override
    protected void onRestart() {
        try {
            // Session expired: clear stored login data and return to the login screen
            if (new LastLogin(DailyBook.this).CheckLastLogin()) {
                // The login preferences are cleared first, and then Login opens as the only
                // activity in a new task.
                SharedPreferences.Editor editor = getSharedPreferences(PREF_NAME, MODE_PRIVATE).edit();
                editor.clear();
                editor.apply();
                Intent intent = new Intent(DailyBook.this, Login.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        } catch (Exception e) {
            ErrorCode = "CE06";
            Log.i(TAG, "onRestart: " + e.getMessage());
            DbManager.getInstance(getBaseContext()).insertCatchLog(TAG, ErrorCode, e.getMessage() + " Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
            AppConst.getInstance(DailyBook.this).ShowErrorToast(ErrorCode);
        }
        super.onRestart();
    }

    @Override
    protected void onPause() {
        try {
            // On each pause the current epoch milliseconds are stored as text as the account's
            // login date. super.onPause runs even when this fails.
            dbManager.updateAccountLoginDate(1, String.valueOf(System.currentTimeMillis()));
        } catch (Exception e) {
            ErrorCode = "CE07";
            Log.i(TAG, "onPause: " + e.getMessage());
            DbManager.getInstance(getBaseContext()).insertCatchLog(TAG, ErrorCode, e.getMessage() + " Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
            AppConst.getInstance(DailyBook.this).ShowErrorToast(ErrorCode);
        }
        super.onPause();
    }
}
