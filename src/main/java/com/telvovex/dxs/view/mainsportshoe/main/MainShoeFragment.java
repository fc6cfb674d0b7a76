/*
 * Runs the sport-shoe main screen. It inflates the layout, fetches the student record to show or
 * hide a birthday greeting banner, and cycles a carousel of local drawable images. It also builds
 * a grid of navigation icons from a raw resource and routes icon taps to activities or to a
 * device-mode check. The low-battery warning is refreshed on every resume and whenever the
 * fragment is shown again. The async tasks share mHttpUtil: each creates it if it is missing, and
 * onDestroy cancels its pending requests.
 */
package com.telvovex.dxs.view.mainsportshoe.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telvovex.dxs.R;
import com.telvovex.dxs.adapter.AdvertisementPageAdapter;
import com.telvovex.dxs.application.MyApplication;
import com.telvovex.dxs.biz.MainTopBiz;
import com.telvovex.dxs.biz.getModeUtil;
import com.telvovex.dxs.custom.BindingCustomDialog;
import com.telvovex.dxs.custom.ImageCycleView;
import com.telvovex.dxs.custom.ImageMoreCircle;
import com.telvovex.dxs.custom.LoadingDialog;
import com.telvovex.dxs.custom.MarqueeTextView;
import com.telvovex.dxs.custom.MyToast;
import com.telvovex.dxs.custom.PinMinLoadingDialog;
import com.telvovex.dxs.custom.WanMinLoadingDialog;
import com.telvovex.dxs.entity.Advertise;
import com.telvovex.dxs.entity.HomeIcon;
import com.telvovex.dxs.entity.MsgWarn;
import com.telvovex.dxs.entity.Student;
import com.telvovex.dxs.util.DensityUtil;
import com.telvovex.dxs.util.HttpUtil;
import com.telvovex.dxs.util.LogUtil;
import com.telvovex.dxs.util.Md5Utils;
import com.telvovex.dxs.util.NetworkUtil;
import com.telvovex.dxs.util.SPUtils;
import com.telvovex.dxs.util.TimeUtil;
import com.telvovex.dxs.util.Tools;
import com.telvovex.dxs.view.about.AboutActivity;
import com.telvovex.dxs.view.head.HeadRelativeLayout;
import com.telvovex.dxs.view.head.MeChangePassword;
import com.telvovex.dxs.view.mainsportshoe.BabyInformationActivity;
import com.telvovex.dxs.view.mainsportshoe.DeviceManagerActivity;
import com.telvovex.dxs.view.mainsportshoe.MainActivityForSportShoe;
import com.telvovex.dxs.view.mainsportshoe.RegionalRemindActivity;
import com.telvovex.dxs.view.mainsportshoe.familynum.FamilyActivity;
import com.telvovex.dxs.view.mainytmb.location.MainLocationServerFragment;
import com.telvovex.dxs.view.mainytmb.main.MainMainFragment;
import com.telvovex.dxs.view.mainytmb.message.DetailsMsgActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类作用描述 运动鞋主界面
 */
public class MainShoeFragment extends Fragment  {
    /**
     * Grid of navigation icons, backed by listKuaiSuDaoHang and filled once in initGridView.
     */
    private GridView gv_kuaisu_daohang;
    private ArrayList<ImageMoreCircle> listKuaiSuDaoHang;
    /**
     * Set in onCreateView and used by dialogs, tasks and preferences; the cast in onCreateView
     * requires the host to be MainActivityForSportShoe.
     */
    private Activity mActivity;
    private ImageCycleView mImageCycleView;
    private String mCurrentPhotoPath;
    private HeadRelativeLayout mHead;
    public ImageButton ib_crop_image_view;
    public LoadingDialog loadingDialog;
    public HttpUtil mHttpUtil;

    private static final int DEFAULT_HIGHLIGHT_COLOR = Color.WHITE;
    private static final float OUTLINE_DP = 1f;

    /**
     * Only initData configures this paint, as an anti-aliased white stroke OUTLINE_DP wide after
     * conversion to pixels.
     */
    private Paint outlinePaint = new Paint();

    private Uri mHeadImageUri;
    private View view;
    private AlertDialog dialog = null;

