/*
 * Draws an order's route on a map: start and end markers, a route polyline, waypoint markers, an
 * animated car marker and, in upload mode, a user-location marker. It also keeps the camera framed
 * on them. updateData takes an OrderTrackInfo, copies its path into routePoints and its track into
 * passedPoints, and matches the driver position onto the route. It then moves the car marker and
 * posts messages to a background HandlerThread, which redraws the polyline and reframes the
 * camera. Fields such as routeInfo, routePoints, zooming and the flags are shared between caller
 * threads, that worker thread and map animation callbacks; several sections lock on this. The
 * constructor builds the overlays and then starts the worker, and destroy removes everything and
 * stops the worker, after which no messages are posted.
 */
package com.amap.sctx.overlay;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Pair;
import android.view.MotionEvent;

import com.amap.api.col._3nslsc.nr;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BasePointOverlay;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.GL3DModelOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.sctx.RouteOverlayOptions;
import com.amap.sctx.core.RouteSection;
import com.amap.sctx.core.mapregion.RouteOption;
import com.amap.sctx.core.mapregion.RouteOptionFactory;
import com.amap.sctx.core.routeinfo.OrderTrackInfo;
import com.amap.sctx.core.routeinfo.RoutePathInfo;
import com.amap.sctx.core.routeinfo.RouteSegment;
import com.amap.sctx.core.waypoint.ExtendedWayPoint;
import com.amap.sctx.log.LogBuilder;
import com.amap.sctx.log.LogRecord;
import com.amap.sctx.log.Logger;
import com.amap.sctx.overlay.carmarker.CarMarkerController;
import com.amap.sctx.overlay.routepolyline.RoutePolylineListener;
import com.amap.sctx.overlay.routepolyline.RoutePolylineWrapper;
import com.amap.sctx.overlay.userlocation.UserLocationOverlay;
import com.amap.sctx.overlay.waypoint.WayPointOverlay;
import com.amap.sctx.utils.SCTXUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Implements the map touch listener so a touch can hold off automatic framing: onTouch tracks the
 * finger state, and on release it pushes the next region zoom a full refresh interval away.
 */
public final class RouteOverlay implements AMap.OnMapTouchListener {
    /**
     * Message codes for the worker handler. sendDelayedMessage first removes pending messages with
     * the same code, so each code has at most one message queued at a time.
     */
    private static final int MSG_REFRESH = 0;
    private static final int MSG_ZOOM_TO_REGION = 1;
    private static final int MSG_DRAW_POLYLINE = 2;
    private static final int MSG_CAMERA_UPDATE = 3;
   
    public AMap aMap;
    private Context context;

    /**
     * Created lazily by updateData the first time an update carries track points, so it stays null
     * until then.
     */
    private List<LatLng> passedPoints;

    private Marker startMarker;
    private Marker endMarker;

    /**
     * Copy-on-write because computeBounds reads it on the worker thread while updateData clears
     * and refills it on the caller's thread.
     */
    private CopyOnWriteArrayList<LatLng> routePoints;

    private HandlerThread workerThread;
    private Handler messageHandler;

    private CarMarkerController carMarker;

    private UserLocationOverlay userLocation;

    private RouteOverlayOptions options;
    private LatLng startPoint;
    private LatLng endPoint;
    private LatLng focusPoint;

    private RoutePolylineWrapper routePolyline;
    private WayPointOverlay waypointOverlay;

    private RoutePolylineListener polylineListener;

    /**
     * Visibility snapshot written by saveAndHideMarkers and applied by restoreMarkers; all default
     * to false.
     */
    public boolean startMarkerVisible = false;
    public boolean endMarkerVisible = false;
    public boolean carMarkerVisible = false;
    
    private boolean showEndpoints = true;
    private boolean isUploadMode;
    private boolean isDetailed = false;

    public boolean drawPassedTrace = false;
    private boolean autoZoomToSpan = true;
    /**
     * Only ever set to true in this class, here and in enableCameraLock; read through
     * isCameraLocked.
     */
    private boolean mapLocked = true;
    private boolean isTouching;
    /**
     * Delay between periodic region zooms and after a touch release; setRefreshInterval keeps it
     * at 3000 or more.
     */
    private int refreshIntervalMs = 10000;
    /**
     * Gates drawHistory in schedulePolylineRedraw. Cleared by updateData, removeFromMap and
     * removeRoutePolyline, and set only through setPolylineDrawn.
     */
    private boolean polylineDrawn = false;
    private int deviateCount = 0;
    /**
     * Padding passed to calculateZoomToSpanLevel on each zoomToSpan; setMargin replaces all four
     * values together.
     */
    private int marginLeft = 200;
    private int marginRight = 200;
    private int marginTop = 300;
    private int marginBottom = 100;
    /**
     * Chooses the branch updateData takes for off-route statuses, and is passed to
     * RouteOptionFactory when choosing what the camera bounds include.
     */
    private int scene = 0;
    private boolean forceZoomToSpan = true;
    /**
     * When true, updateData carries on after a failed route match and moves the car to the raw
     * reported position instead of returning.
     */
    private boolean keepRouteWhenEmpty = false;
    private LatLng driverPoint;
    private int routeStatus;
    private int orderType;
    private int overlayStyle;
    /**
     * Makes the first update that does not request a polyline refresh frame the camera once.
     */
    private boolean firstUpdate = true;
    /**
     * Once set, refreshPolyline hands the order's route paths to the polyline as selectable
     * routes.
     */
    private boolean forceReload = false;
    /**
     * Volatile because it is set on the worker thread and cleared by animation callbacks and other
     * threads.
     */
    private volatile boolean zooming = false;
    /**
     * Last order info accepted by updateData; refreshPolyline reads it on the worker thread.
     */
    private OrderTrackInfo routeInfo = null;

