/*
 * Checks whether the device currently has a connected active network.
 */
package com.garneren.library.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Facts about the network connection.
 */
public class NetworkUtil {

    /**
     * Whether the active network is connected.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // With no active network, such as in airplane mode, info is null and the result is false;
        // a network that is still connecting also gives false.
        return info != null && info.isConnected();
    }
}
