/*
 * Parcelable value object for a route-selection push. Setters fill it, some getters read it back,
 * and the Parcel constructor must read the fields in the same order that writeToParcel writes
 * them, because Parcel data carries no field names. The order is route id, error code, detail,
 * select type, position, time, trace id and order state. orderState starts at -1 only through the
 * no-argument constructor; the Parcel path overwrites it with the value that was written.
 */
package com.amap.sctx.request.push.route;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.maps.model.LatLng;

/**
 * 选路推送消息（dt_selectpath）的内容
 */
public final class RoutePushResult implements Parcelable {

    private String selectRouteId;
    private int errCode;
    private String errDetail;
    /**
     * 数据通道：0 表示司机端收到的选路，带乘客位置
     */
    private int selectType;
    private LatLng passengerLatLng;
    /**
     * 收到消息的本地时间（毫秒）
     */
    private String time;
    /**
     * 回复时带回的消息id
     */
    private String traceId;
    /**
     * 订单状态，-1 表示未知
     */
    private int orderState = -1;

    public RoutePushResult() {
    }

    /**
     * Returns selectRouteId, whose setter is setSelectRouteId.
     */
    public String getRouteId() {
        return selectRouteId;
    }

    public void setSelectRouteId(String selectRouteId) {
        this.selectRouteId = selectRouteId;
    }

    public int getErrCode() {
        return errCode;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public String getErrDetail() {
        return errDetail;
    }

    public void setErrDetail(String errDetail) {
        this.errDetail = errDetail;
    }

    public void setSelectType(int selectType) {
        this.selectType = selectType;
    }

    /**
     * Returns passengerLatLng, which is set through setPassengerLatLng.
     */
    public LatLng getPosition() {
        return passengerLatLng;
    }

    public void setPassengerLatLng(LatLng passengerLatLng) {
        this.passengerLatLng = passengerLatLng;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * traceId has no setter in this class, so it is non-null only after a Parcel that carried a
     * value has been read.
     */
    public String getTraceId() {
        return traceId;
    }

    /**
     * orderState has no setter either. It keeps -1 unless it is restored from a Parcel.
     */
    public int getOrderState() {
        return orderState;
    }

    public RoutePushResult(Parcel in) {
        this.selectRouteId = in.readString();
        this.errCode = in.readInt();
        this.errDetail = in.readString();
        this.selectType = in.readInt();
        // The class loader of LatLng lets readParcelable rebuild the position. A null written by
        // writeParcelable comes back as null.
        this.passengerLatLng = in.readParcelable(LatLng.class.getClassLoader());
        this.time = in.readString();
        this.traceId = in.readString();
        this.orderState = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(selectRouteId);
        dest.writeInt(errCode);
        dest.writeString(errDetail);
        dest.writeInt(selectType);
        dest.writeParcelable(passengerLatLng, flags);
        dest.writeString(time);
        dest.writeString(traceId);
        dest.writeInt(orderState);
    }

    /**
     * The Parcel framework looks up this static CREATOR to rebuild instances. createFromParcel
     * delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<RoutePushResult> CREATOR = new Parcelable.Creator<RoutePushResult>() {
        @Override
        public RoutePushResult createFromParcel(Parcel in) {
            return new RoutePushResult(in);
        }

        @Override
        public RoutePushResult[] newArray(int size) {
            return new RoutePushResult[size];
        }
    };
}
