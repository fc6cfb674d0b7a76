/*
 * Runs the home screen for one tracked device: it shows the device's last address, locate time,
 * battery level and a badge-counted list of pushed alerts, and offers buttons for call-back,
 * calling the device's SIM, recordings, location service, messages and map navigation. Network
 * work goes through MyAsyncTask, whose int type picks both the request in doInBackground and the
 * UI handling in onPostExecute; a type 1 position result chains into type 7, which supplies
 * address, mode, time and battery. State is shared through fields and MyApplication statics: terId
 * from getTheDevice, currentMode checked by jugdeCurrentMode, mMainNum and mCallInNum written
 * before the tasks that read them, and noticeList mirrored in reverse by mAlertMsgList. onCreate
 * starts a 20-second position poll, the push and daemon services and the alert receiver; onDestroy
 * removes the poll, the receiver and the shared title registrations.
 */
package com.telvovex.dxs.view.mainrecord;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.telvovex.dxs.R;
import com.telvovex.dxs.application.MyApplication;
import com.telvovex.dxs.base.BaseActivity;
import com.telvovex.dxs.biz.AppUpdateBiz;
import com.telvovex.dxs.biz.BaiduMapBiz;
import com.telvovex.dxs.custom.DialogActivity;
import com.telvovex.dxs.custom.ImageMoreCircle;
import com.telvovex.dxs.custom.LoadingDialog;
import com.telvovex.dxs.custom.MyToast;
import com.telvovex.dxs.custom.autolayout.zhy.autolayout.utils.AutoUtils;
import com.telvovex.dxs.dao.pushmsg.PushMsgDao;
import com.telvovex.dxs.entity.AppUpdateEntity;
import com.telvovex.dxs.entity.Device;
import com.telvovex.dxs.entity.DeviceDetails;
import com.telvovex.dxs.entity.DeviceOrder;
import com.telvovex.dxs.entity.Family;
import com.telvovex.dxs.entity.HomeIcon;
import com.telvovex.dxs.entity.MsgWarn;
import com.telvovex.dxs.entity.NoticeType;
import com.telvovex.dxs.entity.OrderResult;
import com.telvovex.dxs.parse.DeviceInfoParse;
import com.telvovex.dxs.parse.MapPositionMessageParse;
import com.telvovex.dxs.service.DaemonService;
import com.telvovex.dxs.service.PushService;
import com.telvovex.dxs.util.BaiduMapUtil;
import com.telvovex.dxs.util.DialogUtil;
import com.telvovex.dxs.util.HttpUtil;
import com.telvovex.dxs.util.LogUtil;
import com.telvovex.dxs.util.Md5Utils;
import com.telvovex.dxs.util.NetworkUtil;
import com.telvovex.dxs.util.SPUtils;
import com.telvovex.dxs.util.SelectorDrawableUtil;
import com.telvovex.dxs.util.TextViewUtil;
import com.telvovex.dxs.util.Tools;
import com.telvovex.dxs.util.WebViewUtil;
import com.telvovex.dxs.view.FragmentContentActivity;
import com.telvovex.dxs.view.about.AboutActivity;
import com.telvovex.dxs.view.head.HeadRelativeLayout;
import com.telvovex.dxs.view.head.MeChangePassword;
import com.telvovex.dxs.view.mainsportshoe.BabyInformationActivity;
import com.telvovex.dxs.view.mainsportshoe.RegionalRemindActivity;
import com.telvovex.dxs.view.mainsportshoe.familynum.FamilyActivity;
import com.telvovex.dxs.view.mainytmb.location.MainLocationServerFragment;
import com.telvovex.dxs.view.mainytmb.main.MainMainFragment;
import com.telvovex.dxs.view.mainytmb.message.DetailsMsgActivity;
import com.telvovex.dxs.view.mainytmb.message.MainMsgCenterFragment;
import com.telvovex.dxs.view.welcome.GuideActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class MainActivityForRecord extends BaseActivity 
{
	private ImageView iv_call_out,iv_record_btn,iv_call_in,iv_loaction,iv_zhui_zong,iv_alerm_msg;
	private TextView tv_location_text,tv_alert_count;
	private ListView lv_alerm_msg;
	private MyAlertMsgAdapter mAlertMsgAdapter=new MyAlertMsgAdapter();
	/**
	 * Backing list for mAlertMsgAdapter; it holds noticeList in reverse order, newest first, and
	 * every handler that changes noticeList rebuilds or updates this list before calling
	 * notifyDataSetChanged.
	 */
	private ArrayList<NoticeType> mAlertMsgList=new ArrayList<>();
	private MyBroadcastReceiver mMyBroadcastReceiver;
	public DeviceOrder mMainNumberOrder;
	/**
	 * Last mode name taken from a type 7 result, static so it outlives this instance; null makes
	 * jugdeCurrentMode refuse call-backs and also keeps the next mode report from being toasted as
	 * a change. It is cleared on account exit and on a device switch.
	 */
	public static String currentMode;
	public static boolean isPositionDevice=false;
	public Device mDevice;
	public HttpUtil mHttpUtil;
	private BaiduMapBiz mBaiduMapBiz;
	/**
	 * Number for the type 5 call-back order; it is set on the UI thread right before that task
	 * starts, because doInBackground reads this field rather than a parameter.
	 */
	private String mCallInNum;
	/**
	 * Device SIM number, either typed into the set dialog for type 3 or read from type 6 details;
	 * it is also stored in SP under DEVICE_PHONE_NUM.
	 */
	private String mMainNum;
	private Handler mHandler=new Handler();
	/**
	 * Counts consecutive type 1 results whose latitude or longitude is zero; it drives up to four
	 * immediate retries and is reset to 0 by a real fix.
	 */
	private int mTimesCount=0;
	private int mAddressCount=0;// 地址为空时连续重新定位的次数
	private TextView title;
	private TextView tv_time_text,tv_dian_liang_bai_fen_bi;
	private ImageView iv_dian_liang_image;
	private WebViewUtil mWebViewUtil=new WebViewUtil();
	/**
	 * Position poll: each run starts a type 1 task on the thread pool and reposts itself 20 000 ms
	 * later, so polling continues until onDestroy removes the callback.
	 */
	private Runnable mPositoinRunnable=new Runnable() 
	{
		
		@Override
		public void run()
		{
			LogUtil.e("222-handle", "handle");
			new MyAsyncTask(1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			mHandler.postDelayed(this, 20*1000);
		}
	};
	/**
	 * Update-check interval in milliseconds: 24*60*60*1000 = 86 400 000; oneWeekMs is seven times
	 * that.
	 */
	public static final long oneDayMs=24*60*60*1000L;
	public static final long oneWeekMs=7*oneDayMs;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_record);
		setupInputLayout();
		// HttpUtil is built on the application context before any task in this method starts;
		// types 1, 6 and 7 and the update check use this shared instance, while the other types
		// create their own.
		if (mHttpUtil == null)
		{
			mHttpUtil = new HttpUtil(this.getApplicationContext());
		}
		mBaiduMapBiz=new BaiduMapBiz();
		initView();
		initListener();
		initData();
		// The guide screen opens on top whenever the stored flag is true, which is also the
		// default when the key was never written.
		boolean IS_RUN_YIN_DAO_PAGE=SPUtils.getBoolean(this, "IS_RUN_YIN_DAO_PAGE", true);
		if(IS_RUN_YIN_DAO_PAGE)
		{
			Intent intent=new Intent(this, GuideActivity.class);
			this.startActivity(intent);
			this.overridePendingTransition(R.anim.sliding_in, R.anim.sliding_out);
		}
		// The title view is added to the static tvList so that getTheDevice's delayed pass sets it
		// to the device name; onDestroy clears the list again.
		title=(TextView)findViewById(R.id.tv_title);
		MyApplication.tvList.add((TextView) findViewById(R.id.tv_title));
		// getTheDevice must run before the poll and the type 2 task, because both build their
		// request URLs from the MyApplication.terId it sets.
		getTheDevice();
		// Posted rather than run directly, so the first poll runs on the main looper after
		// onCreate returns.
		mHandler.post(mPositoinRunnable);
		LogUtil.e("222-create", "create");
		// Type 2 fetches the device's order list; onPostExecute does nothing for it, so the SP
		// value written in doInBackground is what remains.
		new MyAsyncTask(2).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		// isrun is set true before the push service starts with the stored user name, password and
		// user id as extras; the receiver sets it false again on an offline notice.
		PushService.isrun=true;
		Intent intent=new Intent(this,PushService.class);
		intent.putExtra("userName", MyApplication.userName);
		intent.putExtra("password", MyApplication.passWord);
		intent.putExtra("userId", MyApplication.userId);
		this.startService(intent);
		this.startService(new Intent(this,DaemonService.class));
		if(mMyBroadcastReceiver==null)
		{
			mMyBroadcastReceiver = new MyBroadcastReceiver();
		}
		// Pushed alerts arrive as broadcasts with this action; the receiver is unregistered in
		// onDestroy.
		IntentFilter filter=new IntentFilter("com.telvovex.dxs.view.receiver");
		registerOwnReceiver(mMyBroadcastReceiver, filter);
		// Copy noticeList backward, so the alert appended last is shown first.
		for (int i = MyApplication.noticeList.size()-1; i >= 0; i--)
		{
			NoticeType noticeType = MyApplication.noticeList.get(i);
			mAlertMsgList.add(noticeType);
		}
		mAlertMsgAdapter.notifyDataSetChanged();
		// The update check runs at most once per oneDayMs; see UpdateAsyncTask.
		new UpdateAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	private void initView() 
	{
		iv_call_out=(ImageView)findViewById(R.id.iv_call_out);
		iv_record_btn=(ImageView)findViewById(R.id.iv_record_btn);
		iv_call_in=(ImageView)findViewById(R.id.iv_call_in);
		iv_loaction=(ImageView)findViewById(R.id.iv_loaction);
		iv_zhui_zong=(ImageView)findViewById(R.id.iv_zhui_zong);
		iv_alerm_msg=(ImageView)findViewById(R.id.iv_alerm_msg);
		// Each button gets a state-dependent background built from its two drawables.
		SelectorDrawableUtil.addBackgroundStateDrawable(this,iv_call_out, R.drawable.top_left_telephone_buttom_hightlight,R.drawable.top_left_telephone_buttom);
		SelectorDrawableUtil.addBackgroundStateDrawable(this,iv_record_btn, R.drawable.top_middle_record_buttom_hightlight,R.drawable.top_middle_record_buttom);
		SelectorDrawableUtil.addBackgroundStateDrawable(this,iv_call_in, R.drawable.top_rigth_telephone_buttom, R.drawable.top_rigth_telephone_buttom_hightlight);
		SelectorDrawableUtil.addBackgroundStateDrawable(this,iv_loaction, R.drawable.middle_location_buttom__hightlight, R.drawable.middle_location_buttom);
		SelectorDrawableUtil.addBackgroundStateDrawable(this,iv_zhui_zong, R.drawable.middle_trace_bottom_hightlight,R.drawable.middle_trace_bottom);
		SelectorDrawableUtil.addBackgroundStateDrawable(this,iv_alerm_msg, R.drawable.buttom_information_bottom_hightlight_,R.drawable.buttom_information_bottom);
		tv_location_text=(TextView)findViewById(R.id.tv_location_text);
		lv_alerm_msg=(ListView)findViewById(R.id.lv_alerm_msg);
		lv_alerm_msg.setAdapter(mAlertMsgAdapter);
		tv_alert_count = (TextView) findViewById(R.id.tv_alert_count);
		// The badge shows the alert count capped at 99+: 100 alerts show 99+, 7 alerts show 7. The
		// same capping is repeated in the all-read handler, the receiver and onResume.
		int index = MyApplication.noticeList.size();
		if (index > 99) 
		{
			tv_alert_count.setText("99+");
		}else
		{
			tv_alert_count.setText(index + "");
		}
		tv_time_text=(TextView)findViewById(R.id.tv_time_text);
		tv_dian_liang_bai_fen_bi=(TextView)findViewById(R.id.tv_dian_liang_bai_fen_bi);
		iv_dian_liang_image=(ImageView)findViewById(R.id.iv_dian_liang_image);
	}
	
	private void initListener() {
		// Most buttons either start an activity or launch a MyAsyncTask type whose onPostExecute
		// continues the flow.
		iv_record_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				Intent intent = new Intent(MainActivityForRecord.this,RecordListActivity.class);
				startActivity(intent);
			}
		});
		// Tapping the badge asks for confirmation before marking every alert as read.
		tv_alert_count.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(MainActivityForRecord.this);
				builder.setMessage("全部已读")
						.setPositiveButton("确认", new DialogInterface.OnClickListener() 
						{
							public void onClick(DialogInterface dialog, int which)
							{
								// noticeList is emptied first, so the count below always becomes 0
								// and refreshTVStatus hides the badge. The loop walks
								// mAlertMsgList, which still holds the alerts, and marks each one
								// with isRead 0 as read in the database by its id.
								MyApplication.noticeList.clear();
								PushMsgDao mPmDao = new PushMsgDao(MainActivityForRecord.this);
								for (int i = 0; i < mAlertMsgList.size(); i++)
								{
									NoticeType noticeType = mAlertMsgList.get(i);
									if(noticeType.getIsRead()==0)
									{
										mPmDao.updataIsread(noticeType.get_id());
									}
								}
								int index = MyApplication.noticeList.size();
								if (index > 99) 
								{
									tv_alert_count.setText("99+");
								}else
								{
									tv_alert_count.setText(index + "");
								}
								refreshTVStatus();
								// With noticeList now empty, a non-empty mAlertMsgList always
								// differs in size, so it is rebuilt as empty and the visible list
								// clears.
								if (MyApplication.noticeList.size()!=mAlertMsgList.size())
								{
									mAlertMsgList.clear();
									for (int i = MyApplication.noticeList.size()-1; i >= 0; i--) 
									{
										NoticeType noticeType = MyApplication.noticeList.get(i);
										mAlertMsgList.add(noticeType);
									}
									mAlertMsgAdapter.notifyDataSetChanged();
								}
							}
						}).setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) 
									{}
								});
				builder.show();
			}
		});
		// Call-back: if a number was already used for this terId, it is offered directly;
		// otherwise the button is disabled and the family list is fetched with type 4.
		iv_call_in.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				// Stored as relation:number, in the format the type 4 handler builds.
				final String lastCallFamNum = SPUtils.getString(MainActivityForRecord.this, "lastCallFamilyNum"+MyApplication.terId, "");
				if (!TextUtils.isEmpty(lastCallFamNum))
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(MainActivityForRecord.this);
					builder.setMessage("点击“回拨”，将通知"+MyApplication.terName+"呼叫此号码:\n" + lastCallFamNum)
							.setPositiveButton("回拨", new DialogInterface.OnClickListener() 
							{
								public void onClick(DialogInterface dialog, int which) 
								{
									if (jugdeCurrentMode()) 
									{
										// Keep only the text after the first colon, so "Dad:12345"
										// gives "12345"; without a colon, indexOf returns -1 and
										// the whole string is kept.
										mCallInNum=lastCallFamNum.substring(lastCallFamNum.indexOf(":")+1);
										new MyAsyncTask(5).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
									}
								}
							}).setNeutralButton("其他号码", new DialogInterface.OnClickListener() 
							{
								public void onClick(DialogInterface dialog, int which) 
								{
									// Other number: fetch the family list with type 4 to pick
									// from.
									new MyAsyncTask(4).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() 
							{
								public void onClick(DialogInterface dialog, int which) 
								{}
						});
					builder.show();
				}else
				{
					// Disabled so that repeated taps cannot start several family fetches; type 4's
					// onPostExecute makes it clickable again.
					iv_call_in.setClickable(false);
					new MyAsyncTask(4).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}
		});
		iv_loaction.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				Intent intent = new Intent(MainActivityForRecord.this,FragmentContentActivity.class);
				intent.putExtra("title", getS(R.string.location_server_text));
				intent.putExtra("className", MainLocationServerFragment.class.getName());
				startActivity(intent);
			}
		});
		iv_alerm_msg.setOnClickListener(new OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				Intent intent = new Intent(MainActivityForRecord.this,FragmentContentActivity.class);
				intent.putExtra("title", getS(R.string.msg_center_text));
				intent.putExtra("className", MainMsgCenterFragment.class.getName());
				startActivity(intent);
			}
		});
		// Call-out fetches device details with type 6; its onPostExecute offers to dial the SIM
		// number or set it.
		iv_call_out.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new MyAsyncTask(6).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});
		// Navigation needs mDevice, which is set by the last type 7 result.
		iv_zhui_zong.setOnClickListener(new OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				startAppNavigation();
			}
		});
	}

	private void initData() {
		
	}

	private boolean jugdeCurrentMode()
	{
		// Returns true only when currentMode equals the normal or track mode string. A null mode
		// shows a toast, and any other value shows a dialog naming it, with empty shown as 未知;
		// both of these return false.
		boolean canCallIn=false;
		String runStatusName=currentMode;
		if (runStatusName!=null)
		{
			if (runStatusName.equals(getResources().getString(R.string.model_normal_text))
					|| runStatusName.equals(getResources().getString(R.string.model_track_text)))
			{
				canCallIn=true;
			}else 
			{
				if (TextUtils.isEmpty(runStatusName))
				{
					runStatusName = "未知";
				}
				DialogUtil.showNormalDialog(this,null,"设备当前处于"+runStatusName+"下，无法回拨",false);
			}
		}else
		{
			MyToast.makeText("未获取到设备当前状态，无法回拨");
		}
		return canCallIn;
	}
	
	/**
	 * 设置设备语音卡号码
	 */
	private void showSetMainNumDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivityForRecord.this);
		final EditText et = new EditText(MainActivityForRecord.this);
		et.setInputType(InputType.TYPE_CLASS_PHONE);
		et.setHint("请输入11位语音卡号码");
		et.setHintTextColor(getResources().getColor(R.color.bg_gray));
		builder.setTitle("设置设备语音卡号码:")
				.setView(et)
				.setPositiveButton("设置", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						mMainNum = et.getText().toString();
						// Only the length is checked. Exactly 11 characters starts type 3, which
						// reads mMainNum; any other length shows a toast, and the dialog closes
						// without saving.
						if (mMainNum.length() != 11)
						{
							Toast toast = Toast.makeText(MainActivityForRecord.this, "当前只支持11位语音卡号，请重新输入！", Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						} else
						{
							new MyAsyncTask(3).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
			}
		});
		builder.show();
	}

	/**
	 * Each instance runs one request chosen by type: 1 position, 2 order list, 3 set device SIM, 4
	 * family list, 5 call-back order, 6 device details, 7 address and mode for mDevice2.
	 * onPreExecute shows a loading dialog and onPostExecute dismisses it at the end. An exception
	 * in doInBackground is printed and the result becomes null; an exception in onPostExecute is
	 * printed and skips the rest of that handling.
	 */
	public class MyAsyncTask extends AsyncTask<String, String, Object>
	{
		private int type;
		private LoadingDialog loadingDialog;
		/**
		 * Input device for type 7 only, taken from a type 1 result.
		 */
		private Device mDevice2;

		public MyAsyncTask(int type) {
			this.type = type;
		}

		public MyAsyncTask(int type,Device device)
		{
			this.type = type;
			this.mDevice2=device;
		}
		
		protected void onPreExecute() {
			super.onPreExecute();
			if (loadingDialog == null) {
				loadingDialog = new LoadingDialog(MainActivityForRecord.this);
			}
			loadingDialog.show();
			NetworkUtil mNetworkUtil = new NetworkUtil();
			mNetworkUtil.checkNetworkState(MainActivityForRecord.this);
		}

		@Override
		protected Object doInBackground(String... params) {
			try {
				if (1==type)
				{//获取定位设备
					// Type 1: fetch the latest position for terId and parse it into a Device.
					String resultJson = mHttpUtil.executeVolley("get","ter/GetTerLocation?id="+MyApplication.terId+"&key=YOUR_API_KEY", null);
					return MapPositionMessageParse.parsePositionDeviceJson(resultJson,MyApplication.context);
				}else if (type==2)
				{
					// The password is sent as its MD5 from Md5Utils, as it is in types 3 and 5.
					String url="order/getlist?terid="+MyApplication.terId+"&account="+MyApplication.userName+"&password="+Md5Utils.encode(MyApplication.passWord);
					HttpUtil mHttpUtil=new HttpUtil(getApplicationContext());
					String resultJson = mHttpUtil.executeVolley("get", url,null);
					JSONArray jarr=new JSONArray(resultJson);
					List<DeviceOrder> orderList=new ArrayList<>();
					for(int i=0;i<jarr.length();i++)
					{
						JSONObject obj=jarr.getJSONObject(i);
						DeviceOrder order=new DeviceOrder();
						order.DefaultValue=obj.getString("DefaultValue");
						order.HelpText=obj.getString("HelpText");
						order.Description=obj.getString("Description");
						order.OptionLabels=obj.getString("OptionLabels");
						order.OrderCode=obj.getString("OrderCode");
						order.OrderValue=obj.getString("OrderValue");
						orderList.add(order);
						// Orders whose code contains 1154 have their value stored per terId under
						// lastNoDisturbing; a later match in the same list overwrites an earlier
						// one.
						if(order.OrderCode.contains("1154"))
						{
							SPUtils.putString(MainActivityForRecord.this, "lastNoDisturbing"+MyApplication.terId, order.OrderValue);
							LogUtil.e("免打扰指令", order.toString());
						}
					}
					return null;
				}else if (type==3)
				{
					// Type 3: post the new SIM number from mMainNum; Gson maps the reply onto
					// OrderResult.
					JSONObject model=new JSONObject();
					model.put("terId", MyApplication.terId);
					model.put("Mobile", mMainNum);
					model.put("account", MyApplication.userName);
					model.put("password", Md5Utils.encode(MyApplication.passWord));
					HttpUtil mHttpUtil=new HttpUtil(getApplicationContext());
					String resultJson = mHttpUtil.executeVolley("post", "ter/PutTerMobile",model);
					OrderResult entity=new Gson().fromJson(resultJson, OrderResult.class);
					return entity;
				}else if(type==4)
				{
					String url="userattent/getFamilies?terid="+MyApplication.terId+"&key=YOUR_API_KEY";
					HttpUtil mHttpUtil=new HttpUtil(getApplicationContext());
					String resultJson = mHttpUtil.executeVolley("get", url,null);
					// A null response posts the disconnect toast to the main thread through
					// mHandler, because doInBackground runs off the UI thread; the method then
					// falls through and returns null.
					if(resultJson!=null)
					{
						List<Family> result = parseResult(resultJson);
						return result;
					}else
					{
						mHandler.post(new Runnable() {
							
							@Override
							public void run() {
								MyToast.makeText(new int[] {R.string.disconnectnet});
							}
						});
					}
				}else if (type==5)
				{
					// Type 5: send order VK1051 for terId, with mCallInNum as its value.
					JSONObject model=new JSONObject();
					try {
						model.put("terId", MyApplication.terId);
						model.put("orderCode", "VK1051");
						model.put("orderValue", mCallInNum);
						model.put("account", MyApplication.userName);
						model.put("password", Md5Utils.encode(MyApplication.passWord));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					HttpUtil mHttpUtil=new HttpUtil(getApplicationContext());
					String resultJson = mHttpUtil.executeVolley("post", "sendorder/post",model);
					OrderResult entity=new Gson().fromJson(resultJson, OrderResult.class);
					return entity;
				}else if (type==6)
				{
					// Type 6 returns the parsed details; when parsing yields null, the method
					// falls through and returns null.
					String resultJson = mHttpUtil.executeVolley("get","ter/GetDetail?id="+MyApplication.terId+"&key=YOUR_API_KEY", null);
					DeviceDetails entity =DeviceInfoParse.parseDeviceInfo(resultJson);
					if(entity!=null)
					{
						return entity;
					}
				}else if (type==7)
				{
					// Type 7 passes mDevice2 to BaiduMapBiz.addAddressAndMode and returns its
					// Device. onPostExecute reads the address, mode, locate time and battery level
					// from it.
					Device device=mBaiduMapBiz.addAddressAndMode(mHttpUtil,MainActivityForRecord.this,mDevice2);
					return device;
				}
			} catch (Exception e) 
			{
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result)
		{
			try 
			{
				super.onPostExecute(result);
				if (1==type)
				{
					Device mDevice2 = (Device) result;
					LogUtil.e("222mDevice", mDevice2.toString());
					// A fix with zero latitude or longitude counts as a miss. Misses 1 through 4
					// each start an immediate retry; from the fifth miss on, only the 20 s poll
					// tries again, until a real fix resets the count to 0 and chains into type 7.
					if (mDevice2.getLatGps()==0||mDevice2.getLonGps()==0) 
					{
						mTimesCount++;
						if (mTimesCount<=4) 
						{
							// Retries use execute(), the serial executor, whereas the other starts
							// use the thread pool.
							new MyAsyncTask(1).execute();
						}
					}else 
					{
						mTimesCount=0;
						new MyAsyncTask(7,mDevice2).execute();
					}
				}else if (type==3)
				{
					OrderResult entity = (OrderResult) result;
					MyToast.makeText(entity.Msg);
					if (entity.IsSuccess || entity.Msg.contains("成功")) 
					{
						SPUtils.putString(MainActivityForRecord.this, "DEVICE_PHONE_NUM", mMainNum);
					}
				}else if (2==type)
				{
					
				}else if (type == 4)
				{
					// Re-enabled here whatever the result, undoing the disable in the call-in
					// handler.
					iv_call_in.setClickable(true);
					ArrayList<Family> listFamily = (ArrayList<Family>) result;
					if (listFamily!=null&&listFamily.size()>0)
					{
						final ArrayList<String> listFamilyString = new ArrayList<>();
						for (int i = 0; i < listFamily.size(); i++)
						{
							Family family = listFamily.get(i);
							// Entries have the form relation:phone; the call-back path later keeps
							// only the part after the first colon.
							String familyString = family.getFamily_relation() + ":" + family.getFamily_phoneNum();
							listFamilyString.add(familyString);
						}
						AlertDialog.Builder builder = new AlertDialog.Builder(MainActivityForRecord.this);
						ListView lv=new ListView(MainActivityForRecord.this);
						ArrayAdapter<String> adapter=new ArrayAdapter<>(MainActivityForRecord.this, android.R.layout.simple_list_item_1,android.R.id.text1,listFamilyString);
						lv.setAdapter(adapter);
						builder.setTitle("点击选取号码：").setView(lv)
									.setPositiveButton("设置", new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(DialogInterface dialog, int which)
										{
											Intent intent = new Intent(MainActivityForRecord.this,FamilyActivity.class);
											MainActivityForRecord.this.startActivity(intent);
										}
									}).setNegativeButton("取消", new DialogInterface.OnClickListener()
											{
												public void onClick(DialogInterface dialog, int which) 
												{}
										});
						// Kept in a variable so that a confirmed call-back can close the list
						// dialog as well.
						final AlertDialog callDialog = builder.show();
						lv.setOnItemClickListener(new OnItemClickListener() {
							
							@Override
							public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
								AlertDialog.Builder builder = new AlertDialog.Builder(MainActivityForRecord.this);
								final String nameAndNum = listFamilyString.get(position);
								builder.setMessage("点击“回拨”，将通知【" + MyApplication.terName + "】呼叫此号码:\n" + nameAndNum)
								.setPositiveButton("回拨", new DialogInterface.OnClickListener() 
								{
									public void onClick(DialogInterface dialog, int which) 
									{
										// The chosen entry is stored per terId only when the mode
										// allows the call-back, so the next call-in tap offers it
										// directly.
										if (jugdeCurrentMode()) 
										{
											SPUtils.putString(MainActivityForRecord.this, "lastCallFamilyNum"+MyApplication.terId, nameAndNum);
											callDialog.dismiss();
											mCallInNum=nameAndNum.substring(nameAndNum.indexOf(":")+1);
											new MyAsyncTask(5).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
										}
									}
								}).setNegativeButton("取消", new DialogInterface.OnClickListener() 
								{
									public void onClick(DialogInterface dialog, int which) 
									{}
							});
				builder.show();
							}
						});
					}else if (listFamily!=null)
					{
						Intent intent = new Intent(MainActivityForRecord.this,FamilyActivity.class);
						MainActivityForRecord.this.startActivity(intent);
					}
				}else if (5==type)
				{
					OrderResult entity = (OrderResult) result;
					// The reply is toasted only when its message contains 成功.
					if (entity.Msg.contains("成功")) 
					{
						MyToast.makeText(entity.Msg);
					}
				}else if (type==6)
				{
					DeviceDetails deviceDetails=(DeviceDetails) result;
					// The SIM number from the details is stored even when it is null. Dialogs
					// appear only when this result was not started by a device-list switch.
					mMainNum =deviceDetails.getSimNo();
					LogUtil.e("mMainNum", mMainNum);
					SPUtils.putString(MainActivityForRecord.this, "DEVICE_PHONE_NUM", mMainNum);
					if(!MyApplication.isDeviceListClick)
					{
						if (mMainNum!=null) 
						{
							// An 11-character number offers dial, reset or cancel; any other
							// length opens the set dialog directly.
							if (mMainNum.length()!=11) 
							{
								showSetMainNumDialog();
							}else 
							{
								AlertDialog.Builder builder = new AlertDialog.Builder(MainActivityForRecord.this);
								builder.setMessage("设备电话卡号码：\n"+ mMainNum)
								.setPositiveButton("拨打", new DialogInterface.OnClickListener() 
								{
									public void onClick(DialogInterface dialog, int which)
									{
										// ACTION_DIAL only opens the dialer with tel:number filled
										// in; the user still has to place the call.
										Intent intent = new Intent(Intent.ACTION_DIAL);
										Uri data = Uri.parse("tel:"+ mMainNum);
										intent.setData(data);
										MainActivityForRecord.this.startActivity(intent);
									}
								}).setNeutralButton("重新设置", new DialogInterface.OnClickListener() 
								{
									public void onClick(DialogInterface dialog,int which)
									{
										showSetMainNumDialog();
									}
								}).setNegativeButton("取消", new DialogInterface.OnClickListener() 
								{
									public void onClick(DialogInterface dialog, int which) 
									{}
								});
								builder.show();
							}
						}else
						{
							AlertDialog.Builder builder = new AlertDialog.Builder(MainActivityForRecord.this);
							builder.setMessage("未获取到设备主号信息").setPositiveButton("重新获取", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which)
										{
											new MyAsyncTask(6).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
										}
									}).setNegativeButton("取消",null);
							builder.show();
						}
					}
					// Reset after the check, so only the first type 6 result after a switch stays
					// silent.
					MyApplication.isDeviceListClick = false;
				}else if (type==7)
				{
					mDevice = (Device) result;
					if(TextUtils.isEmpty(mDevice.getAddress()))
					{
						// An empty address restarts the chain from type 1, at most four times in a
						// row; mAddressCount is reset by a non-empty address.
						if (++mAddressCount<=4)
						{
							new MyAsyncTask(1).execute();
						}
					}else
					{
						mAddressCount=0;
					}
					// A mode change is toasted only when a previous mode was known, so the first
					// result after startup, a switch or an exit stays silent. currentMode then
					// takes the new value, even when that value is empty or null.
					if(!TextUtils.isEmpty(mDevice.getMode())&&!mDevice.getMode().equals(currentMode))
					{
						if (!TextUtils.isEmpty(currentMode)) 
						{
							MyToast.makeText("设备进入\""+mDevice.getMode()+"\"!");
						}
					}
					currentMode=mDevice.getMode();
					LogUtil.e("222mDevice7", mDevice.toString());
					// The address is shown only when it is non-empty and is not the text null.
					if(mDevice!=null&&mDevice.getAddress()!=null
							&&!mDevice.getAddress().equals("null")&&!TextUtils.isEmpty(mDevice.getAddress()))
					{
						String address = mDevice.getAddress().replace("\"", "");
						LogUtil.e("222address", address);
						// Quotes are stripped first. Text containing TerId or OrderCode is not
						// shown, but the time and battery still update.
						if (!address.equals("")&&!address.contains("TerId")&&!address.contains("OrderCode")) 
						{
							tv_location_text.setText(TextViewUtil.autoSplitText(tv_location_text, address));
						}
						String locateTimeAll = mDevice.getLocateTime();
						// The locate time arrives as yyyy-MM-dd HH:mm:ss and is shown as MM-dd
						// HH:mm, dropping the year and seconds; a parse failure jumps to the catch
						// and skips the battery update.
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						Date timeDate = sdf.parse(locateTimeAll);
						String locateTime = new SimpleDateFormat("MM-dd HH:mm").format(timeDate);
						LogUtil.e("tag", "locateTime=" + locateTime);
						int powerRate = mDevice.getPowerRate();
						tv_time_text.setText(locateTime);
						// In the low-battery mode the percentage reads 0% whatever powerRate
						// holds, while the icon still follows powerRate.
						if (mDevice.getMode().equals(Tools.getString(R.string.model_batterylow_text)))
						{
							tv_dian_liang_bai_fen_bi.setText("0%");
						}else
						{
							tv_dian_liang_bai_fen_bi.setText(powerRate+"%");
						}
						// The icon buckets use strict greater-than: 81 to 100 shows full, 61 to 80
						// the 60 icon, 41 to 60 the 40 icon, 16 to 40 the 20 icon, and 15 or below
						// empty. For example, 60 shows battery_40.
						if (powerRate>80)
						{
							iv_dian_liang_image.setImageResource(R.drawable.battery_100);
						}else if (powerRate>60) 
						{
							iv_dian_liang_image.setImageResource(R.drawable.battery_60);
						}else if (powerRate>40)
						{
							iv_dian_liang_image.setImageResource(R.drawable.battery_40);
						}else if (powerRate>15)
						{
							iv_dian_liang_image.setImageResource(R.drawable.battery_20);
						}else 
						{
							iv_dian_liang_image.setImageResource(R.drawable.battery_0);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Outside the try, so the loading dialog closes even when the handling above threw.
			loadingDialog.dismiss();
		}
	}
	
	/**
	 * 解析家庭成员列表
	 */
	public List<Family> parseResult(String resultJson)
	{
		JSONArray jsonAr;
		List<Family> list = new ArrayList<Family>();
		try
		{
			// Missing keys fall back through optString and optInt to empty text or 0; malformed
			// JSON returns null instead of a partial list.
			jsonAr = new JSONArray(resultJson);
			for (int i = 0; i < jsonAr.length(); i++)
			{
				Family f = new Family();
				JSONObject js = jsonAr.getJSONObject(i);
				f.setFamily_name(js.optString("Name"));
				f.setFamily_phoneNum(js.optString("Tel"));
				f.setFamily_relation(js.optString("Relation"));
				f.setSort(js.optInt("Sort"));
				f.setUserId(js.optInt("UserId"));
				list.add(f);
			}
			return list;
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 获取当前设备
	 */
	public void getTheDevice() 
	{
		LogUtil.e("terName", "getTheDevice...");
		try 
		{
			// The device identity comes from SP. Integer.valueOf throws on an empty or non-numeric
			// TER_ID, and the catch then skips setting imeiNumber and terName as well as the title
			// update.
			String IMEI_NUMBER=SPUtils.getString(this, "IMEI_NUMBER", "");
			String TER_ID=SPUtils.getString(this, "TER_ID", "");
			String TER_NAME=SPUtils.getString(this, "TER_NAME", "");
			MyApplication.terId=Integer.valueOf(TER_ID);
			MyApplication.imeiNumber=IMEI_NUMBER;
			MyApplication.terName=TER_NAME.trim();
			// After 200 ms, every registered TextView gets the device name, except tv_device_name,
			// which gets the current-device prefix followed by the name.
			new Handler().postDelayed(new Runnable() 
			{
				@Override
				public void run() 
				{
					LogUtil.e("terName", "tvList..."+MyApplication.tvList.size());
					for (int i = 0; i < MyApplication.tvList.size(); i++) 
					{
						LogUtil.e("MyApplication.terName",MyApplication.terName);
						if (MyApplication.tvList.get(i).getId()!=R.id.tv_device_name) 
						{
							MyApplication.tvList.get(i).setText(MyApplication.terName);
						}else 
						{
							LogUtil.e("terName", "赋值结束...");
							MyApplication.tvList.get(i).setText(getResources().getString(R.string.current_device_text)+ MyApplication.terName);
						}
					}
				}
			}, 200);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Opens driving directions to mDevice's lat/lon in the Baidu Map app through an intent URI; if
	 * that app is not installed, a dialog offers to open its download page in a browser. mDevice
	 * is null until a type 7 result arrives, and the exception that follows is caught, so the tap
	 * then does nothing.
	 */
	public void startAppNavigation()
	{
		try 
		{
			LatLng mCarLatlng=new LatLng(mDevice.getLat(), mDevice.getLon());
			String intentStr="intent://map/direction?destination="
					+ mCarLatlng.latitude + ","
					+ mCarLatlng.longitude
					+ "&mode=driving&src=yourCompanyName|yourAppName#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end";
			Intent intent = Intent.getIntent(intentStr);
			if (new BaiduMapUtil().isAppInstalled(this, "com.baidu.BaiduMap"))
			{
				startActivity(intent); // 启动调用
				overridePendingTransition(R.anim.sliding_in, R.anim.sliding_out);
				Log.e("GasStation", "百度地图客户端已经安装");
			} else 
			{
				android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
				builder.setMessage("本操作需要安装地图app,您尚未安装百度地图app或app版本过低，请安装新版本百度地图？");
				builder.setPositiveButton("确认", new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						dialog.dismiss();
						Intent viewWebIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("http://map.baidu.com/zt/client/index/"));
						startActivity(viewWebIntent);
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Lists mAlertMsgList directly; getView inflates a fresh row on every call.
	 */
	class MyAlertMsgAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mAlertMsgList.size();
		}

		@Override
		public Object getItem(int position) {
			return mAlertMsgList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			convertView = LayoutInflater.from(MainActivityForRecord.this).inflate(R.layout.item_main_msg, parent, false);
			AutoUtils.autoSize(convertView);
			TextView tv=(TextView) convertView.findViewById(R.id.tv_alert_msg);
			NoticeType noticeType = mAlertMsgList.get(position);
			tv.setText(noticeType.getCotent());
			tv.measure(0, 0);
			// Row text is index+1, a full-width colon, then the content.
			String alertMsg = (position+1)+"："+noticeType.getCotent();
			SpannableStringBuilder style=new SpannableStringBuilder(alertMsg);
			// For row 1 the prefix "1" has length 1, so the test reads index 6, which is the fifth
			// character of the content; the length check keeps charAt in range. If that character
			// is a dash, red starts six characters after the first ASCII colon, otherwise one
			// character after it. When the text has no ASCII colon, index is -1, so red starts at
			// 5 or 0.
			if (alertMsg.length() > ((position+1)+"").length()+5 && (alertMsg.charAt(((position+1)+"").length()+5)+"").equals("-")) 
			{
				int index=alertMsg.indexOf(":");
				style.setSpan(new ForegroundColorSpan(Color.RED),index+6,alertMsg.length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			}else 
			{
				int index=alertMsg.indexOf(":");
				style.setSpan(new ForegroundColorSpan(Color.RED),index+1,alertMsg.length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			}
			tv.setText(style);
			return convertView;
		}
		
		class ViewHolder
		{
			
		}
		
	}
	
	/**
	 * Checks for a newer app version off the main thread once at least oneDayMs has passed since
	 * the stored checkUpdateTime; with no stored time, the default 0 makes the check run. A null
	 * result, from a skipped check or an exception, leaves onPostExecute doing nothing; otherwise
	 * AppUpdateBiz.handleResult receives the details.
	 */
	class UpdateAsyncTask extends AsyncTask<String, String, Object>
	{

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Object doInBackground(String... params) {
			LogUtil.e("updateDetails", "null");
			try {
				long CHECK_UPDATE_TIME = SPUtils.getLong(MainActivityForRecord.this, "checkUpdateTime", 0);
				if ((System.currentTimeMillis() - CHECK_UPDATE_TIME)>=oneDayMs) 
				{
					AppUpdateEntity updateDetails = AppUpdateBiz.getLastAppVersion(MainActivityForRecord.this, mHttpUtil);
					LogUtil.e("updateDetails", updateDetails.toString());
					return updateDetails;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result)
		{
			try 
			{
				super.onPostExecute(result);
				if (result!=null) 
				{
					AppUpdateEntity updateDetails = (AppUpdateEntity) result;
					AppUpdateBiz.handleResult(MainActivityForRecord.this, updateDetails);
				}
			} catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Handles each pushed alert: appends it to noticeList, inserts it at the top of mAlertMsgList
	 * to keep the reverse order, scrolls to it and refreshes the badge.
	 */
	public class MyBroadcastReceiver extends BroadcastReceiver 
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			NoticeType pushmsg = (NoticeType) intent.getParcelableExtra("PULLSERVICE");
			MyApplication.noticeList.add(pushmsg);
			mAlertMsgList.add(0, pushmsg);
			mAlertMsgAdapter.notifyDataSetChanged();
			lv_alerm_msg.setSelection(0);
			int index = MyApplication.noticeList.size();
			if (index > 99) 
			{
				tv_alert_count.setText("99+");
			}else
			{
				tv_alert_count.setText(index + "");
			}
			refreshTVStatus();
			// An alert whose content contains the push_offline text marks PushService as not
			// running and opens DialogActivity; FLAG_ACTIVITY_NEW_TASK allows the start from the
			// receiver's context.
			if (pushmsg.getCotent().contains(context.getResources().getString(R.string.push_offline)))
			{
				PushService.isrun=false;
				Intent dialog = new Intent(context,DialogActivity.class);
				dialog.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(dialog);
			}
		}
	}
	
	/**
	 * 图标按钮点击事件
	 */
	public class MyOnClick implements OnClickListener
	{
		@Override
		public void onClick(View v) 
		{
			// The cast requires v to be an ImageMoreCircle; the identifier of its HomeIcon picks
			// the action.
			ImageMoreCircle imc = (ImageMoreCircle)v;
			doClick(imc);
		}

		private void doClick(ImageMoreCircle imc) 
		{
			HomeIcon homeIcon = imc.getData();
			String identifier = homeIcon.getIdentifier();
			if ("babyInformation".equals(identifier)) 
			{//表示点击了宝贝信息
				Intent intent = new Intent(MainActivityForRecord.this,BabyInformationActivity.class);
				MainActivityForRecord.this.startActivity(intent);
			}else if ("regionalRemind".equals(identifier)) 
			{//表示点击了区域设置
				Intent intent = new Intent(MainActivityForRecord.this,RegionalRemindActivity.class);
				MainActivityForRecord.this.startActivity(intent);
			}else if("monitor".equals(identifier))
			{
				Intent intent = new Intent(MainActivityForRecord.this,FamilyActivity.class);
				MainActivityForRecord.this.startActivity(intent);
			} else if ("alertRecord".equals(identifier)) 
			{
				Intent intent = new Intent(MainActivityForRecord.this,DetailsMsgActivity.class);
				MsgWarn mWarn = new MsgWarn();
				mWarn.setCount("666");
				mWarn.setText(getResources().getString(R.string.device_alerm_list_text));
				intent.putExtra("name", mWarn);
				MainActivityForRecord.this.startActivity(intent);
			} else if ("exit_account".equals(identifier))
			{
				// Menu actions that come from the head dialog dismiss it first when it exists.
				if (HeadRelativeLayout.dialog!=null) 
				{
					HeadRelativeLayout.dialog.dismiss();
				}
				// currentMode is cleared before exit, so the next account's first mode report is
				// not toasted, and call-backs stay refused until a mode arrives.
				currentMode=null;
				MainMainFragment.exitAccount(MainActivityForRecord.this);
			} else if ("setDevice".equals(identifier))
			{
				if (HeadRelativeLayout.dialog!=null) 
				{
					HeadRelativeLayout.dialog.dismiss();
				}
				Intent intent = new Intent(MainActivityForRecord.this,MineCenterActivity.class);
				MainActivityForRecord.this.startActivity(intent);
				MainActivityForRecord.this.overridePendingTransition(R.anim.sliding_in, R.anim.sliding_out);
			} else if ("bindDevice".equals(identifier))
			{
				if (HeadRelativeLayout.dialog!=null) {
					HeadRelativeLayout.dialog.dismiss();
				}
				Intent intent = new Intent(MainActivityForRecord.this,AboutActivity.class);
				MainActivityForRecord.this.startActivity(intent);
			} else if ("editPassword".equals(identifier)) {
				if (HeadRelativeLayout.dialog!=null) 
				{
					HeadRelativeLayout.dialog.dismiss();
				}
				Intent intent = new Intent(MainActivityForRecord.this,MeChangePassword.class);
				MainActivityForRecord.this.startActivity(intent);
				MainActivityForRecord.this.overridePendingTransition(R.anim.sliding_in, R.anim.sliding_out);
			} else if ("mineCenter".equals(identifier)) {
			}
			
		}
	}
	
	private void refreshTVStatus() 
	{
		// Hides the badge when its text is exactly 0 and shows it otherwise, so callers must set
		// the text before calling this.
		if (tv_alert_count.getText().equals("0")) 
		{
			tv_alert_count.setVisibility(View.GONE);
		}else 
		{
			tv_alert_count.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to exitApp; false is returned for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitApp();
		}
		return false;
	}
	private long exitTime = 0;

	public void exitApp() {
		// exitTime starts at 0, so the first press always toasts. Presses at 0 ms and 1500 ms
		// finish the activity; presses at 0 ms and 2500 ms only toast again and restart the
		// window.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			MyToast.makeText(getResources().getString(R.string.quitapp));
			exitTime = System.currentTimeMillis();
		} else {
			finish();
		}
	}

	/**
	 * Set in onStop and cleared in onResume, so returning from the background reloads the device
	 * identity.
	 */
	private boolean isOnStop;

	@Override
	protected void onStop() {
		super.onStop();
		isOnStop=true;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		LogUtil.e("MyApplication.isDeviceListClick", MyApplication.isDeviceListClick);
		// Reload the identity and title after a stop or a device switch.
		if (isOnStop||MyApplication.isDeviceListClick) 
		{
			getTheDevice();
			title.setText(MyApplication.terName);
		}
		isOnStop=false;
		int index =MyApplication. noticeList.size();
		if (index > 99) 
		{
			tv_alert_count.setText("99+");
		}else
		{
			tv_alert_count.setText(index + "");
		}
		refreshTVStatus();
		// Rebuilt in reverse only when the sizes differ, so alerts changed elsewhere while this
		// screen was away show up.
		if (MyApplication.noticeList.size()!=mAlertMsgList.size()) 
		{
			mAlertMsgList.clear();
			for (int i = MyApplication.noticeList.size()-1; i >= 0; i--) 
			{
				NoticeType noticeType = MyApplication.noticeList.get(i);
				mAlertMsgList.add(noticeType);
			}
			mAlertMsgAdapter.notifyDataSetChanged();
		}
		// After a device switch, fetch details (that onPostExecute clears isDeviceListClick) and
		// clear currentMode, so the new device's first mode is not announced as a change.
		if (MyApplication.isDeviceListClick) 
		{
			new MyAsyncTask(6).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			currentMode=null;
		}
		// A position fetch runs on every resume, in addition to the 20 s poll.
		new MyAsyncTask(1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		LogUtil.e("222-resume","resume");
	}

	@Override
	public void onDestroy() {
		// Cancels pending requests on the shared HttpUtil and clears tvList, which holds views
		// such as this activity's title.
		if(mHttpUtil!=null)
		{
			mHttpUtil.cancleHttpRequest();
		}
		MyApplication.tvList.clear();
		LogUtil.e("tagg", "onDestroy");
		// Stops the poll and unregisters the receiver before super.onDestroy.
		mHandler.removeCallbacks(mPositoinRunnable);
		if(mMyBroadcastReceiver!=null)
		{
			unregisterReceiver(mMyBroadcastReceiver);
		}
		super.onDestroy();
	}
}
