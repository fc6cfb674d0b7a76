/*
 * Drives the record line's main screen after a log-in and checks what each control leads to.
 * Call-out dials the device's SIM number or saves a new one, and call-in sends a chosen family
 * number as a command. The tiles open hosted fragments and the settings screens, do-not-disturb
 * loads, checks and sends its periods, and the voice-record list plays through SoundService. Each
 * test starts with loginToMain and then checks intents the app asked to start, toasts, and what
 * the server stored or received. Reads of server.data() happen inside a lock on that object.
 */
package com.telvovex.dxs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.List;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import com.telvovex.dxs.dao.record.RecordDao;
import com.telvovex.dxs.entity.RecordEntity;
import com.telvovex.dxs.service.SoundService;
import com.telvovex.dxs.view.FragmentContentActivity;
import com.telvovex.dxs.view.mainrecord.MainActivityForRecord;
import com.telvovex.dxs.view.mainrecord.MineCenterActivity;
import com.telvovex.dxs.view.mainrecord.NoDisturbingActivity;
import com.telvovex.dxs.view.mainrecord.RecordListActivity;
import com.telvovex.dxs.view.mainsportshoe.BabyInformationActivity;
import com.telvovex.dxs.view.mainsportshoe.familynum.FamilyActivity;
import com.telvovex.dxs.view.mainytmb.device.MainDeviceManagerFragment;
import com.telvovex.dxs.view.mainytmb.location.MainLocationServerFragment;
import com.telvovex.dxs.view.mainytmb.main.DeviceInfoActivity;
import com.telvovex.dxs.view.mainytmb.message.MainMsgCenterFragment;

/** The record line's main screen and what it opens: calls, commands, the settings screens, do-not-disturb, voice records. */
public class RecordLineTest extends AccountTestBase {

    /**
     * Returns the newest command the server has received, or null when none has arrived yet, so a
     * caller can tell "nothing sent" apart from a wrong command.
     */
    private JsonObject lastCommand() {
        List<JsonObject> c = server.commands();
        return c.isEmpty() ? null : c.get(c.size() - 1);
    }

    @Test
    public void callTheDeviceDialsItsSimNumberOrSetsANewOne() {
        MainActivityForRecord main = loginToMain("13800000001", "123456");
        click(main, R.id.iv_call_out);
        // The positive button of the call-out dialog dials the number it shows; the neutral
        // button, used below, opens the dialog for entering a new number.
        press(awaitDialog("13900000011"), DialogInterface.BUTTON_POSITIVE);
        Intent dial = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900000011", dial.getDataString());
        click(main, R.id.iv_call_out);
        press(awaitDialog("13900000011"), DialogInterface.BUTTON_NEUTRAL);
        // The predicate tells the number-entry dialog apart from the call-out dialog still on
        // record: only the entry dialog's custom view is an EditText.
        AlertDialog set = (AlertDialog) awaitDialog("number", d -> d instanceof AlertDialog && shadowOf((AlertDialog) d).getView() instanceof EditText);
        EditText number = (EditText) shadowOf(set).getView();
        number.setText("13911112222");
        press(set, DialogInterface.BUTTON_POSITIVE);
        awaitToast("设置成功");
        // The server's data is shared with the thread that serves requests, so it is read under a
        // lock on the same object; the new number must end up in the first device's Mobile field.
        synchronized (server.data()) {
            assertEquals("13911112222", server.data().getAsJsonArray("devices").get(0).getAsJsonObject().get("Mobile").getAsString());
        }
    }

