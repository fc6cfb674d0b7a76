// Stands in for the Baidu panorama SDK (a renderer and remote service, not rebuilt here): plain state only.
package com.baidu.lbsapi.panoramaview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/** Shows the point it was set to as text in place of the panorama images. */
public class PanoramaView extends FrameLayout {
    private final TextView label;
    private double lon, lat;

    public PanoramaView(Context context) {
        this(context, null);
    }

    public PanoramaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFF30343A);
        label = new TextView(context);
        label.setTextColor(0xFFFFFFFF);
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setPanorama(double lon, double lat) {
        this.lon = lon;
        this.lat = lat;
        label.setText(lon + "," + lat);
    }

    /** Stand-in state: the longitude and latitude shown. */
    public double getPanoramaX() {
        return lon;
    }

    public double getPanoramaY() {
        return lat;
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void destroy() {
    }
}
