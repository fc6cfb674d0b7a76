package com.telvovex.dxs.custom;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.telvovex.dxs.R;
import com.telvovex.dxs.base.BaseActivity;

/**
 * 飞行/休眠模式提示弹窗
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
		if(intent != null && intent.getExtras() != null){
			mode = intent.getStringExtra("mode");
			time = intent.getStringExtra("time");
		}
		initView();
		initListener();
	}
	
	private void initView() {
		setFinishOnTouchOutside(false);
		tv_dialog = (TextView) findViewById(R.id.tv_dialog);
		tv_tips = (TextView) findViewById(R.id.tv_tips);
		if(mode.equals(FLY_MODE)){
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
				finish();
			}
		});
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode,event);
	}
}
