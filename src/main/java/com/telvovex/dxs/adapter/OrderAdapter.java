package com.telvovex.dxs.adapter;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.telvovex.dxs.R;
import com.telvovex.dxs.base.MyBaseAdapter;
import com.telvovex.dxs.biz.DeviceOrderBiz;
import com.telvovex.dxs.entity.DeviceOrder;

import java.util.ArrayList;
import java.util.List;

/**
 * 一次性指令列表：点击发送按钮确认后下发指令
 */
public class OrderAdapter extends MyBaseAdapter<DeviceOrder> {

	private Context mContext;
	private List<DeviceOrder> mDatas;

	public OrderAdapter(Context context, ArrayList<DeviceOrder> mDatas) {
		this.mContext = context;
		this.mDatas = mDatas;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_setting, null);
		}
		TextView tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
		final Button btn_order = (Button) convertView.findViewById(R.id.btn_order);
		final DeviceOrder order = mDatas.get(position);
		tv_desc.setText(order.Description);
		btn_order.setText(R.string.ui_send);
		btn_order.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 101：确认后发送指令
				new DeviceOrderBiz(mContext).addRequestListener(btn_order, order, order.Description, 101);
			}
		});
		return convertView;
	}
}
