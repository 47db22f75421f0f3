/*
 * Holds the push-token request fields: app name, order id, user type, user id, SDK type and sign.
 * Only some fields have setters, so userId and sdkType stay null unless set elsewhere in the
 * class.
 */
package com.amap.sctx.request.push;

/**
 * push连接token的参数
 */
public final class PushTokenParams {

    private String appName;
    private String orderId;
    /**
     * 1: 司机端；0: 乘客端
     */
    private int userType;
    private String userId;
    private String sdkType;
    private String sign;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public String getUserId() {
        return userId;
    }

    public String getSdkType() {
        return sdkType;
    }

    /**
     * The sign can be set but has no getter in this class.
     */
    public void setSign(String sign) {
        this.sign = sign;
    }
}