    /**
     * Overlays are built before the worker thread starts. Until initHandler has run,
     * messageHandler is null and sendDelayedMessage drops anything posted.
     */
    public RouteOverlay(Context context, AMap aMap, RouteOverlayOptions options, LatLng startPoint, LatLng endPoint, RoutePolylineListener listener, boolean isUploadMode, boolean isDetailed, boolean showEndpoints) {
        this.aMap = aMap;
        this.options = options;
        this.startPoint = startPoint;
        this.endPoint = endPoint;
        this.context = context;
        this.polylineListener = listener;
        this.isUploadMode = isUploadMode;
        this.isDetailed = isDetailed;
        this.showEndpoints = showEndpoints;
        initOverlays(isUploadMode);
        initHandler();
    }

    /**
     * With null options only routePoints and the touch listener are set up. routePolyline,
     * carMarker and waypointOverlay then stay null, which is why the other methods check them
     * before use.
     */
    private void initOverlays(boolean isUploadMode) {
        routePoints = new CopyOnWriteArrayList<LatLng>();

        if (aMap != null) {
            aMap.addOnMapTouchListener(this);
        }

        if (null == options) {
            return;
        }

        autoZoomToSpan = options.isAutoZoomToSpanEnable();

        routePolyline = new RoutePolylineWrapper(aMap, options, this, polylineListener, isUploadMode, isDetailed);

        waypointOverlay = new WayPointOverlay(aMap, options);

        drawPassedTrace = options.isDrawPassedTrace();

        // A default 3D car model is built only when 3D mode is on and none was supplied. It is
        // stored back into options so that the CarMarkerController created next picks it up.
        if (options.is3DModeOpen() && options.getGl3DModelOptions() == null) {
            GL3DModelOptions gl3DModelOptions = SCTXUtil.createCarModelOptions(context);
            options.setGL3DModelOptions(gl3DModelOptions);
        }
        carMarker = new CarMarkerController(aMap, this, options);

        // The animation skip distance is applied only when positive; zero or negative keeps the
        // controller's own default.
        if (options.getIgnoreCarAnimationDistance() > 0) {
            setCarAnimationIgnoreDistance(options.getIgnoreCarAnimationDistance());
        }

        // The car animation duration starts as the upload interval in upload mode, and otherwise
        // as the refresh interval; each updateData later replaces it with a clamped value.
        if (isUploadMode) {
            carMarker.setDuration(options.getIntervalUploadDriverPosition());
        } else {
            carMarker.setDuration(options.getIntervalRefreshDriverPosition());
        }

        // A left margin of -1 means no margins were configured, so the defaults of 200, 200, 300
        // and 100 stay in place.
        if (options.getMarginLeft() != -1) {
            setMargin(options.getMarginLeft(), options.getMarginRight(), options.getMarginTop(), options.getMarginBottom());
        }

        // The user-location marker exists only in upload mode; otherwise updateUserLocation and
        // clearUserLocation do nothing.
        if (isUploadMode) {
            userLocation = new UserLocationOverlay(aMap, options.getUserLocationIcon());
        }

        forceZoomToSpan = options.isForceZoomToSpanWhenRouteUpdate();
        
        addStartMarker();
        addEndMarker();
    }

