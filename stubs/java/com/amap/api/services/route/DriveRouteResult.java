/*
 * Stand-in for the maker's search SDK class DriveRouteResult: the drive paths a route search
 * found, with a Parcel form (the whole tree of paths, steps, traffic pieces and points).
 */
package com.amap.api.services.route;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * The result of a drive route search.
 */
public class DriveRouteResult implements Parcelable {

    /**
     * Only the paths are kept. The SDK result also carries the start and target positions, the
     * query and the taxi cost, and this stub neither keeps nor parcels any of them.
     */
    private final List<DrivePath> paths;

    public DriveRouteResult(List<DrivePath> paths) {
        this.paths = paths;
    }

    public List<DrivePath> getPaths() {
        return paths;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(paths.size());
        for (DrivePath path : paths) {
            dest.writeInt(path.getSteps().size());
            for (DriveStep step : path.getSteps()) {
                dest.writeFloat(step.getDistance());
                dest.writeFloat(step.getDuration());
                writePoints(dest, step.getPolyline());
                dest.writeInt(step.getTMCs().size());
                for (TMC tmc : step.getTMCs()) {
                    dest.writeString(tmc.getStatus());
                    writePoints(dest, tmc.getPolyline());
                }
            }
        }
    }

    public static final Parcelable.Creator<DriveRouteResult> CREATOR =
            new Parcelable.Creator<DriveRouteResult>() {
                @Override
                public DriveRouteResult createFromParcel(Parcel source) {
                    int pathCount = source.readInt();
                    List<DrivePath> paths = new ArrayList<>(pathCount);
                    for (int p = 0; p < pathCount; p++) {
                        int stepCount = source.readInt();
                        List<DriveStep> steps = new ArrayList<>(stepCount);
                        for (int s = 0; s < stepCount; s++) {
                            float distance = source.readFloat();
                            float duration = source.readFloat();
                            List<LatLonPoint> polyline = readPoints(source);
                            int tmcCount = source.readInt();
                            List<TMC> tmcs = new ArrayList<>(tmcCount);
                            for (int t = 0; t < tmcCount; t++) {
                                String status = source.readString();
                                tmcs.add(new TMC(status, readPoints(source)));
                            }
                            steps.add(new DriveStep(distance, duration, polyline, tmcs));
                        }
                        paths.add(new DrivePath(steps));
                    }
                    return new DriveRouteResult(paths);
                }

                @Override
                public DriveRouteResult[] newArray(int size) {
                    return new DriveRouteResult[size];
                }
            };

    /** Writes a point list (count, then latitude and longitude of each point). */
    static void writePoints(Parcel dest, List<LatLonPoint> points) {
        dest.writeInt(points.size());
        for (LatLonPoint point : points) {
            dest.writeDouble(point.getLatitude());
            dest.writeDouble(point.getLongitude());
        }
    }

    /** Reads a point list written by writePoints. */
    static List<LatLonPoint> readPoints(Parcel source) {
        int count = source.readInt();
        List<LatLonPoint> points = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            double latitude = source.readDouble();
            double longitude = source.readDouble();
            points.add(new LatLonPoint(latitude, longitude));
        }
        return points;
    }
}
