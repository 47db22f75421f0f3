/*
 * Draws one route as a single textured polyline from a RoutePathInfo and later switches it between
 * a highlighted and a dimmed look. Drawing happens once, in the constructor, so the map, style and
 * route must be ready then. If any of them is null or the route has no points, no line exists and
 * the polyline getters return null. The starting look follows the route's routable state, and
 * setHighlighted changes only the texture list and z-index of the drawn line.
 */
package com.amap.sctx.overlay.routepolyline;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.sctx.core.routeinfo.RoutePathInfo;
import com.amap.sctx.utils.SCTXUtil;

import java.util.List;

/**
 * 路径线
 */
public final class RoutePolyline {
    private RoutePathInfo routeInfo;
    private Polyline polyline;
    private AMap map;
    private PolylineStyle style;
    /**
     * Replaced by routeInfo.isRoutable() once drawing gets past the null checks, so true stays
     * only if the map, style or route was null.
     */
    private boolean highlighted = true;//完整路径线是高亮的

    public RoutePolyline(RoutePathInfo info, AMap map, PolylineStyle style) {
        this.routeInfo = info;
        this.map = map;
        this.style = style;
        drawPolyline();
    }

    ////显示完整的路线
    private void drawPolyline() {
        if (this.map == null
                || this.style == null) {
            return;
        }
        if (routeInfo == null) {
            return;
        }
        highlighted = routeInfo.isRoutable();
        List<LatLng> mapPoints = routeInfo.getPoints();
        if (mapPoints == null || mapPoints.size() == 0) {
            return;
        }
        float zIndex = style.getHighlightZIndex();
        List<BitmapDescriptor> descriptors;
        if (highlighted) {
            descriptors = style.getSelectedTextures();
        } else {
            zIndex = style.getDimZIndex();
            descriptors = style.getDimTextures();
        }
        // The list returned for the segments and the point count becomes the texture indexes,
        // which pick entries from whichever texture list was chosen above.
        List<Integer> textureIndexes = SCTXUtil.expandTrafficStatus(routeInfo.getSegments(), mapPoints.size());
        this.polyline = this.map.addPolyline(new PolylineOptions().lineJoinType(PolylineOptions.LineJoinType.LineJoinRound)
                .lineCapType(PolylineOptions.LineCapType.LineCapRound).setCustomTextureList(descriptors).zIndex(zIndex)
                .addAll(mapPoints).setCustomTextureIndex(textureIndexes).width(style.getLineWidth()));
    }


    public final String getRouteId() {
        if (routeInfo != null) {
            return routeInfo.getRouteId();
        }
        return null;
    }

    public final Polyline getPolyline() {
        return polyline;
    }

    public final void removePolyline() {
        if (polyline != null) {
            polyline.remove();
            // Cleared so that getPolyline and getPolylineId return null afterwards; nothing here
            // draws the line again.
            polyline = null;
        }
    }


    public final String getPolylineId() {
        if (this.polyline != null) {
            return this.polyline.getId();
        }
        return null;
    }

    public final List<LatLng> getPoints() {
        if (routeInfo != null) {
            return routeInfo.getPoints();
        }
        return null;
    }


    /**
     * @return 完整的路径信息
     */
    public final RoutePathInfo getRouteInfo() {
        return routeInfo;
    }


    public final void setHighlighted(boolean highlighted) {
        // The flag is stored even when there is no polyline, but nothing is redrawn, so a route
        // that was never drawn stays undrawn.
        if (highlighted == this.highlighted) {
            return;
        }
        this.highlighted = highlighted;
        if (polyline == null) {
            return;
        }
        float zIndex = style.getHighlightZIndex();
        List<BitmapDescriptor> descriptors;
        if (this.highlighted) {
            descriptors = style.getSelectedTextures();
        } else {
            zIndex = style.getDimZIndex();
            descriptors = style.getDimTextures();
        }
        // The indexes set at draw time are kept, so each index now selects from the other list;
        // the selected and dim lists need matching order for a segment to keep its meaning.
        polyline.setCustomTextureList(descriptors);
        polyline.setZIndex(zIndex);
    }
}
