/*
 * Provides a process-wide singleton built from an Activity, which the error toast, the network
 * check and the language lookup all reach through, plus static helpers that format the current
 * time and filter stack traces. getInstance must run first with an Activity context, because
 * checkNetworkConnection and getLocal read the static instance and throw a NullPointerException
 * while it is null. The helpers report failure by overwriting the shared static ErrorCode.
 */
package com.mibeto.Uitlity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.mibeto.it.teachers.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AppConst {
    public static final String AppName = "TEACHER_APP";
    static String ErrorCode = "CE00";
    Activity activity;
    Context context;

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built object to
     * other threads.
     */
    private static volatile AppConst instance;
    public static String CurrentDateAndTime;
    static final String TAG = "AppConst";




    /**
     * Only the first caller's context is kept. Every later call returns that same object and
     * ignores its argument.
     */
    public static AppConst getInstance(Context context)
    {
        if (instance == null) {
            synchronized (AppConst.class) {
                if (instance == null)
                    instance = new AppConst(context);
            }
        }
        return instance;
    }

    private AppConst(Context context) {
        this.context = context;
        // The cast throws ClassCastException unless the first context passed to getInstance is an
        // Activity.
        this.activity = (Activity) context;
    }


    /**
     * Inflates R.layout.toast, using the current activity's toast_layout_root as the parent for
     * layout parameters. It then puts a fixed Arabic message followed by errorCode into its text
     * view and shows it as a long custom-view toast.
     */
    public void ShowErrorToast(String errorCode) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast,
                (ViewGroup) activity.findViewById(R.id.toast_layout_root));


        TextView text = layout.findViewById(R.id.text);
        text.setText("عفواً حدث خطأ فني بالرقم : "+errorCode);

        Toast toast = new Toast(context);
        // Anchors the toast at the bottom of the screen, offset 80 pixels upward.
        toast.setGravity(Gravity.BOTTOM, 0, 80);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }


    /**
     * On API 21 and above, stores the time in the static field and returns it, for example in the
     * form "yyyy-MM-dd HH:mm:ss". Below API 21 the field is not refreshed, so the method returns
     * the previous value, or null if it was never set.
     */
    public static String getCurrentTimeStamp()
    {
        try
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                // An English locale keeps the digits Western whatever the device language is.
                CurrentDateAndTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.forLanguageTag("en")).format(new Date());
            }
            return CurrentDateAndTime;
        }
        catch(Exception ex)
        {
            Log.i(TAG, "getCurrentTimeStamp: " + ex.getMessage());
            // Any formatting failure sets the shared ErrorCode to "CE010" and yields "" instead of
            // a timestamp.
            ErrorCode = "CE010";
            return "";
        }
    }



    public static boolean checkNetworkConnection() {
        ConnectivityManager connectivityManager = (ConnectivityManager)instance.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();

    }

    private static String getLocal()
    {
        // Falls back to "ar" when no "My_Lang" entry exists in the "Language" preferences.
        SharedPreferences preferences = instance.activity.getSharedPreferences("Language", Context.MODE_PRIVATE);
        String Lang = preferences.getString("My_Lang", "ar");

        return Lang;
    }


    /**
     * Keeps only frames whose class name contains "com.mibeto.it". An empty array gives "".
     */
    public static String stackTraceDetails(StackTraceElement[] stackTraceElements)
    {
        String ExDetails = "";
        for (int i = 0; i < stackTraceElements.length; i++)
        {
            if (stackTraceElements[i].getClassName().contains("com.mibeto.it"))
            {
                ExDetails += " ClassName : " + stackTraceElements[i].getClassName() + " - LineNo : " + stackTraceElements[i].getLineNumber();
                // Below API 19 no separator is added, so matching frames run together on one line.
                // The log call then prints the whole string built so far, not just the new frame.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                {
                    ExDetails += System.lineSeparator();
                    Log.i(TAG, "stackTraceDetails: " + ExDetails);
                }
            }
        }
        return ExDetails;
    }



}
