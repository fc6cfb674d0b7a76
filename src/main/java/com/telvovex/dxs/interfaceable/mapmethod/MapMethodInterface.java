package com.telvovex.dxs.interfaceable.mapmethod;

import android.content.Context;
import android.graphics.Point;
import android.support.v4.app.Fragment;
import android.view.View;

import com.telvovex.dxs.entity.Device;
import com.telvovex.dxs.entity.TerFence;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * One map backend behind a common API: set up with initMap, initView and initListen, then drive
 * onStart, onResume, onPause, onStop and onDestroy from the owning Fragment's lifecycle.
 */
public interface MapMethodInterface {

    /**
     * Map initialization method
     */
    void initMap(Context context);

    /**
     * initialization view
     */
    void initView(Fragment generalFragment, View location_busabout_parent);

    /**
     * Monitor initialization method
     */
    void initListen(Fragment generalFragment, View location_busabout_parent);

    /**
     * 移动摄像头//保持原有的缩放倍数
     */
    void moveCamera(boolean isJustOneDrawer, boolean isRefreash);

    /**
     * Mobile camera for nearly screen
     *
     * @param radius
     */
    void moveFenceCamera(int radius, boolean isJustOneDrawer, boolean isRefreash);

    /**
     * Sets the device whose position the camera, window and fence methods below work on.
     */
    void setData(Device deviceInfo);

    /**
     * You can use two sub - fence methods for two fences
     * Complete operation addition, deletion, modification, search
     */
    ///Add and draw fence method
    void drawOneKeyFenceCircle(int radius, boolean isRefreash);
    //Quick added
    void createFence();

    void zoomOut(boolean isZoomIn);

    void luKuang(boolean isShowTraffic);

    /**
     * Search all the fence point methods
     *
     * @param oneKeyFence
     */
    void searchFence(TerFence oneKeyFence);

    void setShowWindow(boolean isShowWindow);

    /**
     * Returns the polygon fence being edited as string key/value pairs, ready to send as request
     * parameters.
     */
    HashMap<String, String> getPolygonFenceMessage();

    //实时跟踪摄像头定位车辆位置并显示弹窗
    void showWindowAndMoveCamera(Device deviceInfo, boolean isRefreash, View window, int iconRes);

    /**
     * Draws a line through the given track points in the order of the list.
     */
    void drawGreenLine(List<Device> trackDeviceInfos);

    void drawPlaybackLine(List<Map<String, String>> locationList);

    /**
     * Same playback line built from Device objects, with click as the marker listener.
     */
    void drawPlaybackLine(List<Device> trackDeviceInfos, final View.OnClickListener click);

    void onPause();
    void onStop();

    void onStart();

    void onResume();

    void clear();

    void removeMarkerForPlayback();

    void animateCamera(Device item);

    void cancelAnimatorForPlayback();

    /**
     * Moves the playback marker from item to item1; point and point1 are their screen positions
     * and lastSelectedDegree is the heading carried over from the step before.
     */
    void startAnimatorForPlayback(Device item, Device item1, Context context, boolean isMove, int lastSelectedDegree, Point point, Point point1, View.OnClickListener click);

    void hideInfoWindow();

    void moveCameraToCarLocation();

    //绘制电子围栏的圆
    JSONObject drawFenceCircleFromElectronicCenter(int mapTweenRadius, JSONObject latlng_newElectronicCenter_beforeChanged);
    /**
     * Same as the overload above, but centres the circle on the given fence rather than on the
     * changed centre alone.
     */
    JSONObject drawFenceCircleFromElectronicCenter(TerFence CurrentSearchFence,int mapTweenRadius, JSONObject latlng_newElectronicCenter_beforeChanged);

    //移动摄像头至电子围栏
    void moveElectronicFenceCamera(double latNum, double lonNum, int circleRadius, boolean isThirdRegister);
    //地图类型改变
    void mapTypeChange(int type);

    /**
     * Draw the radius of the temporary circle
     *
     * @param lat
     * @param lon
     * @param radius
     */
    void drawCircle(double lat, double lon, int radius);

    //定位到车的位置
    void moveCameraToCarLocationFromElectronic(boolean isRefreash);

    /**
     * 自定义多边形围栏
     **/
    //绘制多边形围栏
    void putPolygonFenceAndShow(TerFence CurrentSearchFence, boolean isRefresh);
    //添加多边形围栏
    void prePolygonFence();
    //删除多边形围栏
    void deleteFence();
    //设置围栏编辑的监听
    void setOnPolygonFenceListener();

    //判断定位是否为空
    boolean locationIsNull();
    //定位
    void startPosition();
    //启动外部应用地图
    void startAppNavigation();

    //摄像头移动定位到标记点
    void moveCameraForPlayback(int lineDeviceInfosXH);

    /**
     * Fits the camera so that every playback point is on screen.
     */
    void moveCameraShowAllPointsForPlayback();
    //轨迹回放标记到屏幕坐标
    Point mapLatlngToScreenLocation(Device trackDeviceInfo);
    // 轨迹回放 添加一个标记 并处理位置信息
    void addMarkerForPlayback(Device trackDeviceInfo);

    /**
     * Returns the phone's own position in a map keyed by name, for locationIsNull and navigation.
     */
    HashMap<String, Double> getMyLocation();

    void onDestroy();

}
