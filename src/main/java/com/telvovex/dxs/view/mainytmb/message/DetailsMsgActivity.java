/*
 * Shows the push messages stored for the signed-in account: either only those whose title equals
 * the chosen MsgWarn's code, or all of them. The MsgWarn arrives in the "name" extra, and its
 * count picks the mode, which then steers the load task, the delete scope and how
 * MyApplication.noticeList is trimmed. Loading runs on an AsyncTask that fills the list and builds
 * the adapter when done. Leaving through the return button or the back key trims the shared notice
 * list, finishes, and then marks unread rows as read on a background thread.
 */
package com.telvovex.dxs.view.mainytmb.message;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvovex.dxs.R;
import com.telvovex.dxs.adapter.DetailsAdapter;
import com.telvovex.dxs.application.MyApplication;
import com.telvovex.dxs.base.BaseActivity;
import com.telvovex.dxs.custom.MyToast;
import com.telvovex.dxs.dao.pushmsg.PushMsgDao;
import com.telvovex.dxs.entity.MsgWarn;
import com.telvovex.dxs.entity.NoticeType;
import com.telvovex.dxs.util.DensityUtil;

import java.util.ArrayList;

/** 点击消息列表中一项用来显示详细信息的页面 */
public class DetailsMsgActivity extends BaseActivity 
{

