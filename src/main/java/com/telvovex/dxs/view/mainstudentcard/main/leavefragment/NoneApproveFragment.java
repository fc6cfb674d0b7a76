/*
 * Lists the current applicant's leave requests, fetched as a JSON array from askforleave/getlist
 * for a window that runs from one month before today to one month after. The state argument picks
 * the query: status 0 into list, or status -1 into list1 with Status-0 entries dropped.
 * onCreateView reads state, computes the dates, binds MyAdapter to the chosen list and starts a
 * LeaveAsyncTask. The task refills that same list object in place and notifies the adapter.
 * Tapping a row opens LeaveDetailActivity, and a result code of 400 reloads the list.
 */
package com.telvovex.dxs.view.mainstudentcard.main.leavefragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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

/**
 * 未批准请假，一直处于悬挂状态
 * 
 */
public class NoneApproveFragment extends BaseSlidingTabLayoutFragment {
	private MyAdapter adapter;
	private String startTime;
	private String endTime;
	private ListView mlistView;
	private ProgressBar mprogressBar;
	/**
	 * The adapter holds a reference to this list or to list1, so they are refilled in place and
	 * never reassigned; reassigning would leave the adapter showing the old object.
	 */
	private List<LeaveDetails> list = new ArrayList<LeaveDetails>();
	private List<LeaveDetails> list1 = new ArrayList<LeaveDetails>();
	/**
	 * Sent as the status query parameter: -1 when state is 1, 0 otherwise.
	 */
	private static final int statusAll = -1;
	private static final int statusNone = 0;
	private LeaveAsyncTask mTask;
	private HttpUtil mhttp;
	private int state;
	/**
	 * When true, onStart starts a new load each time the fragment becomes visible.
	 */
	public boolean isRefrash;

	/**
	 * State 1 selects the all-status request and the list1 backing list. Any other value,
	 * including the default 0, selects status 0 and list. It is kept in the arguments, so a
	 * fragment the system recreates with the no-arg constructor gets it back in onCreateView.
	 */
	public NoneApproveFragment(int state) {
		// This field is overwritten in onCreateView from the arguments, so the Bundle is what
		// actually carries the value.
		this.state = state;
		setArguments(new Bundle());
		getArguments().putInt("state", state);
	}

	public NoneApproveFragment() {

	}

	/**
	 * No arguments are set here, so onCreateView reads a null Bundle and uses state 0.
	 */
	public static BaseSlidingTabLayoutFragment newInstance(String msg, int indicatorColor, int dividerColor) {
		NoneApproveFragment f = new NoneApproveFragment();
		f.setTitle(msg);
		f.setIndicatorColor(indicatorColor);
		f.setDividerColor(dividerColor);
		return f;
	}

