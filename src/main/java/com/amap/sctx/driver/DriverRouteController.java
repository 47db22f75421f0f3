/*
 * Runs the driver side of a ride order. Order data and flags live in one shared DriverParams,
 * AMapNavi calculates and follows routes, a RouteOverlay draws them, and DriverNetManager uploads
 * positions, tracks and order info. Public setters change that shared state and post numeric
 * message codes to a private HandlerThread, where ActionHandler turns each code into a
 * recalculation, an upload or a query. Navigation callbacks reach the inner listener, which
 * refreshes routeInfo, notifies the DriverRouteCallback and schedules redraws and uploads.
 * Location SDK fixes take over position uploads after 30 seconds without a navigation location
 * callback, except during an unarrived state 1 or 3. driverSettings stays null until
 * setDriveOptions runs, and destroy stops the thread and releases navigation.
 */
package com.amap.sctx.driver;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.amap.api.col._3nslsc.pf;
import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapException;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.BasePointOverlay;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Poi;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.INaviInfoCallback;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapCarInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.InnerNaviInfo;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.model.NaviPath;
import com.amap.sctx.CarInfo;
import com.amap.sctx.DriverRouteManager;
import com.amap.sctx.NaviPathInfo;
import com.amap.sctx.OrderProperty;
import com.amap.sctx.RouteOverlayOptions;
import com.amap.sctx.SCTXConfig;
import com.amap.sctx.SCTXNaviView;
import com.amap.sctx.SCTXRelayOrderInfo;
import com.amap.sctx.WayPointInfo;
import com.amap.sctx.core.routeinfo.RouteSegment;
import com.amap.sctx.core.routeinfo.RoutePathInfo;
import com.amap.sctx.core.routeinfo.OrderTrackInfo;
import com.amap.sctx.core.tsapielement.PickupPointXml;
import com.amap.sctx.core.statistic.StatisticReporter;
import com.amap.sctx.core.waypoint.ExtendedWayPoint;
import com.amap.sctx.core.waypoint.RouteWayPoints;
import com.amap.sctx.driver.navi.NaviCallback;
import com.amap.sctx.driver.navi.NaviEventLogger;
import com.amap.sctx.driver.navi.NaviUtil;
import com.amap.sctx.driver.net.DriverNetManager;
import com.amap.sctx.driver.net.NetCallbackHandler;
import com.amap.sctx.driver.params.DriverParams;
import com.amap.sctx.driver.waypoint.WayPointManager;
import com.amap.sctx.location.LocationManager;
import com.amap.sctx.log.LogBuilder;
import com.amap.sctx.log.LogContext;
import com.amap.sctx.log.LogRecord;
import com.amap.sctx.log.LocationLog;
import com.amap.sctx.log.Logger;
import com.amap.sctx.overlay.RouteOverlay;
import com.amap.sctx.overlay.routepolyline.RoutePolylineListener;
import com.amap.sctx.request.orderinfo.OrderInfoParams;
import com.amap.sctx.request.push.exchange.ExchangePushBuilder;
import com.amap.sctx.trace.SCTXTraceLocation;
import com.amap.sctx.ui.SCTXInfoWindow;
import com.amap.sctx.utils.SCTXUtil;
import com.amap.sctx.utils.ConfigStore;
import com.amap.sctx.utils.CloudConfigUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 司机端路线管理中心
 */
public final class DriverRouteController implements DriverCallback, DriverRouteHandler {
    /**
     * 内部消息处理线程
     */
    private HandlerThread actionThread;
    /**
     * 内部消息处理handler
     */
    private Handler actionHandler;
    /**
     * 上下文
     */
    private Context context;
    /**
     * 导航对象
     */
    private AMapNavi aMapNavi;
    /**
     * 路线绘制相关属性
     */
    private RouteOverlayOptions routeOptions;
    /**
     * Set by setRouteCallback and cleared by destroy; it receives route status, arrival, selection
     * and failure notifications, and every use checks it for null first.
     */
    private DriverRouteManager.DriverRouteCallback routeCallback;
    /**
     * Stored by setSelectRouteListener and handed out unchanged through getSelectRouteListener.
     */
    private DriverRouteManager.OnSelectRouteListener selectRouteListener;
    /**
     * Receives passenger positions from updateUserPosition, but only while passengerEnabled is
     * set; setPassengerEnabled stores both together.
     */
    private DriverRouteManager.PassengerInfoCallback passengerCallback;
    /**
     * 路线绘制图层
     */
    private RouteOverlay routeOverlay;
    /**
     * 路线信息
     */
    private OrderTrackInfo routeInfo;
    /**
     * 定位管理器
     */
    private LocationManager locationManager;
    /**
     * 途经点管理
     */
    private WayPointManager wayPointManager;
    /**
     * Created lazily by getInfoWindow and then shared by every marker; onNaviInfoUpdated writes
     * remaining distance and minutes into it once it exists.
     */
    private SCTXInfoWindow infoWindow;
    /**
     * 司机定位信息
     */
    private LatLng driverLocation;
    /**
     * 导航事件控制器
     */
    private NaviEventLogger naviEventLogger;
    /**
     * Route ids from the latest successful calculation, passed as they are to
     * onCalculateRouteSuccess.
     */
    private int[] routeIndexes;
    /**
     * 导航监听
     */
    private MyDriverRouteManagerListener naviListener;
    /**
     * First waypoint reached since it was last cleared; it is cleared when the driver has left it,
     * when a recalculation starts and when the order finishes, and onLocationChanged measures the
     * distance to it for order type 1.
     */
    private ExtendedWayPoint pickUpWayPoint;
    /**
     * 司机端网络请求管理器
     */
    private DriverNetManager netManager = null;
    /**
     * Its callback is handed to netManager in init, and uploadPosition and animateDriverPosition
     * send driver position bundles through it, optionally delayed.
     */
    private NetCallbackHandler netCallbackHandler = null;
    /**
     * 驾驶配置属性
     */
    private DriveOptions driverSettings = null;
    /**
     * 驾驶相关逻辑参数
     */
    private DriverParams driverParams = new DriverParams();
    /**
     * InfoWindow适配器
     */
    private AMap.InfoWindowAdapter infoWindowAdapter = null;
    /**
     * Route id from the last onRouteSelected callback.
     */
    private String selectedRouteId = null;
    /**
     * 司机端车辆信息
     */
    private AMapCarInfo carInfo = null;
    /**
     * Optional navigation view; when present, its map and route options replace the ones the
     * controller was given, and its route overlay visibility follows the order state.
     */
    private SCTXNaviView naviView = null;
    /**
     * 是否已收到算路成功回调
     */
    private volatile boolean routeCalculated = false;
    /**
     * 透传标识符
     */
    private volatile String labelId = null;
    /**
     * 定位相关 开启标识
     */
    private boolean positionStarted = false;
    /**
     * 是否需要查询服务端乘客最新的状态数据
     */
    private boolean passengerEnabled = false;
    /**
     * 是否已因驶过终点触发重新算路
     */
    private volatile boolean overshootRecalculated = false;
    /**
     * 上次定位日志打印的时间
     */
    private long lastLocationLogTime = 0L;
    /**
     * 定位监听
     */
    private LocationManager.LocationCallback locationCallback = new LocationManager.LocationCallback() {

        // Handles each location SDK fix in a fixed order: throttled logging, validity checks,
        // updating lastPosition, the fallback upload, the overshoot check and the state 3 report;
        // each early return skips every later step.
        @Override
        public final void onLocationReceived(AMapLocation aMapLocation) {
            if (aMapLocation == null) {
                return;
            }

            // Logging is throttled to one fix per 5.2 seconds and happens before the error check,
            // so failed fixes are logged too; fixes 3 and 6 seconds after a logged one give one
            // skipped and one logged entry.
            if (System.currentTimeMillis() - lastLocationLogTime > 5200L) {
                lastLocationLogTime = System.currentTimeMillis();
                LocationLog locationLog = new LocationLog(aMapLocation);
                LogContext logContext = null;
                if (driverParams != null) {
                    logContext = new LogContext(driverParams.orderId, driverParams.orderState);
                }
                if (aMapLocation.getErrorCode() != 0) {
                    Logger.warn(true, "定位SDK位置回调, 定位失败！！！", LogBuilder.create(logContext, locationLog));
                } else {
                    Logger.info(true, "定位SDK位置回调", LogBuilder.create(logContext, locationLog));
                }
            }

            // Failed fixes stop here, after logging, so they neither move lastPosition nor reach
            // any upload.
            if (aMapLocation.getErrorCode() != 0) {
                return;
            }

            // A zero latitude or longitude is treated as no position at all.
            if (aMapLocation.getLatitude() == 0.0 || aMapLocation.getLongitude() == 0.0) {
                return;
            }

            // lastPosition is updated even in state 0 and before the accuracy check; statistics
            // reports and select-route parameters read this value.
            LatLng position = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
            // 更新最新定位点
            driverParams.lastPosition = position;

            // With order state 0 nothing is uploaded, reported or recalculated.
            if (driverParams.orderState == 0) {
                return;
            }

            // Only fixes more accurate than 50 metres feed the fallback upload and the overshoot
            // check; a fix reporting 80 metres skips both yet can still reach the state 3 report
            // below.
            if (aMapLocation.getAccuracy() < 50.0F) {
                // 接驾或送驾途中且未到达时，由导航位置回调上传位置
                boolean inNaviTrip = (driverParams.orderState == 1 || driverParams.orderState == 3)
                        && !driverParams.arrived;
                // The fix is uploaded only when locationFallback is on, which message 1014 sets
                // after 30 seconds without a navigation location callback, and only outside an
                // unarrived state 1 or 3. It is passed with path index -1, no route match, no
                // navigation flag and speed -1.
                if (driverParams.locationFallback && !inNaviTrip) {
                    uploadPosition(aMapLocation.getBearing(), position, -1, false, false, -1.0F);
                }

                // 已到达后，判断是否驶过终点需要重新算路
                boolean needRecalByDestPoint = driverParams.arrived && routeCalculated
                        && (driverParams.orderState == 1 || driverParams.orderState == 3);
                // The destination is the last coordinate of the current navigation path, not the
                // order end POI, and the check needs both an arrival and a successful calculation
                // in state 1 or 3.
                if (needRecalByDestPoint && aMapNavi != null) {
                    AMapNaviPath naviPath = aMapNavi.getNaviPath();
                    if (naviPath != null) {
                        List<NaviLatLng> coordList = naviPath.getCoordList();
                        if (!SCTXUtil.isListEmpty(coordList)) {
                            NaviLatLng naviLatLng = coordList.get(coordList.size() - 1);
                            LatLng destPoint = new LatLng(naviLatLng.getLatitude(), naviLatLng.getLongitude());
                            boolean needRecalculate = NaviUtil.isPassedDestination(position,
                                    aMapLocation.getLocationType(), destPoint,
                                    driverSettings.getPassedDestinationDistance());
                            // overshootRecalculated allows only one recalculation per overshoot.
                            // It is cleared again by setOrderState and by both calculate-route
                            // callbacks, so the next overshoot can trigger once more.
                            if (needRecalculate && !overshootRecalculated) {
                                LogBuilder logInfo = LogBuilder.create(
                                        new LogContext(driverParams.orderId, driverParams.orderState),
                                        new LogRecord(false, "DriverRouteController$locationListener",
                                                "onLocationChanged"));
                                Logger.info(true, "驶过终点超过" + driverSettings.getPassedDestinationDistance()
                                        + "米，触发重新算路！！", logInfo);
                                // The flag is set before posting, and postAction replaces any
                                // pending 106, so repeated fixes past the destination yield one
                                // full recalculation 100 ms later.
                                overshootRecalculated = true;
                                postAction(106, 100L);
                            }
                        }
                    }
                }
            }

            // 送驾途中，按间隔上传司机定位点
            if (driverSettings.isReportEnabled()
                    && netManager != null
                    && driverParams.orderState == 3) {
                // Reports need reporting enabled and state 3 but ignore accuracy; they are spaced
                // by the route options interval, or 5000 ms without options. With 5000 ms and the
                // last report at 10000, a fix at 14000 is skipped and one at 15000 is sent and
                // becomes the new reference.
                long interval = routeOptions != null ? routeOptions.getIntervalUploadDriverPositionByVDC() : 5000L;

                long currentTime = System.currentTimeMillis();
                if (currentTime - driverParams.lastLocateTime >= interval) {
                    netManager.uploadLocation(aMapLocation);
                    driverParams.lastLocateTime = currentTime;
                }
            }
        }
    };
    /**
     * 导航模式标识
     */
    private volatile boolean naviMode = false;
    /**
     * 地图对象
     */
    private AMap map;

    /**
     * 司机端路线操作中心/轨迹线绘制
     *
     * @param context      上下文
     * @param map          地图对象
     * @param routeOptions 路线绘制相关属性
     */
    public DriverRouteController(Context context, AMap map, RouteOverlayOptions routeOptions) {
        // Goes through the shared init; a null map means no overlay and no info window adapter
        // until setMap or setNaviView supplies one.
        init(context, map, routeOptions);
    }

    /**
     * 使用导航视图创建司机端路线操作中心
     *
     * @param context      上下文
     * @param routeOptions 路线绘制相关属性
     * @param naviView     导航视图
     */
    public DriverRouteController(Context context, RouteOverlayOptions routeOptions, SCTXNaviView naviView) {
        // The map comes from the navigation view, so a null view leaves the map null; naviViewMode
        // is set after init and applies to overlays created later.
        this.naviView = naviView;
        if (naviView != null) {
            map = naviView.getMap();
            this.naviView.setRouteOverlayOptions(routeOptions);
        }
        init(context, map, routeOptions);
        driverParams.naviViewMode = true;
    }

    /**
     * 将驾驶配置应用到驾驶参数、路线属性和路线图层
     */
    private void applyDriverSettings() {

        // Cache-first mode always uses strategy 10 and ignores the configured count.
        if (driverSettings.isCacheFirst()) {
            this.driverParams.routeStrategy = 10;
        } else {
            this.driverParams.routeStrategy = driverSettings.getRetryCount();
        }

        // This overrides the interval init may have copied from the route options, so the most
        // recent setDriveOptions call decides the upload interval.
        this.driverParams.uploadInterval = driverSettings.getUploadInterval();
        this.driverParams.passengerSelectRouteEnabled = driverSettings.isPassengerSelectRouteEnabled();
        this.driverParams.waitingMode = driverSettings.getWaitingMode();

        // Only waiting mode 1 sets showTripRouteWhileWaiting. drawRoutes then leaves the remaining
        // distance and time untouched while in state 2.
        if (driverSettings.getWaitingMode() == 1) {
            this.driverParams.showTripRouteWhileWaiting = true;
        } else {
            this.driverParams.showTripRouteWhileWaiting = false;
        }

        // Settings flow outward in this order: into routeOptions, onto an existing overlay, then
        // into navigation; each step tolerates a missing target.
        this.applyRouteOptions();

        this.applyRouteOverlay();

        this.applyMultipleRouteMode();

        // The view receives the options after they were updated, so its overlay sees the same
        // margins and flags as this controller.
        if (this.naviView != null) {
            this.naviView.setRouteOverlayOptions(this.routeOptions);
        }
    }

