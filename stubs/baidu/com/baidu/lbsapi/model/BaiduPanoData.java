// Stands in for the Baidu panorama SDK (a renderer and remote service, not rebuilt here): plain state only.
package com.baidu.lbsapi.model;

public class BaiduPanoData {
    private final boolean hasStreetPano;

    public BaiduPanoData(boolean hasStreetPano) {
        this.hasStreetPano = hasStreetPano;
    }

    public boolean hasStreetPano() {
        return hasStreetPano;
    }
}
