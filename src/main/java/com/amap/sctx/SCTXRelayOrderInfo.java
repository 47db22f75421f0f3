package com.amap.sctx;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.maps.model.LatLng;

/**
 * The relay order: the next order the driver takes while the current one is still running.
 */
public class SCTXRelayOrderInfo implements Parcelable {
    /**
     * Both fields are final, so a relay order is fixed once built or read from a Parcel.
     */
    private final String orderId;
    private final LatLng startPosition;

    /**
     * @param orderId       id of the relay order
     * @param startPosition pickup point of the relay order
     */
    public SCTXRelayOrderInfo(String orderId, LatLng startPosition) {
        this.orderId = orderId;
        this.startPosition = startPosition;
    }

    protected SCTXRelayOrderInfo(Parcel in) {
        this.orderId = in.readString();
        // Passing LatLng's class loader lets readParcelable find LatLng.CREATOR; the default
        // loader may not resolve library classes.
        this.startPosition = in.readParcelable(LatLng.class.getClassLoader());
    }

    public String getOrderId() {
        return orderId;
    }

    public LatLng getStartPosition() {
        return startPosition;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(orderId);
        // Keep this order in step with SCTXRelayOrderInfo(Parcel): orderId first, then
        // startPosition.
        dest.writeParcelable(startPosition, flags);
    }

    public static final Parcelable.Creator<SCTXRelayOrderInfo> CREATOR = new Parcelable.Creator<SCTXRelayOrderInfo>() {
        @Override
        public SCTXRelayOrderInfo createFromParcel(Parcel source) {
            return new SCTXRelayOrderInfo(source);
        }

        @Override
        public SCTXRelayOrderInfo[] newArray(int size) {
            return new SCTXRelayOrderInfo[size];
        }
    };
}
