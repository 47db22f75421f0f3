/*
 * Plain bean for one stored track of an order: id, length, point count, order id, duration and
 * points, each read and written through a getter and setter pair.
 */
package com.amap.sctx.trace;

import java.util.List;

/**
 * One history track of an order.
 */
public class SCTXTrace {
    private int traceId;
    /**
     * Length in metres.
     */
    private double distance;
    /**
     * This count is set on its own, separately from points, so nothing keeps it equal to
     * points.size().
     */
    private int pointCount;
    private String orderId;
    /**
     * Duration of the track.
     */
    private long time;
    /**
     * The list is stored and returned as the same reference, so a caller's changes to it show
     * through here.
     */
    private List<SCTXTraceLocation> points;

    public SCTXTrace() {
    }

    public int getTraceId() {
        return traceId;
    }

    public void setTraceId(int traceId) {
        this.traceId = traceId;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public int getPointCount() {
        return pointCount;
    }

    public void setPointCount(int pointCount) {
        this.pointCount = pointCount;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public List<SCTXTraceLocation> getPoints() {
        return points;
    }

    public void setPoints(List<SCTXTraceLocation> points) {
        this.points = points;
    }
}
