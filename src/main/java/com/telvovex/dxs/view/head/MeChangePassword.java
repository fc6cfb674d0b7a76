/*
 * A two-step password change screen. On the first tap of the next button, the typed text is
 * checked against the password held in MyApplication. On a match, the confirm field is shown and
 * the first field is reused for the new password. The second tap checks that the two entries are
 * non-empty, equal and 6 to 16 characters long, then posts them on an AsyncTask. On server
 * success, the account is logged out through MainMainFragment.exitAccount and the screen closes.
 * Any HTTP request still pending is cancelled in onDestroy.
 */
package com.telvovex.dxs.view.head;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.telvovex.dxs.R;
import com.telvovex.dxs.application.MyApplication;
import com.telvovex.dxs.base.BaseActivity;
import com.telvovex.dxs.custom.ImageMoreCircle;
import com.telvovex.dxs.custom.LoadingDialog;
import com.telvovex.dxs.custom.MyToast;
import com.telvovex.dxs.entity.HomeIcon;
import com.telvovex.dxs.entity.HttpResult;
import com.telvovex.dxs.util.DensityUtil;
import com.telvovex.dxs.util.HttpUtil;
import com.telvovex.dxs.view.mainytmb.main.MainMainFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class MeChangePassword extends BaseActivity implements View.OnClickListener {
	private LoadingDialog dialog;  //自定义loading的dialog
	private Button nextBu;
	private RelativeLayout FanHui;
	private TextView tv_title;
	private EditText et_old_and_new_pwd_input,et_confirm_pwd_input;
	/**
	 * Step counter: 1 while verifying the current password, 2 afterwards; it only increases once
	 * and never goes back.
	 */
	private int buShu=1;
	private HttpUtil http;
	/**
	 * Set on the UI thread before the task starts, then read by doInBackground on the worker
	 * thread.
	 */
	private String old_and_new_pwd,confirm_pwd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_me_changepassword);
		initView();
		initListen();
	}

	private void initView() {
		
		RelativeLayout rl_head= (RelativeLayout)findViewById(R.id.me_head);
		// Before KitKat, the header height is forced to 48dp.
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.KITKAT)
		{
			RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams) rl_head.getLayoutParams();
			lp.height=DensityUtil.dip2px(this,48);  ///动态设置 标题
			rl_head.setLayoutParams(lp);
		}
		
		nextBu=(Button) findViewById(R.id.next_bu);
		FanHui =(RelativeLayout) findViewById(R.id.rl_regist_return);
		
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getResources().getString(R.string.modify_pwd_text));
		et_old_and_new_pwd_input = (EditText) findViewById(R.id.et_old_and_new_pwd_input);
		et_confirm_pwd_input = (EditText) findViewById(R.id.et_confirm_pwd_input);
		
		
	}

	private void initListen() {
		FanHui.setOnClickListener(this);
		nextBu.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rl_regist_return:
			finish();
			overridePendingTransition(R.anim.oppsite_sliding_in, R.anim.oppsite_sliding_out);
			break;
			
		case R.id.next_bu:
			old_and_new_pwd = et_old_and_new_pwd_input.getText().toString();
			confirm_pwd = et_confirm_pwd_input.getText().toString();
			// Step one compares against the in-memory password; a wrong entry only clears the
			// field and stays on this step.
			if(buShu==1){   //当点击一次下一步点后
				if(old_and_new_pwd.equals(MyApplication.passWord)){
					et_confirm_pwd_input.setVisibility(View.VISIBLE);
					buShu++;
					nextBu.setText(R.string.commitpwd_text);
					et_old_and_new_pwd_input.setText("");
					et_old_and_new_pwd_input.setHint(R.string.please_enter_newpwd);
				}else{
					MyToast.makeText(getResources().getString(R.string.falsepassword));  //输入的当前密码错误
					et_old_and_new_pwd_input.setText("");
				}
				
			}else{  //第2次点击 确定修改账号密码
				// Checks run in order: empty, mismatch, then length. For example, "abc12" typed
				// twice passes the first two checks but fails the length check, so no request is
				// sent.
				if(old_and_new_pwd.equals("")){
					MyToast.makeText(getResources().getString(R.string.notnull));
				}else if(!old_and_new_pwd.equals(confirm_pwd)){
					MyToast.makeText(getResources().getString(R.string.shurubuyizhi));
				}
				else if(judgeInlocal(confirm_pwd)){
					new MyAsyncTask().execute();
				}
			}
			
			break;
		default:
			break;
		}
		
	}

	@Override
	protected void onDestroy() {
		// http exists only once a task has reached onPreExecute.
		if (null != http) {
			http.cancleHttpRequest();// 取消volley请求
		}

		super.onDestroy();
	}
	//修改密码验证
	protected boolean judgeInlocal(String password) {
		boolean judge = false;
		if (TextUtils.isEmpty(password)) {
			MyToast.makeText(getResources().getString(R.string.zmnotnull));
		} else {
			if (password.length() < 6 || password.length() > 16) {
				MyToast.makeText(getResources().getString(R.string.lengthno));
			} else {
				judge = true;
			}
		}
		return judge;
	}

	private class MyAsyncTask extends AsyncTask<String, String, Object> {
		@Override
		protected void onPreExecute() {
			// Both are created lazily on the UI thread and reused for later submissions.
			if (null == dialog) {
				dialog = new LoadingDialog(MeChangePassword.this);
			}
			if (null == http) {
				http = new HttpUtil(getApplicationContext());
			}

			dialog.show();
		}

		@Override
		protected Object doInBackground(String... params) {
			JSONObject obj = new JSONObject();
			try {
				obj.put("Account",MyApplication.userName);
				// The old password sent is the in-memory one already matched in step one, not text
				// typed now.
				obj.put("OldPassword", MyApplication.passWord);
				obj.put("NewPassword", old_and_new_pwd);
				obj.put("ConfirmPassword", confirm_pwd);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// This blocking call is made on the background thread. Without a reply httpResult is
			// null, which onPostExecute reports as a network failure.
			String result = http.executeVolley("post", "userinfo/putpassword", obj);
			HttpResult httpResult = new Gson().fromJson(result, HttpResult.class);
			return httpResult;
		}

		@Override
		protected void onPostExecute(Object result) {
			HttpResult hr = (HttpResult) result;
			if (hr == null) {
				MyToast.makeText(getResources().getString(R.string.disconnectnet));
				dialog.dismiss();
				return;
			}
			// On success, the user is told to log in again, the account is logged out and the
			// screen finishes.
			if (hr.getIsSuccess()) {
				
				MyToast.makeText(getResources().getString(R.string.prelogin));
				overridePendingTransition(R.anim.oppsite_sliding_in, R.anim.oppsite_sliding_out);
				HomeIcon hi = new HomeIcon();
				ImageMoreCircle imc = new ImageMoreCircle(MeChangePassword.this);
				hi.setIdentifier("exit_account");
				imc.setData(hi);
				new MainMainFragment();
				com.telvovex.dxs.view.mainytmb.main.MainMainFragment.exitAccount(MeChangePassword.this);
				finish();
			}
			else {
				// On failure, the server's message is shown; the loading dialog is dismissed in
				// both branches below.
				Toast.makeText(MeChangePassword.this, hr.getMsg(), Toast.LENGTH_LONG).show();
			}
			
			dialog.dismiss();
		}
	}

}
