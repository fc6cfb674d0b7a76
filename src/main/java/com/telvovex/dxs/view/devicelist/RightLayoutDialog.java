/*
 * Shows a right-hand slide-in drawer that loads a tree of agents in the background and lets the
 * user move down into sub-levels and back. The constructor starts MyAsyncTask at once, which
 * fetches the list with the credentials held in MyApplication. On success it stores the result in
 * listResult and calls initListView, which binds MyAdapter and keeps listResultCache as a stack of
 * visited levels. Item clicks push a child level, the left button pops one, and each row's read
 * button dismisses the drawer and sends that agent's id and name to the caller's handler.
 * onPostExecute and initListView use views created by initDialog, so show must have run before the
 * first load finishes.
 */
package com.telvovex.dxs.view.devicelist;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvovex.dxs.R;
import com.telvovex.dxs.application.MyApplication;
import com.telvovex.dxs.custom.LoadingDialog;
import com.telvovex.dxs.custom.SlideinDialog;
import com.telvovex.dxs.entity.DaiLiShangEntity;
import com.telvovex.dxs.util.DaiLiShangUtil;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;

/**
 * 功能描述：自定义抽屉样式浮层类
 */
public class RightLayoutDialog {
	private Context context;
	private SharedPreferences loginInfoConfig;
	private String userName;
	private String passWord;
	/**
	 * Created on the first load and reused by every later refresh.
	 */
	public LoadingDialog mDialog;
	private View view;
	private RelativeLayout rl_dailishang_head;
	private ListView childAccountLayout;
	private ImageButton leftBtn;
	private ListView mlistView;
	private com.telvovex.dxs.custom.SlideinDialog dialog;
	TextView nothing;
	private Handler handler;
	private LayoutInflater mInflater;
	private  List<Node> list = new ArrayList<Node>();
	/**
	 * Level currently shown; MyAdapter reads it on every call, so reassigning it and notifying the
	 * adapter switches levels.
	 */
	public List<DaiLiShangEntity> listResult;
	DaiLiShangUtil mHttpUtil = new DaiLiShangUtil();

	public final int LOAD_USERACCOUNT_SUCCESS = 115;
	public final int LOAD_USERACCOUNT_FAILED = 116;
	
	/**
	 * Stack of levels: the first entry is the top-level list and the last entry equals listResult.
	 */
	public List<List<DaiLiShangEntity>> listResultCache = new ArrayList<List<DaiLiShangEntity>>();
	
	/**
	 * Credentials are read once here, and the load starts before any dialog exists, so its result
	 * may arrive before show is called.
	 */
	public RightLayoutDialog(Context context,Handler handler) {
		super();
		this.context = context;

		loginInfoConfig = context.getSharedPreferences("loginInfo",
				Context.MODE_PRIVATE);
		userName = MyApplication.userName;
		passWord = MyApplication.passWord;
		mInflater = LayoutInflater.from(context);
		this.handler = handler;
		new MyAsyncTask().execute();
	}

