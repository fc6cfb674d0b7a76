/*
 * Keeps the app's process-wide session state in static fields (login identity, account type,
 * current device, home-screen icons) and sets up the image loader and analytics once in onCreate.
 * BaseActivity saves a subset of these statics into each activity's instance state and restores
 * them when a screen starts with them empty. addHomeList keeps homeList as a front-first list of
 * at most 8 icons and broadcasts after every call, using the context assigned in onCreate.
 */
package com.telvovex.dxs.application;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.umeng.analytics.MobclickAgent;
import com.telvovex.dxs.base.BaseActivity;
import com.telvovex.dxs.entity.Device;
import com.telvovex.dxs.entity.HomeIcon;
import com.telvovex.dxs.entity.NoticeType;
import com.telvovex.dxs.util.LogUtil;
import com.telvovex.dxs.util.SPUtils;

import java.util.ArrayList;

public class MyApplication extends Application {
    //正式版、测试版的控制开关
    public static boolean isRelease = true;

    //应用的上下文
    public static Context context = null;

    //账号类型：学生账号、老师账号、校长账号
    public static final int TYPE_STUDENT = 1200;
    public static final int TYPE_TEACHER = 1201;
    public static final int TYPE_PRINCIPAL = 1203;

    //当前的Activity
    public static BaseActivity currentMainActivity;

    //用户名
    public static String userName;
    //用户ID
    public static String userId;
    //拥有者ID
    public static String ownerId;
    //登录密码
    public static String passWord;
    //判断在设备列表那点击了设备
    public static boolean isDeviceListClick = false;
    //账号类型学生/老师/校长
    public static int accountType = TYPE_STUDENT;
    //手机号
    public static String cellPhone;
    //设备ID
    public static int terId;

    //设备名称
    public static String terName;

    //设备类型名称
    public static String terTypeName;
    //时间
    public static String time;
    //设备电量
    public static int powerRate;
    //角色名(学生、老师、校长等)
    public static String accountRole;

    //当前登陆设备
    public static Device device;
    //主页显示设备动态的list（首页最多8个Item）
    public static ArrayList<HomeIcon> homeList = new ArrayList<HomeIcon>();

    public static ArrayList<HomeIcon> getHomeList() {
        return homeList;
    }

    //存放获取的通知类型列表
    public static ArrayList<NoticeType> noticeList = new ArrayList<NoticeType>();
    //修改Home界面icon时点击Edit
    public static ArrayList<TextView> tvList = new ArrayList<TextView>();
    //设备的串号
    public static String imeiNumber = "";
    public static boolean isFromLoginActivity = false;
    //登录返回的token
    public static String token;
    //学生证所在班级ID
    public static String classId;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first, because addHomeList sends its broadcast through this static context.
        context = getApplicationContext();

        // Three loader threads at priority NORM_PRIORITY - 2 (5 - 2 = 3), a weak-reference memory
        // cache sized 2 * 1024 * 1024 = 2,097,152 bytes, and LIFO order, so the most recently
        // requested image is fetched first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .threadPoolSize(3).
                memoryCache(new WeakMemoryCache())
                .memoryCacheSize(2 * 1024 * 1024).
                discCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .denyCacheImageMultipleSizesInMemory()
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();

        //Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);

        // Non-release builds write the listed LogUtil tags to a file and turn off MobclickAgent's
        // crash capture; release builds only set the normal analytics scenario.
        if (isRelease == false) {
            //设置输出log到文件
            String[] logType = new String[]{"pushService", "login", "restart", "model", "bluetooth"};
            LogUtil.initLogToFile(context, logType);
            //关闭友盟异常捕获
            MobclickAgent.setCatchUncaughtExceptions(false);
        } else {
            //友盟统计：设置为普通应用场景
            MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
        }

        //启动时清空存储的语言设置
        SPUtils.putString(this, "switch_language", "");
    }

    /**
     * Puts hi at index 0, or updates and promotes a matching entry; isRefresh true leaves matched
     * entries where they are. When a new entry arrives and 8 are already held, the last one is
     * dropped first, so the list stays at 8 or fewer.
     */
    public static void addHomeList(HomeIcon hi, boolean isRefresh) {
        boolean isExist = false;
        // An equal entry is removed here and isExist stays false, so it is re-added at index 0
        // below; with 8 held, removal leaves 7 and nothing is evicted.
        if (homeList.contains(hi)) {
            homeList.remove(hi);
        } else {
            //这几类HomeItem根据OrderCode判断是否存在列表中  而不能根据内容判断 因为内容经常变动
            if (hi.getTypeID() == 100 || hi.getTypeID() == 101 || hi.getTypeID() == 102) {
                // Types 100, 101 and 102 match on OrderCode and copy hi's order into the held
                // entry instead of inserting hi; an exception on one entry skips only that entry.
                for (int i = 0; i < homeList.size(); i++) {
                    try {
                        HomeIcon homeIcon = homeList.get(i);
                        if (hi.getOrder().OrderCode.equals(homeIcon.getOrder().OrderCode)) {
                            //更新相应icon的内容
                            homeIcon.setOrder(hi.getOrder());
                            //如果已经存在于列表且不在前4个中  则移至最前
                            if (i >= 4 && !isRefresh) {
                                // Entries at index 0-3 stay put; from index 4 on, a non-refresh
                                // call moves the entry to the front, e.g. index 6 becomes 0 and
                                // indexes 0-5 shift to 1-6.
                                HomeIcon homeIconCopy = homeList.remove(i);
                                homeList.add(0, homeIconCopy);
                            }
                            isExist = true;
                            break;
                        }
                    } catch (Exception e) {
                    }
                }
            } else {
                //普通的ItemIcon项根据bodyText判断是否存在列表中
                try {
                    // Other types match on body text; this try wraps the whole loop, so an
                    // exception ends the scan and hi is inserted as new.
                    for (int i = 0; i < homeList.size(); i++) {
                        HomeIcon homeIcon = homeList.get(i);
                        if (homeIcon.getBodyText().equals(hi.getBodyText())) {
                            //如果已经存在于列表且不在前4个中  则移至最前
                            if (i >= 4 && !isRefresh) {
                                HomeIcon homeIconCopy = homeList.remove(i);
                                homeList.add(0, homeIconCopy);
                            }
                            isExist = true;
                            break;
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
        if (!isExist) {
            if (homeList.size() >= 8) {
                homeList.remove(homeList.size() - 1);
            }
            //如果不存在  则将自己插到最前
            homeList.add(0, hi);
        }
        //  发广播刷新列表
        Intent intent = new Intent("wkel_addHomeIcon");
        // Sent on every call, including matched and promoted entries.
        context.sendBroadcast(intent);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        Log.e("Tag", "onTerminate");
    }

    public void exitApp() {
        int pid = android.os.Process.myPid();
        // Ends the process, so all statics here are lost; an activity the system later recreates,
        // other than the entry screens, then finds userName null and takes BaseActivity's restart
        // path.
        android.os.Process.killProcess(pid);
    }

}
