package com.amap.sctx.driver;

/**
 * 司机端算路回调，由 DriverRouteController 实现，供 NaviUtil 算路时调用
 */
public interface DriverRouteHandler {

    /**
     * Same signature as DriverCallback.notifyError, so the controller implements both with one
     * method.
     */
    void notifyError(int errorId, String moreInfo);

    void onRouteFailed();
}
