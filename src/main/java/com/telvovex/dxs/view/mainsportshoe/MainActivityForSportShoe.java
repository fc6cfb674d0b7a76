/*
 * Runs the sport-shoe main screen: five bottom tabs switch among five fragments that share one
 * container and are only ever hidden and shown, never replaced. onCreate builds the tab views,
 * then the fragments, then the click listeners, loads the saved device into MyApplication, may
 * open the guide page, checks for an app update at most once a day, registers a receiver for push
 * notices and starts the push and daemon services. The unread badge is read from
 * MyApplication.noticeList and refreshed on resume and on every broadcast. Tab state lives in
 * fragmentOldCount, oldHolder/newHolder and the two icon arrays, all indexed 0 to 4 in the same
 * order. Non-release builds add a draggable overlay that opens the log file.
 */
package com.telvovex.dxs.view.mainsportshoe;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvovex.dxs.R;
import com.telvovex.dxs.application.MyApplication;
import com.telvovex.dxs.base.BaseActivity;
import com.telvovex.dxs.biz.AppUpdateBiz;
import com.telvovex.dxs.custom.DialogActivity;
import com.telvovex.dxs.custom.EduSohoIconView;
import com.telvovex.dxs.custom.ImageMoreCircle;
import com.telvovex.dxs.custom.LoadingDialog;
import com.telvovex.dxs.custom.MyToast;
import com.telvovex.dxs.entity.AppUpdateEntity;
import com.telvovex.dxs.entity.NoticeType;
import com.telvovex.dxs.service.DaemonService;
import com.telvovex.dxs.service.PushService;
import com.telvovex.dxs.util.DensityUtil;
import com.telvovex.dxs.util.HttpUtil;
import com.telvovex.dxs.util.LogUtil;
import com.telvovex.dxs.util.NetworkUtil;
import com.telvovex.dxs.util.SPUtils;
import com.telvovex.dxs.view.mainsportshoe.health.MainHealthFragment;
import com.telvovex.dxs.view.mainsportshoe.main.MainShoeFragment;
import com.telvovex.dxs.view.mainsportshoe.market.MainMarketFragment;
import com.telvovex.dxs.view.mainytmb.location.MainLocationServerFragment;
import com.telvovex.dxs.view.mainytmb.message.MainMsgCenterFragment;
import com.telvovex.dxs.view.welcome.GuideActivity;

/**
 * 功能描述：主界面的类
 */
public class MainActivityForSportShoe extends BaseActivity {
	/**
	 * Set in initFragment, which runs before initListen, so it is never null when a tab click
	 * builds a transaction.
	 */
	private FragmentManager fragmentManager;
	/**
	 * Index order is fixed: 0 main, 1 location, 2 health, 3 market, 4 message center.
	 * normalIconText, selectIconText and fragmentOldCount all use the same indices.
	 */
	private Fragment[] fragments = new Fragment[5]; // 用数组方式存储五个Fragment，方便切换
	/**
	 * Stays -1 until the first tab switch. Until then the visible fragment is index 0, which
	 * initFragment shows.
	 */
	private int fragmentOldCount = -1; // 这个方式用来存储切换前的fragment的所在标识，以便隐藏
	private RelativeLayout rlMainYtmb; //移通盟界面
	private RelativeLayout rlMainLocation;//定位服务器界面
	private RelativeLayout rlMainHealth;//健康管理界面
	private RelativeLayout rlMainMarket; //应用市场界面
	private RelativeLayout rlMainMsg; //消息中心界面
	public   Fragment mainFragment,locationFragment,marketFragment,msgFragment, healthFragment; // 五个Fragment对象
	
	/**
	 * One holder per tab. The holder instance stands for the tab, so tabs are compared by
	 * reference.
	 */
	private ViewHolder holderMain,holderLocation,holderHealth,holderMarket,holderMsg; //每组控件用一个实体类存储起来方便操作
	private ViewHolder oldHolder, newHolder; // 用来记录前后切换的两组控件
	/**
	 * Set in onStop and cleared in onResume, so the device is reloaded only when the screen comes
	 * back from being stopped.
	 */
	private boolean  isOnStop = false;
	private TextView tv_alert_count;//显示消息的多少
	private TextView tv_change;
	/**
	 * Two glyphs per tab: the selected one for the current tab and the normal one for the rest.
	 */
	private String[] selectIconText; //选中组
	private String[] normalIconText; //普通组
	/**
	 * 24 × 60 × 60 × 1000 = 86,400,000 ms. MyAsyncTask uses it as the minimum gap between update
	 * checks.
	 */
	public static final long oneDayMs = 86400000;
	/**
	 * 7 × 86,400,000 = 604,800,000 ms.
	 */
	public static final long oneWeekMs = 604800000;
	HttpUtil http;

