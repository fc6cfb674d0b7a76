/*
 * Shared steps for the map tests on top of AppTestSupport. They log in through the real login
 * screen, give Robolectric's location manager a GPS fix and open the location fragment inside
 * FragmentContentActivity. Other helpers read the result back as overlays, visible texts, dialogs
 * and toasts. Reads of the server's JSON lock server.data() because its threads change it.
 * settle() is the sync point most steps rely on: background loads run on AsyncTask's serial
 * executor and post their results to the main looper.
 */
package com.telvovex.dxs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telvovex.dxs.util.Tools;
import com.telvovex.dxs.view.FragmentContentActivity;
import com.telvovex.dxs.view.login.LoginActivity;
import com.telvovex.dxs.view.mainytmb.location.ElectronicFenceActivity;
import com.telvovex.dxs.view.mainytmb.location.MainLocationServerFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Shared steps of the map and fence tests: log in, give the phone a fix, open the location screen. */
abstract class MapTestSupport extends AppTestSupport {
    static final String NAME = "小明的手表";

    /** No locate request in the last 15 s (the app keeps that time in a static). */
    @Before
    public void noRecentLocate() {
        // The static survives between tests in one JVM, so an earlier test's locate would
        // otherwise throttle this one.
        ReflectionHelpers.setStaticField(Tools.class, "last15ClickTime", 0L);
    }

    /** Logs in as 13800000001 on the login screen; the app picks device 1001. */
    static void login() {
        final LoginActivity a = launch(LoginActivity.class, new Intent());
        ((EditText) a.findViewById(R.id.edit_login_acount)).setText("13800000001");
        ((EditText) a.findViewById(R.id.edit_login_password)).setText("123456");
        a.findViewById(R.id.btn_logining).performClick();
        // The login screen finishes once login succeeds; the started-activity queue is then
        // cleared so later asserts see only what the test caused.
        waitFor("login", () -> a.isFinishing());
        shadowOf(app()).clearNextStartedActivities();
    }

    /** The phone's last GPS fix (WGS84). */
    static void phoneFix(double lat, double lon) {
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        // The fix carries the current time so it reads as recent.
        l.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
    }

    /** Logged in, with a phone fix: the location screen as the record main screen opens it, once loaded. */
    static FragmentContentActivity openMap() {
        login();
        phoneFix(22.60, 114.10);
        return openMapScreen();
    }

    static FragmentContentActivity openMapScreen() {
        Intent i = new Intent(app(), FragmentContentActivity.class);
        i.putExtra("title", app().getString(R.string.location_server_text));
        i.putExtra("className", MainLocationServerFragment.class.getName());
        FragmentContentActivity a = launch(FragmentContentActivity.class, i);
        // The 1000 ms idle lets delayed posts on the main looper run, and settle then waits for
        // the loads they start.
        idle(1000);
        settle();
        return a;
    }

    static MainLocationServerFragment fragment(FragmentContentActivity a) {
        // mFragment holds the fragment the activity built from the "className" extra.
        return (MainLocationServerFragment) a.mFragment;
    }

    static BaiduMap map(Activity a) {
        return ((MapView) a.findViewById(R.id.bmapView)).getMap();
    }

    @SuppressWarnings("unchecked")
    static <T extends Overlay> List<T> overlays(Activity a, Class<T> type) {
        List<T> out = new ArrayList<T>();
        // Keeps the map's own overlay order, which the tests rely on when they take [0] or [1].
        for (Overlay o : map(a).getOverlays()) {
            if (type.isInstance(o)) out.add((T) o);
        }
        return out;
    }

    static List<String> screen(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    /** Waits until every background task queued so far has finished and its result is shown. */
    static void settle() {
        // A marker task on the serial executor runs only after every task queued before it. A
        // second round catches tasks queued by results posted during the first.
        for (int i = 0; i < 2; i++) {
            final AtomicBoolean done = new AtomicBoolean();
            AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
            waitFor("background tasks", done::get);
            ShadowLooper.idleMainLooper();
        }
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    static void confirm() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Commands the stand-in received, as "OrderCode=OrderValue". */
    List<String> commands() {
        List<String> out = new ArrayList<String>();
        // Listed in the order the server recorded them.
        for (JsonObject c : server.commands()) out.add(c.get("OrderCode").getAsString() + "=" + c.get("OrderValue").getAsString());
        return out;
    }

    /** A device of the stand-in by TerId (lock on server.data() to change it). */
    JsonObject device(int terId) {
        // Takes no lock itself, so callers that change or read the device must hold server.data();
        // returns null if no device has that TerId.
        for (JsonElement e : server.data().getAsJsonArray("devices")) {
            if (e.getAsJsonObject().get("TerId").getAsInt() == terId) return e.getAsJsonObject();
        }
        return null;
    }

    JsonObject fence(String name) {
        synchronized (server.data()) {
            for (JsonElement e : server.data().getAsJsonArray("fences")) {
                // A deep copy is returned so the caller can read it after the lock is released;
                // returns null when no fence has that name.
                if (e.getAsJsonObject().get("Name").getAsString().equals(name)) return e.getAsJsonObject().deepCopy();
            }
        }
        return null;
    }

    /** The fence list, opened from the location screen's "more" menu. */
    static ElectronicFenceActivity openFenceList() {
        FragmentContentActivity a = openMap();
        a.findViewById(R.id.rl_more_gongneng).performClick();
        a.findViewById(R.id.rl_dianziweilan).performClick();
        // The list loads its fences in the background, hence settle and a short idle before
        // returning.
        ElectronicFenceActivity list = (ElectronicFenceActivity) followNext();
        settle();
        idle(100);
        return list;
    }

    static ListView rows(Activity list) {
        return (ListView) list.findViewById(R.id.sv_safety);
    }

    /** Picks circle (0) or polygon (1) in the shape dialog. */
    static Activity chooseShape(int which) {
        ((ViewGroup) shadowOf(dialog()).getView()).getChildAt(which).performClick();
        // The 500 ms idle lets the new form's map finish setting up before the test taps it.
        Activity next = followNext();
        idle(500);
        return next;
    }

    static void tapMap(Activity a, int dx, int dy) {
        MapView v = (MapView) a.findViewById(R.id.bmapView);
        // Offsets are in pixels from the centre of the map view.
        float x = v.getWidth() / 2f + dx, y = v.getHeight() / 2f + dy;
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart make a tap.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    static String region(LatLng p) {
        // Locale.US keeps a decimal point whatever the default locale; longitude comes first, as
        // in BRegion.
        return String.format(Locale.US, "%.6f,%.6f", p.longitude, p.latitude);
    }

    /** The fence's alarm type as device 1001 watches it. */
    String alarmType(String fenceId) {
        synchronized (server.data()) {
            // The alarm type is read from device 1001's Fences links; returns null if no link has
            // that fence id.
            for (JsonElement b : device(1001).getAsJsonArray("Fences")) {
                if (b.getAsJsonObject().get("FenceId").getAsString().equals(fenceId)) return b.getAsJsonObject().get("AlarmType").getAsString();
            }
        }
        return null;
    }
}
