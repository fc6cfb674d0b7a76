// Stands in for the Baidu map SDK (a renderer and remote service, not rebuilt here): plain state only.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class PolygonOptions extends OverlayOptions {
    private List<LatLng> points;
    private int fillColor = 0xFF000000, zIndex;
    private Stroke stroke;

    public PolygonOptions points(List<LatLng> p) {
        if (p == null || p.size() < 3) {
            throw new IllegalArgumentException("points count can not less than three");
        }
        points = new ArrayList<LatLng>(p);
        return this;
    }

    public PolygonOptions fillColor(int c) {
        fillColor = c;
        return this;
    }

    public PolygonOptions stroke(Stroke s) {
        stroke = s;
        return this;
    }

    public PolygonOptions zIndex(int z) {
        zIndex = z;
        return this;
    }

    @Override
    Overlay getOverlay() {
        Polygon p = new Polygon();
        p.points = points;
        p.fillColor = fillColor;
        p.stroke = stroke;
        p.zIndex = zIndex;
        return p;
    }
}
