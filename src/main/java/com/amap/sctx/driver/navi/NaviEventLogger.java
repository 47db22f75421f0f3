/*
 * Listens to the navigation SDK, records most of its events as log entries, and passes a subset on
 * to a NaviCallback. The constructor registers the listener with AMapNavi, and destroy removes it.
 * Each logged event goes through createLogInfo, which joins the order id and state from
 * DriverParams with the event name and an optional JSON detail string. That entry is then written
 * at info, warn or error level. A forwarded event is logged before the callback runs. Location and
 * inner navigation updates are forwarded without logging, and navigation info logging is throttled
 * by time. Many listener methods are empty and drop their event.
 */
package com.amap.sctx.driver.navi;

import android.text.TextUtils;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.MyNaviListener;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapModelCross;
import com.amap.api.navi.model.AMapNaviCameraInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviRouteNotifyData;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.AMapServiceAreaInfo;
import com.amap.api.navi.model.AimLessModeCongestionInfo;
import com.amap.api.navi.model.AimLessModeStat;
import com.amap.api.navi.model.InnerNaviInfo;
import com.amap.api.navi.model.NaviCongestionInfo;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviPath;
import com.amap.sctx.OrderProperty;
import com.amap.sctx.driver.params.DriverParams;
import com.amap.sctx.log.LogBuilder;
import com.amap.sctx.log.LogContext;
import com.amap.sctx.log.LogMessage;
import com.amap.sctx.log.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 导航SDK 回调事件日志记录
 */
public final class NaviEventLogger implements MyNaviListener {

    /**
     * Provides the order id and state for every log context and the interval for navigation info
     * logging; it may be null for createLogInfo.
     */
    private DriverParams params;
    private AMapNavi aMapNavi;
    /**
     * Written only by setOrderProperty; it starts as an empty string.
     */
    private String orderId = "";
    /**
     * May be null; every forwarding site checks it before calling.
     */
    private NaviCallback callback;

    public NaviEventLogger(AMapNavi aMapNavi, NaviCallback callback, DriverParams params) {
        this.callback = callback;
        this.aMapNavi = aMapNavi;
        // With a null AMapNavi nothing is registered, and destroy also skips removal.
        if (aMapNavi != null) {
            aMapNavi.addAMapNaviListener(this);
        }
        this.params = params;
    }

    /**
     * The first argument becomes the LogMessage text and the second its data. For example,
     * createLogInfo("onStopNavi", null) yields a message "onStopNavi" with no data attached.
     */
    private LogBuilder createLogInfo(String extra, String logMessage) {
        // Without params the builder receives a null context, so the entry carries no order id or
        // state.
        LogContext context = params != null ? new LogContext(params.orderId, params.orderState) : null;
        LogMessage message = new LogMessage(extra);
        // TextUtils.isEmpty is true for null and "", so an event whose JSON building failed (extra
        // left null) is still logged, just without data.
        if (!TextUtils.isEmpty(logMessage)) {
            message.setData(logMessage);
        }
        return LogBuilder.create(context, message);
    }


    @Override
    public void hideCross() {
        // Cross and lane display events are logged by name only and are not forwarded.
        Logger.info(true, "导航回调--关闭路口放大图回调(实景图)", createLogInfo("hideCross", null));
    }

    @Override
    public void hideLaneInfo() {
        Logger.info(true, "导航回调--关闭道路信息", createLogInfo("hideLaneInfo", null));
    }

    @Override
    public void hideModeCross() {
        Logger.info(true, "导航回调--关闭路口放大图回调(模型图)", createLogInfo("hideModeCross", null));
    }

    /**
     * Empty overrides satisfy the listener interface; these events are neither logged nor
     * forwarded.
     */
    @Override
    public void notifyParallelRoad(int i) {

    }

