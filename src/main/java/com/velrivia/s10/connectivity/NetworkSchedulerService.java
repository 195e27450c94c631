/*
 * Registers a NetworkChangeReceiverKitkat for connectivity broadcasts while the service or job is
 * alive, and removes it when it stops. Both start paths, onStartCommand and onStartJob, go through
 * register, and both stop paths, onStopJob and onDestroy, go through unregister. The registered
 * flag makes each pair idempotent, so a component started both ways registers the receiver only
 * once.
 */
package com.velrivia.s10.connectivity;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.velrivia.s10.utils.NetworkChangeReceiverKitkat;

/**
 * Job (API 21 and later) that listens for connectivity changes while it runs, because a
 * CONNECTIVITY_ACTION receiver declared in the manifest is not called on newer Android versions.
 * The receiver offers an admin the sync of data saved offline.
 */
public class NetworkSchedulerService extends JobService {

    private NetworkChangeReceiverKitkat receiver;
    /**
     * Prevents a second registerReceiver call, and prevents unregisterReceiver on a receiver that
     * is not registered, which throws IllegalArgumentException.
     */
    private boolean registered;

    @Override
    public void onCreate() {
        super.onCreate();
        // The same instance must later be passed to unregisterReceiver, so it is created once
        // here.
        receiver = new NetworkChangeReceiverKitkat();
    }

    /**
     * Started as a plain service by the admin home screen, it listens until the screen stops it;
     * it is not restarted after the system kills it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        register();
        return START_NOT_STICKY;
    }

    /**
     * Keeps listening until the system stops the job, hence true.
     */
    @Override
    public boolean onStartJob(JobParameters params) {
        register();
        return true;
    }

    /**
     * Returning true asks the system to run the job again later.
     */
    @Override
    public boolean onStopJob(JobParameters params) {
        unregister();
        return true;
    }

    @Override
    public void onDestroy() {
        unregister();
        super.onDestroy();
    }

    private void register() {
        if (!registered) {
            registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            registered = true;
        }
    }

    private void unregister() {
        if (registered) {
            unregisterReceiver(receiver);
            registered = false;
        }
    }
}
