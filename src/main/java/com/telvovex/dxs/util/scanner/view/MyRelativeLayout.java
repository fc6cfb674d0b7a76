/*
 * A RelativeLayout that takes over touch input while the linked DragLayout is not closed, and
 * otherwise acts as a plain RelativeLayout. setDragLayout has to be called before the first touch,
 * because every touch method reads dragLayout without a null check. A press that starts right of a
 * quarter of the display width also asks the parent not to intercept that gesture.
 */
package com.telvovex.dxs.util.scanner.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.RelativeLayout;

public class MyRelativeLayout extends RelativeLayout {
	private DragLayout dragLayout;

	public MyRelativeLayout(Context context) {
		super(context);
	}
   
	public MyRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setDragLayout(DragLayout dragLayout) {
		this.dragLayout = dragLayout;
	}

	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Returning true while the drag layout is open or partly open sends each event to this
		// view's own onTouchEvent, so children get none.
		return dragLayout.getStatus() != DragLayout.Status.Close ? true : super
				.onInterceptTouchEvent(event);
	}

	public boolean onTouchEvent(MotionEvent event) {
		boolean doNothing = true;
		// Down and move events are consumed here by returning true, so the gesture keeps arriving
		// and only ACTION_UP closes the drag layout.
		if (dragLayout.getStatus() != DragLayout.Status.Close) {
			if (event.getAction() == MotionEvent.ACTION_UP)
				dragLayout.close();
		} else {
			doNothing = super.onTouchEvent(event);
		}
		return doNothing;
	}

	/**
	 * Holds the X of the latest ACTION_DOWN, so later events of the same gesture are judged by
	 * where it began.
	 */
	float touchDownX;
	/**
	 * 按下位置在屏幕宽度四分之一以右时，请求父布局不要拦截触摸事件。
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {
		WindowManager wm = (WindowManager) getContext()
				.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			touchDownX = ev.getX();
		}
		// Integer division: with a width of 1080 the threshold is 270, so a press at x=300
		// requests no interception on each event of that gesture.
		if (touchDownX > width / 4) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return super.dispatchTouchEvent(ev);
	}
}
