// Stands in for the Baidu map SDK (a renderer and remote service, not rebuilt here): plain state only.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions extends OverlayOptions {
    private List<LatLng> points;
    private int color = 0xFF000000, width = 5, zIndex;

    public PolylineOptions points(List<LatLng> p) {
        if (p == null || p.size() < 2) {
            throw new IllegalArgumentException("points count can not less than 2");
        }
        points = new ArrayList<LatLng>(p);
        return this;
    }

    public PolylineOptions color(int c) {
        color = c;
        return this;
    }

    public PolylineOptions width(int w) {
        width = w;
        return this;
    }

    public PolylineOptions zIndex(int z) {
        zIndex = z;
        return this;
    }

    @Override
    Overlay getOverlay() {
        Polyline l = new Polyline();
        l.points = points;
        l.color = color;
        l.width = width;
        l.zIndex = zIndex;
        return l;
    }
}
