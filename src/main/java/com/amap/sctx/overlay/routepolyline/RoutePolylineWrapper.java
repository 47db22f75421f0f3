/*
 * Bundles the walking-route polyline and the driving-route polyline behind one set of controls
 * used by the route overlay. Both share a single PolylineStyle built from the overlay options.
 * drawHistory pulls the route points, passed points, car position and camera state from the
 * RouteOverlay and feeds them to DriveRoutePolyline.updatePolylines. clearRoutes sets a stopped
 * flag that keeps drawHistory idle until resume is called. saveState hides everything after
 * recording its visibility, and showRoute restores it.
 */
package com.amap.sctx.overlay.routepolyline;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.sctx.RouteOverlayOptions;
import com.amap.sctx.core.routeinfo.RoutePathInfo;
import com.amap.sctx.core.routeinfo.RouteSegment;
import com.amap.sctx.log.LogBuilder;
import com.amap.sctx.log.LogRecord;
import com.amap.sctx.log.Logger;
import com.amap.sctx.overlay.RouteOverlay;
import com.amap.sctx.overlay.carmarker.CarMarkerController;
import com.amap.sctx.utils.SCTXUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 用于包装控制 RoutePolyline 的类
 * 对外提供多种控制函数
 */
public final class RoutePolylineWrapper {

    private boolean logEnabled = false;
    /**
     * Preview mode; it is passed to DriveRoutePolyline and makes drawAndFit and showRoute return
     * at once.
     */
    private boolean readOnly = false;

    private AMap map = null;
    private WalkRoutePolyline walkPolyline;
    private DriveRoutePolyline routePolyline;
    private RouteOverlayOptions options;
    private PolylineStyle style;
    private RouteOverlay driveRouteOverlay;
    /**
     * The last non-empty list given to setRouteInfos; a null or empty list does not replace it. It
     * is passed to every updatePolylines call.
     */
    private List<RouteSegment> routeInfos;//路线信息列表。

    //隐藏前保存的可见状态。
    public boolean lastWalkVisible = false;
    /**
     * Recorded by saveState and applied by showRoute, together with lastWalkVisible.
     */
    public boolean lastRouteVisible = false;
    /**
     * Set by clearRoutes and cleared by resume; while it is set, drawHistory draws nothing.
     */
    private boolean stopped;
    /**
     * True once candidate routes are accepted, and false again after clearRoutes; hasRoutes
     * reports it.
     */
    private boolean routesSet = false;

    public RoutePolylineWrapper(AMap map,
                                RouteOverlayOptions options,
                                RouteOverlay driveRouteOverlay,
                                RoutePolylineListener listener,
                                boolean logEnabled,
                                boolean isPreview) {
        // A null map returns before anything is built, leaving both polylines and the style null.
        if (map == null) {
            return;
        }
        this.logEnabled = logEnabled;
        this.map = map;
        this.readOnly = isPreview;
        this.options = options;

        style = new PolylineStyle(options);

        walkPolyline = new WalkRoutePolyline(this.map, style, logEnabled);
        readOnly = isPreview;
        routePolyline = new DriveRoutePolyline(this.map, style, listener, logEnabled, readOnly);
        this.driveRouteOverlay = driveRouteOverlay;
    }

    public final void setRouteInfos(List<RouteSegment> routeInfos) {
        if (routeInfos == null || routeInfos.size() <= 0) {
            return;
        }
        this.routeInfos = routeInfos;
    }

    /**
     * 绘制历史轨迹
     */
    private void drawHistoryLine(boolean resetPolyline) {
        // When the car marker is missing, the route is drawn with no car position, passedCount 0
        // and a hidden car, so the ratio stays 0 and nothing is trimmed.
        try {
            CarMarkerController carMarkerController = driveRouteOverlay.getCarMarker();
            CopyOnWriteArrayList<LatLng> routePoints = driveRouteOverlay.getRoutePoints();
            List<LatLng> passedPoints = driveRouteOverlay.getPassedPoints();
            if (stopped) {
                //复位、销毁时的状态。
                return;
            }
            if (carMarkerController != null) {
                LatLng carPosition = carMarkerController.getPosition();
                int passedCount = carMarkerController.getPassedCount();
                // An empty route is logged as a warning and nothing is drawn.
                if (routePoints.size() == 0) {
                    Logger.warn(logEnabled, "绘制历史轨迹, points size is 0!!",
                            LogBuilder.create(null, new LogRecord(false, "RoutePolylineWrapper", "drawHistoryLineTimerTick")));
                    return;
                }
                // The car marker's visibility is passed as isVisible, which decides whether the
                // ratio is computed and the lines are trimmed.
                routePolyline.updatePolylines(routePoints,
                        carPosition,
                        routeInfos,
                        passedCount,
                        driveRouteOverlay.isDrawPassedTrace(),
                        passedPoints,
                        driveRouteOverlay.isCameraLocked(),
                        resetPolyline,
                        carMarkerController.getVisible());
            } else {
                routePolyline.updatePolylines(routePoints,
                        null,
                        routeInfos,
                        0,
                        driveRouteOverlay.isDrawPassedTrace(),
                        passedPoints,
                        driveRouteOverlay.isCameraLocked(),
                        resetPolyline,
                        false);
            }
        } catch (Throwable e) {
            // Any Throwable from reading the overlay or drawing is logged here instead of
            // propagating.
            Logger.error(true, "drawHistoryLineTimerTick 异常！", LogBuilder.create(null, new LogRecord(false, "RoutePolylineWrapper", "drawHistoryLineTimerTick")), e);
        }
    }



