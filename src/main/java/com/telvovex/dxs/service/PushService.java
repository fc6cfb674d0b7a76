/*
 * Keeps a socket session with a push server open and turns incoming frames into messages that are
 * stored, broadcast and notified. Each start runs through onStartCommand into onStart, which loads
 * credentials from the intent or from SPUtils and queues onHandleIntent. That worker connects and
 * logs in, then loops while the static isrun flag holds, restarting DaemonService and calling
 * receiveMsg. receiveMsg polls every two seconds, sends a heartbeat once three minutes have passed
 * since the last one, hands available bytes to soveData and reconnects on failure. soveData splits
 * the bytes into frames, drops push ids already seen, saves each notice through PushMsgDao,
 * broadcasts it, schedules a delayed notification and acknowledges it. Every outgoing frame ends
 * with a sequence number from bao(), a counter shared by all frame builders.
 */
package com.telvovex.dxs.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;

import com.telvovex.dxs.R;
import com.telvovex.dxs.custom.MyToast;
import com.telvovex.dxs.dao.pushmsg.PushMsgDao;
import com.telvovex.dxs.entity.NoticeType;
import com.telvovex.dxs.factory.MapMethodFactory;
import com.telvovex.dxs.interfaceable.mapmethod.BaiduMapMethod;
import com.telvovex.dxs.util.LogUtil;
import com.telvovex.dxs.util.Md5Utils;
import com.telvovex.dxs.util.SPUtils;
import com.telvovex.dxs.util.Tools;
import com.telvovex.dxs.view.FragmentContentActivity;
import com.telvovex.dxs.view.mainytmb.message.MainMsgCenterFragment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 主服务，负责登录建立socket连接与接收各种类型的推送消息
 */
public class PushService extends IntentService {
    /**
     * Login name, password and user id come from the last start intent that carried userName, or
     * otherwise from SPUtils. userId must be non-null before any frame is built, because each
     * builder reads its length.
     */
    private String mUserName = null;
    private String userPwd = null;

    private String userId = null;
    /**
     * These are defaults only; connectSocket overwrites serverIp and port on every call.
     */
    private String serverIp = "203.0.113.10";
    private int port = 30007;

    private Socket socket = null;
    private BufferedReader reader = null;
    private OutputStream out;
    private InputStream in;

    /**
     * Packet sequence number: bao() formats it and then increments it, so each built frame uses up
     * one value.
     */
    private int bao = 1;
    /**
     * Last heartbeat time. It starts at construction time, so the first heartbeat goes out about
     * three minutes after the service object is created.
     */
    private long mTime = System.currentTimeMillis();// 心跳时间
    private boolean flag = false;

    private int number = 0;
    /**
     * Cleared after the first new-message toast, so that toast appears once per service instance.
     */
    private boolean isNotice = true;
    /**
     * Application context set in onCreate. The static clearNotification relies on it, so
     * PushService must have been created in this process before that call.
     */
    private static Context context;
    /**
     * Push ids handled by this instance; they are checked before the database, so repeats within a
     * session skip the DAO lookup.
     */
    private ArrayList<String> pushId = new ArrayList<String>();
    //后台线程运行记录
    public static boolean isrun = true;
    /**
     * One NoticeType is reused for every message. The delayed notification task reads it when it
     * fires, so it shows whichever notice was filled in last.
     */
    private NoticeType notice = new NoticeType();
    private PushMsgDao mPMDao;

    public PushService() {
        super("PushService");
    }

