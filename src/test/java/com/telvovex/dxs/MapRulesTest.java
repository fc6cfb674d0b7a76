/*
 * Checks the map and fence logic at two levels. Some tests call a BaiduMapMethod directly on a
 * bare Robolectric activity. Others go end to end through the location, fence and playback screens
 * against the server that the support class runs. The direct tests trace how a fence centre or
 * vertex list becomes the "BRegion" and "CoordType" request fields and back. They also trace how
 * playback draws the route, its start and end markers and the turning moving marker. The screen
 * tests change the server's device or account JSON under a lock on server.data() before acting,
 * then assert on toasts, visible text, overlays and the commands the server recorded.
 */
package com.telvovex.dxs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.mapapi.map.Circle;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Polyline;
import com.google.gson.JsonObject;
import com.telvovex.dxs.entity.Device;
import com.telvovex.dxs.entity.TerFence;
import com.telvovex.dxs.interfaceable.mapmethod.BaiduMapMethod;
import com.telvovex.dxs.parse.FenceListParse;
import com.telvovex.dxs.parse.MapPlaybackMessageParse;
import com.telvovex.dxs.view.FragmentContentActivity;
import com.telvovex.dxs.view.mainytmb.location.AddFencePolygonActivity;
import com.telvovex.dxs.view.mainytmb.location.AddFencedActivity;
import com.telvovex.dxs.view.mainytmb.location.ElectronicFenceActivity;
import com.telvovex.dxs.view.mainytmb.location.PlaybackActivity;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StandInServer;

/** Rules and failure paths that the map and fence jobs rest on. */
public class MapRulesTest extends MapTestSupport {

    /** A map method on a bare screen, as the fence and playback screens set it up. */
    static BaiduMapMethod mapOn(Activity a) {
        // The FrameLayout becomes the content view so initView has a container in this activity,
        // where map(a) later finds the map view by R.id.bmapView; idle(100) lets posted map setup
        // run before callers read the map.
        FrameLayout parent = new FrameLayout(a);
        a.setContentView(parent);
        BaiduMapMethod m = new BaiduMapMethod();
        m.initMap(a);
        m.initView(null, parent);
        idle(100);
        return m;
    }

    /**
     * Builds a Device carrying only a latitude and longitude, which is all the playback calls in
     * this class are given.
     */
    static Device point(double lat, double lon) {
        Device d = new Device();
        d.setLat(lat);
        d.setLon(lon);
        return d;
    }

    @Test
    public void circleAndPolygonFencesToRequestFieldsAndBack() throws Exception {
        // A plain Activity is enough because mapOn supplies the whole layout.
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        BaiduMapMethod m = mapOn(a);
        // circle: centred under the cross-hair, written as BRegion "lon,lat;radius" in BD09
        m.moveElectronicFenceCamera(22.5, 114.0, 300, false);
        JSONObject body = new JSONObject().put("fenceName", "x");
        // The identity check shows the method fills in and returns the same JSONObject, so the
        // edit screen can ignore the return.
        assertTrue(body == m.drawFenceCircleFromElectronicCenter(250, body));
        // Worked: the camera sits at lat 22.5, lon 114.0 and the radius passed is 250, giving
        // "114.000000,22.500000;250": longitude first, six decimals each, then the radius.
        assertEquals("114.000000,22.500000;250", body.getString("BRegion"));
        assertEquals(3, body.getInt("CoordType"));
        TerFence back = new TerFence();
        // Parsing the written string back yields the radius after the ';', so getMeter gives 250.
        back.setBaiduLatLngRadius(body.getString("BRegion"));
        assertEquals(250f, back.getMeter(), 0);
        // Moving the camera elsewhere first proves that the TerFence overload takes the centre
        // from the fence, not from the camera.
        m.moveElectronicFenceCamera(30, 120, 300, false);
        JSONObject again = new JSONObject();
        m.drawFenceCircleFromElectronicCenter(back, 0, again); // the edit screen ignores the return
        assertEquals(body.getString("BRegion"), again.getString("BRegion"));
        // That overload also moves the camera back to the fence centre, latitude 22.5.
        assertEquals(22.5, map(a).getMapStatus().target.latitude, 1e-9);
        Circle c = overlays(a, Circle.class).get(0);
        assertEquals(250, c.getRadius());
        // polygon: vertices "lon,lat;lon,lat;..." in and out; fewer than three is no fence
        TerFence poly = new TerFence();
        // Three vertices, each "lon,lat", separated by ';'.
        poly.setBaiduLatLngRadius("114.0660,22.5358;114.0676,22.5358;114.0676,22.5370");
        m.putPolygonFenceAndShow(poly, false);
        HashMap<String, String> fields = m.getPolygonFenceMessage();
        // Output is normalised to six decimals, so 114.0660 comes back as 114.066000.
        assertEquals("114.066000,22.535800;114.067600,22.535800;114.067600,22.537000", fields.get("BRegion"));
        // In the map form CoordType is the string "3", whereas the JSON form above holds the int
        // 3.
        assertEquals("3", fields.get("CoordType"));
        // Dropping the last vertex leaves two, fewer than three, so the fields go empty while the
        // outline still shows those two points.
        m.prePolygonFence();
        assertTrue(m.getPolygonFenceMessage().isEmpty());
        assertEquals(2, overlays(a, Polyline.class).get(0).getPoints().size());
        // A reset with no device clears both the outline and the pending polygon fields.
        m.moveCameraToCarLocationFromElectronic(false); // reset, with no device
        assertTrue(overlays(a, Polyline.class).isEmpty());
        assertTrue(m.getPolygonFenceMessage().isEmpty());
    }

