/*
 * Main screen with four bottom tabs, each switching the shared fragment container to one of four
 * fragments that are all added once and then shown or hidden. A tab's icon and label are enabled
 * when it is selected and disabled otherwise, and the icon text comes from the normal or selected
 * string array. On create, the screen loads the stored default device into MyApplication, posts
 * delayed refreshes of the device labels and device state, measures the bottom bar and registers a
 * receiver for pushed notices. On resume it starts PushService and updates the unread badge from
 * MyApplication.noticeList. On destroy it saves or clears MyApplication.homeList, cancels pending
 * work and unregisters the receiver.
 */
package com.telvovex.dxs.view.mainytmb;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvovex.dxs.R;
import com.telvovex.dxs.application.MyApplication;
import com.telvovex.dxs.base.BaseActivity;
import com.telvovex.dxs.custom.DialogActivity;
import com.telvovex.dxs.custom.EduSohoIconView;
import com.telvovex.dxs.custom.ImageMoreCircle;
import com.telvovex.dxs.custom.LoadingDialog;
import com.telvovex.dxs.custom.MyToast;
import com.telvovex.dxs.dao.LastOperationSql;
import com.telvovex.dxs.entity.NoticeType;
import com.telvovex.dxs.service.PushService;
import com.telvovex.dxs.util.HttpUtil;
import com.telvovex.dxs.util.NetworkUtil;
import com.telvovex.dxs.util.SPUtils;
import com.telvovex.dxs.util.WebViewUtil;
import com.telvovex.dxs.view.mainytmb.device.MainDeviceManagerFragment;
import com.telvovex.dxs.view.mainytmb.location.MainLocationServerFragment;
import com.telvovex.dxs.view.mainytmb.main.MainMainFragment;
import com.telvovex.dxs.view.mainytmb.message.MainMsgCenterFragment;

/**
 * @name 主activity
 */
@SuppressWarnings("deprecation")
public class MainActivity extends BaseActivity {		
	/**====================================4个按钮的定义======================================*/
	private RelativeLayout rlMainYtmb;
	private RelativeLayout rlMainLocationServer;
	private RelativeLayout rlMainShebeiGuanli;
	private RelativeLayout rl_main_msg_center;
	private TextView tv_alert_count;		
	/**
	 * Index into fragments of the tab currently shown, or -1 before the first tab switch. While it
	 * is -1, the first fragment is the one showing, because initFragment shows it.
	 */
	private int fragmentOldCount=-1;
	private ViewHolder holderMain;
	private ViewHolder holderLocation;
	private ViewHolder holderSheBei;
	private ViewHolder holderMsgCenter;
	/**
	 * newHolder starts as holderMain in initView, and each tab click moves its previous value into
	 * oldHolder so the old tab can be reset.
	 */
	private ViewHolder oldHolder;
	private ViewHolder newHolder;
	/**
	 * Both arrays are indexed by tab position 0 to 3, so each resource array needs at least four
	 * entries.
	 */
	private String[] normalIconText;
	private String[] selectIconText;
	private LinearLayout ll_main_four_button;
	
