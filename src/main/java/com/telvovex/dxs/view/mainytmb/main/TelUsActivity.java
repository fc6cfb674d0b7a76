/*
 * Shows the contact screen with a fixed title and a back button, and hides the header's clear
 * button. Tapping the website row builds a URI from the text of that row's first child and opens
 * it with whatever app handles ACTION_VIEW.
 */
package com.telvovex.dxs.view.mainytmb.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvovex.dxs.R;
import com.telvovex.dxs.base.BaseActivity;
import com.telvovex.dxs.util.DensityUtil;

/**
 * 联系我们界面
 */
public class TelUsActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lianxi_we_activity);
		initView();
		initListen();
	}

	private void initView() {
		RelativeLayout rl_head = (RelativeLayout) findViewById(R.id.head);
		// Before KitKat the header is forced to 48dp; the cast requires a LinearLayout parent.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) rl_head.getLayoutParams();
			lp.height = DensityUtil.dip2px(this, 48);
			rl_head.setLayoutParams(lp);
		}

		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getResources().getString(R.string.lianxi_women_exit));
		// The shared header's clear button has no use on this screen.
		findViewById(R.id.tv_clear).setVisibility(View.GONE);
	}

	private void initListen() {
		// 返回按钮事件
		findViewById(R.id.tv_return).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.oppsite_sliding_in, R.anim.oppsite_sliding_out);
			}
		});
	}

	/**
	 * 点击事件
	 * 
	 * @param view
	 *            view点击的view
	 */
	public void doClick(View view) {
		// Only the website row is handled; clicks from any other view are ignored.
		switch (view.getId()) {
		case R.id.ll_wangzhan: // 网站
			// The clicked view must be a LinearLayout whose first child is the TextView holding
			// the address.
			TextView wangZhanText = (TextView) ((LinearLayout) view).getChildAt(0);
			Intent viewWebIntent = new Intent(Intent.ACTION_VIEW);
			Uri uri = Uri.parse(wangZhanText.getText().toString());
			viewWebIntent.setData(uri);
			// startActivity throws ActivityNotFoundException if no app can view the parsed URI.
			startActivity(viewWebIntent);
			break;
		}
	}
}
