package com.telvovex.dxs.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvovex.dxs.R;

import java.util.ArrayList;

/**
 * 登录界面记住的账号下拉列表
 */
public class PopAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<String> mAccounts;

	public PopAdapter(Context context, ArrayList<String> accounts) {
		mContext = context;
		mAccounts = accounts;
	}

	@Override
	public int getCount() {
		return mAccounts.size();
	}

	@Override
	public Object getItem(int position) {
		return mAccounts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.ui_item_pop_account, null);
		}
		((TextView) convertView.findViewById(R.id.ui_pop_account)).setText(mAccounts.get(position));
		return convertView;
	}
}
