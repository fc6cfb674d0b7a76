/*
 * Drives each account screen the way a user would, starting from the launcher intent: the
 * first-run guide, login and the saved-account drop-down, register with device binding, password
 * reset and change, the language switch and About. The app asks for an activity, and awaitNext or
 * startNext builds it. Then type and click act on its views, and await lets the main looper's
 * clock run until the server's replies have been handled. Results are checked on screens, toasts,
 * shared preferences, the account DAO and the accounts held by server. scanQr hands the scanner a
 * generated camera frame, so the bind step gets a result from a real decode.
 */
package com.telvovex.dxs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.support.v4.view.ViewPager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.lang.reflect.Field;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import com.telvovex.dxs.application.MyApplication;
import com.telvovex.dxs.dao.acount.AccountDao;
import com.telvovex.dxs.util.SPUtils;
import com.telvovex.dxs.view.about.AboutActivity;
import com.telvovex.dxs.view.forgetpassword.ResetPasswordActivity;
import com.telvovex.dxs.view.head.MeChangePassword;
import com.telvovex.dxs.view.head.SwitchLanguage;
import com.telvovex.dxs.view.login.LoginActivity;
import com.telvovex.dxs.view.mainrecord.MainActivityForRecord;
import com.telvovex.dxs.view.mainstudentcard.main.homework.ContentActivity;
import com.telvovex.dxs.view.register.RegistFragmentActivity;
import com.telvovex.dxs.view.welcome.GuideActivity;
import com.telvovex.dxs.view.welcome.StartPageActivity;
import com.zalvotec.zxing.zxing.CaptureActivity;

/** Jobs of the account screens, each from the app's start: login, register and bind, password reset and change, language, About. */
public class AccountJobsTest extends AccountTestBase {

    @Test
    public void startPageShowsTheGuideOnceThenTheLoginScreen() {
        // The launcher intent comes from the package manager, so the next line checks the
        // manifest's launcher entry instead of assuming it.
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        assertEquals(StartPageActivity.class.getName(), launch.getComponent().getClassName());
        launch(StartPageActivity.class, launch);
        // Advancing the clock three seconds lets delayed work posted by the start page run before
        // the guide is looked for.
        idle(3000);
        GuideActivity guide = (GuideActivity) awaitNext(GuideActivity.class);
        View enter = guide.findViewById(R.id.btn_guide_enter);
        ((ViewPager) guide.findViewById(R.id.vp_guide)).setCurrentItem(2);
        assertEquals(View.VISIBLE, enter.getVisibility());
        enter.performClick();
        assertTrue(guide.isFinishing());
        LoginActivity login = (LoginActivity) awaitNext(LoginActivity.class);
        assertEquals("V1.0.0", text(login, R.id.tv_verson));
        // the next start goes straight to the login screen
        launch(StartPageActivity.class, launch);
        idle(3000);
        assertEquals(LoginActivity.class.getName(), nextStarted());
        assertNotNull(startNext());
        assertEquals(null, nextStarted());
    }

    @Test
    public void loginWithTheRightPasswordOpensTheMainScreenOfTheFirstDevice() {
        MainActivityForRecord main = loginToMain("13800000001", "123456");
        // Side effects of a login: the first device's id saved under TER_ID, the user id in
        // MyApplication, and the account stored in the DAO under the language key "en".
        assertEquals("1001", SPUtils.getString(app(), "TER_ID", ""));
        assertEquals("1", MyApplication.userId);
        assertEquals("13800000001", new AccountDao(app()).getAllAccount("en").get(0).getAccount());
        // These labels fill only after the server's replies are handled, so both are polled until
        // non-empty before exact values are compared.
        await("status", () -> text(main, R.id.tv_location_text).length() > 0 && text(main, R.id.tv_title).length() > 0);
        assertEquals("小明的手表", text(main, R.id.tv_title));
        assertEquals("位置(22.53350,114.05510)附近", text(main, R.id.tv_location_text));
        // Only the clock part of the time label is compared; the part before it is not fixed by
        // this test.
        assertTrue(text(main, R.id.tv_time_text).endsWith(" 07:50"));
        assertEquals("80%", text(main, R.id.tv_dian_liang_bai_fen_bi));
    }

