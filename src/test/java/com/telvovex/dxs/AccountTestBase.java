package com.telvovex.dxs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.telvovex.dxs.application.MyApplication;
import com.telvovex.dxs.custom.ImageMoreCircle;
import com.telvovex.dxs.service.PushService;
import com.telvovex.dxs.view.head.HeadRelativeLayout;
import com.telvovex.dxs.view.login.LoginActivity;
import com.telvovex.dxs.view.mainrecord.MainActivityForRecord;

/** Helpers of the account and record-line tests: the app's way from its start to the login and the main screen. */
public abstract class AccountTestBase extends AppTestSupport {

    /** Robolectric keeps static fields from test to test; a test is a fresh process, so its session starts empty. */
    @Before
    public void freshProcess() {
        // Controllers are static, so those of an earlier test's activities are dropped here.
        controllers.clear();
        // frames only as the clock advances: the loading dialogs' spinners would otherwise keep idle() running
        ShadowChoreographer.setPaused(true);
        MyApplication.userName = null;
        MyApplication.passWord = null;
        MyApplication.userId = null;
        MyApplication.accountRole = null;
        MyApplication.terId = 0;
        MyApplication.terName = null;
        MyApplication.imeiNumber = "";
        MyApplication.isDeviceListClick = false;
        MyApplication.noticeList.clear();
        MyApplication.tvList.clear();
        MainActivityForRecord.currentMode = null;
        HeadRelativeLayout.dialog = null;
        PushService.isrun = true;
    }

    /**
     * Only activities started through startNext are in this map, and comeBack needs one of those.
     */
    private static final Map<Activity, ActivityController<?>> controllers = new HashMap<Activity, ActivityController<?>>();

    /** Starts, as the system would, the activity the app asked for last (null when none), keeping its controller. */
    protected static Activity startNext() {
        Intent next = shadowOf(app()).getNextStartedActivity();
        if (next == null) return null;
        // setup() runs create, start and resume, as the system would before the screen shows.
        ActivityController<Activity> c = Robolectric.buildActivity(activityClass(next), next).setup();
        controllers.put(c.get(), c);
        return c.get();
    }

    /** The user leaves the screen and comes back to it (another screen on top closed). */
    protected static void comeBack(Activity a) {
        // Follows the lifecycle order of a screen that was covered and is shown again.
        controllers.get(a).pause().stop().restart().start().resume();
        idle(100);
    }

    /** The side menu is kept in a static field that only an activity's onDestroy clears. */
    @After
    public void dropSideMenu() {
        settleTasks();
        HeadRelativeLayout.dialog = null;
    }

    /** Whether the dialog was made for that activity. */
    protected static boolean ownedBy(Dialog d, Activity a) {
        // A dialog's context may wrap the activity in further layers; each is unwrapped until the
        // activity or a plain context is reached.
        for (Context c = d.getContext(); c instanceof ContextWrapper; c = ((ContextWrapper) c).getBaseContext()) {
            if (c == a) return true;
        }
        return false;
    }

    /** Launches the launcher activity and follows the app (start page, first-run guide) to the login screen. */
    protected LoginActivity startToLogin() {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        launch(activityClass(launch), launch);
        // Three seconds of looper clock let the start page hand on.
        idle(3000);
        // Each screen started may ask for the next; null means the chain stopped before the login
        // screen.
        while (true) {
            Activity next = startNext();
            if (next == null) throw new AssertionError("the app did not reach the login screen");
            if (next instanceof LoginActivity) return (LoginActivity) next;
        }
    }

    /** Types the account and password on the login screen and taps the login button. */
    protected static void typeLogin(Activity login, String account, String password) {
        ((TextView) login.findViewById(R.id.edit_login_acount)).setText(account);
        ((TextView) login.findViewById(R.id.edit_login_password)).setText(password);
        click(login, R.id.btn_logining);
    }

    /** From the app's start, logs in and opens the main screen the login screen asked for. */
    protected MainActivityForRecord loginToMain(String account, String password) {
        typeLogin(startToLogin(), account, password);
        return (MainActivityForRecord) awaitNext(MainActivityForRecord.class);
    }

