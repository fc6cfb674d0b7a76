/*
 * Shows one student's attendance for a single day as a tab fragment: expected and actual clock-in
 * times for up to eight slots, taken from the first record the server returns. The day is held in
 * the mCalendar field. The left and right arrows move it by one day and the date label opens a
 * picker, and each of these paths updates currentTimeString and calls invokeRequest. invokeRequest
 * clamps the day to now once it reaches todayTime, writes the date label and the start and end
 * query strings, then runs a MyAsyncTask. That task fetches attendlog/getlist for MyApplication's
 * owner and class off the main thread and fills the views in onPostExecute.
 */
package com.telvovex.dxs.view.mainstudentcard.main.attendance.student;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvovex.dxs.R;
import com.telvovex.dxs.application.MyApplication;
import com.telvovex.dxs.custom.LoadingDialog;
import com.telvovex.dxs.custom.slidingtablayout.BaseSlidingTabLayoutFragment;
import com.telvovex.dxs.entity.AttendanceRecordEntity;
import com.telvovex.dxs.parse.AttendanceRecordParse;
import com.telvovex.dxs.util.DateTimePickDialogUtil;
import com.telvovex.dxs.util.HttpUtil;
import com.telvovex.dxs.util.NetworkUtil;
import com.telvovex.dxs.util.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 用户考勤的天记录
 */
public class RecordDayFragment extends BaseSlidingTabLayoutFragment {

	// 根布局
	private View view;
	// 选择日期的控件
	private TextView tv_select_time;
	// 左箭头、右箭头
	private ImageButton ib_left_arrow, ib_right_arrow;
	// 底部所有数据的布局
	private LinearLayout ll_all_data;
	// 上下学各个时间点的布局
	private RelativeLayout rl_class_morning_in, rl_class_morning_out,
			rl_class_night_in, rl_class_night_out;
	// 上下学各个时间点的应该到达时间，用于显示
	private TextView tv_class_morning_in_should_time,
			tv_class_morning_out_should_time, tv_class_am_in_should_time,
			tv_class_am_out_should_time, tv_class_pm_in_should_time,
			tv_class_pm_out_should_time, tv_class_night_in_should_time,
			tv_class_night_out_should_time;
	// 上下学各个时间点的真实打卡时间时间，用于显示
	private TextView tv_class_morning_in_real_time,
			tv_class_morning_out_real_time, tv_class_am_in_real_time,
			tv_class_am_out_real_time, tv_class_pm_in_real_time,
			tv_class_pm_out_real_time, tv_class_night_in_real_time,
			tv_class_night_out_real_time;
	// 请求的开始时间，即当前显示的日期
	private String startTimeString;
	// 当前要显示的时间点的String类型时间
	private String currentTimeString;
	// 结束时间，与startTimeString一样
	private String endTimeString;
	// 当前的时间点，默认是现在
	private long currentTime;
	// 日历
	private Calendar mCalendar;
	// 今天的时间
	private long todayTime;

	// Http请求的工具类
	public HttpUtil mHttpUtil;
	// 加载框
	public LoadingDialog loadingDialog;

	/**
	 * Public, so a host can make it from its class name; newInstance also sets the tab title and
	 * colours. The construction moment becomes the first day shown.
	 */
	public RecordDayFragment() {
		currentTime = System.currentTimeMillis();
	}

	/**
	 * 创建实例 传入TabLayout的title
	 */
	public static BaseSlidingTabLayoutFragment newInstance(String msg,
			int indicatorColor, int dividerColor) {
		RecordDayFragment f = new RecordDayFragment();
		f.setTitle(msg);
		f.setIndicatorColor(indicatorColor);
		f.setDividerColor(dividerColor);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent. initView must run before initData, which writes the date
		// label through invokeRequest; the listeners only read mCalendar when clicked, after
		// initData has set it.
		view = View.inflate(getActivity(), R.layout.frg_attendance_record_day,
				null);
		// 初始化控件方法
		initView();
		// 初始化监听器方法
		initListener();
		// 初始化数据的方法
		initData();
		return view;
	}

