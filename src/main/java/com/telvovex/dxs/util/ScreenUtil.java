/*
 * Reads the default display's width and height in pixels once, in the constructor. A later
 * rotation does not change the stored values.
 */
package com.telvovex.dxs.util;

import android.app.Activity;
import android.util.DisplayMetrics;

public class ScreenUtil {
	private final DisplayMetrics dm = new DisplayMetrics();

	public ScreenUtil(Activity activity) {
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
	}

	public int getScreenWidth() {
		return dm.widthPixels;
	}

	public int getScreenHeight() {
		return dm.heightPixels;
	}
}
