/*
 * Holds one parsed answer to a track query: the driver's position and heading, route and history
 * points, passengers, waypoints, remaining distance and time, order and traffic state, toll and
 * light counts, and two sets of navigation paths. TrackQueryHandler fills it through
 * SCTXUtil.parseTrackQuery and returns it inside a TrackQueryResponse. As a Parcelable it writes
 * its fields in one fixed order, and the Parcel constructor reads them back in that same order. A
 * field added on one side must go in the same place on the other. linkItems is not part of that
 * order.
 */
package com.amap.sctx.request.track.query;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.maps.model.LatLng;
import com.amap.sctx.UserInfo;
import com.amap.sctx.core.routeinfo.RouteIndexInfo;
import com.amap.sctx.core.routeinfo.RoutePathInfo;
import com.amap.sctx.core.waypoint.WayPointGroup;

import java.util.List;

/**
 * 轨迹查询接口返回结果类
 */

public class RouteTrackResult implements Parcelable {

    /**
     * 坐标点
     */
    public LatLng position;
    /**
     * 行驶方向
     */
    public float direction;
    /**
     * 多个坐标点
     */
    public List<LatLng> points;

    /**
     * 司机背后行驶轨迹
     */
    public List<LatLng> historyPoints;

    public List<UserInfo> userInfos;

    /**
     * Written as a nested Parcelable, so a null waypoint group travels through the parcel and
     * comes back as null.
     */
    public WayPointGroup waypoint;

    /**
     * 距离终点有多远
     */
    public int remainingDistance;
    /**
     * 剩余时间
     */
    public int estimatedTime;
    /**
     * 多个预估到达时间
     */
    public String viaPointsTime;

    /**
     * 订单状态
     */
    public int orderStatus = -1;
    /**
     * 行车轨迹拥堵情况
     */
    public String trafficStatus;
    /**
     * 司机发送当前位置点的时间
     */
    public String tsTime;
    /**
     * 轨迹更新时间
     */
    public String uploadTime;

    public String resultDetail;

    /**
     * 轨迹点类型
     */
    public int resultType;

    public String dataVersion;

    /**
     * 行车轨迹连续链路，不参与序列化
     */
    public List<RouteIndexInfo> linkItems;
    /**
     * 收费站费用
     */
    public int tollCost;

    /**
     * 红绿灯数量
     */
    public int trafficLightCount;

    public String relayOrderInfo;

    public String pathId;

    /**
     * Written and read with RoutePathInfo.CREATOR. A null list is written as null and
     * createTypedArrayList returns null for it.
     */
    public List<RoutePathInfo> naviPaths;

    public LatLng mainOrderEnd;

    /**
     * Written and read last but one, just before naviPathUpdateTime, with the same null handling
     * as naviPaths.
     */
    public List<RoutePathInfo> naviPathsAlt;

    /**
     * 导航路径更新时间，仅在返回了导航路径时读取
     */
    public String naviPathUpdateTime;

    /**
     * Leaves every field at its default, so orderStatus reads -1 until the parser sets it.
     */
    public RouteTrackResult() {

    }

