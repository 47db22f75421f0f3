/*
 * Wraps a RouteSearch for local driving or walking route planning. The constructor registers a
 * single search listener. It forwards each result to whatever Listener is set when that result
 * arrives. requestRoute converts map LatLng points into search LatLonPoints and starts an
 * asynchronous search. Results reach the caller only through the Listener given to setListener;
 * while none is set, results are dropped.
 */
package com.amap.sctx.request.route;

import android.content.Context;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;

/**
 * 乘客端本地路线规划（降级模式下的驾车路线、步行路线）
 */
public final class RouteManager {

    private final RouteSearch routeSearch;
    private Listener listener;

    public RouteManager(Context context) {
        routeSearch = new RouteSearch(context);
        routeSearch.setRouteSearchListener(new RouteSearch.OnRouteSearchListener() {
            @Override
            public void onDriveRouteSearched(DriveRouteResult result) {
                // The field is read once into a local, so the null check and the call use the same
                // listener even if setListener replaces it in between.
                Listener currentListener = listener;
                if (currentListener != null) {
                    currentListener.onDriveRouteResult(result);
                }
            }

            @Override
            public void onWalkRouteSearched(WalkRouteResult result) {
                Listener currentListener = listener;
                if (currentListener != null) {
                    currentListener.onWalkRouteResult(result);
                }
            }
        });
    }

    /**
     * The listener can be swapped or cleared with null at any time. Only results that arrive
     * afterwards are affected.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Plans a route from start to end; the answer comes through the listener.
     *
     * @param drive true: 驾车路线；false: 步行路线
     */
    public void requestRoute(LatLng start, LatLng end, boolean drive) {
        // A null start or end is passed on as a null point instead of being rejected here.
        LatLonPoint from = start == null ? null : new LatLonPoint(start.latitude, start.longitude);
        LatLonPoint to = end == null ? null : new LatLonPoint(end.latitude, end.longitude);
        // The flag alone picks the search: true starts a drive calculation, false starts a walk
        // calculation.
        if (drive) {
            routeSearch.calculateDriveRouteAsyn(from, to, null);
        } else {
            routeSearch.calculateWalkRouteAsyn(from, to);
        }
    }

    /**
     * 路线规划结果回调
     */
    public interface Listener {
        void onDriveRouteResult(DriveRouteResult result);

        void onWalkRouteResult(WalkRouteResult result);
    }
}
