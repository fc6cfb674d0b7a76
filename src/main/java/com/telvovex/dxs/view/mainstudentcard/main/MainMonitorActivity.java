/*
 * Loads the terminal's family numbers in the background, shows them in a list, and on a confirmed
 * pick sends a call-back order for that number. FamilyTask runs from onCreate and, in its
 * onPreExecute, creates the shared HttpUtil that SendOrderTask later reuses; because execute runs
 * onPreExecute at once on the main thread, the client exists before any list item can be tapped.
 * datas is the single list the adapter shows, filled by FamilyTask and replaced by the edit result
 * in onActivityResult, while firstFamily remembers the first loaded entry across edits.
 */
package com.telvovex.dxs.view.mainstudentcard.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telvovex.dxs.R;
import com.telvovex.dxs.adapter.StudentCardCallMePhoneAdapter;
import com.telvovex.dxs.application.MyApplication;
import com.telvovex.dxs.base.BaseActivity;
import com.telvovex.dxs.custom.LoadingDialog;
import com.telvovex.dxs.custom.MyToast;
import com.telvovex.dxs.entity.Family;
import com.telvovex.dxs.entity.OrderResult;
import com.telvovex.dxs.util.HttpUtil;
import com.telvovex.dxs.util.Md5Utils;
import com.telvovex.dxs.util.NetworkUtil;
import com.telvovex.dxs.view.mainsportshoe.familynum.FamilyActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists family numbers to call back; picking one sends a call-back order for that number, and the
 * header button opens FamilyActivity to edit the list.
 */
public class MainMonitorActivity extends BaseActivity {

