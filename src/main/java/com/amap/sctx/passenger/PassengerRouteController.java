/*
 * Tracks a ride from the passenger's side: it polls or receives the driver's route and position,
 * draws them on a route overlay, and handles changes to the pickup point, destination, waypoints
 * and chosen route. Work runs on two HandlerThreads. ActionHandler runs outgoing steps such as
 * polls, uploads and route requests, each keyed by a message code. ResultHandler is given to
 * PassengerNetManager through setHandler, and the network results that arrive on it go to
 * processRouteResult and the other result handlers. setOrderProperty must come first, because
 * polls and uploads skip an empty orderId; setOrderState then starts the flow for each state.
 * Shared state such as routeInfo, failCount and the update times is touched from both threads and
 * from the caller, and destroy stops both loopers and drops every callback.
 */
package com.amap.sctx.passenger;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.amap.api.col._3nslsc.nr;
import com.amap.api.col._3nslsc.pf;
import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapException;
import com.amap.api.maps.model.BasePointOverlay;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Poi;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.DriveStep;
import com.amap.api.services.route.TMC;
import com.amap.api.services.route.WalkRouteResult;
import com.amap.api.services.route.WalkStep;
import com.amap.sctx.CarInfo;
import com.amap.sctx.NaviPathInfo;
import com.amap.sctx.OrderProperty;
import com.amap.sctx.PassengerRouteManager;
import com.amap.sctx.PassengerSelectRouteManager;
import com.amap.sctx.RouteOverlayOptions;
import com.amap.sctx.SCTXConfig;
import com.amap.sctx.UserInfo;
import com.amap.sctx.log.Logger;
import com.amap.sctx.log.LogBuilder;
import com.amap.sctx.log.LogContext;
import com.amap.sctx.ui.SCTXInfoWindow;
import com.amap.sctx.utils.ConfigStore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * The inner Handler, HandlerThread and adapter classes are non-static, so they read and write this
 * controller's fields directly.
 */
public final class PassengerRouteController {

    /**
     * 快速刷新间隔，毫秒
     */
    private static int fastRefreshInterval = 3000;
    /**
     * 默认刷新间隔，毫秒
     */
    private static int defaultRefreshInterval = 10000;
    /**
     * 途经点、上车点、目的地变更的超时时间，毫秒
     */
    private static int wayPointChangeTimeout = 120000;

    /**
     * Holds the application context when the constructor receives a non-null one. The location
     * client, config store, statistics, logger and info window all use it, and destroy sets it to
     * null.
     */
    private Context context;

    /**
     * setMap compares a new map with this reference and rebuilds routeOverlay only when a
     * different instance arrives.
     */
    private AMap map;

    /**
     * 地图参数设置
     */
    private RouteOverlayOptions mRouteOptions;

    /**
     * Holds the last main-order end point passed to RelayOrderInfoCallback. processRouteResult
     * compares each new value with it, so the callback fires when a valid point first appears,
     * when it changes, or when it goes away (the callback then gets null).
     */
    private LatLng mainOrderEndPoint = null;

    /**
     * 订单ID
     */
    private String orderId = "";

    /**
     * 上车点ID
     */
    private String startPoiId = "";

    /**
     * 下车点ID
     */
    private String endPoiId = "";

    /**
     * 上车点
     */
    private LatLng startPoint;

    /**
     * 目的地
     */
    private LatLng endPoint;

    /**
     * 订单状态
     */
    private int orderState;

    /**
     * Sends every network request. Its answers come back as messages on resultHandler, which the
     * constructor registers before starting the route manager.
     */
    private com.amap.sctx.passenger.net.PassengerNetManager netManager;

    /**
     * 获取轨迹失败的最大重试次数，超过后进入降级模式
     */
    private int maxRetryCount = 10;
    /**
     * 司机位置不变的超时时间，毫秒
     */
    private long driverPositionTimeout = 120000L;
    /**
     * 降级模式下的算路间隔，毫秒，默认1分钟
     */
    private long downgradeDelay = 60000L;
    /**
     * 乘客端的定时器刷新间隔
     */
    private volatile int refreshInterval = defaultRefreshInterval;
    /**
     * 连续没有获取到路线的次数
     */
    private int failCount = 0;
    /**
     * 订单类型
     */
    private int orderType = 0;
    /**
     * 车辆信息
     */
    private CarInfo carInfo = null;

    /**
     * Holds the main route state that drawing, callbacks and the info window all read: path,
     * driver position, bearing, traffic segments, remaining distance and time, status and start
     * time. destroy sets it to null.
     */
    private com.amap.sctx.core.routeinfo.OrderTrackInfo routeInfo;

    /**
     * 拼车子订单的乘客信息
     */
    private UserInfo userInfo;

    /**
     * Draws the route, car, markers, waypoints and walk line on map. It stays null while map is
     * null, so every use is guarded.
     */
    private com.amap.sctx.overlay.RouteOverlay routeOverlay = null;

    /**
     * Created by InfoWindowAdapter on the first getInfoWindow call and reused after that.
     */
    private SCTXInfoWindow infoWindow;

    /**
     * Gives the driver position when polling cannot. It is used in state 5, after an error-2001
     * result without track data, and when the polled position stays unchanged past
     * driverPositionTimeout.
     */
    private PassengerRouteManager.DriverPositionCallback driverPositionCallback;

    /**
     * Start and reset value for the three update-time strings below. getRouteTrack also puts it in
     * place of a blank value, so Long.parseLong always receives digits.
     */
    private final String initialTime = "19700101000000";
    /**
     * Time of the last accepted main route, taken from viaPointsTime. getRouteTrack compares it
     * with naviPathUpdateTime to pick the query time, and updateOverlayWhenRouteReturn compares it
     * with the result's resultDetail to decide whether a route is new.
     */
    private String routeUpdateTime = initialTime;
    /**
     * Time of the last parsed traffic status. Each track query sends it, and the timestamps reset
     * to initialTime on state changes and on a pooled-order state mismatch.
     */
    private String mTrackUpdateTime = initialTime;
    /**
     * Time of the last navi-path update. It is taken from results that carry naviPaths or a new
     * main route, and getRouteTrack sends it separately as well as using it to pick the query
     * time.
     */
    private String naviPathUpdateTime = initialTime;
    /**
     * The raw uploadTime string of the last result that carried one.
     */
    private String lastPositionTime;
    /**
     * Upload time of the last driver fix in milliseconds, parsed from uploadTime, and 0 until the
     * first one. checkDriverPositionUpdate also sets it to the current time when it is below 1000,
     * which starts the still-driver timer.
     */
    private long lastDriverTime;
    /**
     * Milliseconds between the last two driver uploads, passed to routeOverlay.updateData. For
     * example, uploads at 1000 and 4000 give 3000. It stays 10000 until two uploads have been
     * seen.
     */
    private int driverPositionDelta = 10000;

    /**
     * Waypoints shown on the overlay. Server waypoint groups replace the list, or, on a pooled
     * order, it is rebuilt from the other riders' pickup and drop-off indexes.
     */
    private List<com.amap.sctx.core.waypoint.ExtendedWayPoint> wayPoints = new ArrayList<>();

    /**
     * A reused list for the walk line from the passenger to the pickup point, cleared and refilled
     * on each draw.
     */
    private List<LatLng> walkRouteLine;

    /**
     * The waypoints last passed to setWayPoints. uploadWayPoints compares them with orderPoints to
     * decide whether anything must be sent.
     */
    private List<LatLng> requestedWayPoints = new ArrayList<>();

    private int defaultDistance = 200;

    /**
     * While true and the order state is 2 or lower, the walking route from the passenger to the
     * pickup point is requested and drawn.
     */
    private boolean mWalkRouteMode = false;

    /**
     * Set when polling switches to fastRefreshInterval after a state change or an upload.
     * processRouteResult clears it on the first new route and puts back the normal interval.
     */
    private boolean fastRefreshPending = false;

    /**
     * 订单状态事件线程
     */
    private ActionThread actionThread;
    /**
     * 订单状态事件队列
     */
    private ActionHandler actionHandler;
    /**
     * 结果处理事件线程
     */
    private ResultThread resultThread;
    /**
     * 结果处理事件队列
     */
    private ResultHandler resultHandler;

    private com.amap.sctx.core.orderinfo.OrderPoints orderPoints;

    /**
     * Each of these three holds the time in milliseconds when a waypoint, destination or pickup
     * change was uploaded, or -1 when none is pending. checkWayPointsUpdate reports success when
     * the server shows the change, or failure once wayPointChangeTimeout has passed.
     */
    private long wayPointsChangeStart = -1L;
    private long endChangeStart = -1L;
    private long startChangeStart = -1L;

    /**
     * 定位客户端，用于获取乘客端位置信息
     */
    private com.amap.sctx.location.LocationManager locationClient;

    /**
     * When positive, getTripStartTime returns this value in place of the stored or routeInfo start
     * time. It is set through setCustomRefreshInterval.
     */
    private long customRefreshInterval;

    /**
     * Set once a result carries a new main route or navi paths. When it is true and a path exists,
     * onPushDriverPosition pushes the next poll back to 30 s; resetRouteAndRefresh clears it.
     */
    private boolean routeRequestSucceeded = false;

    /**
     * Set by markRefreshPending. flushPendingRefresh turns it into one immediate poll, but only
     * once the order state is above 0.
     */
    private boolean refreshPending = false;

    /**
     * True when the select map is the same instance as the main map. Starting selection then hides
     * the main overlay's markers, and stopping it restores them.
     */
    private boolean sameSelectMap = false;

    /**
     * The route-selection overlay on selectMap. rebuildSelectOverlay creates it and
     * stopPassengerSelectRoute destroys it.
     */
    private com.amap.sctx.overlay.RouteOverlay mRouteSelectOverlay;

    private AMap selectMap;

    /**
     * Route data for the select overlay: candidate paths before the trip, and a copy of the main
     * route and navi paths during it (state 3).
     */
    private com.amap.sctx.core.routeinfo.OrderTrackInfo selectRouteInfo;

    /**
     * Route id given to the single path that updateSelectRoute builds when the track has a main
     * route but no navi paths. It is also the reset value of currentRouteId and focusRouteId.
     */
    private final String defaultRouteId = "select_route_only_one_000001";
    /**
     * Label for that built path when routeInfo has no remark.
     */
    private final String currentRouteLabel = "当前路线";
    /**
     * Id of the first navi path after the last select update. selectRoute compares the chosen id
     * with it during the trip.
     */
    private String currentRouteId = defaultRouteId;
    /**
     * The route the user last focused. updateSelectRoute applies it to the select overlay again on
     * each update, unless it is the default id.
     */
    private String focusRouteId = defaultRouteId;

    /**
     * Time of the last select refresh. refreshSelectRoute rejects calls within 6 s of it, and
     * startPassengerSelectRoute sets it to 0 so its own refresh is not rejected.
     */
    private long lastSelectRefreshTime;

    /**
     * 1 while selecting, -1 after stopping, and 0 before the first start. Only the value 1 is
     * tested.
     */
    private int selectState = 0;

    /**
     * Receives candidate routes, focus changes and the errors that notifyError marks as
     * select-related.
     */
    private PassengerSelectRouteManager.PassengerRouteSelectCallback mRouteSelectCallback = null;

    /**
     * The last valid passenger fix, attached to every error statistic.
     */
    private LatLng statisticPosition = null;

    /**
     * 乘客当前位置
     */
    private LatLng passengerPosition;

    /**
     * The last uploaded location. The next upload waits until a fix's time is at least
     * fastRefreshInterval ms later.
     */
    private AMapLocation mLastLocation;

    /**
     * Receives driver position changes, route status, and the errors that are not select-related.
     */
    private PassengerRouteManager.PassengerRouteCallback routeCallback;

    /**
     * Receives main-order end-point changes from processRouteResult.
     */
    private PassengerRouteManager.RelayOrderInfoCallback mRelayOrderCallback;

    /**
     * 定位监听
     */
    private com.amap.sctx.location.LocationManager.LocationCallback locationListener = new com.amap.sctx.location.LocationManager.LocationCallback() {

        // Wall-clock time of this listener's last walk-route request, so it asks at most once
        // every 60 s.
        public long lastRefreshTime;

        // Ignores fixes with an error code or a zero coordinate. A valid fix updates the passenger
        // position and the overlay focus, may queue an upload, and in walk mode may queue a new
        // walk route.
        @Override
        public final void onLocationReceived(AMapLocation location) {
            if(location != null && location.getErrorCode() == 0 && location.getLatitude() != 0.0
                    && location.getLongitude() != 0.0) {
                passengerPosition = new LatLng(location.getLatitude(), location.getLongitude());
                if(routeOverlay != null) {
                    routeOverlay.setFocusPoint(passengerPosition);
                }
                if(location.getErrorCode() == 0) {
                    statisticPosition = new LatLng(location.getLatitude(), location.getLongitude());
                }

                // An upload needs the option switch on, order state 1 or 2, and an accuracy of at
                // most 200 m. Example: a fix with 250 m accuracy is not uploaded.
                boolean enableUploadLocation = (mRouteOptions != null ? mRouteOptions.isUserLocationUploadEnable() : false)
                        && (orderState == 1 || orderState == 2) && location.getAccuracy() <= 200.0F;

                // 判断是否打开上传乘客位置开关
                if(enableUploadLocation
                        && (mLastLocation == null || location.getTime() - mLastLocation.getTime() >= fastRefreshInterval)) {
                    // sendDelayedMessage drops any queued upload first, so the newest fix replaces
                    // an older one that has not been sent yet.
                    sendDelayedMessage(1006, 0L, location);
                    mLastLocation = location;
                }

                // In state 0 only the position, focus and upload steps above run.
                if(orderState == 0) {
                    return;
                }

                // Re-plans the walk route at most every 60 s while the state is 2 or lower. The
                // 100 ms delay lets close calls collapse into one request.
                if(mWalkRouteMode && startPoint != null && orderState <= 2 && startPoint != null
                        && System.currentTimeMillis() - lastRefreshTime > 60000L) {
                    // 重新规划步行路线
                    postDelayedAction(1005, 100L);
                    lastRefreshTime = System.currentTimeMillis();
                }
            }
        }
    };

    /**
     * Set when a locally planned driving route is drawn in degraded mode. clearLocalRouteLine
     * checks it so that route is removed only when one was drawn.
     */
    public boolean localRouteDrawn = false;

    /**
     * With lastDriverDirection, holds the last position the server sent. checkDriverPositionUpdate
     * treats a result with the same position and direction as a driver who has not moved.
     */
    private LatLng lastDriverPosition = null;

    private float lastDriverDirection = 0.0F;

    /**
     * The position last given to routeInfo, either from a result or from the fallback callback. It
     * is also the origin of driving requests in degraded mode.
     */
    private LatLng mCurrentDriverPosition = null;

    /**
     * Set once a result carries a main route of two or more points. After that, failures are no
     * longer counted and checkNeedRouteDownMode returns false. The entry steps for states 1 and 3
     * clear it.
     */
    private boolean mHasTrafficPolyline = false;

    /**
     * True while degraded mode is on. During it, scheduleRouteDownRequest requests a local driving
     * route every downgradeDelay.
     */
    private boolean routeDownMode = false;

    /**
     * Guards the push after a pre-trip route upload, so the driver is notified once per selection.
     * selectRoute clears it before each pre-trip upload.
     */
    public boolean routePushedToDriver = false;

