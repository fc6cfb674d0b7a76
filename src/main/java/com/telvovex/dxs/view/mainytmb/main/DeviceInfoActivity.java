/*
 * Displays one device's details and lets the name and guardian number be edited and saved.
 * onCreate reads terId from the launching intent and runs the type-0 task, which GETs the details,
 * parses them into DeviceDetails and fills the fields. The type-1 task posts the edited name and
 * number with the logged-in account, passing the password through Md5Utils.encode first. It then
 * shows the outcome and starts a type-0 reload. The update sends MyApplication.terId, while
 * loading and reloading use the intent's terId. Pending requests are cancelled through HttpUtil
 * when the activity pauses or is destroyed.
 */
package com.telvovex.dxs.view.mainytmb.main;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telvovex.dxs.R;
import com.telvovex.dxs.application.MyApplication;
import com.telvovex.dxs.base.BaseActivity;
import com.telvovex.dxs.custom.LoadingDialog;
import com.telvovex.dxs.custom.MyToast;
import com.telvovex.dxs.entity.DeviceDetails;
import com.telvovex.dxs.entity.HttpResult;
import com.telvovex.dxs.parse.DeviceInfoParse;
import com.telvovex.dxs.util.DensityUtil;
import com.telvovex.dxs.util.HttpUtil;
import com.telvovex.dxs.util.Md5Utils;

import org.json.JSONObject;

/**
 * 设备信息activity
 */
public class DeviceInfoActivity extends BaseActivity{

	/**
	 * Shared by every task run; its requests are cancelled in onPause and onDestroy.
	 */
	private HttpUtil http;
	private LoadingDialog load;

	/**
	 * Filled by the type-0 result. Of these fields, only the name and guardian number are ever
	 * enabled for editing.
	 */
	private EditText device_name_content;
	private EditText device_type_content;
	private EditText device_kaitong_time_content;
	private EditText device_daoqi_time_content;
	private EditText device_is_open_imeiLogin;
	private EditText device_jianhuren_number_content;
	private EditText device_liuliangka_content;
	private EditText device_2dian4g;
	private EditText device_13dian56m;
	private EditText device_imei_content;
	private EditText device_soft_content;
	
	private TextView tv_edit;
	private TextView tv_save;
	
