/*
 * Lists Family entries by relation and phone number. Each row's details button opens an
 * AlertDialog with that entry's details text. Binding a row first overwrites that text with the
 * dial-back hint string. Only the last row makes the bottom spacer visible.
 */
package com.telvovex.dxs.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvovex.dxs.R;
import com.telvovex.dxs.base.MyBaseAdapter;
import com.telvovex.dxs.entity.Family;

import java.util.List;

public class StudentCardCallMePhoneAdapter extends MyBaseAdapter<Family> {

	
	private Context mContext;
	/**
	 * The caller's list is kept as given; getCount and getView read it directly.
	 */
	private List<Family> mDatas;

	public StudentCardCallMePhoneAdapter(Context context,List<Family> mDatas) {
		this.mContext = context;
		this.mDatas = mDatas;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext,
					R.layout.item_call_me, null);
			holder.tv_people_name = (TextView) convertView.findViewById(R.id.tv_people_name);
			holder.tv_people_number = (TextView) convertView.findViewById(R.id.tv_people_number);
			holder.ib_details = (ImageButton) convertView.findViewById(R.id.ib_details);
			holder.ll_item_bottom = (LinearLayout) convertView.findViewById(R.id.ll_item_bottom);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Final so the click listener can read this entry's details.
		final Family content = mDatas.get(position);
		
		// 详情内容使用回拨提示文字
		content.setDetails(mContext.getResources().getString(R.string.dial_back_text_hint));
		
		holder.tv_people_name.setText(content.getFamily_relation());
		holder.tv_people_number.setText(content.getFamily_phoneNum());
		holder.ib_details.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog is built on mContext, so the adapter needs an Activity context for it
				// to show.
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setMessage(content.getDetails());
				builder.show();
			}
		});

		// Only the last position sets the spacer visible; no branch here hides it.
		if (position == getCount() - 1) {
			holder.ll_item_bottom.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	private class ViewHolder {
		TextView tv_people_name,tv_people_number;
		ImageButton ib_details;
		LinearLayout ll_item_bottom;
	}
}