    public float getDirection() {
        return direction;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public String getViaPointsTime() {
        return viaPointsTime;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public String getTrafficStatus() {
        return trafficStatus;
    }

    public LatLng getMainOrderEnd() {
        return mainOrderEnd;
    }

    @Override
    public String toString() {
        // Debug text only. It leaves out waypoint, resultDetail, trafficLightCount,
        // relayOrderInfo, pathId, naviPaths, naviPathsAlt and naviPathUpdateTime, but includes
        // linkItems, which does not survive a parcel round trip.
        return "RouteTrackResult{" +
                "position=" + position +
                ", direction=" + direction +
                ", points=" + points +
                ", historyPoints=" + historyPoints +
                ", userInfos=" + userInfos +
                ", remainingDistance=" + remainingDistance +
                ", estimatedTime=" + estimatedTime +
                ", viaPointsTime='" + viaPointsTime + '\'' +
                ", orderStatus=" + orderStatus +
                ", trafficStatus='" + trafficStatus + '\'' +
                ", tsTime='" + tsTime + '\'' +
                ", uploadTime='" + uploadTime + '\'' +
                ", resultType=" + resultType +
                ", dataversion='" + dataVersion + '\'' +
                ", linkItemList=" + linkItems +
                ", tollCost=" + tollCost +
                ", trafficStatus=" + trafficStatus +
                ", mainOrderEnd=" + mainOrderEnd +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The sequence of these writes is the wire format, and the Parcel constructor must read
        // the same types in the same order. One skipped or swapped field shifts every read after
        // it.
        parcel.writeParcelable(this.position, flags);
        parcel.writeFloat(direction);
        parcel.writeTypedList(points);
        parcel.writeTypedList(historyPoints);
        parcel.writeTypedList(userInfos);
        parcel.writeParcelable(waypoint, flags);
        parcel.writeInt(remainingDistance);
        parcel.writeInt(estimatedTime);
        parcel.writeString(viaPointsTime);
        parcel.writeInt(orderStatus);
        parcel.writeString(trafficStatus);
        parcel.writeString(tsTime);
        parcel.writeString(uploadTime);
        parcel.writeString(resultDetail);
        parcel.writeInt(resultType);

        parcel.writeString(dataVersion);
        parcel.writeTypedList(naviPaths);

        parcel.writeInt(tollCost);
        parcel.writeInt(trafficLightCount);
        parcel.writeString(relayOrderInfo);
        parcel.writeString(pathId);
        parcel.writeParcelable(mainOrderEnd, flags);

        parcel.writeTypedList(naviPathsAlt);
        parcel.writeString(naviPathUpdateTime);
    }

    /**
     * Mirrors writeToParcel step by step. linkItems is never read, so an instance rebuilt here has
     * a null linkItems even if the sender had one.
     */
    public RouteTrackResult(Parcel parcel) {
        position = parcel.readParcelable(LatLng.class.getClassLoader());
        direction = parcel.readFloat();
        // createTypedArrayList returns null when a null list was written, so points, historyPoints
        // and userInfos can still be null after a round trip.
        points = parcel.createTypedArrayList(LatLng.CREATOR);
        historyPoints = parcel.createTypedArrayList(LatLng.CREATOR);
        userInfos = parcel.createTypedArrayList(UserInfo.CREATOR);
        waypoint = parcel.readParcelable(WayPointGroup.class.getClassLoader());
        remainingDistance = parcel.readInt();
        estimatedTime = parcel.readInt();
        viaPointsTime = parcel.readString();
        orderStatus = parcel.readInt();
        trafficStatus = parcel.readString();
        tsTime = parcel.readString();
        uploadTime = parcel.readString();
        resultDetail = parcel.readString();
        resultType = parcel.readInt();
        dataVersion = parcel.readString();
        naviPaths = parcel.createTypedArrayList(RoutePathInfo.CREATOR);

        tollCost = parcel.readInt();
        trafficLightCount = parcel.readInt();
        relayOrderInfo = parcel.readString();
        pathId = parcel.readString();
        mainOrderEnd = parcel.readParcelable(LatLng.class.getClassLoader());
        naviPathsAlt = parcel.createTypedArrayList(RoutePathInfo.CREATOR);
        naviPathUpdateTime = parcel.readString();
    }

    /**
     * Used by readParcelable and createTypedArrayList to rebuild instances. newArray only
     * allocates an array of the given size, filled with nulls.
     */
    public static final Creator<RouteTrackResult> CREATOR = new Creator<RouteTrackResult>() {
        @Override
        public RouteTrackResult createFromParcel(Parcel parcel) {
            return new RouteTrackResult(parcel);
        }

        @Override
        public RouteTrackResult[] newArray(int size) {
            return new RouteTrackResult[size];
        }
    };
}