    @Test
    public void callBackAFamilyNumberSendsTheCommand() throws Exception {
        MainActivityForRecord main = loginToMain("13800000001", "123456");
        // Waits until the main screen's static currentMode equals the normal-mode string before
        // tapping call-in.
        await("work mode", () -> str(R.string.model_normal_text).equals(MainActivityForRecord.currentMode));
        click(main, R.id.iv_call_in);
        AlertDialog pick = (AlertDialog) awaitDialog("family numbers", d -> d instanceof AlertDialog && shadowOf((AlertDialog) d).getView() instanceof ListView);
        ListView numbers = (ListView) shadowOf(pick).getView();
        // Position 1 of the picker holds the mother's entry, so clicking position 1 selects that
        // number for the confirm dialog.
        assertEquals("妈妈:13800000002", numbers.getAdapter().getItem(1));
        numbers.performItemClick(null, 1, 1);
        press(awaitDialog("妈妈:13800000002"), DialogInterface.BUTTON_POSITIVE);
        awaitToast("指令发送成功");
        assertEquals("VK1051", lastCommand().get("OrderCode").getAsString());
        assertEquals("13800000002", lastCommand().get("OrderValue").getAsString());
        // the next time the last number is offered first; other numbers with the server down: a message, no family screen
        click(main, R.id.iv_call_in);
        AlertDialog again = awaitDialog("妈妈:13800000002");
        // The server is stopped only after the confirm dialog for the remembered number is
        // showing. Only the neutral button's path, which offers the other numbers, then meets the
        // failed request.
        server.stop();
        press(again, DialogInterface.BUTTON_NEUTRAL);
        awaitToast(str(R.string.disconnectnet));
        // Lets pending background tasks finish so that a late start of the family screen would be
        // caught by the null check.
        settleTasks();
        assertEquals(null, nextStarted());
    }

    @Test
    public void theMainScreenOpensLocationMessagesVoiceRecordsAndTheSettingsScreens() {
        MainActivityForRecord main = loginToMain("13800000001", "123456");
        click(main, R.id.iv_loaction);
        assertEquals(MainLocationServerFragment.class.getName(), hostedFragment());
        click(main, R.id.iv_alerm_msg);
        assertEquals(MainMsgCenterFragment.class.getName(), hostedFragment());
        menuTile(main, "setDevice");
        MineCenterActivity mine = (MineCenterActivity) awaitNext(MineCenterActivity.class);
        ViewGroup menu = (ViewGroup) mine.findViewById(R.id.ll_mine_content_menu);
        assertEquals("小明的手表", ((TextView) menu.getChildAt(0).findViewById(R.id.tv_mine_item_body)).getText().toString());
        // One target per row of the settings menu, by index; null marks rows this test skips (1
        // and 5). Row 0 must also carry terId 1001, and row 6 must name the device-manager
        // fragment in its className extra.
        Class<?>[] targets = {DeviceInfoActivity.class, null, BabyInformationActivity.class, FamilyActivity.class,
            NoDisturbingActivity.class, null, FragmentContentActivity.class};
        for (int i = 0; i < targets.length; i++) {
            if (targets[i] == null) continue;
            menu.getChildAt(i).performClick();
            Intent next = shadowOf(app()).getNextStartedActivity();
            assertEquals(targets[i].getName(), next.getComponent().getClassName());
            if (i == 0) assertEquals("1001", next.getStringExtra("terId"));
            if (i == 6) assertEquals(MainDeviceManagerFragment.class.getName(), next.getStringExtra("className"));
        }
    }

    /** The fragment class the FragmentContentActivity that the app asked for last hosts, started as the system would. */
    private static String hostedFragment() {
        // Starts the activity from the intent the app queued last, as the system would, and idles
        // 100 ms so the fragment transaction commits before the lookup by the "fragment2" tag.
        FragmentContentActivity host = (FragmentContentActivity) startNext();
        idle(100);
        return host.getSupportFragmentManager().findFragmentByTag("fragment2").getClass().getName();
    }

