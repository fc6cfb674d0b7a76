/*
 * Runs the student-card screens under Robolectric against the server object whose seed data some
 * tests edit under a lock on server.data(): leave lists and withdrawal, leave approval, day, week
 * and month attendance, class attendance, homework paging, device-row swipes, call-back and work
 * modes. Most tests log in, launch an activity, then wait on list rows, toasts, dialogs or the
 * activity finishing through inherited helpers. Several stop the server partway to check what a
 * failed reload leaves on screen. page, waitRows and row read the lists inside ViewPager tabs, and
 * amIn gives the morning in-time that a test expects for a given day.
 */
package com.telvovex.dxs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import com.telvovex.dxs.application.MyApplication;
import com.telvovex.dxs.custom.RefreshLayout;
import com.telvovex.dxs.view.FragmentContentActivity;
import com.telvovex.dxs.view.devicelist.DevicelistActivity;
import com.telvovex.dxs.view.mainstudentcard.main.BoundActivity;
import com.telvovex.dxs.view.mainstudentcard.main.MainExamineAndApproveActivity;
import com.telvovex.dxs.view.mainstudentcard.main.MainLeaveActivity;
import com.telvovex.dxs.view.mainstudentcard.main.MainMonitorActivity;
import com.telvovex.dxs.view.mainstudentcard.main.MainWorkModeActivity;
import com.telvovex.dxs.view.mainstudentcard.main.approvecenter.LeaveApproveActivity;
import com.telvovex.dxs.view.mainstudentcard.main.attendance.AttendanceDetailsActivity;
import com.telvovex.dxs.view.mainstudentcard.main.homework.ContentActivity;
import com.telvovex.dxs.view.mainstudentcard.main.homework.HomeWorkActivity;
import com.telvovex.dxs.view.mainstudentcard.main.leavefragment.LeaveDetailActivity;
import com.telvovex.dxs.view.mainstudentcard.more.MainMoreFragment;

/** Jobs of the student-card line, run through its screens against the stand-in. */
public class StudentCardJobsTest extends ShoeCardSupport {
    /**
     * Package prefix that tab() joins with a fragment's simple name to build the class name
     * FragmentContentActivity loads.
     */
    private static final String PKG = "com.telvovex.dxs.view.mainstudentcard.main.attendance.student.";

