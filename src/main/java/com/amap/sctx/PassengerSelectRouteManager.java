package com.amap.sctx;

import java.util.List;

/**
 * Types the passenger app uses to choose the route with
 * {@link com.amap.sctx.passenger.PassengerRouteController}: its callback.
 */
public final class PassengerSelectRouteManager {

    /**
     * The class only holds the callback type and cannot be instantiated.
     */
    private PassengerSelectRouteManager() {
    }

    /**
     * Events of the passenger's route choice.
     */
    public interface PassengerRouteSelectCallback {
        /**
         * The routes to choose from.
         */
        void onSelectRoute(List<NaviPathInfo> routes);

        /**
         * The user tapped a route on the map.
         */
        void onFocusRoute(NaviPathInfo route);

        /**
         * An error or status code of the route choice with its text.
         */
        void onError(int errorCode, String errorDetail);
    }
}
