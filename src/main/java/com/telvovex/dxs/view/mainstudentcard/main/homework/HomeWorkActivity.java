/*
 * Shows the homework list for the class id passed in the intent, loading it from the server 20
 * rows a page. Each load runs a MyAsyncTask, which builds the page URL from pageIndex and classId
 * and fetches and parses the JSON off the UI thread. It then reverses the page and either appends
 * it to the shared list or, on a pull-down refresh, replaces the list. MyHomeWorkAdapter renders
 * that same list object, so notifyDataSetChanged is all a load needs afterwards. Pulling up calls
 * refreshLvFootState, which asks for the next page until the list holds the server's total, and
 * tapping a row opens ContentActivity with that row's link.
 */
package com.telvovex.dxs.view.mainstudentcard.main.homework;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telvovex.dxs.R;
import com.telvovex.dxs.application.MyApplication;
import com.telvovex.dxs.base.BaseActivity;
import com.telvovex.dxs.custom.MyToast;
import com.telvovex.dxs.custom.RefreshLayout;
import com.telvovex.dxs.custom.slidelistview.SlideBaseAdapter;
import com.telvovex.dxs.custom.slidelistview.SlideListView;
import com.telvovex.dxs.entity.HomeWork;
import com.telvovex.dxs.util.HttpUtil;
import com.telvovex.dxs.util.NetworkUtil;
import com.telvovex.dxs.util.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作业布置界面
 * 
 * 
 */
