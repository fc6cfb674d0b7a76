// Stands in for the Baidu map SDK (a renderer and remote service, not rebuilt here): plain state only.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    /** The stand-in map needs nothing set up before a MapView is made. */
    public static void initialize(Context context) {
    }
}
