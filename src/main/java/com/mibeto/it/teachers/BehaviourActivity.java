/*
 * Shows the students of one of the teacher's subclasses, chosen from a spinner. onCreate reads the
 * account row, fills subClasses_List from the database and binds it to the spinner. Each selection
 * stores its index in pos and starts a thread that calls getStudentList. That method queries
 * students in an AsyncTask and passes the built list to UpdateStudentList, which reads pos again
 * to give the adapter its subclass ID. The lifecycle methods record a timestamp on pause, can send
 * the user back to Login on restart, and pick a logo by language on start. Every catch block
 * follows the same steps: set ErrorCode, log, write a catch-log row, show an error toast.
 */
package com.mibeto.it.teachers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibeto.Uitlity.AppConst;
import com.mibeto.it.teachers.adapters.Behaviour_Adapter;
import com.mibeto.it.teachers.adapters.SubClass_SpinnerAdapter;

import java.util.ArrayList;

public class BehaviourActivity extends AppCompatActivity {


    /**
     * Static, so the code set by the most recent failure is shared by all instances; each catch
     * block overwrites it before logging, so the log row and the toast carry the same code.
     */
    static String ErrorCode = "CE00";
    final static String TAG = "BehaviourActivity";
    Toolbar toolbar;
    RecyclerView recyclerView;
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    /**
     * Passed to getSharedPreferences; 0 is the value of Context.MODE_PRIVATE.
     */
    int PRIVATE_MODE = 0;
    String SubClassName = "";
    String SubClassID = "";
    Spinner MySubClasses_spinnser;
    DbManager dbManager;
    ArrayList<Student> StudentList, StudentListSort;
    Behaviour_Adapter adapter;
    /**
     * Index of the last spinner selection, and therefore of subClasses_List, because the spinner
     * adapter is built from that same list in the same order. UpdateStudentList reads it to get
     * the subclass ID for the adapter.
     */
    int pos = 0;
    int textlength = 0;

    Handler handler;
    View loadingFram, No_Internet, MainContent, no_tables;

    ImageView my_logo;
    String ln;

    /**
     * Preference file cleared in onRestart when the stored login is judged expired.
     */
    private static final String PREF_NAME = "myschool_Tec";
    private static final String IS_LOGIN = "is_login";

