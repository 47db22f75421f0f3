package com.amap.sctx.core.routeinfo;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.maps.model.LatLng;
import com.amap.sctx.SCTXRelayOrderInfo;

import java.util.List;

/**
 * Order status information.
 */
public final class OrderTrackInfo implements Parcelable {

    /**
     * Format version.
     */
    private int formatVersion;
    /**
     * The points after map matched.
     */
    private List<LatLng> path;
    /**
     * The raw location points.
     */
    private List<LatLng> trackPoints;
    /**
     * Route segments information.
     */
    private List<RouteSegment> segments;

    /**
     * Route index points.
     */
    private List<RouteIndexInfo> routePoints = null;

    /**
     * Current driver position.
     */
    private LatLng position;
    /**
     * The position time.
     */
    private long locationTime;
    /**
     * The current speed.
     */
    private float speed;
    /**
     * The car's bearing in degrees.
     */
    private float bearing;

    /**
     * The order status.
     */
    private int status;
    /**
     * The timestamp when the status first became 3.
     */
    private long startTime;
    /**
     * Remaining distance to the destination, in metres.
     */
    private int remainDistance;
    /**
     * Remaining time to the destination, in seconds.
     */
    private int remainTime;
    /**
     * Order type: 0 normal order, 1 car-pool order.
     */
    private int orderType;

    /**
     * The timestamp when trip has been ended.
     */
    private long endTime;

    /**
     * Order id。
     */
    private String orderId;

    /**
     * Trace id。
     */
    private String traceId;

    /**
     * Route paths.
     */
    private List<RoutePathInfo> routePaths;
    /**
     * The current location matched point index.
     */
    private int currentIndex;

    /**
     * Index of the passenger to be dropped off.
     */
    private int dropoffIndex;
    /**
     * Confirmed flag.
     */
    private boolean confirmed = false;
    /**
     * Current accuracy of location.
     */
    private float accuracy = -1;
    /**
     * The priority.
     */
    private int priority = -1;
    /**
     * Remark.
     */
    private String remark;
    /**
     * Alternative routes.
     */
    private List<RoutePathInfo> alternativePaths;

    private SCTXRelayOrderInfo relayOrderInfo;

    /**
     * This is the monitor only for routePaths; every other field is read and written without
     * synchronization.
     */
    private byte[] lock = new byte[1];
    public OrderTrackInfo() {

    }

    /**
     * Get map matched location points.
     *
     * @return map matched points
     */
    public List<LatLng> getPath() {
        return path;
    }

    /**
     * Get orignal location points.
     *
     * @return original points
     */
    public List<LatLng> getTrackPoints() {
        return trackPoints;
    }

    /**
     * Get route segments
     *
     * @return route segments
     */
    public List<RouteSegment> getSegments() {
        return segments;
    }

    /**
     * Get current driver location
     *
     * @return driver position
     */
    public LatLng getPosition() {
        return position;
    }

    /**
     * Get the position time.
     *
     * @return location time
     */
    public long getLocationTime() {
        return locationTime;
    }

    /**
     * Get the car speed.
     *
     * @return speed
     */
    public float getSpeed() {
        return speed;
    }

    /**
     * Clear the path points and trackpoints
     */
    public void clearPoints() {
        if (path != null) {
            path.clear();
        }
        if (trackPoints != null) {
            trackPoints.clear();
        }
    }

    /**
     * Current order status.
     *
     * @return order status
     */
    public int getStatus() {
        return status;
    }

    /**
     * Get order trip start timestamp.
     *
     * @return timestamp
     */
    public long getStartTime() {
        return startTime;
    }

    /**
     * The remaining distance in metres
     *
     * @return distance
     */
    public int getRemainDistance() {
        return remainDistance;
    }

    /**
     * The remaining time in seconds.
     *
     * @return time.
     */
    public int getRemainTime() {
        return remainTime;
    }

    /**
     * The order type: 0 normal order, 1 car-pool order
     *
     * @return order type
     */
    public int getOrderType() {
        return orderType;
    }

    /**
     * Get the end time of the trip.
     *
     * @return timestamp of the end time.
     */
    public long getEndTime() {
        return endTime;
    }

    public void setPath(List<LatLng> path) {
        this.path = path;
    }

    public void setTrackPoints(List<LatLng> trackPoints) {
        this.trackPoints = trackPoints;
    }

    public void setSegments(List<RouteSegment> segments) {
        this.segments = segments;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    /**
     * Get the route paths.
     *
     * @return routes list.
     */
    public List<RoutePathInfo> getRoutePaths() {
        // The lock only makes the reference swap visible; the list itself is shared without
        // copying.
        synchronized (lock) {
            return routePaths;
        }
    }

    /**
     * Get the backup routes.
     *
     * @return routes list.
     */
    public List<RoutePathInfo> getBackupRoutes() {
        return alternativePaths;
    }

    public void setBackupRoutes(List<RoutePathInfo> routePaths) {
        this.alternativePaths = routePaths;
    }

    /**
     * Get the drop off index.
     *
     * @return index
     */
    public int getDropoffIndex() {
        return dropoffIndex;
    }

    /**
     * Get current index.
     *
     * @return index
     */
    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        // Each position update also stamps the location time with the current wall-clock time in
        // milliseconds.
        this.locationTime = System.currentTimeMillis();
    }

