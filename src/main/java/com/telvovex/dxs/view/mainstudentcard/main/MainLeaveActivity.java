/*
 * Shows the user's leave requests as two sliding tabs, both NoneApproveFragment, the second built
 * through newInstance with an extra argument of 1. The activity keeps a reference to the first tab
 * so onActivityResult can flag it for reload. On first creation that reference is the instance
 * built here; after a recreate it is looked up from the restored TabFragment's child fragment
 * manager. The header's tv_dailishang view is shown as an add icon.
 */
package com.telvovex.dxs.view.mainstudentcard.main;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telvovex.dxs.R;
import com.telvovex.dxs.base.BaseActivity;
import com.telvovex.dxs.custom.EduSohoIconView;
import com.telvovex.dxs.custom.slidingtablayout.BaseSlidingTabLayoutFragment;
import com.telvovex.dxs.custom.slidingtablayout.TabFragment;
import com.telvovex.dxs.view.mainstudentcard.main.leavefragment.NoneApproveFragment;

import java.util.LinkedList;

public class MainLeaveActivity extends BaseActivity {

	private TextView tv_title;
	private EduSohoIconView tv_add;
	// 申请未批准
	private NoneApproveFragment noneApproveFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_attendance);
		initView();
		initListen();
		initTabFragment(savedInstanceState);
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(R.string.leave_approve);
		tv_add = (EduSohoIconView) findViewById(R.id.tv_dailishang);
		tv_add.setText("\ue613");
		tv_add.setTextColor(Color.BLACK);
		tv_add.setVisibility(View.VISIBLE);
	}

	private void initListen() {
		findViewById(R.id.tv_return).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MainLeaveActivity.this.finish();
			}
		});
		tv_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Result code 300 marks the pending tab for reload; after a recreate noneApproveFragment is
		// the restored first page.
		if (resultCode == 300) {
			noneApproveFragment.isRefrash = true;
		}

	}

	private void initTabFragment(Bundle savedInstanceState) {
		if (savedInstanceState == null) {
			TabFragment tabFragment = new TabFragment();

			LinkedList<BaseSlidingTabLayoutFragment> linkedList = new LinkedList<>();

			int indicatorColor = getResources().getColor(R.color.green_drak);
			int dividerColor = Color.TRANSPARENT;

			// Built directly rather than through newInstance so the field holds the exact instance
			// placed in the tabs, the one onActivityResult later marks with isRefrash.
			noneApproveFragment = new NoneApproveFragment();
			noneApproveFragment.setTitle(getResources().getString(
					R.string.none_approve));

			noneApproveFragment.setIndicatorColor(indicatorColor);
			noneApproveFragment.setDividerColor(dividerColor);
			linkedList.add(noneApproveFragment);

			// The second page is the same fragment class made through newInstance with an extra
			// argument of 1, which the first page never receives.
			BaseSlidingTabLayoutFragment newapprovefragment = NoneApproveFragment
					.newInstance(
							getResources().getString(R.string.already_approve),
							indicatorColor, dividerColor, 1);

			linkedList.add(newapprovefragment);

			tabFragment.setFragments(linkedList);

			getSupportFragmentManager().beginTransaction()
					.add(R.id.content_fragment, tabFragment).commit();
		} else {
			// The tag follows the android:switcher:<pager id>:<position> form, so this fetches the
			// page at position 0 of ui_tab_pager from TabFragment's child manager. The restored
			// TabFragment and its pages already exist here because super.onCreate rebuilt them
			// from saved state.
			noneApproveFragment = (NoneApproveFragment) getSupportFragmentManager().findFragmentById(R.id.content_fragment)
					.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.ui_tab_pager + ":0");
		}
	}

}
