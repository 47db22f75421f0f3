/*
 * Extends UserInfo with a route's start and end waypoints and a status number that starts at 0 and
 * is set to 1 by markCompleted. Start and end are stored and returned as given, with no checks.
 * The object is parcelled as the UserInfo fields first, then status, start and end.
 */
package com.amap.sctx.core.waypoint;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.sctx.UserInfo;

public final class RouteWayPoints extends UserInfo {
    private int status;

    private ExtendedWayPoint startPoint;

    private ExtendedWayPoint endPoint;

    public RouteWayPoints() {
    }

    public final ExtendedWayPoint getStart() {
        return this.startPoint;
    }

    public final ExtendedWayPoint getEnd() {
        return this.endPoint;
    }

    public final int getState() {
        return this.status;
    }

    /**
     * The only change to status shown here; nothing resets it back to 0.
     */
    public final void markCompleted() {
        this.status = 1;
    }

    /**
     * Reads in the same order writeToParcel writes. Start or end may be null, because
     * writeParcelable and readParcelable carry a null marker.
     */
    public RouteWayPoints(final Parcel in) {
        super(in);
        this.status = in.readInt();
        this.startPoint = in.readParcelable(ExtendedWayPoint.class.getClassLoader());
        this.endPoint = in.readParcelable(ExtendedWayPoint.class.getClassLoader());
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.status);
        dest.writeParcelable(this.startPoint, flags);
        dest.writeParcelable(this.endPoint, flags);
    }

    public static final Parcelable.Creator<RouteWayPoints> CREATOR = new Parcelable.Creator<RouteWayPoints>() {
        @Override
        public final RouteWayPoints createFromParcel(final Parcel source) {
            return new RouteWayPoints(source);
        }

        @Override
        public final RouteWayPoints[] newArray(final int size) {
            return new RouteWayPoints[size];
        }
    };

    public final void setStart(final ExtendedWayPoint point) {
        this.startPoint = point;
    }

    public final void setEnd(final ExtendedWayPoint point) {
        this.endPoint = point;
    }
}
