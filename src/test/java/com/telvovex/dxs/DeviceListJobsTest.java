/*
 * Drives the device list screen the way a user does: each test logs in to the main screen, opens
 * the list from the title bar, and then taps rows, the sort popup, the search box, the status
 * filters and the agent tree. It checks the listed names, the stored TER_ID, the started screens
 * and the server account's data. The helpers read devices from the list's adapter rather than from
 * drawn children, so the results do not depend on layout or scrolling. Reloads are asynchronous,
 * so most checks poll with await instead of asserting right away.
 */
package com.telvovex.dxs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.telvovex.dxs.entity.Device;
import com.telvovex.dxs.util.SPUtils;
import com.telvovex.dxs.view.devicelist.DevicelistActivity;
import com.telvovex.dxs.view.head.HeadRelativeLayout;
import com.telvovex.dxs.view.mainrecord.MainActivityForRecord;
import com.telvovex.dxs.view.mainstudentcard.main.BoundActivity;
import com.telvovex.dxs.view.mainytmb.main.DeviceInfoActivity;

/** The device list, opened from the main screen's title bar: choose, sort, search, filter, follow, address, unbind, details, bind, agent tree. */
public class DeviceListJobsTest extends AccountTestBase {

    /**
     * Clicking the head's deviceList view only asks for the list screen, and awaitNext is what
     * brings it up.
     */
    private DevicelistActivity openList(MainActivityForRecord main) {
        ((HeadRelativeLayout) main.findViewById(R.id.head)).deviceList.performClick();
        final DevicelistActivity list = (DevicelistActivity) awaitNext(DevicelistActivity.class);
        // Waiting for a non-empty list means the first load has been delivered; without it, later
        // name checks could read an adapter that is still empty.
        await("devices", () -> !names(list).isEmpty());
        return list;
    }

