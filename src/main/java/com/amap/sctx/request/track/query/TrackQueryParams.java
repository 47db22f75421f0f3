/*
 * Carries the inputs of one track query: order id, query type, yaw and ts times, timestamp,
 * completion flag, order status, navigation path update time and an optional subId.
 * TrackQueryHandler reads it through the getters to build its request parameters and passes query
 * type and subId on to the parser. writeToParcel and the Parcel constructor share one field order.
 * subId lies outside that order, so a copy rebuilt from a parcel has a null subId until setSubId
 * is called again.
 */
package com.amap.sctx.request.track.query;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 轨迹查询接口请求参数
 */
public final class TrackQueryParams implements Parcelable, Cloneable {

    private String id;

    private int queryType = 0;

    /**
     * 是否需要返回轨迹点
     */
    private String needTraces = "0";

    private String yawTime;

    private String tsTime;

    //轨迹查询请求时间戳
    private long timestamp;

    /**
     * Set only by the constructor. It travels through the parcel as an int.
     */
    private boolean complete;

    //以请求参数的方式上传当前订单状态
    private int orderStatus;

    //导航路径更新时间
    private String naviPathUpdateTime;

    //非空时随查询请求上传，不参与序列化
    private String subId;

    /**
     * needTraces is not a parameter, so it stays "0". subId stays null unless setSubId is called.
     */
    public TrackQueryParams(String id, int queryType, String yawTime, String tsTime, long timestamp, boolean complete,
                            int orderStatus, String naviPathUpdateTime) {
        this.id = id;
        this.queryType = queryType;
        this.yawTime = yawTime;
        this.tsTime = tsTime;
        this.timestamp = timestamp;
        this.complete = complete;
        this.orderStatus = orderStatus;
        this.naviPathUpdateTime = naviPathUpdateTime;
    }

    public String getId() {
        return id;
    }

    public int getQueryType() {
        return queryType;
    }

    public String getNeedTraces() {
        return needTraces;
    }

    public String getYawTime() {
        return yawTime;
    }

    public String getTsTime() {
        return tsTime;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isComplete() {
        return complete;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public String getNaviPathUpdateTime() {
        return naviPathUpdateTime;
    }

    public String getSubId() {
        return subId;
    }

    /**
     * Must be called before the handler builds its parameters, since getRequestParams reads subId
     * each time it runs.
     */
    public void setSubId(String subId) {
        this.subId = subId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(id);
        parcel.writeInt(queryType);
        parcel.writeString(needTraces);
        parcel.writeString(yawTime);
        parcel.writeString(tsTime);
        parcel.writeLong(timestamp);
        // complete is written as 1 or 0, and any value above 0 reads back as true.
        parcel.writeInt(complete ? 1 : 0);
        parcel.writeInt(orderStatus);
        parcel.writeString(naviPathUpdateTime);
    }

    /**
     * Reads in exactly the order writeToParcel wrote, so the two methods must change together.
     */
    public TrackQueryParams(Parcel parcel) {
        id = parcel.readString();
        queryType = parcel.readInt();
        needTraces = parcel.readString();
        yawTime = parcel.readString();
        tsTime = parcel.readString();
        timestamp = parcel.readLong();
        complete = parcel.readInt() > 0;
        orderStatus = parcel.readInt();
        naviPathUpdateTime = parcel.readString();
    }

    public static final Creator<TrackQueryParams> CREATOR = new Creator<TrackQueryParams>() {
        @Override
        public TrackQueryParams createFromParcel(Parcel parcel) {
            return new TrackQueryParams(parcel);
        }

        @Override
        public TrackQueryParams[] newArray(int size) {
            return new TrackQueryParams[size];
        }
    };
}
