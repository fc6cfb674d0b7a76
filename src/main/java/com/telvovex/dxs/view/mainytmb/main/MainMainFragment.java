/*
 * Builds the home screen: an advertisement carousel that pages forward on its own, a line showing
 * the latest pushed notice, and three grids of circular shortcut icons (recent operations, quick
 * navigation, other functions). The carousel starts with three bundled banners, or with the
 * advertisement JSON cached by an earlier run. A background task then fetches the list again and,
 * if the text differs from the cache, parses it, caches it, rebuilds the image views and dots, and
 * notifies the pager adapter. Icon clicks either send device commands through DeviceOrderBiz (type
 * IDs 100 to 102) or open a screen or sibling fragment chosen by identifier. While the fragment is
 * started, a broadcast receiver rebuilds the recent-operations grid from the application-wide home
 * list.
 */
package com.telvovex.dxs.view.mainytmb.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telvovex.dxs.R;
import com.telvovex.dxs.adapter.AdvertisementPageAdapter;
import com.telvovex.dxs.application.MyApplication;
import com.telvovex.dxs.biz.DeviceOrderBiz;
import com.telvovex.dxs.biz.MainTopBiz;
import com.telvovex.dxs.custom.ImageCircle;
import com.telvovex.dxs.custom.ImageMoreCircle;
import com.telvovex.dxs.custom.ImprovedSwipeLayout;
import com.telvovex.dxs.custom.ScrollViewContainer;
import com.telvovex.dxs.dao.LastOperationSql;
import com.telvovex.dxs.entity.Advertise;
import com.telvovex.dxs.entity.HomeIcon;
import com.telvovex.dxs.entity.MsgWarn;
import com.telvovex.dxs.service.DaemonService;
import com.telvovex.dxs.service.PushService;
import com.telvovex.dxs.util.DensityUtil;
import com.telvovex.dxs.util.HttpUtil;
import com.telvovex.dxs.util.ImageUtil;
import com.telvovex.dxs.util.SPUtils;
import com.telvovex.dxs.util.Tools;
import com.telvovex.dxs.view.about.AboutActivity;
import com.telvovex.dxs.view.devicelist.DevicelistActivity;
import com.telvovex.dxs.view.head.HeadRelativeLayout;
import com.telvovex.dxs.view.head.MeChangePassword;
import com.telvovex.dxs.view.head.SwitchLanguage;
import com.telvovex.dxs.view.login.LoginActivity;
import com.telvovex.dxs.view.mainsportshoe.MainActivityForSportShoe;
import com.telvovex.dxs.view.mainytmb.MainActivity;
import com.telvovex.dxs.view.mainytmb.device.MainDeviceManagerFragment;
import com.telvovex.dxs.view.mainytmb.location.MainLocationServerFragment;
import com.telvovex.dxs.view.mainytmb.message.DetailsMsgActivity;
import com.telvovex.dxs.view.welcome.GuideActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects MainActivity as its host: onCreateView casts the activity to it to reach the sibling
 * location and device fragments.
 */
public class MainMainFragment extends Fragment {
	/** 顶部 **/
	private HeadRelativeLayout mHead;
	/**
	 * Created anew in each onStart and unregistered in onStop, so registration stays paired with
	 * the visible lifecycle.
	 */
	private MyReceive ZuiJinCaoZuoReceiver;
	/**
	 * Taken from the host in onCreateView; doClick triggers views of this fragment for fence and
	 * tracking icons.
	 */
	private MainLocationServerFragment mainLocationServerFragment;
	private MainDeviceManagerFragment sheBeiManagerFragment;
	private Activity mActivity;
	public LastOperationSql los;
	private MainTopBiz topBiz;
	private DeviceOrderBiz orderBiz;
	/** 广告 **/
	private ViewPager mViewPager;
	/**
	 * Bundled banners, used only while no advertisement response has been cached on disk.
	 */
	private int[] mImageRes = { R.drawable.appbanner01,R.drawable.appbanner02,R.drawable.appbanner03};
	 /**
	  * Parsed advertisement entries; showImage builds one view per entry and its click listeners
	  * index back into this list, so both lists must stay the same length.
	  */
	 private ArrayList<Advertise> mImageUrls = new ArrayList<Advertise>();
	/**
	 * Pager pages; the adapter is created over this list object, and showImage refills it in place
	 * before notifying the adapter.
	 */
	private List<ImageView> list = new ArrayList<ImageView>();
	private AdvertisementPageAdapter mAdapter;
	private LinearLayout ll_points;// 蓝色小点布局
	/** 广告图宽度 **/
	private float iconWidth = 640;
	/** 广告图高度 **/
	private float iconHeight = 314;
	/**获取广告列表的网络请求**/
	public HttpUtil http;
	/**轮播和下面gridView之间的几个icon**/
	private GridView gv_zuijin_caozuo,gv_main_bottom,gv_kuaisu_daohang;
	/**最近操作和快速导航中显示的icon的集合**/
	private ArrayList<ImageMoreCircle> listZuiJinCaoZuo,listKuaiSuDaoHang;
	/**icon按钮的宽高**/
	private int gvHeightItemWidth,gvHeightItemHeight;
	/**最近操作中的GridView适配器，为了刷新操作**/
	private MyGridViewAdapter adapterZuiJinCaoZuo,adapterKuaiSuDaoHang;
	private RelativeLayout rl_main_top;
	public TextView tv_pushmsg;
	private RelativeLayout rl_tuisong_msg;
	private RelativeLayout rl_zuijin_text;
	private RelativeLayout rl_kuaisu_daohang_text;
	private RelativeLayout svBestContentView;
	private int statusHeight;//状态栏高度
	/**
	 * Holds the fragment only weakly, so queued delayed messages do not keep a destroyed fragment
	 * reachable.
	 */
	public ImageHandler handler = new ImageHandler(
			new WeakReference<MainMainFragment>(this));
	 /**
	  * Drives auto-play. MSG_UPDATE_IMAGE advances one page and queues itself again after
	  * MSG_DELAY. MSG_KEEP_SILENT queues nothing, so auto-play stops until something queues
	  * another update. MSG_BREAK_SILENT restarts the chain. MSG_PAGE_CHANGED keeps the counter in
	  * step with the page the pager really shows.
	  */
	 private static class ImageHandler extends Handler {
	 protected static final int MSG_UPDATE_IMAGE = 1;
	 protected static final int MSG_KEEP_SILENT = 2;
	 protected static final int MSG_BREAK_SILENT = 3;
	 protected static final int MSG_PAGE_CHANGED = 4;

