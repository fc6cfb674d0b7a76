/*
 * Lists the current user's leave requests in status 0 within a window from one month ago to one
 * month ahead, and opens each one for approval. onCreateView captures the window in initData, then
 * setView attaches MyAdapter to the shared list field and starts LeaveAsyncTask. That task fetches
 * a JSON array in the background, parseResult turns it into LeaveDetails objects, and
 * onPostExecute refills the shared list in place. Tapping a row starts LeaveApproveActivity. A
 * result code of 700 from it triggers another fetch.
 */
package com.telvovex.dxs.view.mainstudentcard.main.approvecenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telvovex.dxs.R;
import com.telvovex.dxs.application.MyApplication;
import com.telvovex.dxs.custom.MyToast;
import com.telvovex.dxs.custom.slidingtablayout.BaseSlidingTabLayoutFragment;
import com.telvovex.dxs.entity.LeaveDetails;
import com.telvovex.dxs.util.HttpUtil;
import com.telvovex.dxs.util.NetworkUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class ApproveCenterFragment extends BaseSlidingTabLayoutFragment{

	private ListView mlistView;
	private MyAdapter adapter;
	/**
	 * Backing list handed to MyAdapter in setView; every fetch refills this same instance so the
	 * adapter sees new rows, and row clicks index into it by position.
	 */
	private List<LeaveDetails> list = new ArrayList<LeaveDetails>();
	/**
	 * Both bounds are yyyyMMdd strings set once by initData and sent as query parameters on every
	 * fetch.
	 */
	private String startTime;
	private String endTime;
	private ProgressBar mprogressBar;
	private LeaveAsyncTask mTask;
	private HttpUtil mhttp;
	private static final int statusNone = 0;

	public static BaseSlidingTabLayoutFragment newInstance(String msg, int indicatorColor,
			int dividerColor) {
		// Factory used in place of a constructor: the title and tab colours are set through the
		// base class setters on the new instance.
		BaseSlidingTabLayoutFragment f = new ApproveCenterFragment();
		f.setTitle(msg);
		f.setIndicatorColor(indicatorColor);
		f.setDividerColor(dividerColor);
		return f;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_noneapprove, null);
		// Order matters: initView finds the widgets that setView and setListener use, and initData
		// must fill the date window before setView starts the first fetch.
		initView(view);
		initData();
		setView();
		setListener();
		return view;
	}

	/**
	 * Builds a window from one month before today to one month after, each formatted as yyyyMMdd;
	 * Calendar.add clamps the day to the target month, so the 31st moved into a 30-day month lands
	 * on the 30th.
	 */
	private void initData() {
		Date date = new Date(); 
		java.text.SimpleDateFormat sdf=new java.text.SimpleDateFormat("yyyyMMdd");
		Calendar calendar = Calendar.getInstance(); 
		calendar.setTime(date);
		calendar.add(Calendar.MONTH, -1);
		startTime = sdf.format(calendar.getTime()); 
		Calendar calendar2 = Calendar.getInstance(); 
		calendar2.setTime(date);
		calendar2.add(Calendar.MONTH, 1);
		endTime = sdf.format(calendar2.getTime()); 
	}

	private void setListener() {
		/* 请假信息LISTVIEW的ITEM点击监听 */
		mlistView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle b = new Bundle();
				// Passes the tapped LeaveDetails under the key LeaveApproveActivity reads;
				// position indexes the shared list, which matches the adapter's rows.
				b.putSerializable("leaveDetail", list.get(position));
				Intent i = new Intent(getActivity(),LeaveApproveActivity.class); 
				i.putExtras(b);
				// The reply arrives in onActivityResult, which checks only the result code.
				startActivityForResult(i,600);
			}
		});
	}

	public void onPause() {
		super.onPause();
	}

	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	private void setView() {
		adapter = new MyAdapter(MyApplication.context, list);
		mlistView.setAdapter(adapter);
		mTask = new LeaveAsyncTask();
		mTask.execute();
	}

	private void initView(View view) {
		mlistView = (ListView) view.findViewById(R.id.leave_listview);
		mprogressBar = (ProgressBar) view.findViewById(R.id.load_history_data);
	}

	/* 添加或审批请假结束，更新数据 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 700 is what LeaveApproveActivity sets after a successful approval; this raises the
		// static isRefrash flag on ApproveAlreadyCenterFragment and refetches, replacing mTask
		// with the new task.
		if (resultCode == 700) {
			ApproveAlreadyCenterFragment.isRefrash = true;
			mTask = new LeaveAsyncTask();
			mTask.execute();
		}
	}

	public void onDestroy() {
		super.onDestroy();
		// mhttp is non-null whenever mTask is, because execute runs onPreExecute synchronously and
		// that creates mhttp; the pending HTTP request is cancelled before the task itself.
		if (mTask != null) {
			mhttp.cancleHttpRequest();
			mTask.cancel(true);
		}
	}

	/* 将网络数据解析到LeaveDetails对象中，并封装到List中 */
	public List<LeaveDetails> parseResult(String str) {

		// Local list, separate from the field. An unparsable string yields an empty list; a
		// non-object element stops the loop and returns the entries parsed before it.
		List<LeaveDetails> list = new ArrayList<LeaveDetails>();
		try {
			JSONArray jsonAr = new JSONArray(str);
			for (int i = 0; i < jsonAr.length(); i++) {
				JSONObject js = jsonAr.getJSONObject(i);
				LeaveDetails ld = new LeaveDetails();
				parseJson(js, ld);
				list.add(ld);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * The opt getters return defaults for missing or mistyped keys rather than throwing, so a
	 * sparse object still yields a LeaveDetails. Some keys differ from their setters: ApplicantId
	 * and ApplicantName feed the application setters, and ApproveTime feeds setApproverTime.
	 */
	private void parseJson(JSONObject js, LeaveDetails ld) {
		ld.setLeaveId(js.optInt("LeaveId"));
		ld.setApplicationId(js.optInt("ApplicantId"));
		ld.setApplicationName(js.optString("ApplicantName"));
		ld.setStartTime(js.optString("StartTime"));
		ld.setEndTime(js.optString("EndTime"));
		ld.setReason(js.optString("Reason"));
		ld.setCreateUser(js.optString("CreateUser"));
		ld.setApproverId(js.optInt("ApproverId"));
		ld.setApproverName(js.optString("ApproverName"));
		ld.setType(js.optInt("Type"));
		ld.setTimeInterval(js.optInt("TimeInterval"));
		ld.setTimeIntervalStr(js.optString("TimeIntervalStr"));
		ld.setClassId(js.optInt("ClassId"));
		ld.setClassName(js.optString("ClassName"));
		ld.setApplicationTime(js.optString("ApplicationTime"));
		ld.setRemark(js.optString("Remark"));
		ld.setApproverTime(js.optString("ApproveTime"));
		ld.setStatus(js.optInt("Status"));
	}

	/*
	 * 开启后台线程联网获取服务器最新的请假选项数据 然后更新数据
	 */
	class LeaveAsyncTask extends AsyncTask<String, String, Object> {

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground, so mhttp exists by the time the
			// background request needs it.
			NetworkUtil mNetworkUtil = new NetworkUtil();
			mNetworkUtil.checkNetworkState(getActivity());
			if (mhttp == null) {
				mhttp = new HttpUtil(MyApplication.context);
			}
			mprogressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Object doInBackground(String... params) {

			// Stays null when the request returns null or throws; onPostExecute then keeps the
			// old rows shown.
			List<LeaveDetails> list = null;
			try {
				// Requests only status 0 entries inside the initData window for the current
				// account; the path is relative and resolved by HttpUtil.
				String url = "askforleave/getlist?" + "starttime=" + startTime + "&endtime="
						+ endTime + "&key=YOUR_API_KEY" +"&accout="
						+ MyApplication.userName + "&status=0";
				String result = mhttp.executeVolley("get", url, null);
				if (result == null) {
					MyToast.makeText(R.string.disconnectnet);
				} else {
					list = parseResult(result);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return list;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Object result) {
			mprogressBar.setVisibility(View.GONE);
			// failed: keep the rows shown (clearing without a notify would leave stale rows on screen)
			if (result == null) return;
			try {
				// Refills the shared list in place rather than replacing it, since the adapter
				// keeps a reference to this exact instance.
				if (list.size() != 0) {
					list.clear();
				}
				// The cast holds because doInBackground returns only a List of LeaveDetails or
				// null, and null has already returned above.
				list.addAll((List<LeaveDetails>) result);
				adapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	class MyAdapter extends BaseAdapter {
		private List<LeaveDetails> ls;
		private LayoutInflater inflater;
		private Context ctx;
		/**
		 * Single holder slot reused across getView calls; each call reassigns it before use.
		 */
		ViewHolder vh = null;

		public MyAdapter(Context context, List<LeaveDetails> ls) {
			this.ctx = context;
			this.ls = ls;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return ls.size();
		}

		@Override
		public Object getItem(int position) {
			return ls.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.item_fragment_approve, null);
				vh.tv_id = (TextView) convertView.findViewById(R.id.le_id);
				vh.tv_shenQingTime = (TextView) convertView
						.findViewById(R.id.le_shenqing);
				vh.tv_type = (TextView) convertView.findViewById(R.id.le_shiyou);
				vh.tv_leaveTime = (TextView) convertView
						.findViewById(R.id.le_leavetime);
				convertView.setTag(vh);

			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			LeaveDetails ld = ls.get(position);
			// Row numbers are 1-based positions, not server ids.
			int id=position + 1;
			vh.tv_id.setText(String.valueOf(id));

			// Assumes at least 10 characters shaped like yyyy-MM-dd; characters 5 to 9 are MM-dd,
			// shown as MM.dd.
			String str1 = ld.getApplicationTime().substring(5, 10)
					.replace("-", ".");
			vh.tv_shenQingTime.setText(str1);

			int type = ld.getType();
			// Type 0 shows the personal-leave label and 1 the sick-leave label; no other value
			// sets text here.
			if (type == 0) {
				vh.tv_type.setText(R.string.personal_leave);
			}
			if (type == 1) {
				vh.tv_type.setText(R.string.sick_leave);
			}

			String strb = ld.getStartTime().substring(5, 10).replace("-", ".");
			String strq = ld.getEndTime().substring(5, 10).replace("-", ".");
			// Shows the range as MM.dd-MM.dd, using the same slice of the start and end times.
			vh.tv_leaveTime.setText(strb + "-" + strq);

			return convertView;
		}

		class ViewHolder {
			TextView tv_id;
			TextView tv_shenQingTime;
			TextView tv_type;
			TextView tv_leaveTime;
		}
	}
}
