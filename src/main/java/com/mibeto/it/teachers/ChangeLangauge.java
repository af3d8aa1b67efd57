/*
 * Lets the user switch the app between Arabic and English. onCreate reads the saved language code
 * from the "Language" preferences file to pick the logo and check the matching radio button.
 * Clicking either row saves the new code through setLocal, applies it again through LoadLocal and
 * recreates the activity so resources reload under the new locale. The body of each method is
 * wrapped in a try/catch that logs the exception, records it through DbManager.insertCatchLog
 * under a per-method code kept in the static ErrorCode, and shows an error toast.
 */
package com.mibeto.it.teachers;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.mibeto.Uitlity.AppConst;

import java.util.Locale;

public class ChangeLangauge extends AppCompatActivity implements View.OnClickListener {
    /**
     * The two rows are the click targets. onClick tells them apart by comparing the clicked view
     * with these references by identity, not by id.
     */
    LinearLayout Ar,En;
    ImageView LogoImage;
    Toolbar toolbar;

    static final String TAG = "ChangeLangauge";
    /**
     * Each catch block overwrites this static value before logging and showing the toast, so it is
     * shared by all instances and only reflects the most recent failure.
     */
    static String ErrorCode="CE00";
    DbManager dbManager;
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    /**
     * Passed as the mode to getSharedPreferences. The value 0 is the same as Context.MODE_PRIVATE.
     */
    int PRIVATE_MODE = 0;

    // Shared pref file name
    private static final String PREF_NAME = "myschool_Tec";

