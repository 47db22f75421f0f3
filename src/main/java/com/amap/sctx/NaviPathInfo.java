/*
 * Carries one calculated route candidate and lets it cross process boundaries through Android's
 * Parcel. writeToParcel writes the seven fields in a fixed order, and the Parcel constructor,
 * reached through CREATOR, reads them back in that same order. Both must change together whenever
 * a field is added, removed or reordered. Setters and getters store and return values as given,
 * and getPoints returns the held list itself.
 */
package com.amap.sctx;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.maps.model.LatLng;

import java.util.List;

/**
 * A route candidate: its id, length, time, label, toll, traffic lights and points.
 */
public class NaviPathInfo implements Parcelable {
    private String routeId;
    /**
     * Length in metres.
     */
    private int distance;
    /**
     * Time in seconds.
     */
    private int estimatedTime;
    private String label;
    private int tollCost;
    private int trafficLightCount;
    private List<LatLng> points;

    public NaviPathInfo() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected NaviPathInfo(Parcel in) {
        // Values are read by position, not by name. Reading distance before routeId, for example,
        // would shift every later value.
        this.routeId = in.readString();
        this.distance = in.readInt();
        this.estimatedTime = in.readInt();
        this.label = in.readString();
        this.tollCost = in.readInt();
        this.trafficLightCount = in.readInt();
        // Builds a new list of LatLng through its CREATOR. A null list written by writeTypedList
        // comes back as null, not as an empty list.
        this.points = in.createTypedArrayList(LatLng.CREATOR);
    }

    public String getRouteId() {
        return routeId;
    }

    public void setRouteId(String routeId) {
        this.routeId = routeId;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getEstimatedTime() {
        return estimatedTime;
    }

    public void setEstimatedTime(int estimatedTime) {
        this.estimatedTime = estimatedTime;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getTollCost() {
        return tollCost;
    }

    public void setTollCost(int tollCost) {
        this.tollCost = tollCost;
    }

    public int getTrafficLightCount() {
        return trafficLightCount;
    }

    public void setTrafficLightCount(int trafficLightCount) {
        this.trafficLightCount = trafficLightCount;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public void setPoints(List<LatLng> points) {
        this.points = points;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(routeId);
        dest.writeInt(distance);
        dest.writeInt(estimatedTime);
        dest.writeString(label);
        dest.writeInt(tollCost);
        dest.writeInt(trafficLightCount);
        dest.writeTypedList(points);
    }

    public static final Parcelable.Creator<NaviPathInfo> CREATOR = new Parcelable.Creator<NaviPathInfo>() {
        @Override
        public NaviPathInfo createFromParcel(Parcel source) {
            return new NaviPathInfo(source);
        }

        @Override
        public NaviPathInfo[] newArray(int size) {
            // The framework uses this to size arrays of this type when it unparcels them.
            return new NaviPathInfo[size];
        }
    };
}
