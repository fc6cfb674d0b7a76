/*
 * Shows and edits up to six do-not-disturb time slots for the current terminal, each with an
 * on/off switch, a start and end time and seven repeat-day checkboxes. The slots live in mData,
 * which is shared by the list adapter, the parser and the save task. A type-2 MyAsyncTask fetches
 * the order list, picks the order whose code contains 1154 and hands its value to parseOrderValue,
 * which refills mData. A type-1 task encodes mData back into one semicolon-separated string, pads
 * it to six slots and posts it under order code VK1154. A failed save reloads from the server.
 */
package com.telvovex.dxs.view.mainrecord;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telvovex.dxs.R;
import com.telvovex.dxs.application.MyApplication;
import com.telvovex.dxs.base.BaseActivity;
import com.telvovex.dxs.custom.EduSohoIconView;
import com.telvovex.dxs.custom.LoadingDialog;
import com.telvovex.dxs.custom.MyToast;
import com.telvovex.dxs.entity.DeviceOrder;
import com.telvovex.dxs.entity.NoDisturbingEntity;
import com.telvovex.dxs.entity.OrderResult;
import com.telvovex.dxs.util.HttpUtil;
import com.telvovex.dxs.util.LogUtil;
import com.telvovex.dxs.util.Md5Utils;
import com.telvovex.dxs.util.NetworkUtil;
import com.telvovex.dxs.util.SelectorDrawableUtil;
import com.telvovex.dxs.util.SystemUtil;
import com.telvovex.dxs.util.TimePickDialogUtil;
import com.telvovex.dxs.util.Tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 免打扰设置
 */
public class NoDisturbingActivity extends BaseActivity {

	private ListView lv_no_disturbing_list;
	private Button btn_save;
	private SwipeRefreshLayout srl_refresh;
	private EduSohoIconView tv_add;

