// Stand-in for the maker's navigation SDK class AMapNaviRouteNotifyData: a road event notice. The
// stand-in engine never sends one.
package com.amap.api.navi.model;

/**
 * A road event on the route, where it is and what it is about.
 */
public class AMapNaviRouteNotifyData {

    private int notifyType;
    private boolean success;
    private double latitude;
    private double longitude;
    private String roadName;
    private String reason;
    private String subTitle;

    public int getNotifyType() {
        return notifyType;
    }

    public boolean isSuccess() {
        return success;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getRoadName() {
        return roadName;
    }

    public String getReason() {
        return reason;
    }

    public String getSubTitle() {
        return subTitle;
    }
}
