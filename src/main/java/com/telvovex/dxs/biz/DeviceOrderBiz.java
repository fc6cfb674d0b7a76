/*
 * Turns a user's choice of a device command into a server request, picking the flow by the type
 * code: 100 sends at once, 101 asks for confirmation first, and 102 asks for a value first. Dialog
 * input is carried to the tasks through the order's NewValue and the instance fields orderSet and
 * index. One of three AsyncTasks then posts the terminal id, order code, value, account and
 * Md5Utils-encoded password taken from MyApplication. MyAsTask matches the passed view and the
 * order's OrderValue to the server reply. IntervalAsyncTask sends minute choices as seconds, and
 * MyTask fetches the current parameter list before its dialog appears. MyAsTask and MyTask show
 * their loading dialog in the constructor, before execute() is called.
 */
package com.telvovex.dxs.biz;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.AsyncTask;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telvovex.dxs.R;
import com.telvovex.dxs.application.MyApplication;
import com.telvovex.dxs.custom.ImageMoreCircle;
import com.telvovex.dxs.custom.LoadingDialog;
import com.telvovex.dxs.custom.MyToast;
import com.telvovex.dxs.entity.DeviceOrder;
import com.telvovex.dxs.entity.OrderResult;
import com.telvovex.dxs.util.HttpUtil;
import com.telvovex.dxs.util.Md5Utils;
import com.telvovex.dxs.util.NetworkUtil;
import com.telvovex.dxs.util.Tools;
import com.telvovex.dxs.view.mainytmb.device.MainDeviceManagerFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceOrderBiz {
    /**
     * Only the fragment constructor sets this. With the Context constructor it stays null, yet the
     * ImageMoreCircle branch of MyAsTask dereferences it.
     */
    private MainDeviceManagerFragment mMainDeviceManagerFragment;
    private Context mContext;
    /**
     * Preselected row of the interval dialog. It lives on the instance, so when the current
     * interval matches none of the three options, the row from an earlier call (0 at first) stays
     * selected.
     */
    int index = 0;

    /**
     * Leaves mMainDeviceManagerFragment null, so this constructor suits only flows that never pass
     * an ImageMoreCircle to MyAsTask.
     */
    public DeviceOrderBiz(
            Context context) {
        super();
        mContext = context;

    }

    public DeviceOrderBiz(MainDeviceManagerFragment main) {
        mMainDeviceManagerFragment = main;
        // Dialogs, toasts and resources all use the fragment's activity as Context, and
        // getActivity() returns null while the fragment is detached.
        mContext = main.getActivity();
    }

    /**
     * Minutes value chosen in the interval dialog. Its row clicks write it and its confirm button
     * reads it; it lives on the instance because anonymous listeners cannot assign local
     * variables.
     */
    String orderSet = "";

    /**
     * Acts only when order.Description equals str; type values other than 100, 101 and 102 do
     * nothing. The view v reaches MyAsTask only for type 100, so only that path reflects the reply
     * back into the caller's view.
     */
    public void addRequestListener(final View v, final DeviceOrder order,
            final String str, final int type) {
        if (order.Description.equals(str)) {
            if (type == 100) {
                if (order.Description.equals(str)) {
                    // No loading dialog here (isShow false). The view is passed so that a failed
                    // reply rolls back a CheckBox, or a successful one updates the stored
                    // OrderValue.
                    new MyAsTask(order, type, v, false).execute();
                }
            } else if (type == 101) {
                // In the 1032 branch this builder goes to MyTask, which shows it once the fetch
                // ends. In the other branch it is shown directly below.
                final Builder builder = new AlertDialog.Builder(mContext);
                // Any code ending in "1032", with or without a prefix, is a parameter query and
                // needs the device's current parameters first.
                if (order.OrderCode.endsWith("1032")) {
                    // 查询参数
                    // 先获取上个命令的参数
                    new MyTask(order, builder).execute();
                    // MyTask's onPostExecute runs on the main thread only after this method
                    // returns. So the buttons chosen here follow the value held before the fetch,
                    // and only the message may be swapped for the fetched one.
                    if (order.OrderValue.length() > 5) {
                        // Stored parameters longer than five characters are shown comma-split by
                        // tagValueRegu, with a button to query again.
                        builder.setMessage(tagValueRegu(order.OrderValue));
                        builder.setNegativeButton(
                                mContext.getResources().getString(
                                        R.string.cancel), null)
                                .setPositiveButton(
                                        mContext.getResources().getString(
                                                R.string.research),
                                        new OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                new MyAsTask(order, type, null,
                                                        true).execute();
                                            }
                                        });
                    } else {
                        // With no usable stored parameters, the dialog instead asks to confirm
                        // running the query, built from the confirm text, the description and the
                        // R.string.ma suffix.
                        builder.setMessage(new StringBuilder().append(
                                mContext.getResources().getString(
                                        R.string.confirm)).append(
                                order.Description).append(
                                mContext.getResources()
                                        .getString(R.string.ma)).toString());
                        builder.setNegativeButton(
                                mContext.getResources().getString(
                                        R.string.cancel), null)
                                .setPositiveButton(
                                        mContext.getResources().getString(
                                                R.string.confirm),
                                        new OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                new MyAsTask(order, type, null,
                                                        true).execute();
                                            }
                                        });
                    }
                } else {
                    // Codes are matched exactly, including the VK prefix, so "1140" without it
                    // falls through to the generic confirmation text.
                    String message = "";
                    if (order.OrderCode.equals("VK1140"))
                        // "关机指令"
                        message = "确定让设备关机吗?";
                    else if (order.OrderCode.equals("VK1043"))
                        message = "设备恢复出厂设置会有短期的离线情况发生，确定恢复出厂设置吗?";
                    else if (order.OrderCode.equals("VK1072"))
                        message = "此模式下设备比较耗电，开启后30分钟回到工作模式。确定开启追踪模式吗?";
                    else
                        message = new StringBuilder().append(
                                mContext.getResources().getString(
                                        R.string.confirm)).append(
                                order.Description).append(
                                mContext.getResources().getString(R.string.ma))
                                .toString();
                    builder.setMessage(message);
                    // Confirm sends with a null view, so the reply only produces a toast and
                    // changes no local OrderValue. The loading dialog is shown because isShow is
                    // true.
                    builder.setNegativeButton(
                            mContext.getResources()
                                    .getString(R.string.cancel), null)
                            .setPositiveButton(
                                    mContext.getResources().getString(
                                            R.string.confirm),
                                    new OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            new MyAsTask(order, type, null,
                                                    true).execute();
                                        }
                                    }).show();
                }
            } else if (type == 102) {
                // Exact match on "1072": a "VK1072" code does not enter here and gets the generic
                // input dialog at the end instead.
                if (order.OrderCode.equals("1072")) {
                    // 计步追踪模式

                    // 弹出模式选择对话框
                    final View v_dialog = View.inflate(mContext,
                            R.layout.dialog_tracking, null);
                    TextView tv_title = (TextView) v_dialog
                            .findViewById(R.id.tv_title);
                    tv_title.setText(order.Description);
                    final RadioButton rb_saving = (RadioButton) v_dialog
                            .findViewById(R.id.rb_saving);
                    RadioButton rb_tracking = (RadioButton) v_dialog
                            .findViewById(R.id.rb_tracking);
                    final RadioButton rb_continue = (RadioButton) v_dialog
                            .findViewById(R.id.rb_continue);
                    final RadioButton rb_deadline = (RadioButton) v_dialog
                            .findViewById(R.id.rb_deadline);
                    final EditText et_continue = (EditText) v_dialog
                            .findViewById(R.id.et_continue);
                    final EditText et_deadline = (EditText) v_dialog
                            .findViewById(R.id.et_deadline);
                    final LinearLayout ll_tracking = (LinearLayout) v_dialog
                            .findViewById(R.id.ll_tracking);

                    // The literal string "null" marks a missing stored value, and the dialog then
                    // keeps its layout defaults. Example: "1,0,30" checks tracking, shows
                    // ll_tracking, checks continue and puts "30" into et_continue with the cursor
                    // at its end.
                    if (!order.OrderValue.equals("null")) {
                        // 参数以逗号分隔: 模式,类型,数值
                        String[] values = order.OrderValue.split(",");
                        // Mode "0" selects saving and hides the tracking options; every other mode
                        // selects tracking and shows them.
                        if (values[0].equals("0")) {
                            rb_saving.setChecked(true);
                            ll_tracking.setVisibility(View.GONE);
                        } else {
                            rb_tracking.setChecked(true);
                            ll_tracking.setVisibility(View.VISIBLE);
                        }
                        // Guards short values such as "0" that carry only the mode. The same
                        // applies to the third part, which is only filled in when present.
                        if (values.length > 1) {
                            if (values[1].equals("0")) {
                                rb_continue.setChecked(true);
                                rb_deadline.setChecked(false);
                                if (values.length > 2) {
                                    et_continue.setText(values[2]);
                                    // 光标移动到最后
                                    et_continue.setSelection(et_continue
                                            .getText().toString().length());
                                }
                            } else {
                                rb_deadline.setChecked(true);
                                rb_continue.setChecked(false);
                                if (values.length > 2) {
                                    et_deadline.setText(values[2]);
                                    // 光标移动到最后
                                    et_deadline.setSelection(et_deadline
                                            .getText().toString().length());
                                }
                            }
                        }
                    }

                    // 省电关闭调动监听
                    rb_saving.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                        // Keeps the tracking options visible exactly while the saving button is
                        // unchecked.
                        public void onCheckedChanged(CompoundButton buttonView,
                                boolean isChecked) {
                            if (isChecked)
                                ll_tracking.setVisibility(View.GONE);
                            else
                                ll_tracking.setVisibility(View.VISIBLE);
                        }
                    });
                    // 脉动星单选框监听
                    rb_continue.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                        // rb_continue and rb_deadline are unchecked by hand against each other, so
                        // at most one of them ends up checked.
                        public void onCheckedChanged(CompoundButton buttonView,
                                boolean isChecked) {
                            if (isChecked)
                                rb_deadline.setChecked(false);
                        }
                    });
                    // 计步截止单选框监听
                    rb_deadline.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                        // Mirror of the rb_continue listener. Unchecking the other button does not
                        // bounce back, because both listeners act only when isChecked is true.
                        public void onCheckedChanged(CompoundButton buttonView,
                                boolean isChecked) {
                            if (isChecked)
                                rb_continue.setChecked(false);
                        }
                    });
                    // 脉动星内输入框焦点监听
                    et_continue
                            .setOnFocusChangeListener(new OnFocusChangeListener() {
                                // Focusing a field selects its button, so the type that gets sent
                                // matches the field the user typed into.
                                @Override
                                public void onFocusChange(View v,
                                        boolean hasFocus) {
                                    if (hasFocus) {
                                        rb_continue.setChecked(true);
                                        rb_deadline.setChecked(false);
                                    }
                                }
                            });
                    // 计步截止时间内输入框焦点监听
                    et_deadline
                            .setOnFocusChangeListener(new OnFocusChangeListener() {
                                @Override
                                public void onFocusChange(View v,
                                        boolean hasFocus) {
                                    if (hasFocus) {
                                        rb_continue.setChecked(false);
                                        rb_deadline.setChecked(true);
                                    }
                                }
                            });

                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            mContext);
                    builder.setView(v_dialog);
                    builder.setPositiveButton(
                            mContext.getResources().getString(R.string.confirm),
                            new OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    // Built as mode,type,text, with mode 0 when saving is checked
                                    // and 1 otherwise. For example, tracking with deadline and
                                    // "2200" typed gives "1,1,2200".
                                    String orderValue;
                                    if (rb_saving.isChecked())
                                    {
                                        if (rb_continue.isChecked())// 脉动星
                                            orderValue = "0,0,"
                                                    + et_continue.getText()
                                                            .toString();
                                        else
                                            // 计步截止
                                            orderValue = "0,1,"
                                                    + et_continue.getText()
                                                            .toString();
                                    } else
                                    {
                                        if (rb_continue.isChecked())// 脉动星
                                            orderValue = "1,0,"
                                                    + et_continue.getText()
                                                            .toString();
                                        else
                                            // 计步截止
                                            orderValue = "1,1,"
                                                    + et_deadline.getText()
                                                            .toString();
                                    }
                                    // NewValue carries the composed string. MyAsTask sends it
                                    // unchanged because the type is 102, which bypasses the fixed
                                    // value 1 used for 1072 codes.
                                    order.NewValue = orderValue;
                                    // rb_saving serves only as a RadioButton marker: on success,
                                    // onPostExecute copies NewValue into OrderValue.
                                    new MyAsTask(order, type, rb_saving, true)
                                            .execute();
                                }
                            })
                            .setNegativeButton(
                                    mContext.getResources().getString(
                                            R.string.cancel), null).show();
                } else if (order.OrderCode.equals("VK1137")) {
                    // 间隔定位时间间隔
                    String label = order.OptionLabels;
                    // OptionLabels must hold at least three comma-separated whole numbers of
                    // minutes. Otherwise rb[2] throws ArrayIndexOutOfBoundsException, or
                    // Integer.valueOf below throws NumberFormatException.
                    String[] rb = label.split(",");
                    final String str_rb1 = rb[0];
                    final String str_rb2 = rb[1];
                    final String str_rb3 = rb[2];
                    // Each row shows its number followed by a minutes suffix.
                    String[] mItems = {
                            new StringBuilder().append(str_rb1).append("分钟")
                                    .toString(),
                            new StringBuilder().append(str_rb2).append("分钟")
                                    .toString(),
                            new StringBuilder().append(str_rb3).append("分钟")
                                    .toString() };

                    int va = 0;
                    // With no stored value, DefaultValue (already in minutes) seeds both the
                    // selection and orderSet.
                    if (order.OrderValue.equals("null")
                            || order.OrderValue.equals("")) {
                        va = Integer.valueOf(order.DefaultValue);
                        // Seeding orderSet with the current minutes means confirming without
                        // clicking a row compares as unchanged below. In the empty-value case it
                        // sends the current value again.
                        orderSet = String.valueOf(va);
                        if (va == Integer.valueOf(str_rb1))
                            index = 0;
                        if (va == Integer.valueOf(str_rb2))
                            index = 1;
                        if (va == Integer.valueOf(str_rb3))
                            index = 2;
                    } else {
                        // Stored values are in seconds. "600" becomes 10 and selects the row
                        // labelled "10"; integer division drops leftover seconds, so "630" also
                        // gives 10.
                        va = Integer.valueOf(order.OrderValue) / 60;
                        orderSet = String.valueOf(va);
                        if (va == Integer.valueOf(str_rb1))
                            index = 0;
                        if (va == Integer.valueOf(str_rb2))
                            index = 1;
                        if (va == Integer.valueOf(str_rb3))
                            index = 2;
                    }
                    new AlertDialog.Builder(mContext)
                            .setSingleChoiceItems(mItems, index,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            // A click only records the choice; nothing is sent
                                            // until the positive button is pressed.
                                            switch (which) {
                                            case 0:
                                                orderSet = str_rb1;
                                                break;
                                            case 1:
                                                orderSet = str_rb2;
                                                break;
                                            case 2:
                                                orderSet = str_rb3;
                                                break;
                                            }
                                        }
                                    })
                            .setNegativeButton(
                                    mContext.getResources().getString(
                                            R.string.cancel), null)
                            .setPositiveButton(
                                    mContext.getResources().getString(
                                            R.string.confirm),
                                    new OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            // Sends only on a change. An empty stored value always
                                            // sends; a numeric one sends when the chosen minutes
                                            // differ from it divided by 60; "null" sends when the
                                            // choice differs from DefaultValue. Example: stored
                                            // "600" with "10" chosen sends nothing.
                                            if (!order.OrderValue
                                                    .equals("null")) {
                                                if (order.OrderValue
                                                        .equals("")) {
                                                    new IntervalAsyncTask(
                                                            order, orderSet)
                                                            .execute();
                                                } else {
                                                    String va = String
                                                            .valueOf(Integer
                                                                    .valueOf(order.OrderValue) / 60);
                                                    if (!orderSet.equals(va))
                                                        new IntervalAsyncTask(
                                                                order, orderSet)
                                                                .execute();
                                                }
                                            } else if (!orderSet
                                                    .equals(order.DefaultValue))
                                                new IntervalAsyncTask(order,
                                                        orderSet).execute();
                                        }
                                    }).show();
                } else {
                    // 其它指令
                    final View v_dialog = View.inflate(mContext,
                            R.layout.alert_dialog, null);

                    TextView tv_title = (TextView) v_dialog
                            .findViewById(R.id.tv_title);
                    TextView tv_help = (TextView) v_dialog
                            .findViewById(R.id.tv_help);
                    final EditText et_msg = (EditText) v_dialog
                            .findViewById(R.id.et_msg);
                    tv_title.setText(order.Description);
                    tv_help.setText(order.HelpText);
                    // A stored "null" shows as an empty field rather than the literal word.
                    if (order.OrderValue.equals("null"))
                        et_msg.setText("");
                    else
                        et_msg.setText(order.OrderValue);
                    // 光标移动到最后
                    et_msg.setSelection(et_msg.getText().toString().length());
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            mContext);
                    builder.setView(v_dialog);
                    builder.setPositiveButton(
                            mContext.getResources().getString(R.string.confirm),
                            new OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    String orderValue = et_msg.getText()
                                            .toString();
                                    // The typed text goes out as NewValue. Passing et_msg lets a
                                    // successful reply store that text as OrderValue.
                                    order.NewValue = orderValue;
                                    new MyAsTask(order, type, et_msg, true)
                                            .execute();
                                }
                            })
                            .setNegativeButton(
                                    mContext.getResources().getString(
                                            R.string.cancel), null).show();
                }
            }
        }
    }

    /**
     * Splits on commas and joins the pieces back. A piece shorter than 10 characters is followed
     * by three spaces, a longer one by a line break. Example: "ab,0123456789x" gives "ab
     * 0123456789x\n".
     */
    public String tagValueRegu(String str) {
        String[] tmp = str.split(",");
        String str2 = "";
        for (int i = 0; i < tmp.length; i++) {
            if (tmp[i].length() < 10)
                tmp[i] += "   ";
            else
                tmp[i] += "\n";
            str2 = str2 + tmp[i];
        }
        return str2;
    }

    /**
     * Posts the chosen interval to sendorder/post, with the loading dialog shown from onPreExecute
     * until the reply arrives.
     */
    class IntervalAsyncTask extends AsyncTask<String, String, Object> {
        private DeviceOrder mOrder;
        private String orderSet;
        private LoadingDialog mDialog;

        public IntervalAsyncTask(DeviceOrder order, String orderSet) {
            super();
            this.mOrder = order;
            this.orderSet = orderSet;
        }

        @Override
        protected void onPreExecute() {
            NetworkUtil mNetworkUtil = new NetworkUtil();
            mNetworkUtil.checkNetworkState(mContext);
            if (mDialog == null)
                mDialog = new LoadingDialog(mContext);
            mDialog.show();

        }

        @Override
        protected Object doInBackground(String... params) {
            JSONObject model = new JSONObject();
            try {
                model.put("terId", MyApplication.terId);
                model.put("orderCode", mOrder.OrderCode);
                // Minutes become seconds, the inverse of the division used to preselect the row:
                // "10" gives "600".
                final String orderValue = String.valueOf(Integer
                        .valueOf(orderSet) * 60);
                model.put("orderValue", orderValue);
                model.put("account", MyApplication.userName);
                model.put("password", Md5Utils.encode(MyApplication.passWord));
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            try {
                // Any failure of the request is swallowed and returns null, which onPostExecute
                // reports with the disconnected-network toast.
                return new HttpUtil(MyApplication.context).executeVolley(
                        "post", "sendorder/post", model);
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // onPreExecute always creates the dialog before this runs, so it is non-null here.
            mDialog.dismiss();
            if (result == null) {
                MyToast.makeText(mContext.getResources().getString(
                        R.string.disconnectnet));
            } else {
                Gson gson = new Gson();
                // The reply is parsed as OrderResult JSON. IsSuccess decides between a plain toast
                // of Msg and handing Msg to Tools.setReturnMsg.
                OrderResult orderResult = gson.fromJson((String) result,
                        OrderResult.class);
                if (orderResult.IsSuccess) {
                    MyToast.makeText(orderResult.Msg);
                } else {
                    Tools.setReturnMsg(orderResult.Msg);
                }
                // Runs after every parsed reply, success or failure, but not after a null one.
                MainDeviceManagerFragment.MainInterface();
            }

        }
    }

    /**
     * Sends one command with its value. When given a view, it also matches that view and the
     * order's OrderValue to the reply.
     */
    private class MyAsTask extends AsyncTask<String, String, String> {
        private LoadingDialog mDialog;
        private DeviceOrder mOrder;
        private int mType;
        private View mV;
        private String mUrl;
        private boolean isShow;

        /**
         * Shows the loading dialog as soon as it is constructed, before execute().
         */
        public MyAsTask(DeviceOrder order, int type, View v) {
            super();
            this.mOrder = order;
            mType = type;
            mV = v;
            NetworkUtil mNetworkUtil = new NetworkUtil();
            mNetworkUtil.checkNetworkState(mContext);
            if (mDialog == null)
                mDialog = new LoadingDialog(mContext);
            mDialog.show();
        }

        /**
         * With isShow false no dialog is created, and onPostExecute skips the dismiss, so the two
         * stay in step through this flag.
         */
        public MyAsTask(DeviceOrder order, int type, View v, boolean isShow) {
            super();
            this.mOrder = order;
            mType = type;
            mV = v;
            this.isShow = isShow;
            NetworkUtil mNetworkUtil = new NetworkUtil();
            mNetworkUtil.checkNetworkState(mContext);
            if (isShow) {
                if (mDialog == null)
                    mDialog = new LoadingDialog(mContext);
                mDialog.show();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            JSONObject model = new JSONObject();
            try {
                model.put("terId", MyApplication.terId);
                model.put("orderCode", mOrder.OrderCode);
                // the step tracking dialog (type 102) sends the mode it composed
                if (mOrder.OrderCode.contains("1072") && mType != 102)
                    model.put("orderValue", 1);
                else
                    model.put("orderValue", mOrder.NewValue);

                model.put("account", MyApplication.userName);
                model.put("password", Md5Utils.encode(MyApplication.passWord));
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            try {
                // Exact codes "1072", "1081" and "1087" go to sendorder/postspec. "VK1072" does
                // not match and goes to sendorder/post.
                if (mOrder.OrderCode.equals("1072")
                        || mOrder.OrderCode.equals("1081")
                        || mOrder.OrderCode.equals("1087")) {
                    mUrl = "sendorder/postspec";
                } else {
                    mUrl = "sendorder/post";
                }
                // Exceptions from the request become null, which is reported as no network.
                return new HttpUtil(MyApplication.context).executeVolley("post",
                        mUrl, model);
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            if (isShow)
                mDialog.dismiss();
            if (result == null) {
                MyToast.makeText(mContext.getResources().getString(
                        R.string.disconnectnet));
            } else {
                Gson gson = new Gson();
                OrderResult orderResult = gson.fromJson(result,
                        OrderResult.class);
                if (orderResult.IsSuccess) {
                    MyToast.makeText(orderResult.Msg);
                } else {
                    Tools.setReturnMsg(orderResult.Msg);
                }
                // Reconciles by view type. A null view, as passed by the confirmation dialogs,
                // leaves OrderValue unchanged.
                if (mV != null) {
                    if (mV instanceof CheckBox) {
                        final CheckBox cb = (CheckBox) mV;
                        // On success the stored value follows the box: "1" when checked, "0" when
                        // not.
                        if (orderResult.IsSuccess) {
                            if (cb.isChecked())
                                mOrder.OrderValue = "1";
                            else
                                mOrder.OrderValue = "0";
                        } else {
                            // On failure the box is toggled back, undoing the user's click that
                            // started the request.
                            if (cb.isChecked())
                                cb.setChecked(false);
                            else
                                cb.setChecked(true);
                        }
                    } else if (mV instanceof EditText) {
                        EditText et = (EditText) mV;
                        if (orderResult.IsSuccess)
                            mOrder.OrderValue = et.getText().toString();
                    } else if (mV instanceof RadioButton) {
                        if (orderResult.IsSuccess)
                            mOrder.OrderValue = mOrder.NewValue;
                    } else if (mV instanceof ImageMoreCircle) {

                        // On success the stored value flips, "0" to "1" and any other value to
                        // "0", and the list is redrawn. This needs the fragment constructor.
                        if (orderResult.IsSuccess) {
                            if (mOrder.OrderValue.equals("0"))
                                mOrder.OrderValue = "1";
                            else
                                mOrder.OrderValue = "0";
                            mMainDeviceManagerFragment.refreshListView();
                        }
                    }
                }
            }
        }

    }

    /**
     * Loads the terminal's order list before the parameter dialog appears, copying the current
     * parameter value into the pending order.
     */
    private class MyTask extends AsyncTask<String, String, String> {
        private DeviceOrder mOrder;
        private LoadingDialog mDialog;
        private Builder builder;

        public MyTask(DeviceOrder order, Builder builder) {
            super();
            mOrder = order;
            this.builder = builder;
            NetworkUtil mNetworkUtil = new NetworkUtil();
            mNetworkUtil.checkNetworkState(mContext);
            if (mDialog == null)
                mDialog = new LoadingDialog(mContext);
            mDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                final String account = MyApplication.userName;
                final String password = Md5Utils
                        .encode(MyApplication.passWord);
                // The GET query carries terid, account and the encoded password.
                String url = "order/getlist?terid=" + MyApplication.terId
                        + "&account=" + account + "&password="
                                + password;
                String result = new HttpUtil(MyApplication.context)
                        .executeVolley("get", url, null);
                // Any failure to fetch or parse the list is caught below and yields null.
                JSONArray jarr = new JSONArray(result);
                for (int i = 0; i < jarr.length(); i++) {
                    final JSONObject obj = jarr.getJSONObject(i);
                    DeviceOrder order = new DeviceOrder();
                    order.Description = obj.getString("Description");
                    order.OrderValue = obj.getString("OrderValue");
                    // Only entries whose Description equals R.string.searchparms are copied; if
                    // several match, the last one wins. "ok" is returned even when none matches.
                    if (order.Description.equals(mContext.getResources()
                            .getString(R.string.searchparms)))
                        mOrder.OrderValue = order.OrderValue;
                }
                return "ok";
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            mDialog.dismiss();
            if (result == null) {
                MyToast.makeText(mContext.getResources().getString(
                        R.string.disconnectnet));
            } else if (result.equals("ok") && mOrder.OrderValue.length() > 5) {
                builder.setMessage(tagValueRegu(mOrder.OrderValue));
            }
            // the dialog shows once the parameters are fetched
            builder.show();
        }
    }
}