    @Test
    public void loginRefusesAWrongPasswordAnEmptyFieldAndADeadServer() {
        LoginActivity login = startToLogin();
        typeLogin(login, "13800000001", "");
        // An empty password is refused without a request, so the toast is already there and no
        // await is needed.
        assertEquals("帐号或密码不能为空", toast());
        typeLogin(login, "13800000001", "654321");
        // A wrong password is refused only after a round trip, hence the wait for the toast.
        awaitToast(str(R.string.zmnotnull));
        // With the server stopped, the login must fail with login_fail, keep the screen open and
        // queue no other activity.
        server.stop();
        typeLogin(login, "13800000001", "123456");
        awaitToast(str(R.string.login_fail));
        assertFalse(login.isFinishing());
        assertEquals(null, nextStarted());
    }

    @Test
    public void aRememberedPasswordLogsInByItselfAtTheNextStart() throws Exception {
        LoginActivity login = startToLogin();
        ((CheckBox) login.findViewById(R.id.checkbox_rember_passoword)).setChecked(true);
        typeLogin(login, "13800000001", "123456");
        awaitNext(MainActivityForRecord.class);
        // a new process: the session is gone, the preferences stay
        freshProcess();
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        launch(StartPageActivity.class, launch);
        idle(3000);
        // The start page queues the login screen; building it is what starts the silent login from
        // the saved password.
        LoginActivity again = (LoginActivity) startNext();
        // the main screen opens at once, and again (the same singleTask instance) when the silent login succeeds
        assertEquals(MainActivityForRecord.class.getName(), nextStarted());
        // The login screen finishing marks a successful silent login, after which the session
        // fields below are filled.
        await("silent login", again::isFinishing);
        assertEquals("123456", MyApplication.passWord);
        assertEquals("1", MyApplication.userId);
        // Read from the manifest, so the single-instance behaviour described above is tested
        // rather than assumed.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, app().getPackageManager()
                .getActivityInfo(new android.content.ComponentName(app(), MainActivityForRecord.class), 0).launchMode);
        MainActivityForRecord main = (MainActivityForRecord) startNext();
        await("title", () -> "小明的手表".equals(text(main, R.id.tv_title)));
    }

    @Test
    public void theSavedAccountsDropDownFillsTheLoginFields() {
        // A first login stores account 13800000002 in the DAO, so the drop-down of the second
        // login screen has exactly one entry.
        typeLogin(startToLogin(), "13800000002", "123456");
        awaitNext(MainActivityForRecord.class);
        LoginActivity login = startToLogin();
        // The account field is emptied so that the values seen below can only come from the
        // drop-down.
        type(login, R.id.edit_login_acount, "");
        click(login, R.id.iv_pop);
        PopupWindow pop = shadowOf(app()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        ListView accounts = (ListView) pop.getContentView();
        assertEquals(1, accounts.getCount());
        assertEquals("13800000002", accounts.getAdapter().getItem(0));
        // Picking row 0 must fill both fields from the DAO and dismiss the popup.
        accounts.performItemClick(null, 0, 0);
        assertEquals("13800000002", text(login, R.id.edit_login_acount));
        assertEquals("123456", text(login, R.id.edit_login_password));
        assertFalse(pop.isShowing());
    }

    @Test
    public void registerByPhoneThenBindAScannedDevice() throws Exception {
        click(startToLogin(), R.id.tv_new_account);
        RegistFragmentActivity reg = (RegistFragmentActivity) awaitNext(RegistFragmentActivity.class);
        // The same string is the key that lastSmsCode and storedAccount look the account up by.
        String phone = "+86 13900001234"; // step 1 takes a country code and a space
        type(reg, R.id.regist_phone_number, phone);
        // The first tap on next leaves the phone step; the second one, after the code and
        // passwords, submits them.
        click(reg, R.id.next_bu);
        click(reg, R.id.btn_get_code);
        await("sms code", () -> server.lastSmsCode(phone) != null);
        type(reg, R.id.et_verification_text, server.lastSmsCode(phone));
        type(reg, R.id.regist_password, "abc123");
        type(reg, R.id.regist_password_again, "abc123");
        click(reg, R.id.next_bu);
        // The scan button exists only once the bind step's layout is shown, so findViewById
        // returns null until then.
        await("bind step", () -> reg.findViewById(R.id.btn_scan_input) != null);
        // scan: the QR code of device 1003's IMEI in the camera's preview
        click(reg, R.id.btn_scan_input);
        // The scanner is asked for with a result, so its intent is taken from the shadow and run
        // by scanQr, not started.
        ShadowActivity.IntentForResult scan = shadowOf(reg).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        Intent result = scanQr(scan.intent, "868120000000037");
        // Hands the scanner's answer back with result code 1; the register screen must then show
        // the decoded IMEI.
        shadowOf(reg).receiveResult(scan.intent, 1, result);
        assertEquals("868120000000037", text(reg, R.id.regist_enter_imei));
        type(reg, R.id.regist_enter_device_password, "123456");
        click(reg, R.id.next_bu);
        await("bound", reg::isFinishing);
        assertEquals("绑定成功", toast());
        // A copy of the server's account record, checked for the new password and the single bound
        // device 1003.
        JsonObject user = storedAccount(phone);
        assertEquals("abc123", user.get("Password").getAsString());
        assertEquals("[1003]", user.get("Devices").toString());
    }

    /** Runs the scanner as the system would, shows it a QR code of text, returns what it answered. */
    private static Intent scanQr(Intent intent, String text) throws Exception {
        // Granted before the activity is built, so its setup can use the camera.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
        SurfaceView preview = (SurfaceView) capture.findViewById(com.zalvotec.caputure.R.id.preview_view);
        SurfaceHolder holder = preview.getHolder();
        // Calling surfaceCreated on every registered callback makes the capture screen act as if
        // its preview surface exists.
        for (SurfaceHolder.Callback cb : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) cb.surfaceCreated(holder);
        // The private camera field is read by reflection to reach the Camera whose preview
        // callback receives the frame.
        Field f = CaptureActivity.class.getDeclaredField("camera");
        f.setAccessible(true);
        Camera camera = (Camera) f.get(capture);
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The code's side is half the shorter preview side; a 640x480 preview gives 240x240.
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, Math.min(size.width, size.height) / 2, Math.min(size.width, size.height) / 2);
        // An NV21 frame is width*height luma bytes followed by half as many chroma bytes: 640x480
        // gives 307200 + 153600 = 460800. Filling with 128 leaves the chroma neutral.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        java.util.Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Centres the code: for 640x480 and 240x240 the offsets are 200 and 120, so frame
                // pixel (200,120) is module (0,0).
                int qx = x - (size.width - qr.getWidth()) / 2, qy = y - (size.height - qr.getHeight()) / 2;
                boolean dark = qx >= 0 && qy >= 0 && qx < qr.getWidth() && qy < qr.getHeight() && qr.get(qx, qy);
                // Only the luma plane is written: dark modules 0, everything else 255, giving a
                // white margin around the code.
                nv21[y * size.width + x] = (byte) (dark ? 0 : 255);
            }
        }
        // Delivers the frame as if the camera had produced it; the activity finishing marks a
        // completed decode.
        shadowOf(camera).invokePreviewCallback(nv21);
        await("decoded", capture::isFinishing);
        assertEquals(CaptureActivity.RESULT_SCAN, shadowOf(capture).getResultCode());
        return shadowOf(capture).getResultIntent();
    }

    @Test
    public void resetAForgottenPasswordByAnSmsCode() {
        click(startToLogin(), R.id.tv_forget_password);
        ResetPasswordActivity reset = (ResetPasswordActivity) awaitNext(ResetPasswordActivity.class);
        type(reset, R.id.forget_phone_num, "13800000002");
        click(reset, R.id.btn_get_code);
        await("sms code", () -> server.lastSmsCode("13800000002") != null);
        // After a code is sent, the get-code button is no longer clickable.
        assertFalse(reset.findViewById(R.id.btn_get_code).isClickable());
        type(reset, R.id.et_verification_text, server.lastSmsCode("13800000002"));
        type(reset, R.id.forget_password_num, "newpw1");
        type(reset, R.id.forget_password_num_two, "newpw1");
        click(reset, R.id.next_bu);
        await("reset", reset::isFinishing);
        assertEquals("密码重置成功", toast());
        assertEquals("newpw1", storedAccount("13800000002").get("Password").getAsString());
    }

    @Test
    public void changeThePasswordThenLogInAgain() {
        MainActivityForRecord main = loginToMain("13800000001", "123456");
        menuTile(main, "editPassword");
        MeChangePassword change = (MeChangePassword) awaitNext(MeChangePassword.class);
        type(change, R.id.et_old_and_new_pwd_input, "123456");
        // The first tap on next checks the old password and reveals the confirm field; the same
        // input then takes the new password.
        click(change, R.id.next_bu);
        assertEquals(View.VISIBLE, change.findViewById(R.id.et_confirm_pwd_input).getVisibility());
        type(change, R.id.et_old_and_new_pwd_input, "654321");
        type(change, R.id.et_confirm_pwd_input, "654321");
        click(change, R.id.next_bu);
        await("changed", change::isFinishing);
        assertEquals(str(R.string.prelogin), toast());
        assertEquals("654321", storedAccount("13800000001").get("Password").getAsString());
        LoginActivity login = (LoginActivity) awaitNext(LoginActivity.class);
        // Reading false with a default of true shows the extra is present and set to false.
        assertFalse(login.getIntent().getBooleanExtra("xiaxian", true));
        typeLogin(login, "13800000001", "654321");
        awaitNext(MainActivityForRecord.class);
    }

    @Test
    public void switchTheLanguage() {
        MainActivityForRecord main = loginToMain("13800000001", "123456");
        // Started with request code 2345, which the language screen is expected to return as its
        // result code.
        main.startActivityForResult(new Intent(main, SwitchLanguage.class), 2345);
        SwitchLanguage lang = (SwitchLanguage) startNext();
        ListView list = (ListView) lang.findViewById(R.id.lv_language_choose);
        assertEquals(3, list.getCount());
        list.performItemClick(null, 1, 1);
        click(lang, R.id.language_choose);
        assertTrue(lang.isFinishing());
        assertEquals(2345, shadowOf(lang).getResultCode());
        assertEquals("zh", SPUtils.getString(app(), "switch_language", ""));
        // A fresh About screen must pick up the saved "zh" language, which its title shows.
        AboutActivity about = launch(AboutActivity.class, new Intent());
        assertEquals("设置", text(about, R.id.tv_title));
    }

    @Test
    public void aboutShowsTheVersionChecksForAnUpdateAndOpensTheGuideAndHelp() {
        MainActivityForRecord main = loginToMain("13800000001", "123456");
        // The tile with identifier bindDevice is expected to open AboutActivity.
        menuTile(main, "bindDevice");
        AboutActivity about = (AboutActivity) awaitNext(AboutActivity.class);
        assertEquals("V1.0.0", text(about, R.id.version_now));
        click(about, R.id.about_layout2);
        // ownedBy keeps only About's dialog; the main screen's dialogs may still be in the shown
        // list.
        awaitDialog("update offer", d -> ownedBy(d, about) && d instanceof AlertDialog
                && shadowOf((AlertDialog) d).getMessage().toString().contains("修复已知问题"));
        click(about, R.id.about_layout3);
        assertTrue(((GuideActivity) awaitNext(GuideActivity.class)).getIntent().getBooleanExtra("showDiffer", false));
        // The guide's intent was consumed by awaitNext, so the next started activity is the help
        // page.
        click(about, R.id.about_layout5);
        Intent help = shadowOf(app()).getNextStartedActivity();
        assertEquals(ContentActivity.class.getName(), help.getComponent().getClassName());
        assertTrue(help.getStringExtra("url").startsWith("http"));
    }
}
