/*
 * Lists one student's recorded behaviours and opens the add or edit behaviour screen. onCreate
 * reads the student name, student id, guardian id and sub-class id from the launching intent, and
 * the account name and database name from the first stored account row. onResume loads the
 * student's behaviours from DbManager in a background AsyncTask and hands them to
 * UpdateBehaviourList, which installs a new adapter and shows either the list or the empty view.
 * onRestart wipes the stored preferences and restarts at Login when LastLogin.CheckLastLogin
 * returns true, and onPause records the current time through updateAccountLoginDate. Every
 * lifecycle method catches its own exceptions, logs them with its own error code and shows an
 * error toast.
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.mibeto.Uitlity.AppConst;
import com.mibeto.it.teachers.adapters.BehaviourDetail_Adapter;

import java.util.ArrayList;

/**
 * Implements Comm; its EditStdBehaviour is overridden at the end of this class to open the edit
 * screen for one behaviour.
 */
public class BehaiourDetailActivity extends AppCompatActivity implements View.OnClickListener, Comm {
    Toolbar toolbar;
    ImageView my_logo;
    RecyclerView recyclerView;
    BehaviourDetail_Adapter adapter;
    Handler handler;
    DbManager dbManager;
    /**
     * Starts empty, but onCreate replaces it with the intent extra, which is null when the extra
     * is absent.
     */
    String StdName = "";
    String SubClassName = "";
    /**
     * StdID, GaurdianID and SubClassID become 0 when the launching intent lacks the extra, and a
     * StdID of 0 is still passed to the behaviour query in onResume.
     */
    int StdID;
    int GaurdianID;
    int SubClassID;
    TextView NameForStd;
    String DbName;
    View loadingFram;
    View No_Internet;
    View MainContent;
    /**
     * Language code from getLocal: "en" selects the English logo in onStart, and any other value
     * selects the other logo.
     */
    String ln;
    View no_tables;

    final static String TAG = BehaiourDetailActivity.class.getSimpleName();
    /**
     * Static, so the value is shared by all instances; each catch block sets it before logging so
     * the stored row and the toast show the same code.
     */
    static String ErrorCode = "CE00";


    /**
     * Preference file that onRestart clears before sending the user back to Login.
     */
    private static final String PREF_NAME = "myschool_Tec";
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    /**
     * 0 is the value of Context.MODE_PRIVATE, so the preference file is opened private to the app.
     */
    int PRIVATE_MODE = 0;
    private static final String IS_LOGIN = "is_login";
    String User_Name;

