/*
 * Wraps one OrderInfoParams so it can pass through a Parcel as a single nested Parcelable;
 * OrderUploadRequest reads both its cipher and its body from it.
 */
package com.amap.sctx.request.orderinfo;

import android.os.Parcel;
import android.os.Parcelable;

public final class OrderInfoParcel implements Parcelable, Cloneable {
    public final static Parcelable.Creator<OrderInfoParcel> CREATOR = new Parcelable.Creator<OrderInfoParcel>() {
        public OrderInfoParcel createFromParcel(Parcel source) {
            return new OrderInfoParcel(source);
        }

        public OrderInfoParcel[] newArray(int size) {
            return new OrderInfoParcel[size];
        }
    };
    private OrderInfoParams data;

    public OrderInfoParcel(OrderInfoParams orderInfoParams) {
        this.data = orderInfoParams;
    }

    public OrderInfoParams getData() {
        return data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole payload is written as one nested parcelable, and the Parcel constructor must
        // read it back with the OrderInfoParams class loader.
        dest.writeParcelable(this.data, flags);
    }

    public OrderInfoParcel(Parcel in) {
        this.data = in.readParcelable(OrderInfoParams.class.getClassLoader());
    }
}