    @Test
    public void doNotDisturbPeriodsAreLoadedCheckedAndSaved() {
        MainActivityForRecord main = loginToMain("13800000001", "123456");
        menuTile(main, "setDevice");
        MineCenterActivity mine = (MineCenterActivity) awaitNext(MineCenterActivity.class);
        ((ViewGroup) mine.findViewById(R.id.ll_mine_content_menu)).getChildAt(4).performClick();
        NoDisturbingActivity nd = (NoDisturbingActivity) startNext();
        ListView periods = (ListView) nd.findViewById(R.id.lv_no_disturbing_list);
        // Waits for the two periods loaded from the server before reading the rows.
        await("periods", () -> periods.getAdapter().getCount() == 2);
        assertTrue(periods.getLayoutParams().height > 0); // sized to the loaded rows, not to the empty list
        // Rows are built straight from the adapter, not from the ListView's children, so they can
        // be read without a layout pass.
        View first = row(periods, 0);
        assertEquals("08:00", text(first, R.id.tv_start_time));
        assertEquals("12:00", text(first, R.id.tv_end_time));
        assertTrue(((CheckBox) first.findViewById(R.id.cb_onoff)).isChecked());
        assertTrue(((CheckBox) first.findViewById(R.id.tv_repeat_5)).isChecked());
        assertTrue(!((CheckBox) first.findViewById(R.id.tv_repeat_6)).isChecked());
        // a new period ending before it starts is refused with a message
        click(nd, R.id.tv_dailishang);
        assertEquals("添加成功", toast());
        View added = row(periods, 2);
        pickTime(added, R.id.tv_end_time, 11);
        click(nd, R.id.btn_save);
        awaitToast("结束时间不能小于开始时间");
        await("reloaded", () -> periods.getAdapter().getCount() == 2);
        click(nd, R.id.tv_dailishang);
        added = row(periods, 2);
        pickTime(added, R.id.tv_end_time, 14);
        ((CheckBox) added.findViewById(R.id.cb_onoff)).setChecked(true);
        ((CheckBox) added.findViewById(R.id.tv_repeat_7)).setChecked(true);
        click(nd, R.id.btn_save);
        awaitToast("指令发送成功");
        assertEquals("VK1154", lastCommand().get("OrderCode").getAsString());
        // Six slots separated by semicolons, each in the form start-end,flags. The two loaded
        // periods come first, then the added 12:00-14:00 row, and the unused slots are
        // 00:00-00:00,00.
        assertEquals("08:00-12:00,BE;14:00-17:00,BE;12:00-14:00,C0;00:00-00:00,00;00:00-00:00,00;00:00-00:00,00",
                lastCommand().get("OrderValue").getAsString());
    }

    private static View row(ListView list, int i) {
        // Builds a fresh row view for position i with no view to recycle.
        return list.getAdapter().getView(i, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps a time field of a row and picks hour:00 in the time picker. */
    private static void pickTime(View row, int id, int hour) {
        // Tapping the field opens a dialog whose custom view is a TimePicker. The predicate picks
        // that dialog over any older one, and minutes are always set to 0.
        row.findViewById(id).performClick();
        AlertDialog picker = (AlertDialog) awaitDialog("time picker", d -> d instanceof AlertDialog && shadowOf((AlertDialog) d).getView() instanceof TimePicker);
        TimePicker t = (TimePicker) shadowOf(picker).getView();
        t.setHour(hour);
        t.setMinute(0);
        press(picker, DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void voiceRecordsListNewestFirstAndPlay() {
        MainActivityForRecord main = loginToMain("13800000001", "123456");
        click(main, R.id.iv_record_btn);
        RecordListActivity records = (RecordListActivity) awaitNext(RecordListActivity.class);
        ListView list = (ListView) records.findViewById(R.id.lv_record);
        // Two records are expected. Row 0 must be the newest one, the one with the 08:11:12 time,
        // and tapping it must start SoundService with the URL of record 1001-2.
        await("records", () -> list.getAdapter().getCount() == 2);
        assertTrue(text(row(list, 0), R.id.tv_record_time).endsWith(" 08:11:12"));
        list.performItemClick(null, 0, 0);
        Intent play = startedService(SoundService.class);
        assertEquals("http://127.0.0.1:18080/records/1001-2.amr", play.getStringExtra("url"));
        // a second start replaces the player, and a restart by the system without an intent ends the service
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), Uri.parse(play.getStringExtra("url"))), new MediaInfo(1000, 0));
        ServiceController<SoundService> sound = Robolectric.buildService(SoundService.class, play).create().startCommand(0, 1);
        // Keeps the first player so that its state can be checked after a second start command
        // replaces it.
        MediaPlayer first = ReflectionHelpers.getField(sound.get(), "mp");
        sound.startCommand(0, 2);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        // A start with a null intent must return START_NOT_STICKY, so the system does not restart
        // the service on its own.
        assertEquals(Service.START_NOT_STICKY, sound.get().onStartCommand(null, 0, 3));
        sound.destroy();
        assertEquals(str(R.string.screens_record_stop), text(row(list, 0), R.id.tv_record_action));
        // After the play, both records are still stored for that account, device and terId, and
        // the entry at index 1 has isRead set to 1.
        List<RecordEntity> stored = new RecordDao(app()).getAllRecordMsgByAccountTerid("1", "868120000000011", "1001");
        assertEquals(2, stored.size());
        assertEquals(1, stored.get(1).isRead);
    }
}
