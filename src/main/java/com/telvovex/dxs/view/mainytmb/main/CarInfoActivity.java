/*
 * Shows the current vehicle's details as a list of label and value rows. On creation it starts a
 * background task that picks the Chinese or English label table from the device language and
 * fetches the terminal's detail JSON for MyApplication.terId. It then pairs each label with the
 * matching value from the response's "Car" object. The resulting rows are stored in
 * listTitleAndResult, which MyAdapter reads, and the adapter is attached only once that list is
 * set. The back button closes the screen with a reverse slide animation.
 */
package com.telvovex.dxs.view.mainytmb.main;

import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvovex.dxs.R;
import com.telvovex.dxs.application.MyApplication;
import com.telvovex.dxs.base.BaseActivity;
import com.telvovex.dxs.custom.LoadingDialog;
import com.telvovex.dxs.custom.MyToast;
import com.telvovex.dxs.util.DensityUtil;
import com.telvovex.dxs.util.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 车辆信息界面
 */
public class CarInfoActivity extends BaseActivity {
	
	/**
	 * Created in onCreate before the task starts, then used from the task's background thread.
	 */
	private HttpUtil http ;
	private ListView lv_car_info;
	/**
	 * Created lazily by the first task run and reused by any later run, so only one dialog
	 * instance exists.
	 */
	public LoadingDialog load;

	//中文数据
	private String chineseString="PlateNo=车牌号/客户名\t\nVIN=车驾号(VIN)\nBrandCode=汽车品牌\nModel=汽车型号\nDisplacement=汽车排量\nColor=颜色\nSetupTime=安装时间\nBuyTime=购买时间\t\nEngineNumber=发动机号\nRegCertNumber=登记证书\nContact=联系人\nTel=电话/手机\nIDCard=身份证号\nEmergencyContactName=紧急联系人姓名\nEmergencyContactMobile=紧急联系人手机号\nAddr=住址\t\nRemark=备注";

	//英文数据
	private String englishString = "PlateNo = Plate No/Cus Name\nVIN  = VIN\nBrandCode  = Car Brand\nModel = Model No.\nDisplacement = Displacement\nColor = Color\nSetupTime = Setup Time\nBuyTime = Buy Time\nEngineNumber = Engine No.\nRegCertNumber = Reg Cert No.\t\nContact = Contact\nTel = Telephone/Cellphone\nIDCard =  ID Card\nEmergencyContactName = Emergency Contact Name\nEmergencyContactMobile = Emergency Contact Phone\nAddr = Address\t\nRemark = Remark";

