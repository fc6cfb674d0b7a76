/*
 * Reads four counters from a JSON object into an AttendanceStatisticsEntity: leave, late, early
 * and absent times.
 */
package com.telvovex.dxs.parse;

import com.telvovex.dxs.entity.AttendanceStatisticsEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Attendance statistics analysis
 * 
 */
public class AttendanceStatisticsParse {

	public static AttendanceStatisticsEntity parseStatisticsJson(String json){
		AttendanceStatisticsEntity statisticsEntity = new AttendanceStatisticsEntity();
		
		try {
			// getInt throws on a missing or non-numeric key, so every count after the first bad
			// key keeps the entity's default. The entity is returned either way.
			JSONObject attendanceStatisticJson = new JSONObject(json);
			statisticsEntity.setAskForLeaveCount(attendanceStatisticJson.getInt("LeaveTimes"));
			statisticsEntity.setBeLateCount(attendanceStatisticJson.getInt("LateTimes"));
			statisticsEntity.setLeaveEarlyCount(attendanceStatisticJson.getInt("EarlyTimes"));
			statisticsEntity.setTruantCount(attendanceStatisticJson.getInt("AbsentTimes"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return statisticsEntity;
	}

}
