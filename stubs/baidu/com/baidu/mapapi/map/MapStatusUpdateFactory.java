// Stands in for the Baidu map SDK (a renderer and remote service, not rebuilt here): plain state only.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public class MapStatusUpdateFactory {
    public static MapStatusUpdate newMapStatus(MapStatus s) {
        return new MapStatusUpdate(s, null, Float.NaN, 0, null);
    }

    public static MapStatusUpdate newLatLng(LatLng p) {
        return new MapStatusUpdate(null, p, Float.NaN, 0, null);
    }

    public static MapStatusUpdate newLatLngZoom(LatLng p, float zoom) {
        return new MapStatusUpdate(null, p, zoom, 0, null);
    }

    public static MapStatusUpdate newLatLngBounds(LatLngBounds bounds) {
        return new MapStatusUpdate(null, null, Float.NaN, 0, bounds);
    }

    public static MapStatusUpdate zoomIn() {
        return new MapStatusUpdate(null, null, Float.NaN, 1, null);
    }

    public static MapStatusUpdate zoomOut() {
        return new MapStatusUpdate(null, null, Float.NaN, -1, null);
    }

    public static MapStatusUpdate zoomTo(float zoom) {
        return new MapStatusUpdate(null, null, zoom, 0, null);
    }
}
