/*
 * When the push token changes, stores the new token in the "myschool_Tec" preferences. It sets the
 * UPDATED flag to true in the same asynchronous apply, so both values are saved together.
 */
package com.mibeto.Uitlity;

import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIdService extends FirebaseInstanceIdService {
    private static final String PREF_NAME = "myschool_Tec";
    private static final String REG_TOKEN = "REG_TOKEN";
    private static final String REG_UPDATED = "UPDATED";


    /**
     * 0 is the value of Context.MODE_PRIVATE.
     */
    int PRIVATE_MODE = 0;
    SharedPreferences pref;
    SharedPreferences.Editor editor;

    @Override
    public void onTokenRefresh() {
        String recent_token = FirebaseInstanceId.getInstance().getToken();
        pref = getApplication().getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
        editor.putString(REG_TOKEN, recent_token);
        Log.i(REG_TOKEN, "token refreshed");
        editor.putBoolean(REG_UPDATED, true);
        editor.apply();
    }
}
