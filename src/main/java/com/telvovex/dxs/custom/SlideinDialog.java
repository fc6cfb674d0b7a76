/*
 * Dialog that adds setters for its window's width, height, gravity and enter/exit animation, each
 * applied to the dialog's window at once.
 */
package com.telvovex.dxs.custom;

import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;

/**
 * 从屏幕侧边滑入的对话框（侧边菜单）
 */
public class SlideinDialog extends Dialog {

	public SlideinDialog(Context context, int theme) {
		super(context, theme);
	}

	public void setWidth(int width) {
		// Reading, changing and writing back the whole LayoutParams keeps other window attributes,
		// such as a height set earlier.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = width;
		getWindow().setAttributes(lp);
	}

	public void setHeight(int height) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.height = height;
		getWindow().setAttributes(lp);
	}

	public void setGravity(int gravity) {
		getWindow().setGravity(gravity);
	}

	public void setWindowAnimations(int resId) {
		getWindow().setWindowAnimations(resId);
	}
}
