/*
 * Shows a health screen with today's steps, calories, distance and step goal, a ring showing
 * progress toward the goal, and a seven-day step line chart. onCreateView builds the views and the
 * seven date labels, then starts a request for today's summary; when that succeeds, a second
 * request fetches the seven-day history. Shared preferences pass the goal (TARGET) and the
 * progress percentage (DEGREE) between the summary handler, the history handler and the ring
 * replay when the fragment is shown again. Missing data falls back to zero values with a 3000-step
 * goal.
 */
package com.telvovex.dxs.view.mainsportshoe.health;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvovex.dxs.R;
import com.telvovex.dxs.application.MyApplication;
import com.telvovex.dxs.custom.CycleView;
import com.telvovex.dxs.custom.EduSohoIconView;
import com.telvovex.dxs.custom.LineChartView;
import com.telvovex.dxs.custom.LoadingDialog;
import com.telvovex.dxs.custom.MyToast;
import com.telvovex.dxs.entity.PageViewData;
import com.telvovex.dxs.util.DensityUtil;
import com.telvovex.dxs.util.HttpUtil;
import com.telvovex.dxs.util.NetworkUtil;
import com.telvovex.dxs.util.SPUtils;
import com.telvovex.dxs.view.head.HeadRelativeLayout;
import com.telvovex.dxs.view.mainsportshoe.BabyInformationActivity;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class MainHealthFragment extends Fragment {

	private static String TAG = "MainHealthFragment";
	private HeadRelativeLayout mHead;
	private TextView tv_title, tv_step_text, tv_kali_text,
			tv_target_text;
	private TextView tv_kelometer_text;
	private EduSohoIconView tv_edit;
	private LineChartView line;
	private RelativeLayout rl_jibu;
	private LinearLayout lv_linear;
	private HttpUtil mHttpUtil;
	/**
	 * Chart points keyed from 1 upward in ascending date-string order, rebuilt on each history
	 * load.
	 */
	private HashMap<Integer, PageViewData> map;
	private CycleView cycleView;
	/**
	 * Runs the ring animation, advancing one degree every 10 ms.
	 */
	private Handler h = new Handler();
	private TextView warn_information;
	private double mileage;
	private int calorie;
	/**
	 * Seven MM/dd labels, oldest first, used only to label the default zero-value chart.
	 */
	private ArrayList<String> dayTime = new ArrayList<String>();
	private View view;
	/**
	 * Created by the first task that runs and reused by every later task.
	 */
	public LoadingDialog loadingDialog;
	public List<Map<String, String>> list = new ArrayList<Map<String, String>>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initview must run first because every later step uses the views it assigns, and dayTime
		// must be filled before a failed load calls setMapDefaultView.
		initview();
		setDayTime();
		initData();
		setListener();
		if (!MyApplication.isRelease) {
			Log.i(TAG, "onCreateView");
		}
		return view;
	}

	private void initData() {
		new MyAsyncTask(true, 1).execute();
	}

	@Override
	public void onResume() {
		if (!MyApplication.isRelease) {
			Log.i(TAG, "onResume");
		}
		super.onResume();
		// A true HEALTH flag triggers one reload, and the flag is cleared at once so later resumes
		// do not reload again.
		boolean isChanged = SPUtils.getBoolean(getActivity(), "HEALTH", false);
		// 如果新资料更新完成
		if (isChanged) {
			new MyAsyncTask(true, 1).execute();
			SPUtils.putBoolean(getActivity(), "HEALTH", false);
		} 

	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!MyApplication.isRelease) {
			Log.i(TAG, "onHiddenChanged==" + hidden);
		}
		if (!hidden) {
			// Reads the percentage stored by the last summary load, or 0 after the default view.
			final int degree = SPUtils.getInt(getActivity(), "DEGREE", 0);
			cycleView.setMaxdegree(degree);
			// Replays the ring from 1 up to degree; degree 50 takes 50 steps of about 10 ms, and
			// degree 0 sets nothing.
			h.postDelayed(new Runnable() {
				private int n = 0;
				@Override
				public void run() {
					n++;
					if (n <= degree) {
						cycleView.setProgress(n);
						h.postDelayed(this, 10);
					}
				}
			}, 10);
		} 
	}

	/**
	 * 初始化控件
	 */
	private void initview() {
		view = View.inflate(getActivity(), R.layout.fragment_health, null);
		try {
			//在小于19的时候 对控件高度进行动态修改
			if (Build.VERSION.SDK_INT< Build.VERSION_CODES.KITKAT) {
				View head=view.findViewById(R.id.head);
				ViewGroup.LayoutParams lp=  head.getLayoutParams();
				lp.height=DensityUtil.dip2px(getActivity(), 48);
				head.setLayoutParams(lp);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}				
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		MyApplication.tvList.add(tv_title);
		view.findViewById(R.id.head).setBackgroundResource(R.color.main_light_yellow);
		tv_title.setTextColor(Color.WHITE);
		tv_step_text = (TextView) view.findViewById(R.id.tv_step_text);
		tv_target_text = (TextView) view.findViewById(R.id.tv_target_text);
		tv_kali_text = (TextView) view.findViewById(R.id.tv_kali_lu);
		tv_kelometer_text = (TextView) view.findViewById(R.id.tv_kelometer_text);
		tv_edit = (EduSohoIconView) view.findViewById(R.id.tv_edit);
		line = (LineChartView) view.findViewById(R.id.lineChart);
		line.setPaints(Color.argb(255, 225, 250, 250),Color.argb(255, 234, 234, 250),
				Color.argb(255, 74, 208, 204),Color.argb(255, 105, 210, 249), 
				Color.argb(255, 203, 203, 203), Color.argb(255, 255, 255, 255),
				Color.argb(255, 105, 210, 249), Color.argb(255, 105, 210, 249));
		rl_jibu = (RelativeLayout) view.findViewById(R.id.rl_jibu);
		lv_linear = (LinearLayout) view.findViewById(R.id.lv_linear);
		cycleView = (CycleView) view.findViewById(R.id.circleView);
		warn_information = (TextView) view.findViewById(R.id.warn_information);
	}

	/**
	 * 存7天的日期
	 */
	private void setDayTime(){
		Calendar mCalendar= Calendar.getInstance();
		// The first pass keeps today, and each later pass steps back one day; a lenient Calendar
		// rolls day 0 into the previous month. Starting on 03/10, this gives 03/10 down to 03/04.
		for(int i =0;i<7;i++){
			int mDay=mCalendar.get(Calendar.DAY_OF_MONTH);
			mCalendar.set(Calendar.DAY_OF_MONTH, mDay-(i==0?0:1));
			SimpleDateFormat formatter = new SimpleDateFormat("MM/dd");    
			String dateString = formatter.format(mCalendar.getTime());    
			dayTime.add(dateString);
		}
		// Reversal puts the oldest date first, so it matches chart keys 1 to 7 from left to right.
		Collections.reverse(dayTime);
	}

	/**
	 * 设置监听 
	 */
	private void setListener() {
		tv_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i= new Intent(getActivity(), BabyInformationActivity.class);
				i.putExtra("enable", true);
				startActivity(i);
			}
		});
		warn_information.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i= new Intent(getActivity(), BabyInformationActivity.class);
				i.putExtra("enable", true);
				startActivity(i);
			}
		});

	}
	/**
	 * 设置健康数据缺省
	 */
	private void setHealthDefaultView() {
		tv_step_text.setText("0");
		tv_kali_text.setText("0");
		tv_kelometer_text.setText("0.0");
		tv_target_text.setText("3000");
		// Clearing DEGREE keeps a later onHiddenChanged from replaying an old progress value.
		SPUtils.putInt(getActivity(), "DEGREE", 0);
		cycleView.setProgress(0);
		cycleView.setMaxdegree(0);
		line.setMaxValue(3000);
		setMapDefaultView();
		line.setVisibility(View.VISIBLE);
	}

	/**
	 * 设置健康折线图缺省
	 */
	private void setMapDefaultView() {
		// This local map shadows the field, so the field keeps the last real history.
		HashMap<Integer, PageViewData> map = new HashMap<Integer, PageViewData>();
		for (int i=0;i<7;i++) {
			map.put(i+1,new PageViewData(dayTime.get(i),0));
		}
		line.setDataTotal(map);
	}
	/**
	 * 设置健康数据
	 */
	private void setHealthView(JSONObject json) {
		tv_step_text.setText( String.valueOf(json.optInt("TodayStep")));
		tv_kali_text.setText(String.valueOf(json.optInt("Calorie")));
		DecimalFormat decimalFormat=new DecimalFormat("0.0");
		double num =json.optDouble("Mileage");
		tv_kelometer_text.setText(String.valueOf(decimalFormat.format(num)));
		int step =json.optInt("TodayStep");
		//如果没有目标步数 给默认值3000步
        float max=json.optInt("TargetStep");
        if (max==0) {
			max=3000f;
		}
		tv_target_text.setText(String.valueOf((int)max));	
		// The percentage is rounded and capped at 100: 1500 steps of a 3000 goal gives 50, and
		// 4000 of 3000 gives 133, which is capped to 100.
		int maxM=Math.round((step/max)*100 );
		final int degree=maxM<=100?maxM:100;
		SPUtils.putInt(getActivity(), "TARGET", (int)max);
		SPUtils.putInt(getActivity(), "DEGREE",degree);
		// With zero progress the ring is reset directly, with no animation posted.
		if (degree==0) {
			cycleView.setProgress(0);
			cycleView.setMaxdegree(0);
		}else {
			h.postDelayed(new Runnable() {
				private int n = 0;

				@Override
				public void run() {
					n++;
					if (n <= degree) {
						cycleView.setProgress(n);
						h.postDelayed(this, 10);
					}
				}
			}, 10);
			cycleView.setMaxdegree(degree);
		}
	}
	/**
	 * 设置Map值
	 */
	private void setMapValue(Map<String, Integer> dataMap) {
		map = new HashMap<Integer, PageViewData>();
		List<String> ls = new ArrayList<String>();
		// The caller passes a TreeMap, so keys come in ascending string order, which for MM/dd
		// labels is date order within a year.
		ls.addAll(dataMap.keySet());
		List<Integer> list = new ArrayList<Integer>();
		for (int i = 0; i < ls.size(); i++) {
			map.put(i+1, new PageViewData(ls.get(i), dataMap.get(ls.get(i))));
			list.add(dataMap.get(ls.get(i)));
		}
		Collections.sort(list);
		// The values are sorted ascending, so index 6 is the largest when there are exactly seven
		// days; fewer than seven entries throws here, and the caller's catch handles it.
		int maxValue=list.get(6);
		int targetValue=SPUtils.getInt(getActivity(), "TARGET", 3000);
		// The chart ceiling is the larger of the best day and the goal: a best of 4200 with a goal
		// of 3000 gives 4200, and a best of 2000 gives 3000.
		line.setMaxValue(maxValue<=targetValue?targetValue:maxValue);	
		line.setDataTotal(map);
		line.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 根据返回的Json设置提示
	 */
	private void setWarnMsg(String str) {
		// The hint shows only when the server answered the literal string "null" and terId is
		// nonzero; any other answer hides it.
		if (str.equals("null")&&MyApplication.terId!=0) {
			if (warn_information.getVisibility()==View.GONE) {
				warn_information.setVisibility(View.VISIBLE);
			}
		}else if(warn_information.getVisibility()==View.VISIBLE){
			warn_information.setVisibility(View.GONE);
		}
	}

	/**
	 * 异步任务  type==1 当天步数 type==2 七天步数
	 */
	public class MyAsyncTask extends AsyncTask<String, String, Object> {
		private boolean isShowLoading;
		private int type;
		public MyAsyncTask(boolean isShowLoading,int type) {
			this.isShowLoading = isShowLoading;
			this.type = type;
		}


		protected void onPreExecute() {
			super.onPreExecute();
			// The HTTP helper and dialog are created once and kept in fragment fields, so all task
			// instances share them.
			if (mHttpUtil == null) {
				mHttpUtil = new HttpUtil(getActivity().getApplicationContext());
			}
			if (loadingDialog==null) {
				loadingDialog= new LoadingDialog(getActivity());
			}
			if (isShowLoading) {
				loadingDialog.show();
			}
			NetworkUtil mNetworkUtil = new NetworkUtil();
			mNetworkUtil.checkNetworkState(getActivity());
		}

		@Override
		protected Object doInBackground(String... params) {
			// s stays null if the request throws, and onPostExecute treats null as a network
			// failure.
			String s=null;
			if(type==1){
				try {
					String url = "extrainfolog/gethi" + "?" + "terid" + "=" + MyApplication.terId 
							+"&"+"key"+"="+"YOUR_API_KEY";
					s=mHttpUtil.executeVolley("get",url,null);
				} catch (Exception e) {
					e.printStackTrace();
				}			
			}
			if(type==2){
				try {
					String url = "extrainfolog/gethisstep" + "?" + "terid" + "=" + MyApplication.terId
							+"&"+"key"+"="+"YOUR_API_KEY"+"&"+"code"+"="+"0";
					s=mHttpUtil.executeVolley("get",url,null);
				} catch (Exception e) {
					e.printStackTrace();
				}			
			}	
			return s;
		}

		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			if(type==1){
				try {
					if (result==null) {
						setHealthDefaultView();
						MyToast.makeText(getResources().getString(R.string.disconnectnet));
					}else {
						String str=(String) result;
						// A literal "null" body means there is no summary: the view shows defaults
						// and no history request follows.
						if (str.equals("null")) {
							setHealthDefaultView();
							setWarnMsg(str);					
							if (isShowLoading) {
								// The dialog is dismissed here because the return skips the shared
								// dismissal at the end of the method.
								loadingDialog.dismiss();
							}					
							return;
						}
						JSONObject json = new JSONObject(str);
						setHealthView(json);
						if (warn_information.getVisibility()==View.VISIBLE) {
							warn_information.setVisibility(View.GONE);
						}
						// The history request is only chained after the summary is applied, so
						// setMapValue reads the TARGET just stored.
						new MyAsyncTask(true, 2).execute();	
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			if(type==2){
				try {
					if (result!=null) {
						String str = (String) result;
						// Braces and quotes are stripped, then the text is split on commas and
						// colons: {"03/04":1200,"03/05":800} becomes the entries 03/04→1200 and
						// 03/05→800. A malformed pair throws, and the catch below leaves the chart
						// unchanged.
						str = str.replace("{", "");
						str = str.replace("}", "");
						str = str.replace("\"", "");
						String[] split = str.split(",");
						Map<String, Integer> map = new TreeMap<String, Integer>();
						for (int i = 0; i < split.length; i++) {
							String[] split2 =split[i].split(":");
							map.put(split2[0], Integer.parseInt(split2[1]));				
						}
						setMapValue(map);
					}else {
						MyToast.makeText(getResources().getString(R.string.disconnectnet));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}		
			}
			// This is reached after every outcome except the early "null" return, including when
			// parsing throws, because each catch falls through to it.
			if (isShowLoading) {
				loadingDialog.dismiss();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (!MyApplication.isRelease) {
			Log.i(TAG, "onDestroy");
		}
		if (mHttpUtil != null) {
			// Cancels outstanding requests so no callback tries to update the destroyed fragment.
			mHttpUtil.cancleHttpRequest();
		}
	}
}
