/*
 * Shows one day of the teacher's timetable, read from the local database. onCreate loads staffID
 * and the account's first and last week day, then fills the day spinner with that slice of the
 * week. Each selection calls getTimeTable, which refills the list the adapter already holds and
 * swaps between the list and the empty view. onPause stores the current time through
 * updateAccountLoginDate, and onRestart checks CheckLastLogin to decide whether to send the user
 * back to Login.
 */
package com.mibeto.it.teachers;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibeto.Uitlity.AppConst;
import com.mibeto.it.teachers.adapters.Days_SpinnerAdapter;
import com.mibeto.it.teachers.adapters.Time_Table_Adapter;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The teacher's weekly timetable: a day spinner over the account's week days (Saturday = 1) and the
 * chosen day's lessons from stdy_tables.
 */
public class TeacherTable extends AppCompatActivity {

    static String ErrorCode = "CE00";
    final static String TAG = "TeacherTable";
    private static final String PREF_NAME = "myschool_Tec";
    Toolbar toolbar;
    ImageView my_logo;
    Spinner days_spinner;
    RecyclerView recyclerView;
    View no_tables;
    DbManager dbManager;
    ArrayList<TimeTable> TimeTablelist;
    Time_Table_Adapter adapter;
    /**
     * WeekStartDay and WeekEndDay default to 1 and 7, the whole week, when there is no account
     * row; staffID then stays 0.
     */
    int staffID, WeekStartDay = 1, WeekEndDay = 7;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_teacher_table);
            toolbar = findViewById(R.id.anim_toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("");
            my_logo = findViewById(R.id.my_logo);
            days_spinner = findViewById(R.id.days_spinner);
            recyclerView = findViewById(R.id.time_recycler_view);
            no_tables = findViewById(R.id.no_tables);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            // The adapter keeps this same list object, so getTimeTable must clear and add to it
            // rather than replace it, or the screen would stop updating.
            TimeTablelist = new ArrayList<>();
            adapter = new Time_Table_Adapter(this, TimeTablelist);
            recyclerView.setAdapter(adapter);
            dbManager = DbManager.getInstance(this);

            Cursor account = dbManager.getAccount();
            if (account != null && account.getCount() > 0) {
                account.moveToFirst();
                staffID = account.getInt(account.getColumnIndex("staff_id"));
                WeekStartDay = account.getInt(account.getColumnIndex("WeekStartDay"));
                WeekEndDay = account.getInt(account.getColumnIndex("WeekEndDay"));
            }
            // Saturday first, as stdy_tables.weekday counts: position p is weekday WeekStartDay + p.
            ArrayList<String> week = new ArrayList<>(Arrays.asList("السبت", "الأحد", "الإثنين", "الثلاثاء", "الاربعاء", "الخميس", "الجمعة"));
            // subList is 0-based with an exclusive end, so WeekStartDay 1 and WeekEndDay 5 take
            // indexes 0 to 4, Saturday to Wednesday. A WeekStartDay below 1, a WeekEndDay above 7,
            // or WeekStartDay - 1 greater than WeekEndDay throws here and ends in the CE01 log and
            // toast.
            days_spinner.setAdapter(new Days_SpinnerAdapter(this, new ArrayList<>(week.subList(WeekStartDay - 1, WeekEndDay))));
            days_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The spinner also reports its initial selection after layout, so the first
                    // listed day loads without a tap.
                    getTimeTable(WeekStartDay + position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        } catch (Exception e) {
            ErrorCode = "CE01";
            Log.i(TAG, "onCreate: " + e.getMessage());
            DbManager.getInstance(getBaseContext()).insertCatchLog(TAG, ErrorCode, e.getMessage() + " Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
            AppConst.getInstance(TeacherTable.this).ShowErrorToast(ErrorCode);
        }
    }

    private void getTimeTable(int weekday) {
        try {
            TimeTablelist.clear();
            Cursor c = dbManager.getStdy_Tables(staffID, weekday);
            while (c.moveToNext()) {
                // Rows built here carry no daily-book data: Note is empty, Ddate is null, and
                // DUserID and Sync are 0. The school name has no constructor slot, so it is set
                // afterwards.
                TimeTable t = new TimeTable(c.getInt(c.getColumnIndex("weekday")), c.getInt(c.getColumnIndex("lesson_no")),
                        c.getString(c.getColumnIndex("subject_name")), c.getString(c.getColumnIndex("subclass_name")), staffID,
                        c.getInt(c.getColumnIndex("SubjectID")), c.getInt(c.getColumnIndex("class_id")),
                        c.getString(c.getColumnIndex("ClassName")), c.getInt(c.getColumnIndex("SubClassID")), "", null,
                        c.getInt(c.getColumnIndex("id")), 0, 0, c.getInt(c.getColumnIndex("SchoolID")));
                t.setSchoolName(c.getString(c.getColumnIndex("SchoolName")));
                TimeTablelist.add(t);
            }
            c.close();
            // Notifying after the whole loop redraws once per day change. The empty view and the
            // list then trade visibility, so exactly one of them shows.
            adapter.notifyDataSetChanged();
            no_tables.setVisibility(TimeTablelist.isEmpty() ? View.VISIBLE : View.GONE);
            recyclerView.setVisibility(TimeTablelist.isEmpty() ? View.GONE : View.VISIBLE);
        } catch (Exception e) {
            ErrorCode = "CE02";
            Log.i(TAG, "getTimeTable: " + e.getMessage());
            DbManager.getInstance(getBaseContext()).insertCatchLog(TAG, ErrorCode, e.getMessage() + " Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
            AppConst.getInstance(TeacherTable.this).ShowErrorToast(ErrorCode);
        }
    }

    @Override
    protected void onStart() {
        try {
            // The logo is picked again on every start, so a language changed on another screen
            // shows when the user comes back.
            if (getSharedPreferences("Language", MODE_PRIVATE).getString("My_Lang", "ar").equals("en")) {
                my_logo.setImageResource(R.drawable.myschool_logo_en);
            } else {
                my_logo.setImageResource(R.drawable.tool_log_bar);
            }
        } catch (Exception e) {
            ErrorCode = "CE03";
            Log.i(TAG, "onStart: " + e.getMessage());
            DbManager.getInstance(getBaseContext()).insertCatchLog(TAG, ErrorCode, e.getMessage() + " Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
            AppConst.getInstance(TeacherTable.this).ShowErrorToast(ErrorCode);
        }
        // super.onStart runs after the logo is set, and a failure still reaches it because the
        // catch does not return.
        super.onStart();
    }

    @Override
    protected void onRestart() {
        try {
            // Session expired: clear stored login data and return to the login screen
            if (new LastLogin(TeacherTable.this).CheckLastLogin()) {
                // Clearing the whole myschool_Tec preferences file removes the is_login flag too,
                // so the splash screen will also route to Login.
                SharedPreferences.Editor editor = getSharedPreferences(PREF_NAME, MODE_PRIVATE).edit();
                editor.clear();
                editor.apply();
                Intent intent = new Intent(TeacherTable.this, Login.class);
                // NEW_TASK with CLEAR_TASK empties the task, so Back from Login cannot reach this
                // timetable.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        } catch (Exception e) {
            ErrorCode = "CE04";
            Log.i(TAG, "onRestart: " + e.getMessage());
            DbManager.getInstance(getBaseContext()).insertCatchLog(TAG, ErrorCode, e.getMessage() + " Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
            AppConst.getInstance(TeacherTable.this).ShowErrorToast(ErrorCode);
        }
        super.onRestart();
    }

    @Override
    protected void onPause() {
        try {
            // Each pause writes the current time, as milliseconds in a string, through
            // updateAccountLoginDate, even when the screen is only briefly covered.
            dbManager.updateAccountLoginDate(1, String.valueOf(System.currentTimeMillis()));
        } catch (Exception e) {
            ErrorCode = "CE05";
            Log.i(TAG, "onPause: " + e.getMessage());
            DbManager.getInstance(getBaseContext()).insertCatchLog(TAG, ErrorCode, e.getMessage() + " Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
            AppConst.getInstance(TeacherTable.this).ShowErrorToast(ErrorCode);
        }
        super.onPause();
    }
}
