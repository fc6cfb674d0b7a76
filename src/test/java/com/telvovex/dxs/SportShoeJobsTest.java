/*
 * Runs the sport-shoe line's screens after a log-in through the login screen and checks each job
 * end to end. The jobs are the home shell with its tiles, banner, tabs and header menu, the health
 * tab, the child's profile, the area reminders, and the family list with reordering, deletion,
 * adding and the upload. The fly and sleep timers, device settings gated by mode, the warning
 * detail and binding a device by scanned code are covered too. Tests change server.data() under
 * its lock before a screen loads it, act through clicks, pickers and dialogs, and assert on
 * started intents, toasts, view state and what the server stored or last received. Tests that stop
 * the server start it again on ports 18080 and 30007.
 */
package com.telvovex.dxs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import com.telvovex.dxs.application.MyApplication;
import com.telvovex.dxs.biz.getModeUtil;
import com.telvovex.dxs.custom.DialogActivity;
import com.telvovex.dxs.custom.ImageMoreCircle;
import com.telvovex.dxs.entity.NoticeType;
import com.telvovex.dxs.util.HttpUtil;
import com.telvovex.dxs.util.SPUtils;
import com.telvovex.dxs.view.head.HeadRelativeLayout;
import com.telvovex.dxs.view.head.MeChangePassword;
import com.telvovex.dxs.view.mainsportshoe.BabyInformationActivity;
import com.telvovex.dxs.view.mainsportshoe.DeviceManagerActivity;
import com.telvovex.dxs.view.mainsportshoe.MainActivityForSportShoe;
import com.telvovex.dxs.view.mainsportshoe.RegionalRemindActivity;
import com.telvovex.dxs.view.mainsportshoe.SettingCustomActivity;
import com.telvovex.dxs.view.mainsportshoe.WarnInfoActivity;
import com.telvovex.dxs.view.mainsportshoe.familynum.FamilyActivity;
import com.telvovex.dxs.view.mainsportshoe.familynum.FamilyNumAdd;
import com.telvovex.dxs.view.mainstudentcard.main.BoundActivity;
import com.telvovex.dxs.view.mainytmb.location.ElectronicFenceActivity;
import com.telvovex.dxs.view.mainytmb.message.DetailsMsgActivity;

/** Jobs of the sport-shoe line, run through its screens against the stand-in. */
public class SportShoeJobsTest extends ShoeCardSupport {

    /**
     * Logs in, then launches the main shell. The start the shell queues right away is taken off
     * the queue, so that each later next() returns the screen the test itself triggered.
     */
    private MainActivityForSportShoe shell() {
        login("13800000001", "123456");
        MainActivityForSportShoe m = launch(MainActivityForSportShoe.class, new Intent());
        next(); // the first-run guide
        return m;
    }

    /**
     * Searches a menu by each tile's identifier and returns null when none matches. Every child is
     * cast to ImageMoreCircle, so any other kind of child throws.
     */
    private static ImageMoreCircle tile(ViewGroup menu, String id) {
        for (int i = 0; i < menu.getChildCount(); i++) {
            ImageMoreCircle c = (ImageMoreCircle) menu.getChildAt(i);
            if (id.equals(c.getData().getIdentifier())) return c;
        }
        return null;
    }

