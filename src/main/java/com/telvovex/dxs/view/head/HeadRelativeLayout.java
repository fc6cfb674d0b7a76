/*
 * A top header bar that inflates a layout of text labels, wires their taps, and builds a left-hand
 * sliding dialog menu of five circular entries. The dialog lives in a static field shared by every
 * header instance. Its dismiss override clears that field, and the user label's tap clears it,
 * rebuilds the menu and shows it. Menu entries all get one click listener, taken from the main
 * fragment or activity that hosts the header. The context must be an Activity because both the
 * dialog setup and the device-list tap cast it.
 */
package com.telvovex.dxs.view.head;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvovex.dxs.R;
import com.telvovex.dxs.custom.EduSohoIconView;
import com.telvovex.dxs.custom.ImageMoreCircle;
import com.telvovex.dxs.custom.SlideinDialog;
import com.telvovex.dxs.entity.HomeIcon;
import com.telvovex.dxs.util.DensityUtil;
import com.telvovex.dxs.util.SPUtils;
import com.telvovex.dxs.util.ScreenUtil;
import com.telvovex.dxs.util.Tools;
import com.telvovex.dxs.view.devicelist.DevicelistActivity;
import com.telvovex.dxs.view.mainrecord.MainActivityForRecord;
import com.telvovex.dxs.view.mainsportshoe.MainActivityForSportShoe;
import com.telvovex.dxs.view.mainsportshoe.main.MainShoeFragment;
import com.telvovex.dxs.view.mainytmb.MainActivity;
import com.telvovex.dxs.view.mainytmb.main.MainMainFragment;

public class HeadRelativeLayout extends RelativeLayout {
	private EduSohoIconView iconfont_user,iconfont_device_list;
	private TextView tv_title;
	private ViewGroup view;
	/**
	 * Shared by all instances; a non-null value is a dialog built but not yet dismissed, since the
	 * dismiss override and the user tap both reset it to null.
	 */
	public static SlideinDialog dialog;
	private LinearLayout ll_user_silding_menu;
	public TextView userHandle,userHelp,deviceList;
	private int statusHeight;
	/**
	 * Data for the account entry; replaced each time the menu is rebuilt.
	 */
	private HomeIcon homeIcon;
	/**
	 * The exit-account entry, exposed publicly; it points to a new object after every rebuild.
	 */
	public ImageMoreCircle imc2;
	
