/*
 * Exercises the electronic fence screens the way a user reaches them: the fence list, adding
 * circle and polygon fences, editing a circle's radius, deleting fences, and the one-key fence.
 * Each test acts on the screens, lets requests finish with settle, and then checks the toast as
 * well as the fence record the server stored. BRegion strings are compared against region()
 * applied to the same points the map shows. The edit tests share editHome, which opens the first
 * row's edit screen and idles 500 ms so the map has drawn before overlays are read.
 */
package com.telvovex.dxs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.mapapi.map.Circle;
import com.baidu.mapapi.map.Polygon;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.telvovex.dxs.entity.Device;
import com.telvovex.dxs.view.FragmentContentActivity;
import com.telvovex.dxs.view.mainytmb.location.AddFencePolygonActivity;
import com.telvovex.dxs.view.mainytmb.location.AddFencedActivity;
import com.telvovex.dxs.view.mainytmb.location.ElectronicFenceActivity;
import com.telvovex.dxs.view.mainytmb.location.MainLocationServerFragment;
import com.telvovex.dxs.view.mainytmb.location.ModifyFenceActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;

/** The fence jobs, from the location screen's menu as a user reaches them. */
public class FenceJobsTest extends MapTestSupport {

    @Test
    public void fenceListShowsTheDevicesFences() {
        ElectronicFenceActivity list = openFenceList();
        assertEquals(2, rows(list).getCount());
        String shown = screen(list).toString();
        // A row's text joins the name, the alarm kind and the shape; for a circle, the radius
        // follows after a line break.
        assertTrue(shown, shown.contains("家, " + list.getString(R.string.in_out_weilan) + ", "
                + list.getString(R.string.circular) + "\n(" + list.getString(R.string.radius_text) + ":300"));
        assertTrue(shown, shown.contains("学校, " + list.getString(R.string.inside_weilan) + ", " + list.getString(R.string.duo_bian_xing)));
        // back from another screen: a row shown still opens its fence while the reload runs
        InstrumentationRegistry.getInstrumentation().callActivityOnRestart(list);
        list.onItemClick(rows(list), rows(list).getChildAt(0), 0, 0);
        assertEquals(ModifyFenceActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        settle();
        assertEquals(2, rows(list).getCount());
    }

    @Test
    public void addCircleFenceRoundTheCar() {
        FragmentContentActivity a = openMap();
        Device car = MainLocationServerFragment.mDevice;
        a.findViewById(R.id.rl_more_gongneng).performClick();
        a.findViewById(R.id.rl_xingzeng_weilan).performClick();
        // Choice 0 is the circle shape, and its screen opens centred on the car's current
        // position.
        AddFencedActivity add = (AddFencedActivity) chooseShape(0);
        assertEquals(car.getLat(), map(add).getMapStatus().target.latitude, 1e-9);
        add.findViewById(R.id.bt_preview).performClick();
        ((SeekBar) add.findViewById(R.id.sp_fence1)).setProgress(3);
        assertEquals(add.getString(R.string.circular) + "(200" + add.getString(R.string.Meter) + ")",
                ((TextView) add.findViewById(R.id.seek_meter)).getText().toString());
        ((EditText) add.findViewById(R.id.ed_fence1)).setText("公园");
        add.findViewById(R.id.save_fence1).performClick();
        settle();
        assertEquals(add.getString(R.string.create_weilan_success), toast());
        assertTrue(add.isFinishing());
        JsonObject f = fence("公园");
        assertEquals(1, f.get("FenceType").getAsInt());
        // A circle is stored with FenceType 1, and its BRegion is the centre's region string
        // followed by ";" and the radius in metres. With no alarm choice made, the alarm type is
        // 0.
        assertEquals(region(new LatLng(car.getLat(), car.getLon())) + ";200", f.get("BRegion").getAsString());
        assertEquals("0", alarmType(f.get("FenceId").getAsString()));
    }

    @Test
    public void addPolygonFenceByTappingTheMap() {
        ElectronicFenceActivity list = openFenceList();
        list.findViewById(R.id.right_btn).performClick();
        AddFencePolygonActivity add = (AddFencePolygonActivity) chooseShape(1);
        // Four taps trace a square, and the undo below drops the last point, so the drawn polygon
        // keeps three points.
        tapMap(add, -100, -100);
        tapMap(add, 100, -100);
        tapMap(add, 100, 100);
        tapMap(add, -100, 100);
        add.findViewById(R.id.ll_repeal).performClick(); // undo the last point
        Polygon drawn = overlays(add, Polygon.class).get(0);
        assertEquals(3, drawn.getPoints().size());
        add.findViewById(R.id.ll_newFence).performClick();
        add.findViewById(R.id.ll_newFence).performClick();
        // The naming panel is checked only after the second tap on ll_newFence.
        assertEquals(View.VISIBLE, add.findViewById(R.id.rl_fence).getVisibility());
        ((EditText) add.findViewById(R.id.ed_fence)).setText("操场");
        ((Spinner) add.findViewById(R.id.sp_fence)).setSelection(1);
        add.findViewById(R.id.save_fence).performClick();
        settle();
        assertEquals(add.getString(R.string.save_weilan_success), toast());
        JsonObject f = fence("操场");
        assertEquals(0, f.get("FenceType").getAsInt());
        // A polygon is stored with FenceType 0, and its BRegion is the points' region strings in
        // drawing order, joined by ";", with no radius part.
        assertEquals(region(drawn.getPoints().get(0)) + ";" + region(drawn.getPoints().get(1)) + ";"
                + region(drawn.getPoints().get(2)), f.get("BRegion").getAsString());
        assertEquals("1", alarmType(f.get("FenceId").getAsString()));
    }

    /** The edit screen of the list's first fence, 家 (a 300 m circle). */
    static ModifyFenceActivity editHome() {
        ElectronicFenceActivity list = openFenceList();
        rows(list).performItemClick(rows(list).getChildAt(0), 0, 0);
        ModifyFenceActivity edit = (ModifyFenceActivity) followNext();
        // The edit screen's map and overlays are read only after 500 ms of looper time has run.
        idle(500);
        return edit;
    }

    @Test
    public void editCircleFenceRadius() {
        ModifyFenceActivity edit = editHome();
        SeekBar bar = (SeekBar) edit.findViewById(R.id.sp_fence1);
        // The stored radius has to map back to a seek step; 300 m lands exactly on step 5.
        assertEquals(5, bar.getProgress()); // 300 m sits on the 300 m step
        Circle shown = overlays(edit, Circle.class).get(0);
        assertEquals(300, shown.getRadius());
        bar.setProgress(bar.getProgress() + 1);
        assertEquals(edit.getString(R.string.circular) + "(350" + edit.getString(R.string.Meter) + ")",
                ((TextView) edit.findViewById(R.id.seek_meter)).getText().toString());
        edit.findViewById(R.id.save_fence1).performClick();
        settle();
        assertEquals(edit.getString(R.string.save_weilan_success), toast());
        // Only the radius changes on save; the centre is kept as longitude first, then latitude,
        // both with six decimals.
        assertEquals("114.071220,22.545810;350", fence("家").get("BRegion").getAsString());
    }

    @Test
    public void editFenceSavedWithoutMovingTheRadius() {
        ModifyFenceActivity edit = editHome();
        edit.findViewById(R.id.save_fence1).performClick();
        settle();
        assertEquals(edit.getString(R.string.save_weilan_success), toast());
        // Saving untouched must keep 300, so reading the stored radius into the seek bar and back
        // loses nothing.
        assertEquals("114.071220,22.545810;300", fence("家").get("BRegion").getAsString());
    }

    @Test
    public void deleteFencesFromTheListAndTheEditScreen() {
        ElectronicFenceActivity list = openFenceList();
        rows(list).getChildAt(0).findViewById(R.id.bt_fence_delete).performClick();
        // Deleting from the row goes through a confirm dialog, and after it the list shrinks to
        // one row.
        confirm();
        assertEquals(list.getString(R.string.delete_weilan_success), toast());
        assertNull(fence("家"));
        assertEquals(1, rows(list).getCount());
        // the remaining row opens its own fence
        rows(list).performItemClick(rows(list).getChildAt(0), 0, 0);
        Activity edit = followNext();
        // The remaining fence, 学校, is a polygon, so its row opens the polygon screen showing its
        // four stored points.
        assertTrue(edit instanceof AddFencePolygonActivity);
        idle(500);
        assertEquals(4, overlays(edit, Polygon.class).get(0).getPoints().size());
        edit.findViewById(R.id.ll_delete).performClick();
        confirm();
        assertTrue(edit.isFinishing());
        // The shared server data is read under its own lock, so this read does not overlap the
        // server's writes.
        synchronized (server.data()) {
            assertEquals(new JsonArray(), server.data().getAsJsonArray("fences"));
        }
    }

    @Test
    public void oneKeyFenceIsCreatedShownAndDeleted() {
        FragmentContentActivity a = openMap();
        Device car = MainLocationServerFragment.mDevice;
        assertTrue(overlays(a, Circle.class).isEmpty());
        // The one-key fence is named after the device's IMEI and is stored as a 300 m circle round
        // the car with alarm type "2".
        fragment(a).mapMethod.createFence(); // nothing on the screens starts it
        settle();
        assertEquals(a.getString(R.string.yijianweilan), toast());
        JsonObject f = fence("868120000000011");
        assertEquals(region(new LatLng(car.getLat(), car.getLon())) + ";300", f.get("BRegion").getAsString());
        assertEquals("2", alarmType(f.get("FenceId").getAsString()));
        a.finish();
        // shown again when the location screen opens
        FragmentContentActivity b = openMapScreen();
        // When the location screen opens again, the stored one-key fence is drawn again and its
        // button text turns red.
        Circle c = overlays(b, Circle.class).get(0);
        assertEquals(300, c.getRadius());
        assertEquals(car.getLat(), c.getCenter().latitude, 1e-6);
        assertEquals(b.getResources().getColor(R.color.text_red),
                ((TextView) b.findViewById(R.id.esiv_one_key_fence_text)).getCurrentTextColor());
        // Task code 4 is the delete, and afterwards both the circle overlay and the server record
        // are gone.
        fragment(b).new MyAsyncTask(4).execute(); // delete, likewise never started by a screen
        settle();
        assertEquals(b.getString(R.string.yijianshanchu), toast());
        assertTrue(overlays(b, Circle.class).isEmpty());
        assertNull(fence("868120000000011"));
        // a device with no fix (0,0): nothing is created and the loading dialog goes away
        MainLocationServerFragment.mDevice.setLat(0);
        MainLocationServerFragment.mDevice.setLon(0);
        fragment(b).mapMethod.createFence();
        settle();
        // With latitude and longitude both 0, no fence is created, and the loading dialog must
        // still be dismissed so the screen is not left blocked.
        assertFalse(fragment(b).loadingDialog.isShowing());
        assertNull(fence("868120000000011"));
    }
}
