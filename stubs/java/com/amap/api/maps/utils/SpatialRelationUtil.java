/*
 * Stand-in for the maker's map SDK class SpatialRelationUtil: matches a point onto a polyline.
 * Distances are measured in metres on a flat projection centred on the point (accurate for the
 * few kilometres a match spans).
 */
package com.amap.api.maps.utils;

import android.util.Pair;

import com.amap.api.maps.model.LatLng;

import java.util.List;

/**
 * Point-to-polyline matching.
 */
public final class SpatialRelationUtil {

    /** Metres per degree of latitude (mean earth radius 6 371 000 m). */
    private static final double METRES_PER_DEGREE = 6371000.0 * Math.PI / 180.0;

    private SpatialRelationUtil() {
    }

    /**
     * The segment of points nearest to point: first = index i of its start point (segment
     * points[i] -> points[i + 1]), second = the closest point on that segment. On equal distances
     * the earlier segment wins. Null when point is null or points has fewer than two points.
     */
    public static Pair<Integer, LatLng> calShortestDistancePoint(List<LatLng> points, LatLng point) {
        return nearest(points, point, false, 0, 0);
    }

    /**
     * Like the two-argument form, but only segments running in the given direction count:
     * limit is the largest angle in degrees between a segment's direction and bearing (degrees
     * clockwise from north, any range; compared modulo 360). Segments of zero length have no
     * direction and never count. Null when no segment counts.
     */
    public static Pair<Integer, LatLng> calShortestDistancePoint(List<LatLng> points, LatLng point,
                                                                 float bearing, double limit) {
        return nearest(points, point, true, bearing, limit);
    }

    private static Pair<Integer, LatLng> nearest(List<LatLng> points, LatLng point, boolean byDirection,
                                                 double bearing, double limit) {
        if (points == null || point == null || points.size() < 2) {
            return null;
        }
        double cosLat = Math.cos(Math.toRadians(point.latitude));
        int bestIndex = -1;
        double bestDistance = Double.POSITIVE_INFINITY;
        double bestT = 0;
        for (int i = 0; i < points.size() - 1; i++) {
            LatLng a = points.get(i);
            LatLng b = points.get(i + 1);
            if (a == null || b == null) {
                continue;
            }
            // Local metres, x east and y north, origin at point.
            double ax = (a.longitude - point.longitude) * cosLat * METRES_PER_DEGREE;
            double ay = (a.latitude - point.latitude) * METRES_PER_DEGREE;
            double bx = (b.longitude - point.longitude) * cosLat * METRES_PER_DEGREE;
            double by = (b.latitude - point.latitude) * METRES_PER_DEGREE;
            double dx = bx - ax;
            double dy = by - ay;
            double lengthSquared = dx * dx + dy * dy;
            if (byDirection) {
                if (lengthSquared == 0) {
                    continue;
                }
                double segmentBearing = Math.toDegrees(Math.atan2(dx, dy));
                double diff = Math.abs(((segmentBearing - bearing) % 360 + 540) % 360 - 180);
                if (!(diff <= limit)) {
                    continue;
                }
            }
            double t = 0;
            if (lengthSquared > 0) {
                t = Math.max(0, Math.min(1, -(ax * dx + ay * dy) / lengthSquared));
            }
            double fx = ax + t * dx;
            double fy = ay + t * dy;
            double distance = fx * fx + fy * fy;
            if (distance < bestDistance) {
                bestDistance = distance;
                bestIndex = i;
                bestT = t;
            }
        }
        if (bestIndex < 0) {
            return null;
        }
        LatLng a = points.get(bestIndex);
        LatLng b = points.get(bestIndex + 1);
        LatLng foot;
        if (bestT == 0) {
            foot = a;
        } else if (bestT == 1) {
            foot = b;
        } else {
            foot = new LatLng(a.latitude + bestT * (b.latitude - a.latitude),
                    a.longitude + bestT * (b.longitude - a.longitude));
        }
        return new Pair<>(bestIndex, foot);
    }
}
