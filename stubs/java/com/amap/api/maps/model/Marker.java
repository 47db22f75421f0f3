/*
 * Stand-in for the maker's map SDK class Marker: a marker on the stand-in map holding a copy of
 * the MarkerOptions it was added with. startAnimation applies the end state at once.
 */
package com.amap.api.maps.model;

import com.amap.api.maps.model.animation.Animation;
import com.amap.api.maps.model.animation.TranslateAnimation;

import java.util.ArrayList;
import java.util.List;

/**
 * A marker: the options it was added with plus its point-overlay state.
 */
public class Marker extends BasePointOverlay {

    private final String title;
    private final String snippet;
    private final BitmapDescriptor icon;
    private final boolean flat;
    private final float zIndex;
    private final float anchorU;
    private final float anchorV;
    private final List<BitmapDescriptor> rotatingIcons;
    private final float angleOffset;
    private volatile Object object;

    /**
     * A marker with a copy of the given options.
     */
    public Marker(MarkerOptions options) {
        super(options.getPosition());
        title = options.getTitle();
        snippet = options.getSnippet();
        icon = options.getIcon();
        flat = options.isFlat();
        zIndex = options.getZIndex();
        anchorU = options.getAnchorU();
        anchorV = options.getAnchorV();
        rotatingIcons = options.getRotatingIcons() == null ? null
                : new ArrayList<>(options.getRotatingIcons());
        angleOffset = options.getAngleOffset();
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public Object getObject() {
        return object;
    }

    /**
     * Runs the animation set with setAnimation; a TranslateAnimation puts the marker on its
     * target at once.
     */
    public void startAnimation() {
        Animation animation = getAnimation();
        // Other animation kinds leave the marker unchanged here; the SDK plays them over their
        // duration.
        if (animation instanceof TranslateAnimation) {
            setPosition(((TranslateAnimation) animation).getTarget());
        }
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public boolean isFlat() {
        return flat;
    }

    public float getZIndex() {
        return zIndex;
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }

    public List<BitmapDescriptor> getRotatingIcons() {
        return rotatingIcons;
    }

    public float getAngleOffset() {
        return angleOffset;
    }
}
