/*
 * Draws the tracker's map on a Baidu MapView and turns the calls from the location, fence and
 * playback screens into overlays and camera moves. initMap, then initView, set up the SDK, context
 * and map view plus marker-click handling; initListen adds map clicks that hide panels and touches
 * that stop re-centring. Each feature keeps its own overlay references: carMarker and windowView
 * for the live device, fenceCenter and oneKeyCircle for the one-key fence, editCircle, vertices
 * and polygonOverlays for fence editing, and playbackPoints, playbackMarkers and animator for
 * track playback. clear() removes every overlay and drops those references. startPosition takes
 * one phone fix, and a fix on the location fragment starts a device refresh.
 */
package com.telvovex.dxs.interfaceable.mapmethod;

import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Circle;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.PolygonOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.telvovex.dxs.R;
import com.telvovex.dxs.entity.Device;
import com.telvovex.dxs.entity.TerFence;
import com.telvovex.dxs.util.BaiduMapUtil;
import com.telvovex.dxs.view.mainytmb.location.MainLocationServerFragment;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Baidu map backend. Device coordinates are BD09 (Device.getLat/getLon); the phone's own fix comes
 * from LocationManager and is converted from GPS to BD09. Fence geometry goes to the server as
 * BRegion "lon,lat;radius" (circle) or "lon,lat;lon,lat;..." (polygon) with CoordType 3.
 */
public class BaiduMapMethod implements MapMethodInterface {
    /** Duration of one playback step (PlaybackActivity moves on once a second). */
    private static final int PLAYBACK_STEP_MS = 1000;
    /**
     * Zoom used at start-up, when centring on the car from the fence screens, and for a one-point
     * playback.
     */
    private static final float STREET_ZOOM = 16f;
    /**
     * ARGB colours. FILL has alpha 0x33, about 20 % opaque, so the map shows through fence areas;
     * LINE is fully opaque and strokes fences and routes.
     */
    private static final int FILL = 0x3300A0FF, LINE = 0xFF0078FF;
    /**
     * Eight entries, matching the % 8 in carIcon; their order must follow carIcon's 45-degree
     * sectors.
     */
    private static final int[] CAR_ICONS = {R.drawable.direction_1, R.drawable.direction_2,
            R.drawable.direction_3, R.drawable.direction_4, R.drawable.direction_5,
            R.drawable.direction_6, R.drawable.direction_7, R.drawable.direction_8};

    /**
     * Main-looper handler, used so a cached fix reaches onFix after startPosition has returned, on
     * the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Context context;
    private Fragment fragment;
    private MapView mapView;
    private BaiduMap baiduMap;
    /**
     * Written by setData and showWindowAndMoveCamera; carLatLng copies it to a local first, so the
     * null check and both coordinate reads use the same object.
     */
    private volatile Device device;
    /**
     * Flipped by clicks on the car marker and cleared by map clicks; showWindowAndMoveCamera opens
     * the info window only while it is true.
     */
    private boolean showWindow = true;
    private Marker carMarker;
    /**
     * Remembered so showCarWindow can lift the info window by the height of the icon currently in
     * use.
     */
    private int carIconRes;
    private View windowView;
    // phone location
    private LocationManager locationManager;
    /**
     * Phone position already converted to BD09; null until the first fix, which moveCamera and
     * locationIsNull rely on.
     */
    private LatLng myLocation;
    /**
     * Lets onFix trigger the one-key fence search only on the first fix of this instance.
     */
    private boolean fenceSearched;
    // one-key fence
    private LatLng fenceCenter;
    /**
     * The drawn one-key fence; removed before each redraw so at most one exists.
     */
    private Circle oneKeyCircle;
    // fence editing (circle and polygon)
    private Circle editCircle;
    /**
     * Polygon vertices in click order; drawPolygon renders them and getPolygonFenceMessage
     * serialises them.
     */
    private final List<LatLng> vertices = new ArrayList<LatLng>();
    /**
     * Every overlay drawn for the polygon (fill or line plus one marker per vertex), so each
     * redraw can remove all of them first.
     */
    private final List<Overlay> polygonOverlays = new ArrayList<Overlay>();
    // playback
    private final List<LatLng> playbackPoints = new ArrayList<LatLng>();
    /**
     * Start and end markers mapped to their devices, so a click can hand the matching Device to
     * playbackClick.
     */
    private final Map<Marker, Device> playbackMarkers = new HashMap<Marker, Device>();
    /**
     * Kept so each redraw removes the previous line instead of stacking copies.
     */
    private Overlay routeLine, greenLine;
    private Marker playbackMarker;
    /**
     * Device reported when the moving playback marker is clicked; during a step it is the step's
     * destination.
     */
    private Device playbackDevice;
    private View.OnClickListener playbackClick;
    /**
     * Current playback step; cancelled before a new step starts and on stop, destroy or clear.
     */
    private ValueAnimator animator;

