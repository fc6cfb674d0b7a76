/*
 * Hosts the three registration steps in one container and moves forward by replacing the current
 * fragment with the next one in a fixed array. The steps pass data to each other by casting the
 * activity and writing public fields on fragments taken from that array.
 */
package com.telvovex.dxs.view.register;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.telvovex.dxs.R;
import com.telvovex.dxs.base.BaseActivity;
import com.telvovex.dxs.view.register.fragment.RegistPasswordFragment;
import com.telvovex.dxs.view.register.fragment.RegistPhoneFragment;
import com.telvovex.dxs.view.register.fragment.RegistTwoDimensionCodeFragment;

/**
 * 注册：手机号 → 验证码和密码 → 绑定设备，三步依次显示在同一个容器里。
 */
public class RegistFragmentActivity extends BaseActivity {

	/**
	 * The instances are created once per activity, and other steps read them by index (index 2 is
	 * the device-binding step), so the order of the array must not change.
	 */
	public Fragment[] mFragments = { new RegistPhoneFragment(), new RegistPasswordFragment(),
			new RegistTwoDimensionCodeFragment() };
	private int mIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist_fragment);
		// On re-creation the fragment manager restores the shown fragment itself, so adding the
		// first step again would stack a duplicate.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.content, mFragments[0]).commit();
		}
	}

	/**
	 * 显示下一步。commit 是异步的，调用者随后才给下一步的字段赋值（如 mPhone），下一步在 onStart 时再读取。
	 */
	public void nextFragment() {
		// On the last step this returns without doing anything, so extra calls are harmless.
		if (mIndex + 1 >= mFragments.length) {
			return;
		}
		mIndex++;
		getSupportFragmentManager().beginTransaction().replace(R.id.content, mFragments[mIndex]).commit();
	}
}