	/**
	 * Stays null if the intent has no extras, in which case the request URL contains the text
	 * "null".
	 */
	private String terId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_msg);
		http = new HttpUtil(getApplicationContext());
		Intent intent = getIntent();
		// getStringExtra is only called when an extras bundle exists.
		if(intent!=null && intent.getExtras()!=null){
			terId = intent.getStringExtra("terId");
		}
		initView();
		initListen();
		new MyAsyncTask(0, terId).execute();
	}

	private void initView() {
		RelativeLayout rl_head = (RelativeLayout) findViewById(R.id.head);
		// Before KitKat the header is forced to 48dp; the cast requires a LinearLayout parent.
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.KITKAT){
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) rl_head.getLayoutParams();
			lp.height = DensityUtil.dip2px(this, 48);
			rl_head.setLayoutParams(lp);
		}
		tv_edit = (TextView) findViewById(R.id.tv_edit);
		tv_save = (TextView) findViewById(R.id.tv_save);
		// Both buttons start hidden, and only each other's click handlers change their visibility.
		tv_edit.setVisibility(View.GONE);
		tv_save.setVisibility(View.GONE);
		
		device_name_content = (EditText) findViewById(R.id.device_name_content);
		device_jianhuren_number_content = (EditText) findViewById(R.id.device_jianhuren_number_content);
		device_imei_content = (EditText) findViewById(R.id.device_imei_content);
		device_type_content = (EditText) findViewById(R.id.device_type_content);
		device_soft_content = (EditText) findViewById(R.id.device_basesoft_content);
		device_kaitong_time_content = (EditText) findViewById(R.id.device_kaitong_time_content);
		device_daoqi_time_content = (EditText) findViewById(R.id.device_daoqi_time_content);
		device_liuliangka_content = (EditText) findViewById(R.id.device_liuliangka_content);
		device_is_open_imeiLogin = (EditText) findViewById(R.id.device_is_open_imeiLogin);
		device_2dian4g = (EditText) findViewById(R.id.device_2dian4g);
		device_13dian56m = (EditText) findViewById(R.id.device_13dian56m);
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
		
		// Switches to edit mode by showing save and enabling the two editable fields.
		tv_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tv_edit.setVisibility(View.GONE);
				tv_save.setVisibility(View.VISIBLE);
				
				device_name_content.setEnabled(true);
				device_name_content.setFocusable(true);
				device_name_content.setFocusableInTouchMode(true);
				device_name_content.requestFocus();
				device_name_content.requestFocusFromTouch();
				// Moving the selection to the text length puts the cursor after the last character
				// of the name.
				device_name_content.setSelection(device_name_content.getText().toString().length());
				
				device_jianhuren_number_content.setEnabled(true);
				// The guardian number becomes editable on touch, but focus stays on the name.
				device_jianhuren_number_content.setFocusableInTouchMode(true);
			}
		});
		
		tv_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The fields are disabled again before the type-1 task reads their text.
				tv_save.setVisibility(View.GONE);
				tv_edit.setVisibility(View.VISIBLE);
				
				device_name_content.setEnabled(false);
				device_jianhuren_number_content.setEnabled(false);
				
				// 修改设备信息
				new MyAsyncTask(1).execute();
			}
		});
	}

	@Override
	protected void onPause() {
		// Null-checked here; onDestroy relies on onCreate having created http.
		if (http != null) {
			http.cancleHttpRequest();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		http.cancleHttpRequest();
		super.onDestroy();
	}
	
	/**
	 * 获取设备信息异步任务
	 */
	class MyAsyncTask extends AsyncTask<String, String, Object> {
		
		// 发送请求的类型
		int type;
		// 设备id
		String terId;
		/**
		 * Used for the update, which takes its device id from MyApplication.terId, so this task's
		 * terId stays null.
		 */
		public MyAsyncTask(int type) {
			this.type = type;
		}
		public MyAsyncTask(int type, String terId) {
			this.type = type;
			this.terId = terId;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(load == null){
				load = new LoadingDialog(DeviceInfoActivity.this);
			}
			load.show();
		}

		@Override
		protected Object doInBackground(String... params) {
			try {
				if (type == 0) {
					// 获取设备信息
					String json = http.executeVolley("get", 
							"ter/GetDetail?id="+terId+"&key=YOUR_API_KEY",
							null);
					// A null parse result falls through to return null.
					Object object = DeviceInfoParse.parseDeviceInfo(json);
					if(object!=null){
						return object;
					}
				} else if (type == 1) {
					// 修改设备信息
					JSONObject params_json = new JSONObject();
					params_json.put("account", MyApplication.userName);
					params_json.put("password", Md5Utils.encode(MyApplication.passWord));
					params_json.put("TerId", MyApplication.terId);
					params_json.put("TerName", device_name_content.getText().toString());
					params_json.put("MainMobile", device_jianhuren_number_content.getText().toString());
					
					String json = http.executeVolley("post", "ter/put", params_json);
					
					// gson解析
					Gson gson = new Gson(); 
					// Gson maps the response onto HttpResult, whose success flag and message are
					// read in onPostExecute.
					HttpResult httpResult = gson.fromJson(json,HttpResult.class);
					return httpResult;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			// Dismissed before handling the result, so the dialog closes even when the task
			// failed.
			load.dismiss();
			try {
				if (type == 0) {
					// 显示设备信息数据
					DeviceDetails deviceDetails = (DeviceDetails) result;
					device_name_content.setText(deviceDetails.getTerName());
					device_imei_content.setText(deviceDetails.getImeiNo());
					device_type_content.setText(deviceDetails.getTerTypeId());
					device_kaitong_time_content.setText(deviceDetails.getRegDt());
					device_daoqi_time_content.setText(deviceDetails.getExpirationDt());
					device_jianhuren_number_content.setText(deviceDetails.getGuardianNo());
					device_liuliangka_content.setText(deviceDetails.getSimNo());
					device_is_open_imeiLogin.setText(deviceDetails.getIsOpenImei());
					device_2dian4g.setText(deviceDetails.getTag_24());
					device_13dian56m.setText(deviceDetails.getTag1356());
					device_soft_content.setText(deviceDetails.getBaseSoftVersion());
				} else if (type == 1) {
					// 修改结果
					HttpResult httpResult = (HttpResult) result;
					// A null update result throws here too: the disconnect toast appears and the
					// reload below is skipped.
					if (httpResult.getIsSuccess()) {
						MyToast.makeText(getResources().getString(R.string.success));
					} else {
						MyToast.makeText(httpResult.getMsg());
					}
					// 修改后重新获取信息
					new MyAsyncTask(0, DeviceInfoActivity.this.terId).execute();
				}
			} catch (Exception ex) {
				// Any exception in either branch shows the same disconnect message.
				MyToast.makeText(getResources().getString(R.string.disconnectnet));
			}
		}
	}
}