	private ListView mLv;
	private TextView tv_return,tv_clear,tv_title,tv_null_msg;
	/**
	 * Backing list for the adapter; the delete path clears this same list and notifies the
	 * adapter, which empties the screen.
	 */
	private ArrayList<NoticeType> mDatas = new ArrayList<NoticeType>();
	private DetailsAdapter mAdapter;
	private MsgWarn mWarn;
	private PushMsgDao mPmDao;
	/**
	 * True only when the incoming MsgWarn count equals "666"; it switches each branch from one
	 * code to the whole account.
	 */
	private boolean isLoadAllMsg =false;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detailmsg);
		mPmDao = new PushMsgDao(this);
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if(extras!=null)
		{
			// initView reads mWarn for the title, so it must be set before initView runs.
			mWarn = (MsgWarn) extras.getSerializable("name");
			if(mWarn.getCount().equals("666"))
			{
				isLoadAllMsg = true;
			}
		}
		// initView must run before initData, because the task's onPostExecute uses mLv and
		// tv_null_msg.
		initView();
		initData();
		initListen();
	}

	private void initView() 
	{
		RelativeLayout rl_head = (RelativeLayout) findViewById(R.id.head);
		// Below KitKat the header height is forced to 48dp in pixels; the cast assumes the
		// header's parent is a LinearLayout.
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.KITKAT)
		{
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) rl_head.getLayoutParams();
			lp.height= DensityUtil.dip2px(this, 48);
			rl_head.setLayoutParams(lp);
		}
		rl_head.setBackgroundColor(getResources().getColor(R.color.main_dark_gray));
		tv_return = (TextView) findViewById(R.id.tv_return);
		tv_clear = (TextView) findViewById(R.id.tv_clear);
		tv_clear.setVisibility(View.VISIBLE);//显示删除按钮
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_null_msg = (TextView) findViewById(R.id.tv_null_msg);
		mLv = (ListView) findViewById(R.id.lv_details);
		tv_title.setText(mWarn.getText());//设标题
	}

	private void initData() 
	{
		/**获取所有的消息列表并进行筛选相关的信息,开启异步任务来处理耗时问题*/
		if(!isLoadAllMsg)//处理本地消息
		{
			new MyTask(1).execute();
		}else//处理全部消息
		{
			new MyTask(2).execute();
		}

	}

	private void initListen() 
	{
		View.OnClickListener listener = new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				switch (v.getId()) 
				{
				case R.id.tv_return://返回并根据返回值改变状态
					// The in-memory list is trimmed on the UI thread before finishing; the DAO
					// updates then read mDatas on a worker thread.
					updataNotice();
					finish();
					new Thread(new Runnable() 
					{

						@Override
						public void run() 
						{
							updataIsRead();
						}
					}).start();

					break;
				case R.id.tv_clear://删除列表数据
					// With nothing loaded, a toast is shown and no confirm dialog opens.
					if(mDatas.size()==0)
					{
						MyToast.makeText(getResources().getString(R.string.nullmessage));
						return ;
					}
					AlertDialog.Builder builder = new AlertDialog.Builder(DetailsMsgActivity.this);
					builder.setMessage(getResources().getString(R.string.clearmessage));
					builder.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{
							if(!isLoadAllMsg)//处理本地消息
							{
								// The code is concatenated with "" so it is passed as a String.
								mPmDao.deleteByUserIdAndType(MyApplication.userName,mWarn.getCode()+"");//根据账号和code删除数据
							}else//处理全部消息
							{
								mPmDao.deleteByUserId(MyApplication.userName);//根据账号删除全部数据
							}
							mDatas.clear();
							mAdapter.notifyDataSetChanged();
							
						}
					}).setNegativeButton(getResources().getString(R.string.cancel), null).show();
					break;

				default:
					break;
				}
			}
		};

		tv_return.setOnClickListener(listener);
		tv_clear.setOnClickListener(listener);
	}

	protected void updataNotice() 
	{//删除内存中所有的与之相关的当前消息
		if(!isLoadAllMsg)//处理本地消息
		{
			// Walks backwards so remove(i) never shifts an unvisited entry; for example, [A,B,A]
			// with code A removes index 2, keeps 1, removes 0, and leaves [B].
			for(int i=MyApplication.noticeList.size()-1;i>=0;i--)
			{
				NoticeType notice = MyApplication.noticeList.get(i);
				if(notice.getTitle().equals(mWarn.getCode()))
				{
					MyApplication.noticeList.remove(i);
				}
			}
		}else//处理全部消息
		{
			MyApplication.noticeList.clear();
		}
	}

	protected void updataIsRead() 
	{//遍历列表，拿到所有未读的消息并修改为已读
		for (int i = 0; i < mDatas.size(); i++) 
		{
			NoticeType noticeType = mDatas.get(i);
			// One DAO update per unread row; rows already read are skipped.
			if(noticeType.getIsRead()==0)//0表示未读
			{
				mPmDao.updataIsread(noticeType.get_id());//根据id设置为已读
			}
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Back does the same work as the return button.
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			updataNotice();
			finish();
			new Thread(new Runnable() 
			{

				@Override
				public void run() 
				{
					updataIsRead();
				}
			}).start();

		}

		return false;
	}

	/**
	 * type 1 keeps only notices whose title matches the code, type 2 keeps every notice; any other
	 * value leaves the list empty.
	 */
	private class MyTask extends AsyncTask<String, String, ArrayList<NoticeType>>
	{
		private int type;
		public MyTask(int type) 
		{
			this.type =type;
		}
	
		@Override
		protected ArrayList<NoticeType> doInBackground(String... params)
		{
			// Both types run the same query off the UI thread; the filtering happens in
			// onPostExecute.
			ArrayList<NoticeType> noticeList = mPmDao.getAllPushMsgByUserId(MyApplication.userName);//根据当前登录的账号获取所有的推送消息
			return noticeList;
		}
		
		@Override
		protected void onPostExecute(ArrayList<NoticeType> result) 
		{
			mDatas.clear();
			if(type==1)//只有本地消息
			{
				// Reverses the DAO order, so [m1,m2,m3] is shown as [m3,m2,m1].
				for(int i=result.size()-1;i>=0;i--)//逆序赋值
				{//先拿到数据库中所有的消息，遍历筛选出当前点击项所想要的数据
					NoticeType notice = result.get(i);
					if(mWarn.getCode().equals(notice.getTitle()))
					{
						mDatas.add(notice);
					}
				}
			}else if(type==2)//处理全部消息
			{
				for(int i=result.size()-1;i>=0;i--)//逆序赋值
				{
					NoticeType notice = result.get(i);
						mDatas.add(notice);
				}
			}


			// The empty-state text is shown here when nothing matched.
			if(mDatas!=null&&mDatas.size()==0)
			{
				tv_null_msg.setVisibility(View.VISIBLE);
			}
			// A new adapter is attached on each completion, wrapping mDatas itself.
			mAdapter = new DetailsAdapter(DetailsMsgActivity.this, mDatas);
			mLv.setAdapter(mAdapter);
		}

	}

}
