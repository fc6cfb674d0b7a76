/*
 * Guide pager, shown automatically on first run and opened again on request from elsewhere.
 * Opening it clears the first-run flag right away, so it will not appear automatically again even
 * if it is left early. Three pages are inflated up front and served by an inline adapter. The
 * enter/back button is shown only on the last page and simply finishes the activity.
 */
package com.telvovex.dxs.view.welcome;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvovex.dxs.R;
import com.telvovex.dxs.base.BaseActivity;
import com.telvovex.dxs.util.SPUtils;
import com.telvovex.dxs.util.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页：首次运行显示一次（写 IS_RUN_YIN_DAO_PAGE=false）；showDiffer=true 时（版本说明、帮助）另显示版本说明文字。
 */
public class GuideActivity extends BaseActivity {

	/**
	 * These are parallel arrays; the loop walks IMAGES, so TEXTS needs at least as many entries.
	 */
	private static final int[] IMAGES = { R.drawable.guide_page_1, R.drawable.guide_page_2, R.drawable.guide_page_3 };
	private static final int[] TEXTS = { R.string.screens_guide_page1, R.string.screens_guide_page2, R.string.screens_guide_page3 };

	private ViewPager vp_guide;
	private Button btn_guide_enter;
	private List<View> pages = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		// 打开过一次即不再自动显示
		SPUtils.putBoolean(this, "IS_RUN_YIN_DAO_PAGE", false);
		boolean showDiffer = getIntent().getBooleanExtra("showDiffer", false);

		vp_guide = (ViewPager) findViewById(R.id.vp_guide);
		btn_guide_enter = (Button) findViewById(R.id.btn_guide_enter);
		// With showDiffer, version notes are shown and the button reads "back", but the pages are
		// the same.
		if (showDiffer) {
			TextView notes = (TextView) findViewById(R.id.tv_guide_notes);
			notes.setText(getString(R.string.screens_version_notes, Tools.getCurrentVersion(this)));
			notes.setVisibility(View.VISIBLE);
			btn_guide_enter.setText(R.string.screens_back);
		}
		for (int i = 0; i < IMAGES.length; i++) {
			View page = View.inflate(this, R.layout.item_guide_page, null);
			((ImageView) page.findViewById(R.id.iv_guide_page)).setImageResource(IMAGES[i]);
			((TextView) page.findViewById(R.id.tv_guide_page)).setText(TEXTS[i]);
			pages.add(page);
		}
		// Each page view is its own key, so isViewFromObject is an identity check.
		vp_guide.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// The pre-inflated view is re-added each time, so it must have been removed by
				// destroyItem first.
				container.addView(pages.get(position));
				return pages.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		vp_guide.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// This changes only on page changes, so before any swipe the button keeps the
				// visibility set in the layout.
				btn_guide_enter.setVisibility(position == pages.size() - 1 ? View.VISIBLE : View.GONE);
			}
		});
		btn_guide_enter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
