/*
 * Gives each screen a portrait, title-less window with a translucent status bar, reports resume
 * and pause to MobclickAgent, and pins the resource locale to the stored "switch_language" choice.
 * Because login state lives in MyApplication statics, onSaveInstanceState writes eight of them to
 * the bundle. onCreate reads them back when a non-entry screen starts with userName null, then
 * opens StartPageActivity and finishes itself. Helpers cover keyboard-aware layout, listing a view
 * tree, receiver registration and clearing views held by InputMethodManager.
 */
package com.telvovex.dxs.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.telvovex.dxs.R;
import com.telvovex.dxs.application.MyApplication;
import com.telvovex.dxs.util.DensityUtil;
import com.telvovex.dxs.util.LogUtil;
import com.telvovex.dxs.util.SPUtils;
import com.telvovex.dxs.view.forgetpassword.ResetPasswordActivity;
import com.telvovex.dxs.view.head.HeadRelativeLayout;
import com.telvovex.dxs.view.login.LoginActivity;
import com.telvovex.dxs.view.register.RegistFragmentActivity;
import com.telvovex.dxs.view.welcome.GuideActivity;
import com.telvovex.dxs.view.welcome.StartPageActivity;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features are set before super.onCreate and before any subclass sets content,
        // which requestWindowFeature requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        //设置状态栏透明
        try {
            // If the translucent flag fails, the error is only printed and creation continues.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //重启处理
        if (!(this instanceof StartPageActivity) && !(this instanceof GuideActivity)
                && !(this instanceof LoginActivity)
                && !(this instanceof RegistFragmentActivity) && !(this instanceof ResetPasswordActivity)
                && MyApplication.userName == null) {
            // userName is null here on a screen other than start, guide, login, register or
            // reset-password. The saved bundle, when present, restores exactly the eight keys
            // written in onSaveInstanceState, so fields such as token, ownerId and classId stay
            // null.
            if (savedInstanceState != null) {
                LogUtil.e("restart", "savedInstanceState" + savedInstanceState.toString());
                MyApplication.userName = savedInstanceState.getString("userName");
                MyApplication.passWord = savedInstanceState.getString("passWord");
                MyApplication.userId = savedInstanceState.getString("userId");
                MyApplication.accountType = savedInstanceState.getInt("accountType");
                MyApplication.terId = savedInstanceState.getInt("terId");
                MyApplication.imeiNumber = savedInstanceState.getString("imeiNumber");
                MyApplication.terName = savedInstanceState.getString("terName");
                MyApplication.terTypeName = savedInstanceState.getString("terTypeName");
            }
            // The start page gets 2000 via "start_time", and this activity finishes 300 ms later;
            // super.onCreate still runs below, so a subclass's onCreate continues with whatever
            // statics were restored.
            Intent intent = new Intent(this, StartPageActivity.class);
            long start_time = 2000;
            intent.putExtra("start_time", start_time);
            final SimpleDateFormat sf = new SimpleDateFormat("HH:mm:ss.SSS");
            LogUtil.e("restart", "后台被杀重启" + sf.format(new Date(System.currentTimeMillis())));
            startActivity(intent);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogUtil.e("restart", "后台被杀重启 销毁" + sf.format(new Date(System.currentTimeMillis())));
                    finish();
                }
            }, 300);
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * Goes through the overridden getResources, so the string follows the locale pinned there.
     */
    public String getS(int resid) {
        return getResources().getString(resid);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        LogUtil.e("restart", "savedInstanceState==onRestoreInstanceState" + savedInstanceState);

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The keys must match those read back in onCreate.
        super.onSaveInstanceState(outState);
        outState.putString("userName", MyApplication.userName);
        outState.putString("passWord", MyApplication.passWord);
        outState.putInt("accountType", MyApplication.accountType);
        outState.putString("imeiNumber", MyApplication.imeiNumber);
        outState.putString("userId", MyApplication.userId);
        outState.putInt("terId", MyApplication.terId);
        outState.putString("terName", MyApplication.terName);
        outState.putString("terTypeName", MyApplication.terTypeName);
    }


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        //4.4之前的系统重设标题栏高度
        try {
            // Only below Android 4.4 (KITKAT). The first child of the content root's first child,
            // if a RelativeLayout, and an R.id.head RelativeLayout are set to 48 dp through
            // DensityUtil.dip2px. If the content root has no child, the following lookups fail,
            // and the exception is caught and printed.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                View decor_View = getWindow().getDecorView();
                if (decor_View instanceof ViewGroup) {
                    ViewGroup decorViewGroup = (ViewGroup) decor_View;
                    ViewGroup mContent = (ViewGroup) decorViewGroup.findViewById(android.R.id.content);
                    mContent = (ViewGroup) mContent.getChildAt(0);
                    if (mContent.getChildAt(0) instanceof RelativeLayout) {
                        ViewGroup.LayoutParams lp = mContent.getChildAt(0).getLayoutParams();
                        lp.height = DensityUtil.dip2px(this, 48);
                        mContent.getChildAt(0).setLayoutParams(lp);
                    }
                    //当前页用了headlayout的进行重设高度
                    View headerView = mContent.findViewById(R.id.head);
                    if (headerView instanceof RelativeLayout) {
                        ViewGroup.LayoutParams lp = headerView.getLayoutParams();
                        lp.height = DensityUtil.dip2px(this, 48);
                        headerView.setLayoutParams(lp);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /* 处理系统默认键盘遮盖主布局
     * 修改布局内容的底部边距
     * */
    public void setupInputLayout() {
        //需要重新设定bottom margin的layout 即根layout  其LayoutParams必须是FrameLayout.LayoutParams
        final View rootView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        //窗口的DecorView
        final View decorView = getWindow().getDecorView();
        // Call after setContentView, since rootView is captured now, and the root's LayoutParams
        // must be FrameLayout.LayoutParams or the cast in the listener throws. Each call adds
        // another listener. On each layout pass, screen height minus the visible frame's bottom
        // becomes the root's bottom margin: a 1920 px screen whose visible area ends at 1200 px
        // gives 720 px.
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                //获取到除去系统UI后的界面可见区域
                decorView.getWindowVisibleDisplayFrame(r);
                //获取整个屏幕区域
                int screenHeight = decorView.getRootView().getHeight();
                //计算出键盘区域
                int heightDifferent = screenHeight - r.bottom;
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) rootView.getLayoutParams();
                //设置bottom偏移
                lp.setMargins(0, 0, 0, heightDifferent);
                //刷新layout
                rootView.requestLayout();
            }
        });
    }

    /* 递归获取view下的所有子View，列表首项为一个新建的GridView */
    public List<View> getAllChildViews(View view) {
        // Every call, including each recursive one, starts its list with a new GridView, so the
        // result holds one per visited view. A root with two leaf children yields [GridView,
        // child1, GridView, child2, GridView]. Each child comes before its own subtree.
        List<View> allchildren = new ArrayList<View>();
        allchildren.add(new GridView(this));
        if (view instanceof ViewGroup) {
            ViewGroup vp = (ViewGroup) view;
            for (int i = 0; i < vp.getChildCount(); i++) {
                View viewchild = vp.getChildAt(i);
                allchildren.add(viewchild);
                //再次 调用本身（递归）
                allchildren.addAll(getAllChildViews(viewchild));
            }
            return allchildren;
        } else {
            return allchildren;
        }
    }

    /* 解决InputMethodManager持有View引起的内存泄漏 */
    public void fixInputMethodManagerLeak(Context destContext) {
        if (destContext == null) {
            return;
        }
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) destContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager == null)
                return;
            // All three private fields are looked up before any is cleared. So if
            // InputMethodManager lacks one, the lookup throws, the Throwable handler prints it,
            // and none are cleared. Each field is set to null only when it holds a value.
            Field mCurRootView = inputMethodManager.getClass().getDeclaredField("mCurRootView");
            Field mServedView = inputMethodManager.getClass().getDeclaredField("mServedView");
            Field mNextServedView = inputMethodManager.getClass().getDeclaredField("mNextServedView");
            if (!mCurRootView.isAccessible())
                mCurRootView.setAccessible(true);
            if (mCurRootView.get(inputMethodManager) != null)
                mCurRootView.set(inputMethodManager, null);
            if (!mServedView.isAccessible())
                mServedView.setAccessible(true);
            if (mServedView.get(inputMethodManager) != null)
                mServedView.set(inputMethodManager, null);
            if (!mNextServedView.isAccessible())
                mNextServedView.setAccessible(true);
            if (mNextServedView.get(inputMethodManager) != null)
                mNextServedView.set(inputMethodManager, null);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /** Registers a receiver of the app's own broadcasts, not exported where Android has the flag (API 33 and up). */
    protected void registerOwnReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs when any screen is destroyed, so the static HeadRelativeLayout.dialog reference is
        // cleared whichever screen closes.
        HeadRelativeLayout.dialog = null;
    }


    /**
     * 功能：使其强制不跟随系统进行多语言切换
     */
    @Override
    public Resources getResources() {
        // Runs on every resource lookup. Each call builds a default Configuration, sets its locale
        // from the stored code, and applies it with the current display metrics. "en" selects
        // English and any other non-empty code simplified Chinese. The empty value MyApplication
        // stores at each startup leaves the locale as setToDefaults left it.
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
// 获取当前选中的语言(ISO639语言编码)
        String mEncode = SPUtils.getString(getApplicationContext(), "switch_language", "");
// 非英文一律使用简体中文
        if (!mEncode.equals("")) {
            if (mEncode.equals("en")) {
                config.locale = Locale.ENGLISH; // 英文
            } else {
// 简体中文
                config.locale = Locale.SIMPLIFIED_CHINESE;
            }
        }
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }



}
