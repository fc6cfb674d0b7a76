/*
 * Builds and at once shows a tip dialog from dialog_custom, with a message, a title, an optional
 * confirm button and a checkbox whose state is saved as a boolean under the caller's key. Each
 * constructor stores its values and then calls initBuilder, which reads them, so those fields must
 * be assigned before that call. The dialog lives in a static field, so CanleDialog cancels
 * whichever one was built last.
 */
package com.telvovex.dxs.custom;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvovex.dxs.R;
import com.telvovex.dxs.util.SPUtils;

public class BindingCustomDialog {
	private TextView btComfirm;
	private AlertDialog.Builder mBuilder;
	private View mView;
	private Activity mContext;
	/**
	 * Shared by all instances, so each new dialog replaces the previous reference.
	 */
	private static AlertDialog dialog;
	private android.view.View.OnClickListener cancelListener;
	private android.view.View.OnClickListener okListener;
	private TextView mindText;
	private String mindtext;
	private CheckBox mCheckBox;
	private String mark;
	private String title;
	private TextView dialog_text;
	private boolean isVisible;
	private RelativeLayout rl_tips;

	public BindingCustomDialog(Activity context, android.view.View.OnClickListener okListener,String mindtext,String mark) {
		mContext = context;
		this.mindtext = mindtext;
		this.mark = mark;
		initBuilder(okListener,"温馨提示");		
	}
	
	public BindingCustomDialog(Activity context, android.view.View.OnClickListener okListener,String mindtext,String mark,String title) {
		mContext = context;
		this.mindtext = mindtext;
		this.mark = mark;
		this.title = title;
		initBuilder(okListener,title);		
	}
	
	public BindingCustomDialog(Activity context, android.view.View.OnClickListener okListener,String mindtext,String mark,boolean isVisible) {
		mContext = context;
		this.mindtext = mindtext;
		this.mark = mark;
		this.isVisible  = isVisible;
		initBuilder(okListener,"温馨提示");		
	}

	private void initBuilder(android.view.View.OnClickListener okListener,String dialogTitle) {
		mView = View.inflate(mContext, R.layout.dialog_custom, null);
		rl_tips = (RelativeLayout) mView.findViewById(R.id.rl_tips);
		mCheckBox = (CheckBox) mView.findViewById(R.id.device_checkbox);
		btComfirm = (TextView) mView.findViewById(R.id.ok_btn);
		mindText = (TextView) mView.findViewById(R.id.mind_text);
		dialog_text = (TextView) mView.findViewById(R.id.dialog_text);
		mindText.setText(mindtext);
		dialog_text.setText(dialogTitle);
		mBuilder = new AlertDialog.Builder(mContext,AlertDialog.THEME_HOLO_LIGHT);
		mBuilder.setView(mView);
		dialog = mBuilder.create();
		// Only the third constructor can set isVisible; passing true there hides the rl_tips row,
		// and the other constructors leave it shown.
		if(isVisible){
			rl_tips.setVisibility(View.GONE);
		}
		// The confirm listener is attached as is and does not close the dialog by itself. With no
		// listener, both the button and the checkbox are hidden, leaving a message-only dialog.
		if (okListener != null) {
			btComfirm.setOnClickListener(okListener);
		}else{
			btComfirm.setVisibility(View.GONE);
			mCheckBox.setVisibility(View.GONE);
		}
		mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// The saved flag is the inverse of the checkbox: ticking it stores false
						// under mark, and unticking it stores true.
						if (isChecked) {
							SPUtils.putBoolean(mContext, mark, false);
						} else {
							SPUtils.putBoolean(mContext, mark, true);
						}

					}
				});

		dialog.show();
	}
	
	/**
	 * Acts on the static dialog, so it cancels the one most recently built by any instance.
	 */
	public static void CanleDialog(){
		dialog.cancel();
	}
}
