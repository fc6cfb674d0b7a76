package com.telvovex.dxs.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageUtil {

	/** Decodes a drawable scaled down (power of two) to about the screen width to save memory. */
	public static Bitmap getimage(Resources res, int drawableId) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, drawableId, opts);
		int target = res.getDisplayMetrics().widthPixels;
		int sample = 1;
		// The sample doubles while the decoded width stays at least the screen width. A 4000 px
		// image on a 1080 px screen gives sample 2 (2000 px), since 1000 < 1080.
		while (target > 0 && opts.outWidth / (sample * 2) >= target) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		// RGB_565 uses 2 bytes per pixel and drops alpha.
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		return BitmapFactory.decodeResource(res, drawableId, opts);
	}
}
