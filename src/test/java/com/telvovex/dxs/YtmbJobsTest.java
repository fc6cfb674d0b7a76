/*
 * Drives the ytmb screens end to end under Robolectric against the server object the base class
 * supplies. Each test logs in through the real login screen, launches the main screen or a
 * fragment host, clicks views as a user would, and checks the texts shown, the intents started and
 * the commands or settings that reach the server. Static helpers read grids and lists through
 * their adapters, build pushes that are stored and then broadcast, and take started intents one at
 * a time, so a test must read intents in the order its clicks queued them. Edits to the server's
 * shared JSON data are made while holding the lock of that data object.
 */
package com.telvovex.dxs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonObject;
import com.telvovex.dxs.application.MyApplication;
import com.telvovex.dxs.biz.MainTopBiz;
import com.telvovex.dxs.biz.getModeUtil;
import com.telvovex.dxs.custom.DialogActivity;
import com.telvovex.dxs.custom.ImageMoreCircle;
import com.telvovex.dxs.dao.pushmsg.PushMsgDao;
import com.telvovex.dxs.entity.DeviceOrder;
import com.telvovex.dxs.entity.HomeIcon;
import com.telvovex.dxs.entity.MsgWarn;
import com.telvovex.dxs.entity.NoticeType;
import com.telvovex.dxs.util.HttpUtil;
import com.telvovex.dxs.util.SPUtils;
import com.telvovex.dxs.view.FragmentContentActivity;
import com.telvovex.dxs.view.devicelist.DevicelistActivity;
import com.telvovex.dxs.view.head.HeadRelativeLayout;
import com.telvovex.dxs.view.head.SwitchLanguage;
import com.telvovex.dxs.view.login.LoginActivity;
import com.telvovex.dxs.view.mainrecord.NoDisturbingActivity;
import com.telvovex.dxs.view.mainsportshoe.SettingCustomActivity;
import com.telvovex.dxs.view.mainsportshoe.familynum.FamilyActivity;
import com.telvovex.dxs.view.mainstudentcard.main.homework.ContentActivity;
import com.telvovex.dxs.view.mainytmb.MainActivity;
import com.telvovex.dxs.view.mainytmb.device.MainDeviceManagerFragment;
import com.telvovex.dxs.view.mainytmb.main.CarInfoActivity;
import com.telvovex.dxs.view.mainytmb.main.DeviceInfoActivity;
import com.telvovex.dxs.view.mainytmb.main.MainMainFragment;
import com.telvovex.dxs.view.mainytmb.main.TelUsActivity;
import com.telvovex.dxs.view.mainytmb.message.DetailsMsgActivity;
import com.telvovex.dxs.view.mainytmb.message.MainMsgCenterFragment;

/** The ytmb line: its main screen and tabs, home, messages, device commands, device/car info, contact us, mode lookup. */
public class YtmbJobsTest extends AppTestSupport {
    /** Logs in through the login screen, as a user does; the app then opens its record main screen. */
    static void login(String account, String password) {
        // Each call opens a fresh login screen, so a test can log in again after a logout, as the
        // logout test does.
        final LoginActivity login = launch(LoginActivity.class, new Intent(app(), LoginActivity.class));
        ((EditText) login.findViewById(R.id.edit_login_acount)).setText(account);
        ((EditText) login.findViewById(R.id.edit_login_password)).setText(password);
        ((Button) login.findViewById(R.id.btn_logining)).performClick();
        // The login screen finishing is the sign that login went through; a wrong account leaves
        // it open and this wait does not succeed.
        waitFor("login", () -> login.isFinishing());
        // A successful login starts the record main screen; dropping that queued intent keeps the
        // next() checks of a test from taking it first.
        shadowOf(app()).clearNextStartedActivities();
    }

    /** The ytmb main screen, started as MultiInterfaceBiz.startActivityForDevice starts it (no extras). */
    static MainActivity ytmbMain() {
        // This account must exist in the server data; several tests later read its stored messages
        // by this same number.
        login("13800000001", "123456");
        MainActivity main = launch(MainActivity.class, new Intent(app(), MainActivity.class));
        // Gives the main screen's first loads time to land before the caller inspects its views.
        idle(500);
        return main;
    }

    /** A push as PushService stores it and hands it to the screens. */
    static void push(String code, String content) {
        NoticeType n = new NoticeType();
        // nanoTime gives each push its own id, so several pushes in one test do not share one.
        n.set_id("p" + System.nanoTime());
        n.setType("1");
        // The alert code goes into the title field, which is what unread() and the store checks
        // match on; for example, code "1" is the SOS type.
        n.setTitle(code);
        n.setCotent(content);
        // Stored under the logged-in user, so per-user reads such as getAllPushMsgByUserId return
        // it.
        n.setUserid(MyApplication.userName);
        n.setIsRead(0);
        // The row is inserted before the broadcast goes out, so a screen reacting to the broadcast
        // can already find it in the store.
        new PushMsgDao(app()).insertTable(n);
        Intent i = new Intent("com.telvovex.dxs.view.receiver");
        // The receiving screen reads the notice from the PULLSERVICE extra.
        i.putExtra("PULLSERVICE", n);
        app().sendBroadcast(i);
        // A short idle lets the receiver run before the caller asserts on the badge or the message
        // line.
        idle(100);
    }

