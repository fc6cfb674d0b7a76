package com.telvovex.dxs.util.scanner.view;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 侧滑菜单：第一个子View是菜单，第二个是主界面；主界面向右拖动露出菜单
 */
public class DragLayout extends FrameLayout {

	public enum Status {
		Drag, Open, Close
	}

	private final ViewDragHelper dragHelper;
	/** 主界面最大右移距离（宽度的60%） */
	private int range;
	private int mainLeft;

	public DragLayout(Context context) {
		this(context, null);
	}

	public DragLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		dragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
			@Override
			public boolean tryCaptureView(View child, int pointerId) {
				return child == getMain();
			}

			@Override
			public int clampViewPositionHorizontal(View child, int left, int dx) {
				return Math.max(0, Math.min(left, range));
			}

			@Override
			public int getViewHorizontalDragRange(View child) {
				return range;
			}

			@Override
			public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
				mainLeft = left;
			}

			@Override
			public void onViewReleased(View child, float xvel, float yvel) {
				boolean open = xvel > 0 || (xvel == 0 && child.getLeft() > range / 2);
				dragHelper.settleCapturedViewAt(open ? range : 0, 0);
				ViewCompat.postInvalidateOnAnimation(DragLayout.this);
			}
		});
	}

	private View getMain() {
		return getChildAt(getChildCount() - 1);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		range = (int) (w * 0.6f);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// 重新布局时保持主界面的位置
		if (getChildCount() >= 2) {
			getMain().offsetLeftAndRight(mainLeft - getMain().getLeft());
		}
	}

	public Status getStatus() {
		int left = getChildCount() < 2 ? 0 : getMain().getLeft();
		return left == 0 ? Status.Close : left == range ? Status.Open : Status.Drag;
	}

	public void close() {
		if (getChildCount() >= 2 && dragHelper.smoothSlideViewTo(getMain(), 0, 0)) {
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}

	@Override
	public void computeScroll() {
		if (dragHelper.continueSettling(true)) {
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return dragHelper.shouldInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		dragHelper.processTouchEvent(event);
		return true;
	}
}
