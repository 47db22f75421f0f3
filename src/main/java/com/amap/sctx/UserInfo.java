package com.amap.sctx;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.maps.model.LatLng;

/**
 * A passenger's sub-order of a car-pool order: its id and status, its pickup and drop-off points
 * and their indices among the way points of the shared route.
 */
public class UserInfo implements Parcelable {
    private String userId;
    private int orderStatus;
    private int startWayPointIndex;
    private int endWayPointIndex;
    /**
     * startPoint and endPoint have no setters. They come only from the three-argument constructor
     * or from a Parcel.
     */
    private LatLng startPoint;
    private LatLng endPoint;

    /**
     * Ints start at 0 and the ids and points at null until set.
     */
    public UserInfo() {
    }

    /**
     * @param userId     id of the sub-order
     * @param startPoint pickup point of the passenger
     * @param endPoint   drop-off point of the passenger
     */
    public UserInfo(String userId, LatLng startPoint, LatLng endPoint) {
        // orderStatus and both way point indices are left at 0 until their setters run.
        this.userId = userId;
        this.startPoint = startPoint;
        this.endPoint = endPoint;
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected UserInfo(Parcel in) {
        this.userId = in.readString();
        this.orderStatus = in.readInt();
        this.startWayPointIndex = in.readInt();
        this.endWayPointIndex = in.readInt();
        // writeParcelable with null writes a null marker that readParcelable turns back into null,
        // so a missing point stays null across the Parcel.
        this.startPoint = in.readParcelable(LatLng.class.getClassLoader());
        this.endPoint = in.readParcelable(LatLng.class.getClassLoader());
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public int getStartWayPointIndex() {
        return startWayPointIndex;
    }

    public void setStartWayPointIndex(int startWayPointIndex) {
        this.startWayPointIndex = startWayPointIndex;
    }

    public int getEndWayPointIndex() {
        return endWayPointIndex;
    }

    public void setEndWayPointIndex(int endWayPointIndex) {
        this.endWayPointIndex = endWayPointIndex;
    }

    public LatLng getStartPoint() {
        return startPoint;
    }

    public LatLng getEndPoint() {
        return endPoint;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this order in step with UserInfo(Parcel): the four values first, then the two
        // points. A Parcel has no field names, so a mismatch only misreads later values.
        dest.writeString(userId);
        dest.writeInt(orderStatus);
        dest.writeInt(startWayPointIndex);
        dest.writeInt(endWayPointIndex);
        dest.writeParcelable(startPoint, flags);
        dest.writeParcelable(endPoint, flags);
    }

    public static final Parcelable.Creator<UserInfo> CREATOR = new Parcelable.Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel source) {
            return new UserInfo(source);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };
}
