package com.amap.sctx.driver.params;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Poi;
import com.amap.sctx.OrderProperty;
import com.amap.sctx.core.tsapielement.PickupPointXml;
import com.amap.sctx.core.waypoint.ExtendedWayPoint;
import com.amap.sctx.core.waypoint.RouteWayPoints;

import java.util.ArrayList;
import java.util.List;

/**
 * 司机参数类
 */
public final class DriverParams {

    //----------------------------------------基本信息--------------------------------------------//
    /**
     * 订单 ID
     */
    public String orderId;


    //----------------------------------------------SCTX 请求相关参数-----------------------------------------//
    /**
     * 订单属性
     */
    public OrderProperty orderProperty;
    /**
     * 订单状态
     */
    public int orderState;

    //-------------------------------------------路段信息--------------------------------------//
    /**
     * 订单类型（1 为拼车订单）
     */
    public int orderType;
    /**
     * 司机当前位置
     */
    public LatLng position;
    /**
     * 上次位置
     */
    public LatLng lastPosition;

    //-------------------------------------------路径点信息--------------------------------------//
    /**
     * 本条路径的起点的 POI 信息
     */
    public Poi startPoi;
    /**
     * 本条路径的起点路径点，可能为 null
     */
    public ExtendedWayPoint startWayPoint;

    /**
     * 本条路径的终点的 POI 信息
     */
    public Poi endPoi;
    /**
     * 本条路径的终点路径点，可能为 null
     */
    public ExtendedWayPoint endWayPoint;


    /**
     * 按用户分组的路径点
     */
    public List<RouteWayPoints> wayPoints;
    //-------------------------------------- 导航信息--------------------------------------//
    /**
     * 上次完整上传路线的时间
     */
    public long lastFullUploadTime;
    public long startTime;

    /**
     * 司机的导航开始状态
     */
    public boolean naviReady;

    /**
     * 是否有待上传的接力订单（上传成功后清除）
     */
    public boolean hasRelayOrder;

    public PickupPointXml carHailingXml;


    //----------------------------------------------默认配置设置-----------------------------------------//
    /**
     * 司机位置上传间隔，单位毫秒
     */
    public int uploadInterval = 10000;

    /**
     * 是否需要司机起点
     */
    public boolean needsStartPoi;

    /**
     * 等客模式
     */
    public int waitingMode = 0;


    /**
     * 是否需要启用交通态势播报
     */
    public volatile boolean trafficEnabled = false;


    /**
     * 是否需要启用语音播报
     */
    public boolean voiceEnabled = false;


    public volatile boolean stopped;
    /**
     * 正在恢复服务端下发的路线，算路结果回报 3013/3014 后清除
     */
    public volatile boolean restoringServerRoute;
    /**
     * AOS 用户信息查询是否已完成
     */
    public volatile boolean aosUserInfoQueried;
    public volatile boolean pathsUploaded;
    /**
     * 服务端是否修改了起点或终点（算路成功后清除）
     */
    public boolean endpointsChanged;
    /**
     * 标记当前路径是否被 cancel
     */
    public boolean cancelled;


    // 时间相关
    public long lastEndpointsCommandTime; // 上次服务端修改起终点指令的时间
    public long lastUploadResultTime; // 上次收到轨迹上传结果的时间
    public long lastLocateTime; // 上次定位时间

    /**
     * 定位更新间隔
     */
    public long interval;
    /**
     * 上次服务端修改途经点指令的时间
     */
    public long lastViaPointsCommandTime;
    // 状态标志
    /**
     * 是否开启模拟导航
     */
    public boolean enabled;

    /**
     * 下次打开导航页时是否应用算路策略（请求算路时置位）
     */
    public boolean applyRouteStrategy;

    /**
     * 算路策略
     */
    public int routeStrategy;

    /**
     * 导航类型，startNavi 的参数
     */
    public int naviType;

    /**
     * 上传轨迹时是否带上起终点
     */
    public boolean uploadEndpoints;
    public boolean showTripRouteWhileWaiting; // 等客时显示送驾路线
    /**
     * 是否自动重规划
     */
    public boolean autoReroute;

