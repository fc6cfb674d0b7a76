// Stands in for the Baidu panorama SDK (a renderer and remote service, not rebuilt here): plain state only.
package com.baidu.lbsapi.panoramaview;

import android.content.Context;

import com.baidu.lbsapi.model.BaiduPanoData;

/** Answers from its input: street view exists for a point inside China's land bounds. */
public class PanoramaRequest {
    private static PanoramaRequest instance;

    public static synchronized PanoramaRequest getInstance(Context context) {
        if (instance == null) {
            instance = new PanoramaRequest();
        }
        return instance;
    }

    public BaiduPanoData getPanoramaInfoByLatLon(double lon, double lat) {
        return new BaiduPanoData(lon >= 73.5 && lon <= 135.1 && lat >= 18.1 && lat <= 53.6);
    }
}
