/*
 * Stand-in for the maker's map SDK class AMap. The map is a renderer, so this stand-in draws
 * nothing: it keeps, in order, every marker, 3D model and polyline added (each knows whether it
 * was removed), the camera position and every camera update applied, the listeners and the
 * info-window adapter. Camera updates take effect at once and a given callback gets onFinish().
 * Zoom levels follow the usual web map scale: the world is 256 * 2^zoom pixels wide.
 */
package com.amap.api.maps;

import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.GL3DModel;
import com.amap.api.maps.model.GL3DModelOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * A map that records what is drawn on it.
 */
public class AMap {

    /** Smallest zoom level a fit gives. */
    public static final float MIN_ZOOM = 3f;
    /** Largest zoom level a fit gives (also used for a single point). */
    public static final float MAX_ZOOM = 20f;
    /** Width of the world at zoom 0, in pixels. */
    private static final double TILE_SIZE = 256.0;

    private final int viewWidth;
    private final int viewHeight;

    private final List<Marker> markers = new CopyOnWriteArrayList<>();
    private final List<GL3DModel> models = new CopyOnWriteArrayList<>();
    private final List<Polyline> polylines = new CopyOnWriteArrayList<>();
    private final List<CameraUpdate> cameraUpdates = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArraySet<OnMapTouchListener> touchListeners = new CopyOnWriteArraySet<>();
    private final CopyOnWriteArraySet<OnPolylineClickListener> polylineClickListeners =
            new CopyOnWriteArraySet<>();

