/*
 * Shows a child's profile (name, birthday, gender, height, weight, grade) fetched from the server
 * for the current device, and lets the user edit it and save it back. onCreate runs initData,
 * which starts MyShoeAsyncTask to load the profile, then initView, which binds the views and locks
 * them. An "enable" extra, or a tap on the header icon, unlocks the fields and shows the save
 * button. A loaded reply is cached under "STUDENT" and copied into the views by setView. On save,
 * the fields are checked and packed into mObject with account credentials, then SaveAsyncTask
 * posts them. Both tasks share one lazily created HttpUtil, which onDestroy cancels.
 */
package com.telvovex.dxs.view.mainsportshoe;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telvovex.dxs.R;
import com.telvovex.dxs.application.MyApplication;
import com.telvovex.dxs.base.BaseActivity;
import com.telvovex.dxs.custom.EduSohoIconView;
import com.telvovex.dxs.custom.MyToast;
import com.telvovex.dxs.entity.OrderResult;
import com.telvovex.dxs.entity.Student;
import com.telvovex.dxs.util.DateTimePickDialogUtil;
import com.telvovex.dxs.util.HttpUtil;
import com.telvovex.dxs.util.Md5Utils;
import com.telvovex.dxs.util.NetworkUtil;
import com.telvovex.dxs.util.SPUtils;
import com.telvovex.dxs.util.TimeUtil;
import com.telvovex.dxs.util.Tools;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class BabyInformationActivity extends BaseActivity {

	/**
	 * Start value for the birthday picker: set to now in initData and replaced by each confirmed
	 * pick.
	 */
	private Calendar mCalendar;
	private EduSohoIconView tv_add;
	private TextView tv_shoe_birthday;
	/**
	 * Short date string shown as the birthday when the server sends none; each confirmed pick
	 * overwrites it.
	 */
	private String currentTimeString;
	private long currentTime = System.currentTimeMillis();
	private long todayTime;
	private TextView tv_title;
	/**
	 * Sex code sent on save: 2 after a male tap, 1 after a female tap, or the raw value loaded by
	 * setView; it stays 0 if neither happens.
	 */
	private int gender;
	/**
	 * Request body built by the save button and read by SaveAsyncTask on its background thread, so
	 * it must be filled before the task is executed.
	 */
	private JSONObject mObject;
	private String name;
	private String birthday;
	private String height;
	private String weight;
	private String grade;
	private EditText tv_shoe_name;
	private EduSohoIconView tv_gender_male;
	private EduSohoIconView tv_gender_female;
	private EditText tv_shoe_height;
	private EditText tv_shoe_weight;
	private EditText tv_shoe_grade;
	private InputMethodManager imm;
	private Button bt_save;
	private HttpUtil mhttp;
	/**
	 * True when the activity is launched with the "enable" extra, which opens the form straight in
	 * edit mode.
	 */
	private boolean isEnabled;
	private Student stu = new Student();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_information_baby);
		// initData starts the load before initView binds the views. This works because the task's
		// onPostExecute runs on the main thread, after onCreate has returned.
		initData();
		initView();

		Intent intent = getIntent();
		if (intent != null && intent.getExtras() != null) {
			isEnabled = intent.getBooleanExtra("enable", false);
		}

		// Reverses the locked state initView set up: hides the toggle icon, shows save and unlocks
		// the fields.
		if (isEnabled) {
			tv_add.setVisibility(View.GONE);
			bt_save.setVisibility(View.VISIBLE);
			setTextEnable();
		}
		initListener();
	}

	private void initView() {
		// Above API 18, a global layout listener keeps the scroll view clear of the soft keyboard
		// by setting its bottom margin to the height lost from the visible frame.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
			final ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
			final View decorView = this.getWindow().getDecorView();
			decorView.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {

						@Override
						public void onGlobalLayout() {
							Rect r = new Rect();
							// r receives the area of the window that is still visible
							decorView.getWindowVisibleDisplayFrame(r);

							int screenHeight = decorView.getRootView()
									.getHeight();
							// Example: a root view 1920 px tall with the visible frame ending at
							// 1100 px while the keyboard is open gives a margin of 820. With no
							// keyboard, the margin falls back to whatever gap is left below the
							// visible frame.
							int heightDifference = screenHeight - (r.bottom);

							// The cast requires the scroll view's parent in the layout to be a
							// RelativeLayout.
							RelativeLayout.LayoutParams rl = (android.widget.RelativeLayout.LayoutParams) scrollView
									.getLayoutParams();
							// only on a change, or each layout would ask for the next one
							if (rl.bottomMargin != heightDifference) {
								rl.setMargins(0, 0, 0, heightDifference);
								scrollView.requestLayout();
							}
						}
					});

		}

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getResources()
				.getString(R.string.baby_information_text));

		// The header icon acts as the edit toggle. It starts visible, while save starts hidden and
		// every field starts locked.
		tv_add = (EduSohoIconView) findViewById(R.id.tv_dailishang);
		tv_add.setText("\ue69d");
		tv_add.setTextColor(0xffffffff);
		tv_add.setVisibility(View.VISIBLE);

		tv_gender_male = (EduSohoIconView) findViewById(R.id.tv_gender_male);
		tv_gender_female = (EduSohoIconView) findViewById(R.id.tv_gendar_female);

		tv_shoe_name = (EditText) findViewById(R.id.tv_shoe_name);
		tv_shoe_birthday = (TextView) findViewById(R.id.tv_shoe_birthday);
		tv_shoe_height = (EditText) findViewById(R.id.tv_shoe_height);
		tv_shoe_weight = (EditText) findViewById(R.id.tv_shoe_weight);
		tv_shoe_grade = (EditText) findViewById(R.id.tv_shoe_grade);

		bt_save = (Button) findViewById(R.id.information_button_edit);
		bt_save.setVisibility(View.GONE);
		setTextDisEnable();

	}

	/**
	 * selectMale and selectFemale keep exactly one of the two gender views selected.
	 */
	private void selectMale() {
		tv_gender_male.setSelected(true);
		tv_gender_female.setSelected(false);
	}

	private void selectFemale() {
		tv_gender_male.setSelected(false);
		tv_gender_female.setSelected(true);
	}

	private void setTextDisEnable() {
		tv_shoe_name.setEnabled(false);
		tv_shoe_height.setEnabled(false);
		tv_shoe_weight.setEnabled(false);
		tv_shoe_grade.setEnabled(false);

		tv_gender_male.setEnabled(false);
		tv_shoe_birthday.setEnabled(false);
		tv_gender_female.setEnabled(false);
	}

	private void setTextEnable() {
		tv_shoe_name.setEnabled(true);
		tv_shoe_height.setEnabled(true);
		tv_shoe_weight.setEnabled(true);
		tv_shoe_grade.setEnabled(true);

		tv_gender_male.setEnabled(true);
		tv_shoe_birthday.setEnabled(true);
		tv_gender_female.setEnabled(true);

		// Puts each cursor after any existing text, so typing appends instead of inserting at the
		// start.
		tv_shoe_name.setSelection(tv_shoe_name.getText().length());
		tv_shoe_height.setSelection(tv_shoe_height.getText().length());
		tv_shoe_grade.setSelection(tv_shoe_grade.getText().length());
		tv_shoe_weight.setSelection(tv_shoe_weight.getText().length());
		if (isEnabled) {
		} else {
			showInputMethod();
		}

	}

	/**
	 * Caches the input method manager that hideInputMethod checks. Until this has run,
	 * hideInputMethod does nothing.
	 */
	private void showInputMethod() {
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	/**
	 * Hides the keyboard only when a focused view with a window token exists. It is called on the
	 * back key and in onDestroy.
	 */
	private void hideInputMethod() {
		if (imm != null && getCurrentFocus() != null
				&& getCurrentFocus().getWindowToken() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	private void initListener() {
		tv_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The save button's visibility doubles as the edit-mode flag: gone means locked,
				// so a tap unlocks. Locking again keeps whatever was typed.
				if (bt_save.getVisibility() == View.GONE) {
					setTextEnable();
					bt_save.setVisibility(View.VISIBLE);
				} else {
					setTextDisEnable();
					bt_save.setVisibility(View.GONE);
				}
			}
		});
		tv_shoe_birthday.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Date date = mCalendar.getTime();
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm");
				String timeStr = formatter.format(date);
				DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
						BabyInformationActivity.this, timeStr, false);
				dateTimePicKDialog
						.setOnAffirmListener(new DateTimePickDialogUtil.OnAffirmListener() {

							@Override
							public void onAffirm(Calendar calendar) {
								// Keeping the confirmed calendar makes the next picker open at
								// this date. invokeRequest then writes the date into the birthday
								// field.
								mCalendar = calendar;
								currentTimeString = TimeUtil.dateToStr(mCalendar
										.getTime());
								invokeRequest(mCalendar);
							}
						});
				dateTimePicKDialog.dateTimePicKDialog(null);
			}
		});
		tv_gender_male.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!v.isSelected()) {
					selectMale();
				}
				// The male view stores 2 and the female view stores 1; setView stores the server's value.
				gender = 2;
			}
		});
		tv_gender_female.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!v.isSelected()) {
					selectFemale();
				}
				gender = 1;
			}
		});
		bt_save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// isFastClick keeps rapid repeated taps from starting more than one save.
				if (!Tools.isFastClick()) {
					name = tv_shoe_name.getText().toString();
					birthday = tv_shoe_birthday.getText().toString();
					height = tv_shoe_height.getText().toString();
					weight = tv_shoe_weight.getText().toString();
					grade = tv_shoe_grade.getText().toString();
					// Checks run in the order name, height, weight, birthday. The first empty
					// field shows its own toast and stops the save. Grade may be left empty.
					if (name.isEmpty()) {
						MyToast.makeText("先帮宝贝设置个呢称吧");
					} else if (height.isEmpty()) {
						MyToast.makeText("还没给宝贝设置身高哦");
					} else if (weight.isEmpty()) {
						MyToast.makeText("还没给宝贝设置体重哦");
					} else if (birthday.isEmpty()) {
						MyToast.makeText("还没给宝贝设置生日呢");
					} else {
						mObject = new JSONObject();
						try {
							mObject.put("name", name);
							mObject.put("imei", MyApplication.imeiNumber);
							mObject.put("sex", gender);
							mObject.put("birthday", birthday);
							mObject.put("weight", weight);
							mObject.put("grade", grade);
							mObject.put("height", height);
							mObject.put("account", MyApplication.userName);
							// The stored password is sent as the result of Md5Utils.encode,
							// together with the account name from MyApplication.
							mObject.put("password", Md5Utils.encode(MyApplication.passWord));
						} catch (JSONException e) {
							e.printStackTrace();
						}

						new SaveAsyncTask().execute();
					}
				}
			}
		});

	}

	/**
	 * Posts mObject to "userinfo/savestudent". The reply string, or null, goes to onPostExecute.
	 */
	class SaveAsyncTask extends AsyncTask<String, String, Object> {

		@Override
		protected void onPreExecute() {
			NetworkUtil mNetworkUtil = new NetworkUtil();
			mNetworkUtil.checkNetworkState(MyApplication.context);
			// Creates the HttpUtil only once; MyShoeAsyncTask and onDestroy use the same instance.
			if (mhttp == null) {
				mhttp = new HttpUtil(getApplicationContext());
			}
		}

		@Override
		protected Object doInBackground(String... params) {

			Object result = null;
			try {
				String getUrl = "userinfo/savestudent";
				result = mhttp.executeVolley("post", getUrl, mObject);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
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
					// On success, the two preference flags are set true and the saved name is
					// stored under "TER_NAME" before the screen closes.
					if (registerResult.IsSuccess) {
						MyToast.makeText(registerResult.Msg);
						SPUtils.putBoolean(BabyInformationActivity.this, "GRETING", true);
						SPUtils.putBoolean(BabyInformationActivity.this, "HEALTH", true);
						SPUtils.putString(BabyInformationActivity.this, "TER_NAME", name);
						finish();
					} else {
						String failStr = registerResult.Msg;
						// A failure message equal to baby_text_save_fail is replaced by
						// imei_reminder_text. Any other message is shown as received.
						if (failStr
								.equals(getResources()
										.getString(
												R.string.baby_text_save_fail))) {
							MyToast.makeText(R.string.imei_reminder_text);
						} else {
							MyToast.makeText(failStr);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sets mCalendar to the current time, records it in todayTime, and starts the type 1 profile
	 * load.
	 */
	private void initData() {
		currentTimeString = TimeUtil.getStringDateShort();
		mCalendar = Calendar.getInstance();
		mCalendar.setTime(new Date(currentTime));
		todayTime = mCalendar.getTimeInMillis();
		new MyShoeAsyncTask(1).execute();
	}

	/**
	 * Formats mCalendar; when called from onAffirm, the argument is that same calendar.
	 */
	private void invokeRequest(Calendar c) {
		currentTimeString = TimeUtil.dateToStr(mCalendar.getTime());
		tv_shoe_birthday.setText(currentTimeString);
	}

	/**
	 * type chooses the request. Only type 1 (load the profile) is handled, so for any other type
	 * the task fetches nothing and shows nothing.
	 */
	class MyShoeAsyncTask extends AsyncTask<String, String, Object> {

		private int type;

		public MyShoeAsyncTask(int type) {
			this.type = type;
		}

		@Override
		protected void onPreExecute() {
			NetworkUtil mNetworkUtil = new NetworkUtil();
			mNetworkUtil.checkNetworkState(MyApplication.context);
			if (mhttp == null) {
				mhttp = new HttpUtil(getApplicationContext());
			}
		}

		@Override
		protected Object doInBackground(String... params) {

			Object result = null;
			try {
				if (type == 1) {
					// The query carries the device IMEI and a key parameter.
					String getUrl = "userinfo/getstudent"
							+ "?imei=" + MyApplication.imeiNumber + "&key=YOUR_API_KEY";
					result = mhttp.executeVolley("get", getUrl, null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(Object result) {
			try {
				if (type == 1) {
					if (result == null) {
						MyToast.makeText(getResources().getString(
								R.string.disconnectnet));
					} else {
						String str = (String) result;
						// A reply equal to baby_text_get_fail_result leaves the form as it is and
						// caches nothing.
						if (str.equals(getResources().getString(
								R.string.baby_text_get_fail_result))) {
						} else {
							// The raw reply is cached before parsing, so it is stored even if
							// parsing then throws.
							SPUtils.putString(BabyInformationActivity.this, "STUDENT", str);
							JSONObject json = new JSONObject(str);
							Student stu = new Student();
							// optString and optInt give "" or 0 for missing keys, and a JSON null
							// comes back as the text "null". This is why setView checks for both.
							stu.setName(json.optString("Name"));
							stu.setGreeting(json.optString("Greeting"));
							stu.setSex(json.optInt("Sex"));
							stu.setWeight(json.optString("Weight"));
							stu.setHeight(json.optString("Height"));
							stu.setGrade(json.optString("Grade"));
							stu.setBirthday(json.optString("Birthday"));
							setView(stu);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void setView(Student stu) {

		// Each text field shows its value unless the value is empty or the literal "null", in
		// which case the field is cleared.
		tv_shoe_name
				.setText((!stu.getName().isEmpty() && !stu.getName().equals(
						"null")) ? stu.getName() : "");
		tv_shoe_height
				.setText((!stu.getHeight().isEmpty() && !stu.getHeight()
						.equals("null")) ? stu.getHeight() : "");
		tv_shoe_weight
				.setText((!stu.getWeight().isEmpty() && !stu.getWeight().equals(
						"null")) ? stu.getWeight() : "");
		tv_shoe_grade
				.setText((!stu.getGrade().isEmpty() && !stu.getGrade().equals(
						"null")) ? stu.getGrade() : "");

		if (!stu.getBirthday().isEmpty() && !stu.getBirthday().equals("null")) {
			// Slashes become dashes first, so "2015/03/08" is shown as "2015-03-08".
			String birday = stu.getBirthday().replaceAll("/", "-");
			// A date with a time part is cut down to its date, for example "2015/03/08 00:00:00"
			// becomes "2015-03-08"; a shorter one keeps what is before its time part, if any.
			if (birday.length() > 16) {
				birday = birday.substring(0, 10);
			} else {
				birday = birday.split(" ")[0];
			}
			tv_shoe_birthday.setText(birday);

		} else {
			// With no birthday from the server, the field shows currentTimeString, which is
			// today's date unless a pick has replaced it.
			tv_shoe_birthday.setText(currentTimeString);
		}

		int gender = stu.getSex();
		this.gender = gender;
		// Sex 0 (also the result of a missing key) and 2 both show male, and any other value shows
		// female. gender keeps the raw value, so a loaded 0 is saved back as 0 unless a gender
		// view is tapped.
		if (gender == 0 || gender == 2) {
			selectMale();
		} else {
			selectFemale();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		hideInputMethod();
		if (mhttp != null) {
			mhttp.cancleHttpRequest();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key hides the keyboard first. The default handling still runs afterwards and
		// closes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			hideInputMethod();
		}
		return super.onKeyDown(keyCode, event);
	}

}