	public static int windowWidth;										//屏幕宽度
	public static int windowHeight;										//屏幕高度
	/**
	 * Measured once in initView and added to the bar's top coordinate in onWindowFocusChanged.
	 */
	public static int llHeight;											//四个按钮的高度	
	public static int screenReallyHeight;								//屏幕实际高度
	/**
	 * 7*24*60*60*1000 = 604,800,000, which still fits in an int, so the int product is exact
	 * before it is widened to long.
	 */
	public static final long oneWeekMs=7*24*60*60*1000;					//一周的毫秒数
	HttpUtil http;														//http接收类
	/**
	 * The order must match the indices the click listener assigns: 0 main, 1 location, 2 device
	 * manager, 3 message center.
	 */
	private Fragment[] fragments=new Fragment[4];						//fragments
	private FragmentManager fragmentManager;
	/**
	 * Set in onActivityResult after a successful account exit, so onDestroy clears homeList
	 * instead of saving it.
	 */
	private boolean isSwitchLanguage = false;							// 是否切换语言
	/**
	 * Set in onStop and reset in onResume, so device info is reloaded only when returning from a
	 * stopped state.
	 */
	private boolean isOnPause = false;									// 是否切换页面	
	public Fragment mainFragment;
	public Fragment locattionServerFragment;
	public Fragment sheBeiManagerFragment;
	public Fragment msgCenterFragment;
	public LoadingDialog loadingDialog;
	private MyBroadcastReceiver mMyBroadcastReceiver;
	private WebViewUtil mWebViewUtil = new WebViewUtil();
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 位置信息管理发送的请求
		if(requestCode == 1234){
			MainLocationServerFragment.MainInterface(4);			
		}else if(requestCode == 2345){
			if(resultCode == 2345) {
				boolean isSuccess = data.getBooleanExtra("isSuccess", false);
				if(isSuccess) {
					((MainMainFragment)mainFragment).los.deleteObject();
					isSwitchLanguage = true;
					MainMainFragment.exitAccount(this);
					finish();
				}
			}
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		http = new HttpUtil(getApplicationContext());
		// getTheDevice and resetDeviceStatus both post their work with a 200 ms delay, so it runs
		// on the main thread after the rest of onCreate has built the views and fragments.
		getTheDevice();				
		resetDeviceStatus();
		
		// 检查网络
		NetworkUtil mNetworkUtil = new NetworkUtil();
		mNetworkUtil.checkNetworkState(this);
		
		/**============2个获取屏幕高度的区别===========**/
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);		
		// These start as the default display size; onWindowFocusChanged later replaces
		// screenReallyHeight with the bottom edge of the tab bar.
		ImageMoreCircle.screenWidth = wm.getDefaultDisplay().getWidth();
		ImageMoreCircle.screenHeight = wm.getDefaultDisplay().getHeight();
		screenReallyHeight=wm.getDefaultDisplay().getHeight();		
		/**====================================**/
			
		MyApplication.currentMainActivity = this;
		initView();
		initListen();
		initFragment();		
		
		SPUtils.getBoolean(this, "IS_RUN_YIN_DAO_PAGE", true);
		
