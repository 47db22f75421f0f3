package com.amap.sctx.core.mapregion;

public final class RouteOptionFactory {

    /**
     * Build RouteOption by strategy parameters.
     *
     * @param isFourWheel         is four-wheel driving
     * @param strategy            strategy type
     * @param avoidCongestion     avoid congestion or not
     * @param returnMultipleRoute return multiple route or not
     * @param fastestType         fastest type
     * @return RouteOption, or null for an unsupported strategy
     */
    public static RouteOption createOption(boolean isFourWheel, int strategy, int avoidCongestion, int returnMultipleRoute,
                                    int fastestType) {
        // Strategy codes 0 and 4 share the default option; any code outside 0 to 5 falls through
        // to null, so callers must handle a null result.
        switch (strategy) {
            case 0:
            case 4:
                return createDefaultOption();
            case 1:
                // The last argument passed here is fastestType, which createBalancedOption
                // receives under the name returnMultipleRoute.
                return createBalancedOption(isFourWheel, avoidCongestion, fastestType);
            case 2:
                // returnMultipleRoute is passed into the parameter named avoidCongestion; only the
                // value 1 turns on multiple routes, and only for four-wheel vehicles.
                return createCompactOption(isFourWheel, returnMultipleRoute);
            case 3:
                return createFastestOption();
            case 5:
                return createNoHighwayOption(isFourWheel);
        }
        return null;
    }

    /**
     * Vehicles that are not four-wheel also avoid tolls on top of avoiding highways.
     */
    private static RouteOption createNoHighwayOption(boolean isFourWheel) {
        RouteOption option = new RouteOption();
        option.avoidHighway = true;

        if (!isFourWheel) {
            option.avoidToll = true;
        }

        return option;
    }

    private static RouteOption createFastestOption() {
        RouteOption option = new RouteOption();
        option.avoidHighway = true;
        option.avoidCongestion = true;
        option.multipleRoutes = true;
        return option;
    }

    private static RouteOption createDefaultOption() {
        RouteOption option = new RouteOption();
        option.highwayFirst = true;
        option.multipleRoutes = true;
        return option;
    }

    /**
     * avoidHighway and highwayFirst are both set here; the four-wheel branch adds congestion
     * avoidance, while the other branch adds toll avoidance instead.
     */
    private static RouteOption createCompactOption(boolean isFourWheel, int avoidCongestion) {
        RouteOption option = new RouteOption();
        option.avoidHighway = true;
        option.highwayFirst = true;
        if (isFourWheel) {
            option.avoidCongestion = true;
            if (avoidCongestion == 1) {
                option.multipleRoutes = true;
            }
        } else {
            option.avoidToll = true;
        }
        return option;
    }

    /**
     * For non-four-wheel vehicles, any non-zero avoidCongestion clears both avoidHighway and
     * avoidCongestion, leaving only toll avoidance and highwayFirst.
     */
    private static RouteOption createBalancedOption(boolean isFourWheel, int avoidCongestion,
                                                    int returnMultipleRoute) {
        RouteOption option = new RouteOption();
        option.avoidHighway = true;
        option.avoidCongestion = true;
        option.highwayFirst = true;
        if (!isFourWheel) {
            option.avoidToll = true;
            if (avoidCongestion != 0) {
                option.avoidHighway = false;
                option.avoidCongestion = false;
            }
        } else {
            // For four-wheel vehicles, highwayFirst is cleared only when the value is exactly 1.
            if (returnMultipleRoute == 1) {
                option.highwayFirst = false;
            }
        }
        return option;
    }
}
