/*
 * Wraps a map in a frame layout that reports drag gestures: every ACTION_MOVE passing through
 * dispatchTouchEvent calls the listener set by setOnDrawMapListen, and the event then goes on to
 * the children as usual.
 */
package com.telvovex.dxs.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 
 * 用于谷歌地图监听手势滑动
 *
 */
public class GoogleMapFrameLayout extends FrameLayout {
	
	private OnClickListener mListener;

	public GoogleMapFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public GoogleMapFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public GoogleMapFrameLayout(Context context) {
		super(context);
	}
	
	public void setOnDrawMapListen(OnClickListener listener) {
		this.mListener=listener;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Fires on each move event of a gesture, so a single drag can call the listener many
		// times.
		if(ev.getAction()==MotionEvent.ACTION_MOVE){
			mListener.onClick(this);
		}
		return super.dispatchTouchEvent(ev);
	}
}
