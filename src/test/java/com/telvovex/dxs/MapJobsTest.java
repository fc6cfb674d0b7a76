/*
 * Covers the controls of the location screen: the device window, locate, waking by SMS, one-key
 * trace, my location, zoom, traffic and map type, navigation, street view and track playback. Each
 * test opens the map, taps views by id, and checks the map's state, the started intents, the
 * toasts and the commands the server recorded for the device. Some steps reach into the fragment
 * directly, such as resetting lastClickTime by reflection to end the button's time lock without
 * waiting. Tests that change the server's device values do so under the data's lock before the map
 * opens.
 */
package com.telvovex.dxs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.lbsapi.panoramaview.PanoramaView;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.telvovex.dxs.application.MyApplication;
import com.telvovex.dxs.entity.Device;
import com.telvovex.dxs.view.FragmentContentActivity;
import com.telvovex.dxs.view.mainytmb.location.MainLocationServerFragment;
import com.telvovex.dxs.view.mainytmb.location.PlaybackActivity;
import com.telvovex.dxs.view.mainytmb.location.StreetActivity;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** The jobs of the location screen (MainLocationServerFragment in FragmentContentActivity). */
public class MapJobsTest extends MapTestSupport {

    @Test
    public void deviceWindowShowsTheCarAndItsDetails() {
        FragmentContentActivity a = openMap();
        // The device window shows the device name, its 80% battery, the parsed address and a
        // normal status.
        assertTrue(screen(a).toString(), screen(a).contains(NAME));
        assertTrue(screen(a).contains("80%"));
        assertTrue(screen(a).contains(a.getString(R.string.address_text) + "位置(22.53350,114.05510)附近"));
        assertTrue(screen(a).contains(a.getString(R.string.device_status_text) + a.getString(R.string.model_normal_text)));
        Device d = MainLocationServerFragment.mDevice;
        Marker car = overlays(a, Marker.class).get(0);
        assertEquals(d.getLat(), car.getPosition().latitude, 1e-9);
        // The car marker sits at the device's latitude with the direction_1 icon, and the map is
        // centred on it.
        assertEquals(R.drawable.direction_1, car.getIcon().getResId());
        assertEquals(d.getLat(), map(a).getMapStatus().target.latitude, 1e-9);
        // The battery warning stays hidden for this device, which reports 80%.
        assertEquals(View.GONE, a.findViewById(R.id.warn_battery_msg).getVisibility());
    }

    @Test
    public void locateNowSendsTheLocateCommand() {
        FragmentContentActivity a = openMap();
        a.findViewById(R.id.rl_car_choose).performClick();
        // Locate sends VK1050 with an empty value, and its toast tells the user to wait 15 s.
        assertTrue(toast(), toast().contains("15秒"));
        settle();
        assertEquals("[VK1050=]", commands().toString());
        assertTrue(screen(a).contains(NAME));
        a.findViewById(R.id.rl_car_choose).performClick();
        // A second tap right away is refused as too frequent, and no second command is recorded.
        assertTrue(toast(), toast().contains("过于频繁"));
        assertEquals(1, commands().size());
    }

    @Test
    public void sleepingDeviceIsWokenBySms() {
        synchronized (server.data()) {
            // Setting VK1127 to 3 makes the app show sleep status; locate then asks for
            // confirmation.
            device(1001).getAsJsonObject("Values").addProperty("VK1127", "3");
        }
        FragmentContentActivity a = openMap();
        assertTrue(screen(a).contains(a.getString(R.string.device_status_text) + a.getString(R.string.model_sleep_text)));
        a.findViewById(R.id.rl_car_choose).performClick();
        confirm();
        // Once confirmed, the app sends no command and instead starts an SMS to the device's
        // number carrying the wake text.
        Intent sms = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13900000011", sms.getDataString());
        assertEquals("at+wpar=wake,1", sms.getStringExtra("sms_body"));
        assertTrue(commands().isEmpty());
    }

