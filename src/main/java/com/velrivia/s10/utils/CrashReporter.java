package com.velrivia.s10.utils;

import android.content.Context;

import com.crashlytics.android.a_2;

public class CrashReporter {
    // singleton.
    private static CrashReporter instance = new CrashReporter();

    public static CrashReporter getInstance() {
        if (instance == null) {
            instance = new CrashReporter();
        }
        return instance;
    }

    private CrashReporter(){
    }

    public void initialize(Context context) {
        a_2 crashlyticsKit = new a_2();
        d.a.a.a.f.a_2 builder = new d.a.a.a.f.a_2(context);
        builder.a(new d.a.a.a.m[]{crashlyticsKit});
        builder.a(true);
        d.a.a.a.f.c(builder.a());
    }
}