	/**
	 * @Description: 初始化控件
	 */
	private void initView() {
		// 选择日期的控件
		tv_select_time = (TextView) view.findViewById(R.id.tv_select_time);
		// 左箭头、右箭头
		ib_left_arrow = (ImageButton) view.findViewById(R.id.ib_left_arrow);
		ib_right_arrow = (ImageButton) view.findViewById(R.id.ib_right_arrow);
		// 底部所有数据的布局
		ll_all_data = (LinearLayout) view.findViewById(R.id.ll_all_data);
		// 上下学各个时间点的布局
		rl_class_morning_in = (RelativeLayout) view
				.findViewById(R.id.rl_class_morning_in);
		rl_class_morning_out = (RelativeLayout) view
				.findViewById(R.id.rl_class_morning_out);
		rl_class_night_in = (RelativeLayout) view
				.findViewById(R.id.rl_class_night_in);
		rl_class_night_out = (RelativeLayout) view
				.findViewById(R.id.rl_class_night_out);
		// 上下学各个时间点的应该到达时间
		tv_class_morning_in_should_time = (TextView) view
				.findViewById(R.id.tv_class_morning_in_should_time);
		tv_class_morning_out_should_time = (TextView) view
				.findViewById(R.id.tv_class_morning_out_should_time);
		tv_class_am_in_should_time = (TextView) view
				.findViewById(R.id.tv_class_am_in_should_time);
		tv_class_am_out_should_time = (TextView) view
				.findViewById(R.id.tv_class_am_out_should_time);
		tv_class_pm_in_should_time = (TextView) view
				.findViewById(R.id.tv_class_pm_in_should_time);
		tv_class_pm_out_should_time = (TextView) view
				.findViewById(R.id.tv_class_pm_out_should_time);
		tv_class_night_in_should_time = (TextView) view
				.findViewById(R.id.tv_class_night_in_should_time);
		tv_class_night_out_should_time = (TextView) view
				.findViewById(R.id.tv_class_night_out_should_time);
		// 上下学各个时间点的真实打卡时间
		tv_class_morning_in_real_time = (TextView) view
				.findViewById(R.id.tv_class_morning_in_real_time);
		tv_class_morning_out_real_time = (TextView) view
				.findViewById(R.id.tv_class_morning_out_real_time);
		tv_class_am_in_real_time = (TextView) view
				.findViewById(R.id.tv_class_am_in_real_time);
		tv_class_am_out_real_time = (TextView) view
				.findViewById(R.id.tv_class_am_out_real_time);
		tv_class_pm_in_real_time = (TextView) view
				.findViewById(R.id.tv_class_pm_in_real_time);
		tv_class_pm_out_real_time = (TextView) view
				.findViewById(R.id.tv_class_pm_out_real_time);
		tv_class_night_in_real_time = (TextView) view
				.findViewById(R.id.tv_class_night_in_real_time);
		tv_class_night_out_real_time = (TextView) view
				.findViewById(R.id.tv_class_night_out_real_time);

	}