    // All Shared Preferences Keys
    private static final String IS_LOGIN = "is_login";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_change_langauge);
            Ar = (LinearLayout) findViewById(R.id.arabic_lang);
            En = (LinearLayout) findViewById(R.id.english_lang);
            LogoImage = (ImageView) findViewById(R.id.LogoImage);
            toolbar = (Toolbar) findViewById(R.id.anim_toolbar);
            setSupportActionBar(toolbar);
            // getSupportActionBar only returns the toolbar after setSupportActionBar has run, so
            // these calls must stay in this order.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("");
            dbManager = DbManager.getInstance(this);
            // getLocal falls back to "ar" when nothing is saved and returns "" if reading fails.
            // With "", the Arabic logo branch below is taken and neither radio button is checked.
            String LngName = getLocal();
            if (LngName.equals("en")) {
                LogoImage.setImageResource(R.drawable.myschool_logo_en);
            } else {
                LogoImage.setImageResource(R.drawable.tool_log_bar);
            }

            // Only the codes "ar" and "en" check a button. Any other stored value leaves both
            // buttons unchecked.
            if (LngName.equals("ar")) {
                RadioButton Arbic = (RadioButton) findViewById(R.id.arabic_radio_button);
                Arbic.setChecked(true);
            } else if (LngName.equals("en")) {
                RadioButton English = (RadioButton) findViewById(R.id.english_radio_button);
                English.setChecked(true);
            }

            Ar.setOnClickListener(this);
            En.setOnClickListener(this);
        }
        catch (Exception ex)
        {
            Log.i(TAG, "onCreate: "+ex.getMessage());
            ErrorCode="CE01";
            DbManager.getInstance(getBaseContext()).insertCatchLog(TAG,ErrorCode,ex.getMessage()+" Line : " + AppConst.stackTraceDetails(ex.getStackTrace()));
            AppConst.getInstance(this).ShowErrorToast(ErrorCode);
        }

    }

    @Override
    public void onClick(View v) {
        try {
            if (v == Ar) {
                // The Arabic button gets checked and the English one cleared.
                RadioButton Arbic = (RadioButton) findViewById(R.id.arabic_radio_button);
                RadioButton English = (RadioButton) findViewById(R.id.english_radio_button);
                English.setChecked(false);
                Arbic.setChecked(true);
                // setLocal saves the code and updates the configuration. LoadLocal then reads it
                // back and applies it again. recreate rebuilds the activity, so onCreate checks
                // the button again from the saved value.
                setLocal("ar");
                LoadLocal();
                recreate();
            } else if (v == En) {
                RadioButton English = (RadioButton) findViewById(R.id.english_radio_button);
                RadioButton Arbic = (RadioButton) findViewById(R.id.arabic_radio_button);
                Arbic.setChecked(false);
                English.setChecked(true);
                setLocal("en");
                LoadLocal();
                recreate();
            }
        }
        catch (Exception ex)
        {
            Log.i(TAG, "onClick: "+ex.getMessage());
            ErrorCode="CE02";
            DbManager.getInstance(getBaseContext()).insertCatchLog(TAG,ErrorCode,ex.getMessage()+" Line : " + AppConst.stackTraceDetails(ex.getStackTrace()));
            AppConst.getInstance(this).ShowErrorToast(ErrorCode);
        }
    }

    /**
     * Returns epoch milliseconds, or 0 if the call throws.
     */
    private long getCurrentTimeStamp(){
        long CurrenimeStamp = 0;
        try
        {
            CurrenimeStamp  = System.currentTimeMillis();
        }

        catch (Exception ex)
        {
            Log.i(TAG, "getCurrentTimeStamp: "+ex.getMessage());
            ErrorCode="CE03";
            DbManager.getInstance(getBaseContext()).insertCatchLog(TAG,ErrorCode,ex.getMessage()+" Line : " + AppConst.stackTraceDetails(ex.getStackTrace()));
            AppConst.getInstance(this).ShowErrorToast(ErrorCode);

        }
        return CurrenimeStamp;
    }

    protected void onRestart(){
        try
        {
            LastLogin lastLogin = new LastLogin(this);
            // When CheckLastLogin returns true, the whole session file is cleared. Login is then
            // started with NEW_TASK and CLEAR_TASK, which removes this activity and the rest of
            // the back stack. super.onRestart still runs afterwards on every path.
            if(lastLogin.CheckLastLogin()) {
                pref = this.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
                editor = pref.edit();
                editor.clear();
                editor.apply();
                Intent intent = new Intent(this, Login.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        }
        catch (Exception ex)
        {
            Log.i(TAG, "onRestart: "+ex.getMessage());
            ErrorCode="CE04";
            DbManager.getInstance(getBaseContext()).insertCatchLog(TAG,ErrorCode,ex.getMessage()+" Line : " + AppConst.stackTraceDetails(ex.getStackTrace()));
            AppConst.getInstance(this).ShowErrorToast(ErrorCode);

        }
        super.onRestart();

    }

    @Override
    protected void onPause()
    {
        try
        {
            // Saves the moment of pausing as decimal epoch milliseconds, passing 1 as the first
            // argument. If getCurrentTimeStamp failed, the string saved is "0".
            dbManager.updateAccountLoginDate(1, String.valueOf(getCurrentTimeStamp()));
        }
        catch (Exception ex)
        {
            Log.i(TAG, "onPause: "+ex.getMessage());
            ErrorCode="CE05";
            DbManager.getInstance(getBaseContext()).insertCatchLog(TAG,ErrorCode,ex.getMessage()+" Line : " + AppConst.stackTraceDetails(ex.getStackTrace()));
            AppConst.getInstance(this).ShowErrorToast(ErrorCode);

        }
        super.onPause();
        Log.i("onPause","onPause");
    }

    /**
     * Sets the locale as the JVM default and on the base context's resources, then saves the code
     * under "My_Lang". apply() writes to disk in the background, but the in-memory value is
     * visible at once. LoadLocal depends on that when it reads the code right after this call.
     */
    private void setLocal(String lang) {
        try
        {
            Locale locale = new Locale(lang);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
            SharedPreferences.Editor editor = getSharedPreferences("Language", MODE_PRIVATE).edit();
            editor.putString("My_Lang", lang);
            editor.apply();
        }
        catch (Exception ex)
        {
            Log.i(TAG, "setLocal: "+ex.getMessage());
            ErrorCode="CE06";
            DbManager.getInstance(getBaseContext()).insertCatchLog(TAG,ErrorCode,ex.getMessage()+" Line : " + AppConst.stackTraceDetails(ex.getStackTrace()));
            AppConst.getInstance(this).ShowErrorToast(ErrorCode);
        }
    }

    private void LoadLocal() {
        try
        {
            SharedPreferences pref = getSharedPreferences("Language", MODE_PRIVATE);
            // Defaults to "ar", so on a first run with no saved choice the locale applied is
            // Arabic.
            String language = pref.getString("My_Lang", "ar");
            setLocal(language);
        }
        catch (Exception ex)
        {
            Log.i(TAG, "LoadLocal: "+ex.getMessage());
            ErrorCode="CE07";
            DbManager.getInstance(getBaseContext()).insertCatchLog(TAG,ErrorCode,ex.getMessage()+" Line : " + AppConst.stackTraceDetails(ex.getStackTrace()));
            AppConst.getInstance(this).ShowErrorToast(ErrorCode);
        }

    }

    private String getLocal() {
        try
        {
            SharedPreferences pref = getSharedPreferences("Language", MODE_PRIVATE);
            return pref.getString("My_Lang", "ar");
        }
        catch (Exception ex)
        {
            Log.i(TAG, "getLocal: "+ex.getMessage());
            ErrorCode="CE08";
            DbManager.getInstance(getBaseContext()).insertCatchLog(TAG,ErrorCode,ex.getMessage()+" Line : " + AppConst.stackTraceDetails(ex.getStackTrace()));
            AppConst.getInstance(this).ShowErrorToast(ErrorCode);
            // An empty string is returned instead of null, so callers can call equals on the
            // result without a null check.
            return "";
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        try
        {
            // The toolbar's up arrow explicitly starts MainActivity and finishes this activity, so
            // it does not use the platform's parent navigation. Other menu items go to the default
            // handling.
            if (item.getItemId() == android.R.id.home) {
                startActivity(new Intent(ChangeLangauge.this, MainActivity.class));
                finish();
                return true;
            } else {
                return super.onOptionsItemSelected(item);
            }
        }
        catch (Exception ex)
        {
            Log.i(TAG, "onOptionsItemSelected: "+ex.getMessage());
            ErrorCode="CE09";
            DbManager.getInstance(getBaseContext()).insertCatchLog(TAG,ErrorCode,ex.getMessage()+" Line : " + AppConst.stackTraceDetails(ex.getStackTrace()));
            AppConst.getInstance(this).ShowErrorToast(ErrorCode);
            return false;
        }


    }

    @Override
    public void onBackPressed()
    {
        try
        {
            // Back opens MainActivity and finishes this screen. super.onBackPressed is still
            // called after the try/catch, even when the intent fails.
            startActivity(new Intent(ChangeLangauge.this, MainActivity.class));
            finish();
        }
        catch (Exception ex)
        {
            Log.i(TAG, "onBackPressed: "+ex.getMessage());
            ErrorCode="CE01";
            DbManager.getInstance(getBaseContext()).insertCatchLog(TAG,ErrorCode,ex.getMessage()+" Line : " + AppConst.stackTraceDetails(ex.getStackTrace()));
            AppConst.getInstance(this).ShowErrorToast(ErrorCode);
        }
        super.onBackPressed();
    }
}
