/*
 * Value object for one navigation link's span of route points, with its road type and length,
 * carried across Android Parcels. The Parcel constructor and writeToParcel must handle the four
 * fields in the same order.
 */
package com.amap.sctx.core.routeinfo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The route points of one navigation link: from startIndex to endIndex, with the link's road type
 * and length.
 */
public final class RouteIndexInfo implements Parcelable {

    /**
     * The fields are public and mutable, so holders can adjust the span in place without
     * rebuilding the object.
     */
    public int startIndex;
    public int endIndex;
    public int roadType;
    public float length;

    public RouteIndexInfo(int startIndex, int endIndex, int roadType, float length) {
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.roadType = roadType;
        this.length = length;
    }

    /**
     * Reads start, end, road type and length in exactly the order writeToParcel writes them.
     * Reordering either side shifts every later value.
     */
    private RouteIndexInfo(Parcel source) {
        this.startIndex = source.readInt();
        this.endIndex = source.readInt();
        this.roadType = source.readInt();
        this.length = source.readFloat();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is int, int, int, float, and it must stay in step with the private Parcel
        // constructor.
        dest.writeInt(startIndex);
        dest.writeInt(endIndex);
        dest.writeInt(roadType);
        dest.writeFloat(length);
    }

    public static final Parcelable.Creator<RouteIndexInfo> CREATOR = new Parcelable.Creator<RouteIndexInfo>() {

        @Override
        public RouteIndexInfo createFromParcel(Parcel source) {
            return new RouteIndexInfo(source);
        }

        @Override
        public RouteIndexInfo[] newArray(int size) {
            return new RouteIndexInfo[size];
        }
    };
}
