/*
 * A language picker that fills a list from a raw resource with one "name,code" line per language.
 * The row whose code equals the current code gets a check mark. That code starts as the value
 * stored under "switch_language" and changes to whatever row is tapped. On Done, the tapped row's
 * code is saved and the activity finishes with result 2345 and isSuccess true. Without a tap, it
 * just finishes.
 */
package com.telvovex.dxs.view.head;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvovex.dxs.R;
import com.telvovex.dxs.base.BaseActivity;
import com.telvovex.dxs.custom.MyToast;
import com.telvovex.dxs.entity.LanguageSwitchEntity;
import com.telvovex.dxs.util.DensityUtil;
import com.telvovex.dxs.util.SPUtils;
import com.telvovex.dxs.util.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: SwitchLanguage
 * @Description: 语言编码切换界面
 */
public class SwitchLanguage extends BaseActivity {
	
	private ListView lv_language_choose;
	private MyAdapter mMyAdapter;
	private TextView language_choose;	//选择语言完成
	private List<LanguageSwitchEntity> languageList = new ArrayList<LanguageSwitchEntity>();
	/**
	 * Set only by a tap; if the user never taps, Done saves nothing even though the stored
	 * language is shown as checked.
	 */
	private LanguageSwitchEntity selectedLanguage;
	/**
	 * Drives the check mark: the stored code at start, then the code of the last tapped row.
	 */
	private String tempEncode;
	private ImageView tempImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_switch_language);
		
		initView();
		initListen();
		initListView();
	}
	
	private void initView(){

		RelativeLayout rl_head= (RelativeLayout)findViewById(R.id.playback_head);
		// Before KitKat, the header is forced to 48dp; its parent here is a LinearLayout, hence
		// the params type.
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.KITKAT){
			LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams) rl_head.getLayoutParams();
			lp.height=DensityUtil.dip2px(this,48);  ///动态设置 标题
			rl_head.setLayoutParams(lp);
		}
	
		language_choose = (TextView)findViewById(R.id.language_choose);
		lv_language_choose = (ListView)findViewById(R.id.lv_language_choose);
	}
	
	private void initListen(){
		
		//返回按钮监听事件
		findViewById(R.id.tv_return).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.oppsite_sliding_in, R.anim.oppsite_sliding_out);
			}
		});
		
		/**
		 * 条目点击事件（当前点击语言设为选中状态）
		 */
		lv_language_choose.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectedLanguage = languageList.get(position);
				tempEncode = languageList.get(position).getEncode();
				// Redrawing the rows moves the check mark to the tapped entry.
				mMyAdapter.notifyDataSetChanged();
			}
		});
		
		/**
		 * 完成按钮点击事件（保存当前语言编码）
		 */
		language_choose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(selectedLanguage != null){
					SPUtils.putString(getApplicationContext(), "switch_language", selectedLanguage.getEncode());
					Intent data = new Intent();
					data.putExtra("isSuccess", true);
					// The caller must look for result code 2345 to learn that the language
					// changed.
					setResult(2345, data);
					//弹出提示
					MyToast.makeText(getResources().getString(R.string.success));
					finish();
				}else{
					Intent data = new Intent();
					data.putExtra("isSuccess", false);
					finish();
				}
				
			}
		});
		
	}
	
	/**
	 * 读取raw资源文件初始化listview
	 */
	private void initListView(){
		// Each line splits on the first comma, so "Name,xx" gives body "Name" and code "xx"; a
		// line with no comma gets an empty code.
		String temp = Tools.getAssets2String(this, R.raw.language_switch);
		String[] array = temp.split("\n");
		for(int i=0;i<array.length;i++){
			String[] item = array[i].split(",");
			String body = item[0];
			String encode = "";
			if(item.length > 1){
				encode = item[1];
			}
			LanguageSwitchEntity entity = new LanguageSwitchEntity();
			entity.setBody(body);
			entity.setEncode(encode);
			languageList.add(entity);
		}
		// Defaults to an empty string, so when nothing is stored, any row with an empty code is
		// shown as checked.
		tempEncode = SPUtils.getString(getApplicationContext(), "switch_language", "");
		mMyAdapter = new MyAdapter();
		lv_language_choose.setAdapter(mMyAdapter);
	}
	
	/**
	 * 自定义Adapter，用于自定义ListView的Item布局
	 */
	class MyAdapter extends BaseAdapter{
		
		@Override
		public int getCount() {
			return languageList.size();
		}
		
		@Override
		public Object getItem(int position) {
			return languageList.get(position);  	//返回该位置的条目
		}
		
		@Override
		public long getItemId(int position) {
			return position;						//返回条目位置
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {				
			ViewHolder holder;
			// Rows are recycled: the ViewHolder stored in the tag avoids repeated findViewById
			// calls.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(SwitchLanguage.this, R.layout.item_switch_language, null);
				holder.tvBody = (TextView) convertView.findViewById(R.id.tv_language_text);
				holder.ivSelect = (ImageView) convertView.findViewById(R.id.iv_language_selected);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			LanguageSwitchEntity switchEntity = languageList.get(position);

			holder.tvBody.setText(switchEntity.getBody());
			// Every row whose code equals the current code is checked, so duplicate codes would
			// mark several rows.
			if (tempEncode.equals(switchEntity.getEncode())){		//当前语言编码为选中语言
				holder.ivSelect.setImageResource(R.drawable.switch_language_checked);	//显示选择了语言
			} else {
				holder.ivSelect.setImageResource(R.drawable.switch_language);
			}

			return convertView;
		}
	}
	
	/**
	 * 创建ViewHolder
	 */
	class ViewHolder{
		private TextView tvBody;
		private ImageView ivSelect;
	}
}
