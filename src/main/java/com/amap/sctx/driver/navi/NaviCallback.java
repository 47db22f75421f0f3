/*
 * Declares the navigation events a consumer receives from NaviEventLogger, which calls each method
 * here after its matching SDK listener callback (logging most of them first). Implementations get
 * the SDK objects as they arrive.
 */
package com.amap.sctx.driver.navi;

import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.InnerNaviInfo;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviPath;

public interface NaviCallback {

    void onRecalculateForYaw();

    void onWayPointArrived(int wayPointId);

    void onRouteCalculateFailed(AMapCalcRouteResult result);

    /**
     * Called for every SDK location update, with no logging or throttling, so this should return
     * quickly.
     */
    void onLocationChanged(AMapNaviLocation location);

    void onNaviInfoUpdated(NaviInfo naviInfo);

    void onGpsSignalWeakChanged(boolean weak);

    void onInnerNaviInfosUpdated(InnerNaviInfo[] innerNaviInfos);

    void onBackupPathsUpdated(NaviPath[] naviPaths);

    void onTrafficStatusUpdated();

    void onRouteCalculated(AMapCalcRouteResult result);

    void onEmulatorNaviEnded();

    void onDestinationArrived();

    void onNaviPathUpdated();
}
