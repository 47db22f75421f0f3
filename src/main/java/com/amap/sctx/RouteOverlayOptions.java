package com.amap.sctx;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.GL3DModelOptions;

import java.util.List;

/**
 * Drawing options of the route overlay, shared by the driver and the passenger side.
 * A descriptor left null makes the overlay fall back to its bundled asset.
 */
public class RouteOverlayOptions implements Cloneable {
    /**
     * Upload interval of the driver position, in ms.
     */
    private int intervalUploadDriverPosition = 10000;
    /**
     * Upload interval of the vehicle position (VDC), in ms.
     */
    private int intervalUploadDriverPositionByVDC = 5000;
    /**
     * Refresh interval of the driver position on the passenger side, in ms.
     */
    private int intervalRefreshDriverPosition = 10000;
    private boolean autoZoomToSpanEnable = true;
    private boolean forceZoomToSpanWhenRouteUpdate = false;
    private boolean userLocationVisible = false;
    private boolean userLocationUploadEnable = false;
    private boolean drawPassedTrace = false;
    /**
     * -1 keeps the overlay's own margins.
     */
    private int marginLeft = -1;
    /**
     * Right, top and bottom follow the same -1 rule as marginLeft, each side on its own.
     */
    private int marginRight = -1;
    private int marginTop = -1;
    private int marginBottom = -1;
    private float maxZoomLevelForAutoZoomToSpan = 17;
    private boolean threeDModeOpen = false;
    private GL3DModelOptions gl3DModelOptions;
    /**
     * Beyond this distance in metres the car jumps instead of moving; 0 always moves.
     */
    private int ignoreCarAnimationDistance = 0;
    private BitmapDescriptor userLocationIcon;
    private BitmapDescriptor startPointDescriptor;
    private BitmapDescriptor endPointDescriptor;
    private BitmapDescriptor carDescriptor;
    private boolean rotatingMode = false;
    /**
     * Held by reference, so a clone shares this list with the options it came from.
     */
    private List<BitmapDescriptor> rotatingIcons;
    private float angleOffset = 0;
    private BitmapDescriptor defaultRouteDescriptor;
    private BitmapDescriptor smoothDescriptor;
    private BitmapDescriptor unknownDescriptor;
    private BitmapDescriptor slowDescriptor;
    private BitmapDescriptor jamDescriptor;
    private BitmapDescriptor veryJamDescriptor;
    private BitmapDescriptor smoothUnSelectDescriptor;
    private BitmapDescriptor unknownUnSelectDescriptor;
    private BitmapDescriptor slowUnSelectDescriptor;
    private BitmapDescriptor jamUnSelectDescriptor;
    private BitmapDescriptor veryJamUnSelectDescriptor;
    private BitmapDescriptor passedTraceDescriptor;
    private BitmapDescriptor walkRouteDescriptor;
    private float lineWidth = 40;
    private boolean driveRoutePolylineDisplayAboveMapLabel = false;
    private BitmapDescriptor startWayPointDescriptor;
    private BitmapDescriptor endWayPointDescriptor;
    private BitmapDescriptor normalWayPointDescriptor;
    private boolean wayPointVisible = true;
    /**
     * With anchors as fractions of the icon, (0.5, 1.0) puts the middle of the icon's bottom edge
     * on the way point.
     */
    private float wayPointAnchorX = 0.5f;
    private float wayPointAnchorY = 1.0f;
    private AMap.InfoWindowAdapter infoWindowAdapter;

    public RouteOverlayOptions() {
    }

    /**
     * Sets the upload interval of the driver position, in ms.
     */
    public RouteOverlayOptions intervalUploadDriverPosition(int intervalMs) {
        this.intervalUploadDriverPosition = intervalMs;
        return this;
    }

    /**
     * Sets the refresh interval of the driver position on the passenger side, in ms.
     */
    public RouteOverlayOptions intervalForRefreshDriverPosition(int intervalMs) {
        this.intervalRefreshDriverPosition = intervalMs;
        return this;
    }

