/*
 * Stand-in for the maker's search SDK route search. It answers with straight legs between the
 * given points: one step per leg, the real great-circle length of each leg, the time from a
 * fixed speed, and for drive steps one traffic piece per step with the status "畅通".
 * The asynchronous calls answer on a new thread; a missing start or end gives a null result.
 */
package com.amap.api.services.route;

import android.content.Context;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Plans drive and walk routes.
 */
public class RouteSearch {

    /** Drive speed in metres per second (36 km/h). */
    public static final float DRIVE_SPEED = 10f;
    /** Walk speed in metres per second. */
    public static final float WALK_SPEED = 1.2f;
    /** Traffic status of every drive step. */
    public static final String TRAFFIC_STATUS = "畅通";

    private volatile OnRouteSearchListener listener;

    public RouteSearch(Context context) {
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        this.listener = listener;
    }

    /**
     * A drive route from -> passedBy... -> to (passedBy may be null); null when from or to is
     * null.
     */
    public DriveRouteResult calculateDriveRoute(LatLonPoint from, LatLonPoint to,
                                                List<LatLonPoint> passedBy) {
        // The SDK method takes a DriveRouteQuery and throws AMapException on failure. This stub
        // takes bare points and returns null instead.
        List<LatLonPoint> points = join(from, to, passedBy);
        if (points == null) {
            return null;
        }
        List<DriveStep> steps = new ArrayList<>();
        for (int i = 0; i < points.size() - 1; i++) {
            List<LatLonPoint> leg = new ArrayList<>();
            leg.add(points.get(i));
            leg.add(points.get(i + 1));
            float distance = distance(points.get(i), points.get(i + 1));
            List<TMC> tmcs = new ArrayList<>();
            tmcs.add(new TMC(TRAFFIC_STATUS, leg));
            steps.add(new DriveStep(distance, distance / DRIVE_SPEED, leg, tmcs));
        }
        List<DrivePath> paths = new ArrayList<>();
        paths.add(new DrivePath(steps));
        return new DriveRouteResult(paths);
    }

    /**
     * A walk route from -> to in one step; null when from or to is null.
     */
    public WalkRouteResult calculateWalkRoute(LatLonPoint from, LatLonPoint to) {
        List<LatLonPoint> points = join(from, to, null);
        if (points == null) {
            return null;
        }
        float distance = distance(from, to);
        List<WalkStep> steps = new ArrayList<>();
        steps.add(new WalkStep(distance, distance / WALK_SPEED, points));
        List<WalkPath> paths = new ArrayList<>();
        paths.add(new WalkPath(steps));
        return new WalkRouteResult(paths);
    }

    /**
     * calculateDriveRoute on a new thread; the listener gets the result (null on failure).
     */
    public void calculateDriveRouteAsyn(LatLonPoint from, LatLonPoint to, List<LatLonPoint> passedBy) {
        Thread thread = new Thread(() -> {
            DriveRouteResult result = calculateDriveRoute(from, to, passedBy);
            // This listener gets only the result. The SDK's callbacks also take an int error code,
            // and its listener has bus and ride callbacks as well.
            OnRouteSearchListener l = listener;
            if (l != null) {
                l.onDriveRouteSearched(result);
            }
        }, "RouteSearch");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * calculateWalkRoute on a new thread; the listener gets the result (null on failure).
     */
    public void calculateWalkRouteAsyn(LatLonPoint from, LatLonPoint to) {
        Thread thread = new Thread(() -> {
            WalkRouteResult result = calculateWalkRoute(from, to);
            OnRouteSearchListener l = listener;
            if (l != null) {
                l.onWalkRouteSearched(result);
            }
        }, "RouteSearch");
        thread.setDaemon(true);
        thread.start();
    }

    private static List<LatLonPoint> join(LatLonPoint from, LatLonPoint to, List<LatLonPoint> passedBy) {
        if (from == null || to == null) {
            return null;
        }
        List<LatLonPoint> points = new ArrayList<>();
        points.add(from);
        for (LatLonPoint p : passedBy == null ? Collections.<LatLonPoint>emptyList() : passedBy) {
            if (p != null) {
                points.add(p);
            }
        }
        points.add(to);
        return points;
    }

    private static float distance(LatLonPoint a, LatLonPoint b) {
        return AMapUtils.calculateLineDistance(new LatLng(a.getLatitude(), a.getLongitude()),
                new LatLng(b.getLatitude(), b.getLongitude()));
    }

    /**
     * Told of the results of the asynchronous searches.
     */
    public interface OnRouteSearchListener {
        /** The drive route, or null when the search failed. */
        void onDriveRouteSearched(DriveRouteResult result);

        /** The walk route, or null when the search failed. */
        void onWalkRouteSearched(WalkRouteResult result);
    }
}
