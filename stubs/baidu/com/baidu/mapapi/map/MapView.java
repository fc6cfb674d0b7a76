// Stands in for the Baidu map SDK (a renderer and remote service, not rebuilt here): plain state only.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

/**
 * Holds one BaiduMap. Nothing is drawn; the info window view is a child placed over its anchor. A
 * tap reaches the marker or map listeners and a drag moves the camera.
 */
public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap(this);
    private float downX, downY, lastX, lastY;
    private boolean dragging;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFE9E5DC);
    }

    public BaiduMap getMap() {
        return map;
    }

    /**
     * Empty in this stub, so nothing changes; the Baidu MapView shows or hides its zoom buttons.
     */
    public void showZoomControls(boolean show) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.clear();
    }

    void attachInfoWindow(InfoWindow w) {
        ViewParent parent = w.view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(w.view);
        }
        addView(w.view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        placeInfoWindow();
    }

    /** Bottom centre of the window at the anchor point, raised by -yOffset. */
    void placeInfoWindow() {
        InfoWindow w = map.infoWindow;
        if (w != null) {
            Point p = map.getProjection().toScreenLocation(w.position);
            w.view.setTranslationX(p.x - w.view.getMeasuredWidth() / 2f);
            w.view.setTranslationY(p.y + w.yOffset - w.view.getMeasuredHeight());
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        placeInfoWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (map.touchListener != null) {
            map.touchListener.onTouch(e);
        }
        // Only a one-finger drag, which pans, and a tap are handled; the Baidu map also zooms and
        // rotates on multi-touch gestures, which this stub does not.
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = e.getX();
                downY = lastY = e.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(e.getX() - downX, e.getY() - downY)
                        < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    break;
                }
                dragging = true;
                Point centre = new Point(Math.round(getWidth() / 2f - (e.getX() - lastX)),
                        Math.round(getHeight() / 2f - (e.getY() - lastY)));
                map.setMapStatus(MapStatusUpdateFactory.newLatLng(
                        map.getProjection().fromScreenLocation(centre)));
                lastX = e.getX();
                lastY = e.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    map.tap(e.getX(), e.getY());
                }
                break;
        }
        return true;
    }
}
