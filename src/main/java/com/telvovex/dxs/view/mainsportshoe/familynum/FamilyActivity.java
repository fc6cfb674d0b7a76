/*
 * Loads the terminal's family numbers from the server, lets the user add to them, and uploads the
 * changes when the screen is left. FamilyTask fetches and parses the list, then sorts and
 * renumbers it and appends it to datas. RecyclerListFragment displays datas, and its adapter is
 * refreshed afterwards. An entry returned from FamilyNumAdd is appended to the same list, and at
 * six entries the add button is hidden. Leaving through the return view or the back key uploads
 * fragment.dataChanges through MyUploadAsyncTask, with sort values renumbered by position.
 */
package com.telvovex.dxs.view.mainsportshoe.familynum;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telvovex.dxs.R;
import com.telvovex.dxs.application.MyApplication;
import com.telvovex.dxs.base.BaseActivity;
import com.telvovex.dxs.custom.EduSohoIconView;
import com.telvovex.dxs.custom.LoadingDialog;
import com.telvovex.dxs.custom.MyToast;
import com.telvovex.dxs.entity.Family;
import com.telvovex.dxs.entity.OrderResult;
import com.telvovex.dxs.util.HttpUtil;
import com.telvovex.dxs.util.Md5Utils;
import com.telvovex.dxs.util.NetworkUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//家庭亲情号
public class FamilyActivity extends BaseActivity {

