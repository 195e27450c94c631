/*
 * Holds the application-wide instance and a fade-in animation loaded once at start, which screens
 * reach through getInstance.
 */
package com.velrivia.s10;

import android.app.Application;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * The application object. It keeps one fade-in Animation that screens start on several views at
 * once, so those views appear together.
 */
public class AppS10 extends Application {

    private static AppS10 instance;

    public Animation viewAnimation;

    /**
     * Set in onCreate, so it is null until the application has been created.
     */
    public static AppS10 getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the animation loads, so getInstance works for anything that runs after
        // onCreate.
        instance = this;
        viewAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
    }
}
