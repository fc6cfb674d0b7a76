/*
 * Binds a device during registration: the user types or scans an IMEI, enters the device password,
 * and Next runs two chained network calls. ImeiAsyncTask asks the server whether the IMEI is
 * valid. Only when the parsed OrderResult reports success does its onPostExecute start
 * BindAsyncTask, which sends the user id, IMEI and password to the bind endpoint. Text watchers on
 * both fields enable Next only while neither field is empty, and the scan button fills the IMEI
 * field from CaptureActivity's result. A successful bind finishes the host activity, as do the
 * back and skip buttons.
 */
package com.telvovex.dxs.view.register.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zalvotec.zxing.zxing.CaptureActivity;
import com.telvovex.dxs.R;
import com.telvovex.dxs.application.MyApplication;
import com.telvovex.dxs.custom.MyToast;
import com.telvovex.dxs.entity.OrderResult;
import com.telvovex.dxs.util.DensityUtil;
import com.telvovex.dxs.util.HttpUtil;
import com.telvovex.dxs.util.SPUtils;
import com.telvovex.dxs.util.Tools;

import java.net.URLEncoder;

public class RegistTwoDimensionCodeFragment extends Fragment {
	private View view;
	private Button nextBu;
	private Button btn_scan_input;

	/**
	 * Starts empty; BindAsyncTask's constructors fall back to MyApplication.userId when the id is
	 * empty.
	 */
	public String userId = "";
	public String account = "";
	HttpUtil mhttp;

