/*
 * Contract between the driver controller and the network layer. Getter methods expose the
 * controller's order, navigation, overlay, way-point and context state. Void methods let callers
 * post delayed work, report errors, move the user position and send network or push messages back
 * through the controller.
 */
package com.amap.sctx.driver;

import android.content.Context;
import android.os.Message;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Poi;
import com.amap.api.navi.AMapNavi;
import com.amap.sctx.DriverRouteManager;
import com.amap.sctx.RouteOverlayOptions;
import com.amap.sctx.core.routeinfo.OrderTrackInfo;
import com.amap.sctx.core.waypoint.RouteWayPoints;
import com.amap.sctx.driver.params.DriverParams;
import com.amap.sctx.driver.waypoint.WayPointManager;
import com.amap.sctx.overlay.RouteOverlay;

import java.util.List;

/**
 * 司机端网络层回调，由 DriverRouteController 实现，供 DriverNetManager 和 NetCallbackHandler 调用
 */
public interface DriverCallback {

    DriverParams getDriverParams();

    int getOrderState();

    AMapNavi getNavi();

    RouteOverlayOptions getRouteOptions();

    long getStartUploadTime();

    OrderTrackInfo getRouteInfo();

    WayPointManager getWayPointManager();

    int getWayPointMode();

    List<RouteWayPoints> getRouteWayPoints();

    Poi getOriginPoi();

    Poi getDestinationPoi();

    RouteOverlay getRouteOverlay();

    Context getContext();

    DriverRouteManager.OnSelectRouteListener getSelectRouteListener();

    /**
     * Takes a prepared Message with a delay, plus a flag for removing existing messages before
     * posting.
     */
    void postMessage(Message action, long delay, boolean removeExisting);

    /**
     * Posts a bare message identified by its what code after the given delay.
     */
    void postAction(int what, long delay);

    void notifyError(int errorId, String moreInfo);

    void updateUserPosition(LatLng position);

    void sendNetMessage(int infoType);

    void sendPushMessage(String message);
}
