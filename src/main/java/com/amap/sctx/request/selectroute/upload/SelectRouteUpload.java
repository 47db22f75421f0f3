/*
 * Holds the order id, the chosen route id and the order status that SelectRouteUploadRequest sends
 * to record the selected route. orderStatus is an int and is 0 if it is never set.
 */
package com.amap.sctx.request.selectroute.upload;

/**
 * 行前选路：上传选中的路线
 */
public final class SelectRouteUpload {

    private String orderId;
    private String routeId;
    private int orderStatus;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getRouteId() {
        return routeId;
    }

    public void setRouteId(String routeId) {
        this.routeId = routeId;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }
}