	/**
	 * @Description: 初始化监听器
	 */
	private void initListener() {
		// 点击箭头切换到前一天、后一天
		ib_left_arrow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Calendar is lenient by default, so day 0 rolls back into the previous month; for
				// example, on the 1st, setting day 0 gives the last day of the month before.
				int mDay = mCalendar.get(Calendar.DAY_OF_MONTH);
				mCalendar.set(Calendar.DAY_OF_MONTH, mDay - 1);
				// The label text is rebuilt from the moved calendar before the request;
				// invokeRequest may still replace it.
				currentTimeString = TimeUtil.dateToStr(mCalendar.getTime());
				invokeRequest(mCalendar);
			}
		});

		ib_right_arrow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Steps forward only while the shown day is before todayTime; otherwise the button
				// does nothing. Because invokeRequest resets mCalendar to the current moment,
				// which is later than todayTime, the right arrow stops at the day shown on open.
				if (mCalendar.getTimeInMillis() < todayTime) {
					int mDay = mCalendar.get(Calendar.DAY_OF_MONTH);
					mCalendar.set(Calendar.DAY_OF_MONTH, mDay + 1);
					currentTimeString = TimeUtil.dateToStr(mCalendar.getTime());
					invokeRequest(mCalendar);
				}
			}
		});
		// 点击日期选择指定的日期
		tv_select_time.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The picker is seeded with the shown day as yyyy-MM-dd HH:mm text.
				Date date = mCalendar.getTime();
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm");
				String timeStr = formatter.format(date);
				DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
						getActivity(), timeStr, false);
				dateTimePicKDialog
						.setOnAffirmListener(new DateTimePickDialogUtil.OnAffirmListener() {
							@Override
							public void onAffirm(Calendar c) {
								// The picked Calendar replaces mCalendar; a pick at or after
								// todayTime is then reset to the current moment by invokeRequest.
								mCalendar = c;
								currentTimeString = TimeUtil
										.dateToStr(mCalendar.getTime());
								invokeRequest(mCalendar);
							}
						});
				dateTimePicKDialog.dateTimePicKDialog(null);
			}
		});
	}

	/**
	 * @Description: 初始化数据
	 */
	private void initData() {
		// currentTime is fixed when the fragment is constructed, so each new view starts on that
		// moment, and todayTime is that moment, not the start of a day.
		currentTimeString = TimeUtil.getStringDateShort();
		// 开始显示日期为现在
		mCalendar = Calendar.getInstance();
		mCalendar.setTime(new Date(currentTime));

		// Upper bound for the right arrow and for the clamp in invokeRequest; it equals mCalendar
		// here, so the first invokeRequest always clamps to the current moment.
		todayTime = mCalendar.getTimeInMillis();
		invokeRequest(mCalendar);
	}

	/**
	 * @Description: 请求数据
	 */
	private void invokeRequest(Calendar c) {
		// Reads the mCalendar field, not c; every caller here passes mCalendar itself. At or past
		// todayTime the day becomes the current moment and its label is rebuilt, so a picked
		// future day shows today instead.
		if (mCalendar.getTimeInMillis() >= todayTime) {
			mCalendar = Calendar.getInstance();
			currentTimeString = TimeUtil.dateToStr(mCalendar.getTime());
		}

		// The weekday of the day shown, also after the clamp above.
		String weekString = TimeUtil.getStringWeekTime(mCalendar);
		// Dashes are stripped from the date text for the query; start and end are the same, so the
		// request covers one day.
		startTimeString = currentTimeString.replace("-", "");
		endTimeString = startTimeString;
		tv_select_time.setText(currentTimeString + "  " + weekString);

		// The query strings are set above before the task starts, since doInBackground reads them
		// from the fields.
		new MyAsyncTask(1).execute();
	}

	/**
	 * 覆写onDestroy方法并在该方法体内调用Http请求的工具类的关闭Http请求方法
	 */
	@Override
	public void onDestroy() {
		// Relies on a task having run, since mHttpUtil and loadingDialog are made in onPreExecute;
		// initData starts one as soon as the view is created.
		mHttpUtil.cancleHttpRequest();
		// dismissed while its window is still there; a request ending later then dismisses nothing
		loadingDialog.dismiss();
		super.onDestroy();
	}

	public class MyAsyncTask extends AsyncTask<String, String, Object> {
		/**
		 * Only 1 triggers a fetch and a view update; any other value leaves the task doing nothing
		 * but showing and dismissing the dialog.
		 */
		private int type;

		public MyAsyncTask(int type) {
			this.type = type;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The HTTP helper and the dialog are made on the first request and reused by every
			// later one and by onDestroy.
			if (mHttpUtil == null) {
				mHttpUtil = new HttpUtil(getActivity().getApplicationContext());// 初始化Http请求工具类
			}
			if (loadingDialog == null) {
				loadingDialog = new LoadingDialog(getActivity());
			}
			loadingDialog.show();// 显示加载状态框
			NetworkUtil mNetworkUtil = new NetworkUtil();// 初始化网络工具类
			mNetworkUtil.checkNetworkState(getActivity());// 判断网络状态
		}

		@Override
		protected Object doInBackground(String... params) {

			// Stays null if the request or parsing throws. onPostExecute then hides the data area,
			// as for a day without records.
			ArrayList<AttendanceRecordEntity> list = null;
			try {
				if (type == 1) {
					// Built from MyApplication.ownerId and classId as static values, with the day
					// fields set by invokeRequest.
					String result = mHttpUtil
							.executeVolley(
									"get",
									"attendlog/getlist?"
											+ "starttime=" + startTimeString
											+ "&" + "endtime=" + endTimeString
											+ "&userid=" + MyApplication.ownerId
											+ "&classid="
											+ MyApplication.classId
											+ "&key=" + "YOUR_API_KEY",
									null);
					list = AttendanceRecordParse
							.parseAttendanceRecord(result);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return list;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			try {
				if (type == 1) {
					// 获取考勤记录列表后处理
					ArrayList<AttendanceRecordEntity> list = (ArrayList<AttendanceRecordEntity>) result;
					if (list != null && list.size() > 0) {
						ll_all_data.setVisibility(View.VISIBLE);
						// Only the first record is shown; the eight should and real times fill the
						// matching TextViews in slot order (morning, am, pm, night), each in then
						// out.
						AttendanceRecordEntity entity = list
								.get(0);
						tv_class_morning_in_should_time.setText(entity
								.getShouldTime1());
						tv_class_morning_out_should_time.setText(entity
								.getShouldTime2());
						tv_class_am_in_should_time.setText(entity
								.getShouldTime3());
						tv_class_am_out_should_time.setText(entity
								.getShouldTime4());
						tv_class_pm_in_should_time.setText(entity
								.getShouldTime5());
						tv_class_pm_out_should_time.setText(entity
								.getShouldTime6());
						tv_class_night_in_should_time.setText(entity
								.getShouldTime7());
						tv_class_night_out_should_time.setText(entity
								.getShouldTime8());
						tv_class_morning_in_real_time.setText(entity
								.getRealTime1());
						tv_class_morning_out_real_time.setText(entity
								.getRealTime2());
						tv_class_am_in_real_time.setText(entity.getRealTime3());
						tv_class_am_out_real_time.setText(entity.getRealTime4());
						tv_class_pm_in_real_time.setText(entity.getRealTime5());
						tv_class_pm_out_real_time.setText(entity.getRealTime6());
						tv_class_night_in_real_time
								.setText(entity.getRealTime7());
						tv_class_night_out_real_time.setText(entity
								.getRealTime8());

						// The morning and night rows appear only when the should-time text is not
						// the literal "null", and are hidden again otherwise; the am/pm rows are not
						// toggled.
						if (!"null".equals(tv_class_morning_in_should_time
								.getText().toString())) {
							rl_class_morning_in.setVisibility(View.VISIBLE);
						} else {
							rl_class_morning_in.setVisibility(View.GONE);
						}
						if (!"null".equals(tv_class_morning_out_should_time
								.getText().toString())) {
							rl_class_morning_out.setVisibility(View.VISIBLE);
						} else {
							rl_class_morning_out.setVisibility(View.GONE);
						}
						if (!"null".equals(tv_class_night_in_should_time
								.getText().toString())) {
							rl_class_night_in.setVisibility(View.VISIBLE);
						} else {
							rl_class_night_in.setVisibility(View.GONE);
						}
						if (!"null".equals(tv_class_night_out_should_time
								.getText().toString())) {
							rl_class_night_out.setVisibility(View.VISIBLE);
						} else {
							rl_class_night_out.setVisibility(View.GONE);
						}

					} else {
						// With an empty list, or none after a failed request, the whole data area is
						// hidden and the previous values are left in place.
						ll_all_data.setVisibility(View.GONE);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Outside the try so the dialog closes even when filling the views throws.
			loadingDialog.dismiss();
		}
	}
}
