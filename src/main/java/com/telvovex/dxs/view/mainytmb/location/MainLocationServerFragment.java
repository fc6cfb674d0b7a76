/*
 * Shows a bound tracking device on a map: it builds the screen, wires each button, and runs
 * AsyncTasks that fetch the device's position, send orders to the server and read back fence and
 * mode data. Data flows from MyAsyncTask into the static mDevice. positionAndShowWindow then turns
 * it into an info window and hands it, with a heading icon, to the MapMethodInterface from
 * MapMethodFactory, which does all map drawing. The mode string taken from that window,
 * runStatusName, decides what the car-locate and one-key-trace buttons do, so until a window has
 * been built both stop after their early checks. Several views, mDevice and isPositionDevice are
 * static, so code outside the instance can reach them, for example through MainInterface;
 * onDestroy clears the static views.
 */
package com.telvovex.dxs.view.mainytmb.location;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.lbsapi.BMapManager;
import com.baidu.lbsapi.model.BaiduPanoData;
import com.baidu.lbsapi.panoramaview.PanoramaRequest;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.telvovex.dxs.R;
import com.telvovex.dxs.application.MyApplication;
import com.telvovex.dxs.biz.BaiduMapBiz;
import com.telvovex.dxs.biz.getModeUtil;
import com.telvovex.dxs.custom.LoadingDialog;
import com.telvovex.dxs.custom.MyToast;
import com.telvovex.dxs.entity.Device;
import com.telvovex.dxs.entity.DeviceDetails;
import com.telvovex.dxs.entity.HttpResult;
import com.telvovex.dxs.entity.OrderResult;
import com.telvovex.dxs.entity.TerFence;
import com.telvovex.dxs.factory.MapMethodFactory;
import com.telvovex.dxs.interfaceable.mapmethod.MapMethodInterface;
import com.telvovex.dxs.parse.DeviceInfoParse;
import com.telvovex.dxs.util.HttpUtil;
import com.telvovex.dxs.util.Md5Utils;
import com.telvovex.dxs.util.NetworkUtil;
import com.telvovex.dxs.util.SPUtils;
import com.telvovex.dxs.util.TimeUtil;
import com.telvovex.dxs.util.Tools;
import com.telvovex.dxs.view.mainrecord.MainActivityForRecord;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainLocationServerFragment extends Fragment{
    /**
     * Task types passed to MyAsyncTask; each one selects a branch in doInBackground and the
     * matching branch in onPostExecute, so a new type needs both.
     */
    public static final int DEVICE_POSTION_AND_SHOW_WINDOW = 1;
    private static final int SEARCH_ONE_KEY_FENCE = 2;
    public static final int CREATE_ONE_KEY_FENCE = 3;
    private static final int DELETE_ONE_KEY_FENCE = 4;
    /**
     * Off-screen button built in initView and never added to the layout; its click runs a one-key
     * fence search, so calling performClick on it refreshes the fence state.
     */
    public static Button serachOneKeyFence;
    public static LinearLayout mRl_guiji_huifang;// 轨迹数据
    private View view;
    /**
     * Last device record loaded by MyAsyncTask. positionAndShowWindow reads it, and the playback,
     * fence and add-fence screens receive it as an extra. Being static, it outlives each instance
     * of this fragment.
     */
    public static Device mDevice;// 存放定位设备实体类的对象
    /**
     * Heading icons for eight 45-degree sectors centred on 0, 45, 90 and so on up to 315 degrees;
     * positionAndShowWindow picks the index from the device direction.
     */
    int[] icon = new int[]{
            R.drawable.direction_1, R.drawable.direction_2,
            R.drawable.direction_3, R.drawable.direction_4,
            R.drawable.direction_5, R.drawable.direction_6,
            R.drawable.direction_7, R.drawable.direction_8};// 各个方向的车标图片
    /**
     * Read and reset in onHiddenChanged: when true, showing the fragment again switches back to
     * the car marker, requests a new position and then clears the flag.
     */
    public static boolean isPositionDevice = false;
    /**
     * The my-location button sets this false and car locate sets it true; positionAndShowWindow
     * uses it to choose between the car-centred camera handling and the phone view.
     */
    public boolean isCarLoc = true;//是否是车标位置，false为手机位置，true为车标位置
    /**
     * Reset to true by both location buttons and by onStop; after the first draw,
     * positionAndShowWindow only moves the camera when this is true.
     */
    public boolean isMoveCamera = true;//是否移动视野到车标
    /**
     * drawCircle sets this, and a fence search that finds nothing or a successful delete clears
     * it; while it is true, every redraw of the window also redraws the circle and frames it.
     */
    private boolean isDrawFenceCircle = false;//是否绘制一键围栏圆形
    /**
     * Cleared at the end of the first successful positionAndShowWindow; until then the camera move
     * is forced regardless of isMoveCamera.
     */
    private boolean isInit = true;//是否是第一次定位
    private RelativeLayout zoomIn;// 缩小
    private RelativeLayout zoomOut;// 放大
    public TextView tv_title;
    public LinearLayout rl_xingzeng_weilan;// 新增围栏
    private TextView esiv_one_key_fence_icontext;
    private TextView esiv_one_key_fence_text;
    public static RelativeLayout mRl_car_choose;// 车标定位
    public static RelativeLayout rl_yijianweilan;// 一键围栏
    public LinearLayout rl_dianziweilan;// 电子围栏
    public LinearLayout rl_zhuiche_daohang;// 车载导航
    private BMapManager mBMapManger;
    private static RelativeLayout rl_street;// 街景
    private RelativeLayout rlLukuang;// 路况
    private RelativeLayout rlQuanjing;// 地图全景
    private CheckBox cbLukuang;
    private CheckBox cbQuanjing;
    private RelativeLayout rl_map_type;// 地图类型：二维，三维，平图
    private RelativeLayout rl_baidumap_type_background;// 地图类型
    private RelativeLayout rl_more_gongneng;// 更多功能
    private LinearLayout ll_more_gongneng_content;// 更多功能
    private HttpUtil mHttpUtil;// 产生一个网络请求对象
    private BaiduMapBiz mBaiduMapBiz = new BaiduMapBiz();
    /**
     * A fence search or a fence creation fills these; drawCircle reads the radius, and the list
     * keeps the fence id for a later delete.
     */
    public float oneKeyFenceMeter;// 围栏的范围
    public int oneKeyFenceId;// 围栏的Id
    public List<TerFence> listForOneKeyFence;// 存放围栏的集合
    /**
     * lastClickTime is stamped when a one-key trace or its wake dialog is confirmed, and
     * lastClickTime2 when the car-locate wake is confirmed; isFastClick and isFastClick2 measure
     * from them.
     */
    private long lastClickTime, lastClickTime2, currentTime;
    private TextView tv_mode;
    /**
     * True after the my-location button and false after car locate; the street-view button uses it
     * to choose the phone's coordinates or the device's.
     */
    private boolean isClick = false;
    private int minHandleTime = 2000;
    private boolean firstSerachFence = true;
    private SmsManager smsManager;
    /**
     * mPhoneNum holds the device SIM number, taken from the details query or typed by the user;
     * mPhoneMode is 1 for the car-locate wake and 2 for the trace wake, and is appended to the
     * wake text.
     */
    private String mPhoneNum;
    private int mPhoneMode;
    private View windowInfoView;
    private Activity mActivity;
    private boolean isHidden;
    public LoadingDialog loadingDialog;
    private Handler mHandler = new Handler();
    /**
     * Mode label of the device from the last info window; null until positionAndShowWindow
     * succeeds, which makes the car-locate and trace buttons return early.
     */
    private String runStatusName;
    /**
     * Low-battery banner in the main layout; positionAndShowWindow shows it while the reported
     * power is 20 or less and hides it otherwise.
     */
    private TextView power_lower;
    private WifiManager mWifiManager;
    RelativeLayout rlMyLocation;
    /**
     * Map back end from MapMethodFactory; every marker, camera, fence, traffic and lifecycle call
     * in this class goes through it.
     */
    public MapMethodInterface mapMethod;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 初始化地图
        mActivity = getActivity();
        // Map setup runs before the layout is inflated, and initView runs before initListen
        // because the listeners use the views that initView looks up.
        mapMethod = MapMethodFactory.getInstance();
        mapMethod.initMap(getActivity());
        if (mBMapManger == null) {
            mBMapManger = new BMapManager(MyApplication.context);
        }
        // 初始化短信管理者的实例
        if (smsManager == null) {
            smsManager = SmsManager.getDefault();
        }
        view = inflater.inflate(R.layout.fragment_location_server, container,
                false);
        mHttpUtil = new HttpUtil(getActivity().getApplicationContext());
        initView();
        initListen();
        // A phone fix and the device query start together; the device window is drawn when
        // MyAsyncTask finishes, after this method has returned.
        mapMethod.startPosition();//初始化时开启定位一次
        new MyAsyncTask(DEVICE_POSTION_AND_SHOW_WINDOW).execute();// 查询设备信息：定位和显示详情窗口
        return view;
    }

    private void initView() {
        // mapMethod gets the parent container first; the lookups below fill the fields that the
        // listeners and positionAndShowWindow use, and the static ones are overwritten by each new
        // instance.
        mapMethod.initView(this,view.findViewById(R.id.rl_parent));

        // 缩小
        zoomIn = (RelativeLayout) view.findViewById(R.id.rl_zoomin);
        // 放大
        zoomOut = (RelativeLayout) view.findViewById(R.id.rl_zoomout);

        //一键围栏
        rl_yijianweilan = (RelativeLayout) view.findViewById(R.id.rl_yijianweilan);

        //轨迹回放
        mRl_guiji_huifang = (LinearLayout) view.findViewById(R.id.rl_guiji_huifang);

        mRl_car_choose = (RelativeLayout) view.findViewById(R.id.rl_car_choose);
        //路况
        rlLukuang = (RelativeLayout) view.findViewById(R.id.rl_lukuang);
        rl_dianziweilan = (LinearLayout) view.findViewById(R.id.rl_dianziweilan);
        cbLukuang = (CheckBox) view.findViewById(R.id.cb_lukuang);
        rl_baidumap_type_background = (RelativeLayout) view.findViewById(R.id.rl_baidumap_type_background);
        //点我的定位
        rlMyLocation = (RelativeLayout) view.findViewById(R.id.rl_my_location_click);
        //地图类型
        rl_map_type = (RelativeLayout) view.findViewById(R.id.rl_map_type);
        //车载导航
        rl_zhuiche_daohang = (LinearLayout) view.findViewById(R.id.rl_zhuiche_daohang);
        //更多功能
        rl_more_gongneng = (RelativeLayout) view.findViewById(R.id.rl_more_gongneng);
        //更多功能内容
        ll_more_gongneng_content = (LinearLayout) view.findViewById(R.id.ll_more_gongneng_content);

        //一键围栏
        serachOneKeyFence = new Button(getActivity());// 添加一个代理的一键围栏按钮
        esiv_one_key_fence_text = (TextView)view.findViewById(R.id.esiv_one_key_fence_text);
        esiv_one_key_fence_icontext = (TextView)view.findViewById(R.id.esiv_one_key_fence_icontext);

        rl_xingzeng_weilan = (LinearLayout) view.findViewById(R.id.rl_xingzeng_weilan);

        power_lower = (TextView) view.findViewById(R.id.warn_battery_msg);

        rl_street = (RelativeLayout) view.findViewById(R.id.rl_street);
    }

    private void initListen() {
        // mapMethod wires its own controls first; everything below maps one view to one action.
        mapMethod.initListen(this,view);
        // 缩小
        zoomIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The boolean picks the zoom direction: the rl_zoomin view passes false and the
                // rl_zoomout view passes true.
                mapMethod.zoomOut(false);
            }
        });
        // 放大
        zoomOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mapMethod.zoomOut(true);
            }
        });
        //点我的定位
        rlMyLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches to the phone's position: the next draw takes the phone branch of
                // positionAndShowWindow, and isClick makes street view use the phone's
                // coordinates.
                isCarLoc = false;// 不要车标
                isMoveCamera = true;//移动视野
                mapMethod.setShowWindow(true);
                mapMethod.startPosition();
                isClick = true;//点击设置为true
            }
        });
        // 车标定位
        mRl_car_choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Car locate makes street view use the device's coordinates again; with no mode
                // loaded yet (runStatusName null) nothing further happens after the bound-device
                // check.
                isClick = false;
                if (MyApplication.terId == 0) {
                    MyToast.makeText("亲！你还没有绑定设备哦....");
                } else {
                    if(runStatusName!=null) {
                        if (runStatusName.equals(getResources().getString(R.string.model_normal_text))
                                ||runStatusName.equals(getResources().getString(R.string.model_track_text))) {
                            // Normal and tracking modes send the locate order, limited by
                            // Tools.is15FastClick; the other modes only explain why locating is
                            // refused or offer a wake-up.
                            if(Tools.is15FastClick()){
                                Toast.makeText(mActivity, "亲!您的查询过于频繁...请稍后",Toast.LENGTH_LONG).show();
                            }else{
                                isCarLoc = true;// 引入车标
                                isMoveCamera = true;//移动视野
                                mapMethod.setShowWindow(true);// 设置显示Window
                                String str ="亲！正在查询宝贝位置大概预计15秒,请您耐心等待...";
                                showToast(getActivity(),str);
                                showToast(getActivity(),str);
                                showToast(getActivity(),str);
                                // MyAsyncAccTask posts the locate order and, when the reply
                                // arrives, asks mapMethod for a new position.
                                new MyAsyncAccTask().execute();
                                return;
                            }
                        } else if(runStatusName.equals(getResources()
                                .getString(R.string.model_fly_text))){//飞行模式时
                            // TIME_FLY holds the stored flight-mode time text; when
                            // TimeUtil.getFlyTime gives an empty result, the message leaves out
                            // the remaining time.
                            String timeStr = SPUtils.getString(mActivity, "TIME_FLY", "0");
                            String hourAndMinutes = TimeUtil.getFlyTime(timeStr);//距离飞行模式解除的时间
                            String str;

                            if(!TextUtils.isEmpty(hourAndMinutes)){
                                str = "亲!当前设备处于\"" + runStatusName + "\",距离该模式结束还有" + hourAndMinutes + ",不支持设宝贝位置查询操作呦!";
                            }else{
                                str = "亲!当前设备处于\"" + runStatusName + "\",不支持宝贝位置查询操作呦!";
                            }
                            showToast(getActivity(), str);
                            showToast(getActivity(), str);
                            showToast(getActivity(), str);
                            return;
                        } else if(runStatusName.equals(getResources()
                                .getString(R.string.model_sleep_text))) {//休眠模式时
                            // Sleep mode offers a wake dialog at most once per 20 seconds,
                            // measured by isFastClick2 from the last confirmed car-locate wake in
                            // lastClickTime2.
                            if (isFastClick2()) {
                                Toast.makeText(mActivity, "亲!您的操作过于频繁...请稍后", Toast.LENGTH_LONG).show();
                                return;
                            }
                            String textHint = "当前设备处于休眠状态，是否需要唤醒？";
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setCancelable(false);
                            builder.setMessage(textHint)
                                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Mode 1 goes into the wake text; sendMsgToPhoneNum
                                            // may first have to fetch the device number or ask the
                                            // user for it before the SMS screen opens.
                                            mPhoneMode = 1;
                                            sendMsgToPhoneNum();
                                            lastClickTime2 = System.currentTimeMillis();
                                        }
                                    }).setNegativeButton(R.string.cancel, null).show();
                            return;
                        }else{
                            String str = "亲！\"" + runStatusName + "\"下不支持宝贝位置查询操作呦!";
                            showToast(getActivity(), str);
                            return;
                        }
                    }
                }
            }
        });
        //一键追踪
        rl_yijianweilan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a bound device the button turns grey and stops. The 20-second throttle
                // uses lastClickTime, which is stamped only when a dialog is confirmed, so
                // cancelled dialogs do not count.
                if (MyApplication.terId == 0) {
                    MyToast.makeText("亲！你还没有绑定设备哦....");
                    esiv_one_key_fence_text.setTextColor(getResources().getColor(R.color.main_graw));
                    esiv_one_key_fence_icontext.setTextColor(getResources().getColor(R.color.main_graw));
                    return;
                }
                if (isFastClick()) {
                    Toast.makeText(mActivity, "亲!您的操作过于频繁...请稍后", Toast.LENGTH_LONG).show();
                    return;
                }
                // With no mode loaded yet (no info window built) this click does nothing.
                if (runStatusName == null) {
                    return;
                }
                if (runStatusName.equals(getResources()
                        .getString(R.string.model_normal_text))) {

                    // Normal mode asks for confirmation before starting tracking; the button stays
                    // grey until the reply or a mode query turns it red.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setCancelable(false);
                    builder.setMessage(R.string.Confirm_one_key_trace)
                            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Toast.makeText(mActivity, "亲！正在处理中大概预计15秒,请您耐心等待...", Toast.LENGTH_LONG).show();
                                    // Task type 1 updates the mode label to tracking after the
                                    // request, unless the order fails.
                                    new MyTraceAsyncAccTask("VK1072", "1", 1).execute();
                                    lastClickTime = System.currentTimeMillis();
                                }
                            }).setNegativeButton(R.string.cancel, null).show();
                } else if(runStatusName.equals(getResources()
                        .getString(R.string.model_track_text))){
                    // Tracking mode: TIME holds the stored start time, getIntervalTime turns it
                    // into the minutes left of the 30-minute window, and only a positive value
                    // offers to end tracking early.
                    String timeStr = SPUtils.getString(mActivity, "TIME", "");
                    long interval = getIntervalTime(timeStr);
                    if(interval>0) {
                        String textHint = "当前设备离追踪模式结束还有"  + interval + "分钟，确定要提前结束追踪模式吗？";
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setCancelable(false);
                        builder.setMessage(textHint)
                                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Toast.makeText(mActivity, "亲！正在处理中大概预计15秒,请您耐心等待...", Toast.LENGTH_LONG).show();
                                        // Type 2 ends tracking; its reply handler only reports an
                                        // offline device and leaves the label as it is until the
                                        // next device query.
                                        new MyTraceAsyncAccTask("VK1045", "", 2).execute();
                                        lastClickTime = System.currentTimeMillis();
                                    }
                                }).setNegativeButton(R.string.cancel, null).show();
                        return;
                    }else{
                        // With no time left or no stored time, tracking is treated as over, so the
                        // button is greyed without contacting the server.
                        esiv_one_key_fence_text.setTextColor(getResources().getColor(R.color.main_graw));
                        esiv_one_key_fence_icontext.setTextColor(getResources().getColor(R.color.main_graw));
                    }
                }else if (runStatusName.equals(getResources()
                        .getString(R.string.model_sleep_text))) {
                    String textHint = "当前设备处于休眠状态，是否需要唤醒？";
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setCancelable(false);
                    builder.setMessage(textHint)
                            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Mode 2 goes into the wake text; this path shares
                                    // lastClickTime with the trace dialog, so either one throttles
                                    // the other.
                                    mPhoneMode = 2;
                                    sendMsgToPhoneNum();
                                    lastClickTime = System.currentTimeMillis();
                                }
                            }).setNegativeButton(R.string.cancel, null).show();
                } else{
                    // Any other mode, for example flight or low battery, only shows a refusal
                    // naming that mode.
                    String str = "亲！\"" + runStatusName + "\"下不支持一键追踪操作呦!";
                    showToast(getActivity(), str);
                }
            }
        });
        // 轨迹
        mRl_guiji_huifang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu panel closes first; playback opens only once mapMethod has a location,
                // with the device name or, if the name is empty, the IMEI as its title.
                ll_more_gongneng_content.setVisibility(View.GONE);
                if (!mapMethod.locationIsNull()) {
                    final Intent intent = new Intent(getActivity(),
                            PlaybackActivity.class);// 跳到轨迹回放
                    if (MyApplication.terName != null && !MyApplication.terName.equals("")) {
                        intent.putExtra("TerName", MyApplication.terName);
                    } else {
                        intent.putExtra("TerName", MyApplication.imeiNumber);
                    }
                    if (!mapMethod.locationIsNull())
                        intent.putExtra("mDevice", mDevice);
                    intent.putExtra("terId", MyApplication.terId);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.sliding_in, R.anim.sliding_out);
                }
            }
        });
        //路况
        rlLukuang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row only flips the checkbox, so clicks on the row and on the box itself both
                // reach mapMethod through the listener below.
                cbLukuang.setChecked(!cbLukuang.isChecked());
            }
        });
        //修改路况
        cbLukuang.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mapMethod.luKuang(cbLukuang.isChecked());
            }
        });
        // 地图类型
        rl_map_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the map-type panel; each of the three type rows below closes it again
                // after switching.
                if (rl_baidumap_type_background.getVisibility() == View.VISIBLE)
                {
                    rl_baidumap_type_background.setVisibility(View.GONE);
                }
                else
                {
                    rl_baidumap_type_background.setVisibility(View.VISIBLE);
                }
            }
        });
        //卫星图
        view.findViewById(R.id.rl_weixingtu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row's own view id tells mapTypeChange which map type to apply, so the three
                // handlers share one call.
                mapMethod.mapTypeChange(v.getId());
                rl_baidumap_type_background.setVisibility(View.GONE);
            }
        });
        //二维平面
        view.findViewById(R.id.rl_twod_pingmian).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mapMethod.mapTypeChange(v.getId());
                rl_baidumap_type_background.setVisibility(View.GONE);
            }
        });
        //三维俯视
        view.findViewById(R.id.rl_threed_fushi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mapMethod.mapTypeChange(v.getId());
                rl_baidumap_type_background.setVisibility(View.GONE);
            }
        });
        //车载导航
        rl_zhuiche_daohang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_more_gongneng_content.setVisibility(View.GONE);
                mapMethod.startAppNavigation();
            }
        });
        //电子围栏
        rl_dianziweilan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int terId = MyApplication.terId;
                ll_more_gongneng_content.setVisibility(View.GONE);
                // Requires an IMEI longer than 10 characters and a bound device. The activity, not
                // this fragment, starts the screen, so the result with request code 1234 is
                // delivered to the activity.
                if (MyApplication.imeiNumber.length() > 10 && terId != 0) {
                    final Intent intent = new Intent(getActivity(),ElectronicFenceActivity.class);// 电子围栏
                    intent.putExtra("mDevice", mDevice);
                    getActivity().startActivityForResult(intent, 1234);
                    getActivity().overridePendingTransition(R.anim.sliding_in, R.anim.sliding_out);
                } else {
                    MyToast.makeText(new int[]{R.string.imei_reminder_text});
                }
            }
        });

        //一键围栏
        serachOneKeyFence.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MyAsyncTask(SEARCH_ONE_KEY_FENCE).execute();
            }
        });
        //更多功能
        rl_more_gongneng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ll_more_gongneng_content.getVisibility() == View.VISIBLE) {
                    ll_more_gongneng_content.setVisibility(View.GONE);
                } else {
                    ll_more_gongneng_content.setVisibility(View.VISIBLE);
                }
            }
        });
        //添加围栏
        rl_xingzeng_weilan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a two-row chooser from the platform list-item layout: one row for a
                // circular fence and one for a polygon fence.
                AlertDialog.Builder adBuilder = new AlertDialog.Builder(getActivity());
                LinearLayout layout = new LinearLayout(getActivity());
                layout.setOrientation(LinearLayout.VERTICAL);
                //添加圆形围栏
                View view1 = View.inflate(getActivity(), android.R.layout.simple_list_item_1, null);
                view1.setBackgroundResource(R.drawable.selector_press_white_graw);
                ((TextView)view1.findViewById(android.R.id.text1)).setText(R.string.circular);
                ((TextView)view1.findViewById(android.R.id.text1)).setGravity(Gravity.CENTER);
                layout.addView(view1);
                //添加多边形围栏
                View view2 = View.inflate(getActivity(), android.R.layout.simple_list_item_1, null);
                view2.setBackgroundResource(R.drawable.selector_press_white_graw);
                ((TextView)view2.findViewById(android.R.id.text1)).setText(R.string.duo_bian_xing);
                ((TextView)view2.findViewById(android.R.id.text1)).setGravity(Gravity.CENTER);
                layout.addView(view2);
                adBuilder.setView(layout);
                // The shown dialog is kept so each row can dismiss it after starting its screen
                // and closing the menu panel.
                final AlertDialog dialog =adBuilder.show();
                view1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent_1 = new Intent(getActivity(),
                                AddFencedActivity.class);// 跳到添加围栏界面
                        intent_1.putExtra("mDevice", mDevice);
                        startActivity(intent_1);
                        getActivity().overridePendingTransition(R.anim.sliding_in, R.anim.sliding_out);
                        ll_more_gongneng_content.setVisibility(View.GONE);
                        dialog.dismiss();
                    }
                });
                view2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent_1 = new Intent(getActivity(),
                                AddFencePolygonActivity.class);// 跳到添加围栏界面
                        intent_1.putExtra("mDevice", mDevice);
                        startActivity(intent_1);
                        getActivity().overridePendingTransition(R.anim.sliding_in, R.anim.sliding_out);
                        ll_more_gongneng_content.setVisibility(View.GONE);
                        dialog.dismiss();
                    }
                });
            }
        });
        //街景
        rl_street.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Coordinates start at 0,0; that pair is rejected below as having no street view,
                // which also covers a missing device record.
                double lat = 0;
                double lon = 0;
                if(isClick){
                    // After my-location the coordinates come from mapMethod's lat/lon map;
                    // otherwise they come from the device record when one is loaded.
                    HashMap<String, Double> myLocation = mapMethod.getMyLocation();
                     lat = myLocation.get("lat");
                     lon = myLocation.get("lon");
                }else if (mDevice != null) {
                     lat = mDevice.getLat();
                     lon = mDevice.getLon();
                }
                PanoramaRequest mPanoramaRequest = PanoramaRequest.getInstance(mActivity);
                // The panorama lookup runs before the bound-device and zero checks, so it is made
                // even when those checks then stop the click.
                BaiduPanoData baiduPanoData = mPanoramaRequest.getPanoramaInfoByLatLon(lon, lat);
                if (MyApplication.terId == 0) {
                    MyToast.makeText("亲！你还没有绑定设备哦....");
                    return;
                }
                if(lat==0&&lon==0){
                    MyToast.makeText("亲！当前位置附近没有街景哦...");
                    return;
                }
                // Only a location reported to have a street panorama opens StreetActivity, with
                // the chosen latitude and longitude as extras.
                boolean hasStreetPano = baiduPanoData.hasStreetPano();
                if(hasStreetPano){
                    Intent i = new Intent(getActivity(), StreetActivity.class);
                    i.putExtra("mLat", lat);
                    i.putExtra("mLon", lon);
                    getActivity().overridePendingTransition(R.anim.sliding_in, R.anim.sliding_out);
                    startActivity(i);
                }else{
                    MyToast.makeText("亲！当前位置附近没有街景哦...");
                }
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing the fragment consumes isPositionDevice and redraws the window 400 ms later;
        // hiding it clears the flag and dismisses any loading dialog.
        isHidden = hidden;
        if (!hidden) {
            if (firstSerachFence) {
                firstSerachFence = false;
            }
            if (isPositionDevice) {
                currentTime = System.currentTimeMillis();
                isCarLoc = true;// 引入车标
                isMoveCamera = true;//移动视野
                mapMethod.setShowWindow(true);// 设置显示Window
                mapMethod.startPosition();
                isPositionDevice = false;
            }

            // Redraws from mDevice as it stands; no new device query is made on this path.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    positionAndShowWindow();
                }
            }, 400);
        } else {
            isPositionDevice = false;
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * 地图的生命周期
     */
    @Override
    public void onStart() {
        // Each lifecycle call is forwarded to mapMethod, so the map view follows the fragment's
        // start, pause, resume, stop and destroy.
        mapMethod.onStart();
        super.onStart();
    }

    @Override
    public void onPause() {
        mapMethod.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        // After login, polls every 500 ms while terName is empty, with at most 11 re-posts, then
        // clears isFromLoginActivity and queries the device once. Example: a name arriving after
        // 1.2 s is seen on the run at 1.5 s. If the name never arrives, the query runs at about 6
        // s.
        mHandler.postDelayed(new Runnable() {
            int count = 0;

            @Override
            public void run() {
                if (MyApplication.isFromLoginActivity) {//Activity创建首次加载时
                    try {
                        if (MyApplication.terName.equals("")
                                && (count <= 10)) {
                            mHandler.postDelayed(this, 500);
                            count++;
                        } else {
                            MyApplication.isFromLoginActivity = false;
                            new MyAsyncTask(DEVICE_POSTION_AND_SHOW_WINDOW).execute();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, 500);
        mapMethod.onResume();
        super.onResume();
    }

    /**
     * Static entry that runs a screen action by simulating a click: 2 opens playback, 3 runs car
     * locate and 5 opens street view; other values do nothing. The views come from initView and
     * are cleared by onDestroy.
     */
    public static void MainInterface(int type) {
        if (type == 2) {
            mRl_guiji_huifang.performClick();
        }
        if (type == 3) {
            mRl_car_choose.performClick();// 车标定位
        }
        if (type == 5) {
            rl_street.performClick();//街景
        }
    }

    /** 设备定位&定位统一输出 */
    private void positionAndShowWindow() {
        // Everything runs inside one try, so any parse or null failure skips the whole redraw and
        // only prints the stack trace.
        try {
            // Draws only when mapMethod has a location and the device has a name; a name equal to
            // the text null also skips the draw.
            if (!mapMethod.locationIsNull()&&mDevice.getTerName() != null && !mDevice.getTerName().equals("null")) {
                // Values are first copied into a string map, so numbers become text here and are
                // parsed back further down.
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("Address", mDevice.getAddress());
                map.put("Bigdipper", mDevice.getDipperRate());
                map.put("LocateType", mDevice.getLocateType());
                // LastCmdDt is taken as epoch milliseconds and shown as month/day hour:minute.
                String date = new SimpleDateFormat("MM/dd HH:mm")
                        .format(new Date(mDevice.getLastCmdDt()));
                map.put("LastCmdDt", date);
                map.put("Rate", mDevice.getRate() + "");
                map.put("ImeiNo", mDevice.getImeiNo());
                map.put("TerName", mDevice.getTerName());
                map.put("Mileage", mDevice.getMileage());
                map.put("GSMRate", mDevice.getGsmRate());
                map.put("GPSRate", mDevice.getGpsRate());
                map.put("PowerRate", mDevice.getPowerRate() + "");
                map.put("Direction", mDevice.getDirect() + "");
                map.put("Mode", mDevice.getMode() + "");
                // 解析定位时间的字符串LocateTime
                String s = mDevice.getLocateTime();
                SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // LocateTime arrives as yyyy-MM-dd HH:mm:ss and is shortened to MM/dd HH:mm; an
                // empty value or the text null shows nothing.
                if (s != null && !s.equals("") && !s.equals("null")) {
                    Date d = sf.parse(s);
                    SimpleDateFormat sfn = new SimpleDateFormat("MM/dd HH:mm");
                    s = sfn.format(d);
                } else {
                    s = "";
                }
                map.put("LocateTime", s + "");
                map.put("StopTimeSpan", mDevice.getStopTimeSpan() + "");
                map.put("RunStatusName", mDevice.getRunStatusName() + "");
                map.put("TerUseStatuse", mDevice.getTerUseStatuse() + "");
                windowInfoView = View.inflate(getActivity(),
                        R.layout.baidumap_item_sheng_ji, null);
                windowInfoView.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                String powerStr = map.get("PowerRate");
                String gsmStr = map.get("GSMRate");
                // Non-numeric GSM or power values throw here, which skips the whole window.
                int signal = Integer.parseInt(gsmStr);
                int powerRate = Integer.parseInt(powerStr);

                final RelativeLayout rl_content = (RelativeLayout) windowInfoView
                        .findViewById(R.id.rl_content);
                final RelativeLayout rl_Background = (RelativeLayout) windowInfoView
                        .findViewById(R.id.rl1);
                tv_mode = (TextView) windowInfoView
                        .findViewById(R.id.tv_map_item);
                final TextView tv4 = (TextView) windowInfoView
                        .findViewById(R.id.tv5_map_item);
                final ImageView iv_electricity = (ImageView) windowInfoView
                        .findViewById(R.id.iv_electricity);
                final ImageView iv_signal = (ImageView) windowInfoView
                        .findViewById(R.id.iv_signal);
                final TextView tv2 = (TextView) windowInfoView
                        .findViewById(R.id.tv2_map_item);
                final TextView tv_speed = (TextView) windowInfoView
                        .findViewById(R.id.tv_speed);
                final TextView tv_title = (TextView) windowInfoView
                        .findViewById(R.id.tv_title);
                final TextView tv_beidou = (TextView) windowInfoView
                        .findViewById(R.id.tv_beidou);
                final TextView tv3_map_item = (TextView) windowInfoView
                        .findViewById(R.id.tv3_map_item);
                final TextView tv_gps = (TextView) windowInfoView
                        .findViewById(R.id.tv_gps);
                final TextView tv_left_three = (TextView) windowInfoView
                        .findViewById(R.id.tv_left_three);
                final TextView tv_right_three = (TextView) windowInfoView
                        .findViewById(R.id.tv_right_three);
                final TextView power_text = (TextView) windowInfoView.findViewById(R.id.power_text);
                String LocateType = map.get("LocateType");
                // The stay-time view is hidden up front, though its text is still filled in below.
                tv_left_three.setVisibility(View.GONE);
                if (LocateType != null) {
                    tv3_map_item.setText(getActivity()
                            .getResources()
                            .getString(R.string.location_funaction_text)
                            + LocateType);
                }
                int iconIndex = 0;
                if (map.get("Direction") != null) {
                    // Example: 100 degrees falls in 68..112 and picks icon 2, and 200 falls in
                    // 158..202 and picks icon 4. Any value of 338 or more, or below 23, including
                    // negatives, picks icon 0.
                    int jiaodu = Integer.valueOf(map.get("Direction"));
                    if (jiaodu >= 338 || jiaodu < 23) {
                        iconIndex = 0;
                    } else if (jiaodu >= 23 && jiaodu < 68) {
                        iconIndex = 1;
                    } else if (jiaodu >= 68 && jiaodu < 113) {
                        iconIndex = 2;
                    } else if (jiaodu >= 113 && jiaodu < 158) {
                        iconIndex = 3;
                    } else if (jiaodu >= 158 && jiaodu < 203) {
                        iconIndex = 4;
                    } else if (jiaodu >= 203 && jiaodu < 248) {
                        iconIndex = 5;
                    } else if (jiaodu >= 248 && jiaodu < 293) {
                        iconIndex = 6;
                    } else if (jiaodu >= 293 && jiaodu < 338) {
                        iconIndex = 7;
                    }
                }

                if (map.get("TerName") != null&&!map.get("TerName").equals("")) {
                    // Names longer than 18 characters get a 13-point title; an empty name falls
                    // back to the IMEI.
                    if (map.get("TerName").length() > 18) {
                        tv_title.setTextSize(13);
                    }
                    tv_title.setText(map.get("TerName"));
                } else {
                    tv_title.setText(map.get("ImeiNo"));
                }
                // 设置电量的图片
                if (powerRate > 75) {
                    iv_electricity.setImageResource(R.drawable.battery5);
                } else if (powerRate > 40) {
                    iv_electricity.setImageResource(R.drawable.battery3);
                } else if (powerRate > 15) {
                    iv_electricity.setImageResource(R.drawable.battery1);
                } else {
                    iv_electricity.setImageResource(R.drawable.battery0);
                }
                // 电量不高于20%时显示低电量提醒
                if (powerRate <= 20) {
                    if (power_lower.getVisibility() == View.GONE) {
                        power_lower.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (power_lower.getVisibility() == View.VISIBLE) {
                        power_lower.setVisibility(View.GONE);
                    }
                }
                //低电模式时
                if (map.get("Mode").equals(Tools.getString(R.string.model_batterylow_text))){
                    power_text.setText("0%");
                }else{
                    power_text.setText(String.valueOf(powerRate) + "%");
                }
                //保存电量
                SPUtils.putInt(mActivity,"POWER",powerRate);

                // 设置信号的图片
                if (signal > 30) {
                    iv_signal.setImageResource(R.drawable.signal5);
                } else if (signal > 20) {
                    iv_signal.setImageResource(R.drawable.signal4);
                } else if (signal > 13) {
                    iv_signal.setImageResource(R.drawable.signal3);
                } else if (signal > 6) {
                    iv_signal.setImageResource(R.drawable.signal2);
                } else if (signal > 0) {
                    iv_signal.setImageResource(R.drawable.signal1);
                } else {
                    iv_signal.setImageResource(R.drawable.signal0);
                }

                // The first and last characters of the address are dropped; an address shorter
                // than two characters throws and skips the window.
                tv4.setText(getActivity().getResources().getString(R.string.address_text) + map.get("Address").substring(1, map.get("Address").length() - 1));
                tv_gps.setText(map.get("GPSRate"));
                if (map.get("Bigdipper") != null) {
                    tv_beidou.setText(map.get("Bigdipper"));
                }
                tv2.setText(getActivity().getResources().getString(
                        R.string.dingwei_time_text)
                        + map.get("LocateTime"));
                tv_right_three.setText(getActivity().getResources().getString(
                        R.string.speed_text)
                        + map.get("Rate") + "Km/h");
                tv_speed.setText(getActivity().getResources().getString(
                        R.string.tongxun_time_text)
                        + map.get("LastCmdDt"));
                // A moving device, or a status containing the text null, shows a stay time of 0.
                if (map.get("RunStatusName").contains(
                        getResources().getString(R.string.moving))
                        || map.get("RunStatusName").contains("null")) {
                    tv_left_three.setText(getActivity().getResources()
                            .getString(R.string.douliu_time_text)
                            + "0");
                } else {
                    String douLiuTime = map.get("StopTimeSpan");
                    // Chinese spans are cut after the minute mark, so 3分20秒 becomes 3分; with no
                    // minute mark, indexOf gives -1 and the result is empty.
                    if (map.get("StopTimeSpan").contains("秒")) {
                        douLiuTime = map.get("StopTimeSpan").substring(0,
                                map.get("StopTimeSpan").indexOf("分") + 1);
                    } else if (douLiuTime.contains("Second")) {
                        // English spans keep only the first letter of each unit and then drop the
                        // seconds: 5Minute20Second becomes 5M20S and then 5M.
                        douLiuTime = douLiuTime.replaceAll(
                                "(?<=[a-zA-Z]).*?(?=(\\d+|$))", ""); // 去除字母
                        douLiuTime = douLiuTime.replaceAll("\\d+(s|S)", ""); // 把秒都替换为空
                    } else if (douLiuTime.equals("null")) {
                        douLiuTime = "";
                    } else {
                        douLiuTime = map.get("StopTimeSpan");
                    }
                    tv_left_three.setText(getActivity().getResources()
                            .getString(R.string.douliu_time_text)
                            + douLiuTime);
                }
                // runStatusName comes from Mode, not from RunStatusName; setting it here is what
                // enables the two mode-dependent buttons.
                runStatusName = map.get("Mode");
                tv_mode.setText(getActivity()
                        .getResources()
                        .getString(R.string.device_status_text)
                        + runStatusName);
                // 追踪模式时一键追踪按钮显示红色，否则显示灰色
                if (runStatusName.equals(getResources().getString(
                        R.string.model_track_text))) {
                    esiv_one_key_fence_text.setTextColor(getResources()
                            .getColor(R.color.text_red));
                    esiv_one_key_fence_icontext.setTextColor(getResources()
                            .getColor(R.color.text_red));
                } else {
                    esiv_one_key_fence_text.setTextColor(getResources()
                            .getColor(R.color.main_graw));
                    esiv_one_key_fence_icontext.setTextColor(getResources()
                            .getColor(R.color.main_graw));
                }

                // measure(0, 0) uses unspecified specs, so these are the views' natural sizes
                // before layout.
                rl_content.measure(0, 0);
                int contentHeight = rl_content.getMeasuredHeight();
                tv_right_three.measure(0, 0);
                int textViewHeight = tv_right_three.getMeasuredHeight();

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rl_Background
                        .getLayoutParams();
                // The background height is the content plus 1.3 text rows: content of 200 px and
                // rows of 40 px give 200 + 40 + 12 = 252.
                layoutParams.height = (int) (contentHeight + textViewHeight + textViewHeight * 0.3);// 动态设置RelativeLayout的高度
                rl_Background.setLayoutParams(layoutParams);
                // Car view: with a fence drawn, the circle is redrawn, the marker is placed
                // without moving, and the camera frames the fence radius; without one, the marker
                // call itself moves the camera. isInit forces the move on the first draw.
                if (isCarLoc) {
                    if (!isDrawFenceCircle) {
                        if (isInit)
                               mapMethod.showWindowAndMoveCamera(mDevice, true,windowInfoView, icon[iconIndex]);
                        else
                              mapMethod.showWindowAndMoveCamera(mDevice,isMoveCamera,windowInfoView, icon[iconIndex]);
                    } else {
                        drawCircle(false);
                          mapMethod.showWindowAndMoveCamera(mDevice,false,windowInfoView, icon[iconIndex]);
                        if (isInit)
                              mapMethod.moveFenceCamera((int) oneKeyFenceMeter, true, true);
                        else
                              mapMethod.moveFenceCamera((int) oneKeyFenceMeter, true,isMoveCamera);
                    }
                } else {
                    // Phone view: the marker is placed without moving, then mapMethod.moveCamera
                    // handles the view, with the move forced on the first draw.
                    if (isDrawFenceCircle) {
                        drawCircle(false);
                    }
                      mapMethod.showWindowAndMoveCamera(mDevice, false, windowInfoView, icon[iconIndex]);
                    if (isInit) {
                        mapMethod.moveCamera(true, true);
                    } else {
                        mapMethod.moveCamera(true, isMoveCamera);
                    }
                }
                // From now on, camera moves depend on isMoveCamera.
                isInit = false;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 画围栏圆形
     */
    public void drawCircle(boolean isOneKeyFence) {
        // Draws with the current oneKeyFenceMeter and marks the circle as drawn, so each later
        // redraw of the window repeats it.
        mapMethod.drawOneKeyFenceCircle((int) oneKeyFenceMeter, isOneKeyFence);
        isDrawFenceCircle = true;
    }

    /** 异步下载设备定位信息 */
    public class MyAsyncTask extends AsyncTask<String, String, Object> {
        /**
         * One of the task-type constants; it picks the background work and the UI update
         * afterwards.
         */
        private int type;

        public MyAsyncTask(int type) {
            this.type = type;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(getActivity());
            }
            // The dialog is created on every run, but it is shown only while the fragment is
            // visible.
            if (isVisible()) {
                loadingDialog.show();
            }
            NetworkUtil mNetworkUtil = new NetworkUtil();
            mNetworkUtil.checkNetworkState(getActivity());//检查是否网络可用
        }

        @Override
        protected Object doInBackground(String... params) {
            try {
                // The device query stores into the static mDevice, passes the mode to the record
                // screen and to mapMethod, and returns null; onPostExecute then draws from
                // mDevice.
                if (DEVICE_POSTION_AND_SHOW_WINDOW == type) {
                    //设备定位
                    mDevice = mBaiduMapBiz.getPositionMessage(mHttpUtil, mActivity);
                    MainActivityForRecord.currentMode = mDevice.getMode();
                    mapMethod.setData(mDevice);
                } else if (SEARCH_ONE_KEY_FENCE == type) {//一键围栏
                    listForOneKeyFence = mBaiduMapBiz.getFenceMessage(mHttpUtil, true);// 获取围栏信息,默认是一键围栏
                    return listForOneKeyFence;
                } else if (CREATE_ONE_KEY_FENCE == type) {//创建一键围栏
                    // A device at 0,0 gets no fence request.
                    if(mDevice.getLat()==0&&mDevice.getLon()==0){
                        return "";
                    }
                    HttpResult httpResult = mBaiduMapBiz.setOneKeyFence(mHttpUtil,
                            new LatLng(mDevice.getLat(), mDevice.getLon()));//设置一键围栏
                    return httpResult;
                } else if (DELETE_ONE_KEY_FENCE == type) {//删除一键围栏
                    HttpResult httpResult = mBaiduMapBiz.deleteOneKeyFence(mHttpUtil, listForOneKeyFence);//删除一键围栏
                    return httpResult;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            try {
                // Every UI update needs a map location; without one the result is dropped and only
                // the dialog is closed.
                if (!mapMethod.locationIsNull()) {
                    if (DEVICE_POSTION_AND_SHOW_WINDOW == type) {
                        positionAndShowWindow();
                    } else if (SEARCH_ONE_KEY_FENCE == type) {
                        List<TerFence> list = (List<TerFence>) result;
                        // Only the first fence is used; its id and radius replace the current ones
                        // before it is drawn and the button turns red.
                        if (list.size() != 0) {
                            TerFence terFence = list.get(0);
                            oneKeyFenceId = terFence.getFenceId();
                            oneKeyFenceMeter = terFence.getMeter();
                             mapMethod.searchFence(terFence);
                            drawCircle(false);
                            esiv_one_key_fence_text.setTextColor(getResources()
                                    .getColor(R.color.text_red));
                            esiv_one_key_fence_icontext.setTextColor(getResources()
                                    .getColor(R.color.text_red));
                        } else {
                            isDrawFenceCircle = false;// 如果没有查到围栏信息，则设置为不绘制围栏
                        }

                    } else if (CREATE_ONE_KEY_FENCE == type) {
                        HttpResult hr = (HttpResult) result;
                        boolean isSuccess = hr.getIsSuccess();
                        if (isSuccess) {
                            MyToast.makeText(getResources().getString(
                                    R.string.yijianweilan));
                            oneKeyFenceId = hr.getExtraData();
                            oneKeyFenceMeter = 300;// 默认创建300米的围栏
                            // The list holds a fence carrying only the new id, which is enough for
                            // a later delete to identify it.
                            listForOneKeyFence = new ArrayList<TerFence>();
                            TerFence tf = new TerFence();
                            tf.setFenceId(oneKeyFenceId);
                            listForOneKeyFence.add(tf);
                            drawCircle(true);// 创建一键围栏成功,显示
                              // Frames the new 300 m circle with a forced camera move.
                              mapMethod.moveFenceCamera(300, true, true);
                            esiv_one_key_fence_text.setTextColor(getResources()
                                    .getColor(R.color.text_red));
                            esiv_one_key_fence_icontext.setTextColor(getResources()
                                    .getColor(R.color.text_red));
                        } else {
                            MyToast.makeText(hr.getMsg());
                        }

                    } else if (DELETE_ONE_KEY_FENCE == type) {
                        HttpResult hr = (HttpResult) result;
                        boolean isSuccess = hr.getIsSuccess();
                        if (isSuccess) {
                            MyToast.makeText(getResources().getString(
                                    R.string.yijianshanchu));
                            isDrawFenceCircle = false;//设置为不绘制围栏

                              mapMethod.deleteFence();
                            esiv_one_key_fence_text.setTextColor(getResources()
                                    .getColor(R.color.main_graw));
                            esiv_one_key_fence_icontext.setTextColor(getResources()
                                    .getColor(R.color.main_graw));

                        } else {
                            MyToast.makeText(hr.getMsg());
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Dismissed outside the try, so a failed update still closes the dialog.
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        }
    }

    /** 显示提示，复用同一个Toast */
    public void showToast(Context context, String str) {
        // One Toast is reused, so repeated calls replace the text of the toast already showing
        // instead of queueing new ones; the first context passed creates it.
        if (toast == null) {
            toast = Toast.makeText(context, str, Toast.LENGTH_LONG);
        } else {
            toast.setText(str);
        }
        toast.show();
    }

    Toast toast = null;
    @Override
    public void onStop() {
          mapMethod.onStop();
        // The next draw after the fragment comes back moves the camera again.
        isMoveCamera = true;
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // These static fields would otherwise keep pointing at this instance's views after it is
        // gone; MainInterface needs a new initView to set them again.
        mRl_car_choose = null;
        rl_yijianweilan = null;
        mRl_guiji_huifang = null;
        serachOneKeyFence = null;

          mapMethod.onDestroy();
        super.onDestroy();
    }

    private long getIntervalTime(String timeStr){
        long diff = 0;
        Date da=new Date();
        // Both times use the month-day-hour-minute pattern with no year or seconds, so their
        // difference is in whole minutes.
        SimpleDateFormat sip=new SimpleDateFormat("MMddHHmm");
        String date_now= sip.format(da);
        System.out.println(date_now);//当前时间的格式化字符串

        Date d1,d2;
        try {
            if(!TextUtils.isEmpty(timeStr)&&timeStr!=null) {
                d1 = sip.parse(timeStr);
                long timeTrace = d1.getTime();
                d2 = sip.parse(date_now);
                long timeNow = d2.getTime();
                diff = timeNow - timeTrace;//毫秒相减
                diff = diff / 60000;
                // Minutes left of a 30-minute window: a start 10 minutes ago gives 20, and a start
                // 30 or more minutes ago gives 0 or less. Empty text or a parse failure gives 0.
                return -(diff - 30);//追踪模式半个小时后结束
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    private void showSetMainNumDialog() {
        android.app.AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        final EditText et = new EditText(mActivity);
        // Asks for the device number when the details query gave none of 11 characters; exactly 11
        // characters go to the server through AwakeAysncTask type 3, and anything else shows a
        // centred warning and closes.
        et.setInputType(InputType.TYPE_CLASS_PHONE);
        et.setHint("请输入11位语音卡号码");
        et.setHintTextColor(getResources().getColor(R.color.bg_gray));
        builder.setTitle("您还没有设置设备语音卡号码哦：")
                .setView(et)
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mPhoneNum = et.getText().toString();
                        if(mPhoneNum.length()!=11){
                            Toast toast= Toast.makeText(mActivity, "当前只支持11位语音卡号，请重新输入！",Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER,0,0);
                            toast.show();
                        }else{
                            new AwakeAysncTask(3).execute();//更新设备号码
                        }

                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * 解析指令状态
     */
    private String parseJosn(String json) {
        String value = "";
        json.equals("null");
        try {
            JSONObject cc = new JSONObject(json);
            value = cc.optString("OrderValue");
        } catch (Exception e) {
        }

        String mode;
        if (!TextUtils.isEmpty(value)) {
            int index = value.indexOf("MODEL");
            int index2 = value.indexOf("BT");
            String str = value.substring(index, index2);
            String str2 = str.substring(str.lastIndexOf(":") + 1);
            if (str2.equals("1")) {
                mode = Tools.getString(R.string.model_normal_text);
            } else if (str2.equals("2")) {
                mode = Tools.getString(R.string.model_track_text);
            } else {
                mode = Tools.getString(R.string.model_normal_text);
            }
        } else {
            mode = SPUtils.getString(mActivity, "MODE", "工作模式");
        }
        return mode;
    }

    /**
     * 是否是快速点击
     */
    private boolean isFastClick() {
        // True within 20 s of lastClickTime; that field starts at 0, so the first click always
        // passes.
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (timeD < 20000) {
            return true;
        }
        return false;
    }

    /**
     * 唤醒模式是否是快速点击
     */
    private boolean isFastClick2() {
        // Same 20 s window, measured from the last confirmed car-locate wake.
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime2;
        if (timeD < 20000) {
            return true;
        }
        return false;
    }

    /**
     * 打开短信界面发送短信
     */
    private void sendMsg(String num, String str) {
        // Opens the messaging app addressed to num with the text filled in; the user still has to
        // send it.
        String uri = "smsto:" + num;
        Uri smsToUri = Uri.parse(uri);
        Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
        // 编写短信信息
        intent.putExtra("sms_body", str); // 往信息内容中添加文字
        startActivity(intent);
    }

    /**
     * 根据当前卡的IMSI判断运营商
     */
    private String getOperators(Context context) {
        // Maps the prefix of the SIM subscriber ID to an operator label or to a hint text; a
        // prefix that is in none of the lists returns null.
        String operator = null;
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String IMSI = tm.getSubscriberId();// 当前sim卡的IMSI
        if (IMSI == null || IMSI.equals("")) {
            operator = "当前sim卡为空或者sim卡不支持短信下发功能,请在手机设置中选择其他sim卡";
        } else if (IMSI.startsWith("46000") || IMSI.startsWith("46002")
                || IMSI.startsWith("46007")) {
            operator = "中国移动";
        } else if (IMSI.startsWith("46001")) {
            operator = "中国联通";
        } else if (IMSI.startsWith("46003") || (IMSI.startsWith("46005"))
                || (IMSI.startsWith("46011"))) {
            operator = "中国电信";
        } else if (IMSI.startsWith("46004")
                || IMSI.startsWith("46006")) {
            operator = "当前sim卡为空或者sim卡不支持短信下发功能,请在手机设置中选择其他sim卡";
        }
        return operator;
    }

    private void sendSMS(String phoneNumber, String message) {
        // 对信息进行拆分
        List<String> divideContents = smsManager.divideMessage(message);
        for (String text : divideContents) {
            smsManager.sendTextMessage(phoneNumber, null, text, null, null);
        }
    }

    private void sendMsgToPhoneNum() {
        // A cached device number goes straight into the wake SMS; without one, AwakeAysncTask type
        // 2 fetches it and builds the same SMS, or asks the user to type it.
        String num = SPUtils.getString(mActivity, "DEVICE_PHONE_NUM", "");
        if (TextUtils.isEmpty(num)) {
            new AwakeAysncTask(2).execute();//先查询设备号码
        } else {
            // mPhoneMode has to be set before this call; both wake dialogs set it first.
            String str = "at+wpar=wake," + mPhoneMode;
            String uri = "smsto:" + num;
            Uri smsToUri = Uri.parse(uri);
            Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
            intent.putExtra("address", num);
            intent.putExtra("sms_body", str);
            startActivity(intent);
        }
    }

    class MyTraceAsyncAccTask extends AsyncTask<String, String, String> {

        /**
         * orderCode and orderValue go into the order body; type 1 starts tracking and type 2 ends
         * it, which decides how the reply is handled.
         */
        private String orderCode;
        private String orderValue;
        private int type;

        public MyTraceAsyncAccTask(String orderCode, String orderValue, int type) {
            this.orderCode = orderCode;
            this.orderValue = orderValue;
            this.type = type;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(getActivity());
            }
            if (isVisible()) {
                loadingDialog.show();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            JSONObject model = new JSONObject();
            try {
                model.put("terId", MyApplication.terId);
                model.put("orderCode", orderCode);
                model.put("orderValue", orderValue);
                model.put("account", MyApplication.userName);
                // The password is sent as its MD5 hash along with the account; a JSON error is
                // only printed, so a partial body is still posted.
                model.put("password", Md5Utils.encode(MyApplication.passWord));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String result = mHttpUtil.executeVolley("post", "sendorder/post", model);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if (loadingDialog != null)
                loadingDialog.dismiss();
            if (type == 1) {
                if (result != null) {
                    try {
                        Gson gson = new Gson();
                        OrderResult orderResult = gson.fromJson(result,
                                OrderResult.class);
                        // A failure whose message mentions offline means the order was cached;
                        // other failures re-query the mode, which sets the label.
                        if(!orderResult.IsSuccess){
                            if(orderResult.Msg.contains("离线")){
                                MyToast.makeText("很抱歉！设备离线中,指令已缓存...");
                                return;
                            }else{
                                new MyModeAsyncTask(type).execute();//开启新的线程-更新当前页面的模式状态
                                return;
                            }
                        }
                        // Success updates the label and button colour directly, with no new mode
                        // query; tv_mode exists here because the button only reaches this task
                        // after a window was built.
                        tv_mode.setText(getActivity()
                                .getResources()
                                .getString(R.string.device_status_text)
                                + Tools.getString(R.string.model_track_text));
                        esiv_one_key_fence_text.setTextColor(getResources()
                                .getColor(R.color.text_red));
                        esiv_one_key_fence_icontext.setTextColor(getResources()
                                .getColor(R.color.text_red));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (type == 2) {
                if (result != null) {
                    try {
                        Gson gson = new Gson();
                        OrderResult orderResult = gson.fromJson(result,
                                OrderResult.class);
                        // Ending tracking only reports an offline device; success or any other
                        // failure leaves the label until the next device query.
                        if(!orderResult.IsSuccess){
                            if(orderResult.Msg.contains("离线")){
                                MyToast.makeText("很抱歉！设备离线中,指令已缓存...");
                                return;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    class MyModeAsyncTask extends AsyncTask<String, String, String> {

        private int type;

        public MyModeAsyncTask(int type) {
            this.type = type;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(getActivity());
            }
            if (isVisible()) {
                loadingDialog.show();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String mode = "";
            try {
                // getModeUtil.getMode fetches the current mode string; a failure leaves it empty,
                // and an empty mode changes nothing in onPostExecute.
                mode = getModeUtil.getMode(mHttpUtil, mActivity);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return mode;
        }

        @Override
        protected void onPostExecute(String mode) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            if (!TextUtils.isEmpty(mode)) {
                // Type 1 only ever turns the label to tracking, and type 2 only to normal; any
                // other reported mode is ignored.
                if (type == 1) {
                    if (mode.equals(getResources().getString(
                            R.string.model_track_text))) {
                        tv_mode.setText(getActivity()
                                .getResources()
                                .getString(R.string.device_status_text)
                                + Tools.getString(R.string.model_track_text));
                        esiv_one_key_fence_text.setTextColor(getResources()
                                .getColor(R.color.text_red));
                        esiv_one_key_fence_icontext.setTextColor(getResources()
                                .getColor(R.color.text_red));
                    }
                } else if (type == 2) {
                    if (mode.equals(getResources().getString(
                            R.string.model_normal_text))) {
                        esiv_one_key_fence_text.setTextColor(getResources()
                                .getColor(R.color.main_graw));
                        esiv_one_key_fence_icontext.setTextColor(getResources()
                                .getColor(R.color.main_graw));
                        tv_mode.setText(getActivity()
                                .getResources()
                                .getString(R.string.device_status_text)
                                + Tools.getString(R.string.model_normal_text));
                    }
                }
            }
        }
    }

    private void initGPS() {
        LocationManager alm = (LocationManager) mActivity
                .getSystemService(Context.LOCATION_SERVICE);
        if (!alm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
            Toast.makeText(mActivity, "请打开设置中GPS选项,定位更精准", Toast.LENGTH_SHORT)
                    .show();
            AlertDialog.Builder mydialog = new AlertDialog.Builder(mActivity);
            mydialog.setMessage("亲,请打开设置中GPS选项,定位更精准..");
            mydialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(intent, 0);
                }
            });
            mydialog.setNeutralButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            mydialog.show();
        }
    }

    class AwakeAysncTask extends AsyncTask<String, String, Object> {

        /**
         * type 2 fetches the device SIM number, type 3 saves a typed number, and type 1 fetches
         * gateway numbers; each type has a matching branch in onPostExecute.
         */
        private int type;
        private int mode;

        public AwakeAysncTask(int type) {
            this.type = type;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(getActivity());
            }
            if (isVisible()) {
                loadingDialog.show();
            }
        }

        @Override
        protected Object doInBackground(String... params) {
            try {
                if (type == 1) {
                    String result = mHttpUtil.executeVolley("get", "uc/getsimsmsnumber?sysId="
                            + Tools.getSysId(mActivity) + "&terid=" + MyApplication.terId + "&key=YOUR_API_KEY", null);
                    return result;
                } else if (type == 2) {
                    // The SIM number from the device details is stored in mPhoneNum and returned;
                    // without details the task returns null, which then leads to the input dialog.
                    String result = mHttpUtil.executeVolley("get", "ter/GetDetail?id=" + MyApplication.terId + "&key=YOUR_API_KEY", null);
                    DeviceDetails parseDeviceInfo = DeviceInfoParse
                            .parseDeviceInfo(result);
                    if (parseDeviceInfo != null) {
                        mPhoneNum = parseDeviceInfo.getSimNo();
                        return mPhoneNum;
                    }
                } else if (type == 3) {
                    JSONObject model = new JSONObject();
                    model.put("terId", MyApplication.terId);
                    model.put("Mobile", mPhoneNum);
                    model.put("account", MyApplication.userName);
                    model.put("password", Md5Utils.encode(MyApplication.passWord));
                    // Posts the typed number with the account and hashed password through a new
                    // HttpUtil, and returns the parsed reply.
                    String resultJson = new HttpUtil(mActivity.getApplicationContext()).executeVolley("post", "ter/PutTerMobile", model);
                    OrderResult entity = new Gson().fromJson(resultJson, OrderResult.class);
                    return entity;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            try {
                if (type == 1) {
                    String s = (String) result;
                    // Type 1: the SIM number is wrapped into the wake text, and the operator of
                    // the phone's own SIM picks which gateway number receives it; a hint text from
                    // getOperators is shown instead.
                    if (s == null || s.equals("null") || TextUtils.isEmpty(s)) {
                        String str = "亲！当前设备流量号获取失败,请稍后再试";
                        showToast(getActivity(), str);
                        showToast(getActivity(), str);
                        showToast(getActivity(), str);
                        return;
                    }
                    JSONObject json = new JSONObject(s);

                    String simNumber = json.optString("SimNumber");
                    String spNumber1 = json.optString("SpNumber1");
                    String spNumber2 = json.optString("SpNumber2");
                    String message;
                    if (mode == 1) {
                        message = "@*" + simNumber + "*@" + "at+wpar=wake," + 1;
                    } else {
                        message = "@*" + simNumber + "*@" + "at+wpar=wake," + 2;
                    }
                    String sim = getOperators(mActivity);
                    if (sim.equals("中国移动")) {
                        sendMsg(spNumber1, message);// 移动的SP号
                    } else if (sim.equals("中国联通")) {
                        sendMsg(spNumber2, message);
                    } else if (sim.equals("中国电信")) {
                        sendMsg(spNumber2, message);
                    } else {
                        Toast.makeText(mActivity, sim, Toast.LENGTH_SHORT)
                                .show();
                    }
                } else if (type == 2) {
                    String s = (String) result;
                    // Only an 11-character number is cached under DEVICE_PHONE_NUM and used for
                    // the SMS; anything else opens the dialog to type one.
                    if (!TextUtils.isEmpty(s)&&s.length()==11) {
                        SPUtils.putString(mActivity, "DEVICE_PHONE_NUM", s);
                        String msg = "at+wpar=wake," + mPhoneMode;
                        String uri = "smsto:" + result;
                        Uri smsToUri = Uri.parse(uri);
                        Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
                        intent.putExtra("address", s);
                        intent.putExtra("sms_body", msg); // 往信息内容中添加文字
                        startActivity(intent);
                    }else{
                        showSetMainNumDialog();
                    }
                }else if(type==3){
                    OrderResult entity = (OrderResult) result;
                    // The server message is shown either way, and only a success goes on to
                    // refresh the fence.
                    MyToast.makeText(entity.Msg);
                    // A saved number triggers a one-key fence search.
                    if(entity.IsSuccess){
                        new MyAsyncTask(SEARCH_ONE_KEY_FENCE).execute();//更新一键围栏信息
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取扫描到的WiFi的mac地址并拼成一个字符串
     * @return 以逗号分隔的mac地址
     */
    public String getWifiMacArray(){
        // Each scanned access point's BSSID loses its colons and is upper-cased, so
        // aa:bb:cc:dd:ee:ff becomes AABBCCDDEEFF. The trailing comma is cut, and no results give
        // an empty string.
        StringBuilder wifiMacA = new StringBuilder();
        mWifiManager = (WifiManager) mActivity.getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> scanResults = mWifiManager.getScanResults();
        for (ScanResult scanResult : scanResults) {
            String macAddress = scanResult.BSSID;
            String replace = macAddress.replace(":", "").toUpperCase();
            wifiMacA.append(replace+",");
        }
        String wifi = wifiMacA.toString();
        String sWifi = wifi.isEmpty() ? wifi : wifi.substring(0, wifi.lastIndexOf(","));
        return sWifi;
    }

    /**
     * 下发设备定位指令
     */
    class MyAsyncAccTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(getActivity());
            }
            if (isVisible()) {
                loadingDialog.show();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // A fixed order code with an empty value is posted, with the same terId and credential
            // fields as the trace order.
            JSONObject model = new JSONObject();
            try {
                model.put("terId", MyApplication.terId);
                model.put("orderCode", "VK1050");
                model.put("orderValue", "");
                model.put("account", MyApplication.userName);
                model.put("password", Md5Utils.encode(MyApplication.passWord));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String result = mHttpUtil.executeVolley("post", "sendorder/post", model);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if (loadingDialog != null)
                loadingDialog.dismiss();
            if (result != null) {
                try {

                    Gson gson = new Gson();
                    OrderResult orderResult = gson.fromJson(result,
                            OrderResult.class);
                    // Only an offline failure is reported; any parsed reply, success or not, then
                    // asks mapMethod for a fresh position.
                    if(!orderResult.IsSuccess){
                        if(orderResult.Msg.contains("离线")){
                            MyToast.makeText("很抱歉！设备离线中,无法定位当前设备位置...");
                        }
                    }

                    mapMethod.startPosition();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
