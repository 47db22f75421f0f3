package com.amap.sctx;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.LatLng;
import com.amap.sctx.utils.SCTXUtil;

/**
 * A way point of the route: its type, the sub-order it belongs to, its position and an optional
 * marker style.
 */
public class WayPointInfo implements Parcelable {
    /**
     * 0 pickup of a sub-order, 1 drop-off of a sub-order, any other value a plain via point.
     */
    private final int type;
    private final String userId;
    /**
     * Not final so setPosition can fill it in after construction; it may be null until then.
     */
    private LatLng position;
    /**
     * Not written to the parcel, so an unparcelled copy has none.
     */
    private Style style;

    /**
     * @param type     0 pickup, 1 drop-off, other a plain via point
     * @param userId   id of the sub-order the point belongs to
     * @param position the point
     */
    public WayPointInfo(int type, String userId, LatLng position) {
        this.type = type;
        this.userId = userId;
        this.position = position;
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected WayPointInfo(Parcel in) {
        // Reads in the order writeToParcel writes: type, userId, position. Style is never read, so
        // it is null after unparcelling.
        this.type = in.readInt();
        this.userId = in.readString();
        this.position = in.readParcelable(LatLng.class.getClassLoader());
    }

    public int getType() {
        return type;
    }

    public String getUserId() {
        return userId;
    }

    public LatLng getPosition() {
        return position;
    }

    /**
     * Fills in the position of a point that was given without one.
     */
    public void setPosition(LatLng position) {
        this.position = position;
    }

    public Style getStyle() {
        return style;
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the read order of the Parcel constructor; a new field has to go in the
        // same place in both.
        dest.writeInt(type);
        dest.writeString(userId);
        // A null position is written as null and read back as null, so a point without a position
        // survives parcelling.
        dest.writeParcelable(position, flags);
    }

    public static final Parcelable.Creator<WayPointInfo> CREATOR = new Parcelable.Creator<WayPointInfo>() {
        @Override
        public WayPointInfo createFromParcel(Parcel source) {
            return new WayPointInfo(source);
        }

        @Override
        public WayPointInfo[] newArray(int size) {
            return new WayPointInfo[size];
        }
    };

    /**
     * Marker style of one way point: an icon and its anchor.
     */
    public static final class Style {
        private final BitmapDescriptor icon;
        private final float anchorX;
        private final float anchorY;

        /**
         * @param icon    marker icon
         * @param anchorX horizontal anchor, 0 left to 1 right
         * @param anchorY vertical anchor, 0 top to 1 bottom
         */
        public Style(BitmapDescriptor icon, float anchorX, float anchorY) {
            this.icon = icon;
            this.anchorX = anchorX;
            this.anchorY = anchorY;
        }

        /**
         * Whether the icon holds a usable bitmap.
         */
        public boolean isValid() {
            // Only the icon decides validity; the anchors are not checked.
            return SCTXUtil.isBitmapValid(icon);
        }

        public BitmapDescriptor getIcon() {
            return icon;
        }

        public float getAnchorX() {
            return anchorX;
        }

        public float getAnchorY() {
            return anchorY;
        }
    }
}
