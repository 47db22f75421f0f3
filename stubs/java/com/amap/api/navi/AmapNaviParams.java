// Stand-in for the maker's navigation SDK class AmapNaviParams: the settings of the navigation
// screen.
package com.amap.api.navi;

import com.amap.api.maps.model.Poi;
import com.amap.api.navi.model.AMapCarInfo;

import java.util.List;

/**
 * Points and options of the navigation screen; the options are kept as given.
 */
public class AmapNaviParams {

    private final Poi start;
    private final List<Poi> wayPoints;
    private final Poi end;
    private final AmapNaviType naviType;
    private final AmapPageType pageType;
    private AMapCarInfo carInfo;
    /**
     * These flags are only stored. No navigation screen exists in this stub, so nothing reads
     * them, and only needCalculateRouteWhenPresent has a getter. In the SDK they configure the
     * screen that AmapNaviPage opens.
     */
    private boolean showRouteStrategyPreferenceView;
    private boolean needCalculateRouteWhenPresent;
    private boolean trafficEnabled;
    private boolean useInnerVoice;
    private boolean showExitNaviDialog;
    private boolean drawBackUpOverlay;
    private boolean multipleRouteNaviMode;
    private boolean needDestroyDriveManagerInstanceWhenNaviExit;
    private int routeStrategy;

    public AmapNaviParams(Poi start, List<Poi> wayPoints, Poi end, AmapNaviType naviType,
                          AmapPageType pageType) {
        this.start = start;
        this.wayPoints = wayPoints;
        this.end = end;
        this.naviType = naviType;
        this.pageType = pageType;
    }

    public Poi getEnd() {
        return end;
    }

    public List<Poi> getWayPoints() {
        return wayPoints;
    }

    public AMapCarInfo getCarInfo() {
        return carInfo;
    }

    public int getRouteStrategy() {
        return routeStrategy;
    }

    public void setCarInfo(AMapCarInfo carInfo) {
        this.carInfo = carInfo;
    }

    public void setShowRouteStrategyPreferenceView(boolean show) {
        this.showRouteStrategyPreferenceView = show;
    }

    public void setNeedCalculateRouteWhenPresent(boolean need) {
        this.needCalculateRouteWhenPresent = need;
    }

    public boolean isNeedCalculateRouteWhenPresent() {
        return needCalculateRouteWhenPresent;
    }

    public void setTrafficEnabled(boolean enabled) {
        this.trafficEnabled = enabled;
    }

    public void setUseInnerVoice(boolean use) {
        this.useInnerVoice = use;
    }

    public void setShowExitNaviDialog(boolean show) {
        this.showExitNaviDialog = show;
    }

    public void setDrawBackUpOverlay(boolean draw) {
        this.drawBackUpOverlay = draw;
    }

    public void setMultipleRouteNaviMode(boolean mode) {
        this.multipleRouteNaviMode = mode;
    }

    public void setNeedDestroyDriveManagerInstanceWhenNaviExit(boolean destroy) {
        this.needDestroyDriveManagerInstanceWhenNaviExit = destroy;
    }

    public void setRouteStrategy(int strategy) {
        this.routeStrategy = strategy;
    }
}
