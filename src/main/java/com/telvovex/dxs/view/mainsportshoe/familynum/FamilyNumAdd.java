/*
 * Adds one family number for the current user: the form's name, relation and 11-character phone
 * are checked, the server is asked whether that phone is a valid account, a risk prompt may be
 * shown, an SMS invitation is opened in the messaging app, and the whole family list is posted
 * back to the server. The existing list arrives as the "data" extra and is held in families, which
 * the click handler, addFamily and FamilyNumTask all read and change. Control runs from the add
 * button to FamilyNumTask type 1, then addFamilyNum, then addFamily, then FamilyNumTask type 2. On
 * a successful save the new Family is handed back with result code 500 and the activity finishes.
 */
package com.telvovex.dxs.view.mainsportshoe.familynum;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telvovex.dxs.R;
import com.telvovex.dxs.application.MyApplication;
import com.telvovex.dxs.base.BaseActivity;
import com.telvovex.dxs.custom.BindingCustomDialog;
import com.telvovex.dxs.custom.EduSohoIconView;
import com.telvovex.dxs.custom.MyToast;
import com.telvovex.dxs.entity.Family;
import com.telvovex.dxs.entity.OrderResult;
import com.telvovex.dxs.util.HttpUtil;
import com.telvovex.dxs.util.Md5Utils;
import com.telvovex.dxs.util.NetworkUtil;
import com.telvovex.dxs.util.SPUtils;
import com.telvovex.dxs.util.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FamilyNumAdd extends BaseActivity{
	private EduSohoIconView iconView;
	private EditText family_name;
	private EditText family_relation;
	private EditText family_phoneNum;
	private Button bt;
	private TextView tv_add;
	private String name_add;
	private String relation_add;
	private String phoneNum_add;
	/**
	 * Starts empty so the duplicate and sort scans work before readFamilies replaces it with the
	 * caller's list.
	 */
	private ArrayList<Family> families = new ArrayList<Family>();
	/**
	 * The entry most recently built by addFamily; the type 2 task removes it from families on
	 * failure or returns it to the caller on success.
	 */
	private Family f;
	/**
	 * Slot number for the new entry; the click handler sets it to the lowest free value in 2..6
	 * and keeps the previous value when all five are taken.
	 */
	private int sort = 2;
	private HttpUtil mHttpUtil;
	private PopupWindow mPopWindow;
	private ListView mPoplv;
	private ArrayList<String> list;
	private InputMethodManager imm;
	private ImageButton mImage;
	private RelativeLayout rl_image;
	private String strStudent;
	private String name_baby;
	private String name;
	private String relation;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_family_num_add);
		// Stored student JSON, read later by addFamilyNum to take the name used in the prompt and
		// SMS text.
		strStudent = SPUtils.getString(this, "STUDENT", "");
		// initView must come first because the next calls use bt, mImage and the edit texts.
		// initData must run before setListener, which attaches the item listener to mPoplv.
		initView();
		initData();
		setButtonDisEnable();//按钮不可以点击
		setListener();
		readFamilies();
	}
	
	//初始化popwindow的值
	private void initData(){
		mPoplv = new ListView(this);
		mPoplv.setDividerHeight(0);
		mPoplv.setEnabled(true);
		list = new ArrayList<String>();
		list.add(getResources().getString(R.string.father_text));
		list.add(getResources().getString(R.string.mom_text));
		list.add(getResources().getString(R.string.grandfather_text));
		list.add(getResources().getString(R.string.grandmother_text));
		list.add(getResources().getString(R.string.grandma_text));
		list.add(getResources().getString(R.string.grandpa_text));
		list.add(getResources().getString(R.string.family_others));
		// Each relation string becomes one dropdown row; the row index is what the item click
		// handler tests.
		mPoplv.setAdapter(new ArrayAdapter<String>(this,R.layout.item_family_add_pop,list));
	}
	
	private void readFamilies(){
		Intent intent = getIntent();
		Bundle b = intent.getExtras();
		if(b != null){
		// Replaces the default empty list with the caller's entries, so duplicate checks and sort
		// slots take existing numbers into account.
		families = (ArrayList<Family>) b.getSerializable("data");
		}
	}

	//设置按钮不可用事件
	private void setButtonDisEnable() {
		bt.setEnabled(false);
		bt.setBackgroundResource(R.drawable.login_loginbtn_press);
	}

	private void setButtonEnabled() {
		bt.setBackgroundResource(R.drawable.button_shape);
		bt.setEnabled(true);
	}
	
	private void initView() {
		RelativeLayout head = (RelativeLayout) findViewById(R.id.head);
		TextView tv_title = (TextView) head.findViewById(R.id.tv_title);
		tv_title.setText(getResources().getString(R.string.qinqinghao));
		tv_add = (TextView) head.findViewById(R.id.tv_dailishang);
		tv_add.setVisibility(View.INVISIBLE);
		
		family_name = (EditText) findViewById(R.id.familyNum_name);
		family_relation = (EditText) findViewById(R.id.familyNum_relation);
		family_phoneNum = (EditText) findViewById(R.id.familyNum_phoneNum);
		bt = (Button) findViewById(R.id.family_button_add);
		mImage = (ImageButton) findViewById(R.id.bt_image);
		rl_image = (RelativeLayout) findViewById(R.id.rl_imge_button);
	}
	
	private void setListener(){
		family_name.addTextChangedListener(new MyTextWatcher());
		family_relation.addTextChangedListener(new MyTextWatcher());
		family_phoneNum.addTextChangedListener(new MyTextWatcher());
		
		mPoplv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Index 6 is the last row (family_others), so the field is cleared for the user to
				// type a custom relation instead of inserting that label.
				if(position == 6){
					family_relation.setText("");
				}else{
					family_relation.setText(list.get(position));
				}
				mPopWindow.dismiss();
				// Nulling the window makes showPopWindow build a fresh one on the next tap.
				mPopWindow = null;
			}
		});
		
		mImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The image button toggles the dropdown: a second tap closes it instead of opening
				// another.
				if(mPopWindow != null && mPopWindow.isShowing()){
					mPopWindow.dismiss();
					mPopWindow = null;
				}else{
					showPopWindow();
				}
			}
		});
		
		bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignores rapid repeat taps so two lookups for the same number are not started.
				if (Tools.isFastClick())
					return;
				
				name_add = family_name.getText().toString();
				relation_add = family_relation.getText().toString();
				phoneNum_add = family_phoneNum.getText().toString();
				if (name_add.isEmpty()) {
					MyToast.makeText( "姓名不能为空");
					return;
				}
				if (phoneNum_add.isEmpty()) {
					MyToast.makeText( "号码不能为空");
					return;
				}
				// Only the length is checked. The duplicate scan runs only for 11-character input,
				// and any other length is rejected with a toast.
				if(phoneNum_add.length() == 11){
					for (int i = 0; i < families.size(); i++) {
						String num = families.get(i).getFamily_phoneNum();
						if (num.equals(phoneNum_add)) {
							MyToast.makeText("号码已存在，请勿重复添加...");
							return;
						}
					}
				}else{
					MyToast.makeText(R.string.shoujihao_editer_error);
					return;
				}
				
				// Collects the sort values in use and picks the first gap. Example: existing sorts
				// 2, 3, 5 give sort = 4; with an empty list sort = 2.
				List<Integer> ls = new ArrayList<Integer>();
				for(int i=0;i<families.size();i++){
					ls.add(families.get(i).getSort());
				}
				for(int i=2;i<7;i++){
					if(!ls.contains(i)){
						sort = i;
						break;
					}
				}
				hideInputMethod(v);
				// Starts the account lookup. The entry is added only after that reply, inside
				// addFamilyNum.
				new FamilyNumTask(phoneNum_add,1).execute();
			}
			
		});
	}

	//验证号码是否存在，并将亲情号同步到服务器
	class FamilyNumTask extends AsyncTask<String, String, Object> {
		/**
		 * 1 = account lookup by phone (GET), 2 = post the full family list (POST). Any other value
		 * sends nothing.
		 */
		public int type;
		private String phoneNum;

		public FamilyNumTask(int type) {
			this.type = type;
		}

		public FamilyNumTask(String phoneNum, int type) {
			this.phoneNum = phoneNum;
			this.type = type;
		}

		@Override
		protected void onPreExecute() {
			NetworkUtil mNetworkUtil = new NetworkUtil();
			mNetworkUtil.checkNetworkState(FamilyNumAdd.this);
			// One HttpUtil is created lazily on the UI thread and shared by every task, which lets
			// onDestroy cancel its requests.
			if (mHttpUtil == null) {
				mHttpUtil = new HttpUtil(getApplicationContext());
			}
		}

		@Override
		protected Object doInBackground(String... params) {
			Object result = null;
			try {
				if (type == 1) {//验证是否存在该电话号码
					String relUrl = "uc/getaccountisvalid?account=" + phoneNum
							+ "&key=" + "YOUR_API_KEY";
					result = mHttpUtil.executeVolley("get", relUrl, null);
				} else if (type == 2) {//同步到服务器中
					JSONObject jsonRequest = new JSONObject();
					jsonRequest.put("terId", MyApplication.terId);
					jsonRequest.put("account", MyApplication.userName);
					// Credentials come from MyApplication globals. The password is sent as its MD5
					// hash, not in plain form.
					jsonRequest.put("password", Md5Utils.encode(MyApplication.passWord));
					JSONArray jsonArray = new JSONArray();
					// Every entry is sent, including f just appended by addFamily, so the server
					// receives the complete list, not only the new number.
					for (int i = 0; i < families.size(); i++) {
						Family f = families.get(i);
						JSONObject json = new JSONObject();
						json.put("Tel", f.getFamily_phoneNum());
						json.put("Name", f.getFamily_name());
						json.put("Relation", f.getFamily_relation());
						json.put("Sort", f.getSort());
						jsonArray.put(json);
					}
					jsonRequest.put("families", jsonArray);
					result = mHttpUtil.executeVolley("post", "userattent/putfamilies",
							jsonRequest);
				}
			} catch (Exception e) {
				// Any failure leaves result null, which onPostExecute handles the same way as no
				// reply.
				e.printStackTrace();
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			try {
				if (result == null) {
					if (type == 2) families.remove(f); // not saved: the number may be tried again
					MyToast.makeText(
							getResources().getString(R.string.disconnectnet));
				} else if (type == 1) {
					Gson gson = new Gson();
					// Both reply types are taken as JSON strings in the OrderResult shape. A parse
					// failure is caught below and nothing further happens.
					String str=(String) result;
					OrderResult addResult = gson.fromJson(str,OrderResult.class);
					// The account check's IsSuccess value decides which invitation SMS
					// addFamilyNum opens.
					boolean isExit = addResult.isIsSuccess();
					addFamilyNum(strStudent,isExit);
				} else if (type == 2) {
					Gson gson = new Gson();
					String str=(String) result;
					OrderResult leResult = gson.fromJson(str, OrderResult.class);
					if (leResult.IsSuccess) {// 同步到服务器是否成功
						Intent i = new Intent();
						Bundle b = new Bundle();
						b.putSerializable("family", f);
						i.putExtras(b);
						// Code 500 with the "family" extra is how the caller receives the saved
						// entry.
						setResult(500, i);
						finish();
					} else {
						// The server refused the list, so the local copy drops the new entry to
						// stay in step with it.
						families.remove(f);
					}
					MyToast.makeText( leResult.Msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	
	private void addFamilyNum(String str,boolean isExit){
		try {
			// An empty preference or the literal text "null" means no student record, so the name
			// falls back to empty.
			if (!TextUtils.isEmpty(str)&&!str.equals("null")) {
				JSONObject jsonobject = new JSONObject(str);
				name_baby = jsonobject.optString("Name");
			}else{
				name_baby = "";
			}
			
			// optString can yield the text "null" when the JSON value is null; that is blanked so
			// it does not appear in the messages.
			if(name_baby.equals("null")){
				name_baby = "";
			}
			// Defaults to true, so the risk dialog is shown unless the preference has been set to
			// false.
			final boolean family_remind = SPUtils.getBoolean(FamilyNumAdd.this, "FAMILY_REMIND", true);
			String strText = "尊敬的用户，您即将邀请其他人员加入共同监护您的"+name_baby+"宝贝，共同监护意味着被邀请人可以共享您宝贝的位置信息等资料，请您自行判断风险。特此提醒！";
			if(family_remind){
				// The dialog only adds the entry and opens the SMS after the user confirms.
				// Dismissing it some other way leaves the list unchanged.
				new BindingCustomDialog(FamilyNumAdd.this,new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						addFamily(name_add, relation_add, phoneNum_add);
						if(isExit){
							sendMsg(phoneNum_add,name_baby);
						}else{
							sendMsgExist(phoneNum_add,name_baby);
						}
						BindingCustomDialog.CanleDialog();
					}
				}, strText,"FAMILY_REMIND", "风险提示");
			}else{
				// Without the dialog the SMS screen is opened first and the entry is then added
				// and synced. Both paths start the same two actions.
				if(isExit){
					sendMsg(phoneNum_add,name_baby);
				}else{
					sendMsgExist(phoneNum_add,name_baby);
				}
				addFamily(name_add, relation_add, phoneNum_add);
			}
			
		} catch (Exception e) {
		}
	}
	
	//设置现在添加的电话号码
	private void addFamily(String name_add,String relation_add,String phoneNum_add){
		// Builds a new Family from the validated form values and the chosen sort, appends it, and
		// starts the type 2 sync that posts the enlarged list.
		f = new Family();
		f.setFamily_name(name_add);
		f.setFamily_relation(relation_add);
		f.setFamily_phoneNum(phoneNum_add);
		f.setSort(sort);
		families.add(f);
		new FamilyNumTask(2).execute();
	}
	
	private void hideInputMethod(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}
	
	public void sendMsg(String num,String name){
		// ACTION_SENDTO with an smsto: URI opens the messaging app addressed to num. The sms_body
		// extra only pre-fills the text, and the user still sends it.
		String str = "smsto:"+num;
		Uri smsToUri = Uri.parse(str);
		Intent intent = new Intent(android.content.Intent.ACTION_SENDTO,
				smsToUri);
		String msg = "亲,我邀请您加入" + name
				+ "的安全监护，点击  http://app-download.example:82/App/Download/27  下载S108APP软件，用户名:"
				+ num + " 密码:"+
				"123456\n  下载登录后既可实现安全监护。";
		 //设置默认短信内容
		 intent.putExtra("sms_body", msg);
		 startActivity(intent);
	}
	
	public void sendMsgExist(String num,String name){
		String str = "smsto:"+num;
		Uri smsToUri = Uri.parse(str);
		Intent intent = new Intent(android.content.Intent.ACTION_SENDTO,
				smsToUri);
		// Same invitation as sendMsg, but the text includes no password line; it is chosen when
		// the account check's IsSuccess is false.
		String msg = "亲,我邀请您加入" + name
				+ "的安全监护，点击  http://app-download.example:82/App/Download/27  下载S108APP软件，用户名:"
				+ num +" 下载登录后既可实现安全监护(若已下载,直接登录即可)。";
		 //设置默认短信内容
		 intent.putExtra("sms_body", msg);
		 startActivity(intent);
	}

	class MyTextWatcher implements TextWatcher {
		@Override
		public void afterTextChanged(Editable arg0) {
			String name = family_name.getText().toString();
			String relation = family_relation.getText().toString();
			String phoneNum = family_phoneNum.getText().toString();
			// The button is enabled only while all three fields are non-empty, so the relation is
			// required even though the click handler does not test it.
			if (name.isEmpty() || relation.isEmpty() || phoneNum.isEmpty()) {
				setButtonDisEnable();
			} else {
				setButtonEnabled();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
		}

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
		}
	}
	
	/**
	 * 显示PopupWindow
	 */
	protected void showPopWindow() {
		if(mPopWindow == null){
			// The popup takes the relation field's current width, so its rows line up under the
			// field it drops from.
			family_relation.measure(0, 0);
			int width = family_relation.getWidth();
			// A focusable window takes touches itself; outside taps can close it, after which the
			// next tap creates a new window.
			mPopWindow = new PopupWindow(mPoplv, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		}
		mPopWindow.setOutsideTouchable(true);
		// A background drawable is set together with outside-touchable so that a touch outside the
		// popup dismisses it.
		mPopWindow.setBackgroundDrawable(new ColorDrawable());
		mPopWindow.showAsDropDown(family_relation);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mHttpUtil != null) {
			// Cancels any pending lookup or sync so its reply is not handled after the activity is
			// gone.
			mHttpUtil.cancleHttpRequest();
		}
	}
	
	@Override
	public void onBackPressed() {
		// Adds nothing to the default behaviour; leaving returns no result, so the caller's list
		// stays unchanged.
		super.onBackPressed();
	}
}
