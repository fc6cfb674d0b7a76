package com.telvovex.dxs.custom.slidingtablayout;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * TabFragment中一页的基类：标题、指示器颜色、分隔线颜色保存在arguments中，重建后仍在
 */
public class BaseSlidingTabLayoutFragment extends Fragment {

	private static final String KEY_TITLE = "tab_title";
	private static final String KEY_INDICATOR = "tab_indicator_color";
	private static final String KEY_DIVIDER = "tab_divider_color";

	public void setTitle(String title) {
		args().putString(KEY_TITLE, title);
	}

	public String getTitle() {
		// Unset values read as an empty title and color 0, whether or not arguments exist.
		return getArguments() == null ? "" : getArguments().getString(KEY_TITLE, "");
	}

	public void setIndicatorColor(int color) {
		args().putInt(KEY_INDICATOR, color);
	}

	public int getIndicatorColor() {
		return getArguments() == null ? 0 : getArguments().getInt(KEY_INDICATOR);
	}

	public void setDividerColor(int color) {
		args().putInt(KEY_DIVIDER, color);
	}

	public int getDividerColor() {
		return getArguments() == null ? 0 : getArguments().getInt(KEY_DIVIDER);
	}

	/**
	 * Creates the arguments on first use, so the values are kept and restored along with the
	 * fragment.
	 */
	private Bundle args() {
		if (getArguments() == null) {
			setArguments(new Bundle());
		}
		return getArguments();
	}

	/**
	 * support-v4 23.0.1 delivers a child fragment's result by the child's index among the activity's
	 * own fragments, so inside a TabFragment the request goes through the TabFragment, which hands
	 * the result back to this page.
	 */
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		// Pages outside a TabFragment start the activity directly and get the result the normal
		// way.
		if (getParentFragment() instanceof TabFragment) {
			((TabFragment) getParentFragment()).startActivityForPage(this, intent, requestCode);
		} else {
			super.startActivityForResult(intent, requestCode);
		}
	}
}
