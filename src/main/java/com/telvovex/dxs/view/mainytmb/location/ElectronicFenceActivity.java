/*
 * Loads the current terminal's electronic fences over HTTP and shows them in a list, then opens
 * the add or edit screen for a fence. onCreate reads the device and regional-remind extras, builds
 * the views and starts a load. onRestart loads again after returning from those screens. A
 * background task parses the JSON into row maps and TerFence objects, and onPostExecute swaps them
 * into the shared lists on the UI thread. When opened from a regional remind with a type, it opens
 * the matching home or school fence, or offers the shape dialog, and then finishes.
 */
package com.telvovex.dxs.view.mainytmb.location;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvovex.dxs.R;
import com.telvovex.dxs.adapter.ElectroAdapter;
import com.telvovex.dxs.application.MyApplication;
import com.telvovex.dxs.base.BaseActivity;
import com.telvovex.dxs.custom.MyToast;
import com.telvovex.dxs.entity.Device;
import com.telvovex.dxs.entity.TerFence;
import com.telvovex.dxs.util.DensityUtil;
import com.telvovex.dxs.util.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 电子围栏页面
 */
public class ElectronicFenceActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnFocusChangeListener {
	/**
	 * Row maps that back the adapter, appended together with fenceList in one loop pass. A delete in
	 * the adapter removes only the row, so a row finds its TerFence in fenceList by FenceId.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	/**
	 * TerFence objects parsed alongside list; onItemClick searches it by FenceId to get the entity
	 * for the clicked row.
	 */
	private List<TerFence> fenceList = new ArrayList<TerFence>();
	/**
	 * Created on the first successful load and reused afterwards; later loads only notify it.
	 */
	private ElectroAdapter adapter;

	private ListView mListView;
	/**
	 * Built on the application context; onDestroy cancels its requests.
	 */
	private HttpUtil httpUtil;

	/**
	 * Taken from the "mDevice" extra and forwarded as the same extra to every screen started here.
	 */
	private Device mDevice;
	/**
	 * Hidden by onPostExecute once a load has been applied; onRestart shows it again.
	 */
	private ProgressBar loadListBar;
	