		if (null == mMyBroadcastReceiver) {
			mMyBroadcastReceiver = new MyBroadcastReceiver();
		}
		IntentFilter filter = new IntentFilter("com.telvovex.dxs.view.receiver");
		// Registered through the BaseActivity helper and unregistered in onDestroy.
		registerOwnReceiver(mMyBroadcastReceiver, filter);
	}
	/**================================ 初始化数据==========================================*/
	private void initView() {
		// A failure to set the translucent status bar only prints a stack trace, and the rest of
		// initView still runs.
		try {
			/**==================设置沉浸式状态栏========================**/
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		windowWidth=getWindowManager().getDefaultDisplay().getWidth();
		windowHeight=getWindowManager().getDefaultDisplay().getHeight();
		ll_main_four_button = (LinearLayout)findViewById(R.id.ll_main_four_button);
		
		//判断四个按钮组成的layout高度		
		ll_main_four_button.measure(0,0);
		llHeight=ll_main_four_button.getMeasuredHeight();
		/**====================================找到4个按钮===========================================*/
		holderMain = new ViewHolder((EduSohoIconView)findViewById(R.id.iftv_main_ytmb), (TextView)findViewById(R.id.tv_main_body));
		holderLocation = new ViewHolder((EduSohoIconView)findViewById(R.id.iftv_main_location_server), (TextView)findViewById(R.id.tv_location_body));
		holderSheBei = new ViewHolder((EduSohoIconView)findViewById(R.id.iftv_main_shebei_guanli), (TextView)findViewById(R.id.tv_shebei_guanli_body));
		holderMsgCenter = new ViewHolder((EduSohoIconView)findViewById(R.id.iftv_main_msg_center), (TextView)findViewById(R.id.tv_msg_center_body));

		rlMainYtmb = (RelativeLayout) findViewById(R.id.rl_main_ytmb);
		rlMainLocationServer = (RelativeLayout) findViewById(R.id.rl_main_location_server);
		rlMainShebeiGuanli = (RelativeLayout) findViewById(R.id.rl_main_shebei_guanli);
		rl_main_msg_center =(RelativeLayout) findViewById(R.id.rl_main_msg_center);
		// The badge's left margin is 1.2 times the measured width of the message button: for
		// example, a width of 100 px gives 120 px. The top margin ends up 0.
		rl_main_msg_center.measure(0,0);	
		//获取到消息中心按钮的宽度
		int width = rl_main_msg_center.getMeasuredWidth();
		int height = rl_main_msg_center.getMeasuredHeight();
		height = height * 0;
		tv_alert_count =(TextView) findViewById(R.id.tv_alert_count);
		ViewGroup.MarginLayoutParams lpTvCount=new ViewGroup.MarginLayoutParams(tv_alert_count.getLayoutParams());				
		lpTvCount.setMargins((int)(width*1.2), height, 0, 0);				
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(lpTvCount);
		
		tv_alert_count.setLayoutParams(layoutParams);		
		// The badge is not hidden here; refreshTVStatus in onResume hides it when the count is 0.
		tv_alert_count.setText(MyApplication.noticeList.size()+"");						//消息个数
		
		//获取2个数组
		normalIconText=getResources().getStringArray(R.array.normal_icontext);
		selectIconText=getResources().getStringArray(R.array.select_icontext);
		/**====================================4个按钮的set文字===========================================*/
		cancleEnabled(holderMain);		
		holderMain.iconText.setText(selectIconText[0]);
		
		cancleEnabled(holderLocation);
		cancleEnabled(holderSheBei);
		cancleEnabled(holderMsgCenter);		
		//第一次rl_main_ytmb处于enabled状态
		showEnabled(holderMain);
		newHolder=holderMain;
	}
	/**================================ 初始化数据结束==========================================*/
	/**================================ 设置监听==========================================*/	
	private void initListen() {
		rlMainYtmb.setOnClickListener(new MyOnClickListen(holderMain));
		rlMainLocationServer.setOnClickListener(new MyOnClickListen(holderLocation));
		rlMainShebeiGuanli.setOnClickListener(new MyOnClickListen(holderSheBei));
		rl_main_msg_center.setOnClickListener(new MyOnClickListen(holderMsgCenter));
	}
	private void initFragment() {		
		// All four fragments are added to one container in a single transaction, with tags
		// fragment1 to fragment4, and only the main fragment is shown. Tab clicks then only hide
		// and show them, and re-add a fragment only if isAdded reports it missing.
		mainFragment = new MainMainFragment();
		locattionServerFragment = new MainLocationServerFragment();
		sheBeiManagerFragment = new MainDeviceManagerFragment();
		msgCenterFragment = new MainMsgCenterFragment();
		
		fragments[0]=mainFragment;
		fragments[1]=locattionServerFragment;
		fragments[2]=sheBeiManagerFragment;
		fragments[3]=msgCenterFragment;
		
		fragmentManager=getSupportFragmentManager();					
		FragmentTransaction transaction=fragmentManager.beginTransaction();
		transaction.add(R.id.fl_main_all_fragment, mainFragment, "fragment1");
		transaction.add(R.id.fl_main_all_fragment, locattionServerFragment, "fragment2");
		transaction.add(R.id.fl_main_all_fragment, sheBeiManagerFragment, "fragment3");
		transaction.add(R.id.fl_main_all_fragment, msgCenterFragment, "fragment4");
		
		transaction.show(mainFragment);
		transaction.hide(locattionServerFragment);
		transaction.hide(sheBeiManagerFragment);
		transaction.hide(msgCenterFragment);
		transaction.commit();
	}
	/**==================================设置监听结束============================================*/
	/**==============================点击消息中心，底部消息栏的回调============================*/ 
	public void MainInterface(int type) {
		// Uses performClick so icons, texts and fragments update through the same listener as a
		// real tap. Type 1 opens the location tab, type 2 opens the message tab, and any other
		// value does nothing.
		if (type == 1) {		
			rlMainLocationServer.performClick();
		} else if (type == 2) {
			rl_main_msg_center.performClick();
		}
	}
	
	/**在window层获取到view的位置和宽高信息。
    因为在onCreat方法中控件尚未绘制完成，无法获取到控件的位置、宽高信息。*/
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {						
		super.onWindowFocusChanged(hasFocus);
		int[] location=new int[2];
		// Only the screen coordinates from getLocationOnScreen are kept. With a bar top of 1800
		// and llHeight 120, screenReallyHeight becomes 1920. If that differs from the display
		// height by more than 5 px, the main fragment rebuilds its grid.
		ll_main_four_button.getLocationInWindow(location); 
		ll_main_four_button.getLocationOnScreen(location);
		screenReallyHeight=location[1]+llHeight;		//四个按钮底部在屏幕上的纵坐标
		if (Math.abs(ImageMoreCircle.screenHeight-screenReallyHeight)>5) {
			MainMainFragment mmf = (MainMainFragment)mainFragment;
			mmf.initGridView();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		/*
		 * 开启推送服务
		 */
		PushService.isrun=true;
		Intent intent = new Intent(this, PushService.class);
		startService(intent);
		
		if(isOnPause) {
			getTheDevice();
		}
		isOnPause=false;
		// The flag is consumed once, so device state resets only after a device-list click
		// elsewhere.
		if (MyApplication.isDeviceListClick) {
			resetDeviceStatus();
			MyApplication.isDeviceListClick = false;
		}
		((MainMsgCenterFragment)msgCenterFragment).initRedCount();
		tv_alert_count.setText(MyApplication.noticeList.size()+"");						//消息个数
		
		refreshTVStatus();
				
		// 用于清除推送服务的通知栏
		if (MyApplication.noticeList.size() == 0) {
			NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			manager.cancel(0);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		// Set before super.onStop, so the next onResume reloads the default device.
		isOnPause=true;
		super.onStop(); 
	}
	
	/**=====================获取当前默认的终端===================**/
	public void getTheDevice() {
		try {
			String IMEI_NUMBER=SPUtils.getString(this, "IMEI_NUMBER", "");
			String TER_ID=SPUtils.getString(this, "TER_ID", "");
			String TER_NAME = SPUtils.getString(this, "TER_NAME", "");
			// Integer.valueOf throws when the stored TER_ID is empty or not numeric. terId is
			// assigned first, so all three MyApplication fields keep their old values and no label
			// refresh is posted.
			MyApplication.terId = Integer.valueOf(TER_ID);
			MyApplication.imeiNumber = IMEI_NUMBER;
			MyApplication.terName = TER_NAME.trim();
			//在操作UI时，通过post，保证设备信息已经赋值成功
			new Handler().postDelayed(new Runnable() {	
				@Override
				public void run() {					
					for (int i = 0; i < MyApplication.tvList.size(); i++) {
						if (MyApplication.tvList.get(i).getId()!=R.id.tv_device_name) {
							MyApplication.tvList.get(i).setText(MyApplication.terName);	
						}else{
							String current_device = MainActivity.this.getResources().getString(R.string.current_device_text);
							MyApplication.tvList.get(i).setText(current_device+MyApplication.terName);
						}
					}
				}
			}, 200);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void resetDeviceStatus() {
		// After 200 ms, asks the location fragment for case 4 and the device fragment to refresh,
		// simulates a click on the car chooser, and then sets isPositionDevice.
		new Handler().postDelayed(new Runnable() {	
			
			@Override
			public void run() {					
				MainLocationServerFragment.MainInterface(4);
				MainDeviceManagerFragment.MainInterface();
				//执行是车辆模拟点击，状态栏车辆列表点击
				MainLocationServerFragment.mRl_car_choose.performClick();
				MainLocationServerFragment.isPositionDevice = true;
			}
		}, 200);
	}

	private void refreshTVStatus() {
		// Hides the badge when its text is exactly "0" and shows it for any other text.
		if (tv_alert_count.getText().equals("0")) {
			tv_alert_count.setVisibility(View.GONE);
		} else {
			tv_alert_count.setVisibility(View.VISIBLE);
		}
	}
	/**按下返回键时通过模拟Home键离开应用程序*/
	private long mExitTime;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			exitApp();
		}		
		return false;
	}
	/**
     * 退出应用程序  
     *   第一次点击时提示并记录时间，两次点击间隔小于2秒时退出到桌面。
     */
	private long exitTime = 0;
    public void exitApp() {
        // 判断2次点击事件时间  
        if ((System.currentTimeMillis() - exitTime) > 2000) {	
        	MyToast.makeText(getResources().getString(R.string.quitapp));
            exitTime = System.currentTimeMillis();  
        } else {
            // Launching the home intent moves the app to the background without finishing this
            // activity.
            Intent intent = new Intent(Intent.ACTION_MAIN);	//模拟Home键 
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
        }
    }
	@Override
	protected void onDestroy() {
		// 当前界面移动要备份的值 赋值在其它界面判断是否有值然后去取值
		LastOperationSql los = new LastOperationSql(this);		
		//退出时保存
		if (!isSwitchLanguage) {
			los.saveObject(MyApplication.homeList);
		} else {
			MyApplication.homeList.clear();
		}	
		http.cancleHttpRequest();
		mWebViewUtil.cancelAll();
		NetworkUtil.dismiss();
		// tvList is cleared so that getTheDevice runnables posted later find no labels from this
		// activity.
		MyApplication.tvList.clear();
		fixInputMethodManagerLeak(MainActivity.this);
		MyApplication.currentMainActivity = null;
		
		if (null != mMyBroadcastReceiver) {
			unregisterReceiver(mMyBroadcastReceiver);
		}
		super.onDestroy();
	}
	/**=====================自定义click Listener===================**/
	class MyOnClickListen implements View.OnClickListener{
		ViewHolder holder;

		public MyOnClickListen(ViewHolder holder) {
			this.holder = holder;
		}

		@Override
		public void onClick(View v) {
			oldHolder=newHolder;
			newHolder=holder;
			if (oldHolder!=newHolder) {
				FragmentTransaction transaction=fragmentManager.beginTransaction();
				// On the first switch the index is still -1, so the main tab's text is reset to
				// normal text 0 and fragments[0] is hidden here. Later switches use the stored
				// index.
				if (fragmentOldCount!=-1) {
					oldHolder.iconText.setText(normalIconText[fragmentOldCount]);
				}else if(fragmentOldCount==-1){
					//说明是第一项默认选中的情况
					oldHolder.iconText.setText(normalIconText[0]);
					transaction.hide(fragments[0]);
				}
				cancleEnabled(oldHolder);
				showEnabled(newHolder);
				// For example, a tap on location from the start hides fragments[0] in the -1
				// branch, sets the index to 1 and shows fragments[1]. A later tap on messages
				// hides fragments[1] and sets the index to 3.
				switch (v.getId()) {
				case R.id.rl_main_ytmb:
					if (fragmentOldCount!=-1) {
						transaction.hide(fragments[fragmentOldCount]);
					}
					fragmentOldCount=0;
					if (!fragments[fragmentOldCount].isAdded()) {
						transaction.add(R.id.fl_main_all_fragment, mainFragment, "fragment1");
					}
					transaction.show(fragments[fragmentOldCount]);
					transaction.commit();
					break;
				case R.id.rl_main_location_server:
					if (fragmentOldCount!=-1) {
						transaction.hide(fragments[fragmentOldCount]);
					}
					fragmentOldCount=1;
					if (!fragments[fragmentOldCount].isAdded()) {
						transaction.add(R.id.fl_main_all_fragment, locattionServerFragment, "fragment2");
					}
					transaction.show(fragments[fragmentOldCount]);
					transaction.commit();
					break;
				case R.id.rl_main_shebei_guanli:
					if (fragmentOldCount!=-1) {
						transaction.hide(fragments[fragmentOldCount]);
					}
					fragmentOldCount=2;
					if (!fragments[fragmentOldCount].isAdded()) {
						transaction.add(R.id.fl_main_all_fragment, sheBeiManagerFragment, "fragment3");
					}
					transaction.show(fragments[fragmentOldCount]);
					transaction.commit();
					break;
				case R.id.rl_main_msg_center:
					if (fragmentOldCount!=-1) {
						transaction.hide(fragments[fragmentOldCount]);
					}
					fragmentOldCount=3;
					if (!fragments[fragmentOldCount].isAdded()) {
						transaction.add(R.id.fl_main_all_fragment, msgCenterFragment, "fragment4");
					}
					transaction.show(fragments[fragmentOldCount]);
					transaction.commit();
					break;
				}
				// Runs after the switch, so fragmentOldCount already holds the new tab's index.
				newHolder.iconText.setText(selectIconText[fragmentOldCount]);
			}
			
		}
	}	
	/**================================ViewHolder==========================================*/
	class ViewHolder{
		/**
		 * Pairs a tab's icon and label so that showEnabled and cancleEnabled always toggle both
		 * together.
		 */
		public ViewHolder(EduSohoIconView iconText,TextView bodyText){
			this.iconText=iconText;
			this.bodyText=bodyText;			
		}
		EduSohoIconView iconText;
		TextView bodyText;
	}
	/**================================改变背景==========================================*/
	public void showEnabled(ViewHolder holder){		
		// Tab selection is expressed only through the enabled flag of both views plus the icon
		// text set by the click listener.
		holder.iconText.setEnabled(true);
		holder.bodyText.setEnabled(true);
	}
	
	public void cancleEnabled(ViewHolder holder){		
		holder.iconText.setEnabled(false);			
		holder.bodyText.setEnabled(false);			
	}
	
	/**============内部类==================**/
	class MyUpdateAsyncTask extends AsyncTask<String, String, Object> {
		String type;
		public MyUpdateAsyncTask(String type) {
			this.type = type;
		}
		@Override
		protected void onPreExecute() {

		}
		@Override
		protected Object doInBackground(String... params) {
			try {
				// 网站版本号提示更新(type=2时,每7天提示更新一次)
				if ("2".equals(type)) {
					final long CHECK_UPDATE_TIME = SPUtils.getLong(MainActivity.this, "checkUpdateTime", 0);
					if (System.currentTimeMillis()-CHECK_UPDATE_TIME>oneWeekMs) {
						return mWebViewUtil.getWebUpdateVersion(MainActivity.this, 15000);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}				
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			try {
				super.onPostExecute(result);				
				if("2".equals(type) && null != result) {			
					// The result is read as {version, url}. A version of 0 is ignored. A cast,
					// parse or index failure is caught and printed.
					String[] webUpdateVersionAndUpdateUrl = (String[])result;
					int updateVersion=Integer.valueOf(webUpdateVersionAndUpdateUrl[0]);
					final String mUpdateUrl=webUpdateVersionAndUpdateUrl[1];
						
					if (updateVersion!=0) {
						SPUtils.putInt(MainActivity.this, "web_update_version", updateVersion);
						//获取本地版本号
						PackageInfo info=getPackageManager().getPackageInfo(getPackageName(),0);
						String versionName=info.versionName;
						// Dots, full-width dots and "V" are stripped, so "V1.2.3" becomes 123, and
						// a web version of 124 brings up the update dialog.
						String versionDigits=versionName.trim().replaceAll("[.。]", "").replace("V", "");
						int mVersion=Integer.valueOf(versionDigits);
						if (mVersion<updateVersion) {
							//更新
							AlertDialog.Builder builder=new AlertDialog.Builder(MainActivity.this);	
							builder.setMessage(getResources().getString(R.string.has_update));		
							// Cancel just dismisses the dialog; confirm opens the update URL in
							// the system browser through ACTION_VIEW.
							builder.setNegativeButton(getResources().getString(R.string.cancel), null).setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {						
								@Override
								public void onClick(DialogInterface dialog, int which) {
									//跳转系统的web浏览器打开
									Intent viewWebIntent=new Intent(Intent.ACTION_VIEW);
									Uri uri=Uri.parse(mUpdateUrl);
									viewWebIntent.setData(uri);
									MainActivity.this.startActivity(viewWebIntent);					
								}
							}).show();
						} else {
							//只要是本地版本号不小于云平台的版本号，就修改最新时间。
							SPUtils.putLong(MainActivity.this, "checkUpdateTime", System.currentTimeMillis());
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}			
		}
	}
	
	/**
	 * Reads a NoticeType from the "PULLSERVICE" extra and ignores intents without one. Otherwise
	 * it appends the notice, updates the badge, shows the notice text on the main fragment and
	 * refreshes the message fragment's red count.
	 */
	public class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			NoticeType pushmsg = intent.getParcelableExtra("PULLSERVICE");
			if (pushmsg == null) {
				return;
			}
			MyApplication.noticeList.add(pushmsg);
			tv_alert_count.setText(MyApplication.noticeList.size() + "");
			refreshTVStatus();
			// 首页显示新消息 pushtext
			((MainMainFragment)mainFragment).tv_pushmsg.setText(pushmsg.getCotent());
			((MainMsgCenterFragment)msgCenterFragment).initRedCount();
			/**接收到下线的广播停止推送线程*/
			if (pushmsg.getCotent().contains(context.getResources().getString(R.string.push_offline))) {
				PushService.isrun = false;
				Intent dialog = new Intent(context, DialogActivity.class);
				dialog.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(dialog);
			}
		}
	}
}