    private volatile CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 10f, 0f, 0f);
    private volatile InfoWindowAdapter infoWindowAdapter;

    /**
     * A map with a 1080 x 1920 pixel view.
     */
    public AMap() {
        // The SDK map takes its size from its map view; this stub uses a fixed 1080 x 1920 unless
        // given another size.
        this(1080, 1920);
    }

    /**
     * A map with a view of the given size in pixels.
     */
    public AMap(int viewWidth, int viewHeight) {
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public GL3DModel addGL3DModel(GL3DModelOptions options) {
        GL3DModel model = new GL3DModel(options);
        models.add(model);
        return model;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }

    /**
     * Applies the update at once.
     */
    public void animateCamera(CameraUpdate update) {
        animateCamera(update, null);
    }

    /**
     * Applies the update at once, then calls callback.onFinish() when a callback is given.
     */
    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        applyCameraUpdate(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    private synchronized void applyCameraUpdate(CameraUpdate update) {
        cameraUpdates.add(update);
        if (update.isBoundsUpdate()) {
            LatLngBounds bounds = update.getBounds();
            Pair<Float, LatLng> fit = calculateZoomToSpanLevel(update.getPaddingLeft(),
                    update.getPaddingRight(), update.getPaddingTop(), update.getPaddingBottom(),
                    bounds.southwest, bounds.northeast);
            if (fit != null) {
                CameraPosition old = cameraPosition;
                cameraPosition = new CameraPosition(fit.second, fit.first, old.tilt, old.bearing);
            }
        } else if (update.getCameraPosition() != null) {
            cameraPosition = update.getCameraPosition();
        }
    }

    /**
     * The current camera position, never null.
     */
    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    /**
     * The zoom level and camera target that show the bounds inside the view less the paddings
     * (pixels; note the order left, right, top, bottom). The zoom lies between MIN_ZOOM and
     * MAX_ZOOM; the target puts the centre of the bounds in the centre of the padded area.
     * Null when a corner is null.
     */
    public Pair<Float, LatLng> calculateZoomToSpanLevel(int left, int right, int top, int bottom,
                                                        LatLng southwest, LatLng northeast) {
        if (southwest == null || northeast == null) {
            return null;
        }
        double x1 = worldX(southwest.longitude);
        double x2 = worldX(northeast.longitude);
        double y1 = worldY(northeast.latitude);
        double y2 = worldY(southwest.latitude);
        double spanX = Math.abs(x2 - x1) * TILE_SIZE;
        double spanY = Math.abs(y2 - y1) * TILE_SIZE;
        double width = Math.max(1, viewWidth - left - right);
        double height = Math.max(1, viewHeight - top - bottom);
        double scale = Double.POSITIVE_INFINITY;
        if (spanX > 0) {
            scale = width / spanX;
        }
        if (spanY > 0) {
            scale = Math.min(scale, height / spanY);
        }
        double zoom = Double.isInfinite(scale) ? MAX_ZOOM : Math.log(scale) / Math.log(2);
        zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
        // World units per pixel at this zoom; shifts the target so the bounds centre sits in the
        // centre of the padded area.
        double unitsPerPixel = 1.0 / (TILE_SIZE * Math.pow(2, zoom));
        double centreX = (x1 + x2) / 2 - (left - right) / 2.0 * unitsPerPixel;
        double centreY = (y1 + y2) / 2 - (top - bottom) / 2.0 * unitsPerPixel;
        LatLng target = new LatLng(latitudeOf(centreY), longitudeOf(centreX));
        return new Pair<>((float) zoom, target);
    }

    private static double worldX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    private static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.0511287798066, Math.min(85.0511287798066, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static double longitudeOf(double x) {
        return x * 360.0 - 180.0;
    }

    private static double latitudeOf(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }

    public void addOnMapTouchListener(OnMapTouchListener listener) {
        if (listener != null) {
            touchListeners.add(listener);
        }
    }

    public void removeOnMapTouchListener(OnMapTouchListener listener) {
        touchListeners.remove(listener);
    }

    public void addOnPolylineClickListener(OnPolylineClickListener listener) {
        if (listener != null) {
            polylineClickListeners.add(listener);
        }
    }

    public void removeOnPolylineClickListener(OnPolylineClickListener listener) {
        polylineClickListeners.remove(listener);
    }

    /**
     * Sets the adapter that makes info windows (null for the default window).
     */
    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        this.infoWindowAdapter = adapter;
    }

    public InfoWindowAdapter getInfoWindowAdapter() {
        return infoWindowAdapter;
    }

    /**
     * Hands a touch to every touch listener, as a finger on the map would.
     */
    public void dispatchTouch(MotionEvent event) {
        for (OnMapTouchListener listener : touchListeners) {
            listener.onTouch(event);
        }
    }

    /**
     * Hands a click on the polyline to every polyline-click listener.
     */
    public void dispatchPolylineClick(Polyline polyline) {
        for (OnPolylineClickListener listener : polylineClickListeners) {
            listener.onPolylineClick(polyline);
        }
    }

    /** Every marker added, in order, removed ones included. */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    /** The markers added and not removed, in order. */
    public List<Marker> getMarkersOnMap() {
        List<Marker> result = new ArrayList<>();
        for (Marker marker : markers) {
            if (!marker.isRemoved()) {
                result.add(marker);
            }
        }
        return result;
    }

    /** Every 3D model added, in order, removed ones included. */
    public List<GL3DModel> getGL3DModels() {
        return new ArrayList<>(models);
    }

    /** Every polyline added, in order, removed ones included. */
    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    /** The polylines added and not removed, in order. */
    public List<Polyline> getPolylinesOnMap() {
        List<Polyline> result = new ArrayList<>();
        for (Polyline polyline : polylines) {
            if (!polyline.isRemoved()) {
                result.add(polyline);
            }
        }
        return result;
    }

    /** Every camera update applied, in order. */
    public List<CameraUpdate> getCameraUpdates() {
        return new ArrayList<>(cameraUpdates);
    }

    public List<OnMapTouchListener> getOnMapTouchListeners() {
        return new ArrayList<>(touchListeners);
    }

    public List<OnPolylineClickListener> getOnPolylineClickListeners() {
        return new ArrayList<>(polylineClickListeners);
    }

    public int getViewWidth() {
        return viewWidth;
    }

    public int getViewHeight() {
        return viewHeight;
    }

    /**
     * Told of touches on the map.
     */
    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    /**
     * Told of clicks on a polyline.
     */
    public interface OnPolylineClickListener {
        void onPolylineClick(Polyline polyline);
    }

    /**
     * Told when a camera animation ends or is cancelled.
     */
    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    /**
     * Makes the view of a marker's info window.
     */
    public interface InfoWindowAdapter {
        /** The whole window, or null to use getInfoContents in the default frame. */
        View getInfoWindow(Marker marker);

        /** The contents for the default frame. */
        View getInfoContents(Marker marker);
    }

    /**
     * An info-window adapter whose window is redrawn every getInfoWindowUpdateTime() ms.
     */
    public interface ImageInfoWindowAdapter extends InfoWindowAdapter {
        long getInfoWindowUpdateTime();
    }
}
