package com.telvovex.dxs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.telvovex.dxs.util.Tools;
import com.telvovex.dxs.view.head.HeadRelativeLayout;
import com.telvovex.dxs.view.login.LoginActivity;

/** Helpers of the sport-shoe and student-card tests: log in as the app does, drive dialogs and pickers. */
public abstract class ShoeCardSupport extends AppTestSupport {

    /** Statics a fresh process starts without; Robolectric keeps them from test to test. */
    @Before
    public void freshStatics() {
        // A last click left over from another test would make the first click here count as too
        // fast and be ignored.
        ReflectionHelpers.setStaticField(Tools.class, "lastClickTime", 0L);
        HeadRelativeLayout.dialog = null;
    }

    /** Logs in through the login screen; the app then picks the account's first device (1001 for 13800000001). */
    protected void login(String account, String password) {
        // Starts the login screen directly; the device the app picks depends on the account's
        // data.
        final LoginActivity a = launch(LoginActivity.class, new Intent());
        ((EditText) a.findViewById(R.id.edit_login_acount)).setText(account);
        ((EditText) a.findViewById(R.id.edit_login_password)).setText(password);
        a.findViewById(R.id.btn_logining).performClick();
        // The login screen finishes itself once login succeeds.
        waitFor("login", () -> a.isFinishing());
        // Drops what login asked to start, so next() only sees intents a test causes.
        shadowOf(app()).clearNextStartedActivities();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits for a toast with this text (as MyToast shows it). */
    protected static void waitToast(final String text) {
        // Polled, because the toast appears after the server's reply on another thread.
        waitFor("toast " + text, () -> text.equals(toast()));
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Presses a button of the latest dialog, which must be an AlertDialog, then lets the click's
     * posted work run.
     */
    protected static void press(int which) {
        ((AlertDialog) dialog()).getButton(which).performClick();
        idle(10);
    }

    /** Sets the date (and time, if shown) in the latest picker dialog and confirms it. */
    protected static void pick(int year, int month0, int day, int hour, int minute) {
        View root = dialog().getWindow().getDecorView();
        // The month is zero-based, as in Calendar.MONTH, so Calendar fields can be passed straight
        // through.
        find(root, DatePicker.class).updateDate(year, month0, day);
        TimePicker t = find(root, TimePicker.class);
        // Date-only pickers have no TimePicker, and hour and minute are ignored there.
        if (t != null) {
            t.setHour(hour);
            t.setMinute(minute);
        }
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Depth-first search: the first match, v itself included, or null when none is found.
     */
    @SuppressWarnings("unchecked")
    protected static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return (T) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** The activity the app asked for last, without starting it. */
    protected static Intent next() {
        // Taking the intent removes it, so a second call returns the next one or null.
        return shadowOf(app()).getNextStartedActivity();
    }

    protected static String screen(Activity a) {
        // All texts of the window in view order, joined with "|", for contains checks.
        return String.join("|", texts(a.getWindow().getDecorView()));
    }

    /** The stand-in's stored object, read under its lock. */
    protected JsonObject stored(String array, String key, String value) {
        synchronized (server.data()) {
            for (com.google.gson.JsonElement e : server.data().getAsJsonArray(array)) {
                // A copy, so assertions after the lock is released do not race the server's
                // writes. An element without the key throws.
                if (value.equals(e.getAsJsonObject().get(key).getAsString())) return e.getAsJsonObject().deepCopy();
            }
        }
        // Null when no element has the value.
        return null;
    }

    /** The last command the stand-in received. */
    protected JsonObject lastCommand() {
        java.util.List<JsonObject> c = server.commands();
        return c.isEmpty() ? null : c.get(c.size() - 1);
    }
}
