package com.telvovex.dxs.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Helpers for handing work to the Baidu Maps app.
 */
public class BaiduMapUtil {

	/** Whether the package (e.g. com.baidu.BaiduMap) is installed on the phone. */
	public boolean isAppInstalled(Context context, String packageName) {
		try {
			// getPackageInfo throws NameNotFoundException for an absent package, and that
			// exception is the "not installed" answer.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
