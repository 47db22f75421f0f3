// Stand-in for the maker's navigation SDK class AMapCalcRouteResult: the outcome of a route
// calculation.
package com.amap.api.navi.model;

/**
 * Calculation type (0 normal, 1 off-route recalculation, 200 route restore), error code (0 on
 * success) and the keys of the calculated paths.
 */
public class AMapCalcRouteResult {

    private final int calcRouteType;
    private final int errorCode;
    private final String errorDetail;
    private final String errorDescription;
    private final int[] routeid;

    public AMapCalcRouteResult(int calcRouteType, int errorCode, String errorDetail,
                               String errorDescription, int[] routeid) {
        this.calcRouteType = calcRouteType;
        this.errorCode = errorCode;
        this.errorDetail = errorDetail;
        this.errorDescription = errorDescription;
        this.routeid = routeid;
    }

    public int getCalcRouteType() {
        return calcRouteType;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorDetail() {
        return errorDetail;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    public int[] getRouteid() {
        return routeid;
    }
}
