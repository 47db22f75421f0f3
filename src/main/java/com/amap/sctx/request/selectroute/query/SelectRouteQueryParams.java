/*
 * Carries the order id, the user id and three version strings. SelectRouteQueryRequest copies each
 * of them into a parameter of the same name to look up the route bound to an order. No field has a
 * default, so any value left unset reaches the parameter map as null.
 */
package com.amap.sctx.request.selectroute.query;

/**
 * 根据订单号查询绑定路线的参数
 */
public final class SelectRouteQueryParams {

    private String orderId;
    private String userId;
    /**
     * Each version string is sent as its own parameter, and none of them is combined or parsed
     * here.
     */
    private String routeSdkVersion;
    private String routeVersion;
    private String pushDataNaviVersion;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getRouteSdkVersion() {
        return routeSdkVersion;
    }

    public void setRouteSdkVersion(String routeSdkVersion) {
        this.routeSdkVersion = routeSdkVersion;
    }

    public String getRouteVersion() {
        return routeVersion;
    }

    public void setRouteVersion(String routeVersion) {
        this.routeVersion = routeVersion;
    }

    public String getPushDataNaviVersion() {
        return pushDataNaviVersion;
    }

    public void setPushDataNaviVersion(String pushDataNaviVersion) {
        this.pushDataNaviVersion = pushDataNaviVersion;
    }
}
