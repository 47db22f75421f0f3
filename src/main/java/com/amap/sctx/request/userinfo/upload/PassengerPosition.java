/*
 * Plain holder of one passenger position report, which UserInfoUploadRequest.buildJsonBody reads
 * field by field. No value is checked or formatted here. A null location goes unchanged to
 * SCTXUtil.latLngToString, and accuracy is 0 if it is never set.
 */
package com.amap.sctx.request.userinfo.upload;

import com.amap.api.maps.model.LatLng;

/**
 * 乘客位置上传的内容：orderId 为订单号，time 为定位时间（yyyyMMddHHmmss），accuracy 为定位精度
 */
public final class PassengerPosition {

    private String orderId;
    private LatLng location;
    private String time;
    private float accuracy;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public LatLng getLocation() {
        return location;
    }

    public void setLocation(LatLng location) {
        this.location = location;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }
}
