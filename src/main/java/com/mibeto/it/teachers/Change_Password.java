/*
 * Checks the three fields in order (old password filled, new password filled, confirmation equal
 * to the new one) and marks only the first field that fails. It then looks up the MD5 of the old
 * password through AuthenticateUser. Only a match writes the MD5 of the new password and closes
 * the screen, and a miss marks the old field. Like the other screens, it stores the leave time on
 * pause and sends an expired session back to Login on restart.
 */
package com.mibeto.it.teachers;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.mibeto.Uitlity.AppConst;

import java.security.MessageDigest;

/**
 * Changes the local password: the current one must match the stored MD5 (as Login checks it), the new one, typed
 * twice, is stored as its MD5.
 */
public class Change_Password extends AppCompatActivity implements View.OnClickListener {
    static final String TAG = "Change_Password";
    static String ErrorCode = "CE00";
    /**
     * This names the login preferences that are cleared when onRestart finds the session expired.
     */
    private static final String PREF_NAME = "myschool_Tec";
    EditText OldPass, NewPass, ConfirmPass;
    ImageView LogoImage;
    DbManager dbManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_change_password);
            Toolbar toolbar = findViewById(R.id.anim_toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("");
            LogoImage = findViewById(R.id.LogoImage);
            OldPass = findViewById(R.id.OldPass);
            NewPass = findViewById(R.id.NewPass);
            ConfirmPass = findViewById(R.id.ConfirmPass);
            findViewById(R.id.save_btn).setOnClickListener(this);
            dbManager = DbManager.getInstance(this);
            // The logo follows the saved language. When no language is saved, "ar" is assumed and
            // the non-English logo is shown.
            if (getSharedPreferences("Language", MODE_PRIVATE).getString("My_Lang", "ar").equals("en")) {
                LogoImage.setImageResource(R.drawable.myschool_logo_en);
            } else {
                LogoImage.setImageResource(R.drawable.tool_log_bar);
            }
        } catch (Exception e) {
            Log.i(TAG, "onCreate: " + e.getMessage());
            ErrorCode = "CE01";
            DbManager.getInstance(getBaseContext()).insertCatchLog(TAG, ErrorCode, e.getMessage() + " Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
            AppConst.getInstance(this).ShowErrorToast(ErrorCode);
        }
    }

    @Override
    public void onClick(View v) {
        try {
            String oldPass = OldPass.getText().toString().trim();
            String newPass = NewPass.getText().toString().trim();
            // An empty old password is rejected before any hashing or database lookup.
            if (oldPass.equals("")) {
                OldPass.setError(getString(R.string.pass_error));
            } else if (newPass.equals("")) {
                NewPass.setError(getString(R.string.pass_error));
            } else if (!newPass.equals(ConfirmPass.getText().toString().trim())) {
                ConfirmPass.setError(getString(R.string.pass_not_match));
            } else {
                // Any returned row counts as a match. A null or empty cursor counts as a wrong
                // password.
                Cursor passCursor = dbManager.AuthenticateUser(encryptMd5(oldPass));
                if (passCursor != null && passCursor.getCount() > 0) {
                    // The new password is stored only as its hash.
                    dbManager.updateAccount(1, encryptMd5(newPass));
                    Toast.makeText(this, getString(R.string.pass_changed), Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    OldPass.setError(getString(R.string.wrong_pass));
                }
            }
        } catch (Exception e) {
            Log.i(TAG, "onClick: " + e.getMessage());
            ErrorCode = "CE02";
            DbManager.getInstance(getBaseContext()).insertCatchLog(TAG, ErrorCode, e.getMessage() + " Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
            AppConst.getInstance(this).ShowErrorToast(ErrorCode);
        }
    }

    /** Lower-case hex MD5, as Login.encryptMd5 makes it. */
    private String encryptMd5(String input) throws Exception {
        StringBuilder hex = new StringBuilder();
        // getBytes uses the platform default charset. Each digest byte is masked to the range 0 to
        // 255 and written as two hex digits, so the result is always 32 characters: the byte -1
        // becomes 255 and is written as ff.
        for (byte b : MessageDigest.getInstance("MD5").digest(input.getBytes())) {
            hex.append(String.format("%02x", b & 0xFF));
        }
        return hex.toString();
    }

    @Override
    protected void onRestart() {
        try {
            // When CheckLastLogin returns true, the login preferences are cleared and Login opens
            // as the only activity in a new task.
            if (new LastLogin(this).CheckLastLogin()) {
                SharedPreferences.Editor editor = getSharedPreferences(PREF_NAME, MODE_PRIVATE).edit();
                editor.clear();
                editor.apply();
                Intent intent = new Intent(this, Login.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        } catch (Exception e) {
            Log.i(TAG, "onRestart: " + e.getMessage());
            ErrorCode = "CE03";
            DbManager.getInstance(getBaseContext()).insertCatchLog(TAG, ErrorCode, e.getMessage() + " Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
            AppConst.getInstance(this).ShowErrorToast(ErrorCode);
        }
        super.onRestart();
    }

    @Override
    protected void onPause() {
        try {
            // On each pause the current epoch milliseconds are stored as text as the account's
            // login date.
            dbManager.updateAccountLoginDate(1, String.valueOf(System.currentTimeMillis()));
        } catch (Exception e) {
            Log.i(TAG, "onPause: " + e.getMessage());
            ErrorCode = "CE04";
            DbManager.getInstance(getBaseContext()).insertCatchLog(TAG, ErrorCode, e.getMessage() + " Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
            AppConst.getInstance(this).ShowErrorToast(ErrorCode);
        }
        super.onPause();
    }
}
