/*
 * Keeps one walking-route polyline on the map, created on the first non-empty point update and
 * reshaped in place on later ones. Width and texture come from the style at construction. With no
 * texture, the line is drawn dotted in a fixed colour instead. After remove, the next updatePoints
 * adds a fresh line, and the visibility calls do nothing while no line exists.
 */
package com.amap.sctx.overlay.routepolyline;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.sctx.log.LogBuilder;
import com.amap.sctx.log.LogRecord;
import com.amap.sctx.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 路径线
 */
public final class WalkRoutePolyline {
    private Polyline polyline;
    private BitmapDescriptor texture;
    /**
     * Used only when the style is null; otherwise the constructor replaces it with the style's
     * line width.
     */
    private float width = 40;
    private AMap map;
    private PolylineStyle style;
    private List<LatLng> points = new ArrayList<>();
    private boolean logEnabled = false;

    public WalkRoutePolyline(AMap map, PolylineStyle style, boolean logEnabled) {
        this.logEnabled = logEnabled;
        this.map = map;
        this.style = style;
        if (this.style != null) {
            setTexture(this.style.getWalkTexture());
            setWidth(this.style.getLineWidth());
        }
    }

    public final void updatePoints(List<LatLng> newPoints) {
        // A null or empty list leaves the current line as it is rather than clearing it.
        if (newPoints == null || newPoints.size() == 0) {
            return;
        }
        Logger.info(logEnabled, "\u7ed8\u5236\u6b65\u884c\u8def\u7ebf",
                LogBuilder.create(null, new LogRecord(false, "WalkRoutePolyline", "addPolyline")));
        // The points are copied into the owned list, so later changes to the caller's list do not
        // alter it; the same list is given to the map both on creation and on setPoints.
        points.clear();
        points.addAll(newPoints);
        if (polyline == null) {
            if (texture == null) {
                polyline = map.addPolyline(new PolylineOptions().zIndex(8f).
                        addAll(points).width(width)
                        .color(0xFF6699FF).setDottedLine(true).setDottedLineType(1));
            } else {
                polyline = map.addPolyline(new PolylineOptions().zIndex(8f).
                        addAll(points).width(width).setCustomTexture(texture));
            }
        } else {
            polyline.setPoints(points);
        }
    }

    public final boolean isVisible() {
        if (polyline != null) {
            return polyline.isVisible();
        }
        // No polyline yet, or one already removed, counts as hidden.
        return false;
    }

    private void setTexture(BitmapDescriptor textureDescriptor) {
        this.texture = textureDescriptor;
    }


    private void setWidth(float width) {
        this.width = width;
    }


    public final void remove() {
        if (polyline != null) {
            polyline.remove();
            polyline = null;
            // Logged only when a line was actually removed, so repeated calls log once.
            Logger.info(logEnabled, "\u79fb\u9664\u6b65\u884c\u8def\u7ebf",
                    LogBuilder.create(null, new LogRecord(false, "WalkRoutePolyline", "remove")));
        }
    }

    public final void setVisible(boolean isVisible) {
        if (polyline != null) {
            polyline.setVisible(isVisible);
        }
    }
}
