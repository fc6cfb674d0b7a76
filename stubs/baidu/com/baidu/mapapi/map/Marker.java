// Stands in for the Baidu map SDK (a renderer and remote service, not rebuilt here): plain state only.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {
    LatLng position;
    BitmapDescriptor icon;
    float rotate;
    float anchorX = 0.5f, anchorY = 1f;

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng p) {
        position = p;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public float getRotate() {
        return rotate;
    }

    public void setRotate(float rotate) {
        this.rotate = rotate;
    }
}