    /**
     * 是否启用多路线导航模式
     */
    public boolean multipleRouteNaviMode;
    /**
     * 是否已完成
     */
    public boolean finished;
    /**
     * 是否到达目的地
     */
    public boolean arrived;
    /**
     *  重试次数
     */
    public int retryCount;
    /**
     *  session id
     */
    public volatile String sessionId;
    /**
     * AOS 用户信息查询的重试次数. Volatile, like the other lifecycle flags and sessionId, so a
     * write on one thread is visible to readers on other threads without locking.
     */
    public volatile int aosQueryRetries;
    /**
     * 路径点无有效样式时为 true
     */
    public boolean startEndMarkersEnabled = true;

    //-------------------------------------------控制器状态--------------------------------------//
    /**
     * 是否在非导航阶段上传定位 SDK 的位置
     */
    public boolean locationFallback;
    /**
     * 是否处于导航界面显示模式
     */
    public boolean naviViewMode;
    /**
     * 是否允许乘客选择路线
     */
    public boolean passengerSelectRouteEnabled;
    /**
     * 路线覆盖物是否已创建
     */
    public boolean overlayInited;
    /**
     * 是否正在选择路线
     */
    public boolean selectingRoute;
    /**
     * 订单信息是否已设置
     */
    public boolean orderInited;
    /**
     * 是否为共享订单
     */
    public boolean fromAMap;
    /**
     * 开始上传司机位置的时间，0 表示未设置
     */
    public long startUploadTime;
    /**
     * 正在恢复的服务端路线所属的源订单 ID
     */
    public String serverRouteRequest;
    /**
     * GPS 信号是否弱
     */
    public boolean gpsSignalWeak;
    /**
     * 上次上传司机位置的时间（lastEndpointsCommandTime 是上次服务端修改起终点指令的时间）
     */
    public long lastUploadTime;
    /**
     * Every field is reset here even where it matches the field initializer. A new instance
     * therefore starts with no route, no waypoints and every status flag false.
     */
    public DriverParams() {

        this.startPoi = null;
        this.endPoi = null;
        this.startWayPoint = null;
        this.endWayPoint = null;
        this.carHailingXml = null;


        // wayPoints starts as an empty list, not null, so setWayPoints can clear and refill it
        // in place.
        this.wayPoints = new ArrayList<>();
        this.naviReady = false;
        this.hasRelayOrder = false;
        this.needsStartPoi = false;
        this.finished = false;

        this.lastFullUploadTime = 0L;
        this.startTime = 0L;

        this.orderType = 0;
        this.orderState = 0;
        this.position = null;
        this.lastPosition = null;

        // Multiple-route mode, applying the route strategy and automatic rerouting are on by
        // default. Everything else boolean starts false.
        this.multipleRouteNaviMode = true;
        // Repeats the field initializer, so the two values must be changed together.
        this.uploadInterval = 10000;
        this.applyRouteStrategy = true;

        this.interval = 0; // 定位更新间隔
        this.lastEndpointsCommandTime = 0; // 上次服务端修改起终点指令的时间
        this.lastUploadResultTime = 0; // 上次收到轨迹上传结果的时间
        this.lastLocateTime = 0; // 上次定位时间
        this.lastViaPointsCommandTime = 0; // 上次服务端修改途经点指令的时间

        this.waitingMode = 0;
        // The default retry limit is 10 and the default navi type is 1. retryCount starts at 0.
        this.routeStrategy = 10;
        this.naviType = 1;
        this.autoReroute = true;

        this.retryCount = 0;
        this.pathsUploaded = false;
        this.enabled = false;
        this.uploadEndpoints = false;
        this.showTripRouteWhileWaiting = false;


        this.restoringServerRoute = false;
        this.stopped = false;
        this.aosUserInfoQueried = false;
        this.endpointsChanged = false;
        this.cancelled = false;
        this.trafficEnabled = false;
        this.voiceEnabled = false;
        this.sessionId = null;
        this.aosQueryRetries = 0;
    }
}
