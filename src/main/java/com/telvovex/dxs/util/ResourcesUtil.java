package com.telvovex.dxs.util;

public class ResourcesUtil {

	/** Value of the static int field called name in an R class (e.g. R.drawable.class); 0 if none. */
	public static int getResId(String name, Class<?> rClass) {
		try {
			// getInt(null) reads a static field. Unknown names and fields that are not int both
			// give 0.
			return rClass.getField(name).getInt(null);
		} catch (Exception e) {
			LogUtil.e("ResourcesUtil", "no resource " + name);
			return 0;
		}
	}
}
