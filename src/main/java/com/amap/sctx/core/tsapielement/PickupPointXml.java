/*
 * Collects the fields of a pickup-point request and, in toString, renders them as a flat run of
 * XML elements with no enclosing root element. The setters only store values. toString reads them
 * at call time together with the static BaseRequest.productId, so the output reflects whatever was
 * set last. clear resets the per-request fields so one instance can be filled again for another
 * request.
 */
package com.amap.sctx.core.tsapielement;

import com.amap.sctx.request.BaseRequest;
import com.amap.sctx.trace.SCTXTraceLocation;
import com.amap.sctx.utils.SCTXUtil;

import java.util.List;

public final class PickupPointXml {
    private String routeId = null;
    private String ehStrategy = null;
    private int pickupPointType = 0;
    private String orderId = null;
    /**
     * 历史轨迹点
     */
    private List<SCTXTraceLocation> historyPoints = null;

    /**
     * 业务分享
     */
    private boolean bizShare = false;

    public final void setRouteId(final String routeId) {
        this.routeId = routeId;
    }

    public final void setEhStrategy(final String strategy) {
        this.ehStrategy = strategy;
    }

    @Override
    public final String toString() {
        StringBuilder xml = new StringBuilder();
        // Optional string elements are written only when they are not blank, while pickupPointType
        // is always written, 0 included.
        if (!SCTXUtil.isBlankString(this.routeId)) {
            xml.append("<routeId>").append(this.routeId).append("</routeId>");
        }
        xml.append("<pickupPointType>").append(String.valueOf(this.pickupPointType)).append("</pickupPointType>");
        if (!SCTXUtil.isBlankString(this.orderId)) {
            xml.append("<orderId>").append(this.orderId).append("</orderId>");
        }

        if (!SCTXUtil.isBlankString(this.ehStrategy)) {
            xml.append("<ehStrategy>").append(this.ehStrategy).append("</ehStrategy>");
        }
        // cpProduct is read from a static value shared by every request, not from this instance.
        if (!SCTXUtil.isBlankString(BaseRequest.productId)) {
            xml.append("<cpProduct>").append(BaseRequest.productId).append("</cpProduct>");
        }
        if (bizShare) {
            xml.append("<bizSource>").append("share").append("</bizSource>");
        }
        if (!SCTXUtil.isListEmpty(this.historyPoints)) {
            xml.append("<historyPoints>");
            int index = 0;
            long lastTrackTime = 0;
            // Only the newest 100 points are sent: with 130 points the loop starts at index 30 and
            // writes entries 30 through 129.
            if (this.historyPoints.size() > 100) {
                index = this.historyPoints.size() - 100;
            }
            SCTXTraceLocation trackData;
            for (; index < this.historyPoints.size(); index++) {
                trackData = this.historyPoints.get(index);
                // Skipped entries do not update lastTrackTime, so the next tm is measured from the
                // last point actually written.
                if (null == trackData || null == trackData.getLocation()) {
                    continue;
                }
                // tm 为与上一个有效点相差的秒数
                long seconds = Math.round(trackData.getLocatetime() / 1000.0);
                // Locate times are rounded to whole seconds before the difference is taken: 1500
                // ms and 4400 ms give 2 and 4, so tm is 2 for the first point (measured from 0)
                // and 2 for the second. Speed is divided by 3.6, the km/h to m/s factor, so 36 is
                // written as 10.0.
                xml.append("<hp ag=\"").append(trackData.getDirection()).append("\" sp=\"").append(trackData.getSpeed() / 3.6d)
                        .append("\" tm=\"").append(seconds - lastTrackTime)
                        .append("\" x=\"").append(trackData.getLocation().longitude).append("\" y=\"").append(trackData.getLocation().latitude).append("\"");
                xml.append("/>");
                lastTrackTime = seconds;
            }
            xml.append("</historyPoints>");
        }
        return xml.toString();
    }

    public final void setHistoryPoints(List<SCTXTraceLocation> points) {
        this.historyPoints = points;
    }

    /**
     * 清理内存
     */
    public final void clear() {
        // setHistoryPoints stores the caller's list itself, so clearing it here empties that list
        // too; bizShare keeps its value.
        this.routeId = null;
        this.ehStrategy = null;
        this.pickupPointType = 0;
        this.orderId = null;
        if (null != this.historyPoints) {
            this.historyPoints.clear();
            this.historyPoints = null;
        }
    }

    public final void setPickupPointType(final int pickupPointType) {
        this.pickupPointType = pickupPointType;
    }

    public final String getOrderId() {
        return this.orderId;
    }

    public final void setOrderId(final String orderId) {
        this.orderId = orderId;
    }

    /**
     * Turns on the bizSource element with the value share in toString.
     */
    public final void setFromAMap(boolean bizShare) {
        this.bizShare = bizShare;
    }
}