	private LinearLayout ll_main_four_button; //底部按钮
	/**
	 * Same value as oneDayMs.
	 */
	public static final long howLongUpdate = 86400000; //一天更新时间
	public static boolean isChanged = false;
	/**
	 * Static, so other classes can read it. It is filled in initView from a measure pass made
	 * before layout.
	 */
	public static int llHeight;//底部按钮的高度
	public static int screenReallyHeight; //手机的实际高度
	public LoadingDialog loadingDialog; //加载对话框
	private MyBroadcastReceiver mMyBroadcastReceiver;//广播接收者

	/************浮动按钮的悬浮*************/
	private int titleBarHeight = 0;
	/**距离左上角的相对坐标*/
	protected float mRawY;
	/**
	 * Raw touch point in screen pixels, with the title-bar height taken off Y. Together with
	 * mStartX/mStartY it gives the overlay's new top-left corner.
	 */
	protected float mRawX;
	/**手指点击屏幕时的相对坐标*/
	protected float mStartX;
	/**
	 * Where the finger went down inside the overlay view. It is subtracted so the view keeps the
	 * same grip point while dragged.
	 */
	protected float mStartY;
	/**浮动按钮对象*/
	private WindowManager mWindowManager = null;
	/**WindowManager布局参数*/
	private WindowManager.LayoutParams wmParams = null;
	/**浮动按钮布局*/
	private ImageView leftbtn = null;
	private TextView text;
	/**
	 * Time of the last back press that showed the quit toast. It starts at 0, so the first press
	 * always shows the toast.
	 */
	private long exitTime = 0;

	/**
	 * Order matters: initView creates the holders and layouts that initListen wires up, and
	 * initFragment must set fragmentManager before any click can arrive.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_for_sportshoe);
		http = new HttpUtil(this.getApplicationContext());
		// Published so code outside this activity can reach the main screen. onDestroy sets it
		// back to null.
		MyApplication.currentMainActivity = this; // 获取当前Ac对象
		WindowManager wm = (WindowManager) this.getSystemService(WINDOW_SERVICE);
		// Screen size in pixels, copied into statics on ImageMoreCircle.
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		ImageMoreCircle.screenWidth = width;
		ImageMoreCircle.screenHeight = height;
		screenReallyHeight = wm.getDefaultDisplay().getHeight(); //获取手机的实际高度
		initView();
		initFragment();
		initListen();
		getTheDevice();
		// The flag defaults to true, so the guide opens when nothing has been saved yet.
		boolean IS_RUN_YIN_DAO_PAGE = SPUtils.getBoolean(this, "IS_RUN_YIN_DAO_PAGE",true);
		
		if(IS_RUN_YIN_DAO_PAGE){
			startActivity(new Intent(this,GuideActivity.class));
			// 引导页面是否显示
			this.overridePendingTransition(R.anim.sliding_in, R.anim.sliding_out);
		}

		// Type 1 is the update check. It returns without a network call if the last check was less
		// than a day ago.
		new MyAsyncTask(1).execute();

		// 动态注册广播
		if (mMyBroadcastReceiver == null) {
			mMyBroadcastReceiver = new MyBroadcastReceiver();
		}
		// Only intents with this action reach MyBroadcastReceiver, which expects a NoticeType
		// extra under "PULLSERVICE".
		IntentFilter filter = new IntentFilter("com.telvovex.dxs.view.receiver");
		registerOwnReceiver(mMyBroadcastReceiver, filter); // 只收本应用（PushService）发的通知


		// The flag is set before the service starts. MyBroadcastReceiver clears it again when a
		// push says the account went offline.
		PushService.isrun = true;
		Intent intent = new Intent(this, PushService.class);
		intent.putExtra("userName", MyApplication.userName);
		intent.putExtra("password", MyApplication.passWord);
		intent.putExtra("userId",  MyApplication.userId);
		startService(intent);

		Intent daemonIntent = new Intent(this, DaemonService.class);
		startService(daemonIntent);
		// The overlay is only built when MyApplication.isRelease is false.
		if(!MyApplication.isRelease) {
			initFloatView();
		}
	}

	/**
	 获取标题栏高度
	 */
	public int getTitleHeight() {
		// 0 means not yet computed. After the first call, the pixel value of 25 dp is cached.
		if (titleBarHeight != 0) {
			return titleBarHeight;
		}

		titleBarHeight = DensityUtil.dip2px(this,25);
		return titleBarHeight;
	}

