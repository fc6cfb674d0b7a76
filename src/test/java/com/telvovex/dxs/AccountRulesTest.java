/*
 * Tests the rules under the account jobs directly, mostly without walking from the app's start. It
 * covers DeviceListBiz parsing of the device list over HttpUtil, round trips through the account,
 * record, recent-operation and push DAOs, and TimeUtil's week and month bounds and time parsing.
 * It also covers the mode notice dialog and the error paths of the password change, password reset
 * and register screens. Screens are launched directly, so MyApplication's session fields are set
 * by hand where a screen needs a logged-in user. Failures come from bad input or a stopped server,
 * and each one is checked by its toast and by the screen staying open.
 */
package com.telvovex.dxs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

import com.telvovex.dxs.application.MyApplication;
import com.telvovex.dxs.biz.DeviceListBiz;
import com.telvovex.dxs.custom.DialogActivity;
import com.telvovex.dxs.dao.LastOperationSql;
import com.telvovex.dxs.dao.acount.AccountDao;
import com.telvovex.dxs.dao.pushmsg.PushMsgDao;
import com.telvovex.dxs.dao.record.RecordDao;
import com.telvovex.dxs.entity.Device;
import com.telvovex.dxs.entity.HomeIcon;
import com.telvovex.dxs.entity.NoticeType;
import com.telvovex.dxs.entity.RecordEntity;
import com.telvovex.dxs.util.HttpUtil;
import com.telvovex.dxs.util.TimeUtil;
import com.telvovex.dxs.view.forgetpassword.ResetPasswordActivity;
import com.telvovex.dxs.view.head.MeChangePassword;
import com.telvovex.dxs.view.register.RegistFragmentActivity;

/** The rules and error paths the account and record-line jobs rest on. */
public class AccountRulesTest extends AccountTestBase {