    /** Shows a tab page and returns its list. */
    private static ListView page(Activity a, int index) {
        ViewPager pager = find(a.findViewById(R.id.content_fragment), ViewPager.class);
        // Passing false skips the smooth scroll so the page switches at once; idle(10) then gives
        // the pager time to attach that page before its view is read.
        pager.setCurrentItem(index, false);
        idle(10);
        // Reads the R.id.leave_listview of the fragment the adapter gives for the same index; this
        // throws if that fragment has no view yet.
        return (ListView) ((Fragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(index)).getView().findViewById(R.id.leave_listview);
    }

    private static void waitRows(final ListView l, final int n) {
        // Each poll measures the list and lays it out at 480x800 so row views exist, and passes
        // only when both the adapter count and the laid-out child count equal n; for n = 0 the
        // adapter must be empty and the old row views gone.
        waitFor(n + " rows", () -> {
            l.measure(0, 0);
            l.layout(0, 0, 480, 800);
            return l.getAdapter().getCount() == n && l.getChildCount() == n;
        });
    }

    /**
     * Joins the texts of four views of row i, each followed by '|', so a row reads like
     * "1|03.14|<reason>|03.15-03.15|".
     */
    private static String row(ListView l, int i) {
        View r = l.getChildAt(i);
        StringBuilder s = new StringBuilder();
        for (int id : new int[] {R.id.le_id, R.id.le_shenqing, R.id.le_shiyou, R.id.le_leavetime}) {
            s.append(((TextView) r.findViewById(id)).getText()).append('|');
        }
        return s.toString();
    }

    @Test
    public void leaveRequestsListDetailAndWithdraw() {
        login("13800000001", "123456");
        MainLeaveActivity a = launch(MainLeaveActivity.class, new Intent());
        // the sliding tabs: tapping the second title shows the second page
        ViewGroup strip = (ViewGroup) a.findViewById(R.id.ui_tab_strip);
        ViewPager pager = find(a.findViewById(R.id.content_fragment), ViewPager.class);
        // The strip's child at index 2, not 1, selects pager item 1, as the asserts check.
        strip.getChildAt(2).performClick();
        assertEquals(1, pager.getCurrentItem());
        strip.getChildAt(0).performClick();
        assertEquals(0, pager.getCurrentItem());
        ListView pending = page(a, 0);
        waitRows(pending, 1);
        // Expects leave id 1, today's date as MM.dd, the sick-leave string and tomorrow-tomorrow
        // as the span; on 03.14 the row reads "1|03.14|<sick leave>|03.15-03.15|".
        String tomorrow = LocalDate.now().plusDays(1).format(DateTimeFormatter.ofPattern("MM.dd"));
        assertEquals("1|" + LocalDate.now().format(DateTimeFormatter.ofPattern("MM.dd")) + "|"
                + app().getString(R.string.sick_leave) + "|" + tomorrow + "-" + tomorrow + "|", row(pending, 0));
        ListView done = page(a, 1);
        waitRows(done, 1);
        assertTrue(row(done, 0).contains(app().getString(R.string.personal_leave)));
        // detail of the pending leave, then withdraw it
        page(a, 0).performItemClick(pending.getChildAt(0), 0, 0);
        Intent detail = next();
        LeaveDetailActivity d = (LeaveDetailActivity) launch(LeaveDetailActivity.class, detail);
        assertTrue(screen(d).contains("去医院看病"));
        TextView withdraw = (TextView) d.findViewById(R.id.leave_button_chehui);
        assertEquals(app().getString(R.string.leave_cancle), withdraw.getText().toString());
        withdraw.performClick();
        // Withdrawing finishes the detail with result code 400 and removes leave 1 from the server
        // data; feeding 400 back to the list activity must reload the pending tab to zero rows.
        waitFor("withdrawn", d::isFinishing);
        assertEquals(400, shadowOf(d).getResultCode());
        assertNull(stored("leaves", "LeaveId", "1"));
        shadowOf(a).receiveResult(detail, 400, null);
        waitRows(pending, 0);
    }

    @Test
    public void approvalCentreApprovesALeave() {
        // Seed edits take the lock on server.data(), the same lock every other data edit in these
        // tests takes.
        synchronized (server.data()) {
            // a pending leave of a class outside this teacher's agent is not offered
            JsonObject other = server.data().getAsJsonArray("leaves").get(0).getAsJsonObject().deepCopy();
            other.addProperty("LeaveId", 3);
            other.addProperty("ClassId", 3);
            server.data().getAsJsonArray("leaves").add(other);
        }
        login("agent01", "888888");
        MainExamineAndApproveActivity a = launch(MainExamineAndApproveActivity.class, new Intent());
        ListView pending = page(a, 0);
        waitRows(pending, 1);
        page(a, 0).performItemClick(pending.getChildAt(0), 0, 0);
        Intent open = next();
        LeaveApproveActivity ap = (LeaveApproveActivity) launch(LeaveApproveActivity.class, open);
        assertTrue(screen(ap).contains("小明"));
        // nothing chosen: the server's refusal is shown
        ap.findViewById(R.id.leave_button_tijiao).performClick();
        waitToast("请选择审批结果");
        ap.findViewById(R.id.rb1).performClick();
        ((TextView) ap.findViewById(R.id.et_text_approve)).setText("好好休息");
        ap.findViewById(R.id.leave_button_tijiao).performClick();
        waitFor("approved", ap::isFinishing);
        // After approval the stored leave has Status 1, the logged-in name as approver and the
        // typed remark.
        JsonObject leave = stored("leaves", "LeaveId", "1");
        assertEquals(1, leave.get("Status").getAsInt());
        assertEquals("agent01", leave.get("ApproverName").getAsString());
        assertEquals("好好休息", leave.get("Remark").getAsString());
        // Result code 700 sent back to the list must empty the pending tab.
        shadowOf(a).receiveResult(open, 700, null);
        waitRows(pending, 0);
        // the done tab reloads when shown and opens a read-only detail
        ListView done = page(a, 1);
        // Showing the done tab reloads it, and it must now hold two rows.
        waitRows(done, 2);
        done.performItemClick(done.getChildAt(0), 0, 0);
        Intent read = next();
        // The "approve" extra opens the detail read-only, so the withdraw button is hidden.
        assertEquals("approve", read.getStringExtra("approve"));
        LeaveDetailActivity d = (LeaveDetailActivity) launch(LeaveDetailActivity.class, read);
        assertEquals(View.GONE, d.findViewById(R.id.leave_button_chehui).getVisibility());
    }

    @Test
    public void leaveListsSurviveAFailedReload() {
        login("13800000001", "123456");
        MainLeaveActivity a = launch(MainLeaveActivity.class, new Intent());
        ListView pending = page(a, 0);
        waitRows(pending, 1);
        pending.performItemClick(pending.getChildAt(0), 0, 0);
        Intent detail = next();
        // The server stops before result 400 arrives, so the reload it starts fails; the list must
        // keep the row it already had, both as an adapter item and as a child view.
        server.stop();
        shadowOf(a).receiveResult(detail, 400, null);
        waitToast(app().getString(R.string.disconnectnet));
        idle(100);
        // the row still shown is still there to be opened
        assertEquals(1, pending.getChildCount());
        assertEquals(1, pending.getAdapter().getCount());
    }

    @Test
    public void leaveTabsAfterARecreate() {
        login("13800000001", "123456");
        // setup() runs the activity through its start; recreate() replaces the instance, so later
        // reads go through c.get().
        ActivityController<MainLeaveActivity> c = Robolectric.buildActivity(MainLeaveActivity.class, new Intent()).setup();
        waitRows(page(c.get(), 0), 1);
        c.recreate();
        // the done tab is still the done tab, and a reload flag from a child finds the pending tab
        ListView done = page(c.get(), 1);
        waitRows(done, 1);
        assertTrue(row(done, 0).contains(app().getString(R.string.personal_leave)));
        // Result code 300 goes to the recreated activity, which has no asserts after it; the call
        // must simply not throw.
        c.get().onActivityResult(0, 300, null);
    }

    @Test
    public void bindScreenKeepsOneFragmentAfterARecreate() {
        // Null entries are filtered out of the fragment list before counting, and exactly one
        // fragment must remain after the recreate.
        BoundActivity b = Robolectric.buildActivity(BoundActivity.class, new Intent()).setup().recreate().get();
        assertEquals(1, b.getSupportFragmentManager().getFragments().stream().filter(f -> f != null).count());
    }

    private static Activity tab(String fragment) {
        // Opens FragmentContentActivity hosting the named fragment, with the given title.
        return launch(FragmentContentActivity.class, new Intent().putExtra(FragmentContentActivity.CLASS_NAME, fragment)
                .putExtra(FragmentContentActivity.TITLE, "考勤"));
    }

    /** The seed's card reads for a day (the stand-in cycles four patterns). */
    private static String amIn(LocalDate d) {
        String[] am = {"07:52", "08:06", "07:50", "07:55"};
        // floorMod keeps the index in 0..3 even for negative epoch days; epoch day 0 gives (0 +
        // 5001) mod 4 = 1, so "08:06".
        return am[(int) Math.floorMod(d.toEpochDay() + 5001, 4L)];
    }

    @Test
    public void attendanceDay() {
        login("13800000001", "123456");
        Activity a = tab(PKG + "RecordDayFragment");
        final TextView real = (TextView) a.findViewById(R.id.tv_class_am_in_real_time), date = (TextView) a.findViewById(R.id.tv_select_time);
        // Polls until today's real in-time matches amIn for today, so the first load has finished.
        waitFor("today", () -> amIn(LocalDate.now()).equals(real.getText().toString()));
        assertEquals("08:00", ((TextView) a.findViewById(R.id.tv_class_am_in_should_time)).getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.rl_class_morning_in).getVisibility());
        // Giving the first class time a value makes the next loaded day show the morning-in row,
        // as checked after the left arrow.
        classTime1(new JsonPrimitive("07:30"));
        a.findViewById(R.id.ib_left_arrow).performClick();
        final LocalDate yesterday = LocalDate.now().minusDays(1);
        waitFor("yesterday", () -> amIn(yesterday).equals(real.getText().toString()));
        assertTrue(date.getText().toString().startsWith(yesterday.toString()));
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_class_morning_in).getVisibility());
        // The first class time goes back to null so later loads hide the morning-in row again.
        classTime1(JsonNull.INSTANCE);
        // not past today
        a.findViewById(R.id.ib_right_arrow).performClick();
        a.findViewById(R.id.ib_right_arrow).performClick();
        waitFor("today again", () -> date.getText().toString().startsWith(LocalDate.now().toString())
                && amIn(LocalDate.now()).equals(real.getText().toString()));
        // settleTasks lets the pending loads finish before the morning row's visibility is read.
        settleTasks();
        assertEquals(View.GONE, a.findViewById(R.id.rl_class_morning_in).getVisibility());
        // a picked future day shows today, with today's weekday
        LocalDate tomorrow = LocalDate.now().plusDays(1);
        date.performClick();
        // The month is passed zero-based (getMonthValue() - 1); a future day is replaced by today,
        // shown as date, two spaces and the full English weekday.
        pick(tomorrow.getYear(), tomorrow.getMonthValue() - 1, tomorrow.getDayOfMonth(), 0, 0);
        assertEquals(LocalDate.now() + "  " + LocalDate.now().getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.ENGLISH),
                date.getText().toString());
        // a day that fails to load does not show the day before's times under its date
        settleTasks();
        // With the server stopped the previous day fails to load, and the whole data block must be
        // hidden rather than keep today's times.
        server.stop();
        a.findViewById(R.id.ib_left_arrow).performClick();
        settleTasks();
        assertEquals(View.GONE, a.findViewById(R.id.ll_all_data).getVisibility());
    }

    private void classTime1(com.google.gson.JsonElement t) {
        synchronized (server.data()) {
            // Replaces entry 0 of the attendance ClassTimes, which controls whether a morning
            // class is shown.
            server.data().getAsJsonObject("attendance").getAsJsonArray("ClassTimes").set(0, t);
        }
    }

    @Test
    public void attendanceWeek() {
        login("13800000001", "123456");
        JsonArray plan = server.data().getAsJsonObject("attendance").getAsJsonArray("ClassTimes");
        plan.set(0, new JsonPrimitive("07:00"));
        Activity a = tab(PKG + "RecordWeekFragment");
        final ListView days = (ListView) a.findViewById(R.id.lv_attendance_record);
        // getValue runs from Monday = 1 to Sunday = 7, so this week's list has that many rows; on
        // a Wednesday it has 3.
        final int sinceMonday = LocalDate.now().getDayOfWeek().getValue();
        waitFor("this week", () -> days.getAdapter() != null && days.getAdapter().getCount() == sinceMonday);
        final Object thisWeek = days.getAdapter();
        // A row built with no convertView is kept to be passed back in as the reused row for last
        // week.
        View recycled = days.getAdapter().getView(0, null, days);
        assertEquals(View.VISIBLE, recycled.findViewById(R.id.rl_class_morning_in).getVisibility());
        synchronized (server.data()) {
            plan.set(0, JsonNull.INSTANCE);
        }
        assertEquals(app().getString(R.string.this_week_text), ((TextView) a.findViewById(R.id.tv_select_time)).getText().toString());
        assertEquals(DayOfWeek.MONDAY.getDisplayName(TextStyle.FULL, Locale.ENGLISH),
                ((TextView) days.getAdapter().getView(0, null, days).findViewById(R.id.tv_item_title)).getText().toString());
        a.findViewById(R.id.ib_left_arrow).performClick();
        // Monday of last week is today minus (sinceMonday + 6) days; on a Wednesday (3) that is
        // nine days back.
        LocalDate monday = LocalDate.now().minusDays(sinceMonday + 6);
        // Last week needs a new adapter object with seven rows, so the check waits on both.
        waitFor("last week", () -> days.getAdapter() != thisWeek && days.getAdapter().getCount() == 7);
        // a row reused for a day without a morning class hides that slot
        assertEquals(View.GONE, days.getAdapter().getView(0, recycled, days).findViewById(R.id.rl_class_morning_in).getVisibility());
        assertEquals(monday + "~" + monday.plusDays(6), ((TextView) a.findViewById(R.id.tv_select_time)).getText().toString());
        // a week that fails to load shows no rows (not the last week's)
        server.stop();
        a.findViewById(R.id.ib_left_arrow).performClick();
        settleTasks();
        // A failed week load must leave zero rows, not last week's seven.
        assertEquals(0, days.getAdapter().getCount());
    }

    @Test
    public void attendanceMonthAndItsArrowsFromTheLastDays() {
        login("13800000001", "123456");
        Activity a = tab(PKG + "RecordMonthFragment");
        final ListView days = (ListView) a.findViewById(R.id.lv_attendance_record);
        final TextView label = (TextView) a.findViewById(R.id.tv_select_time);
        // This month shows one row per day up to today, so on the 14th there are 14 rows.
        waitFor("this month", () -> days.getAdapter() != null && days.getAdapter().getCount() == LocalDate.now().getDayOfMonth());
        assertEquals(app().getString(R.string.this_month_text), label.getText().toString());
        // from the 31st of a month the arrows still go one month back and forth
        int y = LocalDate.now().getYear() - 1;
        label.performClick();
        pick(y, 2, 31, 0, 0);
        waitFor("march", () -> (y + "-03-01~" + y + "-03-31").equals(label.getText().toString()) && days.getAdapter().getCount() == 31);
        // From March 31 the left arrow must land on February as a whole month, 28 or 29 rows with
        // the first titled "1", and the right arrow must return to all of March.
        a.findViewById(R.id.ib_left_arrow).performClick();
        final LocalDate feb = LocalDate.of(y, 2, 1);
        waitFor("february", () -> days.getAdapter().getCount() == feb.lengthOfMonth());
        assertEquals(feb + "~" + feb.withDayOfMonth(feb.lengthOfMonth()), label.getText().toString());
        assertEquals("1", ((TextView) days.getAdapter().getView(0, null, days).findViewById(R.id.tv_item_title)).getText().toString());
        a.findViewById(R.id.ib_right_arrow).performClick();
        waitFor("march again", () -> (y + "-03-01~" + y + "-03-31").equals(label.getText().toString()));
        settleTasks();
        server.stop();
        a.findViewById(R.id.ib_left_arrow).performClick();
        settleTasks();
        // A failed month load leaves zero rows.
        assertEquals(0, days.getAdapter().getCount());
    }

    @Test
    public void classAttendanceDetail() {
        login("agent01", "888888");
        // BASIC_ISO_DATE formats days as yyyyMMdd, the form the start and end extras carry.
        DateTimeFormatter f = DateTimeFormatter.BASIC_ISO_DATE;
        Activity a = launch(AttendanceDetailsActivity.class, new Intent().putExtra("flag", 0).putExtra("classId", "2")
                .putExtra("startTime", LocalDate.now().minusDays(30).format(f)).putExtra("endTime", LocalDate.now().format(f)));
        final ListView l = (ListView) a.findViewById(R.id.lv_attendance_details);
        waitFor("counts", () -> l.getAdapter() != null);
        assertEquals(1, l.getAdapter().getCount()); // a student with no leave is left out
        // The only row's texts, joined with '|', are the student's name and a count of 1.
        assertEquals("小明|1", String.join("|", texts(l.getAdapter().getView(0, null, l))));
    }

    @Test
    public void homeworkPagesAndOpens() {
        synchronized (server.data()) {
            JsonArray hw = server.data().getAsJsonArray("homework");
            // Adds 22 copies of the first homework with ids 100 to 121 and publish times on
            // consecutive days, giving enough items for paging.
            for (int i = 0; i < 22; i++) {
                JsonObject o = hw.get(0).getAsJsonObject().deepCopy();
                o.addProperty("HomeWorkId", 100 + i);
                o.addProperty("PublishTime", String.format("2024-01-%02dT16:00:00", i + 1));
                hw.add(o);
            }
        }
        login("13800000001", "123456");
        HomeWorkActivity a = launch(HomeWorkActivity.class, new Intent().putExtra("classId", MyApplication.classId));
        final ListView l = (ListView) a.findViewById(R.id.lv_homework);
        // The first page must reach 21 list items, the count including the header view.
        waitFor("first page", () -> l.getAdapter().getCount() == 21); // with the header
        // RefreshLayout asks for the next page once the list is scrolled to its end
        l.smoothScrollToPosition(20);
        waitFor("second page", () -> {
            idle(50);
            return l.getAdapter().getCount() == 26;
        });
        // Scrolling to the end again must add nothing, and the refresh layout's noMoreData field
        // must be true.
        l.smoothScrollToPosition(25);
        idle(1000);
        assertEquals(26, l.getAdapter().getCount());
        assertTrue((Boolean) ReflectionHelpers.getField(a.findViewById(R.id.homework_refresh), "noMoreData"));
        // a homework opens its page
        l.performItemClick(null, 1, l.getAdapter().getItemId(1));
        Intent page = next();
        assertEquals(ContentActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url").startsWith("http://127.0.0.1:18080/homework/"));
        Activity c = launch(ContentActivity.class, page);
        assertEquals(page.getStringExtra("title"), ((TextView) c.findViewById(R.id.tv_title)).getText().toString());
        // a pull-to-refresh that fails keeps the rows and stops the spinner
        server.stop();
        RefreshLayout r = (RefreshLayout) a.findViewById(R.id.homework_refresh);
        // The refresh is started by setting the spinner and calling the listener read from the
        // private mListener field; the failed load must show the disconnect toast, stop the
        // spinner and keep all 26 items.
        r.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(r, "mListener")).onRefresh();
        waitToast(app().getString(R.string.disconnectnet));
        assertFalse(r.isRefreshing());
        assertEquals(26, l.getAdapter().getCount());
    }

    /**
     * Sends a down at x0, five moves 16 ms apart stepping evenly to x1, and an up at 100 ms; from
     * 460 to 20 the moves hit 372, 284, 196, 108 and 20. Equal x0 and x1 act as a tap, and
     * idle(300) lets the row's animation finish.
     */
    private static void swipe(View list, float x0, float x1, float y) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
        for (int i = 1; i <= 5; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 5, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x1, y, 0));
        idle(300);
    }

    @Test
    public void slideListViewOpensOneRowAtATime() {
        login("13800000001", "123456");
        DevicelistActivity a = launch(DevicelistActivity.class, new Intent());
        final ListView l = (ListView) a.findViewById(R.id.lv);
        // Waits for more than two rows so that rows 1 and 2 both exist.
        waitFor("devices", () -> l.getChildCount() > 2);
        View row = l.getChildAt(1);
        float y = row.getTop() + row.getHeight() / 2f;
        swipe(l, row.getWidth() - 20, 20, y);
        // The row's last child is the sliding front and its first child the back; after the
        // right-to-left swipe the front is shifted left by exactly the back's width.
        View front = ((ViewGroup) row).getChildAt(((ViewGroup) row).getChildCount() - 1);
        View back = ((ViewGroup) row).getChildAt(0);
        assertEquals(-back.getWidth(), (int) front.getTranslationX());
        assertEquals(View.VISIBLE, back.getVisibility());
        // a tap elsewhere closes it and does not choose a device
        swipe(l, 40, 40, l.getChildAt(2).getTop() + 5);
        assertEquals(0, (int) front.getTranslationX());
        assertNull(next());
    }

    @Test
    public void callBackFromTheFamilyList() {
        login("13800000001", "123456");
        MainMonitorActivity a = launch(MainMonitorActivity.class, new Intent());
        final ListView l = (ListView) a.findViewById(R.id.lv_call_me_phone);
        waitFor("family", () -> l.getAdapter().getCount() == 2);
        // Item 1 asks to call back the number shown in the dialog; confirming sends command VK1051
        // with that number as its value.
        l.performItemClick(null, 1, 1);
        assertTrue(((TextView) dialog().findViewById(android.R.id.message)).getText().toString().contains("13800000002"));
        press(DialogInterface.BUTTON_POSITIVE);
        waitToast(app().getString(R.string.dial_back_text_success));
        JsonObject c = lastCommand();
        assertEquals("VK1051", c.get("OrderCode").getAsString());
        assertEquals("13800000002", c.get("OrderValue").getAsString());
        // an offline device does not call back now: the server's answer is shown
        synchronized (server.data()) {
            // RunStatus 3 on the first device makes the server answer the call-back with its
            // cached-command message, which must be shown as the toast.
            server.data().getAsJsonArray("devices").get(0).getAsJsonObject().addProperty("RunStatus", 3);
        }
        l.performItemClick(null, 0, 0);
        press(DialogInterface.BUTTON_POSITIVE);
        waitToast("设备离线，指令已缓存");
    }

    private static int shade(ListView l, int i) {
        // Builds a new row view for position i and reads its background color; the cast requires
        // the background to be a ColorDrawable.
        View v = l.getAdapter().getView(i, null, l).findViewById(R.id.rl_mode_choose_item);
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    @Test
    public void workModeIsSentAndShownNextTime() {
        login("13800000001", "123456");
        MainWorkModeActivity a = launch(MainWorkModeActivity.class, new Intent());
        ListView l = (ListView) a.findViewById(R.id.lv_work_mode_choose);
        assertEquals(3, l.getAdapter().getCount());
        // track mode asks how long
        l.getAdapter().getView(2, null, l).findViewById(R.id.rl_mode_choose_item).performClick();
        ListView times = find(dialog().getWindow().getDecorView(), ListView.class);
        times.performItemClick(null, 1, 1);
        waitFor("sent", a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("VK1127", lastCommand().get("OrderCode").getAsString());
        assertEquals("1,0,60", lastCommand().get("OrderValue").getAsString());
        // the chosen mode is the one highlighted next time
        MainWorkModeActivity again = launch(MainWorkModeActivity.class, new Intent());
        ListView l2 = (ListView) again.findViewById(R.id.lv_work_mode_choose);
        // Reopened, the screen must highlight the chosen row 2 in 0xff4da300 and leave row 0
        // white.
        assertEquals(0xff4da300, shade(l2, 2));
        assertEquals(0xffffffff, shade(l2, 0));
        // normal mode needs no duration
        l2.getAdapter().getView(1, null, l2).findViewById(R.id.rl_mode_choose_item).performClick();
        waitFor("normal", again::isFinishing);
        assertEquals("0,0,0", lastCommand().get("OrderValue").getAsString());
    }

    @Test
    public void moreTab() {
        login("13800000001", "123456");
        FragmentContentActivity a = (FragmentContentActivity) launch(FragmentContentActivity.class, new Intent()
                .putExtra(FragmentContentActivity.CLASS_NAME, MainMoreFragment.class.getName()));
        View more = a.mFragment.getView();
        TextView title = (TextView) more.findViewById(R.id.tv_title);
        // The title view must be registered in MyApplication.tvList, and the fragment's root view
        // must have a background.
        assertTrue(MyApplication.tvList.contains(title));
        assertTrue(screen(a).contains(app().getString(R.string.lbc_more)));
        assertFalse(more.getBackground() == null);
        // recreated, it holds the one fragment it had
        FragmentContentActivity b = Robolectric.buildActivity(FragmentContentActivity.class, a.getIntent()).setup().recreate().get();
        assertEquals(1, ((ViewGroup) b.findViewById(R.id.content)).getChildCount());
        assertTrue(b.mFragment.isAdded());
    }
}
