// Stand-in for the maker's navigation SDK class AMapNaviStep: one step (leg) of a path.
package com.amap.api.navi.model;

import java.util.List;

/**
 * A step with its links, its length, time and the index of its last point in the path's
 * coordinate list.
 */
public class AMapNaviStep {

    private final List<AMapNaviLink> links;
    private final int length;
    private final int time;
    private final int endIndex;

    public AMapNaviStep(List<AMapNaviLink> links, int length, int time, int endIndex) {
        this.links = links;
        this.length = length;
        this.time = time;
        this.endIndex = endIndex;
    }

    public List<AMapNaviLink> getLinks() {
        return links;
    }

    /** Length in metres. */
    public int getLength() {
        return length;
    }

    /** Time in seconds. */
    public int getTime() {
        return time;
    }

    public int getEndIndex() {
        return endIndex;
    }
}
