package com.telvovex.dxs.custom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telvovex.dxs.adapter.AdvertisementPageAdapter;

import java.util.ArrayList;

/**
 * 自动轮播的广告图：ViewPager + 底部圆点，图片由调用者在displayImage中加载
 */
public class ImageCycleView extends FrameLayout {

	public interface ImageCycleViewListener {
		void onImageClick(int position, View imageView);

		void displayImage(String imageURL, ImageView imageView);
	}

	private static final long DELAY = 3000;

	private final ViewPager pager;
	private final LinearLayout dots;
	private final ArrayList<ImageView> images = new ArrayList<ImageView>();
	private final Runnable next = new Runnable() {
		@Override
		public void run() {
			if (images.size() > 1) {
				pager.setCurrentItem(pager.getCurrentItem() + 1);
			}
			postDelayed(this, DELAY);
		}
	};

	public ImageCycleView(Context context) {
		this(context, null);
	}

	public ImageCycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		pager = new ViewPager(context);
		addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		dots = new LinearLayout(context);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		lp.bottomMargin = dp(8);
		addView(dots, lp);
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectDot(position % Math.max(1, images.size()));
			}
		});
	}

	public void setImageResources(ArrayList<String> urls, final ImageCycleViewListener listener) {
		images.clear();
		dots.removeAllViews();
		for (int i = 0; i < urls.size(); i++) {
			final int position = i;
			ImageView iv = new ImageView(getContext());
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			iv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onImageClick(position, v);
				}
			});
			listener.displayImage(urls.get(i), iv);
			images.add(iv);
			View dot = new View(getContext());
			LinearLayout.LayoutParams dlp = new LinearLayout.LayoutParams(dp(7), dp(7));
			dlp.setMargins(dp(3), 0, dp(3), 0);
			dots.addView(dot, dlp);
		}
		pager.setAdapter(new AdvertisementPageAdapter(images));
		// 从中间开始，两个方向都能滑动
		int start = images.size() <= 1 ? 0 : Integer.MAX_VALUE / 2 - (Integer.MAX_VALUE / 2) % images.size();
		pager.setCurrentItem(start);
		selectDot(0);
		removeCallbacks(next);
		postDelayed(next, DELAY);
	}

	private void selectDot(int index) {
		for (int i = 0; i < dots.getChildCount(); i++) {
			GradientDrawable d = new GradientDrawable();
			d.setShape(GradientDrawable.OVAL);
			d.setColor(i == index ? Color.WHITE : Color.argb(128, 255, 255, 255));
			dots.getChildAt(i).setBackground(d);
		}
	}

	private int dp(int v) {
		return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (!images.isEmpty()) {
			removeCallbacks(next);
			postDelayed(next, DELAY);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(next);
		super.onDetachedFromWindow();
	}
}
