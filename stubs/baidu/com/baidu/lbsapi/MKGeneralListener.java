// Stands in for the Baidu panorama SDK (a renderer and remote service, not rebuilt here): plain state only.
package com.baidu.lbsapi;

public interface MKGeneralListener {
    /** 0 when the key is accepted. */
    void onGetPermissionState(int error);
}
