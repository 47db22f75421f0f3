/*
 * Holds the waypoints of a route together with its origin and destination Poi, any of which may be
 * null. hasAnyPoint reports whether at least one of the three carries data. The group is parcelled
 * as the typed list first, then origin, then destination.
 */
package com.amap.sctx.core.waypoint;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Poi;

import java.util.List;

public class WayPointGroup implements Parcelable {

    private List<ExtendedWayPoint> waypoints;

    private Poi origin;

    private Poi destination;

    public WayPointGroup() { //参数未填充
    }

    public final List<ExtendedWayPoint> getWaypoints() {
        return waypoints;
    }

    public final Poi getOrigin() {
        return origin;
    }

    public final Poi getDestination() {
        return destination;
    }

    /**
     * An empty list counts as no waypoints, so a group holding only an empty list, with no origin
     * or destination, returns false.
     */
    public final boolean hasAnyPoint() {
        if (waypoints != null && waypoints.size() > 0) return true;
        if (origin != null) return true;
        if (destination != null) return true;
        return false;
    }


    public final void setWaypoints(List<ExtendedWayPoint> waypoints) {
        this.waypoints = waypoints;
    }

    public final void setDestination(Poi endPoi) {
        this.destination = endPoi;
    }

    public final void setOrigin(Poi startPoi) {
        this.origin = startPoi;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        // A null list is written as length -1, which createTypedArrayList reads back as null, so
        // null and empty lists stay distinct.
        parcel.writeTypedList(waypoints);
        parcel.writeParcelable(origin, flags);
        parcel.writeParcelable(destination, flags);
    }

    /**
     * Must read in the same order writeToParcel writes: list, origin, destination.
     */
    public WayPointGroup(Parcel parcel) {
        waypoints = parcel.createTypedArrayList(ExtendedWayPoint.CREATOR);
        origin = parcel.readParcelable(LatLng.class.getClassLoader());
        destination = parcel.readParcelable(LatLng.class.getClassLoader());
    }

    public static final Creator<WayPointGroup> CREATOR = new Creator<WayPointGroup>() {
        public WayPointGroup createFromParcel(Parcel parcel) {
            return new WayPointGroup(parcel);
        }

        public WayPointGroup[] newArray(int size) {
            return new WayPointGroup[size];
        }
    };

}
