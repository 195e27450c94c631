/*
 * Runs the app the way a home screen would: it asks the package manager for this package's
 * launcher activity and starts that class with the resolved intent. It then follows the activity
 * to the one it opens next and prints that screen's texts and any dialog texts before saving a
 * picture of it.
 */
package com.velrivia.s10;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import stub.server.StandInServer;

/**
 * The start: `mvn -q test -Dtest=AppLauncher`. Opens the launcher activity as the host would, lets
 * the splash screen run out, then prints the screen that shows and draws it to target/screen.png.
 */
@RunWith(S10TestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        StandInServer.startIfFree();
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // setPackage limits the match to this app, so only its own launcher entry can be found; if
        // none is declared the result is null and the next line fails.
        ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
        main.setClassName(app, launcher.activityInfo.name);
        Activity splash = AppDriver.start(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main);
        Activity next = AppDriver.next(splash);
        // When the first activity opens nothing else, next gives null and the first activity is
        // reported as the screen.
        Activity screen = next == null ? splash : next;
        System.out.println("Screen: " + screen.getClass().getName());
        for (String text : AppDriver.texts(screen)) {
            System.out.println("  " + text);
        }
        for (String text : AppDriver.dialogTexts()) {
            System.out.println("  [dialog] " + text);
        }
        File png = new File("target/screen.png");
        AppDriver.writePng(screen, png);
        System.out.println("Picture: " + png.getAbsolutePath());
    }
}
