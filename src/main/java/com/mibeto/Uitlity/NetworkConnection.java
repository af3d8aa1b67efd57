/*
 * Reports whether the system connectivity service has an active network that is connected. If
 * there is no active network, the result is false.
 */
package com.mibeto.Uitlity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network check usable from services as well as screens.
 */
public class NetworkConnection {

    public static boolean checkNetworkConnection(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
