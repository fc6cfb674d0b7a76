/*
 * Shows a paged, sortable and filterable list of the account's devices, backed by a local cache
 * that is reused when reopened within 10 seconds. Every fetch is a MyAsyncTask that reads the
 * shared query fields pageIndex, pageSize, sortField, sortWay, condition and agentId when it runs,
 * so listeners and the agent dialog's handler set those fields first and then start a task. The
 * result replaces mDatas on a fresh query or is appended on a load-more; it is then cached and the
 * adapter is notified. Tapping a device copies its fields into MyApplication statics and
 * preferences, then finishes the activity.
 */
package com.telvovex.dxs.view.devicelist;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvovex.dxs.R;
import com.telvovex.dxs.adapter.DeviceAdapter;
import com.telvovex.dxs.application.MyApplication;
import com.telvovex.dxs.base.BaseActivity;
import com.telvovex.dxs.biz.DeviceListBiz;
import com.telvovex.dxs.custom.EduSohoIconView;
import com.telvovex.dxs.custom.LoadingDialog;
import com.telvovex.dxs.custom.MyToast;
import com.telvovex.dxs.custom.RefreshLayout;
import com.telvovex.dxs.custom.slidelistview.SlideListView;
import com.telvovex.dxs.dao.devicelist.DeviceListDao;
import com.telvovex.dxs.entity.Device;
import com.telvovex.dxs.util.DensityUtil;
import com.telvovex.dxs.util.HttpUtil;
import com.telvovex.dxs.util.Md5Utils;
import com.telvovex.dxs.util.NetworkUtil;
import com.telvovex.dxs.util.SPUtils;
import com.telvovex.dxs.util.ScreenUtil;
import com.telvovex.dxs.view.mainstudentcard.main.BoundActivity;
import com.telvovex.dxs.view.mainytmb.location.MainLocationServerFragment;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DevicelistActivity extends BaseActivity {

	private SlideListView mLv;
	private List<Device> mDatas = new ArrayList<Device>();
	private DeviceAdapter mAdapter;
	private PopupWindow mPopWindow;
	private RelativeLayout rl_sort, rl_search, rl_attention, rl_drive, rl_stop,
			rl_offline, rl_unuse;
	private TextView tv_title, tv_return, tv_sort;
	private EditText et_search;
	private ListView mPopLv;
	/**
	 * Static, so it outlives this instance; onDestroy stores the first visible row here and the
	 * next instance restores it in initData.
	 */
	private static int mScrollCount = 0;

	private TextView tv_dailishang;
	protected RightLayoutDialog contactDialog;
	private EduSohoIconView tv_bangding;

	private RefreshLayout srl_refresh;

	/**
	 * Set in onDestroy; MyAsyncTask checks it so a request finishing after destruction neither
	 * shows or dismisses the dialog nor touches the list.
	 */
	private boolean isDestroy = false;

	private DeviceListDao mDeviceListDao;

	/**
	 * Pages are 1-based; only a load-more increments this, and most user actions reset it to 1.
	 */
	private int pageIndex = 1;
	private int pageSize = 15;
	private String sortField = "VirSortField";
	private String sortWay = "ASC";
	/**
	 * A query fragment appended to the server request in URL-encoded form; empty means no filter.
	 */
	private String condition = "";
	private String agentId = "";
	/**
	 * isLoading goes true in onPreExecute and back to false only on a non-null result. isLoadMore
	 * is set only by refreshLvFootState and cleared after every task; it hides the loading dialog
	 * and keeps existing rows.
	 */
	private boolean isLoading, isLoadMore = false;
	/**
	 * Created lazily by the first MyAsyncTask and shared by all later ones, so onDestroy can
	 * cancel whatever is in flight.
	 */
	private HttpUtil http;

	/**
	 * Given to RightLayoutDialog. Each message must carry a String array: element 0 becomes
	 * agentId and element 1 the title. Paging, sort and filter are reset so the chosen agent's
	 * list loads from page 1 in default order.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			pageIndex = 1;
			sortField = "VirSortField";
			sortWay = "ASC";
			condition = "";
			String[] content = (String[]) msg.obj;
			agentId = content[0];
			tv_title.setText(content[1]);
			new MyAsyncTask(null).execute();
		};

	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_devicelist);

		mDeviceListDao = new DeviceListDao(this);

		// Order matters: initData sets the adapter on the list found by initView, and initListen
		// attaches listeners to the popup list and adapter created in initData.
		initView();
		initData();
		initListen();
	}

	private void initView() {
		RelativeLayout rl_head = (RelativeLayout) findViewById(R.id.head);
		// Below API 19 the header height is forced to 48 dp, converted to pixels; from KitKat up
		// the layout's own height is kept.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) rl_head
					.getLayoutParams();
			lp.height = DensityUtil.dip2px(this, 48);
			rl_head.setLayoutParams(lp);
		}
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getResources().getString(R.string.car_list));
		findViewById(R.id.tv_clear).setVisibility(View.GONE);
		tv_return = (TextView) findViewById(R.id.tv_return);
		rl_sort = (RelativeLayout) findViewById(R.id.rl_sort);
		tv_sort = (TextView) findViewById(R.id.tv_sort);
		et_search = (EditText) findViewById(R.id.et_search);
		rl_search = (RelativeLayout) findViewById(R.id.rl_search);
		rl_attention = (RelativeLayout) findViewById(R.id.rl_attention);
		rl_drive = (RelativeLayout) findViewById(R.id.rl_drive);
		rl_stop = (RelativeLayout) findViewById(R.id.rl_stop);
		rl_offline = (RelativeLayout) findViewById(R.id.rl_offline);
		rl_unuse = (RelativeLayout) findViewById(R.id.rl_unuse);
		tv_dailishang = (TextView) findViewById(R.id.tv_dailishang);
		tv_bangding = (EduSohoIconView) findViewById(R.id.tv_bangding);
		// The "agent" role gets the agent picker and the attention filter and never the bind
		// button; every other role gets the bind button.
		boolean isAgent = MyApplication.accountRole.equals("agent");
		if (isAgent) {
			tv_dailishang.setVisibility(View.VISIBLE);
			rl_attention.setVisibility(View.VISIBLE);
			if (tv_bangding.getVisibility() == View.VISIBLE) {
				tv_bangding.setVisibility(View.GONE);
			}
		} else {
			tv_bangding.setVisibility(View.VISIBLE);
		}

		mLv = (SlideListView) findViewById(R.id.lv);
		View head = View.inflate(this, R.layout.slistview_head, null);
		// With a header the ListView wraps the adapter. A header click reports id -1, which
		// setDataChanged ignores. A row click reports DeviceAdapter's item id, which setDataNext
		// uses as an index into mDatas.
		mLv.addHeaderView(head);
		srl_refresh = (RefreshLayout) findViewById(R.id.srf_refresh);
		srl_refresh.setColorScheme(R.color.main_light_blue,
				R.color.refresh, R.color.main_light_blue,
				R.color.refresh);
	}

	private void initData() {
		// 初始化弹出的排序界面
		mPopLv = new ListView(this);
		mPopLv.setDividerHeight(0);
		mPopLv.setEnabled(true);
		ArrayList<String> list = new ArrayList<String>();
		list.add(getResources().getString(R.string.default_sort));
		list.add(getResources().getString(R.string.name_sort));
		list.add(getResources().getString(R.string.time_sort));
		mPopLv.setAdapter(new ArrayAdapter<String>(this,
				R.layout.item_device_pop, list));

		mAdapter = new DeviceAdapter(this, mDatas);
		mLv.setAdapter(mAdapter);

		// 先从数据库取出,数据库为空或缓存超过10秒则网络获取
		ArrayList<Device> listDevice = mDeviceListDao
				.getObject(Integer.valueOf(MyApplication.userId));
		// A missing timestamp defaults to 0, so the age is huge and a fetch runs. Example: cached
		// at t and reopened at t+12000 ms gives 12000 > 10000, so a fetch runs. mScrollCount is
		// zeroed here, so a scroll position is restored only when the cache is reused.
		if (listDevice == null
				|| listDevice.size() == 0
				|| (System.currentTimeMillis() - SPUtils.getLong(this,
						"listDeviceTime", 0)) > 10 * 1000) {
			mScrollCount = 0;
			new MyAsyncTask(null).execute();
		}

		// 先展示数据库中的数据
		if (listDevice != null) {
			mDatas.addAll(listDevice);
			mAdapter.notifyDataSetChanged();
			// 刷新后依然保留原来滑动的位置
			if (mScrollCount != 0) {
				mLv.setSelection(mScrollCount);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 绑定成功则返回设备列表以后刷新
		boolean change = SPUtils.getBoolean(this, "BIND_SUCCESS", false);
		if (change) {
			// 刷新列表
			new MyAsyncTask(null).execute();
		}
	}

	/**
	 * 加载更多
	 */
	private void refreshLvFootState() {

		// A request is in flight or the last one failed, so only the footer spinner is stopped.
		if (isLoading) {
			srl_refresh.setLoading(false);
		} else if (mDatas.size() == 0 || mDatas.size() >= mDatas.get(0).getTotalItems()) {
			// 已加载完全部数据
			srl_refresh.setNoMoreData();
		} else {
			// The first row's total count decides when to stop. Example: 40 in total with 15
			// loaded asks for page 2, then page 3 at 30 rows, and at 40 rows it reports no more
			// data.
			pageIndex++;
			isLoadMore = true;
			new MyAsyncTask(null).execute();
		}
	}

	private void initListen() {
		// 绑定不同类型的设备
		tv_bangding.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(DevicelistActivity.this,
						BoundActivity.class);
				i.putExtra("bound", true);
				startActivity(i);
			}
		});

		srl_refresh.setOnLoadListener(new RefreshLayout.OnLoadListener() {
			@Override
			public void onLoad() {
				refreshLvFootState();
			}
		});

		srl_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull-to-refresh keeps the current sort and condition; because isLoadMore is
				// false, the list is replaced rather than appended.
				pageIndex = 1;
				new MyAsyncTask(null).execute();
			}
		});

		mPopLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// pageIndex was already set to 1 by the click that opened this popup. Position 0
				// sorts by default ascending, 1 by TerName ascending, and 2 by LastComTime
				// descending. The popup is dropped and rebuilt on the next open.
				if (position == 0) {
					tv_sort.setText(getResources().getString(
							R.string.default_sort));
					sortField = "VirSortField";
					sortWay = "ASC";
					new MyAsyncTask(null).execute();
				} else if (position == 1) {
					tv_sort.setText(getResources().getString(
							R.string.name_sort));
					sortField = "TerName";
					sortWay = "ASC";
					new MyAsyncTask(null).execute();
				} else {
					tv_sort.setText(getResources().getString(
							R.string.time_sort));
					sortField = "LastComTime";
					sortWay = "DESC";
					new MyAsyncTask(null).execute();
				}
				mPopWindow.dismiss();
				mPopWindow = null;
			}
		});

		tv_dailishang.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				View view = getWindow().findViewById(android.R.id.content);
				view.getWidth();
				// The popup is half the screen width plus 80 px (a 1080 px screen gives 620 px)
				// and the content height minus 25 dp.
				int height = view.getHeight();

				ScreenUtil screen = new ScreenUtil(DevicelistActivity.this);
				int screenWidth_pixel = screen.getScreenWidth();// 取得屏幕的宽,像素为单位
				int pop_width = screenWidth_pixel / 2 + 80;
				height -= DensityUtil.dip2px(DevicelistActivity.this, 25);

				// Created once and reused, so its own request helper lives until onDestroy cancels
				// it.
				if (contactDialog == null) {
					contactDialog = new RightLayoutDialog(
							DevicelistActivity.this, mHandler);
				}
				contactDialog.show(pop_width, height);
			}
		});

		mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				setDataChanged(id);
			}

		});

		mAdapter.setOnIsClickListener(new DeviceAdapter.OnIsClickListen() {

			@Override
			public void isClick(boolean flag) {
				// The adapter reports a click inside a row; a true flag closes any slid-open row
				// at once.
				if (flag) {
					mLv.closeDirect();
				}
			}
		});

		View.OnClickListener listener = new View.OnClickListener() {
			public void onClick(View v) {
				// Reset for every button here, including return and sort, so the next query starts
				// from the first page.
				pageIndex = 1;
				switch (v.getId()) {
				case R.id.tv_return:
					// 绑定成功则返回设备列表以后刷新
					boolean change = SPUtils.getBoolean(DevicelistActivity.this, "BIND_SUCCESS", false);
					if (change) {
						// After a bind, returning selects the first row (or clears the selection
						// when the list is empty) instead of just closing.
						setDataChanged(0);
					} else {
						finish();
					}
					break;
				case R.id.rl_sort:
					if (mPopWindow != null && mPopWindow.isShowing()) {
						mPopWindow.dismiss();
						mPopWindow = null;
					} else {
						showPopwindow();
					}

					break;
				case R.id.rl_search:
					// 单引号转义,避免破坏查询条件
					String search = et_search.getText().toString().replace("'", "''");
					condition = "And ( TerName like '%" + search
							+ "%' or IMEI like '%" + search + "%' )";
					try {
						condition = URLEncoder.encode(condition, "utf-8");
						closeKeyboard();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					new MyAsyncTask(null).execute();
					break;
				case R.id.rl_attention:
					// 只显示关注的设备
					condition = " AND IsAttent" + " > 0";
					// 获取用户的账号,和密码
					JSONObject obj = new JSONObject();
					try {
						obj.put("pageIndex", pageIndex);
						obj.put("pageSize", pageSize);
						obj.put("sortField", sortField);
						obj.put("condition", condition);
						obj.put("sortWay", "ASC");
						obj.put("account", MyApplication.userName);
						obj.put("password",
								Md5Utils.encode(MyApplication.passWord));
					} catch (Exception e) {
						e.printStackTrace();
					}
					new MyAsyncTask(obj).execute();
					break;
				case R.id.rl_drive:
					// Written already percent-encoded, in the same form URLEncoder gives the
					// search branch; only the RunStatus value differs between the four status
					// buttons.
					condition = "%20AND%20RunStatus%20" + "%3D1";
					new MyAsyncTask(null).execute();
					break;
				case R.id.rl_stop:
					condition = "%20AND%20RunStatus%20" + "%3D2";
					new MyAsyncTask(null).execute();
					break;
				case R.id.rl_offline:
					condition = "%20AND%20RunStatus%20" + "%3D3";
					new MyAsyncTask(null).execute();
					break;
				case R.id.rl_unuse:
					condition = "%20AND%20RunStatus%20" + "%3D9";
					new MyAsyncTask(null).execute();
					break;
				}

			}

		};
		tv_return.setOnClickListener(listener);
		rl_sort.setOnClickListener(listener);
		rl_search.setOnClickListener(listener);
		rl_attention.setOnClickListener(listener);
		rl_drive.setOnClickListener(listener);
		rl_stop.setOnClickListener(listener);
		rl_offline.setOnClickListener(listener);
		rl_unuse.setOnClickListener(listener);

	}

	/**
	 * 弹出排序窗口
	 */
	private void showPopwindow() {
		// Built lazily, 100 dp wide and focusable; the sort click handler sets it to null after
		// use, so each open builds a new one.
		if (mPopWindow == null) {
			mPopWindow = new PopupWindow(mPopLv,
					DensityUtil.dip2px(this, 100), ViewGroup.LayoutParams.WRAP_CONTENT,
					true);
		}
		mPopWindow.setOutsideTouchable(true);
		// A non-null background is what lets a PopupWindow respond to outside touches, so a tap
		// elsewhere dismisses it.
		mPopWindow.setBackgroundDrawable(new ColorDrawable());
		mPopWindow.showAsDropDown(rl_sort);
	}

	private void setDataChanged(long id) {
		// -1 is the header and is ignored. An empty list maps to -2, which clears the current
		// device instead of indexing.
		if (id != -1l) {
			if (mDatas.size() == 0) {
				// 展示列表为空时，清空当前设备
				setDataNext(-2);
			} else {
				setDataNext(id);
			}
		}
	}

	private void setDataNext(long id) {
		
		if (id == -2) {
			// 展示列表为空时，清空当前设备的值
			MyApplication.terId = 0;
			MyApplication.imeiNumber = "";
			MyApplication.terName = "";
		} else {
			// The item id is cast to an int index, so it must match the row's position in mDatas.
			int terId = mDatas.get((int) id).getTerId();
			MyApplication.terId = terId;
			MyApplication.imeiNumber = mDatas.get((int) id).getImeiNo();
			MyApplication.terName = mDatas.get((int) id).getTerName().trim();
			MyApplication.powerRate = mDatas.get((int) id).getPowerRate();
			MyApplication.ownerId = mDatas.get((int) id).getOwnerId();
			MyApplication.classId = mDatas.get((int) id).getClassId();
		}

		// 点击跳回地图的值
		SPUtils.putString(DevicelistActivity.this, "IMEI_NUMBER",
				MyApplication.imeiNumber);
		SPUtils.putString(DevicelistActivity.this, "TER_ID", MyApplication.terId
				+ "");
		SPUtils.putString(DevicelistActivity.this, "TER_NAME",
				MyApplication.terName);
		SPUtils.putInt(DevicelistActivity.this, "POWER", MyApplication.powerRate);
		SPUtils.putBoolean(DevicelistActivity.this, "GRETING", true);
		SPUtils.putBoolean(DevicelistActivity.this, "HEALTH", true);
		SPUtils.putBoolean(DevicelistActivity.this, "BIND_SUCCESS", false);
		MyApplication.isDeviceListClick = true;
		// 当前登录用户设备名赋值
		new Handler(getMainLooper()).postDelayed(new Runnable() {

			@Override
			public void run() {
				MainLocationServerFragment.isPositionDevice = true;
				for (int i = 0; i < MyApplication.tvList.size(); i++) {
					if (MyApplication.tvList.get(i).getId() != R.id.tv_device_name) {
						MyApplication.tvList.get(i).setText(
								MyApplication.terName);
					} else {
						MyApplication.tvList.get(i).setText(
								getResources().getString(
										R.string.current_device_text)
										+ MyApplication.terName);
					}
				}
			}
		}, 400);
		finish();
		overridePendingTransition(R.anim.oppsite_sliding_in,
				R.anim.oppsite_sliding_out);
	}

	public void closeKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),
				0);
	}

	@Override
	public void onDestroy() {
		// 记录滚动的位置
		mScrollCount = mLv.getFirstVisiblePosition();
		isDestroy = true;
		if (contactDialog != null) {
			contactDialog.mHttpUtil.cancelAllRequest();
		}
		if (http != null) {
			http.cancleHttpRequest();
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// The parent call finishes the activity first; with a pending bind, the first row is then
		// still chosen as the current device.
		super.onBackPressed();
		// 绑定成功则返回设备列表以后刷新
		boolean change = SPUtils.getBoolean(this, "BIND_SUCCESS", false);
		if (change) {
			setDataChanged(0);
		}
	}

	/**
	 * One instance per request; mObject is non-null only for the attention filter and is handed
	 * unchanged to DeviceListBiz.
	 */
	private class MyAsyncTask extends AsyncTask<String, String, Object> {

		private LoadingDialog mDialog;
		private JSONObject mObject;
		private DeviceListBiz mDeviceBiz = new DeviceListBiz();

		public MyAsyncTask(JSONObject obj) {
			if (http == null) {
				http = new HttpUtil(getApplicationContext());
			}
			mObject = obj;
		}

		@Override
		protected void onPreExecute() {
			// 检查网络状态
			NetworkUtil mNetworkUtil = new NetworkUtil();
			// The network check runs on the UI thread and does not stop the request from running.
			mNetworkUtil.checkNetworkState(DevicelistActivity.this);

			if (!isDestroy) {
				if (mDialog == null) {
					mDialog = new LoadingDialog(DevicelistActivity.this);
				}
				// A load-more shows only the footer spinner, not the blocking dialog.
				if (!isLoadMore) {
					mDialog.show();
				}
			}
			isLoading = true;
		}

		@Override
		protected Object doInBackground(String... params) {
			// 过滤的条件+设备的类型
			String sql = " And TerTypeCode = 'S108' ";
			// The device type filter is appended to the shared condition on the background thread
			// just before the request.
			condition += URLEncoder.encode(sql);
			return mDeviceBiz.getDeviceList(http, mObject, pageIndex, pageSize,
					sortField, sortWay, condition, agentId);
		}

		@Override
		protected void onPostExecute(Object result) {
			List<Device> list = (List<Device>) result;
			if (list != null && !isDestroy) {
				// A fresh query or page 1 replaces the rows; a load-more appends, so page 2 of 15
				// turns 15 rows into 30.
				if (!isLoadMore || pageIndex == 1) {
					mDatas.clear();
				}
				mDatas.addAll(list);
				// The whole accumulated list is cached under the user id, and the timestamp drives
				// the 10 second reuse check in initData.
				mDeviceListDao.insertObject(
						(ArrayList<Device>) mDatas, Integer.valueOf(MyApplication.userId));
				SPUtils.putLong(DevicelistActivity.this, "listDeviceTime",
						System.currentTimeMillis());
				mAdapter.notifyDataSetChanged();
			}
			srl_refresh.setRefreshing(false);
			srl_refresh.setLoading(false);
			if (mDialog != null && !isDestroy) {
				mDialog.dismiss();
			}
			isLoadMore = false;

			// A null result is treated as a network failure; isLoading stays true, so the next
			// load-more only stops the spinner.
			if (result == null) {
				MyToast.makeText(getResources().getString(R.string.disconnectnet));
			} else {
				isLoading = false;
			}
		}

	}

}