	// 轮播间隔时间
	 protected static final long MSG_DELAY = 5000;
	
	 private WeakReference<MainMainFragment> weakReference;
	 /**
	  * Page the next advance starts from; overwritten by each MSG_PAGE_CHANGED, so manual swipes
	  * are not undone.
	  */
	 private int currentItem = 0;
	
	 protected ImageHandler(WeakReference<MainMainFragment> wk) {
	 weakReference = wk;
	 }
	/**
	 * Lets the first message skip the purge below; every later message first drops queued
	 * advances.
	 */
	private boolean isFirst = false;
	 public void handleMessage(android.os.Message msg) {
	 super.handleMessage(msg);
	 MainMainFragment fragment = weakReference.get();
	 if (fragment == null) {
	 // Fragment已经回收，无需再处理UI
	 return;
	 }
	 // 检查消息队列并移除未发送的消息，这主要是避免在复杂环境下消息出现重复等问题。
	 if (isFirst && fragment.handler.hasMessages(MSG_UPDATE_IMAGE)) {
	 fragment.handler.removeMessages(MSG_UPDATE_IMAGE);
	 }
	 isFirst = true;
	 switch (msg.what) {
	 case MSG_UPDATE_IMAGE:
	 // Advances from the pager position (around Integer.MAX_VALUE / 2 after initViewPager), not
	 // from an index within the image list.
	 currentItem++;
	 fragment.mViewPager.setCurrentItem(currentItem);
	 // 准备下次播放
	 fragment.handler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
	 break;
	 case MSG_KEEP_SILENT:
	 // 只要不发送消息就暂停了
	 break;
	 case MSG_BREAK_SILENT:
	 fragment.handler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
	 break;
	 case MSG_PAGE_CHANGED:
	 // 记录当前的页号，避免播放的时候页面显示不正确。
	 currentItem = msg.arg1;
	 break;
	 default:
	 break;
	 }
	 }
	 }
	private ImprovedSwipeLayout srl_refresh;
	private ScrollViewContainer scrollViewContainer;
	private View iftv_move_handle;
	private ImageCircle imageCircle1;
	// 显示信息
	private TextView tv_device_name;
	 private List<Bitmap> bitmapS = new ArrayList<Bitmap>();
	private View view;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent; the view is kept in a field so the init methods can find
		// their children.
		view = View.inflate(getActivity(), R.layout.fragment_main, null);
		mActivity = getActivity();
		los = new LastOperationSql(getActivity());
		// Recent operations are read from the database before initGridView, which builds the first
		// grid from this list.
		mZuiJinCaoZuoList = los.getObject();
		topBiz = new MainTopBiz();
		mainLocationServerFragment = (MainLocationServerFragment) ((MainActivity) mActivity).locattionServerFragment;
		sheBeiManagerFragment = (MainDeviceManagerFragment) ((MainActivity) mActivity).sheBeiManagerFragment;
		// parseResult sets this flag after the first response parses as an array; until then the
		// bundled banners are shown.
		boolean isCacheInDisk = SPUtils.getBoolean(mActivity, "ISCACHEINDISK", false);
		if(!isCacheInDisk){
		for (int i = 0; i < mImageRes.length; i++) {
			ImageView iv = new ImageView(getActivity());
			ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			iv.setLayoutParams(layoutParams);
			Bitmap bitmap=ImageUtil.getimage(getResources(),mImageRes[i]);
			iv.setImageBitmap(bitmap);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			iv.setAdjustViewBounds(true);
			iv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
			list.add(iv);
		}
		}else{
			String advertise = SPUtils.getString(getActivity(), "ADVERTISE", "");
			// mIsTheSame is still true here, so showImage skips notifying mAdapter, which
			// initViewPager has not created yet.
			parseResult(advertise);
			showImage();
		}
		// Order matters: initView finds the views the later steps use. The fetch started by
		// initData finishes on the main thread only after this method returns, by which time
		// mAdapter and the dots exist.
		initView();
		initData();
		initListen();
		initViewPager();
		/**GridViews在底下**/
		initGridView();
		return view;
	}
	private void initView(){
		svBestContentView = (RelativeLayout) view
				.findViewById(R.id.rl_best_content_view);
		orderBiz = new DeviceOrderBiz(getActivity());
		// Stays 0 when the platform has no status_bar_height dimension.
		statusHeight = 0;
		rl_main_top = (RelativeLayout) view.findViewById(R.id.rl_main_top);
		int resourceId = getResources().getIdentifier("status_bar_height",
				"dimen", "android");
		if (resourceId > 0) {
			statusHeight = getResources().getDimensionPixelSize(resourceId);
		}
		
		rl_tuisong_msg = (RelativeLayout) view.findViewById(R.id.rl_tuisong_msg);
		rl_zuijin_text = (RelativeLayout) view.findViewById(R.id.rl_zuijin_text);
		rl_kuaisu_daohang_text = (RelativeLayout) view.findViewById(R.id.rl_kuaisu_daohang_text);
		imageCircle1 = (ImageCircle) view.findViewById(R.id.imageCircle1);
		tv_pushmsg = (TextView) view.findViewById(R.id.tv_pushmsg);
		// Shows the content of the most recent notice (the last list entry), or a default text
		// when the list is empty.
		if (MyApplication.noticeList.size()>0 ) {
			tv_pushmsg.setText(MyApplication.noticeList.get(MyApplication.noticeList.size() -1).getCotent());
		}else{
			tv_pushmsg.setText( getResources().getString(R.string.zhuhe_ytmb_app_up));
		}
		ll_points = (LinearLayout) view.findViewById(R.id.ll_point);
		scrollViewContainer = (ScrollViewContainer) view.findViewById(R.id.scrollViewContainer);
		iftv_move_handle = view.findViewById(R.id.iftv_move_handle);
		/** 刷新控件 **/
		srl_refresh = (ImprovedSwipeLayout) view
				.findViewById(R.id.isl_refresh);
		// 设置刷新进度条颜色
		srl_refresh.setColorScheme(R.color.main_light_blue, R.color.refresh,
				R.color.main_light_blue, R.color.refresh);
		
		mHead = (HeadRelativeLayout) view.findViewById(R.id.headRelativeLayout);
		tv_device_name = (TextView) view.findViewById(R.id.tv_device_name);
		// Registered application-wide so exitAccount can blank every device-name label.
		MyApplication.tvList.add(tv_device_name);
	}
	/**
	 * 初始化监听器
	 */
	private void initListen() {
		/**下拉刷新时获取数据**/
		// 设置刷新动作
				srl_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// Triggers the device fragment's refresh; the spinner is hidden after a
						// fixed 500 ms whether or not that work is done.
						MainDeviceManagerFragment.MainInterface();
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								/** 停止刷新 **/
								srl_refresh.setRefreshing(false);
							}
						}, 500);
					}
				});
				scrollViewContainer.setOnMoveLenListener(new ScrollViewContainer.OnMoveLenListener() {
					
					@Override
					public void moveLen(float moveLen) {
						// Maps the reported move length to a handle rotation: 0.5 gives 90
						// degrees, 1 gives 180.
						float rotationResult =  180 * moveLen;
						iftv_move_handle.setRotation(rotationResult);
					}
				});
				// 拦截顶部区域的触摸事件
				view.findViewById(R.id.headRelativeLayout)
						.setOnTouchListener(new View.OnTouchListener() {

							@Override
							public boolean onTouch(View v, MotionEvent event) {

								// Returning true consumes every touch on the header, so those
								// events stop here.
								return true;
							}
						});
	}

	/** 初始化广告 **/
	private void initViewPager() {
		mViewPager = (ViewPager) view.findViewById(R.id.vp_Advertisement);
		mAdapter = new AdvertisementPageAdapter(list);
		mViewPager.setAdapter(mAdapter);
		// Resizing is posted so it runs after the current layout work; the height comes from
		// screen width and the 640x314 banner ratio, rounded down plus one pixel.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				 WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);  
		         int scWidth = wm.getDefaultDisplay().getWidth();
		         float result = scWidth / iconWidth * iconHeight;
		         ViewGroup.LayoutParams params = mViewPager.getLayoutParams();
		         params.height = (int) result + 1;
		         mViewPager.setLayoutParams(params);
			}
		},1);
		
		// 设置原点个数（根据ViewPager数据来决定）
		initPoints();
		// OnPageChangeListener
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// Forwarded to the handler so its counter follows manual swipes too.
				handler.sendMessage(Message.obtain(handler,
						ImageHandler.MSG_PAGE_CHANGED, arg0, 0));

				// 切换原点
				if (list.size() == 0)
					return;
				// Maps the large pager position onto a dot: start position 1073741823 with three
				// images gives 1073741823 % 3 = 0, the first dot.
				setPointEnableAndPicDes(arg0 % list.size());
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			// 将handle延时
			@Override
			public void onPageScrollStateChanged(int arg0) {
				switch (arg0) {
				// Dragging sends a message that only purges the queued advance, so the carousel
				// pauses under the finger.
				case ViewPager.SCROLL_STATE_DRAGGING:
					handler.sendEmptyMessage(ImageHandler.MSG_KEEP_SILENT);
					break;

				case ViewPager.SCROLL_STATE_IDLE:
					// When scrolling settles, auto-play resumes after the full 5 s delay.
					handler.sendEmptyMessageDelayed(ImageHandler.MSG_UPDATE_IMAGE,
							ImageHandler.MSG_DELAY);
					break;
				default:
					break;
				}
			}
		});

		// Starting at 1073741823 leaves room to swipe both ways; because the listener is already
		// attached, this selection also reaches the handler's counter.
		mViewPager.setCurrentItem((Integer.MAX_VALUE) / 2);

		// 在5s后执行将handler发送消息
		handler.sendEmptyMessageDelayed(ImageHandler.MSG_UPDATE_IMAGE,
				ImageHandler.MSG_DELAY);

	}

	// 设置选中的原点
	protected void setPointEnableAndPicDes(int i) {
		// Enables only dot i. It needs at least list.size() children in ll_points, which
		// initPoints ensures by rebuilding the dots whenever the image list changes.
		for (int j = 0; j < list.size(); j++) {
			View v = ll_points.getChildAt(j);
			v.setEnabled(i == j);
		}
	}

	/**
	 * 初始化图片游标函数
	 * 
	 */
	private void initPoints() {
		// Clears old dots so a rebuild after new advertisements leaves one dot per image.
		ll_points.removeAllViews();
		// 利用for循环来添加原点
		for (int i = 0; i < list.size(); i++) {
			View v = new View(getActivity());
			v.setBackgroundResource(R.drawable.lubo_v_point_selector);
			// 默认不选中
			v.setEnabled(false);
			// 参数5dp
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DensityUtil.dip2px(getActivity(),
					5), DensityUtil.dip2px(getActivity(), 5));
			// 设置距边距为8dp
			lp.leftMargin = DensityUtil.dip2px(getActivity(), 8);
			v.setLayoutParams(lp);
			// 将view添加到ll_points
			ll_points.addView(v);

		}
	}
	// 轮播之后的signle和led等图标的gridView
	public void initGridView(){
		// Measuring with 0 (an UNSPECIFIED spec) gives the rows' natural heights before any layout
		// pass, for the size calculation below.
		rl_tuisong_msg.measure(0, 0);
		rl_zuijin_text.measure(0, 0);
		rl_kuaisu_daohang_text.measure(0, 0);
		imageCircle1.measure(0, 0);
		 WindowManager wm = (WindowManager) getActivity()
		 .getSystemService(Context.WINDOW_SERVICE); 
		 int scWidth = wm.getDefaultDisplay().getWidth();
		 int scHeight = MainActivity.screenReallyHeight;
		 int result = (int) (scWidth / iconWidth * iconHeight);
		 int m1 = rl_tuisong_msg.getMeasuredHeight();
		 int m2 = rl_zuijin_text.getMeasuredHeight();
		 int m3 = rl_kuaisu_daohang_text.getMeasuredHeight();
		 int m4 = imageCircle1.getMeasuredHeight();
		 int headerRowsHeight= m1 + m2 + m3 + m4;
		 // Splits the height left under the banner, bottom bar and text rows across 2.8 icon rows.
		 // Example: height 1920, banner 529, bar 150, rows 300 gives (1920-529-150-300)/2.8 = 336
		 // px high and 336/1.2 = 280 px wide.
		 gvHeightItemHeight = (int) ( (scHeight - result - MainActivity.llHeight  - headerRowsHeight) / 2.8);
		 gvHeightItemWidth = (int) (gvHeightItemHeight / 1.2);
				
		//////////////////////////// 最近操作
		gv_zuijin_caozuo = (GridView) view.findViewById(R.id.gv_zuijin_caozuo);
		listZuiJinCaoZuo = new ArrayList<ImageMoreCircle>();
		ArrayList<HomeIcon> homeIconS = mZuiJinCaoZuoList;
		// Publishes the same list object to the application, which the receiver later reads
		// through getHomeList.
		MyApplication.homeList = homeIconS;
		// At most four recent operations are shown; fewer if fewer are stored.
		int maxIndex = 4;
		if (homeIconS.size()<4) {
			maxIndex = homeIconS.size();
		}
		for (int i=0;i<maxIndex;i++) {
			ImageMoreCircle imc = new ImageMoreCircle(getActivity());
			HomeIcon homeIcon = homeIconS.get(i);
			imc.setData(gvHeightItemWidth, gvHeightItemHeight, homeIcon);
			imc.setOnClickListener(new MyOnClick());
			listZuiJinCaoZuo.add(imc);
		}
		adapterZuiJinCaoZuo = new MyGridViewAdapter(getActivity(), listZuiJinCaoZuo);
		gv_zuijin_caozuo.setAdapter(adapterZuiJinCaoZuo);
		
		
		
		////////////////// 快速导航
		listKuaiSuDaoHang = new ArrayList<ImageMoreCircle>();
		gv_kuaisu_daohang = (GridView) view.findViewById(R.id.gv_kuaisu_daohang);
		// Quick-navigation icons come from the bundled raw resource, parsed by MainTopBiz.
		String assets2String = Tools.getAssets2String(getActivity(), R.raw.normal);
		List<HomeIcon> homeIconList = topBiz.parseFileString(assets2String);
		for (int i=0;i<homeIconList.size();i++) {
			ImageMoreCircle imc = new ImageMoreCircle(getActivity());
			HomeIcon homeIcon = homeIconList.get(i);
			imc.setData(gvHeightItemWidth, gvHeightItemHeight, homeIcon);
			imc.setOnClickListener(new MyOnClick());
			listKuaiSuDaoHang.add(imc);
		}
		adapterKuaiSuDaoHang = new MyGridViewAdapter(getActivity(), listKuaiSuDaoHang);
		gv_kuaisu_daohang.setAdapter(adapterKuaiSuDaoHang);
		
		
		
		/////////////////////////////////
		gv_main_bottom = (GridView) view.findViewById(R.id.gv_main_bottom);
		String otherString = Tools.getAssets2String(getActivity(), R.raw.other);
		List<HomeIcon> otherHomeIconList = topBiz.parseFileString(otherString);
		List<ImageMoreCircle> listLoadMore = new ArrayList<ImageMoreCircle>();
		for (int i=0;i<otherHomeIconList.size();i++) {
				ImageMoreCircle imc = new ImageMoreCircle(getActivity());
				HomeIcon homeIcon = otherHomeIconList.get(i);
				imc.setData(gvHeightItemWidth, gvHeightItemHeight, homeIcon);
				// Icons in this grid use OtherOnClick, which records the icon in the application
				// home list before acting on it.
				imc.setOnClickListener(new OtherOnClick());
				listLoadMore.add(imc);
		}
		/////////////////////////
		gv_main_bottom.setAdapter(new MyGridViewAdapter(getActivity(), listLoadMore));
	
		
		
		
		
		
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Listens for the broadcast that signals a change to the home icon list.
		IntentFilter filter = new IntentFilter("wkel_"+"addHomeIcon");
		ZuiJinCaoZuoReceiver = new MyReceive();
		getActivity().registerReceiver(ZuiJinCaoZuoReceiver, filter);
	}
	@Override
	public void onStop() {
		super.onStop();
		// Pairs with onStart; unregistering a receiver that was never registered would throw.
		getActivity().unregisterReceiver(ZuiJinCaoZuoReceiver);
	}
	
	/**最近操作所有显示出来的circle**/
	private ArrayList<HomeIcon> mZuiJinCaoZuoList;
	/**
	 * Rebuilds the recent-operations grid from the first four entries of the application home
	 * list. Command types 100 to 102 are restyled here; other types are shown as stored.
	 */
	class MyReceive extends BroadcastReceiver {
		 LastOperationSql los = null;

		@Override
		public void onReceive(Context context, Intent intent) {
			ArrayList<HomeIcon> object = MyApplication.getHomeList();
			listZuiJinCaoZuo.clear();
			int maxIndex = 4;
			if (object.size()<4) {
				maxIndex = object.size();
			}
			for (int i=0;i<maxIndex;i++) {
				HomeIcon homeIcon = object.get(i);
				ImageMoreCircle imc = new ImageMoreCircle(getActivity());
				// Type 100 is a two-state command: OrderValue "0" gets one glyph with white text,
				// any other value the second glyph with green text.
				if (homeIcon.getTypeID()==100) {
					// Order 有值  显示
					homeIcon.setBackColor(Color.parseColor("#2D4F73"));
					if (homeIcon.getOrder().OrderValue.equals("0")) {
						homeIcon.setIconFont("\ue722");
						homeIcon.setTextColor(Color.WHITE);
					}else{
						homeIcon.setIconFont("\ue723");
						homeIcon.setTextColor(Color.GREEN);
					}
					String body = homeIcon.getOrder().Description;
					// Icon text is shortened to fit the cell. With spaces and more than two words,
					// it keeps words two and three; with two it keeps both, and one word followed
					// by spaces stays as it is.
					// Without spaces, text longer than 7 characters keeps characters 2 to 6 plus
					// "...", so "ABCDEFGHI" becomes "CDEFG...".
					if (body.contains(" ")) {
						String[] arr = body.split(" ");
						if ( arr.length >2) {
							
							body = arr[1]+" "+arr[2];
						}else if (arr.length == 2) {
							body = arr[0]+" "+arr[1];
						}
					}else{
						 if (body.length()>7) {
							body = body.substring(2,7)+"...";
						}
					}
					homeIcon.setBodyText(body);
					homeIcon.setOffset("0,-3");
				}else if(homeIcon.getTypeID()==101){
					// Type 101 gets its own color and glyph and the same text shortening as type
					// 100, but no text color or offset change.
					homeIcon.setBackColor(Color.parseColor("#5D4EA8"));
					homeIcon.setIconFont("\ue727");
					String body = homeIcon.getOrder().Description;
					//如果包括英文
					if (body.contains(" ")) {
						String[] arr = body.split(" ");
						if ( arr.length >2) {
							
							body = arr[1]+" "+arr[2];
						}else if (arr.length == 2) {
							body = arr[0]+" "+arr[1];
						}
					}else{
						 if (body.length()>7) {
							body = body.substring(2,7)+"...";
						}
					}
					homeIcon.setBodyText(body);
				}else  if(homeIcon.getTypeID()==102){
					// Type 102 is handled like 101 with a different color and glyph.
					homeIcon.setBackColor(Color.parseColor("#2395AE"));
					homeIcon.setIconFont("\ue728");
					String body = homeIcon.getOrder().Description;
					if (body.contains(" ")) {
						String[] arr = body.split(" ");
						if ( arr.length >2) {
							
							body = arr[1]+" "+arr[2];
						}else if (arr.length == 2) {
							body = arr[0]+" "+arr[1];
						}
					}else{
					 if (body.length()>7) {
						body = body.substring(2,7)+"...";
					}
					}
					homeIcon.setBodyText(body);
				}
				imc.setOnClickListener(new MyOnClick());
				imc.setData(gvHeightItemWidth, gvHeightItemHeight, homeIcon);
				 listZuiJinCaoZuo.add(imc);
			}
			// The adapter reads listZuiJinCaoZuo directly, so notifying it after the in-place
			// refill redraws the grid.
			adapterZuiJinCaoZuo.notifyDataSetChanged();
		}
	}
	
	
	
	
