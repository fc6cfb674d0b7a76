/*
 * Shows a student's attendance records one calendar month at a time on a tab page, fetched from
 * the server. mCalendar holds the month being viewed and todayTime the moment of first load. The
 * arrow buttons and the date picker move mCalendar, fill in that month's start and end strings,
 * and call invokeRequest. invokeRequest snaps any time at or after todayTime back to the current
 * month, which then ends at now. It then sets the label, strips the dashes and starts MyAsyncTask,
 * which fetches and parses records off the main thread and binds a new adapter on it. onCreateView
 * must run first, because the listeners and initData use the views it looks up.
 */
package com.telvovex.dxs.view.mainstudentcard.main.attendance.student;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.telvovex.dxs.R;
import com.telvovex.dxs.adapter.AttendanceRecordAdapter;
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

public class RecordMonthFragment extends BaseSlidingTabLayoutFragment {
   
    private ListView lv_attendance_record;
    private TextView tv_select_time;
    private ImageButton ib_left_arrow;
    private ImageButton ib_right_arrow;
    /**
     * Month being viewed; invokeRequest swaps in a fresh instance when it snaps forward, and the
     * picker's calendar replaces it outright.
     */
    private Calendar mCalendar;  
    /**
     * Range bounds as yyyy-MM-dd text from TimeUtil; invokeRequest rewrites them without dashes
     * just before the request, and every navigation recomputes them from mCalendar first.
     */
    private String startTimeString;  
    private String endTimeString; 
    /**
     * Time in ms when initData ran; it is the upper bound for forward steps, and invokeRequest
     * treats any time at or after it as the current month.
     */
    private long todayTime;
    
    private View view;
    
	/**
	 * Created lazily by MyAsyncTask.onPreExecute and reused by every later request.
	 */
	public HttpUtil mHttpUtil;
	public LoadingDialog loadingDialog; 
	
	/**
	 * Public, so a host can make it from its class name; newInstance also sets the tab title and
	 * the indicator and divider colours.
	 */
	public RecordMonthFragment(){}

	public static BaseSlidingTabLayoutFragment newInstance(String msg, int indicatorColor, int dividerColor) {
		RecordMonthFragment fragment = new RecordMonthFragment();
		fragment.setTitle(msg);
		fragment.setIndicatorColor(indicatorColor);
		fragment.setDividerColor(dividerColor);

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = View.inflate(getActivity(), R.layout.frg_attendance_record_month, null);
		// Order matters: initListener and initData use the views initView looks up, and initData
		// fires the first request.
		initView();
		initListener();
		initData();
		return view;

	}
	
	private void initView(){
		tv_select_time = (TextView) view.findViewById(R.id.tv_select_time);
        ib_left_arrow = (ImageButton) view.findViewById(R.id.ib_left_arrow);
        ib_right_arrow = (ImageButton) view.findViewById(R.id.ib_right_arrow);
        lv_attendance_record =  (ListView) view.findViewById(R.id.lv_attendance_record);

	}
	

