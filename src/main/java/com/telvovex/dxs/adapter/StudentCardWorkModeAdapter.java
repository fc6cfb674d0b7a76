/*
 * Shows work-mode rows, where each item is an ArrayList<String>: index 0 is the mode text, 1 the
 * hint, and "1" at index 2 marks the highlighted mode. Tapping a row reports its position to the
 * listener given to setOnItemClickListener. The adapter never changes index 2 itself, so the
 * caller has to update the data and refresh to move the highlight.
 */
package com.telvovex.dxs.adapter;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvovex.dxs.R;
import com.telvovex.dxs.base.MyBaseAdapter;
import com.telvovex.dxs.entity.DeviceOrder;

import java.util.ArrayList;
import java.util.List;

public class StudentCardWorkModeAdapter extends MyBaseAdapter<DeviceOrder> {

	private Context mContext;
	/**
	 * Replaced by the caller's list in the constructor; the inner lists are read as they are.
	 */
	private List<ArrayList<String>> mDatas = new ArrayList<ArrayList<String>>();
	private onItemWorkModeClickListener mListener;
	
	/**
	 * Receives the tapped row's position; set through setOnItemClickListener.
	 */
	public interface onItemWorkModeClickListener{
		void onItemClick(int position);
	}

	public StudentCardWorkModeAdapter(Context context,ArrayList<ArrayList<String>> mDatas) {
		this.mContext = context;
		this.mDatas = mDatas;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext,
					R.layout.item_work_mode, null);
			holder.tv_mode_text = (TextView) convertView.findViewById(R.id.tv_mode_text);
			holder.tv_mode_hint = (TextView) convertView.findViewById(R.id.tv_mode_hint);
			holder.rl_mode_choose_item = (RelativeLayout) convertView.findViewById(R.id.rl_mode_choose_item);
			holder.ll_item_bottom = (LinearLayout) convertView.findViewById(R.id.ll_item_bottom);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Each inner list needs at least three elements, because indexes 0, 1 and 2 are all read.
		final ArrayList<String> contentList = mDatas.get(position);
		
		holder.tv_mode_text.setText(contentList.get(0));
		holder.tv_mode_hint.setText(contentList.get(1));
		// Both branches set the background and both text colors, so a recycled row never keeps the
		// previous row's highlight.
		if(contentList.get(2).equals("1")){
			holder.rl_mode_choose_item.setBackgroundColor(0xff4da300);
			holder.tv_mode_text.setTextColor(0xffffffff);
			holder.tv_mode_hint.setTextColor(0xffffffff);
		}else{
			holder.rl_mode_choose_item.setBackgroundColor(0xffffffff);
			holder.tv_mode_text.setTextColor(0xff000000);
			holder.tv_mode_hint.setTextColor(mContext.getResources().getColor(R.color.graw_background));
		}

		// The bottom spacer is made visible only on the last row.
		if (position == getCount() - 1) {
			holder.ll_item_bottom.setVisibility(View.VISIBLE);
		}

		// position is final and the listener is set again on each bind, so a tap reports the row
		// currently shown.
		holder.rl_mode_choose_item.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With no listener set, taps are ignored.
				if(mListener != null){
					mListener.onItemClick(position);
				}
			}
		});

		return convertView;
	}

	private class ViewHolder {
		TextView tv_mode_text,tv_mode_hint;
		RelativeLayout rl_mode_choose_item;
		LinearLayout ll_item_bottom;
	}
	
	/**
	 * Replaces any earlier listener; passing null turns click reporting off.
	 */
	public void setOnItemClickListener(onItemWorkModeClickListener listener){
		this.mListener = listener;
	}
}
