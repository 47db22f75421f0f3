// Stand-in for the maker's navigation SDK class AMapNaviLocation: a position sent while
// navigating.
package com.amap.api.navi.model;

/**
 * A position on the current path: the step, the link in the step and the index, in the link's
 * coordinates, of the last passed point.
 */
public class AMapNaviLocation {

    private final NaviLatLng coord;
    private final int curStepIndex;
    private final int curLinkIndex;
    private final int curPointIndex;
    private final float speed;
    private final float bearing;
    private final boolean matchNaviPath;

    public AMapNaviLocation(NaviLatLng coord, int curStepIndex, int curLinkIndex, int curPointIndex,
                            float speed, float bearing, boolean matchNaviPath) {
        this.coord = coord;
        this.curStepIndex = curStepIndex;
        this.curLinkIndex = curLinkIndex;
        this.curPointIndex = curPointIndex;
        this.speed = speed;
        this.bearing = bearing;
        this.matchNaviPath = matchNaviPath;
    }

    public NaviLatLng getCoord() {
        return coord;
    }

    public int getCurStepIndex() {
        return curStepIndex;
    }

    public int getCurLinkIndex() {
        return curLinkIndex;
    }

    public int getCurPointIndex() {
        return curPointIndex;
    }

    /** Speed in metres per second. */
    public float getSpeed() {
        return speed;
    }

    /** Bearing in degrees clockwise from north. */
    public float getBearing() {
        return bearing;
    }

    public boolean isMatchNaviPath() {
        return matchNaviPath;
    }
}
