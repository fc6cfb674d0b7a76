/*
 * Drives a password reset: the user enters a phone number, requests an SMS code, then enters the
 * code and a new password twice. Get code starts a countdown and a PhoneAsyncTask in send mode.
 * Next checks that both passwords match and have a valid format, then runs PhoneAsyncTask in
 * verify mode, and a successful verification starts ResetAsyncTask. Both task types share the
 * lazily created mhttp and read activity fields (register_num, password) that the click handlers
 * and text watchers keep overwriting. PhoneAsyncTask appends ".send" or ".verification" to the
 * response so onPostExecute can route it.
 */
package com.telvovex.dxs.view.forgetpassword;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.telvovex.dxs.R;
import com.telvovex.dxs.application.MyApplication;
import com.telvovex.dxs.base.BaseActivity;
import com.telvovex.dxs.custom.MyToast;
import com.telvovex.dxs.entity.OrderResult;
import com.telvovex.dxs.util.HttpUtil;
import com.telvovex.dxs.util.NetworkUtil;
import com.telvovex.dxs.util.Tools;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 重置密码页面
 */
public class ResetPasswordActivity extends BaseActivity {

	private Button nextBu; // 下一步按钮
	private Button btn_get_code; // 申请验证码

	private EditText forget_phone_num; // 手机号码
	private String register_num; // 手机号码字符串
	private EditText tv_new_password;// 新密码
	private EditText tv_new_password_too;// 重复输入新密码
	private EditText et_verification;// 验证码
	private TextView tv_title;// 标题
	private String verification; // 验证码
	private TextView mpasswordConfirm;// 密码错误信息提示
	private TextView tv_send_to_phone;// 验证码发送信息提示

	private HttpUtil mhttp;
	private JSONObject mObject;

	private String password; // 第一输入密码
	private String rePassword;// 第二次输入密码