	public EduSohoIconView tv_add_familyNum;
	private EduSohoIconView iconView;
	/**
	 * Handed to the fragment and its adapter by reference, so entries are added in place rather
	 * than the list being replaced.
	 */
	public ArrayList<Family> datas = new ArrayList<>();
	public List<Family> dataList2 = new ArrayList<>();
    private RecyclerListFragment fragment;
    private LoadingDialog loadingDialog;
    private HttpUtil mHttpUtil;
	/**
	 * Filled by upLoadToServer and read by MyUploadAsyncTask when it builds its request.
	 */
	private ArrayList<Family> dataListUpload = new ArrayList<Family>();

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_family);
		// The fetch starts before fragment is assigned; its onPostExecute runs on the main thread
		// only after onCreate returns.
		getData();
		initView();
		setListener();
		fragment = new RecyclerListFragment(datas);
		getSupportFragmentManager().beginTransaction().add(R.id.content,fragment).commit();;
	}



	private void getData() {
		FamilyTask task = new FamilyTask();
		task.execute();
	}
	private void initView() {
		RelativeLayout head = (RelativeLayout)findViewById(R.id.head);
		TextView tv_title = (TextView)head.findViewById(R.id.tv_title);
		tv_title.setText(getResources().getString(R.string.family_member));
		iconView = (EduSohoIconView)head.findViewById(R.id.tv_return);
		tv_add_familyNum = (EduSohoIconView)head.findViewById(R.id.tv_dailishang);
		tv_add_familyNum.setText("\ue642");
		tv_add_familyNum.setVisibility(View.VISIBLE);
		tv_add_familyNum.setTextColor(0xffffffff);

	}

	private void setListener() {
		iconView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//判断数据源是否有变化，如有变化，上传至服务器
				List<Family> lastDatas = fragment.dataChanges;
				// Pending changes take the upload path, which itself finishes the activity.
				if(lastDatas.size()>0){
					ModifyQinQing();

					return;
				}
				finish();
			}
		});
		tv_add_familyNum.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(FamilyActivity.this,FamilyNumAdd.class);
				i.putExtra("data",datas);
				// Request code 200; onActivityResult acts only on result code 500.
				startActivityForResult(i,200);
			}
		});
		
	}
     boolean isChange = false;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		 // Result code 500 with extras carries the new Family to append to the shown list.
		 if(resultCode==500&&data.getExtras()!=null){
			 Family f = (Family) data.getSerializableExtra("family");
			 datas.add(f);
			 fragment.ischangeItem = true;
			 // Six entries is the cap at which adding is no longer offered.
			 if(datas.size()>=6){
				   tv_add_familyNum.setVisibility(View.GONE);
			}
		 }
	}
	
	private void ModifyQinQing() {
		upLoadToServer();
	}
	private void upLoadToServer() {
		//本地数据有更改数据时
		if(fragment.dataChanges.size()!=0){
			//将有修改数据的家庭成员放入新集合，确保 新集合 的家庭成员具有最新的顺序
			List<Family> mdataList = fragment.dataChanges;
			
			// Example: three changed entries get sort 1, 2, 3 in list order, set on the same
			// Family objects held by the fragment.
			for (int i = 0; i < mdataList.size(); i++) {
				Family f = mdataList.get(i);
				f.setSort(i+1);
				dataListUpload.add(f);
			}
			MyUploadAsyncTask task  = new MyUploadAsyncTask();//上传的数据发生变化
			task.execute();
			// The screen closes right away while the upload task runs on.
			finish();
		}
		return;
	}



	class FamilyTask extends android.os.AsyncTask<String, String, Object> {

		@Override protected void onPreExecute() {
			NetworkUtil mNetworkUtil = new NetworkUtil();
			mNetworkUtil.checkNetworkState(MyApplication.context);
			if (mHttpUtil == null) 
				mHttpUtil = new HttpUtil(getApplicationContext());
			if (loadingDialog == null) 
				loadingDialog = new LoadingDialog(FamilyActivity.this);
			loadingDialog.show();
		}

		@Override protected Object doInBackground(String... params) {
			List<Family> list = null;
			try {
				String url = "userattent/getFamilies?terid=" + MyApplication.terId + "&key=YOUR_API_KEY";
				String result = mHttpUtil.executeVolley("get", url, null);
				// A null reply leaves list null, which onPostExecute reports.
				if(result==null){
					MyToast.makeText(R.string.disconnectnet);
				}else{
				list = parseResult(result);
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
			return list;
		}

		@Override protected void onPostExecute(Object result) {
			loadingDialog.dismiss();
			try {
				List<Family> families = (List<Family>)result;
				// A failed load (no reply or bad JSON) is said, and adding is not offered: the add
				// screen would save the new number alone in place of the list not loaded.
				if (families == null) {
					MyToast.makeText(R.string.disconnectnet);
					tv_add_familyNum.setVisibility(View.GONE);
					return;
				}
				// Rows show the entries by sort value and delete or move them by list index, so the
				// list is put in sort order, numbered from 1 without the gaps a delete leaves.
				Collections.sort(families, new Comparator<Family>() {
					@Override public int compare(Family a, Family b) {
						return a.getSort() - b.getSort();
					}
				});
				// Example: sort values 2, 5, 9 become 1, 2, 3.
				for (int i = 0; i < families.size(); i++) families.get(i).setSort(i + 1);
				datas.addAll(families);//适配器绑定引用
				dataList2.addAll(families);
				fragment.adapter.notifyDataSetChanged();
				if(datas.size()>=6){
					 tv_add_familyNum.setVisibility(View.GONE);;
				}
				
			}catch (Exception e) {
				
			}
		}
	}

	/**
	 * Keys missing from an item give "" or 0 through optString and optInt. Any JSONException
	 * returns null instead of a partial list, which the caller treats as a failed load.
	 */
	public List<Family>  parseResult(String str) {
    	List<Family> list = new ArrayList<>();
		try {
			 JSONArray jsonAr = new JSONArray(str); //JSONArray格式
			 for(int i=0;i<jsonAr.length();i++){
				JSONObject js = jsonAr.getJSONObject(i);
				Family f = new Family();
				f.setFamily_name(js.optString("Name"));
				f.setFamily_phoneNum(js.optString("Tel"));
				f.setFamily_relation(js.optString("Relation"));
				f.setSort(js.optInt("Sort"));
				f.setUserId(js.optInt("UserId"));
				list.add(f);
			  }
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
    	return list;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// The superclass call closes the screen first, and the upload is still started afterwards.
		super.onBackPressed();
		List<Family> lastDatas = fragment.dataChanges;
		if(lastDatas.size()>0){
			ModifyQinQing();
		}
	}

	public class MyUploadAsyncTask extends AsyncTask<String, String, Object> {
        private List<Family> list;
		public MyUploadAsyncTask() {

		}
         public MyUploadAsyncTask(List<Family> list){
        	 this.list = list;
         }
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mHttpUtil == null) 
				mHttpUtil = new HttpUtil(getApplicationContext());
			NetworkUtil mNetworkUtil = new NetworkUtil();
			mNetworkUtil.checkNetworkState(FamilyActivity.this);
		}

		@Override
		protected Object doInBackground(String... params) {
			try {
				JSONObject jsonRequest = new JSONObject();
				jsonRequest.put("terId", MyApplication.terId);
				jsonRequest.put("account", MyApplication.userName);
				jsonRequest.put("password", Md5Utils.encode(MyApplication.passWord));
				JSONArray jsonArray = new JSONArray();
				// The families array is built from dataListUpload in its current order.
				for(int i = 0; i < dataListUpload.size(); i++)
				{
					Family f = dataListUpload.get(i);

					JSONObject json = new JSONObject();
					json.put("Tel", f.getFamily_phoneNum());
					json.put("Name", f.getFamily_name());
					json.put("Relation", f.getFamily_relation());
					json.put("Sort", f.getSort());

					jsonArray.put(json);
				}
				jsonRequest.put("families", jsonArray);
				// The raw response string is returned; any exception while building or sending
				// gives null.
				return mHttpUtil.executeVolley("post", "userattent/putfamilies", jsonRequest);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
       

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			try {
				if (result == null) {
					MyToast.makeText(getResources().getString(R.string.disconnectnet));
				} else {
					Gson gson = new Gson();

					OrderResult leResult = gson.fromJson((String) result,
							OrderResult.class);
					// A success, or a message containing "指令", stays silent; any other message is
					// shown to the user.
					if (leResult.IsSuccess || leResult.Msg.contains("指令")) {
                                
					} else {
						MyToast.makeText(leResult.Msg);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}






}
