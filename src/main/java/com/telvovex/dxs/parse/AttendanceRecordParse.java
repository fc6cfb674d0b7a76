/*
 * Turns a JSON array of attendance rows into AttendanceRecordEntity objects, one per element. Each
 * date is cut to its part before "T", the eight ReadTime values pass through
 * TimeUtil.strToHHmmStr, and the eight ClassTime values are copied as given. A JSONException stops
 * the loop, and the records built so far are returned.
 */
package com.telvovex.dxs.parse;

import com.telvovex.dxs.entity.AttendanceRecordEntity;
import com.telvovex.dxs.util.TimeUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Attendance records parsed
 */
public class AttendanceRecordParse {

	public static ArrayList<AttendanceRecordEntity> parseAttendanceRecord(String simUrl) {
		ArrayList<AttendanceRecordEntity> listAttendanceRecords = new ArrayList<AttendanceRecordEntity>();
		try {
			JSONObject item = null;
			JSONArray attendanceArray = new JSONArray(simUrl);
			for (int i = 0; i < attendanceArray.length(); i++) {
				AttendanceRecordEntity attendanceRecord = new AttendanceRecordEntity();
				item = (JSONObject) attendanceArray.get(i);

				String attendDate = item.optString("AttendDate");
				// Only the text before the first "T" is kept, so a combined date-time value keeps
				// just its date part, and a value with no "T" is stored unchanged.
				if (attendDate.contains("T")) {
					attendDate = attendDate.split("T")[0];
				}
				attendanceRecord.setAttendDate(attendDate);
				
				attendanceRecord.setRealTime1(TimeUtil.strToHHmmStr(item.optString("ReadTime1")));
				attendanceRecord.setRealTime2(TimeUtil.strToHHmmStr(item.optString("ReadTime2")));
				attendanceRecord.setRealTime3(TimeUtil.strToHHmmStr(item.optString("ReadTime3")));
				attendanceRecord.setRealTime4(TimeUtil.strToHHmmStr(item.optString("ReadTime4")));
				attendanceRecord.setRealTime5(TimeUtil.strToHHmmStr(item.optString("ReadTime5")));
				attendanceRecord.setRealTime6(TimeUtil.strToHHmmStr(item.optString("ReadTime6")));
				attendanceRecord.setRealTime7(TimeUtil.strToHHmmStr(item.optString("ReadTime7")));
				attendanceRecord.setRealTime8(TimeUtil.strToHHmmStr(item.optString("ReadTime8")));
				
				attendanceRecord.setShouldTime1(item.optString("ClassTime1"));
				attendanceRecord.setShouldTime2(item.optString("ClassTime2"));
				attendanceRecord.setShouldTime3(item.optString("ClassTime3"));
				attendanceRecord.setShouldTime4(item.optString("ClassTime4"));
				attendanceRecord.setShouldTime5(item.optString("ClassTime5"));
				attendanceRecord.setShouldTime6(item.optString("ClassTime6"));
				attendanceRecord.setShouldTime7(item.optString("ClassTime7"));
				attendanceRecord.setShouldTime8(item.optString("ClassTime8"));
				
				listAttendanceRecords.add(attendanceRecord);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return listAttendanceRecords;
	}
}
