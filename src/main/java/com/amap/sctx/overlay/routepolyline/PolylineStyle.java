/*
 * Holds the drawing style shared by the route polylines: line width, three z-index layers, and
 * bitmap textures for each traffic state in selected and unselected form, plus passed-trace and
 * walking textures. Everything is resolved once in the constructor. Any texture that the options
 * do not validly supply is replaced by a bundled asset, so the getters only return stored fields.
 * The two texture lists keep a fixed order of unknown, smooth, slow, jam and very jam, and traffic
 * texture indices refer to positions in that order.
 */
package com.amap.sctx.overlay.routepolyline;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.sctx.RouteOverlayOptions;
import com.amap.sctx.utils.SCTXUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 路线样式
 */
public final class PolylineStyle {

    /**
     * Asset names used with BitmapDescriptorFactory.fromAsset as fallbacks. The default and
     * unknown-state textures share the first file.
     */
    private static final String AMAP_SCTX_LBS_CUSTTEXTURE = "amap_sctx_lbs_custtexture.png";
    private static final String AMAP_SCTX_LBS_CUSTTEXTURE_GREEN = "amap_sctx_lbs_custtexture_green.png";
    private static final String AMAP_SCTX_LBS_CUSTTEXTURE_SLOW = "amap_sctx_lbs_custtexture_slow.png";
    private static final String AMAP_SCTX_LBS_CUSTTEXTURE_BAD = "amap_sctx_lbs_custtexture_bad.png";
    private static final String AMAP_SCTX_LBS_CUSTTEXTURE_SERIOUS = "amap_sctx_lbs_custtexture_serious.png";
    private static final String AMAP_SCTX_LBS_CUSTTEXTURE_GREEN_UNSELECTED = "amap_sctx_lbs_custtexture_green_unselected.png";
    private static final String AMAP_SCTX_LBS_CUSTTEXTURE_NO_UNSELECTED = "amap_sctx_lbs_custtexture_no_unselected.png";
    private static final String AMAP_SCTX_LBS_CUSTTEXTURE_SLOW_UNSELECTED = "amap_sctx_lbs_custtexture_slow_unselected.png";
    private static final String AMAP_SCTX_LBS_CUSTTEXTURE_BAD_UNSELECTED = "amap_sctx_lbs_custtexture_bad_unselected.png";
    private static final String AMAP_SCTX_LBS_CUSTTEXTURE_SERIOUS_UNSELECTED = "amap_sctx_lbs_custtexture_serious_unselected.png";
    private static final String AMAP_SCTX_LBS_PASS_CUSTTEXTURE = "amap_sctx_lbs_pass_custtexture.png";
    private static final String AMAP_SCTX_DOTLINE = "amap_sctx_dotline.png";

    /**
     * Default layers sit below zero, and applyOptions moves them to 3, 4 and 5 when routes should
     * draw above map labels. DriveRoutePolyline uses the base layer for the history trace and the
     * highlight layer for the main route.
     */
    public int zIndexBase = -3;  // 普通
    public int zIndexSelected = -2;  // 已被选中的路线
    public int zIndexHighlight = -1;  // 高亮的路线

    private BitmapDescriptor defaultDescriptor = null;
    private BitmapDescriptor unknownDescriptor = null;
    private BitmapDescriptor smoothDescriptor = null;
    private BitmapDescriptor slowDescriptor = null;
    private BitmapDescriptor jamDescriptor = null;
    private BitmapDescriptor veryJamDescriptor = null;
    private BitmapDescriptor unknownUnselectedDescriptor = null;
    private BitmapDescriptor smoothUnselectedDescriptor = null;
    private BitmapDescriptor slowUnselectedDescriptor = null;
    private BitmapDescriptor jamUnselectedDescriptor = null;
    private BitmapDescriptor veryJamUnselectedDescriptor = null;
    /**
     * Filled once in applyOptions in the order unknown, smooth, slow, jam, very jam, so a texture
     * index of 2 selects the slow texture.
     */
    private List<BitmapDescriptor> selectedTextures = new ArrayList<>();
    /**
     * Same five-state order as selectedTextures, using the unselected variants.
     */
    private List<BitmapDescriptor> unselectedTextures = new ArrayList<>();
    private BitmapDescriptor passedDescriptor = null;
    private BitmapDescriptor walkDescriptor;
    /**
     * Width kept when options is null; otherwise it is replaced by options.getLineWidth().
     */
    private float lineWidth = 40L;

    /**
     * Accepts null options; then every texture comes from the bundled assets, and the default
     * width and layers are kept.
     */
    public PolylineStyle(RouteOverlayOptions options) {
        applyOptions(options);
    }

