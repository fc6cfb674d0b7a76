/*
 * Builds StateListDrawables that switch between two drawables by the pressed or checked state. The
 * result is either set as a view's background or returned to the caller.
 */
package com.telvovex.dxs.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

/** State-list backgrounds built in code. */
public class SelectorDrawableUtil {

	public static void addBackgroundStateDrawable(Context context, View view, int pressedRes, int normalRes) {
		StateListDrawable sld = new StateListDrawable();
		sld.addState(new int[] { android.R.attr.state_pressed }, context.getResources().getDrawable(pressedRes));
		// The empty state set matches every state, and a StateListDrawable uses the first entry
		// that matches. The default must therefore come after the pressed entry, or it would
		// always win.
		sld.addState(new int[] {}, context.getResources().getDrawable(normalRes));
		view.setBackgroundDrawable(sld);
	}

	/**
	 * Loads both resources and delegates, so both variants add their states in the same order.
	 */
	public static Drawable getCheckBackgroundStateDrawable(Context context, int checkedRes, int uncheckedRes) {
		return getCheckBackgroundStateDrawableByShape(context, context.getResources().getDrawable(checkedRes),
				context.getResources().getDrawable(uncheckedRes));
	}

	public static Drawable getCheckBackgroundStateDrawableByShape(Context context, Drawable checked, Drawable unchecked) {
		StateListDrawable sld = new StateListDrawable();
		sld.addState(new int[] { android.R.attr.state_checked }, checked);
		sld.addState(new int[] {}, unchecked);
		return sld;
	}
}
