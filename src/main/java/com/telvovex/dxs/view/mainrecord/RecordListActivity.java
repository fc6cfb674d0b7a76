package com.telvovex.dxs.view.mainrecord;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telvovex.dxs.R;
import com.telvovex.dxs.application.MyApplication;
import com.telvovex.dxs.base.BaseActivity;
import com.telvovex.dxs.custom.MyToast;
import com.telvovex.dxs.dao.record.RecordDao;
import com.telvovex.dxs.entity.RecordEntity;
import com.telvovex.dxs.service.SoundService;
import com.telvovex.dxs.util.HttpUtil;
import com.telvovex.dxs.util.Md5Utils;
import com.telvovex.dxs.util.TimeUtil;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 当前设备的录音记录：从服务器取列表，新的记录存入 RecordDao，列表显示本地缓存（新的在前），点击经 SoundService 播放/停止。
 */
public class RecordListActivity extends BaseActivity {

	private ListView lv_record;
	private TextView tv_record_empty;
	private ArrayList<RecordEntity> mRecords = new ArrayList<RecordEntity>();
	private RecordAdapter mAdapter = new RecordAdapter();
	private RecordDao mRecordDao;
	private HttpUtil mHttpUtil;
	/** 正在播放的记录，null 表示没有 */
	private String playingReqId;

	/** SoundService 播放完成的广播 */
	private BroadcastReceiver mDoneReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			playingReqId = null;
			mAdapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_list);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.screens_record_title);
		findViewById(R.id.tv_return).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_record_empty = (TextView) findViewById(R.id.tv_record_empty);
		lv_record = (ListView) findViewById(R.id.lv_record);
		lv_record.setAdapter(mAdapter);
		lv_record.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onRecordClick(mRecords.get(position));
			}
		});
		registerReceiver(mDoneReceiver, new IntentFilter("com.example.real_timeintercom.service"));
		mRecordDao = new RecordDao(this);
		mHttpUtil = new HttpUtil(getApplicationContext());
		loadCache();
		// 没有当前设备时没有可取的记录
		if (MyApplication.terId != 0) {
			new RecordTask().execute();
		}
	}

	private void loadCache() {
		mRecords.clear();
		mRecords.addAll(mRecordDao.getAllRecordMsgByAccountTerid(MyApplication.userId, MyApplication.imeiNumber,
				String.valueOf(MyApplication.terId)));
		// 缓存按上传时间升序，显示时新的在前
		Collections.reverse(mRecords);
		mAdapter.notifyDataSetChanged();
		tv_record_empty.setVisibility(mRecords.isEmpty() ? View.VISIBLE : View.GONE);
	}

	private void onRecordClick(RecordEntity record) {
		if (record.ReqId.equals(playingReqId)) {
			stopSound();
		} else if (!TextUtils.isEmpty(record.Path)) {
			if (playingReqId != null) {
				stopService(new Intent(this, SoundService.class));
			}
			Intent intent = new Intent(this, SoundService.class);
			intent.putExtra("url", record.Path);
			intent.putExtra("playing", true);
			startService(intent);
			playingReqId = record.ReqId;
			if (record.isRead == 0) {
				mRecordDao.updataIsread(record.ReqId);
				record.isRead = 1;
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	private void stopSound() {
		sendBroadcast(new Intent("close_soundService"));
		playingReqId = null;
	}

	@Override
	protected void onDestroy() {
		stopSound();
		unregisterReceiver(mDoneReceiver);
		mHttpUtil.cancleHttpRequest();
		super.onDestroy();
	}

	/** GET record/getlist，把本地还没有的记录（已有音频地址的）写入 RecordDao */
	class RecordTask extends AsyncTask<String, String, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			try {
				String url = "record/getlist?terid=" + MyApplication.terId
						+ "&account=" + URLEncoder.encode(MyApplication.userName, "UTF-8")
						+ "&password=" + Md5Utils.encode(MyApplication.passWord)
						+ "&key=YOUR_API_KEY";
				String result = mHttpUtil.executeVolley("get", url, null);
				if (result == null) {
					return false;
				}
				Set<String> known = new HashSet<String>();
				for (RecordEntity r : mRecordDao.getAllRecordMsgByAccountTerid(MyApplication.userId,
						MyApplication.imeiNumber, String.valueOf(MyApplication.terId))) {
					known.add(r.ReqId);
				}
				String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
				TimeUtil timeUtil = new TimeUtil();
				ArrayList<RecordEntity> fresh = new ArrayList<RecordEntity>();
				JSONArray array = new JSONArray(result);
				for (int i = 0; i < array.length(); i++) {
					JSONObject js = array.getJSONObject(i);
					RecordEntity r = new RecordEntity();
					r.ReqId = js.optString("ReqId");
					r.Path = js.optString("Path");
					if (known.contains(r.ReqId) || TextUtils.isEmpty(r.Path)) {
						continue;
					}
					r.UserId = Integer.parseInt(MyApplication.userId);
					r.IMEI = Long.parseLong(MyApplication.imeiNumber);
					r.TerId = MyApplication.terId;
					r.ReqTime = js.optString("ReqTime");
					r.UploadTime = js.optString("UploadTime");
					r.UploadTimeMil = timeUtil.convertTimeToLong(r.UploadTime);
					r.Status = js.optString("Status");
					r.insertTime = now;
					r.isRead = 0;
					fresh.add(r);
				}
				if (!fresh.isEmpty()) {
					mRecordDao.insertTable(fresh);
				}
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean ok) {
			if (isFinishing()) {
				return;
			}
			if (!ok) {
				MyToast.makeText(getResources().getString(R.string.disconnectnet));
			}
			loadCache();
		}
	}

	class RecordAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mRecords.size();
		}

		@Override
		public Object getItem(int position) {
			return mRecords.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(RecordListActivity.this, R.layout.item_record, null);
			}
			RecordEntity r = mRecords.get(position);
			TextView time = (TextView) convertView.findViewById(R.id.tv_record_time);
			String t = TextUtils.isEmpty(r.UploadTime) ? r.ReqTime : r.UploadTime;
			time.setText(t == null ? "" : t.replace("T", " "));
			// 未听过的记录加粗
			time.setTypeface(null, r.isRead == 0 ? Typeface.BOLD : Typeface.NORMAL);
			((TextView) convertView.findViewById(R.id.tv_record_action)).setText(
					r.ReqId.equals(playingReqId) ? R.string.screens_record_stop : R.string.screens_record_play);
			return convertView;
		}
	}
}
