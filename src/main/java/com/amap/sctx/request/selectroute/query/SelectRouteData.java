/*
 * Parcelable record of the route bound to an order. SelectRouteQueryRequest fills it from the data
 * object of its reply, and SelectRouteQueryResult carries it. The fields are public, and they are
 * written and read back in one fixed order: route id, mode, route type, source order id, route
 * JSON, destination.
 */
package com.amap.sctx.request.selectroute.query;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.maps.model.LatLng;

/**
 * 订单绑定的路线
 */
public final class SelectRouteData implements Parcelable {

    public String routeId;
    /**
     * 1: 共享；1、2 时路线id写入上车点信息
     */
    public int mode;
    /**
     * 2: 由共享服务绑定
     */
    public int routeType;
    public String sourceOrderId;
    /**
     * 导航引导数据（JSON）
     */
    public String routeJson;
    /**
     * May be null. writeParcelable and readParcelable carry a null destination through the round
     * trip.
     */
    public LatLng destination;

    public SelectRouteData() {
    }

    /**
     * This must read in the same order that writeToParcel writes, so adding a field means changing
     * both methods.
     */
    public SelectRouteData(Parcel in) {
        routeId = in.readString();
        mode = in.readInt();
        routeType = in.readInt();
        sourceOrderId = in.readString();
        routeJson = in.readString();
        destination = in.readParcelable(LatLng.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(routeId);
        dest.writeInt(mode);
        dest.writeInt(routeType);
        dest.writeString(sourceOrderId);
        dest.writeString(routeJson);
        dest.writeParcelable(destination, flags);
    }

    public static final Parcelable.Creator<SelectRouteData> CREATOR = new Parcelable.Creator<SelectRouteData>() {
        @Override
        public SelectRouteData createFromParcel(Parcel in) {
            return new SelectRouteData(in);
        }

        @Override
        public SelectRouteData[] newArray(int size) {
            return new SelectRouteData[size];
        }
    };
}
