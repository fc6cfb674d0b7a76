package com.telvovex.dxs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StandInServer;

/** Runs the app under Robolectric against the stand-in server on 127.0.0.1 (ports from assets/config.properties). */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {
    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        // Ports must match those the app reads from assets/config.properties, or every request
        // fails to connect.
        server = StandInServer.start(18080, 30007);
    }

    @After
    public void stopServer() {
        // Settles first so no request still in flight reaches a stopped server or answers into the
        // next test.
        settleTasks();
        server.stop();
    }

    /** Waits until the app's requests in flight have ended and delivered, so that none answers into a later step. */
    protected static void settleTasks() {
        final ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        final int[] quiet = {0};
        // Counts consecutive idle polls and resets on any busy one; three in a row, each after a
        // looper run, cover a task that starts another from its delivered result.
        waitFor("requests to end", () -> (quiet[0] = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quiet[0] + 1 : 0) >= 3);
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper (and its delayed tasks) until the condition holds; AsyncTasks work on real threads. */
    protected static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (true) {
                ShadowLooper.idleMainLooper();
                // The condition is checked before the deadline, so one that holds on the last pass
                // still succeeds.
                if (condition.call()) return;
                if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Lets posted and delayed work run for the given time of the main looper's clock. */
    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Starts, as the system would, the activity that the app asked for last; null when it asked for none. */
    @SuppressWarnings("unchecked")
    protected static Activity followNext() {
        // Robolectric removes the intent it returns, so each started activity is followed only
        // once.
        Intent next = shadowOf(app()).getNextStartedActivity();
        if (next == null) return null;
        try {
            return launch((Class<Activity>) Class.forName(next.getComponent().getClassName()), next);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The texts a user sees on the screen, in view order. */
    protected static List<String> texts(View root) {
        List<String> out = new ArrayList<String>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // A view that is not VISIBLE hides its whole subtree, so its children are skipped too.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            // An empty field shows its hint, as it does on screen.
            CharSequence s = t.getText().length() > 0 ? t.getText() : t.getHint();
            if (s != null && s.length() > 0) out.add(s.toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }
}