	/**
	 * 功能描述：显示弹出层
	 * 
	 */
	public void show(int width, int height) {
		if (null == dialog) {
			initDialog(width, height);
		}
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	/**
	 * 功能描述：关闭弹出层
	 * 
	 */
	public void hide() {
		if (null != dialog && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * 功能描述：销毁弹出层
	 * 
	 */
	public void destroy() {
		hide();
		dialog = null;
	}

	/**
	 * 功能描述：初始化弹出层 return void
	 */
	private void initDialog(int width, int height) {
		dialog = new com.telvovex.dxs.custom.SlideinDialog(context,
				R.style.DefaultDialog);
		dialog.setCanceledOnTouchOutside(true);
		view = LayoutInflater.from(context).inflate(
				R.layout.user_right_layout, null);
		dialog.setContentView(view);
		dialog.setWidth(width);
		dialog.setHeight(height);
		dialog.setGravity(Gravity.RIGHT);
		dialog.setWindowAnimations(R.style.AnimationSlideinRightToLeft);
		rl_dailishang_head = (RelativeLayout)view. findViewById(R.id.rl_dailishang_head);
		// Header height is head_height minus the system status bar height; for example 150px minus
		// 72px gives 78px. If the platform resource is not found, resId is 0 and the full
		// head_height is used.
		ViewGroup.LayoutParams lp = rl_dailishang_head.getLayoutParams();
		int heaght = context.getResources().getDimensionPixelSize(R.dimen.head_height);
		int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		int h1 = 0;
		if (resId > 0) {
			h1 =context.getResources().getDimensionPixelSize(resId);
		}
		lp.height = heaght - h1;
		leftBtn = (ImageButton) view.findViewById(R.id.left_btn);
		leftBtn.setImageResource(R.drawable.return_dailishang);
		ImageButton right = (ImageButton) view.findViewById(R.id.right_btn);
		// Refresh clears the current level and the stack first, so the next initListView starts a
		// new stack holding only the new top level.
		right.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (listResult != null)
				{
					listResult.clear();
				}
				if (listResultCache != null)
				{
					listResultCache.clear();
				}
				new MyAsyncTask().execute();
			}
		});
		childAccountLayout = (ListView) view.findViewById(R.id.id_tree);
		nothing = (TextView) view.findViewById(R.id.nothing);
		// The list stays hidden until a load returns a non-empty result.
		childAccountLayout.setVisibility(View.GONE);

	}
	
	
	/**
	 * Runs after each successful load: pushes the loaded list as the stack's base and replaces the
	 * adapter and both click listeners.
	 */
	public void initListView(){
		Log.e("list.size()", list.size()+"");
		Log.e("listResult.size()", listResult.size()+"");
		mlistView = (ListView) view.findViewById(R.id.id_tree);
				
		listResultCache.add(listResult);
		
		final MyAdapter adapter = new MyAdapter();
		mlistView.setAdapter(adapter);
		mlistView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View v,
					final int position, long id) {
				   // position indexes the current level, not the top level.
				   final DaiLiShangEntity node = listResult.get(position);
					// 有下级时进入下一层
					if (node.getLists().size() != 0) {
						   listResult = node.getLists();
						   listResultCache.add(listResult);
							adapter.notifyDataSetChanged();
					}
				
			}
		});
		
		leftBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				try {
					// The top level is never popped; with a stack of [top, child] the child is
					// removed and top is shown again.
					if (listResultCache.size() > 1) {
						listResultCache.remove(listResultCache.size()-1);
						listResult = listResultCache.get(listResultCache.size()-1);
						adapter.notifyDataSetChanged();
					}
					

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Adapter over whichever level listResult currently points to.
	 */
	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return listResult.size();
		}

		@Override
		public Object getItem(int position) {
			return listResult.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses recycled rows through ViewHolder; the label reads name(online/all), for example
		 * "A(3/10)".
		 */
		public View getConvertView( final DaiLiShangEntity node,
				final int position, View convertView, ViewGroup parent) {
			
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.child_list_item,
						parent, false);
				viewHolder = new ViewHolder();
				viewHolder.icon = (TextView) convertView
						.findViewById(R.id.id_treenode_icon);
				viewHolder.label = (TextView) convertView
						.findViewById(R.id.id_treenode_label);
				viewHolder.btn_read = (ImageButton) convertView
						.findViewById(R.id.btn_treenode_read);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder)convertView.getTag();
			}
			viewHolder.label.setText(node.getAgentName()+"("+node.getTerOnlineCount()+"/"+node.getTerAllCount()+")");
			
			
			// Rebound on every call because a recycled row may now show a different node.
			viewHolder.btn_read.setOnClickListener(new OnClickListener() { 			
					@Override
					public void onClick(View v) { 
						// The message carries a String array of the agent id as text and the agent
						// name, with what left at its default.
						dialog.dismiss();
						Message message = handler.obtainMessage();
						String[] temp = {node.getAgentID()+"",node.getAgentName()};
 						message.obj =  temp;
						handler.sendMessage(message);
					} 

			 });
			
			viewHolder.icon.setVisibility(View.VISIBLE);
			// The icon glyph depends only on whether the node has children.
			if(node.getLists().size() == 0){
				viewHolder.icon.setText("\ue825");
			}
			else{
				viewHolder.icon.setText("\ue826");
			}

			return convertView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DaiLiShangEntity node = listResult.get(position);
			View v = getConvertView(node, position, convertView, parent);
			v.setPadding(5, 3, 3, 3);
			return v;
		}

		private final class ViewHolder {
			TextView icon;
			TextView label;
			ImageButton btn_read;
		}
	}
	
	/**
	 * Shows the loading dialog, fetches the agent list off the main thread, then shows the list or
	 * the failure text; a null result and an empty one both count as failure.
	 */
	public class MyAsyncTask extends AsyncTask<Object, String, Object> {
		protected void onPreExecute() {
			super.onPreExecute();
			if (mDialog == null) {
				mDialog = new LoadingDialog(context);
			}
			// Null-checked because the constructor's task may run before initDialog has created
			// the views.
			if (childAccountLayout != null) {
				childAccountLayout.setVisibility(View.GONE);
			}
			mDialog.show();;
		};


		protected Object doInBackground(Object... params) {
			return mHttpUtil.getDaiLiList(userName,passWord);

		}

		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			listResult = (List<DaiLiShangEntity>) result;
			mDialog.dismiss();
			if (listResult != null && listResult.size() != 0) {
				childAccountLayout.setVisibility(View.VISIBLE);
				nothing.setVisibility(View.GONE);
				initListView();
			} else {
				childAccountLayout.setVisibility(View.GONE);
				nothing.setVisibility(View.VISIBLE);
				nothing.setText(R.string.fail);
			}
		};
	}

}
