/*
 * Stand-in for the maker's search SDK class DrivePath: one drive route as a list of steps.
 */
package com.amap.api.services.route;

import java.util.List;

/**
 * One drive route.
 */
public class DrivePath {

    private final List<DriveStep> steps;

    public DrivePath(List<DriveStep> steps) {
        this.steps = steps;
    }

    public List<DriveStep> getSteps() {
        return steps;
    }
}
