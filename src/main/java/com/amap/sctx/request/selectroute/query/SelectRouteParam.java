/*
 * Mutable bag of route-selection inputs with public fields and no behaviour. Nothing in this class
 * checks or converts the values.
 */
package com.amap.sctx.request.selectroute.query;

import com.amap.api.maps.model.LatLng;

/**
 * 选路参数
 */
public final class SelectRouteParam {
    public String routeId;
    public int orderStatus;
    public int strategy;
    public int type;
    public String bin;
    public LatLng startPoint;
    public LatLng endPoint;
}
