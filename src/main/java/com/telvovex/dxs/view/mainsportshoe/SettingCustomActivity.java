/*
 * Lets the user choose an end time for a timed mode order, then sends that order to the server.
 * The order code comes in the "orderCode" extra. The start time is the current minute and the end
 * time comes from a picker. On the button tap the span is converted to minutes for FLY_MODE or to
 * seconds for anything else, and MyAsTask posts it. On success the task opens DialogActivity with
 * the span in hours and minutes and closes this screen. The task creates mhttp lazily, and
 * onDestroy cancels its request.
 */
package com.telvovex.dxs.view.mainsportshoe;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telvovex.dxs.R;
import com.telvovex.dxs.application.MyApplication;
import com.telvovex.dxs.base.BaseActivity;
import com.telvovex.dxs.custom.DialogActivity;
import com.telvovex.dxs.custom.LoadingDialog;
import com.telvovex.dxs.custom.MyToast;
import com.telvovex.dxs.entity.OrderResult;
import com.telvovex.dxs.util.DateTimePickDialogUtil;
import com.telvovex.dxs.util.HttpUtil;
import com.telvovex.dxs.util.Md5Utils;
import com.telvovex.dxs.util.NetworkUtil;
import com.telvovex.dxs.util.SPUtils;
import com.telvovex.dxs.util.Tools;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下达飞行模式和睡眠模式
 */
public class SettingCustomActivity extends BaseActivity {

