/*
 * Stand-in for the maker's search SDK class WalkRouteResult: the walk paths a route search
 * found, with a Parcel form (the whole tree of paths, steps and points).
 */
package com.amap.api.services.route;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The result of a walk route search.
 */
public class WalkRouteResult implements Parcelable {

    /**
     * Only the paths are kept. The SDK result also carries the start and target positions and the
     * query, and this stub drops them.
     */
    private final List<WalkPath> paths;

    public WalkRouteResult(List<WalkPath> paths) {
        this.paths = paths;
    }

    public List<WalkPath> getPaths() {
        return paths;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(paths.size());
        for (WalkPath path : paths) {
            dest.writeInt(path.getSteps().size());
            for (WalkStep step : path.getSteps()) {
                dest.writeFloat(step.getDistance());
                dest.writeFloat(step.getDuration());
                DriveRouteResult.writePoints(dest, step.getPolyline());
            }
        }
    }

    public static final Parcelable.Creator<WalkRouteResult> CREATOR =
            new Parcelable.Creator<WalkRouteResult>() {
                @Override
                public WalkRouteResult createFromParcel(Parcel source) {
                    int pathCount = source.readInt();
                    List<WalkPath> paths = new ArrayList<>(pathCount);
                    for (int p = 0; p < pathCount; p++) {
                        int stepCount = source.readInt();
                        List<WalkStep> steps = new ArrayList<>(stepCount);
                        for (int s = 0; s < stepCount; s++) {
                            float distance = source.readFloat();
                            float duration = source.readFloat();
                            steps.add(new WalkStep(distance, duration, DriveRouteResult.readPoints(source)));
                        }
                        paths.add(new WalkPath(steps));
                    }
                    return new WalkRouteResult(paths);
                }

                @Override
                public WalkRouteResult[] newArray(int size) {
                    return new WalkRouteResult[size];
                }
            };
}