    /** Like waitFor, but lets the main looper's clock run on (50 ms a step), so delayed work happens too. */
    protected static void await(String what, Callable<Boolean> condition) {
        // The limit is 20 seconds of real time, not of looper time.
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
                // Advances the looper, then sleeps so other threads, such as the server's, get
                // time to answer.
                idle(50);
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Waits until the app asks for an activity of that class, then starts it. */
    protected static Activity awaitNext(final Class<?> cls) {
        await(cls.getSimpleName(), () -> {
            // Peeks, so the request stays queued for startNext.
            Intent next = shadowOf(app()).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(cls.getName());
        });
        return startNext();
    }

    /** The last start of that service the app asked for (earlier ones of other services are passed over). */
    protected static Intent startedService(Class<?> cls) {
        Intent found = null;
        // Drains the whole queue; of several starts of the class, the last wins.
        for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(cls.getName())) found = i;
        }
        if (found == null) throw new AssertionError("no start of " + cls.getSimpleName());
        return found;
    }

    /** The class of the activity the app asks for next, without starting it; null when none. */
    protected static String nextStarted() {
        Intent next = shadowOf(app()).peekNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** Opens the main screen's side menu (the title bar's user button) and taps the tile with that identifier. */
    protected static void menuTile(Activity main, String identifier) {
        ((HeadRelativeLayout) main.findViewById(R.id.head)).userHandle.performClick();
        idle(100);
        // The menu is in the static dialog the user button has just shown.
        ViewGroup menu = (ViewGroup) HeadRelativeLayout.dialog.findViewById(R.id.ll_user_silding_menu);
        for (int i = 0; i < menu.getChildCount(); i++) {
            ImageMoreCircle tile = (ImageMoreCircle) menu.getChildAt(i);
            if (identifier.equals(tile.getData().getIdentifier())) {
                tile.performClick();
                idle(600);
                return;
            }
        }
        throw new AssertionError("no menu tile " + identifier);
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /**
     * Static, so the spacing also holds from one test to the next.
     */
    private static long lastClick;

    /** Taps a view; taps are 550 ms of real time apart, as Tools.isFastClick drops quicker ones. */
    protected static void click(Activity a, int id) {
        try {
            // A tap 200 ms after the last one waits 350 ms; once 550 ms have passed there is no
            // wait.
            Thread.sleep(Math.max(0, lastClick + 550 - System.currentTimeMillis()));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        lastClick = System.currentTimeMillis();
        View v = a.findViewById(id);
        // performClick returns false when no click listener is set.
        if (!v.performClick()) throw new AssertionError("nothing handles a click on " + a.getResources().getResourceEntryName(id));
        idle(600);
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits for a toast with that text. */
    protected static void awaitToast(final String text) {
        // Compares only the latest toast, so an earlier one with the same text satisfies it at
        // once.
        await("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits for an alert dialog whose message holds the text. */
    protected static AlertDialog awaitDialog(final String text) {
        return (AlertDialog) awaitDialog("dialog " + text, d -> d instanceof AlertDialog
                && String.valueOf(shadowOf((AlertDialog) d).getMessage()).contains(text));
    }

    /** Waits for the latest dialog on screen that matches (the main screen's loading dialogs come and go on top). */
    protected static Dialog awaitDialog(String what, final Predicate<Dialog> match) {
        final Dialog[] found = new Dialog[1];
        await(what, () -> {
            java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
            // Newest first, skipping dialogs no longer showing.
            for (int i = shown.size() - 1; i >= 0; i--) {
                // The assignment stores the match; the comparison with null is always true there.
                if (shown.get(i).isShowing() && match.test(shown.get(i))) return (found[0] = shown.get(i)) != null;
            }
            return false;
        });
        return found[0];
    }

    protected static void press(AlertDialog d, int which) {
        d.getButton(which).performClick();
        idle(100);
    }

    /** The stand-in's account, read under its lock. */
    protected JsonObject storedAccount(String account) {
        // The server's data object is the lock; the deep copy lets the caller read the account
        // after the lock is released.
        synchronized (server.data()) {
            for (JsonElement e : server.data().getAsJsonArray("accounts")) {
                if (account.equals(e.getAsJsonObject().get("Account").getAsString())) return e.getAsJsonObject().deepCopy();
            }
        }
        // null when no account has that name.
        return null;
    }

    protected static String str(int id) {
        return app().getString(id);
    }

    @SuppressWarnings("unchecked")
    private static Class<Activity> activityClass(Intent intent) {
        try {
            // A missing class fails the test as an assertion.
            return (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
