/*
 * Plain data for one vehicle position report: place, speed, bearing, accuracy, order, status code,
 * fix time and vehicle type.
 */
package com.amap.sctx.request.vehicle;

import com.amap.api.maps.model.LatLng;

/**
 * 车辆的一次位置状态
 */
public final class VehicleState {
    public String city;
    public String vehicleId;
    public LatLng position;
    public String orderId;
    public float accuracy;
    public float speed;
    public float bearing;
    public int status;
    public long locTime;
    public int vehicleType;
}
