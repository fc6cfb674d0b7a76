/*
 * Lets the user draw, name and save a polygon fence on a map, or edit and delete an existing one.
 * onCreate reads the intent extras (edit flag, fence entity, device, entry source and type) and
 * hands all map work to the MapMethodInterface from MapMethodFactory. It then builds the views,
 * the listeners and the alarm-type spinner. Save and delete run in MyAsyncTask, which posts JSON
 * to the fence endpoints off the main thread and closes the screen when the reply carries
 * IsSuccess. The map helper follows the activity's pause, resume and destroy calls.
 */
package com.telvovex.dxs.view.mainytmb.location;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.telvovex.dxs.R;
import com.telvovex.dxs.application.MyApplication;
import com.telvovex.dxs.base.BaseActivity;
import com.telvovex.dxs.custom.BindingCustomDialog;
import com.telvovex.dxs.custom.MyToast;
import com.telvovex.dxs.entity.Device;
import com.telvovex.dxs.entity.TerFence;
import com.telvovex.dxs.factory.MapMethodFactory;
import com.telvovex.dxs.interfaceable.mapmethod.MapMethodInterface;
import com.telvovex.dxs.util.HttpUtil;
import com.telvovex.dxs.util.Md5Utils;
import com.telvovex.dxs.util.SPUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AddFencePolygonActivity extends BaseActivity {
    private LinearLayout ll_newFence;
    private LinearLayout ll_repeal;
    private LinearLayout ll_reset;
    private LinearLayout ll_delete;
    private TextView tv_edit;
    private EditText ed_fence;
    private Spinner sp_fence;
    private Button save_fence,cancel_fence;
    private HttpUtil http;
    private RelativeLayout rl_fence;
    /**
     * True when opened from an existing fence item. It switches the screen into edit mode, and
     * initCamera then relies on mTerFence being set.
     */
    private boolean isFromItemClick = false;
    /**
     * The fence being edited, set only in edit mode. When it is null, save sends FenceId 0 and
     * delete sends id 0.
     */
    private TerFence mTerFence;
    private String fenceName;
    private MapMethodInterface mMapMethod;
    /**
     * Set from the "from_regional_remind" and "type" extras. Together they preset the name: type 1
     * gives "家" and any other type gives "学校".
     */
    private boolean isFromRegionalRemind = false;
    private int invokeType = 0;
    
    public  int mExtraData ;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isFromItemClick = getIntent().getBooleanExtra("isFromItemClick", false);
        if(isFromItemClick){
            mTerFence = (TerFence) getIntent().getSerializableExtra("FenceMsgEntity");
        }
        // The map helper is initialised with this activity before the layout is inflated, and
        // initView later attaches it to the rl_parent container.
        mMapMethod = MapMethodFactory.getInstance();
        mMapMethod.initMap(this);
        setContentView(R.layout.activity_add_fence_polygon);
        http = new HttpUtil(getApplicationContext());
        // The device extra reaches the map helper before initView and initListener run, so the
        // helper already holds it when the first camera move happens.
        Device mDevice = (Device) getIntent().getSerializableExtra("mDevice");
        mMapMethod.setData(mDevice);
        initView();
        initListener();
       //-- 判断是从哪里进入该界面 
        
        isFromRegionalRemind = getIntent().getBooleanExtra("from_regional_remind", false);
        invokeType = getIntent().getIntExtra("type", 0 );
        
        // A regional-reminder preset wins over the edited fence's own name; otherwise the stored
        // name is shown, and a new fence starts blank.
        if(isFromRegionalRemind){
			if(invokeType == 1){
		    	ed_fence.setText("家");
			}else{
		    	ed_fence.setText("学校");
			}
        }else{
        	if(mTerFence != null){
        		ed_fence.setText(mTerFence.getFenceName());
        	}
        }
        fenceName = ed_fence.getText().toString();
        // The two fixed names lock the name field, so those fences keep their name when saved.
        if(fenceName.equals("家") || fenceName.equals("学校")){
        	ed_fence.setEnabled(false);
        	ed_fence.setClickable(false);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_item);
        String[] level;
        // Fixed-name fences get one spinner entry, the in-and-out option at index 0. Other fences
        // get three entries in the order out, inside, in-out, which matches the codes 0, 1 and 2
        // from getTepy and the index that initCamera restores.
        if( fenceName.equals("家") || fenceName.equals("学校")){
        	level = new String[]{getS(R.string.in_out_weilan)};
        }else{
        	 level = new String[]{getS(R.string.out_weilan), getS(R.string.inside_weilan), getS(R.string.in_out_weilan)};
        }
        for (int c = 0; c < level.length; c++) {
            adapter.add(level[c]);
        }
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_fence.setAdapter(adapter);
    }
    public void initView() {
        TextView tv_title= (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getResources().getString(R.string.fence_add));
        mMapMethod.initView(null,findViewById(R.id.rl_parent));
        findViewById(R.id.tv_return).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                AddFencePolygonActivity.this.finish();
                overridePendingTransition(R.anim.oppsite_sliding_in, R.anim.oppsite_sliding_out);
            }
        });
        ll_repeal= (LinearLayout) findViewById(R.id.ll_repeal);
        ll_reset= (LinearLayout) findViewById(R.id.ll_reset);
        ll_newFence= (LinearLayout) findViewById(R.id.ll_newFence);
        ll_delete= (LinearLayout) findViewById(R.id.ll_delete);
        tv_edit= (TextView) findViewById(R.id.tv_edit);
        // In edit mode tv_edit already reads "save", so the first tap on ll_newFence opens the
        // save panel instead of the drawing hint.
        if(isFromItemClick){
            tv_edit.setText(R.string.save);
            ll_delete.setVisibility(View.VISIBLE);
            tv_title.setText(R.string.modifiy_weilan);
        }
        ed_fence = (EditText) findViewById(R.id.ed_fence);
        sp_fence = (Spinner) findViewById(R.id.sp_fence);
        save_fence = (Button) findViewById(R.id.save_fence);
        cancel_fence = (Button) findViewById(R.id.cancel_fence);
        rl_fence = (RelativeLayout) findViewById(R.id.rl_fence);
    }
    private void initListener() {
        // The first camera placement runs 400 ms after the listeners are wired and is animated.
        // The reset button repeats it without animation.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initCamera(true);
            }
        },400);

        //撤销
        ll_repeal.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mMapMethod.prePolygonFence();
            }
        });
        //重置
        ll_reset.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                    initCamera(false);
            }
        });
        cancel_fence.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                rl_fence.setVisibility(View.GONE);
            }
        });
        // tv_edit works as a two-state switch. While it reads rail_create, a tap may show the hint
        // dialog and then flips the label to save. After that, each tap toggles the save panel
        // rl_fence. Both checks compare against localized resource strings, so the label must be
        // set from those same resources.
        ll_newFence.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String str =  getResources().getString(R.string.duo_bian_xing_hint);
                if(tv_edit.getText().equals(getResources().getString(R.string.rail_create))){
                    // The hint shows while the REMIND preference is true, and it counts as true
                    // when it was never stored. The same key is handed to the dialog.
                    boolean isRemined = SPUtils.getBoolean(AddFencePolygonActivity.this,"REMIND",true);
                    if (isRemined){
                        new BindingCustomDialog(AddFencePolygonActivity.this, new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                BindingCustomDialog.CanleDialog();
                            }
                        },str, "REMIND");
                    }

                    tv_edit.setText(R.string.save);
                }else if(tv_edit.getText().equals(getResources().getString(R.string.save))){
                    if (rl_fence.getVisibility() == View.VISIBLE){
                        rl_fence.setVisibility(View.GONE);
                    }else{
                        rl_fence.setVisibility(View.VISIBLE);
                    }
                }

            }
        });
        //删除
        ll_delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion starts only after confirmation. The negative button has no listener, so
                // it just closes the dialog.
                new AlertDialog.Builder(AddFencePolygonActivity.this).setMessage(R.string.Confirm_delete_weilan)
                .setNegativeButton(getResources().getString(R.string.cancel),null)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        new MyAsyncTask(2).execute();
                    }
                }).show();
            }
        });
        save_fence.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank or whitespace-only name is rejected before any request. An undrawn
                // polygon is caught later, inside the task.
                if(ed_fence.getText().toString().trim().isEmpty()){
                    MyToast.makeText(R.string.please_enter_weilan);
                }else{
                    new MyAsyncTask(1).execute();
                }
            }
        });
        mMapMethod.setOnPolygonFenceListener();
    }
    /**
     * In edit mode, shows the stored polygon and restores the name and spinner; otherwise moves
     * the camera to the car location. Fixed-name fences select index 0 because their spinner has
     * one entry. Other fences use alarmType as the index, so "1" selects the inside option.
     * Integer.valueOf throws if alarmType is not numeric.
     */
    private void initCamera(boolean isAnimate){
        if(isFromItemClick){
            mMapMethod.putPolygonFenceAndShow(mTerFence,isAnimate);
            String name = mTerFence.getFenceName();
            ed_fence.setText(name);
            if(name.equals("家") || name.equals("学校")){
            	sp_fence.setSelection(0);
            }else{
            	sp_fence.setSelection(Integer.valueOf(mTerFence.getAlarmType()));
            }
        }else{
            mMapMethod.moveCameraToCarLocationFromElectronic(isAnimate);
        }
    }
    /**
     * Maps a spinner label back to an alarm code by its text: out gives 0, inside gives 1, and
     * anything else gives 2. Since the fixed-name spinner holds only the in-and-out label, those
     * fences always save with 2.
     */
    public int getTepy(String str){
        int type;
        if(str.equals(getS(R.string.out_weilan))){
            type = 0;
        }else if(str.equals(getS(R.string.inside_weilan))){
            type = 1;
        }else{
            type = 2;
        }
        return type;
    }

    /**
     * type 1 saves the fence through fence/put and type 2 deletes it through fence/delete. The
     * response string, or null, is passed on to onPostExecute.
     */
    public class MyAsyncTask extends AsyncTask<String, String, String> {
        int type = 0;
        MyAsyncTask(int type){
            this.type=type;
        }
        @Override
        protected String doInBackground(String... params) {
        	String result = null;
            try {
            	if (type == 1){
            		int tepy = getTepy(sp_fence.getSelectedItem().toString());
            		JSONObject json = new JSONObject();
					json.put("account", MyApplication.userName);
					// The credentials come from MyApplication, and the password is sent in its
					// Md5Utils.encode form.
					json.put("password", Md5Utils.encode(MyApplication.passWord));
					json.put("terId", MyApplication.terId);
					json.put("alarmType", tepy);
					// FenceId is the edited fence's id, or 0 for a new fence. FenceType is always
					// 0 on this screen.
					JSONObject model = new JSONObject();
					model.put("FenceId",(mTerFence != null)?mTerFence.getFenceId():0);
					model.put("Name", ed_fence.getText().toString());
					model.put("FenceType", 0);
					model.put("CreateUser", MyApplication.userName);
					model.put("UpdateUser", MyApplication.userName);
		            // The polygon key/value pairs from the map helper are copied into model
		            // unchanged. An empty map means nothing was drawn, so the task shows
		            // please_draw_weilan and returns null without sending a request.
		            HashMap<String ,String> fenceMsg = mMapMethod.getPolygonFenceMessage();
		            if (fenceMsg.keySet().size()!=0){
		                for (String string : fenceMsg.keySet()) {
		                	model.put(string, fenceMsg.get(string));
						}
		            }else{
		                MyToast.makeText(R.string.please_draw_weilan);
		                return null;
		            }
					json.put("model", model);
            		result = http.executeVolley("post", "fence/put", json);
            	}else if(type == 2){
					JSONObject sendJson = new JSONObject();
					try {
						// The delete body holds only the id and credentials. The inner catch
						// covers just building the JSON, so the request is still sent afterwards.
						sendJson.put("id", (mTerFence != null)?mTerFence.getFenceId():0);
						sendJson.put("account", "" + MyApplication.userName);
						sendJson.put("password", "" + Md5Utils.encode(MyApplication.passWord));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					result = http.executeVolley("post", "fence/delete", sendJson);
            	}
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
            	if (type == 1){
                    try {
                        Log.e("result", "--" + result);
                        // The reply is read for IsSuccess and Msg. A missing IsSuccess reads as
                        // false and a missing Msg as an empty string, so a failed reply shows the
                        // server's message and keeps the screen open.
                        JSONObject obj = new JSONObject(result);
                        boolean isSuccess = obj.optBoolean("IsSuccess");
                        String msg = obj.optString("Msg");
                        if (isSuccess) {
                            MyToast.makeText(getS(R.string.save_weilan_success));
                            // On a successful save, the panel is hidden and the activity closes
                            // with its default transition.
                            rl_fence.setVisibility(View.GONE);
                            AddFencePolygonActivity.this.finish();
                        }else{
                            MyToast.makeText(msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
            	}else if(type == 2){
                    try {
                        Log.e("result", "--" + result);
                        JSONObject obj = new JSONObject(result);
                        boolean isSuccess = obj.optBoolean("IsSuccess");
                        String msg = obj.optString("Msg");
                        if (isSuccess) {
                            MyToast.makeText(getS(R.string.delete_weilan_success));
                            // After a successful delete, the activity closes with the same reverse
                            // slide animation as the return button.
                            finish();
                            overridePendingTransition(R.anim.oppsite_sliding_in, R.anim.oppsite_sliding_out);
                        }else{
                            MyToast.makeText(msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
            	}
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPause() {
        // Each lifecycle call goes to the map helper before the superclass call.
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
        // Destroying the screen also cancels pending HTTP requests held by http, after the map
        // helper has been destroyed.
        http.cancleHttpRequest();
        super.onDestroy();
    }


}
