/*
 * Lets the user switch the student card between three work modes shown as a list, and sends the
 * choice to the server as an order. The mode index saved with SPUtils marks one row as selected
 * when the list is built. Choosing another row either sends the order at once (the normal row) or
 * first asks for a duration in a dialog. The click handlers must set workMode, timeType and
 * timeHowLong before MyAsyncTask runs, because it reads them in the background; on success the new
 * index is saved and the activity finishes with RESULT_OK.
 */
package com.telvovex.dxs.view.mainstudentcard.main;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telvovex.dxs.R;
import com.telvovex.dxs.adapter.StudentCardWorkModeAdapter;
import com.telvovex.dxs.application.MyApplication;
import com.telvovex.dxs.base.BaseActivity;
import com.telvovex.dxs.custom.EduSohoIconView;
import com.telvovex.dxs.custom.LoadingDialog;
import com.telvovex.dxs.custom.MyToast;
import com.telvovex.dxs.entity.OrderResult;
import com.telvovex.dxs.util.HttpUtil;
import com.telvovex.dxs.util.Md5Utils;
import com.telvovex.dxs.util.NetworkUtil;
import com.telvovex.dxs.util.SPUtils;
import com.telvovex.dxs.util.Tools;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *app主页面中学生卡的一种模式
 */
