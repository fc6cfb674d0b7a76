/*
 * Shows leave requests fetched for the logged-in account over a window from one month before to
 * one month after today, leaving out records whose Status is 0 and reversing the server order.
 * LeaveAsyncTask fetches and parses in the background, then refills the list that MyAdapter also
 * holds, so one notify redraws the rows. The fetch runs when the view is created and again when
 * the tab becomes visible while the static isRefrash flag is set. Tapping a row opens
 * LeaveDetailActivity with that record and an "approve" marker.
 */
package com.telvovex.dxs.view.mainstudentcard.main.approvecenter;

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
import com.telvovex.dxs.view.mainstudentcard.main.leavefragment.LeaveDetailActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApproveAlreadyCenterFragment extends BaseSlidingTabLayoutFragment {
	/**
	 * Backing list of MyAdapter; it is changed in place, never replaced, so the adapter sees each
	 * update.
	 */
	private List<LeaveDetails> list = new ArrayList<LeaveDetails>();
	/**
	 * Sent as the status query value; records are filtered afterwards in parseResult.
	 */
	private static final int statusAll=-1;   //为所有都显示
	private MyAdapter adapter;
	private ListView mlistView;
	private ProgressBar mprogressBar;
	private LeaveAsyncTask mTask;
	private HttpUtil mhttp;
	private String startTime;
	private String endTime;
	/**
	 * Set from outside this class to ask for a reload; it is cleared as soon as the reload starts,
	 * so one set gives one fetch.
	 */
	public static boolean isRefrash;
	/**
	 * Stores the tab title and the indicator and divider colors used by the sliding tab layout.
	 */
	public static BaseSlidingTabLayoutFragment newInstance(String msg,int indicatorColor,int dividerColor) {
		ApproveAlreadyCenterFragment f = new ApproveAlreadyCenterFragment() ;
		f.setTitle(msg) ;
		f.setIndicatorColor(indicatorColor) ;
		f.setDividerColor(dividerColor) ;
		return f ;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_noneapprove,null);
		initView(view);
		// initData must run before setView, because setView starts the fetch that reads startTime
		// and endTime.
		initData();
		setView();
	    setListener();
	    return view;
	}
	private void initData() {
		Date date = new Date();
		// Both ends of the window are taken from the same moment and written as yyyyMMdd for the
		// query.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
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
		mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle b = new Bundle();
				// The record at the tapped position goes in as a Serializable extra together with
				// the "approve" marker.
				b.putSerializable("leaveDetail", list.get(position));
				b.putString("approve", "approve");
				Intent i = new Intent(getActivity(),
						LeaveDetailActivity.class);
				i.putExtras(b);
				startActivityForResult(i, 500);
			}
		});
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Reloads only when the flag is set and this tab is now visible; a hidden tab keeps the
		// flag until it is shown.
		if (isRefrash && isVisibleToUser) {
			mTask = new LeaveAsyncTask();
			mTask.execute();
			isRefrash = false;
		}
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
	@SuppressWarnings("unchecked")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	class LeaveAsyncTask extends AsyncTask<String, String, Object> {
		
		@Override
		protected void onPreExecute() {
			NetworkUtil mNetworkUtil = new NetworkUtil();
			mNetworkUtil.checkNetworkState(getActivity());
			if (mhttp == null) {
				mhttp = new HttpUtil(MyApplication.context);
			}
			mprogressBar.setVisibility(View.VISIBLE);
		}
		@Override
		protected Object doInBackground(String... params) {
			try {
				
				String url = "askforleave/getlist?starttime="+startTime+"&endtime="+endTime+"&key=YOUR_API_KEY&accout="+MyApplication.userName+"&status="+statusAll;
				String result = mhttp.executeVolley("get", url, null);
				// A null response ends the task with null, so onPostExecute keeps the current
				// rows.
				if (result != null) {
					List<LeaveDetails> mlist =parseResult(result);
					
					//逆转
					Collections.reverse(mlist);
					return mlist;
				}else{
					MyToast.makeText(R.string.disconnectnet);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(Object result) {
			mprogressBar.setVisibility(View.GONE);
			// failed: keep the rows shown (clearing without a notify would leave stale rows on screen)
			if (result == null) return;
			try {
				// Refills the same list object MyAdapter reads, then notifies so the rows redraw.
				if (list.size() != 0) {
					list.clear();
				}
				list.addAll((List) result);
				adapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	class MyAdapter extends BaseAdapter {
		private Context ctx;
		private LayoutInflater inflater;
		
		private List<LeaveDetails> ls;
		/**
		 * Holder of the row being bound, set from the new or recycled view before each use.
		 */
		ViewHolder vh = null;
		
		public MyAdapter(Context context,List<LeaveDetails> ls){
			this.ctx=context;
			this.ls=ls;
			this.inflater=LayoutInflater.from(ctx);
		}
		public int getCount() {
			return ls.size();
		}

		public Object getItem(int position) {
			return ls.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_fragment_approve,null);
				vh.tv_id = (TextView) convertView.findViewById(R.id.le_id);
				vh.tv_shenQingTime = (TextView) convertView.findViewById(R.id.le_shenqing);
				vh.tv_type = (TextView) convertView.findViewById(R.id.le_shiyou);
				vh.tv_leaveTime = (TextView) convertView.findViewById(R.id.le_leavetime);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			LeaveDetails ld = ls.get(position);
			// Rows are numbered from 1 on screen, so position 0 shows "1".
			int id = position + 1;
			vh.tv_id.setText(String.valueOf(id));
			// Keeps characters 5 to 9 of the time string and turns its dash into a dot, so a
			// four-digit year, dash, month, dash, day layout shows as month.day; a string shorter
			// than ten characters makes substring throw.
			String str1 = ld.getApplicationTime().substring(5, 10)
					.replace("-", ".");
			vh.tv_shenQingTime.setText(str1);
			int type = ld.getType();
			// Types 0 and 1 get their own labels; other values set no text here.
			if (type == 0) {
				vh.tv_type.setText(R.string.personal_leave);
			}
			if (type == 1) {
				vh.tv_type.setText(R.string.sick_leave);
			}
			String strb = ld.getStartTime().substring(5, 10).replace("-", ".");
			String strq = ld.getEndTime().substring(5, 10).replace("-", ".");
			// Start and end are cut the same way and joined by a dash.
			vh.tv_leaveTime.setText(strb + "-" + strq);
			return convertView;
		}

		class ViewHolder {
			TextView tv_id, tv_type, tv_shenQingTime, tv_leaveTime;
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels the pending HTTP request and the task only if a fetch was ever started.
		if (mTask != null) {
			mhttp.cancleHttpRequest();
			mTask.cancel(true);
		}
	}
	/**
	 * Always returns a list: empty when the text is not a JSON array, and holding the items parsed
	 * so far if a later element fails.
	 */
	public List<LeaveDetails> parseResult(String str) {
		List<LeaveDetails> list = new ArrayList<LeaveDetails>();
		try {
			JSONArray jsonAr = new JSONArray(str);
			for (int i = 0; i < jsonAr.length(); i++) {
				JSONObject js = jsonAr.getJSONObject(i);
				LeaveDetails ld = new LeaveDetails();
				//跳过状态为0的记录
				if (js.optInt("Status") != 0) {
					// optInt yields 0 for a missing or non-numeric Status, so those records are
					// dropped as well.
					parseJson(js, ld);
					list.add(ld);
				}
			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	/**
	 * optInt and optString turn missing keys into 0 or an empty string instead of throwing; the
	 * JSON key ApproveTime fills setApproverTime and ApplicantId fills setApplicationId.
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
}