    /**
     * One listener instance, so stopLocating can remove it from every provider it was registered
     * with.
     */
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            onFix(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    @Override
    public void initMap(Context context) {
        this.context = context;
        // Runs before initView creates or finds the MapView, because the map components need the
        // SDK initialised first.
        SDKInitializer.initialize(context.getApplicationContext());
    }

    @Override
    public void initView(Fragment generalFragment, View parent) {
        fragment = generalFragment;
        // Falls back to the view's context when initMap was not called first.
        if (context == null) {
            context = parent.getContext();
        }
        mapView = (MapView) parent.findViewById(R.id.bmapView);
        // When the layout has no bmapView, one is created and inserted at index 0, so it is drawn
        // beneath the other children; the id lets later lookups find it.
        if (mapView == null) {
            mapView = new MapView(parent.getContext());
            mapView.setId(R.id.bmapView);
            ((ViewGroup) parent).addView(mapView, 0, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        mapView.showZoomControls(false);
        baiduMap = mapView.getMap();
        baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        // Needed for setMyLocationData in onFix to draw the phone's position dot.
        baiduMap.setMyLocationEnabled(true);
        baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(STREET_ZOOM));
        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Clicks on the car toggle its info window. windowView is set only by
                // showWindowAndMoveCamera, so before that call the clicks do nothing.
                if (marker == carMarker && windowView != null) {
                    showWindow = !showWindow;
                    if (showWindow) {
                        showCarWindow();
                    } else {
                        baiduMap.hideInfoWindow();
                    }
                } else if (marker == playbackMarker || playbackMarkers.containsKey(marker)) {
                    // With no playback listener, clicks on playback markers are ignored.
                    if (playbackClick != null) {
                        // the clicked point travels as the view's tag
                        mapView.setTag(marker == playbackMarker ? playbackDevice : playbackMarkers.get(marker));
                        playbackClick.onClick(mapView);
                    }
                }
                // Returning true consumes every marker click, so the SDK does no default handling
                // of its own.
                return true;
            }
        });
    }

    @Override
    public void initListen(final Fragment generalFragment, final View root) {
        baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng point) {
                // Any tap on empty map closes the car window and the two option panels; the next
                // refresh keeps the window closed until the car is clicked again.
                showWindow = false;
                baiduMap.hideInfoWindow();
                hide(root, R.id.ll_more_gongneng_content);
                hide(root, R.id.rl_baidumap_type_background);
            }

            @Override
            public boolean onMapPoiClick(MapPoi poi) {
                return false;
            }
        });
        baiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent event) {
                // the user moves the map: later refreshes stop re-centring on the car
                if (event.getActionMasked() == MotionEvent.ACTION_MOVE
                        && generalFragment instanceof MainLocationServerFragment) {
                    ((MainLocationServerFragment) generalFragment).isMoveCamera = false;
                }
            }
        });
    }

    /**
     * Tolerates a null root or a missing view, so layouts without these panels still work.
     */
    private static void hide(View root, int id) {
        View v = root == null ? null : root.findViewById(id);
        if (v != null) {
            v.setVisibility(View.GONE);
        }
    }

    @Override
    public void setData(Device deviceInfo) {
        device = deviceInfo;
    }

    /** The device position, or null when there is no device or it has never been located (0,0). */
    private LatLng carLatLng() {
        Device d = device;
        // (0,0) counts as never located: lat 0, lon 0 gives null, while lat 0, lon 116.4 gives a
        // point.
        return d == null || (d.getLat() == 0 && d.getLon() == 0) ? null : new LatLng(d.getLat(), d.getLon());
    }

    /**
     * Unlike carLatLng, this does no null or (0,0) check; callers pass devices they already hold.
     */
    private static LatLng latLng(Device d) {
        return new LatLng(d.getLat(), d.getLon());
    }

    // ---------------------------------------------------------------- phone location

    @Override
    public void startPosition() {
        // Without a context there is no LocationManager, so nothing is located.
        if (context == null) {
            return;
        }
        // Removes any earlier listener, so repeated calls never stack registrations.
        stopLocating();
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            Location best = null;
            // Picks the newest cached fix across enabled providers by getTime; for example, a
            // network fix 10 s old beats a GPS fix 5 min old.
            for (String provider : locationManager.getProviders(true)) {
                Location l = locationManager.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            }
            if (best != null) {
                final Location fix = best;
                // Posted rather than called directly, so onFix runs later on the main thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onFix(fix);
                    }
                });
                // With a cached fix no live updates are requested at all.
                return;
            }
            // Otherwise listens on every enabled provider with 0 ms and 0 m limits; the first fix
            // from any provider reaches onFix, which unregisters all of them.
            for (String provider : locationManager.getProviders(true)) {
                locationManager.requestLocationUpdates(provider, 0, 0, locationListener, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    private void stopLocating() {
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
    }

    /** One fix per startPosition: show it, then let the location screen refresh the device. */
    private void onFix(Location location) {
        // Unregisters first, which is what limits each startPosition to one fix.
        stopLocating();
        // Converts the GPS fix to BD09 so it lines up with device coordinates and the Baidu map
        // tiles.
        myLocation = new CoordinateConverter().from(CoordinateConverter.CoordType.GPS)
                .coord(new LatLng(location.getLatitude(), location.getLongitude())).convert();
        if (baiduMap != null) {
            baiduMap.setMyLocationData(new MyLocationData.Builder().latitude(myLocation.latitude)
                    .longitude(myLocation.longitude).accuracy(location.getAccuracy())
                    .direction(location.getBearing()).build());
        }
        // The isAdded check keeps the refresh task from starting on a detached fragment.
        if (fragment instanceof MainLocationServerFragment && fragment.isAdded()) {
            MainLocationServerFragment f = (MainLocationServerFragment) fragment;
            f.new MyAsyncTask(MainLocationServerFragment.DEVICE_POSTION_AND_SHOW_WINDOW).execute();
            // Clicks the fragment's search control once so an existing one-key fence is loaded
            // after the first fix.
            if (!fenceSearched && MainLocationServerFragment.serachOneKeyFence != null) {
                fenceSearched = true;
                MainLocationServerFragment.serachOneKeyFence.performClick();
            }
        }
    }

    @Override
    public boolean locationIsNull() {
        return myLocation == null;
    }

    @Override
    public HashMap<String, Double> getMyLocation() {
        // Empty map before the first fix; callers must check locationIsNull or containsKey before
        // unboxing.
        HashMap<String, Double> map = new HashMap<String, Double>();
        if (myLocation != null) {
            map.put("lat", myLocation.latitude);
            map.put("lon", myLocation.longitude);
        }
        return map;
    }

    // ---------------------------------------------------------------- car and camera

    @Override
    public void setShowWindow(boolean isShowWindow) {
        showWindow = isShowWindow;
    }

    @Override
    public void showWindowAndMoveCamera(Device deviceInfo, boolean isRefreash, View window, int iconRes) {
        // Uses latLng, not carLatLng, so a device at (0,0) is still placed on the map.
        device = deviceInfo;
        LatLng car = latLng(deviceInfo);
        putCarMarker(car, iconRes);
        windowView = window;
        if (showWindow) {
            showCarWindow();
        }
        // Without isRefreash the marker and window update but the camera stays where the user left
        // it.
        if (isRefreash) {
            baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(car));
        }
    }

    /**
     * Reuses one car marker, moving it and swapping its icon. zIndex 5 keeps it above every
     * playback overlay, which use 1 to 4.
     */
    private void putCarMarker(LatLng car, int iconRes) {
        carIconRes = iconRes;
        BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(iconRes);
        if (carMarker == null) {
            carMarker = (Marker) baiduMap.addOverlay(new MarkerOptions().position(car).icon(icon).zIndex(5));
        } else {
            carMarker.setPosition(car);
            carMarker.setIcon(icon);
        }
    }

    private void showCarWindow() {
        // Stays 0 if the drawable cannot be read; the window then sits on the marker point instead
        // of above the icon.
        int iconHeight = 0;
        try {
            iconHeight = context.getResources().getDrawable(carIconRes).getIntrinsicHeight();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The negative y offset lifts the window by the icon height, so it does not cover the car.
        baiduMap.showInfoWindow(new InfoWindow(windowView, carMarker.getPosition(), -iconHeight));
    }

    /** Car icon for a heading, index 0 = north, in 45 degree sectors. */
    private static int carIcon(Device d) {
        // Brings any heading into 0..359; for example, -90 gives ((-90 % 360) + 360) % 360 = 270.
        int direct = d == null ? 0 : ((d.getDirect() % 360) + 360) % 360;
        // Adding 22 centres each sector on its heading: 270 gives (292 / 45) % 8 = 6, 350 gives
        // (372 / 45) % 8 = 0, and 23 gives 1.
        return CAR_ICONS[((direct + 22) / 45) % 8];
    }

    @Override
    public void moveCamera(boolean isJustOneDrawer, boolean isRefreash) {
        // Does nothing without a refresh or before the first phone fix.
        if (!isRefreash || myLocation == null) {
            return;
        }
        LatLng car = carLatLng();
        // Centres on the phone alone when asked to, or when the car is unknown; otherwise the
        // bounds fit both phone and car.
        if (isJustOneDrawer || car == null) {
            baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(myLocation));
        } else {
            baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(
                    new LatLngBounds.Builder().include(myLocation).include(car).build()));
        }
    }

    @Override
    public void moveCameraToCarLocation() {
        LatLng car = carLatLng();
        if (car != null) {
            baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(car));
        }
    }

    @Override
    public void zoomOut(boolean isZoomIn) {
        baiduMap.animateMapStatus(isZoomIn ? MapStatusUpdateFactory.zoomIn() : MapStatusUpdateFactory.zoomOut());
    }

    @Override
    public void luKuang(boolean isShowTraffic) {
        baiduMap.setTrafficEnabled(isShowTraffic);
    }

    @Override
    public void mapTypeChange(int type) {
        // Starts from the current status, so target and zoom survive a change of map type. An
        // unknown id changes nothing but still animates.
        MapStatus.Builder status = new MapStatus.Builder(baiduMap.getMapStatus());
        if (type == R.id.rl_weixingtu) {
            baiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
            status.overlook(0);
        } else if (type == R.id.rl_twod_pingmian) {
            baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
            status.overlook(0);
        } else if (type == R.id.rl_threed_fushi) {
            baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
            // A -45 overlook tilts the normal map for the 3D view; the other two types reset it to
            // flat.
            status.overlook(-45);
        }
        baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(status.build()));
    }

    @Override
    public void hideInfoWindow() {
        baiduMap.hideInfoWindow();
    }

    @Override
    public void startAppNavigation() {
        // Needs a located car and a context; otherwise nothing happens.
        LatLng car = carLatLng();
        if (car == null || context == null) {
            return;
        }
        try {
            // Builds a bdapp intent for driving directions to the car as "lat,lng". A malformed
            // URI lands in the catch below and nothing starts.
            Intent intent = Intent.parseUri("intent://map/direction?destination=" + car.latitude + ","
                    + car.longitude + "&mode=driving&src=yourCompanyName|yourAppName"
                    + "#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end", 0);
            // When the Baidu Map app is absent, a dialog offers to open its download page in the
            // browser instead.
            if (new BaiduMapUtil().isAppInstalled(context, "com.baidu.BaiduMap")) {
                context.startActivity(intent);
            } else {
                new AlertDialog.Builder(context).setMessage(R.string.map_install_baidu_app)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                context.startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("http://map.baidu.com/zt/client/index/")));
                            }
                        }).setNegativeButton(R.string.cancel, null).show();
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    // ---------------------------------------------------------------- one-key fence

    /** Camera update that fits a circle of radius metres round centre. */
    private static MapStatusUpdate fitCircle(LatLng centre, int radius) {
        // 111320 m per degree of latitude with a 1.2 margin. For radius 500 at latitude 40: dLat =
        // 600 / 111320 ≈ 0.00539, and dLon = 0.00539 / cos 40° ≈ 0.00704.
        double dLat = radius * 1.2 / 111320.0;
        // Clamping the cosine at 0.01 keeps dLon finite near the poles, where cos approaches 0.
        double dLon = dLat / Math.max(Math.cos(Math.toRadians(centre.latitude)), 0.01);
        return MapStatusUpdateFactory.newLatLngBounds(new LatLngBounds.Builder()
                .include(new LatLng(centre.latitude + dLat, centre.longitude + dLon))
                .include(new LatLng(centre.latitude - dLat, centre.longitude - dLon)).build());
    }

    private Circle addCircle(LatLng centre, int radius) {
        // The overlay is returned so callers can remove exactly this circle later.
        return (Circle) baiduMap.addOverlay(new CircleOptions().center(centre).radius(radius)
                .fillColor(FILL).stroke(new Stroke(3, LINE)));
    }

    @Override
    public void searchFence(TerFence oneKeyFence) {
        // BRegion is lon first: "116.4,39.9;500" gives centre LatLng(39.9, 116.4). A string
        // without a comma or with non-numbers throws.
        String[] lonLat = oneKeyFence.getBaiduLatLngRadius().split(";")[0].split(",");
        fenceCenter = new LatLng(Double.parseDouble(lonLat[1]), Double.parseDouble(lonLat[0]));
    }

    @Override
    public void drawOneKeyFenceCircle(int radius, boolean isRefreash) {
        if (isRefreash) {
            fenceCenter = carLatLng(); // just created round the car
        }
        // Removes the previous circle so only one one-key fence is shown.
        if (oneKeyCircle != null) {
            oneKeyCircle.remove();
            oneKeyCircle = null;
        }
        // When the car has never been located, fenceCenter is null and no circle is drawn.
        if (fenceCenter != null) {
            oneKeyCircle = addCircle(fenceCenter, radius);
        }
    }

    @Override
    public void moveFenceCamera(int radius, boolean isJustOneDrawer, boolean isRefreash) {
        // Uses the searched or created centre, or the car when neither exists.
        LatLng centre = fenceCenter != null ? fenceCenter : carLatLng();
        if (isRefreash && centre != null) {
            baiduMap.animateMapStatus(fitCircle(centre, radius));
        }
    }

    @Override
    public void createFence() {
        // Creation runs as the location fragment's task; on any other fragment nothing happens.
        if (fragment instanceof MainLocationServerFragment) {
            ((MainLocationServerFragment) fragment).new MyAsyncTask(
                    MainLocationServerFragment.CREATE_ONE_KEY_FENCE).execute();
        }
    }

    @Override
    public void deleteFence() {
        // Removes the one-key circle and its centre, then every editing overlay as well.
        if (oneKeyCircle != null) {
            oneKeyCircle.remove();
            oneKeyCircle = null;
        }
        fenceCenter = null;
        clearEditing();
    }

    // ---------------------------------------------------------------- fence editing screens

    private void clearEditing() {
        if (editCircle != null) {
            editCircle.remove();
            editCircle = null;
        }
        // Emptying vertices before drawPolygon makes the redraw remove the old polygon overlays
        // and add none.
        vertices.clear();
        drawPolygon();
    }

    private static String format(LatLng p) {
        // Longitude first, six decimals. Locale.US keeps the dot as decimal separator, so
        // LatLng(39.9, 116.4) gives "116.400000,39.900000" on any device.
        return String.format(Locale.US, "%.6f,%.6f", p.longitude, p.latitude);
    }

    /** Draws the edit circle round centre and puts its geometry into json. */
    private JSONObject editCircle(LatLng centre, int radius, JSONObject json) {
        // Replaces any earlier edit circle, keeping one on the map.
        if (editCircle != null) {
            editCircle.remove();
        }
        editCircle = addCircle(centre, radius);
        try {
            // For example, "116.400000,39.900000;500", which searchFence and the TerFence overload
            // parse back lon first.
            json.put("BRegion", format(centre) + ";" + radius);
            json.put("CoordType", 3);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public JSONObject drawFenceCircleFromElectronicCenter(int mapTweenRadius, JSONObject json) {
        // centred on the map centre, under the screen's cross-hair
        return editCircle(baiduMap.getMapStatus().target, mapTweenRadius, json);
    }

    @Override
    public JSONObject drawFenceCircleFromElectronicCenter(TerFence fence, int mapTweenRadius, JSONObject json) {
        // Same "lon,lat;radius" parsing as searchFence, with the same failure on malformed text.
        String[] lonLat = fence.getBaiduLatLngRadius().split(";")[0].split(",");
        LatLng centre = new LatLng(Double.parseDouble(lonLat[1]), Double.parseDouble(lonLat[0]));
        // A radius of 0 means "keep the fence's own size"; getMeter is truncated to int.
        int radius = mapTweenRadius != 0 ? mapTweenRadius : (int) fence.getMeter();
        // Jumps the camera without animation before drawing, so the whole fence is in view at
        // once.
        baiduMap.setMapStatus(fitCircle(centre, radius));
        return editCircle(centre, radius, json);
    }

    @Override
    public void moveElectronicFenceCamera(double latNum, double lonNum, int circleRadius, boolean isThirdRegister) {
        // Fits a circle of circleRadius around the given point with the same 1.2 margin as
        // fitCircle.
        baiduMap.animateMapStatus(fitCircle(new LatLng(latNum, lonNum), circleRadius));
    }

    @Override
    public void drawCircle(double lat, double lon, int radius) {
        if (editCircle != null) {
            editCircle.remove();
        }
        // Unlike editCircle, this only draws and fills no JSON.
        editCircle = addCircle(new LatLng(lat, lon), radius);
    }

    @Override
    public void moveCameraToCarLocationFromElectronic(boolean isRefreash) {
        // Leaving the edit screens: the edit circle and polygon are removed before centring on the
        // car.
        clearEditing();
        LatLng car = carLatLng();
        if (car == null) {
            return;
        }
        // The icon follows the heading through carIcon rather than a caller-supplied resource.
        putCarMarker(car, carIcon(device));
        // Centres on the car at street zoom; animated only on refresh, otherwise it jumps.
        MapStatusUpdate update = MapStatusUpdateFactory.newLatLngZoom(car, STREET_ZOOM);
        if (isRefreash) {
            baiduMap.animateMapStatus(update);
        } else {
            baiduMap.setMapStatus(update);
        }
    }

    /** Redraws the polygon being edited: a line for two vertices, a polygon from three. */
    private void drawPolygon() {
        // Removes all previous polygon overlays before drawing, so redraws never pile up.
        for (Overlay o : polygonOverlays) {
            o.remove();
        }
        polygonOverlays.clear();
        if (vertices.size() >= 3) {
            polygonOverlays.add(baiduMap.addOverlay(new PolygonOptions().points(vertices)
                    .fillColor(FILL).stroke(new Stroke(3, LINE))));
        } else if (vertices.size() == 2) {
            polygonOverlays.add(baiduMap.addOverlay(new PolylineOptions().points(vertices).color(LINE).width(3)));
        }
        // Each vertex gets a centred marker, so a single vertex is still visible.
        for (LatLng p : vertices) {
            polygonOverlays.add(baiduMap.addOverlay(new MarkerOptions().position(p).anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_fence_point))));
        }
    }

    @Override
    public void putPolygonFenceAndShow(TerFence fence, boolean isRefresh) {
        // Replaces the edit state with the fence's own points, so later clicks and undo act on it.
        clearEditing();
        LatLngBounds.Builder bounds = new LatLngBounds.Builder();
        for (String point : fence.getBaiduLatLngRadius().split(";")) {
            String[] lonLat = point.split(",");
            // Parts that are not exactly "lon,lat", such as a circle's radius part, are skipped.
            if (lonLat.length == 2) {
                LatLng p = new LatLng(Double.parseDouble(lonLat[1]), Double.parseDouble(lonLat[0]));
                vertices.add(p);
                bounds.include(p);
            }
        }
        drawPolygon();
        // The camera moves only when at least one vertex was parsed.
        if (!vertices.isEmpty()) {
            MapStatusUpdate update = MapStatusUpdateFactory.newLatLngBounds(bounds.build());
            if (isRefresh) {
                baiduMap.animateMapStatus(update);
            } else {
                baiduMap.setMapStatus(update);
            }
        }
    }

    @Override
    public void setOnPolygonFenceListener() {
        // Replaces initListen's map click handler, so taps now add vertices instead of hiding
        // panels, until another listener is set.
        baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng point) {
                vertices.add(point);
                drawPolygon();
            }

            @Override
            public boolean onMapPoiClick(MapPoi poi) {
                return false;
            }
        });
    }

    @Override
    public void prePolygonFence() {
        // Undoes the last vertex; nothing happens when the list is empty.
        if (!vertices.isEmpty()) {
            vertices.remove(vertices.size() - 1);
            drawPolygon();
        }
    }

    @Override
    public HashMap<String, String> getPolygonFenceMessage() {
        HashMap<String, String> map = new HashMap<String, String>();
        // Fewer than three vertices yield an empty map. Two points give no region; three give
        // "lon,lat;lon,lat;lon,lat".
        if (vertices.size() >= 3) {
            StringBuilder region = new StringBuilder();
            for (LatLng p : vertices) {
                region.append(region.length() == 0 ? "" : ";").append(format(p));
            }
            map.put("BRegion", region.toString());
            map.put("CoordType", "3");
        }
        return map;
    }

    // ---------------------------------------------------------------- track playback

    private void replaceRoute(List<LatLng> points) {
        // Each call replaces the route and the points the playback camera methods use.
        if (routeLine != null) {
            routeLine.remove();
            routeLine = null;
        }
        playbackPoints.clear();
        playbackPoints.addAll(points);
        // A line needs two points; with fewer, only playbackPoints is updated.
        if (points.size() >= 2) {
            routeLine = baiduMap.addOverlay(new PolylineOptions().points(points).color(LINE).width(6).zIndex(1));
        }
    }

    @Override
    public void drawPlaybackLine(List<Map<String, String>> locationList) {
        List<LatLng> points = new ArrayList<LatLng>();
        for (Map<String, String> m : locationList) {
            // Each map needs numeric "lat" and "lon" entries; a missing or bad value throws and
            // leaves the old route in place.
            points.add(new LatLng(Double.parseDouble(m.get("lat")), Double.parseDouble(m.get("lon"))));
        }
        replaceRoute(points);
    }

    @Override
    public void drawPlaybackLine(List<Device> trackDeviceInfos, View.OnClickListener click) {
        List<LatLng> points = new ArrayList<LatLng>();
        for (Device d : trackDeviceInfos) {
            points.add(latLng(d));
        }
        replaceRoute(points);
        // Old start and end markers are removed before new ones are added.
        for (Marker m : playbackMarkers.keySet()) {
            m.remove();
        }
        playbackMarkers.clear();
        playbackClick = click;
        // With one device the start and end markers both sit on the same point.
        if (!trackDeviceInfos.isEmpty()) {
            Device first = trackDeviceInfos.get(0), last = trackDeviceInfos.get(trackDeviceInfos.size() - 1);
            playbackMarkers.put(addPointMarker(first, R.drawable.map_track_start), first);
            playbackMarkers.put(addPointMarker(last, R.drawable.map_track_end), last);
        }
    }

    private Marker addPointMarker(Device d, int iconRes) {
        return (Marker) baiduMap.addOverlay(new MarkerOptions().position(latLng(d)).zIndex(2)
                .icon(BitmapDescriptorFactory.fromResource(iconRes)));
    }

    @Override
    public void drawGreenLine(List<Device> trackDeviceInfos) {
        if (greenLine != null) {
            greenLine.remove();
            greenLine = null;
        }
        if (trackDeviceInfos.size() >= 2) {
            List<LatLng> points = new ArrayList<LatLng>();
            for (Device d : trackDeviceInfos) {
                points.add(latLng(d));
            }
            // zIndex 3 draws the green part above the route line (1) and below the playback marker
            // (4).
            greenLine = baiduMap.addOverlay(new PolylineOptions().points(points).color(0xFF22AA44).width(6).zIndex(3));
        }
    }

    @Override
    public void addMarkerForPlayback(Device trackDeviceInfo) {
        // Keeps a single playback marker.
        removeMarkerForPlayback();
        playbackDevice = trackDeviceInfo;
        // The heading is turned into 360 minus direction, because Baidu rotates markers
        // anticlockwise.
        playbackMarker = (Marker) baiduMap.addOverlay(new MarkerOptions().position(latLng(trackDeviceInfo))
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.direction_1)).anchor(0.5f, 0.5f)
                .rotate(360 - trackDeviceInfo.getDirect()).zIndex(4));
    }

    @Override
    public void removeMarkerForPlayback() {
        if (playbackMarker != null) {
            playbackMarker.remove();
            playbackMarker = null;
        }
    }

    @Override
    public Point mapLatlngToScreenLocation(Device trackDeviceInfo) {
        // Pixel position under the current camera; it changes whenever the map moves.
        return baiduMap.getProjection().toScreenLocation(latLng(trackDeviceInfo));
    }

    @Override
    public void startAnimatorForPlayback(Device item, Device item1, Context context, boolean isMove,
                                         int lastSelectedDegree, Point point, Point point1, View.OnClickListener click) {
        // Cancelling leaves the marker wherever the previous step stopped; the new step starts
        // from item.
        cancelAnimatorForPlayback();
        if (playbackMarker == null) {
            addMarkerForPlayback(item);
        }
        // A click during this step reports the step's destination.
        playbackDevice = item1;
        playbackClick = click;
        final LatLng from = latLng(item), to = latLng(item1);
        int degree = lastSelectedDegree;
        // Identical screen points keep the last heading. Going from (100,100) to (200,100):
        // atan2(100, 0) gives 90, which is east, so the marker rotates to 270.
        if (!point.equals(point1)) {
            // clockwise from north on screen; Baidu rotates markers anticlockwise
            degree = (int) Math.round(Math.toDegrees(Math.atan2(point1.x - point.x, point.y - point1.y)));
        }
        playbackMarker.setRotate(360 - degree);
        // When the destination is outside the view, the camera recentres on it; the step still
        // starts from point.
        if (isMove && (point1.x < 0 || point1.y < 0 || point1.x > mapView.getWidth() || point1.y > mapView.getHeight())) {
            baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(to));
        }
        // Captured as final, so the listener keeps moving this marker even if playbackMarker is
        // later replaced.
        final Marker marker = playbackMarker;
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(PLAYBACK_STEP_MS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (Float) animation.getAnimatedValue();
                // Linear interpolation in degrees: at f = 0.5 the marker sits halfway between from
                // and to.
                marker.setPosition(new LatLng(from.latitude + (to.latitude - from.latitude) * f,
                        from.longitude + (to.longitude - from.longitude) * f));
            }
        });
        animator.start();
    }

    @Override
    public void cancelAnimatorForPlayback() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    public void animateCamera(Device item) {
        baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(latLng(item)));
    }

    @Override
    public void moveCameraForPlayback(int index) {
        // Indices outside the stored route are ignored.
        if (index >= 0 && index < playbackPoints.size()) {
            baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(playbackPoints.get(index)));
        }
    }

    @Override
    public void moveCameraShowAllPointsForPlayback() {
        // One point has no extent to fit, so the camera zooms to street level on it instead.
        if (playbackPoints.size() == 1) {
            baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(playbackPoints.get(0), STREET_ZOOM));
        } else if (playbackPoints.size() > 1) {
            LatLngBounds.Builder bounds = new LatLngBounds.Builder();
            for (LatLng p : playbackPoints) {
                bounds.include(p);
            }
            baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(bounds.build()));
        }
    }

    // ---------------------------------------------------------------- lifecycle

    @Override
    public void clear() {
        cancelAnimatorForPlayback();
        if (baiduMap != null) {
            // Removes every overlay at once. The references below are dropped so no method touches
            // removed overlays; fenceCenter, myLocation and listeners are kept.
            baiduMap.clear();
        }
        carMarker = null;
        oneKeyCircle = null;
        editCircle = null;
        vertices.clear();
        polygonOverlays.clear();
        playbackPoints.clear();
        playbackMarkers.clear();
        routeLine = null;
        greenLine = null;
        playbackMarker = null;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    public void onPause() {
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    public void onStop() {
        // Stops location updates and animation but leaves the MapView running; the map itself is
        // paused in onPause.
        stopLocating();
        cancelAnimatorForPlayback();
    }

    @Override
    public void onDestroy() {
        stopLocating();
        cancelAnimatorForPlayback();
        // Location and animation stop before the MapView is destroyed.
        if (mapView != null) {
            mapView.onDestroy();
        }
    }
}
