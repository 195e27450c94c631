/*
 * Holds one shared CrashReporter whose initialize call registers a Crashlytics kit with Fabric for
 * the given context, with debug output enabled on the Fabric builder.
 */
package com.velrivia.s10.utils;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

public class CrashReporter {
    // singleton.
    private static CrashReporter instance = new CrashReporter();

    /**
     * instance is created when the class loads, so this returns that object and never reaches its
     * null branch.
     */
    public static CrashReporter getInstance() {
        if (instance == null) {
            instance = new CrashReporter();
        }
        return instance;
    }

    private CrashReporter(){
    }

    public void initialize(Context context) {
        Crashlytics crashlyticsKit = new Crashlytics();
        io.fabric.sdk.android.Fabric.Builder builder = new io.fabric.sdk.android.Fabric.Builder(context);
        builder.kits(new io.fabric.sdk.android.Kit[]{crashlyticsKit});
        builder.debuggable(true);
        io.fabric.sdk.android.Fabric.with(builder.build());
    }
}
