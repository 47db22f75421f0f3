/*
 * Public-field record of a vehicle and its list of VehicleState entries, which VehicleRequest
 * serializes.
 */
package com.amap.sctx.request.vehicle;

import java.util.ArrayList;

/**
 * 车辆位置上传的内容
 */
public final class VehicleDetail {
    public String model;
    public String vehicleId;
    public long timestamp;
    public String vehicleName;
    public ArrayList<VehicleState> states;
}
