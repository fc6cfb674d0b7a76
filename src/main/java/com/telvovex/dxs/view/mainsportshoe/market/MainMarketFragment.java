package com.telvovex.dxs.view.mainsportshoe.market;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvovex.dxs.R;

/**
 * 运动鞋主页的“商城”标签页；还没有内容，只显示标题和提示。
 */
public class MainMarketFragment extends Fragment {

	public MainMarketFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_market, container, false);
		((TextView) view.findViewById(R.id.tv_title)).setText(R.string.screens_market_title);
		view.findViewById(R.id.tv_return).setVisibility(View.GONE);
		return view;
	}
}
