// Stand-in for the maker's navigation SDK listener interface MyNaviListener: the events the
// navigation engine sends. It declares the methods the project's listener implements.
package com.amap.api.navi;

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

/**
 * Navigation events. The stand-in engine sends the route results ({@link AMapCalcRouteResult}
 * overloads), {@code onUpdateNaviPath}, {@code onLocationChange}, {@code onNaviInfoUpdate},
 * {@code onArrivedWayPoint}, {@code onArriveDestination} and {@code updateBackupPath}; the others are never sent.
 */
public interface MyNaviListener {

    void hideCross();

    void hideLaneInfo();

    void hideModeCross();

    void notifyParallelRoad(int type);

    void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo info);

    void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] infos);

    void onArriveDestination();

    void onArrivedWayPoint(int wayId);

    void onCalculateRouteFailure(int errorCode);

    void onCalculateRouteFailure(AMapCalcRouteResult result);

    void onCalculateRouteSuccess(int[] routeIds);

    void onCalculateRouteSuccess(AMapCalcRouteResult result);

    void onEndEmulatorNavi();

    void onGetNavigationText(int type, String text);

    void onGetNavigationText(String text);

    void onGpsOpenStatus(boolean open);

    void onGpsSignalWeak(boolean weak);

    void onInitNaviFailure();

    void onInitNaviSuccess();

    void onInnerNaviInfoUpdate(InnerNaviInfo info);

    void onInnerNaviInfoUpdate(InnerNaviInfo[] infos);

    void onLocationChange(AMapNaviLocation location);

    void onNaviInfoUpdate(NaviInfo info);

    void onNaviRouteNotify(AMapNaviRouteNotifyData data);

    void onPlayRing(int type);

    void onReCalculateRouteForTrafficJam();

    void onReCalculateRouteForYaw();

    void onSelectRouteId(int routeId);

    void onServiceAreaUpdate(AMapServiceAreaInfo[] infos);

    void onStartNavi(int naviType);

    void onStopNavi();

    void onSuggestChangePath(long newPathId, long oldPathId, int reason, String roadName);

    void onTrafficStatusUpdate();

    void onUpdateGpsSignalStrength(int strength);

    void onUpdateNaviPath();

    void showCross(AMapNaviCross cross);

    void showLaneInfo(AMapLaneInfo laneInfo);

    void showLaneInfo(AMapLaneInfo[] laneInfos, byte[] backgroundLanes, byte[] recommendLanes);

    void showModeCross(AMapModelCross cross);

    void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo info);

    void updateAimlessModeStatistics(AimLessModeStat stat);

    void updateBackupPath(NaviPath[] paths);

    void updateCameraInfo(AMapNaviCameraInfo[] infos);

    void updateIntervalCameraInfo(AMapNaviCameraInfo first, AMapNaviCameraInfo second, int status);

    void onUpdateTmcStatus(NaviCongestionInfo info);
}
