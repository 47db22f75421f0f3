/*
 * Wraps one VehicleDetail, fixed when the holder is built, for VehicleRequest to unwrap with
 * getDetail.
 */
package com.amap.sctx.request.vehicle;

/**
 * VehicleRequest 的请求参数
 */
public final class VehicleHolder {

    private VehicleDetail detail;

    public VehicleHolder(VehicleDetail detail) {
        this.detail = detail;
    }

    public VehicleDetail getDetail() {
        return detail;
    }
}
