/*
 * Registers a single connectivity receiver for the whole process, on first start or on resume if
 * none is held yet. Monitors created by different screens share that receiver, and nothing here
 * unregisters it.
 */
package com.velrivia.s10;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.velrivia.s10.utils.NetworkChangeReceiverKitkat;

/**
 * Listens for connectivity changes while the app runs, so NetworkChangeReceiverKitkat can offer
 * an admin the sync of data saved offline once a connection comes back.
 */
public class NetworkMonitor {

    /**
     * One receiver for the whole process, registered on the application context. It is shared by
     * every monitor, so a screen opened again does not add a second receiver.
     */
    private static NetworkChangeReceiverKitkat receiver;

    private final Context context;

    public NetworkMonitor(Context context) {
        // The application context outlives any screen, so the receiver registered with it is not
        // tied to the activity that created the monitor.
        this.context = context.getApplicationContext();
    }

    /**
     * Registers the receiver unless it already is. Connectivity changes are broadcast sticky, so
     * the receiver is also told the current state right away.
     */
    public void start() {
        // The class lock makes the null check and the registration one step, so two monitors
        // starting at once still register only one receiver.
        synchronized (NetworkMonitor.class) {
            if (receiver == null) {
                receiver = new NetworkChangeReceiverKitkat();
                context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            }
        }
    }

    /**
     * Called when the screen comes back to the front; listening goes on, and starts if it has not
     * yet.
     */
    public void resume() {
        start();
    }
}
