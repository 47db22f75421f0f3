/*
 * Value object for one traffic-status run of route points, comparable by value and passable
 * through Parcels. Two segments are equal when start, end and status all match, and hashCode mixes
 * the same three fields. This lets segment lists be compared or deduplicated.
 */
package com.amap.sctx.core.routeinfo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A traffic segment of a route: the route points from start (inclusive) to end (exclusive) share
 * one traffic status.
 */
public final class RouteSegment implements Parcelable {

    public int start;
    public int end;
    public int status;

    public RouteSegment(int start, int end, int status) {
        this.start = start;
        this.end = end;
        this.status = status;
    }

    private RouteSegment(Parcel source) {
        this.start = source.readInt();
        this.end = source.readInt();
        this.status = source.readInt();
    }

    /**
     * Compares by field values, not identity. Any RouteSegment subclass instance with the same
     * three ints also counts as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof RouteSegment)) {
            return false;
        }
        RouteSegment other = (RouteSegment) o;
        return start == other.start && end == other.end && status == other.status;
    }

    @Override
    public int hashCode() {
        // Uses the usual 31-multiplier mix over the same fields equals compares, so equal segments
        // share a hash. For example, start 2, end 5, status 1 gives (2*31+5)*31+1 = 2078.
        return (start * 31 + end) * 31 + status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order (start, end, status) must match the reads in the private Parcel
        // constructor.
        dest.writeInt(start);
        dest.writeInt(end);
        dest.writeInt(status);
    }

    public static final Parcelable.Creator<RouteSegment> CREATOR = new Parcelable.Creator<RouteSegment>() {

        @Override
        public RouteSegment createFromParcel(Parcel source) {
            return new RouteSegment(source);
        }

        @Override
        public RouteSegment[] newArray(int size) {
            return new RouteSegment[size];
        }
    };
}
