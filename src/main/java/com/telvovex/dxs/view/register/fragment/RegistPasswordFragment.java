/*
 * Second registration step for the phone number set by the previous step. "Get code" requests an
 * SMS code and starts a resend countdown. "Next" checks the two passwords locally, asks the server
 * to confirm the code, and only then posts the registration. Both requests run in one AsyncTask
 * class whose mode depends on whether a code was given. On success, the new user's id and account
 * are written into the binding fragment before the activity advances. A text watcher on all three
 * fields keeps the next button enabled only while every field is filled.
 */
package com.telvovex.dxs.view.register.fragment;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.telvovex.dxs.R;
import com.telvovex.dxs.custom.MyToast;
import com.telvovex.dxs.entity.OrderResult;
import com.telvovex.dxs.util.HttpUtil;
import com.telvovex.dxs.util.Tools;
import com.telvovex.dxs.view.register.RegistFragmentActivity;

import java.net.URLEncoder;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 注册第二步：向 mPhone 发送验证码，输入两次密码，校验验证码后注册，成功后把新用户交给绑定设备一步。
 */
public class RegistPasswordFragment extends Fragment {
	/** 由 RegistPhoneFragment 在 nextFragment() 之后赋值 */
	public String mPhone;

	private View view;
	private Button nextBu;
	private Button btn_get_code;
	private EditText et_verification;
	private EditText et_password;
	private EditText et_password_again;
	private TextView tv_send_to_phone;
	private TextView tv_password_confirm;
	private HttpUtil mhttp;
	/**
	 * Sent with every request; taken from the config properties keyed by package name.
	 */
	private String sysId;
	/**
	 * Kept so the countdown can be cancelled when the view goes away.
	 */
	private CountDownTimer timer;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_regist_password, container, false);
		mhttp = new HttpUtil(getActivity().getApplicationContext());
		sysId = Tools.getConfigProperties().getProperty(getActivity().getPackageName());
		if (sysId == null) {
			// Used when the config has no entry for this package.
			sysId = "67";
		}
		initView();
		initListen();
		// The button starts disabled and the text watcher enables it.
		setButtonEnable();
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		((TextView) view.findViewById(R.id.tv_regist_phone)).setText(getString(R.string.screens_regist_phone, mPhone));
	}

	@Override
	public void onDestroyView() {
		// Stops the countdown from updating buttons of a destroyed view.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroyView();
	}

	/**
	 * Disables the next button and gives it the pressed-looking background.
	 */
	private void setButtonEnable() {
		nextBu.setEnabled(false);
		nextBu.setBackgroundResource(R.drawable.login_loginbtn_press);
	}

	private void setButtonAbled() {
		nextBu.setBackgroundResource(R.drawable.button_shape);
		nextBu.setEnabled(true);
	}

	private void initView() {
		((TextView) view.findViewById(R.id.tv_title)).setText(R.string.screens_regist_password_title);
		view.findViewById(R.id.tv_return).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		nextBu = (Button) view.findViewById(R.id.next_bu);
		btn_get_code = (Button) view.findViewById(R.id.btn_get_code);
		et_verification = (EditText) view.findViewById(R.id.et_verification_text);
		et_password = (EditText) view.findViewById(R.id.regist_password);
		et_password_again = (EditText) view.findViewById(R.id.regist_password_again);
		tv_send_to_phone = (TextView) view.findViewById(R.id.tv_send_to_phone);
		tv_password_confirm = (TextView) view.findViewById(R.id.tv_password_confirm);
	}

	private void initListen() {
		btn_get_code.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Tools.isFastClick()) {
					return;
				}
				// The button stays unclickable until the countdown ends, even if sending fails.
				btn_get_code.setClickable(false);
				btn_get_code.setBackgroundColor(Color.GRAY);
				tv_send_to_phone.setVisibility(View.VISIBLE);
				tv_send_to_phone.setTextColor(Color.GRAY);
				// The "sent" text is shown before the request finishes; onPostExecute turns it red
				// if sending fails.
				tv_send_to_phone.setText(getString(R.string.yanzheng_send_success) + mPhone);
				startCountDown();
				new PhoneAsyncTask(null).execute();
			}
		});
		nextBu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Tools.isFastClick()) {
					return;
				}
				String password = et_password.getText().toString();
				// Mismatch is checked before format. For example, "abc12" twice passes the first
				// check, then fails the 6–16 character rule.
				if (!password.equals(et_password_again.getText().toString())) {
					MyToast.makeText(R.string.password_not_equal_text);
				} else if (!Pattern.matches("[a-zA-Z0-9.]{6,16}", password)) {
					MyToast.makeText(R.string.login_password_text, R.string.format_error_text);
				} else {
					// Only the code check runs here; registration is chained from its result.
					new PhoneAsyncTask(et_verification.getText().toString()).execute();
				}
			}
		});
		TextWatcher watcher = new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				String p1 = et_password.getText().toString();
				String p2 = et_password_again.getText().toString();
				// The mismatch hint appears only once both fields are non-empty, so a half-typed
				// first field gives no warning.
				boolean differ = p1.length() > 0 && p2.length() > 0 && !p1.equals(p2);
				tv_password_confirm.setText(R.string.password_not_equal_text);
				tv_password_confirm.setVisibility(differ ? View.VISIBLE : View.GONE);
				// Only presence is checked here; format and equality are checked on click.
				if (et_verification.getText().length() == 0 || p1.isEmpty() || p2.isEmpty()) {
					setButtonEnable();
				} else {
					setButtonAbled();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		};
		et_verification.addTextChangedListener(watcher);
		et_password.addTextChangedListener(watcher);
		et_password_again.addTextChangedListener(watcher);
	}

	/** 200 秒内不能重发验证码，与找回密码页相同 */
	private void startCountDown() {
		// Runs 200000 ms with 1000 ms ticks; the label shows whole seconds left, counting down
		// from about 200.
		timer = new CountDownTimer(200000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Integer division truncates, so 1999 ms shows as "1 s".
				btn_get_code.setText(millisUntilFinished / 1000 + " s" + getString(R.string.send_text));
			}

			@Override
			public void onFinish() {
				btn_get_code.setClickable(true);
				btn_get_code.setText(R.string.yanzhengma_send_text);
				btn_get_code.setBackgroundResource(R.color.button_light_green);
				tv_send_to_phone.setVisibility(View.GONE);
			}
		}.start();
	}

	/** code 为 null 时发送验证码，否则校验验证码，通过后注册 */
	class PhoneAsyncTask extends AsyncTask<String, String, String> {
		private String code;

		PhoneAsyncTask(String code) {
			this.code = code;
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				// The phone is URL-encoded because it is placed in the query string.
				String phone = URLEncoder.encode(mPhone, "UTF-8");
				if (code == null) {
					return mhttp.executeVolley("get", "uc/getphonecode?sysId=" + sysId + "&phone=" + phone
							+ "&key=YOUR_API_KEY", null);
				}
				return mhttp.executeVolley("get", "uc/getcodeisvalid?sysId=" + sysId + "&phone=" + phone
						+ "&code=" + URLEncoder.encode(code, "UTF-8") + "&key=YOUR_API_KEY", null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A null result is reported as a network failure in onPostExecute.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// The fragment may have been detached while the request ran; getString and the views
			// would no longer be usable.
			if (!isAdded()) {
				return;
			}
			try {
				if (result == null) {
					MyToast.makeText(getString(R.string.disconnectnet));
					return;
				}
				OrderResult res = new Gson().fromJson(result, OrderResult.class);
				if (code == null) {
					// A successful send needs no UI change, because the "sent" text was already
					// shown on click.
					if (!res.IsSuccess) {
						setToast(res.Msg);
						tv_send_to_phone.setText(getString(R.string.yanzheng_not_send_to) + mPhone);
						tv_send_to_phone.setTextColor(Color.RED);
					}
				} else if (res.IsSuccess) {
					// The password is read again at this point, so edits made during the code
					// check are the ones registered.
					new RegisterAsyncTask(et_password.getText().toString()).execute();
				} else {
					MyToast.makeText(getString(R.string.verification_error));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** POST userinfo/register，ExtraData 为新用户的 UserId */
	class RegisterAsyncTask extends AsyncTask<String, String, String> {
		private String password;

		RegisterAsyncTask(String password) {
			this.password = password;
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				JSONObject body = new JSONObject();
				// The phone number is used as both account and mobile.
				body.put("Account", mPhone);
				body.put("Mobile", mPhone);
				body.put("Password", password);
				body.put("SysId", sysId);
				return mhttp.executeVolley("post", "userinfo/register", body);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (!isAdded()) {
				return;
			}
			try {
				if (result == null) {
					MyToast.makeText(getString(R.string.disconnectnet));
					return;
				}
				OrderResult res = new Gson().fromJson(result, OrderResult.class);
				if (res.IsSuccess) {
					MyToast.makeText(res.Msg);
					RegistFragmentActivity activity = (RegistFragmentActivity) getActivity();
					// The fields must be set before nextFragment, because the bind step reads them
					// when it starts.
					RegistTwoDimensionCodeFragment bind = (RegistTwoDimensionCodeFragment) activity.mFragments[2];
					bind.userId = res.ExtraData;
					bind.account = mPhone;
					activity.nextFragment();
				} else {
					setToast(res.Msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A long toast, centred and moved 200 px up.
	 */
	private void setToast(String text) {
		Toast toast = Toast.makeText(getActivity(), text, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, -200);
		toast.show();
	}
}
