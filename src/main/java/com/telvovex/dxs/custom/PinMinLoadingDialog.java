package com.telvovex.dxs.custom;

import android.content.Context;

/**
 * 带自定义提示文字的加载对话框（登录、发送指令时使用）
 */
public class PinMinLoadingDialog extends LoadingDialog {

	public PinMinLoadingDialog(Context context, String message) {
		super(context, message);
	}
}