    public void setRemainDistance(int remainDistance) {
        this.remainDistance = remainDistance;
    }

    public void setRemainTime(int remainTime) {
        this.remainTime = remainTime;
    }

    public void setRoutePaths(List<RoutePathInfo> routePaths) {
        synchronized (lock) {
            this.routePaths = routePaths;
        }
    }

    public void setDropoffIndex(int dropOffIndex) {
        this.dropoffIndex = dropOffIndex;
    }

    public void setRoutePoints(List<RouteIndexInfo> routePoints) {
        this.routePoints = routePoints;
    }

    /**
     * Get route index points;
     *
     * @return route index info
     */
    public List<RouteIndexInfo> getRoutePoints() {
        return routePoints;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public float getBearing() {
        return bearing;
    }

    public void setBearing(float bearing) {
        this.bearing = bearing;
    }

    /**
     * Get current location accuracy
     *
     * @return accuracy
     */
    public float getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * Get the priority.
     *
     * @return priority
     */
    public int getPriority() {
        return priority;
    }

    /**
     * Get the confirmed flag.
     *
     * @return confirmed
     */
    public boolean isConfirmed() {
        return confirmed;
    }

    /**
     * Get the remark.
     *
     * @return remark
     */
    public String getRemark() {
        return remark;
    }

    public void setStatus(int status) {
        // startTime is stamped only on a change into status 3; setting 3 again keeps the first
        // timestamp, and setStartTime can overwrite it.
        if (status == 3 && status != this.status) {
            this.startTime = System.currentTimeMillis(); // record the time the status first changes to 3
        }
        this.status = status;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * Get relay order info.
     *
     * @return relay order info.
     */
    public SCTXRelayOrderInfo getRelayOrderInfo() {
        return relayOrderInfo;
    }

    public void setRelayOrderInfo(SCTXRelayOrderInfo relayOrderInfo) {
        this.relayOrderInfo = relayOrderInfo;
    }

    public void setConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
    }

    /**
     * Describe object in Parcel.
     *
     * @return 内容描述
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The parcel layout is fixed: the constructor reads every field in this same sequence, so
     * adding, removing or reordering a field must be done on both sides. locationTime is not
     * written, so it reads back as 0 after unparceling.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(formatVersion);
        dest.writeTypedList(path);
        dest.writeTypedList(trackPoints);
        dest.writeTypedList(segments);
        dest.writeTypedList(routePoints);
        dest.writeParcelable(position, flags);
        dest.writeFloat(speed);
        dest.writeString(orderId);
        dest.writeString(traceId);
        dest.writeInt(remainDistance);
        dest.writeInt(remainTime);
        dest.writeLong(startTime);
        dest.writeInt(status);
        dest.writeInt(orderType);
        dest.writeLong(endTime);
        dest.writeTypedList(routePaths);
        dest.writeInt(dropoffIndex);
        dest.writeInt(currentIndex);
        dest.writeString(remark);
        dest.writeParcelable(relayOrderInfo, flags);
        dest.writeInt(priority);
        // The boolean goes into the parcel as an int; the reader treats only 1 as true.
        int confirmed = this.confirmed ? 1 : 0;
        dest.writeInt(confirmed);
        dest.writeFloat(accuracy);
        dest.writeTypedList(alternativePaths);
        dest.writeFloat(bearing);

    }

    public static final Creator<OrderTrackInfo> CREATOR = new Creator<OrderTrackInfo>() {

        @Override
        public OrderTrackInfo createFromParcel(Parcel source) {
            return new OrderTrackInfo(source);
        }

        @Override
        public OrderTrackInfo[] newArray(int size) {
            return new OrderTrackInfo[size];
        }
    };

    /**
     * Must mirror writeToParcel field for field; formatVersion is read but does not change how the
     * rest is parsed.
     */
    public OrderTrackInfo(Parcel source) {
        formatVersion = source.readInt();
        path = source.createTypedArrayList(LatLng.CREATOR);
        trackPoints = source.createTypedArrayList(LatLng.CREATOR);
        segments = source.createTypedArrayList(RouteSegment.CREATOR);
        routePoints = source.createTypedArrayList(RouteIndexInfo.CREATOR);
        position = source.readParcelable(LatLng.class.getClassLoader());
        speed = source.readFloat();
        orderId = source.readString();
        traceId = source.readString();
        remainDistance = source.readInt();
        remainTime = source.readInt();
        startTime = source.readLong();
        status = source.readInt();
        orderType = source.readInt();
        endTime = source.readLong();
        routePaths = source.createTypedArrayList(RoutePathInfo.CREATOR);
        dropoffIndex = source.readInt();
        currentIndex = source.readInt();
        remark = source.readString();
        relayOrderInfo = source.readParcelable(SCTXRelayOrderInfo.class.getClassLoader());
        priority = source.readInt();
        int confirmed = source.readInt();
        this.confirmed = (confirmed == 1);
        accuracy = source.readFloat();
        alternativePaths = source.createTypedArrayList(RoutePathInfo.CREATOR);
        bearing = source.readFloat();
    }

}
