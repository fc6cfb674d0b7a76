/*
 * Keeps PushService running by starting it again every three seconds from the IntentService worker
 * thread. The loop ends once onDestroy clears isRun, and the service then stops itself.
 */
package com.telvovex.dxs.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.SystemClock;

import com.telvovex.dxs.util.LogUtil;

/**
 * 后台进行重复启动 pushService服务任务，进行守护服务
 */
public class DaemonService extends IntentService {

    private boolean isRun = true;

    public DaemonService() {
        super("DaemonService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        while (isRun) {
            startService(new Intent(this, PushService.class));
            SystemClock.sleep(3000);
        }
        stopSelf();
        LogUtil.e("pushService", "DaemonService 守护进程已停止");
    }

    @Override
    public void onDestroy() {
        // The worker loop reads this flag and exits after its current sleep.
        isRun = false;
        super.onDestroy();
    }

}
