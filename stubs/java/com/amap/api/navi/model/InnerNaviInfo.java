// Stand-in for the maker's navigation SDK class InnerNaviInfo: guidance for a backup path.
package com.amap.api.navi.model;

/**
 * Guidance of a backup path, in the same terms as the main path's.
 */
public class InnerNaviInfo extends NaviInfo {

    public InnerNaviInfo(int naviType, long pathId, int pathRetainDistance, int pathRetainTime,
                         int routeRemainLightCount, int curStep, int curStepRetainDistance,
                         int curStepRetainTime) {
        super(naviType, pathId, pathRetainDistance, pathRetainTime, routeRemainLightCount, curStep,
                curStepRetainDistance, curStepRetainTime);
    }
}
