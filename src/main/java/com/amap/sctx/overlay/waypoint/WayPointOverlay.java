/*
 * Places one marker for each displayable route waypoint, and later removes the markers and frees
 * the icons. The constructor resolves the start, end and via icons from the options and falls back
 * to bundled assets for any that are invalid. addWayPoints filters and styles each waypoint,
 * stores its info as the marker's object and appends the marker to a list that clearMarkers and
 * destroy empty. Earlier markers are not cleared, so calling it again without clearMarkers adds a
 * second set. destroy recycles all three icons, including any supplied through the options.
 */
package com.amap.sctx.overlay.waypoint;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.sctx.RouteOverlayOptions;
import com.amap.sctx.core.waypoint.ExtendedWayPoint;
import com.amap.sctx.utils.SCTXUtil;

import java.util.ArrayList;
import java.util.List;

public final class WayPointOverlay {
    private AMap map;
    private List<Marker> markers = new ArrayList<Marker>();
    private BitmapDescriptor startIcon;
    private BitmapDescriptor endIcon;
    private BitmapDescriptor normalIcon;
    private RouteOverlayOptions options;

    public WayPointOverlay(AMap map, RouteOverlayOptions options) {
        this.map = map;
        this.options = options;
        if (options != null) {
            startIcon = options.getStartWayPointDescriptor();
            if (!SCTXUtil.isBitmapValid(startIcon)) {
                startIcon = BitmapDescriptorFactory.fromAsset("kstart.png");
            }
            endIcon = this.options.getEndWayPointDescriptor();
            if (!SCTXUtil.isBitmapValid(endIcon)) {
                endIcon = BitmapDescriptorFactory.fromAsset("kend.png");
            }
            normalIcon = this.options.getNormalWayPointDescriptor();
            if (!SCTXUtil.isBitmapValid(normalIcon)) {
                normalIcon = BitmapDescriptorFactory.fromAsset("amap_sctx_waypoint.png");
            }
        }
    }

    public final void addWayPoints(List<ExtendedWayPoint> wayPoints, boolean forceShow) {
        // When the options hide waypoints, nothing is added, whatever forceShow says.
        if (!options.isWayPointVisible()) {
            return;
        }
        if (wayPoints != null && wayPoints.size() > 0) {
            BitmapDescriptor descriptor;
            MarkerOptions markerOptions;
            float anchorX;
            float anchorY;
            for (int index = 0; index < wayPoints.size(); index++) {
                ExtendedWayPoint wayPoint = wayPoints.get(index);
                // forceShow brings back only the passed and arrived waypoints.
                if (wayPoint.isPassed()
                        && !forceShow) { // 已经经过了
                    continue;
                }
                if (wayPoint.isArrived() && !forceShow) { // 已经到达
                    continue;
                }
                // Waypoints with zero distance, or that are locked, are skipped even when
                // forceShow is true.
                if (wayPoint.getDistance() == 0
                        || wayPoint.isLocked()) {
                    continue;
                }

                // The option anchors are the default; a valid per-waypoint style replaces both the
                // icon and the anchors and takes priority over the type check.
                anchorX = options.getWayPointAnchorX();
                anchorY = options.getWayPointAnchorY();
                if (wayPoint.hasValidStyle()) {
                    descriptor = wayPoint.getStyle().getIcon();
                    anchorX = wayPoint.getStyle().getAnchorX();
                    anchorY = wayPoint.getStyle().getAnchorY();
                } else if (wayPoint.getType() == 0) { // start
                    descriptor = startIcon;
                } else if (wayPoint.getType() == 1) { //end
                    descriptor = endIcon;
                } else { // via
                    descriptor = normalIcon;
                }
                markerOptions = new MarkerOptions().icon(descriptor).
                        position(wayPoint.getPosition())
                        .anchor(anchorX, anchorY);
                Marker marker = map.addMarker(markerOptions);
                // Each marker carries its waypoint's info, which can be read back later through
                // the marker's getObject.
                marker.setObject(wayPoint.toWayPointInfo());
                markers.add(marker);
            }
        }
    }

    public final void destroy() {
        // Markers are removed before their icons are recycled.
        clearMarkers();
        if (startIcon != null) {
            startIcon.recycle();
        }
        if (endIcon != null) {
            endIcon.recycle();
        }
        if (normalIcon != null) {
            normalIcon.recycle();
        }
    }

    public final void clearMarkers() {
        if (markers != null && markers.size() > 0) {
            for (Marker marker : markers) {
                marker.remove();
            }
            // Emptying the list means the next addWayPoints starts from no markers and a second
            // clearMarkers does nothing.
            markers.clear();
        }
    }

}