    @Test
    public void oneKeyTraceStartsAndEnds() {
        FragmentContentActivity a = openMap();
        a.findViewById(R.id.rl_yijianweilan).performClick();
        confirm();
        // The confirmed one-key trace sends VK1072=1, the status turns to tracking and the button
        // text turns red.
        assertEquals("[VK1072=1]", commands().toString());
        String tracking = a.getString(R.string.device_status_text) + a.getString(R.string.model_track_text);
        assertTrue(screen(a).contains(tracking));
        assertEquals(a.getResources().getColor(R.color.text_red),
                ((TextView) a.findViewById(R.id.esiv_one_key_fence_text)).getCurrentTextColor());
        // Zeroing lastClickTime makes the next locate tap count as well past the lock.
        ReflectionHelpers.setField(fragment(a), "lastClickTime", 0L); // 20 s later: the button's lock is over
        // This refresh records VK1050, and the reloaded device now reports tracking.
        a.findViewById(R.id.rl_car_choose).performClick(); // refresh: the device now reports tracking
        settle();
        a.findViewById(R.id.rl_yijianweilan).performClick();
        // While tracking, the same button offers to end early, and confirming sends VK1045 with an
        // empty value.
        assertTrue(shadowOf(dialog()).getMessage().toString().contains("提前结束"));
        confirm();
        assertEquals("[VK1072=1, VK1050=, VK1045=]", commands().toString());
    }

    @Test
    public void myLocationCentresOnThePhone() {
        FragmentContentActivity a = openMap();
        a.findViewById(R.id.rl_my_location_click).performClick();
        settle();
        LatLng target = map(a).getMapStatus().target;
        // The map centres on the phone's position, near 22.60, 114.10 within 0.02, and the
        // location data matches that target exactly.
        assertEquals(22.60, target.latitude, 0.02);
        assertEquals(114.10, target.longitude, 0.02);
        assertEquals(target.latitude, map(a).getLocationData().latitude, 1e-9);
        assertTrue(screen(a).contains(NAME)); // the car window stays
    }