    /**
     * ImageViews that showImage rebuilds from mImageUrls, one per advert; the list is cleared
     * before each rebuild.
     */
    private List<ImageView> list = new ArrayList<ImageView>();
    private AdvertisementPageAdapter mAdapter;

    /**
     * Adverts filled by parseResult; showImage and the per-image click listeners read them by
     * index.
     */
    private ArrayList<Advertise> mImageUrls = new ArrayList<Advertise>();
    /**
     * Stays true until an advert response is parsed; while true, showImage does not notify
     * mAdapter.
     */
    private boolean mIsTheSame = true;
    private TextView tv_title;
    private TextView tv_device_model, tv_help;
    private TextView tv_device_model_hint;
    private RelativeLayout rl_mode_choose;
    private MainLocationServerFragment mainLocationServerFragment;
    /**
     * Both grid item dimensions are derived in initGridView from the screen height left over below
     * the header views.
     */
    private int gvHeightItemHeight; //网格的高
    private int gvHeightItemWidth; //网格的宽

    private File mTempDir;

    private AlertDialog mImageCropChooseDialog;
    public static final int REQUEST_ENABLE_BT = 1001;
    private int blueTooth;
    private int count = 1;
    private MarqueeTextView tv_text_birthday;
    private LinearLayout ll_birthday;
    private TextView power_lower;
    private PinMinLoadingDialog pinMinDialog;
    private WanMinLoadingDialog wanMinDialog;
    private Student student;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = View.inflate(getActivity(), R.layout.fragment_main_for_studentcard, null);
        mActivity = getActivity();
        mHttpUtil = new HttpUtil(getActivity().getApplicationContext());
        // The cast throws ClassCastException if the host is another activity, and the catch below
        // does not cover that.
        mainLocationServerFragment = (MainLocationServerFragment) ((MainActivityForSportShoe) mActivity).locationFragment;
        // initView must run first because the other steps and later callbacks use its views; only
        // a NullPointerException is caught, and it skips every step after the one that failed.
        try {
            initView();
            initRequest();
            initViewPager();
            initGridView();
        } catch (NullPointerException nullException) {
            nullException.printStackTrace();
        }
        return view;
    }
    private void setAdvertImage() {

    }

    /**
     * Starts the student fetch, whose result reaches setView through
     * MyShoeAsyncTask.onPostExecute.
     */
    private void initRequest() {
        new MyShoeAsyncTask(TAG_BABY).execute();
    }

    private void initView() {
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        mHead = (HeadRelativeLayout) view.findViewById(R.id.headRelativeLayout);
        // Adds the title view to the shared application-wide list MyApplication.tvList.
        MyApplication.tvList.add(tv_title);
        tv_help = (TextView) view.findViewById(R.id.tv_help);
        view.findViewById(R.id.head).setBackgroundResource(R.color.main_light_yellow);

        // 当版本为4.4以下时，调整标题栏高度
        try {
            // Below KITKAT the header height is forced to 48dp, converted to pixels for the
            // current screen.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                View head = view.findViewById(R.id.head);
                ViewGroup.LayoutParams lp = head.getLayoutParams();
                lp.height = DensityUtil.dip2px(getActivity(), 48);
                head.setLayoutParams(lp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ll_birthday = (LinearLayout) view.findViewById(R.id.ll_birthday);
        tv_text_birthday = (MarqueeTextView) view.findViewById(R.id.tv_textview_birthday);
        power_lower = (TextView) view.findViewById(R.id.warn_battery_msg);	//低电量警告
    }

    private void initData() {
        // Creates a Temp folder under external storage when it is missing; the result of mkdirs is
        // not checked.
        mTempDir = new File(Environment.getExternalStorageDirectory(), "Temp");
        if (!mTempDir.exists()) {
            mTempDir.mkdirs();
        }

        // 圆圈
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setAntiAlias(true);
        outlinePaint.setStrokeWidth(DensityUtil.dip2px(getActivity(), OUTLINE_DP));
        outlinePaint.setColor(DEFAULT_HIGHLIGHT_COLOR);
        new MyAdvertAsyncTask().execute();

    }

    /**
     * Splits the screen height left after the header and top area into item sizes. With a 1920 px
     * screen, a 144 px head and a 600 px top view: (1920 - 744) / 2.3 = 511 px high, and 511 / 1.2
     * = 425 px wide.
     */
    public void initGridView() {
        try{
            View head = view.findViewById(R.id.head);
            View rl_top_view = view.findViewById(R.id.rl_top_view);
            // measure(0, 0) passes an unspecified spec, so the measured heights are the views'
            // natural heights before layout has run.
            head.measure(0, 0);
            rl_top_view.measure(0, 0);
            int h1 = head.getMeasuredHeight();
            int h2 = rl_top_view.getMeasuredHeight();

            WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
            int scHeight = wm.getDefaultDisplay().getHeight();
            int totalHeight = h1 + h2;
            gvHeightItemHeight = (int) ((scHeight - totalHeight) / 2.3);
            gvHeightItemWidth = (int) (gvHeightItemHeight / 1.2);
            listKuaiSuDaoHang = new ArrayList<ImageMoreCircle>();
            gv_kuaisu_daohang = (GridView) view.findViewById(R.id.gv_kuaisu_daohang);
            // Icon definitions are read as text from a raw resource and parsed into HomeIcon
            // entries; each entry becomes an ImageMoreCircle sharing the MyOnClick dispatcher.
            String assets2String = Tools.getAssets2String(getActivity(),R.raw.normal_student_card_type_student);
            List<HomeIcon> homeIconList = new MainTopBiz().parseFileString(assets2String);
            for (int i = 0; i < homeIconList.size(); i++) {
                ImageMoreCircle imc = new ImageMoreCircle(getActivity());
                HomeIcon homeIcon = homeIconList.get(i);
                imc.setData(gvHeightItemWidth, gvHeightItemHeight, homeIcon);
                imc.setOnClickListener(new MyOnClick());
                listKuaiSuDaoHang.add(imc);
            }
            MyGridViewAdapter adapterKuaiSuDaoHang = new MyGridViewAdapter(getActivity(), listKuaiSuDaoHang);
            gv_kuaisu_daohang.setAdapter(adapterKuaiSuDaoHang);
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    @Override
    public void onResume() {
        super.onResume();
        Log.i("tag", "main on onResume");
        // Refreshes the low-battery warning from the last stored power value each time the
        // fragment resumes.
        setChangedView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // A fragment shown again through a hide/show transaction gets no onResume, so the warning
        // is refreshed here too.
        if(!hidden) {
            setChangedView();
        }
        super.onHiddenChanged(hidden);
    }

    private void setChangedView(){
        // Reads "POWER" with a default of 20, which is at the warning threshold, so the warning
        // shows when nothing is stored. With no terminal selected (terId 0) the warning is hidden.
        int n = SPUtils.getInt(mActivity, "POWER", 20);
        if(MyApplication.terId != 0) {
            setPowerLowerView(n);
        } else if (power_lower.getVisibility() == View.VISIBLE) {
            power_lower.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart(){
        super.onStart();
        // The "GRETING" flag triggers one refetch of the student record and is then cleared, so
        // later starts do not refetch.
        boolean isChanged = SPUtils.getBoolean(getActivity(), "GRETING", false);
        if(isChanged){ // 若修改成功，则进行重新请求
            initRequest();
            SPUtils.putBoolean(getActivity(), "GRETING", false);
        }
    }
    /**
     * Chooses among three messages. A failed, unknown or empty mode gets a generic failure
     * message. A supported mode with no time says the operation str is unavailable in that mode.
     * With a time, the message also gives the time left in the mode. Each dialog's button closes
     * it through the static CanleDialog.
     */
    private void DialogToast(String mode,String str,String time) {
        String string,strFly;
        if(mode.equals("获取失败") || mode.equals("未知") || mode.equals("")){
            string = "获取设备信息状态失败，请确认设备是否离线、低电量告警或者当前网络状态是否正常!";
            new BindingCustomDialog(mActivity, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BindingCustomDialog.CanleDialog();
                }
            },string ,"MODE",true);
        }else {
            if(TextUtils.isEmpty(time)){
                string = "亲!当前设备处于\"" + mode +"\"下,不支持"+str+"操作呦!";
                new BindingCustomDialog(mActivity, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BindingCustomDialog.CanleDialog();
                    }
                },string ,"MODE",true);
            }else {
                strFly = "亲!当前设备处于\"" + mode +"\",距离该模式结束还有"+ time +",不支持"+str+"操作呦!";
                new BindingCustomDialog(mActivity, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BindingCustomDialog.CanleDialog();
                    }
                },strFly,"MODE",true);
            }
        }

    }

    // 更换生日祝福语
    public void setView(Student stu) {
        // The greeting must be non-empty and must not be the literal text "null", which a JSON
        // null can turn into; otherwise the banner is hidden.
        if(!stu.getGreeting().isEmpty() && !stu.getGreeting().equals("null")){
            if (ll_birthday.getVisibility() == View.GONE) {
                ll_birthday.setVisibility(View.VISIBLE);
            }
            tv_text_birthday.setText(stu.getGreeting());
            // Selecting the view is what lets a marquee-style text view start scrolling.
            tv_text_birthday.setSelected(true);
        }else{
            if (ll_birthday.getVisibility() == View.VISIBLE) {
                ll_birthday.setVisibility(View.GONE);
            }
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
    }

    private void showDialog() {
        // The reminder shows only while "BULETOOTH_REMIND" is true; the confirm button stores
        // false, so it is shown at most until the user confirms once.
        final Boolean buletooth =	SPUtils.getBoolean(getActivity(), "BULETOOTH_REMIND",true);//蓝牙提示框
        if(buletooth) {
            String str = mActivity.getResources().getString(R.string.msg_buletooth_remind_text);
            new BindingCustomDialog(mActivity, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SPUtils.putBoolean(mActivity, "BULETOOTH_REMIND", false);
                    BindingCustomDialog.CanleDialog();
                    openSetting();
                }
            }, str, "BULETOOTH_REMIND", true);
        }
    }

    /**
     * Opens the system Bluetooth settings screen in a new task; if no activity handles the action,
     * the exception is only logged.
     */
    private void openSetting(){
        Intent intent = new Intent();
        intent.setAction("android.settings.BLUETOOTH_SETTINGS");//直接进入手机中的蓝牙设置界面
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try{
            startActivity(intent);
        }catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Obtained when the fragment is constructed; the default adapter is null on devices without
     * Bluetooth.
     */
    BluetoothAdapter blueAdapter = BluetoothAdapter.getDefaultAdapter();
    private void initViewPager() {
        mImageCycleView = (ImageCycleView) view.findViewById(R.id.vp_Advertisement_shoe);

        // 本地广告图片的资源id
        ArrayList<String> imageUrlList = new ArrayList<String>();
        imageUrlList.add("2130837583");
        imageUrlList.add("2130837584");
        imageUrlList.add("2130837585");

        mImageCycleView.setImageResources(imageUrlList, new ImageCycleView.ImageCycleViewListener() {

            @Override
            public void onImageClick(int position, View imageView) {

            }

            @Override
            public void displayImage(String imageURL, ImageView imageView) {
                // Integer.valueOf throws NumberFormatException for any entry that is not a decimal
                // number.
                Integer imageId = Integer.valueOf(imageURL);
                ImageLoader.getInstance().displayImage("drawable://" + imageId, imageView);
            }
        });
    }

    /**
     * The raw response is cached under "ADVERTISE", and "ISCACHEINDISK" is set, before parsing, so
     * both are written even if an element fails later. Each element needs ImgUrl, LinkUrl and
     * Sort; a missing key throws JSONException and stops the loop, keeping the adverts already
     * added. For example, [{"ImgUrl":"a","LinkUrl":"b","Sort":1}] yields one Advertise.
     */
    private void parseResult(String result) {
        JSONArray arr = null;
        try {
            arr = new JSONArray(result);
            SPUtils.putString(mActivity, "ADVERTISE", result);
            SPUtils.putBoolean(mActivity, "ISCACHEINDISK", true);
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                Advertise advert = new Advertise();
                advert.setImgUrl(obj.getString("ImgUrl"));
                advert.setLinkUrl(obj.getString("LinkUrl"));
                advert.setSort(obj.getInt("Sort"));
                mImageUrls.add(advert);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one full-width ImageView per advert, stretched with FIT_XY and cached in memory and
     * on disk. Tapping an image opens its LinkUrl in a browser through ACTION_VIEW.
     */
    private void showImage() {
        list.clear();
        for (int i = 0; i < mImageUrls.size(); i++) {
            ImageView iv = new ImageView(getActivity());
            ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            iv.setLayoutParams(layoutParams);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            iv.setAdjustViewBounds(true);
            DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build();

            ImageLoader.getInstance().displayImage(mImageUrls.get(i).getImgUrl(), iv, options);
            // The anonymous listener needs a final copy of the loop index to look up its own
            // advert later.
            final int j = i;
            iv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 调用系统浏览器执行任务
                    Intent viewWebIntent = new Intent("android.intent.action.VIEW");
                    Uri uri = Uri.parse(mImageUrls.get(j).getLinkUrl());
                    viewWebIntent.setData(uri);
                    startActivity(viewWebIntent);
                }
            });
            list.add(iv);
        }
        // The adapter is notified only once a parsed result has cleared mIsTheSame.
        if (!mIsTheSame) {
            mAdapter.notifyDataSetChanged();
        }
    }
    /**
     * The threshold is inclusive: 20 shows the warning and 21 hides it. Visibility is touched only
     * when it actually changes.
     */
    public void setPowerLowerView(int n){
        if(n<=20){
            if (power_lower.getVisibility() == View.GONE) {
                power_lower.setVisibility(View.VISIBLE);
            }
        }else {
            if (power_lower.getVisibility() == View.VISIBLE) {
                power_lower.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Fetches the advert list for the system id stored in the config properties under the app's
     * package name. The constructor calls getActivity, so the task must be created while the
     * fragment is attached.
     */
    private class MyAdvertAsyncTask extends AsyncTask<String, String, String> {
        private String type;

        public MyAdvertAsyncTask() {
            String packageName = getActivity().getPackageName();
            type = Tools.getConfigProperties().getProperty(packageName);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String url = "advert/getlist?sysid=" + type + "&key=YOUR_API_KEY";
            if (mHttpUtil == null) {
                mHttpUtil = new HttpUtil(getActivity().getApplicationContext());
            }
            // Runs on the worker thread and hands the response string to onPostExecute.
            String result = mHttpUtil.executeVolley("get", url, null);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            String advertise = SPUtils.getString(getActivity(), "ADVERTISE", "");
            if (TextUtils.isEmpty(result) || advertise.equals(advertise)) {

            } else {
                parseResult(result);
                showImage();
                mIsTheSame = false;
            }
        }
    }


    /**
     * Returns the prebuilt ImageMoreCircle for each position and ignores convertView, so every
     * icon keeps one fixed view; each item id equals its position.
     */
    class MyGridViewAdapter extends BaseAdapter {

        List<ImageMoreCircle> list;

        public MyGridViewAdapter(Context context, List<ImageMoreCircle> list) {
            super();
            this.list = list;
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return list.get(position);
        }
    }

    public class MyOnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Every grid item is an ImageMoreCircle, so the cast holds for views built in
            // initGridView.
            ImageMoreCircle imc = (ImageMoreCircle) v;
            doClick(imc);
        }

        // 页面跳转
        private void doClick(ImageMoreCircle imc)  {
            // Dispatches on the icon's identifier string; an identifier matching no branch does
            // nothing. deviceManager runs a mode check first, using the three-argument
            // constructor, so no loading dialog is shown.
            final HomeIcon homeIcon = imc.getData();
            String identifier = homeIcon.getIdentifier();
            if("babyInformation".equals(identifier)){
                Intent intent = new Intent(getActivity(), BabyInformationActivity.class);
                startActivity(intent);
            } else if("regionalRemind".equals(identifier)) {
                Intent intent = new Intent(getActivity(), RegionalRemindActivity.class);
                startActivity(intent);
            } else if("monitor".equals(identifier)) {
                Intent intent = new Intent(getActivity(), FamilyActivity.class);
                startActivity(intent);
            } else if("deviceManager".equals(identifier)) {
                new MyModeTask(homeIcon,imc,2).execute();
            } else if("bluetoothSwitch".equals(identifier)) {
                ((MainActivityForSportShoe)mActivity).MainInterface(1);
                MainLocationServerFragment.MainInterface(5);
            } else if("alertRecord".equals(identifier)) {
                Intent intent = new Intent(getActivity(), DetailsMsgActivity.class);
                MsgWarn mWarn = new MsgWarn();
                // The alert list screen receives a MsgWarn with a fixed count and a localized
                // title under the extra "name".
                mWarn.setCount("666");
                mWarn.setText(getResources().getString(R.string.device_alerm_list_text));
                intent.putExtra("name", mWarn);
                startActivity(intent);
            } else if("exit_account".equals(identifier)) {
                // The header's shared static dialog is dismissed, if open, before leaving or
                // logging out, so it does not stay over the next screen.
                if (HeadRelativeLayout.dialog != null) {
                    HeadRelativeLayout.dialog.dismiss();
                }
                MainMainFragment.exitAccount(getActivity());
            } else if("bindDevice".equals(identifier)) {
                if(HeadRelativeLayout.dialog != null) {
                    HeadRelativeLayout.dialog.dismiss();
                }
                Intent intent = new Intent(getActivity(), AboutActivity.class);
                getActivity().startActivity(intent);
            } else if("editPassword".equals(identifier)) {
                if(HeadRelativeLayout.dialog != null) {
                    HeadRelativeLayout.dialog.dismiss();
                }
                Intent intent = new Intent(getActivity(), MeChangePassword.class);
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.sliding_in,R.anim.sliding_out);
            }
        }
    }

    /**
     * 请求网络类
     */
    class MyModeTask extends AsyncTask<String, String, String> {
        /**
         * type selects what onPostExecute does, and isshowing decides whether the loading dialog
         * is shown while the mode is fetched.
         */
        private HomeIcon homeIcon;
        private ImageMoreCircle imc;
        private int type;
        private boolean isshowing;

        public MyModeTask(HomeIcon homeIcon, ImageMoreCircle imc, int type) {
            this.homeIcon = homeIcon;
            this.imc = imc;
            this.type = type;
        }
        public MyModeTask(HomeIcon homeIcon, ImageMoreCircle imc, int type, boolean isshowing) {
            this.homeIcon = homeIcon;
            this.imc = imc;
            this.type = type;
            this.isshowing = isshowing;
        }

        @Override
        protected void onPreExecute() {
            NetworkUtil mNetworkUtil = new NetworkUtil();
            mNetworkUtil.checkNetworkState(MyApplication.context);
            if (mHttpUtil == null) {
                mHttpUtil = new HttpUtil(getActivity().getApplicationContext());
            }
            // The loading dialog is created lazily and reused until onPostExecute cancels it and
            // sets it to null.
            if(pinMinDialog == null) {
                pinMinDialog = new PinMinLoadingDialog(getActivity(), getResources().getString(R.string.WanMinLoadingDialog));
                pinMinDialog.setCanceledOnTouchOutside(false);
            }
            if(isshowing) {
                pinMinDialog.show();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // Defaults to an empty string, so a failed lookup reaches DialogToast's failure
            // branch.
            String  mode = "";
            try {
                mode = getModeUtil.getMode(mHttpUtil, mActivity);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return mode;
        }

        @Override
        protected void onPostExecute(String mode) {
            // Type 1 leaves the fetched mode unused; every other type acts on it.
            if (type == 1) {
            } else {
                // Normal and track modes open device management. Fly mode reports the time left,
                // read from "TIME_FLY" (default "0") and formatted by TimeUtil. Any other mode,
                // including an empty one, gets a "not supported" dialog.
                if(mode.equals(getResources().getString(R.string.model_normal_text)) || mode.equals(getResources().getString(R.string.model_track_text))) {
                    Intent intent = new Intent(getActivity(), DeviceManagerActivity.class);
                    startActivity(intent);
                } else if(mode.equals(getResources().getString(R.string.model_fly_text))){
                    String time = SPUtils.getString(mActivity,"TIME_FLY","0");
                    String strTime = TimeUtil.getFlyTime(time);
                    DialogToast(mode,"芯片设置",strTime);
                }else{
                    String str = "芯片设置";
                    DialogToast(mode,str,"");
                }
                // Setting the field to null makes the next task create a new dialog.
                if(pinMinDialog != null) {
                    pinMinDialog.cancel();
                    pinMinDialog = null;
                }
            }
        }
    }

    /**
     * 请求网络类
     */
    class MyShoeAsyncTask extends AsyncTask<String, String, Object> {
        /**
         * Either TAG_BABY (student record) or TAG_BULETOOTH (Bluetooth order state); any other
         * value makes doInBackground return null.
         */
        private int type;

        public MyShoeAsyncTask(int type) {
            this.type = type;
        }

        @Override
        protected void onPreExecute() {
            NetworkUtil mNetworkUtil = new NetworkUtil();
            mNetworkUtil.checkNetworkState(MyApplication.context);
            if (mHttpUtil == null) {
                mHttpUtil = new HttpUtil(getActivity().getApplicationContext());
            }
        }

        @Override
        protected Object doInBackground(String... params) {
            String s = null;
            if (type == TAG_BABY) {
                try {
                    // The student record is looked up by the device IMEI held in MyApplication.
                    String url = "userinfo/getstudent?imei=" + MyApplication.imeiNumber + "&key=YOUR_API_KEY";
                    s = mHttpUtil.executeVolley("get", url, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if(type == TAG_BULETOOTH)	{
                try {
                    // Queries a single order for the current terminal, sending the account and the
                    // MD5 of the stored password.
                    String url = "order/getsingle?terId=" + MyApplication.terId + "&ordercode=VK1079&account="
                            + MyApplication.userName + "&password=" +   Md5Utils.encode(MyApplication.passWord);
                    s = mHttpUtil.executeVolley("get", url, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return s;
        }

        @Override
        protected void onPostExecute(Object result) {
            if (type == TAG_BABY) {
                try {
                    // A null result means the request failed, and a "no network" toast is shown.
                    if (result == null) {
                        MyToast.makeText(getResources().getString(R.string.disconnectnet));
                    } else {
                        String str = (String) result;
                        // A response equal to the localized failure text is ignored. Any other
                        // response is cached under "STUDENT" and parsed into a Student whose
                        // greeting feeds setView.
                        if(str.equals(getResources().getString(R.string.baby_text_get_fail_result))){
                        } else {
                            SPUtils.putString(getActivity(), "STUDENT", str);
                            JSONObject json = new JSONObject(str);
                            Student stu = new Student();
                            stu.setName(json.optString("Name"));
                            stu.setGreeting(json.optString("Greeting"));
                            setView(stu);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if(type == TAG_BULETOOTH) {
                try {
                    if (result == null) {
                        // Every failure path, whether a null result, the failure text or a literal
                        // "null", stores 0 under "BLUETOOTH_A".
                        SPUtils.putInt(getActivity(), "BLUETOOTH_A", 0);
                        MyToast.makeText(getResources().getString(R.string.disconnectnet));
                    } else {
                        String str = (String) result;
                        if(str.equals(getResources().getString(R.string.baby_text_get_fail_result))){
                            SPUtils.putInt(getActivity(), "BLUETOOTH_A", 0);
                        } else if(str.equals("null")){
                            SPUtils.putInt(getActivity(), "BLUETOOTH_A", 0);
                        } else {
                            JSONObject json = new JSONObject(str);
                            String s = json.optString("OrderValue");
                            // The timestamped order value is logged only in non-release builds.
                            if(!MyApplication.isRelease) {
                                SimpleDateFormat sf =  new SimpleDateFormat("HH:mm:ss");
                                LogUtil.e("bluetooth", sf.format(new Date(System.currentTimeMillis()))+"蓝牙开关-->" + s);
                            }
                            // The order value is reduced to a 0/1 flag. "3" or "null" gives 0, and
                            // anything else gives 1. So "1" becomes 1, "3" becomes 0, and a
                            // missing key, which optString returns as "", becomes 1.
                            if(s.equals("3") || s.equals("null")) {
                                s = "0";
                            } else {
                                s = "1";
                            }
                            SPUtils.putInt(getActivity(), "BLUETOOTH_A", Integer.parseInt(s));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * These tags pick the request and result handling in MyShoeAsyncTask.
     */
    private static final int TAG_BABY = 0x1;
    private static final int TAG_BULETOOTH = 0x2;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels requests still pending in the shared HttpUtil when the fragment is destroyed.
        if (mHttpUtil != null) {
            mHttpUtil.cancleHttpRequest();
        }
    }

}
