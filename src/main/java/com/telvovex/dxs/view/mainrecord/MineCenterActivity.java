/*
 * Builds a personal-center screen whose menu rows come from a raw resource that MainTopBiz parses
 * into HomeIcon entries. Each entry becomes either a divider view or a clickable row, appended in
 * order to a vertical LinearLayout. onCreate must call initView before createView, because
 * createView adds rows to the container that initView finds. Tapping a row passes its entry to
 * doClick, which opens a screen chosen by the entry's identifier.
 */
package com.telvovex.dxs.view.mainrecord;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvovex.dxs.R;
import com.telvovex.dxs.application.MyApplication;
import com.telvovex.dxs.base.BaseActivity;
import com.telvovex.dxs.biz.MainTopBiz;
import com.telvovex.dxs.entity.HomeIcon;
import com.telvovex.dxs.util.ResourcesUtil;
import com.telvovex.dxs.util.Tools;
import com.telvovex.dxs.view.FragmentContentActivity;
import com.telvovex.dxs.view.mainsportshoe.BabyInformationActivity;
import com.telvovex.dxs.view.mainsportshoe.familynum.FamilyActivity;
import com.telvovex.dxs.view.mainytmb.device.MainDeviceManagerFragment;
import com.telvovex.dxs.view.mainytmb.main.DeviceInfoActivity;

import java.util.List;

/**
 * 个人中心
 */
public class MineCenterActivity extends BaseActivity {

	/**
	 * Menu container that createView fills; it is null until initView assigns it.
	 */
	private LinearLayout ll_mine_content_menu;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_center);
		initView();
		initListener();
		createView();
		initData();
	}

	private void initData() {
	}

	private void createView() {

		// 从本地菜单配置文件构建菜单项
		String fileString = Tools.getAssets2String(this, R.raw.mine_student_card_type_teacher);
		
		MainTopBiz biz = new MainTopBiz();
		List<HomeIcon> datas = biz.parseFileString(fileString);

		// The index is needed, not just the entry, because each row looks at the next entry to
		// decide whether to show its own bottom line.
		for(int i=0;i<datas.size();i++) {
			
			final HomeIcon homeIcon = datas.get(i);
			if(homeIcon.getIdentifier().equals("divider")){
				View view = View.inflate(this, R.layout.item_mine_menu_divider, null);
				ll_mine_content_menu.addView(view);
				continue;
			}
			
			View menuView = View.inflate(this, R.layout.item_mine_menu, null);
			ImageView tv_iconfont = (ImageView) menuView.findViewById(R.id.iv_item_image);
			// The entry's icon name is resolved against R.drawable to get the image resource.
			tv_iconfont.setImageResource(ResourcesUtil.getResId(homeIcon.getIconFont(), R.drawable.class));
			
			TextView tv_mine_item_body = (TextView) menuView.findViewById(R.id.tv_mine_item_body);
			
			View view_divider = menuView.findViewById(R.id.view_divider);
			
			//替换数据
			if(!TextUtils.isEmpty(MyApplication.terName)){
				// Replaces the "设备名" placeholder with the current device name in the entry itself,
				// so the click handler sees the same text. If no name is set, the placeholder is
				// shown unchanged.
				homeIcon.setBodyText(homeIcon.getBodyText().replace("设备名", MyApplication.terName));
			}
			//bodytext 内容
			tv_mine_item_body.setText(homeIcon.getBodyText());
			
			menuView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					doClick(homeIcon);
				}
			});
			
			// The row's bottom line is hidden when a divider comes next or the row is last. For
			// entries [A, divider, B], A hides its line before the divider and B hides its line as
			// the last row.
			if(i != datas.size()-1){
				//不是最后一项判断下一项是否是 divider 
				
				if(datas.get(i+1).getIdentifier().equals("divider")){
					view_divider.setVisibility(View.GONE);
				}	
			}else{
				view_divider.setVisibility(View.GONE);
			}
			
			ll_mine_content_menu.addView(menuView);
		
		}
			
		
	}

	
	//监听器
	protected void doClick(HomeIcon dt) {
		
		
		String identifier = dt.getIdentifier();
		// Identifiers not listed here are ignored, so such rows do nothing when tapped.
		if("deviceInfo".equals(identifier)){
			//设备信息
			Intent intent = new Intent(this,DeviceInfoActivity.class);
			// The device id is sent as a String extra by concatenation.
			intent.putExtra("terId", MyApplication.terId+"");
			startActivity(intent);
			overridePendingTransition(R.anim.sliding_in, R.anim.sliding_out);
		}else if("babyInformation".equals(identifier)){
			//宝贝资料
			Intent intent = new Intent(this,BabyInformationActivity.class);
			startActivity(intent);
		}else if("familyNumSet".equals(identifier)){
			//亲情号码设置
			Intent intent = new Intent(this,FamilyActivity.class);
			startActivity(intent);
		}else if("noDisturbing".equals(identifier)){
			//免打扰设置
			Intent intent = new Intent(this,NoDisturbingActivity.class);
			startActivity(intent);
		}else if("otherSetting".equals(identifier)){

			// This screen gets a title and the fragment's class name as extras rather than a
			// dedicated activity.
			Intent intent  = new Intent(this,FragmentContentActivity.class);
			intent.putExtra("title", "其他设置");
			intent.putExtra("className", MainDeviceManagerFragment.class.getName());
			startActivity(intent);
		}
		
	}

	private void initListener() {
		

	}

	private void initView() {
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("个人中心");	
		
		ll_mine_content_menu = (LinearLayout) findViewById(R.id.ll_mine_content_menu);

	}

	

	

}
