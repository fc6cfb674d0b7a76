package com.telvovex.dxs.custom;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.telvovex.dxs.application.MyApplication;

/**
 * 全局Toast：复用一个Toast，可在任意线程调用（转到主线程显示）
 */
public class MyToast {

	private static final Handler handler = new Handler(Looper.getMainLooper());
	private static Toast toast;
	private static Context toastContext;

	public static void makeText(final String msg) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			show(msg);
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				show(msg);
			}
		});
	}

	/** 多个字符串资源依次拼接后显示 */
	public static void makeText(int... resIds) {
		StringBuilder sb = new StringBuilder();
		for (int id : resIds) {
			sb.append(MyApplication.context.getString(id));
		}
		makeText(sb.toString());
	}

	private static void show(String msg) {
		if (toast == null || toastContext != MyApplication.context) {
			toastContext = MyApplication.context;
			toast = Toast.makeText(toastContext, msg, Toast.LENGTH_SHORT);
		} else {
			toast.setText(msg);
		}
		toast.show();
	}
}