    /**
     * Clone of mRouteOptions with the select margins, used by the select overlay.
     * rebuildSelectOverlay recycles and clones it again each time.
     */
    private RouteOverlayOptions selectRouteOptions = null;

    /**
     * Margins for the select options and overlay, 100 each until setOverlayMargin changes them.
     */
    private int marginLeft = 100;
    private int marginRight = 100;
    private int marginTop = 100;
    private int marginBottom = 100;

    /**
     * Passed to the select overlay so that the user's focused route is recorded and reported.
     */
    private RouteFocusListener routeFocusListener;

    /**
     * Both threads are started before the network manager is created, so resultHandler exists when
     * it is passed to setHandler. Null options are replaced by defaults. A null map leaves
     * routeOverlay null until setMap supplies one.
     */
    public PassengerRouteController(Context context, AMap map, RouteOverlayOptions options) {
        if(context != null) {
            this.context = context.getApplicationContext();
        }

        pf.a(true, 0);
        this.map = map;
        if(options == null) {
            this.mRouteOptions = new RouteOverlayOptions();
        } else {
            this.mRouteOptions = options;
        }

        // An info window adapter from the options wins; otherwise the inner adapter shows the
        // remaining distance and minutes.
        if(this.map != null) {
            if(this.mRouteOptions.getInfoWindowAdapter() != null) {
                this.map.setInfoWindowAdapter(this.mRouteOptions.getInfoWindowAdapter());
            } else {
                this.map.setInfoWindowAdapter(new InfoWindowAdapter());
            }

            // startPoint and endPoint are still null at this point. initOrderProperty sets them on
            // the overlay once setOrderProperty runs.
            this.routeOverlay = new com.amap.sctx.overlay.RouteOverlay(this.context, this.map, this.mRouteOptions, startPoint, endPoint, null, false, false, true);
        }

        // A positive interval from the options overrides the 10 s default.
        if(this.mRouteOptions.getIntervalRefreshDriverPosition() > 0) {
            refreshInterval = this.mRouteOptions.getIntervalRefreshDriverPosition();
        }

        this.initThreads();
        this.routeFocusListener = new RouteFocusListener();
        this.netManager = new com.amap.sctx.passenger.net.PassengerNetManager(this.context);
        this.netManager.setHandler(this.resultHandler);
        this.netManager.startRouteManager(this.context);
        if(this.routeInfo == null) {
            this.routeInfo = new com.amap.sctx.core.routeinfo.OrderTrackInfo();
        }
        if(this.selectRouteInfo == null) {
            this.selectRouteInfo = new com.amap.sctx.core.routeinfo.OrderTrackInfo();
        }
        this.orderPoints = new com.amap.sctx.core.orderinfo.OrderPoints();
    }

    /**
     * Removes queued poll messages so no further track query starts. destroy calls it before the
     * threads stop.
     */
    private void cancelRouteTrackTimer() {
        //取消路径规划定时器
        try {
            if(actionHandler != null) {
                actionHandler.removeMessages(1001);
            }
        } catch (Throwable e) {
            nr.c(e, PassengerRouteController.class.getSimpleName(), "cancelLoadRouteTrackTimer");
        }
    }

    /**
     * Fallback walk line: one straight segment from the passenger to the pickup point. It is drawn
     * only when both points and the overlay exist.
     */
    private void drawStraightWalkLine() {
        if(passengerPosition != null && startPoint != null && routeOverlay != null) {
            if(walkRouteLine == null) {
                walkRouteLine = new ArrayList<>();
            }

            walkRouteLine.clear();
            walkRouteLine.add(passengerPosition);
            walkRouteLine.add(startPoint);
            routeOverlay.updateWalkRoute(walkRouteLine);
        }
    }

    /**
     * Runs each time degraded mode ends, but acts only if a local route was drawn. It reports 1003
     * and removes that route's layers and overlay.
     */
    private void clearLocalRouteLine() {
        if(localRouteDrawn) {
            Logger.info(false, "结束降级，清除本地降级规划路线。",
                    this.buildLogInfo(false, "clearLocalRouteLine", null));
            this.notifyErrorCode(1003, false);
            localRouteDrawn = false;
            if(routeOverlay != null) {
                routeOverlay.removeRouteLayers();
                routeOverlay.removeFromMap();
            }
        }
    }

    /**
     * Called for each result once the retry limit is reached. The first call makes the overlay
     * keep its route when data is empty, reports 1002 and starts the 1010 loop. Later calls only
     * redraw the driver at mCurrentDriverPosition on the kept route.
     */
    private void startRouteDownMode() {
        if(routeDownMode) {
            if(routeOverlay != null) {
                routeInfo.setPosition(mCurrentDriverPosition);
                routeOverlay.drawRoute(routeInfo, false, 2, false);
            }
            return;
        }

        if(routeOverlay != null) {
            routeOverlay.setKeepRouteWhenEmpty(true);
        }

        if(actionHandler != null) {
            Logger.warn(false, "连续" + this.maxRetryCount + "次没有获取到路线数据，进入路线降级模式！",
                    this.buildLogInfo(false, "startRouteDownMode", null));
            this.notifyErrorCode(1002, false);
            actionHandler.sendEmptyMessage(1010);
            routeDownMode = true;
        }
    }

    /**
     * Turns degraded mode off: it stops the 1010 loop, resets failCount to 0 and removes any local
     * route. Called when the mode is already off, it still clears the keep-route flag and the
     * count.
     */
    private void exitRouteDownMode() {
        if(routeOverlay != null) {
            routeOverlay.setKeepRouteWhenEmpty(false);
        }

        if(actionHandler != null) {
            actionHandler.removeMessages(1010);
        }

        failCount = 0;
        routeDownMode = false;
        clearLocalRouteLine();
    }

    /**
     * Runs on the action thread every downgradeDelay while degraded. It requests a local driving
     * route from the driver to the pickup point in state 1, or to the destination in state 3, then
     * schedules itself again. In other states it only reschedules.
     */
    private void scheduleRouteDownRequest() {
        // 降级模式下本地规划驾车路线
        if(orderState == 1) {
            netManager.requestRoute(mCurrentDriverPosition, startPoint, true);
        }

        if(orderState == 3) {
            netManager.requestRoute(mCurrentDriverPosition, endPoint, true);
        }

        if(actionHandler != null) {
            actionHandler.sendEmptyMessageDelayed(1010, downgradeDelay);
        }
    }

    /**
     * Priority order: custom value if > 0, then the value stored per orderId in the
     * "amap_sctx_config" preferences, then routeInfo's own value. storeOrderStatusTime writes
     * the stored timestamp.
     */
    private long getTripStartTime() {
        long customTime = this.customRefreshInterval;
        if(customTime > 0L) {
            return customTime;
        }
        // routeInfo's own start time is passed as the default. The stored value is turned into a
        // long through its string form, and a value of 0 or less falls through to routeInfo.
        long storedValue = Long.parseLong(String.valueOf(ConfigStore.get(context, "amap_sctx_config", orderId, Long.valueOf(routeInfo.getStartTime()))));
        if(storedValue > 0L) {
            return storedValue;
        }
        return routeInfo.getStartTime();
    }

    /**
     * Poll step for message 1001. In state 5 with a callback position, it draws only that position
     * and reschedules. Otherwise it sends a track query and reschedules only while the state is
     * below 4, so state 4 stops polling. State 5 without a callback position sends one query and
     * schedules no further poll.
     */
    private void refreshRouteInfo() {
        try {
            if(orderState == 5) {
                LatLng driverPosition = this.getDriverPositionFromCallback();
                if(driverPosition != null) {
                    Logger.warn(false, "乘客端处于离线状态， 通过回调获取司机位置！ " + driverPosition.toString(),
                            this.buildLogInfo(false, "refreshRouteInfo", null));
                    // Points are cleared before the position is set, so drawRoutes gets only the
                    // callback position.
                    routeInfo.clearPoints();
                    routeInfo.setPosition(driverPosition);
                    if(routeOverlay != null) {
                        drawRoutes(routeInfo, false, false, null);
                    }

                    this.postDelayedAction(1001, refreshInterval);
                    return;
                }
            }

            //发送刷新路径请求
            this.getRouteTrack();
            if(orderState < 4) {
                this.postDelayedAction(1001, refreshInterval);
            }
        } catch (Throwable e) {
            Logger.error(false, "refreshRouteInfo 发生异常！", this.buildLogInfo(false, "refreshRouteInfo", null), e);
        }
    }

    /**
     * Upload step for message 1003. It compares the requested waypoints and orderPoints' origin
     * and destination with the current values and uploads only the parts that changed. It records
     * when each change started, then switches to the 3 s interval and polls at once so the
     * server's answer is read soon.
     */
    private synchronized void uploadWayPoints() {
        try {
            if(netManager != null && !TextUtils.isEmpty(orderId)) {
                if(orderPoints == null) {
                    return;
                }

                com.amap.sctx.request.waypoints.upload.WaypointsData waypointsData = new com.amap.sctx.request.waypoints.upload.WaypointsData();
                List<LatLng> waypoints = orderPoints.getWaypoints();
                List<LatLng> newWayPoints = requestedWayPoints;
                boolean wayPointsChanged;

                //判断途经点是否与新设置的途经点相同
                if(newWayPoints == null) {
                    // A null request removes existing waypoints; if none exist, nothing has
                    // changed.
                    if(waypoints.size() <= 0) {
                        wayPointsChanged = false;
                    } else {
                        waypoints.clear();
                        wayPointsChanged = true;
                    }
                } else if(com.amap.sctx.utils.SCTXUtil.pathsEqual(waypoints, newWayPoints)) {
                    wayPointsChanged = false;
                } else {
                    orderPoints.setWaypoints(requestedWayPoints);
                    wayPointsChanged = true;
                }

                if(wayPointsChanged) {
                    this.notifyErrorCode(1004, false);
                    // Waypoints are sent only when they changed. Start and end go in startEnd only
                    // when either moved.
                    waypointsData.viaPoints = orderPoints.getWaypoints();
                    //记录途经点变更的起始时间
                    wayPointsChangeStart = System.currentTimeMillis();
                }

                //判断起点是否发生改变
                LatLng start = orderPoints.getOrigin();
                boolean pointsChanged;
                // An unset origin means the pickup point did not move. startPoint is still sent as
                // the start if the destination changed.
                if(start == null) {
                    start = this.startPoint;
                    pointsChanged = false;
                } else if(!start.equals(this.startPoint)) {
                    //记录上车点变更的起始时间
                    startChangeStart = System.currentTimeMillis();
                    this.notifyErrorCode(1011, false);
                    pointsChanged = true;
                } else {
                    pointsChanged = false;
                }

                //判断终点是否发生改变
                LatLng end = orderPoints.getDestination();
                // Same rule for the destination: a null value falls back to endPoint, and a
                // different one marks a change.
                if(end == null) {
                    end = this.endPoint;
                } else if(!end.equals(this.endPoint)) {
                    //记录目的地变更的起始时间
                    endChangeStart = System.currentTimeMillis();
                    this.notifyErrorCode(1005, false);
                    pointsChanged = true;
                }

                // startEnd always carries both points, even when only one of them moved.
                if(pointsChanged) {
                    List<LatLng> startEnd = new ArrayList<>();
                    startEnd.add(start);
                    startEnd.add(end);
                    waypointsData.startEnd = startEnd;
                }

                // When nothing changed, no request is sent and the polling interval stays as it
                // is.
                if(!wayPointsChanged && !pointsChanged) {
                    Logger.warn(false, "起终点和途径点均未改变，不执行上传！",
                            this.buildLogInfo(false, "uploadWayPoints", null));
                    return;
                }

                waypointsData.orderId = orderId;
                waypointsData.type = 0;

                com.amap.sctx.request.waypoints.upload.WaypointsHolder uploadRequest = new com.amap.sctx.request.waypoints.upload.WaypointsHolder(waypointsData);
                netManager.uploadWayPoints(uploadRequest);
                // Fast polling lasts until processRouteResult sees a new route and restores the
                // interval.
                refreshInterval = fastRefreshInterval;
                fastRefreshPending = true;
                this.postRouteRefresh();
            }
        } catch (Throwable e) {
            Logger.error(false, "uploadWayPoints 发生异常！", this.buildLogInfo(false, "uploadWayPoints", null), e);
        }
    }

    /**
     * Handles result 1000. A pending refresh becomes one immediate poll, but only once the order
     * state is above 0; the flag is then cleared.
     */
    private void flushPendingRefresh() {
        if(refreshPending && orderState > 0) {
            this.postDelayedAction(1001, 0L);
            refreshPending = false;
        }
    }

    /**
     * Handles result 1001. It marks a refresh as pending and polls after 200 ms. The flag lets a
     * later 1000 trigger one more immediate poll.
     */
    private void markRefreshPending() {
        refreshPending = true;
        this.postDelayedAction(1001, 200L);
    }

    /**
     * Handles result 1002. When a route has already been received, the queued poll is replaced by
     * one 30 s away; otherwise the current schedule stays and the reason is logged.
     */
    private void onPushDriverPosition() {
        LogBuilder logInfo = this.buildLogInfo(false, "onPushDriverPosition", null);
        if(routeRequestSucceeded && routeInfo != null && routeInfo.getPath() != null && routeInfo.getPath().size() > 0) {
            if(Logger.verbose) {
                Logger.debug(false, "onPushEvent push 下发了司机位置，清除本地轮询请求", logInfo);
            }

            this.postDelayedAction(1001, 30000L);
            return;
        }

        StringBuilder builder = new StringBuilder();
        builder.append("收到司机位置更新push，但是不移除本地轮询请求，原因为:");
        if(!routeRequestSucceeded) {
            builder.append("isRouteRequestSuccessed 为false");
        } else {
            builder.append("没有路线点！");
        }

        Logger.warn(false, builder.toString(), logInfo);
    }

    /**
     * Handles result 1004. It forgets that a route was received, so pushes no longer delay
     * polling, and it polls after 200 ms.
     */
    private void resetRouteAndRefresh() {
        routeRequestSucceeded = false;
        this.postDelayedAction(1001, 200L);
    }

    /**
     * Needs selectMap from setMapAndBind, otherwise it returns at once. It rebuilds the select
     * options from the main options and the stored margins each time, but creates the select
     * overlay only when none exists.
     */
    private void rebuildSelectOverlay() {
        if(selectMap == null) {
            return;
        }

        if(this.mRouteOptions != null) {
            if(selectRouteOptions != null) {
                selectRouteOptions.recycle();
                selectRouteOptions = null;
            }

            if(selectRouteOptions == null) {
                selectRouteOptions = this.mRouteOptions.clone();
                selectRouteOptions.margin(this.marginLeft, this.marginRight, this.marginTop, this.marginBottom);
            }
        }

        if(this.mRouteSelectOverlay == null) {
            this.mRouteSelectOverlay = new com.amap.sctx.overlay.RouteOverlay(this.context, selectMap, selectRouteOptions, startPoint, endPoint, routeFocusListener, false, false, true);
            this.mRouteSelectOverlay.setForceReload();
        }
    }

    /**
     * Pre-trip candidate-route request with the pickup point, destination, both POI ids, the order
     * id and the car info. processSelectResult handles the answer.
     */
    private void queryRouteSelect() {
        if(netManager != null) {
            com.amap.sctx.request.selectroute.query.SelectRouteQuery selectRouteQuery = new com.amap.sctx.request.selectroute.query.SelectRouteQuery(startPoint, endPoint);
            selectRouteQuery.setStartPoiId(startPoiId);
            selectRouteQuery.setEndPoiId(endPoiId);
            selectRouteQuery.setOrderId(orderId);
            selectRouteQuery.setCarInfo(carInfo);
            netManager.calcRouteForSelect(selectRouteQuery);
        }
    }

