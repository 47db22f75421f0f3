package com.amap.sctx.request.userinfo.upload;

import com.amap.api.maps.model.LatLng;

/**
 * 乘客位置上传的内容：name 为订单号，address 为定位时间（yyyyMMddHHmmss），distance 为定位精度
 */
public final class UserInfo2 {

    private String name;
    private LatLng location;
    private String address;
    private float distance;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public LatLng getLocation() {
        return location;
    }

    public void setLocation(LatLng location) {
        this.location = location;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }
}
