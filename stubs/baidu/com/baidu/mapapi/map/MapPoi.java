// Stands in for the Baidu map SDK (a renderer and remote service, not rebuilt here): plain state only.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** A named place on the base map (the stand-in has none to click). */
public final class MapPoi {
    String name;
    LatLng position;

    public String getName() {
        return name;
    }

    public LatLng getPosition() {
        return position;
    }
}
