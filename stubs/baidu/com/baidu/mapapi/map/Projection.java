// Stands in for the Baidu map SDK (a renderer and remote service, not rebuilt here): plain state only.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

/** Linear projection around the camera centre: 256 * 2^zoom pixels per 360 degrees on both axes. */
public final class Projection {
    private final MapStatus status;
    private final int width;
    private final int height;

    Projection(MapStatus status, int width, int height) {
        this.status = status;
        this.width = width;
        this.height = height;
    }

    private double scale() {
        return 256 * Math.pow(2, status.zoom) / 360;
    }

    /**
     * Unlike the SDK, this ignores map rotation, tilt and Mercator stretch.
     */
    public Point toScreenLocation(LatLng p) {
        double k = scale();
        return new Point((int) Math.round(width / 2.0 + (p.longitude - status.target.longitude) * k),
                (int) Math.round(height / 2.0 - (p.latitude - status.target.latitude) * k));
    }

    public LatLng fromScreenLocation(Point p) {
        double k = scale();
        return new LatLng(status.target.latitude - (p.y - height / 2.0) / k,
                status.target.longitude + (p.x - width / 2.0) / k);
    }
}
