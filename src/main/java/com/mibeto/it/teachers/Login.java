/*
 * Login screen for the single locally stored account. onCreate loads the account row and prefills
 * the user name, onStart picks the logo from the saved language, and the continue button refreshes
 * the account data and validates the form before a worker thread checks the MD5 hex hash of the
 * password through DbManager. A match stamps the login time, writes the session flag and phone to
 * the preferences file that MyJobServiceExecuter also reads, and opens MainActivity; the
 * forgot-password link only shows an informational dialog. Each method catches its own failures,
 * logs them with its own error code and shows that code in a toast.
 */
package com.mibeto.it.teachers;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.mibeto.Uitlity.AppConst;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Login extends AppCompatActivity implements View.OnClickListener {
    DbManager dbManager;
    EditText UserName;
    EditText UserPass;
    TextView countinue_btn;
    TextView Forget_Password;
    ImageView LogoImage;
    /**
     * Filled from the first account row in onCreate and again in setData; Login_Name is the only
     * user name ValidateUserInput accepts, and Phone_No is what createLoginSession stores.
     */
    String Login_Name, Phone_No, DbName, login_name;
    int PRIVATE_MODE = 0;
    private static final String IS_LOGIN = "is_login";
    public static final String KEY_PHONE = "phone";
    /**
     * Same preferences file name as in MyJobServiceExecuter, so the session written here and the
     * token state read there live in one file.
     */
    private static final String PREF_NAME = "myschool_Tec";
    private static final String KEY_NAME = "fname";
    public static final String KEY_PASS = "pass";
    Toolbar toolbar;
    AlertDialog alertDialog;
    SharedPreferences pref;
    SharedPreferences.Editor editor;

    /**
     * Language code set in onStart; ShowDailog reads it, so the dialog relies on onStart having
     * run first.
     */
    String ln;
    static final String TAG = "Login";
    static String ErrorCode = "CE00";

    ProgressDialog progressDialog;
    /**
     * Created in onCreate on the main thread, so runnables posted to it from the login worker
     * thread run their UI work there.
     */
    Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try{
            setContentView(R.layout.activity_login);

            toolbar = (Toolbar) findViewById(R.id.anim_toolbar);
            setSupportActionBar(toolbar);
            // Clears the action bar title so the toolbar shows only its own layout content.
            getSupportActionBar().setTitle("");
            // Hooks
            UserName = (EditText) findViewById(R.id.UserName);
            UserPass = (EditText) findViewById(R.id.UserPass);
            countinue_btn = (TextView) findViewById(R.id.countinue_btn);
            Forget_Password = (TextView) findViewById(R.id.Forget_Password);
            LogoImage = (ImageView) findViewById(R.id.LogoImage);

            // Both clickable views share onClick, which tells them apart by comparing the view
            // reference.
            countinue_btn.setOnClickListener(this);

            dbManager = DbManager.getInstance(this);

            handler = new Handler();

            // Only the first row is used; when there is none the fields stay null and the user
            // name box is left empty.
            Cursor UserCursor = dbManager.getAccount();
            if (UserCursor != null && UserCursor.getCount() > 0) {
                UserCursor.moveToFirst();
                Login_Name = UserCursor.getString(UserCursor.getColumnIndex("login_name"));
                Phone_No = UserCursor.getString(UserCursor.getColumnIndex("phone"));
                DbName = UserCursor.getString(UserCursor.getColumnIndex("DbName"));
                login_name = UserCursor.getString(UserCursor.getColumnIndex("login_name"));
            }

            // Set Username
            UserName.setText(Login_Name);
            Forget_Password.setOnClickListener(this);

        }catch (Exception e){
            Log.i(TAG, "onCreate: "+e.getMessage());

            // Every catch in this class follows this pattern: store the method's own code in the
            // static ErrorCode, log it with the stack details, then show it in a toast.
            Login.ErrorCode = "CE01";
            DbManager.getInstance(getBaseContext()).insertCatchLog(

                    TAG,
                    ErrorCode,
                    e.getMessage()+" Line : "+AppConst.stackTraceDetails(e.getStackTrace())
            );

            AppConst.getInstance(this).ShowErrorToast(ErrorCode);
        }
    }

    @Override
    protected void onStart() {

        try{
            // Defaults to "ar" when nothing is saved; any value other than "en", including the
            // empty string returned on failure, selects the other logo.
            ln = getLocal();
            if(ln.equals("en")){
                LogoImage.setImageResource(R.drawable.myschool_logo_en);
            }else{
                LogoImage.setImageResource(R.drawable.tool_log_bar);
            }
        }catch (Exception e){
            Log.i(TAG, "onStart: "+e.getMessage());

            Login.ErrorCode = "CE02";
            DbManager.getInstance(getBaseContext()).insertCatchLog(

                    TAG,
                    ErrorCode,
                    e.getMessage()+" Line : "+AppConst.stackTraceDetails(e.getStackTrace())
            );

            AppConst.getInstance(this).ShowErrorToast(ErrorCode);
        }

        super.onStart();
    }

    private String getLocal() {
        try{
            SharedPreferences prefs = getSharedPreferences("Language", MODE_PRIVATE);
            return prefs.getString("My_Lang", "ar");
        }catch (Exception e){
            Log.i(TAG, "getLocal: "+e.getMessage());

            Login.ErrorCode = "CE03";
            DbManager.getInstance(getBaseContext()).insertCatchLog(

                    TAG,
                    ErrorCode,
                    e.getMessage()+" Line : "+AppConst.stackTraceDetails(e.getStackTrace())
            );

            AppConst.getInstance(this).ShowErrorToast(ErrorCode);


            return "";
        }
    }

    @Override
    public void onClick(View v) {
        try {
            if (v == countinue_btn) {
                // Reloads the account first so the comparison in ValidateUserInput uses the
                // currently stored user name rather than the one read in onCreate.
                setData();
                String UserPassword = UserPass.getText().toString().trim();
                String UserNameInput = UserName.getText().toString().trim();

                // Password goes first, matching the parameter order of ValidateUserInput; trimming
                // makes input of only spaces count as empty.
                ValidateUserInput(UserPassword, UserNameInput);

            } else if (v == Forget_Password) {
                ShowDailog();
            }
        }catch (Exception e){

            Log.i(TAG, "onClick: "+e.getMessage());

            Login.ErrorCode = "CE04";
            DbManager.getInstance(getBaseContext()).insertCatchLog(

                    TAG,
                    ErrorCode,
                    e.getMessage()+" Line : "+AppConst.stackTraceDetails(e.getStackTrace())
            );
            AppConst.getInstance(this).ShowErrorToast(ErrorCode);

        }
    }


    private long getCurrentTimeStamp(){
        try {
            return System.currentTimeMillis();
        }catch (Exception e){

            Log.i(TAG, "getCurrentTimeStamp: "+e.getMessage());

            Login.ErrorCode = "CE05";
            DbManager.getInstance(getBaseContext()).insertCatchLog(

                    TAG,
                    ErrorCode,
                    e.getMessage()+" Line : "+AppConst.stackTraceDetails(e.getStackTrace())
            );

            AppConst.getInstance(this).ShowErrorToast(ErrorCode);

            return 0;
        }
    }

    /**
     * True only when an active network exists and reports itself connected; false also when the
     * lookup throws.
     */
    public boolean checkNetworkConnection() {
        try{
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        }catch (Exception e){
            Log.i(TAG, "checkNetworkConnection: "+e.getMessage());

            Login.ErrorCode = "CE06";
            DbManager.getInstance(getBaseContext()).insertCatchLog(

                    TAG,
                    ErrorCode,
                    e.getMessage()+" Line : "+AppConst.stackTraceDetails(e.getStackTrace())
            );

            AppConst.getInstance(this).ShowErrorToast(ErrorCode);

            return false;
        }
    }

    private void setData() {
        try {
            Cursor UserCursor = dbManager.getAccount();
            if (UserCursor != null && UserCursor.getCount() > 0) {
                UserCursor.moveToFirst();

                Login_Name = UserCursor.getString(UserCursor.getColumnIndex("login_name"));
                Phone_No = UserCursor.getString(UserCursor.getColumnIndex("phone"));
                DbName = UserCursor.getString(UserCursor.getColumnIndex("DbName"));
                login_name = UserCursor.getString(UserCursor.getColumnIndex("login_name"));
            }
        }catch (Exception e){
            Log.i(TAG, "setData: "+e.getMessage());

            Login.ErrorCode = "CE07";
            DbManager.getInstance(getBaseContext()).insertCatchLog(

                    TAG,
                    ErrorCode,
                    e.getMessage()+" Line : "+AppConst.stackTraceDetails(e.getStackTrace())
            );

            AppConst.getInstance(this).ShowErrorToast(ErrorCode);

        }
    }

    private void ValidateUserInput(String pass, String userName) {

        try {


            // Checks run in order and stop at the first failure: empty name, name not exactly
            // equal (case-sensitive) to the stored login_name, then empty password; each marks the
            // offending field with an error.
            if (userName.equals("")) {
                UserName.setError(getString(R.string.username_error));
            } else if (!userName.equals(Login_Name)) {
                UserName.setError(getString(R.string.username_not_valid));
            } else if (pass.equals("")) {
                UserPass.setError(getString(R.string.pass_error));
            } else {
                // Hashing and the DbManager lookup run off the main thread, and only the hash,
                // never the typed password, is handed to AuthenticateUser.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Cursor passCursor = dbManager.AuthenticateUser(encryptMd5(pass));
                            // Any returned row counts as a successful match.
                            if (passCursor != null && passCursor.getCount() > 0) {
                                passCursor.moveToFirst();
                                // Records the current epoch milliseconds as the login date of the
                                // account with id 1 before the session is created.
                                dbManager.updateAccountLoginDate(1, String.valueOf(getCurrentTimeStamp()));
                                createLoginSession();
                                Intent intent = new Intent(Login.this, MainActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

                                startActivity(intent);

                                // Finishing removes the login screen, so backing out of
                                // MainActivity does not return here.
                                finish();
                            } else {
                                // Toasts need the main thread, so the wrong-password message is
                                // posted through handler instead of shown from this worker.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(Login.this, getString(R.string.wrong_pass), Toast.LENGTH_LONG).show();
                                    }
                                });
                            }

                        }catch (Exception e){
                            Log.i(TAG, "run: "+e.getMessage());

                            Login.ErrorCode = "CE08";
                            DbManager.getInstance(getBaseContext()).insertCatchLog(

                                    TAG,
                                    ErrorCode,
                                    e.getMessage()+" Line : "+AppConst.stackTraceDetails(e.getStackTrace())
                            );
                            AppConst.getInstance(Login.this).ShowErrorToast(ErrorCode);



                        }
                    }
                });
                thread.start();

            }
        }catch (Exception e){
            Log.i(TAG, "ValidateUserInput: "+e.getMessage());

            Login.ErrorCode = "CE09";
            DbManager.getInstance(getBaseContext()).insertCatchLog(

                    TAG,
                    ErrorCode,
                    e.getMessage()+" Line : "+AppConst.stackTraceDetails(e.getStackTrace())
            );

            AppConst.getInstance(this).ShowErrorToast(ErrorCode);
        }

    }

    /**
     * Returns the MD5 digest as 32 lower-case hex characters: each byte is masked with 0xFF so
     * negative bytes are not sign-extended, and single digits are left-padded, e.g. byte -1 gives
     * "ff" and byte 10 gives "a", padded to "0a". The input is encoded with the platform default
     * charset, and an empty string is returned when MD5 is unavailable.
     */
    public String encryptMd5(String input) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(input.getBytes());
            byte[] digest = md5.digest();
            StringBuilder hexString = new StringBuilder();
            for (byte aDigest : digest) {
                String h = Integer.toHexString(0xFF & aDigest);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();

            Log.i(TAG, "encryptMd5: "+e.getMessage());

            Login.ErrorCode = "CE010";
            DbManager.getInstance(getBaseContext()).insertCatchLog(

                    TAG,
                    ErrorCode,
                    e.getMessage()+" Line : "+AppConst.stackTraceDetails(e.getStackTrace())
            );

            AppConst.getInstance(this).ShowErrorToast(ErrorCode);
        }
        return "";
    }


    public void createLoginSession() {

        try {
            pref = getSharedPreferences(PREF_NAME, PRIVATE_MODE);
            editor = pref.edit();

            // apply() writes in the background; the is_login flag and phone go to the myschool_Tec
            // file shared with MyJobServiceExecuter.
            editor.putBoolean(IS_LOGIN, true);
            editor.putString(KEY_PHONE, Phone_No);
            editor.apply();
        }catch (Exception e){
            Log.i(TAG, "createLoginSession: "+e.getMessage());

            Login.ErrorCode = "CE011";
            DbManager.getInstance(getBaseContext()).insertCatchLog(

                    TAG,
                    ErrorCode,
                    e.getMessage()+" Line : "+AppConst.stackTraceDetails(e.getStackTrace())
            );

            AppConst.getInstance(this).ShowErrorToast(ErrorCode);
        }
    }

    private void ShowDailog() {
        try{
            LayoutInflater layoutInflater = LayoutInflater.from(this);
            View view = layoutInflater.inflate(R.layout.forget_pass_dialog, null);

            ImageView logo = (ImageView) view.findViewById(R.id.logoD);
            TextView yes_btn = (TextView) view.findViewById(R.id.yes_btn);
            // The listener reads alertDialog only when clicked, which is after the assignment
            // below, so it dismisses the dialog shown here.
            yes_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });

            LogoImage = (ImageView) findViewById(R.id.LogoImage);
            // Uses the language read in onStart; the logo choice mirrors the one made for the main
            // screen.
            if(ln.equals("en")){
                logo.setImageResource(R.drawable.myschool_logo_en);
            }else{
                logo.setImageResource(R.drawable.tool_log_bar);
            }

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setView(view);
            // Not cancelable, so back presses and outside taps leave it open and the yes button is
            // the way to close it.
            alertDialogBuilder.setCancelable(false);
            alertDialog = alertDialogBuilder.create();
            alertDialog.show();
            // Widens the shown dialog to the full screen width while its height follows the
            // content.
            alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }catch (Exception e){
            Log.i(TAG, "ShowDailog: "+e.getMessage());

            Login.ErrorCode = "CE012";
            DbManager.getInstance(getBaseContext()).insertCatchLog(

                    TAG,
                    ErrorCode,
                    e.getMessage()+" Line : "+AppConst.stackTraceDetails(e.getStackTrace())
            );

            AppConst.getInstance(this).ShowErrorToast(ErrorCode);
        }
    }


}