	private Context context;
	public HeadRelativeLayout(Context context) {
		super(context);
		this.context = context;
		initView(context);
	}
	public HeadRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView(context);
	}
	public HeadRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		
	}
	private void initView(Context context)
	{
		// Inflated without a parent and then added, so it becomes this layout's only child.
		view=(ViewGroup) View.inflate(context, R.layout.main_head_device_list_and_user, null);
		addView(view); 
		iconfont_user=(EduSohoIconView) view.findViewById(R.id.iconfont_user);
		iconfont_device_list=(EduSohoIconView) view.findViewById(R.id.iconfont_device_list);
		tv_title= (TextView) view.findViewById(R.id.tv_title);
		// The labels are found by child position (0, 2 and 3; position 1 is skipped), so the child
		// order in the layout must stay in step with these indexes or the casts and listeners land
		// on the wrong views.
		userHandle=(TextView) view.getChildAt(0);
		userHelp=(TextView) view.getChildAt(2);
		deviceList=(TextView) view.getChildAt(3);
		// Listeners are wired before the dialog is built; both steps need the Activity context.
		initListen(context);
		initDialog(context);
		
		// The sports-shoe host gets white label text.
		if(context instanceof MainActivityForSportShoe){
			userHandle.setTextColor(Color.WHITE);
			deviceList.setTextColor(Color.WHITE);
		}
	}
	private void initDialog(final Context context)
	{
		// Dialog width is two fifths of the screen width, e.g. 1080 px gives 432. Height is the
		// screen height minus 25dp converted to pixels.
		int w=new ScreenUtil((Activity) context).getScreenWidth()*2/5;
		int top_relative_height=DensityUtil.dip2px(context,25);
		int h=new ScreenUtil((Activity) context).getScreenHeight()-top_relative_height;
		//Dialog 布局设置
		LayoutInflater inflater = LayoutInflater.from(context);
		// A fresh content view is inflated on every call, and the entries below are added to it.
		View view = inflater.inflate(R.layout.user_sliding_layout, null);
		ll_user_silding_menu = (LinearLayout) view.findViewById(R.id.ll_user_silding_menu);
		TextView tv_version_text = (TextView) view.findViewById(R.id.tv_version_text);
		tv_version_text.setText(Tools.getCurrentVersion(context));	
		
		//菜单标签点击事件监听
		View.OnClickListener mOnClickListener = null;
		// The shared listener depends on the host type; for any other host it stays null and is
		// passed on as is.
		if(context instanceof MainActivity){
			MainActivity mMainActivity = (MainActivity) context;
			// mainFragment must already be set and of this type, because creating an inner
			// instance on a null outer object throws NullPointerException.
			MainMainFragment mmf = (MainMainFragment) mMainActivity.mainFragment;
			mOnClickListener = mmf.new MyOnClick();
		}
		else if(context instanceof MainActivityForSportShoe){  //智能运动鞋
			MainActivityForSportShoe mMainActivity = (MainActivityForSportShoe) context;
			MainShoeFragment mmf = (MainShoeFragment) mMainActivity.mainFragment;
			mOnClickListener = mmf.new MyOnClick();
		}
		else if(context instanceof MainActivityForRecord){//远程视频
			MainActivityForRecord mMainActivity = (MainActivityForRecord) context;
			mOnClickListener = mMainActivity.new MyOnClick();
		}
		// Entry size is 90dp wide and 1.2 times that tall, e.g. 270 px wide gives 324 px tall.
		int imcWidth = DensityUtil.dip2px(context, 90);
		int imcHeight = (int) (imcWidth*1.2);
		//个人中心标签
		ImageMoreCircle imc = new ImageMoreCircle(context);
		homeIcon = new HomeIcon();
		homeIcon.setBackColor(Color.parseColor("#FDD310"));
		// The account name comes from preferences, with "white" appended as it is for every
		// entry's text.
		homeIcon.setBodyText(SPUtils.getString(getContext() , "account", "")+"white");
		homeIcon.setIconFont("\uE743");
		// All entries share one listener, and their identifier strings are what set them apart in
		// the data.
		homeIcon.setIdentifier("mineCenter");
		homeIcon.setTextColor(Color.WHITE);
		homeIcon.setOffset("0,-7");
		imc.setData(imcWidth,imcHeight,homeIcon);
		imc.setOnClickListener(mOnClickListener);
		ll_user_silding_menu.addView(imc);
		
		//修改密码标签
		ImageMoreCircle imc1 = new ImageMoreCircle(context);
		HomeIcon homeIcon1 = new HomeIcon();
		homeIcon1.setBackColor(Color.parseColor("#FDD310"));
		homeIcon1.setBodyText(context.getResources().getString(R.string.modify_pwd_text)+"white");
		homeIcon1.setIconFont("\uE810");
		homeIcon1.setIdentifier("editPassword");
		homeIcon1.setTextColor(Color.WHITE);
		homeIcon1.setOffset("4,4");
		imc1.setData(imcWidth,imcHeight,homeIcon1);
		imc1.setOnClickListener(mOnClickListener);
		ll_user_silding_menu.addView(imc1);
		
		//退出当前账户标签
		imc2 = new ImageMoreCircle(context);
		HomeIcon homeIcon2 = new HomeIcon();
		homeIcon2.setBackColor(Color.parseColor("#FDD310"));
		homeIcon2.setBodyText(context.getResources().getString(R.string.updateusename)+"white");
		homeIcon2.setIconFont("\uE811");
		homeIcon2.setIdentifier("exit_account");
		homeIcon2.setTextColor(Color.WHITE);
		homeIcon2.setOffset("0,-7");
		imc2.setData(imcWidth,imcHeight,homeIcon2);
		imc2.setOnClickListener(mOnClickListener);
		ll_user_silding_menu.addView(imc2);
		
		//设备设置标签
		ImageMoreCircle imc3 = new ImageMoreCircle(context);
		HomeIcon homeIcon3 = new HomeIcon();
		homeIcon3.setBackColor(Color.parseColor("#FDD310"));
		homeIcon3.setBodyText(context.getResources().getString(R.string.text_about_set_device)+"white");
		homeIcon3.setIconFont("\uE603");
		homeIcon3.setIdentifier("setDevice");
		homeIcon3.setTextColor(Color.WHITE);
		homeIcon3.setOffset("0,-5");
		imc3.setData(imcWidth,imcHeight,homeIcon3);
		imc3.setOnClickListener(mOnClickListener);
		ll_user_silding_menu.addView(imc3);
		
		//关于标签
		ImageMoreCircle imc4 = new ImageMoreCircle(context);
		HomeIcon homeIcon4 = new HomeIcon();
		homeIcon4.setBackColor(Color.parseColor("#FDD310"));
		homeIcon4.setBodyText(context.getResources().getString(R.string.text_about_us)+"white");
		homeIcon4.setIconFont("\uE6B1");
		homeIcon4.setIdentifier("bindDevice");
		homeIcon4.setTextColor(Color.WHITE);
		homeIcon4.setOffset("0,-7");
		imc4.setData(imcWidth,imcHeight,homeIcon4);
		imc4.setOnClickListener(mOnClickListener);
		ll_user_silding_menu.addView(imc4);
		
		// A dialog is only created when none exists; otherwise the existing dialog keeps its
		// earlier content view, and the menu just built is not shown.
		if (null == dialog) {
			
				dialog=new SlideinDialog(context,R.style.DefaultDialog)
					{
					@Override
					public void dismiss() {
						
						// Clearing the static field after dismissal lets the next call build a new
						// dialog with the current host's menu.
						super.dismiss();
						HeadRelativeLayout.dialog =null ;
					}
				};
			dialog.setCanceledOnTouchOutside(true); //点击Dialog外部取消Dialog
			dialog.setContentView(view);
			dialog.setWidth(w);
			dialog.setHeight(h);
			dialog.setGravity(Gravity.LEFT);	//窗口在屏幕左侧显示
			dialog.setWindowAnimations(R.style.AnimationSlidein);    //加载Dialog显示动画
		}
	}
	/**
	 * Android's cancel leads to dismiss, so the override above also clears the static field.
	 */
	public static void  DialogDismiss()
	{
		if(dialog!=null)
		{
			dialog.cancel();
		}
		
	}
	private void initListen(final Context context)
	{
		userHandle.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The dialog is rebuilt on every tap for this header's activity; a dialog that
				// another header built and never showed is dropped first.
				dialog = null;
				initDialog(context);
				dialog.show();
				
			}
		});
		deviceList.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the device list with a slide animation; the cast requires the context to
				// be an Activity.
				context.startActivity(new Intent(context,DevicelistActivity.class));
				((Activity) context).overridePendingTransition(R.anim.sliding_in, R.anim.sliding_out);
			}
		});
		userHelp.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		
		
	}
	
	
	

}
