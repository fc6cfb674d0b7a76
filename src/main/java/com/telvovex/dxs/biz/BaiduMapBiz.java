package com.telvovex.dxs.biz;

import android.app.Activity;

import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.telvovex.dxs.application.MyApplication;
import com.telvovex.dxs.entity.Device;
import com.telvovex.dxs.entity.HttpResult;
import com.telvovex.dxs.entity.TerFence;
import com.telvovex.dxs.parse.FenceListParse;
import com.telvovex.dxs.parse.MapPositionMessageParse;
import com.telvovex.dxs.util.HttpUtil;
import com.telvovex.dxs.util.Md5Utils;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Server calls behind the map screens: the device position (with address and mode) and the
 * one-key fence. All methods block, so call them from a worker thread.
 */
public class BaiduMapBiz {

    /** Radius in metres of a one-key fence. */
    private static final int ONE_KEY_FENCE_RADIUS = 300;

    /** The current device's last position; never null (empty Device when the reply is unusable). */
    public Device getPositionMessage(HttpUtil http, Activity activity) {
        String json = http.executeVolley("get", "ter/GetTerLocation?id=" + MyApplication.terId
                + "&key=YOUR_API_KEY", null);
        Device device = MapPositionMessageParse.parsePositionDeviceJson(json, activity);
        return addAddressAndMode(http, activity, device);
    }

    /**
     * Adds the address (the reply body as sent, a quoted JSON string) and the work mode to a
     * device that was just parsed from its position.
     */
    public Device addAddressAndMode(HttpUtil http, Activity activity, Device device) {
        device.setAddress(http.executeVolley("get", "geocoder/getaddrbyculture?lat=" + device.getLatGps()
                + "&lng=" + device.getLonGps() + "&poiCount=2&key=YOUR_API_KEY", null));
        device.setMode(getModeUtil.getMode(http, activity));
        return device;
    }

    /** The current device's fences, or only its one-key fence (named by the IMEI); never null. */
    public List<TerFence> getFenceMessage(HttpUtil http, boolean isOneKey) {
        String json = http.executeVolley("get", "TerFence/GetListByTerId?terid=" + MyApplication.terId
                + "&key=YOUR_API_KEY", null);
        return FenceListParse.parseFenceList(json, isOneKey);
    }

    /** Creates the one-key fence: a 300 m in/out circle round centre; ExtraData is its id. */
    public HttpResult setOneKeyFence(HttpUtil http, LatLng centre) throws JSONException {
        JSONObject body = new JSONObject();
        body.put("terId", MyApplication.terId);
        body.put("fenceName", MyApplication.imeiNumber);
        body.put("alarmType", 2);
        body.put("BRegion", String.format(Locale.US, "%.6f,%.6f;%d", centre.longitude, centre.latitude,
                ONE_KEY_FENCE_RADIUS));
        body.put("CoordType", 3);
        body.put("account", MyApplication.userName);
        body.put("password", Md5Utils.encode(MyApplication.passWord));
        return new Gson().fromJson(http.executeVolley("post", "fence/PostOneKey", body), HttpResult.class);
    }

    /** Deletes the first fence of the list (the one-key fence). */
    public HttpResult deleteOneKeyFence(HttpUtil http, List<TerFence> fences) throws JSONException {
        JSONObject body = new JSONObject();
        body.put("id", fences.get(0).getFenceId());
        body.put("account", MyApplication.userName);
        body.put("password", Md5Utils.encode(MyApplication.passWord));
        return new Gson().fromJson(http.executeVolley("post", "fence/delete", body), HttpResult.class);
    }
}
