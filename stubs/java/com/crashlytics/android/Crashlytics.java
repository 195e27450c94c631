/*
 * Stand-in for Crashlytics (com.crashlytics.android), not the real library. Written from the
 * app's calls in com.velrivia.s10.utils.CrashReporter only, so that the code compiles and runs.
 * It reports nothing.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    public Crashlytics() {
    }
}
