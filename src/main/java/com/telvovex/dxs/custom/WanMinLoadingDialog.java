/*
 * Loading dialog that only passes its context and message to LoadingDialog.
 */
package com.telvovex.dxs.custom;

import android.content.Context;

/**
 * 带自定义提示文字的加载对话框
 */
public class WanMinLoadingDialog extends LoadingDialog {

	public WanMinLoadingDialog(Context context, String message) {
		super(context, message);
	}
}
