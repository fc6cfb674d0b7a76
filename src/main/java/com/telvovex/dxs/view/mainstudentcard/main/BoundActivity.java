/*
 * Hosts RegistTwoDimensionCodeFragment in the activity_location layout, with that layout's
 * sport-shoe header hidden. onCreate sets the layout, then finds and hides the header, then adds
 * the fragment into R.id.content under the tag fragment2.
 */
package com.telvovex.dxs.view.mainstudentcard.main;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.telvovex.dxs.R;
import com.telvovex.dxs.base.BaseActivity;
import com.telvovex.dxs.view.mainsportshoe.head.HeadRelativeLayoutForSportShoe;
import com.telvovex.dxs.view.register.fragment.RegistTwoDimensionCodeFragment;

public class BoundActivity extends BaseActivity {
	private HeadRelativeLayoutForSportShoe head;
	private TextView tv_title;
	private View view_head;
	public RegistTwoDimensionCodeFragment registTwoDimensionCodeFragment;
	private FragmentManager fragmentManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location);
		initView();
		initListener();
		initFragment();
	}

	private void initView() {
		// The view with id head in activity_location must be a HeadRelativeLayoutForSportShoe, or
		// this cast fails at runtime.
		head = (HeadRelativeLayoutForSportShoe) findViewById(R.id.head);
		head.setVisibility(View.GONE);
	}

	private void initListener() {

	}

	/**
	 * Runs on every onCreate; after a recreate the restored "fragment2" is kept, not added again.
	 */
	private void initFragment() {
		registTwoDimensionCodeFragment = (RegistTwoDimensionCodeFragment) getSupportFragmentManager().findFragmentByTag("fragment2");
		if (registTwoDimensionCodeFragment != null) return;
		registTwoDimensionCodeFragment = new RegistTwoDimensionCodeFragment();
		fragmentManager = getSupportFragmentManager();
		// fragmentManager is assigned only on this first-add path; after a restore it stays null.
		FragmentTransaction transaction = fragmentManager
				.beginTransaction();
		transaction
				.add(R.id.content, registTwoDimensionCodeFragment, "fragment2");
		transaction.show(registTwoDimensionCodeFragment);
		// commit is asynchronous, so the fragment is attached on a later main-thread pass rather
		// than by the time onCreate returns.
		transaction.commit();
	}
}
