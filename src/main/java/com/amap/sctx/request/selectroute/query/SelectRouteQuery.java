/*
 * Holds the conditions for a pre-trip candidate route query, and SelectRouteRequest reads its
 * getters into form parameters. Start and end are fixed when the object is built. POI ids, order
 * id and car info are optional setters, and a null car info means the request sends no plate
 * number or vehicle type.
 */
package com.amap.sctx.request.selectroute.query;

import com.amap.api.maps.model.LatLng;
import com.amap.sctx.CarInfo;

/**
 * 行前选路：查询候选路线的条件
 */
public final class SelectRouteQuery {

    private LatLng start;
    private LatLng end;
    private String startPoiId;
    private String endPoiId;
    private String orderId;
    private CarInfo carInfo;

    /**
     * Start and end have no setters, so a query for other points needs a new instance.
     */
    public SelectRouteQuery(LatLng start, LatLng end) {
        this.start = start;
        this.end = end;
    }

    public LatLng getStart() {
        return start;
    }

    public LatLng getEnd() {
        return end;
    }

    public String getStartPoiId() {
        return startPoiId;
    }

    public void setStartPoiId(String startPoiId) {
        this.startPoiId = startPoiId;
    }

    public String getEndPoiId() {
        return endPoiId;
    }

    public void setEndPoiId(String endPoiId) {
        this.endPoiId = endPoiId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public CarInfo getCarInfo() {
        return carInfo;
    }

    public void setCarInfo(CarInfo carInfo) {
        this.carInfo = carInfo;
    }
}
