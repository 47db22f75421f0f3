/*
 * Holds one driver location report: position, heading, speed, route points, navigation paths,
 * travelled and remaining figures, order and traffic state, relay order and passenger text.
 * TrackUploadHandler reads these public fields to build the JSON body it encrypts and posts.
 * writeToParcel and the Parcel constructor share a fixed field order. trafficStatus, orderStatus
 * and cipher are outside it, so a copy from a parcel has a null trafficStatus, orderStatus 0 and
 * cipher back at its default.
 */
package com.amap.sctx.request.track.upload;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.maps.model.LatLng;
import com.amap.sctx.SCTXRelayOrderInfo;
import com.amap.sctx.core.routeinfo.RoutePathInfo;

import java.util.List;

/**
 * 轨迹上传接口请求数据体
 */
public class TrackUploadData implements Parcelable {

    /**
     * 司机ID
     */
    public String id;
    /**
     * 路线坐标点
     */
    public List<LatLng> points;

    /**
     * Whenever this is non-null, even if empty, the handler adds a navipaths entry built by
     * SCTXUtil.encodeNaviPaths.
     */
    public List<RoutePathInfo> navipaths;

    /**
     * Always placed in the body as a quoted string, so a null value appears there as the text
     * null.
     */
    public String navipathsInst;
    /**
     * 司机当前位置点
     */
    public LatLng position;
    /**
     * 司机方向
     */
    public double direction;
    /**
     * 司机行驶速度
     */
    public float speed = -1;

    public int matchRoute = 0;  //匹配路线标识

    /**
     * Sent unchanged as a bare number, so the default -1 goes out when no index is set.
     */
    public int pointIndex = -1;//上报索引位置

    /**
     * 司机已通行距离
     */
    public int mileage;

    /**
     * Like mileage and duration, left out of the body when negative. A value of 0 is still sent.
     */
    public int distance;

    public int duration;

    public String userInfos;

    public String trafficStatus;

    /**
     * 订单状态
     */
    public int orderStatus;

    public String pathId;

    /**
     * 收费站费用
     */
    public int tollCost;

    public int trafficLightCount;

    /**
     * Sent as the cipher URL parameter rather than inside the body. It keeps "1" unless a caller
     * changes it.
     */
    public String cipher = "1";

    public String dataVersion;

    public String timestamp;

    public SCTXRelayOrderInfo relayOrder;

    /**
     * Sent as isFirst inside relayData, and only when relayOrder is non-null.
     */
    public int relayFirst = 0;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // This write order is the parcel layout, and the Parcel constructor reads the same types
        // in the same sequence.
        parcel.writeString(id);
        parcel.writeTypedList(points);
        parcel.writeParcelable(position, flags);
        parcel.writeDouble(direction);
        parcel.writeInt(mileage);
        parcel.writeInt(distance);
        parcel.writeInt(duration);
        parcel.writeString(dataVersion);
        parcel.writeString(timestamp);
        parcel.writeString(userInfos);
        parcel.writeTypedList(navipaths);
        parcel.writeInt(tollCost);
        parcel.writeInt(trafficLightCount);
        parcel.writeString(pathId);
        parcel.writeParcelable(relayOrder, flags);
        parcel.writeInt(relayFirst);
        parcel.writeFloat(speed);
        parcel.writeInt(matchRoute);
        parcel.writeInt(pointIndex);

        parcel.writeString(navipathsInst);
    }

    public TrackUploadData(Parcel parcel) {
        id = parcel.readString();
        points = parcel.createTypedArrayList(LatLng.CREATOR);
        position = parcel.readParcelable(LatLng.class.getClassLoader());
        direction = parcel.readDouble();
        mileage = parcel.readInt();
        distance = parcel.readInt();
        duration = parcel.readInt();
        dataVersion = parcel.readString();
        timestamp = parcel.readString();
        userInfos = parcel.readString();
        navipaths = parcel.createTypedArrayList(RoutePathInfo.CREATOR);
        tollCost = parcel.readInt();
        trafficLightCount = parcel.readInt();
        pathId = parcel.readString();
        relayOrder = parcel.readParcelable(SCTXRelayOrderInfo.class.getClassLoader());
        relayFirst = parcel.readInt();
        speed = parcel.readFloat();
        matchRoute = parcel.readInt();
        pointIndex = parcel.readInt();
        navipathsInst = parcel.readString();
    }

    /**
     * Leaves speed -1, pointIndex -1, matchRoute 0, relayFirst 0 and cipher "1" until the caller
     * fills the fields.
     */
    public TrackUploadData() {

    }

    public static final Creator<TrackUploadData> CREATOR = new Creator<TrackUploadData>() {
        @Override
        public TrackUploadData createFromParcel(Parcel parcel) {
            return new TrackUploadData(parcel);
        }

        @Override
        public TrackUploadData[] newArray(int size) {
            return new TrackUploadData[size];
        }
    };
}
