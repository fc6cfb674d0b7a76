/*
 * Shows a tip that can only be closed through its one button, with text chosen from the "mode" and
 * "time" extras. With no mode it is the offline case: the push services are stopped at once, and
 * the button signs the account out through MainMainFragment.exitAccount, whose activity launch
 * goes through the startActivity override here. With a mode, the button just finishes the
 * activity.
 */
package com.telvovex.dxs.custom;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.telvovex.dxs.R;
import com.telvovex.dxs.base.BaseActivity;
import com.telvovex.dxs.service.DaemonService;
import com.telvovex.dxs.service.PushService;
import com.telvovex.dxs.view.mainytmb.main.MainMainFragment;

/**
 * 飞行/休眠模式提示弹窗；不带 mode 时为被挤下线的提示
 */
public class DialogActivity extends BaseActivity {
	
	private static final String FLY_MODE = "VK1081";
	private static final String SLEEP_MODE = "VK1126";
	private String mode;
	private String time;
	private TextView tv_dialog;
	private TextView tv_tips;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dialog_mode);
		Intent intent = getIntent();
		// Extras are read only when present, so an intent with none leaves mode null and selects
		// the offline path.
		if(intent != null && intent.getExtras() != null){
			mode = intent.getStringExtra("mode");
			time = intent.getStringExtra("time");
		}
		initView();
		initListener();
	}
	
	private void initView() {
		// Together with the back-key handling below, this keeps a touch outside from closing the
		// tip.
		setFinishOnTouchOutside(false);
		tv_dialog = (TextView) findViewById(R.id.tv_dialog);
		tv_tips = (TextView) findViewById(R.id.tv_tips);
		if(mode == null){
			// 被挤下线（主界面收到下线推送，不带 extra）：推送服务立即停止，免得再登录把对方挤下线；确认后退出账号
			tv_tips.setText(R.string.account_offline_tips);
			stopService(new Intent(this, DaemonService.class));
			stopService(new Intent(this, PushService.class));
		}else if(mode.equals(FLY_MODE)){
			String tips = getResources().getString(R.string.model_fly_hint_text) + time + getResources().getString(R.string.text_tips_all);
			tv_tips.setText(tips);
		}else{
			String tips = getResources().getString(R.string.model_fly_hint_sleep_text) + time + getResources().getString(R.string.text_tips_sleep_all) ;
			tv_tips.setText(tips);
		}
	}

	private void initListener() {
		tv_dialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mode == null) {
					MainMainFragment.exitAccount(DialogActivity.this);
				} else {
					finish();
				}
			}
		});
	}
	

	/** 退出账号时登录页取代整个任务，下面的主界面一并关闭 */
	@Override
	public void startActivity(Intent intent) {
		// The flags are added to the caller's intent in place, and only when mode is null, so fly
		// and sleep tips launch activities normally.
		if (mode == null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		}
		super.startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is not passed to super, so the activity's default back handling is not started for
		// this key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode,event);
	}
}