    private void clearAll() {
        // 清除所有 Polyline
        clearRoutes(true);
    }

    private boolean isWalkPolylineVisible() {
        if (walkPolyline != null) {
            return walkPolyline.isVisible();
        }
        return false;
    }

    private boolean isRouteVisible() {
        if (routePolyline != null) {
            return routePolyline.isAnyVisible();
        }
        return false;
    }


    /**
     * 绘制路线
     * 在画好路线之后执行 fitBounds
     */
    public final void drawAndFit(List<LatLng> routes) {
        // Draws the points as a fresh main route with no car, no history and no trimming (reset
        // true, history off, camera unlocked), then fits the camera with the option margins. When
        // the DriveRoutePolyline is frozen, the drawing is skipped but the camera still moves.
        if (readOnly) {
            return;
        }
        if (routePolyline == null || routes == null || routes.size() <= 0) {
            return;
        }
        // Copied because updatePolylines takes a CopyOnWriteArrayList.
        CopyOnWriteArrayList<LatLng> newRoutes = new CopyOnWriteArrayList<>();
        newRoutes.addAll(routes);
        routePolyline.updatePolylines(newRoutes, null, this.routeInfos,
                0, false, null, false, true, false);

        //重新调整区域大小。
        SCTXUtil.moveCameraToBounds(
                map,
                routes,
                this.options.getMarginLeft(),
                this.options.getMarginTop(),
                this.options.getMarginRight(),
                this.options.getMarginBottom()
        );
    }

    /**
     * Passes true for the history flag, so the history trace is shown or hidden together with the
     * driving route.
     */
    private void setVisibility(boolean walkVisible, boolean routeVisible) {
        if (walkPolyline != null) {
            walkPolyline.setVisible(walkVisible);
        }
        if (routePolyline != null) {
            routePolyline.setVisibility(routeVisible, true);
        }
    }

    /**
     * Removes the walking line and clears the driving lines, history included. Through clearRoutes
     * this also sets stopped, so drawHistory stays idle until resume is called.
     */
    public final void reset() {
        removeWalkPolyline();
        clearAll();
    }

    public final void clearRoutes(boolean clearHistory) {
        if (routePolyline != null) {
            // The lines are hidden before removal. The clearHistory flag controls whether the
            // history line is hidden and removed too.
            routePolyline.setVisibility(false, clearHistory);
            routePolyline.clear(clearHistory);
            // routesSet drops to false because the candidate routes have just been removed.
            stopped = true;
            routesSet = false;
        }
    }

    public final void setSelectableRoutes(List<RoutePathInfo> routes) {
        if (routePolyline == null) {
            return;
        }
        // routesSet becomes true only when setRoutes accepted a non-empty list; freeze keeps
        // updatePolylines from rebuilding the main route over the candidates.
        boolean success = routePolyline.setRoutes(routes);
        if (success) {
            routesSet = true;
            routePolyline.freeze();
        }
    }

    public final void removeHistory(boolean isPreview) {
        // Preview instances keep their history trace.
        if (!isPreview && routePolyline != null) {
            routePolyline.removeHistoryPolyline();
        }
    }

    /**
     * Records visibility before hiding, for showRoute to restore. A second call in a row records
     * false for both, because everything is already hidden by then.
     */
    public final void saveState() {
        lastWalkVisible = isWalkPolylineVisible();
        lastRouteVisible = isRouteVisible();
        setVisibility(false, false);
    }

    /**
     * Reapplies the saved visibility, with the history trace following the route flag. It also
     * registers the click listener again, which clearRoute removes.
     */
    public final void showRoute() {
        if (readOnly) {
            return;
        }

        setVisibility(lastWalkVisible, lastRouteVisible);
        if (routePolyline != null) {
            routePolyline.addClickListener();
        }
    }

    /**
     * Unregisters the click listener before resetting; showRoute registers it again.
     */
    public final void clearRoute() {
        if (routePolyline != null) {
            routePolyline.removeClickListener();
        }
        reset();
    }

    public final boolean hasRoutes() {
        return routesSet;
    }

    /**
     * containsRoute is checked first because selectRoute with an unknown id would unhighlight
     * every candidate.
     */
    public final void selectRoute(String routeId) {
        if (routePolyline != null) {
            if (routePolyline.containsRoute(routeId)) {
                routePolyline.selectRoute(routeId);
            }
        }
    }

    /**
     * Re-fits the camera to the candidates, or else to the main route, using the current option
     * margins.
     */
    public final void updateMargins() {
        if (routePolyline != null) {
            routePolyline.zoomToRoutes(options.getMarginLeft(),
                    options.getMarginTop(),
                    options.getMarginRight(),
                    options.getMarginBottom());
        }
    }

    public final void removeWalkPolyline() {
        if (walkPolyline != null) {
            walkPolyline.remove();
        }
    }

    /**
     * The flag becomes resetPolyline: true recreates the main route, and the history trace too
     * when the overlay draws passed trace; false only retextures and trims.
     */
    public final void drawHistory(boolean rebuildMainPolyline) {
        drawHistoryLine(rebuildMainPolyline);
    }

    public final void setWalkPath(List<LatLng> points) {
        if (walkPolyline != null) {
            walkPolyline.updatePoints(points);
        }
    }

    /**
     * Lets drawHistory draw again after clearRoutes or reset.
     */
    public final void resume() {
        stopped = false;
    }

}
