// Stand-in for the maker's navigation SDK class AMapNaviPath: a calculated drive route.
package com.amap.api.navi.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A route made of steps; its total length and time are the sums over the steps.
 */
public class AMapNaviPath {

    private final long pathid;
    private final String labelId;
    private final String labels;
    private final List<NaviLatLng> coordList;
    private final List<AMapNaviStep> steps;
    private final List<NaviLatLng> wayPoint;
    private final int[] wayPointIndex;
    private final List<NaviLatLng> lightList = new ArrayList<>();
    private final int allLength;
    private final int allTime;

    public AMapNaviPath(long pathid, String labelId, String labels, List<NaviLatLng> coordList,
                        List<AMapNaviStep> steps, List<NaviLatLng> wayPoint, int[] wayPointIndex) {
        this.pathid = pathid;
        this.labelId = labelId;
        this.labels = labels;
        this.coordList = coordList;
        this.steps = steps;
        this.wayPoint = wayPoint;
        this.wayPointIndex = wayPointIndex;
        int length = 0;
        int time = 0;
        for (AMapNaviStep step : steps) {
            length += step.getLength();
            time += step.getTime();
        }
        this.allLength = length;
        this.allTime = time;
    }

    public long getPathid() {
        return pathid;
    }

    public String getLabelId() {
        return labelId;
    }

    public String getLabels() {
        return labels;
    }

    /** Total length in metres. */
    public int getAllLength() {
        return allLength;
    }

    /** Total time in seconds. */
    public int getAllTime() {
        return allTime;
    }

    /** Toll in yuan; the stand-in's routes are free. */
    public int getTollCost() {
        return 0;
    }

    /** Traffic lights on the route; the stand-in knows none. */
    public List<NaviLatLng> getLightList() {
        return lightList;
    }

    public int getStepsCount() {
        return steps.size();
    }

    public List<AMapNaviStep> getSteps() {
        return steps;
    }

    public List<NaviLatLng> getCoordList() {
        return coordList;
    }

    /** The way points in order; empty when there are none. */
    public List<NaviLatLng> getWayPoint() {
        return wayPoint;
    }

    /** For each way point, its index in the coordinate list. */
    public int[] getWayPointIndex() {
        return wayPointIndex;
    }
}
