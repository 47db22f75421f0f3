// Stand-in for the maker's navigation SDK class NaviPath: the wrapper of a backup route.
package com.amap.api.navi.model;

/**
 * A backup path and the strategy it was calculated with.
 */
public class NaviPath {

    public AMapNaviPath amapNaviPath;
    private final int strategy;

    public NaviPath(AMapNaviPath amapNaviPath, int strategy) {
        this.amapNaviPath = amapNaviPath;
        this.strategy = strategy;
    }

    public long getPathId() {
        return amapNaviPath.getPathid();
    }

    public int getStrategy() {
        return strategy;
    }

    public int getAllLength() {
        return amapNaviPath.getAllLength();
    }

    public int getAllTime() {
        return amapNaviPath.getAllTime();
    }
}