	/**
	 * When true, the flag and invokeType are forwarded to the add and edit screens, and
	 * onPostExecute may open a fence automatically.
	 */
	private boolean isFromRegionalRemind = false;
	private int invokeType = 0;//0--不自动打开，1--家的围栏，其他--学校的围栏

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.electronicfence1);
		httpUtil = new HttpUtil(ElectronicFenceActivity.this.getApplicationContext());
		mDevice = (Device) this.getIntent().getSerializableExtra("mDevice");
		isFromRegionalRemind = getIntent().getBooleanExtra("from_regional_remind", false);
		if(isFromRegionalRemind) {
			// Read only on the regional-remind path; otherwise it stays 0, which turns off the
			// automatic open.
			invokeType = getIntent().getIntExtra("type", 0);
		}
		init();
	}

	private void init() {
		initView();
		initData();
	}

	@Override
	protected void onRestart() {
		//重新添加数据后，需要刷新界面数据
		super.onRestart();
		// The load below hides this bar again in onPostExecute.
		loadListBar.setVisibility(View.VISIBLE);
		initData();
	}

	private void initData() {
		// Type 0 is the only type either callback acts on; any other type returns null and
		// onPostExecute does nothing.
		MyAsyncTask myAsyncTask = new MyAsyncTask(0);
		myAsyncTask.execute();
	}

	public class MyAsyncTask extends AsyncTask<String, String, String> {
		public int type;
		// The loop fills these on the worker thread; onPostExecute puts them in place of list and fenceList.
		private List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		private List<TerFence> fences = new ArrayList<TerFence>();

		public MyAsyncTask(int type) {
			this.type = type;
		}

		@Override
		protected String doInBackground(String... params) {
			if (type == 0) {
				// Read from the application-wide field when the task runs, so a reload uses the
				// terminal selected at that moment.
				int terId = MyApplication.terId;

				try {
					// The response is parsed as a JSON array; AlarmType and FenceId sit on each
					// entry, and every other field sits under its nested "Fence" object.
					String obj = httpUtil.executeVolley("get", "TerFence/GetListByTerId?terid=" + terId + "&key=YOUR_API_KEY", null);

					JSONArray ary = new JSONArray(obj);
					// Any exception in this loop ends it, but the rows already parsed are kept and
					// "ok" is still returned. A failure on the first entry therefore shows an
					// empty list.
					for (int i = 0, len = ary.length(); i < len; i++) {
						Map<String, Object> map = new HashMap<String, Object>();
						TerFence fenceMsg = new TerFence();

						// Each value goes into both the row map and the TerFence. The opt getters
						// give "" for a missing string and 0 for a missing int.
						map.put("AlarmType", ary.optJSONObject(i).optString("AlarmType"));
						fenceMsg.setAlarmType(ary.optJSONObject(i).optString("AlarmType"));


						map.put("FenceId", ary.optJSONObject(i).optInt("FenceId"));
						fenceMsg.setFenceId(ary.optJSONObject(i).optInt("FenceId"));

						map.put("Name", ary.optJSONObject(i).optJSONObject("Fence").optString("Name"));
						fenceMsg.setFenceName(ary.optJSONObject(i).optJSONObject("Fence").optString("Name"));

						map.put("FenceType", ary.optJSONObject(i).optJSONObject("Fence").optInt("FenceType"));
						fenceMsg.setFenceType(ary.optJSONObject(i).optJSONObject("Fence").optInt("FenceType"));

						map.put("BRegion", ary.optJSONObject(i).optJSONObject("Fence").optString("BRegion"));
						// BRegion is stored as the Baidu value and MRegion as the Google value.
						fenceMsg.setBaiduLatLngRadius(ary.optJSONObject(i).optJSONObject("Fence").optString("BRegion"));

						map.put("MRegion", ary.optJSONObject(i).optJSONObject("Fence").optString("MRegion"));
						fenceMsg.setGoogleLatLngRadius(ary.optJSONObject(i).optJSONObject("Fence").optString("MRegion"));
					
						map.put("CoordType", ary.optJSONObject(i).optJSONObject("Fence").optInt("CoordType"));
						fenceMsg.setCoordType(ary.optJSONObject(i).optJSONObject("Fence").optInt("CoordType"));

						map.put("CreateTime", ary.optJSONObject(i).optJSONObject("Fence").optString("CreateTime"));
						fenceMsg.setCreateTime(ary.optJSONObject(i).optJSONObject("Fence").optString("CreateTime"));
		
						map.put("CreateUser", ary.optJSONObject(i).optJSONObject("Fence").optString("CreateUser"));
						fenceMsg.setCreateUser(ary.optJSONObject(i).optJSONObject("Fence").optString("CreateUser"));
						
						map.put("UpdateTime", ary.optJSONObject(i).optJSONObject("Fence").optString("UpdateTime"));
						fenceMsg.setUpdateTime(ary.optJSONObject(i).optJSONObject("Fence").optString("UpdateTime"));
						
						map.put("UpdateUser", ary.optJSONObject(i).optJSONObject("Fence").optString("UpdateUser"));
						fenceMsg.setUpdateUser(ary.optJSONObject(i).optJSONObject("Fence").optString("UpdateUser"));
						
						map.put("Remark", ary.optJSONObject(i).optJSONObject("Fence").optString("Remark"));
						fenceMsg.setRemark(ary.optJSONObject(i).optJSONObject("Fence").optString("Remark"));

						map.put("TerCount", ary.optJSONObject(i).optJSONObject("Fence").optInt("TerCount"));
						fenceMsg.setTerCount(ary.optJSONObject(i).optJSONObject("Fence").optInt("TerCount"));
						rows.add(map);
						fences.add(fenceMsg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
		
				// onPostExecute only checks for a non-empty result, so the lists are replaced
				// whether or not parsing succeeded.
				return "ok";
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null && result.length() > 0) {
				if (type == 0) {
					try {
						// The existing list objects are cleared and refilled rather than
						// reassigned, so the list first handed to ElectroAdapter is the one
						// updated on every reload.
						list.clear();
						list.addAll(rows);
						fenceList.clear();
						fenceList.addAll(fences);
						if (adapter == null) {
							adapter = new ElectroAdapter(ElectronicFenceActivity.this, list, httpUtil);
							mListView.setAdapter(adapter);
						}

						adapter.notifyDataSetChanged();
						loadListBar.setVisibility(View.GONE);
						if(isFromRegionalRemind) {
							boolean isFindResult = false;
							// invokeType 1 looks for a fence named "家", and any other non-zero
							// value looks for "学校"; for example, type 2 searches for "学校".
							if(invokeType != 0) {
								String tempString = "家";
								if(invokeType == 1) {
									tempString = "家";
								}else {
									tempString = "学校";
								}
								// The first fence whose name matches exactly is clicked through
								// the list, which runs onItemClick and starts its edit screen;
								// this activity then finishes.
								for (int i = 0; i < fenceList.size(); i++) {
									TerFence terFence = fenceList.get(i);
									if(terFence.getFenceName().equals(tempString)) {
										mListView.performItemClick(mListView.getChildAt(i), i, i);
										isFindResult = true;
										ElectronicFenceActivity.this.finish();
										break;
									}
								}
								
								// With no matching fence, the shape dialog is shown. Both of its
								// choices call dismiss, so picking a shape or cancelling also
								// finishes this activity.
								if(!isFindResult) {
									AlertDialog dialog = showTypeSelectDialog();
									dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
										
										@Override
										public void onDismiss(DialogInterface dialog) {
											ElectronicFenceActivity.this.finish();
										}
									});
								}
							}
						}
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				} 
			}
		}

	}

	private void initView() {
		RelativeLayout rl_head = (RelativeLayout) findViewById(R.id.playback_head);
			// Below KitKat the header height is set to 48dp converted to pixels; the cast requires
			// the header's parent to be a LinearLayout.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				LinearLayout.LayoutParams lp =  (LinearLayout.LayoutParams) rl_head.getLayoutParams();
				lp.height = DensityUtil.dip2px(ElectronicFenceActivity.this, 48);
				rl_head.setLayoutParams(lp);
			}
		mListView = (ListView) this.findViewById(R.id.sv_safety);
		mListView.setOnItemClickListener(this);
		loadListBar = (ProgressBar) findViewById(R.id.tv_ele);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
	}

	/**
	 * Handles the return and add buttons by view id; other ids do nothing.
	 */
	public void doClick(View v) {
		Log.e("onClick", "onClick");
		switch (v.getId()) {
		case R.id.tv_return:
			this.finish();
			// Finishes with the reverse slide animation.
			overridePendingTransition(R.anim.oppsite_sliding_in, R.anim.oppsite_sliding_out);// 动画
			break;
		case R.id.right_btn:
			showTypeSelectDialog();
			break;
		}
	}

	/**
	 * Shows a two-row dialog: the circular row opens AddFencedActivity and the polygon row opens
	 * AddFencePolygonActivity. The shown dialog is returned so a caller can attach a dismiss
	 * listener.
	 */
	private AlertDialog showTypeSelectDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		View view1 = View.inflate(this, android.R.layout.simple_list_item_1, null);
		view1.setBackgroundResource(R.drawable.selector_press_white_graw);
		((TextView) view1.findViewById(android.R.id.text1)).setText(R.string.circular);
		((TextView) view1.findViewById(android.R.id.text1)).setGravity(Gravity.CENTER);
		layout.addView(view1);
		
		View view2 = View.inflate(this, android.R.layout.simple_list_item_1, null);
		view2.setBackgroundResource(R.drawable.selector_press_white_graw);
		((TextView) view2.findViewById(android.R.id.text1)).setText(R.string.duo_bian_xing);
		((TextView) view2.findViewById(android.R.id.text1)).setGravity(Gravity.CENTER);
		layout.addView(view2);
		builder.setView(layout);
		// show() creates and displays the dialog; the row listeners are attached afterwards so
		// each one can dismiss it after starting its screen.
		AlertDialog dialog = builder.show();
		view1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent_1 = new Intent(ElectronicFenceActivity.this, AddFencedActivity.class);
				intent_1.putExtra("mDevice", mDevice);
				// Forwards the regional-remind context so the add screen receives the same type.
				if(isFromRegionalRemind) {
					intent_1.putExtra("from_regional_remind", true);
					intent_1.putExtra("type", invokeType);
				}
				startActivity(intent_1);
				overridePendingTransition(R.anim.sliding_in, R.anim.sliding_out); 
				dialog.dismiss();
			}
		});
		view2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent_1 = new Intent(ElectronicFenceActivity.this, AddFencePolygonActivity.class);
				intent_1.putExtra("mDevice", mDevice);
				if(isFromRegionalRemind) {
					intent_1.putExtra("from_regional_remind", true);
					intent_1.putExtra("type", invokeType);
				}
				startActivity(intent_1);
				overridePendingTransition(R.anim.sliding_in, R.anim.sliding_out); 

				dialog.dismiss();
			}
		});
		return dialog;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Log.e("onItemClick", "onItemClick");
		/**
		 * 跳转到修改电子围栏界面
		 */
		SharedPreferences sharedPreferences = getSharedPreferences("BaiduLatLng", MODE_PRIVATE);
		SharedPreferences.Editor sharedPreferencesEdit = sharedPreferences.edit();
		// position indexes list. The FenceId in the row is the Integer stored from optInt, and the
		// loop keeps the last fence with an equal id.
		Map<String, Object> map = list.get(position);
		TerFence mTerFence = null;
		for (TerFence f : fenceList) {
			if (map.get("FenceId").equals(f.getFenceId())) mTerFence = f;
		}

		int fenceType = mTerFence.getFenceType();
		Intent intent;
		//0为多边形,1为圆形
		if(fenceType == 1) {
			intent = new Intent(this, ModifyFenceActivity.class);
		}else if(fenceType == 0) {
			intent = new Intent(this, AddFencePolygonActivity.class);
			
			intent.putExtra("isFromItemClick", true);
		}else {
			MyToast.makeText(getS(R.string.app_supports_circular));
			return;
		}
		if(isFromRegionalRemind) {
			intent.putExtra("from_regional_remind", true);
			intent.putExtra("type", invokeType);
		}

		//BRegion格式: "经度,纬度;半径"
		String[] mBaiduRegionString = ((String) map.get("BRegion")).split(";");
		// For example, "120.1,30.2;300" splits into two parts, so lon "120.1" (index 0) and lat
		// "30.2" (index 1) are saved. Any other shape leaves the earlier saved values in place.
		if (mBaiduRegionString.length == 2) {
			String[] latAndLon = mBaiduRegionString[0].split(",");
			sharedPreferencesEdit.putString("lat", latAndLon[1]);
			sharedPreferencesEdit.putString("lon", latAndLon[0]);
			sharedPreferencesEdit.commit();
		}
		// Each value is turned into a string with "" +, so a FenceId of 7 is sent as "7"; MRegion
		// is not included.
		JSONObject obj = new JSONObject();
		try {
			obj.put("FenceId", "" + map.get("FenceId"));
			obj.put("Name", "" + map.get("Name"));
			obj.put("FenceType", "" + map.get("FenceType"));
			obj.put("BRegion", "" + map.get("BRegion"));
			obj.put("CoordType", "" + map.get("CoordType"));
			obj.put("CreateTime", "" + map.get("CreateTime"));
			obj.put("CreateUser", "" + map.get("CreateUser"));
			obj.put("UpdateTime", "" + map.get("UpdateTime"));
			obj.put("UpdateUser", "" + map.get("UpdateUser"));
			obj.put("Remark", "" + map.get("Remark"));
			obj.put("TerCount", "" + map.get("TerCount"));
			obj.put("AlarmType", "" + map.get("AlarmType"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		// The edit screen gets the row as the JSON string plus the TerFence, its name and the
		// device.
		intent.putExtra("data", obj.toString());
		intent.putExtra("FenceMsgEntity", mTerFence);
		intent.putExtra("FenceName", mTerFence.getFenceName());
		intent.putExtra("mDevice", mDevice);
		this.startActivity(intent);
		this.overridePendingTransition(R.anim.sliding_in, R.anim.sliding_out);
	}

	@Override
	protected void onDestroy() {
		// Cancels this activity's pending HTTP requests before the base class tears it down.
		httpUtil.cancleHttpRequest();
		super.onDestroy();
	}

}
