/*
 * Turns one JSON position record for playback into a Device, filling each field whose key holds a
 * usable value. The single static method reads keys with optString and optInt, so an absent key
 * reads as an empty string or 0 and is skipped rather than thrown on. Numeric text is parsed with
 * Double.parseDouble or Integer.parseInt, and the first value that fails to parse stops the walk,
 * leaving every remaining field at its Device default. The Context is used only to look up
 * localized labels for the locate type, and a Device is returned even when the input is not valid
 * JSON.
 */
package com.telvovex.dxs.parse;

import android.content.Context;

import com.telvovex.dxs.R;
import com.telvovex.dxs.entity.Device;
import com.telvovex.dxs.util.TimeUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.json.JSONObject;

public class MapPlaybackMessageParse
{
    /**
     * Each block checks, converts and stores one key in a fixed order. Because parsing stops at
     * the first failing conversion, moving a block earlier or later changes which fields survive a
     * bad value. Unknown LocateType codes become an empty label, while unknown RunStatus codes are
     * stored as -1.
     */
    public static Device parsePositionDeviceJson(String jsonObject,
            Context context)
    {
        Device device = new Device();
        try
        {
        	// A new TimeUtil is made on each call and is used only to turn CreateTime into a long.
        	TimeUtil timeUtil=new TimeUtil();
            JSONObject jsonObj = new JSONObject(jsonObject);
            // optString yields an empty string for a missing key, so the length test is what skips
            // an absent or empty CreateTime.
            if ((jsonObj.optString("CreateTime") != null)
                    && (jsonObj.optString("CreateTime").length() > 0))
            {
                device.setCreateDt(timeUtil.convertTimeToLong(jsonObj.optString("CreateTime")));
            }
            if ((jsonObj.optString("IsAttent") != null)
                    && (jsonObj.optString("IsAttent").length() > 0))
            {
                int follow = -1;
                // endsWith tests whether the value is a trailing part of "false", so "false" maps
                // to 0 and "true" to 1. A value matching neither leaves follow at -1, and then the
                // Device's follow field is not set at all.
                if ("false".endsWith(jsonObj.optString("IsAttent")))
                {
                    follow = 0;
                }
                else if ("true".endsWith(jsonObj.optString("IsAttent")))
                {
                    follow = 1;
                }
                if (follow != -1)
                {
                    device.setFollow(follow);
                }
            }
            // This condition holds on every call, and optInt returns 0 when Direction is missing
            // or not numeric, so a missing direction is stored as 0.
            if (jsonObj.optString("Direction") != null)
            {
                device.setDirect(jsonObj.optInt("Direction"));
            }
            // IMEI is copied as text, so a missing key stores an empty string.
            device.setImeiNo(jsonObj.optString("IMEI"));
            // BLatitude and BLongitude go to lat and lon, Latitude and Longitude go to the GPS
            // pair, and MLatitude and MLongitude go to gLat and gLon. Each key is checked on its
            // own, so an absent one leaves only its own field unset.
            if ((jsonObj.optString("BLatitude") != null)
                    && (jsonObj.optString("BLatitude").length() > 0))
            {
                device.setLat(Double.parseDouble(jsonObj.optString("BLatitude")));
            }
            if ((jsonObj.optString("LocateType") != null)
                    && (jsonObj.optString("LocateType").length() > 0))
            {
                String str = "";
                // The value is non-empty, so "1".endsWith(value) holds only when the value is
                // exactly "1", making each branch an exact match. For example, "2" yields the
                // base_station text, and a code outside 0, 1, 2, 4, 5, 6 and 8 leaves str empty,
                // which is still stored.
                if ("1".endsWith(jsonObj.optString("LocateType")))
                {
                    str = "GPS";
                }
                else if ("2".endsWith(jsonObj.optString("LocateType")))
                {
                    str = context.getResources()
                            .getString(R.string.base_station);
                }
                else if ("0".endsWith(jsonObj.optString("LocateType")))
                {
                    str = context.getResources().getString(R.string.weizhi);
                }
                else if ("4".endsWith(jsonObj.optString("LocateType")))
                {
                    str = context.getResources()
                            .getString(R.string.beidou_station);
                }
                else if ("5".endsWith(jsonObj.optString("LocateType")))
                {
                    str = context.getResources()
                            .getString(R.string.gps_beidou_station);
                }
                else if ("8".endsWith(jsonObj.optString("LocateType")))
                {
                    str = context.getResources().getString(R.string.nashi);
                }
                else if ("6".endsWith(jsonObj.getString("LocateType")))
                {
                    str = context.getResources()
                            .getString(R.string.wifi_locate_type);
                }
                device.setLocateType(str);
            }
            if ((jsonObj.optString("BLongitude") != null)
                    && (jsonObj.optString("BLongitude").length() > 0))
            {
                device.setLon(Double.parseDouble(jsonObj.optString("BLongitude")));
            }
            if ((jsonObj.optString("Longitude") != null)
                    && (jsonObj.optString("Longitude").length() > 0))
            {
                device.setLonGps(Double.parseDouble(jsonObj.optString("Longitude")));
            }
            if ((jsonObj.optString("Latitude") != null)
                    && (jsonObj.optString("Latitude").length() > 0))
            {
                device.setLatGps(Double.parseDouble(jsonObj.optString("Latitude")));
            }
            // PowerRate must be an integer string. "85" stores 85, while "85.5" throws and ends
            // parsing, so Speed and everything after it stay at their defaults.
            if ((jsonObj.optString("PowerRate") != null)
                    && (jsonObj.optString("PowerRate").length() > 0))
            {
                device.setPowerRate(Integer.parseInt(jsonObj.optString("PowerRate")));
            }
            if ((jsonObj.optString("MLongitude") != null)
                    && (jsonObj.optString("MLongitude").length() > 0))
            {
                device.setgLon(Double.parseDouble(jsonObj.optString("MLongitude")));
            }
            if ((jsonObj.optString("MLatitude") != null)
                    && (jsonObj.optString("MLatitude").length() > 0))
            {
                device.setgLat(Double.parseDouble(jsonObj.optString("MLatitude")));
            }
            // These three rate values are stored as text without checks, so absent keys store
            // empty strings.
            device.setGpsRate(jsonObj.optString("GpsRate"));
            device.setGsmRate(jsonObj.optString("GsmRate"));
            device.setDipperRate(jsonObj.optString("DipperRate"));
            // An absent or empty Speed is skipped. If it is not a number, the exception ends
            // parsing here, and every field after this point keeps its default.
            if (jsonObj.optString("Speed").length() > 0)
            {
                String Speed = jsonObj.getString("Speed");
                // Rounds to two decimal places before storing the value as a float. For example,
                // 3.14159 becomes "3.14" and is stored as 3.14f, whatever the device's locale.
                DecimalFormat mDecimalFormat1 = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
                String SpeedResult = mDecimalFormat1.format(Float.parseFloat(Speed));
                device.setRate((Float.parseFloat(SpeedResult)));;
            }
            // TerId feeds both setTerId here and setTerTypeID below, so the two fields receive the
            // same number, while TerName and TerTypeCode are copied as text.
            if ((jsonObj.optString("TerId") != null)
                    && (jsonObj.optString("TerId").length() > 0))
            {
                device.setTerId(Integer.parseInt(jsonObj.optString("TerId")));
            }
            device.setTerName(jsonObj.optString("TerName"));
            if ((jsonObj.optString("TerId") != null)
                    && (jsonObj.optString("TerId").length() > 0))
            {
                device.setTerTypeID(Integer.parseInt(jsonObj.optString("TerId")));
            }
            device.setTerTypeName(jsonObj.optString("TerTypeCode"));
            // RunStatus codes are remapped: "1" to 0, "2" to 1, "3" to 3 and "0" to 4. Any other
            // non-empty value, such as "7", is stored as -1.
            if ((jsonObj.optString("RunStatus") != null)
                    && (jsonObj.optString("RunStatus").length() > 0))
            {
                int useState = -1;
                if ("1".equals(jsonObj.optString("RunStatus")))
                {
                    useState = 0;
                }
                else if ("2".equals(jsonObj.optString("RunStatus")))
                {
                    useState = 1;
                }
                else if ("3".equals(jsonObj.optString("RunStatus")))
                {
                    useState = 3;
                }
                else if ("0".equals(jsonObj.optString("RunStatus")))
                {
                    useState = 4;
                }
                device.setTerUseStatuse(useState);
            }
            if ((jsonObj.optString("RunStatusName") != null)
                    && (jsonObj.optString("RunStatusName").length() > 0))
            {
                device.setRunStatusName(jsonObj.optString("RunStatusName"));
            }
            if ((jsonObj.optString("LocateTime") != null)
                    && (jsonObj.optString("LocateTime").length() > 0))
            {
                // Every "T" becomes a space and every "Z" is removed, so text shaped like
                // yyyy-MM-ddTHH:mm:ssZ is stored as yyyy-MM-dd HH:mm:ss. The replacement applies
                // to those letters anywhere in the string.
                device.setLocateTime(jsonObj.optString("LocateTime")
                        .replace("T", " ").replace("Z", ""));
            }
            
            if ((jsonObj.optString("StopTimeSpan") != null)
                    && (jsonObj.optString("StopTimeSpan").length() > 0))
            {
                device.setStopTimeSpan(jsonObj.optString("StopTimeSpan"));
            }
        }
        catch (Exception e)
        {
            // Any failure, including invalid JSON or a bad number, is only printed, and the Device
            // filled so far is returned below.
            e.printStackTrace();
        }
        return device;
    }
}