	private EditText regist_enter_imei;
	/**
	 * Both watchers and the Next click refresh this and mIMEI_password from the fields.
	 * ImeiAsyncTask reads mIMEI_password when it starts the bind, so the bind uses the password as
	 * of the last such refresh.
	 */
	private String mIMEI_value;
	private String mIMEI_password;
	private EditText regist_enter_device_password;
	/**
	 * Set to true once an IMEI check succeeds and never cleared in this class.
	 */
	private boolean isSuccess;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			 Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_two_dimension_code, null);
		// Created once per view creation from the application context, and shared by both async
		// tasks.
		mhttp = new HttpUtil(getActivity().getApplicationContext());
		initView();
		initListen();
		setButtonEnable();
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	private void setButtonEnable() {
		nextBu.setEnabled(false);
		nextBu.setBackgroundResource(R.drawable.login_loginbtn_press);
	}

	private void setButtonAbled() {
		nextBu.setBackgroundResource(R.drawable.button_shape);
		nextBu.setEnabled(true);
	}

	private void initView() {
		// 如果版本小于4.4
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			// 获取到头部
			RelativeLayout rl_head = (RelativeLayout) view
					.findViewById(R.id.head);
			// 从rl_head中获取到来自他的父类的布局属性
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) rl_head.getLayoutParams();
			lp.height = DensityUtil.dip2px(getActivity(), 48);
			// 重新设置布局参数
			rl_head.setLayoutParams(lp);

		}

		nextBu = (Button) view.findViewById(R.id.next_bu);
		btn_scan_input = (Button) view.findViewById(R.id.btn_scan_input);
		regist_enter_imei = (EditText) view.findViewById(R.id.regist_enter_imei);
		view.findViewById(R.id.tv_clear).setVisibility(View.GONE);
		((TextView) view.findViewById(R.id.tv_title)).setText(R.string.bind_device_imei);
		view.findViewById(R.id.tv_return).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});

		regist_enter_device_password = (EditText) view.findViewById(R.id.regist_enter_device_password);
	}

	private void initListen() {
		// 扫码
		btn_scan_input.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), CaptureActivity.class);
				// Request code 102 is the value onActivityResult checks to recognise the scan
				// result.
				startActivityForResult(intent, 102);
			}
		});
		
		// This watcher and the IMEI watcher run the same check, so the button state follows
		// whichever field changed last. Each one rereads both fields.
		regist_enter_device_password.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				mIMEI_value = regist_enter_imei.getText().toString();
				mIMEI_password = regist_enter_device_password.getText().toString();
		    	   if (!mIMEI_password.isEmpty()&& !mIMEI_value.isEmpty()) {
		    		   setButtonAbled();
					}else{
						setButtonEnable();
					}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		

		regist_enter_imei.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				mIMEI_value = regist_enter_imei.getText().toString();
				mIMEI_password = regist_enter_device_password.getText().toString();
		    	   if (!mIMEI_password.isEmpty()&& !mIMEI_value.isEmpty()) {
		    		   setButtonAbled();
					}else{
						setButtonEnable();
					}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		nextBu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!Tools.isFastClick()) {
					mIMEI_value = regist_enter_imei.getText().toString();
					mIMEI_password = regist_enter_device_password.getText()
							.toString();
					// The IMEI must be exactly 15 characters. Because this check comes first, an
					// empty IMEI gets the length message. The password check also runs before any
					// network call.
					if (regist_enter_imei.getText().toString().length() != 15) {
						setToast(getResources().getString(
								R.string.imei_length_error_text));
						return;
					} else if (TextUtils.isEmpty(mIMEI_password)) {
						setToast(getResources().getString(
								R.string.lengthno));
						return;
					}
					 if (TextUtils.isEmpty(mIMEI_value)) {
						setToast(getResources().getString(
								R.string.imei_not_null));
						return;
					} else {
						// Only the IMEI is passed; the password reaches the bind step through
						// mIMEI_password.
						new ImeiAsyncTask(mIMEI_value).execute();

					}
					
				}
			}
		});

		// 跳过
		view.findViewById(R.id.btn_jump).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
	}

	// 校验IMEI号
	class ImeiAsyncTask extends AsyncTask<String, String, Object> {
		private String imei;

		public ImeiAsyncTask(String str) {
			this.imei = str;
		}

		/**
		 * Returns the raw response text, or null if encoding or the request throws; onPostExecute
		 * treats null as a network failure.
		 */
		protected String doInBackground(String... params) {
			String str = null;
			try {
				// The IMEI is percent-encoded as UTF-8, so characters from a scanned code cannot
				// break the query string.
				String url = "uc/getimeiisvalid?imei=" + URLEncoder.encode(imei, "UTF-8")
						+ "&key=YOUR_API_KEY";
				str = mhttp.executeVolley("get", url, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return str;
		}

		@Override
		protected void onPostExecute(Object result) {

			try {
				if (result == null) {
					MyToast.makeText(getResources().getString(
							R.string.disconnectnet));
				} else {
					Gson gson = new Gson();
					String obj = (String) result;
					OrderResult imeiRes = gson.fromJson(obj,
							OrderResult.class);
					// When IsSuccess is false the server's Msg is shown. A parse failure, or a
					// null result from Gson on empty input, ends in the catch and is only logged.
					if (!imeiRes.IsSuccess) {
						setToast(imeiRes.Msg);
					} else {
						isSuccess = true;
						if (isSuccess) {
							// The bind uses the IMEI that was just validated, together with the
							// password as last read from its field.
							BindAsyncTask mBindAsyncTask = new BindAsyncTask(
									userId, imei, mIMEI_password);
							mBindAsyncTask.execute();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 扫码返回的
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 together with request 102 is handled. The text in the SCAN_CODE_VALUE
		// extra replaces the IMEI field, which also fires that field's watcher.
		if (resultCode == 1 && requestCode == 102) {
			String result = data.getStringExtra("SCAN_CODE_VALUE");
			regist_enter_imei.setText(result);
		}
	}

	class BindAsyncTask extends AsyncTask<String, String, Object> {
		private String imei;
		private String userId;
		private String password;

		public BindAsyncTask(String userId, String imei, String password) {
			// An empty userId is replaced by MyApplication.userId; a null one would throw at
			// isEmpty.
			this.userId = userId.isEmpty() ? MyApplication.userId : userId;
			this.imei = imei;
			this.password = password;
		}

		/**
		 * The account argument is ignored; otherwise this matches the three-argument constructor.
		 */
		public BindAsyncTask(String userId, String account, String imei,
				String password) {
			this.userId = userId.isEmpty() ? MyApplication.userId : userId;
			this.imei = imei;
			this.password = password;
		}

		protected Object doInBackground(String... params) {
			String str = null;
			try {
				// User id, IMEI and password are each URL-encoded as UTF-8 before being joined
				// into the query string.
				String url = "uc/getbind?userId=" + URLEncoder.encode(userId, "UTF-8")
						+ "&imei=" + URLEncoder.encode(imei, "UTF-8")
						+ "&password=" + URLEncoder.encode(password, "UTF-8")
						+ "&key=YOUR_API_KEY";
				str = mhttp.executeVolley("get", url, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return str;
		}

		@Override
		protected void onPostExecute(Object result) {

			try {
				if (result == null) {
					MyToast.makeText(getResources().getString(
							R.string.disconnectnet));
				} else {
					Gson gson = new Gson();
					String obj = (String) result;
					OrderResult bindRes = gson.fromJson(obj,
							OrderResult.class);
					if (bindRes.IsSuccess) {
						Intent intent=getActivity().getIntent();
						// BIND_SUCCESS is stored only when the starting intent has extras with
						// "bound" true, so the device list below reloads; in every case the activity
						// finishes on success.
						if (intent!=null&&intent.getExtras()!=null) {
						boolean flag=intent.getBooleanExtra("bound", false);
						if (flag) {
							SPUtils.putBoolean(getActivity(), "BIND_SUCCESS", true);
						}
						}
						// The activity is finished before the success toast is requested.
						getActivity().finish();
						MyToast.makeText("绑定成功");
						
					} else {
						setToast(bindRes.Msg);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void setToast(String text) {
		Toast toast = Toast.makeText(getActivity(), text, Toast.LENGTH_LONG);
		// Centres the toast and shifts it 300 pixels upward. Validation and server messages use
		// this, while network failures go through MyToast.
		toast.setGravity(Gravity.CENTER, 0, -300);
		toast.show();

	}

}
