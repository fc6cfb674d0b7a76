package com.telvovex.dxs.view.mainsportshoe;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telvovex.dxs.R;
import com.telvovex.dxs.base.BaseActivity;
import com.telvovex.dxs.view.mainytmb.device.MainDeviceManagerFragment;

/**
 * 芯片设置：标题栏加 MainDeviceManagerFragment（开关、指令、参数列表，OnoffAdapter 以本页为 Context）。
 */
public class DeviceManagerActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_manager);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.screens_device_manager_title);
		findViewById(R.id.tv_return).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.content, new MainDeviceManagerFragment()).commit();
		}
	}
}
