/*
 * Shows a list of fence maps as rows with the name, an alarm-type label and a fence-type label,
 * and each row has a delete button. For circular fences, the radius shown is read from the BRegion
 * text. Delete asks for confirmation and then runs MyAsyncTask, which posts the fence id with the
 * user's credentials. On a successful reply the task removes that map from the shared list and
 * redraws.
 */
package com.telvovex.dxs.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.telvovex.dxs.R;
import com.telvovex.dxs.application.MyApplication;
import com.telvovex.dxs.custom.MyToast;
import com.telvovex.dxs.util.HttpUtil;
import com.telvovex.dxs.util.Md5Utils;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ElectroAdapter extends BaseAdapter{
	private LayoutInflater layoutInflater;
	/**
	 * Shared with the caller; each successful delete removes an entry from it.
	 */
	private List<Map<String, Object>> list;
	private Context context;
	private int pageIdex;
	private HttpUtil http;
	/**
	 * Self reference for the notifyDataSetChanged call inside MyAsyncTask.
	 */
	private ElectroAdapter adapter;
	
	public ElectroAdapter(Context context, List<Map<String, Object>> list, HttpUtil http ) {
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
		this.list = list;
		this.http = http;
		adapter = this;
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Only the inflated view is reused; the child views are looked up again on every call.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.electronicfence_item, null);
		}
		// Final so that the delete listener and its task act on this row's map.
		final Map<String, Object> map = list.get(position);
		final Electro elc = new Electro();
		elc.tv_spacer = (TextView) convertView.findViewById(R.id.tv_item);
		elc.tv_name = (TextView) convertView.findViewById(R.id.tv1_item);
		elc.tv_alarm_type = (TextView) convertView.findViewById(R.id.tv2_item);
		elc.tv_fence_type = (TextView) convertView.findViewById(R.id.tv3_item);
		elc.bt_fence_delete = (Button) convertView.findViewById(R.id.bt_fence_delete);
		elc.tv_spacer.setVisibility(View.INVISIBLE);
		elc.tv_name.setText(map.get("Name").toString());
		// Matches only when AlarmType holds the String "0", "1" or "2"; any other value leaves the
		// text unset here.
		if ("0".equals(map.get("AlarmType"))){
			elc.tv_alarm_type.setText((context.getResources().getString(R.string.out_weilan)));
		}else  if ("1".equals(map.get("AlarmType"))){
			elc.tv_alarm_type.setText((context.getResources().getString(R.string.inside_weilan)));
		} else  if ("2".equals(map.get("AlarmType"))){
			elc.tv_alarm_type.setText((context.getResources().getString(R.string.in_out_weilan)));
		}
		// A FenceType of 0 is labelled polygon, 1 is labelled circle with a radius, and any other
		// value gets the third label.
		String FenceType = map.get("FenceType").toString();
		if (FenceType.equals("0")){
			FenceType = context.getResources().getString(R.string.duo_bian_xing);
		}else if (FenceType.equals("1")){
			// The radius is the second ';'-separated field of BRegion, cut before its last dot;
			// e.g. "x;350.5" gives 350, and "x;350" stays 350.
			String f = (map.get("BRegion")+"").split(";")[1];
			String str;
			if(f.lastIndexOf(".") != -1){
				str = f.substring(0, f.lastIndexOf("."));
			}else{
				str = f;
			}
			FenceType =  context.getResources().getString(R.string.circular)+"\n("+context.getResources().getString(R.string.radius_text)+":"+str+context.getResources().getString(R.string.Meter)+")";
		}else{
			FenceType = context.getResources().getString(R.string.xinzhen_quyu_weilan);
		}
		elc.tv_fence_type.setText(FenceType);
		elc.bt_fence_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Deletion waits for confirmation; Cancel closes the dialog without any request.
				new AlertDialog.Builder(context).setMessage(R.string.Confirm_delete_weilan)
	                .setNegativeButton(context.getResources().getString(R.string.cancel), null)
	                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
	                    @Override
	                    public void onClick(DialogInterface dialog, int which) {
	                    	new MyAsyncTask(map).execute();
	                    }
	                }).show();
				
			}
		});
		return convertView;
	}
	
	
	
	public int getPageIdex() {
		return pageIdex;
	}
	public void setPageIdex(int pageIdex) {
		this.pageIdex = pageIdex;
	}
	public class Fence
	{
		int fenceId;
		int FenceType;
		int CoordType;
		String Name;
		String Remark;
		String Region;
		String CreateTime;
		String CreateUser;
		String UpdateTime;
		String UpdateUser;
		int TerCount;
	}
	
	public class Electro
	{
		TextView tv_spacer;
		TextView tv_name;
		TextView tv_alarm_type;
		TextView tv_fence_type;
		Button bt_fence_delete;
	}
	
	
	public class MyAsyncTask extends AsyncTask<String, String, String> {
		
		private Map<String, Object> map;
	 
		public MyAsyncTask(Map<String, Object> map) {
			this.map = map;
		}
	 

		@Override
		protected String doInBackground(String... params) {
			 String s = null;
			try {
				JSONObject sendJson = new JSONObject();
				// FenceId must be stored as an Integer for this cast.
				sendJson.put("id",(Integer) map.get("FenceId"));
				sendJson.put("account", MyApplication.userName);
				sendJson.put("password", "" + Md5Utils.encode(MyApplication.passWord));
				s = http.executeVolley("post", "fence/delete", sendJson);
			} catch (JSONException e) { 
				e.printStackTrace();
			}
			return s;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				Log.e("result", "--"+result);
				// A reply that is not JSON is only logged; a missing IsSuccess counts as failure,
				// and the server's Msg is shown.
				JSONObject obj = new JSONObject(result);
				boolean isSuccess = obj.optBoolean("IsSuccess"); 
				String msg = obj.optString("Msg");
				if(isSuccess){
					// The map is removed only if it is still present, and the list is then
					// redrawn.
					if (list.contains(map)) {
						list.remove(map);
					}
					adapter.notifyDataSetChanged();
					MyToast.makeText(R.string.delete_weilan_success);
				}else{
					MyToast.makeText(msg);
				} 
			} catch (JSONException e) { 
				e.printStackTrace();
			}
	
		}
	}

}