	/**
	 * Looked up by package name in the config properties, with "67" used when no entry exists.
	 */
	private String sysId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password);
		getSysId();
		initView();
		initListener();
		setButtonEnable();
	}

	private void getSysId() {
		String packageName = getPackageName();
		sysId = Tools.getConfigProperties().getProperty(packageName);
		if (sysId == null) {
			sysId = "67";
		}
	}

	/** 下一步按钮不可用 */
	private void setButtonEnable() {
		nextBu.setEnabled(false);
		nextBu.setBackgroundResource(R.drawable.login_loginbtn_press);// 用登录按钮代替
	}

	/** 下一步按钮可用 */
	private void setButtonAbled() {
		nextBu.setBackgroundResource(R.drawable.button_shape);
		nextBu.setEnabled(true);
	}

	private void initView() {
		forget_phone_num = (EditText) findViewById(R.id.forget_phone_num);

		tv_new_password = (EditText) findViewById(R.id.forget_password_num);

		tv_new_password_too = (EditText) findViewById(R.id.forget_password_num_two);

		btn_get_code = (Button) findViewById(R.id.btn_get_code);

		nextBu = (Button) findViewById(R.id.next_bu);

		et_verification = (EditText) findViewById(R.id.et_verification_text);

		mpasswordConfirm = (TextView) findViewById(R.id.tv_password_confirm);

		tv_send_to_phone = (TextView) findViewById(R.id.tv_send_to_phone);

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(R.string.login_reset_password_text);

		// 返回
		findViewById(R.id.tv_return).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						finish();
					}
				});
	}

	/**
	 * 初始化监听事件
	 * */
	private void initListener() {
		// 获取验证码
		btn_get_code.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				register_num = forget_phone_num.getText().toString();
				// Clicks for which Tools.isFastClick returns true are ignored.
				if (!Tools.isFastClick()) {
					// Only the length is checked: exactly 11 characters of any kind, so a 10-digit
					// number is rejected.
					if (register_num.isEmpty() || register_num.length() != 11) {
						MyToast.makeText(R.string.shoujihao_editer_error);
					} else {
						// The button stays disabled and grey until the countdown's onFinish, which
						// blocks a second request during the wait.
						btn_get_code.setClickable(false);
						btn_get_code.setBackgroundColor(Color.GRAY);
						tv_send_to_phone.setVisibility(View.VISIBLE);
						tv_send_to_phone.setText(getResources().getString(
								R.string.yanzheng_send_success)
								+ register_num);
						daoJishiMethod();
					}
				}

			}
		});

		// 密码监听事件
		tv_new_password.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					equalTextValue();
				}
			}
		});

		// 密码监听事件
		tv_new_password_too
				.setOnFocusChangeListener(new OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (!hasFocus) {
							equalTextValue();
						}
					}
				});

		// 重置密码
		nextBu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Tools.isFastClick()) {
					equalTextValue();
					register_num = forget_phone_num.getText().toString();
					verification = et_verification.getText().toString();
					password = tv_new_password.getText().toString();
					rePassword = tv_new_password_too.getText().toString();
					// 验证输入格式
					Pattern p = Pattern.compile("[a-zA-Z0-9.]{6,16}");
					Matcher m = p.matcher(password);

					// Mismatch is checked first, so two different passwords report a mismatch even
					// if their format is also wrong.
					if (!password.equals(rePassword)) {
						MyToast.makeText(R.string.password_not_equal_text);
					} else if (!m.matches()) {
						MyToast.makeText(R.string.login_password_text,
								R.string.format_error_text);
					} else {
						// 校验验证码，通过后重置密码
						new PhoneAsyncTask(register_num,
								sysId, verification).execute();

					}
				}
			}
		});

		et_verification.addTextChangedListener(new MyTextWatcher());

		forget_phone_num.addTextChangedListener(new MyTextWatcher());

		tv_new_password.addTextChangedListener(new MyTextWatcher());

		tv_new_password_too.addTextChangedListener(new MyTextWatcher());
	}

	/**
	 * 验证码到计时并发送请求
	 */
	protected void daoJishiMethod() {
		// 200000 ms with 1000 ms ticks gives about 200 seconds; the label shows the remaining
		// whole seconds, such as "199 s" followed by the send text.
		new CountDownTimer(200000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				btn_get_code.setText(millisUntilFinished / 1000 + " s"
						+ getResources().getString(R.string.send_text));
			}

			@Override
			public void onFinish() {
				btn_get_code.setClickable(true);
				btn_get_code.setText(R.string.yanzhengma_send_text);// 发送验证码

				btn_get_code.setBackgroundResource(R.color.button_light_green);
				tv_send_to_phone.setVisibility(View.GONE);
			}
		}.start();
		// The send request starts right after the timer, and the countdown runs its full length
		// whatever the send result is.
		new PhoneAsyncTask(register_num,
				sysId).execute();

	}

	/**
	 * 密码值判断
	 */
	protected void equalTextValue() {
		String fpassWord = tv_new_password.getText().toString();
		String spassWord = tv_new_password_too.getText().toString();
		if (!TextUtils.isEmpty(fpassWord) && !TextUtils.isEmpty(spassWord)) {
			if (!fpassWord.equals(spassWord)) {
				mpasswordConfirm.setText(getResources().getString(
						R.string.password_not_equal_text));
				mpasswordConfirm.setVisibility(View.VISIBLE);
			} else {
				if (mpasswordConfirm.getVisibility() == View.VISIBLE) {
					mpasswordConfirm.setVisibility(View.GONE);
				}
			}
		} else {
			if (mpasswordConfirm.getVisibility() == View.VISIBLE) {
				mpasswordConfirm.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 向服务器请求或校验手机验证码
	 */
	class PhoneAsyncTask extends AsyncTask<String, String, Object> {
		private String phone;
		private String code;
		private String sysId;

		public PhoneAsyncTask(String phone, String sysId) {
			super();
			this.phone = phone;
			this.sysId = sysId;
		}

		public PhoneAsyncTask(String phone, String sysId, String code) {
			this(phone, sysId);
			this.code = code;
		}

		@Override
		protected void onPreExecute() {
			NetworkUtil mNetworkUtil = new NetworkUtil();
			mNetworkUtil.checkNetworkState(MyApplication.context);

			// Created on the main thread and shared with ResetAsyncTask.
			if (mhttp == null)
				mhttp = new HttpUtil(getApplicationContext());
		}

		@Override
		protected Object doInBackground(String... params) {
			String methodEnd = null;
			try {
				if (code == null) {
					String url = "uc/getphonecode?sysId=" + sysId + "&phone="
							+ phone + "&key=YOUR_API_KEY";
					methodEnd = mhttp.executeVolley("get", url, null);
					// A null response stays null so onPostExecute shows the disconnected message;
					// the tag is added only to real responses.
					if (methodEnd != null) methodEnd += ".send";
				} else {
					String url = "uc/getcodeisvalid?sysId=" + sysId + "&phone="
							+ phone + "&code=" + code
							+ "&key=YOUR_API_KEY";
					methodEnd = mhttp.executeVolley("get", url, null);
					if (methodEnd != null) methodEnd += ".verification";
				}
			} catch (Exception e) {
				// An exception also leaves methodEnd null, which is reported the same way as a
				// failed request.
				e.printStackTrace();
			}
			return methodEnd;
		}

		@Override
		protected void onPostExecute(Object result) {
			try {
				if (result == null) {  
					MyToast.makeText(getResources().getString(
							R.string.disconnectnet));
				} else {
					String str = (String) result;
					// Takes the text after the last dot, for example "{...}.send" gives "send";
					// lastIndexOf keeps dots inside the JSON from affecting this.
					String flag = str.substring(str.lastIndexOf(".") + 1);
					if (flag.equals("send")) {
						setSendResult(str);
					}
					if (flag.equals("verification")) {
						setVeriResult(str);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/** 验证码验证结果 */
		private void setVeriResult(String str) {
			// Strips the tag so that only the JSON is parsed as OrderResult.
			String subStr = str.substring(0, str.lastIndexOf("."));

			Gson gson = new Gson();
			OrderResult veriResult = gson.fromJson(subStr, OrderResult.class);
			if (veriResult.IsSuccess) {
				// Verification success chains straight into the reset request.
				new ResetAsyncTask().execute();
			} else {
				MyToast.makeText(getResources().getString(
						R.string.verification_error));
			}
		}

		/** 验证码发送结果 */
		private void setSendResult(String str) {
			String subStr = str.substring(0, str.lastIndexOf("."));

			Gson gson = new Gson();
			OrderResult verConfirm = gson.fromJson(subStr, OrderResult.class);
			// On failure the server's Msg is shown and the sent-to text turns red; on success the
			// sent message shown at click time stays.
			if (!verConfirm.IsSuccess) {
				Toast toast = Toast.makeText(getApplicationContext(),
						verConfirm.Msg, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, -200);
				toast.show();
				tv_send_to_phone.setText(getResources().getString(
						R.string.yanzheng_not_send_to)
						+ register_num);
				tv_send_to_phone.setTextColor(Color.RED);
			}
		}

	}

	/**
	 * 文本框监听事件
	 */
	class MyTextWatcher implements TextWatcher {
		@Override
		public void afterTextChanged(Editable arg0) {
			register_num = forget_phone_num.getText().toString();
			verification = et_verification.getText().toString();
			password = tv_new_password.getText().toString();
			rePassword = tv_new_password_too.getText().toString();
			if (register_num.isEmpty() || verification.isEmpty()
					|| password.isEmpty() || rePassword.isEmpty()) {
				setButtonEnable();
			} else {
				setButtonAbled();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	}

	/**
	 * 重置密码异步请求
	 */
	class ResetAsyncTask extends AsyncTask<String, String, Object> {

		@Override
		protected void onPreExecute() {
			NetworkUtil mNetworkUtil = new NetworkUtil();
			mNetworkUtil.checkNetworkState(MyApplication.context);

			if (mhttp == null)
				mhttp = new HttpUtil(getApplicationContext());

			// The body is built on the main thread from register_num and password as last set by a
			// watcher or the Next click.
			mObject = new JSONObject();
			try {
				mObject.put("Mobile", register_num);
				mObject.put("Password", password);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		protected Object doInBackground(String... params) {
			String string = null;
			try {
				// Returns null when the request throws, which onPostExecute reports as
				// disconnected.
				string = mhttp.executeVolley("post", "userinfo/resetpassword/", mObject);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return string;
		}

		@Override
		protected void onPostExecute(Object result) {

			try {
				if (result == null) {
					MyToast.makeText(getResources().getString(
							R.string.disconnectnet));
				} else {
					String str = (String) result;
					Gson gson = new Gson();
					OrderResult registerResult = gson.fromJson(str,
							OrderResult.class);
					// Success shows the server message and closes the screen; failure shows it as
					// a centred toast shifted 300px down.
					if (registerResult.IsSuccess) {
						MyToast.makeText(registerResult.Msg);
						finish();
					} else {
						Toast toast = Toast.makeText(getApplicationContext(),
								registerResult.Msg, Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 300);
						toast.show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
}
