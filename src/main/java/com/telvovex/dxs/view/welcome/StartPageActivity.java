/*
 * Splash screen showing the app version. After a delay from the intent, it starts the login
 * screen, stacks the guide on top when the first-run flag is still set, and finishes. The pending
 * jump is removed in onDestroy.
 */
package com.telvovex.dxs.view.welcome;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.telvovex.dxs.R;
import com.telvovex.dxs.base.BaseActivity;
import com.telvovex.dxs.util.SPUtils;
import com.telvovex.dxs.util.Tools;
import com.telvovex.dxs.view.login.LoginActivity;

/**
 * 启动页：显示 start_time 毫秒（BaseActivity 重启时传 2000）后进入登录页，首次运行时引导页叠在其上。
 */
public class StartPageActivity extends BaseActivity {

	private Handler mHandler = new Handler();

	/**
	 * Login is started first, so the guide sits above it and closing the guide lands on login.
	 */
	private Runnable mGoOn = new Runnable() {
		@Override
		public void run() {
			// 不带任何 extra，LoginActivity 才会自动登录
			startActivity(new Intent(StartPageActivity.this, LoginActivity.class));
			// The flag defaults to true, so a fresh install shows the guide.
			if (SPUtils.getBoolean(StartPageActivity.this, "IS_RUN_YIN_DAO_PAGE", true)) {
				startActivity(new Intent(StartPageActivity.this, GuideActivity.class));
			}
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start_page);
		((TextView) findViewById(R.id.tv_start_version)).setText(Tools.getCurrentVersion(this));
		// 1500 ms when the extra is absent.
		long startTime = getIntent().getLongExtra("start_time", 1500);
		mHandler.postDelayed(mGoOn, startTime);
	}

	@Override
	protected void onDestroy() {
		// 启动页被提前关闭（返回键）时不再跳转
		mHandler.removeCallbacks(mGoOn);
		super.onDestroy();
	}
}
