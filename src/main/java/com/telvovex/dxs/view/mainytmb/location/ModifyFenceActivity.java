/*
 * Screen for editing or deleting one existing circular fence of a device. onCreate takes the
 * fence, device, IMEI and location from the intent and the account and terminal id from
 * MyApplication, sets up the map helper, then builds the views and listeners. The seek bar sets
 * the radius in 50 m steps, and each step redraws the circle through the map helper, which returns
 * the shared sendJson model. Saving adds id, name and user fields to that model and posts it to
 * "fence/put". Deleting posts only the id and credentials to "fence/delete", and either request
 * closes the screen when the reply reports IsSuccess.
 */
package com.telvovex.dxs.view.mainytmb.location;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.telvovex.dxs.R;
import com.telvovex.dxs.application.MyApplication;
import com.telvovex.dxs.base.BaseActivity;
import com.telvovex.dxs.custom.MyToast;
import com.telvovex.dxs.entity.Device;
import com.telvovex.dxs.entity.TerFence;
import com.telvovex.dxs.factory.MapMethodFactory;
import com.telvovex.dxs.interfaceable.mapmethod.MapMethodInterface;
import com.telvovex.dxs.util.DensityUtil;
import com.telvovex.dxs.util.HttpUtil;
import com.telvovex.dxs.util.Md5Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 围栏修改界面
 */
public class ModifyFenceActivity extends BaseActivity {
    double longitude, latitude;
    int r = 300;
    /**
     * Fence model sent on save; the map helper's circle drawing fills it, and the update task adds
     * FenceId, Name, FenceType and user fields to the same object.
     */
    JSONObject sendJson = new JSONObject();
    JSONArray arr;
    /**
     * Point maps read when the save_modify branch builds arr; the reset button empties it.
     */
    List<Map<String, String>> list = new ArrayList<Map<String, String>>();
    private String userName;
    private String passWord;
    private EditText ed_fence1;
    private SeekBar sp_fence1;
    TextView seek_meter;
    /**
     * Radius in metres of the last drawn circle. While it is 0, saving only shows the "please
     * draw" toast, so a save tapped before the 400 ms initial draw in initListener is refused.
     */
    private int tempMeter;
    private HttpUtil http;
    boolean boo = false;
    private String fenceName;
    private Device mDevice;
    private TerFence mTerFence;
    private MapMethodInterface mMapMethod;
    boolean preview = false;
    boolean again = false;

    /**
     * Set from the "from_regional_remind" extra; when true, onCreate replaces the name with one of
     * the two fixed names, chosen by invokeType.
     */
    private boolean isFromRegionalRemind = false;
    private int invokeType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initMap runs before setContentView; the helper's view setup happens later in initView,
        // once rl_parent has been inflated.
        mMapMethod = MapMethodFactory.getInstance();
        mMapMethod.initMap(this);
        setContentView(R.layout.modify_activity);
        http = new HttpUtil(getApplicationContext());
        terid = "" + MyApplication.terId;
        ImeiNo = getIntent().getStringExtra("imeiNo");
        Loction = getIntent().getStringExtra("Loction");
        FenceName = getIntent().getStringExtra("FenceName");
        userName = MyApplication.userName;
        passWord = MyApplication.passWord;
        mDevice = (Device) getIntent().getSerializableExtra("mDevice");
        mTerFence = (TerFence) getIntent().getSerializableExtra("FenceMsgEntity");
        // The device goes to the map helper before initView and the delayed draw use it.
        mMapMethod.setData(mDevice);
        initView();
        initListener();

        isFromRegionalRemind = getIntent().getBooleanExtra("from_regional_remind", false);
        invokeType = getIntent().getIntExtra("type", 0);

        // "type" 1 gives the first fixed name and any other value the second. Otherwise the stored
        // fence name is shown, which replaces the intent name set in initView.
        if (isFromRegionalRemind) {
            if (invokeType == 1) {
                ed_fence1.setText("家");
            } else {
                ed_fence1.setText("学校");
            }
        } else {
            ed_fence1.setText(mTerFence.getFenceName());
        }