    @Test
    public void playbackFollowsTheTrackInOrder() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        BaiduMapMethod m = mapOn(a);
        // d1 to d2 moves 0.01 east in longitude, and d2 to d3 moves 0.01 north in latitude.
        Device d1 = point(22.50, 114.00), d2 = point(22.50, 114.01), d3 = point(22.51, 114.01);
        final Object[] clicked = new Object[1];
        m.drawPlaybackLine(Arrays.asList(d1, d2, d3), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicked[0] = v.getTag();
            }
        });
        Polyline route = overlays(a, Polyline.class).get(0);
        // The route keeps the list order: longitudes 114.00, 114.01, 114.01.
        assertEquals(Arrays.asList(114.00, 114.01, 114.01), Arrays.asList(route.getPoints().get(0).longitude,
                route.getPoints().get(1).longitude, route.getPoints().get(2).longitude));
        // The first two markers added are the start and end; the end marker sits on d3 at latitude
        // 22.51.
        Marker start = overlays(a, Marker.class).get(0), end = overlays(a, Marker.class).get(1);
        assertEquals(R.drawable.map_track_start, start.getIcon().getResId());
        assertEquals(22.51, end.getPosition().latitude, 1e-9);
        // Index 1 selects d2, so the camera centres on longitude 114.01.
        m.moveCameraForPlayback(1);
        assertEquals(114.01, map(a).getMapStatus().target.longitude, 1e-9);
        // the moving marker turns to the heading on screen (east, then north) and ends on the point
        m.addMarkerForPlayback(d1);
        // Screen positions are taken up front because the animator takes both the map points and
        // their screen points.
        Point p1 = m.mapLatlngToScreenLocation(d1), p2 = m.mapLatlngToScreenLocation(d2), p3 = m.mapLatlngToScreenLocation(d3);
        m.startAnimatorForPlayback(d1, d2, a, false, 0, p1, p2, null);
        Marker moving = overlays(a, Marker.class).get(2);
        // An eastward step on screen gives a rotation of about 270, within 1 degree.
        assertEquals(270, moving.getRotate(), 1);
        // Advancing the clock 1100 ms lets the animation run out, leaving the marker on d2.
        idle(1100);
        assertEquals(114.01, moving.getPosition().longitude, 1e-9);
        m.startAnimatorForPlayback(d2, d3, a, false, 90, p2, p3, null);
        // The northward step from a previous rotation of 90 gives 0 modulo 360.
        assertEquals(0, moving.getRotate() % 360, 1);
        m.moveCameraShowAllPointsForPlayback();
        // Worked: showing all points centres on the middle of latitudes 22.50 and 22.51, which is
        // 22.505.
        assertEquals(22.505, map(a).getMapStatus().target.latitude, 1e-6);
    }

    @Test
    public void windowWarnsOfLowBatteryAndTurnsTheCarToItsHeading() {
        // The server's threads read this JSON, so changes are made under its lock.
        synchronized (server.data()) {
            device(1001).addProperty("PowerRate", 15);
            device(1001).addProperty("Direction", 100);
        }
        FragmentContentActivity a = openMap();
        // A battery rate of 15 shows as "15%" and brings up the low-battery warning.
        assertTrue(screen(a).contains("15%"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.warn_battery_msg).getVisibility());
        // A heading of 100 picks the direction_3 icon for the car marker.
        assertEquals(R.drawable.direction_3, overlays(a, Marker.class).get(0).getIcon().getResId());
    }

    @Test
    public void withoutAPhoneFixNothingIsDrawnAndTapsAreIgnored() {
        // Logs in without phoneFix, so the phone has no last known location.
        login();
        FragmentContentActivity a = openMapScreen();
        assertTrue(overlays(a, Marker.class).isEmpty());
        assertFalse(screen(a).contains(NAME));
        // None of these four taps may start a screen or send a command.
        a.findViewById(R.id.rl_yijianweilan).performClick(); // no mode known yet
        a.findViewById(R.id.rl_car_choose).performClick();
        a.findViewById(R.id.rl_more_gongneng).performClick();
        a.findViewById(R.id.rl_guiji_huifang).performClick();
        // Waiting for background work first means a late task could not start a screen or send a
        // command after the asserts.
        settle();
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertTrue(commands().isEmpty());
    }

    @Test
    public void locateAndTraceFollowTheDeviceState() {
        synchronized (server.data()) {
            // With VK1127 at "4", both locate and trace are refused with toasts, and nothing
            // reaches the server.
            device(1001).getAsJsonObject("Values").addProperty("VK1127", "4");
        }
        FragmentContentActivity a = openMap();
        a.findViewById(R.id.rl_car_choose).performClick();
        assertTrue(toast(), toast().contains(a.getString(R.string.model_fly_text) + "\",不支持"));
        a.findViewById(R.id.rl_yijianweilan).performClick();
        assertTrue(toast(), toast().contains("不支持一键追踪"));
        assertTrue(commands().isEmpty());
        // Finishing this screen lets the next openMapScreen build a fresh one that reads the
        // changed state.
        a.finish();
        // offline: the commands are cached and the screen says so
        synchronized (server.data()) {
            device(1001).getAsJsonObject("Values").addProperty("VK1127", "1");
            // VK1127 "1" with RunStatus 3 gives the offline toasts expected below.
            device(1001).addProperty("RunStatus", 3);
        }
        FragmentContentActivity b = openMapScreen();
        b.findViewById(R.id.rl_car_choose).performClick();
        settle();
        assertTrue(toast(), toast().contains("设备离线中,无法定位"));
        b.findViewById(R.id.rl_yijianweilan).performClick();
        // Trace asks for confirmation before anything is sent.
        confirm();
        assertTrue(toast(), toast().contains("设备离线中,指令已缓存"));
        assertTrue(screen(b).contains(b.getString(R.string.device_status_text) + b.getString(R.string.model_normal_text)));
        // The server recorded two commands, in this order.
        assertEquals("[VK1050=, VK1072=1]", commands().toString());
        // a refused order leaves the mode label as the device reports it
        synchronized (server.data()) {
            // Changing the stored password makes the app's next order fail authentication.
            server.data().getAsJsonArray("accounts").get(0).getAsJsonObject().addProperty("Password", "654321");
        }
        // Clearing the last click time keeps this tap from being dropped as a repeat.
        ReflectionHelpers.setField(fragment(b), "lastClickTime", 0L);
        b.findViewById(R.id.rl_yijianweilan).performClick();
        confirm();
        assertTrue(screen(b).contains(b.getString(R.string.device_status_text) + b.getString(R.string.model_normal_text)));
    }

    @Test
    public void wakeAsksForTheSimNumberWhenNoneIsKnown() {
        synchronized (server.data()) {
            // VK1127 "3" and an empty Mobile send the car-choose button to the SIM number prompt.
            device(1001).getAsJsonObject("Values").addProperty("VK1127", "3");
            device(1001).addProperty("Mobile", "");
        }
        FragmentContentActivity a = openMap();
        // The 7-digit number is tried first and must not be saved; only the 11-digit one ends up
        // stored and shown as a success.
        for (String number : new String[] {"1390000", "13900000099"}) {
            // This button keeps its own click time, separate from lastClickTime.
            ReflectionHelpers.setField(fragment(a), "lastClickTime2", 0L);
            a.findViewById(R.id.rl_car_choose).performClick();
            confirm();
            // The prompt's custom view is the EditText itself.
            EditText entry = (EditText) shadowOf(dialog()).getView();
            entry.setText(number);
            confirm();
        }
        assertTrue(toast(), "设置成功".equals(toast()));
        synchronized (server.data()) {
            assertEquals("13900000099", device(1001).get("Mobile").getAsString());
        }
        ReflectionHelpers.setField(fragment(a), "lastClickTime2", 0L);
        a.findViewById(R.id.rl_car_choose).performClick();
        confirm();
        // Once a number is known, confirming opens an SMS screen addressed to it.
        Intent sms = shadowOf(app()).getNextStartedActivity();
        assertEquals("smsto:13900000099", sms.getDataString());
    }

    @Test
    public void regionalRemindFenceWithoutALoadedDevice() {
        synchronized (server.data()) {
            // The first fence is removed so this fence does not exist yet and the form must create
            // it.
            server.data().getAsJsonArray("fences").remove(0); // no "家" fence yet
        }
        login();
        // as RegionalRemindActivity opens it before any location screen loaded a device
        Intent i = new Intent(app(), ElectronicFenceActivity.class);
        // A null device, as the reminder screen passes it.
        i.putExtra("mDevice", (Device) null);
        i.putExtra("from_regional_remind", true);
        i.putExtra("type", 1);
        launch(ElectronicFenceActivity.class, i);
        settle();
        // In the circle form the name comes pre-filled and locked, and the spinner holds one
        // entry.
        AddFencedActivity add = (AddFencedActivity) chooseShape(0);
        EditText name = (EditText) add.findViewById(R.id.ed_fence1);
        assertEquals("家", name.getText().toString());
        assertFalse(name.isEnabled());
        assertEquals(1, ((Spinner) add.findViewById(R.id.sp_fence)).getCount());
        ((SeekBar) add.findViewById(R.id.sp_fence1)).setProgress(1);
        add.findViewById(R.id.save_fence1).performClick();
        settle();
        JsonObject f = fence("家");
        assertTrue(f.get("BRegion").getAsString().endsWith(";100"));
        // Device 1001's link to the new fence carries alarm type "2".
        assertEquals("2", alarmType(f.get("FenceId").getAsString()));
    }

    @Test
    public void fenceFormsRefuseIncompleteInput() {
        ElectronicFenceActivity list = openFenceList();
        list.findViewById(R.id.right_btn).performClick();
        AddFencedActivity circle = (AddFencedActivity) chooseShape(0);
        // With nothing set, the radius message appears first, so the radius is checked before the
        // name.
        circle.findViewById(R.id.save_fence1).performClick();
        assertEquals(circle.getString(R.string.please_draw_weilan_zero), toast());
        ((SeekBar) circle.findViewById(R.id.sp_fence1)).setProgress(2);
        // With a radius set, the name check is next.
        circle.findViewById(R.id.save_fence1).performClick();
        assertEquals(circle.getString(R.string.please_enter_weilan), toast());
        ((EditText) circle.findViewById(R.id.ed_fence1)).setText("公园");
        synchronized (server.data()) { // the password was changed elsewhere
            server.data().getAsJsonArray("accounts").get(0).getAsJsonObject().addProperty("Password", "654321");
        }
        // With valid input the request reaches the server, and its credential error is shown as a
        // toast.
        circle.findViewById(R.id.save_fence1).performClick();
        settle();
        assertEquals("用户名或密码错误", toast());
        list.findViewById(R.id.right_btn).performClick();
        AddFencePolygonActivity polygon = (AddFencePolygonActivity) chooseShape(1);
        // Two taps, 50 px either side of the centre, give only two vertices.
        tapMap(polygon, -50, 0);
        tapMap(polygon, 50, 0);
        ((EditText) polygon.findViewById(R.id.ed_fence)).setText("操场");
        polygon.findViewById(R.id.save_fence).performClick();
        settle();
        // Two vertices are refused as no fence, even with a name entered.
        assertEquals(polygon.getString(R.string.please_draw_weilan), toast());
        // Neither fence reached the server.
        assertNull(fence("公园"));
        assertNull(fence("操场"));
    }

    @Test
    public void playbackOfAnotherDayAndWhenTheServerIsDown() throws Exception {
        FragmentContentActivity a = openMap();
        a.findViewById(R.id.rl_guiji_huifang).performClick();
        PlaybackActivity p = (PlaybackActivity) followNext();
        settle();
        TextView info = (TextView) p.findViewById(R.id.tv_playback_info);
        Calendar day = Calendar.getInstance();
        // The calendar steps back cumulatively: one day, then two days before today.
        for (int back : new int[] {1, 2}) {
            day.add(Calendar.DAY_OF_MONTH, -1);
            p.findViewById(R.id.tv_playback_date).performClick();
            DatePickerDialog picker = (DatePickerDialog) dialog();
            picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            settle();
            if (back == 1) {
                // One day back there is a track whose seek bar max is 2 and whose info shows a
                // 16:50 point.
                assertEquals(2, ((SeekBar) p.findViewById(R.id.sb_playback)).getMax());
                assertTrue(info.getText().toString(), info.getText().toString().contains("16:50"));
            }
        }
        // Two days back there is no track: the info says so and no route is drawn.
        assertEquals(p.getString(R.string.playback_no_track), info.getText().toString());
        assertTrue(overlays(p, Polyline.class).isEmpty());
        // Pressing play without a track only shows a toast.
        p.findViewById(R.id.bt_playback_play).performClick();
        assertEquals(p.getString(R.string.playback_no_track), toast());
        // With the server stopped, the next date request fails with the disconnect message.
        server.stop();
        try {
            p.findViewById(R.id.tv_playback_date).performClick();
            ((DatePickerDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            settle();
            assertEquals(p.getString(R.string.disconnectnet), toast());
        } finally {
            // Restarting on the same two ports in finally keeps later tests working even if an
            // assert above fails.
            server = StandInServer.start(18080, 30007);
        }
    }

    @Test
    public void positionsAndTracksReadInACommaLocaleAndWithoutSpeed() {
        Locale before = Locale.getDefault();
        // The German locale uses a comma as decimal separator, so parsing or formatting that
        // follows the default locale would break.
        Locale.setDefault(Locale.GERMANY);
        try {
            FragmentContentActivity a = openMap();
            assertTrue(screen(a).toString(), screen(a).contains(NAME));
            a.findViewById(R.id.rl_guiji_huifang).performClick();
            PlaybackActivity p = (PlaybackActivity) followNext();
            settle();
            TextView info = (TextView) p.findViewById(R.id.tv_playback_info);
            assertTrue(info.getText().toString(), info.getText().toString().contains("07:30"));
        } finally {
            // The default locale is JVM-wide, so it is restored even on failure.
            Locale.setDefault(before);
        }
        // An empty Speed must still parse, and the 'T' in the ISO time becomes a space.
        Device noSpeed = MapPlaybackMessageParse.parsePositionDeviceJson(
                "{\"Speed\":\"\",\"TerId\":\"1001\",\"LocateTime\":\"2024-03-02T07:30:00\"}", app());
        assertEquals(1001, noSpeed.getTerId());
        assertEquals("2024-03-02 07:30:00", noSpeed.getLocateTime());
        // the one-key fence's id sits in its Fence object, as for the other fences
        assertEquals(7, FenceListParse.parseFenceList("[{\"Fence\":{\"FenceId\":7,\"Name\":\"868120000000011\"}}]", true)
                .get(0).getFenceId());
    }
}