    public RouteOverlayOptions setAutoZoomToSpanEnable(boolean enable) {
        this.autoZoomToSpanEnable = enable;
        return this;
    }

    /**
     * Fits the camera to the route on every route change.
     */
    public RouteOverlayOptions forceZoomToSpanWhenRouteUpdate(boolean force) {
        this.forceZoomToSpanWhenRouteUpdate = force;
        return this;
    }

    /**
     * Shows the passenger's location on the driver's map.
     */
    public RouteOverlayOptions setUserLocationVisible(boolean visible) {
        this.userLocationVisible = visible;
        return this;
    }

    /**
     * Uploads the passenger's own location.
     */
    public RouteOverlayOptions setUserLocationUploadEnable(boolean enable) {
        this.userLocationUploadEnable = enable;
        return this;
    }

    /**
     * Draws the part of the route already driven.
     */
    public RouteOverlayOptions drawPassedTrace(boolean draw) {
        this.drawPassedTrace = draw;
        return this;
    }

    /**
     * Sets the camera margins, in px.
     */
    public RouteOverlayOptions margin(int left, int right, int top, int bottom) {
        this.marginLeft = left;
        this.marginRight = right;
        this.marginTop = top;
        this.marginBottom = bottom;
        return this;
    }

    /**
     * Sets the 3D model of the car.
     */
    public RouteOverlayOptions setGL3DModelOptions(GL3DModelOptions options) {
        this.gl3DModelOptions = options;
        return this;
    }

    public int getIntervalUploadDriverPosition() {
        return intervalUploadDriverPosition;
    }

    public int getIntervalUploadDriverPositionByVDC() {
        return intervalUploadDriverPositionByVDC;
    }

    public int getIntervalRefreshDriverPosition() {
        return intervalRefreshDriverPosition;
    }

    public boolean isAutoZoomToSpanEnable() {
        return autoZoomToSpanEnable;
    }

    public boolean isForceZoomToSpanWhenRouteUpdate() {
        return forceZoomToSpanWhenRouteUpdate;
    }

    public boolean isUserLocationVisible() {
        return userLocationVisible;
    }

    public boolean isUserLocationUploadEnable() {
        return userLocationUploadEnable;
    }

    public boolean isDrawPassedTrace() {
        return drawPassedTrace;
    }

    public int getMarginLeft() {
        return marginLeft;
    }

    public int getMarginRight() {
        return marginRight;
    }

    public int getMarginTop() {
        return marginTop;
    }

    public int getMarginBottom() {
        return marginBottom;
    }

    public float getMaxZoomLevelForAutoZoomToSpan() {
        return maxZoomLevelForAutoZoomToSpan;
    }

    /**
     * Whether the car is drawn as a 3D model.
     */
    public boolean is3DModeOpen() {
        return threeDModeOpen;
    }

    public GL3DModelOptions getGl3DModelOptions() {
        return gl3DModelOptions;
    }

    public int getIgnoreCarAnimationDistance() {
        return ignoreCarAnimationDistance;
    }

    public BitmapDescriptor getUserLocationIcon() {
        return userLocationIcon;
    }

    public BitmapDescriptor getStartPointDescriptor() {
        return startPointDescriptor;
    }

    public BitmapDescriptor getEndPointDescriptor() {
        return endPointDescriptor;
    }

    public BitmapDescriptor getCarDescriptor() {
        return carDescriptor;
    }

    /**
     * Whether the car marker picks one of the rotating icons by its bearing.
     */
    public boolean isRotatingMode() {
        return rotatingMode;
    }

    public List<BitmapDescriptor> getRotatingIcons() {
        return rotatingIcons;
    }

    public float getAngleOffset() {
        return angleOffset;
    }

