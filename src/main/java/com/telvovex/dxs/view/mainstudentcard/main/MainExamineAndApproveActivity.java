/*
 * Shows the leave-approval list as two sliding tabs, pending and already approved, inside a
 * TabFragment. onCreate sets the layout, titles the header and hides its clear button, makes
 * return finish the activity, then builds the tabs. Both tab fragments share one indicator color
 * and a transparent divider.
 */
package com.telvovex.dxs.view.mainstudentcard.main;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telvovex.dxs.R;
import com.telvovex.dxs.base.BaseActivity;
import com.telvovex.dxs.custom.slidingtablayout.BaseSlidingTabLayoutFragment;
import com.telvovex.dxs.custom.slidingtablayout.TabFragment;
import com.telvovex.dxs.view.mainstudentcard.main.approvecenter.ApproveAlreadyCenterFragment;
import com.telvovex.dxs.view.mainstudentcard.main.approvecenter.ApproveCenterFragment;

import java.util.LinkedList;

public class MainExamineAndApproveActivity extends BaseActivity {

	private TextView tv_title;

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
		tv_title.setText(R.string.leave_approve_list);
		// The header's clear button gets no listener on this screen, so it is hidden.
		findViewById(R.id.tv_clear).setVisibility(View.GONE);
	}

	private void initListen() {
		findViewById(R.id.tv_return).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MainExamineAndApproveActivity.this.finish();
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// No result code is handled here; passing to super lets fragments that started an activity
		// from this screen receive their results.
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void initTabFragment(Bundle savedInstanceState) {
		// On a recreate the fragment manager restores TabFragment and its pages itself, so adding
		// again would stack a second TabFragment in content_fragment.
		if (savedInstanceState == null) {
			TabFragment tabFragment = new TabFragment();

			LinkedList<BaseSlidingTabLayoutFragment> linkedList = new LinkedList<>();

			int indicatorColor = getResources().getColor(R.color.green_drak);
			int dividerColor = Color.TRANSPARENT;
			BaseSlidingTabLayoutFragment foundFragment = ApproveCenterFragment
					.newInstance(getResources().getString(
							R.string.none_approve), indicatorColor,
							dividerColor);

			linkedList.add(foundFragment);

			BaseSlidingTabLayoutFragment newapprovefragment = ApproveAlreadyCenterFragment
					.newInstance(getResources().getString(
							R.string.already_approve), indicatorColor,
							dividerColor);

			linkedList.add(newapprovefragment);

			// Tab order follows list order: pending first, approved second.
			tabFragment.setFragments(linkedList);

			getSupportFragmentManager().beginTransaction()
					.add(R.id.content_fragment, tabFragment).commit();
		}
	}

}