    @Test
    public void zoomTrafficAndMapType() {
        FragmentContentActivity a = openMap();
        BaiduMap map = map(a);
        float zoom = map.getMapStatus().zoom;
        a.findViewById(R.id.rl_zoomout).performClick();
        // rl_zoomout raises the zoom by 1 and rl_zoomin lowers it by 1, so one out and two in end
        // at zoom - 1.
        assertEquals(zoom + 1, map.getMapStatus().zoom, 0.01);
        a.findViewById(R.id.rl_zoomin).performClick();
        a.findViewById(R.id.rl_zoomin).performClick();
        assertEquals(zoom - 1, map.getMapStatus().zoom, 0.01);
        a.findViewById(R.id.rl_lukuang).performClick();
        assertTrue(map.isTrafficEnabled());
        a.findViewById(R.id.rl_lukuang).performClick();
        assertFalse(map.isTrafficEnabled());
        a.findViewById(R.id.rl_map_type).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_baidumap_type_background).getVisibility());
        a.findViewById(R.id.rl_weixingtu).performClick();
        assertEquals(BaiduMap.MAP_TYPE_SATELLITE, map.getMapType());
        // Choosing a map type also hides the type panel again.
        assertEquals(View.GONE, a.findViewById(R.id.rl_baidumap_type_background).getVisibility());
        a.findViewById(R.id.rl_map_type).performClick();
        a.findViewById(R.id.rl_threed_fushi).performClick();
        assertEquals(BaiduMap.MAP_TYPE_NORMAL, map.getMapType());
        // The 3D choice switches back to the normal map with a -45 degree overlook.
        assertEquals(-45, map.getMapStatus().overlook, 0.01);
    }

    @Test
    public void navigationToTheCar() {
        FragmentContentActivity a = openMap();
        a.findViewById(R.id.rl_more_gongneng).performClick();
        a.findViewById(R.id.rl_zhuiche_daohang).performClick();
        // With no Baidu map app installed, confirming opens the client download page.
        confirm(); // no map app: offer the download page
        assertEquals("http://map.baidu.com/zt/client/index/", shadowOf(app()).getNextStartedActivity().getDataString());
        PackageInfo info = new PackageInfo();
        info.packageName = "com.baidu.BaiduMap";
        shadowOf(app().getPackageManager()).installPackage(info);
        // Once the package is installed, the same tap starts that app with the car's latitude and
        // longitude as the destination.
        a.findViewById(R.id.rl_zhuiche_daohang).performClick();
        Intent nav = shadowOf(app()).getNextStartedActivity();
        assertEquals("com.baidu.BaiduMap", nav.getPackage());
        Device d = MainLocationServerFragment.mDevice;
        assertTrue(nav.getDataString(), nav.getDataString().contains("destination=" + d.getLat() + "," + d.getLon()));
    }

    @Test
    public void streetViewAtTheCar() {
        FragmentContentActivity a = openMap();
        a.findViewById(R.id.rl_street).performClick();
        Activity street = followNext();
        assertTrue(street instanceof StreetActivity);
        PanoramaView pano = (PanoramaView) street.findViewById(R.id.panorama_view);
        // The panorama takes the car's latitude as Y and its longitude as X.
        assertEquals(MainLocationServerFragment.mDevice.getLat(), pano.getPanoramaY(), 1e-9);
        assertEquals(MainLocationServerFragment.mDevice.getLon(), pano.getPanoramaX(), 1e-9);
        // a Wi-Fi scan that found nothing
        shadowOf((WifiManager) a.getSystemService(Context.WIFI_SERVICE)).setScanResults(new ArrayList<ScanResult>());
        // A Wi-Fi scan with no results gives an empty MAC string.
        assertEquals("", fragment(a).getWifiMacArray());
        // no device bound: the reminder, not a crash
        MainLocationServerFragment.mDevice = null;
        MyApplication.terId = 0;
        // With no device and terId 0, street view shows the bind reminder toast instead of
        // opening.
        a.findViewById(R.id.rl_street).performClick();
        assertEquals("亲！你还没有绑定设备哦....", toast());
    }

    @Test
    public void trackPlaybackOfToday() {
        FragmentContentActivity a = openMap();
        a.findViewById(R.id.rl_more_gongneng).performClick();
        a.findViewById(R.id.rl_guiji_huifang).performClick();
        final Activity p = followNext();
        assertTrue(p instanceof PlaybackActivity);
        settle();
        assertEquals(NAME, ((TextView) p.findViewById(R.id.tv_title)).getText().toString());
        // The seek bar's maximum is 2, so three track points are indexed 0 to 2.
        assertEquals(2, ((SeekBar) p.findViewById(R.id.sb_playback)).getMax());
        TextView info = (TextView) p.findViewById(R.id.tv_playback_info);
        assertTrue(info.getText().toString(), info.getText().toString().contains("07:30"));
        Polyline route = overlays(p, Polyline.class).get(0);
        assertEquals(3, route.getPoints().size());
        // The route starts with its northernmost point, 07:30, and ends at 07:50 further south.
        assertTrue(route.getPoints().get(0).latitude > route.getPoints().get(2).latitude); // 07:30 north, 07:50 south
        p.findViewById(R.id.bt_playback_play).performClick();
        // 3.5 s of looper time plays the track to its last point; progress stops at 2 and the
        // button shows its play label again.
        idle(3500);
        assertTrue(info.getText().toString(), info.getText().toString().contains("07:50"));
        assertEquals(2, ((SeekBar) p.findViewById(R.id.sb_playback)).getProgress());
        assertEquals(p.getString(R.string.playback_play), ((TextView) p.findViewById(R.id.bt_playback_play)).getText().toString());
    }
}
