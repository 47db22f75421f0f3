/*
 * Stand-in for the maker's map SDK class Animation: the base of overlay animations; it only
 * keeps its duration.
 */
package com.amap.api.maps.model.animation;

/**
 * An overlay animation.
 */
public abstract class Animation {

    private long duration;

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }
}