    /**
     * Bound to the main looper so the toast in showNotification is posted from the worker thread
     * to the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate() {
        super.onCreate();
        if (mPMDao == null) {
            mPMDao = new PushMsgDao(this);
        }

        context = getApplicationContext();
    }

    /**
     * onStartCommand calls this directly. super.onStart queues the intent for onHandleIntent, and
     * because the first onHandleIntent call loops, later intents wait in the queue until that loop
     * ends.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        isrun = true;
        // Remembers the user id from before this start so an account change can be detected.
        String tempUserId = userId;
        if (intent != null && intent.getStringExtra("userName") != null) {
            mUserName = intent.getStringExtra("userName");
            userPwd = intent.getStringExtra("password");
            userId = intent.getStringExtra("userId");

            SPUtils.putString(getApplicationContext(), "account", mUserName);
            SPUtils.putString(getApplicationContext(), "password", userPwd);
            SPUtils.putString(getApplicationContext(), "USER_ID_for_push_thread", userId);
        } else {
            mUserName = SPUtils.getString(this, "account", null);
            userPwd = SPUtils.getString(this, "password", null);
            userId = SPUtils.getString(this, "USER_ID_for_push_thread", null);
        }
        // Reconnects here only when an earlier user id existed and differs from the new one. A
        // previous "12" and a new "34" reconnect, while a null previous id returns and leaves the
        // first connection to onHandleIntent.
        if (tempUserId == null || tempUserId.equals(userId)) {
            return;
        }
        connectSocket();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        LogUtil.e("pushService", "服务启动");
        connectSocket();
        // Each pass restarts DaemonService and then runs receiveMsg, whose two-second sleep paces
        // the loop.
        while (isrun) {
            startService(new Intent(this, DaemonService.class));
            receiveMsg();
        }
        stopSelf();
        LogUtil.e("pushService", "pushService服务停止运行");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.e("pushService", "推送服务的onDestroy方法结束守护进程");
        // Clearing the static flag ends the onHandleIntent loop after its current pass; a later
        // start through onStart sets it back to true.
        isrun = false;
    }

    /**
     * START_STICKY lets the system recreate the service with a null intent, in which case onStart
     * falls back to the credentials saved in SPUtils.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onStart(intent, startId);
        // 如果Service被终止
        // 当资源允许情况下，重启service
        return START_STICKY;
    }

    /**
     * 连接socket服务器
     */
    public void connectSocket() {
        //根据android端地图的设置来设置登录的服务器
        if (MapMethodFactory.getInstance() instanceof BaiduMapMethod) {
            //百度地图使用的服务器
            serverIp = "203.0.113.10";
            port = 30007;
        } else {
            serverIp = "203.0.113.20";
            port = 30010;
        }
        // 设置文件里的推送地址优先
        serverIp = Tools.getConfigProperties().getProperty("push_host", serverIp);
        // push_port must parse as an int. This line runs before the try block, so a
        // NumberFormatException goes to the caller.
        port = Integer.parseInt(Tools.getConfigProperties().getProperty("push_port", "" + port));

        try {
            // Closes the previous reader, streams and socket before opening new ones, so a
            // reconnect replaces the whole session.
            if (reader != null) {
                reader.close();
            }
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
            if (socket != null) {
                socket.close();
            }
            LogUtil.e("pushService", "开始连接socket serverIp=" + serverIp + ",port=" + port + ",userId="+userId);
            socket = new Socket(serverIp, port);
            LogUtil.e("pushService", "socket=" + socket.toString());
            LogUtil.e("pushService", "socket 连接成功");
            out = socket.getOutputStream();
            in = socket.getInputStream();
            reader = new BufferedReader(new InputStreamReader(
                    socket.getInputStream()));
            //登陆
            out.write(sendMessage(userId, userPwd));
            // Building the login frame again for the log advances bao and rewrites the date field,
            // so the logged text differs from the bytes just sent.
            LogUtil.e("pushService", "订阅内容:" + new String(sendMessage(userId, userPwd)));

            // If the service was stopped while connecting, a cancel frame is sent and everything
            // is closed at once.
            if (isrun == false) {
                out.write(cancelSocket());
                out.flush();
                reader.close();
                in.close();
                out.close();
                socket.close();
            }
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 取消接收消息
     */
    public byte[] cancelSocket() {

        // Frame id is a fixed prefix, then zeros padding userId to nine digits, then userId. For
        // example, userId "123" gives "168680000000123"; ids longer than nine digits are neither
        // padded nor cut.
        String fasImei = "168680";
        String tempu = "";
        // 加前导零问题，使userId满9位
        int length = userId.length();
        for (int i = 0; i < 9 - length; i++) {
            tempu += "0";
        }

        String ImeiNo = fasImei + tempu + userId;
        StringBuffer msg = new StringBuffer();
        msg.append("*MG201");
        msg.append(ImeiNo);
        // EC frame carrying the fixed &A block and the next sequence number.
        msg.append(",EC" + "&A0732142233550011405829060520190600" + "&T" + bao()
                + "#");
        return msg.toString().getBytes();
    }

    /**
     * Failures caught here, and a socket that fails the connection check, set bao back to 1 and
     * reconnect.
     */
    public void receiveMsg() {
        try {

            SystemClock.sleep(2000);

            // 如果心跳时间是大于三分钟发心跳包
            if (System.currentTimeMillis() - mTime > 180000) {
                out.write(xinTiaoBao());
                mTime = System.currentTimeMillis();
                socket.sendUrgentData(0xFF);
                LogUtil.e("pushService", "心跳发送成功");
            }
            if (socket != null && socket.isConnected() && !socket.isInputShutdown() && in != null) {
                // available() does not block. With 0 bytes an empty array reaches soveData, which
                // then finds no frame and does nothing.
                int size = in.available();
                byte[] bytt = new byte[size];
                if (size > 0) {
                    bytt = receiceBytes(in, size);
                }
                soveData(bytt, size);
            } else {
                LogUtil.e("pushService", "连接不成功");
                bao = 1;
                connectSocket();
            }
        } catch (SocketException e) {
            e.printStackTrace();
            LogUtil.e("pushService", "SocketException Socket连接异常");
            bao = 1;
            connectSocket();
        } catch (Exception e) {
            LogUtil.e("pushService", "连接不成功");
            e.printStackTrace();
            bao = 1;
            connectSocket();
        }
    }

    /**
     * Reads up to size bytes with one read call. Any part not filled stays zero, and an
     * IOException returns the array as it is.
     */
    private byte[] receiceBytes(InputStream in, int size) {
        byte[] bytes = new byte[size];
        try {
            in.read(bytes);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bytes;
    }


    /**
     * Heartbeat frame: with userId "123" and bao at 5 it is *MG201168680000000123,EE&T0005#.
     */
    public byte[] xinTiaoBao() {

        String fasImei = "168680";
        String tempu = "";
        // 加前导零问题，使userId满9位
        int length = userId.length();
        for (int i = 0; i < 9 - length; i++) {
            tempu += "0";
        }

        String ImeiNo = fasImei + tempu + userId;
        StringBuffer msg = new StringBuffer();
        msg.append("*MG201");
        msg.append(ImeiNo);
        msg.append(",EE&T" + bao() + "#");
        LogUtil.e("pushService-->心跳", msg.toString());
        return msg.toString().getBytes();
    }

    String date;

    /**
     * Login frame: EA( followed by userId, MD5 of the password, the timestamp and MD5 of userId
     * plus timestamp plus fixed digits. It continues with the device UUID, model, OS name and
     * release, package name and app version, then the fixed &A block and the sequence number.
     */
    public byte[] sendMessage(String userId, String passWord) {
        String fasImei = "168680";
        String tempu = "";
        // 加前导零问题，使userId满9位
        int length = userId.length();
        for (int i = 0; i < 9 - length; i++) {
            tempu += "0";
        }

        String ImeiNo = fasImei + tempu + userId;

        // Stored in the field so soveData can check the server's auth reply against the same
        // timestamp.
        date = getDate();
        // 补0问题
        String end = "&A0732142233550011405829060520190600" + "&T" + bao() + "#";
        String token = userId + date + "8985932509239823";
        StringBuffer msg = new StringBuffer();
        msg.append("*MG201");
        msg.append(ImeiNo + ",EA(" + userId + "," + Md5Utils.encode(passWord)
                + "," + date
                + ","
                + Md5Utils.encode(token) + ","
                + "1," + Tools.getMyUUID(context) + "," + "\" \"," + Build.MODEL
                + "," + "Android OS,"
                + Build.VERSION.RELEASE + "," + "1003,"
                + "E69CBAE781B5E8998E" + ","
                + context.getPackageName() + "," + Tools.getCurrentVersion(context)
                + "," + "\" \"" + ")" + end);

        return msg.toString().getBytes();
    }

    // 获取当前时间
    public String getDate() {
        // Produces fourteen digits, from year down to seconds, in the device's default time zone.
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        return dateFormat.format(date);
    }

    //发送数据包编号
    public String bao() {
        // Zero-pads to four digits, then increments. For example, bao 7 returns "0007" and leaves
        // 8; from 10000 on no padding is added.
        String tempbao = "";
        int length = ("" + bao).length();
        for (int i = 0; i < 4 - length; i++) {
            tempbao += "0";
        }
        String sendmsg = tempbao + bao;
        bao++;
        return sendmsg;
    }

    /* 处理消息 */
    private void soveData(byte[] brr, int sizez) {
        // Any exception ends processing of the whole read, including an index error from a short
        // field list.
        try {
            for (int i = 0; i < brr.length; i++) {
                if (brr[i] < 0) {
                    brr[i] = (byte) (256 + brr[i]);
                }

            }
            // Hex text of the bytes, two lowercase digits per byte, with one leading space.
            String temp1 = " " + toHexString1(brr);
            // 只在整字节处分割（十六进制文本里跨字节的"2a4d47"不是帧头）
            String content[] = temp1.replaceAll("\\G( ?(?:..)*?)2a4d47", "$1|").split("\\|");
            // True when there is at least one marker; content[0] is the text before the first
            // marker and is left out of the list.
            if (content.length > 1) {
                LogUtil.e("pushService", "收到的原数据：" + temp1 + "  content==" + content.length);
                List<String> list = new ArrayList<String>();
                for (int i = 1; i < content.length; i++) {

                    list.add(content[i]);
                }
                messages:
                for (int i = 0; i < list.size(); i++) {
                    // 收到的内容
                    String cont = list.get(i).toString();
                    // 分割内容
                    String cons[] = cont.split("2c");
                    // 存放转码数据
                    String jsontext = "";
                    // 存放内容的变量
                    String huiz = "";
                    // Drops the first two fields split on 2c and joins the rest back with 2c, so
                    // separators inside the payload survive. For example, "aa2cbb2c00480069"
                    // leaves "00480069".
                    for (int j = 2; j < cons.length; j++) {
                        if (j > 2) {
                            huiz = huiz + "2c" + cons[j].toString();
                        } else {
                            huiz = cons[j].toString();
                        }
                    }
                    // 关于unicode 转码，4个字节为一组，每四个字节前加"\\u"的操作
                    for (int j = 0; j < huiz.length() / 4; j++) {
                        jsontext = jsontext + "\\u"
                                + huiz.substring(j * 4, j * 4 + 4);
                    }
                    // $$ separates fields, but after the replace an @ already in the text also
                    // splits a field. tpd[0] is the push id.
                    String tps = unicodeToString(jsontext).replace("$$", "@");
                    String tpd[] = tps.split("@");
                    LogUtil.e("pushService", "tps==>" + tps.toString());
                    // Payloads with a single field are skipped without an acknowledgement.
                    if (tpd.length > 1) {
                        for (int j = 0; j < pushId.size(); j++) {
                            // Ids seen in this session skip storage, broadcast, notification and
                            // acknowledgement.
                            if (pushId.get(j).equals(tpd[0])) {
                                LogUtil.e("pushService", "====  return  ====");
                                continue messages;
                            }
                        }

                        for (int k = 0; k < tpd.length; k++) {
                            LogUtil.e("pushService-->tpd[" + k + "]", "=" + tpd[k]);
                        }

                        // Ids already in the database also skip the acknowledgement and only raise
                        // a toast.
                        if (mPMDao.isPushMsgIdExist(tpd[0])) {
                            LogUtil.e("pushService", "推送重复");
                            MyToast.makeText(context.getResources().getString(R.string.repush));
                            continue;
                        }

                        // Recorded before the type checks, so an online reminder dropped below is
                        // also dropped if it arrives again.
                        pushId.add(tpd[0]);
                        // Short form: id, title and content, with the type fixed to 4. Exactly two
                        // fields fail at tpd[2]. This form is saved without the online-reminder
                        // check.
                        if (tpd.length < 4) {
                            notice.set_id(tpd[0]);
                            notice.setType("4");
                            notice.setTitle(tpd[1]);
                            notice.setCotent(tpd[2]);
                            SimpleDateFormat sDateFormat = new SimpleDateFormat(
                                    "yyyy-MM-dd HH:mm:ss");
                            String date = sDateFormat.format(System
                                    .currentTimeMillis());
                            notice.setTime(date);
                            notice.setUserid(mUserName);
                            notice.setIsRead(0);
                            mPMDao.insertTable(notice);

                            LogUtil.e("pushService", "pushId==>"
                                    + pushId.toString());

                            String stb = tpd[1];
                            if (stb.equals("") || stb == null) {
                                stb = context.getResources().getString(
                                        R.string.onlinemsg)
                                        + "\n";
                            } else {
                                stb = tpd[1] + "\n";
                            }
                            String content1 = stb + tpd[2];
                        } else {
                            // 给id类型赋值
                            notice.set_id(tpd[0]);
                            notice.setType(tpd[1]);
                            notice.setTitle(tpd[2]);
                            notice.setCotent(tpd[3]);
                            // Two spaces between date and time, unlike the short form, so stored
                            // times differ in layout by branch.
                            SimpleDateFormat sDateFormat = new SimpleDateFormat(
                                    "yyyy-MM-dd  HH:mm:ss");
                            String date = sDateFormat.format(System
                                    .currentTimeMillis());
                            notice.setTime(date);
                            notice.setUserid(mUserName);
                            notice.setIsRead(0);

                            LogUtil.e("pushService", "pushId==>"
                                    + pushId.toString());

                            String stb = tpd[2];
                            if (stb.equals("") || stb == null) {
                                stb = context.getResources().getString(
                                        R.string.onlinemsg)
                                        + "\n";
                            } else {
                                stb = tpd[2] + "\n";
                            }
                            String content1 = stb + tpd[2];

                            // 上线提醒不入库，也不广播、不回复
                            if (notice.getCotent().contains(context.getResources().getString(R.string.push_online))) {
                                // Online reminders stop here: they are not stored, broadcast,
                                // notified or acknowledged.
                                continue;
                            }
                            mPMDao.insertTable(notice);
                        }

                        // Counts the messages handled by this instance.
                        number = number + 1;
                        // Cancelling the previous timer drops its pending task. Messages arriving
                        // within five seconds of each other therefore give one notification, for
                        // the last notice.
                        if (timer != null) {
                            timer.cancel();
                        }
                        timer = new Timer(true);
                        Intent intent = new Intent();
                        intent.setAction("com.telvovex.dxs.view.receiver");
                        Bundle bundle = new Bundle();
                        // Receivers of this action get the shared notice object.
                        bundle.putParcelable("PULLSERVICE", notice);
                        intent.putExtras(bundle);
                        sendBroadcast(intent);

                        TimerTask task = new TimerTask() {
                            @Override
                            public void run() {
                                // Offline reminders are stored and broadcast but raise no
                                // notification.
                                if (!notice.getCotent().contains(context.getResources().getString(R.string.push_offline))) {
                                    showNotification();
                                }
                            }
                        };
                        timer.schedule(task, 5000);
                        //回复发送成功并告诉服务器推送消息id
                        out.write(dataBack(tpd[0]));
                        flag = true;
                    }
                }
            } else if (temp1.length() > 10) {
                LogUtil.e("pushService-->鉴权码验证", temp1);
                String str = temp1.substring(9, temp1.length() - 2);
                if (Md5Utils.encode(userId + date + "1985932509239828").equals(str)) {
                    LogUtil.e("pushService-->鉴权码验证通过", "鉴权码验证通过");
                }
            }

        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * 返回数据给服务器
     */
    public byte[] dataBack(String push_id) {
        // Acknowledgement frame: *MG200, the padded id, ED, the push id, MD5 of fixed digits and
        // the next sequence number.
        StringBuffer msg = new StringBuffer();
        String fasImei = "168680";
        String tempu = "";
        // 加前导零问题，使userId满9位
        int length = userId.length();
        for (int i = 0; i < 9 - length; i++) {
            tempu += "0";
        }

        String ImeiNo = fasImei + tempu + userId;
        msg.append("*MG200");
        msg.append(ImeiNo);
        msg.append(",ED,");
        msg.append(push_id + ",");
        msg.append(Md5Utils.encode("1985932509239828")
                + "&T" + bao() + "#");
        return msg.toString().getBytes();
    }

    // unicode转汉字字符串
    public String unicodeToString(String str) {

        Pattern pattern = Pattern.compile("(\\\\u(\\p{XDigit}{4}))");
        Matcher matcher = pattern.matcher(str);
        char ch;
        while (matcher.find()) {
            ch = (char) Integer.parseInt(matcher.group(2), 16);
            str = str.replace(matcher.group(1), ch + "");
        }
        return str;
    }

    public String toHexString1(byte b[]) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < b.length; ++i) {
            buffer.append(toHexString1(b[i]));
        }
        return buffer.toString();
    }

    public String toHexString1(byte b) {
        // Masking with 0xFF gives 0 to 255, and a single digit is zero-padded: byte 10 gives "0a"
        // and byte -1 gives "ff".
        String s = Integer.toHexString(b & 0xFF);
        if (s.length() == 1) {
            return "0" + s;
        } else {
            return s;
        }
    }

    /**
     * Daemon timer holding the pending notification; a new one is created for each new message.
     */
    Timer timer;

    // 弹出Notification
    @SuppressWarnings("deprecation")
    private void showNotification() {
        NotificationManager mNM = (NotificationManager) this
                .getSystemService(NOTIFICATION_SERVICE);
        Notification notification = new Notification(R.drawable.ic_launcher,
                context.getResources().getString(R.string.jiankong),
                System.currentTimeMillis());

        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        // Starts at once, then gives four one-second pulses separated by one-second pauses.
        long[] vibrate = {0, 1000, 1000, 1000, 1000, 1000, 1000, 1000};
        notification.vibrate = vibrate;
        notification.defaults |= Notification.DEFAULT_LIGHTS;
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.ledARGB = Color.BLUE;
        notification.ledOnMS = 5000;

        CharSequence contentTitle = context.getResources().getString(
                R.string.onlinemsg);
        CharSequence contentText = notice.getCotent();
        flag = true;
        Intent notificationIntent = new Intent(
                getApplicationContext(),
                FragmentContentActivity.class);
        notificationIntent.putExtra("title",
                getResources().getString(R.string.msg_center_text));
        notificationIntent.putExtra("className", MainMsgCenterFragment.class
                .getName());
        // 跳转页面
        PendingIntent contentItent = PendingIntent.getActivity(
                getApplicationContext(), 0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        notification.setLatestEventInfo(this, contentTitle, contentText,
                contentItent);
        // The fixed id 0 means each new notification replaces the previous one.
        mNM.notify(0, notification);

        handler.post(new Runnable() {
            public void run() {
                // Runs on the main thread through handler.
                if (isNotice) {
                    MyToast.makeText(context.getResources().getString(
                            R.string.newmessage));
                    isNotice = false;
                }
            }
        });
        acquireWakeLock();
    }

    /**
     * 清除消息
     */
    public static void clearNotification() {
        // Cancels every notification this app has shown. It needs the static context, so
        // PushService must have been created first.
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }


    PowerManager.WakeLock m_wakeObj;

    private void acquireWakeLock() {

        PowerManager pm = (PowerManager) this
                .getSystemService(Context.POWER_SERVICE);

        // ACQUIRE_CAUSES_WAKEUP with FULL_WAKE_LOCK turns the screen on when acquired. The lock is
        // released right away, and ON_AFTER_RELEASE keeps the screen on a little longer
        // afterwards.
        m_wakeObj = pm
                .newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP
                        | PowerManager.FULL_WAKE_LOCK
                        | PowerManager.ON_AFTER_RELEASE, "");
        m_wakeObj.acquire(2000);
        m_wakeObj.release();
    }

}
