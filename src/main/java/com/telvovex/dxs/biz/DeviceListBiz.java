package com.telvovex.dxs.biz;

import android.text.TextUtils;

import com.telvovex.dxs.application.MyApplication;
import com.telvovex.dxs.entity.Device;
import com.telvovex.dxs.parse.ListDeviceParse;
import com.telvovex.dxs.util.HttpUtil;
import com.telvovex.dxs.util.LogUtil;
import com.telvovex.dxs.util.Md5Utils;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.List;

public class DeviceListBiz {

    public DeviceListBiz() {
    }

    /**
     * Blocking. One page of the account's devices (ter/GetList): POSTs body when given, else GETs
     * with the other arguments (condition already URL-encoded). Null when the request fails.
     */
    public List<Device> getDeviceList(HttpUtil http, JSONObject body, int pageIndex, int pageSize,
            String sortField, String sortWay, String condition, String agentId) {
        try {
            String result;
            if (body != null) {
                result = http.executeVolley("post", "ter/GetList", body);
            } else {
                String url = "ter/GetList?pageIndex=" + pageIndex + "&pageSize=" + pageSize
                        + "&sortField=" + sortField + "&sortWay=" + sortWay + "&condition=" + condition
                        + "&account=" + URLEncoder.encode(MyApplication.userName, "utf-8")
                        + "&password=" + Md5Utils.encode(MyApplication.passWord);
                if (!TextUtils.isEmpty(agentId)) {
                    url += "&agentId=" + agentId;
                }
                result = http.executeVolley("get", url + "&key=YOUR_API_KEY", null);
            }
            if (result == null) {
                return null;
            }
            return ListDeviceParse.parseDeviceJson(new JSONObject(result), MyApplication.context);
        } catch (Exception e) {
            LogUtil.e("DeviceListBiz", "device list: " + e);
            return null;
        }
    }
}
