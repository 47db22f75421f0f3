/*
 * Stand-in for the maker's map SDK class TranslateAnimation: moves a marker to a target point.
 */
package com.amap.api.maps.model.animation;

import com.amap.api.maps.model.LatLng;

/**
 * Moves a marker to a target point.
 */
public class TranslateAnimation extends Animation {

    private final LatLng target;

    public TranslateAnimation(LatLng target) {
        this.target = target;
    }

    public LatLng getTarget() {
        return target;
    }
}
