// Stands in for the Baidu map SDK (a renderer and remote service, not rebuilt here): plain state only.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** Camera: centre, zoom (3-21), overlook (-45 to 0) and rotation. */
public final class MapStatus {
    public final LatLng target;
    public final float zoom;
    public final float overlook;
    public final float rotate;

    MapStatus(LatLng target, float zoom, float overlook, float rotate) {
        this.target = target;
        this.zoom = zoom;
        this.overlook = overlook;
        this.rotate = rotate;
    }

    public static final class Builder {
        private LatLng target = new LatLng(39.915, 116.404);
        private float zoom = 12, overlook, rotate;

        public Builder() {
        }

        public Builder(MapStatus s) {
            target = s.target;
            zoom = s.zoom;
            overlook = s.overlook;
            rotate = s.rotate;
        }

        public Builder target(LatLng t) {
            target = t;
            return this;
        }

        public Builder zoom(float z) {
            zoom = z;
            return this;
        }

        public Builder overlook(float o) {
            overlook = o;
            return this;
        }

        public Builder rotate(float r) {
            rotate = r;
            return this;
        }

        public MapStatus build() {
            return new MapStatus(target, Math.max(3f, Math.min(21f, zoom)),
                    Math.max(-45f, Math.min(0f, overlook)), rotate);
        }
    }
}
