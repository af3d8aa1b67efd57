package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in, not Firebase's class: FirebaseInstanceIdService was dropped from firebase-iid after the 17.x versions, and
 * no version that holds it is served. It keeps only what the app's MyFirebaseInstanceIdService uses: a Service with
 * onTokenRefresh() for it to override (onBind, which every Service must have, binds nothing).
 */
public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