    @Test
    public void theDeviceListThroughHttpUtilIsParsedFromTheStandInsReply() throws Exception {
        // The device list request takes its credentials from these static session fields; a wrong
        // passWord later gives an empty list.
        MyApplication.userName = "13800000001";
        MyApplication.passWord = "123456";
        HttpUtil http = new HttpUtil(app());
        // The extra filter clause is URL-encoded before it is passed as the condition argument.
        String s108 = URLEncoder.encode(" And TerTypeCode = 'S108' ", "utf-8");
        // No body: the query goes out as arguments, page 1 of size 15, sorted by VirSortField
        // ascending.
        List<Device> list = new DeviceListBiz().getDeviceList(http, null, 1, 15, "VirSortField", "ASC", s108, null);
        assertEquals(2, list.size());
        Device watch = list.get(0), bag = list.get(1);
        assertEquals(1001, watch.getTerId());
        assertEquals("868120000000011", watch.getImeiNo());
        // Each device carries the list's total count, here 2.
        assertEquals(2, watch.getTotalItems());
        assertEquals(1, watch.getFollow());
        assertEquals(0, bag.getFollow());
        assertEquals(1, watch.getTerUseStatuse());
        assertEquals(3, bag.getTerUseStatuse());
        assertEquals("GPS", watch.getLocateType());
        // A position that is not from GPS is reported as the localized base_station string.
        assertEquals(str(R.string.base_station), bag.getLocateType());
        assertEquals(22.5335, watch.getLatGps(), 1e-9);
        // getLat differs from the raw GPS latitude by more than 1e-4, so it is not the raw value.
        assertTrue(Math.abs(watch.getLat() - 22.5335) > 1e-4);
        assertEquals(80, watch.getPowerRate());
        // Only the time of day is fixed; the date must be today's, as formatted by
        // getStringDateShort.
        assertEquals(TimeUtil.getStringDateShort() + " 09:15:02",
                new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(watch.getLastCmdDt())));
        // the body form (followed devices), a wrong password, a dead server
        JSONObject body = new JSONObject().put("pageIndex", 1).put("pageSize", 15).put("sortField", "VirSortField")
                .put("condition", " AND IsAttent > 0").put("sortWay", "ASC").put("account", "13800000001")
                .put("password", com.telvovex.dxs.util.Md5Utils.encode("123456"));
        // The body form filters on followed devices only, so one of the two devices comes back.
        assertEquals(1, new DeviceListBiz().getDeviceList(http, body, 1, 15, null, null, null, null).size());
        MyApplication.passWord = "wrong";
        // A wrong password gives an empty list, not null.
        assertEquals(0, new DeviceListBiz().getDeviceList(http, null, 1, 15, "VirSortField", "ASC", s108, null).size());
        server.stop();
        // A dead server gives null, which tells a failed request apart from an empty one.
        assertNull(new DeviceListBiz().getDeviceList(http, null, 1, 15, "VirSortField", "ASC", s108, null));
    }

    @Test
    public void daoRoundTrips() {
        AccountDao accounts = new AccountDao(app());
        accounts.insert("13800000001", "123456", "zh");
        accounts.insert("agent01", "888888", "en");
        accounts.update("13800000001", "654321", "zh");
        // update changed the existing zh row instead of adding a second one; getAllAccount filters
        // by the language key.
        assertEquals(1, accounts.getAllAccount("zh").size());
        assertEquals("654321", accounts.getAllAccount("zh").get(0).getPassword());
        assertEquals("agent01", accounts.getAllAccount("en").get(0).getAccount());

        RecordDao records = new RecordDao(app());
        ArrayList<RecordEntity> fresh = new ArrayList<RecordEntity>();
        // Inserted in reverse, ReqId 2 (upload time 2000) then ReqId 1 (1000). They read back with
        // ReqId 1 first, so the query orders them rather than keeping insert order.
        for (int i = 2; i >= 1; i--) {
            RecordEntity r = new RecordEntity();
            r.UserId = 1;
            r.IMEI = 868120000000011L;
            r.TerId = 1001;
            r.ReqId = "" + i;
            r.Path = "http://x/" + i + ".amr";
            r.UploadTimeMil = i * 1000L;
            fresh.add(r);
        }
        records.insertTable(fresh);
        List<RecordEntity> stored = records.getAllRecordMsgByAccountTerid("1", "868120000000011", "1001");
        assertEquals("1", stored.get(0).ReqId);
        assertEquals("http://x/2.amr", stored.get(1).Path);
        // A different TerId for the same user and IMEI returns nothing.
        assertEquals(0, records.getAllRecordMsgByAccountTerid("1", "868120000000011", "1002").size());
        records.updataIsread("2");
        // Marking ReqId 2 as read sets isRead to 1 on the row at index 1.
        assertEquals(1, records.getAllRecordMsgByAccountTerid("1", "868120000000011", "1001").get(1).isRead);

        LastOperationSql recent = new LastOperationSql(app());
        ArrayList<HomeIcon> icons = recent.getObject();
        // A default list of icons comes back even before anything has been saved.
        assertTrue(icons.size() > 1);
        HomeIcon first = icons.remove(0);
        icons.add(first);
        recent.saveObject(icons);
        assertEquals(first.getIdentifier(), recent.getObject().get(icons.size() - 1).getIdentifier());
        // After deleteObject the default order returns, with the moved icon back at index 0.
        recent.deleteObject();
        assertEquals(first.getIdentifier(), recent.getObject().get(0).getIdentifier());

        PushMsgDao pushes = new PushMsgDao(app());
        pushes.insertTable(notice("p1", "13800000001", "SOS"));
        pushes.insertTable(notice("p2", "13800000001", "LOW"));
        pushes.insertTable(notice("p3", "13800000002", "SOS"));
        assertTrue(pushes.isPushMsgIdExist("p2"));
        assertFalse(pushes.isPushMsgIdExist("p4"));
        pushes.updataIsread("p1");
        List<NoticeType> mine = pushes.getAllPushMsgByUserId("13800000001");
        assertEquals("p1", mine.get(0).get_id());
        assertEquals(1, mine.get(0).getIsRead());
        assertEquals("content of p2", mine.get(1).getCotent());
        // Deleting by type removes p1 and leaves p2; deleting by user then removes p2, while the
        // other user's p3 stays.
        pushes.deleteByUserIdAndType("13800000001", "SOS");
        assertEquals(1, pushes.getAllPushMsgByUserId("13800000001").size());
        pushes.deleteByUserId("13800000001");
        assertEquals(0, pushes.getAllPushMsgByUserId("13800000001").size());
        assertEquals(1, pushes.getAllPushMsgByUserId("13800000002").size());
    }

    /**
     * Builds a notice whose content is "content of " plus its id, which the p2 assertion reads
     * back.
     */
    private static NoticeType notice(String id, String user, String title) {
        NoticeType n = new NoticeType();
        n.set_id(id);
        n.setUserid(user);
        n.setTitle(title);
        n.setCotent("content of " + id);
        n.setType("1");
        n.setTime("2024-06-02 10:00:00");
        return n;
    }

    @Test
    public void weekAndMonthBounds() {
        Calendar c = Calendar.getInstance();
        c.set(2024, Calendar.JUNE, 2);
        // 2 June 2024 is a Sunday, so its week runs from Monday 27 May to that Sunday; the Monday
        // 3 June starts the next week, ending 9 June.
        assertEquals("2024-05-27", TimeUtil.getMondayOfThisWeek(c));
        assertEquals("2024-06-02", TimeUtil.getSundayOfThisWeek(c));
        c.set(2024, Calendar.JUNE, 3);
        assertEquals("2024-06-03", TimeUtil.getMondayOfThisWeek(c));
        assertEquals("2024-06-09", TimeUtil.getSundayOfThisWeek(c));
        c.set(2024, Calendar.FEBRUARY, 15);
        assertEquals("2024-02-01", TimeUtil.getFirstDayOfThisMonth(c));
        // 2024 is a leap year, so February ends on the 29th.
        assertEquals("2024-02-29", TimeUtil.getLastDayOfThisMonth(c));
        TimeUtil t = new TimeUtil();
        // The form with a T and milliseconds gives the same value as the plain form; text that
        // cannot be parsed gives 0.
        assertEquals(t.convertTimeToLong("2024-06-02 10:00:00"), t.convertTimeToLong("2024-06-02T10:00:00.123"));
        assertEquals(0, t.convertTimeToLong("yesterday"));
    }

    @Test
    public void theModeNoticeTellsFlyAndSleepApart() {
        MyApplication.userName = "13800000001";
        DialogActivity fly = launch(DialogActivity.class, new Intent().putExtra("mode", "VK1081").putExtra("time", "30"));
        // Mode VK1081 builds the hint from model_fly_hint_text, the time extra and text_tips_all;
        // VK1126 uses the sleep strings.
        assertEquals(str(R.string.model_fly_hint_text) + "30" + str(R.string.text_tips_all), text(fly, R.id.tv_tips));
        click(fly, R.id.tv_dialog);
        assertTrue(fly.isFinishing());
        // Closing the notice only finishes it; no other activity is queued.
        assertNull(nextStarted());
        DialogActivity sleep = launch(DialogActivity.class, new Intent().putExtra("mode", "VK1126").putExtra("time", "60"));
        assertEquals(str(R.string.model_fly_hint_sleep_text) + "60" + str(R.string.text_tips_sleep_all), text(sleep, R.id.tv_tips));
    }

    @Test
    public void changingThePasswordChecksEachStepAndSurvivesADeadServer() {
        MyApplication.userName = "13800000001";
        MyApplication.passWord = "123456";
        MeChangePassword change = launch(MeChangePassword.class, new Intent());
        type(change, R.id.et_old_and_new_pwd_input, "111111");
        click(change, R.id.next_bu);
        // A wrong old password is refused against MyApplication.passWord without a request, so the
        // toast is already there.
        assertEquals(str(R.string.falsepassword), toast());
        type(change, R.id.et_old_and_new_pwd_input, "123456");
        click(change, R.id.next_bu);
        // Rows of new password, confirmation and expected toast: both empty, different, and only
        // four characters long.
        String[][] refused = {{"", "", str(R.string.notnull)}, {"654321", "654320", str(R.string.shurubuyizhi)},
            {"6543", "6543", str(R.string.lengthno)}};
        for (String[] r : refused) {
            type(change, R.id.et_old_and_new_pwd_input, r[0]);
            type(change, R.id.et_confirm_pwd_input, r[1]);
            click(change, R.id.next_bu);
            assertEquals(r[2], toast());
        }
        // With the server stopped, a valid change must show disconnectnet and leave the screen
        // open.
        server.stop();
        type(change, R.id.et_old_and_new_pwd_input, "654321");
        type(change, R.id.et_confirm_pwd_input, "654321");
        click(change, R.id.next_bu);
        awaitToast(str(R.string.disconnectnet));
        assertFalse(change.isFinishing());
    }

    @Test
    public void resetPasswordRefusesBadInputAWrongCodeAndADeadServer() {
        ResetPasswordActivity reset = launch(ResetPasswordActivity.class, new Intent());
        type(reset, R.id.forget_phone_num, "1380000000");
        click(reset, R.id.btn_get_code);
        // A ten-digit number is refused before any code is requested.
        assertEquals(str(R.string.shoujihao_editer_error), toast());
        type(reset, R.id.forget_phone_num, "13800000002");
        type(reset, R.id.et_verification_text, "000000");
        type(reset, R.id.forget_password_num, "abc123");
        type(reset, R.id.forget_password_num_two, "abc124");
        click(reset, R.id.next_bu);
        assertEquals(str(R.string.password_not_equal_text), toast());
        // A mismatch is shown both as a toast and in the confirmation label.
        assertEquals(str(R.string.password_not_equal_text), text(reset, R.id.tv_password_confirm));
        type(reset, R.id.forget_password_num, "ab#12");
        type(reset, R.id.forget_password_num_two, "ab#12");
        click(reset, R.id.next_bu);
        // The toast joins two strings: the password label and the format error.
        assertEquals(str(R.string.login_password_text) + str(R.string.format_error_text), toast());
        type(reset, R.id.forget_password_num, "abc123");
        type(reset, R.id.forget_password_num_two, "abc123");
        click(reset, R.id.next_bu);
        // Valid passwords with the code 000000 reach the server, which refuses the code; hence the
        // wait.
        awaitToast(str(R.string.verification_error));
        server.stop();
        click(reset, R.id.next_bu);
        awaitToast(str(R.string.disconnectnet));
        assertFalse(reset.isFinishing());
    }

    @Test
    public void registeringRefusesABadNumberAndATakenOne() {
        RegistFragmentActivity reg = launch(RegistFragmentActivity.class, new Intent());
        type(reg, R.id.regist_phone_number, "12-34-56");
        click(reg, R.id.next_bu);
        // A number with dashes is refused before the code step.
        assertEquals(str(R.string.format_error_text), toast());
        type(reg, R.id.regist_phone_number, "13800000001");
        click(reg, R.id.next_bu);
        click(reg, R.id.btn_get_code);
        await("sms code", () -> server.lastSmsCode("13800000001") != null);
        // The real code with an x in front must be refused by the server.
        type(reg, R.id.et_verification_text, "x" + server.lastSmsCode("13800000001"));
        type(reg, R.id.regist_password, "abc123");
        type(reg, R.id.regist_password_again, "abc123");
        click(reg, R.id.next_bu);
        awaitToast(str(R.string.verification_error));
        type(reg, R.id.et_verification_text, server.lastSmsCode("13800000001"));
        click(reg, R.id.next_bu);
        awaitToast("该账号已注册");
        // The correct code for a number already registered is refused, and the bind step's scan
        // button never appears.
        assertTrue(reg.findViewById(R.id.btn_scan_input) == null);
    }
}
