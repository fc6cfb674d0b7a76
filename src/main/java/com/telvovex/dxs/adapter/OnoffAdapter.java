/*
 * Binds a list of DeviceOrder switch rows. Each row shows a description and a checkbox whose state
 * comes from the order's values, or, for code VK1078, from the int stored under "BLUETOOTH_A" in
 * SPUtils. Tapping a VK1078 checkbox runs MyAsyncTask, which posts the new 0/1 value to
 * "sendorder/post". On success the task writes that value back under "BLUETOOTH_A". When switching
 * on, it then shows a one-time risk dialog or asks the system to enable Bluetooth. Other codes set
 * NewValue and hand the checkbox to DeviceOrderBiz.addRequestListener. All tasks share the
 * mHttpUtil field, which is created by the first task.
 */
package com.telvovex.dxs.adapter;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telvovex.dxs.R;
import com.telvovex.dxs.application.MyApplication;
import com.telvovex.dxs.base.MyBaseAdapter;
import com.telvovex.dxs.biz.DeviceOrderBiz;
import com.telvovex.dxs.custom.BindingCustomDialog;
import com.telvovex.dxs.custom.MyToast;
import com.telvovex.dxs.custom.PinMinLoadingDialog;
import com.telvovex.dxs.entity.DeviceOrder;
import com.telvovex.dxs.entity.OrderResult;
import com.telvovex.dxs.util.HttpUtil;
import com.telvovex.dxs.util.Md5Utils;
import com.telvovex.dxs.util.NetworkUtil;
import com.telvovex.dxs.util.SPUtils;
import com.telvovex.dxs.view.login.LoginActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OnoffAdapter extends MyBaseAdapter<DeviceOrder> {

	/**
	 * Request code passed to startActivityForResult when asking the system to turn Bluetooth on;
	 * the hosting Activity's onActivityResult sees this same value.
	 */
	public static final int REQUEST_ENABLE_BT = 1001;
	private Context mContext;
	/**
	 * The constructor replaces this empty list with the caller's list itself, so later changes to
	 * that list appear after the adapter is refreshed.
	 */
	private List<DeviceOrder> mDatas = new ArrayList<DeviceOrder>();
	/**
	 * Re-read from "BLUETOOTH_A" on every getView, so rows show the state last confirmed by a
	 * successful VK1078 request.
	 */
	private int blueTooth;
	private PinMinLoadingDialog pinMinDialog;
	/**
	 * 网络请求工具类
	 */
	private HttpUtil mHttpUtil;
	/**
	 * Checked after the server accepts switching on, to decide whether to prompt the user to
	 * enable phone Bluetooth.
	 */
	BluetoothAdapter blueAdapter = BluetoothAdapter.getDefaultAdapter();

	/**
	 * The context must be an Activity, because click handling casts it to Activity for dialogs,
	 * finish() and startActivityForResult.
	 */
	public OnoffAdapter(Context context, ArrayList<DeviceOrder> mDatas) {
		this.mContext = context;
		this.mDatas = mDatas;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		blueTooth = SPUtils.getInt(mContext, "BLUETOOTH_A", 0);

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_onoff, null);
			holder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
			holder.cb_onoff = (CheckBox) convertView.findViewById(R.id.cb_onoff);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 获取当前position对应的数据
		final DeviceOrder order = mDatas.get(position);

		holder.tv_desc.setText(order.Description);

		boolean flag = false;

		// VK1078 ignores OrderValue and DefaultValue and takes its checked state only from the
		// locally stored flag.
		if (order.OrderCode.equals("VK1078")) {
			if (blueTooth == 1) {
				flag = true;
			}
		} else {
			// OrderValue "1" means checked. A null, empty or literal "null" OrderValue falls back
			// to DefaultValue "1". Any other value, such as "0", stays unchecked. For example,
			// OrderValue "" with DefaultValue "1" gives checked.
			if ("1".equals(order.OrderValue)) {
				flag = true;
			} else if (order.OrderValue == null || order.OrderValue.equals("") || order.OrderValue.equals("null")) {
				if (order.DefaultValue.equals("1")) {
					flag = true;
				}
			}
		}

		holder.cb_onoff.setChecked(flag);

		
		// Final copy so the anonymous click listener can reach this row's views.
		final ViewHolder hold = holder;
		
		// The listener is set again on every bind, so a recycled row acts on the order it
		// currently shows, not the one it was created for.
		holder.cb_onoff.setOnClickListener(new OnClickListener() {
			
			

			@Override
			public void onClick(View v) {
				
				if (order.OrderCode.equals("VK1078")) {
					// By the time onClick runs, the checkbox has already toggled, so checked means
					// a request to switch on (value 1).
					if (hold.cb_onoff.isChecked()) {
						new MyAsyncTask(1, true).execute();
					} else {
						new MyAsyncTask(0, true).execute();
					}

				} else {

					if (hold.cb_onoff.isChecked()) {
						
						// Matches the displayed text against the SMS-alarm label. The warning
						// dialog appears only while "MSG_REMIND" is true, which is the default,
						// and its button just closes it.
						if(hold.tv_desc.getText().equals("短信报警")){
							String remindText = mContext.getResources().getString(R.string.msg_remind_text);
							boolean msg_remind = SPUtils.getBoolean(mContext, "MSG_REMIND", true);
							if (msg_remind) {
								BindingCustomDialog dialog = new BindingCustomDialog((Activity) mContext, new OnClickListener() {
									@Override
									public void onClick(View v) {
										BindingCustomDialog.CanleDialog();
									}
								}, remindText, "MSG_REMIND", "风险提示");
							}
						}
						
						// The requested value goes into NewValue; OrderValue is left unchanged
						// here.
						order.NewValue = "1";
					} else {
						order.NewValue = "0";
					}

					// 代表点了之后有回调函数
					new DeviceOrderBiz(mContext).addRequestListener(hold.cb_onoff, order, hold.tv_desc.getText().toString(), 100);
				}
			}
		});

		return convertView;
	}

	private class ViewHolder {
		TextView tv_desc;
		CheckBox cb_onoff;
	}

	/**
	 * One task instance per click, since an AsyncTask can execute only once; blueswitch becomes
	 * the orderValue sent.
	 */
	public class MyAsyncTask extends AsyncTask<String, String, Object> {
		private PinMinLoadingDialog pinMinDialog;
		private int blueswitch;
		private boolean isshowing;

		/**
		 * This constructor leaves isshowing false, so no loading dialog is shown.
		 */
		public MyAsyncTask(int blueswitch) {
			this.blueswitch = blueswitch;
		}

		public MyAsyncTask(int blueswitch, boolean isshowing) {
			this.isshowing = isshowing;
			this.blueswitch = blueswitch;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// 检查网络
			NetworkUtil mNetworkUtil = new NetworkUtil();
			mNetworkUtil.checkNetworkState(mContext);
			// 服务端请求数据工具类
			if (mHttpUtil == null) {
				// Built with the application context and kept in the adapter field, so later tasks
				// reuse it.
				mHttpUtil = new HttpUtil(mContext.getApplicationContext());
			}

			// 显示等待动画
			if (pinMinDialog == null) {
				// Created for each task, because onPostExecute dismisses the dialog and nulls this
				// field.
				pinMinDialog = new PinMinLoadingDialog(mContext, mContext.getResources().getString(R.string.WanMinLoadingDialog));
				pinMinDialog.setCanceledOnTouchOutside(false);
			}

			if (isshowing) {
				pinMinDialog.show();
			}
		}

		// 后台处理
		@Override
		protected Object doInBackground(String... params) {
			// Stays null if anything throws; onPostExecute reports null as a network disconnect.
			Object result = null;
			try {
				JSONObject model = new JSONObject();
				// 未登录时跳转到登录界面
				if (MyApplication.userName.isEmpty() || MyApplication.userName.equals("null")) {
					// Opens the login screen and finishes the current Activity when userName is
					// empty or the literal "null".
					Intent intent = new Intent(mContext, LoginActivity.class);
					mContext.startActivity(intent);
					((Activity) mContext).finish();
				}
				// 封装model
				try {
					model.put("terId", MyApplication.terId);
					model.put("orderCode", "VK1078");
					model.put("orderValue", String.valueOf(blueswitch));

					model.put("account", MyApplication.userName);
					// The password is sent as Md5Utils.encode of the stored value.
					model.put("password", Md5Utils.encode(MyApplication.passWord));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// 传递model参数，请求服务器并得到响应对象
				result = mHttpUtil.executeVolley("post", "sendorder/post", model);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		// 后台运行的结果传递到onPostExecute()中
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			try {
				if (result == null) {
					MyToast.makeText(mContext.getResources().getString(R.string.disconnectnet));
				} else {
					// The result is cast to a String. A failed cast or bad JSON is caught below
					// and only logged, and the loading dialog is still dismissed.
					String resultStr = (String) result;
					// Json的解析类对象
					Gson gson = new Gson();
					// 将Json字符串转换为指定的类型对象
					OrderResult registerResult = gson.fromJson(resultStr, OrderResult.class);
					// Branches on the value that was requested, not on anything in the response.
					if (blueswitch == 0) {
						if (registerResult.IsSuccess) {
							// 关闭手机蓝牙，变更数据.
							MyToast.makeText(mContext.getResources().getString(R.string.bluetooth_is_stop));

							// Persists the new state; getView reads it on the next refresh.
							SPUtils.putInt(mContext, "BLUETOOTH_A", 0);
						} else {
							String msg = registerResult.Msg;

							// A failure toast appears only when Msg contains the "offline" text;
							// other failures show nothing.
							if (msg.contains("离线")) {

								MyToast.makeText(msg);
							}
						}

					} else {
						// 开启手机蓝牙，变更数据。
						if (registerResult.IsSuccess) {

							MyToast.makeText(mContext.getResources().getString(R.string.bluetooth_is_start));
							SPUtils.putInt(mContext, "BLUETOOTH_A", 1);

							// "BULETOOTH_REMIND" defaults to true, so the first successful
							// switch-on shows the risk dialog. Its button clears the flag and
							// opens Bluetooth settings. Later successes skip the dialog and prompt
							// only if phone Bluetooth is off.
							boolean isShow = SPUtils.getBoolean(mContext, "BULETOOTH_REMIND", true);
							if (isShow) {
								showDialog();
							} else {
								if (!blueAdapter.isEnabled()) {
									
									MyToast.makeText("手机蓝牙目前处于关闭状态...");
									// The system enable prompt; its result returns to the Activity
									// with REQUEST_ENABLE_BT.
									Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
									((Activity) mContext).startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
								}
							}
						} else {

							String msg = registerResult.Msg;

							if (msg.contains("离线")) {

								MyToast.makeText(msg);
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Runs after every outcome, including caught exceptions, so the loading dialog never
			// stays on screen.
			if (pinMinDialog != null) {
				pinMinDialog.dismiss();
				pinMinDialog = null;
			}
		}
	}

	/**
	 * 风险提示警告框
	 */
	private void showDialog() {
		// Re-checks the flag at the moment the dialog would be built.
		boolean buletooth = SPUtils.getBoolean(mContext, "BULETOOTH_REMIND", true);
		if (buletooth) {
			String remindText = mContext.getResources().getString(R.string.msg_buletooth_remind_text);
			BindingCustomDialog dialog = new BindingCustomDialog((Activity) mContext, new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The flag is cleared before opening settings, so the dialog shows at most
					// once after being confirmed.
					SPUtils.putBoolean(mContext, "BULETOOTH_REMIND", false);
					BindingCustomDialog.CanleDialog();
					openSetting();
				}
			}, remindText, "BULETOOTH_REMIND", true);
		}
	}

	/**
	 * 进入手机设置界面
	 */
	private void openSetting() {
		Intent intent = new Intent();
		intent.setAction("android.settings.BLUETOOTH_SETTINGS");
		// NEW_TASK lets the settings screen start from whatever context the adapter holds.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// If no activity handles the settings action, the error is only logged.
		try {
			mContext.startActivity(intent);
		} catch (ActivityNotFoundException ex) {
			ex.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
