// Stands in for the Baidu map SDK (a renderer and remote service, not rebuilt here): plain state only.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

/** One camera change, applied to the current status and the view size. */
public final class MapStatusUpdate {
    private final MapStatus status;
    private final LatLng target;
    private final float zoom;
    private final float zoomBy;
    private final LatLngBounds bounds;

    MapStatusUpdate(MapStatus status, LatLng target, float zoom, float zoomBy, LatLngBounds bounds) {
        this.status = status;
        this.target = target;
        this.zoom = zoom;
        this.zoomBy = zoomBy;
        this.bounds = bounds;
    }

    MapStatus apply(MapStatus current, int width, int height) {
        MapStatus.Builder b = new MapStatus.Builder(status != null ? status : current);
        if (target != null) {
            b.target(target);
        }
        if (!Float.isNaN(zoom)) {
            b.zoom(zoom);
        }
        if (zoomBy != 0) {
            b.zoom(current.zoom + zoomBy);
        }
        if (bounds != null) {
            // largest zoom at which the bounds fit (512 px assumed before the first layout)
            double w = width > 0 ? width : 512, h = height > 0 ? height : 512;
            double dLon = Math.max(bounds.northeast.longitude - bounds.southwest.longitude, 1e-6);
            double dLat = Math.max(bounds.northeast.latitude - bounds.southwest.latitude, 1e-6);
            double k = Math.min(w / dLon, h / dLat);
            b.target(bounds.getCenter()).zoom((float) (Math.log(k * 360 / 256) / Math.log(2)));
        }
        return b.build();
    }
}
