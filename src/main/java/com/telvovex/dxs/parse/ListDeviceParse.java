/*
 * Converts a paged device response into Device objects, one per element of "Items". Each device
 * carries alarm state, times, coordinates in three systems, signal rates and status codes. Strings
 * from the Context's resources supply the alarm label compared against and the locate-type names.
 * Any exception stops the loop and returns the devices built so far.
 */
package com.telvovex.dxs.parse;

import android.content.Context;

import com.telvovex.dxs.R;
import com.telvovex.dxs.entity.Device;
import com.telvovex.dxs.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListDeviceParse {

	/**
	 *  Parse the present location information device
	 */
	public static List<Device> parseDeviceJson(JSONObject jsonObject, Context context) {
		JSONObject item = null;
		List<Device> deviceInfoList = new ArrayList<Device>();

		try {
			TimeUtil timeUtil = new TimeUtil();
			// "Items" is read as text and parsed again. If it is absent, optString gives "" and
			// the JSONArray constructor throws, so an empty list is returned.
			JSONArray jsonArrayItems = new JSONArray(jsonObject.optString("Items"));
			for (int i = 0; i < jsonArrayItems.length(); i++) {
				item = jsonArrayItems.getJSONObject(i);
				Device deviceInfo = new Device();
				// The same page total is copied onto every device in the list.
				deviceInfo.setTotalItems(jsonObject.optInt("TotalItems"));
				deviceInfo.setAlarmContent(item.getString("AlarmContent"));
				// Alarm state comes from an exact match with the R.string.baojing text, so it
				// depends on the resource for the current locale equalling the server's
				// description.
				if (item.getString("FullStatusDescription").equals(context.getResources().getString(R.string.baojing))) {
					deviceInfo.setAlarm(true);
				} else {
					deviceInfo.setAlarm(false);
				}
				if (item.getString("AlarmTime") != null && item.getString("AlarmTime").length() > 0) {
					deviceInfo.setAlarmDt(timeUtil.convertTimeToLong(item.getString("AlarmTime")));
				}
				if (item.getString("LastComTime") != null && item.getString("LastComTime").length() > 0) {
					deviceInfo.setLastCmdDt(timeUtil.convertTimeToLong(item.getString("LastComTime")));
				}
				if (item.optString("IsAttent") != null && item.optString("IsAttent").length() > 0) {
					int isAttent = -1;
					// "false".endsWith(x) holds for any suffix of "false", such as "e" or "lse",
					// not only "false" itself. A value matching neither keeps isAttent at -1 and
					// leaves follow unset.
					if ("false".endsWith(item.optString("IsAttent"))) {
						isAttent = 0;
					} else if ("true".endsWith(item.optString("IsAttent"))) {
						isAttent = 1;
					}
					if (isAttent != -1)
						deviceInfo.setFollow(isAttent);
				}
				// optString never returns null, so this always runs. optInt gives 0 when Direction
				// is missing or non-numeric.
				if (item.optString("Direction") != null) {
					deviceInfo.setDirect(item.optInt("Direction"));
				}
				deviceInfo.setImeiNo(item.getString("IMEI"));
				if (item.getString("BLatitude") != null && item.getString("BLatitude").length() > 0) {
					deviceInfo.setLat(Double.parseDouble(item.getString("BLatitude")));
				}
				if (item.getString("LocateType") != null && item.getString("LocateType").length() > 0) {
					String localTypeString = "";

					// With one-character literals, endsWith acts as an exact match. Codes 3, 7, 9
					// or longer values fall through and store an empty locate type.
					if ("1".endsWith(item.getString("LocateType"))) {
						localTypeString = "GPS";
					} else if ("2".endsWith(item.getString("LocateType"))) {
						localTypeString = context.getResources().getString(R.string.base_station);
					} else if ("0".endsWith(item.getString("LocateType"))) {
						localTypeString = context.getResources().getString(R.string.weizhi);
					} else if ("4".endsWith(item.getString("LocateType"))) {
						localTypeString = context.getResources().getString(R.string.beidou_station);
					} else if ("5".endsWith(item.getString("LocateType"))) {
						localTypeString = context.getResources().getString(R.string.gps_beidou_station);
					} else if ("8".endsWith(item.getString("LocateType"))) {
						localTypeString = context.getResources().getString(R.string.nashi);
					} else if ("6".endsWith(item.getString("LocateType"))) {
						localTypeString = context.getResources().getString(R.string.wifi_locate_type);
					}
					deviceInfo.setLocateType(localTypeString);
				}
				if (item.getString("BLongitude") != null && item.getString("BLongitude").length() > 0) {
					deviceInfo.setLon(Double.parseDouble(item.getString("BLongitude")));
				}
				// 原始的经纬度
				if (item.getString("Longitude") != null && item.getString("Longitude").length() > 0) {
					deviceInfo.setLonGps(Double.parseDouble(item.getString("Longitude")));
				}
				if (item.getString("Latitude") != null && item.getString("Latitude").length() > 0) {
					deviceInfo.setLatGps(Double.parseDouble(item.getString("Latitude")));
				}
				if (item.getString("PowerRate") != null && item.getString("PowerRate").length() > 0) {
					// parseInt throws on a decimal such as "85.5", and that ends the whole parse,
					// not just this item.
					deviceInfo.setPowerRate(Integer.parseInt(item.getString("PowerRate")));
				}
				// 谷歌的经纬度
				if (item.getString("MLongitude") != null && item.getString("MLongitude").length() > 0) {
					deviceInfo.setgLon(Double.parseDouble(item.getString("MLongitude")));
				}
				if (item.getString("MLatitude") != null && item.getString("MLatitude").length() > 0) {
					deviceInfo.setgLat(Double.parseDouble(item.getString("MLatitude")));
				}
				// These three rates are stored as raw strings with no empty or null-text check.
				deviceInfo.setGpsRate(item.getString("GpsRate"));
				deviceInfo.setGsmRate(item.getString("GsmRate"));
				deviceInfo.setDipperRate(item.getString("DipperRate"));
				if (item.getString("Speed") != null && item.getString("Speed").length() > 0) {
					deviceInfo.setRate(Float.parseFloat(item.getString("Speed")));
				}
				deviceInfo.setStopDt(item.getString("StopTime"));
				if (item.getString("TerId") != null && item.getString("TerId").length() > 0) {
					deviceInfo.setTerId(Integer.parseInt(item.getString("TerId")));
				}
				deviceInfo.setTerName(item.getString("TerName"));
				// TerTypeID is filled from TerId, so it holds the same number as setTerId above.
				if (item.getString("TerId") != null && item.getString("TerId").length() > 0) {
					deviceInfo.setTerTypeID(Integer.parseInt(item.getString("TerId")));
				}
				deviceInfo.setTerTypeName(item.getString("TerTypeCode"));
				// For example, RunStatus "2" stores 1 and "9" stores 4. No code maps to 2, and any
				// unlisted value stores -1.
				if (item.getString("RunStatus") != null && item.getString("RunStatus").length() > 0) {
					int useStatuse = -1;
					if ("1".equals(item.getString("RunStatus"))) {
						useStatuse = 0;
					} else if ("2".equals(item.getString("RunStatus"))) {
						useStatuse = 1;
					} else if ("3".equals(item.getString("RunStatus"))) {
						useStatuse = 3;
					} else if ("9".equals(item.getString("RunStatus"))) {
						useStatuse = 4;
					}
					deviceInfo.setTerUseStatuse(useStatuse);
				}
				if (item.optString("OwnerId") != null && item.optString("OwnerId").length() > 0) {
					deviceInfo.setOwnerId(item.optString("OwnerId"));
				}
				if (item.optString("AgentId") != null && item.optString("AgentId").length() > 0) {
					deviceInfo.setClassId(item.optString("AgentId"));
				}
				deviceInfoList.add(deviceInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return deviceInfoList;
	}

}