    /**
     * Reads the saved language from the "Language" preference file, defaulting to "ar" when
     * nothing is stored; after a failure it returns an empty string, which onStart handles like
     * any other code that is not "en".
     */
    private String getLocal() {
        try {
            SharedPreferences preferences = getSharedPreferences("Language", MODE_PRIVATE);
            return preferences.getString("My_Lang", "ar");
        }catch (Exception ex){
            Log.i(TAG, "getLocal: "+ex.getMessage());
            ErrorCode = "CE01";
            DbManager.getInstance(getBaseContext()).insertCatchLog(TAG, ErrorCode,ex.getMessage()+ " Line : "+ AppConst.stackTraceDetails(ex.getStackTrace()));
            AppConst.getInstance(this).ShowErrorToast(ErrorCode);
            return "";
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_behaiour_detail);
            toolbar = findViewById(R.id.anim_toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("");


            my_logo = (ImageView) findViewById(R.id.my_logo);
            recyclerView = (RecyclerView) findViewById(R.id.time_recycler_view);
            NameForStd = (TextView) findViewById(R.id.NameForStd);
            loadingFram = findViewById(R.id.Loading_progress);
            No_Internet = findViewById(R.id.No_Internet);
            MainContent = findViewById(R.id.container_layout);
            no_tables = findViewById(R.id.no_tables);
            // The no-tables and no-internet views start hidden; loading and content views keep
            // their layout visibility until UpdateBehaviourList switches them.
            no_tables.setVisibility(View.GONE);
            No_Internet.setVisibility(View.GONE);
            // A fixed size lets the RecyclerView skip re-measuring itself when adapter contents
            // change, and turning nested scrolling off leaves scrolling to any enclosing scrolling
            // parent.
            recyclerView.setHasFixedSize(true);
            recyclerView.setNestedScrollingEnabled(false);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(layoutManager);
            handler = new Handler();
            dbManager = DbManager.getInstance(this);
            StdName = getIntent().getStringExtra("StdName");
            StdID = getIntent().getIntExtra("StdID", 0);
            GaurdianID = getIntent().getIntExtra("GaurdianID", 0);
            SubClassID = getIntent().getIntExtra("SubClassID", 0);

            // The name is shown only when it is non-empty and a non-zero student id came with it;
            // otherwise the layout's own text remains.
            if (StdName != null && !StdName.equals("") && StdID != 0) {
                NameForStd.setText(StdName);
            }

            // Only the first account row is read; with no rows User_Name and DbName stay null, and
            // a null DbName is then forwarded to the add and edit screens.
            Cursor account = dbManager.getAccount();
            if (account != null && account.getCount() > 0) {
                account.moveToFirst();
                User_Name = account.getString(account.getColumnIndex("acount_name"));
                DbName = account.getString(account.getColumnIndex("DbName"));
            }
        }catch (Exception ex){
            Log.i(TAG, "onCreate: "+ex.getMessage());
            ErrorCode = "CE02";
            DbManager.getInstance(getBaseContext()).insertCatchLog(TAG, ErrorCode,ex.getMessage()+ " Line : "+ AppConst.stackTraceDetails(ex.getStackTrace()));
            AppConst.getInstance(this).ShowErrorToast(ErrorCode);
        }
    }

