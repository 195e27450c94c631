/*
 * Reports the connection type of the active network, or TYPE_NOT_CONNECTED when nothing is
 * connected, through one static method.
 */
package com.velrivia.s10.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Reads the current connection state.
 */
public class NetworkStatus {

    /**
     * Returned when no network is connected. The connected types are ConnectivityManager's
     * TYPE_* values, which are all 0 or above.
     */
    public static final int TYPE_NOT_CONNECTED = -1;

    /**
     * The constructor is private, so the class is used only through its static method.
     */
    private NetworkStatus() {
    }

    /**
     * The type of the active network while it is connected, else TYPE_NOT_CONNECTED. A null
     * ConnectivityManager counts as not connected.
     */
    public static int getConnectivityStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork != null && activeNetwork.isConnected()) {
                // This is one of ConnectivityManager's TYPE_* values, such as TYPE_WIFI or
                // TYPE_MOBILE.
                return activeNetwork.getType();
            }
        }
        return TYPE_NOT_CONNECTED;
    }
}
