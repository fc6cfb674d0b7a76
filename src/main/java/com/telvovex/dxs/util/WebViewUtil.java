package com.telvovex.dxs.util;

import android.content.Context;

import com.telvovex.dxs.biz.AppUpdateBiz;
import com.telvovex.dxs.entity.AppUpdateEntity;

/** Asks the server for the newest app version of this build. */
public class WebViewUtil {
	private HttpUtil http;

	public WebViewUtil() {
	}

	/** Blocking. Returns {version digits, download url}, or null on failure. */
	public String[] getWebUpdateVersion(Context context, int timeoutMs) {
		if (http == null) {
			http = new HttpUtil(context.getApplicationContext());
		}
		http.timeout = timeoutMs;
		AppUpdateEntity entity = AppUpdateBiz.getLastAppVersion(context, http);
		if (entity == null) {
			return null;
		}
		String digits = entity.getVersionName().trim().replaceAll("[.。]", "").replace("V", "");
		return new String[] { digits, entity.getUrl() };
	}

	public void cancelAll() {
		if (http != null) {
			http.cancleHttpRequest();
		}
	}
}