    /**
     * 将驾驶配置应用到路线属性中，包括上传间隔、缩放到范围的启用状态等。
     */
    private void applyRouteOptions() {
        // init always sets routeOptions unless it failed early, and setNaviView substitutes a
        // fresh instance when the view has none.
        if (this.routeOptions != null) {
            DriveWeights driveWeights = driverSettings.getMargin();

            this.routeOptions.intervalUploadDriverPosition(driverSettings.getUploadInterval());
            this.routeOptions.setAutoZoomToSpanEnable(driverSettings.isAutoZoomToSpanEnable());

            this.routeOptions.forceZoomToSpanWhenRouteUpdate(driverSettings.isForceZoomToSpan());

            this.routeOptions.setUserLocationVisible(driverSettings.isUserLocationVisible());
            this.routeOptions.drawPassedTrace(driverSettings.isDrawPassedTrace());

            // Margins are passed left, right, top, bottom and are skipped when no margin is
            // configured.
            if (driveWeights != null) {
                this.routeOptions.margin(driveWeights.getLeft(),
                        driveWeights.getRight(),
                        driveWeights.getTop(),
                        driveWeights.getBottom());
            }
        }
    }

    /**
     * 将驾驶配置应用到路线图层，包括边距、缩放行为以及用户定位标记的可见性。
     */
    private void applyRouteOverlay() {

        // Settings are read even without an overlay because the user info query at the end runs
        // either way.
        DriveWeights driveWeights = driverSettings.getMargin();
        boolean userLocationVisible = driverSettings.isUserLocationVisible();

        // A missing overlay is not an error: initRouteOverlay, drawRoutes and setMap all call this
        // right after creating one, so a new overlay still gets these settings.
        if (this.routeOverlay != null) {
            if (driveWeights != null) {
                this.routeOverlay.setMargin(driveWeights.getLeft(), driveWeights.getRight(),
                        driveWeights.getTop(), driveWeights.getBottom());
            }
            this.routeOverlay.setAutoZoomToSpan(driverSettings.isAutoZoomToSpanEnable());
            this.routeOverlay.setForceZoomToSpan(driverSettings.isForceZoomToSpan());
            this.routeOverlay.setRouteOverlayStyle(driverSettings.getRouteOverlayStyle());

            // Turning the user location off removes a marker already drawn; turning it on changes
            // nothing on the overlay and only posts message 101 below.
            if (!userLocationVisible) {
                this.routeOverlay.clearUserLocation();
            }

            this.routeOverlay.setDrawPassedTrace(driverSettings.isDrawPassedTrace());

            // 视图模式
            if (this.naviMode) {
                // naviMode follows the last change2NaviMode or change2SctxMode call, so an overlay
                // created after a switch starts in that mode.
                this.routeOverlay.changeToNaviMode();
            } else {
                this.routeOverlay.changeToSctxMode();
            }
        }

        if (userLocationVisible) {
            // Message 101 runs queryUserInfo on the action thread; postAction drops a pending 101
            // first, so repeated settings calls query once.
            postAction(101, 0L);
        }
    }

    /**
     * 将多路线导航模式应用到驾驶参数和导航对象。
     */
    private void applyMultipleRouteMode() {
        // The flag is kept in driverParams too, because init passes that copy to navigation before
        // any drive settings exist.
        this.driverParams.multipleRouteNaviMode = driverSettings.isMultipleRouteNaviMode();
        if (this.aMapNavi != null) {
            this.aMapNavi.setMultipleRouteNaviMode(driverSettings.isMultipleRouteNaviMode());
        }
    }

    /**
     * 发送查询AOS信息的消息
     */
    private void scheduleAosUserInfoQuery() {
        // Runs queryAosUserInfo on the action thread instead of the calling thread.
        postAction(108, 0L);
    }

    /**
     * 初始化轨迹线绘制图层
     */
    private void initRouteOverlay() {
        // Marks that an overlay was requested for this order; doUpdateRoute refreshes start and
        // end positions only when this is set.
        driverParams.overlayInited = true;

        LatLng startPoint = null;
        LatLng endPoint = null;
        if (this.driverParams.startPoi != null) {
            startPoint = this.driverParams.startPoi.getCoordinate();
        }

        if (this.driverParams.endPoi != null) {
            endPoint = this.driverParams.endPoi.getCoordinate();
        }

        // Only one overlay exists at a time: the first call with a map creates it and applies the
        // drive settings, later calls only move its start and end markers, and nothing happens
        // without a map. A null POI gives a null position.
        if (this.map != null && this.routeOverlay == null) {
            routeOverlay = new RouteOverlay(context,
                    map, routeOptions, startPoint, endPoint, naviListener, true, driverParams.naviViewMode,
                    driverParams.startEndMarkersEnabled);
            applyRouteOverlay();
        } else {
            if (this.map != null) {
                routeOverlay.setStartPosition(startPoint);
                routeOverlay.setEndPosition(endPoint);
            }
        }
    }

    /**
     * 处理接驾状态
     */
    private void handlePickupState() {
        // naviReady stays false until navigation reports onRecalculateForYaw for the new route.
        driverParams.naviReady = false;
        routeInfo.setStatus(driverParams.orderState);
        // The route is calculated on the action thread after 100 ms; another state change within
        // that window replaces the pending request.
        postAction(106, 100L);
        // The user info query (101) starts once per controller, guarded by positionStarted, when
        // the user location is visible or passenger data is enabled; setPassengerEnabled uses the
        // same guard.
        if ((routeOptions != null && routeOptions.isUserLocationVisible()) || this.passengerEnabled) {
            if (!positionStarted) {
                positionStarted = true;
                postAction(101, 100L);
            }
        }
    }

    /**
     * 处理等待乘客状态
     */
    private void handleWaitPassengerState() {
        // Order type 1 returns before anything else, so routeInfo's status is not updated for it
        // here.
        if (driverParams.orderType == 1) {
            return;
        }

        // Waiting mode 1 fetches the server route (102) while waiting; waiting mode 2 cancels a
        // pending recalculation, stops navigation and clears every drawn route; other modes change
        // neither.
        if (driverParams.waitingMode == 1) {
            if (netManager != null) {
                postAction(102, 0L);
            }
        } else if (driverParams.waitingMode == 2) {
            cancelCalculateRouteMessage();
            if (aMapNavi != null) {
                aMapNavi.stopNavi();
            }
            if (routeInfo != null) {
                routeInfo.clearPoints();
            }
            if (routeOverlay != null) {
                routeOverlay.removeRouteLayers();
            }
            if (naviView != null) {
                naviView.setRouteOverlayVisible(false);
            }
        }
        this.routeInfo.setStatus(driverParams.orderState);
        List<LatLng> routePath = routeInfo.getPath();

        // With no route points left, as after waiting mode 2 clears them, the overlay is given the
        // new state directly.
        if (routePath == null || routePath.size() == 0) {
            if (routeOverlay != null) {
                routeOverlay.updateOrderState(driverParams.orderState);
            }
        }

        // Message 103 uploads the track at once with the new state.
        postAction(103, 0L);
    }

    /**
     * 处理送驾状态
     */
    private void handleTripState() {
        // Order type 1 leaves this handler immediately, as in the waiting state.
        if (driverParams.orderType == 1) {
            return;
        }

        // Navigation readiness is reset so nothing is treated as ready until onRecalculateForYaw fires for
        // the new route.
        driverParams.naviReady = false;

        // The trip starts from an empty route with zero remaining distance and time, so nothing
        // from the pickup leg stays in routeInfo.
        if (this.routeInfo != null) {
            this.routeInfo.clearPoints();
            this.routeInfo.setRemainDistance(0);
            this.routeInfo.setRemainTime(0);
        }

        // A pending user info query is dropped when the trip starts.
        if (actionHandler != null) {
            actionHandler.removeMessages(101);
        }

        // The driver location marker and all route layers are removed until a new route is drawn.
        if (routeOverlay != null) {
            routeOverlay.clearUserLocation();
            routeOverlay.removeRouteLayers();
        }

        saveOrderStartTime(driverParams.orderState);

        this.routeInfo.setStatus(driverParams.orderState);
        // The trip route is requested from the server (102); this handler posts no local
        // calculation.
        if (netManager != null) {
            postAction(102, 0L);
        }
    }

    /**
     * 处理完结状态
     */
    private void handleFinishedState() {
        // Location updates stop first, so no fallback upload or overshoot check runs for a
        // finished order.
        stopLocation();
        routeInfo.setStatus(driverParams.orderState);
        if (aMapNavi != null) {
            aMapNavi.stopNavi();
        }
        // The final track upload carries the finished state and is queued after navigation has
        // been stopped.
        postAction(103, 0L);

        if (naviView != null) {
            naviView.setRouteOverlayVisible(false);
        }

        // Auto zoom is switched off and one explicit zoomToSpan fits the final view.
        if (routeOverlay != null) {
            routeOverlay.updateOrderState(driverParams.orderState);
            routeOverlay.clearWaypoints();
            routeOverlay.setAutoZoomToSpan(false);
            routeOverlay.zoomToSpan();
        }
        // Clearing it ends the carpool departure checks in onLocationChanged.
        pickUpWayPoint = null;

        if (netManager != null && actionHandler != null) {
            // Queued behind the final upload (103) on the action thread, so closing the
            // connections cannot cut that upload off.
            actionHandler.post(netManager::disconnect);
        }
    }

    /**
     * 初始化定位
     */
    private void initLocation() {
        // LocationManager is a shared instance, and this body runs only while no reference is
        // held, so init and initOrderProperty together register the listener once.
        if (this.locationManager == null) {
            locationManager = LocationManager.getInstance(context);
            if (locationManager != null) {
                locationManager.addListener(locationCallback);
                locationManager.start();
            }
        }
    }

    /**
     * 停止定位
     */
    private void stopLocation() {
        // The reference stays set after stopping, so a later initLocation call finds it and does
        // not register again.
        if (this.locationManager != null) {
            this.locationManager.removeListener(locationCallback);
            this.locationManager.stop();
        }
    }

    /**
     * 绘制路线
     */
    private void drawRoutes() {
        // Builds routeInfo from the current navigation path and draws it; any exception inside is
        // logged, not thrown.
        try {
            if (routeInfo == null) {
                routeInfo = new OrderTrackInfo();
            }
            // The overlay is reset even when the path turns out to be missing just below.
            if (routeOverlay != null) {
                routeOverlay.resetRoute();
            }
            AMapNaviPath naviPath = aMapNavi.getNaviPath();
            if (naviPath == null) {
                Logger.warn(true, "路线为空，直接返回，不进行处理！！", buildLogInfo("drawRoutes", null));
                return;
            }
            // Server track points are copied in first, then fillRouteInfo writes the navigation
            // path geometry into the same routeInfo.
            syncRouteInfoFromNet();
            //设置绘制路线的线对象及其他信息
            NaviUtil.fillRouteInfo(naviPath, routeInfo);
            List<ExtendedWayPoint> wayPoints = null;
            if (wayPointManager != null) {
                wayPoints = wayPointManager.getWayPoints();
            }
            // Any waypoint empties the backup routes, as onBackupPathsUpdated also does for paths
            // with waypoints, so no alternatives are kept while stops exist.
            if (wayPoints.size() > 0) {
                Logger.info(true, "当前路线有途经点，清除备选路线。", buildLogInfo("drawRoutes", null));
                routeInfo.setBackupRoutes(new ArrayList<RoutePathInfo>());
            }

            //判断是否需要重新组合指定路线
            if (driverParams.orderType == 1 || (wayPoints != null && wayPoints.size() > 0)) {
                // Order type 1 and routes with waypoints have their path recomposed by
                // NaviUtil.rebuildRoute from the current path and the waypoint manager.
                NaviUtil.rebuildRoute(aMapNavi, naviPath, routeInfo.getPath(), driverParams,
                        wayPointManager, routeInfo);
            }
            //更新剩余里程及时间
            if (driverParams.orderState != 2 || !driverParams.showTripRouteWhileWaiting) {
                // Only order type 0 takes remaining distance and time from the whole path; other
                // types report what routeInfo already holds. In state 2 with waitingMode 1 this
                // block is skipped entirely, while in state 1 both values are set and reported.
                if (driverParams.orderType == 0) {
                    routeInfo.setRemainDistance(naviPath.getAllLength());
                    routeInfo.setRemainTime(naviPath.getAllTime());
                }
                if (routeCallback != null) {
                    routeCallback.onRouteStatusChange(0.0F, 0L, routeInfo.getRemainDistance(),
                            routeInfo.getRemainTime());
                }
            }

            //绘制路线，并显示Marker
            if (map != null) {
                // The overlay is created here on first draw when a map exists, with the same
                // arguments initRouteOverlay uses.
                if (routeOverlay == null) {
                    LatLng startPoint = null;
                    if (driverParams.startPoi != null) {
                        startPoint = driverParams.startPoi.getCoordinate();
                    }
                    LatLng endPoint = null;
                    if (driverParams.endPoi != null) {
                        endPoint = driverParams.endPoi.getCoordinate();
                    }
                    routeOverlay = new RouteOverlay(context,
                            map, routeOptions, startPoint, endPoint, naviListener,
                            true, driverParams.naviViewMode, driverParams.startEndMarkersEnabled);
                    applyRouteOverlay();
                }
                this.routeOverlay.drawRoute(routeInfo, true, driverParams.waitingMode, driverParams.arrived);

                // 设置途经点marker
                updateWayPointMarkers();

                // 显示默认的InfoWindow
                BasePointOverlay carOverlay = routeOverlay.getCarOverlay();
                if (carOverlay != null) {
                    carOverlay.showInfoWindow();
                }
            }
        } catch (Throwable e) {
            Logger.error(true, "drawRoutes 异常！", buildLogInfo("drawRoutes", e.getMessage()), e);
        }
    }

    /**
     * 更新路线图层中的途经点marker。
     * 未启用起终点marker时，将终点途经点加入途经点列表一起绘制。
     */
    private void updateWayPointMarkers() {
        // Needs both a waypoint manager and an overlay; otherwise markers stay as they are.
        if (wayPointManager == null || routeOverlay == null) {
            return;
        }

        List<ExtendedWayPoint> wayPointPositions = wayPointManager.getWayPoints();
        // Without start and end markers, the end waypoint is appended and drawn as the last
        // waypoint marker; with them, each marker carries its WayPointInfo as the marker object.
        if (!driverParams.startEndMarkersEnabled) {
            wayPointPositions.add(driverParams.endWayPoint);
        } else {
            Marker startMarker = routeOverlay.getStartMarker();
            if (startMarker != null && driverParams.startWayPoint != null) {
                startMarker.setObject(driverParams.startWayPoint.toWayPointInfo());
            }
            Marker endMarker = routeOverlay.getEndMarker();
            if (endMarker != null && driverParams.endWayPoint != null) {
                endMarker.setObject(driverParams.endWayPoint.toWayPointInfo());
            }
        }

        routeOverlay.updateWaypoints(wayPointPositions, wayPointManager.hasValidStyle());
    }

