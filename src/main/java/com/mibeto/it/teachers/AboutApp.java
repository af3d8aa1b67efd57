/*
 * Shows the about screen. It installs the layout's toolbar as the action bar with an up arrow and
 * an empty title, and writes a fixed version label into the VersionName view. Any failure during
 * setup is logged, stored through DbManager's catch log with code CE01, and reported by an error
 * toast.
 */
package com.mibeto.it.teachers;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.mibeto.Uitlity.AppConst;

public class AboutApp extends AppCompatActivity {
    Toolbar toolbar;
    final static String TAG = AboutApp.class.getSimpleName();
    /**
     * Static and shared by every instance; each catch block overwrites it first, so the stored log
     * row and the toast carry the same code.
     */
    static String ErrorCode = "CE00";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
try {
    setContentView(R.layout.activity_about_app);
    TextView VersionName = (TextView) findViewById(R.id.VersionName);
    toolbar = (Toolbar) findViewById(R.id.anim_toolbar);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setTitle("");
    // The version text is a literal here and is not read from the installed package.
    VersionName.setText("اصدارة رقم: " + "3.2.1");

}catch (Exception ex){
    Log.i(TAG, "onCreate: "+ex.getMessage());
    ErrorCode = "CE01";
    DbManager.getInstance(getBaseContext()).insertCatchLog(TAG, ErrorCode,ex.getMessage()+ " Line : "+ AppConst.stackTraceDetails(ex.getStackTrace()));
    AppConst.getInstance(getApplication()).ShowErrorToast(ErrorCode);
}
    }

}
