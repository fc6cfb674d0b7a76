/*
 * Fetches an account's agent list from the server as a flat JSON array and rebuilds it in memory
 * as a tree. getDaiLiList makes a blocking request through this object's own HttpUtil, parses the
 * rows with Gson, then links each row under the row whose agent ID equals its parent ID.
 * cancelAllRequest aborts that HttpUtil's open connections, which makes a pending getDaiLiList
 * return null.
 */
package com.telvovex.dxs.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvovex.dxs.application.MyApplication;
import com.telvovex.dxs.entity.DaiLiShangEntity;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Loads the agent ("代理商") tree of an account. */
public class DaiLiShangUtil {
	/**
	 * Each DaiLiShangUtil owns its HttpUtil, so cancelAllRequest only aborts requests started
	 * through this object.
	 */
	private final HttpUtil http = new HttpUtil(MyApplication.context);

	public DaiLiShangUtil() {
	}

	/**
	 * Blocking. Returns the top-level agents, each with its children in lists (never null), or
	 * null on failure.
	 */
	public List<DaiLiShangEntity> getDaiLiList(String userName, String password) {
		try {
			String result = http.executeVolley("get", "agent/gettree?account=" + URLEncoder.encode(userName, "utf-8")
					+ "&password=" + Md5Utils.encode(password) + "&key=YOUR_API_KEY", null);
			if (result == null) {
				return null;
			}
			List<DaiLiShangEntity> rows = new Gson().fromJson(result, new TypeToken<List<DaiLiShangEntity>>() {
			}.getType());
			if (rows == null) {
				return null;
			}
			// The first pass gives every row an empty child list and indexes it by agent ID. With
			// duplicate IDs, the later row takes the map slot.
			Map<Integer, DaiLiShangEntity> byId = new HashMap<Integer, DaiLiShangEntity>();
			for (DaiLiShangEntity row : rows) {
				row.setLists(new ArrayList<DaiLiShangEntity>());
				byId.put(row.getAgentID(), row);
			}
			List<DaiLiShangEntity> roots = new ArrayList<DaiLiShangEntity>();
			// In the second pass, a row goes under its parent when the parent ID names a row in
			// this response. Rows whose parent is missing, or that name themselves, become roots.
			// For example, rows 1 (parent 0) and 2 (parent 1) give root 1 with child 2.
			for (DaiLiShangEntity row : rows) {
				DaiLiShangEntity parent = byId.get(row.getParentID());
				if (parent != null && parent != row) {
					parent.getLists().add(row);
				} else {
					roots.add(row);
				}
			}
			return roots;
		} catch (Exception e) {
			LogUtil.e("DaiLiShangUtil", "agent tree: " + e);
			return null;
		}
	}

	public void cancelAllRequest() {
		http.cancleHttpRequest();
	}
}