	private void initListener(){	
		//点击时间段左侧的箭头
        ib_left_arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                   // add, not set: from the 29th-31st set would overflow into the next month
                   mCalendar.add(Calendar.MONTH, -1);
                   startTimeString = TimeUtil.getFirstDayOfThisMonth(mCalendar);
                   
                   // 2 获取某月的最后一天  
                   endTimeString = TimeUtil.getLastDayOfThisMonth(mCalendar);  
                     
                   invokeRequest(mCalendar);      
              
            }
        });
        //点击时间段右侧的箭头
        ib_right_arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Forward steps happen only while mCalendar is before todayTime, so on the current
            	// month this click does nothing; a step that lands past todayTime is snapped back
            	// by invokeRequest.
            	if(mCalendar.getTimeInMillis() < todayTime){
            	       mCalendar.add(Calendar.MONTH, 1);
            	       startTimeString = TimeUtil.getFirstDayOfThisMonth(mCalendar);
            	        
            	       // 2 获取某月的最后一天  
            	       endTimeString = TimeUtil.getLastDayOfThisMonth(mCalendar);    
            	         
            	       invokeRequest(mCalendar);    
            	  
            	}
                         
            }
        });
      //监听时间段标签，点击时调出时间选择器
       tv_select_time.setOnClickListener(new View.OnClickListener() {     
           @Override  
           public void onClick(View v) {  
        	   //将calendar转换为date类型
           		Date date=  mCalendar.getTime();
                //创建SimpleDateFormat对象，实例化指定字符串格式
				SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm"); 
				//将date按照SimpleDateFormat格式格式化
                String timeStr=formatter.format(date);
				
				//new一个DateTimePickDialogUtil对象
				DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
								getActivity(),timeStr,false);
				//设置监听时间选择器的监听器
				dateTimePicKDialog.setOnAffirmListener(new DateTimePickDialogUtil.OnAffirmListener(){

					@Override
					public void onAffirm(Calendar calendar) {		
						
						 // The picked calendar replaces mCalendar outright; a date after
						 // todayTime is snapped back to this month inside invokeRequest.
						 mCalendar = calendar;
						  	  	 // 1 获取某月的第一天 
				                   startTimeString = TimeUtil.getFirstDayOfThisMonth(mCalendar);
				                  
				                   // 2 获取某月的最后一天  
				                   endTimeString = TimeUtil.getLastDayOfThisMonth(mCalendar);  
				                     
				                  invokeRequest(mCalendar);     
			                    
					}
					
				});
				//显示dialog
				dateTimePicKDialog.dateTimePicKDialog(null);
           }

	       });	   
		
	}
	
	private void initData() {
		// 默认连接服务器获取本月
		  mCalendar = Calendar.getInstance();//获取相对应的小时/分钟   
		  // These two values are replaced on this first call: mCalendar's time equals todayTime,
		  // so invokeRequest takes its current-month branch and the range ends at now.
		  endTimeString = TimeUtil.dateToStr(mCalendar.getTime());
          startTimeString = TimeUtil.getFirstDayOfThisMonth(mCalendar);  
          todayTime = mCalendar.getTimeInMillis();
          invokeRequest(mCalendar);
		

	}
	

	 /** 
     * 根据Calendar时间调用服务器，获取考勤记录
     */  
    private void invokeRequest(Calendar c) {       
    	 //如果当前选择的时间超过本月时间了，则默认显示本月的考勤记录
        if(mCalendar.getTimeInMillis() >= todayTime){
     	  // A fresh instance is never earlier than todayTime, so the next check also passes and
     	  // the label reads this month rather than a range.
     	  mCalendar = Calendar.getInstance();
     	  startTimeString = TimeUtil.getFirstDayOfThisMonth(mCalendar); 
     	   // 2 获取某月的最后一天  
           endTimeString = TimeUtil.getLastDayOfThisMonth(mCalendar); 
     	  
        }           
        //判断选择的时间是否是本月
        if(mCalendar.getTimeInMillis() >= todayTime){
	    	   //设置标签时间显示本月
           	tv_select_time.setText(R.string.this_month_text);
       	    //将此时此刻作为本月时间的结束点
           	 endTimeString = TimeUtil.dateToStr(new Date()); 
		}else{
			//设置标签时间
			tv_select_time.setText(new StringBuilder(String.valueOf(startTimeString)).append("~").append(endTimeString).toString());
		}  
	    //将时间字符串中的"-"去除，作为访问参数		
		startTimeString = startTimeString.replace("-", "");
		// The label above was set from the dashed forms; from here the query gets yyyyMMdd, and
		// both fields stay in that form until the next navigation recomputes them.
		endTimeString = endTimeString.replace("-", "");	
		//提交请求获取该时间内的考勤记录
		new MyAsyncTask(1).execute();       
    }  
	
	 /** 
	  *  向服务器请求考勤记录，并把返回的数据绑定到adapter
	  */
	public class MyAsyncTask extends AsyncTask<String, String, Object> {
		
		/**
		 * Only 1 is handled; for any other value doInBackground returns null and onPostExecute
		 * only dismisses the dialog.
		 */
		private int type;//标签，判断执行何种请求
		public MyAsyncTask(int type){//构造方法
			this.type = type;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			//初始化网络请求工具
			if (mHttpUtil == null) {
				mHttpUtil = new HttpUtil(getActivity().getApplicationContext());
			}
			//加载对话框
			if(loadingDialog == null){
				loadingDialog = new LoadingDialog(getActivity());
			}
			// Shown on the main thread before the request; the end of onPostExecute dismisses it
			// whether the request worked or not.
			loadingDialog.show();
			//判断网络状态
			NetworkUtil mNetworkUtil = new NetworkUtil();
			mNetworkUtil.checkNetworkState(getActivity());

		}

		@Override
		protected Object doInBackground(String... params) {
			// Any exception, whether from the request, the parser or an attend date that will not
			// parse, drops the whole list and returns null.
			try {
				//如果type==1，则执行获取考勤记录的请求
				if (type == 1) {
					//提交请求到服务器
					String result = mHttpUtil.executeVolley("get","attendlog/getlist?starttime="+startTimeString+"&endtime="+endTimeString+
							"&userid="+MyApplication.ownerId+"&classid="+MyApplication.classId+"&key=YOUR_API_KEY", null);
					//解析返回的json数据	获取考勤记录列表		
					ArrayList<AttendanceRecordEntity> list =AttendanceRecordParse.parseAttendanceRecord(result);
					//遍历所有的考勤记录并设置日期数值给列表项的title（作为显示用）
					for (int i=0; i<list.size(); i++){
						// Each record's attend date is parsed as yyyy-MM-dd, and its day of month
						// becomes the row title; a record dated the 7th is titled 7.
						Calendar c=Calendar.getInstance();
						AttendanceRecordEntity entity= list.get(i);
						//获取访问到的考勤记录日期，并转化为天数字符串，作为显示
						SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd");  
						Date date=format.parse(entity.getAttendDate());
						c.setTime(date);
						int day = c.get(Calendar.DAY_OF_MONTH);  
						entity.setTitle(day+"");
					}
					
					return list;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			try {          		    
				//如果请求类型为type==1，则获取考勤记录，并绑定到adapter
				if (type == 1) {	
					
					// Every run builds a new adapter, so the list shows only the records of the
					// range just requested.
					@SuppressWarnings("unchecked")
					// failed (null): no rows, rather than the last range's rows under the new range's label
					ArrayList <AttendanceRecordEntity> list = result == null ? new ArrayList<AttendanceRecordEntity>() : (ArrayList<AttendanceRecordEntity>) result;
					//实例化考勤记录适配器
					AttendanceRecordAdapter adapter = new AttendanceRecordAdapter(getActivity(), list);					
					//绑定考勤记录信息
					lv_attendance_record.setAdapter(adapter);

				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			
			//隐藏对话框
			loadingDialog.dismiss();
			
		}
	}
	
	//页面销毁
	@Override
	public void onDestroy() {
		// mHttpUtil and loadingDialog are created only in onPreExecute, which the first request
		// from onCreateView triggers before this can run.
		mHttpUtil.cancleHttpRequest();//取消请求队列
		// dismissed while its window is still there; a request ending later then dismisses nothing
		loadingDialog.dismiss();
		super.onDestroy();
	}

}