	public static BaseSlidingTabLayoutFragment newInstance(String msg, int indicatorColor, int dividerColor, int state) {
		NoneApproveFragment f = new NoneApproveFragment(state);
		f.setTitle(msg);
		f.setIndicatorColor(indicatorColor);
		f.setDividerColor(dividerColor);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_noneapprove, null);
		// A null Bundle, or one without the key, gives 0.
		state = getArguments() == null ? 0 : getArguments().getInt("state");
		// The order matters: initView must set mlistView before setView uses it, and initData must
		// set startTime and endTime before the task started in setView builds its URL.
		initView(view);
		initData();
		setView();
		setListener();
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// On the first display onStart follows onCreateView, so with the flag set a second load
		// runs alongside the one started in setView.
		if (isRefrash) {
			mTask = new LeaveAsyncTask();
			mTask.execute();
		}
	}

	private void initData() {
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Calendar.add with MONTH clamps the day to the target month's length, so the 31st can
		// become the 30th or an earlier day.
		calendar.add(Calendar.MONTH, -1);
		// yyyyMMdd gives eight digits with no separators, the form placed in the starttime and
		// endtime parameters.
		startTime = sdf.format(calendar.getTime());
		Calendar calendar2 = Calendar.getInstance();
		calendar2.setTime(date);
		calendar2.add(Calendar.MONTH, 1);
		endTime = sdf.format(calendar2.getTime());
	}

	private void setListener() {
		mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle b = new Bundle();
				// The position indexes the same list the adapter is showing, because setView chose
				// it with the same state test.
				if (state != 1) {
					b.putSerializable("leaveDetail", list.get(position));
				} else {
					b.putSerializable("leaveDetail", list1.get(position));
				}
				Intent i = new Intent(getActivity(), LeaveDetailActivity.class);
				i.putExtras(b);
				// The request code is 500, but onActivityResult checks only the result code.
				startActivityForResult(i, 500);
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private void setView() {
		if (state != 1) {
			adapter = new MyAdapter(MyApplication.context, list);
		} else {
			adapter = new MyAdapter(MyApplication.context, list1);
		}
		mlistView.setAdapter(adapter);
		mTask = new LeaveAsyncTask();
		mTask.execute();
	}

	private void initView(View view) {
		mlistView = (ListView) view.findViewById(R.id.leave_listview);
		mprogressBar = (ProgressBar) view.findViewById(R.id.load_history_data);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result of 400 reloads, whatever the request code was.
		if (resultCode == 400) {
			mTask = new LeaveAsyncTask();
			mTask.execute();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mTask != null) {
			// mhttp is created in onPreExecute, which runs on the main thread as soon as execute
			// is called, so it exists once any task has been started.
			mhttp.cancleHttpRequest();
			mTask.cancel(true);
		}
	}

	class LeaveAsyncTask extends AsyncTask<String, String, Object> {

		@Override
		protected void onPreExecute() {
			NetworkUtil mNetworkUtil = new NetworkUtil();
			mNetworkUtil.checkNetworkState(getActivity());
			// The HttpUtil is created once and then shared by every later task of this fragment.
			if (mhttp == null) {
				mhttp = new HttpUtil(MyApplication.context);
			}
			// Stays visible until onPostExecute hides it.
			mprogressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Object doInBackground(String... params) {
			// This local list hides the field. It stays null if an exception is thrown, which
			// onPostExecute treats the same as a failed request.
			List<LeaveDetails> list = null;
			try {
				String result;
				if (state != 1) {
					String url = "askforleave/getlist?starttime=" + startTime + "&endtime=" + endTime
							+ "&key=YOUR_API_KEY&applicantid=" + MyApplication.ownerId + "&status="
							+ statusNone;
					result = mhttp.executeVolley("get", url, null);
				} else {
					String url = "askforleave/getlist?starttime=" + startTime + "&endtime=" + endTime
							+ "&key=YOUR_API_KEY&applicantid=" + MyApplication.ownerId + "&status="
							+ statusAll;
					result = mhttp.executeVolley("get", url, null);
				}
				// A null response shows the disconnected toast and yields null; onPostExecute then
				// keeps the old rows.
				if (null == result) {
					MyToast.makeText(R.string.disconnectnet);
					return null;
				}
				// A non-array body parses to an empty list, not null, so onPostExecute clears the
				// shown rows.
				list = parseResult(result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return list;
		}

		@Override
		protected void onPostExecute(Object result) {
			mprogressBar.setVisibility(View.GONE);
			// failed: keep the rows shown (clearing without a notify would leave stale rows on screen)
			if (result == null) return;
			try {
				// Clearing and refilling the existing object, followed by notifyDataSetChanged, is
				// what makes the ListView show the new rows.
				if (state != 1) {
					if (list.size() != 0)
						list.clear();
					list.addAll((List<LeaveDetails>) result);

				} else {
					if (list1.size() != 0)
						list1.clear();
					list1.addAll((List<LeaveDetails>) result);
				}
				adapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	int count = 0;

	/**
	 * If a JSONException is thrown partway through, the entries parsed before it are still
	 * returned. For example, a three-item array whose third item is not an object yields two rows.
	 */
	public List<LeaveDetails> parseResult(String str) {

		List<LeaveDetails> list = new ArrayList<LeaveDetails>();
		try {
			JSONArray jsonAr = new JSONArray(str);
			for (int i = 0; i < jsonAr.length(); i++) {
				JSONObject js = jsonAr.getJSONObject(i);
				LeaveDetails ld = new LeaveDetails();
				if (state != 1) {
					parseJson(js, ld);
					list.add(ld);
				} else {

					// optInt returns 0 when Status is missing, so entries without a Status are
					// dropped too.
					if (js.optInt("Status") == 0)
						continue;
					parseJson(js, ld);
					list.add(ld);
				}
			}
			return list;

		}

		catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	private void parseJson(JSONObject js, LeaveDetails ld) {
		// optInt and optString give 0 and "" for missing keys, so a sparse object still produces a
		// LeaveDetails instead of throwing.
		ld.setLeaveId(js.optInt("LeaveId")); // 请假ID
		ld.setApplicationId(js.optInt("ApplicantId")); // 申请人ID
		ld.setApplicationName(js.optString("ApplicantName")); // 申请人姓名
		ld.setStartTime(js.optString("StartTime")); // 请假开始时间
		ld.setEndTime(js.optString("EndTime")); // 请假结束时间
		ld.setReason(js.optString("Reason")); // 请假原因
		ld.setCreateUser(js.optString("CreateUser")); // 创建人信息
		ld.setApproverId(js.optInt("ApproverId")); // 审批人ID
		ld.setApproverName(js.optString("ApproverName")); // 审批人姓名
		ld.setType(js.optInt("Type")); // 请假类型：0，事假；1，病假
		ld.setTimeInterval(js.optInt("TimeInterval")); // 请假时段：0，全天
															// 1，上午；2，下午
		ld.setTimeIntervalStr(js.optString("TimeIntervalStr")); // 请假时段
		ld.setClassId(js.optInt("ClassId")); // 班级ID
		ld.setClassName(js.optString("ClassName")); // 班级名称
		ld.setApplicationTime(js.optString("ApplicationTime")); // 申请请假时间
		ld.setRemark(js.optString("Remark")); // 备注
		ld.setApproverTime(js.optString("ApproveTime")); // 审批请假时间
		ld.setStatus(js.optInt("Status")); // 状态：0，挂起；1，待审批；2，已批准
	}

	/**
	 * Shows the list it is given directly, with no copy, so changes to list or list1 appear after
	 * notifyDataSetChanged.
	 */
	class MyAdapter extends BaseAdapter {
		private Context ctx;
		private LayoutInflater inflater;
		private List<LeaveDetails> ls;
		/**
		 * Held as a field and reassigned on every getView call, so it only refers to the row
		 * currently being bound.
		 */
		ViewHolder vh = null;

		public MyAdapter(Context context, List<LeaveDetails> ls) {
			this.ctx = context;
			this.ls = ls;
			this.inflater = LayoutInflater.from(ctx);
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
				convertView = inflater.inflate(R.layout.item_fragment_approve, null);
				vh.tv_id = (TextView) convertView.findViewById(R.id.le_id);
				vh.tv_shenQingTime = (TextView) convertView.findViewById(R.id.le_shenqing);
				vh.tv_type = (TextView) convertView.findViewById(R.id.le_shiyou);
				vh.tv_leaveTime = (TextView) convertView.findViewById(R.id.le_leavetime);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			LeaveDetails ld = ls.get(position);
			// Rows are numbered from 1 by position, not by LeaveId.
			int id = position + 1;
			vh.tv_id.setText(String.valueOf(id));
			// Characters 5 to 9 of a "yyyy-MM-dd…" string are the MM-dd part, which becomes
			// "MM.dd".
			String str1 = ld.getApplicationTime().substring(5, 10).replace("-", ".");
			vh.tv_shenQingTime.setText(str1);

			int type = ld.getType();
			// Types other than 0 and 1 set no text here, so a recycled row keeps the text it last
			// showed.
			if (type == 0) {
				vh.tv_type.setText(R.string.personal_leave);
			}
			if (type == 1) {
				vh.tv_type.setText(R.string.sick_leave);
			}
			String strb = ld.getStartTime().substring(5, 10).replace("-", ".");
			String strq = ld.getEndTime().substring(5, 10).replace("-", ".");
			// Shows the leave period as "MM.dd-MM.dd", start then end.
			vh.tv_leaveTime.setText(strb + "-" + strq);
			return convertView;
		}

		class ViewHolder {
			TextView tv_id, tv_shenQingTime, tv_type, tv_leaveTime;

		}

	}
}
