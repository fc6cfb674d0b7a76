/*
 * Shows one leave request, received as the serializable leaveDetail extra, and lets the user
 * cancel or withdraw it. onCreate must call getData before setView, because setView reads ld, and
 * initView before setView and setListener, because they use the views it looks up. setView fills
 * the fields, reveals the approval rows only when the server supplied them, and picks the button
 * label from the status and the start time. The button runs BackOutAsyncTask, which posts the
 * leave id and login credentials to the delete endpoint and, on success, returns result code 400
 * and closes.
 */
package com.telvovex.dxs.view.mainstudentcard.main.leavefragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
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
import com.telvovex.dxs.util.Md5Utils;
import com.telvovex.dxs.util.NetworkUtil;

import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请假详细显示
 * 
 * 
 */
public class LeaveDetailActivity extends BaseActivity {

	private TextView tv_name;
	private TextView tv_startTime;
	private TextView tv_endTime;
	private TextView tv_approveTime;
	private TextView tv_reason;
	private TextView tv_type;
	private TextView tv_approve_time;
	private TextView tv_approve_name;
	private TextView tv_approve_remark;
	private TextView tv_leave_result;
	private LinearLayout linear1;
	private LinearLayout linear2;
	private LinearLayout linear3;
	private View v1;
	private View v2;
	private View v4;
	private LeaveDetails ld;
	private EduSohoIconView iconView;
	private Button backout;
	private HttpUtil mhttp;
	/**
	 * Only the value approve, passed as the approve extra, changes behaviour: it hides the button.
	 */
	private String isApproved = "act";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_leave_detail);
		getData();
		initView();
		setView();
		setListener();

	}

	private void getData() {
		Intent i = getIntent();
		if (i.getExtras() != null) {
			ld = (LeaveDetails) i.getSerializableExtra("leaveDetail");
			if (i.getStringExtra("approve") != null) {
				isApproved = i.getStringExtra("approve");
			}
		}

	}

	private void initView() {
		RelativeLayout head = (RelativeLayout) findViewById(R.id.head);
		((TextView) head.findViewById(R.id.tv_title))
		.setText(R.string.leave_detail);
		iconView = (EduSohoIconView) head.findViewById(R.id.iconfont_user);
		((TextView) head.findViewById(R.id.tv_add)).setVisibility(View.INVISIBLE);
		tv_name = (TextView) findViewById(R.id.leave_name_detail);
		tv_startTime = (TextView) findViewById(R.id.leave_start_time);
		tv_endTime = (TextView) findViewById(R.id.leave_end_time);
		tv_approveTime = (TextView) findViewById(R.id.leave_approve_time);
		tv_reason = (TextView) findViewById(R.id.leave_shiyou);
		tv_type = (TextView) findViewById(R.id.leave_type);
		tv_approve_time = (TextView) findViewById(R.id.approve_time);
		tv_approve_name = (TextView) findViewById(R.id.approve_name);
		tv_approve_remark = (TextView) findViewById(R.id.approve_remark);
		tv_leave_result = (TextView) findViewById(R.id.leave_shenqing_result);
		backout = (Button) findViewById(R.id.leave_button_chehui);
		linear1 = (LinearLayout) findViewById(R.id.ll_shenpishijian);
		linear2 = (LinearLayout) findViewById(R.id.ll_approvename);
		linear3 = (LinearLayout) findViewById(R.id.ll_beizhu);
		v1 = findViewById(R.id.view_app1);
		v2 = findViewById(R.id.view_app2);
		v4 = findViewById(R.id.view_app4);
	}

	private void setView() {
		tv_name.setText(ld.getApplicationName());
		// Timestamps arrive as yyyy-MM-ddTHH:mm followed by more; the first 16 characters with T
		// replaced give yyyy-MM-dd HH:mm, the same pattern that is parsed further down.
		String str1 = ld.getApplicationTime().substring(0, 16)
				.replace("T", " ");
		tv_approveTime.setText(str1);
		String strFormat = ld.getStartTime().substring(0, 16)
				.replace("T", " ");
		tv_startTime.setText(strFormat);
		String strFormat2 = ld.getEndTime().substring(0, 16)
				.replace("T", " ");
		tv_endTime.setText(strFormat2);
		String perLeave = getResources().getString(R.string.personal_leave);
		String sickLeave = getResources().getString(R.string.sick_leave);
		// Type 0 shows as personal leave and every other value as sick leave.
		String ty = (ld.getType() == 0) ? (perLeave) : (sickLeave);
		tv_type.setText(ty);
		String strReason = ToDBC(ld.getReason());
		tv_reason.setText(strReason);
		// Status 0 shows no result line; status 1 shows passed, and any other nonzero value shows
		// not passed.
		if (ld.getStatus() != 0) {
			v4.setVisibility(View.VISIBLE);
			tv_leave_result.setText((ld.getStatus() == 1) ? R.string.approve_pass : R.string.approve_no_pass);
		}
		String ss = ld.getApproverTime();
		// An approver time beginning with 0001 leaves the approval-time row and its divider
		// hidden.
		if (!ss.startsWith("0001")) {
			String strFormat3 = ss.substring(0, 16).replace("T", " ");
			tv_approve_time.setText(strFormat3);
			linear1.setVisibility(View.VISIBLE);
			v1.setVisibility(View.VISIBLE);
		}

		// The literal string null from the server keeps the approver and remark rows hidden.
		if (!ld.getApproverName().equals("null")) {
			tv_approve_name.setText(ld.getApproverName());
			linear2.setVisibility(View.VISIBLE);
			v2.setVisibility(View.VISIBLE);
		}
		if (!ld.getRemark().equals("null")) {
			tv_approve_remark.setText(ld.getRemark());
			linear3.setVisibility(View.VISIBLE);
		}
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm");
		// Status 0 always gets the button with the cancel label; any other status gets it with the
		// withdraw label only while the start time is still ahead.
		if (ld.getStatus() == 0) {
			backout.setText(R.string.leave_cancle);
			backout.setVisibility(View.VISIBLE);
		}
		try {
			// strFormat already matches this pattern; if parsing fails, the button stays as set
			// above.
			long st = simpleDateFormat.parse(strFormat).getTime();
			long now = System.currentTimeMillis();
			if (now < st) {
				if (ld.getStatus() != 0) {
					backout.setText(R.string.back_leave);
					backout.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Checked last so it overrides both branches above.
		if (isApproved.equals("approve")){
			backout.setVisibility(View.GONE);

		}

	}

	/* 全角转换为半角 */
	public String ToDBC(String input) {
		// Code 12288, the ideographic space, becomes 32. Codes 65281 to 65374, the fullwidth ASCII
		// forms, are shifted down by 65248 onto 33 to 126, so 65313 becomes 65 ('A'); every other
		// character is kept.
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

	private void setListener() {
		iconView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();

			}
		});

		backout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new BackOutAsyncTask().execute();
			}
		});

	}

	class BackOutAsyncTask extends AsyncTask<String, String, Object> {
		private JSONObject mObject;

		@Override
		protected void onPreExecute() {
			NetworkUtil mNetworkUtil = new NetworkUtil();
			mNetworkUtil.checkNetworkState(LeaveDetailActivity.this);
			if (mhttp == null) {
				mhttp = new HttpUtil(MyApplication.context);
			}
			// Built on the UI thread before the background step: the leave id, the account, and
			// the password as its MD5 digest from Md5Utils.
			mObject = new JSONObject();
			try {
				mObject.put("id", ld.getLeaveId());
				mObject.put("account", MyApplication.userName);
				mObject.put("password", Md5Utils.encode(MyApplication.passWord));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		protected Object doInBackground(String... params) {
			try {
				// Returns the raw response string, or null when the request throws; onPostExecute
				// reports null as a network failure.
				String result = mhttp.executeVolley(
						"post", "askforleave/delete", mObject);
				return result;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			try {
				if (result == null) {
					MyToast.makeText(getResources().getString(R.string.disconnectnet));
				} else {
					Gson gson = new Gson();
					String str = (String) result;
					// Only responses that begin like a JSON object are parsed; anything else is
					// dropped without a message.
					if (str.startsWith("{")) {
						OrderResult deleteResult = gson.fromJson(
								str,
								OrderResult.class);
						// A failed delete shows the server's Msg; success shows a toast, sets
						// result code 400 for the caller and closes this screen.
						if (!deleteResult.IsSuccess) {
							MyToast.makeText(deleteResult.Msg);
						} else {
							MyToast.makeText(R.string.cancel_success);
							setResult(400);
							finish();

						}
					}

				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
