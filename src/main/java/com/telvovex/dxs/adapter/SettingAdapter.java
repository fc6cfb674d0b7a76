/*
 * Binds DeviceOrder rows, each with a description and a button. For the "定位时间间隔" (positioning
 * interval) row, the description also shows a value in minutes. Codes VK1081 and VK1126 open
 * SettingCustomActivity with the code as an extra. VK1154 opens NoDisturbingActivity and VK1001
 * opens FamilyActivity. Any other code hands the button, order and description to
 * DeviceOrderBiz.addRequestListener.
 */
package com.telvovex.dxs.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.telvovex.dxs.R;
import com.telvovex.dxs.base.MyBaseAdapter;
import com.telvovex.dxs.biz.DeviceOrderBiz;
import com.telvovex.dxs.entity.DeviceOrder;
import com.telvovex.dxs.view.mainrecord.NoDisturbingActivity;
import com.telvovex.dxs.view.mainsportshoe.SettingCustomActivity;
import com.telvovex.dxs.view.mainsportshoe.familynum.FamilyActivity;

import java.util.ArrayList;
import java.util.List;

public class SettingAdapter extends MyBaseAdapter<DeviceOrder> {

	private Context mContext;
	/**
	 * Replaced by the caller's list in the constructor; the list is not copied.
	 */
	private List<DeviceOrder> mDatas = new ArrayList<DeviceOrder>();

	public SettingAdapter(Context context, ArrayList<DeviceOrder> mDatas) {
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
			convertView = View.inflate(mContext, R.layout.item_setting, null);
			holder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
			holder.btn_order = (Button) convertView.findViewById(R.id.btn_order);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 获取当前position对应的数据
		final DeviceOrder order = mDatas.get(position);

		// 定位时间间隔：设定值以秒为单位，换算成分钟显示
		if (order.Description.equals("定位时间间隔")) {
			// A literal "null", empty or "0" OrderValue shows DefaultValue as it stands. A set
			// OrderValue is seconds, divided by 60 with integer division: "300" gives 5 and "90"
			// gives 1. Both values must be numeric strings for Integer.valueOf.
			if (order.OrderValue.equals("null") || order.OrderValue.equals("") || order.OrderValue.equals("0")) {
				int va = Integer.valueOf(order.DefaultValue);
				holder.tv_desc.setText(order.Description + "(" + va + "分钟" + ")");
			} else {
				int va = Integer.valueOf(order.OrderValue) / 60;
				holder.tv_desc.setText(order.Description + "(" + va + "分钟" + ")");
			}
		} else {
			holder.tv_desc.setText(order.Description);
		}

		// Final copy so the click listener can pass this row's button.
		final ViewHolder hold = holder;

		holder.btn_order.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checked in order; the first matching code decides the action, and unmatched
				// codes fall through to the device request.
				if (order.OrderCode.equals("VK1081")) {
					// 跳转至新界面
					Intent i = new Intent(mContext, SettingCustomActivity.class);
					// The "orderCode" extra tells SettingCustomActivity which order it is editing;
					// VK1081 and VK1126 share this path.
					i.putExtra("orderCode", order.OrderCode);
					mContext.startActivity(i);
				}else if(order.OrderCode.equals("VK1126")){
					
					Intent i = new Intent(mContext, SettingCustomActivity.class);
					i.putExtra("orderCode", order.OrderCode);
					mContext.startActivity(i);
				}else if (order.OrderCode.equals("VK1154")) {
					Intent intent = new Intent(mContext, NoDisturbingActivity.class);
					mContext.startActivity(intent);
				}else if(order.OrderCode.equals("VK1001")){
					Intent intent = new Intent(mContext, FamilyActivity.class);
					mContext.startActivity(intent);
				} else {
					// 代表点了之后有回调函数
					new DeviceOrderBiz(mContext).addRequestListener(hold.btn_order, order, order.Description, 102);
				}
			}
		});

		return convertView;
	}

	/**
	 * tv_num is never looked up, so it stays null.
	 */
	private class ViewHolder {
		TextView tv_desc;
		TextView tv_num;
		Button btn_order;
	}
}
