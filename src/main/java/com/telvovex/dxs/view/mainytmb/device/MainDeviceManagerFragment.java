/*
 * Shows a device's commands in three lists (switches, settings and other commands) and reloads
 * them from a server. On view creation it binds three adapters to lists held in fields and starts
 * two background tasks. One task fetches a single command value and stores a 0 or 1 flag under
 * "BLUETOOTH_A" in preferences. The other fetches the full command list, sorts each entry into one
 * of three buckets and syncs the application's home icon list, then copies the buckets into the
 * adapter lists on the UI thread. A reload runs on creation, on swipe-to-refresh and through the
 * static MainInterface; tapping a tab rebinds its list and updates the empty-state text.
 */
package com.telvovex.dxs.view.mainytmb.device;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telvovex.dxs.R;
import com.telvovex.dxs.adapter.OnoffAdapter;
import com.telvovex.dxs.adapter.OrderAdapter;
import com.telvovex.dxs.adapter.SettingAdapter;
import com.telvovex.dxs.application.MyApplication;
import com.telvovex.dxs.custom.LoadingDialog;
import com.telvovex.dxs.custom.MyToast;
import com.telvovex.dxs.entity.DeviceOrder;
import com.telvovex.dxs.entity.HomeIcon;
import com.telvovex.dxs.util.HttpUtil;
import com.telvovex.dxs.util.LogUtil;
import com.telvovex.dxs.util.Md5Utils;
import com.telvovex.dxs.util.NetworkUtil;
import com.telvovex.dxs.util.SPUtils;
import com.telvovex.dxs.util.Tools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainDeviceManagerFragment extends Fragment{
	
	/**
	 * Root view inflated in onCreateView; initView finds every child view through it, so it must
	 * be set first.
	 */
	private View view;
	private TextView tv_if_no_data;
	private LinearLayout ll_onoff, ll_order, ll_setting;
	private ListView lv_order, lv_setting, lv_switch_on_off,mLv;
	private TextView tv_switch_on_off, tv_setting, tv_order;
	private OrderAdapter orderAdapter;
	private SettingAdapter settingAdapter;
	private OnoffAdapter onoffAdapter;
	/**
	 * These lists are owned by the adapters; MyTask replaces their contents in place instead of
	 * reassigning them, so each adapter keeps seeing the same list object.
	 */
	private ArrayList<DeviceOrder> mOnOffList = new ArrayList<DeviceOrder>();
	private ArrayList<DeviceOrder> mOrderList = new ArrayList<DeviceOrder>();
	private ArrayList<DeviceOrder> mParmsList = new ArrayList<DeviceOrder>();
	/**
	 * Adapter of the most recently selected tab, reused by checkSizeAndShowTextView when it is
	 * called with null; starts as the on/off adapter.
	 */
	private BaseAdapter mBaseAdapter;
	/**
	 * Shared HTTP helper; created lazily by MyBluetoothAsyncTask, replaced on every MyTask run,
	 * and cancelled in onDestroy.
	 */
	private HttpUtil http;
	private SwipeRefreshLayout srl_refresh;
	/**
	 * Static so MainInterface can reach it without an instance; it is never added to the layout
	 * and only carries the click listener that restarts both tasks.
	 */
	private static Button btnRefresh;
	/**
	 * Set in onDestroyView so later MyTask runs skip showing the loading dialog once the view is
	 * gone.
	 */
	private boolean isDestroy = false;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = View.inflate(getActivity(), R.layout.fragment_device_manager, null);
		
		// Order matters: initData needs the views found by initView, and initListen needs the
		// btnRefresh created there.
		initView();
		initData();
		initListen();
		return view;
	}

	private void initView() {
		tv_if_no_data = (TextView) view.findViewById(R.id.tv_if_no_data);
		ll_onoff = (LinearLayout) view.findViewById(R.id.ll_onoff);
		ll_order = (LinearLayout) view.findViewById(R.id.ll_order);
		ll_setting = (LinearLayout) view.findViewById(R.id.ll_setting);
		lv_switch_on_off = (ListView) view.findViewById(R.id.lv_switch_on_off);
		lv_setting = (ListView) view.findViewById(R.id.lv_setting);
		lv_order = (ListView) view.findViewById(R.id.lv_order);
		tv_switch_on_off = (TextView) view.findViewById(R.id.tv_switch_on_off);
		tv_setting = (TextView) view.findViewById(R.id.tv_setting);
		tv_order = (TextView) view.findViewById(R.id.tv_order);

		srl_refresh = (SwipeRefreshLayout) view.findViewById(R.id.srf_refresh);
		srl_refresh.setColorScheme(R.color.main_light_blue, R.color.refresh, R.color.main_light_blue, R.color.refresh);
		btnRefresh = new Button(getActivity());

	}

	private void initData() {
		onoffAdapter = new OnoffAdapter(getActivity(), mOnOffList);
		orderAdapter = new OrderAdapter(getActivity(), mOrderList);
		settingAdapter = new SettingAdapter(getActivity(), mParmsList);
		lv_switch_on_off.setAdapter(onoffAdapter);
		lv_setting.setAdapter(settingAdapter);
		lv_order.setAdapter(orderAdapter);
		// Default target for the empty-state check, matching the on/off tab as the initial
		// selection.
		mBaseAdapter = onoffAdapter;

		// Both tasks start on every refresh; they run independently and share the http field.
		new MyBluetoothAsyncTask().execute();
		new MyTask().execute();
	}

	@Override
	public void onDestroyView() {
		btnRefresh = null;
		isDestroy = true;
		super.onDestroyView();
	}

	/**
	 * 检查当前Adapter的条目数，为空时显示提示文字
	 * @param mAdapter 为null时使用上次的Adapter
	 */
	private void checkSizeAndShowTextView(BaseAdapter mAdapter) {
		if(null == mAdapter){
			mAdapter = mBaseAdapter;
		}else{
			mBaseAdapter = mAdapter;
		}
		// An adapter with 0 items shows the no-function message; 1 or more clears the text.
		if (mAdapter.getCount() < 1) {
			tv_if_no_data.setText(this.getResources().getString(R.string.no_this_func));
		}else{
			tv_if_no_data.setText("");
		}
	}

	/**
	 * Only works while the view exists, since onDestroyView sets btnRefresh to null.
	 */
	public static void MainInterface() {
		btnRefresh.performClick();
	}
	
	private void initListen() {
		srl_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {

				new MyBluetoothAsyncTask().execute();
				new MyTask().execute();
			}
		});
		
		btnRefresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new MyBluetoothAsyncTask().execute();
				new MyTask().execute();
			}
		});

		// One listener serves all three tabs by switching on the clicked view's id; each case
		// rebinds its list, rechecks the empty message and marks only the chosen tab as switched
		// on.
		View.OnClickListener listener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.ll_onoff:
					lv_switch_on_off.setAdapter(onoffAdapter);
					checkSizeAndShowTextView(onoffAdapter);
					ll_onoff.setBackgroundResource(R.drawable.shape_switch_on);
					ll_order.setBackgroundResource(R.drawable.shape_switch_off);
					ll_setting.setBackgroundResource(R.drawable.shape_switch_off);
					break;
				case R.id.ll_setting:
					lv_setting.setAdapter(settingAdapter);
					checkSizeAndShowTextView(settingAdapter);
					ll_onoff.setBackgroundResource(R.drawable.shape_switch_off);
					ll_order.setBackgroundResource(R.drawable.shape_switch_off);
					ll_setting.setBackgroundResource(R.drawable.shape_switch_on);
					break;
				case R.id.ll_order:
					lv_order.setAdapter(orderAdapter);
					checkSizeAndShowTextView(orderAdapter);
					ll_onoff.setBackgroundResource(R.drawable.shape_switch_off);
					ll_order.setBackgroundResource(R.drawable.shape_switch_on);
					ll_setting.setBackgroundResource(R.drawable.shape_switch_off);
					break;
				default:
					break;
				}
			}
		};
		ll_onoff.setOnClickListener(listener);
		ll_order.setOnClickListener(listener);
		ll_setting.setOnClickListener(listener);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// http stays null if no task has created it yet; cancelling stops its pending requests.
		if (http != null) {
			http.cancleHttpRequest();
		}
	}

	public void refreshListView() {
		onoffAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Fetches one command's current value and records it as a 0/1 preference flag; it does not
	 * touch the lists.
	 */
	class MyBluetoothAsyncTask extends AsyncTask<String, String, Object>{

		@Override
		protected void onPreExecute() {
			NetworkUtil mNetworkUtil = new NetworkUtil();
			mNetworkUtil.checkNetworkState(MyApplication.context);
			
			// Created here only when missing, because doInBackground uses http directly.
			if (http == null) {
				http = new HttpUtil(getActivity().getApplicationContext());
			}
		}

		@Override
		protected Object doInBackground(String... params) {
			Object result = null;
			try {
				String httpArg = "order/getsingle?terId=" + MyApplication.terId + "&ordercode=VK1079&account="
						+ MyApplication.userName + "&password=" + Md5Utils.encode(MyApplication.passWord);
				// Any exception leaves result null, which onPostExecute handles like a network
				// failure.
				result = http.executeVolley("get", httpArg, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(Object result) {
			try {
				// A null result, the failure string resource or the literal "null" all store 0;
				// only the null case also shows the disconnected toast.
				if (null == result) {
					SPUtils.putInt(getActivity(), "BLUETOOTH_A", 0);
					MyToast.makeText(getResources().getString(R.string.disconnectnet));
				} else {
					String str = (String) result;
					if (str.equals(getResources().getString(R.string.baby_text_get_fail_result))) {
						SPUtils.putInt(getActivity(), "BLUETOOTH_A", 0);
					} else if (str.equals("null")) {
						SPUtils.putInt(getActivity(), "BLUETOOTH_A", 0);
					} else {
						JSONObject object = new JSONObject(str);
						String value = object.optString("OrderValue");
						if (!MyApplication.isRelease) {
							SimpleDateFormat sf = new SimpleDateFormat("HH:mm:ss");
							LogUtil.e("bluetooth", sf.format(new Date(System.currentTimeMillis())) + "蓝牙开关-->" + value);
						}
						// Only "3" or "null" map to 0; any other value, including the empty string
						// optString returns for a missing key, maps to 1, so parseInt always
						// receives "0" or "1".
						if (value.equals("3") || value.equals("null")) {
							value = "0";
						} else {
							value = "1";
						}
						SPUtils.putInt(getActivity(), "BLUETOOTH_A", Integer.parseInt(value));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Loads the full command list, sorts it into buckets, syncs home icons in the background, and
	 * publishes the buckets on the UI thread.
	 */
	private class MyTask extends AsyncTask<String, String, String> {

		private LoadingDialog mDialog;
		// filled on the worker thread, handed to the adapters' lists in onPostExecute
		private ArrayList<DeviceOrder> onOff = new ArrayList<DeviceOrder>(), parms = new ArrayList<DeviceOrder>(), orders = new ArrayList<DeviceOrder>();

		@Override
		protected void onPreExecute() {
			NetworkUtil mNetworkUtil = new NetworkUtil();
			mNetworkUtil.checkNetworkState(getActivity());
			// After onDestroyView the dialog is skipped, but the network check still runs.
			if (!isDestroy) {
				if (mDialog == null) {
					mDialog = new LoadingDialog(getActivity());
				}
				mDialog.show();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				String httpArg = "order/getlist?terid=" + MyApplication.terId + "&account=" + MyApplication.userName + "&password="
						+ Md5Utils.encode(MyApplication.passWord);
				// Replaces the shared helper on each run, so onDestroy cancels only the latest
				// instance.
				http = new HttpUtil(MyApplication.context);
				String result = http.executeVolley("get", httpArg, null);
				// A non-array response or a missing key throws, returns null, and onPostExecute
				// then publishes whatever was bucketed before the failure and shows the
				// disconnected toast.
				JSONArray jarr = new JSONArray(result);

				List<DeviceOrder> orderList = new ArrayList<DeviceOrder>();
				for (int i = 0; i < jarr.length(); i++) {
					JSONObject obj = jarr.getJSONObject(i);
					DeviceOrder order = new DeviceOrder();
					order.DefaultValue = obj.getString("DefaultValue");
					order.HelpText = obj.getString("HelpText");
					order.Description = obj.getString("Description");
					order.OptionLabels = obj.getString("OptionLabels");
					order.OrderCode = obj.getString("OrderCode");
					order.OrderValue = obj.getString("OrderValue");
					orderList.add(order);

					String controlType = obj.getString("ControlType");
					String orderType = obj.getString("OrderType");
					String optionValues = obj.getString("OptionValues");

					String[] options = optionValues.split(",");
					// Bucket rule: ControlType "radio" with OptionValues "0,1" (two options) is a
					// switch unless the code is "1072"; "1072" or OrderType "0" goes to settings;
					// for example radio with "a,b,c" and OrderType "1" goes to commands.
					if (controlType.equals("radio") && options.length == 2
							&& !order.OrderCode.equals("1072")) {
						onOff.add(order);

						// 同步首页的图标
						ArrayList<HomeIcon> homeList = MyApplication.getHomeList();
						// If a home icon already holds this order code, a new type-100 icon
						// carrying the fresh order is passed to addHomeList; exceptions inside the
						// loop, such as an icon without an order, are ignored.
						for (int j = 0; j < homeList.size(); j++) {
							HomeIcon homeIcon = homeList.get(j);
							try {
								if (order.OrderCode.equals(homeIcon.getOrder().OrderCode)) {
									HomeIcon hi = new HomeIcon();
									hi.setTypeID(100);
									hi.setOrder(order);
									MyApplication.addHomeList(hi, true);
									break;
								}
							} catch (Exception e) {
							}
						}
					} else if (orderType.equals("0") || order.OrderCode.equals("1072")) {
						parms.add(order);
					} else {
						orders.add(order);
					}
				}

				// Pruning runs only when the server returned at least one command, so an empty
				// response never removes icons.
				if (orderList.size() > 0) {
					// 移除首页图标列表中指令已不存在的图标
					for (int i = 0; i < MyApplication.getHomeList().size(); i++) {
						HomeIcon homeIcon = MyApplication.getHomeList().get(i);
						boolean isExist = true;
						// Icons without an order are always kept.
						if (homeIcon.getOrder() != null) {
							for (int j = 0; j < orderList.size(); j++) {
								isExist = false;
								DeviceOrder deviceOrder = orderList.get(j);
								if (deviceOrder.OrderCode.equals(homeIcon.getOrder().OrderCode)) {
									isExist = true;
									break;
								}
							}

							// After removing index i the index steps back, so the element that
							// shifted into slot i is checked next.
							if (isExist == false) {
								MyApplication.getHomeList().remove(i);
								i = i - 1;
							}
						}
					}

					// 广播通知首页图标更新
					Intent intent = new Intent("wkel_addHomeIcon");
					// The broadcast tells receivers of "wkel_addHomeIcon" that the home icon list
					// changed.
					getActivity().sendBroadcast(intent);
				}

				return "ok";
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// Clearing and refilling keeps the adapters' list references, and doing it on the
				// UI thread means the adapters never see a half-filled list.
				mOnOffList.clear();
				mOnOffList.addAll(onOff);
				mParmsList.clear();
				mParmsList.addAll(parms);
				mOrderList.clear();
				mOrderList.addAll(orders);
				onoffAdapter.notifyDataSetChanged();
				orderAdapter.notifyDataSetChanged();
				settingAdapter.notifyDataSetChanged();
				// Each section header is visible only when its list has at least one entry.
				if (mOnOffList.size() > 0) {
					tv_switch_on_off.setVisibility(View.VISIBLE);
				} else {
					tv_switch_on_off.setVisibility(View.GONE);
				}
				if (mParmsList.size() > 0) {
					tv_setting.setVisibility(View.VISIBLE);
				} else {
					tv_setting.setVisibility(View.GONE);
				}
				if (mOrderList.size() > 0) {
					tv_order.setVisibility(View.VISIBLE);
				} else {
					tv_order.setVisibility(View.GONE);
				}
				// ListView随ListItem增长而自动增长
				Tools.setListOrGridViewHeightBasedOnChildren(lv_switch_on_off);
				Tools.setListOrGridViewHeightBasedOnChildren(lv_setting);
				Tools.setListOrGridViewHeightBasedOnChildren(lv_order);
				
				// Null reuses the last selected tab's adapter for the empty-state message.
				checkSizeAndShowTextView(null);
				srl_refresh.setRefreshing(false);
				
				if (result == null) {
					MyToast.makeText(getResources().getString(R.string.disconnectnet));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Dismissal sits outside the try, so the dialog closes even if updating the views
			// throws.
			if (mDialog != null) {
				mDialog.dismiss();
			}
		}
	}

}
