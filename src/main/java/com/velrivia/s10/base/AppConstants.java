/*
 * Holds shared UI values: two colours parsed once when the class loads, a "0" text, and the
 * warning that the sync dialog shows.
 */
package com.velrivia.s10.base;

import android.graphics.Color;

public class AppConstants {
    public static final CharSequence zeroText = "0";
    public static final int saffronColor = Color.parseColor("#f98b1d");
    public static final int greenColor = Color.parseColor("#138808");
    public static String closeAppWarning = " कृपया एप्लीकेशन बंद न करें!";
}
