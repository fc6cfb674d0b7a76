/*
 * Forwards a notice carried in a broadcast to the listener registered through the setter. While no
 * listener is set, incoming broadcasts are ignored.
 */
package com.telvovex.dxs.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telvovex.dxs.entity.NoticeType;

public class MyBroadcastReceiver extends BroadcastReceiver {

    private OnRefreshMsgCount mOnRefreshMsgCount;

    @Override
    public void onReceive(Context context, Intent intent) {

        // getParcelableExtra returns null when the PULLSERVICE extra is absent, so the listener
        // may be handed null.
        NoticeType pushmsg = (NoticeType) intent
                .getParcelableExtra("PULLSERVICE");

        if(mOnRefreshMsgCount != null){
            mOnRefreshMsgCount.refreshMsgCount(pushmsg);
        }
    }

    public void setOnRefreshMsgCount(OnRefreshMsgCount l) {
        mOnRefreshMsgCount = l;
    }

    public interface OnRefreshMsgCount {
        public void refreshMsgCount(NoticeType push);
    }

}
