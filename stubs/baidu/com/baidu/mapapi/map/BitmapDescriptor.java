// Stands in for the Baidu map SDK (a renderer and remote service, not rebuilt here): plain state only.
package com.baidu.mapapi.map;

/** An icon, kept as the drawable resource it was made from. */
public final class BitmapDescriptor {
    final int resId;

    BitmapDescriptor(int resId) {
        this.resId = resId;
    }

    /** Stand-in state. */
    public int getResId() {
        return resId;
    }
}