public class HomeWorkActivity extends BaseActivity {
	private RefreshLayout rl_refresh;
	private TextView tv_title;
	/**
	 * Shared by reference with the adapter and changed only in onPostExecute on the UI thread.
	 */
	private List<HomeWork> list = new ArrayList();
	private MyHomeWorkAdapter adapter;
	private HttpUtil mhttp;
	/**
	 * 1-based page number sent to the server; refresh resets it to 1 and load-more increments it
	 * before starting the task that reads it.
	 */
	private int pageIndex = 1;
	private SlideListView mListView;
	/**
	 * Decides in onPostExecute whether a successful page is appended (true) or replaces the list
	 * (false). It starts true for the first load and is reset to false after every load, so a
	 * later pull-down refresh clears the list, while refreshLvFootState sets it back to true in
	 * order to append.
	 */
	private boolean isLoadMore = true;
	private ProgressBar mprogressBar;
	private String classId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_homework);
		classId = getIntent().getStringExtra("classId");
		initView();
		initListen();
		initData();
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getResources().getString(R.string.text_homework));
		findViewById(R.id.tv_clear).setVisibility(View.GONE);
		rl_refresh = (RefreshLayout) findViewById(R.id.homework_refresh);
		mListView = (SlideListView) findViewById(R.id.lv_homework);
		// The header occupies the first list position; the click handler indexes list by item id
		// rather than by position, so the offset needs no correction.
		View head = View.inflate(this, R.layout.slistview_head, null);
		//添加一个头部
		mListView.addHeaderView(head);
		mprogressBar = (ProgressBar) findViewById(R.id.load_history_data);
		rl_refresh.setColorScheme(R.color.main_light_blue, R.color.refresh,
				R.color.main_light_blue, R.color.refresh);
	}

	private void initListen() {
		findViewById(R.id.tv_return).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rl_refresh.setOnLoadListener(new RefreshLayout.OnLoadListener() {
			@Override
			public void onLoad() {
				refreshLvFootState();
			}
		});
		rl_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				pageIndex = 1;
				new MyAsyncTask().execute();
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The header row reports id -1 through ListView's header-wrapping adapter, while
				// data rows report getItemId, which is their index into list.
				if (id != -1) {
					HomeWork hw = list.get((int) id);
					String link = hw.getLink();
					Intent i = new Intent();
					i.putExtra("url", link);
					i.putExtra("title", hw.getSubject() + getResources().getString(R.string.text_homework));
					i.setClass(HomeWorkActivity.this, ContentActivity.class);
					startActivity(i);
					overridePendingTransition(R.anim.open_enter,
							R.anim.close_exit);
				}
			}

		});
	}

	/*
	 * 
	 * 刷新listview底部状态的方法
	 */
	protected void refreshLvFootState() {
		// Every parsed item carries the server's TotalItems, so the first item gives the total: 40
		// rows of 45 requests page 3, while 45 of 45 or an empty list reports no more data.
		if (list.size() != 0 && list.size() < list.get(0).getTotalItems()) {
			pageIndex++;
			isLoadMore = true;
			new MyAsyncTask().execute();
		} else {
			rl_refresh.setNoMoreData();
		}
	}

	private void initData() {
		// onPostExecute is posted to the UI thread and so runs only after this method returns,
		// which means the adapter is in place before the task touches it.
		new MyAsyncTask().execute();
		adapter = new MyHomeWorkAdapter(HomeWorkActivity.this, list);
		mListView.setAdapter(adapter);
	}

	/**
	 * Missing fields fall back to 0 from optInt and to an empty string from optString. A
	 * JSONException returns the rows parsed before it, so a bad entry shortens the page instead of
	 * failing the whole load.
	 */
	public List<HomeWork> parseResult(String jsonStr) {
		List<HomeWork> lt = new ArrayList();
		JSONArray array;
		try {
			JSONObject json = new JSONObject(jsonStr);
			int totalItems = json.optInt("TotalItems");
			array = json.optJSONArray("Items");
			for (int i = 0; i < array.length(); i++) {
				JSONObject s = array.getJSONObject(i);
				HomeWork hw = new HomeWork();
				hw.setHomeWorkId(s.optInt("HomeWorkId"));
				hw.setClassId(s.optInt("ClassId"));
				hw.setClassName(s.optString("ClassName"));
				hw.setSubject(s.optString("Subject"));
				hw.setPublishTime(s.optString("PublishTime"));
				hw.setPublisherId(s.optInt("PublishId"));
				hw.setPublisherName(s.optString("PublisherName"));
				hw.setLink(s.optString("Link"));
				hw.setTotalItems(totalItems);
				lt.add(hw);
			}
			return lt;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return lt;
	}

	@Override
	public void onDestroy() {
		// mhttp is created lazily by the first task, so it can still be null here; otherwise any
		// request still running through it is cancelled.
		if (mhttp != null) {
			mhttp.cancleHttpRequest();
		}
		super.onDestroy();
	}

	class MyAsyncTask extends AsyncTask<String, String, Object> {

		@Override
		protected void onPreExecute() {
			NetworkUtil mNetworkUtil = new NetworkUtil();
			mNetworkUtil.checkNetworkState(MyApplication.context);
			// Created once here on the UI thread and reused by every later page, since
			// doInBackground relies on it being set.
			if (mhttp == null) {
				mhttp = new HttpUtil(MyApplication.context);
			}
			mprogressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Object doInBackground(String... params) {
			// pageIndex and classId are read when the task runs, so they reflect whatever the
			// refresh or load-more handler set just before execute.
			String url = "homework/getpage?pageIndex=" + pageIndex
					+ "&pageSize=20" + "&key=YOUR_API_KEY"
					+ "&classid=" + classId;
			try {
				String result = mhttp.executeVolley("get", url, null);
				List<HomeWork> homeWorks = parseResult(result);
				// Each page is reversed on its own before being appended, so order flips within a
				// page while pages still follow in request order.
				Collections.reverse(homeWorks);
				return homeWorks;
			} catch (Exception e) {

				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object mlist) {
			mprogressBar.setVisibility(View.GONE);
			try {
				// A failed load (null) leaves the list untouched, even on a refresh.
				if (!isLoadMore && mlist != null) {
					list.clear();
				}
				if (mlist != null) {
					list.addAll((List<HomeWork>) mlist);
				} else {
					// failed: the rows stay, and the next page follows the pages they hold (20 a page)
					pageIndex = (list.size() + 19) / 20;
				}
				adapter.notifyDataSetChanged();
				// Both indicators are stopped whichever gesture started the load.
				rl_refresh.setRefreshing(false);
				rl_refresh.setLoading(false);
				isLoadMore = false;
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Kept outside the try so the message still shows if updating the list threw.
			if (mlist == null) {
				MyToast.makeText(R.string.disconnectnet);
			}
		}

	}

	class MyHomeWorkAdapter extends SlideBaseAdapter {
		private Context ctx;
		private List<HomeWork> list;

		public MyHomeWorkAdapter(Context ctx, List<HomeWork> list) {
			super(ctx);
			this.ctx = ctx;
			this.list = list;
		}

		@Override
		public int getCount() {

			return list.size();
		}

		@Override
		public Object getItem(int position) {

			return list.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public int getFrontViewId(int position) {
			return R.layout.item_homework;
		}

		@Override
		public int getLeftBackViewId(int position) {
			return 0;
		}

		@Override
		public int getRightBackViewId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			ViewHolder vh;
			if (v == null) {
				vh = new ViewHolder();
				// createConvertView builds the row from getFrontViewId; the holder caches the four
				// text views so recycled rows skip findViewById.
				v = createConvertView(position);
				vh.tv_subject = (TextView) v
						.findViewById(R.id.tv_homework_subject);
				vh.tv_publishTime = (TextView) v
						.findViewById(R.id.tv_publish_time);
				vh.tv_publishName = (TextView) v
						.findViewById(R.id.tv_publish_name);
				vh.tv_publishClassName = (TextView) v
						.findViewById(R.id.tv_publish_classname);
				v.setTag(vh);
			} else {
				vh = (ViewHolder) v.getTag();
			}
			HomeWork hw = list.get(position);
			vh.tv_subject.setText(hw.getSubject());
			vh.tv_publishName.setText(hw.getPublisherName());
			vh.tv_publishClassName.setText(hw.getClassName());
			// PublishTime must start with yyyy-MM-dd. A month of 03 shows as 3, the day keeps its
			// zero (07 stays 07), and the weekday from TimeUtil follows after a space.
			String time = hw.getPublishTime();
			// 月份去掉前导零
			String str1 = time.charAt(5) == '0' ? time.substring(6, 7) : time.substring(5, 7);
			String str2 = time.substring(8, 10);
			String str3 = time.substring(0, 10);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Calendar c = Calendar.getInstance();
			Date date;
			try {
				// Only the first 10 characters are parsed, just to place the Calendar on that day
				// for the weekday lookup.
				date = sdf.parse(str3);
				c.setTime(date);
				String stringWeekTime = TimeUtil.getStringWeekTime(c);
				vh.tv_publishTime.setText(str1 + "月" + str2 + "日" + " "
						+ stringWeekTime);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return v;
		}

		class ViewHolder {
			TextView tv_subject;
			TextView tv_publishTime;
			TextView tv_publishName;
			TextView tv_publishClassName;
		}

	}

}
