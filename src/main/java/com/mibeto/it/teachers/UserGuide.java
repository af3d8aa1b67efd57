/*
 * Shows a screen with three tappable views. Two of them open external pages with ACTION_VIEW, but
 * only when some app can handle the link. The third opens a share chooser with fixed text, started
 * from a worker thread. On pause it saves the current time through
 * DbManager.updateAccountLoginDate for record 1. On restart it asks LastLogin whether to sign the
 * user out, and if so clears the preference file and relaunches Login in a fresh task. Every catch
 * block logs the error, sets the static ErrorCode, writes a catch-log entry and shows an error
 * toast.
 */
package com.mibeto.it.teachers;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.mibeto.Uitlity.AppConst;

public class UserGuide extends AppCompatActivity implements View.OnClickListener {

    static final String TAG="UserGuide";
    static String ErrorCode="CE00";

    // Shared Preferences
    SharedPreferences pref;
    /**
     * Taken from pref only in onRestart, when the preferences are cleared.
     */
    SharedPreferences.Editor editor;
    private static final String PREF_NAME = "myschool_Tec";
    private static final String IS_LOGIN = "is_login";


    ImageView FaceBook;
    TextView Website, Share;
    DbManager dbManager;
    Toolbar toolbar;
    /**
     * 0 matches Context.MODE_PRIVATE, so the preference file is opened private to this app.
     */
    int PRIVATE_MODE = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_user_guide);
            toolbar = (Toolbar) findViewById(R.id.anim_toolbar);
            setSupportActionBar(toolbar);
            // An empty title hides the default label, while the up arrow stays enabled.
            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            FaceBook = (ImageView) findViewById(R.id.face_book);
            Website = (TextView) findViewById(R.id.website_robo);
            Share = (TextView) findViewById(R.id.share_app);
            // Held in a field so onPause can record the timestamp without looking the manager up
            // again.
            dbManager = DbManager.getInstance(UserGuide.this);
            FaceBook.setOnClickListener(UserGuide.this);
            Website.setOnClickListener(UserGuide.this);
            Share.setOnClickListener(UserGuide.this);
        } catch (Exception e) {
            Log.i(TAG, "onCreate: "+e.getMessage());
            ErrorCode="CE01";
            DbManager.getInstance(getBaseContext()).insertCatchLog(TAG,ErrorCode,e.getMessage()+" Line : "+AppConst.stackTraceDetails(e.getStackTrace()));
            AppConst.getInstance(UserGuide.this).ShowErrorToast(ErrorCode);
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // Compares references against the views stored in onCreate; a click from any other
            // view falls through and does nothing.
            if (v == FaceBook) {
                //link Face
                Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://www.facebook.com/examplepage"));
                // resolveActivity returns null when no installed app handles the URL, and then
                // startActivity is skipped, so no ActivityNotFoundException is thrown.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }
            } else if (v == Website) {
                //link website
                Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("http://company.example"));
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }
            } else if (v == Share) {

                //Share App to all
                ShareContent();
            }
        } catch (Exception e) {
            Log.i(TAG, "onClick: "+e.getMessage());
            ErrorCode="CE02";
            DbManager.getInstance(getBaseContext()).insertCatchLog(TAG,ErrorCode,e.getMessage()+" Line : "+AppConst.stackTraceDetails(e.getStackTrace()));
            AppConst.getInstance(UserGuide.this).ShowErrorToast(ErrorCode);
        }
    }




    /**
     * Returns epoch milliseconds; the catch path returns 0, which would then be saved as the login
     * time.
     */
    private long getCurrentTimeStamp() {
        try {
            return System.currentTimeMillis();
        } catch (Exception e) {
            Log.i(TAG, "getCurrentTimeStamp: "+e.getMessage());
            ErrorCode="CE03";
            DbManager.getInstance(getBaseContext()).insertCatchLog(TAG,ErrorCode,e.getMessage()+" Line : "+AppConst.stackTraceDetails(e.getStackTrace()));
            AppConst.getInstance(UserGuide.this).ShowErrorToast(ErrorCode);
        }
        return 0;
    }

    @Override
    protected void onPause() {
        try{
            // The time is saved as its decimal string, for example 1234567 ms becomes "1234567",
            // under account record 1.
            dbManager.updateAccountLoginDate(1, String.valueOf(getCurrentTimeStamp()));
        } catch (Exception e) {
            Log.i(TAG, "onPause: "+e.getMessage());
            ErrorCode="CE04";
            DbManager.getInstance(getBaseContext()).insertCatchLog(TAG,ErrorCode,e.getMessage()+" Line : "+AppConst.stackTraceDetails(e.getStackTrace()));
            AppConst.getInstance(UserGuide.this).ShowErrorToast(ErrorCode);
        }

        // super.onPause runs after the database write, so a failed write is logged and toasted
        // before the pause finishes.
        super.onPause();
        Log.i("onPause", "onPause");
    }

    @Override
    protected void onRestart() {
        try {
            // if the last login check fails, sign the user out
            LastLogin lastLogin = new LastLogin(UserGuide.this);
            // A true result means the user must sign in again; false leaves the session and this
            // screen as they are.
            if (lastLogin.CheckLastLogin()) {
                // empty all data at all shared preferences
                pref = getSharedPreferences(PREF_NAME, PRIVATE_MODE);
                editor = pref.edit();
                // Removes every key in this preference file, not only the login flag; apply writes
                // the change asynchronously.
                editor.clear();
                editor.apply();
                // back to login activity at first ...
                Intent intent = new Intent(UserGuide.this, Login.class);
                // CLEAR_TASK together with NEW_TASK drops the existing activities in the task, so
                // pressing back from Login cannot return here.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        } catch (Exception e) {
            Log.i(TAG, "onRestart: "+e.getMessage());
            ErrorCode="CE05";
            DbManager.getInstance(getBaseContext()).insertCatchLog(TAG,ErrorCode,e.getMessage()+" Line : "+AppConst.stackTraceDetails(e.getStackTrace()));
            AppConst.getInstance(UserGuide.this).ShowErrorToast(ErrorCode);
        }
        // super.onRestart is called only after the sign-out check and any Login launch have been
        // handled.
        super.onRestart();
    }

    /**
     * Builds a plain-text share intent with a fixed subject and message, then starts it through a
     * chooser with its own title, all on a new thread. A failure inside the thread is reported as
     * CE06, and a failure to start the thread as CE07.
     */
    private void ShareContent() {
        try {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "مدرستي");
                        shareIntent.putExtra(Intent.EXTRA_TEXT," قم بتحميل تطبيق نظام مدرستي ");
                        // createChooser makes the system show the app picker on every share,
                        // rather than reusing a saved default app.
                        startActivity(Intent.createChooser(shareIntent,"مشاركة "));
                    } catch (Exception e) {
                        Log.i(TAG, "run: "+e.getMessage());
                        ErrorCode="CE06";
                        DbManager.getInstance(getBaseContext()).insertCatchLog(TAG,ErrorCode,e.getMessage()+" Line : "+AppConst.stackTraceDetails(e.getStackTrace()));
                        AppConst.getInstance(UserGuide.this).ShowErrorToast(ErrorCode);
                    }
                }
            });
            thread.start();
        } catch (Exception e) {
            Log.i(TAG, "ShareContent: "+e.getMessage());
            ErrorCode="CE07";
            DbManager.getInstance(getBaseContext()).insertCatchLog(TAG,ErrorCode,e.getMessage()+" Line : "+AppConst.stackTraceDetails(e.getStackTrace()));
            AppConst.getInstance(UserGuide.this).ShowErrorToast(ErrorCode);
        }
    }

}