	private ListView lv_call_me_phone;
	private StudentCardCallMePhoneAdapter adapter;
	/**
	 * Shared with the adapter, so every change to it is followed by notifyDataSetChanged; it is
	 * also sent whole to FamilyActivity.
	 */
	private ArrayList<Family> datas = new ArrayList<Family>();
	private Family firstFamily;
	private TextView tv_clear;
	public LoadingDialog loadingDialog;
	private HttpUtil mHttpUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_monitor);
		initView();
		initData();
		initListen();
		initListView();
	}

	private void initView() {
		lv_call_me_phone = (ListView) findViewById(R.id.lv_call_me_phone);
		tv_clear = (TextView) findViewById(R.id.tv_clear);
		tv_clear.setText(R.string.rail_modify);
		tv_clear.setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.tv_title))
				.setText(R.string.please_select_to_dial_back_text);
	}

	private void initListen() {
		findViewById(R.id.tv_return).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MainMonitorActivity.this.finish();
			}
		});
		tv_clear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle b = new Bundle();
				// The current list, first entry included, is passed as a Serializable under the
				// key list; on return only the result code is checked, not request code 200.
				b.putSerializable("list", datas);
				Intent intent = new Intent(MainMonitorActivity.this,
						FamilyActivity.class);
				intent.putExtras(b);
				startActivityForResult(intent, 200);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result 800 with extras replaces the list; "lastlist" holds every entry except the
		// first, which is put back at index 0 when the first load gave one.
		if (resultCode == 800 && data.getExtras() != null) {
			datas.clear();
			datas.addAll((ArrayList<Family>)data.getSerializableExtra("lastlist"));
			// the first entry is kept in front of the edited list, if the first load had one
			if (firstFamily != null) datas.add(0, firstFamily);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * The adapter is set here, after initData has started FamilyTask, but before that task's
	 * onPostExecute can run, since the callback is posted to the main thread after onCreate
	 * returns.
	 */
	private void initListView() {
		adapter = new StudentCardCallMePhoneAdapter(this, datas);
		lv_call_me_phone.setAdapter(adapter);
		lv_call_me_phone.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						MainMonitorActivity.this);
				// Read when the item is tapped, so a later list change does not alter the number
				// shown in the dialog and sent.
				final String phoneNum = datas.get(position).getFamily_phoneNum();
				builder.setMessage("确定要回拨" + phoneNum + "这个号码吗？")
						.setNegativeButton(R.string.cancel, null)
						.setPositiveButton(R.string.confirm,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// the device calls back the number itself, as in MainActivityForRecord
										new SendOrderTask(phoneNum).execute();
									}
								});
				builder.show();
				builder.setCancelable(true);
			}
		});
	}

	private void initData() {
		new FamilyTask().execute();
	}

	class FamilyTask extends AsyncTask<String, String, Object> {
		@Override
		protected void onPreExecute() {
			NetworkUtil mNetworkUtil = new NetworkUtil();
			mNetworkUtil.checkNetworkState(MyApplication.context);
			if (mHttpUtil == null) {
				mHttpUtil = new HttpUtil(MyApplication.context);
			}
		}

		@Override
		protected Object doInBackground(String... params) {
			List<Family> list = null;
			try{
			String url = "userattent/getFamilies?terid="
					+ MyApplication.terId + "&key="
					+ "YOUR_API_KEY";
			String result = mHttpUtil.executeVolley("get", url, null);
			// A null result is treated as no connection; list stays null and onPostExecute adds
			// nothing.
			if (result == null) {
				MyToast.makeText(
						new int[]{R.string.disconnectnet});
			} else {
				list = parseResult(result);
			}
		} catch(Exception e){
				e.printStackTrace();
			}
			return list;
		}

		@Override
		protected void onPostExecute(Object result) {
			try {
				// A null result makes addAll throw and an empty list makes get(0) throw, both
				// caught here, so datas keeps its entries, firstFamily stays unset and the adapter
				// is not notified.
				List<Family> families = (List<Family>) result;
				datas.addAll(families);
				firstFamily = datas.get(0);
				adapter.notifyDataSetChanged();
			} catch (Exception e) {
			}
		}
	}

	public List<Family> parseResult(String str) {
		// Each array element becomes one Family read with opt getters, so a missing key gives an
		// empty string or 0 instead of failing; for example, an element holding only Name "A" and
		// Tel "123" yields relation "", sort 0 and userId 0. Text that is not a JSON array returns
		// null.
		List<Family> list = new ArrayList<Family>();
		try {
			JSONArray jsonAr = new JSONArray(str);
			for (int i = 0; i < jsonAr.length(); i++) {
				Family family = new Family();
				JSONObject js = jsonAr.getJSONObject(i);
				family.setFamily_name(js.optString("Name"));
				family.setFamily_phoneNum(js.optString("Tel"));
				family.setFamily_relation(js.optString("Relation"));
				family.setSort(js.optInt("Sort"));
				family.setUserId(js.optInt("UserId"));
				list.add(family);
			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Sends order VK1051 with the chosen number, signed with the account and MD5 of the
	 * password.
	 */
	class SendOrderTask extends AsyncTask<String, String, Object> {
		private String phoneNum;
		public SendOrderTask(String phoneNum) {
			this.phoneNum = phoneNum;
		}
		@Override
		protected void onPreExecute() {
			NetworkUtil mNetworkUtil = new NetworkUtil();
			mNetworkUtil.checkNetworkState(MainMonitorActivity.this);
		}

		@Override
		protected Object doInBackground(String... params) {
			JSONObject model = new JSONObject();
			try {
				model.put("terId", MyApplication.terId);
				model.put("orderCode", "VK1051");
				model.put("orderValue", phoneNum);
				model.put("account", MyApplication.userName);
				model.put("password", Md5Utils.encode(MyApplication.passWord));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The order goes as a POST to sendorder/post with the JSON body; a null return is
			// shown as no connection.
			return mHttpUtil.executeVolley("post", "sendorder/post", model);
		}

		@Override
		protected void onPostExecute(Object result) {
			// Otherwise Gson maps the response onto OrderResult: IsSuccess shows the fixed
			// dial-back success text, and failure shows the server's Msg.
			if (result == null) {
				MyToast.makeText(getResources().getString(R.string.disconnectnet));
				
			} else {
				String json = (String) result;
				Gson gson = new Gson();
				OrderResult result1 = gson.fromJson(json, OrderResult.class);
				MyToast.makeText(result1.IsSuccess ? getResources().getString(R.string.dial_back_text_success) : result1.Msg);
			}
		}
	}
}
