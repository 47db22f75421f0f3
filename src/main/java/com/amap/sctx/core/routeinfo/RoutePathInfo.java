/*
 * Extends NaviPathInfo with a list of route segments and a routable flag, and carries both through
 * a Parcel after the parent's own fields. writeToParcel lets the parent write first and then
 * appends the segments and the flag as an int. The Parcel constructor reads them back in that
 * order after super(source). Changing either side alone would make every later read take the wrong
 * bytes.
 */
package com.amap.sctx.core.routeinfo;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.sctx.NaviPathInfo;

import java.util.List;

/**
 * Route path information.
 */
public final class RoutePathInfo extends NaviPathInfo {

    private List<RouteSegment> segments = null;
    /**
     * A new path counts as routable until setRoutable(false) is called.
     */
    private boolean routable = true;

    /**
     * Constructor.
     */
    public RoutePathInfo() {

    }

    /**
     * @return the segments
     */
    public List<RouteSegment> getSegments() {
        return segments;
    }

    /**
     * Get Route is routable or not;
     *
     * @return true - routable; false - not routable;
     */
    public boolean isRoutable() {
        return routable;
    }

    /**
     * Set route reachable flag
     *
     * @param routable true - routable;false - not routable
     */
    public void setRoutable(boolean routable) {
        this.routable = routable;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent's fields come first so that super(source) in the Parcel constructor reads
        // them from the same position.
        super.writeToParcel(dest, flags);
        dest.writeTypedList(segments);
        // A boolean goes into the Parcel as 1 for true and 0 for false.
        dest.writeInt(this.routable ? 1 : 0);
    }

    public static final Parcelable.Creator<RoutePathInfo> CREATOR = new Parcelable.Creator<RoutePathInfo>() {

        @Override
        public RoutePathInfo createFromParcel(Parcel source) {
            return new RoutePathInfo(source);
        }

        @Override
        public RoutePathInfo[] newArray(int size) {
            return new RoutePathInfo[size];
        }
    };

    /**
     * @param segments the segments to set
     */
    public void setSegments(List<RouteSegment> segments) {
        this.segments = segments;
    }

    public RoutePathInfo(Parcel source) {
        super(source);
        segments = source.createTypedArrayList(RouteSegment.CREATOR);
        // Only the value 1 gives true; any other int, such as 0 or 2, gives false.
        int routable = source.readInt();
        if (routable == 1) {
            this.routable = true;
        } else {
            this.routable = false;
        }
    }

}
