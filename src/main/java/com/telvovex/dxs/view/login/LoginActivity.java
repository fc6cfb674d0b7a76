/*
 * Shows a login screen that either restores a remembered session or sends typed credentials to a
 * server, then opens the main record screen. onCreate reads the launch flag and the
 * remember-password flag. When both are set, autoLogin copies saved values from SharedPreferences
 * into MyApplication's static fields, opens the main screen at once and checks the credentials in
 * the background. A manual login runs MyAsyncTask with type 1; on success it stores the account,
 * user id, role and token and saves the pair in the local account table. It then runs a type 2
 * task that picks the first device before opening the main screen. A popup list of saved accounts
 * can fill both input fields.
 */
package com.telvovex.dxs.view.login;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telvovex.dxs.R;
import com.telvovex.dxs.adapter.PopAdapter;
import com.telvovex.dxs.application.MyApplication;
import com.telvovex.dxs.base.BaseActivity;
import com.telvovex.dxs.biz.DeviceListBiz;
import com.telvovex.dxs.custom.MyToast;
import com.telvovex.dxs.custom.PinMinLoadingDialog;
import com.telvovex.dxs.dao.LastOperationSql;
import com.telvovex.dxs.dao.acount.AccountDao;
import com.telvovex.dxs.dao.pushmsg.PushMsgDao;
import com.telvovex.dxs.entity.Device;
import com.telvovex.dxs.entity.NoticeType;
import com.telvovex.dxs.entity.OrderResult;
import com.telvovex.dxs.entity.User;
import com.telvovex.dxs.util.DensityUtil;
import com.telvovex.dxs.util.HttpUtil;
import com.telvovex.dxs.util.LogUtil;
import com.telvovex.dxs.util.Md5Utils;
import com.telvovex.dxs.util.NetworkUtil;
import com.telvovex.dxs.util.SPUtils;
import com.telvovex.dxs.util.Tools;
import com.telvovex.dxs.view.forgetpassword.ResetPasswordActivity;
import com.telvovex.dxs.view.mainrecord.MainActivityForRecord;
import com.telvovex.dxs.view.register.RegistFragmentActivity;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity {

	private EditText editLoginAcount;
	private EditText editLoginPassword;
	private Button btnLogining;
	private TextView tv_forget_password, tv_new_accout;
	private ImageView iv_pop;
	private CheckBox cb_remeber;
	private ListView mLv;// 已经保存好Item
	private PopupWindow mPopWindow;// 弹出窗口

	private AccountDao mAccountDao;
	/**
	 * Accounts read from AccountDao for the current language; the popup's item click reloads it
	 * and insertUserIntoDB reads it.
	 */
	private ArrayList<User> mDatas = new ArrayList<User>();
	private TextView tvSaomiaoErweima, tv_verson;

	/**
	 * Language code that scopes the saved-account table and triggers clearing of last-operation
	 * records when it changes.
	 */
	private String currentLanguage;
	private PinMinLoadingDialog pinMinDialog;
	/**
	 * Created lazily in onPreExecute and shared by every task this activity runs, including the
	 * type 2 task started after login.
	 */
	private HttpUtil http;
	/**
	 * Only manual logins are kept here; the task started by autoLogin is never stored, so
	 * onDestroy does not cancel it.
	 */
	private MyAsyncTask mTask;
	private boolean isOffLine = true;// 启动参数"xiaxian"，默认为true
	/**
	 * onPostExecute reads this to choose between the device lookup (manual) and opening the main
	 * screen directly (auto).
	 */
	private boolean isAutoLogin = false;// 开启自动登陆，只有离线狀態的状态才能自动登陆。

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		Configuration config = getResources().getConfiguration();// 获取系统的语言环境
		currentLanguage = config.locale.getLanguage();

		// When the stored language differs from the current one, the last-operation records are
		// deleted; the current language is then saved for the next launch.
		String IS_CHANGE_LANGUAGE = SPUtils.getString(this, "is_change_language", "");
		if (!IS_CHANGE_LANGUAGE.equals(currentLanguage)) {
			LastOperationSql last = new LastOperationSql(this);
			last.deleteObject();
		}
		SPUtils.putString(this, "is_change_language", currentLanguage);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Bundle.getBoolean returns false for a missing key, so an Intent that has extras but
			// no "xiaxian" turns isOffLine off; an Intent with no extras leaves it true.
			isOffLine = bundle.getBoolean("xiaxian");
		}

		// autoLogin runs before initView, so it works only from saved preferences and never
		// touches the input fields.
		if (SPUtils.getBoolean(getApplicationContext(), "ISCHECKED", false) && isOffLine) {
			isAutoLogin = true;
			autoLogin();
		} else {
			isAutoLogin = false;
		}

		initView();
		initData();
		initListener();
	}

	/**
	 * Loads the saved session into MyApplication; accountType keeps its current value when no
	 * USER_TYPE was saved. Only when both account and password are saved does it load unread
	 * notices, start a silent type 1 task (isshowing false, so no dialog) and open the main
	 * screen. This activity is finished later, in onPostExecute, once that task succeeds.
	 */
	private void autoLogin() {
		MyApplication.userName = SPUtils.getString(getApplicationContext(), "account", null);
		MyApplication.cellPhone = SPUtils.getString(getApplicationContext(), "cellphone", null);
		MyApplication.passWord = SPUtils.getString(getApplicationContext(), "password", null);
		MyApplication.userId = SPUtils.getString(getApplicationContext(), "USER_ID_for_push_thread", null);
		MyApplication.accountRole = SPUtils.getString(getApplicationContext(), "ROLE", null);
		MyApplication.accountType = SPUtils.getInt(getApplicationContext(), "USER_TYPE", MyApplication.accountType);
		MyApplication.token = SPUtils.getString(getApplicationContext(), "token", null);

		if (MyApplication.userName != null && MyApplication.passWord != null) {
			// 从数据库读取推送消息
			getPushMsgFromDB();
			LogUtil.e("login", "自动-->用户名：" + MyApplication.userName);
			new MyAsyncTask(MyApplication.userName, MyApplication.passWord, 1, false).execute();
			startActivity(new Intent(LoginActivity.this, MainActivityForRecord.class));
			overridePendingTransition(R.anim.sliding_in, R.anim.sliding_out);
		}
	}

	/**
	 * 从数据库读取推送的信息
	 */
	private void getPushMsgFromDB() {
		PushMsgDao pushMsgDao = new PushMsgDao(LoginActivity.this);
		ArrayList<NoticeType> list = pushMsgDao.getAllPushMsgByUserId(MyApplication.userName);
		// Refills noticeList with the unread entries (isRead == 0) for MyApplication.userName, so
		// userName must already be set when this runs.
		MyApplication.noticeList.clear();
		for (int i = 0; i < list.size(); i++) {
			NoticeType notice = list.get(i);
			if (notice.getIsRead() == 0) {// 0代表未读消息
				MyApplication.noticeList.add(notice);
			}
		}
	}

	/**
	 * Restores the checkbox and the two fields from preferences; the password is filled only when
	 * an account is also saved.
	 */
	private void initView() {
		cb_remeber = (CheckBox) findViewById(R.id.checkbox_rember_passoword);
		editLoginAcount = (EditText) findViewById(R.id.edit_login_acount);
		editLoginPassword = (EditText) findViewById(R.id.edit_login_password);
		btnLogining = (Button) findViewById(R.id.btn_logining);
		tv_forget_password = (TextView) findViewById(R.id.tv_forget_password);
		tv_new_accout = (TextView) findViewById(R.id.tv_new_account);
		iv_pop = (ImageView) findViewById(R.id.iv_pop);
		tv_verson = (TextView) findViewById(R.id.tv_verson);
		tv_verson.setText(Tools.getCurrentVersion(this));

		// 判断是否记住密码
		cb_remeber.setChecked(SPUtils.getBoolean(getApplicationContext(), "ISCHECKED", false));
		String accout = SPUtils.getString(getApplicationContext(), "account", "");
		String password = SPUtils.getString(getApplicationContext(), "password", "");
		if (!TextUtils.isEmpty(accout)) {
			editLoginAcount.setText(accout);
			editLoginPassword.requestFocus();// 获取焦点
			if (!TextUtils.isEmpty(password)) {
				editLoginPassword.setText(password);
				// Moves the cursor to the end of the restored password.
				editLoginPassword.setSelection(editLoginPassword.getText().toString().length());
			}
		}

		// Tapping the root view hides the soft keyboard.
		findViewById(R.id.rootview).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0); // 强制隐藏键盘
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		// When auto login does not apply, iv_pop is clicked twice after 400 ms. The first click
		// builds and shows the popup; the second finds it showing, dismisses it and sets it back
		// to null.
		if (!SPUtils.getBoolean(getApplicationContext(), "ISCHECKED", false) || !isOffLine) {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					iv_pop.performClick();
					iv_pop.performClick();
				}
			}, 400);
		}
	}

	/**
	 * Relies on initData having created mLv and mAccountDao first; onCreate calls initData just
	 * before this method.
	 */
	private void initListener() {
		iv_pop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Setting the window to null makes the next showPopwindow build a new PopupWindow
				// around the same ListView.
				if (mPopWindow != null && mPopWindow.isShowing()) {
					mPopWindow.dismiss();
					mPopWindow = null;
				} else {
					showPopwindow();
				}
			}
		});

		mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				System.out.println("dianji");
				// Reloads the accounts so that position indexes a fresh list; this relies on
				// getAllAccount returning the same order used to build the adapter in initData.
				mDatas = mAccountDao.getAllAccount(currentLanguage);
				editLoginAcount.setText(mDatas.get(position).getAccount());
				editLoginPassword.setText(mDatas.get(position).getPassword());
				editLoginPassword.setSelection(editLoginPassword.getText().toString().length());
				mPopWindow.dismiss();
				mPopWindow = null;
			}
		});

		btnLogining.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String username = editLoginAcount.getText().toString().trim();
				String password = editLoginPassword.getText().toString().trim();
				// Clears the saved device values before a manual login; a successful type 2 task
				// writes them again.
				SPUtils.putString(LoginActivity.this, "IMEI_NUMBER", "");
				SPUtils.putString(LoginActivity.this, "TER_ID", "");
				SPUtils.putString(LoginActivity.this, "TER_NAME", "");
				MyApplication.isFromLoginActivity = true;
				// Only emptiness is checked, after trimming; the server decides whether the
				// credentials are valid.
				if (judgeInlocal(username, password)) {// 判定本地输入的信息是否正确，不正确跳出，否无操作
					mTask = new MyAsyncTask(username, password, 1, true);
					mTask.execute();
				}
			}
		});

		tv_new_accout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, RegistFragmentActivity.class);
				startActivity(intent);
			}
		});

		tv_forget_password.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, ResetPasswordActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Builds the single ListView of saved account names that every popup instance reuses.
	 */
	private void initData() {
		mAccountDao = new AccountDao(LoginActivity.this);
		mDatas = mAccountDao.getAllAccount(currentLanguage);
		// 遍历集合 存储账号的集合
		ArrayList<String> accountList = new ArrayList<String>();
		for (int i = 0; i < mDatas.size(); i++) {
			accountList.add(mDatas.get(i).getAccount());
		}
		mLv = new ListView(LoginActivity.this);
		mLv.setDividerHeight(0);
		mLv.setEnabled(true);
		mLv.setAdapter(new PopAdapter(LoginActivity.this, accountList));
	}

	private void showPopwindow() {
		if (mPopWindow == null) {
			// Width is 320 dp converted to pixels, and the window is focusable.
			mPopWindow = new PopupWindow(mLv, DensityUtil.dip2px(this, 320), ViewGroup.LayoutParams.WRAP_CONTENT,
					true);
		}

		mPopWindow.setOutsideTouchable(true);// 设置点击外面可以取消显示
		// An empty ColorDrawable background together with outside-touchable lets a touch outside
		// the popup dismiss it.
		mPopWindow.setBackgroundDrawable(new ColorDrawable());

		// The list drops down under the account field.
		mPopWindow.showAsDropDown(editLoginAcount);
	}

	/**
	 * 将账号密码添加到数据库
	 */
	private void insertUserIntoDB(String username, String password) {

		// Chooses insert or update by whether the username appears in mDatas, the list last loaded
		// in initData or on an item click.
		ArrayList<String> accountList = new ArrayList<String>();
		for (int i = 0; i < mDatas.size(); i++) {// 获取数据库中的数据集合
			accountList.add(mDatas.get(i).getAccount());
		}
		if (accountList.contains(username) != true) {
			mAccountDao.insert(username, password, currentLanguage);
		} else {
			mAccountDao.update(username, password, currentLanguage);
		}
	}

	protected boolean judgeInlocal(String username, String password) {

		// An empty account or password shows a toast and blocks the login task.
		if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
			MyToast.makeText("帐号或密码不能为空");
			return false;
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs only when a manual login task was started; it cancels the pending HTTP request and
		// then the task.
		if (mTask != null) {
			http.cancleHttpRequest();
			mTask.cancel(true);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens the home screen in a new task instead of closing the login screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
		}
		return false;
	};

	/**
	 * 该方法是接收从新的Activity中返回的数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/**
		 * resultCode是Activity里面设置返回的；requestCode是发起跳转时传过去的
		 */
		if (resultCode == 1 && requestCode == 102) {
			String result = data.getStringExtra("SCAN_CODE_VALUE");
			editLoginAcount.setText(result);
			editLoginPassword.setText("");
			editLoginPassword.setFocusable(true);
			editLoginPassword.setFocusableInTouchMode(true);
			editLoginPassword.requestFocus();
		}
	}

	/**
	 * 多线程获取网络数据
	 */
	private class MyAsyncTask extends AsyncTask<String, String, Object> {
		private String username;
		private String password;
		private int type;
		private boolean isshowing;

		public MyAsyncTask(String username, String password, int type, boolean isshowing) {
			this.username = username;
			this.password = password;
			this.type = type;
			this.isshowing = isshowing;
		}

		/**
		 * Used for the type 2 lookup, which needs no credentials.
		 */
		public MyAsyncTask(int type) {
			this.type = type;
		}

		@Override
		protected void onPreExecute() {
			// 检查网络是否可用
			NetworkUtil mNetworkUtil = new NetworkUtil();
			mNetworkUtil.checkNetworkState(MyApplication.context);

			// The HttpUtil and the dialog are created once and shared, so a type 2 task started
			// after login keeps showing the dialog that the type 1 task opened.
			if (http == null) {
				http = new HttpUtil(getApplicationContext());
			}
			if (pinMinDialog == null) {
				pinMinDialog = new PinMinLoadingDialog(LoginActivity.this, getResources().getString(
						R.string.LoginLoadingDialog));
				pinMinDialog.setCanceledOnTouchOutside(false);
			}
			if (isshowing) {
				pinMinDialog.show();
			}
		}

		@Override
		protected Object doInBackground(String... params) {
			try {
				if (type == 1) {
					// The password is sent as its MD5 hash, and the account is appended to the
					// query as typed.
					String url = "auth/GetUserValidate?account=" + username + "&password=" + Md5Utils.encode(password)
							+ "&loginType=1&ver=20160502";
					String result = http.executeVolley("get", url, null);
					// A null response, or a JSONException from parsing, makes the task return
					// null, which onPostExecute reports as a failed login.
					if (result != null) {
						JSONObject obj = new JSONObject(result);
						OrderResult loginResult = new OrderResult();
						loginResult.setIsSuccess(obj.optBoolean("IsSuccess"));
						// When IsSuccess is false, ExtraData and Msg are left unset, and
						// onPostExecute stops at the success check.
						if (loginResult.IsSuccess) {
							JSONObject extraData = obj.optJSONObject("ExtraData");
							if (extraData != null) {
								loginResult.setExtraData(extraData.toString());
							} else {
								// ExtraData 不是对象时，当作用户ID包装成对象
								JSONObject wrappedExtra = new JSONObject();
								wrappedExtra.put("UserId", obj.optString("ExtraData"));
								wrappedExtra.put("Account", username);
								wrappedExtra.put("UIStyle", "");
								loginResult.setExtraData(wrappedExtra.toString());
							}

							// Msg carries the value later saved as the session token.
							loginResult.setMsg(obj.optString("Msg"));
						}
						return loginResult;
					}
				} else if (type == 2) {
					DeviceListBiz dlBiz = new DeviceListBiz();
					// The filter clause is URL-encoded and passed as the condition; results are
					// sorted ascending by VirSortField.
					String sql = " And TerTypeCode = 'S108' ";
					String condition = URLEncoder.encode(sql);
					return dlBiz.getDeviceList(http, null, 1, 1, "VirSortField", "ASC", condition, null);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			try {
				if (type == 1) {// 登陆之后获取数据
					// A null result and a rejected login show different messages, and both close
					// the dialog and leave the user on this screen.
					if (result == null) {
						LogUtil.e("login", "登陆失败了..." + result);
						MyToast.makeText(LoginActivity.this.getResources().getString(R.string.login_fail));
						if (pinMinDialog != null) {
							pinMinDialog.cancel();
							pinMinDialog = null;
						}
						return;
					}
					OrderResult loginreturn = (OrderResult) result;
					if (!loginreturn.IsSuccess) {// 判断是登陆是否成功，即操作云服务端是否成功。成功true，失败false
						MyToast.makeText(LoginActivity.this.getResources().getString(R.string.zmnotnull));
						if (pinMinDialog != null) {
							pinMinDialog.cancel();
							pinMinDialog = null;
						}
						return;
					}
					LogUtil.e("login", "登陆成功...");
					// 登陆成功后拿到的extraData
					JSONObject ExtraData = new JSONObject(loginreturn.ExtraData);
					// Password, token, user id and USER_TYPE are saved only when remember is
					// checked. Unchecking clears just ISCHECKED, and the earlier saved values stay
					// in preferences.
					if (cb_remeber.isChecked()) {
						// 将数据存到sp中
						SPUtils.putString(getApplicationContext(), "password", password);
						SPUtils.putBoolean(getApplicationContext(), "ISCHECKED", true);
						SPUtils.putString(getApplicationContext(), "token", loginreturn.Msg);
						SPUtils.putString(getApplicationContext(), "USER_ID_for_push_thread",
								ExtraData.optString("UserId"));
						SPUtils.putInt(getApplicationContext(), "USER_TYPE", ExtraData.optInt("UIStyle"));
					} else {
						SPUtils.putBoolean(getApplicationContext(), "ISCHECKED", false);
					}

					MyApplication.passWord = password;
					MyApplication.userId = ExtraData.optString("UserId");
					MyApplication.accountRole = ExtraData.optString("Role");
					// The user name comes from the server's Account field, while insertUserIntoDB
					// below still stores the typed username.
					MyApplication.userName = ExtraData.optString("Account");
					MyApplication.cellPhone = ExtraData.optString("Cellphone");
					// Account, cellphone and role are saved whether or not remember is checked, so
					// initView can refill the account field next time.
					SPUtils.putString(getApplicationContext(), "account", MyApplication.userName);
					SPUtils.putString(getApplicationContext(), "cellphone", MyApplication.cellPhone);
					SPUtils.putString(getApplicationContext(), "ROLE", MyApplication.accountRole);

					MyApplication.token = loginreturn.Msg;
					insertUserIntoDB(username, password);
					getPushMsgFromDB();

					// A manual login goes on to the device lookup, which opens the main screen. An
					// auto login opens the main screen directly, though autoLogin already opened
					// it, and then finishes this activity.
					if (!isAutoLogin) {
						new MyAsyncTask(2).execute();
					} else {
						startActivity(new Intent(LoginActivity.this, MainActivityForRecord.class));
						overridePendingTransition(R.anim.sliding_in, R.anim.sliding_out);
						if (pinMinDialog != null) {
							pinMinDialog.cancel();
							pinMinDialog = null;
						}
						finish();
					}
				} else if (type == 2) {
					@SuppressWarnings("unchecked")
					List<Device> list = (List<Device>) result;
					// With at least one device, the first one becomes the current device in
					// MyApplication and in preferences. With none, a toast is shown and the main
					// screen still opens.
					if (list.size() != 0) {
						MyApplication.device = list.get(0);
						MyApplication.terId = list.get(0).getTerId();
						MyApplication.imeiNumber = list.get(0).getImeiNo();
						MyApplication.terName = list.get(0).getTerName().trim();
						MyApplication.powerRate = list.get(0).getPowerRate();
						MyApplication.ownerId = list.get(0).getOwnerId();
						MyApplication.classId = list.get(0).getClassId();

						SPUtils.putString(LoginActivity.this, "IMEI_NUMBER", MyApplication.imeiNumber);
						SPUtils.putString(LoginActivity.this, "TER_ID", MyApplication.terId + "");
						SPUtils.putString(LoginActivity.this, "TER_NAME", MyApplication.terName);
						// POWER is kept as an int, while TER_ID is saved as a string.
						SPUtils.putInt(LoginActivity.this, "POWER", MyApplication.powerRate);

						LogUtil.e("terName", "tvList.22.." + MyApplication.tvList.size());
					} else {
						MyToast.makeText(LoginActivity.this.getResources().getString(R.string.account_no_device));
						LogUtil.e("TAG", "device实体类为空");
					}
					// Both branches end here: the main screen is opened, the shared dialog is
					// closed and this activity is finished.
					startActivity(new Intent(LoginActivity.this, MainActivityForRecord.class));
					overridePendingTransition(R.anim.sliding_in, R.anim.sliding_out);
					if (pinMinDialog != null) {
						pinMinDialog.cancel();
						pinMinDialog = null;
					}
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