    /**
     * 查询用户信息
     */
    private void queryUserInfo() {
        // Reached through message 101; after destroy nothing is queried.
        if (netManager != null) {
            netManager.queryUserInfo();
        }
    }

    /**
     * 更新路线信息
     */
    private void doUpdateRoute() {
        // selectingRoute is set when onSelectRoute returns true for more than one route and
        // cleared by selectRoute; until then nothing is redrawn or uploaded.
        if (driverParams.selectingRoute) {
            //正在选路，不更新路线
            Logger.info(true, "正在选路中，不上传路线", buildLogInfo("doUpdateRoute", null));
            return;
        }
        if (routeInfo != null) {
            if (aMapNavi != null) {
                AMapNaviPath currentPath = aMapNavi.getNaviPath();
                // The update is skipped when the current navigation path id equals
                // routeInfo.getEndTime().
                if (currentPath != null && routeInfo.getEndTime() == currentPath.getPathid()) {
                    Logger.info(true, "当前路线id和新路线id一致，不需要更新路线",
                            buildLogInfo("doUpdateRoute", "currentNaviPathId: " + currentPath.getPathid()));
                    return;
                }
            }
        }
        drawRoutes();

        // Start and end markers are moved only if an overlay was requested through
        // initRouteOverlay, not when drawRoutes created it.
        if (driverParams.overlayInited && routeOverlay != null) {
            LatLng startPoint = null;
            if (driverParams.startPoi != null) {
                startPoint = driverParams.startPoi.getCoordinate();
            }
            LatLng endPoint = null;
            if (driverParams.endPoi != null) {
                endPoint = driverParams.endPoi.getCoordinate();
            }
            routeOverlay.setStartPosition(startPoint);
            routeOverlay.setEndPosition(endPoint);
        }

        // Resetting startTime makes uploadPosition use the 3-second interval for the following
        // minute.
        driverParams.startTime = System.currentTimeMillis();

        if (actionHandler != null) {
            // The plain upload (103) is replaced by 104, which uploads the new route with its
            // traffic.
            actionHandler.removeMessages(103);
            postAction(104, 0L);
        }
    }

    /**
     * 从网络管理器同步路线数据到路线信息
     */
    private void syncRouteInfoFromNet() {
        // Runs before fillRouteInfo so the server track and the navigation geometry end up in the
        // same routeInfo.
        if (netManager != null) {
            routeInfo.setTrackPoints(netManager.getRouteData());
        }
    }

    /**
     * 节流策略：在上传间隔内只延迟执行一次上传
     */
    private void throttleUpdateRoute() {
        long currentTime = System.currentTimeMillis();
        long timeDiff = currentTime - driverParams.lastUploadResultTime;

        // Inside the interval, one upload is pushed back to the end of the interval instead of
        // running now. Example: uploadInterval 5000 ms and 1200 ms since the last upload result
        // gives a 1007 delayed by 3800 ms.
        if (timeDiff < driverParams.uploadInterval && actionHandler != null) {
            actionHandler.removeMessages(103);
            postAction(1007, driverParams.uploadInterval - timeDiff);
        } else {
            // Outside the interval the track goes out at once with traffic; 7000 ms since the last
            // result with a 5000 ms interval uploads immediately.
            uploadTrack(true, true);
        }
    }

    /**
     * 取消待执行的算路消息
     */
    private void cancelCalculateRouteMessage() {
        // Drops only a pending full recalculation (106); a pending 107 stays queued.
        if (actionHandler == null) {
            return;
        }
        actionHandler.removeMessages(106);
    }

