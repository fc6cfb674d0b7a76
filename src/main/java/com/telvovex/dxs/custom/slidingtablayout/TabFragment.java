/*
 * Fragment with a row of title tabs above a ViewPager of pages, kept in step both ways: tapping a
 * title sets the pager item, and a page change recolours the titles. Pages come from setFragments
 * or, after recreation, from the child FragmentManager using the count saved in
 * onSaveInstanceState. Activity results for its pages are routed by packing the page index into
 * the request code.
 */
package com.telvovex.dxs.custom.slidingtablayout;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvovex.dxs.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签页：顶部一行标题（选中的标题下方显示指示器颜色），下面是可左右滑动的ViewPager
 */
public class TabFragment extends Fragment {

	private static final String KEY_COUNT = "tab_count";
	/** 请求码低12位是页面自己的请求码，高位是页面序号+1 */
	private static final int PAGE_SHIFT = 12;

	private List<BaseSlidingTabLayoutFragment> fragments;
	private LinearLayout strip;
	private ViewPager pager;

	public void setFragments(List<BaseSlidingTabLayoutFragment> fragments) {
		this.fragments = new ArrayList<BaseSlidingTabLayoutFragment>(fragments);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ui_fragment_tab, container, false);
		strip = (LinearLayout) view.findViewById(R.id.ui_tab_strip);
		pager = (ViewPager) view.findViewById(R.id.ui_tab_pager);
		// A null list means setFragments was not called on this instance, as after recreation;
		// with no saved state the list comes back empty.
		if (fragments == null) {
			restorePages(savedInstanceState == null ? 0 : savedInstanceState.getInt(KEY_COUNT));
		}
		for (int i = 0; i < fragments.size(); i++) {
			final int position = i;
			// A 1dp divider precedes every tab but the first, coloured by the page that follows
			// it.
			if (i > 0) {
				View divider = new View(getActivity());
				divider.setBackgroundColor(fragments.get(i).getDividerColor());
				strip.addView(divider, new LinearLayout.LayoutParams(dp(1), ViewGroup.LayoutParams.MATCH_PARENT));
			}
			TextView tab = new TextView(getActivity());
			tab.setText(fragments.get(i).getTitle());
			tab.setGravity(Gravity.CENTER);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(position);
				}
			});
			// Zero width with weight 1 shares the strip equally among tabs.
			strip.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		}
		pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return fragments.get(position);
			}

			@Override
			public int getCount() {
				return fragments.size();
			}
		});
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		selectTab(pager.getCurrentItem());
		return view;
	}

	/** 重建时从子FragmentManager找回FragmentPagerAdapter已创建的页 */
	private void restorePages(int count) {
		fragments = new ArrayList<BaseSlidingTabLayoutFragment>();
		for (int i = 0; i < count; i++) {
			// The tag follows FragmentPagerAdapter's naming when item ids equal positions; a page
			// not found is skipped, so the list can be shorter than the saved count.
			Fragment f = getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.ui_tab_pager + ":" + i);
			if (f instanceof BaseSlidingTabLayoutFragment) {
				fragments.add((BaseSlidingTabLayoutFragment) f);
			}
		}
	}

	private void selectTab(int position) {
		int page = 0;
		// Dividers sit between the TextViews, so page counts only tabs: children tab, divider,
		// tab, divider, tab map to pages 0, 1 and 2.
		for (int i = 0; i < strip.getChildCount(); i++) {
			if (!(strip.getChildAt(i) instanceof TextView)) {
				continue;
			}
			TextView tab = (TextView) strip.getChildAt(i);
			int color = fragments.get(page).getIndicatorColor();
			boolean selected = page == position;
			tab.setTextColor(selected ? color : Color.DKGRAY);
			// 选中的标题下方画一条指示器颜色的线
			tab.setBackground(selected ? new IndicatorDrawable(color, dp(3)) : null);
			page++;
		}
	}

	private int dp(int v) {
		// At density 2.75, dp(3) is 8.25 + 0.5 = 8.75, truncated to 8.
		return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(KEY_COUNT, fragments == null ? 0 : fragments.size());
	}

	void startActivityForPage(BaseSlidingTabLayoutFragment page, Intent intent, int requestCode) {
		int index = fragments == null ? -1 : fragments.indexOf(page);
		// The page must be in the list and its own code within 0 to 4095, else an
		// IllegalArgumentException is thrown.
		if (index < 0 || requestCode < 0 || requestCode >= 1 << PAGE_SHIFT) {
			throw new IllegalArgumentException("Page or request code out of range: " + requestCode);
		}
		// E.g. page index 2 with code 5 sends (3 << 12) | 5 = 12293.
		startActivityForResult(intent, ((index + 1) << PAGE_SHIFT) | requestCode);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 12293 decodes to index 3 - 1 = 2 and code 12293 & 4095 = 5; codes below 4096 give index
		// -1 and are not forwarded.
		int index = (requestCode >> PAGE_SHIFT) - 1;
		if (fragments != null && index >= 0 && index < fragments.size()) {
			fragments.get(index).onActivityResult(requestCode & ((1 << PAGE_SHIFT) - 1), resultCode, data);
		}
	}

	/** 底部一条色块 */
	private static class IndicatorDrawable extends Drawable {
		private final Paint paint = new Paint();
		private final int height;

		IndicatorDrawable(int color, int height) {
			paint.setColor(color);
			this.height = height;
		}

		@Override
		public void draw(Canvas canvas) {
			Rect b = getBounds();
			// Only a band of the given height along the bottom is filled; the rest of the tab
			// stays transparent.
			canvas.drawRect(b.left, b.bottom - height, b.right, b.bottom, paint);
		}

		@Override
		public void setAlpha(int alpha) {
			paint.setAlpha(alpha);
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
			paint.setColorFilter(cf);
		}

		@Override
		public int getOpacity() {
			return PixelFormat.TRANSLUCENT;
		}
	}
}
