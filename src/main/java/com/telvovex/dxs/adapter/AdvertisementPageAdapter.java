package com.telvovex.dxs.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * 首页广告轮播：页数无限，第position页显示views.get(position % size)；
 * views由调用者就地更新后notifyDataSetChanged
 */
public class AdvertisementPageAdapter extends PagerAdapter {

	private List<ImageView> views;

	public AdvertisementPageAdapter(List<ImageView> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.isEmpty() ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView iv = views.get(position % views.size());
		if (iv.getParent() != null) {
			((ViewGroup) iv.getParent()).removeView(iv);
		}
		container.addView(iv);
		return iv;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// 图片少时相邻页共用一个View，只移除已不在列表中的
		if (!views.contains(object)) {
			container.removeView((View) object);
		}
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