    /**
     * Detaches this listener and stops the client. The reference is kept, so bindLocationClient
     * will not bind it again.
     */
    private void unbindLocationListener() {
        if(locationClient != null) {
            locationClient.removeListener(this.locationListener);
            locationClient.stop();
        }
    }

    /**
     * Replaces any queued poll with an immediate one.
     */
    private void postRouteRefresh() {
        this.postDelayedAction(1001, 0L);
    }

    /**
     * Builds and sends the track query. The route time sent is the later of naviPathUpdateTime and
     * routeUpdateTime, compared as numbers; for example, route time 100 and navi time 250 send
     * 250. The traffic time, trip start time, passed-trace option, state and navi time go along
     * with it.
     */
    private synchronized void getRouteTrack() {
        try {
            if(this.netManager != null && !TextUtils.isEmpty(this.orderId)) {
                Logger.info(false, "乘客端，主动请求司机路线数据", this.buildLogInfo(false, "getRouteTrack", null));
                String routeUpdateTimeTemp = routeUpdateTime;
                if(com.amap.sctx.utils.SCTXUtil.isBlankString(routeUpdateTimeTemp)) {
                    routeUpdateTimeTemp = initialTime;
                }

                // A blank naviPathUpdateTime is skipped, and the route time is used alone.
                String queryTime = !com.amap.sctx.utils.SCTXUtil.isBlankString(naviPathUpdateTime)
                        && Long.parseLong(naviPathUpdateTime) > Long.parseLong(routeUpdateTimeTemp) ? naviPathUpdateTime : routeUpdateTimeTemp;

                if(com.amap.sctx.utils.SCTXUtil.isBlankString(mTrackUpdateTime)) {
                    mTrackUpdateTime = initialTime;
                }

                com.amap.sctx.request.track.query.TrackQueryParams queryParams = new com.amap.sctx.request.track.query.TrackQueryParams(this.orderId, orderType,
                        queryTime, this.mTrackUpdateTime, getTripStartTime(), this.mRouteOptions.isDrawPassedTrace(),
                        this.orderState, naviPathUpdateTime);
                // userInfo is set only for order type 1 by setOrderProperty, and its user id goes
                // into the query as the sub id.
                UserInfo info = userInfo;
                if(info != null) {
                    queryParams.setSubId(info.getUserId());
                }

                netManager.queryRouteTrack(queryParams);
            }
        } catch (Throwable e) {
            Logger.error(false, "getRouteTrack 发生异常", this.buildLogInfo(false, "getRouteTrack", null), e);
        }
    }

    /**
     * Returns null when no callback is set or the callback has no position.
     */
    private LatLng getDriverPositionFromCallback() {
        PassengerRouteManager.DriverPositionCallback callback = driverPositionCallback;
        return callback != null ? callback.getDriverPosition() : null;
    }

    /**
     * Decides, for each result, whether degraded mode applies. Only states 1 and 3 qualify, and
     * never after a multi-point route has been seen. A retry limit of 0 turns it off and leaves
     * the mode if it is active. With a limit of 10, failCount reaches 10 on the tenth counted
     * failure, and the next result enters the mode. While in the mode, a result with two or more
     * points is let through.
     */
    private boolean checkNeedRouteDownMode(com.amap.sctx.request.track.query.RouteTrackResult trackResult) {
        int state = this.orderState;
        if(state != 1 && state != 3) {
            return false;
        }
        if(mHasTrafficPolyline) {
            return false;
        }
        LogBuilder logInfo = this.buildLogInfo(false, "checkNeedRouteDownMode", null);
        int retryCount = this.maxRetryCount;
        if(retryCount <= 0) {
            Logger.warn(false, "设置的获取轨迹失败重试的次数为： " + this.maxRetryCount + "次，不进入降级模式！", logInfo);
            if(routeDownMode) {
                this.exitRouteDownMode();
            }

            return false;
        }

        if(failCount >= retryCount) {
            if(trackResult != null) {
                List<LatLng> points = trackResult.points;
                if(points != null && points.size() > 1 && routeDownMode) {
                    Logger.info(false, "降级模式下获取到路线信息，临时放过", logInfo);
                    return false;
                }
            }
            this.startRouteDownMode();
            return true;
        }

        return false;
    }

    /**
     * Parses traffic only while routeInfo's status is 1 or 3, and returns whether new segments
     * were stored.
     */
    private boolean applyTrafficInDownMode(com.amap.sctx.request.track.query.RouteTrackResult trackResult) {
        if(routeInfo.getStatus() != 1 && routeInfo.getStatus() != 3) {
            return false;
        }
        return processTrafficResult(trackResult);
    }

    /**
     * Writes a timestamp only when the state really changes. The time stored per orderId is then
     * used by getTripStartTime. It falls back to the current time when that returns 0.
     */
    private void storeOrderStatusTime(int state) {
        // onTripStarted calls this before it sets routeInfo's new status, so the comparison is
        // made against the status routeInfo held until then.
        if(routeInfo.getStatus() != state) {
            long timeStamp = this.getTripStartTime();
            if(timeStamp == 0L) {
                timeStamp = System.currentTimeMillis();
            }
            routeInfo.setStartTime(timeStamp);
            ConfigStore.put(context, "amap_sctx_config", orderId, Long.valueOf(timeStamp));
        }
    }

    /**
     * HandlerThread.getLooper waits until the thread has prepared its looper, so each handler
     * exists before the constructor goes on.
     */
    private void initThreads() {
        actionThread = new ActionThread("PassengerActionThread");
        actionThread.start();
        actionHandler = new ActionHandler(actionThread.getLooper());
        resultThread = new ResultThread("PassengerResultThread");
        resultThread.start();
        resultHandler = new ResultHandler(resultThread.getLooper());
    }

    /**
     * State 4 step. It stops location updates, disconnects the network manager, and leaves the
     * overlay on the final state: waypoints cleared, auto zoom off, one last zoom to the full
     * span.
     */
    private void onOrderFinished() {
        this.unbindLocationListener();
        com.amap.sctx.request.BaseNetManager manager = this.netManager;
        if(manager != null) {
            manager.disconnect();
        }

        routeInfo.setStatus(orderState);
        if(routeOverlay != null) {
            routeOverlay.updateOrderState(orderState);
            routeOverlay.clearWaypoints();
            routeOverlay.setAutoZoomToSpan(false);
            routeOverlay.zoomToSpan();
        }
    }

    /**
     * State 3 step. It stops walk routing, removes the drawn layers and resets all three update
     * times to initialTime for the next query. It then leaves degraded mode, polls at once, stores
     * the trip start time and switches to fast polling.
     */
    private void onTripStarted() {
        if(actionHandler != null) {
            actionHandler.removeMessages(1005);
        }

        if(routeOverlay != null) {
            routeOverlay.removeWalkRoute();
            routeOverlay.removeRouteLayers();
        }

        routeUpdateTime = initialTime;
        mTrackUpdateTime = initialTime;
        naviPathUpdateTime = initialTime;
        this.exitRouteDownMode();
        mHasTrafficPolyline = false;
        this.postRouteRefresh();
        this.storeOrderStatusTime(orderState);
        fastRefreshPending = true;
        refreshInterval = fastRefreshInterval;
        routeInfo.setStatus(orderState);
    }

    /**
     * State 2 step. It removes the route layers and points and polls at once. processRouteResult
     * also clears points whenever routeInfo's status is 2.
     */
    private void onWaitingPassenger() {
        if(routeOverlay != null) {
            routeOverlay.removeRouteLayers();
        }

        if(routeInfo != null) {
            routeInfo.clearPoints();
        }

        this.postRouteRefresh();
    }

    /**
     * State 1 step. It resets degraded-mode tracking, polls at once and uses the 3 s interval
     * until a route arrives.
     */
    private void onOrderWaitingPickup() {
        routeInfo.setStatus(orderState);
        this.exitRouteDownMode();
        mHasTrafficPolyline = false;
        this.postRouteRefresh();
        fastRefreshPending = true;
        refreshInterval = fastRefreshInterval;
    }

    /**
     * Handles action 1005: a walking-route request from the passenger position to the pickup
     * point. handleWalkRouteResult handles the answer.
     */
    private void calculateWalkRoute() {
        //计算乘客当前位置到上车点的步行路线
        Logger.info(false, "请求步行路线, passengerPosition：" + passengerPosition, buildLogInfo(false, "calculateWalkRoute", null));
        com.amap.sctx.passenger.net.PassengerNetManager manager = this.netManager;
        if(manager != null) {
            manager.requestRoute(passengerPosition, startPoint, false);
        }
    }

    /**
     * Binds only while no client is held. After unbindLocationListener the client is stopped but
     * still held, so a later call does nothing.
     */
    private void bindLocationClient() {
        if(locationClient == null) {
            locationClient = com.amap.sctx.location.LocationManager.getInstance(context);
            if(locationClient != null) {
                locationClient.addListener(locationListener);
                locationClient.start();
            }
        }
    }

    /**
     * Enters route selection once. It hides the main markers when the maps are shared, resets the
     * throttle, builds the select overlay, then refreshes. Without setMapAndBind first, no select
     * overlay is built.
     */
    public final void startPassengerSelectRoute() {
        LogBuilder logInfo = this.buildLogInfo(true, "startPassengerSelectRoute", null);
        StringBuffer buffer = new StringBuffer();
        buffer.append("调用开始选路接口");
        if(selectState == 1) {
            Logger.warn(false, buffer.append(", 已经在选路状态了，不需要处理！！").toString(), logInfo);
            return;
        }
        Logger.info(false, buffer.toString(), logInfo);
        //设置选路中状态
        selectState = 1;
        this.setSelectOverlayVisible(true);
        lastSelectRefreshTime = 0L;
        this.rebuildSelectOverlay();
        this.refreshSelectRoute();
    }

