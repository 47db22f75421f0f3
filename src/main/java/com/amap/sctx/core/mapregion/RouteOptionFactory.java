package com.amap.sctx.core.mapregion;

public final class RouteOptionFactory {

    /**
     * Build RouteOption by the overlay's state.
     *
     * @param isUploadMode        the overlay is the driver's (uploading) one
     * @param routeStatus         order status
     * @param routeOverlayStyle   route overlay style
     * @param scene               scene of the overlay's data update
     * @param orderType           order type, 1 for a car-pool order
     * @return RouteOption, or null for an unsupported status
     */
    public static RouteOption createOption(boolean isUploadMode, int routeStatus, int routeOverlayStyle, int scene,
                                    int orderType) {
        // Statuses 0 and 4 share the default option; any status outside 0 to 5 falls through
        // to null, so callers must handle a null result.
        switch (routeStatus) {
            case 0:
            case 4:
                return createDefaultOption();
            case 1:
                return createDrivingOption(isUploadMode, routeOverlayStyle, orderType);
            case 2:
                // Only scene 1 adds the end, and only in upload mode.
                return createWaitingOption(isUploadMode, scene);
            case 3:
                return createTripOption();
            case 5:
                return createCarOption(isUploadMode);
        }
        return null;
    }

    /**
     * Outside upload mode the focus point is included as well as the car.
     */
    private static RouteOption createCarOption(boolean isUploadMode) {
        RouteOption option = new RouteOption();
        option.includeCar = true;

        if (!isUploadMode) {
            option.includeFocusPoint = true;
        }

        return option;
    }

    private static RouteOption createTripOption() {
        RouteOption option = new RouteOption();
        option.includeCar = true;
        option.includeRouteAhead = true;
        option.includeEnd = true;
        return option;
    }

    private static RouteOption createDefaultOption() {
        RouteOption option = new RouteOption();
        option.includeStart = true;
        option.includeEnd = true;
        return option;
    }

    /**
     * includeCar and includeStart are both set here; the upload-mode branch adds the route ahead,
     * while the other branch adds the focus point instead.
     */
    private static RouteOption createWaitingOption(boolean isUploadMode, int scene) {
        RouteOption option = new RouteOption();
        option.includeCar = true;
        option.includeStart = true;
        if (isUploadMode) {
            option.includeRouteAhead = true;
            if (scene == 1) {
                option.includeEnd = true;
            }
        } else {
            option.includeFocusPoint = true;
        }
        return option;
    }

    /**
     * Outside upload mode, any non-zero routeOverlayStyle clears both includeCar and
     * includeRouteAhead, leaving only the focus point and includeStart.
     */
    private static RouteOption createDrivingOption(boolean isUploadMode, int routeOverlayStyle,
                                                  int orderType) {
        RouteOption option = new RouteOption();
        option.includeCar = true;
        option.includeRouteAhead = true;
        option.includeStart = true;
        if (!isUploadMode) {
            option.includeFocusPoint = true;
            if (routeOverlayStyle != 0) {
                option.includeCar = false;
                option.includeRouteAhead = false;
            }
        } else {
            // In upload mode, includeStart is cleared only for a car-pool order.
            if (orderType == 1) {
                option.includeStart = false;
            }
        }
        return option;
    }
}