/**
 * Used by the recent-operations and quick-navigation grids; acts on the clicked icon directly.
 */
public class MyOnClick implements View.OnClickListener{

	@Override
	public void onClick(View v) {
		doClick((ImageMoreCircle) v);
	}
	
}
private class OtherOnClick implements View.OnClickListener{

	@Override
	public void onClick(View v) {
		ImageMoreCircle imc = (ImageMoreCircle) v;
		HomeIcon homeIcon = imc.getData();
		MyApplication.addHomeList(homeIcon , false);
		doClick(imc);
	}
	
}
/**
 * Routes a click by type ID. Types 100 to 102 send the icon's order through DeviceOrderBiz
 * together with the icon view. Any other type is matched by identifier to a screen change; an
 * identifier that matches nothing does nothing.
 */
public void doClick(ImageMoreCircle imc ){
	HomeIcon homeIcon = imc.getData();
	String identifier = homeIcon.getIdentifier();
	switch (homeIcon.getTypeID()) {
	case 100:
		// Order 有值  显示
		imc.getData().getOrder().NewValue = (imc.getData().getOrder().OrderValue.equals("1") ? "0":"1");
		// 发送命令
		orderBiz.addRequestListener(imc,imc.getData().getOrder() , imc.getData().getOrder().Description ,  imc.getData().getTypeID()) ;
		break;
	case 101:
		orderBiz.addRequestListener(imc,imc.getData().getOrder() , imc.getData().getOrder().Description ,  imc.getData().getTypeID()) ;
		break;
	case 102:
		orderBiz.addRequestListener(imc,imc.getData().getOrder() , imc.getData().getOrder().Description ,  imc.getData().getTypeID()) ;
		break;
	default:
		
		
		// Switches the host to the map tab, then starts the location command in the location
		// fragment.
		if ("oneKeyFence".equals(identifier)) {
			// 进入地图界面显示定位数据
			((MainActivity) getActivity()).MainInterface(1);
			// 启动定位指令
			MainLocationServerFragment.MainInterface(1);
		} else if ("electronicFence".equals(identifier)) {
			// Opens the fence screen by clicking the location fragment's own view, so that
			// fragment's handler runs.
			mainLocationServerFragment.rl_dianziweilan
					.performClick();
		} else if ("realTimeLocation".equals(identifier)) {
			//切换到地图界面
			((MainActivity) getActivity()).MainInterface(1);
		} else if ("trackPlayback".equals(identifier)) {
			// 进入地图界面显示轨迹回放
			MainLocationServerFragment.MainInterface(2);
		} else if ("terList".equals(identifier)) {
			Intent intent = new Intent(mActivity,
					DevicelistActivity.class);
			mActivity.startActivity(intent);
			mActivity.overridePendingTransition(R.anim.sliding_in,
					R.anim.sliding_out);
		} else if ("walkingTracking".equals(identifier)) {// 步行追踪（切换到地图界面）
			mainLocationServerFragment.rl_zhuiche_daohang
					.performClick();
		} else if ("busTracking".equals(identifier)) {// 公交追踪
			mainLocationServerFragment.rl_zhuiche_daohang
					.performClick();
		} else if ("cartracking".equals(identifier)) {// 驾车追踪
			mainLocationServerFragment.rl_zhuiche_daohang
					.performClick();
		} else if ("exit_account".equals(identifier)) {// 退出
			// Closes the shared header dialog, if one is open, before logging out.
			if (mHead != null) {
				if (HeadRelativeLayout.dialog != null) {
					HeadRelativeLayout.dialog.dismiss();
				}
			}
			exitAccount(mActivity);
		} else if ("switch_language".equals(identifier)) {// 切换语言
			if (mHead != null && HeadRelativeLayout.dialog != null) {
				HeadRelativeLayout.dialog.dismiss();
			}
			Intent intent = new Intent(mActivity,
					SwitchLanguage.class);
			// Started for a result with request code 2345, so the result goes to the activity's
			// onActivityResult.
			mActivity.startActivityForResult(intent, 2345);
		} else if ("editPassword".equals(identifier)) {// 修改密码
			if (mHead != null && HeadRelativeLayout.dialog != null) {
				HeadRelativeLayout.dialog.dismiss();
			}
			Intent intent = new Intent(mActivity,
					MeChangePassword.class);
			mActivity.startActivity(intent);
			mActivity.overridePendingTransition(R.anim.sliding_in,
					R.anim.sliding_out);
		} else if ("aboutApp".equals(identifier)) {// 关于我们
			mActivity.startActivity(new Intent(mActivity,
					AboutActivity.class));
			mActivity.overridePendingTransition(R.anim.sliding_in,
					R.anim.sliding_out);
		} else if ("deviceInfo".equals(identifier)) {// 设备配置
			mActivity.startActivity(new Intent(mActivity,
					DeviceInfoActivity.class).putExtra("terId", MyApplication.terId + ""));
			mActivity.overridePendingTransition(R.anim.sliding_in,
					R.anim.sliding_out);
		} else if ("help".equals(identifier)) {// 帮助
			Intent intent = new Intent(mActivity,
					GuideActivity.class);
			intent.putExtra("showDiffer", true);
			mActivity.startActivity(intent);
			mActivity.overridePendingTransition(R.anim.sliding_in,
					R.anim.sliding_out);
		} else if ("alertRecord".equals(identifier)) {// 报警记录
			Intent intent = new Intent(getActivity(),
					DetailsMsgActivity.class);
			MsgWarn mWarn = new MsgWarn();
			mWarn.setCount("666");
			mWarn.setText(getResources().getString(
					R.string.device_alerm_list_text));
			intent.putExtra("name", mWarn);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.sliding_in, R.anim.sliding_out);
		} else if ("telMe".equals(identifier)) {// 联系我们：不做处理
		} else if ("carDetail".equals(identifier)) {// 车辆
			mActivity.startActivity(new Intent(mActivity,
					CarInfoActivity.class));
			mActivity.overridePendingTransition(R.anim.sliding_in,
					R.anim.sliding_out);
		}
		break;
	}
	
}
	/**
	 * 退出登陆
	 */
	public static void exitAccount(Activity context) {
		MyApplication.terId = 0;
		MyApplication.imeiNumber = "";
		MyApplication.terName = "";
		MyApplication.cellPhone = "";
		MyApplication.powerRate = 0;
		SPUtils.putString(context, "IMEI_NUMBER", "");
		SPUtils.putString(context, "TER_ID", "");
		SPUtils.putString(context, "TER_NAME", "");
		SPUtils.putString(context, "cellphone", "");
		SPUtils.putInt(context, "POWER", 0);
		// Only the sport-shoe host has a map to clear here.
		if (context instanceof MainActivityForSportShoe) {
			((MainLocationServerFragment) ((MainActivityForSportShoe) context).locationFragment).mapMethod
					.clear();
		}
		// The flag is cleared before the service is stopped.
		PushService.isrun = false;
		context.stopService(new Intent(context, PushService.class));
		context.stopService(new Intent(context, DaemonService.class));
		Intent mIntent = new Intent(context, LoginActivity.class);
		mIntent.putExtra("xiaxian", false);
		context.startActivity(mIntent);
		context.overridePendingTransition(R.anim.sliding_in, R.anim.sliding_out);
		// 销毁该Activity
		if (context.isFinishing() == false) {
			context.finish();
		}
		for (int i = 0; i < MyApplication.tvList.size(); i++) {
			MyApplication.tvList.get(i).setText("");
		}

	}
	/**
	 * Returns the prebuilt icon views themselves; convertView is ignored, so each position always
	 * shows its own ImageMoreCircle.
	 */
	class MyGridViewAdapter extends BaseAdapter{
		/**保存GridView的数据集合**/
		List<ImageMoreCircle> list;
		
		public MyGridViewAdapter(Context context,List<ImageMoreCircle> listThis) {
			this.list = listThis;
		}
	
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return list.get(position);
		}
	}

	
	
	private void initData() {
		new MyAsyncTask().execute();
	}
	/**
	 * Fetches the advertisement list off the main thread; the result is handled on the main thread
	 * in onPostExecute.
	 */
	private class MyAsyncTask extends AsyncTask<String, String, String>{
		 private String type;

	    public MyAsyncTask() {
	    	// Looks up the system id in the config properties by package name; this runs on the
	    	// calling thread when the task is created.
	    	String packageName = getActivity().getPackageName();
			 type = Tools.getConfigProperties().getProperty(packageName);
		}

		protected void onPreExecute() {
	        super.onPreExecute();
	    }
		@Override
		protected String doInBackground(String... params) {
			
			String url = "advert/getlist"
				+ "?sysid=" + type
				+ "&key=YOUR_API_KEY";
		// Created lazily and kept in a field so onDestroy can cancel pending requests.
		if (http == null) {
			http = new HttpUtil(getActivity().getApplicationContext());
		}

		String result = http.executeVolley("get", url, null);
			return result;
		}
		protected void onPostExecute(String result) {
			String advertise = SPUtils.getString(getActivity(), "ADVERTISE", "");
			// Updates only when a non-empty response differs from the cached text, so an unchanged
			// list does not rebuild the pager.
			if(!TextUtils.isEmpty(result)&&!advertise.equals(result)){
				parseResult(result);
				// Cleared so showImage notifies the now existing adapter.
				mIsTheSame = false;
				showImage();
				// Rebuilds the dots because the number of images may have changed.
				initPoints();
			}
		}
	}
	private boolean mIsTheSame = true;
	private void parseResult(String result) {
		try {
			// If the text is not a JSON array, the exception leaves the previous entries and cache
			// untouched.
			JSONArray arr = new JSONArray(result);
			// The response is cached only after it parses as an array.
			mImageUrls.clear();
			SPUtils.putString(mActivity, "ADVERTISE", result);
			SPUtils.putBoolean(mActivity, "ISCACHEINDISK", true);
			// A missing key in one entry throws here after the cache has been written, leaving
			// only the entries before it in mImageUrls.
			for (int i = 0; i < arr.length(); i++) {
				JSONObject obj = arr.getJSONObject(i);
				Advertise advert=new Advertise();
				advert.setImgUrl(obj.getString("ImgUrl"));
				advert.setLinkUrl(obj.getString("LinkUrl"));
				advert.setSort(obj.getInt("Sort"));
				mImageUrls.add(advert);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	private void showImage() {
		// Refills the list the adapter already holds instead of replacing it.
		list.clear();
		for (int i = 0; i < mImageUrls.size(); i++) {
			ImageView iv = new ImageView(getActivity());
			ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			iv.setLayoutParams(layoutParams);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			iv.setAdjustViewBounds(true);
			// Images load asynchronously through ImageLoader with memory and disk caching, so the
			// views appear empty until the load finishes.
			DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build();
			ImageLoader.getInstance().displayImage(mImageUrls.get(i).getImgUrl(),iv,options);
			// Copies the index so each click opens the link of its own advertisement through an
			// ACTION_VIEW intent.
			final int j = i;
			iv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent viewWebIntent = new Intent("android.intent.action.VIEW");   
					Uri uri = Uri.parse(mImageUrls.get(j).getLinkUrl());
					viewWebIntent.setData(uri);   
					startActivity(viewWebIntent);   
				}
			});
			list.add(iv);
		}
		if(!mIsTheSame){
			mAdapter.notifyDataSetChanged();
		}
		}
		@Override
		public void onDestroy() {
			// Stops the scroll container's timer and cancels pending HTTP requests before the
			// fragment goes away.
			if(null!=scrollViewContainer&&scrollViewContainer.mTimer!=null){
				scrollViewContainer.mTimer.cancelAll();
			}
			if(null!=http){
				http.cancleHttpRequest();
			}
			super.onDestroy();
		}
}
