// Stands in for the Baidu panorama SDK (a renderer and remote service, not rebuilt here): plain state only.
package com.baidu.lbsapi;

import android.content.Context;

/** Panorama engine; the stand-in checks no key, so init always reports permission 0 (granted). */
public class BMapManager {

    public BMapManager(Context context) {
    }

    public boolean init(MKGeneralListener listener) {
        if (listener != null) {
            listener.onGetPermissionState(0);
        }
        return true;
    }

    public void destroy() {
    }
}
