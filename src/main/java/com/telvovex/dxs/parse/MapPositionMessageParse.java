/*
 * Turns one JSON position record for the live map into a Device, adding alarm content, alarm time,
 * last communication time and stop time to the fields the playback parser reads. Most keys are
 * read with getString, which throws JSONException when the key is missing. The record therefore
 * has to carry nearly every key: the first missing key or unparsable number jumps to the catch,
 * and every later field keeps its Device default. Only IsAttent and Direction are read with opt
 * methods and tolerate absence. The Context supplies localized locate-type labels, and a Device is
 * returned even when the input cannot be parsed.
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

public class MapPositionMessageParse
{
    public static Device parsePositionDeviceJson(String jsonObject,
            Context context)
    {
        Device device = new Device();
        try
        {
        	TimeUtil timeUtil=new TimeUtil();
            JSONObject jsonObj = new JSONObject(jsonObject);
            // AlarmContent is read first, so a record without that key produces a Device with no
            // field set from the JSON.
            if ((jsonObj.getString("AlarmContent") != null)
                    && (jsonObj.getString("AlarmContent").length() > 0))
            {
                device.setAlarmContent(jsonObj.getString("AlarmContent"));
            }
            // AlarmTime and LastComTime are converted to longs by TimeUtil. Empty values are
            // skipped, but a missing key throws and ends parsing.
            if ((jsonObj.getString("AlarmTime") != null)
                    && (jsonObj.getString("AlarmTime").length() > 0))
            {
                device.setAlarmDt(timeUtil.convertTimeToLong(jsonObj.getString("AlarmTime")));
            }
            if ((jsonObj.getString("LastComTime") != null)
                    && (jsonObj.getString("LastComTime").length() > 0))
            {
                device.setLastCmdDt(timeUtil.convertTimeToLong(jsonObj.getString("LastComTime")));
            }
            // Any non-empty trailing part of "false" maps to 0 and of "true" to 1; any other value
            // leaves follow unset.
            if ((jsonObj.optString("IsAttent") != null)
                    && (jsonObj.optString("IsAttent").length() > 0))
            {
                int follow = -1;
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
            // optInt stores 0 when Direction is missing or not numeric, so this step never ends
            // parsing.
            if (jsonObj.optString("Direction") != null)
            {
                device.setDirect(jsonObj.optInt("Direction"));
            }
            // IMEI is required here, because a missing key ends parsing before any coordinate is
            // read.
            device.setImeiNo(jsonObj.getString("IMEI"));
            if ((jsonObj.getString("BLatitude") != null)
                    && (jsonObj.getString("BLatitude").length() > 0))
            {
                device.setLat(Double.parseDouble(jsonObj.getString("BLatitude")));
            }
            // Each branch is an exact match on the non-empty code, as in the playback parser. An
            // unlisted code stores an empty label.
            if ((jsonObj.getString("LocateType") != null)
                    && (jsonObj.getString("LocateType").length() > 0))
            {
                String str = "";
                if ("1".endsWith(jsonObj.getString("LocateType")))
                {
                    str = "GPS";
                }
                else if ("2".endsWith(jsonObj.getString("LocateType")))
                {
                    str = context.getResources().getString(R.string.base_station);
                }
                else if ("0".endsWith(jsonObj.getString("LocateType")))
                {
                    str = context.getResources().getString(R.string.weizhi);
                }
                else if ("4".endsWith(jsonObj.getString("LocateType")))
                {
                    str = context.getResources().getString(R.string.beidou_station);
                }
                else if ("5".endsWith(jsonObj.getString("LocateType")))
                {
                    str = context.getResources().getString(R.string.gps_beidou_station);
                }
                else if ("8".endsWith(jsonObj.getString("LocateType")))
                {
                    str = context.getResources().getString(R.string.nashi);
                }
                else if ("6".endsWith(jsonObj.getString("LocateType")))
                {
                    str = context.getResources().getString(R.string.wifi_locate_type);
                }
                device.setLocateType(str);
            }
            if ((jsonObj.getString("BLongitude") != null)
                    && (jsonObj.getString("BLongitude").length() > 0))
            {
                device.setLon(Double.parseDouble(jsonObj.getString("BLongitude")));
            }
            if ((jsonObj.getString("Longitude") != null)
                    && (jsonObj.getString("Longitude").length() > 0))
            {
                device.setLonGps(Double.parseDouble(jsonObj.getString("Longitude")));
            }
            if ((jsonObj.getString("Latitude") != null)
                    && (jsonObj.getString("Latitude").length() > 0))
            {
                device.setLatGps(Double.parseDouble(jsonObj.getString("Latitude")));
            }
            // A non-integer PowerRate such as "85.5" throws, which skips both map coordinates and
            // everything after them.
            if ((jsonObj.getString("PowerRate") != null)
                    && (jsonObj.getString("PowerRate").length() > 0))
            {
            	
                device.setPowerRate(Integer.parseInt(jsonObj.getString("PowerRate")));
            }
            if ((jsonObj.getString("MLongitude") != null)
                    && (jsonObj.getString("MLongitude").length() > 0))
            {
                device.setgLon(Double.parseDouble(jsonObj.getString("MLongitude")));
            }
            if ((jsonObj.getString("MLatitude") != null)
                    && (jsonObj.getString("MLatitude").length() > 0))
            {
                device.setgLat(Double.parseDouble(jsonObj.getString("MLatitude")));
            }
            // GpsRate, GsmRate and DipperRate are required keys, copied as text.
            device.setGpsRate(jsonObj.getString("GpsRate"));
            device.setGsmRate(jsonObj.getString("GsmRate"));
            device.setDipperRate(jsonObj.getString("DipperRate"));
            // Unlike the playback parser, a missing Speed key throws here. An empty Speed only
            // skips rounding, and parsing continues with StopTime.
            if(jsonObj.getString("Speed").length()>0)
            {             
                String Speed=jsonObj.getString("Speed");
                // Rounds speed to two decimal places. For example, 3.14159 becomes "3.14" and is
                // stored as 3.14f, whatever the device's locale.
                DecimalFormat mDecimalFormat1=new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
                String SpeedResult=mDecimalFormat1.format(Float.parseFloat(Speed));
                device.setRate((Float.parseFloat(SpeedResult)));;
            }
            // StopTime is stored as text with no emptiness check, and a missing key ends parsing
            // before TerId is read.
            device.setStopDt(jsonObj.getString("StopTime"));
            // TerId is parsed twice, once here and once into setTerTypeID, so both fields hold the
            // same number.
            if ((jsonObj.getString("TerId") != null)
                    && (jsonObj.getString("TerId").length() > 0))
            {
                device.setTerId(Integer.parseInt(jsonObj.getString("TerId")));
            }
            device.setTerName(jsonObj.getString("TerName"));
            if ((jsonObj.getString("TerId") != null)
                    && (jsonObj.getString("TerId").length() > 0))
            {
                device.setTerTypeID(Integer.parseInt(jsonObj.getString("TerId")));
            }
            
            device.setTerTypeName(jsonObj.getString("TerTypeCode"));
            // "1", "2", "3" and "0" map to 0, 1, 3 and 4, and any other non-empty code is stored
            // as -1.
            if ((jsonObj.getString("RunStatus") != null)
                    && (jsonObj.getString("RunStatus").length() > 0))
            {
                int useState = -1;
                if ("1".equals(jsonObj.getString("RunStatus")))
                {
                    useState = 0;
                }
                else if ("2".equals(jsonObj.getString("RunStatus")))
                {
                    useState = 1;
                }
                else if ("3".equals(jsonObj.getString("RunStatus")))
                {
                    useState = 3;
                }
                else if ("0".equals(jsonObj.getString("RunStatus")))
                {
                    useState = 4;
                }
                device.setTerUseStatuse(useState);
            }
            if ((jsonObj.getString("RunStatusName") != null)
                    && (jsonObj.getString("RunStatusName").length() > 0))
            {
                device.setRunStatusName(jsonObj.getString("RunStatusName"));
            }

            // LocateTime is stored exactly as received, without the T and Z replacement that the
            // playback parser applies.
            if ((jsonObj.getString("LocateTime") != null)
                    && (jsonObj.getString("LocateTime").length() > 0))
            {
                device.setLocateTime(jsonObj.getString("LocateTime"));
            }
            if ((jsonObj.getString("StopTimeSpan") != null)
                    && (jsonObj.getString("StopTimeSpan").length() > 0))
            {
                device.setStopTimeSpan(jsonObj.getString("StopTimeSpan"));
            }
        }
        catch (Exception e)
        {
            // Missing keys and bad numbers both land here, so how far the Device got filled
            // depends on which key failed first.
            e.printStackTrace();
        }
        return device;
    }
}