	/**
	 * wmParams must be filled before createLeftFloatView, which adds the view with these params
	 * and reuses them for every drag update.
	 */
	private void initFloatView(){
		mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// Starts as WRAP_CONTENT, but the fixed 150 × 150 size set below overrides it.
		wmParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION, 40, PixelFormat.TRANSPARENT);
		// First placement, 250 px from the left and top, since gravity is set to LEFT|TOP before
		// the view is added.
		wmParams.x = 250;
		wmParams.y = 250;
		// 设置悬浮窗口长宽数据
		wmParams.width = 150;
		wmParams.height = 150;

		createLeftFloatView();

		text.invalidate();
	}

	/**
	 * Builds the text overlay, gives it click and drag handlers, then adds it to the window. Only
	 * the text view is added.
	 */
	private void createLeftFloatView() {

		text = new TextView(this);
		text.setText(getResources().getString(R.string.loglogloglog));
		text.setTextColor(getResources().getColor(R.color.white));
		text.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_size_02));
		text.setGravity(Gravity.CENTER);
		text.setBackgroundDrawable(getResources().getDrawable(R.drawable.yuan));
		text.setAlpha(210.0f);

		leftbtn = new ImageView(this);
		 leftbtn.setImageResource(R.drawable.unread );
		leftbtn.setAlpha(100);

		// Tapping the overlay hands the activity to LogUtil.openFile.
		text.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				LogUtil.openFile(MainActivityForSportShoe.this);

			}
		});

		text.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				// Cached after the first touch, so this costs nothing on later move events.
				int tempTitleBarHeight = getTitleHeight();
				// 获取相对屏幕的坐标，即以屏幕左上角为原点
				  mRawX = event.getRawX();
					// Removes the title bar so the Y value matches the window coordinate system.
					// For example, raw Y 625 with a 75 px bar gives 550.
					mRawY = event.getRawY() -tempTitleBarHeight;


				int actionMasked = event.getAction();
				switch (actionMasked) {
					// 手指落下屏幕的时间
					case MotionEvent.ACTION_DOWN:
						// Offset of the finger inside the view. Touching 50,40 into the view and
						// moving to raw 400,550 puts its corner at 350,510.
						mStartX = event.getX();
						mStartY = event.getY();
						break;
					// 手指在屏幕上移动的时间
					case MotionEvent.ACTION_MOVE:
						// MOVE and UP both reposition the overlay, so its last position is where
						// the finger was lifted.
						updateWindowPosition();
						break;
					// 手指离开屏幕的时间
					case MotionEvent.ACTION_UP:
						updateWindowPosition();
						break;
				}
				// 返回false，事件继续传递，点击事件仍可触发
				return false;
			}
		});

		// 设置好悬浮窗的参数
		wmParams.gravity = Gravity.LEFT | Gravity.TOP;
		mWindowManager.addView(text,   wmParams);
	}
	private void updateWindowPosition() {
		// New corner = finger position minus grip offset, cut to whole pixels.
		wmParams.x = (int)(mRawX - mStartX);
		wmParams.y = (int)(mRawY - mStartY);
		mWindowManager.updateViewLayout(text, wmParams);
	}


	/**
	 * 作用：初始化界面
	 * 参数：无
	 * 返回值：无
	 */
	private void initView() {
		ll_main_four_button =  (LinearLayout) findViewById(R.id.ll_main_four_button);
		// measure(0,0) passes an unspecified size spec, so the result is the bar's preferred
		// height, not its laid-out height.
		ll_main_four_button.measure(0, 0); //由于一开始拿不到ll_main_four_button的高度，所以先让他去系统测量以下
		llHeight = ll_main_four_button.getMeasuredHeight();
		// Each tab pairs its glyph view with its label view, in the same order as the fragments
		// array.
		holderMain = new ViewHolder((EduSohoIconView) findViewById(R.id.iftv_main_ytmb),(TextView) findViewById(R.id.tv_main_body));
		holderLocation = new ViewHolder((EduSohoIconView) findViewById(R.id.iftv_main_location_server),(TextView) findViewById(R.id.tv_location_body));
		holderHealth = new ViewHolder((EduSohoIconView) findViewById(R.id.iftv_main_shebei_guanli),(TextView) findViewById(R.id.tv_shebei_guanli_body));
		holderMarket = new ViewHolder((EduSohoIconView) findViewById(R.id.iftv_main_market),(TextView) findViewById(R.id.tv_main_market_body));
		holderMsg = new ViewHolder((EduSohoIconView) findViewById(R.id.iftv_main_msg_center),(TextView) findViewById(R.id.tv_msg_center_body));

		rlMainYtmb = (RelativeLayout) findViewById(R.id.rl_main_ytmb);
		rlMainLocation = (RelativeLayout) findViewById(R.id.rl_main_location_server);
		rlMainHealth = (RelativeLayout) findViewById(R.id.rl_main_shebei_guanli);
		rlMainMarket = (RelativeLayout) findViewById(R.id.rl_main_market);
		rlMainMsg = (RelativeLayout) findViewById(R.id.rl_main_msg_center);
		//测量消息中心RelativeLayout的宽高
		rlMainMsg.measure(0, 0);
		// This width only sets the badge's left margin. For example, a 100 px wide tab gives a
		// left margin of 120.
		int width = rlMainMsg.getMeasuredWidth();
		int height = rlMainMsg.getMeasuredHeight();
		//处理右上角消息数的位置
		height = height * 0;
		tv_alert_count = (TextView) findViewById(R.id.tv_alert_count);
		ViewGroup.MarginLayoutParams mLayoutParams = new ViewGroup.MarginLayoutParams(tv_alert_count.getLayoutParams());
		// The top margin is always 0 because height was multiplied by 0 above. New layout params
		// are built from the old ones, so the badge keeps its size.
		mLayoutParams.setMargins( (int) (width*1.2), height, 0, 0);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mLayoutParams);
		tv_alert_count.setLayoutParams(params);
		// The badge caps its text: 150 notices show "99+", 7 show "7".
		int size = MyApplication.noticeList.size();
		if(size>99){
    		tv_alert_count.setText("99+");
    	}else{
    		tv_alert_count.setText(size+""); //设置消息的个数
    	}
		
		// Both arrays are read with the tab indices 0 to 4, so each needs at least five entries.
		normalIconText = getResources().getStringArray(R.array.normal_icontext_sport_shoe);
		selectIconText = getResources().getStringArray(R.array.select_icontext_sport_shoe);

		// Every tab is first disabled, then the main tab alone is enabled. The enabled state marks
		// which tab is current.
		cancleEnabled(holderMain); //初始化控件一
		holderMain.iconText.setText(selectIconText[0]); //设置控件一的字体符号
		cancleEnabled(holderLocation);// 初始化控件二
		cancleEnabled(holderHealth);// 初始化控件三
		cancleEnabled(holderMarket);// 初始化控件四
		cancleEnabled(holderMsg);// 初始化控件5

		showEnabled(holderMain); //让控件一显示出来
		
		newHolder = holderMain; //new表示当前选中的控件，old表示上一个控件
	}

	/**
	 * 作用：设置点击事件的监听
	 * 参数：无
	 * 返回值：无
	 */
	private void initListen() {
		// Each listener holds its own tab's holder. onClick still picks the fragment from the
		// clicked view's id, so each layout must be paired with its matching holder here.
		rlMainYtmb.setOnClickListener(new MyOnClickListen(holderMain));
		rlMainLocation.setOnClickListener(new MyOnClickListen(holderLocation));
		rlMainHealth.setOnClickListener(new MyOnClickListen(holderHealth));
		rlMainMarket.setOnClickListener(new MyOnClickListen(holderMarket));
		rlMainMsg.setOnClickListener(new MyOnClickListen(holderMsg));
	}

	/**
	 * Handles a tab tap: restores the old tab's normal glyph, hides its fragment, adds the new
	 * fragment if needed, shows it, and sets the selected glyph.
	 */
	class MyOnClickListen implements View.OnClickListener {
		ViewHolder holder;

		public MyOnClickListen(ViewHolder holder) {
			this.holder = holder;
		}

		@Override
		public void onClick(View v) {
			// The old/new pair is swapped before the comparison, so tapping the current tab
			// changes nothing.
			oldHolder = newHolder;
			newHolder = holder;
			if (oldHolder != newHolder) {
				// One transaction per switch, so the hide of the old fragment and the show of the
				// new one are committed together.
				FragmentTransaction transaction = fragmentManager
						.beginTransaction();
				// 下面是隐藏上一个选中的fragment，因为第一次没有上一个，所以下面限制了下，默认隐藏第一个
				if (fragmentOldCount != -1) {
					// After the first switch, fragmentOldCount still holds the old tab's index
					// here, because it is only updated in the switch below.
					oldHolder.iconText.setText(normalIconText[fragmentOldCount]);
				} else if (fragmentOldCount == -1) {
					// On the very first switch the old tab can only be main (newHolder starts as
					// holderMain), so index 0 is restored and fragment 0 is hidden directly.
					oldHolder.iconText.setText(normalIconText[0]);
					transaction.hide(fragments[0]);
				}
				cancleEnabled(oldHolder);
				showEnabled(newHolder); //把新的显示出来
				// Each case hides the old fragment and then sets fragmentOldCount to the new
				// index. After that, fragments[fragmentOldCount] refers to the new tab, and the
				// line after the switch uses it to pick the selected glyph.
				switch (v.getId()) {
				case R.id.rl_main_ytmb: //移通盟
					if (fragmentOldCount != -1) {
						transaction.hide(fragments[fragmentOldCount]);
					}
					fragmentOldCount = 0; 

					// The tag given to add must match the one initFragment and restored use, so a
					// recreated activity finds the same instance.
					if (!fragments[fragmentOldCount].isAdded()) { // 这里判断这个fragment是不是已经添加了，从来不会去移除所以只会添加一次
						transaction.add(R.id.fl_main_all_fragment,mainFragment, "fragment1");
					}
					transaction.show(fragments[fragmentOldCount]);
					transaction.commit();
					break;
				case R.id.rl_main_location_server:
					if (fragmentOldCount != -1) {
						transaction.hide(fragments[fragmentOldCount]);
					}
					fragmentOldCount = 1;
					if (!fragments[fragmentOldCount].isAdded()) {
						transaction.add(R.id.fl_main_all_fragment,locationFragment, "fragment2");
					}
					transaction.show(fragments[fragmentOldCount]);
					transaction.commit();
					break;
				case R.id.rl_main_shebei_guanli://健康分析
					if (fragmentOldCount != -1) {
						transaction.hide(fragments[fragmentOldCount]);
					}
					fragmentOldCount = 2;
					
					if (!fragments[fragmentOldCount].isAdded()) {
						transaction.add(R.id.fl_main_all_fragment,healthFragment, "fragment3");
					}
					transaction.show(fragments[fragmentOldCount]);
					transaction.commit();
					break;
				case R.id.rl_main_market:
					if (fragmentOldCount != -1) {
						transaction.hide(fragments[fragmentOldCount]);
					}
					fragmentOldCount = 3;
					
					if (!fragments[fragmentOldCount].isAdded()) {
						transaction.add(R.id.fl_main_all_fragment,marketFragment, "fragment4");
					}
					transaction.show(fragments[fragmentOldCount]);
					transaction.commit();
					break;
				case R.id.rl_main_msg_center:
					if (fragmentOldCount != -1) {
						transaction.hide(fragments[fragmentOldCount]);
					}
					fragmentOldCount = 4;
					if (!fragments[fragmentOldCount].isAdded()) {
						transaction.add(R.id.fl_main_all_fragment,msgFragment, "fragment5");
					}
					transaction.show(fragments[fragmentOldCount]);
					transaction.commit();
					break;
				
				
				}

				// 设置选中项的字体符号
				newHolder.iconText.setText(selectIconText[fragmentOldCount]);
			}
		}
	}

	/**
	 * 作用：初始化其所有需要显示的fragment,并且添加到一个数组进行存储
	 * 参数：无
	 * 返回值：无
	 */
	private void initFragment() {

		// 重建后（如旋转）用系统恢复的fragment，不再新建
		mainFragment = restored("fragment1", new MainShoeFragment());//新建fragment对象
		// restored returns the fragment the system kept under this tag, or the new instance if
		// there is none.
		locationFragment  = restored("fragment2", new MainLocationServerFragment());//新建fragment对象
		healthFragment = restored("fragment3", new MainHealthFragment()); //新建fragment对象
		marketFragment = restored("fragment4", new MainMarketFragment());//新建fragment对象
		msgFragment = restored("fragment5", new MainMsgCenterFragment());//新建fragment对象

		// The same objects go into the array, so index-based hide/show in onClick and the named
		// fields always refer to the same fragments.
		fragments[0] = mainFragment;//把fragment添加到数组
		fragments[1] = locationFragment;//把fragment添加到数组
		fragments[2] = healthFragment;//把fragment添加到数组
		fragments[3] = marketFragment;//把fragment添加到数组
		fragments[4] = msgFragment;//把fragment添加到数组
		
																
		fragmentManager = getSupportFragmentManager();//获取fragment管理
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// If main is already added, the activity is being recreated and all five are taken to be
		// restored together, so adding them again is skipped.
		if (!mainFragment.isAdded()) { // 恢复的fragment已添加过
			transaction.add(R.id.fl_main_all_fragment, mainFragment, "fragment1");
			transaction.add(R.id.fl_main_all_fragment, locationFragment, "fragment2");
			transaction.add(R.id.fl_main_all_fragment, healthFragment, "fragment3");
			transaction.add(R.id.fl_main_all_fragment, marketFragment, "fragment4");
			transaction.add(R.id.fl_main_all_fragment, msgFragment, "fragment5");
		}
		// Whether the fragments are new or restored, main is shown and the other four are hidden.
		// On a restore this matches fragmentOldCount being reset to -1.
		transaction.show(mainFragment); //先只显示其中一个，其他的全部hide
		transaction.hide(locationFragment);
		transaction.hide(healthFragment);
		transaction.hide(marketFragment);
		transaction.hide(msgFragment);
		transaction.commit();
	}

	/** 按标签取重建时恢复的fragment，没有则用新建的 */
	private Fragment restored(String tag, Fragment fresh) {
		// The tag lookup finds fragments that the manager kept across recreation.
		Fragment f = getSupportFragmentManager().findFragmentByTag(tag);
		// The new instance passed in is simply dropped when a restored one exists.
		return f != null ? f : fresh;
	}

	/**
	 * 手势监听
	 */
	class MyGestureListener extends GestureDetector.SimpleOnGestureListener{
		//监听双击事件
		public boolean onDoubleTap(MotionEvent e) {
			new MainMarketFragment();
			return super.onDoubleTap(e);
		}
	}
	/**
	 * 作用：重写onResume方法，实现从其他Activity返回时的方法处理
	 * 参数：无
	 * 返回值：无
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Skipped on the first resume after onCreate, which has already called getTheDevice.
		if(isOnStop){  //如果是从后台返回，经过了onStop的生命周期，就重新获取设备
			getTheDevice();
		}
		isOnStop = false;

		//更新消息的状态
		((MainMsgCenterFragment) msgFragment).initRedCount();

		// Same capping rule as initView. The count may have changed while another screen was in
		// front.
		int size = MyApplication.noticeList.size();
		if(size>99){
    		tv_alert_count.setText("99+");
    	}else{
    		tv_alert_count.setText(size+""); //设置消息的个数
    	}

		//判断小红点是否需要清除
		refreshTVStatus();

		// Notification id 0 is cancelled once no notices are left.
		if(MyApplication.noticeList.size() == 0){ //如果消息通知里面没东西了，就取消通知栏的通知
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	        notificationManager.cancel(0); 
		}
	}
	
	/**
	 * 作用：重写onPause方法
	 * 参数：无
	 * 返回值：无
	 */
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * 作用：重写onStart方法
	 * 参数：无
	 * 返回值：无
	 */
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	/**
	 * 作用：重写onStop方法
	 * 参数：无
	 * 返回值：无
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// Read by the next onResume.
		isOnStop = true;
	}



		/**
		 * 作用：获取当前手机对应的设备
		 * 参数：无
		 * 返回值：
		 */
		public void getTheDevice() {
			LogUtil.e("terName", "getTheDevice...");
			// Any failure here is caught and only printed. The screen keeps its old device values.
			try {

				final String IMEI_NUMBER = SPUtils.getString( this, "IMEI_NUMBER", "");
				final String TER_ID = SPUtils.getString( this, "TER_ID", "");
				final String TER_NAME = SPUtils.getString(this, "TER_NAME", "");
				// This runs first, so an empty or non-numeric TER_ID throws, and neither the IMEI,
				// the name nor the delayed label update is applied.
				MyApplication.terId = Integer.valueOf(TER_ID);
				MyApplication.imeiNumber = IMEI_NUMBER;
				MyApplication.terName = TER_NAME.trim();

				//延时0.2秒执行
				Handler handler = new Handler();
				// Runs on the thread that built the Handler after 200 ms. It copies the stored
				// device name into every registered label.
				handler.postDelayed(new Runnable() {
					public void run() {
						LogUtil.e("terName", "tvList..." + MyApplication.tvList.size());
						for(int i=0;i<MyApplication.tvList.size();i++) {

							LogUtil.e("terName", MyApplication.terName);
							// Only the label with id tv_device_name gets the "current device"
							// prefix. Every other label gets the bare name.
							if (MyApplication.tvList.get(i).getId() != R.id.tv_device_name) {
								MyApplication.tvList.get(i).setText(MyApplication.terName);
							} else {
								LogUtil.e("terName","赋值结束...");
								MyApplication.tvList.get(i).setText(getResources().getString(R.string.current_device_text)+MyApplication.terName);
							}
						}
					}
				},200);

			} catch (Exception e) {
				e.printStackTrace();
			}


	}
	/**
	 * 作用：重写onKeyDown，来处理应用程序退出操作
	 * 参数：无
	 * 返回值：无
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		   // The back key leads to exitApp.
		   if (keyCode == KeyEvent.KEYCODE_BACK) {  
		    exitApp();
		} 
		// Every key returns false and the superclass is never called, so no key gets the
		// activity's default handling from here.
		return false;
	}

	/**
	 * 作用：退出应用程序
	 * 参数：无
	 * 返回值：无
	 */

	public void exitApp() {
		// Two back presses within 2000 ms are needed. For example, presses at 10,000 and 11,500 ms
		// are 1,500 apart, so the second one leaves.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			MyToast.makeText(getResources().getString(R.string.quitapp));
			exitTime = System.currentTimeMillis();
		} else {
			// Leaving means starting the home screen, not finishing the activity, so the activity
			// stays in its task.
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
		}
	}

	/*
	 用来保存每个界面的控件,这样就方便多了;
	 通过改变数据存储值，改变显示，这样就方便多了
	 */

	class ViewHolder {
		/**
		 * Tab state is changed only through these two views' enabled flags and the glyph text.
		 */
		EduSohoIconView iconText; //字体符号
		TextView bodyText; //文本
		public ViewHolder(EduSohoIconView iconText, TextView bodyText) {
			this.iconText = iconText;
			this.bodyText = bodyText;
		}
	}

	@Override
	protected void onDestroy() {
		// Pending requests made with this HttpUtil are cancelled before the activity goes away.
		http.cancleHttpRequest();
		NetworkUtil.dismiss();
		// The labels filled by getTheDevice are cleared so no later update writes to views of this
		// destroyed screen.
		MyApplication.tvList.clear();
		fixInputMethodManagerLeak(this);
		MyApplication.currentMainActivity = null; //退出的时候，把当前主界面对象设置为空
		if (mMyBroadcastReceiver != null) {
			// onCreate always creates the receiver, so this check only protects against a destroy
			// without a create.
			unregisterReceiver(mMyBroadcastReceiver);
		}
		super.onDestroy();
	}

	/**
	 * 作用：设置可点击属性
	 * 参数：无
	 * 返回值：无
	 */
	public void showEnabled(ViewHolder holder) {
		// Enables the tab's glyph and label together. Only the current tab is kept enabled.
		holder.iconText.setEnabled(true); // true显示。false不显示
		holder.bodyText.setEnabled(true); // true显示。false不显示
	}
	/**
	 * 作用：设置不可点击属性
	 * 参数：无
	 * 返回值：无
	 */
	public void cancleEnabled(ViewHolder holder) {
		// Disables both views together. onClick calls this on the old tab before enabling the new
		// one.
		holder.iconText.setEnabled(false); // true显示。false不显示
		holder.bodyText.setEnabled(false); // true显示。false不显示
	}

	/**
	 * type picks the job. Only 1 (update check) is handled, and any other value returns null.
	 */
	class MyAsyncTask extends AsyncTask<String, String, Object> {
		int type; //1检查更新

		public MyAsyncTask(int type) {
			super();
			this.type = type;
		}

		@Override
		protected void onPreExecute() {
		}

		protected Object doInBackground(String... params) {
			try {
				//===========检查版本更新===============
				if (type == 1) {
					// A missing key gives 0, so the first check on a device always runs.
					long CHECK_UPDATE_TIME = SPUtils.getLong(MainActivityForSportShoe.this, "checkUpdateTime", 0);
					// Checks only when more than a day has passed. For example, 30 hours is
					// 108,000,000 ms, which is more than 86,400,000, so it checks.
					if ((System.currentTimeMillis() - CHECK_UPDATE_TIME) > oneDayMs) {
						return AppUpdateBiz.getLastAppVersion(
								MainActivityForSportShoe.this, http);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// null means no check ran or the check failed. onPostExecute then does nothing.
			return null;
		}

		protected void onPostExecute(Object result) {
			try {
				super.onPostExecute(result);
				// The result is handed to AppUpdateBiz.handleResult on the UI thread.
				if (type == 1 && result != null) {
					AppUpdateEntity updateDetails = (AppUpdateEntity) result;
					AppUpdateBiz.handleResult(
							MainActivityForSportShoe.this, updateDetails);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}


	/**
	 * 作用：msg推送的接收器
	 *
	 */
	public class MyBroadcastReceiver extends BroadcastReceiver {
		/**
		 * Each push appends a notice, updates the badge with the 99+ cap, refreshes the message
		 * center count, and reacts to offline notices.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			// The extra is read from the "PULLSERVICE" key.
			NoticeType pushmsg = intent.getParcelableExtra("PULLSERVICE");
			MyApplication.noticeList.add(pushmsg);
			int size = MyApplication.noticeList.size();
	    	if(size>99){
	    		tv_alert_count.setText("99+");
	    	}else{
	    		tv_alert_count.setText(size+"");
	    	}
	    	
			//更新推送消息
			refreshTVStatus();
	    	//更新推送消息的内容
			((MainMsgCenterFragment) msgFragment).initRedCount();
	    	
			//判断推送的消息内容，
			if(pushmsg.getCotent().contains(context.getResources().getString(R.string.push_offline))){ //如果消息常量存在（用户在别处登录了）
				// A notice whose content contains the push_offline text stops the push service's
				// run flag and opens DialogActivity.
				PushService.isrun = false;//让进程服务状态为停止状态
				Intent dialog = new Intent(context,DialogActivity.class);
				// NEW_TASK is set because the start goes through the receiver's context, not
				// through this activity.
				dialog.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(dialog);
			}
		}
	}
	
	
	/**
	 * Hides the badge when its text is exactly "0". Any other count, including "99+", shows it. It
	 * must run after the badge text is set.
	 */
	private void refreshTVStatus(){
		//判断小红点是否需要清除
		if(tv_alert_count.getText().equals("0")){
			tv_alert_count.setVisibility(View.GONE);
		}
		else
		{
			tv_alert_count.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Type 1 clicks the location tab in code, which runs the same listener as a user tap. Other
	 * values do nothing.
	 */
	public void   MainInterface(int type){
		if (type ==1){
			rlMainLocation.performClick();//自动触发定位服务的选择
		}



	}

}
