/*
 * Hosts one fragment whose title and class name come from the launching intent. The title is shown
 * in the header. The fragment is built by reflection and added into R.id.content under a fixed
 * tag.
 */
package com.telvovex.dxs.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.TextView;

import com.telvovex.dxs.R;
import com.telvovex.dxs.base.BaseActivity;

public class FragmentContentActivity extends BaseActivity {

	public static final String TITLE = "title";
	public static final String CLASS_NAME = "className";
	private TextView tv_title;
	private String mTitle;
	private String mClassName;
	private FragmentManager fragmentManager;
	public Fragment mFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_content);

		Intent mIntent = getIntent();
		mTitle = mIntent.getStringExtra(TITLE);
		mClassName = mIntent.getStringExtra(CLASS_NAME);

		initView();
		initListen();
		// Reflection failures are only printed, and the content area is then left empty.
		try {
			initFragment();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(mTitle);

	}

	private void initListen() {}

	private void initFragment() throws ClassNotFoundException, InstantiationException, IllegalAccessException {
		// A recreated activity already has its fragment back from the fragment manager.
		mFragment = getSupportFragmentManager().findFragmentByTag("fragment2");
		if (mFragment != null)
			return;
		// mClassName must be the fully qualified name of a Fragment subclass that has a public
		// no-argument constructor.
		Class<?> mClazz = Class.forName(mClassName);
		mFragment = (Fragment) mClazz.newInstance();
		fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// This tag matches the lookup above, which lets a recreated activity reuse its restored
		// fragment instead of adding a second one.
		transaction.add(R.id.content, mFragment, "fragment2");
		transaction.show(mFragment);
		// commit is asynchronous, so the fragment attaches after onCreate has returned.
		transaction.commit();
	}

}