    /**
     * 释放导航
     */
    private void releaseNavi() {
        // Every failure while releasing navigation is swallowed so destroy can continue.
        try {
            if (this.naviEventLogger != null) {
                naviEventLogger.destroy();
                this.naviEventLogger = null;
            }

            // The car-hailing XML is cleared and navigation is given a null XML before it is
            // stopped and destroyed.
            if (driverParams.carHailingXml != null) driverParams.carHailingXml.clear();
            if (aMapNavi != null) {
                aMapNavi.setOnlineCarHailingXML(null);
                aMapNavi.stopNavi();
                // AMapNavi.destroy is static; the field is nulled so later calls here see no
                // navigation.
                AMapNavi.destroy();
                aMapNavi = null;
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * 销毁
     */
    public final void destroy() {
        // Tears down in order: overlay, network, pending work and thread, location, view,
        // navigation, the stored start time, then the callback and context; an exception stops the
        // remaining steps, but the logger is shut down in every case.
        LogBuilder logInfo = this.buildLogInfo("destroy", null);

        StringBuilder msgBuilder = new StringBuilder();
        msgBuilder.append("销毁DriverRouteManager");
        try {
            Logger.info(true, msgBuilder.toString(), logInfo);
            // The overlay is destroyed only while a map is set.
            if (map != null) {
                if (routeOverlay != null) {
                    routeOverlay.destroy();
                    routeOverlay = null;
                }
            }
            if (netManager != null) {
                netManager.destroy();
                netManager = null;
            }
            if (netCallbackHandler != null) {
                netCallbackHandler.destroy();
                netCallbackHandler = null;
            }

            if (driverParams.wayPoints != null) {
                driverParams.wayPoints.clear();
            }

            // Pending messages are removed before the thread quits, and the handler is nulled so
            // postMessage drops anything posted afterwards.
            if (actionHandler != null) {
                actionHandler.removeCallbacksAndMessages(null);
                actionHandler = null;
            }
            if (actionThread != null) {
                actionThread.quit();
                actionThread = null;
            }

            // The shared LocationManager is destroyed here, while stopLocation only stops it.
            if (locationManager != null) {
                locationManager.destroy();
            }

            if (naviView != null) {
                naviView.setRouteOverlayVisible(false);
            }
            releaseNavi();
            // The start time saved under this order id by saveOrderStartTime is removed.
            ConfigStore.remove(context, "amap_sctx_config", driverParams.orderId);

            routeCallback = null;
            // context is nulled after its last use above; getContext returns null from now on.
            context = null;
        } catch (Throwable e) {
            msgBuilder.append(",发生异常!!!!");
            Logger.error(true, msgBuilder.toString(), logInfo, e);
        }
        Logger.shutdown(true);
    }

    /**
     * 通知算路失败
     */
    public final void onRouteFailed() {
        // Forwards the failure only when a route callback is registered.
        if (this.routeCallback != null) {
            this.routeCallback.onCalculateRouteFailure();
        }
    }

    /**
     * 设置订单信息
     *
     * @param property 订单信息
     */
    private void initOrderProperty(OrderProperty property) {
        LogRecord logRecord = new LogRecord(false, "DriverRouteController", "initOrderProperty");
        LogContext logContext = new LogContext(property.getOrderId(), driverParams.orderState);
        try {
            // Order type and id are copied into the shared params before anything below reads
            // them.
            driverParams.orderProperty = property;
            driverParams.orderType = property.getOrderType();
            driverParams.orderId = property.getOrderId();
            Logger.info(true, "初始化订单信息, orderID: " + property.getOrderId(), LogBuilder.create(logContext, logRecord));

            // Only order type 0 gets its overlay now; other types get one the first time a route
            // is drawn.
            if (driverParams.orderType == 0) {
                initRouteOverlay();
            }
            driverParams.orderInited = true;
            if (routeInfo != null) {
                routeInfo.setOrderType(property.getOrderType());
            }

            if (netManager != null) {
                netManager.setOrderProperty(property);
            }
            if (naviEventLogger != null) {
                naviEventLogger.setOrderProperty(property);
            }

            // Starts location only if init did not already hold a LocationManager.
            initLocation();
            // Message 100 with info type 0 syncs the order info on the action thread.
            sendNetMessage(0);

            // The order itself is reported only with a navigation view; the POIs are reported in
            // every case.
            if (driverParams.naviViewMode) {
                StatisticReporter.reportOrder(context, driverParams.orderId, driverParams.orderState,
                        driverParams.lastPosition);
            }
            StatisticReporter.reportPois(context, driverParams.orderId, driverParams.orderState,
                    driverParams.lastPosition, driverParams.startPoi, driverParams.endPoi);

            // Navigation receives the car-hailing XML only when the order id was empty or has
            // changed, or when fromAMap flipped; setting the same order twice with the same flag
            // sends it once.
            if (aMapNavi != null) {
                if (driverParams.carHailingXml == null) {
                    driverParams.carHailingXml = new PickupPointXml();
                }
                boolean needReset = false;
                boolean validChanged = false;
                if (property == null) {
                    driverParams.carHailingXml.setOrderId(null);
                    driverParams.carHailingXml.setFromAMap(false);
                    driverParams.fromAMap = false;
                    needReset = true;
                } else {
                    validChanged = driverParams.fromAMap != property.isFromAMap();
                    driverParams.carHailingXml.setFromAMap(property.isFromAMap());
                    driverParams.fromAMap = property.isFromAMap();
                    if (TextUtils.isEmpty(driverParams.carHailingXml.getOrderId())) {
                        driverParams.carHailingXml.setOrderId(property.getOrderId());
                        needReset = true;
                    } else if (!driverParams.carHailingXml.getOrderId().equals(property.getOrderId())) {
                        driverParams.carHailingXml.setOrderId(property.getOrderId());
                        needReset = true;
                    }
                }
                if (needReset || validChanged) {
                    aMapNavi.setOnlineCarHailingXML(driverParams.carHailingXml.toString());
                }
            }

            if (aMapNavi != null) {
                Logger.debug(true, "设置是否共享订单！" + driverParams.fromAMap, LogBuilder.create(logContext, logRecord));
                // The shared business scene flag is pushed on every call, even when the XML was
                // not resent.
                aMapNavi.setShareBizScene(driverParams.fromAMap);
            }

            // The AOS query runs through message 108 only for orders from AMap and only while
            // aosUserInfoQueried is unset.
            if (driverParams.fromAMap && !driverParams.aosUserInfoQueried) {
                scheduleAosUserInfoQuery();
            }
        } catch (Throwable e) {
            Logger.error(true, "initOrderProperty 发生异常！", LogBuilder.create(logContext, logRecord), e);
        }
    }

    /**
     * 保存订单开始时间
     *
     * @param newOrderState 当前订单状态
     */
    private void saveOrderStartTime(int newOrderState) {
        // Runs only when the state really changes. handleTripState must call this before
        // routeInfo.setOrderState, or the two states would already be equal and no start time
        // would be stored.
        if (routeInfo.getStatus() != newOrderState) {
            // The start time prefers an explicit or stored value and falls back to the current
            // time, and it is persisted under the order id so getStartUploadTime can read it back.
            long startUploadDriverTime = getStartUploadTime();
            if (startUploadDriverTime == 0L) {
                startUploadDriverTime = System.currentTimeMillis();
            }
            routeInfo.setStartTime(startUploadDriverTime);
            ConfigStore.put(context, "amap_sctx_config", driverParams.orderId, startUploadDriverTime);
        }
    }

    /**
     * 选择路线回调
     *
     * @return DriverRouteManager内部的OnSelectRouteListener接口
     */
    public final DriverRouteManager.OnSelectRouteListener getSelectRouteListener() {
        return this.selectRouteListener;
    }

    /**
     * 获取车辆覆盖物
     *
     * @return 车辆覆盖物
     */
    public final BasePointOverlay getRouteBasePoint() {
        if (this.routeOverlay != null) {
            return this.routeOverlay.getCarOverlay();
        }
        return null;
    }

    /**
     * 获取是否处于低功耗状态
     *
     * @return true:处于低功耗状态 false：非低功耗状态
     */
    public final boolean isLowPower() {
        if (driverSettings != null) {
            return driverSettings.isLowPower();
        }
        return false;
    }

    /**
     * 获取开始上传司机位置的时间
     *
     * @return 开始上传时间
     */
    public final long getStartUploadTime() {
        // Precedence is a positive value from setStartUploadTime, then a positive stored value for
        // this order, then routeInfo's start time.
        long startUploadTime = driverParams.startUploadTime;
        if (startUploadTime > 0L) {
            return startUploadTime;
        }

        // routeInfo's start time is passed as the default, and the stored value is converted
        // through its string form into a long.
        long storeTime = Long.parseLong(String.valueOf(ConfigStore.get(context, "amap_sctx_config",
                driverParams.orderId, routeInfo.getStartTime())));
        if (storeTime > 0L) {
            return storeTime;
        }
        return routeInfo.getStartTime();
    }

    /**
     * 缩放路线以适应屏幕。
     */
    public final void zoomToSpan() {
        LogBuilder logInfo = LogBuilder.create(new LogContext(driverParams.orderId, driverParams.orderState),
                new LogRecord(true, "DriverRouteController", "zoomToSpan"));
        StringBuilder msgBuilder = new StringBuilder();
        msgBuilder.append("调用缩放接口");
        Logger.info(true, msgBuilder.toString(), logInfo);
        // Without an overlay the zoom request is only logged as a warning.
        if (routeOverlay != null) {
            routeOverlay.zoomToSpan();
        } else {
            msgBuilder.append(", mSCTXRouteOverlay为null, 无法执行缩放操作！！！！");
            Logger.warn(true, msgBuilder.toString(), logInfo);
        }
    }

    /**
     * 获取驾驶配置中的途经点距离阈值。
     *
     * @return 距离阈值
     */
    public final float getDistanceThreshold() {
        // Reads driverSettings directly, so setDriveOptions has to have run.
        return driverSettings.getWayPointDistanceThreshold();
    }

    /**
     * 切换到同显模式。
     */
    public final void change2SctxMode() {
        try {
            StringBuilder msgBuilder = new StringBuilder();
            msgBuilder.append("controller切换到同显模式");
            // The mode flag changes even without an overlay, and applyRouteOverlay applies it to
            // an overlay created later.
            this.naviMode = false;
            if (routeOverlay != null) {
                Logger.info(true, msgBuilder.toString(), buildLogInfo("change2SctxMode", null));
                this.routeOverlay.changeToSctxMode();
            } else {
                msgBuilder.append(", mSCTXRouteOverlay为null！！");
                Logger.warn(true, msgBuilder.toString(), buildLogInfo("change2SctxMode", null));
            }
        } catch (Throwable e) {
            Logger.error(true, "change2SctxMode 异常！", buildLogInfo("change2SctxMode", null), e);
        }
    }

    /**
     * 判断是否设置了导航视图
     *
     * @return 是否设置了导航视图
     */
    public final boolean hasNaviView() {
        return naviView != null;
    }

    /**
     * 切换到导航模式。
     */
    public final void change2NaviMode() {
        try {
            StringBuilder msgBuilder = new StringBuilder();
            msgBuilder.append("controller切换到导航模式");
            // As with the sync mode switch, the flag is set first and the overlay changes only if
            // present.
            this.naviMode = true;
            if (routeOverlay != null) {
                Logger.info(true, msgBuilder.toString(), buildLogInfo("change2NaviMode", null));
                routeOverlay.changeToNaviMode();
            } else {
                msgBuilder.append(", mSCTXRouteOverlay为null！！");
                Logger.warn(true, msgBuilder.toString(), buildLogInfo("change2NaviMode", null));
            }
        } catch (Throwable e) {
            Logger.error(true, "change2NaviMode 异常！", buildLogInfo("change2NaviMode", null), e);
        }
    }

    /**
     * 检查当前订单状态是否允许切换到导航模式。
     *
     * @return 如果允许切换到导航模式则返回true，否则返回false。
     */
    public final boolean canChangeView2NaviMode() {
        boolean canChange = true;
        // 判断当前订单状态是否允许切换到导航模式
        if (driverParams.orderState == 0 || driverParams.orderState == 4) {
            // States 0 and 4 never allow navigation mode.
            canChange = false;
            Logger.warn(true, "当前订单状态不允许切换到导航模式，当前订单状态：" + driverParams.orderState,
                    buildLogInfo("canChangeView2NaviMode", null));
        }
        // 判断当前等客模式下是否允许切换到导航模式
        if (driverParams.orderType == 0
                && driverParams.orderState == 2
                && driverParams.waitingMode != 0) {
            // An order of type 0 waiting in state 2 allows navigation mode only with waiting mode
            // 0; waitingMode 1 refuses and logs the mode.
            canChange = false;
            Logger.warn(true, "等客状态下非显示接客路线，不允许切换到导航模式，当前等客模式：" + driverParams.waitingMode,
                    buildLogInfo("canChangeView2NaviMode", null));
        }
        // One error 5001 is reported per refused call, even when both rules refused.
        if (!canChange) {
            // 上报当前异常状态
            StatisticReporter.reportError(context, driverParams.orderId, driverParams.orderType,
                    driverParams.orderState, 5001, SCTXConfig.getErrorDetail(5001), driverLocation, true);
        }
        return canChange;
    }

    /**
     * 返回AMapNavi的实例化对象
     *
     * @return AMapNavi实例化对象
     */
    public final AMapNavi getNavi() {
        return aMapNavi;
    }

    /**
     * 获取当前上下文
     *
     * @return 当前上下文
     */
    public final Context getContext() {
        return this.context;
    }

    /**
     * 获取订单状态
     *
     * @return 订单状态
     */
    public final int getOrderState() {
        return driverParams.orderState;
    }

    /**
     * 获取路线绘制相关属性
     *
     * @return 路线绘制相关属性
     */
    public final RouteOverlayOptions getRouteOptions() {
        return this.routeOptions;
    }

    /**
     * 获取路线信息
     *
     * @return 路线信息
     */
    public final OrderTrackInfo getRouteInfo() {
        return this.routeInfo;
    }

    /**
     * 获取驾驶相关逻辑参数
     *
     * @return 驾驶相关逻辑参数
     */
    public final DriverParams getDriverParams() {
        return driverParams;
    }

    /**
     * 获取订单类型
     *
     * @return 订单类型
     */
    public final int getWayPointMode() {
        // Returns the order type; type 1 is the only one setWayPoints and changeUserStatus accept.
        return driverParams.orderType;
    }

    /**
     * 获取途经点列表
     *
     * @return 途经点列表
     */
    public final List<RouteWayPoints> getRouteWayPoints() {
        // Returns the list held in driverParams itself; changeUserStatus edits that same list.
        return driverParams.wayPoints;
    }

    /**
     * 获取途经点管理
     *
     * @return 途经点管理
     */
    public final WayPointManager getWayPointManager() {
        return this.wayPointManager;
    }

    /**
     * 获取起点
     *
     * @return 起点
     */
    public final Poi getOriginPoi() {
        return driverParams.startPoi;
    }

    /**
     * 获取终点
     *
     * @return 终点
     */
    public final Poi getDestinationPoi() {
        return driverParams.endPoi;
    }

    /**
     * 获取路线绘制图层
     *
     * @return 路线图层对象
     */
    public final RouteOverlay getRouteOverlay() {
        return routeOverlay;
    }

    /**
     * 更新车辆信息
     *
     * @param orderProperty 订单属性
     */
    private void updateCarInfo(OrderProperty orderProperty) {
        // Cleared first so an order without car data does not keep the previous car info here.
        carInfo = null;
        if (orderProperty == null) {
            return;
        }
        //检查是否有车辆信息
        CarInfo orderCarInfo = orderProperty.getCarInfo();
        if (orderCarInfo != null) {
            int vehicleType = orderCarInfo.getVehicleType();
            String carNum = orderCarInfo.getPlateNumber();
            // Car info is built only when the vehicle type is not 1 and a plate number exists.
            if (vehicleType != 1 && !TextUtils.isEmpty(carNum)) {
                carInfo = new AMapCarInfo();
                //设置车牌
                carInfo.setCarNumber(carNum);
                //设置车辆动力类型
                switch (orderCarInfo.getPowerType()) {
                    // Power type 1 maps to car type "2"; 0, 2 and every other value map to "0".
                    case 0:
                        carInfo.setCarType("0");
                        break;
                    case 1:
                        carInfo.setCarType("2");
                        break;
                    case 2:
                        carInfo.setCarType("0");
                        break;
                    default:
                        carInfo.setCarType("0");
                        break;
                }
                // Logging sits in its own try so a logging failure cannot stop setCarInfo.
                if (aMapNavi != null) {
                    try {
                        LogContext logContext = new LogContext(orderProperty.getOrderId(), driverParams.orderState);
                        LogRecord logRecord = new LogRecord(false, "DriverRouteController", "setNaviCarInfo");
                        Logger.info(true, "设置车辆信息。 carType：" + carInfo.getCarType() + ", carNum: "
                                + carInfo.getCarNumber(), LogBuilder.create(logContext, logRecord));
                    } catch (Throwable ignored) {
                    }
                    aMapNavi.setCarInfo(carInfo);
                }
                // The car report is sent only when car info was built.
                StatisticReporter.reportCarInfo(this.context, orderProperty.getOrderId(), driverParams.orderState,
                        driverParams.lastPosition, orderCarInfo);
            }
        }
    }

    /**
     * 检查用户的订单属性是否符合基本要求
     *
     * @param userOrderProperty 用户订单属性
     */
    private void checkBaseOrderProperty(OrderProperty userOrderProperty) throws AMapException {
        // Both checks throw AMapException before any state changes; car info is updated only for a
        // property that passed them.
        if (userOrderProperty == null) {
            Logger.error(true, "设置订单信息，订单信息为空！！", LogBuilder.create(null,
                    new LogRecord(false, "DriverRouteController", "checkBaseOrderProperty")), null);
            throw new AMapException("订单信息为空，请正确设置订单信息");
        }

        if (TextUtils.isEmpty(userOrderProperty.getOrderId())) {
            Logger.error(true, "设置订单信息，订单ID为空！！", LogBuilder.create(null,
                    new LogRecord(false, "DriverRouteController", "checkBaseOrderProperty")), null);
            throw new AMapException("订单ID为空，请正确设置订单信息");
        }
        updateCarInfo(userOrderProperty);
    }

    /**
     * 获取终点标记
     *
     * @return 终点标记
     */
    public final Marker getEndMarker() {
        if (routeOverlay != null) {
            return routeOverlay.getEndMarker();
        }
        return null;
    }

    /**
     * 获取途经点位置
     *
     * @return 途经点位置
     */
    public final List<LatLng> getWayPointPositions() {
        if (wayPointManager != null) {
            return wayPointManager.getPositions();
        }
        return null;
    }

    /**
     * 设置订单信息
     *
     * @param userOrderProperty 订单信息
     */
    public final void setOrderProperty(OrderProperty userOrderProperty) throws AMapException {
        // Validation runs before initialization, so an invalid property leaves the previous order
        // untouched.
        checkBaseOrderProperty(userOrderProperty);
        initOrderProperty(userOrderProperty);
    }

    /**
     * 通知乘客位置变化
     *
     * @param position 乘客位置
     */
    public final void updateUserPosition(LatLng position) {
        // Positions are forwarded only while passenger data is enabled and a callback is set.
        if (passengerCallback != null && passengerEnabled) {
            passengerCallback.onPassengerPositionChange(position);
        }
    }

    /**
     * 设置包含起点、终点、途径点的订单信息(POI类型）。
     */
    public final void setOrderProperty(OrderProperty userOrderProperty, Poi startPoi, Poi endPoi, List<Poi> waypoints) throws AMapException {
        // The order is checked, then the start POI; the end POI and waypoints are stored without
        // checks, and a null end replaces the previous one.
        checkBaseOrderProperty(userOrderProperty);
        String orderId = "";
        if (userOrderProperty != null) {
            orderId = userOrderProperty.getOrderId();
        }
        if (!SCTXUtil.isValidPoi(startPoi)) {
            Logger.warn(true, "设置包含起点、终点、途径点的订单信息(POI类型），上车点无效！",
                    LogBuilder.create(new LogContext(orderId, 0),
                            new LogRecord(true, "DriverRouteController", "setOrderProperty")));
            throw new AMapException("上车点无效，请设置正确的上车点！");
        }
        driverParams.startPoi = startPoi;
        driverParams.endPoi = endPoi;

        if (this.wayPointManager != null) {
            this.wayPointManager.setWayPointPois(waypoints);
        }

        initOrderProperty(userOrderProperty);
    }

    /**
     * 发送订单信息同步消息
     *
     * @param infoType 同步的信息类型，见 DriverNetManager.syncOrderInfo
     */
    public final void sendNetMessage(int infoType) {
        // removeExisting is false here, so syncs for different info types posted close together
        // all run, where postAction would keep only the last.
        Message message = Message.obtain();
        message.what = 100;
        message.arg1 = infoType;
        postMessage(message, 0L, false);
    }

    /**
     * 上传选路事件参数
     *
     * @param msg 消息
     */
    private void uploadOrderInfo(Message msg) {
        // msg.obj is the OrderInfoParams built by sendSelectRouteAction.
        if (netManager != null && msg != null) {
            OrderInfoParams orderInfoParams = (OrderInfoParams) msg.obj;
            if (orderInfoParams != null) {
                netManager.uploadOrderInfo(orderInfoParams);
            }
        }
    }

    /**
     * 根据路线id选择路线
     *
     * @param routeId 路线ID
     * @return 是否成功切换路线
     */
    public final boolean selectRouteById(long routeId) {
        // The numeric id is matched as its decimal string.
        return selectRoute(String.valueOf(routeId));
    }

    /**
     * 主动重新算路
     */
    public final void reCalculateRoute() {
        // applyRouteStrategy is raised for the next calculation, as setOrderState also does.
        driverParams.applyRouteStrategy = true;
        StringBuilder msgBuilder = new StringBuilder();
        LogBuilder logInfo = LogBuilder.create(new LogContext(driverParams.orderId, driverParams.orderState),
                new LogRecord(true, "DriverRouteController", "reCalculateRoute"));
        msgBuilder.append("主动发起重新算路");

        // routeCalculated stays false until the next successful calculation, which meanwhile
        // blocks the overshoot check and the pickup-type recalculation.
        routeCalculated = false;
        // With passenger route choice during state 3 and unchanged endpoints, recalculation goes
        // through the server route query (102) instead of a local calculation (106).
        if (driverParams.passengerSelectRouteEnabled && driverParams.orderState == 3 && !driverParams.endpointsChanged) {
            Logger.info(true, msgBuilder.append("，需要根据指定路线进行重算").toString(), logInfo);
            postAction(102, 0L);
        } else {
            Logger.info(true, msgBuilder.toString(), logInfo);
            postAction(106, 0L);
        }
    }

    /**
     * 设置载客点策略
     *
     * @param xml 策略
     */
    public final void setEhStrategy(String xml) {
        // Changes apply only while the XML exists, which init creates; navigation receives the
        // whole updated XML at once.
        try {
            if (driverParams.carHailingXml != null) {
                driverParams.carHailingXml.setEhStrategy(xml);
                if (aMapNavi != null) {
                    aMapNavi.setOnlineCarHailingXML(driverParams.carHailingXml.toString());
                }
            }
        } catch (Throwable e) {
            Logger.error(true, "setEhStrategy 异常！", buildLogInfo("setEhStrategy", null), e);
        }
    }

    /**
     * 设置订单信息 - 包含起终点及途经点
     *
     * @param userOrderProperty 用户订单属性
     * @param startLatLng       上车点坐标
     * @param endLatLng         下车点坐标，可以为null
     * @param waypoints         途经点列表
     */
    public final void setOrderPropertyWithPoints(OrderProperty userOrderProperty, LatLng startLatLng, LatLng endLatLng, List<LatLng> waypoints) throws AMapException {
        // Unlike the POI variant, a null end coordinate keeps the previous end POI; the new POIs
        // carry only coordinates.
        checkBaseOrderProperty(userOrderProperty);
        String orderId = "";
        if (userOrderProperty != null) {
            orderId = userOrderProperty.getOrderId();
        }
        if (startLatLng == null) {
            Logger.warn(true, "setOrderProperty2 设置包含起点、终点、途径点坐标的订单信息, 上车点为空！",
                    LogBuilder.create(new LogContext(orderId, 0),
                            new LogRecord(true, "DriverRouteController", "setOrderProperty")));
            throw new AMapException("上车点无效，请设置正确的上车点");
        }

        driverParams.startPoi = new Poi(null, startLatLng, null);
        if (endLatLng != null) {
            driverParams.endPoi = new Poi(null, endLatLng, null);
        }

        if (this.wayPointManager != null) {
            this.wayPointManager.updatePositions(waypoints);
        }

        initOrderProperty(userOrderProperty);
    }

    /**
     * 设置历史点
     *
     * @param points 历史点集合
     */
    public final void setHistoryPoints(List<SCTXTraceLocation> points) {
        // Same pattern as setEhStrategy: update the XML, then push it whole to navigation.
        try {
            Logger.info(true, "调用设置历史点接口", buildLogInfo("setHistoryPoints", null));
            if (this.driverParams.carHailingXml != null) {
                this.driverParams.carHailingXml.setHistoryPoints(points);
                if (aMapNavi != null) {
                    aMapNavi.setOnlineCarHailingXML(this.driverParams.carHailingXml.toString());
                }
            }
        } catch (Throwable e) {
            Logger.error(true, "setHistoryPoints 异常！", buildLogInfo("setHistoryPoints", null), e);
        }
    }

    /**
     * 查询路线数据
     *
     * @param msg 消息
     */
    private void queryRouteBin(Message msg) {
        // The user id defaults to an empty string, and every 102 this class posts carries no
        // object, so those queries use the empty id.
        if (netManager == null) {
            return;
        }
        String userId = "";
        if (msg != null) {
            try {
                if (msg.obj != null) {
                    // A non-string object throws here and is ignored, leaving the empty id.
                    userId = (String) msg.obj;
                }
            } catch (Throwable ignored) {
            }
        }
        netManager.queryRouteBin(userId);
    }

    /**
     * 设置订单信息 - 包含起终点的经纬度
     *
     * @param userOrderProperty 用户订单属性
     * @param startLatLng       上车点坐标
     * @param endLatLng         下车点坐标
     */
    public final void setOrderPropertyByLatLng(OrderProperty userOrderProperty, LatLng startLatLng, LatLng endLatLng) throws AMapException {
        checkBaseOrderProperty(userOrderProperty);
        String orderId = "";
        if (userOrderProperty != null) {
            orderId = userOrderProperty.getOrderId();
        }
        if (startLatLng == null) {
            Logger.warn(true, " 设置包含起点、终点坐标的订单信息, 上车点为空！",
                    LogBuilder.create(new LogContext(orderId, 0),
                            new LogRecord(true, "DriverRouteController", "setOrderProperty3")));
            throw new AMapException("上车点无效，请设置正确的上车点");
        } else {
            driverParams.startPoi = new Poi(null, startLatLng, null);
        }

        if (endLatLng != null) {
            driverParams.endPoi = new Poi(null, endLatLng, null);
        }

        // Waypoints are cleared because this variant carries none.
        if (wayPointManager != null) {
            wayPointManager.clear();
        }

        initOrderProperty(userOrderProperty);
    }

    /**
     * 设置开始导航时使用的导航类型
     *
     * @param naviType 导航类型
     */
    public final void setNaviType(int naviType) {
        // Read whenever selectRoute, onRouteCalculated or onRouteSelected starts navigation.
        this.driverParams.naviType = naviType;
    }

    /**
     * 设置司机位置
     *
     * @param latLng 经纬度
     */
    public final void setDriverPosition(LatLng latLng) {
        // Logs a deprecation warning and stores the position only in driverParams.position.
        LogContext logContext = new LogContext(driverParams.orderId, driverParams.orderState);
        Logger.warn(true, "调用了废弃的方法，setDriverPosition:" + latLng, LogBuilder.create(logContext,
                new LogRecord(true, "DriverRouteController", "setDriverPosition")));
        driverParams.position = latLng;
    }

    /**
     * 获取起点标记
     *
     * @return 起点标记
     */
    public final Marker getStartMarker() {
        if (routeOverlay != null) {
            return routeOverlay.getStartMarker();
        }
        return null;
    }

    /**
     * 推送消息
     *
     * @param message 消息内容
     */
    public final void sendPushMessage(String message) {
        // The message string is uploaded as it is through the exchange channel.
        if (netManager != null) {
            netManager.uploadExchange(message);
        }
    }

    /**
     * 发送选择路线动作
     *
     * @param routeId 路线ID
     */
    private void sendSelectRouteAction(String routeId) {
        // Posted after 100 ms without removing earlier 105 messages, so each selection is sent; tm
        // and the timestamp both take the current time.
        Message msg = Message.obtain();
        msg.what = 105;
        msg.obj = buildSelectRouteParam(driverParams, false, routeId, SCTXUtil.formatNow(), null);
        postMessage(msg, 100L, false);
    }

    /**
     * 不建议使用的设置订单信息
     *
     * @param orderId  订单ID
     * @param startLatLng 上车点坐标
     * @param endLatLng   下车点坐标
     */
    public final void setOrderPropertyDeprecated(String orderId, LatLng startLatLng, LatLng endLatLng) throws AMapException {
        // The order is created as type 0.
        LogContext logContext = new LogContext(orderId, 0);
        Logger.warn(true, "调用了不建议使用的方法！setOrderProperty", LogBuilder.create(logContext,
                new LogRecord(true, "DriverRouteController", "setOrderProperty5")));
        OrderProperty orderInfo = new OrderProperty(0, orderId);
        setOrderPropertyByLatLng(orderInfo, startLatLng, endLatLng);
    }

    /**
     * 设置接客点类型。
     * <p>
     * 接驾状态下已算路成功时，会重新算路。
     *
     * @param pickupPointType 接客点类型
     */
    public final void setPickupPointType(int pickupPointType) {
        try {
            if (driverParams.carHailingXml != null) {
                driverParams.carHailingXml.setPickupPointType(pickupPointType);
                if (aMapNavi != null) {
                    aMapNavi.setOnlineCarHailingXML(driverParams.carHailingXml.toString());
                }
            }
            // Only a pickup (state 1) whose route is already calculated is recalculated right
            // away.
            if (driverParams.orderState == 1 && routeCalculated) {
                reCalculateRoute();
            }
        } catch (Throwable e) {
            Logger.error(true, "setPickupPointType 异常！", buildLogInfo("setPickupPointType", null), e);
        }
    }

    /**
     * 设置驾驶配置。如果传入null，则使用默认配置。
     *
     * @param driveOptions 驾驶配置
     */
    public final void setDriveOptions(DriveOptions driveOptions) {
        // A null argument installs defaults, so driverSettings is non-null after any call.
        if (driveOptions == null) {
            this.driverSettings = new DriveOptions();
        } else {
            this.driverSettings = driveOptions;
        }
        applyDriverSettings();
    }

    /**
     * 查询AOS信息
     */
    public final void queryAosUserInfo() {
        if (netManager != null) {
            netManager.queryAos();
        }
    }

    /**
     * 初始化地图对象，上下文，司机端相关属性
     *
     * @param context      上下文
     * @param map          地图对象
     * @param routeOptions 路线绘制相关属性
     */
    private void init(Context context, AMap map, RouteOverlayOptions routeOptions) {
        // A failure is logged and leaves every later field unset, for example netManager or
        // aMapNavi.
        try {
            pf.a(true, 0);
            this.map = map;
            if (routeOptions == null) {
                this.routeOptions = new RouteOverlayOptions();
            } else {
                this.routeOptions = routeOptions;
            }
            if (context != null) {
                // The application context is kept; a null context leaves the field null.
                this.context = context.getApplicationContext();
            }
            // The XML exists from the start so the XML setters work before any order is set.
            driverParams.carHailingXml = new PickupPointXml();

            // start must come before getLooper, which blocks until the thread has prepared its
            // looper.
            actionThread = new ActionHandlerThread("DriverControllerActionThread");
            actionThread.start();
            actionHandler = new ActionHandler(actionThread.getLooper());

            // Network results return through netCallbackHandler's callback, which is installed
            // before any request can be posted.
            netManager = new DriverNetManager(this, this.context);
            netCallbackHandler = new NetCallbackHandler(this);

            netManager.setHandler(netCallbackHandler.getCallback());

            aMapNavi = AMapNavi.getInstance(this.context);
            aMapNavi.setMultipleRouteNaviMode(driverParams.multipleRouteNaviMode);
            naviListener = new MyDriverRouteManagerListener();
            // The same listener serves navigation events, polyline events and the info window
            // adapter.
            naviEventLogger = new NaviEventLogger(aMapNavi, naviListener, driverParams);

            wayPointManager = new WayPointManager();

            routeInfo = new OrderTrackInfo();
            // 使用路线属性中设置的司机位置上传间隔
            if (this.routeOptions != null && this.routeOptions.getIntervalUploadDriverPosition() > 0) {
                driverParams.uploadInterval = this.routeOptions.getIntervalUploadDriverPosition();
            }
            // An adapter supplied in the options wins; otherwise the listener supplies one shared
            // SCTXInfoWindow for all markers.
            if (this.map != null) {
                if (this.routeOptions != null
                        && this.routeOptions.getInfoWindowAdapter() != null) {
                    this.infoWindowAdapter = this.routeOptions.getInfoWindowAdapter();
                } else {
                    this.infoWindowAdapter = naviListener;
                }
                this.map.setInfoWindowAdapter(this.infoWindowAdapter);
            }
            NaviUtil.resetStrategy(this.context, driverParams.orderId, driverParams.orderState);

            // Location starts before any order, but while the state is 0 fixes only update
            // lastPosition.
            initLocation();
        } catch (Throwable e) {
            Logger.error(true, "初始化出错！", LogBuilder.create(new LogContext(driverParams.orderId,
                    driverParams.orderState), new LogRecord(false, "DriverRouteController", "init")), e);
        }
    }

    /**
     * 设置地图
     *
     * @param map 地图对象
     */
    public final void setMap(AMap map) {
        // Setting the same map again does nothing, so an existing overlay is not rebuilt.
        if (this.map == map) {
            return;
        }
        // The old overlay is destroyed first, so a null map leaves no overlay at all.
        if (routeOverlay != null) {
            routeOverlay.destroy();
            routeOverlay = null;
        }
        this.map = map;
        if (map != null) {
            if (routeOptions != null && routeOptions.getInfoWindowAdapter() != null) {
                this.map.setInfoWindowAdapter(routeOptions.getInfoWindowAdapter());
            } else {
                this.map.setInfoWindowAdapter(naviListener);
            }

            LatLng startPoint = null;
            if (driverParams.startPoi != null) {
                startPoint = driverParams.startPoi.getCoordinate();
            }
            LatLng endPoint = null;
            if (driverParams.endPoi != null) {
                endPoint = driverParams.endPoi.getCoordinate();
            }

            routeOverlay = new RouteOverlay(context, this.map, routeOptions, startPoint, endPoint, naviListener,
                    true, driverParams.naviViewMode, driverParams.startEndMarkersEnabled);
            applyRouteOverlay();
            // In the waiting state the path is emptied before drawing, so the new map shows no
            // route line.
            if (driverParams.orderState == 2) {
                routeInfo.setPath(new ArrayList<LatLng>());
            }

            // The route is redrawn right away from the current routeInfo without another
            // calculation.
            routeOverlay.drawRoute(routeInfo, true, driverParams.waitingMode, driverParams.arrived);

            // 设置途经点marker
            updateWayPointMarkers();
            // 显示默认的InfoWindow
            BasePointOverlay carOverlay = routeOverlay.getCarOverlay();
            if (carOverlay != null) {
                carOverlay.showInfoWindow();
            }
        }
    }

    /**
     * 设置订单状态
     *
     * @param orderState 订单状态
     */
    public final void setOrderState(int orderState) {
        // The log context still carries the previous state.
        LogBuilder logInfo = LogBuilder.create(new LogContext(driverParams.orderId, driverParams.orderState),
                new LogRecord(true, "DriverRouteController", "setOrderState"));
        try {
            driverParams.applyRouteStrategy = true;

            if (driverParams.orderState != orderState) {
                Logger.warn(true, "更新订单状态：" + orderState, logInfo);
            } else {
                /* 当前状态已经为指定状态 */
                Logger.info(true, "重复设置订单状态：" + orderState, logInfo);
            }
            // Every call, even repeating the same state, resets the arrival, calculation and
            // overshoot flags and runs the state handler again.
            driverParams.orderState = orderState;
            driverParams.arrived = false;
            routeCalculated = false;
            // 新的订单状态开始，重置驶过终点重算标识
            overshootRecalculated = false;
            // Info type 2 syncs the new state to the server.
            sendNetMessage(2);
            if (aMapNavi != null) {
                // The label ties route results to this order and state: order "A1" entering state
                // 3 gets "A1_3", and in state 3 onRouteCalculated discards any path whose label
                // does not match.
                labelId = driverParams.orderId + "_" + orderState;
                aMapNavi.setLabelId(labelId);
                // Without drive settings, cache-first is assumed.
                boolean cacheFirst = driverSettings != null ? driverSettings.isCacheFirst() : true;
                NaviUtil.setOnlineCarHailingType(aMapNavi, driverParams, cacheFirst);
            }
            // State 0 and unknown values only update the route status.
            switch (orderState) {
                case 1:
                    handlePickupState();
                    break;
                case 2:
                    handleWaitPassengerState();
                    break;
                case 3:
                    handleTripState();
                    break;
                case 4:
                    handleFinishedState();
                    break;
                default:
                    routeInfo.setStatus(orderState);
                    break;
            }

            // The navigation view returns to view mode 0 after every state change.
            if (naviView != null) {
                naviView.changeViewMode(0);
            }
        } catch (Throwable e) {
            Logger.error(true, "setOrderState 异常！", logInfo, e);
        }
    }

    /**
     * 设置接力单信息
     *
     * @param relayOrderInfo 接力单信息
     */
    public final void setRelayOrderInfo(SCTXRelayOrderInfo relayOrderInfo) throws AMapException {
        LogContext logContext = new LogContext(driverParams.orderId, driverParams.orderState);
        LogRecord logRecord = new LogRecord(true, "DriverRouteController", "setRelayOrderInfo");
        // A null relay order is logged and ignored; an incomplete one throws.
        if (relayOrderInfo == null) {
            Logger.warn(true, "设置空的接力单信息", LogBuilder.create(logContext, logRecord));
            return;
        }
        if (TextUtils.isEmpty(relayOrderInfo.getOrderId()) || relayOrderInfo.getStartPosition() == null) {
            Logger.warn(true, "接力单订单信息, 设置有误!!", LogBuilder.create(logContext, logRecord));
            throw new AMapException("无效的参数 - IllegalArgumentException");
        }

        Logger.info(true, "设置接力单信息", LogBuilder.create(logContext, logRecord));

        // The relay order is stored, flagged and uploaded through 103 only when routeInfo exists.
        if (routeInfo != null) {
            routeInfo.setRelayOrderInfo(relayOrderInfo);
            driverParams.hasRelayOrder = true;
            postAction(103, 0L);

            StatisticReporter.reportRelayOrder(context, driverParams.orderId, driverParams.orderState,
                    driverParams.lastPosition, relayOrderInfo);
        }
    }

    /**
     * 设置拼车单的途经点列表
     *
     * @param wayPoints 途经点列表
     */
    public final void setWayPoints(List<WayPointInfo> wayPoints) {
        try {
            LogBuilder logInfo = buildLogInfo("setWayPoints", null);
            StringBuilder strBuilder = new StringBuilder();
            strBuilder.append("设置拼车单的途经点信息");
            // Only order type 1 accepts these waypoints; other types return after logging.
            if (driverParams.orderType != 1) {
                Logger.warn(true, strBuilder.append(",订单类型[" + driverParams.orderType
                        + "] 无法设置拼车单途经点!!").toString(), logInfo);
                return;
            }

            if (wayPoints == null || wayPoints.size() <= 0) {
                Logger.warn(true, strBuilder.append(", 途径点列表为空！不执行操作！！").toString(), logInfo);
                return;
            }

            // The list is copied so later changes by the caller do not alter what is stored or
            // reported.
            List<WayPointInfo> selfWayPoints = new ArrayList<>();
            selfWayPoints.addAll(wayPoints);

            Logger.info(true, strBuilder.append(":").append(SCTXUtil.encodeWayPointInfos(selfWayPoints)).toString(), logInfo);

            if (wayPointManager != null) {
                wayPointManager.setWayPoints(selfWayPoints, driverParams, routeOverlay);
            }

            // Info type 1 syncs the waypoints to the server.
            sendNetMessage(1);
            StatisticReporter.reportWaypoints(context, driverParams.orderId, driverParams.orderState,
                    driverParams.lastPosition, selfWayPoints);

            // 途经点设置成功后，接驾或送驾状态下重新算路
            if (driverParams.orderState == 1 || driverParams.orderState == 3) {
                Logger.info(true, "途径点更新，发送算路消息", logInfo);
                postAction(106, 100L);
            }
        } catch (Throwable e) {
            Logger.error(true, "设置途经点出现异常", buildLogInfo("setWayPoints", ""), e);
        }
    }

    /**
     * 主动移除途经点
     *
     * @param wayPointLatLng 途经点坐标
     */
    public final void removeWayPoint(LatLng wayPointLatLng) {
        // A null coordinate is ignored; a successful removal triggers a full recalculation 100 ms
        // later.
        if (wayPointLatLng == null) {
            return;
        }

        LogRecord logRecord = new LogRecord(true, "DriverRouteController", "removeWayPoint");
        LogBuilder logInfo = LogBuilder.create(new LogContext(driverParams.orderId, driverParams.orderState), logRecord);
        StringBuilder msgBuilder = new StringBuilder();
        msgBuilder.append("主动移除途经点: " + wayPointLatLng.toString());

        if (wayPointManager != null) {
            boolean res = wayPointManager.removeWayPoint(wayPointLatLng);
            if (res) {
                Logger.info(true, msgBuilder.append(",成功。发起算路").toString(), logInfo);
                postAction(106, 100L);
            } else {
                Logger.warn(true, msgBuilder.append(", 失败！！！").toString(), logInfo);
            }
        } else {
            Logger.warn(true, msgBuilder.append(", mWayPointManager为null,不执行操作！！").toString(), logInfo);
        }
    }

    /**
     * 重新计算路线
     *
     * @param fullRecalculate 算路参数，途经点未到达触发的重算传false
     */
    private void recalculateRoute(boolean fullRecalculate) {
        // Clearing the pickup waypoint pauses the departure check until a new waypoint is reached;
        // fullRecalculate is false only for message 107, which that check posts.
        this.pickUpWayPoint = null;
        boolean cacheFirst = driverSettings != null ? driverSettings.isCacheFirst() : true;
        NaviUtil.calculateRoute(this.aMapNavi, this.driverParams, this.wayPointManager, this, fullRecalculate,
                cacheFirst);
    }

    /**
     * 设置乘客端状态数据查询配置
     *
     * @param passengerEnabled 是否开启
     * @param infoCallback     乘客信息回调
     */
    public final void setPassengerEnabled(boolean passengerEnabled, DriverRouteManager.PassengerInfoCallback infoCallback) {
        // Enabling starts the user info query once through the shared positionStarted guard;
        // disabling stops forwarding positions but does not stop the query.
        this.passengerEnabled = passengerEnabled;
        this.passengerCallback = infoCallback;
        if (passengerEnabled && !this.positionStarted) {
            this.positionStarted = true;
            postAction(101, 100L);
        }
    }

    /**
     * 设置路线回调
     *
     * @param callback 路线回调
     */
    public final void setRouteCallback(DriverRouteManager.DriverRouteCallback callback) {
        this.routeCallback = callback;
    }

    /**
     * 设置选择路线回调
     *
     * @param listener 选择路线监听
     */
    public final void setSelectRouteListener(DriverRouteManager.OnSelectRouteListener listener) {
        this.selectRouteListener = listener;
    }

    /**
     * 同步订单信息
     *
     * @param msg 消息
     */
    private void fillAndUploadOrder(Message msg) {
        // arg1 is the info type: 0 from initOrderProperty, 1 from setWayPoints, 2 from
        // setOrderState.
        if (netManager == null) {
            return;
        }

        if (msg == null) {
            return;
        }

        netManager.syncOrderInfo(msg.arg1);
    }

    /**
     * 上传位置
     *
     * @param bearing           方向
     * @param position          位置
     * @param locationPathId    路线点索引
     * @param isAssignedRoute   是否匹配导航路线
     * @param isAMapNavi        是否来自导航位置回调且已有路线
     * @param currentRouteSpeed 当前速度
     */
    private void uploadPosition(float bearing, LatLng position, int locationPathId, boolean isAssignedRoute, boolean isAMapNavi, float currentRouteSpeed) {
        // Two independent steps: move the car on the map, then decide whether to upload; the
        // upload step runs even without a map or overlay.
        try {
            // 司机当前位置无效时不处理
            if (position.latitude == 0.0 || position.longitude == 0.0) {
                return;
            }

            if (routeInfo == null) {
                routeInfo = new OrderTrackInfo();
            }

            if (this.map != null && this.routeOverlay != null) {
                // Time since routeInfo's last location; the car moves when this is at least 3
                // seconds or the position came from navigation with a route.
                long animationDuration = System.currentTimeMillis() - routeInfo.getLocationTime();

                if (animationDuration >= 3000L || isAMapNavi) {
                    // A position on the same route point index first jumps to the midpoint, then
                    // the real position is stored and sent 50 ms later; otherwise the new position
                    // goes out at once.
                    boolean isDoAnimate = animateDriverPosition(isAMapNavi, position, locationPathId, isAssignedRoute);

                    routeInfo.setBearing(bearing);
                    routeInfo.setPosition(position);
                    routeInfo.setPriority(locationPathId);
                    routeInfo.setConfirmed(isAssignedRoute);
                    routeInfo.setSpeed(currentRouteSpeed);

                    Bundle bundle = new Bundle();
                    bundle.putInt("animationDuration", (int) animationDuration);
                    // Animation is requested only for positions that did not come from navigation
                    // with a route.
                    bundle.putBoolean("isDoAnimate", !isAMapNavi);
                    netCallbackHandler.updateDriverPosition(bundle, isDoAnimate ? 50L : 0L);
                }
            }

            long currentTime = System.currentTimeMillis();
            // 路线更新后1分钟内或已到达时，按3秒间隔上传
            int intervalTime = (currentTime - driverParams.startTime < 60000L || this.driverParams.arrived)
                    ? 3000 : this.driverParams.uploadInterval;

            // With uploadInterval 10000 ms, a position is uploaded every 3 s during the first
            // minute after a route update or after arrival, otherwise every 10 s; the upload goes
            // through 103 and the time is recorded after posting.
            if (currentTime - this.driverParams.lastUploadTime >= intervalTime) {
                this.routeInfo.setBearing(bearing);
                this.routeInfo.setPosition(position);
                postAction(103, 0L);
                this.driverParams.lastUploadTime = System.currentTimeMillis();
            }
        } catch (Throwable e) {
            Logger.error(true, "uploadPosition 异常！", buildLogInfo("uploadPosition", null), e);
        }
    }

    /**
     * 同一路线点上的位置，取与上一位置的中点立即更新司机位置。
     *
     * @param shouldAnimate   是否处理。
     * @param newPosition     新的司机位置。
     * @param locationPathId  路线点索引。
     * @param isAssignedRoute 是否匹配导航路线。
     * @return 是否已更新。
     */
    private boolean animateDriverPosition(boolean shouldAnimate, LatLng newPosition, int locationPathId,
            boolean isAssignedRoute) {
        // Only navigation positions on the same route point index as the stored one are smoothed.
        if (!shouldAnimate) {
            return false;
        }
        if (this.routeInfo == null || this.routeInfo.getPosition() == null) {
            return false;
        }
        if (locationPathId != this.routeInfo.getPriority()) {
            return false;
        }

        // 计算新位置与当前位置的中点
        double midLat = (newPosition.latitude + this.routeInfo.getPosition().latitude) / 2.0;
        // A previous position (30.000, 120.000) and a new one (30.002, 120.004) give (30.001,
        // 120.002).
        double midLng = (newPosition.longitude + this.routeInfo.getPosition().longitude) / 2.0;

        routeInfo.setPosition(new LatLng(midLat, midLng));
        routeInfo.setConfirmed(isAssignedRoute);

        Bundle animationParams = new Bundle();
        animationParams.putInt("animationDuration", 0);
        // shouldAnimate is true on this path, so the bundle requests no animation.
        animationParams.putBoolean("isDoAnimate", !shouldAnimate);
        netCallbackHandler.updateDriverPosition(animationParams, 0L);
        return true;
    }

    /**
     * 设置开始上传司机位置的时间
     *
     * @param startUploadTime 开始上传时间
     */
    public final void setStartUploadTime(long startUploadTime) {
        // A positive value takes precedence over any stored start time.
        driverParams.startUploadTime = startUploadTime;
    }

    /**
     * 设置InfoWindow的适配器。
     *
     * @param infoWindowAdapter 信息窗口的适配器
     */
    public final void setInfoWindowAdapter(AMap.InfoWindowAdapter infoWindowAdapter) {
        // A null adapter is passed on to the map as well.
        this.infoWindowAdapter = infoWindowAdapter;
        if (this.map != null) {
            this.map.setInfoWindowAdapter(infoWindowAdapter);
        }
    }

    /**
     * 启动导航。
     */
    public final void startNavi(Context context, INaviInfoCallback naviInfoCallback, DriverRouteManager.NaviParams naviParams) {
        try {
            boolean cacheFirst = driverSettings != null ? driverSettings.isCacheFirst() : true;
            NaviUtil.startNavi(context, naviInfoCallback, naviParams, aMapNavi, driverParams, wayPointManager,
                    cacheFirst, this.carInfo, routeCalculated, labelId);
        } catch (Throwable e) {
            Logger.error(true, "", buildLogInfo("startNavi", null), e);
        }
    }

    /**
     * 根据路线ID选择路线
     *
     * @param routeId 路线ID
     * @return 路线是否成功选择
     */
    public final boolean selectRoute(String routeId) {
        LogBuilder logInfo = LogBuilder.create(new LogContext(driverParams.orderId, driverParams.orderState),
                new LogRecord(true, "DriverRouteController", "selectRoute"));
        StringBuilder msgBuilder = new StringBuilder();
        msgBuilder.append("选择路线");

        if (aMapNavi != null) {
            msgBuilder.append(", routeId:" + routeId);
            // The old selecting flag is captured before it is cleared, so doUpdateRoute stops
            // skipping at once.
            boolean wasSelecting = driverParams.selectingRoute;
            driverParams.selectingRoute = false;
            boolean res = NaviUtil.selectRoute(aMapNavi, routeId);
            StatisticReporter.reportRouteId(context, driverParams.orderId, driverParams.orderState,
                    driverParams.lastPosition, routeId);
            // 非等客状态，直接开启导航
            if (driverParams.orderState != 2) {
                // Navigation starts outside state 2 even if the selection failed.
                this.aMapNavi.startNavi(this.driverParams.naviType);
                msgBuilder.append(",不是等客状态,直接开启导航，");
            }
            // A failed selection while the driver was choosing drops pending uploads and forces a
            // route update after 200 ms, as onNaviPathUpdated does.
            if (!res && wasSelecting) {
                if (actionHandler != null) {
                    actionHandler.removeMessages(104);
                    actionHandler.removeMessages(1007);
                    actionHandler.removeMessages(103);
                    Logger.warn(true, "selectRoute 选路时算路失败，请求更新路线！", logInfo);
                    postAction(1004, 200L);
                }
            }

            if (res) {
                Logger.info(true, msgBuilder.append("，成功！").toString(), logInfo);
                // In state 3 the chosen route is also sent to the server as a driver selection
                // (105).
                if (this.driverParams.orderState == 3) {
                    sendSelectRouteAction(routeId);
                }
            } else {
                AMapNaviPath naviPath = this.aMapNavi.getNaviPath();
                // A failure for the route already in use is logged as needing no change, but the
                // method still returns false.
                if (naviPath != null && TextUtils.equals(String.valueOf(naviPath.getPathid()), routeId)) {
                    msgBuilder.append("选择路线当前路线相同，不需要切换！");
                } else {
                    msgBuilder.append(", 失败! ");
                }
                Logger.warn(true, msgBuilder.toString(), logInfo);
            }
            return res;
        }
        Logger.warn(true, msgBuilder.append(", 导航未初始化，不执行导航的任何操作！！！").toString(), logInfo);
        return false;
    }

    /**
     * 更改拼车单用户状态，移除对应的途经点后重新算路
     *
     * @param waypointId 用户ID
     * @param userType   途经点类型
     */
    public final void changeUserStatus(String waypointId, int userType) {
        try {
            // Only order type 1 with a non-empty id is handled.
            if (!TextUtils.isEmpty(waypointId) && driverParams.orderType == 1) {
                List<ExtendedWayPoint> wayPointList = null;
                if (wayPointManager != null) {
                    wayPointList = wayPointManager.getWayPoints();
                }
                if (wayPointList != null && wayPointList.size() > 0) {
                    int wayPointIndex = -1;
                    // The first waypoint matching both user id and type is removed from the
                    // manager's list.
                    for (int i = 0; i < wayPointList.size(); i++) {
                        WayPointInfo wayPoint = wayPointList.get(i);
                        if (waypointId.equals(wayPoint.getUserId()) && wayPoint.getType() == userType) {
                            wayPointIndex = i;
                            break;
                        }
                    }

                    if (wayPointIndex >= 0) {
                        wayPointList.remove(wayPointIndex);
                        if (driverParams.wayPoints != null && driverParams.wayPoints.size() > 0) {
                            // The first order waypoint with that user id is removed when userType
                            // is 1 and marked completed otherwise.
                            for (int i = 0; i < driverParams.wayPoints.size(); i++) {
                                RouteWayPoints waypoint = driverParams.wayPoints.get(i);
                                if (waypointId.equals(waypoint.getUserId())) {
                                    if (userType == 1) {
                                        driverParams.wayPoints.remove(waypoint);
                                    } else {
                                        waypoint.markCompleted();
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
                // A full recalculation is posted even when nothing matched.
                postAction(106, 100L);
            }
        } catch (Exception e) {
            Logger.error(true, "changeUserStatus 异常！", buildLogInfo("changeUserStatus", null), e);
        }
    }

    /**
     * 发布动作
     *
     * @param what  动作标识
     * @param delay 延迟时长（毫秒）
     */
    public final void postAction(int what, long delay) {
        // Pending messages with the same code are removed first, so repeated posts collapse into
        // the last and its delay restarts; postAction(106, 100) twice 50 ms apart runs one
        // recalculation 150 ms after the first post.
        Message msg = Message.obtain();
        msg.what = what;
        postMessage(msg, delay, true);
    }

    /**
     * 发送消息
     *
     * @param action         消息
     * @param delay          延迟时长（毫秒）
     * @param removeExisting 是否移除已存在的同类消息
     */
    public final void postMessage(Message action, long delay, boolean removeExisting) {
        // After destroy the handler is null and every message is dropped.
        if (actionHandler == null) {
            return;
        }
        if (removeExisting) {
            actionHandler.removeMessages(action.what);
        }
        if (delay > 0L) {
            actionHandler.sendMessageDelayed(action, delay);
        } else {
            actionHandler.sendMessage(action);
        }
    }

    /**
     * 上传订单轨迹
     */
    private void uploadTrack(boolean immediately, boolean withTraffic) {
        if (this.netManager != null) {
            this.netManager.uploadTrack(immediately, withTraffic);
        }
    }

    /**
     * 设置导航视图，可以传null
     *
     * @param naviView 导航视图
     */
    public final void setNaviView(SCTXNaviView naviView) {
        // Passing the current view does nothing; any other call, null included, sets naviViewMode.
        if (this.naviView == naviView) {
            return;
        }
        driverParams.naviViewMode = true;
        if (naviView != null) {
            // The overlay is rebuilt on the view's map with the view's options, then waypoints,
            // driver position and route are drawn again.
            if (routeOverlay != null) {
                routeOverlay.destroy();
                routeOverlay = null;
            }
            map = naviView.getMap();
            routeOptions = naviView.getRouteOverlayOptions();
            if (routeOptions == null) {
                routeOptions = new RouteOverlayOptions();
            }
            initRouteOverlay();
            updateWayPointMarkers();
            if (routeOverlay != null) {
                routeOverlay.setDriverPosition(driverLocation);
            }
            routeOverlay.drawRoute(routeInfo, true, driverParams.waitingMode, driverParams.arrived);

            // The adapter restored here is the one from init or setInfoWindowAdapter.
            if (map != null) {
                map.setInfoWindowAdapter(infoWindowAdapter);
            }
        } else {
            // Clearing the view destroys the overlay, resets the previous view and leaves no map
            // until setMap.
            if (map != null) {
                if (routeOverlay != null) {
                    routeOverlay.destroy();
                    routeOverlay = null;
                }
            }

            if (this.naviView != null) {
                this.naviView.changeViewMode(0);
                this.naviView.setRouteOverlayVisible(false);
            }
            map = null;
        }
        // The new view's route overlay is made visible after the swap.
        this.naviView = naviView;
        if (naviView != null) {
            naviView.setRouteOverlayVisible(true);
        }
    }

    /**
     * Builds the upload for a route selection; senderType 0 marks a passenger choice with the
     * passenger's position, 1 a driver choice, and the driver position is always lastPosition.
     */
    public static OrderInfoParams buildSelectRouteParam(DriverParams driverParams, boolean passengerFlag, String selectRouteId, String tm, LatLng passengerCurrentPos) {
        LogBuilder logInfo = LogBuilder.create(
                new LogContext(driverParams.orderId, driverParams.orderState),
                new LogRecord(false, "DriverRouteController", "buildSelectRouteActionUploadParams"));

        OrderInfoParams orderInfoParams = new OrderInfoParams();
        orderInfoParams.orderId = driverParams.orderId;
        orderInfoParams.orderType = driverParams.orderType;
        orderInfoParams.orderState = driverParams.orderState;
        orderInfoParams.timestamp = SCTXUtil.formatNow();
        // 使用司机最新位置
        orderInfoParams.driverPosition = driverParams.lastPosition;
        orderInfoParams.selectRouteId = selectRouteId;
        orderInfoParams.tm = tm;

        if (passengerFlag) {
            orderInfoParams.senderType = 0;
            // 乘客当前位置点
            orderInfoParams.passengerPosition = passengerCurrentPos;
            Logger.info(true, "生成选路事件param请求参数，乘客", logInfo);
        } else {
            orderInfoParams.senderType = 1;
            Logger.info(true, "生成选路事件param请求参数，司机", logInfo);
        }
        return orderInfoParams;
    }

    /**
     * 错误处理
     *
     * @param errorId  错误ID
     * @param moreInfo 更多信息
     */
    public final void notifyError(int errorId, String moreInfo) {
        // Callback failures are caught so the error report below is sent in every case.
        try {
            if (this.routeCallback != null) {
                this.routeCallback.onError(errorId, moreInfo);
            }
        } catch (Throwable e) {
            Logger.error(true, "onError 异常！", buildLogInfo("onError", e.getMessage()), e);
        }
        StatisticReporter.reportError(context, driverParams.orderId, driverParams.orderType, driverParams.orderState,
                errorId, moreInfo, driverParams.lastPosition, true);
    }

    /**
     * The log context is omitted when driverParams is null, and empty extra data is not attached.
     */
    private LogBuilder buildLogInfo(String methodName, String extData) {
        LogContext logContext = null;
        if (driverParams != null) {
            logContext = new LogContext(driverParams.orderId, driverParams.orderState);
        }

        LogRecord logRecord = new LogRecord(false, "DriverRouteController", methodName);
        if (!TextUtils.isEmpty(extData)) {
            logRecord.setDetail(extData);
        }
        return LogBuilder.create(logContext, logRecord);
    }

    /**
     * 司机端内部线程
     */
    public final class ActionHandlerThread extends HandlerThread {

        public ActionHandlerThread(String name) {
            super(name);
        }

        /**
         * Runs on the new thread before its loop starts, loading cloud config and then the logger
         * there; failures are only printed.
         */
        @Override
        public final void onLooperPrepared() {
            try {
                super.onLooperPrepared();
                CloudConfigUtil.load(context, true);
                Logger.init(context, true);
                Logger.info(true, "司机端内部线程初始化", LogBuilder.create(null,
                        new LogRecord(false, "DriverRouteController$ActionHandlerThread", "onLooperPrepared")));
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        @Override
        public final void run() {
            // An exception escaping the loop is printed instead of rethrown, which ends the
            // thread.
            try {
                super.run();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 司机端Handler
     */
    public final class ActionHandler extends Handler {
        public final String threadName;

        public ActionHandler(Looper looper) {
            super(looper);
            threadName = "DriverRouteController$ActionHandler";
        }

        /**
         * 处理消息
         *
         * @param msg 要处理的消息
         */
        @Override
        public final void handleMessage(Message msg) {
            // Each message runs inside one try, so a failing step is logged and the loop keeps
            // processing.
            try {
                // 103 uploads the track at once. 104 uploads it with the whole route and traffic,
                // at most once a second. 106 and 107 recalculate with or without a full
                // recalculation. 1013 and 1014 turn the location-SDK fallback off and on.
                switch (msg.what) {
                    // 100 syncs order info for msg.arg1; 101 queries user info; 102 fetches the
                    // server route; 105 uploads a selection; 108 queries AOS info.
                    case 100:
                        fillAndUploadOrder(msg);
                        break;
                    case 101:
                        queryUserInfo();
                        break;
                    case 102:
                        queryRouteBin(msg);
                        break;
                    case 103:
                        uploadTrack(true, false);
                        break;
                    case 104:
                        uploadTrack(false, true);
                        break;
                    case 105:
                        uploadOrderInfo(msg);
                        break;
                    case 106:
                        recalculateRoute(true);
                        break;
                    case 107:
                        recalculateRoute(false);
                        break;
                    case 108:
                        queryAosUserInfo();
                        break;
                    // 1004 redraws and uploads a changed route; 1007 is the throttled upload
                    // posted after traffic updates.
                    case 1004:
                        doUpdateRoute();
                        break;
                    case 1007:
                        throttleUpdateRoute();
                        break;
                    case 1013:
                        driverParams.locationFallback = false;
                        break;
                    case 1014:
                        driverParams.locationFallback = true;
                        break;
                    default:
                        break;
                }
            } catch (Throwable e) {
                Logger.error(true, "handleMessage 异常！", LogBuilder.create(
                        new LogContext(driverParams.orderId, driverParams.orderState),
                        new LogRecord(false, "DriverRouteController", "handleMessage")), e);
            }
        }
    }

    /**
     * 司机端路线管理监听
     */
    public final class MyDriverRouteManagerListener implements AMap.ImageInfoWindowAdapter, NaviCallback,
            RoutePolylineListener {

        public final String threadName;

        private MyDriverRouteManagerListener() {
            threadName = "DriverRouteController$MyDriverRouteManagerListener";
        }

        @Override
        public final void onRecalculateForYaw() {
            // naviReady is cleared when state 1 or 3 begins and becomes true again only here.
            driverParams.naviReady = true;
        }

        /**
         * 路况更新，刷新路线分段及备选路线分段
         */
        @Override
        public final void onTrafficStatusUpdated() {
            // Runs only with a map and an overlay; every exception is ignored.
            try {
                if (map == null || routeOverlay == null) {
                    return;
                }
                AMapNaviPath naviPath = aMapNavi.getNaviPath();
                List<RouteSegment> usedRouteSegment = new ArrayList<>();
                // Only the segments of the current path are kept; the collected points are
                // discarded.
                NaviUtil.collectRouteGeometry(naviPath, new ArrayList<LatLng>(), usedRouteSegment, null);

                if (usedRouteSegment.size() <= 0 || routeInfo == null) {
                    return;
                }

                routeInfo.setSegments(usedRouteSegment);

                // In state 3 with passenger choice, backup routes still present among the
                // navigation paths get fresh segments and missing ones are dropped.
                if (driverParams.orderState == 3 && driverParams.passengerSelectRouteEnabled) {
                    Map<Integer, AMapNaviPath> pathMap = aMapNavi.getNaviPaths();
                    List<RoutePathInfo> backupRoutes = new ArrayList<>();
                    backupRoutes.addAll(routeInfo.getBackupRoutes());
                    if (pathMap != null && pathMap.size() > 0 && backupRoutes.size() > 0) {
                        List<RoutePathInfo> newBackupRoutes = new ArrayList<>();

                        for (RoutePathInfo routePathInfo : backupRoutes) {
                            for (Map.Entry<Integer, AMapNaviPath> entry : pathMap.entrySet()) {
                                if (routePathInfo.getRouteId().equals(String.valueOf(entry.getValue().getPathid()))) {
                                    ArrayList<RouteSegment> routeSegments = new ArrayList<>();
                                    ArrayList<LatLng> naviPoints = new ArrayList<>();
                                    NaviUtil.collectRouteGeometry(entry.getValue(), naviPoints, routeSegments, null);
                                    routePathInfo.setSegments(routeSegments);
                                    newBackupRoutes.add(routePathInfo);
                                }
                            }
                        }
                        routeInfo.setBackupRoutes(newBackupRoutes);
                    }
                }
                // The pending plain upload is replaced by an immediate throttled one.
                actionHandler.removeMessages(103);
                postAction(1007, 0L);
                if (routeOverlay != null) {
                    routeOverlay.updateRouteSegments(usedRouteSegment);
                }
            } catch (Throwable ignored) {
            }
        }

        /**
         * 模拟导航结束
         */
        @Override
        public final void onEmulatorNaviEnded() {
            try {
                StringBuilder msgBuilder = new StringBuilder();
                msgBuilder.append("模拟导航");
                // Arrival is set in every state, which enables the overshoot check and 3-second
                // uploads; callbacks fire only in states 1 and 3.
                driverParams.arrived = true;
                if (driverParams.orderState == 1) {
                    msgBuilder.append(", 到达乘客上车点。");
                    if (routeCallback != null) {
                        routeCallback.onArrivePickUpPosition();
                    }
                } else if (driverParams.orderState == 3) {
                    msgBuilder.append(" ,乘客目的地。");
                    if (routeCallback != null) {
                        routeCallback.onArriveDestination();
                    }
                }
                Logger.info(true, msgBuilder.toString(), buildLogInfo("onEndEmulatorNavi", null));
            } catch (Throwable e) {
                Logger.error(true, "收到导航模拟导航到达回调后，逻辑处理异常", buildLogInfo("onEndEmulatorNavi", null), e);
            }
        }

        /**
         * 到达目的地
         */
        @Override
        public final void onDestinationArrived() {
            try {
                // Same handling as the emulator end; setOrderState and each successful calculation
                // clear the flag.
                driverParams.arrived = true;
                if (driverParams.orderState == 1) {
                    Logger.info(true, "到达乘客上车点", buildLogInfo("onArriveDestination", null));
                    if (routeCallback != null) {
                        routeCallback.onArrivePickUpPosition();
                    }
                } else if (driverParams.orderState == 3) {
                    Logger.info(true, "到达乘客目的地", buildLogInfo("onArriveDestination", null));
                    if (routeCallback != null) {
                        routeCallback.onArriveDestination();
                    }
                }
            } catch (Throwable e) {
                Logger.error(true, "onArriveDestination 异常！", buildLogInfo("onArriveDestination", e.getMessage()), e);
            }
        }

        /**
         * 路线变化，请求更新路线
         */
        @Override
        public final void onNaviPathUpdated() {
            // Pending uploads are dropped and a burst of path changes collapses into one update
            // 200 ms after the last.
            if (actionHandler != null) {
                actionHandler.removeMessages(104);
                actionHandler.removeMessages(1007);
                actionHandler.removeMessages(103);
                postAction(1004, 200L);
            }
        }

        @Override
        public final View getInfoWindow(Marker marker) {
            // One view instance serves every marker.
            if (infoWindow == null) {
                infoWindow = new SCTXInfoWindow(context);
            }
            return infoWindow;
        }

        /**
         * 导航位置回调
         *
         * @param naviLocation 定位信息
         */
        @Override
        public final void onLocationChanged(AMapNaviLocation naviLocation) {
            try {
                // State 0 returns before the fallback timer below is touched.
                if (driverParams.orderState == 0) {
                    return;
                }

                driverLocation = new LatLng(naviLocation.getCoord().getLatitude(),
                        naviLocation.getCoord().getLongitude());
                // Gives -1 when the location matches no path segment, which keeps the index at -1.
                int matchNaviPathIndex = NaviUtil.matchPathIndex(naviLocation, aMapNavi.getNaviPath());
                List<LatLng> routePath = routeInfo.getPath();
                boolean hasRoute = false;
                int locationPathId = -1;
                if (!SCTXUtil.isListEmpty(routePath)) {
                    // Stays -1 when the navigation path could not be matched or no index list
                    // exists. An empty route leaves hasRoute false.
                    if (matchNaviPathIndex != -1 && routeInfo.getRoutePoints() != null) {
                        // A matched segment starting at route point 120 with curPointIndex 7 gives
                        // index 127.
                        locationPathId = routeInfo.getRoutePoints().get(matchNaviPathIndex).startIndex
                                + naviLocation.getCurPointIndex();
                    }
                    hasRoute = true;
                }
                float currentRouteSpeed = naviLocation.getSpeed();
                // hasRoute is passed as the navigation flag, which enables smoothing and immediate
                // map updates.
                uploadPosition(naviLocation.getBearing(), driverLocation, locationPathId,
                        naviLocation.isMatchNaviPath(), hasRoute, currentRouteSpeed);

                if (driverParams.orderType == 1
                        && wayPointManager != null
                        && wayPointManager.getWayPointCount() > 0
                        && pickUpWayPoint != null) {
                    // For order type 1 the distance from the reached waypoint is measured; with a
                    // 100 m threshold, 130 m away triggers the check.
                    float distance = AMapUtils.calculateLineDistance(pickUpWayPoint.getPosition(), driverLocation);
                    if (distance >= driverSettings.getWayPointDistanceThreshold()) {
                        LogBuilder logInfo = buildLogInfo("onLocationChange", null);
                        StringBuilder msgBuilder = new StringBuilder();
                        msgBuilder.append("收到导航位置回调，当前订单为拼车单， 需要处理途经点，");
                        msgBuilder.append("当前位置点:");
                        msgBuilder.append(driverLocation.toString());
                        msgBuilder.append(" 与途经点:");
                        msgBuilder.append(pickUpWayPoint.getPosition().toString());
                        msgBuilder.append(" 距离");
                        msgBuilder.append(distance);
                        msgBuilder.append("米");
                        msgBuilder.append(",超过了设置值:" + driverSettings.getWayPointDistanceThreshold());

                        // A still pending waypoint is unmarked and a partial recalculation (107)
                        // follows; otherwise the waypoint is forgotten.
                        if (wayPointManager.isWayPointPending(pickUpWayPoint)) {
                            Logger.warn(true, msgBuilder.append(", 司机没有到达或者移除途经点").append(", 触发重新算路").toString(), logInfo);
                            pickUpWayPoint.setArrived(false);
                            postAction(107, 100L);
                        } else {
                            pickUpWayPoint = null;
                            Logger.info(true, msgBuilder.append("，移除途径点。").toString(), logInfo);
                        }
                    }
                }
            } catch (Throwable ignored) {
            }

            if (actionHandler != null) {
                // 30秒内没有导航位置回调时，改用定位SDK的位置
                actionHandler.removeMessages(1014);
                // 1013 turns the fallback off now; the re-posted 1014 turns it on 30 s after the
                // latest callback.
                postAction(1013, 0L);
                actionHandler.sendEmptyMessageDelayed(1014, 30000L);
            }
        }

        /**
         * 算路成功回调
         *
         * @param routeResult 算路结果
         */
        @Override
        public final void onRouteCalculated(AMapCalcRouteResult routeResult) {
            StringBuilder msgBuilder = new StringBuilder();
            LogBuilder logInfo = buildLogInfo("onCalculateRouteSuccess", null);
            msgBuilder.append("收到导航算路成功回调");
            try {
                // A new route clears arrival and allows the next overshoot recalculation.
                driverParams.arrived = false;
                overshootRecalculated = false;
                msgBuilder.append(", 算路类型：" + routeResult.getCalcRouteType());

                // Only state 3 results are checked against labelId; a mismatch returns before any
                // flag or callback, including the pushes below.
                if (driverParams.orderState == 3) {
                    AMapNaviPath aMapNaviPath = aMapNavi.getNaviPath();
                    if (!NaviUtil.isLabelMatch(aMapNaviPath, labelId)) {
                        msgBuilder.append(", labelId不匹配，丢弃算路结果。当前labelId:" + labelId + ", 算路结果labelId:"
                                + aMapNaviPath.getLabelId());
                        Logger.warn(true, msgBuilder.toString(), logInfo);
                        return;
                    }
                }
                routeCalculated = true;

                if ((driverParams.orderState == 1 || driverParams.orderState == 3) && naviView != null) {
                    naviView.setRouteOverlayVisible(true);
                }
                routeIndexes = routeResult.getRouteid();
                // Type 200 keeps the current position; other types clear it.
                if (routeInfo != null && routeResult.getCalcRouteType() != 200) {
                    routeInfo.setPosition(null);
                }
                List<NaviPathInfo> availableRoutes = NaviUtil.getNaviPathInfos(aMapNavi);
                if (routeCallback != null) {
                    if (availableRoutes != null) {
                        // onSelectRoute decides whether the driver is choosing; a single route
                        // always ends selection.
                        driverParams.selectingRoute = routeCallback.onSelectRoute(availableRoutes);
                        if (availableRoutes.size() == 1) {
                            driverParams.selectingRoute = false;
                        }
                    }
                    routeCallback.onCalculateRouteSuccess(routeIndexes);
                }

                // 非等客状态，直接开启导航
                if (!driverParams.selectingRoute && driverParams.orderState != 2 && aMapNavi != null) {
                    aMapNavi.startNavi(driverParams.naviType);
                    msgBuilder.append(", 不是等客状态，直接开始导航");
                }
                Logger.info(true, msgBuilder.toString(), logInfo);
            } catch (Throwable e) {
                Logger.error(true, "算路成功回调中出现异常！", logInfo, e);
            }

            // With passenger choice, type 1 results push 3009, and type 200 pushes 3013 with the
            // server request while restoring, otherwise 3005.
            if (driverParams.passengerSelectRouteEnabled) {
                if (routeResult.getCalcRouteType() == 1) {
                    Logger.info(true, msgBuilder.append(", 开启了允许乘客端选路功能，偏航算路成功，将信息推送给乘客端").toString(), logInfo);
                    netManager.sendPushEvent(3009, driverParams.orderState);
                    return;
                }
                if (routeResult.getCalcRouteType() == 200) {
                    if (driverParams.restoringServerRoute) {
                        Logger.info(true, "还原行中服务端推送路线成功！", buildLogInfo("onCalculateRouteSuccess", null));
                        netManager.sendPushEventWithData(3013, driverParams.serverRouteRequest, driverParams.orderState);
                        driverParams.restoringServerRoute = false;
                        return;
                    }
                    Logger.info(true, "路线还原成功！！！", buildLogInfo("onCalculateRouteSuccess", null));
                    netManager.sendPushEvent(3005, driverParams.orderState);
                }
            }
        }

        /**
         * 算路失败回调
         *
         * @param routeResult 算路结果
         */
        @Override
        public final void onRouteCalculateFailed(AMapCalcRouteResult routeResult) {
            try {
                // Clearing the flag lets the next overshoot trigger a recalculation again.
                overshootRecalculated = false;
                if (routeResult != null) {
                    // 路线还原失败时，通知服务端并重新算路
                    if (routeResult.getCalcRouteType() == 200) {
                        if (driverParams.restoringServerRoute) {
                            netManager.sendPushEventWithData(3014, driverParams.serverRouteRequest, driverParams.orderState);
                            driverParams.restoringServerRoute = false;
                            Logger.warn(true, "还原行中服务端推送路线失败！！！执行重新算路。", buildLogInfo("onCalculateRouteFailure", null));
                        } else {
                            netManager.sendPushEvent(3006, driverParams.orderState);
                            Logger.warn(true, "路线还原失败！！！执行重新算路。", buildLogInfo("onCalculateRouteFailure", null));
                        }
                        // A failed type 200 calculation is followed by a full recalculation and
                        // skips the failure callback.
                        postAction(106, 0L);
                        return;
                    }
                    // Other failures report error 1001 with code, type and detail, and only when a
                    // callback is registered.
                    if (routeCallback != null) {
                        try {
                            notifyError(1001, SCTXConfig.getErrorDetail(1001) + routeResult.getErrorCode() + "], type: "
                                    + routeResult.getCalcRouteType() + ", detail: " + routeResult.getErrorDetail());
                            routeCallback.onCalculateRouteFailure();
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Throwable e) {
                Logger.error(true, "onCalculateRouteFailure 异常！", buildLogInfo("onCalculateRouteFailure", null), e);
            }
        }

        /**
         * 到达途经点
         *
         * @param passedId 到达的途经点的下标
         */
        @Override
        public final void onWayPointArrived(int passedId) {
            LogBuilder logInfo = buildLogInfo("onArrivedWayPoint", null);
            StringBuilder msgBuilder = new StringBuilder();
            msgBuilder.append("收到导航到达途径点回调， i:" + passedId);
            // passedId is only logged; the waypoint itself comes from getCurrentWayPoint.
            if (wayPointManager == null) {
                return;
            }

            ExtendedWayPoint wayPoint = wayPointManager.getCurrentWayPoint();
            if (wayPoint != null) {
                try {
                    msgBuilder.append(", 到达途径点:");
                    msgBuilder.append(wayPoint.getPosition().toString());
                    Logger.info(true, msgBuilder.toString(), logInfo);

                    // The first reached waypoint is kept until it is cleared.
                    if (pickUpWayPoint == null) {
                        pickUpWayPoint = wayPoint;
                    }
                    // Only order type 0 marks the waypoint arrived here; type 1 waypoints are
                    // handled by the distance check in onLocationChanged.
                    if (driverParams.orderType == 0) {
                        wayPoint.setArrived(true);
                    }
                    updateWayPointMarkers();
                } catch (Throwable e) {
                    Logger.error(true, msgBuilder.append(", 内部处理逻辑出现异常！！").toString(), logInfo, e);
                }
                // The callback fires even when marker handling failed.
                if (routeCallback != null) {
                    routeCallback.onArriveWayPoint(wayPoint);
                }
            }
        }

        /**
         * 备选路线导航信息更新
         *
         * @param naviInfos 各路线的导航信息
         */
        @Override
        public final void onInnerNaviInfosUpdated(InnerNaviInfo[] naviInfos) {
            try {
                // Works on a copy, updates remaining time, distance and light count for each
                // matching backup route, and keeps only routes present in this update.
                if (routeInfo != null
                        && routeInfo.getBackupRoutes() != null
                        && routeInfo.getBackupRoutes().size() > 0 && naviInfos != null && naviInfos.length > 0) {
                    List<RoutePathInfo> backupRoutes = new ArrayList<>();
                    backupRoutes.addAll(routeInfo.getBackupRoutes());
                    List<RoutePathInfo> existRoutes = new ArrayList<>();
                    for (RoutePathInfo routePathInfo : backupRoutes) {
                        for (NaviInfo naviInfo : naviInfos) {
                            if (routePathInfo.getRouteId().equals(String.valueOf(naviInfo.getPathId()))) {
                                routePathInfo.setEstimatedTime(naviInfo.getPathRetainTime());
                                routePathInfo.setDistance(naviInfo.getPathRetainDistance());
                                routePathInfo.setTrafficLightCount(naviInfo.getRouteRemainLightCount());
                                existRoutes.add(routePathInfo);
                            }
                        }
                    }
                    routeInfo.setBackupRoutes(existRoutes);
                }
            } catch (Throwable ignored) {
            }
        }

        /**
         * 导航信息更新
         *
         * @param navi 导航信息
         */
        @Override
        public final void onNaviInfoUpdated(NaviInfo navi) {
            try {
                // 更新路线的剩余里程、时间及红绿灯数
                routeInfo.setRemainDistance(navi.getPathRetainDistance());
                routeInfo.setRemainTime(navi.getPathRetainTime());
                routeInfo.setCurrentIndex(navi.getRouteRemainLightCount());
                // The end waypoint takes the remaining distance and time of the whole route.
                if (driverParams.endWayPoint != null) {
                    driverParams.endWayPoint.setDistance(routeInfo.getRemainDistance());
                    driverParams.endWayPoint.setSequence(routeInfo.getRemainTime());
                }

                // Waypoint status is updated from the current step only while waypoints exist.
                if (wayPointManager != null && wayPointManager.getWayPointCount() > 0) {
                    int currentStepIndex = navi.getCurStep();
                    int routeRemainTime = navi.getCurStepRetainTime();
                    int routeRemainDistance = navi.getCurStepRetainDistance();
                    NaviUtil.updateWayPointStatus(aMapNavi,
                            currentStepIndex,
                            routeRemainTime,
                            routeRemainDistance,
                            wayPointManager,
                            driverParams,
                            routeInfo);
                }
                if (routeCallback != null) {
                    try {
                        routeCallback.onRouteStatusChange(0.0F, 0L, routeInfo.getRemainDistance(),
                                routeInfo.getRemainTime());
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

                if (routeOverlay != null) {
                    if (infoWindow != null) {
                        // Minutes are truncated: 150 seconds give 2.
                        infoWindow.updateInfo(routeInfo.getRemainDistance(), (long) (routeInfo.getRemainTime() / 60.0), 0.0F);
                    }
                    BasePointOverlay carOverlay = routeOverlay.getCarOverlay();
                    if (carOverlay != null) {
                        carOverlay.showInfoWindow();
                    }
                }
            } catch (Throwable e) {
                Logger.error(true, "onNaviInfoUpdate 异常", buildLogInfo("onNaviInfoUpdate", null), e);
            }
        }

        /**
         * 备选路线更新
         *
         * @param naviPaths 备选路线
         */
        @Override
        public final void onBackupPathsUpdated(NaviPath[] naviPaths) {
            StringBuilder msgBuilder = new StringBuilder();
            msgBuilder.append("收到导航备选路线更新回调");
            // Backup routes matter only in state 3 with passenger choice enabled.
            if (driverParams.orderState != 3 || !driverParams.passengerSelectRouteEnabled) {
                Logger.info(true, msgBuilder.append(", 非行中或者不允许乘客选路，不做处理！").toString(),
                        buildLogInfo("updateBackupPath", "允许乘客选路？" + driverParams.passengerSelectRouteEnabled));
                return;
            }

            // naviType -1 is treated as not navigating.
            if (aMapNavi != null && aMapNavi.getNaviType() == -1) {
                Logger.info(true, msgBuilder.append(", 非导航状态， 不做处理！").toString(), buildLogInfo("updateBackupPath", null));
                return;
            }

            if (actionHandler == null) {
                return;
            }

            if (routeInfo == null) {
                return;
            }

            AMapNaviPath path = aMapNavi.getNaviPath();
            if (path == null) {
                return;
            }

            // 有途经点时不使用备选路线
            List<NaviLatLng> pathWayPoint = path.getWayPoint();
            // Paths with waypoints drop all backup routes.
            if (pathWayPoint != null && pathWayPoint.size() > 0) {
                routeInfo.setBackupRoutes(new ArrayList<RoutePathInfo>());
                return;
            }

            final List<RoutePathInfo> backupRoute = NaviUtil.buildBackupRoutes(path, naviPaths);
            routeInfo.setBackupRoutes(backupRoute);
            actionHandler.removeMessages(103);
            // The pending plain upload is replaced by a route-with-traffic upload 600 ms later.
            postAction(104, 600L);
        }

        /**
         * GPS信号强弱回调
         *
         * @param isGpsSignalWeak true 信号弱 false 信号不弱
         */
        @Override
        public final void onGpsSignalWeakChanged(boolean isGpsSignalWeak) {
            // Only an active order below state 4 reports, and only when the signal state changes.
            if (TextUtils.isEmpty(driverParams.orderId) || driverParams.orderState >= 4) {
                return;
            }
            if (isGpsSignalWeak == driverParams.gpsSignalWeak) {
                return;
            }
            driverParams.gpsSignalWeak = isGpsSignalWeak;
            String data = UUID.randomUUID().toString();
            int statusCode = 4002;
            // 4001 is sent for a weak signal and 4002 otherwise, with a random UUID as data.
            if (isGpsSignalWeak) {
                statusCode = 4001;
            }
            if (netManager != null) {
                String pushJson = ExchangePushBuilder.build(data, statusCode, SCTXConfig.getErrorDetail(statusCode));
                netManager.uploadExchange(pushJson);
            }
            LogBuilder logInfo = buildLogInfo("onGpsSignalWeak", null);
            String msg = "收到导航GPS信号回调, isGpsSignalWeak:" + isGpsSignalWeak;
            if (isGpsSignalWeak) {
                Logger.warn(true, msg + ", GPS信号弱！！", logInfo);
            } else {
                Logger.info(true, msg, logInfo);
            }
        }

        /**
         * 选中路线回调
         *
         * @param targetPath 选中的路线
         */
        @Override
        public final void onRouteSelected(RoutePathInfo targetPath) {
            if (targetPath != null) {
                selectedRouteId = targetPath.getRouteId();
                NaviUtil.selectRoute(aMapNavi, selectedRouteId);
                // Outside state 2 navigation starts and both upload clocks reset, so uploads use
                // the 3-second interval for a minute and the next one waits 3 seconds.
                if (driverParams.orderState != 2 && aMapNavi != null) {
                    aMapNavi.startNavi(driverParams.naviType);
                    driverParams.startTime = System.currentTimeMillis();
                    driverParams.lastUploadTime = driverParams.startTime;
                    Logger.info(true, "收到选中路线回调，非等客状态，直接开始导航", LogBuilder.create(
                            driverParams != null ? new LogContext(driverParams.orderId, driverParams.orderState) : null,
                            new LogRecord(false, "DriverRouteController$MyDriverRouteManagerListener", "onFocusRoute")));
                }
            }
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
}
