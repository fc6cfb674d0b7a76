/*
 * Shows the "more" page with a new random background color each time its view is created. It adds
 * its title TextView to the shared MyApplication.tvList and gives the header a dark gray
 * background with a black title. Below KitKat the header is fixed at 48dp high.
 */
package com.telvovex.dxs.view.mainstudentcard.more;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvovex.dxs.R;
import com.telvovex.dxs.application.MyApplication;
import com.telvovex.dxs.custom.LoadingDialog;
import com.telvovex.dxs.util.DensityUtil;
import com.telvovex.dxs.util.HttpUtil;
import com.telvovex.dxs.util.NetworkUtil;

import java.util.Random;

public class MainMoreFragment extends Fragment {
	private HttpUtil http;
	private View view;
	private TextView tv_title;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = View.inflate(getActivity(), R.layout.fragment_more, null);
		// Three separate Random instances each give a channel value from 0 to 255.
		view.setBackgroundColor(
				Color.rgb(new Random().nextInt(256), new Random().nextInt(256), new Random().nextInt(256)));
		initView();
		initListen();
		initData();
		return view;
	}

	/**
	 * 初始化页面
	 */
	private void initView() {
		try {
			// The header is resized only on versions before KitKat. Any exception from the lookup
			// or resize is printed and skipped, so the title setup still runs.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				View head = view.findViewById(R.id.head);
				ViewGroup.LayoutParams lp = head.getLayoutParams();
				lp.height = DensityUtil.dip2px(getActivity(), 48);
				head.setLayoutParams(lp);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		// A TextView is added each time the view is created, so a recreated fragment adds another
		// entry.
		MyApplication.tvList.add(tv_title);

		// 设置标题栏背景和文字颜色
		view.findViewById(R.id.head).setBackgroundResource(R.color.main_dark_gray);
		tv_title.setTextColor(Color.BLACK);
	}

	/**
	 * 初始化监听事件
	 */
	private void initListen() {

	}

	/**
	 * 初始化数据
	 */
	private void initData() {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// http is assigned only in MyAsyncTask.onPreExecute, so it is null unless such a task was
		// started.
		if (http != null) {
			http.cancleHttpRequest();
		}
	}

	/**
	 * onPreExecute checks the network and creates the shared HttpUtil; doInBackground returns null
	 * and onPostExecute does nothing with it.
	 */
	private class MyAsyncTask extends AsyncTask<String, String, String> {

		private LoadingDialog mDialog;

		@Override
		protected void onPreExecute() {
			NetworkUtil mNetworkUtil = new NetworkUtil();
			mNetworkUtil.checkNetworkState(getActivity());

			if (http == null) {
				http = new HttpUtil(MyApplication.context);
			}
		}

		@Override
		protected String doInBackground(String... params) {
			return null;
		}

		@Override
		protected void onPostExecute(String result) {

		}

	}

}
