package com.amap.sctx.overlay.routepolyline;

import com.amap.sctx.core.routeinfo.RoutePathInfo;

/**
 * 路线选中事件监听器
 */
public interface RoutePolylineListener {
    /**
     * 当路线被选中后执行
     */
    void onRouteSelected(RoutePathInfo pathInfo);
}
