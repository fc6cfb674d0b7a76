/*
 * Parses a JSON array of wrapper objects, each holding a "Fence" object, into TerFence entries.
 * isOneKey chooses between copying every fence in full and keeping only the fences whose name
 * equals MyApplication.imeiNumber. The kept fences get just id, name and the Baidu and "M" region
 * strings. Any failure returns the fences collected so far.
 */
package com.telvovex.dxs.parse;

import com.telvovex.dxs.application.MyApplication;
import com.telvovex.dxs.entity.TerFence;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FenceListParse {

	/**
	 * Analytical Fence Data
	 * @param message
	 * 
	 */
	public static List<TerFence> parseFenceList(String message, boolean isOneKey) {
		JSONObject itemTotal = null;
		List<TerFence> terFenceList = new ArrayList<TerFence>();
		try {
			JSONArray arr = new JSONArray(message);
			int length = arr.length();
			for (int i = 0; i < length; i++) {
				itemTotal = arr.optJSONObject(i);
				// An element that is not an object, or that lacks "Fence", yields null here, and
				// the next call throws. The catch below then stops the loop.
				JSONObject item = itemTotal.optJSONObject("Fence");
				String name = item.optString("Name");
				// With isOneKey false every fence is added with full details.
				if(!isOneKey){
					TerFence ter = new TerFence();
					ter.setAlarmType(item.optString("AlarmType"));
					ter.setFenceId(item.optInt("FenceId"));
					ter.setFenceName(name);
					ter.setFenceType(item.optInt("FenceType"));
					ter.setBaiduLatLngRadius(item.optString("BRegion"));
					ter.setGoogleLatLngRadius(item.optString("MRegion"));// 谷歌经纬度+半径
					ter.setCoordType(item.optInt("CoordType"));
					ter.setCreateTime(item.optString("CreateTime"));
					ter.setCreateUser(item.optString("CreateUser"));
					ter.setUpdateTime(item.optString("UpdateTime"));
					ter.setUpdateUser(item.optString("UpdateUser"));
					ter.setRemark(item.optString("Remark"));
					ter.setTerCount(item.optInt("TerCount"));
					terFenceList.add(ter);
				}
				//单围栏部分（包括图钉）
				if(isOneKey && name.equals(MyApplication.imeiNumber)){//如果是单围栏且是一键围栏
					TerFence ter = new TerFence();
					//一键围栏只需要FenceId,FenceName,(BRegion,GRegion)
					String bRegion = item.optString("BRegion");
					String gRegion = item.optString("MRegion");
					int fenceId = item.optInt("FenceId");
					ter.setBaiduLatLngRadius(bRegion);
					ter.setFenceId(fenceId);
					ter.setFenceName(name);
					ter.setGoogleLatLngRadius(gRegion);
					terFenceList.add(ter);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return terFenceList;
	}

}
