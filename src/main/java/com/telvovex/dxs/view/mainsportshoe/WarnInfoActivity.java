/*
 * Shows one notice, passed as a NoticeType in the "warnInfo" extra, across four text fields: id, a
 * short summary, the received time and the full content. Both the return view and the back key
 * close the screen.
 */
package com.telvovex.dxs.view.mainsportshoe;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telvovex.dxs.R;
import com.telvovex.dxs.base.BaseActivity;
import com.telvovex.dxs.entity.NoticeType;

public class WarnInfoActivity extends BaseActivity{
	private NoticeType warnInfo;
	private EditText warn_info_id;
	private EditText warn_info_into;
	private EditText warn_info_receive;
	private EditText warn_info_content;
	private TextView tv_return;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 setContentView(R.layout.warn_msg);
		 initView();
		 // initView must come first, because initData writes into the fields that it looks up.
		 initData();
		 initListener();
	}
	private void initView() {
		warn_info_id = (EditText)findViewById(R.id.warn_info_id);
		warn_info_into = (EditText)findViewById(R.id.warn_info_into);
		warn_info_receive = (EditText)findViewById(R.id.warn_info_receive);
		warn_info_content = (EditText)findViewById(R.id.warn_info_content);
		tv_return = (TextView)findViewById(R.id.tv_return);
	}
	private void initData() {
		Intent intent = getIntent();
		if(intent!=null&&intent.getExtras()!=null){
			// The extra must be a NoticeType, or the cast fails; with no extras the fields stay
			// empty.
			warnInfo = (NoticeType) intent.getExtras().get("warnInfo");
			warn_info_id.setText(warnInfo.get_id());
			// The summary field shows at most the first 19 characters of the content.
			warn_info_into.setText(warnInfo.getCotent().substring(0, Math.min(19, warnInfo.getCotent().length())));
			// The "receive" field holds the notice's time value.
			warn_info_receive.setText(warnInfo.getTime());
			warn_info_content.setText(warnInfo.getCotent());
		}
	}
	private void initListener() {
		tv_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false also leaves every other key unconsumed.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			finish();
		}
		return false;
	}
	
	
}