    public BitmapDescriptor getDefaultRouteDescriptor() {
        return defaultRouteDescriptor;
    }

    public BitmapDescriptor getSmoothDescriptor() {
        return smoothDescriptor;
    }

    public BitmapDescriptor getUnknownDescriptor() {
        return unknownDescriptor;
    }

    public BitmapDescriptor getSlowDescriptor() {
        return slowDescriptor;
    }

    public BitmapDescriptor getJamDescriptor() {
        return jamDescriptor;
    }

    public BitmapDescriptor getVeryJamDescriptor() {
        return veryJamDescriptor;
    }

    public BitmapDescriptor getSmoothUnSelectDescriptor() {
        return smoothUnSelectDescriptor;
    }

    public BitmapDescriptor getUnknownUnSelectDescriptor() {
        return unknownUnSelectDescriptor;
    }

    public BitmapDescriptor getSlowUnSelectDescriptor() {
        return slowUnSelectDescriptor;
    }

    public BitmapDescriptor getJamUnSelectDescriptor() {
        return jamUnSelectDescriptor;
    }

    public BitmapDescriptor getVeryJamUnSelectDescriptor() {
        return veryJamUnSelectDescriptor;
    }

    public BitmapDescriptor getPassedTraceDescriptor() {
        return passedTraceDescriptor;
    }

    public BitmapDescriptor getWalkRouteDescriptor() {
        return walkRouteDescriptor;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public boolean isDriveRoutePolylineDisplayAboveMapLabel() {
        return driveRoutePolylineDisplayAboveMapLabel;
    }

    public BitmapDescriptor getStartWayPointDescriptor() {
        return startWayPointDescriptor;
    }

    public BitmapDescriptor getEndWayPointDescriptor() {
        return endWayPointDescriptor;
    }

    public BitmapDescriptor getNormalWayPointDescriptor() {
        return normalWayPointDescriptor;
    }

    public boolean isWayPointVisible() {
        return wayPointVisible;
    }

    public float getWayPointAnchorX() {
        return wayPointAnchorX;
    }

    public float getWayPointAnchorY() {
        return wayPointAnchorY;
    }

    /**
     * The app's info window adapter, or null for the library's own.
     */
    public AMap.InfoWindowAdapter getInfoWindowAdapter() {
        return infoWindowAdapter;
    }

    /**
     * A copy sharing the same images.
     */
    @Override
    public RouteOverlayOptions clone() {
        try {
            // The class implements Cloneable, so Object.clone does not throw here. The catch
            // exists only because the exception is checked.
            return (RouteOverlayOptions) super.clone();
        } catch (CloneNotSupportedException e) {
            // This is reached only if the Cloneable declaration is removed.
            throw new AssertionError(e);
        }
    }

    /**
     * Lets go of the images of this copy. They are shared with the options it was cloned from,
     * so they are dropped, not recycled.
     */
    public void recycle() {
        // These lines only clear this instance's references; the options it was cloned from still
        // hold the same objects. After this the getters return null, so an overlay drawn with this
        // copy falls back to its bundled assets. gl3DModelOptions and infoWindowAdapter are left
        // as they are.
        userLocationIcon = null;
        startPointDescriptor = null;
        endPointDescriptor = null;
        carDescriptor = null;
        rotatingIcons = null;
        defaultRouteDescriptor = null;
        smoothDescriptor = null;
        unknownDescriptor = null;
        slowDescriptor = null;
        jamDescriptor = null;
        veryJamDescriptor = null;
        smoothUnSelectDescriptor = null;
        unknownUnSelectDescriptor = null;
        slowUnSelectDescriptor = null;
        jamUnSelectDescriptor = null;
        veryJamUnSelectDescriptor = null;
        passedTraceDescriptor = null;
        walkRouteDescriptor = null;
        startWayPointDescriptor = null;
        endWayPointDescriptor = null;
        normalWayPointDescriptor = null;
    }
}
