/*
 * Lets the user draw a circular fence around a device's position on a map and send it to a server
 * as a new electronic fence. onCreate sets up the map wrapper, reads the device and identity
 * values, and fills the alarm-type spinner. Moving the seek bar redraws the circle, which updates
 * the shared json body and tempMeter. The save button then runs MyAsyncTask, which adds the name,
 * alarm type and credentials to that json, posts it, and closes the screen on success. The
 * activity's onPause, onResume and onDestroy calls are forwarded to the map wrapper.
 */
package com.telvovex.dxs.view.mainytmb.location;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.telvovex.dxs.R;
import com.telvovex.dxs.application.MyApplication;
import com.telvovex.dxs.base.BaseActivity;
import com.telvovex.dxs.custom.MyToast;
import com.telvovex.dxs.entity.Device;
import com.telvovex.dxs.factory.MapMethodFactory;
import com.telvovex.dxs.interfaceable.mapmethod.MapMethodInterface;
import com.telvovex.dxs.util.DensityUtil;
import com.telvovex.dxs.util.HttpUtil;
import com.telvovex.dxs.util.Md5Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddFencedActivity extends BaseActivity {
	private MapMethodInterface mMapMethod;
	RelativeLayout rl_fence, rl_fence1;
	Button bt;
	Spinner sp_fence;
	String ImeiNo;
	RelativeLayout rl_wei;
	boolean isFirstLoc = true;
	boolean boo = true;
	TextView seek_meter;
	private SeekBar sp_fence1;
	JSONArray arr;
	boolean preview = false;
	TextView tv;
	/**
	 * Fence id taken from the create response; the type 2 bind request sends it as fenceId.
	 */
	private int ExtraData;

	/**
	 * Radius in meters of the last drawn circle; zero means nothing has been drawn since start or
	 * reset, and save refuses while it is zero.
	 */
	private int tempMeter;
	private String userName;
	private String passWord;
	String terid;

	List<Map<String, String>> list = new ArrayList<Map<String, String>>();

	private HttpUtil http;
	/**
	 * Request body shared by drawclrcle, which lets the map wrapper fill in circle data, and the
	 * type 1 task, which adds the remaining fields.
	 */
	private JSONObject json = new JSONObject();

	private ImageView center_imgp;// 中心位置图标
	private EditText ed_fence;
	private boolean isFromRegionalRemind = false;
	private int invokeType = 0; // 来自区域提醒时 1：家；其他：学校
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The map implementation is obtained and initialized before the layout is inflated;
		// initView later passes it the layout root.
		mMapMethod = MapMethodFactory.getInstance();
		mMapMethod.initMap(this);
		setContentView(R.layout.add_activity);
		http = new HttpUtil(getApplicationContext());
		Device mDevice = (Device) this.getIntent().getSerializableExtra("mDevice");
		mMapMethod.setData(mDevice);
		// Kept as a string here and parsed back to an int for the create request.
		terid = MyApplication.terId+"";
		ImeiNo = getIntent().getStringExtra("imeiNo");
		userName = MyApplication.userName;
		passWord = MyApplication.passWord;
		initView();
		initListener();

		// 设置电子围栏名称（家或学校）--来自区域提醒
		isFromRegionalRemind = getIntent().getBooleanExtra("from_regional_remind", false);
		invokeType = getIntent().getIntExtra("type", 0);
		// Entering from the regional reminder presets the name: type 1 gives "家", any other type
		// gives "学校".
		if (isFromRegionalRemind) {
			if (invokeType == 1) {
				ed_fence.setText("家");
			} else {
				ed_fence.setText("学校");
			}
		}
		String fenceName = ed_fence.getText().toString();
		// Either fixed name locks the name field so the user cannot edit it.
		if(fenceName.equals("家") || fenceName.equals("学校")){
			ed_fence.setEnabled(false);
			ed_fence.setClickable(false);
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.simple_spinner_item);
		String levels[] = null;
		// A locked name offers only the in/out option, which getTepy maps to 2. Other names offer
		// three options in the order getTepy maps to 0, 1 and 2.
		if(ed_fence.getText().toString().equals("家") || ed_fence.getText().toString().equals("学校")){
			levels = new String[] { getS(R.string.in_out_weilan) };
		}else {
			levels = new String[] { getS(R.string.out_weilan),
					getS(R.string.inside_weilan), getS(R.string.in_out_weilan) };
		}
		for (int c = 0; c < levels.length; c++) {
			adapter.add(levels[c]);
		}
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_fence.setAdapter(adapter);
	}

	public void initView() {
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getResources().getString(R.string.fence_add));
		findViewById(R.id.tv_clear).setVisibility(View.GONE);
		RelativeLayout headLayout=(RelativeLayout)findViewById(R.id.head);
    	// Below KitKat the header height is forced to 48 dp.
    	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
    		RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams)headLayout.getLayoutParams();
        	lp.height=DensityUtil.dip2px(this, 48);
    		headLayout.setLayoutParams(lp);
    	}

		rl_wei = (RelativeLayout) findViewById(R.id.rl_wei);
		rl_fence = (RelativeLayout) findViewById(R.id.rl_fence);// 围栏
		rl_fence1 = (RelativeLayout) findViewById(R.id.rl_fence1);// 围栏
		sp_fence1 = (SeekBar) findViewById(R.id.sp_fence1);// 圆形
		bt = (Button) findViewById(R.id.bt);
		sp_fence = (Spinner) findViewById(R.id.sp_fence);// 围栏状态
		seek_meter = (TextView) findViewById(R.id.seek_meter);// 当前米数
		ed_fence = (EditText) findViewById(R.id.ed_fence1);     //电子围栏名称
		center_imgp = (ImageView) findViewById(R.id.center_img);//中心位置
		// The create panel stays hidden until bt_preview is pressed.
		rl_fence1.setVisibility(View.GONE);

		mMapMethod.initView(null,findViewById(R.id.rl_parent));

		findViewById(R.id.tv_return).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.oppsite_sliding_in,R.anim.oppsite_sliding_out);
			}
		});
	}

	public void closeKeyboard() {
		if (getCurrentFocus() != null) {
			InputMethodManager ins = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			ins.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	// 圆形地图范围开始
	private void initListener() {
		SharedPreferences autoConfig = getSharedPreferences("BaiduLatLng",
				MODE_PRIVATE);
		center_imgp.setVisibility(View.VISIBLE);
		sp_fence1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
				String circular=getS(R.string.circular);
                String meter=getS(R.string.Meter);
				// Seek bar progress p gives a radius of (p+1)*50 m, so p=0 gives 50 m and p=3
				// gives 200 m. The circle can never be smaller than 50 m.
				seek_meter.setText(circular+"(" + (progress + 1) * 50 + meter+")");
				drawclrcle((progress + 1) * 50);
			}
		});
		// The first camera move runs 400 ms after the listeners are set up.
		new Handler().postDelayed(new Runnable(){
			public void run() {
				mMapMethod.moveCameraToCarLocationFromElectronic(true);
			}
		},400);

	}

	@Override
	protected void onPause() {
		mMapMethod.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapMethod.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		mMapMethod.onDestroy();
		// On destroy, autoLogin is set to true in the "autoConfig" preferences and any pending
		// HTTP requests are cancelled.
		SharedPreferences loginautoConfig = getSharedPreferences("autoConfig",
				MODE_PRIVATE);
		SharedPreferences.Editor logineditor = loginautoConfig.edit();
		logineditor.putBoolean("autoLogin", true);
		logineditor.commit();
		http.cancleHttpRequest();
		super.onDestroy();
	}

	public void clickView(View v) {
		switch (v.getId()) {
		case R.id.cancel_fence:
			rl_fence.setVisibility(View.GONE);
			break;
		case R.id.save_fence:
			arr = new JSONArray();
			break;
		case R.id.bt:
			closeKeyboard();
			break;
			/** 电子围栏 **/
		case R.id.bt_reset:// 重置
			// Reset moves the camera back and zeroes tempMeter, so the user must move the seek bar
			// again before saving. The json body is not cleared.
			mMapMethod.moveCameraToCarLocationFromElectronic(false);
			tempMeter = 0;
			break;
		case R.id.bt_preview:// 创建按钮的显示
			rl_fence1.setVisibility(View.VISIBLE);
			break;
		case R.id.cancel_fence1:
			rl_fence1.setVisibility(View.GONE);
			break;
		case R.id.save_fence1:
			// Saving needs a drawn radius and a non-empty name. The panel is hidden before the
			// create task starts.
			if (tempMeter != 0) {
				if (!ed_fence.getText().toString().equals("")) {
					rl_fence1.setVisibility(View.GONE);
					MyAsyncTask task = new MyAsyncTask(1);
					task.execute();
				}else{
					initToast(getS(R.string.please_enter_weilan));
				}
			} else {
				initToast(getS(R.string.please_draw_weilan_zero));
			}
			break;
		}
	}

	private void initToast(String s) {  //自定义一个Toast
		MyToast.makeText(s);
	}

	/**
	 * Maps a spinner label to an alarm type. Any label other than the first two, including the
	 * in/out label, gives 2.
	 */
	public int getTepy(String str) {
		int Tepy = 0;
		if (str.equals(getS(R.string.out_weilan))) {
			Tepy = 0;
		} else if (str.equals(getS(R.string.inside_weilan))) {
			Tepy = 1;
		} else {
			Tepy = 2;
		}
		return Tepy;
	}

	// 根据拖动球的米数进行圆形的绘制
	public void drawclrcle(int meter) {
		// The wrapper returns the json to keep, which replaces the field. tempMeter records the
		// radius that save checks.
		json = mMapMethod.drawFenceCircleFromElectronicCenter(meter,json);
		tempMeter = meter;
	}

	public void MyonClick(View v) {
		int id = v.getId();
	}

	/**
	 * A type of 1 creates a fence and a type of 2 binds the terminal to the fence id in ExtraData.
	 * Only type 1 is started in this activity.
	 */
	public class MyAsyncTask extends AsyncTask<String, String, String> {

		int type = 0;

		MyAsyncTask(int type) {
			this.type = type;
		}

		@Override
		protected String doInBackground(String... params) {
			String httpUrl = null;

			String result = null;
			/** 单车单/多围栏进行电子围栏的绘制 */
			if (type == 1) {
				try {
					// Adds the name, alarm type, terminal id and account to the shared json, which
					// already holds the circle data. The password is sent as an MD5 hash.
					int fenceType = getTepy(sp_fence.getSelectedItem().toString());
					EditText ed_fence = (EditText) findViewById(R.id.ed_fence1);
					String fencename = ed_fence.getText().toString();
					// If parsing or any put throws, the exception is only printed and the post
					// still goes out with the fields added so far.
					json.put("terId", Integer.parseInt(terid));
					json.put("fenceName", "" + fencename);
					json.put("alarmType", fenceType);
					json.put("account", "" + userName);
					json.put("password", "" + Md5Utils.encode(passWord));
				} catch (Exception e) {
					e.printStackTrace();
				}
				httpUrl = "fence/PostOneKey";
				// executeVolley's return value is used directly as the task result, so the request
				// completes on this background thread before onPostExecute runs.
				result = http.executeVolley("post", httpUrl, json);
			}
			/** 进行围栏的绑定 */
			else if (type == 2) {
				// This local json shadows the field, so the bind request carries no circle data.
				JSONObject json = new JSONObject();
				int fenceType = getTepy(sp_fence.getSelectedItem().toString());
				try {
					json.put("terIds", "" + terid);
					json.put("fenceId", ExtraData);
					json.put("alarmType", fenceType);
					json.put("account", "" + userName);
					json.put("password", "" + Md5Utils.encode(passWord));
					Log.e("绑定围栏的数据", "" + terid + "," + ExtraData);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				httpUrl = "terfence/PutTersToFence";
				result = http.executeVolley("post", httpUrl, json);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);
			// A null or empty response is ignored without any message.
			if (result != null && result.length() > 0) {
				if (type == 1) {
					try {
						JSONObject obj = new JSONObject(result);
						// optBoolean gives false when IsSuccess is missing, so a malformed reply
						// shows Msg, or an empty string if Msg is absent too.
						boolean isSuccess = obj.optBoolean("IsSuccess");
						String msg = obj.optString("Msg");
						if (isSuccess) {
							initToast(getS(R.string.create_weilan_success));
							// The new fence id is stored and the activity closes. The bind task is
							// never started from this success path.
							ExtraData = obj.optInt("ExtraData");
							Log.e("围栏创建返回数据", ExtraData + "");
							finish();
						} else {
							initToast(msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else if (type == 2) {
					try {
						Log.e("绑定围栏", result + "");
						JSONObject obj = new JSONObject(result);
						boolean isSuccess = obj.optBoolean("IsSuccess");
						String msg = obj.optString("Msg");
						// Binding shows a toast only on failure; success gives no message.
						if (!isSuccess) {
							initToast(msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

}