    ArrayList<SubClass> subClasses_List;
    String User_Name, DbName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.activity_behaviour);





            toolbar = (Toolbar) findViewById(R.id.anim_toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("");


            recyclerView = (RecyclerView) findViewById(R.id.time_recycler_view);
            MySubClasses_spinnser = (Spinner) findViewById(R.id.MySubClasses_spinnser);


            my_logo = (ImageView) findViewById(R.id.my_logo);
            loadingFram = findViewById(R.id.Loading_progress);
            No_Internet = findViewById(R.id.No_Internet);
            MainContent = findViewById(R.id.container_layout);
            no_tables = findViewById(R.id.no_tables);

            // Starting state: only the loading view is visible, until UpdateStudentList or
            // ShowNetworkError changes it.
            MainContent.setVisibility(View.GONE);
            loadingFram.setVisibility(View.VISIBLE);
            no_tables.setVisibility(View.GONE);
            No_Internet.setVisibility(View.GONE);

            StudentListSort = new ArrayList<>();
            subClasses_List = new ArrayList<>();

            recyclerView.setHasFixedSize(true);
            recyclerView.setNestedScrollingEnabled(false);
            RecyclerView.LayoutManager linearLayoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(linearLayoutManager);


            handler = new Handler();

            dbManager = DbManager.getInstance(this);

            // The account lookup has its own try, so a failure here logs CE01 but does not stop
            // the subclass spinner from loading; User_Name and DbName then stay null.
            try {

                Cursor accounts = dbManager.getAccount();
                // Only the first account row is read; with no rows both fields keep their null
                // defaults.
                if (accounts != null && accounts.getCount() > 0) {
                    accounts.moveToFirst();
                    User_Name = accounts.getString(accounts.getColumnIndex("acount_name"));
                    DbName = accounts.getString(accounts.getColumnIndex("DbName"));


                }


            } catch (Exception e) {


                Log.i(TAG, "onCreate: " + e.getMessage());
                ErrorCode = "CE01";

                DbManager.getInstance(getBaseContext()).insertCatchLog(TAG,ErrorCode,e.getMessage() + " Line : " +  AppConst.stackTraceDetails(e.getStackTrace()) );
                AppConst.getInstance(BehaviourActivity.this).ShowErrorToast(ErrorCode);


            }


            // Each cursor row becomes one SubClass appended in cursor order, so spinner position n
            // maps to subClasses_List.get(n).
            Cursor subclasses = dbManager.getSubclasses();
            if (subclasses != null && subclasses.getCount() > 0) {

                subclasses.moveToFirst();

                do {
                    int SubClassID = subclasses.getInt(subclasses.getColumnIndex("SubClassID"));
                    String SubClassName = subclasses.getString(subclasses.getColumnIndex("SubClassName"));
                    int SchoolID = subclasses.getInt(subclasses.getColumnIndex("SchoolID"));
                    String SchoolName = subclasses.getString(subclasses.getColumnIndex("SchoolName"));
                    int ClassID = subclasses.getInt(subclasses.getColumnIndex("ClassID"));
                    SubClass subClass = new SubClass(SubClassID, SubClassName, SchoolID, SchoolName, ClassID);
                    subClasses_List.add(subClass);


                } while (subclasses.moveToNext());

                // Setting the adapter lets the spinner report its first selection (normally
                // position 0) through the listener below. That is how the first student list gets
                // loaded without a user action.
                SubClass_SpinnerAdapter subClass_adapter = new SubClass_SpinnerAdapter(this, subClasses_List);
                MySubClasses_spinnser.setAdapter(subClass_adapter);




                MySubClasses_spinnser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
                        try {
                            pos = position;

                            // Entries with an empty subclass name start no load, so the screen
                            // keeps whatever it was showing before.
                            if (!subClasses_List.get(position).getSubClassName().equals("")) {

                                // The subclass ID is read by index when the thread runs, using the
                                // final position captured from this callback.
                                Thread thread = new Thread(new Runnable() {
                                    @Override
                                    public void run() {

                                        getStudentList(subClasses_List.get(position).getSubClassID());

                                    }
                                });
                                thread.start();

                            }

                        } catch (Exception e) {
                            ErrorCode = "CE02";
                            Log.i(TAG, "onItemSelected: " + e.getMessage());
                            DbManager.getInstance(getBaseContext()).insertCatchLog(TAG,ErrorCode,e.getMessage() + " Line : " +  AppConst.stackTraceDetails(e.getStackTrace()) );
                            AppConst.getInstance(BehaviourActivity.this).ShowErrorToast(ErrorCode);

                        }

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

            } else {
                // No subclasses means nothing to show: the account name is joined to the message
                // and the activity closes. If the account lookup failed, the name part comes from
                // a null User_Name.
                Toast.makeText(this, User_Name + " " + getString(R.string.not_guide_error), Toast.LENGTH_SHORT).show();
                finish();
            }


        } catch (Exception e) {
            // Any setup failure not caught above ends here. The activity stays open with the
            // loading view still visible.
            ErrorCode = "CE03";
            Log.i(TAG, "onCreate: " + e.getMessage());
            DbManager.getInstance(getBaseContext()).insertCatchLog(TAG,ErrorCode,e.getMessage() + " Line : " +  AppConst.stackTraceDetails(e.getStackTrace()) );
            AppConst.getInstance(BehaviourActivity.this).ShowErrorToast(ErrorCode);
        }


    }


    @Override
    protected void onRestart() {

        try {
            // Session expired: clear stored login data and return to the login screen
            LastLogin lastLogin = new LastLogin(BehaviourActivity.this);

            // When CheckLastLogin returns true, every key in the login preference file is removed
            // before Login is started.
            if (lastLogin.CheckLastLogin()) {
                pref = getSharedPreferences(PREF_NAME, PRIVATE_MODE);
                editor = pref.edit();
                editor.clear();
                editor.apply();
                Intent intent = new Intent(this, Login.class);
                // NEW_TASK together with CLEAR_TASK replaces the whole task with Login, so this
                // activity cannot be reached again with Back.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }


        } catch (Exception e) {
            ErrorCode = "CE05";
            Log.i(TAG, "onRestart: " + e.getMessage());
            DbManager.getInstance(getBaseContext()).insertCatchLog(TAG,ErrorCode,e.getMessage() + " Line : " +  AppConst.stackTraceDetails(e.getStackTrace()) );
            AppConst.getInstance(BehaviourActivity.this).ShowErrorToast(ErrorCode);
        }


        super.onRestart();



    }


    /**
     * Called from onPostExecute with a fully built list, possibly empty. It switches the screen to
     * the content view and installs a new adapter on each call rather than reusing the old one.
     */
    public void UpdateStudentList(ArrayList<Student> students) {

        try {
            StudentList = students;



            No_Internet.setVisibility(View.GONE);
            MainContent.setVisibility(View.VISIBLE);
            loadingFram.setVisibility(View.GONE);
            // Hides the empty-state view; the empty branch in getStudentList shows it again after
            // this call returns.
            no_tables.setVisibility(View.GONE);
            // Uses the current value of pos, not the ID the list was loaded for.
            adapter = new Behaviour_Adapter(this, students,subClasses_List.get(pos).getSubClassID());
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();

        } catch (Exception e) {
            ErrorCode = "CE06";
            Log.i(TAG, "UpdateAttendenceList: " + e.getMessage());
            DbManager.getInstance(getBaseContext()).insertCatchLog(TAG,ErrorCode,e.getMessage() + " Line : " +  AppConst.stackTraceDetails(e.getStackTrace()) );
            AppConst.getInstance(BehaviourActivity.this).ShowErrorToast(ErrorCode);
        }

    }


    public void ShowNetworkError(){
        // Posting through the Handler created in onCreate runs the view changes on that thread's
        // looper, so callers on other threads can use this method.
        handler.post(new Runnable() {
            @Override
            public void run() {

                try {

                    loadingFram.setVisibility(View.GONE);
                    No_Internet.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    ErrorCode = "CE07";
                    Log.i(TAG, "run: " + e.getMessage());
                    DbManager.getInstance(getBaseContext()).insertCatchLog(TAG,ErrorCode,e.getMessage() + " Line : " +  AppConst.stackTraceDetails(e.getStackTrace()) );
                    AppConst.getInstance(BehaviourActivity.this).ShowErrorToast(ErrorCode);
                }
            }
        });
    }




    public boolean checkNetworkConnection() {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // getActiveNetworkInfo returns null when there is no active network, and that case
            // gives false. Example: airplane mode gives null, so the method returns false.
            return networkInfo != null && networkInfo.isConnected();
        } catch (Exception e) {
            Log.i(TAG, "checkNetworkConnection: " + e.getMessage());
            ErrorCode = "CE08";
            DbManager.getInstance(getBaseContext()).insertCatchLog(TAG,ErrorCode,e.getMessage() + " Line : " +  AppConst.stackTraceDetails(e.getStackTrace()) );
            AppConst.getInstance(BehaviourActivity.this).ShowErrorToast(ErrorCode);
            return false;
        }
    }

    /**
     * Returns milliseconds since the epoch; 0 is the fallback if the catch block is reached.
     */
    private long getCurrentTimeStamp() {
        try {
            return System.currentTimeMillis();
        } catch (Exception e) {
            Log.i(TAG, "getCurrentTimeStamp: " + e.getMessage());
            ErrorCode = "CE09";
            DbManager.getInstance(getBaseContext()).insertCatchLog(TAG,ErrorCode,e.getMessage() + " Line : " +  AppConst.stackTraceDetails(e.getStackTrace()) );
            AppConst.getInstance(BehaviourActivity.this).ShowErrorToast(ErrorCode);
            return 0;
        }

    }

    @Override
    protected void onPause() {

        try {
            // Writes the current millis as a decimal string, with 1 as the first argument, each
            // time the screen pauses. The write happens before super.onPause.
            dbManager.updateAccountLoginDate(1, String.valueOf(getCurrentTimeStamp()));
        } catch (Exception e) {
            Log.i(TAG, "onPause: " + e.getMessage());
            ErrorCode = "CE010";
            DbManager.getInstance(getBaseContext()).insertCatchLog(TAG,ErrorCode,e.getMessage() + " Line : " +  AppConst.stackTraceDetails(e.getStackTrace()) );
            AppConst.getInstance(BehaviourActivity.this).ShowErrorToast(ErrorCode);
        }


        super.onPause();
    }

    private void getStudentList(final int SubClassID) {

        try {
            // Final so both AsyncTask callbacks can use it. doInBackground only returns the
            // cursor; the list is filled in onPostExecute.
            final ArrayList<Student> Students_List = new ArrayList<>();
            AsyncTask<Void, Void, Cursor> task = new AsyncTask<Void, Void, Cursor>() {

                @Override
                protected Cursor doInBackground(Void... params) {

                    Cursor students = null;

                    try {
                        // If the query throws, students stays null and onPostExecute takes the
                        // empty branch, so the screen shows the empty-state view instead of
                        // crashing.
                        students = dbManager.getStudentList(SubClassID);
                    } catch (Exception e) {
                        Log.i(TAG, "doInBackground: " + e.getMessage());
                        ErrorCode = "CE011";
                        DbManager.getInstance(getBaseContext()).insertCatchLog(TAG,ErrorCode,e.getMessage() + " Line : " +  AppConst.stackTraceDetails(e.getStackTrace()) );
                        AppConst.getInstance(BehaviourActivity.this).ShowErrorToast(ErrorCode);
                    }


                    return students;
                }

                @Override
                protected void onPostExecute(Cursor students) {
                    super.onPostExecute(students);

                    try {
                        // A null cursor and a cursor with zero rows are treated the same way.
                        if (students != null && students.getCount() > 0) {
                            students.moveToFirst();


                            do {

                                int StdID = students.getInt(students.getColumnIndex("StdID"));
                                String StudentName = students.getString(students.getColumnIndex("StudentName"));
                                int SubClassID = students.getInt(students.getColumnIndex("SubClassID"));
                                // The fourth constructor argument is always 0 for rows loaded
                                // here.
                                Student student = new Student(StdID, StudentName, SubClassID, 0);
                                Students_List.add(student);


                            } while (students.moveToNext());


                            UpdateStudentList(Students_List);

                        } else {

                            // Order matters here. UpdateStudentList hides no_tables, so the
                            // empty-state view must be made visible after that call; swapping the
                            // two lines would leave it hidden.
                            UpdateStudentList(Students_List);
                            no_tables.setVisibility(View.VISIBLE);


                        }
                        // The cursor is closed only after every row has been copied into Student
                        // objects. If an exception occurs earlier in this try, the close is
                        // skipped.
                        if (students != null) {
                            students.close();
                        }

                    } catch (Exception e) {
                        Log.i(TAG, "onPostExecute: " + e.getMessage());
                        ErrorCode = "CE012";
                        DbManager.getInstance(getBaseContext()).insertCatchLog(TAG,ErrorCode,e.getMessage() + " Line : " +  AppConst.stackTraceDetails(e.getStackTrace()) );
                        AppConst.getInstance(BehaviourActivity.this).ShowErrorToast(ErrorCode);
                    }

                }


            };

            task.execute();
        } catch (Exception e) {
            Log.i(TAG, "getStudentList: " + e.getMessage());
            ErrorCode = "CE013";
            DbManager.getInstance(getBaseContext()).insertCatchLog(TAG,ErrorCode,e.getMessage() + " Line : " +  AppConst.stackTraceDetails(e.getStackTrace()) );
            AppConst.getInstance(BehaviourActivity.this).ShowErrorToast(ErrorCode);
        }

    }


    @Override
    protected void onStart() {


        try {
            // getLocal returns "ar" when no language has been saved, and "" if reading the
            // preferences fails. Only an exact "en" selects the English logo; "ar", "" or any
            // other value selects the other drawable.
            ln = getLocal();
            if (ln.equals("en")) {
                my_logo.setImageResource(R.drawable.myschool_logo_en);
            } else {
                my_logo.setImageResource(R.drawable.tool_log_bar);
            }

        } catch (Exception e) {
            Log.i(TAG, "onStart: " + e.getMessage());
            ErrorCode = "CE014";
            DbManager.getInstance(getBaseContext()).insertCatchLog(TAG,ErrorCode,e.getMessage() + " Line : " +  AppConst.stackTraceDetails(e.getStackTrace()) );
            AppConst.getInstance(BehaviourActivity.this).ShowErrorToast(ErrorCode);
        }


        super.onStart();
    }

    private String getLocal() {

        String local = "";
        try {
            SharedPreferences preferences = getSharedPreferences("Language", MODE_PRIVATE);
            // "ar" is the default when the My_Lang key is absent from the Language preferences.
            local = preferences.getString("My_Lang", "ar");
        } catch (Exception e) {
            Log.i(TAG, "getLocal: " + e.getMessage());
            ErrorCode = "CE015";
            DbManager.getInstance(getBaseContext()).insertCatchLog(TAG,ErrorCode,e.getMessage() + " Line : " +  AppConst.stackTraceDetails(e.getStackTrace()) );
            AppConst.getInstance(BehaviourActivity.this).ShowErrorToast(ErrorCode);
        }

        return local;
    }


}
