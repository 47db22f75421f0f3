// Stand-in for the maker's navigation SDK class AmapNaviPage: opens the maker's navigation screen.
// That screen is not part of the stand-in, so showing it does nothing.
package com.amap.api.navi;

import android.content.Context;

/**
 * Entry to the navigation screen.
 */
public class AmapNaviPage {

    private static final AmapNaviPage INSTANCE = new AmapNaviPage();

    public static AmapNaviPage getInstance() {
        return INSTANCE;
    }

    /**
     * Would open the navigation screen; the stand-in has none, so nothing happens.
     */
    public void showRouteActivity(Context context, AmapNaviParams params, INaviInfoCallback callback) {
    }
}