	private HttpUtil mhttp;
	private TextView tv_startTime;
	private TextView tv_endTime;
	private Button btn;
	private String code;
	/**
	 * Both codes are sent as orderCode; the button sends FLY_MODE only when it was the incoming
	 * code, and SLEEP_MODE for any other code.
	 */
	private static final String FLY_MODE="VK1081";
	private static final String SLEEP_MODE="VK1126";
	/**
	 * Start time text in yyyy-MM-dd HH:mm, also handed to the end-time picker as its starting
	 * value.
	 */
	private String timeStr;
	private TextView tv_fly;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_leave_add);
		Intent i = getIntent();
		if(i!=null&&i.getExtras()!=null){
			 code = i.getStringExtra("orderCode");
		}
		// initView must run before initData, because initData writes into tv_startTime, which
		// initView looks up.
		initView();
		initData();
		initListener();
		
	}
	private void initData() {
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		// Minute precision, so the start is the current minute and the span below is always a
		// whole number of minutes.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		timeStr = formatter.format(curDate);
		tv_startTime.setText(timeStr);
		
	}
	private void initView() {
		tv_fly  = (TextView)findViewById(R.id.tv_fly);
		tv_startTime = (TextView)findViewById(R.id.leave_start_time);
		tv_endTime = (TextView)findViewById(R.id.leave_end_time);
		((TextView)findViewById(R.id.tv_title)).setText("时间设置");
		btn = (Button)findViewById(R.id.leave_button_add);
		// In sleep mode tv_fly is hidden; every other code keeps it visible.
		if(code.equals(SLEEP_MODE)){
			tv_fly.setVisibility(View.GONE);
		}
		
	}
	
	
	private void initListener() {
		// 返回键
		findViewById(R.id.iconfont_user).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				finish();
			}
		});
		
		tv_endTime.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				DateTimePickDialogUtil dateTimePicKDialog = new
						DateTimePickDialogUtil(SettingCustomActivity.this, timeStr,true);
				dateTimePicKDialog.dateTimePicKDialogForLeave(tv_endTime);
			}
		});
		

		btn.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				long time = 0;
				// Tools.isFastClick filters rapid repeated taps so one press sends at most one
				// order.
				if (!Tools.isFastClick()) {
					String startTime = tv_startTime.getText().toString();
					String endTime = tv_endTime.getText().toString();
					if (startTime.isEmpty()) {
						MyToast.makeText("开始时间不能为空");
					} else if (endTime.isEmpty()) {
						MyToast.makeText(R.string.endtime_not_none);
					} else {
						// The end time is saved under "TIME_FLY" for both modes, before the
						// start/end comparison.
						SPUtils.putString(SettingCustomActivity.this, "TIME_FLY", endTime);
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
						try {
							Date start = sdf.parse(startTime);
							Date end = sdf.parse(endTime);
							if (start.getTime() >= end.getTime()) { // 开始时间不早于结束时间
								MyToast.makeText(R.string.starttime_not_greater_endtime);
								return;
							} else {
								// Example: 10:00 to 11:30 gives 5,400,000 ms.
								time = end.getTime() - start.getTime();//时间差
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						if(code.equals(FLY_MODE)){
							// Minutes for flight mode: 5,400,000 / 60000 = "90".
							MyAsTask mt = new MyAsTask(FLY_MODE,String.valueOf(time/60000));
							mt.execute();

						}else{
							// Seconds for sleep mode: 5,400,000 / 1000 = "5400"; onPostExecute
							// divides it back to minutes.
							MyAsTask mt = new MyAsTask(SLEEP_MODE,String.valueOf(time/1000));
							mt.execute();
						}
					}
				}
			}
		});
		
	}

	@Override protected void onDestroy() { super.onDestroy();
		// Cancels any request still in flight, since the task may outlive this screen.
		if (mhttp != null) mhttp.cancleHttpRequest();
	}
	
	/**
	 * Shows a loading dialog from the constructor, posts the order, then, if the server accepts it,
	 * opens DialogActivity with the duration in words and closes this screen.
	 */
	private class MyAsTask extends AsyncTask<String, String, String> {
		private LoadingDialog mDialog = null;
		private String mUrl ; 
		private String orderCode;
		private String orderValue;

		/**
		 * Runs on the UI thread before execute(), so the loading dialog is already showing when
		 * the request starts.
		 */
		public MyAsTask(String orderCode,String LevalTime) {
			this.orderCode = orderCode;
			this.orderValue = LevalTime;
			NetworkUtil mNetworkUtil = new NetworkUtil();
			mNetworkUtil.checkNetworkState(SettingCustomActivity.this);

			if (mDialog == null) 
				mDialog = new LoadingDialog(SettingCustomActivity.this);
			if (mhttp == null) 
				mhttp = new HttpUtil(getApplicationContext());
			mDialog.show();
		}

		@Override protected String doInBackground(String... params) {

			JSONObject model = new JSONObject();
			try {
				model.put("terId", MyApplication.terId);
				model.put("orderCode", orderCode);
				model.put("orderValue", orderValue);
				model.put("account", MyApplication.userName);
				model.put("password", Md5Utils.encode(MyApplication.passWord));
			} catch (JSONException e2) {
				e2.printStackTrace();
			}
			// Codes "1072", "VK1081" and "1087" use the postspec endpoint; all others use post.
			if(orderCode.equals("1072")||orderCode.equals("VK1081")||orderCode.equals("1087")){
				mUrl =  "sendorder/postspec";//增强型接口
			}else{
				mUrl = "sendorder/post";//普通接口		
			}
			String result = null;
			try {
				result = mhttp.executeVolley("post",mUrl, model);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override protected void onPostExecute(String result) {
			mDialog.dismiss();
			// A missing reply or the literal text "null" is both reported as a lost connection.
			if (result == null || result.equals("null"))  {
				MyToast.makeText(getResources().getString(R.string.disconnectnet));
			} else {
				Gson gson = new Gson();
				// A refusal (or an order only cached for an offline device) shows the server's
				// message and keeps the screen open; only a success opens the dialog.
				OrderResult leResult = gson.fromJson(result, OrderResult.class);
				if (!leResult.IsSuccess) {
					MyToast.makeText(leResult.Msg);
					return;
				}
				Intent i = new Intent(SettingCustomActivity.this,DialogActivity.class);
				int time = 0;
				if(orderCode.equals(FLY_MODE)){
					// Flight mode already carries minutes, while sleep mode carries seconds, so
					// its value is divided by 60.
					time = Integer.parseInt(orderValue);
					i.putExtra("mode", FLY_MODE);
				}else{
					time = Integer.parseInt(orderValue)/60;
					i.putExtra("mode", SLEEP_MODE)	;
				}
				// Example: 90 minutes gives "1小时30分钟", 60 gives "1小时", 30 gives "30分钟", and 0
				// gives an empty string.
				String endTime = (time / 60 == 0 ? "" : time / 60 + "小时")
						+ (time % 60 == 0 ? "" : time % 60 + "分钟");
				i.putExtra("time", endTime);
				startActivity(i);
				finish();
			}
			
		}
	}
	
}