    @Test
    public void homeGreetingTilesBannerTabsAndMenu() {
        final MainActivityForSportShoe m = shell();
        final TextView greeting = (TextView) m.findViewById(R.id.tv_textview_birthday);
        // The greeting is filled in after data arrives, so the test waits for it rather than
        // reading it once.
        waitFor("greeting", () -> "小明，早上好！".equals(greeting.getText().toString()));
        // each tile of the grid opens its screen
        GridView grid = (GridView) m.findViewById(R.id.gv_kuaisu_daohang);
        assertEquals(6, grid.getAdapter().getCount());
        assertTrue((Integer) ReflectionHelpers.getField(m.mainFragment, "gvHeightItemHeight") > 0); // tiles sized from the screen
        // the app's own notice arrives and is counted
        int notices = MyApplication.noticeList.size();
        YtmbJobsTest.push("VK1000", "SOS求救");
        assertEquals(String.valueOf(notices + 1), ((TextView) m.findViewById(R.id.tv_alert_count)).getText().toString());
        Map<String, Class<?>> opens = new HashMap<String, Class<?>>();
        opens.put("babyInformation", BabyInformationActivity.class);
        opens.put("regionalRemind", RegionalRemindActivity.class);
        opens.put("monitor", FamilyActivity.class);
        opens.put("alertRecord", DetailsMsgActivity.class);
        // Only tiles with an entry in the map are clicked, and each must queue a start of its
        // mapped screen. Tiles not in the map are skipped.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            ImageMoreCircle c = (ImageMoreCircle) grid.getAdapter().getItem(i);
            Class<?> cls = opens.get(c.getData().getIdentifier());
            if (cls == null) continue;
            c.performClick();
            assertEquals(cls.getName(), next().getComponent().getClassName());
        }
        // the banner (ImageCycleView) moves on by itself, its dots follow
        ViewPager pager = find(m.findViewById(R.id.vp_Advertisement_shoe), ViewPager.class);
        int first = pager.getCurrentItem();
        // The first wait is 3100 ms and the second 3000 ms; the pager must move on by exactly one
        // page in each, 1 then 2 pages past the starting item.
        idle(3100);
        assertEquals(first + 1, pager.getCurrentItem());
        idle(3000);
        assertEquals(first + 2, pager.getCurrentItem());
        // the bottom bar switches the five tabs
        int[] tabs = {R.id.rl_main_shebei_guanli, R.id.rl_main_market, R.id.rl_main_location_server, R.id.rl_main_msg_center, R.id.rl_main_ytmb};
        android.support.v4.app.Fragment[] shown = {m.healthFragment, m.marketFragment, m.locationFragment, m.msgFragment, m.mainFragment};
        // After each tab click exactly one of the five fragments is visible: the one paired with
        // that tab by index. Every other fragment must be hidden.
        for (int i = 0; i < tabs.length; i++) {
            m.findViewById(tabs[i]).performClick();
            idle(10);
            for (android.support.v4.app.Fragment f : shown) assertEquals(f == shown[i], !f.isHidden());
        }
        assertTrue(screen(m).contains("小明，早上好！"));
        // the header's user menu: change password
        ((ViewGroup) ((ViewGroup) m.findViewById(R.id.headRelativeLayout)).getChildAt(0)).getChildAt(0).performClick();
        assertTrue(HeadRelativeLayout.dialog.isShowing());
        tile((ViewGroup) HeadRelativeLayout.dialog.findViewById(R.id.ll_user_silding_menu), "editPassword").performClick();
        assertEquals(MeChangePassword.class.getName(), next().getComponent().getClassName());
        // Choosing a menu entry must also clear the static dialog field, not just open the next
        // screen.
        assertNull(HeadRelativeLayout.dialog);
    }

    @Test
    public void shellRecreatedHoldsOneSetOfTabs() {
        login("13800000001", "123456");
        // setup then recreate builds the activity, destroys it and builds it again from saved
        // state. Five non-null fragments afterwards means the tabs were not added a second time
        // next to the restored ones.
        ActivityController<MainActivityForSportShoe> c = Robolectric.buildActivity(MainActivityForSportShoe.class, new Intent()).setup();
        c.recreate();
        MainActivityForSportShoe m = c.get();
        int tabs = 0;
        for (android.support.v4.app.Fragment f : m.getSupportFragmentManager().getFragments()) if (f != null) tabs++;
        assertEquals(5, tabs);
        // The field must point at a fragment that is attached after the recreate.
        assertTrue(m.msgFragment.isAdded());
    }

    @Test
    public void healthTodayRingAndSevenDays() {
        MainActivityForSportShoe m = shell();
        m.findViewById(R.id.rl_main_shebei_guanli).performClick();
        final View h = m.healthFragment.getView();
        // The day's figures load on their own, so the test waits for the step count before
        // checking the target, calories and distance.
        waitFor("steps", () -> "4500".equals(((TextView) h.findViewById(R.id.tv_step_text)).getText().toString()));
        assertEquals("6000", ((TextView) h.findViewById(R.id.tv_target_text)).getText().toString());
        assertEquals("180", ((TextView) h.findViewById(R.id.tv_kali_lu)).getText().toString());
        assertEquals("2.7", ((TextView) h.findViewById(R.id.tv_kelometer_text)).getText().toString());
        final View chart = h.findViewById(R.id.lineChart);
        // The chart's maxValue of 6100 marks the week as loaded; its data map then holds one entry
        // per day, seven in all.
        waitFor("week", () -> (Integer) ReflectionHelpers.getField(chart, "maxValue") == 6100);
        assertEquals(7, ((Map<?, ?>) ReflectionHelpers.getField(chart, "data")).size());
        idle(1000);
        // 4500 steps of a 6000 target is 75 percent. The ring's progress is read after 1000 ms of
        // idling so that its animation has finished.
        assertEquals(75, (int) (Integer) ReflectionHelpers.getField(h.findViewById(R.id.circleView), "progress"));
        // the edit icon opens the profile in edit mode
        h.findViewById(R.id.tv_edit).performClick();
        Intent edit = next();
        assertEquals(BabyInformationActivity.class.getName(), edit.getComponent().getClassName());
        // The enable extra set to true opens the profile ready for editing.
        assertTrue(edit.getBooleanExtra("enable", false));
    }

    @Test
    public void healthWithoutDataAsksForTheProfile() {
        synchronized (server.data()) {
            // Removing Steps from the first device leaves the health tab with no day data; it then
            // shows 0 steps, a 3000 target and a visible warning.
            server.data().getAsJsonArray("devices").get(0).getAsJsonObject().remove("Steps");
        }
        MainActivityForSportShoe m = shell();
        m.findViewById(R.id.rl_main_shebei_guanli).performClick();
        final View h = m.healthFragment.getView();
        waitFor("warning", () -> h.findViewById(R.id.warn_information).getVisibility() == View.VISIBLE);
        assertEquals("0", ((TextView) h.findViewById(R.id.tv_step_text)).getText().toString());
        assertEquals("3000", ((TextView) h.findViewById(R.id.tv_target_text)).getText().toString());
        h.findViewById(R.id.warn_information).performClick();
        // The warning opens the profile in edit mode, with enable set to true.
        assertTrue(next().getBooleanExtra("enable", false));
    }

    @Test
    public void babyProfileViewAndEdit() throws Exception {
        synchronized (server.data()) { // a birthday without a time part
            server.data().getAsJsonArray("devices").get(0).getAsJsonObject().getAsJsonObject("Student").addProperty("Birthday", "2016/05/20");
        }
        login("13800000001", "123456");
        final BabyInformationActivity a = launch(BabyInformationActivity.class, new Intent());
        final EditText name = (EditText) a.findViewById(R.id.tv_shoe_name), height = (EditText) a.findViewById(R.id.tv_shoe_height);
        waitFor("profile", () -> "小明".equals(name.getText().toString()));
        // A date stored as 2016/05/20 is shown with dashes.
        assertEquals("2016-05-20", ((TextView) a.findViewById(R.id.tv_shoe_birthday)).getText().toString());
        assertTrue(a.findViewById(R.id.tv_gender_male).isSelected());
        // The fields stay disabled until the edit control is tapped.
        assertFalse(height.isEnabled());
        a.findViewById(R.id.tv_dailishang).performClick();
        assertTrue(height.isEnabled());
        // An empty name is refused with a toast and nothing is saved.
        name.setText("");
        a.findViewById(R.id.information_button_edit).performClick();
        assertEquals("先帮宝贝设置个呢称吧", toast());
        name.setText("小明");
        height.setText("135");
        Thread.sleep(600); // Tools.isFastClick (wall clock)
        a.findViewById(R.id.information_button_edit).performClick();
        waitFor("saved", a::isFinishing);
        JsonObject st = stored("devices", "TerId", "1001").getAsJsonObject("Student");
        assertEquals("135", st.get("Height").getAsString());
        // The sex stored for this device is 2 and is sent back unchanged, because the test never
        // touches the gender control.
        assertEquals(2, st.get("Sex").getAsInt()); // the shown sex is kept
        // The date-only birthday goes back with a midnight time part added.
        assertEquals("2016/05/20 00:00:00", st.get("Birthday").getAsString());
    }

    @Test
    public void areaRemindersOpenTheFenceScreen() {
        login("13800000001", "123456");
        RegionalRemindActivity a = launch(RegionalRemindActivity.class, new Intent());
        int[] images = {R.id.iv_home, R.id.iv_school, R.id.iv_other};
        for (int i = 0; i < 3; i++) {
            a.findViewById(images[i]).performClick();
            Intent fence = next();
            assertEquals(ElectronicFenceActivity.class.getName(), fence.getComponent().getClassName());
            // Home must send type 1 and school type 2. The third image sends no type or -1,
            // because -1 is also the default of getIntExtra.
            assertEquals(i < 2 ? i + 1 : -1, fence.getIntExtra("type", -1));
        }
        // without a device the user is asked to bind one
        MyApplication.terId = 0;
        a.findViewById(R.id.iv_home).performClick();
        assertNull(next());
        assertEquals(app().getString(R.string.imei_reminder_text), toast());
    }

    /** Drags a family row by its handle, as a finger would. */
    private static void drag(RecyclerView rv, int from, int to) {
        // The finger goes down 20 px inside the right edge of the row, in the middle of its
        // height, where the drag handle is.
        View row = rv.findViewHolderForAdapterPosition(from).itemView;
        float x = row.getRight() - 20, y = row.getTop() + row.getHeight() / 2f;
        // The travel is 1.2 times the distance between the two rows' tops, so the finger ends past
        // the target row's top and the swap is triggered.
        float dy = (rv.findViewHolderForAdapterPosition(to).itemView.getTop() - row.getTop()) * 1.2f;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten move events 20 ms apart, with 20 ms of idling after each, so the touch helper sees a
        // gradual drag rather than a jump.
        for (int i = 1; i <= 10; i++) {
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
            idle(20);
        }
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, y + dy, 0));
        // Lets the drop and the item animations finish before the rows are read.
        idle(500);
    }

    private static String rows(RecyclerView rv) {
        // Reads the rows in layout order and puts a comma after each name. Three rows give
        // "a,b,c,", and the assertions compare against that form.
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < rv.getChildCount(); i++) {
            s.append(((TextView) rv.getChildAt(i).findViewById(R.id.tv_family_name)).getText()).append(',');
        }
        return s.toString();
    }

    @Test
    public void familyListReorderDeleteAndUpload() {
        synchronized (server.data()) {
            server.data().getAsJsonArray("devices").get(0).getAsJsonObject().getAsJsonArray("Families").add(JsonParser.parseString(
                    "{\"Name\":\"爷爷\",\"Tel\":\"13800000003\",\"Relation\":\"爷爷\",\"Sort\":4,\"UserId\":9}"));
            JsonArray fam = server.data().getAsJsonArray("devices").get(0).getAsJsonObject().getAsJsonArray("Families");
            fam.add(fam.remove(1)); // the server's list is not in sort order (爸爸, 爷爷, 妈妈), with a gap (1, 4, 2)
        }
        login("13800000001", "123456");
        FamilyActivity a = launch(FamilyActivity.class, new Intent());
        final RecyclerView rv = find(a.findViewById(R.id.content), RecyclerView.class);
        waitFor("list", () -> rv.getChildCount() == 3);
        // The screen orders rows by Sort (1, 2, 4), not by the server's array order.
        assertEquals("爸爸,妈妈,爷爷,", rows(rv));
        // Dragging the third row onto the second swaps the two.
        drag(rv, 2, 1);
        assertEquals("爸爸,爷爷,妈妈,", rows(rv));
        // delete the row that was dragged up
        rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.bt_family_delete).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor("deleted", () -> rv.getChildCount() == 2);
        assertEquals("爸爸,妈妈,", rows(rv));
        // a holder that showed row 0 shows the delete button when reused for another row
        RecyclerView.Adapter ad = rv.getAdapter();
        // A holder is created and bound first to position 0, then to 1, so any state left over
        // from binding row 0 would show in the check below.
        RecyclerView.ViewHolder h = ad.createViewHolder(rv, 0);
        ad.bindViewHolder(h, 0);
        ad.bindViewHolder(h, 1);
        assertEquals(View.VISIBLE, h.itemView.findViewById(R.id.bt_family_delete).getVisibility());
        // leaving uploads the new order
        a.findViewById(R.id.tv_return).performClick();
        // The upload happens when the screen is left, so the test waits for a command to arrive
        // before it reads the stored list.
        waitFor("uploaded", () -> lastCommand() != null);
        JsonArray families = stored("devices", "TerId", "1001").getAsJsonArray("Families");
        assertEquals(2, families.size());
        assertEquals("妈妈", families.get(1).getAsJsonObject().get("Relation").getAsString());
        // The stored list keeps the two remaining rows, with the mother's row second and its Sort
        // 2.
        assertEquals(2, families.get(1).getAsJsonObject().get("Sort").getAsInt());
    }

    @Test
    public void familyListNotLoadedOffersNoAdd() throws Exception {
        login("13800000001", "123456");
        server.stop();
        FamilyActivity a = launch(FamilyActivity.class, new Intent());
        settleTasks();
        idle(10);
        assertEquals(app().getString(R.string.disconnectnet), toast());
        assertEquals(View.GONE, a.findViewById(R.id.tv_dailishang).getVisibility()); // an add would save over the list not loaded
        // Starts the server again on the same two ports, since this test stopped it.
        server = stubserver.StandInServer.start(18080, 30007);
    }

    private FamilyNumAdd openAdd(FamilyActivity family) {
        family.findViewById(R.id.tv_dailishang).performClick();
        // through a parcel, as the system passes it: the screen gets its own copy of the list
        Parcel p = Parcel.obtain();
        // setDataPosition(0) rewinds the parcel after writing, so that createFromParcel reads it
        // from the start.
        next().writeToParcel(p, 0);
        p.setDataPosition(0);
        return launch(FamilyNumAdd.class, Intent.CREATOR.createFromParcel(p));
    }

    private static void fill(Activity a, String name, String phone) {
        ((EditText) a.findViewById(R.id.familyNum_name)).setText(name);
        ((EditText) a.findViewById(R.id.familyNum_phoneNum)).setText(phone);
        // Fills the name and number fields and presses add; the relation field is left as it is.
        a.findViewById(R.id.family_button_add).performClick();
    }

    @Test
    public void familyAddInvitesAndReturnsTheNumber() throws Exception {
        login("13800000001", "123456");
        ActivityController<FamilyActivity> shown = Robolectric.buildActivity(FamilyActivity.class, new Intent()).setup();
        final FamilyActivity family = shown.get();
        final RecyclerView rv = find(family.findViewById(R.id.content), RecyclerView.class);
        waitFor("list", () -> rv.getChildCount() == 2);
        final FamilyNumAdd add = openAdd(family);
        // Pauses and stops the family screen while the add screen is in front. Its result is
        // delivered by hand further down, before the family screen is resumed.
        shown.pause().stop();
        // relation from the popup of presets
        add.findViewById(R.id.bt_image).performClick();
        ListView presets = ReflectionHelpers.getField(add, "mPoplv");
        // Position 2 of the relation presets is the grandfather entry; picking it fills the
        // relation field.
        presets.performItemClick(null, 2, 2);
        assertEquals(app().getString(R.string.grandfather_text), ((EditText) add.findViewById(R.id.familyNum_relation)).getText().toString());
        fill(add, "爷爷", "13800000003");
        waitFor("risk note", () -> dialog() != null && dialog().isShowing());
        dialog().findViewById(R.id.ok_btn).performClick();
        Intent sms = next();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13800000003", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").contains("123456")); // a new account gets the default password
        waitFor("saved", add::isFinishing);
        assertEquals(3, stored("devices", "TerId", "1001").getAsJsonArray("Families").size());
        // The new number has no account yet, so an account for it is created on the server along
        // with the third family entry.
        assertNotNull(stored("accounts", "Account", "13800000003"));
        // Passes the add screen's result code and intent to the family screen, as the system would
        // when it returns. The list then shows three rows after the restart.
        shadowOf(family).receiveResult(new Intent(family, FamilyNumAdd.class), shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        shown.restart().start().resume();
        waitFor("three rows", () -> rv.getChildCount() == 3);
        assertEquals(app().getString(R.string.grandfather_text), ((TextView) rv.getChildAt(2).findViewById(R.id.tv_family_name)).getText().toString());
        // deleted again before leaving: the upload on leaving drops it from the server too
        rv.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.bt_family_delete).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        family.findViewById(R.id.tv_return).performClick();
        // The row was removed only on the phone, so the server still has three entries until
        // leaving uploads the list of two.
        waitFor("uploaded", () -> stored("devices", "TerId", "1001").getAsJsonArray("Families").size() == 2);
    }

    @Test
    public void familyAddChecksAndRetryAfterAFailedSave() throws Exception {
        login("13800000001", "123456");
        final FamilyActivity family = launch(FamilyActivity.class, new Intent());
        final RecyclerView rv = find(family.findViewById(R.id.content), RecyclerView.class);
        waitFor("list", () -> rv.getChildCount() == 2);
        final FamilyNumAdd add = openAdd(family);
        View button = add.findViewById(R.id.family_button_add);
        ((EditText) add.findViewById(R.id.familyNum_relation)).setText("叔叔");
        ((EditText) add.findViewById(R.id.familyNum_name)).setText("叔叔");
        // Add stays disabled while the number field is empty.
        assertFalse(button.isEnabled()); // no number yet
        // A ten-digit number is refused with the phone-number format toast.
        fill(add, "叔叔", "1380000000");
        assertEquals(app().getString(R.string.shoujihao_editer_error), toast());
        Thread.sleep(600); // Tools.isFastClick (wall clock)
        // 13800000002 is already in the list, so it is refused as a duplicate.
        fill(add, "叔叔", "13800000002");
        assertEquals("号码已存在，请勿重复添加...", toast());
        // the save is not answered: nothing is kept, so the same number can be tried again
        Thread.sleep(600);
        fill(add, "叔叔", "13800000004");
        waitFor("risk note", () -> dialog() != null && dialog().isShowing());
        // The server goes down after the confirm note appears, so the confirmed save fails. The
        // screen must stay open, and nothing may be kept that would turn the retry into a
        // duplicate.
        server.stop();
        dialog().findViewById(R.id.ok_btn).performClick();
        waitToast(app().getString(R.string.disconnectnet));
        assertFalse(add.isFinishing());
        server = stubserver.StandInServer.start(18080, 30007);
        Thread.sleep(600);
        // The same number is tried again once the server is back on its ports, and this time it
        // saves.
        fill(add, "叔叔", "13800000004");
        waitFor("risk note again", () -> dialog() != null && dialog().isShowing());
        dialog().findViewById(R.id.ok_btn).performClick();
        waitFor("saved", add::isFinishing);
        assertEquals(3, stored("devices", "TerId", "1001").getAsJsonArray("Families").size());
    }

    @Test
    public void flyAndSleepModeDurations() throws Exception {
        login("13800000001", "123456");
        // Both codes go through the same screen. Only VK1081 shows the fly view, and the two are
        // sent to different URLs.
        for (String code : new String[] {"VK1081", "VK1126"}) {
            SettingCustomActivity a = launch(SettingCustomActivity.class, new Intent().putExtra("orderCode", code));
            assertEquals(code.equals("VK1081"), a.findViewById(R.id.tv_fly).getVisibility() == View.VISIBLE);
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Calendar end = Calendar.getInstance();
            // The start field is read back to build the end time, so the end is always relative to
            // what the screen shows.
            end.setTime(f.parse(((TextView) a.findViewById(R.id.leave_start_time)).getText().toString()));
            // an end before the start is refused
            end.add(Calendar.MINUTE, -5);
            a.findViewById(R.id.leave_end_time).performClick();
            pick(end.get(Calendar.YEAR), end.get(Calendar.MONTH), end.get(Calendar.DAY_OF_MONTH), end.get(Calendar.HOUR_OF_DAY), end.get(Calendar.MINUTE));
            a.findViewById(R.id.leave_button_add).performClick();
            assertEquals(app().getString(R.string.starttime_not_greater_endtime), toast());
            // -5 then +95 puts the end 90 minutes after the start, which is shown as 1 hour 30
            // minutes. VK1081 sends 90 and VK1126 sends 5400, that is 90 × 60.
            end.add(Calendar.MINUTE, 95);
            a.findViewById(R.id.leave_end_time).performClick();
            pick(end.get(Calendar.YEAR), end.get(Calendar.MONTH), end.get(Calendar.DAY_OF_MONTH), end.get(Calendar.HOUR_OF_DAY), end.get(Calendar.MINUTE));
            Thread.sleep(600); // Tools.isFastClick (wall clock)
            a.findViewById(R.id.leave_button_add).performClick();
            waitFor("sent", a::isFinishing);
            Intent done = next();
            assertEquals(DialogActivity.class.getName(), done.getComponent().getClassName());
            assertEquals("1小时30分钟", done.getStringExtra("time"));
            JsonObject c = lastCommand();
            assertEquals(code, c.get("OrderCode").getAsString());
            assertEquals(code.equals("VK1081") ? "90" : "5400", c.get("OrderValue").getAsString());
            assertEquals(code.equals("VK1081") ? "sendorder/postspec" : "sendorder/post", c.get("Url").getAsString());
            // the device then reports that mode
            assertEquals(app().getString(code.equals("VK1081") ? R.string.model_fly_text : R.string.model_sleep_text), getModeUtil.getMode(new HttpUtil(app()), a));
        }
        // an offline device only has the order cached: said so, and no mode dialog
        synchronized (server.data()) {
            server.data().getAsJsonArray("devices").get(0).getAsJsonObject().addProperty("RunStatus", 3);
        }
        // After RunStatus is changed, the screen is opened fresh with an end 30 minutes out. The
        // expected toast must appear, the screen must stay open, and no dialog activity may be
        // started.
        SettingCustomActivity a = launch(SettingCustomActivity.class, new Intent().putExtra("orderCode", "VK1081"));
        a.findViewById(R.id.leave_end_time).performClick();
        Calendar end = Calendar.getInstance();
        end.add(Calendar.MINUTE, 30);
        pick(end.get(Calendar.YEAR), end.get(Calendar.MONTH), end.get(Calendar.DAY_OF_MONTH), end.get(Calendar.HOUR_OF_DAY), end.get(Calendar.MINUTE));
        Thread.sleep(600);
        a.findViewById(R.id.leave_button_add).performClick();
        waitToast("设备离线，指令已缓存");
        assertFalse(a.isFinishing());
        assertNull(next());
    }

    @Test
    public void deviceSettingsOpenOnlyInNormalOrTrackMode() {
        MainActivityForSportShoe m = shell();
        GridView grid = (GridView) m.findViewById(R.id.gv_kuaisu_daohang);
        // Finds the deviceManager tile by identifier; if none existed, the click below would throw
        // a NullPointerException.
        ImageMoreCircle chip = null;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            ImageMoreCircle c = (ImageMoreCircle) grid.getAdapter().getItem(i);
            if ("deviceManager".equals(c.getData().getIdentifier())) chip = c;
        }
        chip.performClick();
        // The settings start comes after a mode lookup, so the test waits for it to be queued
        // before following it.
        waitFor("settings", () -> shadowOf(app()).peekNextStartedActivity() != null);
        Activity settings = followNext();
        assertTrue(settings instanceof DeviceManagerActivity);
        // The settings screen must have a fragment in its content container.
        assertNotNull(((DeviceManagerActivity) settings).getSupportFragmentManager().findFragmentById(R.id.content));
        // in fly mode the chip settings are refused with a note
        synchronized (server.data()) {
            // With VK1127 set to 4, the next tap must show a note naming the fly mode and start
            // nothing.
            server.data().getAsJsonArray("devices").get(0).getAsJsonObject().getAsJsonObject("Values").addProperty("VK1127", "4");
        }
        chip.performClick();
        waitFor("note", () -> dialog() != null && dialog().isShowing() && dialog().findViewById(R.id.mind_text) != null
                && ((TextView) dialog().findViewById(R.id.mind_text)).getText().toString().contains(app().getString(R.string.model_fly_text)));
        assertNull(next());
    }

    @Test
    public void warningDetailShowsTheWarning() {
        // The notice goes in as a parcelable extra; each of its three fields must appear as-is in
        // its own view.
        NoticeType n = new NoticeType();
        n.set_id("17");
        n.setCotent("SOS求救");
        n.setTime("2024-06-01 08:00:00");
        WarnInfoActivity a = launch(WarnInfoActivity.class, new Intent().putExtra("warnInfo", n));
        assertEquals("17", ((TextView) a.findViewById(R.id.warn_info_id)).getText().toString());
        assertEquals("SOS求救", ((TextView) a.findViewById(R.id.warn_info_into)).getText().toString());
        assertEquals("2024-06-01 08:00:00", ((TextView) a.findViewById(R.id.warn_info_receive)).getText().toString());
    }

    @Test
    public void bindByQrCode() {
        login("13800000001", "123456");
        final BoundActivity a = launch(BoundActivity.class, new Intent().putExtra("bound", true));
        assertEquals(View.GONE, a.findViewById(R.id.head).getVisibility());
        a.findViewById(R.id.btn_scan_input).performClick();
        Intent scan = next();
        assertEquals("com.zalvotec.zxing.zxing.CaptureActivity", scan.getComponent().getClassName());
        // Feeds back the scanner's result, code 1 with the scanned value under SCAN_CODE_VALUE, as
        // if scanning had finished.
        shadowOf(a).receiveResult(scan, 1, new Intent().putExtra("SCAN_CODE_VALUE", "868120000000037"));
        ((EditText) a.findViewById(R.id.regist_enter_device_password)).setText("123456");
        a.findViewById(R.id.next_bu).performClick();
        waitFor("bound", a::isFinishing);
        assertTrue(SPUtils.getBoolean(app(), "BIND_SUCCESS", false)); // the device list below reloads
        // The account with UserId 1 must now list device 1003 among its Devices.
        assertTrue(stored("accounts", "UserId", "1").getAsJsonArray("Devices").toString().contains("1003"));
    }
}
