// Stand-in for the maker's navigation SDK class AmapNaviPage: opens the maker's navigation screen.
// That screen is not part of the stand-in, so showing it only keeps the params it was shown.
package com.amap.api.navi;

import android.content.Context;

/**
 * Entry to the navigation screen.
 */
public class AmapNaviPage {

    private static final AmapNaviPage INSTANCE = new AmapNaviPage();

    private AmapNaviParams shownParams;

    public static AmapNaviPage getInstance() {
        return INSTANCE;
    }

    /**
     * Would open the navigation screen; the stand-in has none, so it keeps the params.
     */
    public void showRouteActivity(Context context, AmapNaviParams params, INaviInfoCallback callback) {
        // Callback is ignored; the SDK screen calls it.
        shownParams = params;
    }

    /** The params of the last screen shown, or null. */
    public AmapNaviParams getShownParams() {
        return shownParams;
    }
}
