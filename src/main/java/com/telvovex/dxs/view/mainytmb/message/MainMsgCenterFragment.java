/*
 * Lists the account's reminder settings (MsgWarn) fetched from usersetting/getwarnsetting and
 * badges each one with how many local notices carry its code as title. MyAsyncTask refills the
 * static mDatas on creation, on swipe refresh, and when MainInterface clicks the static button;
 * each refill recounts badges through initRedCount, which also runs on resume. Tapping the
 * settings text toggles between a view adapter and an edit adapter. Leaving edit mode joins the
 * checked codes, and CSAsyncTask posts them and then sets each item's IsOpen to match. Tapping an
 * item opens a web page or DetailsMsgActivity with that MsgWarn.
 */
package com.telvovex.dxs.view.mainytmb.message;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telvovex.dxs.R;
import com.telvovex.dxs.adapter.MsgWarnAdapter;
import com.telvovex.dxs.application.MyApplication;
import com.telvovex.dxs.custom.MyToast;
import com.telvovex.dxs.entity.MsgWarn;
import com.telvovex.dxs.entity.NoticeType;
import com.telvovex.dxs.entity.OrderResult;
import com.telvovex.dxs.util.HttpUtil;
import com.telvovex.dxs.util.Md5Utils;
import com.telvovex.dxs.view.mainstudentcard.main.homework.ContentActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainMsgCenterFragment extends Fragment 
{
	private ListView mLv;
	/**
	 * Static, so the same list is shared by every instance of the fragment.
	 */
	private static ArrayList<MsgWarn> mDatas = new ArrayList<MsgWarn>();
	private MsgWarnAdapter mAdapter;
	private SwipeRefreshLayout srl_refresh;
	private TextView mTv_setting;
	private boolean mIsOpen;
	private View view;
	public TextView tv_title;
	/**
	 * Static so MainInterface can reach it without an instance; it is not added to any layout
	 * here, and only its click listener is used.
	 */
	private static Button btnRefresh;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		view = View.inflate(getActivity(), R.layout.fragment_msg_center, null);
		initView();
		initData();
		initListen();
		initStudentCard();
		return view;
	}

	private void initView() 
	{
		mTv_setting = (TextView) view.findViewById(R.id.tv_changesetting);
		mLv = (ListView) view.findViewById(R.id.lv);
		srl_refresh = (SwipeRefreshLayout) view.findViewById(R.id.srf_refresh);
		srl_refresh.setColorScheme(R.color.main_light_blue, R.color.refresh, R.color.main_light_blue, R.color.refresh);
		// Recreated on every onCreateView, replacing the static reference.
		btnRefresh = new Button(getActivity());

	}

	private void initData() 
	{
		// The adapter wraps mDatas directly; the false argument is the same mode flag the settings
		// toggle later passes as mIsOpen.
		mAdapter = new MsgWarnAdapter(getActivity(), mDatas,false);
		mLv.setAdapter(mAdapter);
		new MyAsyncTask().execute();

	}
	private void initStudentCard() 
	{
			//此fragment取消显示学生信息，集成到手机端内
	}

	public void initRedCount()//添加小红点
	{
		// For each setting, counts the notices whose title equals its code; a code "X" with three
		// such notices gets "3". The cost is settings times notices comparisons.
		for(int i=0;i<mDatas.size();i++)
		{
			int count =0;//记录title与该code相同的本地消息条数
			MsgWarn warn = mDatas.get(i);
			for(int j=0;j<MyApplication.noticeList.size();j++)//和所有的本地消息进行比较（code==title）看看有几个
			{
				NoticeType noticeType = MyApplication.noticeList.get(j);
				if(warn.getCode().equals(noticeType.getTitle()))
				{
					count++;
				}
			}
			// The count is stored as a string; DetailsMsgActivity compares this field with "666".
			warn.setCount(count+"");
		}
		mAdapter.notifyDataSetChanged();
	}

	private void initListen() 
	{
		srl_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() 
		{

			@Override
			public void onRefresh() 
			{
				new MyAsyncTask().execute();
			}
		});

		btnRefresh.setOnClickListener(new View.OnClickListener() 
		{

			@Override
			public void onClick(View v) 
			{
				new MyAsyncTask().execute();
			}
		});

		mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) 
			{
				// An empty Text opens the web page; otherwise the MsgWarn goes out as the
				// serializable "name" extra.
				if(mDatas.get(position).getText().equals(""))//表示需跳转网页类型的推送消息
				{
					Intent intent = new Intent(getActivity(),ContentActivity.class);
					intent.putExtra("url", "http://m.newsportal.example/mnews.aspx");//就一个地址
					startActivity(intent);
				}else
				{
					Intent intent = new Intent(getActivity(),DetailsMsgActivity.class);
					intent.putExtra("name", mDatas.get(position));
					startActivity(intent);
				}
				// Applied after either launch.
				getActivity().overridePendingTransition(R.anim.sliding_in,R.anim.sliding_out);
			}
		});

		mTv_setting.setOnClickListener(new View.OnClickListener() 
		{

			@Override
			public void onClick(View v) 
			{//切换编辑状态，保存时提交勾选结果
				// The second tap submits and closes edit mode; the adapter is rebuilt with the new
				// mode in both branches.
				if(mIsOpen)
				{
					String param = getParams();//拿到所有勾选后的codeId值
					new CSAsyncTask(param).execute();
					mTv_setting.setText(getResources().getString(R.string.change_onoff));
					mIsOpen = false;
				}else
				{
					mTv_setting.setText(getResources().getString(R.string.save_onoff));
					mIsOpen = true;
				}
				mAdapter = new MsgWarnAdapter(getActivity(), mDatas,mIsOpen);
				mLv.setAdapter(mAdapter);
			}
		});

	}

	protected String getParams()//获得全部选中后的codeID值 
	{
		StringBuilder builder = new StringBuilder();
		ArrayList<String> keys = mAdapter.getKeys();
		for(int i=0;i<keys.size();i++)
		{
			builder.append(keys.get(i)+",");
		}
		// Joins the keys with commas and drops the last one, so ["a","b"] gives "a,b"; no keys
		// gives null.
		return builder.length()>0? builder.toString().substring(0, builder.length()-1):null;
	}

	private class CSAsyncTask extends AsyncTask<String, String, String>//点击勾选功能需调用的网络请求
	{
		private String mParam;

		public CSAsyncTask(String param) 
		{
			mParam = param;
		}

		@Override
		protected String doInBackground(String... params)
		{
			// Runs on a worker thread, with the application context.
			HttpUtil http = new HttpUtil(getActivity().getApplicationContext());

			JSONObject obj = null;
			try {
				obj = new JSONObject();
				obj.put("settingValue", mParam);//多个以逗号隔开
				obj.put("account",MyApplication.userName);
				// The password is sent in Md5Utils-encoded form, and the account as is.
				obj.put("password",Md5Utils.encode(MyApplication.passWord));//密文
			} catch (JSONException e) 
			{
				e.printStackTrace();
			}

			return http.executeVolley("post", "usersetting/postwarnsetting",obj);//执行post请求，需json
		}
		@Override
		protected void onPostExecute(String result) 
		{
			// A null response is reported as no network connection.
			if(result==null)
			{
				MyToast.makeText(getResources().getString(R.string.disconnectnet));
			}else
			{
				Gson gson = new Gson();
				OrderResult settingResult = gson.fromJson(result, OrderResult.class);
				if(settingResult.IsSuccess)
				{
					// An empty or null param means nothing was selected, so every item is closed.
					if(TextUtils.isEmpty(mParam))//param为空表示没有选中项
					{
						for(int i=0;i<mDatas.size();i++)//表示全部取消
						{
							mDatas.get(i).setIsOpen(0);
						}
						return;
					}else{
						// Splitting into a list makes contains compare whole codes; "a,b" opens
						// the items coded a or b and closes the rest.
						String[] keys = mParam.split(",");
						ArrayList<String> keyList = new ArrayList<String>();
						for(int i=0;i<keys.length;i++)
						{
							keyList.add(keys[i]);
						}
						for(int i=0;i<mDatas.size();i++)
						{
							if(keyList.contains(mDatas.get(i).getCode()))
							{
								mDatas.get(i).setIsOpen(1);
							}else
							{
								mDatas.get(i).setIsOpen(0);
							}
						}
					}

				}else
				{
					MyToast.makeText(getResources().getString(R.string.failed));
				}
			}

			mAdapter.notifyDataSetChanged();
		}

	}

	private class MyAsyncTask extends AsyncTask<String, String, String> //获取提醒设置的网络请求
	{
		@Override
		protected String doInBackground(String... params) 
		{
			String s = null;
			// Requires the fragment to still be attached; otherwise it returns null without a
			// request.
			if (MainMsgCenterFragment.this != null&& MainMsgCenterFragment.this.getActivity() != null)//避免当网络恢复之前退出引起的异常
			{
				HttpUtil http = new HttpUtil(MainMsgCenterFragment.this.getActivity().getApplicationContext());
				// GET request with the account in the query string.
				s = http.executeVolley("get", "usersetting/getwarnsetting?account="+MyApplication.userName+"&key=YOUR_API_KEY", null);
			}
			return s;
		}
		@Override
		protected void onPostExecute(String result) 
		{
			// Clears before parsing, so a null or malformed response leaves the list empty; a bad
			// item stops the parse but keeps the items already added.
			mDatas.clear();//清空数据
			srl_refresh.setRefreshing(false);//刷新完成
			try {
				JSONArray ja = new JSONArray(result);
				for(int i=0;i<ja.length();i++)
				{
					JSONObject jb = ja.getJSONObject(i);
					MsgWarn warn = new MsgWarn();
					warn.setId(jb.getInt("Id"));
					warn.setCode(jb.getString("Code"));
					warn.setText(jb.getString("Text"));
					warn.setIsOpen(jb.getInt("IsOpen"));
					mDatas.add(warn);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			mAdapter.notifyDataSetChanged();
			// Badge counts are recomputed after each reload.
			initRedCount();
		}
	}

	/**
	 * Static entry point that triggers a reload through the button's listener; it needs
	 * onCreateView to have set btnRefresh.
	 */
	public static void MainInterface() //公共页面处理
	{
		btnRefresh.performClick();// 触发本页面的刷新请求
	}

	@Override
	public void onResume() 
	{
		super.onResume();
		// Recounts on resume, since DetailsMsgActivity may have removed entries from
		// MyApplication.noticeList.
		initRedCount();
	}

	@Override
	public void onDestroy() //及时释放内存
	{
		super.onDestroy();
		// Drops the static reference along with the fragment.
		btnRefresh = null;
	}
}
