/*
 * Runs the teacher's attendance screen: the teacher picks one of their subclasses and a date, sees
 * each student's stored status, marks it, and saves it to the local database. onCreate reads the
 * account row and the subclass rows, and the subclasses fill the spinner. A spinner selection or a
 * picked date reloads students through getStudentAttendance, which hands the rows to
 * UpdateAttendenceList; that method installs a fresh Attendance_Adapter. The take button runs
 * CheckDate, then the confirmation dialog; confirming runs TakStudentAttendance, which writes the
 * records and starts SyncStudentAttendence. The adapter field, Index and the DateText text are
 * shared by all these paths, and together they decide which list and which date the next action
 * uses.
 */
package com.mibeto.it.teachers;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.mibeto.Uitlity.AppConst;
import com.mibeto.Uitlity.DUtil;
import com.mibeto.it.teachers.adapters.Attendance_Adapter;
import com.mibeto.it.teachers.adapters.SubClass_SpinnerAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Implements View.OnClickListener so that one onClick method serves both the date row and the take
 * button, telling them apart by comparing the clicked view.
 */
public class AttendanceActivity extends AppCompatActivity implements View.OnClickListener {
    Toolbar toolbar;
    /**
     * DateText shows the selected date as yyyy-MM-dd, and its text is read back as the working
     * date for loading, checking and saving attendance, so it is the single source of the chosen
     * day.
     */
    TextView DateText, TakeAttend_btn;
    RecyclerView recyclerView;
    LinearLayout Change_Date;
    ImageView my_logo;
    ArrayList<SubClass> subClasses_List;
    View loadingFram, No_Internet, MainContent, no_tables;
    /**
     * Replaced by a new instance every time a list is reloaded or refreshed. The menu actions and
     * the take button read its list, so they act on whatever list was last installed. It stays
     * null until the first spinner selection.
     */
    Attendance_Adapter adapter;
    DbManager dbManager;
    /**
     * Created on the main thread in onCreate, so anything posted through it runs on the UI thread,
     * even when it is posted from background tasks and threads.
     */
    Handler handler;
    /**
     * Assigned near the end of onCreate and handed to each DatePickerDialog opened by the
     * Change_Date click.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener;
    static final String TAG = "AttendanceActivity";
    DUtil dUtil;

    String ln;

    /**
     * Keeps a second confirmation dialog from being stacked on an open one. Show_Dialog(list) sets
     * it to true, and both dialog buttons reset it to false.
     */
    boolean shown = false;
    /**
     * Starting values for the date picker. month is zero-based like Calendar.MONTH, so a stored
     * month of 03 becomes 2 here.
     */
    int y, month, day;
    String SubClassName = "";
    String ClassName = "";
    String SubClassID = "";
    /**
     * Today's date at the moment the activity was created, in the same yyyy-MM-dd form as
     * DateText. CheckDate uses it as the upper bound, and the change-day button of the date
     * warning writes it back.
     */
    String todayString;
    Spinner MySubClasses_spinnser;
    CardView Attend_Card;
    /**
     * Name of the preferences file that onRestart clears when LastLogin reports that the session
     * should end.
     */
    private static final String PREF_NAME = "myschool_Tec";
    private static final String IS_LOGIN = "is_login";
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    int PRIVATE_MODE = 0;
    /**
     * Index is the spinner position of the subclass last selected; the date listener uses it to
     * reload that same subclass. TeacherID is read from the staff_id column of the account row.
     */
    int TeacherID, Index = 0;

    /**
     * Static and shared by every block. Each catch overwrites it with its own code before logging
     * and showing a toast, so the log entry identifies which block failed. The last value stays
     * between instances.
     */
    static String ErrorCode = "CE00";
    int UserID;

    /**
     * Set from the status argument of UpdateAttendenceList, or by the edit button of the message
     * dialog, and passed on to TakStudentAttendance when attendance is saved.
     */
    String AttendStatus;
    /**
     * Holds the confirmation dialog currently shown, so that its yes and no listeners can dismiss
     * it through this field.
     */
    AlertDialog alertDialog = null;
    /**
     * Read from the first account row; DbName is forwarded to SyncStudentAttendence after a
     * successful save.
     */
    String User_Name, DbName;