    /** The names of the listed devices, in list order. */
    private static List<String> names(Activity list) {
        // The adapter returned by the ListView includes any header rows, which is why the loop
        // below filters by type.
        ListAdapter a = ((ListView) list.findViewById(R.id.lv)).getAdapter();
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < a.getCount(); i++) {
            // Items that are not Device objects, such as headers, are skipped; an adapter with no
            // devices gives [], which is the form the drive filter check expects.
            if (a.getItem(i) instanceof Device) out.add(((Device) a.getItem(i)).getTerName());
        }
        return out;
    }

    /** Taps a control, then waits until the list has reloaded to the expected names. */
    private static void tapAndExpect(Activity list, int id, String expected) {
        click(list, id);
        // The comparison uses List.toString, so expected must be written with brackets and ", "
        // separators, for example "[小明的手表]".
        await("list " + expected, () -> names(list).toString().equals(expected));
    }

    /** The row of the device at index i, as the list builds it (front and slide-out back view). */
    private static View row(Activity list, int i) {
        ListView lv = (ListView) list.findViewById(R.id.lv);
        // The header count is added because adapter positions include headers: with one header,
        // device 1 is adapter position 2. A null convertView makes the adapter build a fresh row,
        // and taps on that row go to the listeners the adapter set on it.
        return lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
    }

    @Test
    public void chooseADeviceAndTheMainScreenFollowsIt() {
        MainActivityForRecord main = loginToMain("13800000001", "123456");
        DevicelistActivity list = openList(main);
        assertEquals("[小明的手表, 书包定位器]", names(list).toString());
        View second = row(list, 1);
        assertEquals("书包定位器", ((TextView) second.findViewById(R.id.tv_tername)).getText().toString());
        ListView lv = (ListView) list.findViewById(R.id.lv);
        // Position 2 is the second device plus the header row, the same row that row(list, 1)
        // built.
        lv.performItemClick(second, 2, lv.getAdapter().getItemId(2));
        // Choosing a row finishes the list at once and stores the chosen device's id, here 1002,
        // under TER_ID.
        assertTrue(list.isFinishing());
        assertEquals("1002", SPUtils.getString(app(), "TER_ID", ""));
        comeBack(main);
        // The title follows the choice only after the main screen comes back, hence the wait.
        await("title", () -> "书包定位器".equals(text(main, R.id.tv_title)));
    }

    @Test
    public void sortSearchAndStatusFilters() {
        DevicelistActivity list = openList(loginToMain("13800000001", "123456"));
        ListView sorts = sortPopup(list);
        // Popup items are addressed by position: 2 gives the time order and 1 the name order, as
        // the expected lists show.
        sorts.performItemClick(null, 2, 2);
        await("by time", () -> names(list).toString().equals("[小明的手表, 书包定位器]"));
        // by name is ascending again after the time sort (descending)
        sorts = sortPopup(list);
        sorts.performItemClick(null, 1, 1);
        await("by name", () -> names(list).toString().equals("[书包定位器, 小明的手表]"));
        type(list, R.id.et_search, "小明");
        tapAndExpect(list, R.id.rl_search, "[小明的手表]");
        // Each status filter replaces the search result rather than narrowing it; the offline
        // filter shows 书包定位器 even though the search text was 小明.
        tapAndExpect(list, R.id.rl_offline, "[书包定位器]");
        tapAndExpect(list, R.id.rl_stop, "[小明的手表]");
        tapAndExpect(list, R.id.rl_drive, "[]");
    }

    private static ListView sortPopup(Activity list) {
        click(list, R.id.rl_sort);
        // The sort menu is a PopupWindow outside the activity's view tree, so its ListView is
        // taken from Robolectric's latest popup.
        return (ListView) shadowOf(app()).getLatestPopupWindow().getContentView();
    }

    @Test
    public void followParseTheAddressUnbindAndDetails() {
        DevicelistActivity list = openList(loginToMain("13800000001", "123456"));
        View watch = row(list, 0);
        TextView follow = (TextView) watch.findViewById(R.id.tv_attention);
        // The watch starts out followed, so its button offers to unfollow; after the tap the label
        // flips and the account's Attent list is empty.
        assertEquals(str(R.string.disattention), follow.getText().toString());
        follow.performClick();
        await("unfollowed", () -> str(R.string.attention).equals(follow.getText().toString()));
        assertEquals("[]", storedAccount("13800000001").get("Attent").toString());
        // The address is written into this same row instance, so the test keeps the view it built
        // and polls its text.
        watch.findViewById(R.id.tv_parseaddr).performClick();
        TextView address = (TextView) watch.findViewById(R.id.tv_address);
        await("address", () -> address.getText().toString().equals(str(R.string.address) + "位置(22.53350,114.05510)附近"));
        watch.findViewById(R.id.tv_device).performClick();
        // The details screen is only checked as a start request, not launched; its terId extra
        // carries the watch's id 1001 as a string.
        Intent details = shadowOf(app()).getNextStartedActivity();
        assertEquals(DeviceInfoActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("1001", details.getStringExtra("terId"));
        // Unbinding the second row removes 1002 both from the list and from the account's Devices,
        // which leaves [1001].
        row(list, 1).findViewById(R.id.tv_unbind).performClick();
        await("unbound", () -> names(list).toString().equals("[小明的手表]"));
        assertEquals("[1001]", storedAccount("13800000001").get("Devices").toString());
    }

    @Test
    public void bindADeviceByItsImeiFromTheList() {
        DevicelistActivity list = openList(loginToMain("13800000001", "123456"));
        click(list, R.id.tv_bangding);
        BoundActivity bound = (BoundActivity) awaitNext(BoundActivity.class);
        assertTrue(bound.getIntent().getBooleanExtra("bound", false));
        // This IMEI has 14 digits, and the length error toast is read without waiting. The
        // 15-digit IMEI then passes this check, and the wrong password 111111 is refused with
        // 设备密码错误.
        type(bound, R.id.regist_enter_imei, "86812000000003");
        type(bound, R.id.regist_enter_device_password, "123456");
        click(bound, R.id.next_bu);
        assertEquals(str(R.string.imei_length_error_text), toast());
        type(bound, R.id.regist_enter_imei, "868120000000037");
        type(bound, R.id.regist_enter_device_password, "111111");
        click(bound, R.id.next_bu);
        awaitToast("设备密码错误");
        type(bound, R.id.regist_enter_device_password, "123456");
        click(bound, R.id.next_bu);
        await("bound", bound::isFinishing);
        assertEquals("绑定成功", toast());
        // back on the same list, which reloads
        assertEquals(null, nextStarted());
        comeBack(list);
        await("three devices", () -> names(list).size() == 3);
    }

    @Test
    public void anAgentPicksAnAgentFromTheTreeAndSeesItsFollowedDevices() {
        // An agent account lists three devices, and the bind button is hidden for it.
        DevicelistActivity list = openList(loginToMain("agent01", "888888"));
        assertEquals("[小明的手表, 书包定位器, 备用定位器]", names(list).toString());
        assertEquals(View.GONE, list.findViewById(R.id.tv_bangding).getVisibility());
        click(list, R.id.tv_dailishang);
        final Dialog tree = awaitDialog("agent tree", d -> d.findViewById(R.id.id_tree) != null);
        final ListView agents = (ListView) tree.findViewById(R.id.id_tree);
        await("agent tree", () -> agents.getVisibility() == View.VISIBLE && agents.getAdapter() != null);
        // Tapping the top node replaces row 0 with its child, so the tree expands in place and the
        // labels keep the form name(x/y).
        assertEquals("深圳示范代理(2/4)", label(agents, 0));
        agents.performItemClick(null, 0, 0);
        assertEquals("实验小学三年级二班(1/2)", label(agents, 0));
        // The node's read button closes the dialog, reloads the list with that agent's devices and
        // puts the agent's name in the title.
        agentRow(agents, 0).findViewById(R.id.btn_treenode_read).performClick();
        assertTrue(!tree.isShowing());
        await("agent's devices", () -> names(list).toString().equals("[小明的手表, 书包定位器]"));
        assertEquals("实验小学三年级二班", text(list, R.id.tv_title));
        // With the follow filter on, the agent's view shows 公司车辆, a device that is not among the
        // two just listed.
        tapAndExpect(list, R.id.rl_attention, "[公司车辆]");
    }

    private static View agentRow(ListView agents, int i) {
        // A fresh row is built on each call, so a click acts on the listeners the adapter attached
        // to that row.
        return agents.getAdapter().getView(i, null, agents);
    }

    private static String label(ListView agents, int i) {
        return ((TextView) agentRow(agents, i).findViewById(R.id.id_treenode_label)).getText().toString();
    }
}
