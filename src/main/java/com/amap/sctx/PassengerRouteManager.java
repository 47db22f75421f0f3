package com.amap.sctx;

import com.amap.api.maps.model.LatLng;

/**
 * Types the passenger app uses with {@link com.amap.sctx.passenger.PassengerRouteController}:
 * its callbacks.
 */
public final class PassengerRouteManager {

    /**
     * The class only holds callback types and cannot be instantiated.
     */
    private PassengerRouteManager() {
    }

    /**
     * Route events of the passenger side.
     */
    public interface PassengerRouteCallback {
        /**
         * The position reported here drives the passenger-side map.
         */
        void onDriverPositionChange(LatLng driverPosition);

        /**
         * The remaining route changed.
         *
         * @param orderState        order state
         * @param travelledDistance not used, always 0
         * @param travelledTime     not used, always 0
         * @param remainDistance    remaining length in metres
         * @param remainTime        remaining time in seconds
         */
        void onRouteStatusChange(int orderState, float travelledDistance, long travelledTime, float remainDistance, long remainTime);

        /**
         * An error or status code with its text (see {@link SCTXConfig#getErrorDetail(int)});
         * 0 after each successful poll.
         */
        void onError(int errorCode, String errorDetail);
    }

    /**
     * Gives the driver's position from the app's own channel.
     */
    public interface DriverPositionCallback {
        LatLng getDriverPosition();
    }

    /**
     * Told, on a relay order, of the end point of the driver's current order.
     */
    public interface RelayOrderInfoCallback {
        void onMainOrderEndPositionUpdate(LatLng mainOrderEndPosition);
    }
}