        // The local variable hides the field of the same name. Either fixed name locks the field,
        // so those fences cannot be renamed.
        String fenceName = ed_fence1.getText().toString();
        if (fenceName.equals("家") || fenceName.equals("学校")) {
            ed_fence1.setEnabled(false);
            ed_fence1.setClickable(false);
        }

    }

    public void initView() {
        //init标题栏
        RelativeLayout rl_head = (RelativeLayout) findViewById(R.id.head);
        // Below KitKat the header is given a fixed height of 48 dp converted to pixels.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rl_head.getLayoutParams();
            lp.height = DensityUtil.dip2px(this, 48f);
            rl_head.setLayoutParams(lp);
        }
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getResources().getString(R.string.modifiy_weilan));
        findViewById(R.id.tv_clear).setVisibility(View.GONE);

        rl_fence1 = (RelativeLayout) findViewById(R.id.rl_fence1);
        sp_fence1 = (SeekBar) findViewById(R.id.sp_fence1);
        sp_fence = (Spinner) findViewById(R.id.sp_fence);
        seek_meter = (TextView) findViewById(R.id.seek_meter);
        ed_fence1 = (EditText) findViewById(R.id.ed_fence1);

        ed_fence1.setText(FenceName);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                this, R.layout.simple_spinner_item);
        String[] level;
        // For ordinary names the entries are out, inside and in-out, in that order, so each
        // position equals its getTepy code (0, 1, 2). That is why the stored alarm type can be
        // used directly as the selection. Fixed names get only the in-out entry, at position 0,
        // which getTepy still maps to 2.
        if (!FenceName.equals("家") && !FenceName.equals("学校")) {
            level = new String[]{getS(R.string.out_weilan),
                    getS(R.string.inside_weilan),
                    getS(R.string.in_out_weilan)};
        } else {
            level = new String[]{getS(R.string.in_out_weilan)};
        }
        for (int c = 0; c < level.length; c++) {
            adapter.add(level[c]);
        }
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_fence.setAdapter(adapter);

        if (!FenceName.equals("家") && !FenceName.equals("学校")) {
            sp_fence.setSelection(Integer.valueOf(mTerFence.getAlarmType()));
        } else {
            sp_fence.setSelection(0);
        }

        // The radius is the second ';'-separated part of the stored string. It maps to progress
        // meter / 50 - 1, the inverse of the listener's (p + 1) * 50; for example 300 m gives
        // progress 5. A radius of 320 m gives (int) 6.4 - 1 = 5. The label still shows the exact
        // 320.0, because the seek bar listener is only attached later in initListener and does not
        // fire here.
        String[] centreAndRadius = mTerFence.getBaiduLatLngRadius().split(";");
        float meter = Float.valueOf(centreAndRadius[1]);
        sp_fence1.setProgress((int) (meter / 50) - 1);
        seek_meter.setText(getS(R.string.circular) + "(" + meter
                + getS(R.string.Meter) + ")");

        //取消(返回)
        findViewById(R.id.tv_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ModifyFenceActivity.this.finish();
                ModifyFenceActivity.this.overridePendingTransition(R.anim.oppsite_sliding_in, R.anim.oppsite_sliding_out);
            }
        });

        //init地图
        mMapMethod.initView(null, findViewById(R.id.rl_parent));
    }

    /**
     * Hides the soft keyboard only when some view holds focus, since its window token is needed.
     */
    public void closeKeyboard() {
        if (getCurrentFocus() != null) {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                    getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void initListener() {
        try {
            sp_fence1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress,
                                              boolean fromUser) {
                    // Progress p means (p + 1) * 50 metres, so p = 0 is 50 m and p = 5 is 300 m.
                    // The label and the circle are updated together.
                    seek_meter.setText(getS(R.string.circular) + "("
                            + (progress + 1) * 50 + getS(R.string.Meter) + ")");
                    drawclrcle((progress + 1) * 50);
                }


            });

            // After 400 ms the stored fence is drawn from its own centre, and tempMeter takes the
            // fence's meter value. Unlike drawclrcle, this call does not replace sendJson with a
            // return value.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mMapMethod.drawFenceCircleFromElectronicCenter(mTerFence, 0, sendJson);
                    tempMeter = (int) mTerFence.getMeter();
                }
            }, 400);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces sendJson with the object the helper returns for the new radius and records that
     * radius for the save check.
     */
    public void drawclrcle(int meter) {
        sendJson = mMapMethod.drawFenceCircleFromElectronicCenter(meter, sendJson);
        tempMeter = meter;
    }

    @Override
    protected void onPause() {
        mMapMethod.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mMapMethod.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        mMapMethod.onDestroy();
        // On every close, the "autoConfig" preferences get autoLogin set to true, and any HTTP
        // requests still pending through HttpUtil are cancelled.
        SharedPreferences loginautoConfig = getSharedPreferences(
                "autoConfig", MODE_PRIVATE);
        SharedPreferences.Editor logineditor = loginautoConfig.edit();
        logineditor.putBoolean("autoLogin", true);
        logineditor.commit();
        http.cancleHttpRequest();
        super.onDestroy();
    }

    public void clickView(View v) {
        switch (v.getId()) {
            case R.id.bt_delete:
                // Deletion runs only after the positive button is pressed. The negative button has
                // no listener and just dismisses the dialog.
                new AlertDialog.Builder(this)
                        .setMessage(R.string.Confirm_delete_weilan)
                        .setNegativeButton(
                                getResources().getString(R.string.cancel),
                                null)
                        .setPositiveButton(R.string.confirm,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                        new MyAsyncTask(2).execute();
                                    }

                                }).show();
                break;

            case R.id.bt_reset:
                // Clears the point list and moves the camera back to the device. Setting progress
                // to 0 fires the seek bar listener only if the progress changes, and then it
                // redraws a 50 m circle. Finally the save panel is shown.
                try {
                    list.clear();
                    mMapMethod.moveCameraToCarLocationFromElectronic(false);
                    sp_fence1.setProgress(0);
                    rl_fence1.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.bt:
                closeKeyboard();
                break;
            case R.id.save_fence1:
                // Saving needs a drawn radius and a non-empty name; either check failing shows a
                // toast and leaves the panel open. Otherwise the panel is hidden before the update
                // task starts.
                if (tempMeter == 0) {
                    initToast(getS(R.string.please_draw_weilan));
                    break;
                }
                EditText ed_fence = (EditText) findViewById(R.id.ed_fence1);
                if (ed_fence.getText().toString().equals("")) {
                    initToast(getS(R.string.please_enter_weilan));
                    break;
                }
                rl_fence1.setVisibility(View.GONE);
                new MyAsyncTask(1).execute();
                break;

            case R.id.cancel_fence1:
                rl_fence1.setVisibility(View.GONE);
                break;

            case R.id.cancel_modify:
                rl_modify.setVisibility(View.GONE);
                break;
            case R.id.save_modify:
                arr = new JSONArray();
                int type = getTepy(sp_modify.getSelectedItem().toString());
                for (int i = 0; i < list.size(); i++) {
                    Map<String, String> map = list.get(i);
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("TerId", terid);
                        obj.put("ImeiNo", ImeiNo);
                        obj.put("Sort", i + "");
                        obj.put("OperateTypeId", "0");
                        obj.put("Radius", "0");
                        obj.put("Latitude", map.get("Latitude"));
                        obj.put("Longitude", map.get("Longitude"));
                        obj.put("MapType", "1");
                        obj.put("EFenceType", type + "");
                        obj.put("FenceName", ed_modify.getText().toString());
                        obj.put("Loction", tv.getText().toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    arr.put(obj);
                }
                new MyAsyncTask(0).execute();

                break;
        }
    }

    private void initToast(String s) {
        MyToast.makeText(s);
    }

    public void DeleteFence() {
        new MyAsyncTask(2).execute();
    }

    /**
     * 异步请求
     */
    public class MyAsyncTask extends AsyncTask<String, String, String> {
        /**
         * 1 sends an update and 2 sends a delete. Any other value sends nothing and returns null,
         * which onPostExecute ignores.
         */
        int type;

        public MyAsyncTask(int type) {
            this.type = type;
        }

        @Override
        protected String doInBackground(String... params) {
            String s = null;
            // Both requests identify the fence by the id of the TerFence passed in the intent.
            String FenceId = mTerFence.getFenceId() + "";
            if (type == 1) {
                JSONObject json = new JSONObject();
                try {
                    EditText ed_fence = (EditText) findViewById(R.id.ed_fence1);
                    // The alarm type comes from the spinner's text through getTepy, not from its
                    // position.
                    int types = getTepy(sp_fence.getSelectedItem().toString());
                    String fenceName = ed_fence.getText().toString();
                    json.put("account", "" + userName);
                    // The account name goes as stored, and the password is MD5-encoded through
                    // Md5Utils for every request.
                    json.put("password", "" + Md5Utils.encode(passWord));
                    json.put("terId", terid);
                    json.put("alarmType", types);
                    // These puts change the field sendJson itself, so the model nests the helper's
                    // circle data together with these fields under "model".
                    sendJson.put("FenceId", "" + FenceId);
                    sendJson.put("Name", "" + fenceName);
                    sendJson.put("FenceType", "1");
                    sendJson.put("CreateUser", "" + userName);
                    sendJson.put("UpdateUser", "" + userName);

                    json.put("model", sendJson);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                s = http.executeVolley("post", "fence/put",
                        json);
            } else if (type == 2) {
                // This local object hides the field; the delete body carries only the fence id and
                // the credentials.
                JSONObject sendJson = new JSONObject();
                try {

                    sendJson.put("id", FenceId);
                    sendJson.put("account", "" + userName);
                    sendJson.put("password", "" + Md5Utils.encode(passWord));
                    Log.e("sendJson", "id=" + FenceId);
                } catch (JSONException e) {

                    e.printStackTrace();
                }
                s = http.executeVolley("post", "fence/delete",
                        sendJson);
            }
            return s;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A null or empty reply ends here with no toast, so the screen stays open and shows
            // nothing.
            if (result == null || result.length() <= 0)
                return;
            if (type == 1) {
                try {
                    JSONObject obj = new JSONObject(result);
                    // optBoolean returns false when IsSuccess is missing, so such a reply shows
                    // Msg, or an empty toast if Msg is also absent.
                    boolean isSuccess = obj.optBoolean("IsSuccess");
                    String msg = obj.optString("Msg");
                    if (isSuccess) {
                        initToast(getS(R.string.save_weilan_success));
                        finish();
                    } else {
                        initToast(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (type == 2) {
                try {
                    Log.e("result", "--" + result);
                    JSONObject obj = new JSONObject(result);
                    boolean isSuccess = obj.optBoolean("IsSuccess");
                    String msg = obj.optString("Msg");
                    if (isSuccess) {
                        // After a successful delete the screen closes with the reverse slide
                        // animation, which a successful save does not use.
                        initToast(getS(R.string.delete_weilan_success));
                        finish();
                        overridePendingTransition(R.anim.oppsite_sliding_in, R.anim.oppsite_sliding_out);
                    } else {
                        initToast(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Maps the displayed text to a fence type by comparing it with the localized strings. Out
     * gives 0, inside gives 1, and any other text, the in-out entry included, gives 2.
     */
    public int getTepy(String str) {
        int type = 0;
        if (str.equals(getS(R.string.out_weilan))) {
            type = 0;
        } else if (str.equals(getS(R.string.inside_weilan))) {
            type = 1;
        } else {
            type = 2;
        }

        return type;
    }

    /**
     * ImeiNo, FenceName and Loction come from intent extras, and terid is the global terminal id
     * turned into a string.
     */
    String Id, ImeiNo, FenceName, Radius, Loction, terid;
    int n;
    RelativeLayout rl, rl_modify, rl_fence1;
    Button bt;
    Spinner sp_modify, sp_fence;
    TextView tv;
    EditText ed_modify;

}
