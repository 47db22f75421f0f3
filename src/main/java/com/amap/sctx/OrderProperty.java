package com.amap.sctx;

/**
 * The order the ride is shared for: its id and type, and what the app knows about it.
 */
public class OrderProperty {
    /**
     * 0 normal order, 1 car-pool order.
     */
    private final int orderType;
    /**
     * orderType and orderId are fixed at construction. The other fields start as false or null and
     * may be set later.
     */
    private final String orderId;
    private boolean fromAMap = false;
    private CarInfo carInfo;
    private String serviceId;
    private UserInfo userInfo;

    /**
     * @param orderType 0 normal order, 1 car-pool order
     * @param orderId   the order id, not empty
     */
    public OrderProperty(int orderType, String orderId) {
        // Neither argument is checked here, so keeping orderId non-empty is up to the caller.
        this.orderType = orderType;
        this.orderId = orderId;
    }

    public String getOrderId() {
        return orderId;
    }

    public int getOrderType() {
        return orderType;
    }

    /**
     * Whether the order was shared from the map app.
     */
    public boolean isFromAMap() {
        return fromAMap;
    }

    public void setFromAMap(boolean fromAMap) {
        this.fromAMap = fromAMap;
    }

    /**
     * The car serving the order.
     */
    public CarInfo getCarInfo() {
        return carInfo;
    }

    public void setCarInfo(CarInfo carInfo) {
        this.carInfo = carInfo;
    }

    /**
     * Id of the trace service that keeps the order's history trace.
     */
    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    /**
     * The passenger's sub-order of a car-pool order.
     */
    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