    /**
     * Builds the views, sets today as the date, reads the account, and loads the subclasses into
     * the spinner. With no subclass rows it shows a message and closes the screen. The spinner
     * reports its initial selection as well, so the first subclass's students load without a tap.
     * Every step sits inside try blocks, so a failure logs an error code and shows a toast instead
     * of crashing.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_attendance);

            toolbar = findViewById(R.id.anim_toolbar);
            my_logo = findViewById(R.id.my_logo);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("");
            dUtil = new DUtil(this);
            // Paired with dUtil.SaveDate in the date listener. onClick falls back to the current
            // calendar date whenever getLastDate returns an empty string.
            dUtil.ResetDate();
            DateText = findViewById(R.id.current_Date);
            Change_Date = findViewById(R.id.Change_Date);
            recyclerView = findViewById(R.id.time_recycler_view);
            MySubClasses_spinnser = findViewById(R.id.MySubClasses_spinnser);
            loadingFram = findViewById(R.id.Loading_progress);
            No_Internet = findViewById(R.id.No_Internet);
            MainContent = findViewById(R.id.container_layout);
            Attend_Card = findViewById(R.id.Attend_Card);
            no_tables = findViewById(R.id.no_tables);
            TakeAttend_btn = findViewById(R.id.TakeAttend_btn);
            no_tables.setVisibility(View.GONE);
            No_Internet.setVisibility(View.GONE);
            TakeAttend_btn.setVisibility(View.GONE);
            // The list sits inside the container_layout view and does not scroll on its own, so
            // nested scrolling is turned off. Its size does not depend on the item contents.
            recyclerView.setHasFixedSize(true);
            recyclerView.setNestedScrollingEnabled(false);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(linearLayoutManager);
            dbManager = DbManager.getInstance(this);
            subClasses_List = new ArrayList<>();
            handler = new Handler();
            Calendar calendar = Calendar.getInstance();
            Date date = calendar.getTime();
            // Locale.ENGLISH keeps the digits ASCII, so the string has the same form as the dates
            // built in onDateSet and the ones parsed by CheckDate.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            todayString = simpleDateFormat.format(date);
            DateText.setText(todayString);
            Change_Date.setOnClickListener(this);
            TakeAttend_btn.setOnClickListener(this);

            try {
                // Only the first account row is read. If the cursor is null or empty, User_Name
                // and DbName stay null, and UserID and TeacherID stay 0.
                Cursor account = dbManager.getAccount();
                if (account != null && account.getCount() > 0) {
                    account.moveToFirst();
                    User_Name = account.getString(account.getColumnIndex("acount_name"));
                    DbName = account.getString(account.getColumnIndex("DbName"));
                    UserID = account.getInt(account.getColumnIndex("UserID"));
                    TeacherID = account.getInt(account.getColumnIndex("staff_id"));
                }

            } catch (Exception e) {
                ErrorCode = "CE01";
                Log.i(TAG, "onCreate: " + e.getMessage());
                DbManager.getInstance(this.getBaseContext()).insertCatchLog(TAG, ErrorCode, e.getMessage() +" Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
                AppConst.getInstance(this).ShowErrorToast(ErrorCode);
            }
            try {
                // Each subclass row becomes one SubClass, in cursor order. That order is also the
                // spinner order, which is why a spinner position can index subClasses_List
                // directly.
                Cursor cursor = dbManager.getSubclasses();
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        int SubClassID = cursor.getInt(cursor.getColumnIndex("SubClassID"));
                        String SubClassName = cursor.getString(cursor.getColumnIndex("SubClassName"));
                        int SchoolID = cursor.getInt(cursor.getColumnIndex("SchoolID"));
                        String SchoolName = cursor.getString(cursor.getColumnIndex("SchoolName"));
                        int ClassID = cursor.getInt(cursor.getColumnIndex("ClassID"));
                        SubClass subClass = new SubClass(SubClassID, SubClassName, SchoolID, SchoolName, ClassID);
                        subClasses_List.add(subClass);
                    } while (cursor.moveToNext());
                    SubClass_SpinnerAdapter spinnerAdapter = new SubClass_SpinnerAdapter(this, subClasses_List);
                    MySubClasses_spinnser.setAdapter(spinnerAdapter);

                    // Selecting a subclass clears the visible list and queries that subclass's
                    // students for the date currently shown in DateText.
                    MySubClasses_spinnser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                            try {
                                // Remembered so that a later date change reloads the same subclass
                                // without touching the spinner.
                                Index = position;
                                // An empty adapter is installed first, so the previous subclass's
                                // students vanish while the new query runs in the background.
                                ArrayList<Student> studentArrayList = new ArrayList<>();
                                adapter = new Attendance_Adapter(AttendanceActivity.this, studentArrayList);
                                recyclerView.setAdapter(adapter);
                                adapter.notifyDataSetChanged();
                                getStudentAAttend(subClasses_List.get(position));
                            } catch (Exception e) {
                                Log.i(TAG, "onItemSelected: " + e.getMessage());
                                ErrorCode = "CE02";
                                DbManager.getInstance(AttendanceActivity.this.getBaseContext()).insertCatchLog(TAG, ErrorCode, e.getMessage() +" Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
                                AppConst.getInstance(AttendanceActivity.this).ShowErrorToast(ErrorCode);
                            }


                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
                } else {
                    // Reached when the cursor is null or has no rows. The user name is put in
                    // front of the error text, and finish() closes the screen because there is
                    // nothing to take attendance for.
                    try {
                        Toast.makeText(this, User_Name + " " + getString(R.string.not_guide_error), Toast.LENGTH_SHORT).show();
                        finish();

                    } catch (Exception e) {
                        Log.i(TAG, "onCreate: " + e.getMessage());
                        ErrorCode = "CE03";
                        DbManager.getInstance(this.getBaseContext()).insertCatchLog(TAG, ErrorCode, e.getMessage()+" Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
                        AppConst.getInstance(this).ShowErrorToast(ErrorCode);
                    }

                }
            } catch (Exception e) {
                Log.i(TAG, "onCreate: " + e.getMessage());
                ErrorCode = "CE04";
                DbManager.getInstance(this.getBaseContext()).insertCatchLog(TAG, ErrorCode, e.getMessage()+" Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
                AppConst.getInstance(this).ShowErrorToast(ErrorCode);
            }

            // Runs when a date is confirmed in the picker. It rebuilds the yyyy-MM-dd string,
            // saves it for the next time the picker opens, then clears and reloads the student
            // list for that date.
            mDateSetListener = new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int day) {
                    // DatePicker gives a zero-based month, so 1 is added before formatting.
                    month = month + 1;
                    try {
                        final String D, M;
                        // Pads day and month to two digits. For example, day 7 and picker month 2
                        // (after the +1, month 3) give "07" and "03". This keeps the text in the
                        // same form as todayString, which CheckDate and the database queries rely
                        // on.
                        if (day < 10) {
                            D = "0" + day;
                        } else {
                            D = "" + day;
                        }
                        if (month < 10) {
                            M = "0" + month;
                        } else {
                            M = "" + month;
                        }
                        DateText.setText(year + "-" + M + "-" + D);
                        String Date_String = year + "-" + M + "-" + D;
                        // Stores the picked date so the next picker opens on it rather than on
                        // today.
                        dUtil.SaveDate(Date_String);
                        // Runs the reload on a plain thread. The visible changes are posted
                        // through handler so that they happen on the UI thread, in the order they
                        // were posted: first the list is cleared, then the loading view is shown,
                        // then the query runs for the remembered subclass and the new DateText
                        // text.
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    final ArrayList AttendList = adapter.getAttendeceList();
                                    if (AttendList != null) {
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Empties the list that the current adapter holds,
                                                // then wraps the same list in a new adapter, so the
                                                // old rows disappear before the new ones arrive.
                                                AttendList.clear();
                                                adapter = new Attendance_Adapter(AttendanceActivity.this, AttendList);
                                                recyclerView.setAdapter(adapter);
                                                adapter.notifyDataSetChanged();
                                            }
                                        });
                                    }

                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            loadingFram.setVisibility(View.VISIBLE);
                                        }
                                    });

                                    // Uses Index rather than the spinner, so the subclass last
                                    // chosen is the one that reloads. The date is read from
                                    // DateText, which was set just above.
                                    getStudentAttendance(subClasses_List.get(Index).SubClassID,DateText.getText().toString());

                                }catch (Exception e){
                                    Log.i(TAG, "run: " + e.getMessage());
                                    ErrorCode = "CE04";
                                    DbManager.getInstance(AttendanceActivity.this.getBaseContext()).insertCatchLog(TAG, ErrorCode, e.getMessage() +" Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
                                    AppConst.getInstance(AttendanceActivity.this).ShowErrorToast(ErrorCode);
                                }


                            }
                        });
                        thread.start();

                    } catch (Exception e) {
                        ErrorCode = "CE05";
                        Log.i(TAG, "onDateSet: " + e.getMessage());
                        DbManager.getInstance(AttendanceActivity.this.getBaseContext()).insertCatchLog(TAG, ErrorCode, e.getMessage()+" Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
                        AppConst.getInstance(AttendanceActivity.this).ShowErrorToast(ErrorCode);
                    }


                }
            };


        } catch (Exception e) {
            Log.i(TAG, "onCreate: " + e.getMessage());
            ErrorCode = "CE06";
            DbManager.getInstance(this.getBaseContext()).insertCatchLog(TAG, ErrorCode, e.getMessage()+" Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
            AppConst.getInstance(this).ShowErrorToast(ErrorCode);
        }

    }




    /**
     * When the activity comes back from the stopped state, LastLogin.CheckLastLogin decides
     * whether the session has ended. If it has, the login preferences are cleared and Login starts
     * with NEW_TASK and CLEAR_TASK, which removes this screen from the task. super.onRestart runs
     * after this check.
     */
    @Override
    protected void onRestart() {
        try {
            LastLogin lastLogin = new LastLogin(this);
            if (lastLogin.CheckLastLogin()) {
                // PRIVATE_MODE is 0, the same value as Context.MODE_PRIVATE.
                pref = getSharedPreferences(PREF_NAME, PRIVATE_MODE);
                editor = pref.edit();
                editor.clear();
                editor.apply();
                Intent intent = new Intent(this, Login.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        }catch (Exception e){
            ErrorCode = "CE07";
            Log.i(TAG, "onRestart: " + e.getMessage());
            DbManager.getInstance(AttendanceActivity.this.getBaseContext()).insertCatchLog(TAG, ErrorCode, e.getMessage() +" Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
            AppConst.getInstance(AttendanceActivity.this).ShowErrorToast(ErrorCode);
        }

        super.onRestart();
    }

    /**
     * Returns true when Sdate is the same day as Cdate or earlier. It returns false when Sdate is
     * later, or when either string fails to parse as yyyy-MM-dd. Example: with Sdate one day
     * before Cdate, after() is false, StatusBool is false, and the result is true, so saving may
     * go ahead.
     */
    private boolean CheckDate(String Sdate, String Cdate) {
        try {
            boolean StatusBool;
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            Date Selected_date = null;
            try {
                Selected_date = format.parse(Sdate);
                // Date.after is strict, so a date equal to Cdate counts as not after and is
                // accepted.
                if (Selected_date.after(format.parse(Cdate))) {
                    StatusBool = true;
                } else {
                    StatusBool = false;
                }

            } catch (ParseException e) {
                e.printStackTrace();
                return false;
            }
            // Inverts the "is later" flag, so a true result means the selected date is allowed.
            return !StatusBool;
        }catch (Exception e){
            Log.i(TAG, "CheckDate: " + e.getMessage());
            ErrorCode = "CE08";
            DbManager.getInstance(AttendanceActivity.this.getBaseContext()).insertCatchLog(TAG, ErrorCode, e.getMessage() +" Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
            AppConst.getInstance(AttendanceActivity.this).ShowErrorToast(ErrorCode);
        }
        return false;
    }

    /**
     * Counts how many students have each status, shows the totals in a dialog that cannot be
     * cancelled, and saves the list only when the teacher confirms with the yes button. The list
     * passed in is the adapter's own list, so it carries any changes the teacher made.
     */
    private void Show_Dialog(final ArrayList<Student> AttendenceList) {

        try {
            View view = LayoutInflater.from(this).inflate(R.layout.conform_attendence_dialog, null);
            TextView npresent, nabsent_without_res, nabsent_with_res, nlate_without_res, nlate_with_res, n_not_taken, yes_btn, no_btn;

            npresent = view.findViewById(R.id.npresent);
            nabsent_without_res = view.findViewById(R.id.nabsent_without_res);
            nabsent_with_res = view.findViewById(R.id.nabsent_with_res);
            nlate_without_res = view.findViewById(R.id.nlate_without_res);
            nlate_with_res = view.findViewById(R.id.nlate_with_res);
            n_not_taken = view.findViewById(R.id.n_not_taken);
            yes_btn = view.findViewById(R.id.yes_btn);
            no_btn = view.findViewById(R.id.no_btn);
            // Closes the dialog without saving and clears shown so the dialog can open again.
            no_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    shown = false;
                }
            });

            // Clears shown, then saves in the background. The date is taken from DateText at the
            // moment yes is tapped and passed to the task as strings[0].
            yes_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        alertDialog.dismiss();
                        shown = false;
                        Gson gson = new Gson();
                        String Json = gson.toJson(AttendenceList);
                        // Runs on a worker thread. If any student still has status 0, nothing is
                        // saved and a toast is posted instead.
                        AsyncTask<String, Void, Void> asyncTask = new AsyncTask<String, Void, Void>() {
                            @Override
                            protected Void doInBackground(String... strings) {

                                try {
                                    // Saving is allowed only when no student is left with status 0 (not taken)
                                    boolean All_attended = true;

                                    // The loop stops at the first status 0. For example, statuses
                                    // 1, 0, 5 stop at the second student with All_attended false.
                                    // An empty list skips the loop and leaves All_attended true.
                                    for (int i = 0; i < AttendenceList.size(); i++) {
                                        if (AttendenceList.get(i).getAttend() == 0) {
                                            Log.i("TakeAttend", "" + AttendenceList.get(i).getAttend());
                                            All_attended = false;
                                            break;
                                        } else {
                                            All_attended = true;
                                        }
                                    }
                                    // With an empty list, TakStudentAttendance fails when it reads
                                    // the first student; its catch logs CE029, and its result is
                                    // null, which shows the attend_problem toast.
                                    if (All_attended) {
                                        TakStudentAttendance(AttendenceList, strings[0], AttendStatus);
                                    } else {
                                        // Toasts must be shown on the main thread, so the message
                                        // is posted through handler from this worker thread.
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(getBaseContext(), getString(R.string.attend_all), Toast.LENGTH_LONG).show();
                                            }
                                        });

                                    }
                                } catch (Exception e) {
                                    Log.i(TAG, "doInBackground: " + e.getMessage());
                                    ErrorCode = "CE09";
                                }
                                return null;
                            }
                        };
                        // Captures the date text now, so changing DateText later does not affect
                        // this save.
                        asyncTask.execute(DateText.getText().toString());

                    } catch (Exception e) {
                        ErrorCode = "CE010";
                        Log.i(TAG, "onClick: " + e.getMessage());
                        DbManager.getInstance(AttendanceActivity.this.getBaseContext()).insertCatchLog(TAG, ErrorCode, e.getMessage() +" Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
                        AppConst.getInstance(AttendanceActivity.this).ShowErrorToast(ErrorCode);
                    }

                }
            });

            // Status codes as counted below: 0 goes to not_taken, 1 to present, 2 to
            // late_with_res, 3 to late_without_res, 4 to absent_with_res, 5 to absent_without_res.
            // Any other value is counted in no total.
            int present = 0;
            int absent_without_res = 0;
            int absent_with_res = 0;
            int not_taken = 0;
            int late_without_res = 0;
            int late_with_res = 0;

            // Example: statuses 1, 1, 0, 5 give present 2, not_taken 1, absent_without_res 1, and
            // 0 for every other total.
            for (int i = 0; i < AttendenceList.size(); i++) {
                if (AttendenceList.get(i).getAttend() == 0) {
                    not_taken++;
                } else if (AttendenceList.get(i).getAttend() == 1) {
                    present++;
                } else if (AttendenceList.get(i).getAttend() == 2) {
                    late_with_res++;
                } else if (AttendenceList.get(i).getAttend() == 3) {
                    late_without_res++;
                } else if (AttendenceList.get(i).getAttend() == 4) {
                    absent_with_res++;
                } else if (AttendenceList.get(i).getAttend() == 5) {
                    absent_without_res++;
                }
            }

            npresent.setText(String.valueOf(present));
            nabsent_without_res.setText(String.valueOf(absent_without_res));
            nabsent_with_res.setText(String.valueOf(absent_with_res));
            nlate_without_res.setText(String.valueOf(late_without_res));
            nlate_with_res.setText(String.valueOf(late_with_res));
            n_not_taken.setText(String.valueOf(not_taken));

            // setCancelable(false) makes the teacher close the dialog with yes or no, and both of
            // these reset shown.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(view);
            builder.setCancelable(false);
            // If a dialog is already open, this call shows nothing, and the view and counts
            // prepared above are dropped.
            if (!shown) {
                alertDialog = builder.create();
                alertDialog.show();
                shown = true;
                // The width is set after show(), so the dialog fills the screen's width.
                alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }catch (Exception e){
            ErrorCode = "CE011";
            Log.i(TAG, "Show_Dialog: " + e.getMessage());
            DbManager.getInstance(AttendanceActivity.this.getBaseContext()).insertCatchLog(TAG, ErrorCode, e.getMessage() +" Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
            AppConst.getInstance(AttendanceActivity.this).ShowErrorToast(ErrorCode);
        }

    }

    /**
     * Milliseconds since the epoch; the catch returns 0 instead.
     */
    private long getCurrentTimeStamp() {
        try {
            return System.currentTimeMillis();
        } catch (Exception e) {
            ErrorCode = "CE012";
            Log.i(TAG, "getCurrentTimeStamp: " + e.getMessage());
            DbManager.getInstance(AttendanceActivity.this.getBaseContext()).insertCatchLog(TAG, ErrorCode, e.getMessage() +" Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
            AppConst.getInstance(this).ShowErrorToast(ErrorCode);
        }
        return 0;
    }

    /**
     * Each time the screen is paused, the current time is written as the login date through
     * updateAccountLoginDate, with the epoch milliseconds stored as a string.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            // The first argument is always 1 here, so the row given by that value is the one
            // updated.
            dbManager.updateAccountLoginDate(1, String.valueOf(getCurrentTimeStamp()));
        }catch (Exception e){
            ErrorCode = "CE013";
            Log.i(TAG, "onPause: " + e.getMessage());
            DbManager.getInstance(this.getBaseContext()).insertCatchLog(TAG, ErrorCode, e.getMessage()+" Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
            AppConst.getInstance(this).ShowErrorToast(ErrorCode);
        }

    }

    /**
     * Inflates the main menu, which supplies the take_all and not_Taken items handled below.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            getMenuInflater().inflate(R.menu.main, menu);
            return super.onCreateOptionsMenu(menu);
        }catch (Exception e) {
            Log.i(TAG, "onCreateOptionsMenu: " + e.getMessage());
            ErrorCode = "CE014";
            DbManager.getInstance(AttendanceActivity.this.getBaseContext()).insertCatchLog(TAG, ErrorCode, e.getMessage() +" Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
            AppConst.getInstance(this).ShowErrorToast(ErrorCode);
            return false;
        }

    }

    /**
     * Home goes back; take_all marks every student as 1; not_Taken resets every student to 0. Both
     * bulk actions do nothing until an adapter exists. It returns true for every item id,
     * including ids not handled here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {
                case android.R.id.home:
                    onBackPressed();
                    break;
                // Marks every student in the current list as status 1 on a worker thread, then
                // rebuilds the adapter over that same list so the rows redraw.
                case R.id.take_all:
                    if (adapter != null) {
                        AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
                            // This field is initialised when the task is built on the main thread,
                            // so it holds the list of the adapter that is current at the moment of
                            // the tap.
                            ArrayList AttendList = adapter.getAttendeceList();

                            @Override
                            protected Void doInBackground(Void... voids) {
                                try {
                                    if (AttendList != null && AttendList.size() > 0) {
                                        for (int i = 0; i < AttendList.size(); i++) {
                                            ((Student) AttendList.get(i)).setAttend(1);
                                        }
                                    }
                                } catch (Exception e) {
                                    Log.i(TAG, "doInBackground: " + e.getMessage());
                                    ErrorCode = "CE015";
                                    DbManager.getInstance(AttendanceActivity.this.getBaseContext()).insertCatchLog(TAG, ErrorCode, e.getMessage() +" Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
                                    AppConst.getInstance(AttendanceActivity.this).ShowErrorToast(ErrorCode);
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void s) {
                                super.onPostExecute(s);
                                // A new adapter over the list that was just changed makes the
                                // RecyclerView rebind every row with status 1.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try { adapter = new Attendance_Adapter(AttendanceActivity.this, AttendList);
                                            recyclerView.setAdapter(adapter);
                                            adapter.notifyDataSetChanged();
                                        }catch (Exception e){
                                            Log.i(TAG, "run: " + e.getMessage());
                                            ErrorCode = "CE016";
                                            DbManager.getInstance(AttendanceActivity.this.getBaseContext()).insertCatchLog(TAG, ErrorCode, e.getMessage() +" Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
                                            AppConst.getInstance(AttendanceActivity.this).ShowErrorToast(ErrorCode);
                                        }

                                    }
                                });
                            }
                        };
                        asyncTask.execute();
                    }
                    break;
                // The reverse of take_all: every status is set back to 0, and the adapter is
                // rebuilt. Here the list is read inside doInBackground, not when the task is
                // built.
                case R.id.not_Taken:
                    if (adapter != null) {
                        AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {

                            @Override
                            protected Void doInBackground(Void... voids) {
                                try {
                                    // Only a non-empty list is changed and redrawn; an empty list
                                    // leaves the screen as it is.
                                    final ArrayList AttendList = adapter.getAttendeceList();
                                    if (AttendList != null && AttendList.size() > 0) {
                                        for (int i = 0; i < AttendList.size(); i++) {
                                            ((Student) AttendList.get(i)).setAttend(0);
                                        }
                                        // The adapter is swapped through handler because this code
                                        // runs on a worker thread.
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                adapter = new Attendance_Adapter(AttendanceActivity.this, AttendList);
                                                recyclerView.setAdapter(adapter);
                                                adapter.notifyDataSetChanged();
                                            }
                                        });
                                    }
                                } catch (Exception e) {
                                    Log.i(TAG, "doInBackground: " + e.getMessage());
                                    ErrorCode = "CE017";
                                    DbManager.getInstance(AttendanceActivity.this.getBaseContext()).insertCatchLog(TAG, ErrorCode, e.getMessage() +" Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
                                    AppConst.getInstance(AttendanceActivity.this).ShowErrorToast(ErrorCode);
                                }
                                return null;
                            }
                        };
                        asyncTask.execute();
                    }
                    break;
            }
            // Reached after any case, including item ids that match none, so every handled path
            // reports the event as consumed.
            return true;
        } catch (Exception e) {
            ErrorCode = "CE018";
            Log.i(TAG, "onOptionsItemSelected: " + e.getMessage());
            DbManager.getInstance(AttendanceActivity.this.getBaseContext()).insertCatchLog(TAG, ErrorCode, e.getMessage() +" Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
            AppConst.getInstance(this).ShowErrorToast(ErrorCode);
        }

        return false;
    }

    /**
     * Loads the given subclass's students for the date shown in DateText, with the database query
     * started from a background task.
     */
    private void getStudentAAttend(SubClass subClass) {
        // Subclasses with an empty name are skipped, and the list stays empty.
        if (!subClass.getSubClassName().equals("")) {
            AsyncTask<String, Void, Void> asyncTask = new AsyncTask<String, Void, Void>() {

                @Override
                protected Void doInBackground(String... strings) {
                    try {
                        getStudentAttendance(subClass.SubClassID, strings[0]);
                    }catch (Exception e){
                        Log.i(TAG, "doInBackground: " + e.getMessage());
                        ErrorCode = "CE019";
                        DbManager.getInstance(AttendanceActivity.this.getBaseContext()).insertCatchLog(TAG, ErrorCode, e.getMessage() +" Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
                        AppConst.getInstance(AttendanceActivity.this).ShowErrorToast(ErrorCode);
                    }

                    return null;
                }
            };
            // The date is captured from DateText at this moment and reaches the task as
            // strings[0].
            asyncTask.execute(DateText.getText().toString());
        }

    }

    /**
     * Change_Date opens a date picker that starts on the last picked date, or on today.
     * TakeAttend_btn shows the confirmation dialog when the date is not in the future, and shows
     * the date warning dialog otherwise.
     */
    @Override
    public void onClick(View v) {
        try {
            if (v == Change_Date) {
                Calendar calendar = Calendar.getInstance();
                // The stored date is split on '-' into year, month and day. For example, a stored
                // month "03" and day "07" become month 2 (the picker is zero-based) and day 7.
                if (!dUtil.getLastDate().equals("")) {
                    String date = dUtil.getLastDate();
                    String[] d = date.split("-");
                    y = Integer.parseInt(d[0]);
                    month = Integer.parseInt(d[1]) - 1;
                    day = Integer.parseInt(d[2]);
                } else {
                    y = calendar.get(Calendar.YEAR);
                    month = calendar.get(Calendar.MONTH);
                    day = calendar.get(Calendar.DAY_OF_MONTH);
                }
                // Uses the Holo light dialog theme, puts a transparent window background behind
                // it, and does not allow cancelling, so the picker closes only through its own
                // buttons.
                final DatePickerDialog dialog = new DatePickerDialog(this, android.R.style.Theme_Holo_Light_Dialog_MinWidth
                        , mDateSetListener, y, month, day);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setCancelable(false);
                dialog.show();
            } else if (v == TakeAttend_btn) {
                // CheckDate compares DateText with todayString. Dates up to today lead to
                // confirmation; a later date leads to the warning dialog.
                if (CheckDate(DateText.getText().toString(), todayString)) {
                    AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... voids) {
                            try {
                                // Reads the current adapter's list, then posts Show_Dialog to the
                                // main thread, because dialogs have to be created there.
                                final ArrayList<Student> AttendenceList = adapter.getAttendeceList();
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Show_Dialog(AttendenceList);
                                    }
                                });

                            } catch (Exception e) {
                                Log.i(TAG, "doInBackground: " + e.getMessage());
                                ErrorCode = "CE020";
                                DbManager.getInstance(AttendanceActivity.this.getBaseContext()).insertCatchLog(TAG, ErrorCode, e.getMessage() +" Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
                                AppConst.getInstance(AttendanceActivity.this).ShowErrorToast(ErrorCode);
                            }

                            return null;
                        }
                    };
                    asyncTask.execute();
                } else {
                    // The no-argument overload: the date warning dialog.
                    Show_Dialog();
                }
            }
        }catch (Exception e){
            ErrorCode = "CE021";
            Log.i(TAG, "onClick: " + e.getMessage());
            DbManager.getInstance(AttendanceActivity.this.getBaseContext()).insertCatchLog(TAG, ErrorCode, e.getMessage() +" Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
            AppConst.getInstance(AttendanceActivity.this).ShowErrorToast(ErrorCode);
        }

    }

    /**
     * Receives the freshly loaded students, records the status as AttendStatus, installs a new
     * adapter, and shows the content, the card and the take button while hiding the loading and
     * no-internet views. It is reached from getStudentAttendance's onPostExecute, and only when
     * rows were found.
     */
    public void UpdateAttendenceList(ArrayList<Student> StudentsList, String status) {
        try {
            // For loaded lists this is "STUDENTS_LIST", and TakStudentAttendance later receives
            // it.
            AttendStatus = status;
            adapter = new Attendance_Adapter(AttendanceActivity.this, StudentsList);
            // Hides the loading view that the date listener showed before reloading.
            loadingFram.setVisibility(View.GONE);
            // The adapter is attached in a posted runnable, which runs after the visibility
            // changes below.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        recyclerView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }catch (Exception e){
                        Log.i(TAG, "run: " + e.getMessage());
                        ErrorCode = "CE022";
                        DbManager.getInstance(AttendanceActivity.this.getBaseContext()).insertCatchLog(TAG, ErrorCode, e.getMessage() +" Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
                        AppConst.getInstance(AttendanceActivity.this).ShowErrorToast(ErrorCode);
                    }

                }
            });
            // Shows the list area and the take button, which stay hidden until a first list has
            // loaded.
            No_Internet.setVisibility(View.GONE);
            MainContent.setVisibility(View.VISIBLE);
            Attend_Card.setVisibility(View.VISIBLE);
            TakeAttend_btn.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            Log.i(TAG, "UpdateAttendenceList:  " + e.getMessage());
            ErrorCode = "CE023";
            DbManager.getInstance(AttendanceActivity.this.getBaseContext()).insertCatchLog(TAG, ErrorCode, e.getMessage() +" Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
            AppConst.getInstance(AttendanceActivity.this).ShowErrorToast(ErrorCode);
        }
    }

    /**
     * Switches the screen to the no-internet state: the loading view, the take button and the card
     * are hidden and the No_Internet view is shown. The change is posted through handler, so it is
     * applied on the UI thread whichever thread calls this.
     */
    public void ShowNetworkError() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    loadingFram.setVisibility(View.GONE);
                    No_Internet.setVisibility(View.VISIBLE);
                    TakeAttend_btn.setVisibility(View.GONE);
                    Attend_Card.setVisibility(View.GONE);
                }catch (Exception e){
                    Log.i(TAG, "run: " + e.getMessage());
                    ErrorCode = "CE024";
                    DbManager.getInstance(AttendanceActivity.this.getBaseContext()).insertCatchLog(TAG, ErrorCode, e.getMessage() +" Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
                    AppConst.getInstance(AttendanceActivity.this).ShowErrorToast(ErrorCode);
                }

            }
        });
    }

    /**
     * Returns true only when there is an active network and it reports itself as connected; it
     * returns false when there is no active network or when an exception occurs.
     */
    public boolean checkNetworkConnection() {
        boolean isConnected = false; // Initial Value
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            if (activeNetwork != null && activeNetwork.isConnected())
                isConnected = true;
            return isConnected;
        }catch (Exception e){
            Log.i(TAG, "checkNetworkConnection: " + e.getMessage());
            ErrorCode = "CE025";
            DbManager.getInstance(AttendanceActivity.this.getBaseContext()).insertCatchLog(TAG, ErrorCode, e.getMessage() +" Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
            AppConst.getInstance(AttendanceActivity.this).ShowErrorToast(ErrorCode);
        }
        return isConnected;
    }


    /**
     * Queries the attendance rows for a subclass and date on a worker thread, then builds one
     * Student per row on the main thread and passes the list to UpdateAttendenceList. When the
     * query returns no rows, nothing is passed on and the current list stays in place.
     */
    private void getStudentAttendance(final int SubClassID,final String AttendDate) {
        try {
            final ArrayList<Student> StudentsList = new ArrayList<>();
            AsyncTask<Void, Void, Cursor> asyncTask = new AsyncTask<Void, Void, Cursor>() {
                @Override
                protected Cursor doInBackground(Void... voids) {
                    try {
                        // Returns null when the query throws, and onPostExecute treats null the
                        // same as an empty result.
                        return dbManager.getStudentAttend(AttendDate, SubClassID);
                    }catch (Exception e){
                        Log.i(TAG, "doInBackground: " + e.getMessage());
                        ErrorCode = "CE026";
                        DbManager.getInstance(AttendanceActivity.this.getBaseContext()).insertCatchLog(TAG, ErrorCode, e.getMessage() +" Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
                        AppConst.getInstance(AttendanceActivity.this).ShowErrorToast(ErrorCode);
                    }
                    return null;
                }

                @SuppressLint("Range")
                @Override
                protected void onPostExecute(Cursor cursor) {
                    super.onPostExecute(cursor);

                    try {
                        // Each row supplies student id, name, subclass, attendance id, status and
                        // note. The A_date column is read here but not passed into Student.
                        if (cursor != null && cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            do {
                                int StdID = cursor.getInt(cursor.getColumnIndex("StdID"));
                                String StudentName = cursor.getString(cursor.getColumnIndex("StudentName"));
                                int SubClassID = cursor.getInt(cursor.getColumnIndex("SubClassID"));
                                int AttendanceID = cursor.getInt(cursor.getColumnIndex("AttendanceID"));
                                String A_date = cursor.getString(cursor.getColumnIndex("A_date"));
                                int Attend = cursor.getInt(cursor.getColumnIndex("Attend"));
                                String Note = cursor.getString(cursor.getColumnIndex("Notes"));
                                // Suspended and RegStatus are only written to the log; they do not
                                // filter or change any student.
                                int Suspended = cursor.getInt(cursor.getColumnIndex("Suspended"));
                                int RegStatus = cursor.getInt(cursor.getColumnIndex("RegStatus"));
                                Log.i("mbbcvcvcv", "Suspended => " + Suspended + " --  RegStatus =>" + RegStatus);
                                // A null note becomes an empty string, so later code gets a String
                                // for every student.
                                if (Note == null) {
                                    Note = "";
                                }
                                Student student = new Student(StdID, StudentName, Attend, Note, SubClassID, AttendanceID);
                                StudentsList.add(student);
                            }while (cursor.moveToNext());
                            // "STUDENTS_LIST" becomes AttendStatus, which the save path then
                            // receives.
                            UpdateAttendenceList(StudentsList, "STUDENTS_LIST");
                        }
                    }catch (Exception e){
                        Log.i(TAG, "onPostExecute: " + e.getMessage());
                        ErrorCode = "CE027";
                        DbManager.getInstance(AttendanceActivity.this.getBaseContext()).insertCatchLog(TAG, ErrorCode, e.getMessage() +" Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
                        AppConst.getInstance(AttendanceActivity.this).ShowErrorToast(ErrorCode);
                    }

                }
            };
            asyncTask.execute();
        }catch (Exception e){
            ErrorCode = "CE028";
            Log.i(TAG, "getStudentAttendance: " + e.getMessage());
            DbManager.getInstance(AttendanceActivity.this.getBaseContext()).insertCatchLog(TAG, ErrorCode, e.getMessage() +" Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
            AppConst.getInstance(AttendanceActivity.this).ShowErrorToast(ErrorCode);
        }

    }


    /**
     * Saves one attendance sheet: it finds or creates the header row for the subclass and date,
     * then writes one student row per entry. The subclass always comes from the first student in
     * the list. The task's result is the header id, or null on failure, and onPostExecute uses it
     * to choose between success and error.
     */
    private void TakStudentAttendance(final ArrayList<Student> JsonStudentsList,String AttendDate,String attendStatus) {

        AsyncTask<Void,Void,Long> asyncTask = new AsyncTask<Void, Void, Long>() {
            @Override
            protected Long doInBackground(Void... voids) {
                // Stays 0 until a header is found or inserted. The value is returned only when
                // every step succeeds.
                long AttendenceID = 0L;
                try {
                    // If a header already exists for this subclass and date, its id is reused and
                    // its student rows are deleted first, so saving again replaces the sheet
                    // instead of adding duplicate rows.
                    Cursor attend = dbManager.CheckAttendence(JsonStudentsList.get(0).getSubClassID(),AttendDate);
                    if (attend != null && attend.getCount() > 0) {
                        attend.moveToFirst();
                        AttendenceID = attend.getInt(attend.getColumnIndex("AttendanceID"));
                        dbManager.DeleteStudent_attendence(AttendenceID);
                    } else {
                        // With no existing header, a new one is inserted with the student count,
                        // the subclass, the date and the current timestamp, and the returned id
                        // links the student rows.
                        AttendenceID = dbManager.insertAttend(JsonStudentsList.size(), JsonStudentsList.get(0).getSubClassID(), AttendDate
                                , getCurrentTimeStampDate());
                    }

                    // One row per student, with the status and note as they are in the list at
                    // this point.
                    for (int i = 0; i < JsonStudentsList.size(); i++) {
                        dbManager.insertStudentAttend(AttendenceID, JsonStudentsList.get(i).getStdID(),
                                JsonStudentsList.get(i).getAttend(), JsonStudentsList.get(i).getNote());
                    }
                    return AttendenceID;
                }catch (Exception e){
                    Log.i(TAG, "doInBackground: " + e.getMessage());
                    ErrorCode = "CE029";
                    DbManager.getInstance(AttendanceActivity.this.getBaseContext()).insertCatchLog(TAG, ErrorCode, e.getMessage() +" Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
                    // The error toast is posted to the main thread because this catch runs on the
                    // worker thread.
                    handler.post(() -> AppConst.getInstance(AttendanceActivity.this).ShowErrorToast(ErrorCode));
                }



                return null;
            }

            // Runs on the main thread with the header id from doInBackground.
            @Override
            protected void onPostExecute(Long attendanceID) {
                super.onPostExecute(attendanceID);
                try {
                    // A non-null id means every insert completed. The header's timestamp is then
                    // refreshed, a saved toast is shown, and the sync for this subclass, teacher,
                    // date, user and database name begins.
                    if (attendanceID != null) {
                        dbManager.UpdateAttend(attendanceID, getCurrentTimeStampDate());
                        Toast.makeText(AttendanceActivity.this, getString(R.string.attend_saved), Toast.LENGTH_SHORT).show();
                        SyncStudentAttendence syncStudentAttendence = new SyncStudentAttendence(AttendanceActivity.this);
                        // TeacherID, UserID and DbName come from the account row read in onCreate,
                        // so they are 0 or null if that row was missing.
                        syncStudentAttendence.SyncAttendence(JsonStudentsList.get(0).getSubClassID(), TeacherID, AttendDate, UserID,DbName);
                    } else {
                        Toast.makeText(AttendanceActivity.this, getString(R.string.attend_problem), Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
                    Log.i(TAG, "onPostExecute: " + e.getMessage());
                    ErrorCode = "CE030";
                    DbManager.getInstance(AttendanceActivity.this.getBaseContext()).insertCatchLog(TAG, ErrorCode, e.getMessage() +" Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
                    AppConst.getInstance(AttendanceActivity.this).ShowErrorToast(ErrorCode);
                }

            }
        };
        asyncTask.execute();

    }

    /**
     * Local time as yyyy-MM-dd HH:mm:ss with ASCII digits, used for the header's timestamp; the
     * catch returns null instead.
     */
    private String getCurrentTimeStampDate() {
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            return simpleDateFormat.format(new Date());
        }catch (Exception e){
            Log.i(TAG, "getCurrentTimeStampDate: " + e.getMessage());
            ErrorCode = "CE031";
            DbManager.getInstance(AttendanceActivity.this.getBaseContext()).insertCatchLog(TAG, ErrorCode, e.getMessage() +" Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
            AppConst.getInstance(AttendanceActivity.this).ShowErrorToast(ErrorCode);
            return null;
        }

    }



    /**
     * A message dialog with two buttons. When status is true, OK closes the screen, and edit sets
     * AttendStatus to "ATTENDENCE_LIST". When status is false, both buttons only close the dialog.
     */
    private void Show_Dialog(String msg,final boolean status) {
        try {
            View view = LayoutInflater.from(this).inflate(R.layout.show_app_dialog, null);
            TextView mesgg = view.findViewById(R.id.mesgg);
            mesgg.setText(msg);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // finish() runs only for a true status, after the dialog has been dismissed.
                    if (status) {
                        finish();
                    }
                }
            });
            // The edit button keeps the screen open, so the teacher can change the list before
            // saving again.
            builder.setNegativeButton(getString(R.string.edit), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (status) {
                        AttendStatus = "ATTENDENCE_LIST";
                    }
                    dialog.dismiss();
                }
            });
            builder.setView(view);
            builder.setCancelable(false);
            builder.create().show();
        }catch (Exception e){
            Log.i(TAG, "Show_Dialog: " + e.getMessage());
            ErrorCode = "CE032";
            DbManager.getInstance(AttendanceActivity.this.getBaseContext()).insertCatchLog(TAG, ErrorCode, e.getMessage() +" Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
            AppConst.getInstance(AttendanceActivity.this).ShowErrorToast(ErrorCode);
        }

    }


    /**
     * Warns that the selected date is later than today. The positive button only closes the
     * dialog; the negative button also sets DateText back to todayString.
     */
    private void Show_Dialog() {
        try {
            View view = LayoutInflater.from(this).inflate(R.layout.show_date_dialog, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setPositiveButton("موافق", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            // Only the date text changes here, so the next save reads today's date from DateText.
            builder.setNegativeButton(getString(R.string.ch_day), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    DateText.setText(todayString);
                    dialog.dismiss();
                }
            });
            builder.setView(view);
            builder.setCancelable(false);
            builder.create().show();
        }catch (Exception e){
            Log.i(TAG, "Show_Dialog: " + e.getMessage());
            ErrorCode = "CE033";
            DbManager.getInstance(AttendanceActivity.this.getBaseContext()).insertCatchLog(TAG, ErrorCode, e.getMessage() +" Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
            AppConst.getInstance(AttendanceActivity.this).ShowErrorToast(ErrorCode);
        }

    }

    /**
     * Calls dUtil.ResetDate when the activity is destroyed, matching the call in onCreate; the
     * next picker then opens on today. A failure here only sets the code and logs it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            dUtil.ResetDate();
        }catch (Exception e){
            Log.i(TAG, "onDestroy: " + e.getMessage());
            ErrorCode = "CE034";
        }

    }

    /**
     * Picks the toolbar logo from the stored language before super.onStart: "en" gets the English
     * logo, and any other value, including the empty fallback, gets the default one.
     */
    @Override
    protected void onStart() {
        try {
            ln = getLocal();
            if (ln.equals("en")) {
                my_logo.setImageResource(R.drawable.myschool_logo_en);

            } else {
                my_logo.setImageResource(R.drawable.tool_log_bar);

            }
        }catch (Exception e){
            Log.i(TAG, "onStart: " + e.getMessage());
            ErrorCode = "CE035";
            DbManager.getInstance(AttendanceActivity.this.getBaseContext()).insertCatchLog(TAG, ErrorCode, e.getMessage() +" Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
            AppConst.getInstance(AttendanceActivity.this).ShowErrorToast(ErrorCode);
        }

        super.onStart();
    }

    /**
     * Reads My_Lang from the Language preferences, defaulting to "ar" when the key is absent, and
     * returns an empty string if reading fails.
     */
    private String getLocal() {
        try {
            SharedPreferences shared;
            shared = getSharedPreferences("Language", MODE_PRIVATE);
            // The default applies only when the key is missing, so a stored value is always
            // returned as it is.
            return (shared.getString("My_Lang", "ar"));
        }catch (Exception e){
            Log.i(TAG, "getLocal: " + e.getMessage());
            ErrorCode = "CE036";
            DbManager.getInstance(AttendanceActivity.this.getBaseContext()).insertCatchLog(TAG, ErrorCode, e.getMessage() +" Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
            AppConst.getInstance(AttendanceActivity.this).ShowErrorToast(ErrorCode);
        }
        return "";

    }

}
