/*
 * Data for uploading a passenger's route edits: the order, any changed via or start/end points,
 * and a type code.
 */
package com.amap.sctx.request.waypoints.upload;

import com.amap.api.maps.model.LatLng;

import java.util.List;

/**
 * 乘客端修改的途经点、起终点
 */
public final class WaypointsData {
    public String orderId;
    /**
     * 途经点，仅在改变时设置
     */
    public List<LatLng> viaPoints;
    /**
     * [起点, 终点]，仅在改变时设置
     */
    public List<LatLng> startEnd;
    public int type;
}