	/**
	 * Every row edit writes straight into the NoDisturbingEntity objects in mData, so the save
	 * task sends whatever the rows currently show.
	 */
	private MyAdapter mAdapter = new MyAdapter();
	private Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Holds the last order loaded by a type-2 task, or null after a load that found nothing.
	 */
	public DeviceOrder mNoDisturbingOrder;
	/**
	 * Never holds more than six slots through the add button, because the save format has exactly
	 * six positions.
	 */
	private ArrayList<NoDisturbingEntity> mData = new ArrayList<NoDisturbingEntity> ();
	/**
	 * Both fields are created lazily in onPreExecute and reused by every later task.
	 */
	public HttpUtil mHttpUtil;
	public LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_no_disturbing);
		// Views must be found before initListener attaches to them, and initData runs last because
		// it needs the adapter and the list.
		initView();
		initListener();
		initData();
	}

	private void initView() {
		((TextView) findViewById(R.id.tv_title)).setText("免打扰设置");
		tv_add = (EduSohoIconView) findViewById(R.id.tv_dailishang);
		tv_add.setText("\ue642");
		tv_add.setVisibility(View.VISIBLE);
		tv_add.setTextColor(Color.WHITE);

		lv_no_disturbing_list = (ListView) findViewById(R.id.lv_no_disturbing_list);
		btn_save = (Button) findViewById(R.id.btn_save);
		srl_refresh = (SwipeRefreshLayout) findViewById(R.id.srf_refresh);
		// The refresh spinner alternates between the two colours.
		srl_refresh.setColorScheme(R.color.main_light_blue, R.color.refresh, R.color.main_light_blue, R.color.refresh);
	}

	private void initListener() {
		srl_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// A pull to refresh discards local edits by reloading the slots from the server.
				new MyAsyncTask(2).execute();
			}
		});
		btn_save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//点击保存
				new MyAsyncTask(1).execute();
			}
		});
		tv_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The limit of six matches the six slot positions the save task always writes.
				if (mData.size() >= 6) {
					MyToast.makeText("已达到上限");
					return;
				}
				NoDisturbingEntity entity = new NoDisturbingEntity();
				mData.add(entity);
				mAdapter.notifyDataSetChanged();
				// The list height is recomputed after every change to mData so that all rows stay
				// visible.
				Tools.setListOrGridViewHeightBasedOnChildren(lv_no_disturbing_list);
				// Scrolls to the new blank slot so it can be edited at once.
				lv_no_disturbing_list.setSelection(mData.size() - 1);
				MyToast.makeText("添加成功");
			}
		});
	}

	private void initData() {
		lv_no_disturbing_list.setAdapter(mAdapter);
		new MyAsyncTask(2).execute();
		// Runs before the load task finishes, so the height reflects the empty list;
		// parseOrderValue recomputes it once the data arrives.
		Tools.setListOrGridViewHeightBasedOnChildren(lv_no_disturbing_list);
	}

	/**
	 * Rebuilds mData from a server value of items separated by ';', each shaped like
	 * "HH:mm-HH:mm,XX".
	 */
	private void parseOrderValue(String value) {
		mData.clear();
		String[] split = value.split(";");
		// A malformed item throws inside the try and is skipped, so one bad slot does not drop the
		// others.
		for (int i = 0; i < split.length; i++) {
			try {
				String item = split[i];
				NoDisturbingEntity entity = new NoDisturbingEntity();
				String timeStartEnd = item.split(",")[0];
				String repeatAndIsOpen = item.split(",")[1];
				entity.startTime = timeStartEnd.split("-")[0];
				entity.endTime = timeStartEnd.split("-")[1];
				String hexToByte = SystemUtil.HToB(repeatAndIsOpen);
				LogUtil.e("hexToByte=", hexToByte);
				// Left-pads the converted string with '0' to at least eight characters, so the
				// charAt and substring indexes below always exist.
				for (int j = hexToByte.length(); j < 8; j++) {
					hexToByte = "0" + hexToByte;
					LogUtil.e("0+hexToByte=", hexToByte);
				}
				// Character 0 is the switch. For a padded value "10111110", isOpen becomes 1.
				entity.isOpen = Integer.valueOf(String.valueOf(hexToByte.charAt(0)));// 开关取第一个
				LogUtil.e("entity.isOpen=", hexToByte.charAt(hexToByte.length()-1));
				LogUtil.e("entity.isOpen=", entity.isOpen);
				char c = hexToByte.charAt(1);
				LogUtil.e("c=", c);
				// Moves character 1 to the end of the repeat string. For "10111110", c is '0' and
				// repeat becomes "111110" + "0" = "1111100". The save task reverses this rotation.
				String repeatResult = hexToByte.substring(2) + String.valueOf(c);
				LogUtil.e("repeatResult=", repeatResult);
				entity.repeat = repeatResult;
				// Placeholder items that the save task writes to fill the six positions are parsed
				// but not shown.
				if (!item.equals("00:00-00:00,00")) {
					mData.add(entity);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		mAdapter.notifyDataSetChanged();
		Tools.setListOrGridViewHeightBasedOnChildren(lv_no_disturbing_list);
	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are recycled, so every listener and checked state must be reset for the entity at
		 * this position.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(NoDisturbingActivity.this, R.layout.item_no_disturbing, null);
				holder.cb_onoff = (CheckBox) convertView.findViewById(R.id.cb_onoff);
				holder.tv_start_time = (TextView) convertView.findViewById(R.id.tv_start_time);
				holder.tv_end_time = (TextView) convertView.findViewById(R.id.tv_end_time);
				holder.tv_item_count = (TextView) convertView.findViewById(R.id.tv_item_count);
				holder.tv_zhi_text = (TextView) convertView.findViewById(R.id.tv_zhi_text);
				holder.listRepeatCheckbox.add((CheckBox) convertView.findViewById(R.id.tv_repeat_1));
				holder.listRepeatCheckbox.add((CheckBox) convertView.findViewById(R.id.tv_repeat_2));
				holder.listRepeatCheckbox.add((CheckBox) convertView.findViewById(R.id.tv_repeat_3));
				holder.listRepeatCheckbox.add((CheckBox) convertView.findViewById(R.id.tv_repeat_4));
				holder.listRepeatCheckbox.add((CheckBox) convertView.findViewById(R.id.tv_repeat_5));
				holder.listRepeatCheckbox.add((CheckBox) convertView.findViewById(R.id.tv_repeat_6));
				holder.listRepeatCheckbox.add((CheckBox) convertView.findViewById(R.id.tv_repeat_7));

				//状态选择器
				holder.cb_onoff.setBackgroundDrawable(SelectorDrawableUtil.getCheckBackgroundStateDrawable(NoDisturbingActivity.this, R.drawable.toggle_open_bottom, R.drawable.toggle_close_bottom));

				int corner = 15;
				int unCheckedColor = getResources().getColor(R.color.graw_drak_middle);
				GradientDrawable gdUnChecked = new GradientDrawable();
				gdUnChecked.setColor(unCheckedColor);
				gdUnChecked.setCornerRadius(corner);
				GradientDrawable gdChecked = new GradientDrawable();
				int checkedColor = getResources().getColor(R.color.green_light_s108);
				gdChecked.setColor(checkedColor);
				gdChecked.setCornerRadius(corner);
				for (int i = 0; i < holder.listRepeatCheckbox.size(); i++) {
					CheckBox checkBox = holder.listRepeatCheckbox.get(i);
					// The tag is the checkbox's index in the repeat string, read back by its
					// change listener.
					checkBox.setBackgroundDrawable(SelectorDrawableUtil.getCheckBackgroundStateDrawableByShape(NoDisturbingActivity.this, gdChecked, gdUnChecked));
					checkBox.setTag(i);
				}
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				// Listeners are cleared before the reused checkboxes are set below; otherwise
				// setChecked would fire the previous row's listener and write into another
				// entity's repeat.
				for (int i = 0; i < holder.listRepeatCheckbox.size(); i++) {
					CheckBox checkBox = holder.listRepeatCheckbox.get(i);
					checkBox.setOnCheckedChangeListener(null);
				}
			}
			// Cleared before setChecked for the same reason, so that binding does not change the
			// previous entity's isOpen.
			holder.cb_onoff.setOnCheckedChangeListener(null);
			final NoDisturbingEntity entity = mData.get(position);
			holder.cb_onoff.setChecked(entity.isOpen == 1 ? true : false);
			holder.tv_start_time.setText(entity.startTime);
			holder.tv_end_time.setText(entity.endTime);
			holder.tv_item_count.setText("时段" + (position + 1));

			// A long press anywhere on the row, including its times, switch and day boxes, opens
			// the delete dialog for this slot.
			convertView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					showDeleteDialog(position);
					return false;
				}
			});
			final TextView tv_zhi_text = holder.tv_zhi_text;
			final TextView tvStartTime = holder.tv_start_time;
			holder.tv_start_time.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Parses the current "HH:mm" text and prefixes a dummy date to build the
					// string the picker is given.
					SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
					Date date = null;
					try {
						date = formatter.parse(tvStartTime.getText().toString());
					} catch (ParseException e) {
						e.printStackTrace();
					}
					String time = "0000-00-00 " + formatter.format(date);

					//日期选择控件封装
					TimePickDialogUtil dateTimePicKDialog = new TimePickDialogUtil(NoDisturbingActivity.this, time, true, false);
					dateTimePicKDialog.dateTimePicKDialog(tvStartTime);
					dateTimePicKDialog.setOnAffirmListener(new TimePickDialogUtil.OnAffirmListener() {

						@Override
						public void onAffirm(Calendar calendar) {
							// Copies whatever text the picker left in the TextView into the entity
							// only when the choice is confirmed.
							entity.startTime = tvStartTime.getText().toString();
						}
					});
				}
			});
			holder.tv_start_time.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					showDeleteDialog(position);
					return false;
				}
			});
			final TextView tv_end_time = holder.tv_end_time;
			holder.tv_end_time.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
					Date date = null;
					try {
						date = formatter.parse(tv_end_time.getText().toString());
					} catch (ParseException e) {
						e.printStackTrace();
					}
					String time = "0000-00-00 " + formatter.format(date);

					//日期选择控件封装
					TimePickDialogUtil dateTimePicKDialog = new TimePickDialogUtil(NoDisturbingActivity.this, time, true, false);
					dateTimePicKDialog.dateTimePicKDialog(tv_end_time);
					dateTimePicKDialog.setOnAffirmListener(new TimePickDialogUtil.OnAffirmListener() {

						@Override
						public void onAffirm(Calendar calendar) {
							entity.endTime = tv_end_time.getText().toString();
						}
					});
				}
			});
			holder.tv_end_time.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					showDeleteDialog(position);
					return false;
				}
			});
			final TextView tvItemCount = holder.tv_item_count;
			holder.cb_onoff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					onOffInit(tvStartTime, tv_zhi_text, tv_end_time, tvItemCount, isChecked);
					entity.isOpen = isChecked ? 1 : 0;
				}
			});
			// Applies the green or gray styling directly, because the listener above was attached
			// only after setChecked ran.
			onOffInit(tvStartTime, tv_zhi_text, tv_end_time, tvItemCount, holder.cb_onoff.isChecked());
			holder.cb_onoff.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					showDeleteDialog(position);
					return false;
				}
			});

			// Each character of repeat drives one day checkbox: '0' means unchecked and any other
			// character means checked.
			for (int i = 0; i < entity.repeat.length(); i++) {
				char c = entity.repeat.charAt(i);
				final CheckBox checkBox = holder.listRepeatCheckbox.get(i);
				if (String.valueOf(c).equals("0")) {
					checkBox.setChecked(false);
				} else {
					checkBox.setChecked(true);
				}
				checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// This position is the day index stored in the checkbox tag, not the row
						// position.
						int position = (Integer) checkBox.getTag();
						char[] chars = entity.repeat.toCharArray();
						if (isChecked) {
							chars[position] = '1';
						} else {
							chars[position] = '0';
						}
						// Rebuilds the repeat string with one character flipped. For "1111100",
						// checking index 5 gives "1111110".
						entity.repeat = String.valueOf(chars);
					}
				});
				checkBox.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						showDeleteDialog(position);
						return false;
					}
				});
			}

			return convertView;
		}

		/**
		 * Green text and backgrounds mark an enabled slot; gray marks a disabled one.
		 */
		private void onOffInit(TextView tvStartTime, TextView tv_zhi_text, TextView tv_end_time, TextView tvItemCount, boolean isChecked) {
			if (isChecked) {
				int color = getResources().getColor(R.color.green_light_s108);
				tvStartTime.setTextColor(color);
				tv_end_time.setTextColor(color);
				tvItemCount.setTextColor(color);
				tv_zhi_text.setTextColor(color);
				tvStartTime.setBackgroundResource(R.drawable.time_background_green);
				tv_end_time.setBackgroundResource(R.drawable.time_background_green);
			} else {
				int color = getResources().getColor(R.color.graw_drak_middle);
				tvStartTime.setTextColor(color);
				tv_end_time.setTextColor(color);
				tvItemCount.setTextColor(color);
				tv_zhi_text.setTextColor(color);
				tvStartTime.setBackgroundResource(R.drawable.time_background_gray);
				tv_end_time.setBackgroundResource(R.drawable.time_background_gray);
			}
		}

		private void showDeleteDialog(final int position) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(NoDisturbingActivity.this);
			dialog.setMessage("确认删除时段" + (position + 1) + "？").setPositiveButton("确认", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Removing the slot saves at once, so a deletion cannot be held back with the
					// Save button.
					mData.remove(position);
					new MyAsyncTask(1).execute();
				}
			}).setNegativeButton("取消", null).show().setCanceledOnTouchOutside(false);
		}

		class ViewHolder {
			CheckBox cb_onoff;
			TextView tv_start_time;
			TextView tv_end_time;
			TextView tv_item_count;
			TextView tv_zhi_text;
			ArrayList<CheckBox> listRepeatCheckbox = new ArrayList<CheckBox>();
		}
	}

	//异步方法
	public class MyAsyncTask extends AsyncTask<String, String, Object> {
		/**
		 * 1 saves mData to the server and 2 loads the slots from it; any other value does nothing
		 * and yields null.
		 */
		private int type;

		public MyAsyncTask(int i) {
			this.type = i;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mHttpUtil == null)
				mHttpUtil = new HttpUtil(getApplicationContext());
			if (loadingDialog == null)
				loadingDialog = new LoadingDialog(NoDisturbingActivity.this);

			// Runs on the main thread before every request; onPostExecute dismisses the dialog.
			loadingDialog.show();
			//调用工具类,检查网络状态
			NetworkUtil mNetworkUtil = new NetworkUtil();
			mNetworkUtil.checkNetworkState(NoDisturbingActivity.this);
		}

		@Override
		protected Object doInBackground(String... params) {
			try {
				// Each slot is validated and encoded in list order, so the slot numbers shown
				// match the order sent.
				if (1 == type) {
					JSONObject model = new JSONObject();
					String orderValue = "";
					for (int i = 0; i < mData.size(); i++) {
						NoDisturbingEntity entity = mData.get(i);

						//时间判断,结束时间不能小于开始时间
						SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
						Date startDate = null;
						Date endDate = null;
						try {
							startDate = formatter.parse(entity.startTime);
							endDate = formatter.parse(entity.endTime);
							// Both times are parsed on the same day, so any range where the start
							// is not earlier than the end, such as 22:00 to 06:00 or 08:00 to
							// 08:00, stops the whole save with this message.
							if (startDate.getTime() >= endDate.getTime()) {
								OrderResult entityResult = new OrderResult();
								entityResult.Msg = "结束时间不能小于开始时间";
								return entityResult;
							}
						} catch (ParseException e) {
							e.printStackTrace();
						}

						// Reverses the parse rotation by moving the last repeat character to the
						// front. For isOpen 1 and repeat "1111100", the string passed to BToH is
						// "1" + "0111110" = "10111110".
						char c = entity.repeat.charAt(entity.repeat.length() - 1);
						String repeatResult = String.valueOf(c) + entity.repeat.substring(0, entity.repeat.length() - 1);
						String BToHResult = SystemUtil.BToH(entity.isOpen + repeatResult).toUpperCase();
						// Pads a one-character result to two characters, matching the "XX" field
						// of each item.
						if (BToHResult.length() < 2) {
							BToHResult = "0" + BToHResult;
						}
						if (i > 0) {
							orderValue += ";";
						}
						orderValue += entity.startTime + "-" + entity.endTime + "," + BToHResult;
					}
					// Fills the remaining positions with placeholders so exactly six items are
					// sent. For two slots, the value holds two real items followed by four
					// "00:00-00:00,00".
					for (int i = mData.size(); i < 6; i++) {
						if (i > 0) {
							orderValue += ";";
						}
						orderValue += "00:00-00:00,00";
					}
					LogUtil.e("orderValue = ", orderValue);

					try {
						model.put("terId", MyApplication.terId);
						model.put("orderCode", "VK1154");
						model.put("orderValue", orderValue);
						model.put("account", MyApplication.userName);
						model.put("password", Md5Utils.encode(MyApplication.passWord));

					} catch (JSONException e1) {
						e1.printStackTrace();
					}

					String str = mHttpUtil.executeVolley("post", "sendorder/post", model);
					// The reply is mapped to OrderResult, whose Msg decides in onPostExecute
					// whether the save counts as successful.
					OrderResult entity = new Gson().fromJson(str, OrderResult.class);
					return entity;
				} else if (2 == type) {
					// The password is sent as an Md5Utils hash in the query string, the same way
					// as in the save request.
					String url = "order/getlist?terid=" + MyApplication.terId + "&account=" + MyApplication.userName + "&password=" + Md5Utils.encode(MyApplication.passWord);
					String result = mHttpUtil.executeVolley("get", url, null);

					JSONArray jarr = new JSONArray(result);
					DeviceOrder mOrder = null;
					List<DeviceOrder> list = new ArrayList<DeviceOrder>();
					for (int i = 0; i < jarr.length(); i++) {
						JSONObject obj = jarr.getJSONObject(i);
						mOrder = new DeviceOrder();
						mOrder.DefaultValue = obj.getString("DefaultValue");
						mOrder.HelpText = obj.getString("HelpText");
						mOrder.Description = obj.getString("Description");
						mOrder.OptionLabels = obj.getString("OptionLabels");
						mOrder.OrderCode = obj.getString("OrderCode");
						mOrder.OrderValue = obj.getString("OrderValue");
						list.add(mOrder);
						// Returns the first order whose code contains 1154. If none matches, the
						// method ends with null, which onPostExecute reports as a failed load.
						if (mOrder.OrderCode.contains("1154")) {
							mNoDisturbingOrder = mOrder;
							LogUtil.e("免打扰指令", mNoDisturbingOrder.toString());
							return mNoDisturbingOrder;
						}
					}
				}
			} catch (Exception e) {
				// Any network or JSON error is printed, and the task yields null.
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			try {
				if (1 == type) {
					OrderResult entity = (OrderResult) result;
					// A message containing 成功 or 缓存 counts as accepted. Any other message is
					// shown, and the slots are reloaded so the list matches the server again.
					if (entity.Msg.contains("成功") || entity.Msg.contains("缓存")) {
						MyToast.makeText(entity.Msg);
						mAdapter.notifyDataSetChanged();
					} else {
						MyToast.makeText(entity.Msg);
						new MyAsyncTask(2).execute();
					}
				} else if (2 == type) {
					mNoDisturbingOrder = (DeviceOrder) result;
					if (mNoDisturbingOrder == null) {
						MyToast.makeText("获取免打扰信息失败");
					} else {
						parseOrderValue(mNoDisturbingOrder.OrderValue);
					}

				}
			} catch (Exception e) {
				// A null result, such as a failed save request, throws inside this try and is only
				// printed.
				e.printStackTrace();
			}
			// The refresh indicator and loading dialog are cleared whatever the outcome.
			srl_refresh.setRefreshing(false);
			loadingDialog.dismiss();
		}
	}

	@Override
	public void onDestroy() {
		if (mHttpUtil != null)
			mHttpUtil.cancleHttpRequest();
		super.onDestroy();
	}

}