    static List<String> labels(GridView grid) {
        List<String> out = new ArrayList<String>();
        // Labels come from the adapter's items rather than from child views, so cells that are not
        // laid out still count; the order is the adapter's order.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) out.add(((ImageMoreCircle) grid.getAdapter().getItem(i)).getData().getBodyText());
        return out;
    }

    static ImageMoreCircle cell(GridView grid, String label) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            ImageMoreCircle c = (ImageMoreCircle) grid.getAdapter().getItem(i);
            if (label.equals(c.getData().getBodyText())) return c;
        }
        // The failure lists the labels that are present, which shows whether a label was renamed
        // or lives in another grid.
        throw new AssertionError("no " + label + " in " + labels(grid));
    }

    static Intent next(Class<?> expected) {
        // Robolectric hands back the oldest started intent not yet taken and removes it, so two
        // clicks need two calls, made in the same order.
        Intent i = shadowOf(app()).getNextStartedActivity();
        assertNotNull("nothing started, expected " + expected.getSimpleName(), i);
        // Only the target class is compared; callers check extras on the returned intent.
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return i;
    }

    /** Unread alerts of a code that the app holds; count() as the alert type row shows it. */
    static int unread(String code) {
        int n = 0;
        // Counts every notice in the app's list whose code matches; for example, two SOS pushes
        // make unread("1") equal 2.
        for (NoticeType t : MyApplication.noticeList) n += t.getTitle().equals(code) ? 1 : 0;
        return n;
    }

    static String count(String code) {
        // This mirrors the row text. When nothing is unread, the count view adds no text to the
        // row, so the expected row is the bare name. Otherwise the count and a bar come first: 2
        // unread gives "2|" and the row "2|低电报警".
        return unread(code) == 0 ? "" : unread(code) + "|";
    }

    /** The row of a list as its adapter draws it, found by a text it shows. */
    static View row(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A fresh view is built for each position with no recycled view, so the row shows the
            // adapter's current state rather than what an on-screen view last drew. The checkbox
            // checks rely on this to see choices survive a redraw.
            View v = list.getAdapter().getView(i, null, list);
            // Matches a substring of all the row's texts. A partial label such as 定位时间间隔 therefore
            // finds the row whatever interval its text carries.
            if (texts(v).toString().contains(text)) return v;
        }
        throw new AssertionError("no row " + text);
    }

    static List<String> rows(ListView list) {
        List<String> out = new ArrayList<String>();
        // Each row becomes its texts joined by a bar; a command row reads its name, a bar, then
        // the button text.
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.add(String.join("|", texts(list.getAdapter().getView(i, null, list))));
        return out;
    }

    static AlertDialog alert() {
        // Robolectric keeps the most recently shown dialog; the cast expects it to be an
        // AlertDialog.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    static void confirm() {
        // Clicks the positive button of whatever alert is newest, then idles so the click's
        // handler can run.
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
    }

    /** Chooses a device in the device list that the home grid opens, as a user does. */
    static void choose(MainActivity main, String name) {
        // The device list is reached through the home grid, as a user reaches it.
        cell((GridView) main.findViewById(R.id.gv_kuaisu_daohang), "设备列表").performClick();
        final Activity list = launch(DevicelistActivity.class, next(DevicelistActivity.class));
        final ListView lv = list.findViewById(R.id.lv);
        // Waits for more than one row. The loop below checks each item's type, so rows that are
        // not Device entries are passed over.
        waitFor("device list", () -> lv.getAdapter().getCount() > 1);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            Object d = lv.getAdapter().getItem(i);
            if (d instanceof com.telvovex.dxs.entity.Device && name.equals(((com.telvovex.dxs.entity.Device) d).getTerName())) {
                // The click is made with a null view; the list's item listener gets only the
                // position and the id.
                lv.performItemClick(null, i, lv.getAdapter().getItemId(i));
                break;
            }
        }
        // Choosing a device closes the list; a name that is not in the list leaves it open and
        // fails here.
        assertTrue(list.isFinishing());
        // Gives the main screen time to reload for the newly chosen device.
        idle(500);
    }

    /** The device commands as MineCenterActivity's "other settings" opens them. */
    static FragmentContentActivity deviceCommands() {
        Intent i = new Intent(app(), FragmentContentActivity.class);
        i.putExtra("title", "其他设置");
        // The host screen takes a title and a fragment class name; these extras make it show the
        // device-command fragment.
        i.putExtra("className", MainDeviceManagerFragment.class.getName());
        final FragmentContentActivity a = launch(FragmentContentActivity.class, i);
        // The screen is ready once the command list has rows and BLUETOOTH_A has been written from
        // the device's report. The value -1 is the default that marks it unset, which the
        // bluetooth check sets again to force a fresh read.
        waitFor("command lists", () -> ((ListView) a.findViewById(R.id.lv_order)).getAdapter().getCount() > 0
                && SPUtils.getInt(a, "BLUETOOTH_A", -1) >= 0);
        idle(100);
        return a;
    }

    JsonObject lastCommand() {
        // The server keeps received commands in arrival order, so the last entry is the newest.
        List<JsonObject> c = server.commands();
        return c.isEmpty() ? null : c.get(c.size() - 1);
    }

    void waitForCommand(final String code, final String value) {
        // Only the newest command's code and value are matched, so an older command with the same
        // code does not count. Turning bluetooth off and then on waits first for VK1078=0 and then
        // for VK1078=1.
        waitFor(code + "=" + value, () -> lastCommand() != null && code.equals(lastCommand().get("OrderCode").getAsString())
                && value.equals(lastCommand().get("OrderValue").getAsString()));
        idle(100);
    }

    void setValue(String code, String value) {
        // Locks the shared data object, as every other edit of it in this class does.
        synchronized (server.data()) {
            // The first device's Values map holds the value the device reports for a command code,
            // such as VK1032 for the parameter query or VK1127 for the mode.
            server.data().getAsJsonArray("devices").get(0).getAsJsonObject().getAsJsonObject("Values").addProperty(code, value);
        }
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void mainScreenTabsBadgePushAndDoubleBack() {
        MainActivity main = ytmbMain();
        // The badge starts at the size of the app's notice list.
        TextView badge = main.findViewById(R.id.tv_alert_count);
        int before = MyApplication.noticeList.size();
        assertEquals(String.valueOf(before), badge.getText().toString());

        // Each tab click hides the shown fragment and shows its own. The fragments stay added, so
        // isHidden tells which one is on screen.
        main.findViewById(R.id.rl_main_msg_center).performClick();
        idle(100);
        assertTrue(main.mainFragment.isHidden());
        assertFalse(main.msgCenterFragment.isHidden());
        main.findViewById(R.id.rl_main_shebei_guanli).performClick();
        idle(100);
        assertTrue(main.msgCenterFragment.isHidden());
        assertFalse(main.sheBeiManagerFragment.isHidden());
        main.findViewById(R.id.rl_main_location_server).performClick();
        idle(100);
        assertFalse(main.locattionServerFragment.isHidden());
        main.findViewById(R.id.rl_main_ytmb).performClick();
        idle(100);
        assertFalse(main.mainFragment.isHidden());
        assertTrue(main.locattionServerFragment.isHidden());

        // A new push raises the badge by one, and its content becomes the home screen's latest
        // message line.
        push("1", "SOS求救：小明的手表");
        assertEquals(String.valueOf(before + 1), badge.getText().toString());
        assertTrue(badge.isShown());
        assertEquals("SOS求救：小明的手表", ((MainMainFragment) main.mainFragment).tv_pushmsg.getText().toString());
        // A push with the offline text starts DialogActivity, which is taken next from the started
        // intents.
        push("0", main.getString(R.string.push_offline));
        Intent dialog = shadowOf(app()).getNextStartedActivity();
        assertEquals(DialogActivity.class.getName(), dialog.getComponent().getClassName());

        // The first back press only warns with a toast and starts nothing.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(main.getString(R.string.quitapp), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app()).getNextStartedActivity());
        // An immediate second press starts the home-category intent, leaving the app.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(shadowOf(app()).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        // the push receiver takes no broadcast from other apps
        for (ShadowApplication.Wrapper w : shadowOf(app()).getRegisteredReceivers()) {
            // Every registered receiver of the main screen's type is checked for the flag, not
            // just the first.
            if (w.broadcastReceiver instanceof MainActivity.MyBroadcastReceiver) assertEquals(Context.RECEIVER_NOT_EXPORTED, w.flags);
        }
    }

    @Test
    public void homeBannersFollowTheServerAndOpenTheirLink() {
        MainActivity main = ytmbMain();
        // The dot row has one dot per banner, so its child count is the number of banners shown.
        final LinearLayout dots = main.findViewById(R.id.ll_point);
        ViewPager pager = main.findViewById(R.id.vp_Advertisement);
        waitFor("the server's two banners", () -> dots.getChildCount() == 2);
        // The click waits until the first page's image has loaded.
        waitFor("a banner's image", () -> ((ImageView) pager.getChildAt(0)).getDrawable() != null);
        idle(100);
        pager.getChildAt(0).performClick();
        Intent link = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // Which page is first depends on the server's list, so the pattern accepts either of the
        // two banner pages.
        assertTrue(link.getDataString(), link.getDataString().matches("http://127.0.0.1:18080/adverts/[12].html"));

        // the next start shows the cached list first, then what the server lists now
        synchronized (server.data()) {
            // The server now lists a single banner.
            server.data().getAsJsonArray("adverts").remove(1);
        }
        main.finish();
        MainActivity again = launch(MainActivity.class, new Intent(app(), MainActivity.class));
        final LinearLayout dots2 = again.findViewById(R.id.ll_point);
        // The dots settle on one once the server's current list replaces the cached two.
        waitFor("one banner", () -> dots2.getChildCount() == 1);
        // A long idle then checks that the pager still holds one page after any later refresh.
        idle(6000);
        assertEquals(1, ((ViewPager) again.findViewById(R.id.vp_Advertisement)).getChildCount());
    }

    @Test
    public void homeGridsOpenTheirScreensAndBecomeRecentOperations() {
        MainActivity main = ytmbMain();
        GridView recent = main.findViewById(R.id.gv_zuijin_caozuo), quick = main.findViewById(R.id.gv_kuaisu_daohang),
                more = main.findViewById(R.id.gv_main_bottom);
        // The recent-operations grid starts with these four entries, in this order.
        assertEquals(Arrays.asList("一键围栏", "实时定位", "轨迹回放", "报警记录"), labels(recent));

        cell(quick, "设备列表").performClick();
        // The device list is only started here, never launched; next() just takes its intent.
        next(DevicelistActivity.class);
        // 实时定位 switches to the location tab inside the main screen instead of starting a new
        // screen.
        cell(quick, "实时定位").performClick();
        idle(100);
        assertFalse(main.locattionServerFragment.isHidden());
        // Goes back to the home tab before using its other grid.
        main.findViewById(R.id.rl_main_ytmb).performClick();

        cell(more, "车辆信息").performClick();
        next(CarInfoActivity.class);
        idle(100);
        // Opening a screen from the bottom grid puts it first in recent operations and drops the
        // last, keeping four: 车辆信息 pushes out 报警记录. The quick-grid clicks above left the list
        // unchanged.
        assertEquals(Arrays.asList("车辆信息", "一键围栏", "实时定位", "轨迹回放"), labels(recent));
        cell(more, "报警记录").performClick();
        // The alert record screen gets a MsgWarn under the extra "name"; its count here is "666".
        assertEquals("666", ((MsgWarn) next(DetailsMsgActivity.class).getSerializableExtra("name")).getCount());
        idle(100);
        assertEquals(Arrays.asList("报警记录", "车辆信息", "一键围栏", "实时定位"), labels(recent));
        cell(more, "切换语言").performClick();
        next(SwitchLanguage.class);
        // A second click on the same cell starts the language screen again.
        cell(more, "切换语言").performClick();
        next(SwitchLanguage.class);

        cell(more, "设备配置").performClick();
        // Launching the started intent lets the test read what the device screen loads.
        Activity info = launch(DeviceInfoActivity.class, next(DeviceInfoActivity.class));
        // An IMEI shown means the device details have arrived.
        waitFor("device details", () -> ((TextView) info.findViewById(R.id.device_imei_content)).length() > 0);
        assertEquals("小明的手表", ((TextView) info.findViewById(R.id.device_name_content)).getText().toString());

        // a cell given room to spare is 1.2 times as tall as it is wide
        ImageMoreCircle c = cell(more, "车辆信息");
        // Width may use up to 10000 pixels and height is unbounded, so the cell's own rule sets
        // its height.
        c.measure(View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // The cast truncates: for example, a width of 101 expects a height of 121.
        assertEquals((int) (c.getMeasuredWidth() * 1.2), c.getMeasuredHeight());
        // a grid file saved with Windows line endings reads the same
        assertEquals("realTimeLocation", new MainTopBiz().parseFileString("# c\r\n\r\n\\ue630={0,-3}=2D4F73=1=实时定位=realTimeLocation\r\n").get(0).getIdentifier());
        // an on/off command whose description ends with a space
        HomeIcon order = new HomeIcon();
        // A home entry built in code with a device order attached, passed to the same call the
        // screens use.
        order.setTypeID(100);
        order.setOrder(new DeviceOrder());
        order.getOrder().OrderCode = "VK1078";
        order.getOrder().OrderValue = "1";
        order.getOrder().Description = "蓝牙开关 ";
        MyApplication.addHomeList(order, false);
        idle(100);
        // The label keeps its trailing space, so the order's description is shown as is, without
        // trimming.
        assertEquals("蓝牙开关 ", labels(recent).get(0));
    }

    @Test
    public void logoutFromTheUserMenuOrByALanguageSwitch() {
        MainActivity main = ytmbMain();
        HeadRelativeLayout head = main.findViewById(R.id.headRelativeLayout);
        // Opens the user menu dialog held in a static field of the head layout.
        head.userHandle.performClick();
        assertTrue(HeadRelativeLayout.dialog.isShowing());
        // Clicking imc2 in that menu logs out.
        head.imc2.performClick();
        Intent login = next(LoginActivity.class);
        // The login intent carries xiaxian as false; the default true in the read makes a missing
        // extra fail.
        assertFalse(login.getBooleanExtra("xiaxian", true));
        assertTrue(main.isFinishing());
        // Logout stores TER_ID as an empty string; the "?" default would show a missing key
        // instead. The in-memory terId goes back to 0.
        assertEquals("", SPUtils.getString(main, "TER_ID", "?"));
        assertEquals(0, MyApplication.terId);

        // a language switch logs out too
        MainActivity again = ytmbMain();
        cell((GridView) again.findViewById(R.id.gv_main_bottom), "切换语言").performClick();
        Intent switchTo = next(SwitchLanguage.class);
        // Answers the language screen as if it returned isSuccess true under request code 2345;
        // the main screen then starts login and finishes.
        shadowOf(again).receiveResult(switchTo, 2345, new Intent().putExtra("isSuccess", true));
        next(LoginActivity.class);
        assertTrue(again.isFinishing());
    }

    @Test
    public void messagesTypesWithUnreadCountsAndPushSettings() {
        MainActivity main = ytmbMain();
        push("1", "SOS求救 A");
        // Pushes of codes 1 and 4 make sure those two types have unread messages.
        push("4", "设备离线 B");
        main.findViewById(R.id.rl_main_msg_center).performClick();
        final ListView lv = main.findViewById(R.id.lv);
        // Five rows: four alert types and the company news row.
        waitFor("alert types", () -> lv.getAdapter().getCount() == 5);
        // Codes 1 and 4 were just pushed, so their count always shows. Codes 2 and 3 go through
        // count(), since messages from other tests may or may not leave them unread.
        assertEquals(Arrays.asList(unread("1") + "|SOS求救", count("2") + "低电报警", count("3") + "进出围栏", unread("4") + "|设备离线",
                main.getString(R.string.text_company_news)), rows(lv));

        TextView edit = main.findViewById(R.id.tv_changesetting);
        // Entering edit mode turns this text into the save label and shows each row's checkbox.
        edit.performClick();
        assertEquals(main.getString(R.string.save_onoff), edit.getText().toString());
        CheckBox low = row(lv, "低电报警").findViewById(R.id.cb_onoff), offline = row(lv, "设备离线").findViewById(R.id.cb_onoff);
        // The initial checkbox states come from the account's saved alert settings on the server.
        assertTrue(low.getVisibility() == View.VISIBLE && low.isChecked() && !offline.isChecked());
        low.performClick();
        offline.performClick();
        // scrolled off and back, the rows show what was chosen
        assertFalse(((CheckBox) row(lv, "低电报警").findViewById(R.id.cb_onoff)).isChecked());
        assertTrue(((CheckBox) row(lv, "设备离线").findViewById(R.id.cb_onoff)).isChecked());
        // Saving switches the text back and sends the new settings.
        edit.performClick();
        assertEquals(main.getString(R.string.change_onoff), edit.getText().toString());
        // Saved as the account's WarnOpen list of enabled codes: low battery (2) turned off and
        // offline (4) turned on leave "1,3,4".
        waitFor("settings saved", () -> {
            synchronized (server.data()) {
                return "1,3,4".equals(server.data().getAsJsonArray("accounts").get(0).getAsJsonObject().get("WarnOpen").getAsString());
            }
        });
        // After saving, the checkboxes are INVISIBLE, so the rows keep their layout.
        assertEquals(View.INVISIBLE, row(lv, "设备离线").findViewById(R.id.cb_onoff).getVisibility());

        // the same list where the record main screen and the push notification open it
        Intent i = new Intent(app(), FragmentContentActivity.class).putExtra("title", main.getString(R.string.msg_center_text));
        // The message fragment is hosted in the generic content screen, the other way it is
        // opened.
        final Activity content = launch(FragmentContentActivity.class, i.putExtra("className", MainMsgCenterFragment.class.getName()));
        final ListView lv2 = content.findViewById(R.id.lv);
        waitFor("alert types", () -> lv2.getAdapter().getCount() == 5);
        // Both hosts must show identical rows, counts included.
        assertEquals(rows(lv), rows(lv2));
    }

    @Test
    public void messageDetailsMarkReadClearAndCompanyNews() {
        login("13800000001", "123456");
        // The controller lets the test pause and resume the main screen itself, which the plain
        // launch helper does not offer.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, new Intent(app(), MainActivity.class)).setup();
        MainActivity main = c.get();
        push("2", "低电报警 C");
        push("3", "进出围栏 D");
        main.findViewById(R.id.rl_main_msg_center).performClick();
        final ListView lv = main.findViewById(R.id.lv);
        waitFor("alert types", () -> lv.getAdapter().getCount() == 5);
        TextView badge = main.findViewById(R.id.tv_alert_count);
        // Totals are taken before the low-battery messages are read.
        int unread = MyApplication.noticeList.size(), low = unread("2");

        // Position 1 is the low-battery row in the type order shown above.
        lv.performItemClick(null, 1, 1);
        // The main screen is paused as it would be when covered, so its resume runs the refresh
        // checked below.
        c.pause();
        final Activity lowAlerts = launch(DetailsMsgActivity.class, next(DetailsMsgActivity.class));
        final ListView details = lowAlerts.findViewById(R.id.lv_details);
        waitFor("details", () -> details.getAdapter() != null);
        assertEquals("低电报警 C", rows(details).get(0));
        lowAlerts.findViewById(R.id.tv_return).performClick();
        assertTrue(lowAlerts.isFinishing());
        c.resume();
        // On resume the badge drops by the low-battery count just read; for example, 5 unread with
        // 2 low-battery messages leaves 3.
        assertEquals(String.valueOf(unread - low), badge.getText().toString());
        final PushMsgDao dao = new PushMsgDao(app());
        // Marking the messages read in the store is awaited separately, since the badge may update
        // before the store does.
        waitFor("marked read", () -> {
            for (NoticeType n : dao.getAllPushMsgByUserId("13800000001")) if (n.getTitle().equals("2") && n.getIsRead() == 0) return false;
            return true;
        });

        // Position 2 is the fence row.
        lv.performItemClick(null, 2, 2);
        Activity fence = launch(DetailsMsgActivity.class, next(DetailsMsgActivity.class));
        final ListView list2 = fence.findViewById(R.id.lv_details);
        waitFor("details", () -> list2.getAdapter() != null && list2.getAdapter().getCount() > 0);
        // Clearing asks for confirmation first; once confirmed, the list is empty and no row with
        // code 3 is left in the store.
        fence.findViewById(R.id.tv_clear).performClick();
        confirm();
        assertEquals(0, list2.getAdapter().getCount());
        for (NoticeType n : dao.getAllPushMsgByUserId("13800000001")) assertNotEquals("3", n.getTitle());

        // Position 4, the company news row, opens the content screen with its page address in the
        // url extra.
        lv.performItemClick(null, 4, 4);
        assertEquals("http://m.newsportal.example/mnews.aspx", next(ContentActivity.class).getStringExtra("url"));
    }

    @Test
    public void deviceCommandListsAndEachKindOfCommand() {
        login("13800000001", "123456");
        FragmentContentActivity a = deviceCommands();
        ListView onoff = a.findViewById(R.id.lv_switch_on_off), settings = a.findViewById(R.id.lv_setting), orders = a.findViewById(R.id.lv_order);
        // Only one on/off command, bluetooth, is listed.
        assertEquals(Arrays.asList("蓝牙开关"), rows(onoff));
        // Each setting row shows its name, followed by the set button's text; the interval row
        // also shows its current value of 5 minutes.
        assertEquals(Arrays.asList("定位时间间隔(5分钟)|" + a.getString(R.string.la_set), "免打扰|" + a.getString(R.string.la_set),
                "亲情号码|" + a.getString(R.string.la_set), "中心号码|" + a.getString(R.string.la_set), "飞行模式|" + a.getString(R.string.la_set),
                "睡眠模式|" + a.getString(R.string.la_set)), rows(settings));
        String send = a.getString(R.string.ui_send);
        assertEquals(Arrays.asList("立即定位|" + send, "查询参数|" + send, "远程关机|" + send, "恢复出厂设置|" + send), rows(orders));

        // a command: confirm, then sent
        row(orders, "立即定位").findViewById(R.id.btn_order).performClick();
        // The confirmation text is the confirm string, the command name, then the ma string.
        assertEquals(a.getString(R.string.confirm) + "立即定位" + a.getString(R.string.ma), shadowOf(alert()).getMessage().toString());
        confirm();
        // This command carries an empty value.
        waitForCommand("VK1050", "");
        // The server's reply text is shown as a toast.
        waitFor("reply", () -> "指令发送成功".equals(ShadowToast.getTextOfLatestToast()));
        row(orders, "远程关机").findViewById(R.id.btn_order).performClick();
        // The shutdown command has its own question. It is left unanswered, and alert() later
        // reads only the newest dialog.
        assertEquals("确定让设备关机吗?", shadowOf(alert()).getMessage().toString());
        row(orders, "查询参数").findViewById(R.id.btn_order).performClick();
        // The parameter query sends no confirmation; the device's reply opens a dialog.
        waitFor("parameters", () -> shadowOf(alert()).getMessage().toString().startsWith("IMEI:868120000000011\n"));
        // The reported fields are laid out with IMEI and SERVER each on a line, then GPS and
        // UPLOAD on one line and BT after them, each pair-member followed by three spaces.
        assertEquals("IMEI:868120000000011\nSERVER:127.0.0.1\nGPS:ON   UPLOAD:300S\nBT:ON   ", shadowOf(alert()).getMessage().toString());
        // asked again, it shows what the device reports now
        setValue("VK1032", "IMEI:868120000000011,SERVER:127.0.0.1,GPS:ON,UPLOAD:600S,BT:ON");
        row(orders, "查询参数").findViewById(R.id.btn_order).performClick();
        waitFor("new parameters", () -> shadowOf(alert()).getMessage().toString().contains("UPLOAD:600S"));

        // a setting chosen from options, one typed, and ones with their own screen
        row(settings, "定位时间间隔").findViewById(R.id.btn_order).performClick();
        AlertDialog interval = alert();
        // The option list marks item 1, matching the 5-minute value the row shows.
        assertEquals(1, interval.getListView().getCheckedItemPosition());
        // Item 2 sends 600, which matches the 10分钟 the row shows after the lists reload; the
        // offline test's item 0 sends 60.
        shadowOf(interval).clickOnItem(2);
        confirm();
        waitForCommand("VK1137", "600");
        // The lists are reloaded once the progress dialog closes.
        waitFor("refreshed lists", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(rows(settings).get(0).startsWith("定位时间间隔(10分钟)"));
        row(settings, "中心号码").findViewById(R.id.btn_order).performClick();
        EditText number = alert().findViewById(R.id.et_msg);
        // The typed setting's field starts with the current number.
        assertEquals("13800000001", number.getText().toString());
        number.setText("13900000000");
        confirm();
        waitForCommand("VK1002", "13900000000");
        // These settings open their own screens instead of a dialog; the flight mode screen gets
        // its command code as orderCode.
        row(settings, "免打扰").findViewById(R.id.btn_order).performClick();
        next(NoDisturbingActivity.class);
        row(settings, "亲情号码").findViewById(R.id.btn_order).performClick();
        next(FamilyActivity.class);
        row(settings, "飞行模式").findViewById(R.id.btn_order).performClick();
        assertEquals("VK1081", next(SettingCustomActivity.class).getStringExtra("orderCode"));

        // the switch: off, then on with its risk notice
        CheckBox bt = row(onoff, "蓝牙开关").findViewById(R.id.cb_onoff);
        // Bluetooth starts on for this device.
        assertTrue(bt.isChecked());
        bt.performClick();
        waitForCommand("VK1078", "0");
        waitFor("off", () -> a.getString(R.string.bluetooth_is_stop).equals(ShadowToast.getTextOfLatestToast()));
        // the device's report follows the switch: reopened, the settings read it off
        SPUtils.putInt(a, "BLUETOOTH_A", -1);
        assertEquals(0, SPUtils.getInt(deviceCommands(), "BLUETOOTH_A", -1));
        // Turning it back on sends 1 and shows a risk notice in a dialog.
        bt.performClick();
        waitForCommand("VK1078", "1");
        waitFor("on", () -> a.getString(R.string.bluetooth_is_start).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(texts(shadowOf(alert()).getView()).contains(a.getString(R.string.msg_buletooth_remind_text)));
        // The preference follows to 1 after the switch is turned on.
        assertEquals(1, SPUtils.getInt(a, "BLUETOOTH_A", 0));
        a.findViewById(R.id.ll_setting).performClick(); // the (hidden) tab row picks a list
        // The settings list still has its six rows after the tab row click.
        assertEquals(6, settings.getAdapter().getCount());

        // step tracking: the mode, kind and value chosen are what is sent
        synchronized (server.data()) {
            // The first order is copied as a template, then given a new code and description to
            // add a step-tracking setting.
            JsonObject step = server.data().getAsJsonArray("orders").get(0).getAsJsonObject().deepCopy();
            step.addProperty("OrderCode", "1072");
            step.addProperty("Description", "计步追踪");
            server.data().getAsJsonArray("orders").add(step);
        }
        // The device reports mode 0, kind 0 and value 10 before the change.
        setValue("1072", "0,0,10");
        // A fresh command screen is opened so the new order is loaded into its settings list.
        row((ListView) deviceCommands().findViewById(R.id.lv_setting), "计步追踪").findViewById(R.id.btn_order).performClick();
        ((RadioButton) alert().findViewById(R.id.rb_tracking)).setChecked(true);
        alert().findViewById(R.id.rb_deadline).performClick();
        ((EditText) alert().findViewById(R.id.et_deadline)).setText("30");
        confirm();
        // Sent as mode, kind and value: tracking and deadline give 1,1, and the typed 30 follows,
        // replacing 0,0,10.
        waitForCommand("VK1072", "1,1,30");
    }

    @Test
    public void deviceAndCarInfoAndContactUs() {
        synchronized (server.data()) {
            // The fourth device's Car block is copied onto the first device, so the current device
            // has car details.
            JsonObject car = server.data().getAsJsonArray("devices").get(3).getAsJsonObject().get("Car").getAsJsonObject();
            server.data().getAsJsonArray("devices").get(0).getAsJsonObject().add("Car", car.deepCopy());
        }
        MainActivity main = ytmbMain();
        cell((GridView) main.findViewById(R.id.gv_main_bottom), "车辆信息").performClick();
        final Activity car = launch(CarInfoActivity.class, next(CarInfoActivity.class));
        final ListView lv = car.findViewById(R.id.lv_car_info);
        waitFor("car rows", () -> lv.getAdapter() != null);
        List<String> r = rows(lv);
        // Seventeen rows, the plate row first; the last row, Remark, has no value text.
        assertEquals(17, r.size());
        assertEquals("Plate No/Cus Name|粤B12345", r.get(0));
        assertTrue(r.contains("Car Brand|比亚迪"));
        assertEquals("Remark", r.get(16));

        Intent i = new Intent(app(), DeviceInfoActivity.class);
        // The terId extra, given as a string, selects a device other than the current one.
        i.putExtra("terId", "1002");
        final Activity info = launch(DeviceInfoActivity.class, i);
        waitFor("device details", () -> text(info, R.id.device_imei_content).length() > 0);
        // Expected in field order: name, guardian number, IMEI, type, firmware, start time, end
        // time, data card number and the IMEI-login flag.
        assertEquals(Arrays.asList("书包定位器", "13800000001", "868120000000029", "S108", "S108_V2.3.0", "2024-05-10 09:30:00",
                "2027-05-10 09:30:00", "13900000029", "0"), Arrays.asList(text(info, R.id.device_name_content),
                text(info, R.id.device_jianhuren_number_content), text(info, R.id.device_imei_content), text(info, R.id.device_type_content),
                text(info, R.id.device_basesoft_content), text(info, R.id.device_kaitong_time_content), text(info, R.id.device_daoqi_time_content),
                text(info, R.id.device_liuliangka_content), text(info, R.id.device_is_open_imeiLogin)));

        Activity tel = launch(TelUsActivity.class, new Intent(app(), TelUsActivity.class));
        assertEquals(tel.getString(R.string.lianxi_women_exit), text(tel, R.id.tv_title));
        // The website row opens the site with a view intent.
        tel.findViewById(R.id.ll_wangzhan).performClick();
        Intent web = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://www.example.com", web.getDataString());
    }

    @Test
    public void commandsToAnOfflineDeviceAndWithoutServer() {
        MainActivity main = ytmbMain();
        // Makes 书包定位器 the current device; commands to it get the offline reply.
        choose(main, "书包定位器");
        FragmentContentActivity a = deviceCommands();
        ListView onoff = a.findViewById(R.id.lv_switch_on_off), settings = a.findViewById(R.id.lv_setting), orders = a.findViewById(R.id.lv_order);
        row(orders, "立即定位").findViewById(R.id.btn_order).performClick();
        confirm();
        waitFor("offline reply", () -> "设备离线，指令已缓存".equals(ShadowToast.getTextOfLatestToast()));
        // The command goes to the chosen device, TerId 1002, rather than the first device.
        assertEquals(1002, lastCommand().get("TerId").getAsInt());
        // This device's interval row shows 10 minutes, and its option list marks item 2.
        row(settings, "定位时间间隔(10分钟)").findViewById(R.id.btn_order).performClick();
        assertEquals(2, alert().getListView().getCheckedItemPosition());
        shadowOf(alert()).clickOnItem(0);
        confirm();
        // Item 0 sends 60.
        waitForCommand("VK1137", "60");
        CheckBox bt = row(onoff, "蓝牙开关").findViewById(R.id.cb_onoff);
        // Bluetooth starts off for this device.
        assertFalse(bt.isChecked());
        bt.performClick();
        waitForCommand("VK1078", "1");
        waitFor("offline reply", () -> "设备离线，指令已缓存".equals(ShadowToast.getTextOfLatestToast()));
        // Although the command was sent, the preference stays 0 while the device is offline.
        assertEquals(0, SPUtils.getInt(a, "BLUETOOTH_A", -1));
        settleTasks();

        // With the server stopped, commands and reloads show the disconnect toast.
        server.stop();
        row(orders, "远程关机").findViewById(R.id.btn_order).performClick();
        confirm();
        waitFor("no server", () -> a.getString(R.string.disconnectnet).equals(ShadowToast.getTextOfLatestToast()));
        // Clearing the toasts makes the next wait need a new toast from the reload.
        ShadowToast.reset();
        // The static reload of the command fragment reports the same disconnect.
        MainDeviceManagerFragment.MainInterface();
        waitFor("no server", () -> a.getString(R.string.disconnectnet).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void modeLookupReadsTheDeviceModeAndKeepsTheLastOneOnFailure() {
        login("13800000001", "123456");
        Activity a = launch(TelUsActivity.class, new Intent(app(), TelUsActivity.class));
        // The mode names, in the order of the device values 1 to 7.
        int[] names = {R.string.model_normal_text, R.string.model_track_text, R.string.model_sleep_text, R.string.model_fly_text,
            R.string.model_charge_text, R.string.model_shutdown_text, R.string.model_batterylow_text};
        // Runs from the last mode down, so the track mode (index 1) is read just before the normal
        // mode.
        for (int i = names.length - 1; i >= 0; i--) {
            // The mode value is the index plus one; for example, i=3 stores "4" and expects the
            // flight text. Index 1 stores the track mode followed by a time after a comma.
            setValue("VK1127", i == 1 ? "2,06151030" : String.valueOf(i + 1));
            assertEquals(a.getString(names[i]), getModeUtil.getMode(new HttpUtil(a), a));
            // Each read also stores the mode text under MODE.
            assertEquals(a.getString(names[i]), SPUtils.getString(a, "MODE", ""));
        }
        // The track time stays stored after the later normal-mode read.
        assertEquals("06151030", SPUtils.getString(a, "TIME", ""));
        synchronized (server.data()) {
            // With no reported value, the lookup gives the normal mode.
            server.data().getAsJsonArray("devices").get(0).getAsJsonObject().getAsJsonObject("Values").remove("VK1127");
        }
        assertEquals(a.getString(R.string.model_normal_text), getModeUtil.getMode(new HttpUtil(a), a));
        server.stop();
        // When the server is down, the lookup returns the last mode read, here the normal mode
        // from the read just before.
        assertEquals(a.getString(R.string.model_normal_text), getModeUtil.getMode(new HttpUtil(a), a));
    }

    @Test
    public void alertRecordListsEveryMessageAndLeavingItClearsTheBadge() {
        login("13800000001", "123456");
        // The controller lets the test pause and resume the main screen around the record screen.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, new Intent(app(), MainActivity.class)).setup();
        MainActivity main = c.get();
        push("1", "SOS求救 E");
        push("2", "低电报警 F");
        // 报警记录 opens the record screen for all message types.
        cell((GridView) main.findViewById(R.id.gv_main_bottom), "报警记录").performClick();
        c.pause();
        final Activity all = launch(DetailsMsgActivity.class, next(DetailsMsgActivity.class));
        assertEquals(main.getString(R.string.device_alerm_list_text), text(all, R.id.tv_title));
        final ListView lv = all.findViewById(R.id.lv_details);
        waitFor("messages", () -> lv.getAdapter() != null);
        final PushMsgDao dao = new PushMsgDao(app());
        // Every stored message of the user is listed, not only the unread ones.
        assertEquals(dao.getAllPushMsgByUserId("13800000001").size(), lv.getAdapter().getCount());
        // The newest comes first: F, pushed after E, heads the list.
        assertEquals(Arrays.asList("低电报警 F", "SOS求救 E"), rows(lv).subList(0, 2));
        // A back press finishes the record screen.
        all.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(all.isFinishing());
        c.resume();
        TextView badge = main.findViewById(R.id.tv_alert_count);
        // On resume the badge reads 0 and is GONE.
        assertEquals("0", badge.getText().toString());
        assertEquals(View.GONE, badge.getVisibility());
        // Leaving the record screen marks every stored message read; the store update is awaited
        // separately.
        waitFor("all read", () -> {
            for (NoticeType n : dao.getAllPushMsgByUserId("13800000001")) if (n.getIsRead() == 0) return false;
            return true;
        });
    }
}
