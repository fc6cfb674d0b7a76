/*
 * Shows the phone-number step of registration, with a Next button that stays disabled until the
 * field holds text. onCreateView inflates the layout and runs initView before initListen, because
 * the listeners attach to the views initView looks up; the button then starts disabled. On a click
 * that Tools.isFastClick does not reject, the input is checked for emptiness and against a phone
 * pattern. If it passes, the hosting RegistFragmentActivity advances and the number is copied into
 * the RegistPasswordFragment held at index 1 of its mFragments array.
 */
package com.telvovex.dxs.view.register.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvovex.dxs.R;
import com.telvovex.dxs.custom.MyToast;
import com.telvovex.dxs.util.DensityUtil;
import com.telvovex.dxs.util.Tools;
import com.telvovex.dxs.view.register.RegistFragmentActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegistPhoneFragment extends Fragment {
	private View view; 
	private Button nextBu;
	private EditText tv;
	 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_regist_phone_fragment,null);
		initView();
		initListen();
		setButtonEnable();
		return view;
	}
	/**
	 * Despite the name, this disables Next and gives it the pressed-style background; it runs at
	 * creation and whenever the field becomes empty.
	 */
	private void setButtonEnable() {
		nextBu.setEnabled(false);
		nextBu.setBackgroundResource(R.drawable.login_loginbtn_press);
	}
	/**
	 * Re-enables Next with its normal background; onTextChanged calls it as soon as the field
	 * holds at least one character.
	 */
	private void setButtonAbled() {
		nextBu.setBackgroundResource(R.drawable.button_shape);
		nextBu.setEnabled(true);
	}
	private void initView() {
		//如果版本小于4.4
		if (Build.VERSION.SDK_INT <Build.VERSION_CODES.KITKAT) { 
			//获取到头部 
			RelativeLayout rl_head = (RelativeLayout) view.findViewById(R.id.head);
			//从rl_head中获取到来自他的父类的布局属性
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rl_head.getLayoutParams();
			// On devices older than KitKat, the header height is replaced by the value
			// DensityUtil.dip2px returns for 48.
			lp.height=DensityUtil.dip2px(getActivity(), 48);
			//重新设置布局参数
			rl_head.setLayoutParams(lp); 
			
		}
		nextBu = (Button) view.findViewById(R.id.next_bu);
		tv=(EditText) view.findViewById(R.id.regist_phone_number);
		// Hides the tv_clear header view. The tv_return back view finishes the whole host activity
		// rather than returning to an earlier step.
		view.findViewById(R.id.tv_clear).setVisibility(View.GONE);
		((TextView) view.findViewById(R.id.tv_title)).setText(R.string.shoujihao_hint);
		view.findViewById(R.id.tv_return).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
	}
	private void initListen(){
		nextBu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!Tools.isFastClick()) {
					//phone number
					String mMobiles=tv.getText().toString();
					// Accepts an optional leading +, a run of digits, and at most one more digit
					// group joined by a single hyphen or space. For example "+1 5550100" and
					// "123-456" match, but "12-34-56" (two separators) and "12a" do not.
					Pattern p=Pattern.compile("^\\+?\\d+([- ]?\\d+)?$");
					Matcher m=p.matcher(mMobiles);
					
				// Emptiness is tested first, so an empty field shows the not-null message rather
				// than the format error the pattern would also give.
				if (TextUtils.isEmpty(mMobiles)) {
					MyToast.makeText(new int[]{R.string.notnull});
				}else if(!m.matches()){
					MyToast.makeText(new int[]{R.string.format_error_text});
				}else {
				    ((RegistFragmentActivity) getActivity()).nextFragment();
				    //获取passwordfragment
				    if (((RegistFragmentActivity) getActivity()).mFragments[1] instanceof RegistPasswordFragment) {
				    RegistPasswordFragment mFragment=(RegistPasswordFragment) ((RegistFragmentActivity) getActivity()).mFragments[1];
				    //将手机号码传给passwordfragment
				    mFragment.mPhone=mMobiles;
				    }
				}
				}
				
			}
		});
		

		tv.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Only length decides the button state, so one character is enough to enable Next;
				// the format is checked on click.
				if (s.length() > 0) {
					setButtonAbled();
				} else {
					setButtonEnable();
				}
			}
			

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			public void afterTextChanged(Editable s) {
				
			}
		});
	
	}
   
    @Override
    public void onStart() {
    	super.onStart();
    }
   
}
