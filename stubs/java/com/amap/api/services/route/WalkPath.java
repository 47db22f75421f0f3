/*
 * Stand-in for the maker's search SDK class WalkPath: one walk route as a list of steps.
 */
package com.amap.api.services.route;

import java.util.List;

/**
 * One walk route.
 */
public class WalkPath {

    private final List<WalkStep> steps;

    public WalkPath(List<WalkStep> steps) {
        this.steps = steps;
    }

    public List<WalkStep> getSteps() {
        return steps;
    }
}
