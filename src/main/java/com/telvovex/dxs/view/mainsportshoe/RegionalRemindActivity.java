/*
 * Offers three fence choices (home, school and other), each opening ElectronicFenceActivity for a
 * result with the device held in MainLocationServerFragment.mDevice. Home and school also pass
 * FROM_REGIONAL_REMIND as true and a "type" of TYPE_HOME or TYPE_SCHOOL. Other passes neither
 * extra. Each tap first requires an IMEI longer than ten characters and a nonzero terminal id;
 * otherwise it shows imei_reminder_text.
 */
package com.telvovex.dxs.view.mainsportshoe;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvovex.dxs.R;
import com.telvovex.dxs.application.MyApplication;
import com.telvovex.dxs.base.BaseActivity;
import com.telvovex.dxs.custom.EduSohoIconView;
import com.telvovex.dxs.custom.MyToast;
import com.telvovex.dxs.view.mainytmb.location.ElectronicFenceActivity;
import com.telvovex.dxs.view.mainytmb.location.MainLocationServerFragment;

public class RegionalRemindActivity extends BaseActivity{
	
	private TextView tv_title;
	private ImageView iv_home;
	private ImageView iv_school;
	private ImageView iv_other;
	/**
	 * Extra key set to true on the home and school launches only.
	 */
	public static final String FROM_REGIONAL_REMIND = "from_regional_remind";
	public static final String schoolFence = "\u5b66\u6821";
	public static final String homeFence = "\u5bb6";
	/**
	 * Values sent under the "type" extra: 1 for the home fence, 2 for the school fence.
	 */
	public static final int TYPE_HOME = 1;
	public static final int TYPE_SCHOOL = 2;
	private EduSohoIconView tv_add;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regional_remind);
		initView();
		initListener();
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getResources().getString(R.string.text_quyu_tixing));
		
		iv_home = (ImageView) findViewById(R.id.iv_home);
		iv_school= (ImageView) findViewById(R.id.iv_school);
		iv_other = (ImageView) findViewById(R.id.iv_other);
		
	}
	
	private void initListener() {
		
		iv_home.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			
				int terId = MyApplication.terId;
				// Example: an empty IMEI, or a terId still 0, fails this check and only the
				// reminder toast appears.
				if ((MyApplication.imeiNumber.length() > 10) && (terId != 0)) {
					Intent intent = new Intent(RegionalRemindActivity.this,
							ElectronicFenceActivity.class);
					intent.putExtra("mDevice", MainLocationServerFragment.mDevice);
					intent.putExtra(FROM_REGIONAL_REMIND, true);
					intent.putExtra("type", TYPE_HOME);
					// All three launches use request code 1234, so the code alone does not tell
					// which choice produced a result.
					startActivityForResult(intent, 1234);
					overridePendingTransition(R.anim.sliding_in, R.anim.sliding_out);
				} else {
					MyToast.makeText(R.string.imei_reminder_text);
				}
			}
		});
		
		iv_school.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				int terId = MyApplication.terId;
				if ((MyApplication.imeiNumber.length() > 10) && (terId != 0)) {
					Intent intent = new Intent(RegionalRemindActivity.this,
							ElectronicFenceActivity.class);
					intent.putExtra("mDevice", MainLocationServerFragment.mDevice);
					intent.putExtra(FROM_REGIONAL_REMIND, true);
					intent.putExtra("type", TYPE_SCHOOL);
					startActivityForResult(intent, 1234);
					overridePendingTransition(R.anim.sliding_in, R.anim.sliding_out);
				} else {
					MyToast.makeText(R.string.imei_reminder_text);
				}
			}
		});
		
		iv_other.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			
				int terId = MyApplication.terId;
				if ((MyApplication.imeiNumber.length() > 10) && (terId != 0)) {
					Intent intent = new Intent(RegionalRemindActivity.this,
							ElectronicFenceActivity.class);
					intent.putExtra("mDevice", MainLocationServerFragment.mDevice);
					// Unlike home and school, this launch sets neither FROM_REGIONAL_REMIND nor
					// "type".
					startActivityForResult(intent, 1234);
					overridePendingTransition(R.anim.sliding_in, R.anim.sliding_out);
				} else {
					MyToast.makeText(R.string.imei_reminder_text);
				}
			}
		});
	}

}
