/*
 * Plays one audio URI per start request, starting or pausing it according to the playing extra.
 * Each start releases the previous player first, so at most one player is held. When playback
 * finishes it broadcasts an action with start set to true and releases the player. A
 * close_soundService broadcast stops the service, and onDestroy releases the player and
 * unregisters the receiver.
 */
package com.telvovex.dxs.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

import java.io.File;

/**
 * 播放声音的服务
 */
public class SoundService extends Service {
    private MediaPlayer mp = null;
    File file;
    private Uri uri;
    String strUrl;
    boolean playing;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it listens only while the service
     * exists.
     */
    private MyBroadcastReceiver myBroadcastReceiver = new MyBroadcastReceiver();

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("soundService Create", "soundService Create");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("close_soundService");
        registerReceiver(myBroadcastReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        Log.e("----------------", "摧毁掉SoundService");
        super.onDestroy();
        if (mp != null) {
            mp.release();
        }
        unregisterReceiver(myBroadcastReceiver);

        stopSelf();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) { // 被系统重启时没有要播放的录音
            stopSelf();
            return START_NOT_STICKY;
        }
        playing = intent.getBooleanExtra("playing", false);
        String str = intent.getStringExtra("url");
        // Without a url, playback is off and the uri from an earlier start is reused.
        if (str == null) {
            playing = false;
        } else {
            strUrl = str;
            uri = Uri.parse(strUrl);
        }
        if (mp != null) {
            mp.release();
        }
        // create returns null when the uri cannot be played, and then nothing else happens for
        // this start.
        mp = MediaPlayer.create(this, uri);
        if (mp != null) {
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    file = new File(strUrl);
                    Log.e("yuan", "播放完成");
                    Intent intent = new Intent();
                    intent.putExtra("start", true);
                    intent.setAction("com.example.real_timeintercom.service");
                    sendBroadcast(intent);
                    mp.release();
                }
            });
            if (playing) {
                Log.e("yuan", "palying!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                mp.start();
            } else {
                // The new player is left prepared but not started.
                mp.pause();
            }
        }
        // Service's default result lets the system restart the service with a null intent, which
        // the check at the top handles.
        return super.onStartCommand(intent, flags, startId);
    }

    public void stopNow() {
        stopSelf();
    }

    class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("yuan", "********&&&&&&&&&&&&&&&&&&&&&&&&");
            if ("close_soundService".equals(intent.getAction())) {
                stopNow();
            }
        }
    }
}
