/*
 * Registers a teacher account on this device. It checks the name, a 10-character phone and the
 * password, then posts them with the stored registration token to a remote endpoint through a
 * shared Volley queue. On a STATUS_OK reply it saves the account, schools and subclasses into the
 * local DbManager on a background task. It then stores the org ID, schedules a background data
 * fetch (a JobScheduler job on API 24+, a started service below that) and moves on to Login. A
 * language switch saves the choice under "Language"/"My_Lang", updates the resource configuration
 * and recreates the activity. Every handler catches its own exceptions, sets the shared ErrorCode
 * to its own code, records it through DbManager.insertCatchLog and shows an error toast.
 */
package com.mibeto.it.teachers;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.mibeto.Services.GetMobileDataJobService;
import com.mibeto.Services.GetMobileService;
import com.mibeto.Uitlity.AppConst;
import com.mibeto.Uitlity.PUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the continue button and the guide and terms links; the language
 * label uses its own anonymous listener instead.
 */
public class CreateAccount extends AppCompatActivity implements View.OnClickListener {


    /**
     * Created for each valid submission in ValidateUserInput and dismissed by the response paths;
     * it stays null until the first valid submission.
     */
    ProgressDialog progressDialog;
    Toolbar toolbar;
    TextView countinue_btn ,USER_GUIDE,TERMS_CONDITION , Lang;
    EditText UserName , UserPhone , UserPass;
    /**
     * Holds the dialog built last (language, guide or terms). Close handlers dismiss through this
     * field, so opening another dialog replaces the reference they act on.
     */
    AlertDialog alertDialog;
    ImageView LogoImage;
    /**
     * Assigned only once validation passes, just before the request is sent; the background insert
     * task writes through it.
     */
    DbManager dbManager;
    /**
     * Language code read in onStart. Show_DialogLang reads it, which works because onStart runs
     * before any click can reach the label.
     */
    String ln;
    PUtil pUtil ;
    /**
     * Static and shared by every handler. Each catch block overwrites it with its own code before
     * logging and toasting, so it holds the code of the most recent failure.
     */
    static String ErrorCode = "CE00";
    static final String TAG = "CreateAccount";
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    private JobInfo jobInfo;
    private JobScheduler jobScheduler;
    // Shared preferences
    int PRIVATE_MODE = 0;
    /**
     * Preference file that holds the registration token. It is separate from the "Language" file
     * used for the locale.
     */
    private static final String PREF_NAME = "myschool_Tec";
    private static final String REG_UPDATED = "UPDATED";
    /**
     * Key whose stored value getTokent returns and the request sends as the "Token" parameter.
     */
    private static final String REG_TOKEN = "REG_TOKEN";
    /**
     * Only binds views and listeners. The language label and logo are set in onStart, so they also
     * refresh after recreate().
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All lookups share one try, so a failure part way through is recorded as CE02 and leaves
        // the remaining views unbound.
        try {
        setContentView(R.layout.activity_create_account);
            toolbar = findViewById(R.id.anim_toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setTitle("");
            pUtil = new PUtil(this);
            UserName = findViewById(R.id.UserName);
            UserPhone = findViewById(R.id.UserPhone);
            UserPass = findViewById(R.id.UserPass);
            countinue_btn = findViewById(R.id.countinue_btn);
            USER_GUIDE = findViewById(R.id.user_guide);
            TERMS_CONDITION = findViewById(R.id.terms_conditions);
            LogoImage = findViewById(R.id.LogoImage);
            Lang = findViewById(R.id.Lang);
            countinue_btn.setOnClickListener(this);
            TERMS_CONDITION.setOnClickListener(this);
            USER_GUIDE.setOnClickListener(this);


            // The language label has an inline listener rather than using the activity's onClick;
            // a failure while building the dialog is recorded as CE01.
            Lang.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Show_DialogLang();
                    } catch (Exception e) {
                        Log.i(TAG, "onClick: " + e.getMessage());
                        ErrorCode = "CE01";
                        DbManager.getInstance(getBaseContext()).insertCatchLog(TAG,
                                ErrorCode, e.getMessage() + " Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
                        AppConst.getInstance(CreateAccount.this).ShowErrorToast(ErrorCode);
                    }
                }
            });


    } catch (Exception e) {
        Log.i(TAG, "onCreate: " + e.getMessage());
        ErrorCode = "CE02";
        DbManager.getInstance(getBaseContext()).insertCatchLog(TAG,
              ErrorCode, e.getMessage() + " Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
      AppConst.getInstance(CreateAccount.this).ShowErrorToast(ErrorCode);
    }
  }

    @Override
    protected void onStart() {
      // Reads the stored language each time the activity becomes visible, including after
      // recreate() from the language dialog. "en" selects the first label and the English logo.
      // Any other value, including the "" that getLocal returns on failure, takes the else branch.
      try {
          ln = getLocal();
        // The label offers switching to the other language
        if (ln.equals("en")){
            Lang.setText("تغيير اللغة");
            LogoImage.setImageResource(R.drawable.myschool_logo_en);
        }else {
            Lang.setText("Change Language");
            LogoImage.setImageResource(R.drawable.tool_log_bar);
        }
      }catch (Exception e){
            Log.i(TAG, "onStart: "+e.getMessage());
            ErrorCode = "CE03";
            DbManager.getInstance(getBaseContext()).insertCatchLog(TAG,
                    ErrorCode,e.getMessage()+" Line : "+ AppConst.stackTraceDetails(e.getStackTrace()));
            AppConst.getInstance(CreateAccount.this).ShowErrorToast(ErrorCode);
      }
        super.onStart();
    }

    /**
     * Builds the language chooser from R.layout.lang. Tapping a row, not the radio button, drives
     * the change: the row checks its radio, saves and applies the locale, then recreates the
     * activity so all strings are inflated again. For example, picking Arabic while "en" is
     * stored: setLocal("ar") writes "ar", LoadLocal reads "ar" back and applies it again, and
     * recreate() leads to onStart, which now reads "ar".
     */
    private void Show_DialogLang(){
        try {
        final View view = LayoutInflater.from(this).inflate(R.layout.lang,null);
        LinearLayout ar_lang = (LinearLayout) view.findViewById(R.id.arabic_lang);
        LinearLayout en_lang = (LinearLayout) view.findViewById(R.id.english_lang);
        final RadioButton ArRadioButton = view.findViewById(R.id.arabic_radio_button);
        final RadioButton EnRadioButton = view.findViewById(R.id.english_radio_button);
        ImageView Logo = view.findViewById(R.id.Logo);
        if (ln.equals("en")){
            Logo.setImageResource(R.drawable.myschool_logo_en);
        }else {
            Logo.setImageResource(R.drawable.tool_log_bar);
        }
        // When ln is neither "ar" nor "en" (for example "" after a failed read), both radios stay
        // unchecked.
        if (ln.equals("ar") == true){
            ArRadioButton.setChecked(true);
        }else if (ln.equals("en")==true){
            EnRadioButton.setChecked(true);
        }
        ar_lang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                EnRadioButton.setChecked(false);
                ArRadioButton.setChecked(true);
                setLocal("ar");
                LoadLocal();
                recreate();
                alertDialog.dismiss();
            } catch (Exception e) {
                Log.i(TAG, "onClick: "+e.getMessage());
                ErrorCode = "CE04";
                DbManager.getInstance(getBaseContext()).insertCatchLog(TAG,
                        ErrorCode,e.getMessage()+" Line : "+ AppConst.stackTraceDetails(e.getStackTrace()));
                AppConst.getInstance(CreateAccount.this).ShowErrorToast(ErrorCode);
                }
            }
        });
        en_lang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                ArRadioButton.setChecked(false);
                EnRadioButton.setChecked(true);
                setLocal("en");
                LoadLocal();
                recreate();
                alertDialog.dismiss();
            } catch (Exception e) {
                    Log.i(TAG, "onClick: "+e.getMessage());
                    ErrorCode = "CE05";
                    DbManager.getInstance(getBaseContext()).insertCatchLog(TAG,
                            ErrorCode,e.getMessage()+" Line : "+ AppConst.stackTraceDetails(e.getStackTrace()));
                    AppConst.getInstance(CreateAccount.this).ShowErrorToast(ErrorCode);
                }
            }
        });
        // The close button only dismisses the dialog; the language stays unchanged unless a row
        // was tapped.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setPositiveButton(getString(R.string.close), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setView(view);
        alertDialog  = builder.create();
        alertDialog.show();
        // The width is set to full after show(), once the dialog window exists.
        alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    } catch (Exception e) {
        Log.i(TAG, "Show_DialogLang: "+e.getMessage());
        ErrorCode = "CE05";
        DbManager.getInstance(getBaseContext()).insertCatchLog(TAG,
                ErrorCode,e.getMessage()+" Line : "+ AppConst.stackTraceDetails(e.getStackTrace()));
        AppConst.getInstance(CreateAccount.this).ShowErrorToast(ErrorCode);
    }
    }

    /**
     * Applies the code to the default Locale and the base context's resources, then saves it under
     * "Language"/"My_Lang" with apply(), which writes asynchronously. Views that are already
     * inflated keep their old text until the activity is recreated.
     */
    private void setLocal(String Lang) {
      try {
          Locale locale = new Locale(Lang);
          Locale.setDefault(locale);
          Configuration configuration = new Configuration();
          configuration.locale = locale;
          getBaseContext().getResources().updateConfiguration(configuration,
                  getBaseContext().getResources().getDisplayMetrics());
          SharedPreferences.Editor editor = getSharedPreferences("Language", MODE_PRIVATE).edit();
          editor.putString("My_Lang", Lang);
          editor.apply();
      }catch (Exception e){
          Log.i(TAG, "setLocal: "+e.getMessage());
          ErrorCode = "CE06";
          DbManager.getInstance(getBaseContext()).insertCatchLog(TAG,
                  ErrorCode,e.getMessage()+" Line : "+ AppConst.stackTraceDetails(e.getStackTrace()));
          AppConst.getInstance(CreateAccount.this).ShowErrorToast(ErrorCode);
      }
    }

    /**
     * Re-applies the stored code, defaulting to "ar" when nothing was saved. It is called right
     * after setLocal, so the same code is applied a second time.
     */
    private void LoadLocal(){
      try {
        SharedPreferences prefs = getSharedPreferences("Language", MODE_PRIVATE);
        String language = prefs.getString("My_Lang", "ar");
        setLocal(language);
      }catch (Exception e){
          Log.i(TAG, "LoadLocal: "+e.getMessage());
          ErrorCode = "CE07";
          DbManager.getInstance(getBaseContext()).insertCatchLog(TAG,
                  ErrorCode,e.getMessage()+" Line : "+ AppConst.stackTraceDetails(e.getStackTrace()));
          AppConst.getInstance(CreateAccount.this).ShowErrorToast(ErrorCode);
      }
    }

    /**
     * Shows the user guide as a non-cancelable dialog. Back presses and outside taps are ignored,
     * so the close view inside the layout is the only way to dismiss it.
     */
    private void Show_Dialog(){
      try{
            final View view = LayoutInflater.from(this).inflate(R.layout.user_guide_dialog,null);
            TextView colose_dilog = (TextView) view.findViewById(R.id.colose_dilog);
            colose_dilog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
              AlertDialog.Builder builder = new AlertDialog.Builder(this);
              builder.setView(view);
              builder.setCancelable(false);
              alertDialog  = builder.create();
              // Builder.create() returns a dialog that is not yet showing, so this check passes
              // for every new instance.
              if (alertDialog.isShowing() == false) {
                  alertDialog.show();
                  alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
              }
        }catch (Exception e){
        Log.i(TAG, "Show_Dialog: "+e.getMessage());
        ErrorCode = "CE08";
        DbManager.getInstance(getBaseContext()).insertCatchLog(TAG,
                ErrorCode,e.getMessage()+" Line : "+ AppConst.stackTraceDetails(e.getStackTrace()));
        AppConst.getInstance(CreateAccount.this).ShowErrorToast(ErrorCode);
    }
    }

    /**
     * Follows the same pattern as Show_Dialog with the terms layout. Both share alertDialog, and
     * each close handler dismisses whatever that field currently holds.
     */
    private void TERMS_Dialog(){
      try {
          final View view = LayoutInflater.from(this).inflate(R.layout.term_condition_dialog,null);
          TextView colose_dilog = (TextView) view.findViewById(R.id.colose_dilog);
          colose_dilog.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  alertDialog.dismiss();
              }
          });
          AlertDialog.Builder builder = new AlertDialog.Builder(this);
          builder.setView(view);
          builder.setCancelable(false);
          alertDialog  = builder.create();
          if (alertDialog.isShowing() == false) {
              alertDialog.show();
              alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
          }
      }catch (Exception e){
          Log.i(TAG, "TERMS_Dialog: "+e.getMessage());
          ErrorCode = "CE09";
          DbManager.getInstance(getBaseContext()).insertCatchLog(TAG,
                  ErrorCode,e.getMessage()+" Line : "+ AppConst.stackTraceDetails(e.getStackTrace()));
          AppConst.getInstance(CreateAccount.this).ShowErrorToast(ErrorCode);
      }
    }

    /**
     * The continue button is tested in its own if, and guide/terms in an if/else. Each view is a
     * distinct object, so at most one branch runs. Exceptions raised here are reported as CE010.
     */
    @Override
    public void onClick(View view) {
      try {
        if (view == countinue_btn){
            // The text is passed untrimmed, so a name made only of spaces passes the empty check.
            String pass = UserPass.getText().toString();
            String userName = UserName.getText().toString();
            String userPhone = UserPhone.getText().toString();
            ValidateUserInput(userName,userPhone,pass);
        }
        if (view == USER_GUIDE){
            Show_Dialog();
        }else if (view == TERMS_CONDITION){
            TERMS_Dialog();
        }
    } catch (Exception e) {
        Log.i(TAG, "onClick: "+e.getMessage());
          ErrorCode = "CE010";
          DbManager.getInstance(getBaseContext()).insertCatchLog(TAG,
                  ErrorCode,e.getMessage()+" Line : "+ AppConst.stackTraceDetails(e.getStackTrace()));
          AppConst.getInstance(CreateAccount.this).ShowErrorToast(ErrorCode);
      }
    }

    /**
     * Returns true only when an active network exists and reports itself connected. A null
     * NetworkInfo (no network) or any exception gives false.
     */
    public boolean checkNetworkConnection(){
      try {
        ConnectivityManager conn = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conn.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    } catch (Exception e) {
        Log.i(TAG, "checkNetworkConnection: "+e.getMessage());
          ErrorCode = "CE011";
          DbManager.getInstance(getBaseContext()).insertCatchLog(TAG,
                  ErrorCode,e.getMessage()+" Line : "+ AppConst.stackTraceDetails(e.getStackTrace()));
          AppConst.getInstance(CreateAccount.this).ShowErrorToast(ErrorCode);
      }
        return false;
    }
    /**
     * Reads the stored registration token
     */
    private String getTokent(){
        // Returns "" both when no token was saved and when reading fails (CE012), so the request
        // is still sent with an empty Token.
        try {
            pref = getApplication().getSharedPreferences(PREF_NAME, PRIVATE_MODE);
            return pref.getString(REG_TOKEN, "");
        } catch (Exception e) {
            Log.i(TAG, "getTokent: "+e.getMessage());
            ErrorCode = "CE012";
            DbManager.getInstance(getBaseContext()).insertCatchLog(TAG,
                    ErrorCode,e.getMessage()+" Line : "+ AppConst.stackTraceDetails(e.getStackTrace()));
            AppConst.getInstance(CreateAccount.this).ShowErrorToast(ErrorCode);
        }
        return "";
    }

    /**
     * Checks the fields in order and stops at the first failure, so only that EditText shows an
     * error. The phone must be exactly 10 characters: 9 or 11 characters set phone__error, and
     * digits are not checked here. When every field passes and a network is available, it shows a
     * non-cancelable progress dialog and posts the form. Without a network it shows a toast and
     * sends nothing.
     */
    private void ValidateUserInput(String username,String phone,String pass){
      try {
          if (username.equals("")) {
              UserName.setError(getString(R.string.username_error));
          } else if (phone.length() < 10 || phone.length() > 10) {
              UserPhone.setError(getString(R.string.phone__error));
          } else if (pass.equals("")) {
              UserPass.setError(getString(R.string.pass_error));
          } else {
              dbManager = DbManager.getInstance(this);
              if (checkNetworkConnection() == true) {
                  progressDialog = new ProgressDialog(this);
                  progressDialog.setMessage(getString(R.string.p_wait));
                  progressDialog.setCancelable(false);
                  progressDialog.show();
                  String url = "https://203.0.113.10:2979/myschool_connect/teachers/app-CheckAccount2.php";
                  // Volley runs this listener on the main thread. The reply's "status" selects the
                  // branch: STATUS_OK stores the data, STATUS_NOT_FOUND shows a dialog, and any
                  // other value only closes the progress dialog.
                  StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                      @Override
                      public void onResponse(String response) {
                          try {
                              JSONObject reply = new JSONObject(response);
                              String Status = reply.getString("status");
                              if (Status.equals("STATUS_OK")) {
                                  // Every value is read as a string and declared final so the
                                  // anonymous AsyncTask can capture it. A missing key throws
                                  // JSONException here, before anything is saved, and is reported
                                  // as CE016 with the progress dialog closed.
                                  JSONObject serverResponse = reply.getJSONObject("ServerResponse");
                                  final JSONArray Subclasses = reply.getJSONArray("Subclasses");
                                  final JSONArray Schools = reply.getJSONArray("Schools");
                                  final String UserID = serverResponse.getString("UserID");
                                  final String StaffID = serverResponse.getString("StaffID");
                                  final String StaffName = serverResponse.getString("StaffName");
                                  final String StaffPhone = serverResponse.getString("StaffPhone");
                                  final String LoginName = serverResponse.getString("LoginName");
                                  final String UserPassword = serverResponse.getString("UserPassword");
                                  final String DbName = serverResponse.getString("DbName");
                                  final String SchoolID = serverResponse.getString("SchoolID");
                                  final String OrgName = serverResponse.getString("OrgName");
                                  final String org_ID = serverResponse.getString("org_ID");
                                  final String Address = serverResponse.getString("Address");
                                  final String Attendence = serverResponse.getString("Attendence");
                                  final String Results = serverResponse.getString("Results");
                                  final String DailyBook = serverResponse.getString("DailyBook");
                                  final String Behavior = serverResponse.getString("Behavior");
                                  final String WeekStartDay = serverResponse.getString("WeekStartDay");
                                  final String WeekEndDay = serverResponse.getString("WeekEndDay");
                                  final String ActiveYear = serverResponse.getString("ActiveYear");
                                  // The database writes run on a background thread, and
                                  // onPostExecute returns to the main thread to navigate. The lint
                                  // suppression covers the task's implicit reference to the
                                  // activity.
                                  @SuppressLint("StaticFieldLeak") AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                                      @Override
                                      protected Void doInBackground(Void... voids) {
                                          try {
                                              // Numeric fields arrive as strings and are parsed
                                              // here. The account row is written before the
                                              // schools and subclasses that follow.
                                              dbManager.CraeteAccount(0, StaffName, StaffPhone,
                                                      LoginName, UserPassword, DbName, Integer.parseInt(StaffID),
                                                      Integer.parseInt(SchoolID), Integer.parseInt(UserID),
                                                      OrgName, Address, Integer.parseInt(Attendence), Integer.parseInt
                                                              (Results),Integer.parseInt
                                                              (DailyBook), Integer.parseInt(Behavior), Integer.parseInt(WeekStartDay), Integer.parseInt(WeekEndDay), Integer.parseInt(ActiveYear));
                                              // Schools and then subclasses are inserted one by
                                              // one. A JSONException stops the remaining inserts,
                                              // but rows already written stay in the database.
                                              for (int i = 0; i < Schools.length(); i++) {
                                                  JSONObject school = (JSONObject) Schools.get(i);
                                                  dbManager.insertSchools(Integer.parseInt(school.getString("SchoolID")), school.getString("SchoolName"));
                                              }
                                              for (int i = 0; i < Subclasses.length(); i++) {
                                                  JSONObject subClass = (JSONObject) Subclasses.get(i);
                                                  dbManager.insertSubClasses(Integer.parseInt(subClass.getString("SubClassID"))
                                                          , subClass.getString("SubClassName")
                                                          , Integer.parseInt(subClass.getString("SchoolID"))
                                                          , Integer.parseInt(subClass.getString("ClassID")));
                                              }
                                          } catch (JSONException e) {

                                              e.printStackTrace();
                                              Log.i(TAG, "doInBackground: "+e.getMessage());
                                              ErrorCode = "CE013";
                                              DbManager.getInstance(getBaseContext()).insertCatchLog(TAG,
                                                      ErrorCode,e.getMessage()+" Line : "+ AppConst.stackTraceDetails(e.getStackTrace()));
                                              // Toasts need the main thread, so this background
                                              // method posts the error toast with runOnUiThread.
                                              runOnUiThread(() -> AppConst.getInstance(CreateAccount.this).ShowErrorToast(ErrorCode));
                                              }
                                              return null;
                                          }

                                          @Override
                                          protected void onPostExecute(Void aVoid) {
                                              super.onPostExecute(aVoid);
                                              try {
                                                  // Runs on the main thread after doInBackground
                                                  // returns, whether or not every insert completed.
                                                  progressDialog.dismiss();
                                                  pUtil.SetOrgID(org_ID);
                                                  // Fetch the teacher's data in the background
                                                  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                                      // On API 24+ the fetch is a JobScheduler job that
                                                      // requires any network, and its extras must be a
                                                      // PersistableBundle. The fixed id 174 means a later
                                                      // schedule call replaces a pending job with the same
                                                      // id.
                                                      ComponentName componentName = new ComponentName(CreateAccount.this
                                                              , GetMobileDataJobService.class);
                                                      PersistableBundle bundle = new PersistableBundle();
                                                      bundle.putString("db_name", DbName);
                                                      bundle.putString("staffID", StaffID);
                                                      bundle.putInt("fromActivation", 1);
                                                      JobInfo.Builder builder = new JobInfo.Builder(174, componentName);
                                                      builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
                                                      builder.setExtras(bundle);
                                                      jobInfo = builder.build();
                                                      jobScheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
                                                      jobScheduler.schedule(jobInfo);
                                                  } else {
                                                      // Below API 24, the same three extras (db_name,
                                                      // staffID, fromActivation=1) go to a started service
                                                      // instead.
                                                      Intent serviceIntent = new Intent(CreateAccount.this, GetMobileService.class);
                                                      serviceIntent.putExtra("db_name", DbName);
                                                      serviceIntent.putExtra("staffID", StaffID);
                                                      serviceIntent.putExtra("fromActivation", 1);
                                                      startService(serviceIntent);
                                                  }
                                              }catch (Exception e){
                                                  Log.i(TAG, "onPostExecute: "+e.getMessage());
                                                  ErrorCode = "CE014";
                                                  DbManager.getInstance(getBaseContext()).insertCatchLog(TAG,
                                                          ErrorCode,e.getMessage()+" Line : "+ AppConst.stackTraceDetails(e.getStackTrace()));
                                                  AppConst.getInstance(CreateAccount.this).ShowErrorToast(ErrorCode);
                                                }
                                                try {
                                                    // Only the first subclass is inspected. If its
                                                    // SubClassID, SchoolID or ClassID is "0", a dialog
                                                    // titled with the staff name appears, and OK leads
                                                    // to Login; otherwise Login opens directly. An empty
                                                    // Subclasses array makes getJSONObject(0) throw;
                                                    // this is logged as CE015 and the activity stays
                                                    // open.
                                                    if (Subclasses.getJSONObject(0).getString("SubClassID").equals("0")
                                                            || Subclasses.getJSONObject(0).getString("SchoolID").equals("0")
                                                            || Subclasses.getJSONObject(0).getString("ClassID").equals("0")) {
                                                        progressDialog.dismiss();
                                                        AlertDialog.Builder builder = new AlertDialog.Builder(CreateAccount.this);
                                                        builder.setTitle(StaffName);
                                                        builder.setMessage(getString(R.string.not_guide_error));
                                                        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                dialog.dismiss();
                                                                Intent MoveTOLogin = new Intent(CreateAccount.this, Login.class);
                                                                startActivity(MoveTOLogin);
                                                                // finish() removes this screen, so pressing back
                                                                // from Login does not return to registration.
                                                                finish();
                                                            }
                                                        });
                                                        builder.create().show();
                                                    } else {
                                                        progressDialog.dismiss();
                                                        Intent MoveTOLogin = new Intent(CreateAccount.this, Login.class);
                                                        startActivity(MoveTOLogin);
                                                        finish();
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                    Log.i(TAG, "onPostExecute: "+e.getMessage());
                                                    ErrorCode = "CE015";
                                                    DbManager.getInstance(getBaseContext()).insertCatchLog(TAG,
                                                            ErrorCode,e.getMessage()+" Line : "+ AppConst.stackTraceDetails(e.getStackTrace()));
                                                    AppConst.getInstance(CreateAccount.this).ShowErrorToast(ErrorCode);
                                                }
                                            }
                                        };
                                        task.execute();
                                    } else if (Status.equals("STATUS_NOT_FOUND")) {
                                        progressDialog.dismiss();
                                        AlertDialog.Builder builder = new AlertDialog.Builder(CreateAccount.this);
                                        builder.setTitle(getString(R.string.attantion));
                                        builder.setMessage(getString(R.string.not_teacher_error));
                                        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                        builder.create().show();
                                    } else {
                                        progressDialog.dismiss();
                                    }
                                } catch (JSONException e) {
                                    Log.i(TAG, "onResponse: " + e.getMessage());
                                    ErrorCode = "CE016";
                                    DbManager.getInstance(getBaseContext()).insertCatchLog(TAG,
                                            ErrorCode, e.getMessage() + " Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
                                    AppConst.getInstance(CreateAccount.this).ShowErrorToast(ErrorCode);
                                    progressDialog.dismiss();
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    Log.i(TAG, "onResponse: " + e.getMessage());
                                    ErrorCode = "CE017";
                                    DbManager.getInstance(getBaseContext()).insertCatchLog(TAG,
                                            ErrorCode, e.getMessage() + " Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
                                    AppConst.getInstance(CreateAccount.this).ShowErrorToast(ErrorCode);
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                try {
                                    // A network or server failure, including a timeout after the
                                    // retries, closes the progress dialog and shows a toast; no
                                    // data is stored.
                                    progressDialog.dismiss();
                                    Toast.makeText(CreateAccount.this, "مشكلة في الشبكة أرجو المحاولة لاحقاً", Toast.LENGTH_SHORT).show();
                                } catch (Exception e) {
                                    Log.i(TAG, "onErrorResponse: " + e.getMessage());
                                    ErrorCode = "CE018";
                                    DbManager.getInstance(getBaseContext()).insertCatchLog(TAG,
                                            ErrorCode, e.getMessage() + " Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
                                    AppConst.getInstance(CreateAccount.this).ShowErrorToast(ErrorCode);
                                }
                            }
                        }) {
                            @Override
                            protected Map<String, String> getParams() throws AuthFailureError {
                                Map<String, String> data = new HashMap<>();
                                try {
                                    data.put("phone_no", phone.substring(1, phone.length()));
                                    data.put("LoginName", username);
                                    data.put("UserPass", pass);
                                    data.put("Token", getTokent());
                                    data.put("AppType", "1");
                                }catch (Exception e){
                                    Log.i(TAG, "getParams: "+e.getMessage());
                                    ErrorCode = "CE019";
                                    DbManager.getInstance(getBaseContext()).insertCatchLog(TAG,
                                            ErrorCode,e.getMessage()+" Line : "+ AppConst.stackTraceDetails(e.getStackTrace()));
                                    AppConst.getInstance(CreateAccount.this).ShowErrorToast(ErrorCode);
                                }
                                return data;
                            }
                        };
                        // Sets a 10,000 ms timeout per attempt, with Volley's default retry count
                        // and backoff multiplier.
                        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                        // Adds the request to the app-wide queue from MySingleton. The call
                        // returns at once, and the listeners above run when the reply or error
                        // arrives.
                        MySingleton.getmInstance(this).addToRequestQueue(stringRequest);
                    } else {
                        Toast.makeText(CreateAccount.this, "لايوجد إتصال بالانترنت ", Toast.LENGTH_SHORT).show();
                    }
                }
            }


        catch (Exception e) {
          Log.i(TAG, "ValidateUserInput: "+e.getMessage());
          ErrorCode = "CE020";
          DbManager.getInstance(getBaseContext()).insertCatchLog(TAG,
                  ErrorCode,e.getMessage()+" Line : "+ AppConst.stackTraceDetails(e.getStackTrace()));
          AppConst.getInstance(CreateAccount.this).ShowErrorToast(ErrorCode);
          }

    }
    /**
     * Returns the stored code, "ar" when nothing was saved, or "" if reading fails (CE021);
     * onStart treats "" as the non-English case.
     */
    private String getLocal(){
      try {
        SharedPreferences prefs = getSharedPreferences("Language", MODE_PRIVATE);
        return prefs.getString("My_Lang", "ar");
    } catch (Exception e) {
        Log.i(TAG, "getLocal: "+e.getMessage());
          ErrorCode = "CE021";
          DbManager.getInstance(getBaseContext()).insertCatchLog(TAG,
                  ErrorCode,e.getMessage()+" Line : "+ AppConst.stackTraceDetails(e.getStackTrace()));
          AppConst.getInstance(CreateAccount.this).ShowErrorToast(ErrorCode);
      }
        return "";
    }
}