    @Override
    protected void onStart() {
        try {
            ln = getLocal();
            // "en" shows the English logo; every other value, including the "ar" default and the
            // empty failure result, shows tool_log_bar.
            if (ln.equals("en")) {
                my_logo.setImageResource(R.drawable.myschool_logo_en);
            } else {
                my_logo.setImageResource(R.drawable.tool_log_bar);
            }
        }catch (Exception ex){
            Log.i(TAG, "onStart: "+ex.getMessage());
            ErrorCode = "CE03";
            DbManager.getInstance(getBaseContext()).insertCatchLog(TAG, ErrorCode,ex.getMessage()+ " Line : "+ AppConst.stackTraceDetails(ex.getStackTrace()));
            AppConst.getInstance(this).ShowErrorToast(ErrorCode);
        }
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // The load runs on every resume, including a return from AddBehavourActivity, so
            // entries added or edited there appear when the user comes back.
            getStudentBehaviour(StdID);
        }catch (Exception ex){
            Log.i(TAG, "onResume: "+ex.getMessage());
            ErrorCode = "CE04";
            DbManager.getInstance(getBaseContext()).insertCatchLog(TAG, ErrorCode,ex.getMessage()+ " Line : "+ AppConst.stackTraceDetails(ex.getStackTrace()));
            AppConst.getInstance(this).ShowErrorToast(ErrorCode);
        }
    }

    @Override
    protected void onRestart() {
        try {
            LastLogin lastLogin = new LastLogin(this);
            // When CheckLastLogin returns true, the myschool_Tec preferences are emptied with
            // apply() and Login is started.
            if (lastLogin.CheckLastLogin()) {
                pref = getSharedPreferences(PREF_NAME, PRIVATE_MODE);
                editor = pref.edit();
                editor.clear();
                editor.apply();
                Intent intent = new Intent(this, Login.class);
                // NEW_TASK together with CLEAR_TASK makes Login the root of a fresh task and
                // removes this activity's task, so Back cannot return to this screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        }catch (Exception ex){
            Log.i(TAG, "onRestart: "+ex.getMessage());
            ErrorCode = "CE05";
            DbManager.getInstance(getBaseContext()).insertCatchLog(TAG, ErrorCode,ex.getMessage()+ " Line : "+ AppConst.stackTraceDetails(ex.getStackTrace()));
            AppConst.getInstance(this).ShowErrorToast(ErrorCode);
        }
        super.onRestart();
    }

    /**
     * Returns epoch milliseconds; only a failure path returns 0.
     */
    private long getCurrentTimeStamp() {
        try {
            return System.currentTimeMillis();
        }catch (Exception ex){
            Log.i(TAG, "getCurrentTimeStamp: "+ex.getMessage());
            ErrorCode = "CE06";
            DbManager.getInstance(getBaseContext()).insertCatchLog(TAG, ErrorCode,ex.getMessage()+ " Line : "+ AppConst.stackTraceDetails(ex.getStackTrace()));
            AppConst.getInstance(this).ShowErrorToast(ErrorCode);
        }
        return 0;
    }

    @Override
    protected void onPause() {
        try {
            // Writes the current epoch milliseconds as a decimal string through
            // updateAccountLoginDate with 1 as its first argument, on every pause and before
            // super.onPause().
            dbManager.updateAccountLoginDate(1, String.valueOf(getCurrentTimeStamp()));
        }catch (Exception ex){
            Log.i(TAG, "onPause: "+ex.getMessage());
            ErrorCode = "CE07";
            DbManager.getInstance(getBaseContext()).insertCatchLog(TAG, ErrorCode,ex.getMessage()+ " Line : "+ AppConst.stackTraceDetails(ex.getStackTrace()));
            AppConst.getInstance(this).ShowErrorToast(ErrorCode);
        }
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            // The add menu supplies the add_behaviour item handled in onOptionsItemSelected.
            getMenuInflater().inflate(R.menu.add, menu);
            return super.onCreateOptionsMenu(menu);
        }catch (Exception ex){
            Log.i(TAG, "onCreateOptionsMenu: "+ex.getMessage());
            ErrorCode = "CE08";
            DbManager.getInstance(getBaseContext()).insertCatchLog(TAG, ErrorCode,ex.getMessage()+ " Line : "+ AppConst.stackTraceDetails(ex.getStackTrace()));
            AppConst.getInstance(this).ShowErrorToast(ErrorCode);
            return false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // Only add_behaviour opens AddBehavourActivity, in "view" mode, with the student,
            // guardian, database and sub-class values; any other item id still returns true
            // without starting anything.
            if(item.getItemId() == R.id.add_behaviour) {
                Intent intent = new Intent(this, AddBehavourActivity.class);
                intent.putExtra("StdID", StdID);
                intent.putExtra("StdName", StdName);
                intent.putExtra("GaurdianID", GaurdianID);
                intent.putExtra("DbName", DbName);
                intent.putExtra("SubClassID", SubClassID);
                intent.putExtra("Mode", "view");
                startActivity(intent);
            }
            return true;
        }catch (Exception ex){
            Log.i(TAG, "onOptionsItemSelected: "+ex.getMessage());
            ErrorCode = "CE09";
            DbManager.getInstance(getBaseContext()).insertCatchLog(TAG, ErrorCode,ex.getMessage()+ " Line : "+ AppConst.stackTraceDetails(ex.getStackTrace()));
            AppConst.getInstance(this).ShowErrorToast(ErrorCode);
            return false;
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Switches the screen to content and hides the loading, no-internet and no-tables views. It is
     * called from onPostExecute, which runs on the main thread, so touching views here is allowed.
     */
    public void UpdateBehaviourList(ArrayList<Behaviour> behaviourList) {
        try {
            No_Internet.setVisibility(View.GONE);
            loadingFram.setVisibility(View.GONE);
            MainContent.setVisibility(View.VISIBLE);
            no_tables.setVisibility(View.GONE);
            // A new adapter is built on every call instead of refreshing the old one, so the shown
            // rows are exactly the list passed in.
            adapter = new BehaviourDetail_Adapter(this, behaviourList);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }catch (Exception ex){
            Log.i(TAG, "UpdateAttendenceList: "+ex.getMessage());
            ErrorCode = "CE010";
            DbManager.getInstance(getBaseContext()).insertCatchLog(TAG, ErrorCode,ex.getMessage()+ " Line : "+ AppConst.stackTraceDetails(ex.getStackTrace()));
            AppConst.getInstance(this).ShowErrorToast(ErrorCode);
        }
    }

    /**
     * Only shows the no-internet view; UpdateBehaviourList hides it again.
     */
    public void ShowNetworkError() {
        try {
            No_Internet.setVisibility(View.VISIBLE);
        }catch (Exception ex){
            Log.i(TAG, "ShowNetworkError: "+ex.getMessage());
            ErrorCode = "CE011";
            DbManager.getInstance(getBaseContext()).insertCatchLog(TAG, ErrorCode,ex.getMessage()+ " Line : "+ AppConst.stackTraceDetails(ex.getStackTrace()));
            AppConst.getInstance(this).ShowErrorToast(ErrorCode);
        }
    }

    /**
     * Returns true only when an active network exists and reports itself connected; no active
     * network, or any exception, gives false.
     */
    public boolean checkNetworkConnection() {
        try {
            // Get Connectivity Manager class object from Systems Service
            ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);

            // Get Network Info from connectivity Manager
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

            // Check for network connections
            if (activeNetwork != null && activeNetwork.isConnected())
                return true;

            else
                return false;
        }catch (Exception ex){
            Log.i(TAG, "checkNetworkConnection: "+ex.getMessage());
            ErrorCode = "CE012";
            DbManager.getInstance(getBaseContext()).insertCatchLog(TAG, ErrorCode,ex.getMessage()+ " Line : "+ AppConst.stackTraceDetails(ex.getStackTrace()));
            AppConst.getInstance(this).ShowErrorToast(ErrorCode);
        }
        return false;
    }


    /**
     * The query runs in doInBackground off the main thread, while the cursor is walked and the
     * list is built in onPostExecute on the main thread. The StdID parameter shadows the field of
     * the same name; onResume passes the field in.
     */
    private void getStudentBehaviour(int StdID) {
        try {
            // Created outside the task and captured by it; a new list is made on each call, so
            // repeated resumes never append to an old list.
            ArrayList<Behaviour> behaviourList = new ArrayList<>();
            final AsyncTask<Void, Void, Cursor> behaviourTask = new AsyncTask<Void, Void, Cursor>() {

                protected Cursor doInBackground(Void... voids) {
                    try {
                        return dbManager.getStudentBehavior(StdID);
                    }catch (Exception ex){
                        Log.i(TAG, "doInBackground: "+ex.getMessage());
                        ErrorCode = "CE013";
                        DbManager.getInstance(getBaseContext()).insertCatchLog(TAG, ErrorCode,ex.getMessage()+ " Line : "+ AppConst.stackTraceDetails(ex.getStackTrace()));
                        AppConst.getInstance(BehaiourDetailActivity.this).ShowErrorToast(ErrorCode);
                        return null;
                    }
                }
                protected void onPostExecute(Cursor behaviourCursor) {
                    super.onPostExecute(behaviourCursor);
                    try {
                        // A null cursor or one with no rows goes to the else branch, which shows
                        // the empty view.
                        if (behaviourCursor != null && behaviourCursor.getCount() > 0) {
                            int StdBehaviorID = 0;
                            String BehaviorName = "";
                            String StdBehaviorDate = "";
                            String StdBehaviorDetails = "";
                            int BehaviorTypeID = 0;
                            int BehaviorID = 0;
                            int VisibileToGuardian = 0;
                            // moveToFirst is safe here because the count is above 0, and the
                            // do-while then reads every row exactly once until moveToNext returns
                            // false.
                            behaviourCursor.moveToFirst();
                            do {
                                StdBehaviorID = behaviourCursor.getInt(behaviourCursor.getColumnIndex("StdBehaviorID"));
                                BehaviorName = behaviourCursor.getString(behaviourCursor.getColumnIndex("BehaviorName"));
                                StdBehaviorDate = behaviourCursor.getString(behaviourCursor.getColumnIndex("StdBehaviorDate"));
                                StdBehaviorDetails = behaviourCursor.getString(behaviourCursor.getColumnIndex("StdBehaviorDetails"));
                                BehaviorTypeID = behaviourCursor.getInt(behaviourCursor.getColumnIndex("BehaviorTypeID"));
                                BehaviorID = behaviourCursor.getInt(behaviourCursor.getColumnIndex("BehaviorID"));
                                VisibileToGuardian = behaviourCursor.getInt(behaviourCursor.getColumnIndex("VisibileToGuardian"));

                                // The row's numeric BehaviorTypeID becomes the string type field,
                                // so type 2 is stored as "2"; the student id comes from the method
                                // argument, not from the row.
                                Behaviour behaviour = new Behaviour(StdBehaviorID,StdID,BehaviorName,String.valueOf(BehaviorTypeID),StdBehaviorDate,StdBehaviorDetails,BehaviorID,VisibileToGuardian);
                                behaviourList.add(behaviour);

                            } while (behaviourCursor.moveToNext());
                            UpdateBehaviourList(behaviourList);
                        } else {
                            // An empty list still goes through UpdateBehaviourList, so any adapter
                            // from a previous load is replaced by an empty one.
                            UpdateBehaviourList(behaviourList);
                            MainContent.setVisibility(View.VISIBLE);
                            // This must come after UpdateBehaviourList, because that call hides
                            // no_tables.
                            no_tables.setVisibility(View.VISIBLE);
                        }
                        // The cursor is closed only after every row has been copied into Behaviour
                        // objects.
                        if (behaviourCursor != null) {
                            behaviourCursor.close();
                        }
                    }catch (Exception ex){
                        Log.i(TAG, "onPostExecute: "+ex.getMessage());
                        ErrorCode = "CE014";
                        DbManager.getInstance(getBaseContext()).insertCatchLog(TAG, ErrorCode,ex.getMessage()+ " Line : "+ AppConst.stackTraceDetails(ex.getStackTrace()));
                        AppConst.getInstance(BehaiourDetailActivity.this).ShowErrorToast(ErrorCode);
                    }
                }
            };
            // A new task is started for each call, so each resume triggers its own database read.
            behaviourTask.execute();
        }catch (Exception ex){
            Log.i(TAG, "getStudentBehaviour: "+ex.getMessage());
            ErrorCode = "CE015";
            DbManager.getInstance(getBaseContext()).insertCatchLog(TAG, ErrorCode,ex.getMessage()+ " Line : "+ AppConst.stackTraceDetails(ex.getStackTrace()));
            AppConst.getInstance(this).ShowErrorToast(ErrorCode);
        }
    }

    @Override
    public void EditStdBehaviour(Behaviour behaviour) {
        try {
            Intent intent = new Intent(this, AddBehavourActivity.class);
            intent.putExtra("StdID", StdID);
            intent.putExtra("StdName", StdName);
            intent.putExtra("DbName", DbName);
            intent.putExtra("Mode", "edit");
            intent.putExtra("SubClassID", SubClassID);
            intent.putExtra("behaviour", new Gson().toJson(behaviour));
            startActivity(intent);
        }catch (Exception ex){
            Log.i(TAG, "EditStdBehaviour: "+ex.getMessage());
            ErrorCode = "CE016";
            DbManager.getInstance(getBaseContext()).insertCatchLog(TAG, ErrorCode,ex.getMessage()+ " Line : "+ AppConst.stackTraceDetails(ex.getStackTrace()));
            AppConst.getInstance(this).ShowErrorToast(ErrorCode);
        }
    }
}
