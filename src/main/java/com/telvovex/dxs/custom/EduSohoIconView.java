package com.telvovex.dxs.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.telvovex.dxs.biz.MultiInterfaceBiz;

/**
 * 用图标字体(assets/iconfont.ttf)显示图标的TextView；字体缺失时用默认字体
 */
public class EduSohoIconView extends TextView {

	private static Typeface iconFont;
	private static boolean loaded;

	public EduSohoIconView(Context context) {
		super(context);
		init(context);
	}

	public EduSohoIconView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		Typeface tf = getIconFont(context);
		if (tf != null) {
			setTypeface(tf);
		}
	}

	private static synchronized Typeface getIconFont(Context context) {
		if (!loaded) {
			loaded = true;
			try {
				iconFont = Typeface.createFromAsset(context.getApplicationContext().getAssets(),
						MultiInterfaceBiz.getIconFontInAssets());
			} catch (RuntimeException e) {
				iconFont = null;
			}
		}
		return iconFont;
	}
}
