package com.amap.sctx.core.mapregion;

/**
 * What the overlay's zoom-to-span bounds contain, as built by RouteOptionFactory for a route
 * status. All flags start false.
 */
public final class RouteOption {
    /**
     * Include the car.
     */
    public boolean includeCar;
    /**
     * Include the focus point (the passenger's position).
     */
    public boolean includeFocusPoint;
    /**
     * Include the route points ahead of the car.
     */
    public boolean includeRouteAhead;
    /**
     * Include the end marker.
     */
    public boolean includeEnd;
    /**
     * Include the start marker.
     */
    public boolean includeStart;
}
