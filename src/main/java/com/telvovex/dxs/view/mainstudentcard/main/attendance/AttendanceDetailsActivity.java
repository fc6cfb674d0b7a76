/*
 * Shows per-student counts for one class over a time range taken from the launching intent.
 * onCreate reads flag, startTime, endTime and classId, then initData starts a MyAsyncTask. The
 * task shows a loading dialog, fetches a JSON array from the attendlog/getsum endpoint off the
 * main thread and fills the shared list. On success it attaches a MyAdapter that renders that
 * list, and onDestroy cancels pending requests through the HttpUtil the task created.
 */
package com.telvovex.dxs.view.mainstudentcard.main.attendance;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telvovex.dxs.R;
import com.telvovex.dxs.base.BaseActivity;
import com.telvovex.dxs.custom.LoadingDialog;
import com.telvovex.dxs.entity.AttentanceRecordDetailsEntity;
import com.telvovex.dxs.util.HttpUtil;
import com.telvovex.dxs.util.NetworkUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AttendanceDetailsActivity extends BaseActivity {

	private ListView lv_attendance_details;// 出勤考勤的ListView
	/**
	 * Filled on the background thread by MyAsyncTask and read by MyAdapter on the UI thread once
	 * the adapter is set.
	 */
	private ArrayList<AttentanceRecordDetailsEntity> list = new ArrayList<AttentanceRecordDetailsEntity>();// 列表数据
	/**
	 * Read from the intent with a default of 0 when the extra is absent, and sent unchanged as the
	 * flag query parameter.
	 */
	private int flag;
	private String startTime, endTime, classId;
	private TextView tv_title;// 标题
	// Http请求的工具类
	public HttpUtil mHttpUtil;
	// 加载框
	public LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attendance_details);

		flag = getIntent().getIntExtra("flag", 0);
		startTime = getIntent().getStringExtra("startTime");
		endTime = getIntent().getStringExtra("endTime");
		classId = getIntent().getStringExtra("classId");

		initView();
		initListener();
		initData();
	}

	/**
	 * @Description: 初始化控件
	 */
	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(R.string.class_attendance_text);
		findViewById(R.id.tv_clear).setVisibility(View.GONE);
		lv_attendance_details = (ListView) findViewById(R.id.lv_attendance_details);
	}

	/**
	 * @Description: 初始化监听器
	 */
	private void initListener() {
		findViewById(R.id.tv_return).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AttendanceDetailsActivity.this.finish();
			}
		});
	}

	/**
	 * @Description: 初始化列表数据并加载
	 */
	private void initData() {
		new MyAsyncTask(1).execute();
	}

	/**
	 * 覆写onDestroy方法并在该方法体内调用Http请求的工具类的关闭Http请求方法
	 */
	@Override
	public void onDestroy() {
		mHttpUtil.cancleHttpRequest();
		super.onDestroy();
	}

	private class MyAdapter extends BaseAdapter {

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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: a row is inflated and its two TextViews cached in a ViewHolder
			// tag only when no old row is handed in.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(AttendanceDetailsActivity.this,
						R.layout.item_attendance_details, null);
				holder.userName = (TextView) convertView
						.findViewById(R.id.tv_user_name);
				holder.count = (TextView) convertView
						.findViewById(R.id.tv_count);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.userName.setText(list.get(position).getStudentName());
			holder.count.setText(list.get(position).getCount());
			return convertView;
		}

		private class ViewHolder {
			private TextView userName, count;
		}

	}

	public class MyAsyncTask extends AsyncTask<String, String, Object> {
		private int type;

		public MyAsyncTask(int type) {
			this.type = type;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The HTTP helper and the dialog are made lazily on the first run and reused on later
			// runs.
			if (mHttpUtil == null) {
				mHttpUtil = new HttpUtil(getApplicationContext());// 初始化Http请求工具类
			}
			if (loadingDialog == null) {
				loadingDialog = new LoadingDialog(AttendanceDetailsActivity.this);
			}
			loadingDialog.show();// 显示加载状态框
			NetworkUtil mNetworkUtil = new NetworkUtil();// 初始化网络工具类
			mNetworkUtil.checkNetworkState(AttendanceDetailsActivity.this);// 判断网络状态
		}

		@Override
		protected Object doInBackground(String... params) {

			try {
				if (type == 1) {
					// 获取考勤统计数据
					list.clear();
					String json = mHttpUtil.executeVolley(
							"get",
							"attendlog/getsum?" + "starttime="
									+ startTime + "&" + "endtime=" + endTime
									+ "&flag=" + flag + "&classid=" + classId
									+ "&key=" + "YOUR_API_KEY", null);
					// The response must be a JSON array of objects; anything else throws and falls
					// to the catch, which gives a null result.
					JSONArray arrays = new JSONArray(json);
					for (int i = 0; i < arrays.length(); i++) {
						JSONObject obj = (JSONObject) arrays.get(i);
						String UserName = obj.optString("UserName");
						// optInt gives 0 when Times is missing or not a number, so such entries
						// are dropped by the check below along with real zero counts; for example
						// Times 3 is kept as the text "3", while Times 0 is skipped.
						int count = obj.optInt("Times");
						AttentanceRecordDetailsEntity entity = new AttentanceRecordDetailsEntity();
						entity.setStudentName(UserName);
						entity.setCount(String.valueOf(count));
						if(count != 0){
							list.add(entity);
						}
					}
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reached when the request or parsing threw, or the type was not 1.
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			try {
				if (type == 1) {
					// 获取考勤统计列表后处理
					boolean isSuccess = (Boolean) result;
					if (isSuccess) {
						lv_attendance_details.setAdapter(new MyAdapter());
					}

				} 
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Outside the try so the dialog closes on every path.
			loadingDialog.dismiss();
		}
	}
}