    @Override
    public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo aMapNaviTrafficFacilityInfo) {

    }

    @Override
    public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] aMapNaviTrafficFacilityInfos) {

    }

    @Override
    public void onArriveDestination() {
        Logger.info(true, "导航回调--到达目的地", createLogInfo("onArriveDestination", null));
        if (null != this.callback) {
            this.callback.onDestinationArrived();
        }
    }

    @Override
    public void onArrivedWayPoint(int wayID) {
        String desc = "导航回调--到达途径点， wayID:" + wayID;
        Logger.info(true, desc, createLogInfo("onArrivedWayPoint", null));
        if (null != this.callback) {
            this.callback.onWayPointArrived(wayID);
        }
    }

    /**
     * The int-code overload is ignored; failures are handled by the AMapCalcRouteResult overload
     * below.
     */
    @Override
    public void onCalculateRouteFailure(int i) {

    }

    @Override
    public void onCalculateRouteFailure(AMapCalcRouteResult aMapCalcRouteResult) {
        // Stays null if building the JSON throws, and then the log carries only the description.
        String extra = null;
        try {
            // Captures the route type and all three error fields so a failure can be diagnosed
            // from the log alone.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("calcRouteType", aMapCalcRouteResult.getCalcRouteType());
            jsonObject.put("errorCode", aMapCalcRouteResult.getErrorCode());
            jsonObject.put("errorDetail", aMapCalcRouteResult.getErrorDetail());
            jsonObject.put("errorDescription", aMapCalcRouteResult.getErrorDescription());
            extra = jsonObject.toString();
        } catch (Throwable t) {
            // ignore
        }
        Logger.error(
                true,
                "导航回调--路线规划失败，calcRouteType: " + aMapCalcRouteResult.getCalcRouteType(),
                createLogInfo("onCalculateRouteFailure", extra),
                null
        );
        // The callback receives the SDK result object unchanged.
        if (null != this.callback) {
            this.callback.onRouteCalculateFailed(aMapCalcRouteResult);
        }
    }

    @Override
    public void onCalculateRouteSuccess(int[] ints) {

    }

    @Override
    public void onCalculateRouteSuccess(AMapCalcRouteResult aMapCalcRouteResult) {
        String extra = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("errorCode", aMapCalcRouteResult.getErrorCode());
            jsonObject.put("calcRouteType", aMapCalcRouteResult.getCalcRouteType());
            // The route id key is added only for a non-empty array. For example, ids {3, 7}
            // produce "routeId":[3,7], while null or zero-length ids omit the key.
            if (null != aMapCalcRouteResult.getRouteid() && aMapCalcRouteResult.getRouteid().length > 0) {
                JSONArray array = new JSONArray();
                int[] routeIds = aMapCalcRouteResult.getRouteid();
                for (int id : routeIds) {
                    array.put(id);
                }
                jsonObject.put("routeId", array);
            }
            extra = jsonObject.toString();
        } catch (Throwable t) {
            // ignore
        }
        // The description repeats the route type so it is readable without parsing the JSON data.
        String desc = "导航回调--路线规划成功，calcRouteType: " + aMapCalcRouteResult.getCalcRouteType();
        Logger.info(true, desc, createLogInfo("onCalculateRouteSuccess", extra));
        if (null != this.callback) {
            this.callback.onRouteCalculated(aMapCalcRouteResult);
        }
    }

    @Override
    public void onEndEmulatorNavi() {
        Logger.info(true, "导航回调--模拟导航停止", createLogInfo("onEndEmulatorNavi", null));
        if (null != this.callback) {
            this.callback.onEmulatorNaviEnded();
        }
    }

    @Override
    public void onGetNavigationText(int i, String s) {

    }

    @Override
    public void onGetNavigationText(String s) {

    }

    /**
     * A closed location switch is logged as a warning and an open one as info; neither case is
     * forwarded.
     */
    @Override
    public void onGpsOpenStatus(boolean openStatus) {
        if (!openStatus) {
            Logger.warn(true, "导航回调--用户手机信息设置为关闭！", createLogInfo("onGpsOpenStatus", null));
        } else {
            String desc = "导航回调--用户手机位置信息设置是否开启:" + openStatus;
            Logger.info(true, desc, createLogInfo("onGpsOpenStatus", null));
        }

    }

    /**
     * Weak signal is logged as a warning and recovery as info, and both states are forwarded, so
     * the callback sees every change.
     */
    @Override
    public void onGpsSignalWeak(boolean isWeak) {
        String extra = null;
        try {
            JSONObject json = new JSONObject();
            json.put("isWeak", isWeak);
            extra = json.toString();
        } catch (Throwable t) {
            // ignore
        }
        if (isWeak) {
            Logger.warn(true, "导航回调--GPS信号弱", createLogInfo("onGpsSignalWeak", extra));
        } else {
            Logger.info(true, "导航回调--GPS信号强", createLogInfo("onGpsSignalWeak", extra));
        }
        if (null != this.callback) {
            this.callback.onGpsSignalWeakChanged(isWeak);
        }
    }

    /**
     * Init failure and success are only logged; the callback has no method for them.
     */
    @Override
    public void onInitNaviFailure() {
        Logger.error(true, "导航回调--导航初始化失败", createLogInfo("onInitNaviFailure", null), null);
    }

    @Override
    public void onInitNaviSuccess() {
        Logger.info(true, "导航回调--导航初始化成功", createLogInfo("onInitNaviSuccess", null));
    }

    @Override
    public void onInnerNaviInfoUpdate(InnerNaviInfo innerNaviInfo) {

    }

    /**
     * Forwarded as received, with no log; the single-object overload above drops its event.
     */
    @Override
    public void onInnerNaviInfoUpdate(InnerNaviInfo[] innerNaviInfos) {
        if (null != this.callback) {
            this.callback.onInnerNaviInfosUpdated(innerNaviInfos);
        }
    }

    /**
     * Forwarded without logging for each location update.
     */
    @Override
    public void onLocationChange(AMapNaviLocation location) {
        if (null != this.callback) {
            this.callback.onLocationChanged(location);
        }
    }

    /**
     * Starting at zero makes the first update pass the throttle check for any interval up to the
     * current epoch milliseconds.
     */
    private long lastNaviInfoTime = 0;

    @Override
    public void onNaviInfoUpdate(NaviInfo naviInfo) {
        // Throttles logging only: the update is forwarded on every call, but logged at most once
        // per interval. The interval is params.uploadInterval, read as milliseconds. For example,
        // with a value of 5000 and updates each second, about one in five is logged. params must
        // be non-null here, unlike in createLogInfo.
        if (System.currentTimeMillis() - lastNaviInfoTime >= this.params.uploadInterval) {
            // The time is stored when a log is written, so the next log needs a full interval
            // after this one.
            lastNaviInfoTime = System.currentTimeMillis();
            String extra = null;
            try {
                JSONObject jsonObject = new JSONObject();
                // Only the type, path id and remaining distance and time are logged, which keeps
                // each throttled entry small.
                jsonObject.put("naviType", naviInfo.getNaviType());
                jsonObject.put("pathId", naviInfo.getPathId());
                jsonObject.put("retainDistance", naviInfo.getPathRetainDistance());
                jsonObject.put("retainTime", naviInfo.getPathRetainTime());
                extra = jsonObject.toString();
            } catch (Throwable t) {
                // ignore
            }
            Logger.info(true, "导航回调--导航引导信息回调", createLogInfo("onNaviInfoUpdate", extra));
        }
        if (null != this.callback) {
            this.callback.onNaviInfoUpdated(naviInfo);
        }
    }

    /**
     * Road event notifications are logged at warn level and not forwarded.
     */
    @Override
    public void onNaviRouteNotify(AMapNaviRouteNotifyData aMapNaviRouteNotifyData) {
        String extra = null;
        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("notifyType", aMapNaviRouteNotifyData.getNotifyType());
            jsonObject.put("isSuccess", aMapNaviRouteNotifyData.isSuccess());
            // The value is written longitude first, for example "116.4,39.9" for longitude 116.4
            // and latitude 39.9.
            jsonObject.put("latLng", aMapNaviRouteNotifyData.getLongitude() + "," + aMapNaviRouteNotifyData.getLatitude());
            jsonObject.put("roadName", aMapNaviRouteNotifyData.getRoadName());
            jsonObject.put("reason", aMapNaviRouteNotifyData.getReason());
            jsonObject.put("subTitle", aMapNaviRouteNotifyData.getSubTitle());

            extra = jsonObject.toString();
        } catch (Throwable t) {
            // ignore
        }
        String desc = "导航回调--道路事件信息通知， notifyType: " + aMapNaviRouteNotifyData.getNotifyType();
        Logger.warn(true, desc, createLogInfo("onNaviRouteNotify", extra));
    }

    @Override
    public void onPlayRing(int i) {

    }

    /**
     * Jam recalculation is only logged, while yaw recalculation below is also forwarded.
     */
    @Override
    public void onReCalculateRouteForTrafficJam() {
        Logger.info(true, "导航回调--拥堵重算通知", createLogInfo("onReCalculateRouteForTrafficJam", null));
    }

    @Override
    public void onReCalculateRouteForYaw() {
        Logger.info(true, "导航回调--偏航重算通知", createLogInfo("onReCalculateRouteForYaw", null));
        if (null != this.callback) {
            this.callback.onRecalculateForYaw();
        }
    }

    /**
     * The selected route index is logged in both the description and the JSON data, but it is not
     * forwarded.
     */
    @Override
    public void onSelectRouteId(int mainIndex) {
        String extra = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mainIndex", mainIndex);
            extra = jsonObject.toString();
        } catch (Throwable t) {
            // ignore
        }
        Logger.info(true, "导航回调--多路线切换，mainIndex:" + mainIndex, createLogInfo("onSelectRouteId", extra));
    }

    @Override
    public void onServiceAreaUpdate(AMapServiceAreaInfo[] aMapServiceAreaInfos) {

    }

    /**
     * The navigation type is logged so that later entries can be matched to the mode that started
     * them.
     */
    @Override
    public void onStartNavi(int naviType) {
        String extra = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("naviType", naviType);
            extra = jsonObject.toString();
        } catch (Throwable t) {
            // ignore
        }
        Logger.info(true, "导航回调--开始导航", createLogInfo("onStartNavi", extra));
    }

    @Override
    public void onStopNavi() {
        Logger.info(true, "导航回调--停止导航", createLogInfo("onStopNavi", null));
    }

    /**
     * The first argument is logged as the new path id and the second as the old one, following
     * the order of the SDK arguments.
     */
    @Override
    public void onSuggestChangePath(long newPathId, long oldPathId, int reason, String roadName) {
        String extra = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("newPathId", newPathId);
            jsonObject.put("oldPathId", oldPathId);
            jsonObject.put("reason", reason);
            // With org.json, putting a null roadName removes the key, so the data then omits it.
            jsonObject.put("roadName", roadName);
            extra = jsonObject.toString();
        } catch (Throwable t) {
            // ignore
        }
        Logger.info(true, "导航回调--推荐用户更新路线", createLogInfo("onSuggestChangePath", extra));
    }

    @Override
    public void onTrafficStatusUpdate() {
        // Traffic updates are logged at info with no detail and then forwarded.
        Logger.info(true, "导航回调--前方路况光柱信息有更新", createLogInfo("onTrafficStatusUpdate", null));
        if (null != this.callback) {
            this.callback.onTrafficStatusUpdated();
        }
    }

    /**
     * Signal strength is logged at each change and not forwarded.
     */
    @Override
    public void onUpdateGpsSignalStrength(int strength) {
        String extra = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("signalStrength", strength);
            extra = jsonObject.toString();
        } catch (Throwable t) {
            // ignore
        }
        Logger.info(true, "导航回调--GPS定位信号强度变化回调, strength:" + strength, createLogInfo("onUpdateGpsSignalStrength", extra));
    }

    /**
     * The callback gets no argument, so it must read the new path itself.
     */
    @Override
    public void onUpdateNaviPath() {
        Logger.info(true, "导航回调--主路线更新", createLogInfo("onUpdateNaviPath", null));
        if (null != this.callback) {
            this.callback.onNaviPathUpdated();
        }
    }

    @Override
    public void showCross(AMapNaviCross aMapNaviCross) {
        Logger.info(true, "导航回调--显示路口放大图回调(实景图)", createLogInfo("showCross", null));
    }

    @Override
    public void showLaneInfo(AMapLaneInfo aMapLaneInfo) {
        Logger.info(true, "导航回调--显示道路信息", createLogInfo("showLaneInfo", null));
    }

    /**
     * This array overload is ignored; only the single-lane overload above is logged.
     */
    @Override
    public void showLaneInfo(AMapLaneInfo[] aMapLaneInfos, byte[] bytes, byte[] bytes1) {

    }

    @Override
    public void showModeCross(AMapModelCross aMapModelCross) {
        Logger.info(true, "导航回调--显示路口放大图回调(模型图))", createLogInfo("showModeCross", null));
    }

    @Override
    public void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo aimLessModeCongestionInfo) {

    }

    @Override
    public void updateAimlessModeStatistics(AimLessModeStat aimLessModeStat) {

    }

    /**
     * A null or empty array logs a warning with no data. Otherwise each path adds one object with
     * id, strategy, length and time. For example, two paths give a "naviPaths" array of two
     * objects.
     */
    @Override
    public void updateBackupPath(NaviPath[] paths) {
        String extra = null;
        if (null == paths || paths.length == 0) {
            Logger.warn(true, "导航回调--备选路线更新, 没有备选路线信息", createLogInfo("updateBackupPath", null));
        } else {
            try {
                JSONObject jsonObject = new JSONObject();
                JSONArray jsonArray = new JSONArray();
                for (NaviPath path : paths) {
                    JSONObject pathJson = new JSONObject();
                    pathJson.put("pathId", path.getPathId());
                    pathJson.put("strategy", path.getStrategy());
                    pathJson.put("allLength", path.getAllLength());
                    pathJson.put("allTime", path.getAllTime());
                    jsonArray.put(pathJson);
                }
                jsonObject.put("naviPaths", jsonArray);
                extra = jsonObject.toString();
            } catch (Throwable t) {
                // ignore
            }
            Logger.info(true, "导航回调--备选路线更新", createLogInfo("updateBackupPath", extra));
        }
        // The callback gets the array even when it is null or empty, so implementations must
        // handle both.
        if (null != this.callback) {
            this.callback.onBackupPathsUpdated(paths);
        }
    }

    @Override
    public void updateCameraInfo(AMapNaviCameraInfo[] aMapNaviCameraInfos) {

    }

    @Override
    public void updateIntervalCameraInfo(AMapNaviCameraInfo amapNaviCameraInfo, AMapNaviCameraInfo amapNaviCameraInfo1, int i) {

    }

    @Override
    public void onUpdateTmcStatus(NaviCongestionInfo naviCongestionInfo) {

    }

    /**
     * A null property resets the id to an empty string rather than leaving the previous order's
     * id.
     */
    public void setOrderProperty(OrderProperty orderProperty) {
        if (null != orderProperty) {
            this.orderId = orderProperty.getOrderId();
        } else {
            this.orderId = "";
        }
    }

    /**
     * Logs and then unregisters; the callback reference is kept, and the SDK events that follow no
     * longer reach this instance.
     */
    public void destroy() {
        Logger.warn(true, "导航回调--销毁", createLogInfo("destroy", null));
        if (null != this.aMapNavi) {
            this.aMapNavi.removeAMapNaviListener(this);
        }
    }

}
