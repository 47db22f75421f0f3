package com.amap.sctx;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.amap.api.maps.AMap;

/**
 * Navigation view of the driver app: a view holding the map the driver controller draws on.
 */
public class SCTXNaviView extends FrameLayout {
    /**
     * Created with the view and final, so getMap returns the same map for the whole life of the
     * view.
     */
    private final AMap map = new AMap();
    /**
     * Null until setRouteOverlayOptions is called. It is stored by reference, not cloned, so later
     * changes to that options object are seen here.
     */
    private RouteOverlayOptions routeOverlayOptions;
    private boolean routeOverlayVisible = true;
    /**
     * 0 is the default mode, showing the shared route.
     */
    private int viewMode = 0;

    public SCTXNaviView(Context context) {
        super(context);
    }

    public SCTXNaviView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The map inside the view.
     */
    public AMap getMap() {
        return map;
    }

    public RouteOverlayOptions getRouteOverlayOptions() {
        return routeOverlayOptions;
    }

    public void setRouteOverlayOptions(RouteOverlayOptions options) {
        this.routeOverlayOptions = options;
    }

    public boolean isRouteOverlayVisible() {
        return routeOverlayVisible;
    }

    /**
     * Shows or hides the route.
     */
    public void setRouteOverlayVisible(boolean visible) {
        this.routeOverlayVisible = visible;
    }

    public int getViewMode() {
        return viewMode;
    }

    /**
     * Switches the view mode; 0 is the default mode.
     */
    public void changeViewMode(int mode) {
        // Any int is stored without a check.
        this.viewMode = mode;
    }
}