    /**
     * Works in three stages: copy from options, fill gaps with assets, then build the lists. The
     * lists come last so that they hold the final descriptors rather than rejected ones.
     */
    private void applyOptions(RouteOverlayOptions options){
        if (options != null){
            defaultDescriptor = options.getDefaultRouteDescriptor();
            smoothDescriptor = options.getSmoothDescriptor();
            unknownDescriptor = options.getUnknownDescriptor();
            slowDescriptor = options.getSlowDescriptor();
            jamDescriptor = options.getJamDescriptor();
            veryJamDescriptor = options.getVeryJamDescriptor();

            smoothUnselectedDescriptor = options.getSmoothUnSelectDescriptor();
            unknownUnselectedDescriptor = options.getUnknownUnSelectDescriptor();
            slowUnselectedDescriptor = options.getSlowUnSelectDescriptor();
            jamUnselectedDescriptor = options.getJamUnSelectDescriptor();
            veryJamUnselectedDescriptor = options.getVeryJamUnSelectDescriptor();

            passedDescriptor = options.getPassedTraceDescriptor();
            walkDescriptor = options.getWalkRouteDescriptor();
            lineWidth = options.getLineWidth();
            // Only raises the three layers; the base < selected < highlight ordering stays the
            // same.
            if (options.isDriveRoutePolylineDisplayAboveMapLabel()){
                zIndexBase = 3;  // 普通
                zIndexSelected = 4;  // 已被选中的路线
                zIndexHighlight = 5;  // 高亮的路线
            }
        }

        // Each texture that SCTXUtil.isBitmapValid does not accept is replaced by its bundled
        // asset, one check per descriptor.
        if (!SCTXUtil.isBitmapValid(defaultDescriptor)){
            defaultDescriptor = BitmapDescriptorFactory.fromAsset(AMAP_SCTX_LBS_CUSTTEXTURE);
        }
        if (!SCTXUtil.isBitmapValid(smoothDescriptor)){
            smoothDescriptor = BitmapDescriptorFactory.fromAsset(AMAP_SCTX_LBS_CUSTTEXTURE_GREEN);
        }
        if (!SCTXUtil.isBitmapValid(unknownDescriptor)){
            unknownDescriptor = BitmapDescriptorFactory.fromAsset(AMAP_SCTX_LBS_CUSTTEXTURE);
        }
        if (!SCTXUtil.isBitmapValid(slowDescriptor)){
            slowDescriptor = BitmapDescriptorFactory.fromAsset(AMAP_SCTX_LBS_CUSTTEXTURE_SLOW);
        }
        if (!SCTXUtil.isBitmapValid(jamDescriptor)){
            jamDescriptor = BitmapDescriptorFactory.fromAsset(AMAP_SCTX_LBS_CUSTTEXTURE_BAD);
        }
        if (!SCTXUtil.isBitmapValid(veryJamDescriptor)){
            veryJamDescriptor = BitmapDescriptorFactory.fromAsset(AMAP_SCTX_LBS_CUSTTEXTURE_SERIOUS);
        }
        if (!SCTXUtil.isBitmapValid(smoothUnselectedDescriptor)){
            smoothUnselectedDescriptor = BitmapDescriptorFactory.fromAsset(AMAP_SCTX_LBS_CUSTTEXTURE_GREEN_UNSELECTED);
        }
        if (!SCTXUtil.isBitmapValid(unknownUnselectedDescriptor)){
            unknownUnselectedDescriptor = BitmapDescriptorFactory.fromAsset(AMAP_SCTX_LBS_CUSTTEXTURE_NO_UNSELECTED);
        }
        if (!SCTXUtil.isBitmapValid(slowUnselectedDescriptor)){
            slowUnselectedDescriptor = BitmapDescriptorFactory.fromAsset(AMAP_SCTX_LBS_CUSTTEXTURE_SLOW_UNSELECTED);
        }
        if (!SCTXUtil.isBitmapValid(jamUnselectedDescriptor)){
            jamUnselectedDescriptor = BitmapDescriptorFactory.fromAsset(AMAP_SCTX_LBS_CUSTTEXTURE_BAD_UNSELECTED);
        }
        if (!SCTXUtil.isBitmapValid(veryJamUnselectedDescriptor)){
            veryJamUnselectedDescriptor = BitmapDescriptorFactory.fromAsset(AMAP_SCTX_LBS_CUSTTEXTURE_SERIOUS_UNSELECTED);
        }
        if (!SCTXUtil.isBitmapValid(passedDescriptor)){
            passedDescriptor = BitmapDescriptorFactory.fromAsset(AMAP_SCTX_LBS_PASS_CUSTTEXTURE);
        }
        if (!SCTXUtil.isBitmapValid(walkDescriptor)){
            walkDescriptor = BitmapDescriptorFactory.fromAsset(AMAP_SCTX_DOTLINE);
        }

        // This order defines what each traffic texture index means. Reordering these lines changes
        // the colour every traffic state is drawn with.
        selectedTextures.add(unknownDescriptor);
        selectedTextures.add(smoothDescriptor);
        selectedTextures.add(slowDescriptor);
        selectedTextures.add(jamDescriptor);
        selectedTextures.add(veryJamDescriptor);

        unselectedTextures.add(unknownUnselectedDescriptor);
        unselectedTextures.add(smoothUnselectedDescriptor);
        unselectedTextures.add(slowUnselectedDescriptor);
        unselectedTextures.add(jamUnselectedDescriptor);
        unselectedTextures.add(veryJamUnselectedDescriptor);
    }

    public final float getLineWidth() {
        return lineWidth;
    }

    public final BitmapDescriptor getWalkTexture() {
        return walkDescriptor;
    }

    /**
     * Returns the stored list itself, so a caller's change affects every polyline built from this
     * style.
     */
    public final List<BitmapDescriptor> getSelectedTextures() {
        return selectedTextures;
    }

    /**
     * Returns the unselected list in the same five-state order.
     */
    public final List<BitmapDescriptor> getDimTextures() {
        return unselectedTextures;
    }

    /**
     * Returns zIndexBase, the lowest layer (−3, or 3 above labels).
     */
    public final int getDimZIndex() {
        return zIndexBase;
    }

    /**
     * Returns zIndexSelected, the middle layer (−2, or 4 above labels), not the top one.
     */
    public final int getHighlightZIndex() {
        return zIndexSelected;
    }

    /**
     * Returns zIndexHighlight, the top layer (−1, or 5 above labels).
     */
    public final int getZIndexHighlight() {
        return zIndexHighlight;
    }

    public final BitmapDescriptor getPassedDescriptor() {
        return passedDescriptor;
    }
}
