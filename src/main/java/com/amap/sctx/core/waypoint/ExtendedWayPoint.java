/*
 * Extends a submitted WayPointInfo with the state tracked while a route is driven: a pass state,
 * arrival and passed flags, a lock, distance, duration and sequence figures, a name, a stay time,
 * a step index and an end marker. The lock ties two setters together. While locked, distance
 * updates are dropped, and any change to the lock zeroes distance and duration. Instances travel
 * through a Parcel with the parent's fields first and then their own, and toWayPointInfo turns one
 * back into a plain WayPointInfo.
 */
package com.amap.sctx.core.waypoint;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.maps.model.LatLng;
import com.amap.sctx.WayPointInfo;

public class ExtendedWayPoint extends WayPointInfo {
    private int passState;
    private boolean locked = false;
    private boolean arrived = false;
    private boolean passed = false;
    private String name = null;
    private int stepIndex = -1;
    private boolean end = false;
    /**
     * 逗留时间
     */
    private int stayTime = 0;

    /**
     * Copies type, user id, position and style from the submitted point; the extended fields start
     * at their declared defaults.
     */
    public ExtendedWayPoint(final WayPointInfo submittedWayPoint, final int passState) {
        this(submittedWayPoint.getType(), submittedWayPoint.getUserId(), submittedWayPoint.getPosition(), passState);
        setStyle(submittedWayPoint.getStyle());
    }

    public ExtendedWayPoint(final int type, final String key, final LatLng location, final int passState) {
        super(type, key, location);
        this.passState = passState;
    }

    /**
     * 设置名字
     */
    public final void setName(final String name) {
        this.name = name;
    }

    /**
     * 设置逗留时间
     */
    public final void setStayTime(final int seconds) {
        this.stayTime = seconds;
    }

    public final String getName() {
        return this.name;
    }

    public final int getStayTime() {
        return this.stayTime;
    }

    private int distance;
    private int sequence;
    private int duration;

    public final int getSequence() {
        return this.sequence;
    }

    public final int getDistance() {
        return this.distance;
    }

    public final int getDuration() {
        return this.duration;
    }

    public final void setSequence(int seq) {
        this.sequence = seq;
    }

    /**
     * Ignored while locked, so the 0 left by setLocked(true) stays until the point is unlocked;
     * setDuration has no such check.
     */
    public final void setDistance(final int distance) {
        if (this.locked) {
            return;
        }
        this.distance = distance;
    }

    public final void setDuration(final int duration) {
        this.duration = duration;
    }

    /**
     * 是否已到达
     */
    public final boolean isArrived() {
        return arrived;
    }

    /**
     * markArrived and markPassed only ever set their flags to true; setArrived is the one shown
     * way to clear arrival again.
     */
    public final void markArrived() {
        this.arrived = true;
    }

    public final void setArrived(final boolean arrived) {
        this.arrived = arrived;
    }

    /**
     * 是否已经过
     */
    public final boolean isPassed() {
        return passed;
    }

    public final void markPassed() {
        this.passed = true;
    }

    /**
     * 是否已锁定
     */
    public final boolean isLocked() {
        return this.locked;
    }

    /**
     * 设置锁定状态，同时清零距离和时长
     */
    public final void setLocked(final boolean locked) {
        // Both true and false reset distance and duration to 0, so unlocking also discards the
        // last figures; set distance and duration after changing the lock, not before.
        this.locked = locked;
        this.distance = 0;
        this.duration = 0;
    }

    /**
     * 设置到达该路径点前的最后一个导航路段序号
     */
    public final void setStepIndex(final int stepIndex) {
        this.stepIndex = stepIndex;
    }

    /**
     * 标记为路线终点
     */
    public final void markAsEnd() {
        this.end = true;
    }

    public final boolean hasValidStyle() {
        WayPointInfo.Style style = getStyle();
        return style != null && style.isValid();
    }

    /**
     * Builds a new plain WayPointInfo from type, user id, position and style; none of the extended
     * state is carried over.
     */
    public final WayPointInfo toWayPointInfo() {
        WayPointInfo info = new WayPointInfo(getType(), getUserId(),
                getPosition());
        info.setStyle(getStyle());
        return info;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The order here must match the Parcel constructor exactly: parent fields, passState,
        // distance, sequence, duration, stayTime, the lock as 0 or 1, then name.
        super.writeToParcel(parcel, flags);
        parcel.writeInt(this.passState);
        parcel.writeInt(this.distance);
        parcel.writeInt(this.sequence);
        parcel.writeInt(this.duration);
        parcel.writeInt(this.stayTime);
        parcel.writeInt(this.locked ? 1 : 0);
        parcel.writeString(this.name);
    }

    public ExtendedWayPoint(Parcel parcel) {
        super(parcel);
        this.passState = parcel.readInt();
        this.distance = parcel.readInt();
        this.sequence = parcel.readInt();
        this.duration = parcel.readInt();
        this.stayTime = parcel.readInt();
        // Any stored value other than 1 reads back as unlocked.
        this.locked = parcel.readInt() == 1;
        this.name = parcel.readString();
    }

    /**
     * Used when a Parcel is read back, for example by WayPointGroup through createTypedArrayList.
     */
    public static final Parcelable.Creator<ExtendedWayPoint> CREATOR = new Parcelable.Creator<ExtendedWayPoint>() {
        @Override
        public ExtendedWayPoint createFromParcel(Parcel parcel) {
            return new ExtendedWayPoint(parcel);
        }

        @Override
        public ExtendedWayPoint[] newArray(int size) {
            return new ExtendedWayPoint[size];
        }
    };
}
