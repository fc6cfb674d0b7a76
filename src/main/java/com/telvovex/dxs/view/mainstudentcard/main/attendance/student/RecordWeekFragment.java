/*
 * Shows a student's attendance records one week at a time on a tab page, fetched from the server.
 * mCalendar holds the week being viewed and todayTime the moment of first load. The arrows step
 * mCalendar by a week, and the picker replaces it; either way the Monday and Sunday strings are
 * filled in and invokeRequest is called. invokeRequest snaps any time at or after todayTime back
 * to the current week, which then ends at now. It sets the label, strips the dashes and starts
 * MyAsyncTask, which fetches the records in the background, titles each one by its weekday text
 * from TimeUtil and binds a new adapter.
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

public class RecordWeekFragment extends BaseSlidingTabLayoutFragment { 
   
    private ListView lv_attendance_record;
    private TextView tv_select_time;
    private ImageButton ib_left_arrow;
    private ImageButton ib_right_arrow;
    /**
     * Week being viewed; invokeRequest replaces it with a fresh instance when it snaps forward,
     * and the picker's calendar replaces it outright.
     */
    private Calendar mCalendar;  
    /**
     * Monday and Sunday of the viewed week as yyyy-MM-dd text, made dashless by invokeRequest just
     * before they go into the query.
     */
    private String startTimeString;  
    private String endTimeString; 
    /**
     * Time in ms when invokeLocal ran; forward steps stop here, and invokeRequest treats any time
     * at or after it as the current week.
     */
    private long todayTime;
    
    private View view;
    
	/**
	 * Both are created lazily by MyAsyncTask.onPreExecute and reused by later requests.
	 */
	public HttpUtil mHttpUtil;
	public LoadingDialog loadingDialog; 
	
	/**
	 * Public, so a host can make it from its class name; newInstance also sets the tab title and
	 * the colours.
	 */
	public RecordWeekFragment(){}

	public static BaseSlidingTabLayoutFragment newInstance(String msg, int indicatorColor, int dividerColor) {
		RecordWeekFragment fragment = new RecordWeekFragment();
		fragment.setTitle(msg);
		fragment.setIndicatorColor(indicatorColor);
		fragment.setDividerColor(dividerColor);

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = View.inflate(getActivity(), R.layout.frg_attendance_record_week, null);
		// initListener and invokeLocal use the views initView looks up, so initView must run
		// first.
		initView();
		initListener();
		invokeLocal();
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
           	   int mWeek  = mCalendar.get(Calendar.WEEK_OF_MONTH);  	             
                 // With the default lenient Calendar, week 0 resolves into the previous month, so
                 // stepping back from the first week crosses the month boundary.
                 mCalendar.set(Calendar.WEEK_OF_MONTH, mWeek-1);	  
                  startTimeString = TimeUtil.getMondayOfThisWeek(mCalendar);
                  endTimeString = TimeUtil.getSundayOfThisWeek(mCalendar);
                invokeRequest(mCalendar);     
              
            }
        });
        //点击时间段右侧的箭头
        ib_right_arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Forward steps happen only while mCalendar is before todayTime; once on the
            	// current week this does nothing, and a step that lands past todayTime is snapped
            	// back in invokeRequest.
            	if(mCalendar.getTimeInMillis() < todayTime){
            		int mWeek  = mCalendar.get(Calendar.WEEK_OF_MONTH);  	             
                    // Week 1 past the last week of a month resolves into the next month, just as
                    // week 0 does when stepping back.
                    mCalendar.set(Calendar.WEEK_OF_MONTH, mWeek + 1);            	       
            	       startTimeString = TimeUtil.getMondayOfThisWeek(mCalendar);
            	       endTimeString = TimeUtil.getSundayOfThisWeek(mCalendar);            		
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
						 // The picked calendar replaces mCalendar; a date after todayTime is
						 // snapped back to this week in invokeRequest.
						 mCalendar = calendar;	  	  	
						  // 1 获取当前周的星期一 		  
			                 startTimeString = TimeUtil.getMondayOfThisWeek(mCalendar);			                  
			                 // 2 获取当前周的星期日  
			                 endTimeString = TimeUtil.getSundayOfThisWeek(mCalendar);  
			                 invokeRequest(mCalendar);      
					}	
					
				});
				//显示dialog
				dateTimePicKDialog.dateTimePicKDialog(null);
           }

	       });	   
		
	}
	
	private void invokeLocal(){
		 // 设置mCalendar为当前时间
           mCalendar = Calendar.getInstance();//获取相对应的小时/分钟    
           // Both strings are overwritten on this first call, because mCalendar's time equals
           // todayTime and invokeRequest takes its current-week branch, ending the range at now.
           endTimeString = TimeUtil.dateToStr(mCalendar.getTime());
	  	    // 1 获取当前周的星期一 		  
                startTimeString = TimeUtil.getMondayOfThisWeek(mCalendar);     
                todayTime = mCalendar.getTimeInMillis();
           invokeRequest(mCalendar);
		
           
	}
	
	 /** 
     * 根据Calendar时间调用服务器，获取考勤记录
     */
  
    private void invokeRequest(Calendar c) {
    	//如果当前选择的时间超过本星期时间了，则默认显示本星期的考勤记录
        if(mCalendar.getTimeInMillis() >= todayTime){
     	  // A fresh instance is never before todayTime, so the following check also passes and the
     	  // label shows this week.
     	  mCalendar = Calendar.getInstance();
     	  startTimeString = TimeUtil.getMondayOfThisWeek(mCalendar); 
     	   // 2 获取当前周的星期日  
           endTimeString = TimeUtil.getSundayOfThisWeek(mCalendar);  
     	  
        }        
        //判断选择的时间是否是本星期
        if(mCalendar.getTimeInMillis() >= todayTime){
	    	 //设置标签时间显示本星期
           	tv_select_time.setText(R.string.this_week_text);
           	//将此时此刻作为本星期时间的结束点
           	 endTimeString = TimeUtil.dateToStr(new Date()); 
		}else{
			//设置标签时间
			tv_select_time.setText(new StringBuilder(String.valueOf(startTimeString)).append("~").append(endTimeString).toString());
		} 
        //将时间字符串中的"-"去除，作为访问参数	
		startTimeString = startTimeString.replace("-", "");
		// The label above used the dashed forms; the query gets yyyyMMdd, and the next navigation
		// recomputes both strings from mCalendar before calling again.
		endTimeString = endTimeString.replace("-", "");		
		//提交请求获取该时间内的考勤记录
		new MyAsyncTask(1).execute();       
    }  

	
	 /** 
	  *  向服务器请求考勤记录，并把返回的数据绑定到adapter
	  */
	public class MyAsyncTask extends AsyncTask<String, String, Object> {
		
		/**
		 * Only 1 is handled; any other value makes doInBackground return null and onPostExecute
		 * only dismiss the dialog.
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
			// Shown before the request and dismissed at the end of onPostExecute whether or not
			// the request worked.
			loadingDialog.show();
			//判断网络状态
			NetworkUtil mNetworkUtil = new NetworkUtil();
			mNetworkUtil.checkNetworkState(getActivity());

		}

		@Override
		protected Object doInBackground(String... params) {
			// Any exception, from the request, the parser or an unparseable attend date, loses the
			// whole list and returns null.
			try {
				//如果type==1，则执行获取考勤记录的请求
				if (type == 1) {
					//提交请求到服务器
					String result = mHttpUtil.executeVolley("get","attendlog/getlist?starttime="+startTimeString+"&endtime="+endTimeString+
							"&userid="
							+MyApplication.ownerId+"&classid="+MyApplication.classId+"&key=YOUR_API_KEY", null);
					//解析返回的json数据	获取考勤记录列表		
					ArrayList<AttendanceRecordEntity> list =AttendanceRecordParse.parseAttendanceRecord(result);	
					//遍历所有的考勤记录并设置星期象征数值给列表项的title（作为显示用）
					for (int i=0; i<list.size(); i++){
						// Each record's yyyy-MM-dd attend date is parsed into a Calendar, and
						// TimeUtil.getStringWeekTime's text for it becomes the row title.
						Calendar c=Calendar.getInstance();
						AttendanceRecordEntity entity= list.get(i);
						//获取访问到的考勤记录日期，并转化为星期时间字符串，作为显示
						SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd");  
						Date date=format.parse(entity.getAttendDate());
						c.setTime(date);			
						String weekString = TimeUtil.getStringWeekTime(c);						
						entity.setTitle(weekString);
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
					
					// A new adapter each run, so the list only holds the range just requested.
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
		// mHttpUtil and loadingDialog are set in onPreExecute of the first request, started from
		// onCreateView.
		mHttpUtil.cancleHttpRequest();//取消请求队列
		// dismissed while its window is still there; a request ending later then dismisses nothing
		loadingDialog.dismiss();
		super.onDestroy();
	}
	
}
