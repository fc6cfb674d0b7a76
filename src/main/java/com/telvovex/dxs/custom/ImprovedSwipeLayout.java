package com.telvovex.dxs.custom;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 下拉刷新控件：横向滑动（如广告轮播）不触发下拉刷新
 */
public class ImprovedSwipeLayout extends SwipeRefreshLayout {

	private final int touchSlop;
	private float downX, downY;
	private boolean horizontal;

	public ImprovedSwipeLayout(Context context) {
		this(context, null);
	}

	public ImprovedSwipeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			horizontal = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - downX);
			if (horizontal || (dx > touchSlop && dx > Math.abs(ev.getY() - downY))) {
				horizontal = true;
				return false;
			}
			break;
		default:
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
