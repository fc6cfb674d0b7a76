/*
 * Binds a list of Device records to swipeable rows. Each row shows the name, an alarm mark,
 * shortened coordinates, battery and signal icons, satellite counts and the last command time, and
 * offers four actions. Three of the actions (follow toggle, address lookup and unbind) each start
 * an AttentionAsyncTask. That task shows a loading dialog, sends one HTTP request off the UI
 * thread, and on reply updates the row, the Device or the shared mDatas list. The fourth action
 * opens DeviceInfoActivity for the device's terId, and every action also notifies the optional
 * OnIsClickListen.
 */
package com.telvovex.dxs.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telvovex.dxs.R;
import com.telvovex.dxs.application.MyApplication;
import com.telvovex.dxs.custom.LoadingDialog;
import com.telvovex.dxs.custom.MyToast;
import com.telvovex.dxs.custom.slidelistview.SlideBaseAdapter;
import com.telvovex.dxs.entity.Device;
import com.telvovex.dxs.entity.HttpResult;
import com.telvovex.dxs.util.HttpUtil;
import com.telvovex.dxs.util.Md5Utils;
import com.telvovex.dxs.util.NetworkUtil;
import com.telvovex.dxs.util.SPUtils;
import com.telvovex.dxs.view.mainytmb.main.DeviceInfoActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceAdapter extends SlideBaseAdapter {

    /**
     * Replaced by the caller's list in the constructor, so the removal after an unbind also
     * changes the caller's list.
     */
    private List<Device> mDatas = new ArrayList<Device>();
    private Context mContext;
    /**
     * Self reference used by AttentionAsyncTask to call notifyDataSetChanged after it removes an
     * unbound device.
     */
    private DeviceAdapter mAdapter;

    /**
     * Six signal icons indexed 0 to 5 by the GSM strength computed in getView.
     */
    private int[] signalRes = {R.drawable.device_signal0, R.drawable.device_signal1, R.drawable.device_signal2,
            R.drawable.device_signal3, R.drawable.device_signal4, R.drawable.device_signal5};

    /**
     * These codes tell AttentionAsyncTask which request to send and how to apply its reply.
     */
    private static final int ATTENTION = 0;    //关注
    private static final int PARSEADDR = 1;    //解析地址
    private static final int UNBIND = 2;    //解绑后台

    /**
     * Optional; while it is null, taps are not reported.
     */
    private OnIsClickListen mListener;

    public DeviceAdapter(Context context, List<Device> datas) {
        super(context);
        mContext = context;
        mDatas = datas;
        mAdapter = this;
    }

    public Object getItem(int i) {
        return mDatas.get(i);
    }

    /**
     * The position doubles as the id, so ids shift when an unbind removes a row.
     */
    public long getItemId(int i) {
        return i;
    }

    public int getFrontViewId(int position) {
        return R.layout.item_device;
    }

    public int getLeftBackViewId(int position) {
        return 0;
    }

    public int getRightBackViewId(int position) {
        return R.layout.row_right_back_view;
    }

    public int getCount() {
        return mDatas.size();
    }

    /**
     * Caches the row's child views in the view tag so that recycled rows skip findViewById.
     */
    private class ViewHolder {
        TextView tv_type;    //车辆类型
        ImageView iv_alarm;    //车辆报警标识
        TextView tv_tername;    //车辆授权名称
        TextView tv_address;    //车辆地址
        ImageView iv_power;    //电池标识
        TextView tv_power;    //电池电量
        TextView tv_sitellite;    //卫星数量
        TextView tv_beidou;    //卫星数量
        ImageView iv_signal;    //信号标识
        TextView tv_signal;    //信号
        TextView tv_time;    //时间
        TextView tv_attention;    //关注
        TextView tv_parseaddr;    //解析地址
        TextView tv_unbind;    //解绑
        TextView tv_device;    //查看详情
    }

    public View getView(int i, View view, ViewGroup viewgroup) {
        ViewHolder holder;
        // A null view means there is no row to recycle, so one is created and all children are
        // looked up once.
        if (view == null) {
            holder = new ViewHolder();
            view = createConvertView(i);
            holder.tv_type = (TextView) view.findViewById(R.id.tv_type);
            holder.iv_alarm = (ImageView) view.findViewById(R.id.iv_alarm);
            holder.tv_tername = (TextView) view.findViewById(R.id.tv_tername);
            holder.tv_address = (TextView) view.findViewById(R.id.tv_address);
            holder.iv_power = (ImageView) view.findViewById(R.id.iv_power);
            holder.tv_power = (TextView) view.findViewById(R.id.tv_power);
            holder.tv_sitellite = (TextView) view.findViewById(R.id.tv_sitellite);
            holder.tv_beidou = (TextView) view.findViewById(R.id.tv_beidou);
            holder.iv_signal = (ImageView) view.findViewById(R.id.iv_signal);
            holder.tv_signal = (TextView) view.findViewById(R.id.tv_signal);
            holder.tv_time = (TextView) view.findViewById(R.id.tv_time);

            // The four action views are found in the same row view as the display fields.
            holder.tv_attention = (TextView) view.findViewById(R.id.tv_attention);
            holder.tv_parseaddr = (TextView) view.findViewById(R.id.tv_parseaddr);
            holder.tv_unbind = (TextView) view.findViewById(R.id.tv_unbind);
            holder.tv_device = (TextView) view.findViewById(R.id.tv_device);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Final so that the click listeners below capture the device at this position.
        final Device device = mDatas.get(i);

        holder.tv_type.setBackgroundResource(R.drawable.device_driver);    //显示司机图标
        holder.tv_tername.setText(device.getTerName());
        // A follow value of 1 means the device is already followed, so the button offers to
        // unfollow.
        holder.tv_attention.setText(device.getFollow() == 1 ? R.string.disattention : R.string.attention);

        if (!device.isAlarm()) {
            holder.iv_alarm.setVisibility(View.GONE);
        } else {
            holder.iv_alarm.setVisibility(View.VISIBLE);
        }

        // Each coordinate is cut to its first 10 characters of text, e.g. 22.543123456789 becomes
        // 22.5431234; shorter values show as they are.
        String lot = device.getLat() + "";
        if ((device.getLat() + "").length() > 10) {    //截取前10位
            lot = lot.substring(0, 10);
        }

        String lon = device.getLon() + "";
        if ((device.getLon() + "").length() > 10) {    //截取前10位
            lon = lon.substring(0, 10);
        }
        // Longitude is shown first, then latitude, each after its label.
        holder.tv_address.setText(mContext.getResources().getString(R.string.longitude_text) + lon
                + "  " + mContext.getResources().getString(R.string.latitude_text) + lot);


        // Battery percentages map to icons in bands of 20 below 80, then 80 to 98 and 99 to 100;
        // e.g. 45 falls in the third band and shows device_power2.
        if (device.getPowerRate() < 20) {    //显示不同的电池状态
            holder.iv_power.setImageResource(R.drawable.device_power0);
        } else if (device.getPowerRate() < 40) {
            holder.iv_power.setImageResource(R.drawable.device_power1);
        } else if (device.getPowerRate() < 60) {
            holder.iv_power.setImageResource(R.drawable.device_power2);
        } else if (device.getPowerRate() < 80) {
            holder.iv_power.setImageResource(R.drawable.device_power4);
        } else if (device.getPowerRate() < 99) {
            holder.iv_power.setImageResource(R.drawable.device_power5);
        } else if (device.getPowerRate() <= 100) {
            holder.iv_power.setImageResource(R.drawable.device_power6);
        }
        holder.tv_power.setText(device.getPowerRate() + "%");
        // The percentage text is filled but hidden, so only the icon shows the battery level.
        holder.tv_power.setVisibility(View.GONE);    //不显示电量

        holder.tv_sitellite.setText(device.getGpsRate() + "");
        holder.tv_beidou.setText(device.getDipperRate() + "");

        // GSM strength is capped at 33 and divided by 33/5, which is integer division giving 6, so
        // 0..33 maps to icon indices 0..5. For example, 20 gives 20/6 = 3.33, so index 3, and the
        // text (20/33)*100 truncates to 60%.
        float signalCount = Float.valueOf(device.getGsmRate());    //信号强度
        if (signalCount > 33) {
            signalCount = 33;
        }
        int signalIndex = (int) (signalCount / (33 / (signalRes.length - 1)));
        holder.iv_signal.setImageResource(signalRes[signalIndex]);
        holder.tv_signal.setText((int) ((signalCount / 33) * 100) + "%");


        // getLastCmdDt is read as epoch milliseconds and formatted in the default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        holder.tv_time.setText(format.format(new Date(device.getLastCmdDt())));    //上次信号时间

        MyApplication.accountRole.equals("agent");


        // A final copy so the anonymous listeners can reach this row's views.
        final ViewHolder hold = holder;
        holder.tv_attention.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The row's own button is passed in so the task can switch its label once the
                // server confirms.
                new AttentionAsyncTask(device, hold.tv_attention, ATTENTION).execute();
                if (mListener != null) {
                    mListener.isClick(true);
                }
            }
        });
        holder.tv_parseaddr.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Passes the address view so that the looked-up address replaces the coordinate
                // text.
                new AttentionAsyncTask(device, hold.tv_address, PARSEADDR).execute();
                if (mListener != null) {
                    mListener.isClick(true);
                }
            }
        });
        holder.tv_unbind.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // On success the task removes this device from mDatas, which redraws the list.
                new AttentionAsyncTask(device, hold.tv_unbind, UNBIND).execute();
                if (mListener != null) {
                    mListener.isClick(true);
                }
            }
        });
        holder.tv_device.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // terId is sent as a String extra; the cast to Activity below requires the
                // adapter's context to be an Activity.
                int id = device.getTerId();
                Intent i = new Intent(mContext, DeviceInfoActivity.class);
                i.putExtra("terId", String.valueOf(id));
                mContext.startActivity(i);
                ((Activity) mContext).overridePendingTransition(R.anim.sliding_in, R.anim.sliding_out); //切换效果
                if (mListener != null) {
                    mListener.isClick(true);
                }
            }
        });
        return view;
    }


    /**
     * One task is created per tap. mType selects the request in doInBackground and the handling in
     * onPostExecute, and both use the same mDevice and mTv.
     */
    private class AttentionAsyncTask extends AsyncTask<String, String, String> {
        private LoadingDialog mDialog;
        private Device mDevice;
        private TextView mTv;
        private int mType;

        public AttentionAsyncTask(Device device, TextView tv, int type) {
            mDevice = device;
            mTv = tv;
            mType = type;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the request; the dialog stays open until onPostExecute
            // dismisses it.
            NetworkUtil mNetworkUtil = new NetworkUtil();
            mNetworkUtil.checkNetworkState(mContext);
            if (mDialog == null) {
                mDialog = new LoadingDialog(mContext);
            }
            mDialog.show();
        }

        @Override
        protected String doInBackground(String... arg0) {
            // Runs off the UI thread and returns the raw response text; null, which is also the
            // value when mType matches no branch, is read by onPostExecute as a network failure.
            HttpUtil http = new HttpUtil(mContext);
            String result = null;

            if (mType == ATTENTION) {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("terId", mDevice.getTerId());
                    obj.put("account", MyApplication.userName);
                    obj.put("password", Md5Utils.encode(MyApplication.passWord));
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                // The current follow flag picks the endpoint: 1 removes the follow, and any other
                // value adds one.
                if (mDevice.getFollow() == 1) {    //已关注，需要取消
                    result = http.executeVolley("post", "userattent/delete", obj);
                } else {    //未关注，需要添加
                    result = http.executeVolley("post", "userattent/post", obj);

                }

            } else if (mType == PARSEADDR) {
                // A GET built from the GPS coordinates as query parameters, with no body.
                result = http.executeVolley("get",
                        "geocoder/getaddrbyculture"
                                + "?lat=" + mDevice.getLatGps() + "&lng=" + mDevice.getLonGps() + "&poiCount=2"
                                + "&key=YOUR_API_KEY",
                        null);
            } else if (mType == UNBIND) {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("terId", mDevice.getTerId());
                    obj.put("account", MyApplication.userName);
                    obj.put("password", Md5Utils.encode(MyApplication.passWord));
                    obj.put("isDelHist", 0);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                result = http.executeVolley("post", "ter/RemoveBind", obj);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // The dialog is dismissed first so it closes on every outcome, including a null
            // result.
            mDialog.dismiss();

            if (result == null) {
                // A null result is reported as a lost connection for all three request types.
                MyToast.makeText(mContext.getResources().getString(R.string.disconnectnet));
            } else {
                if (mType == ATTENTION) {
                    Gson gson = new Gson();
                    // Gson parses the reply into HttpResult, and only its success flag is used.
                    HttpResult json = gson.fromJson(result, HttpResult.class);
                    if (json.getIsSuccess()) {
                        // Flips the flag the request was based on, so the next tap sends the
                        // opposite request and a rebind shows the new label.
                        if (mDevice.getFollow() == 0) {    //原来未关注，点击关注成功
                            mTv.setText(R.string.disattention);
                            mDevice.setFollow(1);
                        } else {    //原来已关注，点击取消关注成功
                            mTv.setText(R.string.attention);
                            mDevice.setFollow(0);
                        }
                        MyToast.makeText(mContext.getResources().getString(R.string.success));
                    } else {
                        MyToast.makeText(mContext.getResources().getString(R.string.failed));
                    }

                } else if (mType == PARSEADDR) {
                    // Drops the first and last character of the response and shows the rest after
                    // the address label; this needs a response of at least two characters.
                    mTv.setText(mContext.getResources().getString(R.string.address) + result.substring(1, result.length() - 1));
                } else if (mType == UNBIND) {
                    Gson gson = new Gson();
                    HttpResult json = gson.fromJson(result, HttpResult.class);
                    if (json.getIsSuccess()) {
                        // The success toast and the BIND_SUCCESS flag are set only when the device
                        // is still in the list.
                        if (mDatas.contains(mDevice)) {
                            mDatas.remove(mDevice);
                            mAdapter.notifyDataSetChanged();
                            SPUtils.putBoolean(mContext, "BIND_SUCCESS", true);
                            MyToast.makeText(mContext.getResources().getString(R.string.success));
                        }

                    } else {
                        MyToast.makeText(mContext.getResources().getString(R.string.failed));
                    }
                }
            }

        }
    }

    /**
     * Implemented by the host to learn that one of the row actions was tapped; every call here
     * passes true.
     */
    public interface OnIsClickListen {
        public void isClick(boolean isClick);
    }

    /**
     * Replaces any earlier listener; passing null stops the notifications.
     */
    public void setOnIsClickListener(OnIsClickListen listener) {
        mListener = listener;
    }

}