public class MainWorkModeActivity extends BaseActivity{
	public static final int ModeGoToClass = 0;
	public static final int ModeTrack = 1;	//追踪模式
	public static final int ModeNormal = 2;	
	/**
	 * Each row holds a title, a hint and a selection flag ("1" selected, "0" not); setupData
	 * copies only the first three rows, so the list shows go-to-class, normal and track in that
	 * order.
	 */
	public static String[][] allMode ={
			{Tools.getString(R.string.model_go_to_class_text),Tools.getString(R.string.model_go_to_class_hint_text), "0"}, 
			{Tools.getString(R.string.model_normal_text) , Tools.getString(R.string.model_normal_hint_text), "0"},
			{Tools.getString(R.string.model_track_text), Tools.getString(R.string.model_track_hint_text) , "0"},
			{Tools.getString(R.string.model_fly_text), Tools.getString(R.string.model_fly_hint_text), "0"},
			{Tools.getString(R.string.model_shutdown_text),Tools.getString(R.string.model_shutdown_hint_text), "0"},
			};
	private ListView lv_work_mode_choose;
	public HttpUtil mHttpUtil;
	public LoadingDialog loadingDialog;
	/**
	 * Parts of the order value, sent joined as workMode,timeType,timeHowLong.
	 */
	private String workMode,timeHowLong,timeType;
	private EduSohoIconView iconfont_return;
	public TextView tv_title;
	/**
	 * Duration choices as label and minutes; the minutes string becomes timeHowLong, so the third
	 * row gives "120".
	 */
	private String[][] mTimes={
			{"30分钟","30"},
			{"1小时","60"},
			{"2小时","120"},
			{"3小时","180"}
	};
	private ArrayList<ArrayList<String>> mDatas=new ArrayList<ArrayList<String>>();;
	/**
	 * List position of the current mode, loaded from the "student_work_mode" preference; 0 when
	 * nothing is saved.
	 */
	int studentWorkMode=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_work_mode);
		initView();
		initListen();
		initListView();
	}
	
	private void initView() {
		lv_work_mode_choose=(ListView) findViewById(R.id.lv_work_mode_choose);
		iconfont_return=(EduSohoIconView) findViewById(R.id.tv_return);
		tv_title=(TextView) findViewById(R.id.tv_title);
		tv_title.setText(R.string.work_choose_text);
		findViewById(R.id.tv_clear).setVisibility(View.GONE);
	}
	private void initListen() {
		iconfont_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainWorkModeActivity.this.finish();
			}
		});
	}
	private void initListView() {
		// The index must be read before setupData, which uses it to flag the selected row.
		studentWorkMode=SPUtils.getInt(this, "student_work_mode", 0);
		setupData();
		StudentCardWorkModeAdapter adapter = new StudentCardWorkModeAdapter(this, mDatas);
		adapter.setOnItemClickListener(new StudentCardWorkModeAdapter.onItemWorkModeClickListener() {
			@Override
			public void onItemClick(final int position) {
				// Tapping the row already in use does nothing, so no order is sent for an
				// unchanged mode.
				if(MainWorkModeActivity.this.studentWorkMode!=position){
					
					// List position maps to the mode code sent to the server: 0 gives "3", 1 gives
					// "0", 2 gives "1"; the success handler turns the code back into a position
					// with indexOf.
					if(position==0){
						workMode="3";
					}else if(position==1){
						workMode="0";
					}else if(position==2){
						workMode="1";
					}
					
					// Modes other than normal need a duration, so their order is sent only after a
					// choice in the dialog; closing the dialog without a choice sends nothing.
					if(position!=1){
						timeType="0";
						AlertDialog.Builder builder = new AlertDialog.Builder(MainWorkModeActivity.this);
						builder.setTitle(R.string.how_long_return_normal_text_text);
						ListView listView = new ListView(MainWorkModeActivity.this);
						String[] content = new String[mTimes.length];
						for(int i=0;i<mTimes.length;i++){
							content[i]=mTimes[i][0];
						}
						builder.setView(listView);
						final AlertDialog dialog = builder.show();
						ArrayAdapter<String> adapter = new ArrayAdapter<String>(MainWorkModeActivity.this, android.R.layout.simple_list_item_1, android.R.id.text1,content) {
							@Override
							public View getView(int position, View convertView, ViewGroup parent) {
								View view = super.getView(position, convertView, parent);
								TextView tv = (TextView) view.findViewById(android.R.id.text1);
								tv.setGravity(Gravity.CENTER);
								tv.setTextColor(Color.parseColor("#33B5E5"));
								return view;
							}
						};
						listView.setAdapter(adapter);
						listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								timeHowLong=mTimes[position][1];
								new MyAsyncTask(1).execute();
								dialog.dismiss();
							}
						});
					}else{
						// Normal mode sends zero for type and time, giving the order value
						// "0,0,0".
						workMode="0";
						timeType="0";
						timeHowLong="0";
						new MyAsyncTask(1).execute();
					}
				}
			}
		});
		lv_work_mode_choose.setAdapter(adapter);
	}
	
	/**
	 * 根据当前的模式构建列表数据
	 */
	private void setupData() {
		mDatas.clear();
		// A fresh row is built per mode so the flag column can change without touching allMode;
		// with studentWorkMode 2 the rows end with flags "0", "0", "1".
		for(int i =0;i<3;i++){
			ArrayList<String> item=new ArrayList<String>();
			String[] content = allMode[i];
			for(int j=0;j<content.length;j++){
				item.add(content[j]);
				if(i==studentWorkMode&&j==2){
					item.set(2, "1");	//选中状态
				}else if(j==2){
					item.set(2, "0");
				}
			}
			mDatas.add(item);
		}
	}
	/**
	 * Only type 1 sends anything; any other type just shows and hides the loading dialog.
	 */
	public class MyAsyncTask extends AsyncTask<String, String, Object>{
		private int type;
		public MyAsyncTask(int type){
			this.type=type;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// HttpUtil and LoadingDialog are created once and reused by later tasks of this
			// activity.
			if (mHttpUtil == null) {
				mHttpUtil = new HttpUtil(getApplicationContext());
			}
			if (loadingDialog == null) {
				loadingDialog = new LoadingDialog(MainWorkModeActivity.this);
			}
			loadingDialog.show();
			NetworkUtil mNetworkUtil = new NetworkUtil();
			mNetworkUtil.checkNetworkState(MainWorkModeActivity.this);
		}

		@Override
		protected Object doInBackground(String... params) {
			try {
				if(type==1){
					JSONObject model = new JSONObject();
					try {
						model.put("terId", MyApplication.terId);
						model.put("orderCode", 1127);
						// A go-to-class switch with thirty minutes gives "3,0,30".
						model.put("orderValue", workMode+","+timeType+","+timeHowLong);
						model.put("account", MyApplication.userName);
						// The password goes through Md5Utils.encode rather than as held in
						// MyApplication; a JSONException is only printed and the request still
						// goes out with the fields added so far.
						model.put("password", Md5Utils.encode(MyApplication.passWord));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The response text, or null when the request throws, which onPostExecute
					// reports as no network.
					return mHttpUtil.executeVolley("post", "sendorder/post", model);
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
				if(type==1){
					if (result == null) {
						MyToast.makeText(getResources().getString(
								R.string.disconnectnet));
					} else {
						String json = (String) result;
						Gson gson = new Gson();
						// Msg is shown whether or not IsSuccess is set; a parse failure is caught
						// below without any message.
						OrderResult orderResult = gson.fromJson(json, OrderResult.class);
						MyToast.makeText(orderResult.Msg);
						if(orderResult.IsSuccess){
							// list position of the sent mode: class "3", normal "0", track "1"
							SPUtils.putInt(MainWorkModeActivity.this, "student_work_mode", "301".indexOf(workMode));
							// RESULT_OK tells the caller the mode changed; on failure the activity
							// stays open so another mode can be tried.
							MainWorkModeActivity.this.setResult(RESULT_OK);
							MainWorkModeActivity.this.finish();
						}
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Runs on every path, including after a caught exception.
			loadingDialog.dismiss();
		}
	}
}
