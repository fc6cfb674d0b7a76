/*
 * Starts the app as a launcher would: it reads the package's launch intent, launches that
 * activity, then follows each activity started after it until one is a LoginActivity, printing
 * each step and then every text the login screen shows.
 */
package com.telvovex.dxs;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;

import com.telvovex.dxs.view.login.LoginActivity;

/** The start: launcher activity from the manifest, then the app's own way to the login screen, printed. */
public class StartApp extends AppTestSupport {
    @Test
    public void start() throws Exception {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        System.out.println("launcher: " + launch.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        Activity screen = launch((Class<Activity>) Class.forName(launch.getComponent().getClassName()), launch);
        idle(3000);
        // Only a LoginActivity replaces screen, so screens passed on the way are printed but not
        // kept; a null from followNext fails the test and names the last screen held.
        while (!(screen instanceof LoginActivity)) {
            Activity next = followNext();
            if (next == null) throw new AssertionError("the app stopped at " + screen.getClass().getName());
            System.out.println("then: " + next.getClass().getName());
            if (next instanceof LoginActivity) screen = next;
        }
        System.out.println("login screen shows:");
        for (String s : texts(screen.getWindow().getDecorView())) System.out.println("  " + s);
    }
}