	/**
	 * Rows built by the task, each map holding the keys "title" and "itemInfo". Null until a load
	 * succeeds; MyAdapter reads it directly.
	 */
	public List<HashMap<String, String>> listTitleAndResult;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_info_activity);
		http = new HttpUtil(getApplicationContext());
		initView();
		initListen();
		// Type 0 is the only type doInBackground acts on; any other type returns null and nothing
		// is shown.
		new MyAsyncTask(0).execute();
	}

	private void initView() {
		RelativeLayout rl_head = (RelativeLayout) findViewById(R.id.head);
		// Before KitKat the header is forced to 48dp; the cast requires the header's parent to be
		// a LinearLayout.
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.KITKAT){
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) rl_head.getLayoutParams();
			lp.height = DensityUtil.dip2px(this, 48);
			rl_head.setLayoutParams(lp);
		}
		lv_car_info=(ListView) findViewById(R.id.lv_car_info);
	}

	private void initListen() {
		// 返回按钮事件
		findViewById(R.id.tv_return).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.oppsite_sliding_in, R.anim.oppsite_sliding_out);
			}
		});
	}
	
	/**
	 * 获取车辆信息异步任务
	 */
	class MyAsyncTask extends AsyncTask<String, String, Object> {
		
		// 发送请求的类型
		int type;
		/**
		 * The type picks which request doInBackground sends.
		 */
		public MyAsyncTask(int type) {
			this.type = type;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Reuses the existing dialog if an earlier run created one.
			if(load == null){
				load = new LoadingDialog(CarInfoActivity.this);
			}
			load.show();
		}

		@Override
		protected Object doInBackground(String... params) {
			try {
				if (type == 0) {
					List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
					
					//判断系统语言
					String languageString;
					// Any language code containing "zh" selects the Chinese labels; every other
					// language gets English.
					Configuration config = MyApplication.context.getResources().getConfiguration();
					if(config.locale.getLanguage().contains("zh")){
						languageString = chineseString;
					} else {
						languageString = englishString;
					}
					// Each line has the form "Key=Label". Some lines end in a tab, which trimming
					// removes: "PlateNo=车牌号/客户名\t" trims and splits into "PlateNo" and the label.
					// English lines such as "VIN  = VIN" split into "VIN  " and " VIN", and each
					// half is trimmed again.
					String[] splitContent = languageString.split("\n");
					
					// A response without a "Car" object throws JSONException, which is caught, so
					// the task returns null.
					String json = http.executeVolley("get", 
							"ter/GetDetail?id="+MyApplication.terId+"&key=YOUR_API_KEY",
							null);
					JSONObject car_info = new JSONObject(json).getJSONObject("Car");
					
					//每行格式为 字段名=标题，按字段名取车辆信息
					for (int i = 0; i < splitContent.length; i++) {
						HashMap<String, String> map =new HashMap<String, String>();
						String[] itemContent = splitContent[i].trim().split("=");
						// optString gives "" for a missing key, and a JSON null comes back as the
						// text "null". That text is blanked next, so the row shows an empty value.
						String itemInfo = car_info.optString(itemContent[0].trim());
						if(itemInfo.equals("null")){
							itemInfo = "";
						}
						// The label is the part after "="; a line without "=" would throw and fail
						// the whole load.
						map.put("title", itemContent[1].trim());
						map.put("itemInfo", itemInfo);
						list.add(map);
					}
					
					return list;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reached on any exception, or for any type other than 0.
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			// The dialog is dismissed first, so it closes whether or not a result arrived.
			load.dismiss();
			try {
				// A null result leaves the list empty with no message; the disconnect toast only
				// appears if something in this block throws.
				if (result != null) {
					if (type == 0) {
						listTitleAndResult = (List<HashMap<String, String>>) result;
						if(listTitleAndResult!=null){
							// A new adapter is built on every successful load.
							lv_car_info.setAdapter(new MyAdapter());
						}
					}
				}
			} catch (Exception ex) {
				MyToast.makeText(getResources().getString(R.string.disconnectnet));
			}
		}
	}
	
	/**
	 * 显示车辆信息的适配器
	 */
	class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// listTitleAndResult is non-null here because the adapter is only attached after it is
			// assigned.
			return listTitleAndResult.size();
		}

		@Override
		public Object getItem(int position) {
			return listTitleAndResult.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// A recycled row keeps its Holder in the tag, so views are looked up once per inflated
			// row.
			if(convertView == null){
				holder = new Holder();
				convertView=View.inflate(CarInfoActivity.this, R.layout.car_info_item, null);
				holder.tv_car_info_title=(TextView) convertView.findViewById(R.id.tv_car_info_title);
				holder.et_car_info_content=(EditText) convertView.findViewById(R.id.et_car_info_content);
				convertView.setTag(holder);
			}else{
				holder=(Holder)convertView.getTag();
			}
			HashMap<String, String> map =listTitleAndResult.get(position);
			holder.tv_car_info_title.setText(map.get("title"));
			// The value is shown in an EditText, while the label goes in a TextView.
			holder.et_car_info_content.setText(map.get("itemInfo"));
			return convertView;
		}
		
		private class Holder{
			TextView tv_car_info_title;
			EditText et_car_info_content;
		}
	}
}