    /**
     * Allows one call every 6 s; a rejected call reports 3011 when a select callback is set. For
     * example, a call 3 s after the last refresh is rejected. In states 0 to 2 it queues a
     * candidate query. In state 3 it polls the track and sends the stored select routes to the
     * callback and the overlay again. Other states are only logged.
     */
    public final void refreshSelectRoute() {
        LogBuilder logInfo = this.buildLogInfo(true, "refreshSelectRoute ", null);
        StringBuffer buffer = new StringBuffer();
        buffer.append("调用刷新备选路线接口");
        if(System.currentTimeMillis() - lastSelectRefreshTime < 6000L) {
            Logger.warn(false, buffer.append(", 刷新路线过于频繁!不执行刷新!!!").toString(), logInfo);
            if(mRouteSelectCallback != null) {
                this.notifyErrorCode(3011, true);
            }

            return;
        }

        int state = this.orderState;
        if(state >= 0 && state <= 2) {
            Logger.info(false, buffer.append("，行前，请求算路").toString(), logInfo);
            sendDelayedMessage(1007, 0L, Integer.valueOf(state));
            return;
        }

        if(state == 3) {
            Logger.info(false, buffer.append("，行中，拉取司机端路线").toString(), logInfo);
            this.postRouteRefresh();
            // Without stored route paths only the poll runs; updateSelectRoute fills
            // selectRouteInfo from later results.
            if(selectRouteInfo != null && selectRouteInfo.getRoutePaths() != null) {
                List<NaviPathInfo> naviInfos = com.amap.sctx.utils.SCTXUtil.mergeToNaviPaths(selectRouteInfo.getRoutePaths(), selectRouteInfo.getBackupRoutes());

                try {
                    if(mRouteSelectCallback != null) {
                        mRouteSelectCallback.onSelectRoute(naviInfos);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                if(mRouteSelectOverlay != null) {
                    mRouteSelectOverlay.setStartMarkerVisible(false);
                    mRouteSelectOverlay.setEndPosition(endPoint);
                    mRouteSelectOverlay.drawRoute(selectRouteInfo, true, 2, false);
                    lastSelectRefreshTime = System.currentTimeMillis();
                }

                return;
            }
        } else {
            Logger.warn(false, buffer.append("订单状态为：" + state + ", 不执行操作!!").toString(), logInfo);
        }
    }

    /**
     * Acts only while selecting. It restores the markers, sets state -1, resets the focus and
     * destroys the select overlay; the next start builds a new one.
     */
    public final void stopPassengerSelectRoute() {
        if(selectState == 1) {
            Logger.info(false, "停止选路", this.buildLogInfo(true, "stopPassengerSelectRoute ", null));
            this.setSelectOverlayVisible(false);
            selectState = -1;
            focusRouteId = defaultRouteId;
            this.destroySelectOverlay();
        }
    }

    public final void destroySelectOverlay() {
        if(this.mRouteSelectOverlay != null) {
            this.mRouteSelectOverlay.destroy();
            this.mRouteSelectOverlay = null;
        }
    }

    public final void resetSelectOverlay() {
        if(this.mRouteSelectOverlay != null) {
            this.mRouteSelectOverlay.dismiss();
        }
    }

    /**
     * Shows the car's info window only when the remaining distance and time are both nonzero.
     */
    private void showDriverInfoWindow(com.amap.sctx.request.track.query.RouteTrackResult trackResult) {
        if(routeOverlay != null && routeOverlay.getCarOverlay() != null && trackResult.remainingDistance != 0 && trackResult.estimatedTime != 0) {
            routeOverlay.getCarOverlay().showInfoWindow();
        }
    }

    /**
     * Parses the traffic status into segments. The traffic time is stored even when parsing yields
     * no segments, and an exception counts as no update.
     */
    private boolean processTrafficResult(com.amap.sctx.request.track.query.RouteTrackResult trackResult) {
        try {
            if(!com.amap.sctx.utils.SCTXUtil.isBlankString(trackResult.trafficStatus)) {
                if(!com.amap.sctx.utils.SCTXUtil.isBlankString(trackResult.tsTime)) {
                    mTrackUpdateTime = trackResult.tsTime;
                }
                List<com.amap.sctx.core.routeinfo.RouteSegment> segments = com.amap.sctx.utils.SCTXUtil.parseTrafficSegments(trackResult.getTrafficStatus());
                if(segments.size() > 0) {
                    routeInfo.setSegments(segments);
                    return true;
                }
            }
        } catch (Throwable e) {
            Logger.error(false, "解析路况数据 发生异常！", this.buildLogInfo(false, "handleTrafficResultAndUpdateRoute", null), e);
        }
        return false;
    }

    /**
     * trackResult.getOrderStatus() is the order state in the result. State 0 or below with no destination and
     * no trip clears the route. During a trip the remaining path historyPoints, if present, replaces the
     * displayed part.
     */
    private void updateRouteFromTrack(com.amap.sctx.request.track.query.RouteTrackResult trackResult) {
        if(trackResult.getOrderStatus() <= 0) {
            routeInfo.setTrackPoints(null);
            if(orderState != 3 && endPoint == null) {
                routeInfo.setPath(new ArrayList<LatLng>());
                return;
            }
            routeInfo.setPath(trackResult.points);
            if(orderState == 3) {
                List<LatLng> remaining = trackResult.historyPoints;
                if(remaining != null && remaining.size() > 0) {
                    routeInfo.setTrackPoints(trackResult.historyPoints);
                    return;
                }
            }
        } else {
            routeInfo.setPath(trackResult.points);
            if(!com.amap.sctx.utils.SCTXUtil.isBlankString(trackResult.pathId)) {
                // pathId is stored as routeInfo's end time. updateSelectRoute matches navi path
                // ids against it to update their distance and time.
                routeInfo.setEndTime(Long.parseLong(trackResult.pathId));
            }
            routeInfo.setTrackPoints(null);
            if(orderState == 3) {
                List<LatLng> remaining = trackResult.historyPoints;
                if(remaining != null && remaining.size() > 0) {
                    routeInfo.setTrackPoints(trackResult.historyPoints);
                }
            }
        }
    }

    /**
     * Clears the route but keeps the driver marker. The result's remainingDistance and estimatedTime are
     * zeroed so showDriverInfoWindow and later callers do not show stale figures.
     */
    private void resetRouteAndOverlay(com.amap.sctx.request.track.query.RouteTrackResult trackResult) {
        //清空规划路线
        routeInfo.setPath(new ArrayList<LatLng>());
        routeInfo.setPosition(mCurrentDriverPosition);
        routeInfo.setStatus(orderState);
        if(routeOverlay != null) {
            // Layers are removed only when a multi-point route was drawn before.
            if(mHasTrafficPolyline) {
                routeOverlay.removeRouteLayers();
            }
            routeOverlay.drawRoute(routeInfo, false, 2, false);
        }
        trackResult.remainingDistance = 0;
        trackResult.estimatedTime = 0;
        if(routeCallback != null) {
            this.notifyErrorCode(2003, false);
            LatLng driverPosition = trackResult.position;
            if(driverPosition != null) {
                routeCallback.onDriverPositionChange(driverPosition);
            }
        }
    }

    public final LatLng getStartPoint() {
        return this.startPoint;
    }

    /**
     * Stores the order id and points, passes the order to the network manager and moves the
     * overlay's start and end markers. Exceptions inside are logged, not rethrown.
     */
    private void initOrderProperty(OrderProperty orderProperty, LatLng start, LatLng end) throws AMapException {
        this.orderId = orderProperty.getOrderId();
        this.startPoint = start;
        this.endPoint = end;
        LogBuilder logInfo = this.buildLogInfo(false, "initOrderProperty", null);
        try {
            com.amap.sctx.request.BaseNetManager manager = this.netManager;
            if(manager != null) {
                manager.setOrderProperty(orderProperty);
            }

            if(this.map != null && this.routeOverlay != null) {
                this.routeOverlay.setStartPosition(this.startPoint);
                this.routeOverlay.setEndPosition(this.endPoint);
            }

            Logger.info(false, "初始化订单信息, orderID: " + orderProperty.getOrderId(), logInfo);
        } catch (Throwable e) {
            Logger.error(false, "初始化订单信息异常", logInfo, e);
        }
    }

    /**
     * Converts seconds to milliseconds with a 10 s floor: 5 gives 10000 and 60 gives 60000.
     */
    public final void setDowngradeDelaySeconds(int seconds) {
        downgradeDelay = Math.max(10000, seconds * 1000);
    }

    /**
     * Handles result 1005. The alert's code and detail go to notifyError as route errors; nothing
     * happens without a route callback.
     */
    private void handleAlertResult(Bundle bundle) {
        if(routeCallback == null) {
            return;
        }

        if(bundle == null) {
            return;
        }

        bundle.setClassLoader(com.amap.sctx.request.push.alert.AlertPushResult.class.getClassLoader());
        com.amap.sctx.request.push.alert.AlertPushResult alertResult = (com.amap.sctx.request.push.alert.AlertPushResult) bundle.getParcelable("p_result");
        notifyError(alertResult.getErrorCode(), alertResult.getDetail(), false);
    }

    /**
     * Tears down in order: overlay, location client, polling, network manager, both threads, the
     * stored start time, selection, then the callbacks and context. Each handler's queue is
     * cleared before its looper quits. An exception is logged, and Logger.shutdown still runs
     * after it.
     */
    public final void destroy() {
        LogBuilder logInfo = this.buildLogInfo(true, "destroy", null);
        try {
            Logger.info(false, "destroy", logInfo);
            if(this.map != null && this.routeOverlay != null) {
                this.routeOverlay.destroy();
                this.routeOverlay = null;
            }

            if(locationClient != null) {
                locationClient.destroy();
            }

            this.cancelRouteTrackTimer();
            routeInfo = null;
            mRouteOptions = null;
            com.amap.sctx.request.BaseNetManager manager = this.netManager;
            if(manager != null) {
                manager.destroy();
                this.netManager = null;
            }

            if(actionHandler != null) {
                actionHandler.removeCallbacksAndMessages(null);
            }
            actionHandler = null;
            if(actionThread != null) {
                try {
                    actionThread.getLooper().quit();
                    actionThread = null;
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            if(resultHandler != null) {
                resultHandler.removeCallbacksAndMessages(null);
            }
            resultHandler = null;
            if(resultThread != null) {
                try {
                    resultThread.getLooper().quit();
                    resultThread = null;
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            // Removes the start time that storeOrderStatusTime stored for this order.
            ConfigStore.remove(context, "amap_sctx_config", orderId);
            this.stopPassengerSelectRoute();
            mRouteSelectCallback = null;
            if(selectRouteOptions != null) {
                selectRouteOptions.recycle();
                selectRouteOptions = null;
            }
            selectRouteInfo = null;
            routeCallback = null;
            driverPositionCallback = null;
            mRelayOrderCallback = null;
            context = null;
        } catch (Throwable e) {
            Logger.error(false, "destroy 发生异常", logInfo, e);
        }
        Logger.shutdown(false);
    }

    public final LatLng getEndPoint() {
        return this.endPoint;
    }

    /**
     * POI variant. It records the POI ids, which the candidate query sends, and passes the
     * coordinates to setOrderProperty. A null POI gives a null point.
     */
    public final void setOrderPoints(OrderProperty orderProperty, Poi startPoi, Poi endPoi) throws AMapException {
        LatLng end = null;
        LatLng start;
        if(startPoi != null) {
            this.startPoiId = startPoi.getPoiId();
            start = startPoi.getCoordinate();
        } else {
            start = null;
        }

        if(endPoi != null) {
            this.endPoiId = endPoi.getPoiId();
            end = endPoi.getCoordinate();
        }

        this.setOrderProperty(orderProperty, start, end);
    }

    public final long getLastDriverTime() {
        return lastDriverTime;
    }

    /**
     * Negative values become 0, which turns off degraded mode in checkNeedRouteDownMode.
     */
    public final void setMaxRetryCount(int count) {
        maxRetryCount = Math.max(0, count);
    }

    /**
     * Handles result 2004. The exchange push's code and message go to
     * processUploadRouteToDriverResult.
     */
    private void handleExchangeResult(Bundle bundle) {
        if(bundle == null) {
            return;
        }
        try {
            bundle.setClassLoader(com.amap.sctx.request.push.exchange.ExchangePushResult.class.getClassLoader());
            com.amap.sctx.request.push.exchange.ExchangePushResult exchangeResult = (com.amap.sctx.request.push.exchange.ExchangePushResult) bundle.getParcelable("p_result");
            this.processUploadRouteToDriverResult(exchangeResult.code, exchangeResult.message);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public final int getOrderState() {
        return orderState;
    }

    /**
     * Validates and applies the order. A null property or a blank id throws. Order type 1 needs a
     * user with an id and a start point, and takes its start and end from that user instead of the
     * arguments. Other types need a non-null start. It then binds location and stores the points.
     * AMapException is rethrown; other exceptions are only logged.
     */
    public final void setOrderProperty(OrderProperty orderProperty, LatLng start, LatLng end) throws AMapException {
        if(orderProperty == null) {
            Logger.error(false, "setOrderProperty 订单信息为空", this.buildLogInfo(true, "setOrderProperty_1", null), null);
            throw new AMapException("订单信息不能为空，请至少设置订单ID");
        }
        this.orderId = orderProperty.getOrderId();
        if(com.amap.sctx.utils.SCTXUtil.isBlankString(this.orderId)) {
            Logger.error(false, "setOrderProperty 订单ID为空", this.buildLogInfo(true, "setOrderProperty_1", null), null);
            throw new AMapException("订单ID不能为空，请正确设置订单ID");
        }
        this.orderType = orderProperty.getOrderType();
        this.carInfo = orderProperty.getCarInfo();
        LogBuilder logInfo = this.buildLogInfo(true, "setOrderProperty_1", null);

        try {
            Logger.info(false, "设置订单信息", logInfo);
            if(this.mRouteSelectOverlay != null) {
                this.mRouteSelectOverlay.setStartPosition(startPoint);
                this.mRouteSelectOverlay.setEndPosition(endPoint);
            }
            if(this.routeInfo != null) {
                this.routeInfo.setOrderType(orderType);
            }

            if(this.orderType == 1) {
                //拼车行程
                UserInfo info = orderProperty.getUserInfo();
                // Only the first missing item is written to the log reason.
                if(info == null || TextUtils.isEmpty(info.getUserId()) || info.getStartPoint() == null) {
                    String reason = "";
                    if(info != null) {
                        if(!TextUtils.isEmpty(info.getUserId())) {
                            if(info.getStartPoint() == null) {
                                reason = "用户起点为空！";
                            }
                        } else {
                            reason = "用户ID为空！";
                        }
                    } else {
                        reason = "用户信息为空！";
                    }

                    Logger.error(false, "设置拼车单订单信息, 子订单信息不正确, ".concat(reason), logInfo, null);
                    throw new AMapException("请检查是否正确设置子订单信息");
                }
                this.userInfo = info;
                com.amap.sctx.core.statistic.StatisticReporter.reportSubOrder(this.context, this.orderId, orderState, passengerPosition, info);
                start = info.getStartPoint();
                end = info.getEndPoint();
            } else if(start == null) {
                Logger.error(false, "设置订单信息, 上车点为空!!", logInfo, null);
                throw new AMapException("上车点为空");
            }
            this.bindLocationClient();
            this.initOrderProperty(orderProperty, start, end);
        } catch (AMapException e) {
            throw e;
        } catch (Throwable e) {
            nr.c(e, "PassengerRouteController", "setOrderProperty");
        }
    }

    /**
     * Sets how long the driver position may stay unchanged before the fallback callback is asked,
     * with a 30 s floor: 10 gives 30000 and 90 gives 90000.
     */
    public final void setSelectRefreshInterval(int seconds) {
        driverPositionTimeout = Math.max(30000, seconds * 1000);
    }

    /**
     * Has an effect only when the select map is the main map: showing selection saves and hides
     * the main markers, hiding it restores them.
     */
    private void setSelectOverlayVisible(boolean visible) {
        if(sameSelectMap) {
            if(this.routeOverlay != null) {
                if(visible) {
                    this.routeOverlay.saveAndHideMarkers();
                    return;
                }
                this.routeOverlay.restoreMarkers();
            }
        }
    }

    /**
     * Pickup change, refused for pooled orders, outside state 1, and for a null point. The point
     * goes into orderPoints and the POI id is cleared. uploadWayPoints sends it 100 ms later, and
     * checkWayPointsUpdate reports it done once the server's origin arrives.
     */
    public final void setStartPosition(LatLng startLocation) {
        LogBuilder logInfo = this.buildLogInfo(true, "setStartPosition", null);
        if(this.orderType == 1) {
            Logger.warn(false, "拼车单无法变更上车点！！！", logInfo);
            return;
        }
        if(this.orderState != 1) {
            Logger.warn(false, "当前状态为：" + this.orderState + ", 无法变更上车点！！", logInfo);
            return;
        }
        if(startLocation == null) {
            Logger.warn(false, "上车点为空，无法变更上车点！！", logInfo);
            return;
        }
        Logger.info(false, "变更上车点为：" + startLocation.toString(), logInfo);
        com.amap.sctx.core.statistic.StatisticReporter.reportPositions(this.context, this.orderId, orderState, passengerPosition, startLocation, null);
        if(this.orderPoints != null) {
            this.orderPoints.setOrigin(startLocation);
            this.startPoiId = "";
            //上传变更
            this.postDelayedAction(1003, 100L);
        }
    }

    /**
     * Toggles passed-trace drawing on the select overlay and on the select options.
     */
    public final void setEndPositionVisible(boolean visible) {
        try {
            if(this.mRouteSelectOverlay != null) {
                this.mRouteSelectOverlay.setDrawPassedTrace(visible);
            }

            if(this.selectRouteOptions != null) {
                this.selectRouteOptions.drawPassedTrace(visible);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public final BasePointOverlay getInfoWindowOverlay() {
        if(this.routeOverlay != null) {
            return this.routeOverlay.getCarOverlay();
        }
        return null;
    }

    public final void reloadOverlay() {
        if(this.routeOverlay != null) {
            this.routeOverlay.zoomToSpan();
        }
    }

    /**
     * Handles result 2003, the result of a pre-trip route upload, and passes it to
     * processUploadRouteToDriverResult.
     */
    private void processSelectUploadResult(Bundle bundle) {
        if(bundle == null) {
            return;
        }
        bundle.setClassLoader(com.amap.sctx.request.selectroute.upload.SelectUploadResponse.class.getClassLoader());
        com.amap.sctx.request.BaseResult uploadResult = (com.amap.sctx.request.selectroute.upload.SelectUploadResponse) bundle.getParcelable("p_result");
        if(uploadResult == null) {
            return;
        }
        this.processUploadRouteToDriverResult(uploadResult.code, uploadResult.message);
    }

    /**
     * Handles result 2005. It draws the first driving path with its traffic segments, puts the car
     * on the first point facing the second, and sets localRouteDrawn so that leaving degraded mode
     * removes the route.
     */
    private void handleDriveRouteResult(Bundle bundle) {
        if(bundle == null) {
            return;
        }
        bundle.setClassLoader(DriveRouteResult.class.getClassLoader());
        DriveRouteResult driveRouteResult = (DriveRouteResult) bundle.getParcelable("p_result");
        if(driveRouteResult == null || com.amap.sctx.utils.SCTXUtil.isListEmpty(driveRouteResult.getPaths())) {
            return;
        }
        DrivePath drivePath = driveRouteResult.getPaths().get(0);
        ArrayList<com.amap.sctx.core.routeinfo.RouteSegment> segments = new ArrayList<>();
        List<LatLng> points = new ArrayList<>();
        this.parseDrivePath(drivePath, points, segments);
        routeInfo.setPath(points);
        routeInfo.setSegments(segments);
        if(points.size() > 0) {
            routeInfo.setPosition(points.get(0));
            routeInfo.setBearing(com.amap.sctx.utils.SCTXUtil.calculateBearing(points.get(0), points.get(1)));
        }
        if(routeOverlay != null) {
            routeOverlay.drawRoute(routeInfo, true, 2, false);
        }
        localRouteDrawn = true;
    }

    /**
     * Acts only while walk mode is on and the state is 2 or lower. A missing result falls back to
     * the straight line.
     */
    private void handleWalkRouteResult(Bundle bundle) {
        if(mWalkRouteMode && orderState <= 2) {
            WalkRouteResult walkRouteResult = null;
            if(bundle != null) {
                bundle.setClassLoader(WalkRouteResult.class.getClassLoader());
                walkRouteResult = (WalkRouteResult) bundle.getParcelable("p_result");
            }

            if(walkRouteResult != null) {
                this.drawWalkRoute(walkRouteResult);
                return;
            }

            this.drawStraightWalkLine();
        }
    }

    public final void setOverlayState(int state) {
        if(this.routeOverlay != null) {
            this.routeOverlay.setRouteOverlayStyle(state);
        }
    }

    /**
     * Turning uploads off also drops any queued upload.
     */
    public final void setUserLocationUpload(boolean enable) {
        if(this.mRouteOptions != null) {
            this.mRouteOptions.setUserLocationUploadEnable(enable);
        }

        if(!enable && this.actionHandler != null) {
            this.actionHandler.removeMessages(1006);
        }
    }

    /**
     * Copies navi paths and their time into routeInfo. It returns true whenever naviPaths is
     * non-null, even when the list is empty.
     */
    private boolean applyBackupRoutes(com.amap.sctx.request.track.query.RouteTrackResult trackResult) {
        boolean isNaviPathUpdate;
        if(trackResult.naviPaths != null) {
            if(!com.amap.sctx.utils.SCTXUtil.isBlankString(trackResult.naviPathUpdateTime)) {
                naviPathUpdateTime = trackResult.naviPathUpdateTime;
            }

            routeInfo.setRoutePaths(trackResult.naviPaths);
            isNaviPathUpdate = true;
        } else {
            isNaviPathUpdate = false;
        }

        return isNaviPathUpdate;
    }

    /**
     * Handles action 1009: uploads the chosen route id along with the current order state.
     */
    private void uploadSelectedRoute(String routeId) {
        if(this.netManager != null) {
            com.amap.sctx.request.selectroute.upload.SelectRouteUpload selectRouteUpload = new com.amap.sctx.request.selectroute.upload.SelectRouteUpload();
            selectRouteUpload.setOrderId(this.orderId);
            selectRouteUpload.setRouteId(routeId);
            Logger.info(false, "上传选中路线, routeId:" + routeId + ", orderState:" + orderState, this.buildLogInfo(false, "uploadSelectRoad ", null));
            selectRouteUpload.setOrderStatus(orderState);
            this.netManager.uploadSelectedRouteId(selectRouteUpload);
        }
    }

    public final Marker getDriverMarker() {
        if(this.routeOverlay != null) {
            return this.routeOverlay.getEndMarker();
        }
        return null;
    }

    /**
     * Puts a 3000 ms floor on the poll interval, so 1000 becomes 3000. It also stores the value in
     * the options, which is the value processRouteResult restores after fast polling.
     */
    public final void setRouteRefreshInterval(int interval) {
        refreshInterval = Math.max(fastRefreshInterval, interval);
        if(this.mRouteOptions != null) {
            this.mRouteOptions.intervalForRefreshDriverPosition(refreshInterval);
        }
    }

    public final void setOverlayWidth(int width) {
        if(this.routeOverlay != null) {
            this.routeOverlay.setRefreshInterval(width);
        }
    }

    /**
     * Applies to the options, which new overlays read, and to the current overlay.
     */
    public final void setAutoZoomEnabled(boolean enable) {
        if(this.mRouteOptions != null) {
            this.mRouteOptions.setAutoZoomToSpanEnable(enable);
        }

        if(this.routeOverlay != null) {
            this.routeOverlay.setAutoZoomToSpan(enable);
        }
    }

    /**
     * Same pattern as auto zoom: the options and the current overlay both get the setting.
     */
    public final void setForceZoomOnUpdate(boolean enable) {
        if(this.mRouteOptions != null) {
            this.mRouteOptions.forceZoomToSpanWhenRouteUpdate(enable);
        }

        if(this.routeOverlay != null) {
            this.routeOverlay.setForceZoomToSpan(enable);
        }
    }

    /**
     * The maps are compared only when the main overlay exists; otherwise they are treated as
     * different.
     */
    private void checkSelectMapSame(AMap selectedMap) {
        LogBuilder logInfo = this.buildLogInfo(false, "changeSelectMap", null);
        sameSelectMap = false;
        if(this.routeOverlay != null && selectedMap != null && this.map.equals(selectedMap)) {
            sameSelectMap = true;
        }

        if(sameSelectMap) {
            Logger.info(false, "与选路页面使用同一个map", logInfo);
            return;
        }
        Logger.info(false, "与选路页面使用不同的map", logInfo);
    }

    /**
     * Handles result 1003, the driver's reply to a selected route. Codes 3005 and 3006 are
     * forwarded only when the reported state is -1 or equals the current state; all other codes
     * are forwarded. Each forwarded code goes to the select callback.
     */
    public final void processDriverSelectResult(Bundle bundle) {
        LogBuilder logInfo = this.buildLogInfo(false, "processDriverSelectResult", null);
        StringBuilder builder = new StringBuilder();
        builder.append("处理选路后的司机端反馈信息，");
        if(bundle == null) {
            Logger.warn(false, builder.append(", bundle 为null，不处理！！！").toString(), logInfo);
            return;
        }
        bundle.setClassLoader(com.amap.sctx.request.push.route.RoutePushResult.class.getClassLoader());
        com.amap.sctx.request.push.route.RoutePushResult routeResult = (com.amap.sctx.request.push.route.RoutePushResult) bundle.getParcelable("p_result");
        if(routeResult != null) {
            if(routeResult.getErrCode() != 3005 && routeResult.getErrCode() != 3006 || routeResult.getOrderState() == -1 || routeResult.getOrderState() == orderState) {
                Logger.info(false, builder.append(", 收到司机端反馈的选路结果，errorCode:" + routeResult.getErrCode() + ", detail:" + routeResult.getErrDetail()).toString(), logInfo);
                this.notifyError(routeResult.getErrCode(), routeResult.getErrDetail(), true);
                return;
            }
            Logger.info(false, builder.append(", 收到司机端反馈的选路结果，errorCode:" + routeResult.getErrCode() + ", detail:" + routeResult.getErrDetail() + "，但和乘客端订单状态不一致！！！").toString(), logInfo);
            return;
        }
        Logger.warn(false, builder.append(", 收到司机端反馈的选路结果，内容为空！！！").toString(), logInfo);
    }

    /**
     * A repeated state is ignored. Entering state 3 resets both route ids. Each state from 1 to 5
     * then runs its own step, and state 5 only polls. Other values are just stored.
     */
    public final void setOrderState(int state) {
        LogBuilder logInfo = this.buildLogInfo(true, "initOrderProperty", null);
        if(this.orderState == state) {
            Logger.warn(false, "重复设置订单状态： ".concat(String.valueOf(state)), logInfo);
            return;
        }
        Logger.info(false, "修改订单状态: ".concat(String.valueOf(state)), logInfo);
        this.orderState = state;
        if(selectRouteInfo != null) {
            selectRouteInfo.setStatus(state);
        }

        if(this.orderState == 3) {
            currentRouteId = defaultRouteId;
            focusRouteId = defaultRouteId;
        }

        try {
            switch(this.orderState) {
                case 1:
                    this.onOrderWaitingPickup();
                    return;
                case 2:
                    this.onWaitingPassenger();
                    return;
                case 3:
                    this.onTripStarted();
                    return;
                case 4:
                    this.onOrderFinished();
                    return;
                case 5:
                    this.postRouteRefresh();
                    return;
                default:
                    return;
            }
        } catch (Throwable e) {
            Logger.error(false, "setOrderState 发生异常", logInfo, e);
        }
    }

    public final void setOverlayMode(int mode) {
        if(this.routeOverlay != null) {
            this.routeOverlay.setRouteOverlayStyle(mode);
        }
    }

    /**
     * Handles action 1008. It sends an exchange message with the route id, a new UUID, the
     * passenger position and the state.
     */
    private void uploadPushMessage(String routeId) {
        if(this.netManager != null) {
            String message = com.amap.sctx.request.push.exchange.ExchangePushBuilder.build(routeId, UUID.randomUUID().toString(), 0, 0, "select route", this.passengerPosition, false, this.orderState);
            Logger.info(false, "推送选中路线：".concat(String.valueOf(routeId)), this.buildLogInfo(false, "uploadPushMessage ", null));
            this.netManager.uploadExchange(message);
        }
    }

    /**
     * Applies to the live overlay and to the options.
     */
    public final void setPassedTraceVisible(boolean visible) {
        try {
            if(this.routeOverlay != null) {
                this.routeOverlay.setDrawPassedTrace(visible);
            }

            if(this.mRouteOptions != null) {
                this.mRouteOptions.drawPassedTrace(visible);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles result 2000, the track answer. Order of work: skip in state 0; update the driver
     * position and tell the callback; stop if degraded mode applies; drop stale push data; check
     * that the states match; accept a new route and count failures; apply waypoints, remaining
     * figures, traffic and navi paths; update the select view; redraw; restore the interval; run
     * the callbacks. It ends by passing the error code, 0 included, to notifyError.
     */
    private void processRouteResult(Bundle bundle) {
        try {
            LogBuilder logInfo = this.buildLogInfo(false, "processRouteResult", null);
            StringBuilder builder = new StringBuilder();
            builder.append("处理返回的轨迹信息");
            if(orderState == 0) {
                Logger.warn(false, builder.append(", 当前订单状态为：0，不处理").toString(), logInfo);
                return;
            }
            if(bundle == null) {
                Logger.warn(false, builder.append(", bundle为空，不处理").toString(), logInfo);
                return;
            }
            bundle.setClassLoader(com.amap.sctx.request.track.query.TrackQueryResponse.class.getClassLoader());
            com.amap.sctx.request.track.query.TrackQueryResponse response = (com.amap.sctx.request.track.query.TrackQueryResponse) bundle.getParcelable("p_result");
            int errorCode = response.code;
            String errorMsg = SCTXConfig.getErrorDetail(errorCode);
            int resultSource = response.status;
            com.amap.sctx.request.track.query.RouteTrackResult trackResult = response.routeTrack;
            if(this.routeInfo == null) {
                this.routeInfo = new com.amap.sctx.core.routeinfo.OrderTrackInfo();
            }

            //检验司机位置是否更新
            boolean isDriverPositionUpdate = this.checkDriverPositionUpdate(trackResult, errorCode);
            if(isDriverPositionUpdate) {
                PassengerRouteManager.PassengerRouteCallback callback = this.routeCallback;
                if(callback != null) {
                    LatLng driverPosition = this.mCurrentDriverPosition;
                    if(driverPosition != null) {
                        callback.onDriverPositionChange(driverPosition);
                    }
                }
            }

            if(this.checkNeedRouteDownMode(trackResult)) {
                Logger.warn(false, builder.append("当前处于降级状态，不处理！").toString(), logInfo);
                return;
            }

            boolean shouldNotifyEndPoint = true;
            if(errorCode == 0 && trackResult != null) {
                // A push result (status 1) without points, whose upload time is not later than the
                // last one, is dropped as stale.
                if(com.amap.sctx.utils.SCTXUtil.isListEmpty(trackResult.points) && resultSource == 1 && com.amap.sctx.utils.SCTXUtil.parseTimestamp(trackResult.uploadTime) <= lastDriverTime) {
                    Logger.warn(false, builder.append(", push 来源位置过时！丢弃").toString(), logInfo);
                    return;
                }
                if(!com.amap.sctx.utils.SCTXUtil.isBlankString(trackResult.uploadTime)) {
                    lastPositionTime = trackResult.uploadTime;
                    long positionTime = com.amap.sctx.utils.SCTXUtil.parseTimestamp(lastPositionTime);
                    // Time between driver fixes, used by the overlay to animate movement. The
                    // first fix keeps the default, as there is no earlier one to measure from.
                    if(lastDriverTime > 0) {
                        this.driverPositionDelta = (int) (positionTime - lastDriverTime);
                    }
                    lastDriverTime = positionTime;
                }

                // A normal order must match the result's state. On a mismatch the route is cleared
                // and a failure is counted.
                if(this.orderType == 0 && trackResult.getOrderStatus() != orderState) {
                    Logger.warn(false, builder.append(", 普通订单").append(", 订单状态不匹配！currentState:" + orderState + ",resultOrderStatus:" + trackResult.getOrderStatus()).append("，移除路线！！！").toString(), logInfo);
                    this.resetRouteAndOverlay(trackResult);
                    failCount++;
                    return;
                }

                // Runs before the pooled check, because updateMultiUserRoutes is what refreshes
                // userInfo's order status.
                boolean isRouteUpdated = this.updateOverlayWhenRouteReturn(trackResult);
                if(this.orderType == 1) {
                    UserInfo info = this.userInfo;
                    if(info != null && info.getOrderStatus() != orderState) {
                        String message = builder.append(", 拼车订单").append(", 订单状态不匹配！currentState:" + orderState + ", userState:" + userInfo.getOrderStatus()).append("，移除路线！！！").toString();
                        Logger.warn(false, message, logInfo);
                        this.resetRouteAndOverlay(trackResult);
                        // The route and traffic times go back to initialTime, so the next query is
                        // sent with the start values.
                        routeUpdateTime = initialTime;
                        mTrackUpdateTime = initialTime;
                        failCount++;
                        return;
                    }
                }

                List<LatLng> points = trackResult.points;
                // A route of two or more points ends degraded mode. Without one, a failure is
                // counted until the first multi-point route has been seen.
                if(points != null && points.size() > 1) {
                    mHasTrafficPolyline = true;
                    this.exitRouteDownMode();
                } else if(!mHasTrafficPolyline) {
                    failCount++;
                }

                this.checkWayPointsUpdate(trackResult.waypoint);
                this.routeInfo.setRemainDistance(trackResult.remainingDistance);
                this.routeInfo.setRemainTime(trackResult.estimatedTime);
                this.routeInfo.setBackupRoutes(trackResult.naviPathsAlt);
                boolean isTrafficUpdate = this.applyTrafficInDownMode(trackResult);
                boolean isNaviPathUpdate = this.applyBackupRoutes(trackResult);
                boolean isNeedUpdateSelectRoute;
                // The select view updates when the driver moved, navi paths arrived or a new route
                // was accepted.
                if(!isDriverPositionUpdate && !isNaviPathUpdate && !isRouteUpdated) {
                    isNeedUpdateSelectRoute = false;
                } else {
                    isNeedUpdateSelectRoute = true;
                }
                if(Logger.verbose) {
                    Logger.debug(false, builder.toString(), this.buildLogInfo(false, "processRouteResult", "乘客端，请求司机路线信息结果, isDriverPositionUpdate:" + isDriverPositionUpdate + ", isTrafficUpdate:" + isTrafficUpdate + ", isNaviPathUpdate:" + isNaviPathUpdate + ", isNeedUpdateSelectRoute:" + isNeedUpdateSelectRoute + ", "));
                }
                if(isNeedUpdateSelectRoute) {
                    try {
                        if(selectRouteInfo != null) {
                            selectRouteInfo.setPosition(trackResult.position);
                            selectRouteInfo.setBearing(trackResult.direction);
                            selectRouteInfo.setBackupRoutes(trackResult.naviPathsAlt);
                        }

                        boolean updateBackupRoutes;
                        if(!isNaviPathUpdate && !isRouteUpdated) {
                            updateBackupRoutes = false;
                        } else {
                            updateBackupRoutes = true;
                        }
                        builder.append(", 是否更新多备选:".concat(String.valueOf(updateBackupRoutes)));
                        this.updateSelectRoute(this.routeInfo, updateBackupRoutes);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

                // With no new route and no driver movement, only traffic is redrawn, and the route
                // and relay callbacks are skipped.
                if(!isRouteUpdated && !isDriverPositionUpdate) {
                    if(isTrafficUpdate && routeOverlay != null) {
                        builder.append(", 更新路况");
                        routeOverlay.updateRouteSegments(this.routeInfo.getSegments());
                    }

                    Logger.info(false, builder.toString(), logInfo);
                    return;
                }

                this.routeInfo.setBearing(trackResult.direction);
                // Status 2 shows no route, only the car.
                if(this.routeInfo.getStatus() == 2) {
                    builder.append(", 等客状态，清空路线！");
                    this.routeInfo.clearPoints();
                }

                //是否到达
                boolean hasArrived = trackResult.remainingDistance < 50;
                LatLng mainOrderEnd = trackResult.getMainOrderEnd();
                drawRoutes(this.routeInfo, isRouteUpdated, hasArrived, mainOrderEnd);
                // The first real route after a change ends fast polling. The interval goes back to
                // the option value, or 10 s without a positive one.
                if(fastRefreshPending && isRouteUpdated) {
                    RouteOverlayOptions options = mRouteOptions;
                    refreshInterval = options == null || options.getIntervalRefreshDriverPosition() <= 0 ? defaultRefreshInterval : options.getIntervalRefreshDriverPosition();
                    fastRefreshPending = false;
                }

                List<LatLng> routePoints = trackResult.points;
                if(routePoints != null && routePoints.size() > 0) {
                    // The result's tollCost is stored as the drop-off index and trafficLightCount
                    // as the current index; updateSelectRoute reads them back as toll cost and
                    // light count.
                    this.routeInfo.setDropoffIndex(trackResult.tollCost);
                }

                this.routeInfo.setCurrentIndex(trackResult.trafficLightCount);

                if(this.routeCallback != null) {
                    try {
                        // Route status is reported only when a path exists.
                        if(this.routeInfo.getPath() != null && this.routeInfo.getPath().size() > 0) {
                            this.routeCallback.onRouteStatusChange(orderState, 0.0F, 0L, trackResult.remainingDistance, trackResult.estimatedTime);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

                this.showDriverInfoWindow(trackResult);
                // The relay callback runs only on a newly accepted route.
                if(this.mRelayOrderCallback != null && isRouteUpdated) {
                    try {
                        if(this.mainOrderEndPoint != null) {
                            if(mainOrderEnd == null) {
                                this.mainOrderEndPoint = null;
                            } else if(com.amap.sctx.utils.SCTXUtil.isValidLatLng(mainOrderEnd) && !this.mainOrderEndPoint.equals(mainOrderEnd)) {
                                this.mainOrderEndPoint = mainOrderEnd;
                            } else {
                                shouldNotifyEndPoint = false;
                            }
                        } else if(mainOrderEnd != null && com.amap.sctx.utils.SCTXUtil.isValidLatLng(mainOrderEnd)) {
                            this.mainOrderEndPoint = mainOrderEnd;
                        } else {
                            shouldNotifyEndPoint = false;
                        }

                        if(shouldNotifyEndPoint) {
                            this.mRelayOrderCallback.onMainOrderEndPositionUpdate(this.mainOrderEndPoint);
                        }
                    } catch (Throwable ignored) {
                    }
                }

                Logger.info(false, builder.toString(), logInfo);
            } else {
                String msg = "请求路线信息，result 为空！";
                if(errorCode != 0) {
                    msg = "请求路线信息失败！错误码：".concat(String.valueOf(errorCode));
                    // Only error 2001 counts as a failure here; other errors and an empty result
                    // with code 0 do not.
                    if(errorCode == 2001) {
                        failCount++;
                        msg = "请求路线信息失败！订单不存在！";
                    }
                }

                Logger.warn(false, builder.append(", ").append(msg).toString(), logInfo);
            }

            this.notifyError(errorCode, errorMsg, false);
        } catch (Throwable e) {
            Logger.error(false, "processRouteResult 发生异常！", this.buildLogInfo(false, "processRouteResult", null), e);
        }
    }

    /**
     * Must be called before startPassengerSelectRoute, or no select overlay is built.
     */
    public final void setMapAndBind(AMap selectedMap) {
        this.selectMap = selectedMap;
        this.checkSelectMapSame(selectedMap);
    }

    /**
     * Acts only while selecting. The id is kept so updateSelectRoute can apply it again after each
     * redraw.
     */
    public final void selectRouteFocus(String routeId) {
        if(selectState == 1) {
            Logger.info(false, "切换路线：", this.buildLogInfo(true, "setRouteFocus ", null));
            focusRouteId = routeId;
            if(this.mRouteSelectOverlay != null) {
                this.mRouteSelectOverlay.selectRoute(routeId);
            }
        }
    }

    /**
     * A different map destroys the old overlay and builds a new one from the current state: the
     * route (emptied in state 2), waypoints, the info window, and a new walk-route request when
     * walk mode applies. The same instance does nothing, and null leaves no overlay.
     */
    public final void setMap(AMap newMap) {
        Logger.info(false, "setMap", this.buildLogInfo(true, "setMap", null));
        if(this.map != newMap) {
            if(this.routeOverlay != null) {
                this.routeOverlay.destroy();
                this.routeOverlay = null;
            }

            this.map = newMap;
            if(newMap != null) {
                if(this.mRouteOptions != null && this.mRouteOptions.getInfoWindowAdapter() != null) {
                    this.map.setInfoWindowAdapter(this.mRouteOptions.getInfoWindowAdapter());
                } else {
                    this.map.setInfoWindowAdapter(new InfoWindowAdapter());
                }

                this.routeOverlay = new com.amap.sctx.overlay.RouteOverlay(this.context, this.map, this.mRouteOptions, startPoint, endPoint, null, false, false, true);
                if(orderState == 2) {
                    this.routeInfo.setPath(new ArrayList<LatLng>());
                }

                this.routeOverlay.drawRoute(this.routeInfo, true, 2, false);
                this.routeOverlay.setWaypoints(this.wayPoints);
                BasePointOverlay overlay = this.routeOverlay.getCarOverlay();
                if(overlay != null) {
                    overlay.showInfoWindow();
                }

                if(this.mWalkRouteMode && this.startPoint != null && orderState <= 2) {
                    //重新规划步行路线
                    this.postDelayedAction(1005, 100L);
                }
            }
        }
    }

    /**
     * Stored for later select options and applied to any that already exist.
     */
    public final void setOverlayMargin(int left, int right, int top, int bottom) {
        this.marginLeft = left;
        this.marginRight = right;
        this.marginTop = top;
        this.marginBottom = bottom;
        if(this.selectRouteOptions != null) {
            this.selectRouteOptions.margin(left, right, top, bottom);
        }

        if(this.mRouteSelectOverlay != null) {
            this.mRouteSelectOverlay.setMargin(left, right, top, bottom);
        }
    }

    /**
     * Only for non-pooled orders in state 3. The list is stored and an upload is queued; calls
     * within 100 ms of each other collapse into one upload.
     */
    public final synchronized void setWayPoints(List<LatLng> points) {
        LogBuilder logInfo = this.buildLogInfo(true, "setWayPoints", null);
        Logger.info(false, "变更行程中途经点信息", logInfo);
        if(this.orderType == 1) {
            Logger.warn(false, "拼车单修改途径点无效!", logInfo);
            return;
        }
        int state = this.orderState;
        if(state != 3) {
            Logger.warn(false, "未上车修改途径点无效!", logInfo);
            return;
        }
        this.requestedWayPoints = points;
        com.amap.sctx.core.statistic.StatisticReporter.reportPoints(this.context, this.orderId, state, passengerPosition, points);
        //上传途经点变更
        this.postDelayedAction(1003, 100L);
    }

    /**
     * Destination change, only for non-pooled orders in state 3. uploadWayPoints sends it, and
     * checkWayPointsUpdate reports it done when the server's destination differs from endPoint.
     */
    public final void setEndPosition(LatLng endLocation) {
        LogBuilder logInfo = this.buildLogInfo(true, "setEndPosition", null);
        if(this.orderType == 1) {
            Logger.warn(false, "拼车单不允许更改终点！！", logInfo);
            return;
        }
        if(this.orderState != 3) {
            Logger.warn(false, "乘客未上车不允许更改终点！！", logInfo);
            return;
        }
        if(endLocation == null) {
            Logger.warn(false, "终点为空，无法进行更改！！", logInfo);
            return;
        }
        Logger.info(false, "修改目的地到：" + endLocation.toString(), logInfo);
        com.amap.sctx.core.statistic.StatisticReporter.reportPositions(this.context, this.orderId, orderState, passengerPosition, null, endLocation);
        if(orderPoints != null) {
            orderPoints.setDestination(endLocation);
            this.endPoiId = "";
            this.postDelayedAction(1003, 100L);
        }
    }

    public final void setRouteCallback(PassengerRouteManager.PassengerRouteCallback callback) {
        this.routeCallback = callback;
    }

    public final void setRelayOrderCallback(PassengerRouteManager.RelayOrderInfoCallback callback) {
        this.mRelayOrderCallback = callback;
    }

    /**
     * Decides whether the driver moved, and sets mCurrentDriverPosition and routeInfo's position.
     * With no result, only error 2001 with a callback position counts. In state 5 a callback
     * position wins. An unchanged position and direction count as no movement until
     * driverPositionTimeout has passed since lastDriverTime; then the callback position is used,
     * even when it is null. With the default 120000, a driver unchanged for 130 s triggers the
     * fallback.
     */
    private boolean checkDriverPositionUpdate(com.amap.sctx.request.track.query.RouteTrackResult trackResult, int errorCode) {
        if(trackResult == null) {
            return errorCode == 2001 && (mCurrentDriverPosition = this.getDriverPositionFromCallback()) != null;
        }

        if(orderState == 5 && (mCurrentDriverPosition = this.getDriverPositionFromCallback()) != null) {
            return true;
        }

        LatLng driverPosition;
        if(com.amap.sctx.utils.SCTXUtil.latLngEquals(lastDriverPosition, trackResult.position) && trackResult.getDirection() == lastDriverDirection) {
            //司机位置没有变化
            if(lastDriverTime < 1000L) {
                lastDriverTime = System.currentTimeMillis();
            }

            if(System.currentTimeMillis() - lastDriverTime <= driverPositionTimeout) {
                return false;
            }

            if(routeOverlay != null) {
                routeOverlay.setKeepRouteWhenEmpty(true);
            }

            LogBuilder logInfo = this.buildLogInfo(false, "checkDriverPostionIsUpdate", null);
            StringBuilder builder = new StringBuilder();
            builder.append("司机位置不变超过");
            builder.append(driverPositionTimeout / 1000L);
            builder.append("秒!");
            PassengerRouteManager.DriverPositionCallback callback = driverPositionCallback;
            if(callback == null) {
                builder.append("无法使用降级策略获取!!");
                Logger.warn(false, builder.toString(), logInfo);
                builder.delete(0, builder.length());
                return false;
            }

            driverPosition = callback.getDriverPosition();
            builder.append("使用降级策略获取位置，");
            if(driverPosition != null) {
                builder.append("位置信息：");
                builder.append(driverPosition.toString());
            } else {
                builder.append("位置信息为空！！");
            }

            Logger.warn(false, builder.toString(), logInfo);
            builder.delete(0, builder.length());
        } else {
            driverPosition = trackResult.position;
            lastDriverPosition = driverPosition;
            lastDriverDirection = trackResult.direction;
            // Outside degraded mode, fresh data lets the overlay drop the route again when it is
            // empty.
            if(routeOverlay != null && !routeDownMode) {
                routeOverlay.setKeepRouteWhenEmpty(false);
            }
        }

        mCurrentDriverPosition = driverPosition;
        routeInfo.setPosition(driverPosition);
        return true;
    }

    /**
     * Decides whether the result carries a new main route. For normal orders, routeInfo takes the
     * result's status first. A route needs two or more points. A normal order accepts it only if
     * the stored route time is at least the driver track time in resultDetail, compared as
     * numbers: 200 against 150 accepts, 100 against 150 rejects. Pooled orders always accept it.
     * Navi paths mark the request as succeeded even without a route.
     */
    private boolean updateOverlayWhenRouteReturn(com.amap.sctx.request.track.query.RouteTrackResult trackResult) {
        StringBuilder logBuf = new StringBuilder();
        logBuf.append("处理路线更新");
        if(orderType == 0) {
            logBuf.append(", 普通订单，根据返回内容更新SCTXRoute中的订单状态，返回的状态为：" + trackResult.getOrderStatus());
            this.routeInfo.setStatus(trackResult.getOrderStatus());
        }

        List<LatLng> polylineList = trackResult.points;
        boolean isRouteUpdate;
        if(polylineList != null && polylineList.size() > 1) {
            if(!com.amap.sctx.utils.SCTXUtil.isBlankString(trackResult.viaPointsTime)) {
                routeUpdateTime = trackResult.viaPointsTime;
            }

            if(!com.amap.sctx.utils.SCTXUtil.isBlankString(trackResult.naviPathUpdateTime)) {
                naviPathUpdateTime = trackResult.naviPathUpdateTime;
            }

            String driverTrackUpdateTime = !com.amap.sctx.utils.SCTXUtil.isBlankString(trackResult.resultDetail) ? trackResult.resultDetail : initialTime;
            double lastRouteUpdateTime = Double.parseDouble(routeUpdateTime);
            double driverTrackTime = Double.parseDouble(driverTrackUpdateTime);
            if(orderType == 1 || lastRouteUpdateTime >= driverTrackTime) {
                logBuf.append(", 路线更新");
                routeRequestSucceeded = true;
                if(orderType == 1) {
                    List<UserInfo> userInfos = trackResult.userInfos;
                    if(userInfos != null && userInfos.size() > 0) {
                        this.updateMultiUserRoutes(trackResult, userInfos);
                    }
                } else {
                    this.updateRouteFromTrack(trackResult);
                }

                isRouteUpdate = true;
            } else {
                logBuf.append(", 不需要更新路线");
                isRouteUpdate = false;
            }
        } else {
            logBuf.append(", 主路线没有更新！！！");
            isRouteUpdate = false;
        }

        List<com.amap.sctx.core.routeinfo.RoutePathInfo> routeList = trackResult.naviPaths;
        if(routeList != null && routeList.size() > 0) {
            logBuf.append(", 备选路线更新");
            routeRequestSucceeded = true;
        }

        Logger.info(false, logBuf.toString(), this.buildLogInfo(false, "updateOverlayWhenRouteIsReturn", null));
        return isRouteUpdate;
    }

    /**
     * For pooled orders. It finds this rider in the list, copies the indexes and status, and cuts
     * this rider's part of the path. Other riders' pickup and drop-off indexes above 0 and below
     * this rider's pickup index (state 1) or drop-off index (other states) become waypoints.
     * Example: in state 1 with this rider's start at 40, another rider with start 10 and end 60
     * adds only a pickup waypoint at point 10. If this rider is missing, the route is removed.
     */
    private void updateMultiUserRoutes(com.amap.sctx.request.track.query.RouteTrackResult trackResult, List<UserInfo> infos) {
        if(this.wayPoints == null) {
            this.wayPoints = new ArrayList<>();
        }

        boolean foundSelf;
        Iterator<UserInfo> userIterator = infos.iterator();
        while(true) {
            if(!userIterator.hasNext()) {
                foundSelf = false;
                break;
            }
            UserInfo info = userIterator.next();
            if(!info.getUserId().equals(this.userInfo.getUserId())) {
                continue;
            }
            //当前乘客自身
            this.userInfo.setStartWayPointIndex(info.getStartWayPointIndex());
            this.userInfo.setEndWayPointIndex(info.getEndWayPointIndex());
            this.userInfo.setOrderStatus(info.getOrderStatus());
            this.routeInfo.setStatus(info.getOrderStatus());
            List<LatLng> routeByIndex = com.amap.sctx.utils.SCTXUtil.subPathForUser(trackResult.points, this.userInfo, orderState);
            if(routeByIndex != null) {
                this.routeInfo.setPath(routeByIndex);
            }
            foundSelf = true;
            break;
        }

        this.wayPoints.clear();
        List<LatLng> routePath = trackResult.points;
        for(UserInfo otherUser : infos) {
            if(!otherUser.getUserId().equals(this.userInfo.getUserId())) {
                int currentPosition;
                if(this.orderState == 1) {
                    currentPosition = this.userInfo.getStartWayPointIndex();
                } else {
                    currentPosition = this.userInfo.getEndWayPointIndex();
                }

                int startIndex = otherUser.getStartWayPointIndex();
                if(startIndex > 0 && startIndex < currentPosition) {
                    com.amap.sctx.core.waypoint.ExtendedWayPoint wayPoint = new com.amap.sctx.core.waypoint.ExtendedWayPoint(0, otherUser.getUserId(), routePath.get(startIndex), startIndex);
                    wayPoint.setDistance(1);
                    this.wayPoints.add(wayPoint);
                }

                int endIndex = otherUser.getEndWayPointIndex();
                if(endIndex > 0 && endIndex < currentPosition) {
                    com.amap.sctx.core.waypoint.ExtendedWayPoint wayPoint = new com.amap.sctx.core.waypoint.ExtendedWayPoint(1, otherUser.getUserId(), routePath.get(endIndex), endIndex);
                    wayPoint.setDistance(1);
                    this.wayPoints.add(wayPoint);
                }
            }
        }

        if(!foundSelf) {
            if(this.routeOverlay != null) {
                this.routeOverlay.removeRouteLayers();
            }

            this.routeInfo.clearPoints();
            return;
        }
        if(this.routeOverlay != null) {
            this.routeOverlay.setWaypoints(this.wayPoints);
        }
    }

    /**
     * The one place where main-route data reaches the overlay, together with driverPositionDelta
     * and the main-order end point.
     */
    private synchronized void drawRoutes(com.amap.sctx.core.routeinfo.OrderTrackInfo trackInfo, boolean isRouteUpdate, boolean hasArrived, LatLng mainOrderEnd) {
        if(Logger.verbose) {
            Logger.debug(false, "drawRoutes isRouteUpdate:" + isRouteUpdate + ", hasArrived:" + hasArrived, this.buildLogInfo(false, "drawRoutes", null));
        }

        if(routeOverlay != null) {
            routeOverlay.updateData(trackInfo, isRouteUpdate, 2, hasArrived, false, driverPositionDelta, true, mainOrderEnd);
        }
    }

    public final Marker getStartMarker() {
        if(this.routeOverlay != null) {
            return this.routeOverlay.getStartMarker();
        }
        return null;
    }

    //解析驾车路线的点和路况分段
    private void parseDrivePath(DrivePath drivePath, List<LatLng> allPolyLineList, List<com.amap.sctx.core.routeinfo.RouteSegment> segmentList) {
        List<DriveStep> steps = drivePath.getSteps();
        int lastTraffic = -1;
        int segmentStartIndex = 0;
        int segmentEndIndex = 0;
        float totalDuration = 0.0F;
        int tmcStartIndex = 0;
        float totalDistance = 0.0F;
        for(int stepIndex = 0; stepIndex < steps.size(); stepIndex++) {
            DriveStep driveStep = steps.get(stepIndex);
            totalDistance += driveStep.getDistance();
            totalDuration += driveStep.getDuration();
            for(int tmcIndex = 0; tmcIndex < driveStep.getTMCs().size(); tmcIndex++) {
                TMC tmc = driveStep.getTMCs().get(tmcIndex);
                int routeTraffic = com.amap.sctx.utils.SCTXUtil.parseTrafficStatus(tmc.getStatus());
                List<LatLonPoint> polyLineList = tmc.getPolyline();
                if(lastTraffic < 0) {
                    for(int k = 0; k < polyLineList.size(); k++) {
                        allPolyLineList.add(new LatLng(polyLineList.get(k).getLatitude(), polyLineList.get(k).getLongitude()));
                    }
                    lastTraffic = routeTraffic;
                } else {
                    //首点与上一段的末点重合
                    for(int k = 1; k < polyLineList.size(); k++) {
                        allPolyLineList.add(new LatLng(polyLineList.get(k).getLatitude(), polyLineList.get(k).getLongitude()));
                    }
                }

                int tmcEndIndex = allPolyLineList.size() - 1;
                com.amap.sctx.core.routeinfo.RouteIndexInfo routeIndexInfo = new com.amap.sctx.core.routeinfo.RouteIndexInfo(tmcStartIndex, tmcEndIndex, routeTraffic, 0.0F);
                if(lastTraffic != routeTraffic) {
                    int boundary = routeIndexInfo.startIndex;
                    segmentList.add(new com.amap.sctx.core.routeinfo.RouteSegment(segmentStartIndex, boundary, lastTraffic));
                    segmentStartIndex = boundary;
                    lastTraffic = routeTraffic;
                }

                segmentEndIndex = routeIndexInfo.endIndex;
                tmcStartIndex = tmcEndIndex;
            }
        }

        segmentList.add(new com.amap.sctx.core.routeinfo.RouteSegment(segmentStartIndex, segmentEndIndex, lastTraffic));
        PassengerRouteManager.PassengerRouteCallback callback = this.routeCallback;
        if(callback != null) {
            callback.onRouteStatusChange(orderState, 0.0F, 0L, totalDistance, (long) totalDuration);
        }
    }

    /**
     * 绘制本地步行路线
     */
    private void drawWalkRoute(WalkRouteResult walkRouteResult) {
        // Uses only the first path, with the step polylines added in order after the passenger
        // position. An empty result falls back to the straight line.
        if(walkRouteResult != null && walkRouteResult.getPaths().size() != 0) {
            List<WalkStep> steps = walkRouteResult.getPaths().get(0).getSteps();
            if(walkRouteLine == null) {
                walkRouteLine = new ArrayList<>();
            }
            walkRouteLine.clear();
            //添加乘客当前的位置
            walkRouteLine.add(passengerPosition);
            Iterator<WalkStep> iterator = steps.iterator();

            while(iterator.hasNext()) {
                for(LatLonPoint point : iterator.next().getPolyline()) {
                    this.walkRouteLine.add(toLatLng(point));
                }
            }

            if(routeOverlay != null) {
                routeOverlay.updateWalkRoute(walkRouteLine);
            }
            return;
        }
        Logger.warn(false, "绘制本地步行路线， 没获取到步行路线规划结果，直接连直线！！", buildLogInfo(false, "handleLocalWalkRoute", null));
        this.drawStraightWalkLine();
    }

    private static LatLng toLatLng(LatLonPoint latLonPoint) {
        return new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
    }

    public final void setDriverPositionCallback(PassengerRouteManager.DriverPositionCallback callback) {
        this.driverPositionCallback = callback;
    }

    /**
     * Enabling binds location only in states 1 and 2; walk routes then follow location updates.
     * Disabling removes the drawn walk line.
     */
    public final void setWalkRouteMode(boolean enable) {
        mWalkRouteMode = enable;
        if(enable) {
            //步行路线需要乘客定位
            int state = this.orderState;
            if(state > 0 && state <= 2) {
                bindLocationClient();
                return;
            }
        } else {
            if(routeOverlay != null) {
                routeOverlay.removeWalkRoute();
            }
        }
    }

    public final void setOverlayMarginRaw(int left, int right, int top, int bottom) {
        if(routeOverlay != null) {
            this.routeOverlay.setMargin(left, right, top, bottom);
        }
    }

    /**
     * In state 3 only, mirrors the main route into selectRouteInfo. With a route but no navi
     * paths, it builds one path with defaultRouteId from routeInfo. The navi path whose id equals
     * routeInfo's end time gets the live remaining distance and time. Path, traffic and navi paths
     * are copied and drawn as new only when isNaviPathUpdate is set, and the callback then gets
     * the merged list.
     */
    private void updateSelectRoute(com.amap.sctx.core.routeinfo.OrderTrackInfo trackInfo, boolean isNaviPathUpdate) {
        LogBuilder logInfo = this.buildLogInfo(false, "updateSelectRoute", null);
        StringBuilder builder = new StringBuilder();
        builder.append("更新选路界面中的路线");
        if(orderState != 3) {
            Logger.warn(false, builder.append(", 非行中状态，不需要更新").toString(), logInfo);
            return;
        }
        if(trackInfo == null) {
            return;
        }

        List<com.amap.sctx.core.routeinfo.RoutePathInfo> naviPaths = trackInfo.getRoutePaths();
        if(trackInfo.getPath() != null && trackInfo.getPath().size() != 0 && (naviPaths == null || naviPaths.size() == 0)) {
            //只有主路线，没有备选路线
            naviPaths = new ArrayList<>();
            com.amap.sctx.core.routeinfo.RoutePathInfo pathInfo = new com.amap.sctx.core.routeinfo.RoutePathInfo();
            pathInfo.setRouteId(defaultRouteId);
            pathInfo.setRoutable(true);
            pathInfo.setPoints(trackInfo.getPath());
            pathInfo.setSegments(trackInfo.getSegments());
            pathInfo.setDistance(trackInfo.getRemainDistance());
            pathInfo.setEstimatedTime(trackInfo.getRemainTime());
            pathInfo.setTollCost(trackInfo.getDropoffIndex());
            pathInfo.setTrafficLightCount(trackInfo.getCurrentIndex());
            String label = trackInfo.getRemark();
            pathInfo.setLabel(TextUtils.isEmpty(label) ? currentRouteLabel : label);
            naviPaths.add(pathInfo);
        }

        if(this.selectRouteInfo != null) {
            if(naviPaths != null) {
                Iterator<com.amap.sctx.core.routeinfo.RoutePathInfo> iterator = naviPaths.iterator();
                while(iterator.hasNext()) {
                    NaviPathInfo naviPath = iterator.next();
                    if(naviPath != null && !com.amap.sctx.utils.SCTXUtil.isBlankString(naviPath.getRouteId()) && naviPath.getRouteId().equals(String.valueOf(trackInfo.getEndTime()))) {
                        naviPath.setDistance(trackInfo.getRemainDistance());
                        naviPath.setEstimatedTime(trackInfo.getRemainTime());
                    }
                }
            }

            if(isNaviPathUpdate) {
                this.selectRouteInfo.setPath(trackInfo.getPath());
                this.selectRouteInfo.setTrackPoints(trackInfo.getTrackPoints());
                this.selectRouteInfo.setSegments(trackInfo.getSegments());
                if(naviPaths != null && naviPaths.size() > 0) {
                    this.selectRouteInfo.setRoutePaths(naviPaths);
                }
            }
        }

        if(this.mRouteSelectOverlay != null) {
            if(!defaultRouteId.equals(focusRouteId)) {
                this.mRouteSelectOverlay.selectRoute(focusRouteId);
            }

            this.mRouteSelectOverlay.setStartMarkerVisible(false);
        }

        // currentRouteId follows the first navi path; selectRoute compares the chosen id with it
        // during the trip.
        if(isNaviPathUpdate && naviPaths != null && naviPaths.size() > 0) {
            NaviPathInfo naviPathInfo = naviPaths.get(0);
            if(naviPathInfo != null) {
                this.currentRouteId = naviPathInfo.getRouteId();
                builder.append(", 路线更新：routeId：" + this.currentRouteId);
            }
        }

        if(this.mRouteSelectOverlay != null) {
            this.mRouteSelectOverlay.drawRoute(this.selectRouteInfo, isNaviPathUpdate, 2, false);
        }

        lastSelectRefreshTime = System.currentTimeMillis();
        if(selectState == 1 && mRouteSelectCallback != null && this.selectRouteInfo != null && isNaviPathUpdate) {
            mRouteSelectCallback.onSelectRoute(com.amap.sctx.utils.SCTXUtil.mergeToNaviPaths(this.selectRouteInfo.getRoutePaths(), this.selectRouteInfo.getBackupRoutes()));
        }

        Logger.info(false, builder.toString(), logInfo);
    }

    /**
     * Matches server waypoints, origin and destination against local state. A changed list
     * replaces wayPoints and reports 1008 if a local change was pending, or 1016 if not. A new
     * origin reports 1012 or 1014, a new destination 1006 or 1015; both overlays move the marker,
     * and a new origin also re-plans the walk route. A null or empty group does nothing.
     */
    private void checkWayPointsUpdate(com.amap.sctx.core.waypoint.WayPointGroup wayPointGroup) {
        LatLng newEnd = null;
        LogBuilder logInfo = this.buildLogInfo(false, "checkWayPointsUpdate", null);
        StringBuilder builder = new StringBuilder();
        builder.append("检测途经点是否更新");
        if(wayPointGroup != null && wayPointGroup.hasAnyPoint()) {
            try {
                List<com.amap.sctx.core.waypoint.ExtendedWayPoint> newWayPoints = wayPointGroup.getWaypoints();
                if(!com.amap.sctx.utils.SCTXUtil.wayPointListsEqual(this.wayPoints, newWayPoints)) {
                    wayPoints.clear();
                    if(newWayPoints != null) {
                        wayPoints.addAll(newWayPoints);
                    }

                    if(wayPointsChangeStart != -1L) {
                        wayPointsChangeStart = -1L;
                        this.notifyErrorCode(1008, false);
                    } else {
                        this.notifyErrorCode(1016, false);
                    }

                    if(routeOverlay != null) {
                        routeOverlay.setWaypoints(this.wayPoints);
                    }
                }

                Poi startPoi = wayPointGroup.getOrigin();
                LatLng newStart;
                if(startPoi != null) {
                    newStart = startPoi.getCoordinate();
                } else {
                    newStart = null;
                }

                if(newStart != null && !newStart.equals(this.startPoint)) {
                    this.startPoint = newStart;
                    if(this.startChangeStart != -1L) {
                        this.startChangeStart = -1L;
                        builder.append(", 变更上车点完成");
                        Logger.info(false, builder.toString(), logInfo);
                        this.notifyErrorCode(1012, false);
                    } else {
                        builder.append(", 司机端修改上车点!");
                        this.notifyErrorCode(1014, false);
                    }

                    if(this.routeOverlay != null) {
                        routeOverlay.setStartPosition(newStart);
                        if(mWalkRouteMode) {
                            builder.append(", 变更上车点清除本地步行路线");
                            Logger.info(false, builder.toString(), logInfo);
                            routeOverlay.removeWalkRoute();
                        }
                    }

                    if(mRouteSelectOverlay != null) {
                        mRouteSelectOverlay.setStartPosition(newStart);
                    }

                    //上车点变更后重新规划步行路线
                    postDelayedAction(1005, 100L);
                }

                Poi endPoi = wayPointGroup.getDestination();
                if(endPoi != null) {
                    newEnd = endPoi.getCoordinate();
                }

                if(newEnd != null && !newEnd.equals(endPoint)) {
                    endPoint = newEnd;
                    if(endChangeStart != -1L) {
                        endChangeStart = -1L;
                        builder.append(", 目的地变更完成");
                        Logger.info(false, builder.toString(), logInfo);
                        this.notifyErrorCode(1006, false);
                    } else {
                        builder.append(", 司机端修改目的地");
                        Logger.info(false, builder.toString(), logInfo);
                        this.notifyErrorCode(1015, false);
                    }

                    if(routeOverlay != null) {
                        routeOverlay.setEndPosition(newEnd);
                    }

                    if(mRouteSelectOverlay != null) {
                        mRouteSelectOverlay.setEndPosition(newEnd);
                    }
                }

                // Timeouts are checked only here, so they fire only when a result carries a
                // waypoint group with points. A pending change left unconfirmed for
                // wayPointChangeTimeout is dropped and reported with 1009, 1007 or 1013.
                if(wayPointsChangeStart != -1L && System.currentTimeMillis() - wayPointsChangeStart >= wayPointChangeTimeout) {
                    wayPointsChangeStart = -1L;
                    builder.append(", 变更途经点失败");
                    Logger.warn(false, builder.toString(), logInfo);
                    this.notifyErrorCode(1009, false);
                }

                if(endChangeStart != -1L && System.currentTimeMillis() - endChangeStart >= wayPointChangeTimeout) {
                    endChangeStart = -1L;
                    builder.append(", 变更目的地失败");
                    Logger.warn(false, builder.toString(), logInfo);
                    this.notifyErrorCode(1007, false);
                }

                if(startChangeStart != -1L && System.currentTimeMillis() - startChangeStart >= wayPointChangeTimeout) {
                    startChangeStart = -1L;
                    Logger.warn(false, builder.append(", 变更上车点失败").toString(), logInfo);
                    this.notifyErrorCode(1013, false);
                }
                return;
            } catch (Throwable e) {
                Logger.error(false, "checkWayPointsUpdate 发生异常！！", logInfo, e);
                return;
            }
        }
        Logger.warn(false, builder.append("，途经点信息为空或者不正确，不处理").toString(), logInfo);
    }

    /**
     * getTripStartTime returns this value whenever it is positive.
     */
    public final void setCustomRefreshInterval(long interval) {
        this.customRefreshInterval = interval;
    }

    /**
     * Drops any queued message with the same code before posting, so a new request replaces an
     * older one that has not run. Does nothing after destroy.
     */
    private void sendDelayedMessage(int what, long delay, Object obj) {
        Handler handler = this.actionHandler;
        if(handler == null) {
            return;
        }
        handler.removeMessages(what);
        Message message = this.actionHandler.obtainMessage();
        message.what = what;
        message.obj = obj;
        this.actionHandler.sendMessageDelayed(message, delay);
    }

    private void postDelayedAction(int what, long delay) {
        sendDelayedMessage(what, delay, null);
    }

    /**
     * 上传乘客位置信息
     */
    private void uploadPassengerPosition(String id, AMapLocation location) {
        LogBuilder logInfo = this.buildLogInfo(false, "uploadPassengerPosition", null);
        StringBuilder builder = new StringBuilder();
        builder.append("上传用户位置， ");
        // Skipped without an order id or a location.
        if(TextUtils.isEmpty(id)) {
            Logger.warn(false, builder.append("orderID为空！！").toString(), logInfo);
            return;
        }
        if(location == null) {
            Logger.warn(false, builder.append("没有获取到位置").toString(), logInfo);
            return;
        }
        com.amap.sctx.passenger.net.PassengerNetManager manager = this.netManager;
        if(manager != null) {
            manager.uploadPassengerPosition(id, location);
        }
    }

    /**
     * Looks up the detail text for the code in SCTXConfig.
     */
    private void notifyErrorCode(int errorCode, boolean isSelect) {
        this.notifyError(errorCode, SCTXConfig.getErrorDetail(errorCode), isSelect);
    }

    /**
     * Every code is recorded in statistics. It then goes to the select callback when isSelect is
     * set, or to the route callback otherwise. Exceptions thrown by a callback are logged.
     */
    private void notifyError(int errorCode, String detail, boolean isSelect) {
        try {
            com.amap.sctx.core.statistic.StatisticReporter.reportError(this.context, this.orderId, this.orderType, this.orderState, errorCode, detail, this.statisticPosition, false);
            if(isSelect) {
                if(mRouteSelectCallback != null) {
                    this.mRouteSelectCallback.onError(errorCode, detail);
                }
            } else if(this.routeCallback != null) {
                this.routeCallback.onError(errorCode, detail);
            }
        } catch (Throwable e) {
            Logger.error(false, "onError 发生异常！", this.buildLogInfo(false, "onError", null), e);
        }
    }

    /**
     * Handles result 2002. It stores candidate paths with status 1 and no car position, redraws
     * the select overlay with its start marker, sends the paths to the callback and restarts the
     * refresh throttle. Codes other than 0 and 10000 are reported as 3002.
     */
    public final void processSelectResult(Bundle bundle) {
        if(bundle == null) {
            return;
        }
        bundle.setClassLoader(com.amap.sctx.request.selectroute.query.SelectRouteResult.class.getClassLoader());
        com.amap.sctx.request.BaseResult response = (com.amap.sctx.request.selectroute.query.SelectRouteResponse) bundle.getParcelable("p_result");
        com.amap.sctx.request.selectroute.query.SelectRouteResult result = (com.amap.sctx.request.selectroute.query.SelectRouteResult) response.data;
        int errorCode = response.code;
        if(result != null && result.paths != null) {
            if(selectRouteInfo != null) {
                selectRouteInfo.setStatus(1);
                selectRouteInfo.setRoutePaths(result.paths);
                selectRouteInfo.setPosition(null);
            }

            if(mRouteSelectOverlay != null) {
                mRouteSelectOverlay.setStartMarkerVisible(true);
                mRouteSelectOverlay.updateData(selectRouteInfo, true, 2, false, true);
            }

            List<NaviPathInfo> naviPathInfos = com.amap.sctx.utils.SCTXUtil.toNaviPathInfos(result.paths);
            if(mRouteSelectCallback != null) {
                try {
                    mRouteSelectCallback.onSelectRoute(naviPathInfos);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            if(naviPathInfos != null && naviPathInfos.size() > 0) {
                lastSelectRefreshTime = System.currentTimeMillis();
            }
        }

        if(errorCode != 0 && errorCode != 10000) {
            Logger.warn(false, "乘客端，行前算路失败！errorCode:3002", this.buildLogInfo(false, "processSelectResult", null));
            if(mRouteSelectCallback != null) {
                this.notifyErrorCode(3002, true);
            }
        }
    }

    /**
     * Codes 0 and 10000 count as success. The first success in state 2 or lower queues push 1008
     * with an empty route id; later ones do not, until selectRoute clears the guard. The outcome
     * is reported as 3003 or 3004 to the select callback.
     */
    private void processUploadRouteToDriverResult(int errorCode, String message) {
        LogBuilder logInfo = this.buildLogInfo(false, "processUploadRouteToDriverResult", null);
        StringBuilder builder = new StringBuilder();
        builder.append("处理选路发送结果，  errorCode：" + errorCode + ", message:" + message);
        if(Logger.verbose) {
            builder.append(", errorCode" + errorCode + ", message:" + message);
        }

        boolean success;
        if(errorCode != 0 && errorCode != 10000) {
            builder.append(", 推送选择路线到司机端失败！错误码：".concat(String.valueOf(errorCode)));
            Logger.warn(false, builder.toString(), logInfo);
            success = false;
        } else {
            builder.append(", 推送选择路线到司机端成功");
            Logger.info(false, builder.toString(), logInfo);
            success = true;
        }

        int resultCode = success ? 3003 : 3004;
        if(this.orderState <= 2 && success && !this.routePushedToDriver) {
            this.routePushedToDriver = true;
            Logger.info(false, builder.append(", 行前，上传路线给司机端，成功后，发送push消息，通知司机端更新路线").toString(), logInfo);
            this.sendDelayedMessage(1008, 0L, "");
        }

        this.notifyErrorCode(resultCode, true);
    }

    public final void setSelectCallback(PassengerSelectRouteManager.PassengerRouteSelectCallback callback) {
        this.mRouteSelectCallback = callback;
    }

    /**
     * Acts only while selecting and with a non-empty id. In state 3, choosing the current route,
     * or any route when selectRouteInfo holds null or exactly one path, only reports 3007;
     * otherwise the id is pushed to the driver through 1008. Outside state 3, choosing the current
     * route is ignored. States 1 and 2 reset the push guard and upload through 1009.
     */
    public final void selectRoute(String routeId) {
        LogBuilder logInfo = this.buildLogInfo(true, "selectRoute ", null);
        StringBuffer buffer = new StringBuffer();
        buffer.append("调用选择行驶路线接口");
        if(selectState == 1) {
            if(TextUtils.isEmpty(routeId)) {
                Logger.warn(false, buffer.append("， 路线ID为空，不执行！！！").toString(), logInfo);
                return;
            }
            if(this.orderState == 3) {
                boolean isSame = TextUtils.equals(this.currentRouteId, routeId);
                if(selectRouteInfo != null && (selectRouteInfo.getRoutePaths() == null || selectRouteInfo.getRoutePaths().size() == 1) ? true : isSame) {
                    this.notifyErrorCode(3007, true);
                    Logger.info(false, buffer.append(", 行中，选择路线成功。").toString(), logInfo);
                    return;
                }
            } else if(TextUtils.equals(this.currentRouteId, routeId)) {
                Logger.warn(false, buffer.append(", 选择的路线与当前相同，不处理！").toString(), logInfo);
                return;
            }
            com.amap.sctx.core.statistic.StatisticReporter.reportRouteChange(this.context, this.orderId, this.orderState, this.passengerPosition, routeId);
            int state = this.orderState;
            if(state != 1 && state != 2) {
                if(state == 3) {
                    //行中，将选择的路线推送给司机端
                    Logger.info(false, buffer.append("行中选择路线，推送消息给司机端， routeId：".concat(String.valueOf(routeId))).toString(), logInfo);
                    this.sendDelayedMessage(1008, 0L, routeId);
                    return;
                }
                Logger.warn(false, buffer.append(", 选择路线时，订单状态不对！mOrderState" + this.orderState).toString(), logInfo);
            } else {
                routePushedToDriver = false;
                Logger.info(false, buffer.append("行前选择路线，上传路线，routeId：".concat(String.valueOf(routeId))).toString(), logInfo);
                this.sendDelayedMessage(1009, 0L, routeId);
            }
        }
    }

    /**
     * Adds the order id and state once an id is set. It returns null if building fails.
     */
    private LogBuilder buildLogInfo(boolean isApiCall, String method, String extra) {
        try {
            LogContext logContext = !TextUtils.isEmpty(this.orderId) ? new LogContext(this.orderId, this.orderState) : null;
            com.amap.sctx.log.LogRecord logRecord = new com.amap.sctx.log.LogRecord(isApiCall, "PassengerRouteController", method);
            if(!TextUtils.isEmpty(extra)) {
                logRecord.setDetail(extra);
            }

            return LogBuilder.create(logContext, logRecord);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Runs on the result thread and dispatches network results by code to the result handlers
     * above.
     */
    public final class ResultHandler extends Handler {
        public ResultHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message message) {
            int what = message.what;
            switch(what) {
                case 1000:
                    flushPendingRefresh();
                    return;
                case 1001:
                    markRefreshPending();
                    return;
                case 1002:
                    onPushDriverPosition();
                    return;
                case 1003:
                    processDriverSelectResult(message.getData());
                    break;
                case 1004:
                    resetRouteAndRefresh();
                    return;
                case 1005:
                    handleAlertResult(message.getData());
                    return;
                default:
                    switch(what) {
                        case 2000: //轨迹查询结果
                            processRouteResult(message.getData());
                            return;
                        case 2001: //步行路线规划结果
                            handleWalkRouteResult(message.getData());
                            return;
                        case 2002: //行前选路多路线结果
                            processSelectResult(message.getData());
                            return;
                        case 2003: //上传选中路线的结果
                            processSelectUploadResult(message.getData());
                            return;
                        case 2004:
                            handleExchangeResult(message.getData());
                            return;
                        case 2005: //降级模式下的驾车路线规划结果
                            handleDriveRouteResult(message.getData());
                            return;
                        default:
                            return;
                    }
            }
        }
    }

    /**
     * Catches anything thrown by the loop, so the thread ends with a printed trace.
     */
    public final class ResultThread extends HandlerThread {
        public ResultThread(String name) {
            super(name);
        }

        @Override
        public final void run() {
            try {
                super.run();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs outgoing work on the action thread: polls, uploads, route requests and the
     * degraded-mode loop.
     */
    public final class ActionHandler extends Handler {
        public ActionHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message message) {
            switch(message.what) {
                case 1001:
                    refreshRouteInfo();
                    break;
                case 1003:
                    //上传途经点
                    uploadWayPoints();
                    return;
                case 1005:
                    calculateWalkRoute();
                    return;
                case 1006:
                    // message.obj carries the AMapLocation queued by the location listener.
                    uploadPassengerPosition(orderId, (AMapLocation) message.obj);
                    return;
                case 1007:
                    queryRouteSelect();
                    return;
                case 1008:
                    // obj is the route id string; after a pre-trip upload succeeds it is an empty
                    // string.
                    uploadPushMessage((String) message.obj);
                    return;
                case 1009:
                    uploadSelectedRoute((String) message.obj);
                    return;
                case 1010:
                    scheduleRouteDownRequest();
                    break;
                default:
                    break;
            }
        }
    }

    public final class ActionThread extends HandlerThread {
        public ActionThread(String name) {
            super(name);
        }

        @Override
        public final void onLooperPrepared() {
            try {
                super.onLooperPrepared();
                Logger.init(context, false);
                com.amap.sctx.utils.CloudConfigUtil.load(context, false);
                Logger.info(false, "乘客端内部线程初始化", buildLogInfo(false, "onLooperPrepared ", null));
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        @Override
        public final void run() {
            try {
                super.run();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Default info window. One SCTXInfoWindow is reused and refreshed from routeInfo on each
     * request.
     */
    public final class InfoWindowAdapter implements AMap.ImageInfoWindowAdapter {
        private InfoWindowAdapter() {
        }

        @Override
        public final View getInfoWindow(Marker marker) {
            if(infoWindow == null) {
                infoWindow = new SCTXInfoWindow(context);
            }

            if(routeInfo != null) {
                // Time in the info window is routeInfo.getRemainTime() divided by 60 and truncated. For
                // example, 150 gives 2.
                infoWindow.updateInfo(routeInfo.getRemainDistance(), (long) (routeInfo.getRemainTime() / 60.0), 0.0F);
            }

            return infoWindow;
        }

        @Override
        public final View getInfoContents(Marker marker) {
            return null;
        }

        @Override
        public final long getInfoWindowUpdateTime() {
            return 0L;
        }
    }

    public final class RouteFocusListener implements com.amap.sctx.overlay.routepolyline.RoutePolylineListener {
        private RouteFocusListener() {
        }

        @Override
        public final void onRouteSelected(com.amap.sctx.core.routeinfo.RoutePathInfo pathInfo) {
            if(pathInfo != null) {
                focusRouteId = pathInfo.getRouteId();
                if(mRouteSelectCallback != null) {
                    //将焦点路线通知给界面
                    mRouteSelectCallback.onFocusRoute(pathInfo);
                }
            }
        }
    }
}
