package com.amap.sctx;

import com.amap.api.maps.model.LatLng;

import java.util.List;

/**
 * Types the driver app uses with {@link com.amap.sctx.driver.DriverRouteController}: its
 * callbacks and the parameters of the navigation page.
 */
public final class DriverRouteManager {

    /**
     * The class only holds nested types and cannot be instantiated.
     */
    private DriverRouteManager() {
    }

    /**
     * Route events of the driver side.
     */
    public interface DriverRouteCallback {
        /**
         * The remaining route changed.
         *
         * @param travelledDistance not used, always 0
         * @param travelledTime     not used, always 0
         * @param remainDistance    remaining length in metres
         * @param remainTime        remaining time in seconds
         */
        void onRouteStatusChange(float travelledDistance, long travelledTime, float remainDistance, long remainTime);

        /**
         * Routes were calculated.
         *
         * @param routes every calculated route
         * @return true when the app chooses the route itself (then navigation waits for
         * selectRoute); ignored when there is only one route
         */
        boolean onSelectRoute(List<NaviPathInfo> routes);

        /**
         * The ids come in one array for all calculated routes; a single route gives an array of
         * length 1.
         */
        void onCalculateRouteSuccess(int[] routeIds);

        void onCalculateRouteFailure();

        void onArrivePickUpPosition();

        void onArriveDestination();

        void onArriveWayPoint(WayPointInfo wayPoint);

        /**
         * An error or status code with its text (see {@link SCTXConfig#getErrorDetail(int)}).
         */
        void onError(int errorCode, String errorDetail);
    }

    /**
     * Told when the driver's navigation switched to a route the passenger chose.
     */
    public interface OnSelectRouteListener {
        /**
         * @param routeId id of the route
         * @param type    0 chosen by the passenger, 1 shared from the map app
         */
        void onSelectRouteId(String routeId, int type);
    }

    /**
     * Told of the passenger's position.
     */
    public interface PassengerInfoCallback {
        void onPassengerPositionChange(LatLng position);
    }

    /**
     * Parameters of the navigation page.
     */
    public static final class NaviParams {
        /**
         * A new NaviParams has every option on except the route strategy preference view.
         */
        private boolean needCalculateRoute = true;
        private boolean trafficEnable = true;
        private boolean useInnerVoice = true;
        /**
         * Only setShowRouteStrategyPreferenceView sets this, and nothing resets it. An explicit
         * false can then be told from the untouched default false.
         */
        private boolean changedShowRouteStrategyPreferenceViewStatus = false;
        private boolean showRouteStrategyPreferenceView = false;
        private boolean showExitNaviDialog = true;
        private boolean drawBackUpOverlay = true;
        private boolean showCameraDistance = true;

        public NaviParams() {
        }

        public boolean isNeedCalculateRoute() {
            return needCalculateRoute;
        }

        public void setNeedCalculateRoute(boolean needCalculateRoute) {
            this.needCalculateRoute = needCalculateRoute;
        }

        public boolean isTrafficEnable() {
            return trafficEnable;
        }

        public void setTrafficEnable(boolean trafficEnable) {
            this.trafficEnable = trafficEnable;
        }

        public boolean isUseInnerVoice() {
            return useInnerVoice;
        }

        public void setUseInnerVoice(boolean useInnerVoice) {
            this.useInnerVoice = useInnerVoice;
        }

        /**
         * Whether setShowRouteStrategyPreferenceView was called.
         */
        public boolean isChangedShowRouteStrategyPreferenceViewStatus() {
            return changedShowRouteStrategyPreferenceViewStatus;
        }

        public boolean isShowRouteStrategyPreferenceView() {
            return showRouteStrategyPreferenceView;
        }

        /**
         * This marks the choice as made even when show is false, so the view is then treated as
         * explicitly hidden.
         */
        public void setShowRouteStrategyPreferenceView(boolean show) {
            this.showRouteStrategyPreferenceView = show;
            this.changedShowRouteStrategyPreferenceViewStatus = true;
        }

        public boolean isShowExitNaviDialog() {
            return showExitNaviDialog;
        }

        public void setShowExitNaviDialog(boolean showExitNaviDialog) {
            this.showExitNaviDialog = showExitNaviDialog;
        }

        public boolean isDrawBackUpOverlay() {
            return drawBackUpOverlay;
        }

        public void setDrawBackUpOverlay(boolean drawBackUpOverlay) {
            this.drawBackUpOverlay = drawBackUpOverlay;
        }

        public boolean isShowCameraDistance() {
            return showCameraDistance;
        }

        public void setShowCameraDistance(boolean showCameraDistance) {
            this.showCameraDistance = showCameraDistance;
        }
    }
}
