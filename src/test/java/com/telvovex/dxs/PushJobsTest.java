/*
 * Logs in to the main screen and takes the PushService start intent the app issued. The service is
 * built from that intent with its worker looper paused, its socket is connected, and receiveMsg is
 * then called repeatedly until the server sees an ack or another condition holds. Checks cover
 * storage in PushMsgDao, the alert count and list, the notification, the offline push that ends
 * the session, and a repeated push id inside one read. Every service built is destroyed after the
 * test, and the static isrun flag is cleared.
 */
package com.telvovex.dxs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import com.telvovex.dxs.custom.DialogActivity;
import com.telvovex.dxs.dao.pushmsg.PushMsgDao;
import com.telvovex.dxs.entity.NoticeType;
import com.telvovex.dxs.service.DaemonService;
import com.telvovex.dxs.service.PushService;
import com.telvovex.dxs.util.SPUtils;
import com.telvovex.dxs.view.FragmentContentActivity;
import com.telvovex.dxs.view.login.LoginActivity;
import com.telvovex.dxs.view.mainrecord.MainActivityForRecord;
import com.telvovex.dxs.view.mainytmb.message.MainMsgCenterFragment;

/**
 * Pushes through the main screen's PushService and the push stand-in. SystemClock.sleep does not wait under Robolectric,
 * so the service's worker loop would spin: the worker is held and the test runs the loop's steps (connect, receive).
 */
public class PushJobsTest extends AccountTestBase {
    private final List<ServiceController<PushService>> services = new ArrayList<ServiceController<PushService>>();

    @After
    public void stopServices() {
        // isrun is static and would otherwise carry over into the next test.
        PushService.isrun = false;
        for (ServiceController<PushService> c : services) c.destroy();
    }

    /** Creates the service as the system would for the app's start intent, its worker held, and connects it. */
    private PushService runPushService(Intent start) throws Exception {
        ServiceController<PushService> c = Robolectric.buildService(PushService.class, start).create();
        // IntentService keeps its worker looper in a private field. Pausing it queues the start
        // command's work without running it, so the test drives connect and receive itself.
        Field looper = IntentService.class.getDeclaredField("mServiceLooper");
        looper.setAccessible(true);
        shadowOf((Looper) looper.get(c.get())).pause();
        c.startCommand(0, 1);
        services.add(c);
        c.get().connectSocket();
        return c.get();
    }

    /** Runs the service's receive step until the condition holds. */
    private static void receiveUntil(String what, PushService push, Callable<Boolean> condition) {
        await(what, () -> {
            // Each poll runs one receive step before checking.
            push.receiveMsg();
            return condition.call();
        });
    }

    /** Pushes a message to the account as soon as its socket is logged in; returns the push id. */
    private String pushWhenOnline(String type, String title, String content) {
        final String[] id = new String[1];
        // The server returns null until the account's socket has logged in, so the push is retried
        // until it returns an id.
        await("push login", () -> (id[0] = server.push("13800000001", type, title, content)) != null);
        return id[0];
    }

    @Test
    public void aPushedAlertReachesTheMessageListAndANotification() throws Exception {
        MainActivityForRecord main = loginToMain("13800000001", "123456");
        Intent start = startedService(PushService.class);
        assertEquals("13800000001", start.getStringExtra("userName"));
        PushService push = runPushService(start);
        final String id = pushWhenOnline("1", "SOS", "小明的手表: SOS报警");
        // The ack arrives only after the service has handled the message.
        receiveUntil("ack", push, () -> server.acks().contains(id));
        List<NoticeType> stored = new PushMsgDao(app()).getAllPushMsgByUserId("13800000001");
        assertEquals(1, stored.size());
        assertEquals(id, stored.get(0).get_id());
        assertEquals("SOS", stored.get(0).getTitle());
        // A newly stored push is unread.
        assertEquals(0, stored.get(0).getIsRead());
        TextView count = (TextView) main.findViewById(R.id.tv_alert_count);
        await("listed", () -> "1".equals(count.getText().toString()));
        ListView alerts = (ListView) main.findViewById(R.id.lv_alerm_msg);
        View row = alerts.getAdapter().getView(0, null, alerts);
        // The row shows its number, a full-width colon, then the content.
        assertEquals("1：小明的手表: SOS报警", ((TextView) row.findViewById(R.id.tv_alert_msg)).getText().toString());
        // the notification follows 5 s later and opens the message centre
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is delayed, so the test polls for it.
        await("notification", () -> shadowOf(nm).size() == 1);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        // Its pending intent opens FragmentContentActivity on the message centre fragment.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(FragmentContentActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(MainMsgCenterFragment.class.getName(), open.getStringExtra("className"));
        // all read
        count.performClick();
        // Confirming marks every message read: the count hides and the stored row's isRead becomes
        // 1.
        press(awaitDialog("全部已读"), DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.GONE, count.getVisibility());
        assertEquals(1, new PushMsgDao(app()).getAllPushMsgByUserId("13800000001").get(0).getIsRead());
    }