    /**
     * Every message runs in turn on a single background looper. Throwables are caught per message,
     * so one failing handler does not end the looper.
     */
    private void initHandler() {
        workerThread = new HandlerThread("RouteOverlay");
        workerThread.start();

        messageHandler = new Handler(workerThread.getLooper()) {
            @Override
            public final void handleMessage(Message msg) {
                try {
                    switch (msg.what) {
                        case MSG_REFRESH:
                            onRefreshMessage(RouteOverlay.this);
                            break;
                        case MSG_ZOOM_TO_REGION:
                            onZoomToRegionMessage(RouteOverlay.this, msg.arg1);
                            break;
                        case MSG_DRAW_POLYLINE:
                            onRedrawMessage(RouteOverlay.this);
                            break;
                        // Posted by zoomToSpan when it starts while an earlier animation is still
                        // marked as running, so framing runs once more 50 ms later.
                        case MSG_CAMERA_UPDATE:
                            zoomToSpan();
                            break;
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Leaves startMarker null when endpoints are hidden or there is no start point; computeBounds
     * then passes null to the bounds builder for the start.
     */
    private void addStartMarker() {
        if (showEndpoints && null != startPoint) {
            BitmapDescriptor startIcon = null;
            if (options != null) {
                startIcon = options.getStartPointDescriptor();
            }
            if (!SCTXUtil.isBitmapValid(startIcon)) {//用户未设置或无效
                startIcon = BitmapDescriptorFactory.fromAsset("amap_sctx_start.png");
            }
            startMarker = aMap.addMarker(new MarkerOptions()
                    .position(startPoint)
                    .title("start")
                    .snippet("start point")
                    .icon(startIcon));
        }
    }

    /**
     * Same rules as addStartMarker: endMarker stays null when endpoints are hidden or endPoint is
     * null.
     */
    private void addEndMarker() {
        if (showEndpoints && null != endPoint) {
            BitmapDescriptor endIcon = null;
            if (options != null) {
                endIcon = options.getEndPointDescriptor();
            }
            if (!SCTXUtil.isBitmapValid(endIcon)) {//用户未设置或无效
                endIcon = BitmapDescriptorFactory.fromAsset("amap_sctx_end.png");
            }
            endMarker = aMap.addMarker(new MarkerOptions().position(endPoint)
                    .title("end").snippet("end point").icon(endIcon));
        }
    }

    /**
     * Hides the route, walk path, waypoints and car, but keeps the endpoint markers, worker thread
     * and touch listener, so the overlay can still be used afterwards, unlike after destroy.
     */
    public final void dismiss() {
        try {
            removeRouteLayers();
            removeWalkRoute();
            clearWaypoints();
            if (carMarker != null) {
                carMarker.setShowMarker(false);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the polyline and pauses the car before quitting the looper, which discards pending
     * messages. Nulling messageHandler makes later sendDelayedMessage calls, for example from
     * onTouch, no-ops.
     */
    public final void destroy() {
        try {
            removeFromMap();
            if (workerThread != null) {
                workerThread.getLooper().quit();
                messageHandler = null;
            }

            if (aMap != null) {
                aMap.removeOnMapTouchListener(this);
            }

            if (routePolyline != null) {
                routePolyline.clearRoute();
                routePolyline = null;
            }

            if (null != carMarker) {
                carMarker.destroy();
                carMarker = null;
            }

            if (startMarker != null) {
                startMarker.remove();
                startMarker = null;
            }

            if (endMarker != null) {
                endMarker.remove();
                endMarker = null;
            }
            if (null != routePoints) {
                routePoints.clear();
            }
            if (null != passedPoints) {
                passedPoints.clear();
            }

            if (null != waypointOverlay) {
                waypointOverlay.destroy();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            nr.c(e, RouteOverlay.class.getSimpleName(), "destroy");
        }
    }

    /**
     * Toggles only the car overlay and the controller's show flag; the polyline and endpoint
     * markers are left as they are.
     */
    private void setRouteVisible(boolean visible) {
        BasePointOverlay driver = getCarOverlay();
        if (driver != null) {
            driver.setVisible(visible);
        }
        if (carMarker != null) {
            carMarker.setShowMarker(visible);
        }
    }

    /**
     * Shows the car again, re-reads both zoom flags from options and frames the camera at once on
     * the calling thread.
     */
    public final void changeToSctxMode() {
        setRouteVisible(true);
        if (options != null) {
            setAutoZoomToSpan(options.isAutoZoomToSpanEnable());
            setForceZoomToSpan(options.isForceZoomToSpanWhenRouteUpdate());
        }
        zoomToSpan();
    }

    /**
     * Hides the car and turns off both auto and forced zooming, so zoomToRegion stops reframing
     * unless a message arrives with a positive forceFit.
     */
    public final void changeToNaviMode() {
        setRouteVisible(false);
        setAutoZoomToSpan(false);
        setForceZoomToSpan(false);
    }

    /**
     * Call this before restoreMarkers. Without a prior save the snapshot fields are false and
     * restoreMarkers hides the markers and the car.
     */
    public final void saveAndHideMarkers() {
        if (startMarker != null) {
            startMarkerVisible = startMarker.isVisible();
            startMarker.setVisible(false);
        }
        if (endMarker != null) {
            endMarkerVisible = endMarker.isVisible();
            endMarker.setVisible(false);
        }
        if (routePolyline != null) {
            routePolyline.saveState();
        }
        if (carMarker != null) {
            carMarkerVisible = carMarker.getShowMarker();
            carMarker.setShowMarker(false);
        }
    }

    /**
     * Applies the snapshot from saveAndHideMarkers. The polyline is shown unconditionally, not
     * restored from a saved flag.
     */
    public final void restoreMarkers() {
        if (startMarker != null) {
            startMarker.setVisible(startMarkerVisible);
        }
        if (endMarker != null) {
            endMarker.setVisible(endMarkerVisible);
        }
        if (routePolyline != null) {
            routePolyline.showRoute();
        }
        if (carMarker != null) {
            carMarker.setShowMarker(carMarkerVisible);
        }
    }

    public final void setStartMarkerVisible(boolean visible) {
        if (startMarker != null) {
            startMarker.setVisible(visible);
        }
    }

    public final BasePointOverlay getCarOverlay() {
        if (carMarker != null) {
            return carMarker.getMarker();
        }
        return null;
    }

    public final void removeWalkRoute() {
        if (routePolyline != null) {
            routePolyline.removeWalkPolyline();
        }
    }

    public final void clearUserLocation() {
        if (userLocation != null) {
            userLocation.remove();
        }
    }

    public final void updateUserLocation(LatLng location) {
        if (userLocation != null) {
            userLocation.updatePosition(location);
        }
    }

    /**
     * Forwards the distance threshold to the car controller; it has no effect when options were
     * null and no controller exists.
     */
    private void setCarAnimationIgnoreDistance(int distanceMeter) {
        if (null != carMarker) {
            carMarker.setDistanceThreshold(distanceMeter);
        }
    }

    public final boolean isCameraLocked() {
        return mapLocked;
    }

    public final void enableCameraLock() {
        mapLocked = true;
    }

    public final boolean isDrawPassedTrace() {
        return drawPassedTrace;
    }

    /**
     * Replaces every waypoint marker: the old ones are cleared before the new list is added, with
     * forceShow passed through.
     */
    public final void updateWaypoints(List<ExtendedWayPoint> waypoints, boolean forceShow) {
        if (waypointOverlay != null) {
            waypointOverlay.clearMarkers();
            waypointOverlay.addWayPoints(waypoints, forceShow);
        }
    }

    public final void setWaypoints(List<ExtendedWayPoint> waypoints) {
        updateWaypoints(waypoints, false);
    }

    public final void clearWaypoints() {
        if (waypointOverlay != null) {
            waypointOverlay.clearMarkers();
        }
    }

    /**
     * Restarts the car state, empties the passed track and removes the route polyline together
     * with its history.
     */
    public final void resetRoute() {
        if (null != carMarker) {
            carMarker.reset();
        }
        if (passedPoints != null) {
            passedPoints.clear();
        }
        removeRouteLayers();
    }

    /**
     * Keeps the markers and route data; it only resets the polyline, pauses the car and removes
     * the walk path. A Throwable is logged instead of propagated.
     */
    public final void removeFromMap() {
        try {
            polylineDrawn = false;
            if (routePolyline != null) {
                routePolyline.reset();
            }
            if (null != carMarker) {
                carMarker.pause();
            }
            if (routePolyline != null) {
                routePolyline.removeWalkPolyline();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            nr.c(e, RouteOverlay.class.getSimpleName(), "removeFromMap");
        }
    }

    /**
     * clearHistory is false only from updateData's resume path, which keeps the passed trace while
     * dropping the current line.
     */
    private void removeRoutePolyline(boolean clearHistory) {
        try {
            polylineDrawn = false;
            if (routePolyline != null) {
                routePolyline.clearRoutes(clearHistory);
            }
        } catch (Throwable e) {
            nr.c(e, RouteOverlay.class.getSimpleName(), "removeRoutePolyline");
        }
    }

    public final void removeRouteLayers() {
        removeRoutePolyline(true);
    }

    /**
     * Runs on the worker thread through MSG_REFRESH. For example, with forceReload set and two
     * route paths, the polyline gets both as selectable routes and is redrawn only if the order
     * has a position; without forceReload it is always redrawn. When forced zooming is on, a
     * region zoom is queued at once with forceFit 1.
     */
    private void refreshPolyline() {
        OrderTrackInfo info = routeInfo;
        if (info == null) {
            return;
        }
        List<RoutePathInfo> pathInfos = info.getRoutePaths();
        boolean reset = forceReload && pathInfos != null && pathInfos.size() > 0;
        if (reset) {
            routePolyline.setSelectableRoutes(pathInfos);

            if (routeInfo.getPosition() != null) {
                schedulePolylineRedraw(true);
            }
        } else {
            schedulePolylineRedraw(true);
        }
        if (forceZoomToSpan) {
            sendDelayedMessage(MSG_ZOOM_TO_REGION, 0, 1);
        }
    }

    /**
     * Draws history under the lock only when polylineDrawn is set and there are route points. It
     * then queues MSG_DRAW_POLYLINE 120 ms later, whose handler calls back here with false, so a
     * redraw tick repeats every 120 ms while the handler lives.
     */
    private void schedulePolylineRedraw(boolean resetPolyline) {
        synchronized (this) {
            if (polylineDrawn && routePolyline != null && routePoints.size() > 0) {
                routePolyline.drawHistory(resetPolyline);
            }
        }
        sendDelayedMessage(MSG_DRAW_POLYLINE, 120, 0);
    }

    public final void setPolylineDrawn(boolean drawn) {
        polylineDrawn = drawn;
    }

    public final void setFocusPoint(LatLng location) {
        focusPoint = location;
    }

    public final void setForceZoomToSpan(boolean forceZoomToSpan) {
        this.forceZoomToSpan = forceZoomToSpan;
    }

    /**
     * Example: 1000 becomes 3000, while 5000 is kept as is.
     */
    public final void setRefreshInterval(int intervalMs) {
        refreshIntervalMs = intervalMs < 3000 ? 3000 : intervalMs;
    }

    /**
     * Other actions such as moves are ignored. On release, any pending region zoom is replaced by
     * one a full interval later, so the camera does not reframe right after the user pans.
     */
    @Override
    public final void onTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isTouching = true;
                break;
            case MotionEvent.ACTION_UP:
                if (autoZoomToSpan) {
                    sendDelayedMessage(MSG_ZOOM_TO_REGION, refreshIntervalMs, 0);
                }
                isTouching = false;
                break;
        }
    }

    public final void updateWalkRoute(List<LatLng> points) {
        if (null != routePolyline) {
            routePolyline.setWalkPath(points);
        }
    }

    public final void setAutoZoomToSpan(boolean autoZoomToSpan) {
        this.autoZoomToSpan = autoZoomToSpan;
    }
    
    /**
     * Stores the flag and passes it to the polyline's removeHistory so the drawn trace follows the
     * new setting.
     */
    public final void setDrawPassedTrace(boolean drawPassedTrace) {
        this.drawPassedTrace = drawPassedTrace;
        if (null != routePolyline) {
            routePolyline.removeHistory(drawPassedTrace);
        }
    }

    public final void selectRoute(String routeId) {
        if (routePolyline != null) {
            routePolyline.selectRoute(routeId);
        }
    }

    /**
     * The flag is read by refreshPolyline on the worker thread.
     */
    public final void setForceReload() {
        forceReload = true;
    }

    /**
     * Static entry point used by the worker handler for MSG_REFRESH.
     */
    public static void onRefreshMessage(RouteOverlay overlay) {
        overlay.refreshPolyline();
    }

    /**
     * Only stores the values, after logging them; they take effect on the next zoomToSpan.
     */
    public final void setMargin(int left, int right, int top, int bottom) {
        Logger.debug(
                isUploadMode,
                "SCTXRouteOverlay setMargin left:" + left + " right:" + right + " top:" + top + " bottom:" + bottom,
                LogBuilder.create(null, new LogRecord(false, "SCTXRouteOverlay", "setNavigationLineMargin")));
        marginLeft = left;
        marginRight = right;
        marginTop = top;
        marginBottom = bottom;
    }

    public static void onRedrawMessage(RouteOverlay overlay) {
        overlay.schedulePolylineRedraw(false);
    }

    /**
     * Silently drops the message when there is no handler. Removing pending messages of the same
     * id first collapses rapid calls into the latest one. position travels in arg1, which only the
     * region-zoom handler reads, as forceFit.
     */
    private void sendDelayedMessage(int messageId, long delayMillis, int position) {
        if (messageHandler == null) {
            return;
        }
        messageHandler.removeMessages(messageId);
        Message message = messageHandler.obtainMessage();
        message.what = messageId;
        message.arg1 = position;
        messageHandler.sendMessageDelayed(message, delayMillis);
    }

    public final Marker getStartMarker() {
        return startMarker;
    }

    public final Marker getEndMarker() {
        return endMarker;
    }

    /**
     * The style is one of the inputs RouteOptionFactory uses to decide what the bounds include, so
     * the camera is reframed straight away.
     */
    public final void setRouteOverlayStyle(int style) {
        overlayStyle = style;
        zoomToSpan();
    }

    /**
     * Only stores the status; zoomToRegion does nothing while it is zero or below, and
     * computeBounds passes it to RouteOptionFactory.
     */
    public final void updateOrderState(int routeStatus) {
        this.routeStatus = routeStatus;
    }

    /**
     * A null or empty list leaves the polyline's current segments in place.
     */
    public final void updateRouteSegments(List<RouteSegment> steps) {
        if (steps != null && steps.size() > 0) {
            if (routePolyline != null) {
                routePolyline.setRouteInfos(steps);
            }
        }
    }

    /**
     * Creates the end marker on the first call if construction skipped it, otherwise moves the
     * existing one; Throwables are swallowed after printing.
     */
    public final void setEndPosition(LatLng endPoint) {
        try {
            this.endPoint = endPoint;
            if(endMarker == null){
                addEndMarker();
            }
            Logger.debug(
                    isUploadMode,
                    "RouteOverlay setEndPoint " + (endPoint == null ? null : endPoint.toString()),
                    LogBuilder.create(null, new LogRecord(false, "SCTXRouteOverlay", "setEndPoint")));
            endMarker.setPosition(this.endPoint);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors setEndPosition for the start marker.
     */
    public final void setStartPosition(LatLng startLatLng) {
        try {
            startPoint = startLatLng;
            if(startMarker == null){
                addStartMarker();
            }
            Logger.debug(
                    isUploadMode,
                    "RouteOverlay setStartPoint "+ (startPoint == null ? null : startPoint.toString()),
                    LogBuilder.create(null, new LogRecord(false, "SCTXRouteOverlay", "setStartPoint")));
            startMarker.setPosition(startPoint);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves the car with false as the second argument, unlike the off-route path in updateData,
     * which passes true.
     */
    public final void setDriverPosition(LatLng position) {
        if (carMarker != null) {
            carMarker.moveTo(position, false);
        }
    }

    /**
     * 主要生成车与轨迹的匹配点等
     *
     * @param routeInfo  获取到的orderInfo
     * @param intervalMs 刷新等待的时间
     */
    public final synchronized void updateData(final OrderTrackInfo routeInfo, boolean refreshPolylineOverlay, int scene,
                                              boolean resumeOperation, boolean onlyUpdateInformation, int intervalMs,
                                              boolean needMoveWithoutMatch, LatLng routeTrack) {
        try {
            // An information-only update needs just the order info and the polyline; a full update
            // also needs a position and a car controller. Otherwise it returns with no state
            // changed.
            if (onlyUpdateInformation) {
                if (routeInfo == null || routePolyline == null) {
                    return;
                }
            } else {
                if (routeInfo == null || routeInfo.getPosition() == null
                        || routePolyline == null || carMarker == null) {
                    return;
                }
            }
            // State is committed only after validation. Clearing polylineDrawn stops the worker's
            // redraw tick from drawing history until setPolylineDrawn(true) is called.
            this.routeInfo = routeInfo;
            polylineDrawn = false;
            this.scene = scene;
            //绘制导航线
            List<RouteSegment> pathInfos = routeInfo.getSegments();
            if (pathInfos != null && pathInfos.size() > 0 && routePolyline != null) {
                routePolyline.setRouteInfos(pathInfos);
            }
            // A null path keeps the previous routePoints, while an empty one clears them.
            List<LatLng> routePathPointList = routeInfo.getPath();
            if (routePathPointList != null) {
                routePoints.clear();
                routePoints.addAll(routePathPointList);
            }

            int currentStatus = routeInfo.getStatus();
            routeStatus = currentStatus;
            orderType = routeInfo.getOrderType();

            if (carMarker != null) {
                // Clamps the animation duration to the 3000 to 10000 range: 2000 becomes 3000,
                // 15000 becomes 10000 and 6000 is kept.
                intervalMs = Math.max(3000, Math.min(intervalMs, 10000));
                carMarker.setDuration(intervalMs);
            }
            if (!onlyUpdateInformation) {
                // Skips route matching when there is a path and a position, the status is neither
                // 1 nor 3 and the scene is non-zero. Scene 1 redraws and fits the path only when a
                // refresh was asked for; other scenes clear the route and waypoints. The car is
                // moved straight to the position and no message is scheduled.
                if (routePathPointList != null && routeInfo.getPosition() != null &&
                        currentStatus != 1 &&
                        currentStatus != 3 &&
                        scene != 0) {
                    deviateCount = 0;
                    if (scene == 1) {
                        if (refreshPolylineOverlay) {
                            resetRoute();
                            routePolyline.drawAndFit(routePathPointList);
                        }
                    } else {
                        resetRoute();
                        clearWaypoints();
                    }
                    carMarker.moveTo(routeInfo.getPosition(), true);
                    return;
                }
                // With at least two points and a refresh request, the car animation is restarted
                // and the old route is cleared before the new one is drawn.
                if (routePathPointList != null && routePathPointList.size() > 1 && refreshPolylineOverlay) {
                    if (null != carMarker) {
                        carMarker.requestRestart();
                    }
                    resetRoute();
                }

                //已走过轨迹点
                List<LatLng> history = routeInfo.getTrackPoints();
                // Track points replace passedPoints wholesale; a null track keeps the previous
                // ones.
                if (history != null) {
                    if (null == passedPoints) {
                        passedPoints = new ArrayList<LatLng>();
                    }
                    passedPoints.clear();
                    passedPoints.addAll(history);
                }
            }
            // 刷新轨道
            if (routePolyline != null) {
                routePolyline.resume();
            }
            RouteSection matchResult = null;
            if (!onlyUpdateInformation) {
                // For a confirmed order with a priority other than -1, that priority is used as
                // the segment index, and the bearing runs from routePoints at that index to the
                // next point. For example, 4 gives a bearing from point 4 to point 5, so the index
                // must be below size minus one.
                int routePriority = this.routeInfo.getPriority();
                if (this.routeInfo.isConfirmed() && routePriority != -1) {
                    matchResult = new RouteSection(this.routeInfo.getPriority(), this.routeInfo.getPosition(), true);
                    if (!SCTXUtil.isListEmpty(routePoints)) {
                        LatLng pointA = routePoints.get(routePriority);
                        LatLng pointB = routePoints.get(routePriority + 1);
                        matchResult.setBearing(SCTXUtil.calculateBearing(pointA, pointB));
                    }
                } else if (routePathPointList != null && routePathPointList.size() > 1) {
                    matchResult = SCTXUtil.matchLocationOnRoute(routePathPointList, routeInfo, refreshPolylineOverlay, resumeOperation, routeTrack);
                    if (matchResult != null) {
                        matchResult.setBearing(this.routeInfo.getBearing());
                    }
                } else {
                    matchResult = SCTXUtil.matchLocationOnRoute(routePoints, routeInfo, refreshPolylineOverlay, resumeOperation, routeTrack);
                    needMoveWithoutMatch = true;
                }
                // A failed match ends the update here unless keepRouteWhenEmpty is set.
                if (matchResult == null && !keepRouteWhenEmpty) {
                    return;
                }

                // If the car has no marker yet and no new path arrived, the car is placed at the
                // matched position, or at the last driverPoint when the match is null, and the
                // update ends.
                if (carMarker.getMarker() == null && (routePathPointList == null || routePathPointList.size() == 0)) {
                    if (matchResult != null) {
                        driverPoint = matchResult.getPosition();
                    }
                    carMarker.moveTo(driverPoint, needMoveWithoutMatch);
                    return;
                }
            }


            //Update the existing car marker with fresh details.
            if (!onlyUpdateInformation) {
                if (matchResult != null) {
                    // An animated update is used only for a real match when the car is visible or
                    // a refresh was asked for. Otherwise, on resume, the current line is dropped
                    // while its history is kept, and the car jumps to the matched point.
                    if (matchResult.isMatched() && (carMarker.getVisible() || refreshPolylineOverlay)) {
                        carMarker.updateFromLocation(matchResult, refreshPolylineOverlay, currentStatus, needMoveWithoutMatch);
                    } else {
                        if (resumeOperation) {
                            //清空原始的线
                            removeRoutePolyline(false);
                            needMoveWithoutMatch = true;
                        }
                        carMarker.moveTo(matchResult.getPosition(), needMoveWithoutMatch);
                    }
                } else if (keepRouteWhenEmpty) {
                    //更新位置不用考虑点是否在线上
                    carMarker.moveTo(routeInfo.getPosition(), true);
                }
            }
            // On refresh, the pending redraw tick is cancelled and refreshPolyline runs at once on
            // the worker, which restarts the tick. firstUpdate is cleared only on the else branch,
            // so a first update that requests a refresh leaves it set.
            if (refreshPolylineOverlay && messageHandler != null) {
                messageHandler.removeMessages(MSG_DRAW_POLYLINE);
                sendDelayedMessage(MSG_REFRESH, 0, 0);
            } else if (firstUpdate) { // 第一次全览轨道
                sendDelayedMessage(MSG_ZOOM_TO_REGION, 0, 0);
                firstUpdate = false;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            nr.c(e, getClass().getSimpleName(), "updateData");
        }
    }

    /**
     * Read by updateData after matching to decide whether a null match ends the update.
     */
    public final void setKeepRouteWhenEmpty(boolean keepRouteWhenEmpty) {
        this.keepRouteWhenEmpty = keepRouteWhenEmpty;
    }

    public final CarMarkerController getCarMarker() {
        return carMarker;
    }

    /**
     * Returns the live list itself, which updateData clears and refills.
     */
    public final CopyOnWriteArrayList<LatLng> getRoutePoints() {
        return routePoints;
    }

    public final List<LatLng> getPassedPoints() {
        return passedPoints;
    }

    /**
     * Asks the polyline to recompute its margins when both the map and the polyline exist.
     */
    public final void resetPolylineState() {
        if (null != aMap && null != routePolyline) {
            routePolyline.updateMargins();
        }
    }

    /**
     * A full update, not information-only, with the interval chosen from options.
     */
    public final synchronized void drawRoute(OrderTrackInfo orderInfo, boolean refreshPolylineOverlay, int scene, boolean resumeOperation) {
        updateData(orderInfo, refreshPolylineOverlay, scene, resumeOperation, false);
    }

    /**
     * Uses the upload interval in upload mode and the refresh interval otherwise, 10000 when there
     * are no options, and always allows movement without a match.
     */
    public final synchronized void updateData(final OrderTrackInfo routeInfo, boolean refreshPolylineOverlay, int scene, boolean resumeOperation, boolean onlyUpdateInformation) {
        int intervalMs = 10000;
        if (options != null) {
            if (isUploadMode) {
                intervalMs = options.getIntervalUploadDriverPosition();
            } else {
                intervalMs = options.getIntervalRefreshDriverPosition();
            }
        }
        updateData(routeInfo, refreshPolylineOverlay, scene, resumeOperation, onlyUpdateInformation, intervalMs, true);
    }
    /**
     * Overload that passes a null route track to the full updateData.
     */
    public final synchronized void updateData(final OrderTrackInfo routeInfo, boolean refreshPolylineOverlay, int scene, boolean resumeOperation, boolean onlyUpdateInformation, int intervalMs, boolean needMoveWithoutMatch) {
        updateData(routeInfo, refreshPolylineOverlay, scene, resumeOperation, onlyUpdateInformation, intervalMs, needMoveWithoutMatch, null);
    }

    /**
     * Builds bounds, asks the map for a zoom and centre that fit them inside the margins, caps the
     * zoom and animates with bearing and tilt reset to 0. zooming stays true until the animation
     * finishes or is cancelled, and every path that starts no animation clears it.
     */
    public final void zoomToSpan() {
        if (aMap == null) {
            zooming = false;
            return;
        }

        try {
            LatLngBounds bounds = computeBounds();
            if(Logger.verbose){
                Logger.debug(isUploadMode,
                        "SCTXRouteOverlay zoomToSpan left:"+marginLeft+" right:"+marginRight+" top:"+marginTop+" bottom:"+marginBottom,
                        LogBuilder.create(null, new LogRecord(false, "SCTXRouteOverlay", "zoomToSpan")));
            }
            if (bounds == null) {
                zooming = false;
                return;
            }
            Pair<Float, LatLng> pair = aMap.calculateZoomToSpanLevel(
                    marginLeft, marginRight, marginTop, marginBottom,
                    bounds.southwest, bounds.northeast);

            if (pair != null) {
                // Example: a fitted zoom of 18.3 with the default cap of 17 animates to 17, while
                // a fitted 15 is kept.
                float maxZoomLevel = options != null ? options.getMaxZoomLevelForAutoZoomToSpan() : 17;
                float newZoomLevel = Math.min(pair.first, maxZoomLevel);
                if (zooming) {
                    sendDelayedMessage(MSG_CAMERA_UPDATE, 50, 0);
                }
                zooming = true;
                aMap.animateCamera(CameraUpdateFactory.newCameraPosition(CameraPosition.
                        builder().target(pair.second).zoom(newZoomLevel).bearing(0).tilt(0).build()), new AMap.CancelableCallback() {
                    @Override
                    public void onFinish() {
                        zooming = false;
                    }

                    @Override
                    public void onCancel() {
                        zooming = false;
                    }
                });
            }

        } catch (Throwable e) {
            zooming = false;
            nr.c(e, RouteOverlay.class.getSimpleName(), "zoomSCTXSpan");
        }
    }

    /**
     * RouteOptionFactory picks which parts to include from mode, status, style, scene and order
     * type; a null option yields null bounds, and zoomToSpan then does nothing. Example for the
     * route ahead: a passed count of 3 includes routePoints from index 4 on.
     */
    private LatLngBounds computeBounds() {
        RouteOption routeOption = RouteOptionFactory.
                createOption(isUploadMode, routeStatus, overlayStyle, scene, orderType);
        if (routeOption != null) {
            LatLngBounds.Builder boundsBuilder = LatLngBounds.builder();
            if (routeOption.includeStart) {
                boundsBuilder.include(startMarker == null ? null :startMarker.getPosition());
            }
            if (routeOption.includeEnd) {
                boundsBuilder.include(endMarker == null ? null : endMarker.getPosition());
            }
            if (routeOption.includeCar && carMarker != null) {
                boundsBuilder.include(carMarker.getPosition());
            }

            if (routeOption.includeRouteAhead) {
                synchronized (this) {
                    if (routePoints != null && routePoints.size() > 0) {
                        int start = 0;
                        if (null != carMarker) {
                            start = carMarker.getPassedCount() +1; //从车当前点的下一个轨迹点开始
                        }
                        for (int i = start; i < routePoints.size(); i++) {
                            boundsBuilder.include(routePoints.get(i));
                        }
                    }
                }
            }
            if (routeOption.includeFocusPoint && focusPoint != null) {
                boundsBuilder.include(focusPoint);
            }
            return boundsBuilder.build();
        }
        return null;
    }

    /**
     * Clears the zooming flag and always returns false.
     */
    public static boolean clearZoomingFlag(RouteOverlay overlay) {
        overlay.zooming = false;
        return false;
    }

    /**
     * Static entry point for MSG_ZOOM_TO_REGION; forceFit comes from the message's arg1.
     */
    public static void onZoomToRegionMessage(RouteOverlay overlay, int forceFit) {
        overlay.zoomToRegion(forceFit);
    }

    /**
     * Does nothing while a finger is down, while routeStatus is zero or below, or when auto zoom
     * is off and forceFit is 0. For example, forceFit 1 from refreshPolyline reframes even with
     * auto zoom off. When the polyline has routes it updates the polyline's margins; otherwise it
     * frames with zoomToSpan if a car controller exists. It always re-queues itself after
     * refreshIntervalMs, so it repeats until the handler is gone.
     */
    private void zoomToRegion(int forceFit) {
        if (!isTouching && routeStatus > 0 && (autoZoomToSpan || forceFit > 0)) {
            if(routePolyline !=null && routePolyline.hasRoutes()){
                routePolyline.updateMargins();
            }else if (carMarker != null){
                zoomToSpan();
            }
        }
        sendDelayedMessage(MSG_ZOOM_TO_REGION, refreshIntervalMs, 0);
    }

}
