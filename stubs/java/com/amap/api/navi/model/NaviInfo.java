// Stand-in for the maker's navigation SDK class NaviInfo: guidance sent while navigating.
package com.amap.api.navi.model;

/**
 * What remains of the path and of the current step.
 */
public class NaviInfo {

    private final int naviType;
    private final long pathId;
    private final int pathRetainDistance;
    private final int pathRetainTime;
    private final int routeRemainLightCount;
    private final int curStep;
    private final int curStepRetainDistance;
    private final int curStepRetainTime;

    public NaviInfo(int naviType, long pathId, int pathRetainDistance, int pathRetainTime,
                    int routeRemainLightCount, int curStep, int curStepRetainDistance,
                    int curStepRetainTime) {
        this.naviType = naviType;
        this.pathId = pathId;
        this.pathRetainDistance = pathRetainDistance;
        this.pathRetainTime = pathRetainTime;
        this.routeRemainLightCount = routeRemainLightCount;
        this.curStep = curStep;
        this.curStepRetainDistance = curStepRetainDistance;
        this.curStepRetainTime = curStepRetainTime;
    }

    public int getNaviType() {
        return naviType;
    }

    public long getPathId() {
        return pathId;
    }

    /** Remaining distance of the path in metres. */
    public int getPathRetainDistance() {
        return pathRetainDistance;
    }

    /** Remaining time of the path in seconds. */
    public int getPathRetainTime() {
        return pathRetainTime;
    }

    public int getRouteRemainLightCount() {
        return routeRemainLightCount;
    }

    /** Index of the current step in the path's steps. */
    public int getCurStep() {
        return curStep;
    }

    public int getCurStepRetainDistance() {
        return curStepRetainDistance;
    }

    public int getCurStepRetainTime() {
        return curStepRetainTime;
    }
}