    @Test
    public void theOfflinePushSignsTheUserOut() throws Exception {
        MainActivityForRecord main = loginToMain("13800000001", "123456");
        Intent start = startedService(PushService.class);
        PushService push = runPushService(start);
        final String sos = pushWhenOnline("4", "", "SOS");
        receiveUntil("SOS", push, () -> server.acks().contains(sos));
        ListView alerts = (ListView) main.findViewById(R.id.lv_alerm_msg);
        await("listed", () -> alerts.getAdapter().getCount() == 1);
        assertEquals("1：SOS", ((TextView) alerts.getAdapter().getView(0, null, alerts).findViewById(R.id.tv_alert_msg)).getText().toString());
        // the same account signs in on another phone
        runPushService(start);
        // Handling that push starts DialogActivity and clears isrun.
        receiveUntil("offline push", push, () -> DialogActivity.class.getName().equals(nextStarted()));
        assertFalse(PushService.isrun);
        DialogActivity kicked = (DialogActivity) startNext();
        assertEquals(str(R.string.account_offline_tips), text(kicked, R.id.tv_tips));
        // the push services stop at once, so that they do not sign in again while the notice shows
        assertStopped(PushService.class, DaemonService.class);
        click(kicked, R.id.tv_dialog);
        assertTrue(kicked.isFinishing());
        Intent login = shadowOf(app()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Defaulting to true makes the assert require the extra to be present and false.
        assertFalse(login.getBooleanExtra("xiaxian", true));
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertStopped(PushService.class, DaemonService.class);
        // The saved device id is cleared to an empty string.
        assertEquals("", SPUtils.getString(app(), "TER_ID", null));
    }

    @Test
    public void logoutStopsThePushServices() {
        MainActivityForRecord main = loginToMain("13800000001", "123456");
        // The exit tile signs out from the main screen.
        menuTile(main, "exit_account");
        assertTrue(main.isFinishing());
        assertFalse(PushService.isrun);
        assertStopped(PushService.class, DaemonService.class);
        LoginActivity login = (LoginActivity) awaitNext(LoginActivity.class);
        assertFalse(login.getIntent().getBooleanExtra("xiaxian", true));
        assertEquals("", SPUtils.getString(app(), "TER_ID", null));
    }

    @Test
    public void aRepeatedPushInABatchLeavesTheNextOneAndItsTextWhole() throws Exception {
        loginToMain("13800000001", "123456");
        PushService push = runPushService(startedService(PushService.class));
        // The service's private input stream is read to see how many bytes the socket has
        // buffered.
        InputStream in = ReflectionHelpers.getField(push, "in");
        final String repeated = pushWhenOnline("1", "SOS", "SOS");
        await("first push", () -> in.available() > 0);
        final int first = in.available();
        // Storing the first push's id before it is received makes it a repeat that must be
        // skipped.
        NoticeType had = new NoticeType(); // the app stored this push before
        had.set_id(repeated);
        new PushMsgDao(app()).insertTable(had);
        // The second push's text is non-ASCII, so it arrives intact only if the repeat is cut off
        // at the right byte boundary.
        final String next = server.push("13800000001", "1", "SOS", "스푼"); // "c2a4 d47c" holds 2a4d47 across bytes
        // Waiting until both pushes are buffered makes one receive step read them together.
        await("both in one read", () -> in.available() > first);
        receiveUntil("ack", push, () -> server.acks().contains(next));
        List<NoticeType> stored = new PushMsgDao(app()).getAllPushMsgByUserId("13800000001");
        // Only the second push is stored, as the first was skipped as a repeat.
        assertEquals(1, stored.size());
        assertEquals("스푼", stored.get(0).getCotent());
    }

    private static void assertStopped(Class<?>... classes) {
        List<String> stopped = new ArrayList<String>();
        // Drains every stopped-service intent recorded so far.
        for (Intent i; (i = shadowOf(app()).getNextStoppedService()) != null; ) stopped.add(i.getComponent().getClassName());
        for (Class<?> c : classes) assertTrue(c.getSimpleName() + " stopped", stopped.contains(c.getName()));
    }
}
