/*
 * Shows one leave request, received as the serialized leaveDetail extra, and sends the approver's
 * decision to the server. onCreate reads the extra, binds widgets, fills them, then wires clicks;
 * setView dereferences ld, so getData must run first. Submitting maps the two radio buttons to a
 * status code, and ApproveTask posts it with the remark to askforleave/approve. On a successful
 * reply the activity sets result 700 and finishes, which the list fragment takes as its cue to
 * reload.
 */
package com.telvovex.dxs.view.mainstudentcard.main.approvecenter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telvovex.dxs.R;
import com.telvovex.dxs.application.MyApplication;
import com.telvovex.dxs.base.BaseActivity;
import com.telvovex.dxs.custom.EduSohoIconView;
import com.telvovex.dxs.custom.MyToast;
import com.telvovex.dxs.entity.LeaveDetails;
import com.telvovex.dxs.entity.OrderResult;
import com.telvovex.dxs.util.HttpUtil;
import com.telvovex.dxs.util.NetworkUtil;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class LeaveApproveActivity extends BaseActivity {

	private EduSohoIconView iconView;
	private Button btSubmit;
	private RadioButton rt1, rt2;
	private TextView tv_name;
	private TextView tv_startTime;
	private TextView tv_endTime;
	private TextView tv_approveTime;
	private TextView tv_type;
	private TextView tv_reason;
	private EditText et_remark;
	private LeaveDetails ld;
	private HttpUtil mhttp;
	/**
	 * Decision code sent to the server: 1 for rb1, 2 for rb2; it keeps its last value, initially
	 * 0, when neither is checked.
	 */
	private int status;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_leave_approve);
		getData();
		initView();
		setView();
		setListener();
	}

	private void getData() {
		Intent i = this.getIntent();
		if (i.getExtras() != null) {
			ld = (LeaveDetails) i.getSerializableExtra("leaveDetail");
		}
	}

	private void initView() {

		RelativeLayout head = (RelativeLayout) findViewById(R.id.head);
		TextView headTitle = (TextView) head
				.findViewById(R.id.tv_title);
		headTitle.setText(R.string.leave_approve_list);
		iconView = (EduSohoIconView) head
				.findViewById(R.id.iconfont_user);
		TextView tv_add = (TextView) head
				.findViewById(R.id.tv_add);
		tv_add.setVisibility(View.INVISIBLE);

		rt1 = (RadioButton) findViewById(R.id.rb1);
		rt2 = (RadioButton) findViewById(R.id.rb2);

		et_remark = (EditText) findViewById(R.id.et_text_approve);
		tv_name = (TextView) findViewById(R.id.tv_leave_count);
		tv_approveTime = (TextView) findViewById(R.id.tv_shenqing_shijian);
		tv_startTime = (TextView) findViewById(R.id.tv_kaishi_shijian);
		tv_endTime = (TextView) findViewById(R.id.tv_jiesu_shijian);
		tv_type = (TextView) findViewById(R.id.tv_qingjia_leixing);
		tv_reason = (TextView) findViewById(R.id.tv_qingjia_shiyou);

		btSubmit = (Button) findViewById(R.id.leave_button_tijiao);
	}
	
	private void setView(){
		tv_name.setText(ld.getApplicationName());
		// Keeps the first 16 characters and swaps T for a space, turning yyyy-MM-ddTHH:mm into
		// yyyy-MM-dd HH:mm.
		String str1 = ld.getApplicationTime().substring(0, 16).replace("T", " ");
		tv_approveTime.setText(str1);
		
		String strFormat = ld.getStartTime().substring(0, 16).replace("T", " ");
		tv_startTime.setText(strFormat);
		String strFormat2 = ld.getEndTime().substring(0, 16).replace("T", " ");
		tv_endTime.setText(strFormat2);

		String perLeave = this.getResources().getString(
				R.string.personal_leave);
		String sickLeave = this.getResources().getString(
				R.string.sick_leave);
		// Type 0 is personal leave; every other value is shown as sick leave.
		String s = (ld.getType() == 0 ? perLeave : sickLeave);
		tv_type.setText(s);
		String strReason = ToDBC(ld.getReason());
		tv_reason.setText(strReason);
	}
	private void setListener(){
		iconView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				LeaveApproveActivity.this.finish();
			}
		});

		/* 提交监听 */

		btSubmit.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				// If both buttons are checked, the first branch unchecks rb2 and sets 1, so the
				// second branch is skipped and rb1 wins.
				if (rt1.isChecked()) {
					if (rt2.isChecked()) {
						rt2.setChecked(false);
					}
					status = 1;
				}
				if (rt2.isChecked()) {
					if (rt1.isChecked()) {
						rt1.setChecked(false);
					}
					status = 2;
				}
				String remark = et_remark.getText().toString();

				// 隐藏软键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				// Hides the soft keyboard with the button's window token before the request
				// starts.
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				// A new task per click; the current status is copied into the task's own field.
				new ApproveTask(status, remark).execute();
			}
		});
	}

	/**
	 * Converts full-width characters to half-width: the ideographic space 12288 becomes an ASCII
	 * space, and 65281 to 65374 shift down by 65248 into 33 to 126, so full-width A (65313)
	 * becomes A (65). Expects non-null input.
	 */
	public String ToDBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == 12288) {
				c[i] = (char) 32;
				continue;
			}
			if (c[i] > 65280 && c[i] < 65375)
				c[i] = (char) (c[i] - 65248);
		}
		return new String(c);
	}

	/* 开启后台线程提交数据到服务器 */
	class ApproveTask extends AsyncTask<String, String, Object> {
		/**
		 * Request body, built on the UI thread in onPreExecute from ld, the logged-in account,
		 * status and remark.
		 */
		private JSONObject mObject;
		private int status;
		private String remark;

		public ApproveTask(int status, String remark) {
			this.status = status;
			this.remark = remark;
		}

		@Override
		protected void onPreExecute() {
			NetworkUtil mNetworkUtil = new NetworkUtil();
			mNetworkUtil.checkNetworkState(LeaveApproveActivity.this);
			// Created lazily and shared by later tasks of this activity.
			if (mhttp == null) {
				mhttp = new HttpUtil(MyApplication.context);
			}
			mObject = new JSONObject();
			try {
				mObject.put("leaveId", ld.getLeaveId());
				mObject.put("account", MyApplication.userName);
				mObject.put("status", status);
				mObject.put("remark", remark);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		protected Object doInBackground(String... params) {
			String s = null;
			try {
				 s = mhttp.executeVolley("post",
						"askforleave/approve", mObject);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Null when the request fails or throws, which onPostExecute reports as a network
			// error.
			return s;
		}

		@Override
		protected void onPostExecute(Object result) {
			try {
				if (result == null) {
					MyToast.makeText(LeaveApproveActivity.this
							.getResources().getString(R.string.disconnectnet));
				} else {
					Gson gson=new Gson();
					String str = (String) result;
					// Only a JSON object reply is parsed into OrderResult; any other non-null text
					// produces no message.
					if (str.startsWith("{")) {
						OrderResult approveResult = gson.fromJson(str, OrderResult.class);
						if (approveResult.IsSuccess != true) {
							MyToast.makeText(approveResult.Msg);
						} else {
							MyToast.makeText(R.string.leave_approve_success);
							// 700 makes ApproveCenterFragment.onActivityResult refresh its pending
							// list.
							setResult(700);
							finish();
						}

					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	

}
