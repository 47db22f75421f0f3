/*
 * Immutable order id and order status that LogBuilder copies into each record.
 */
package com.amap.sctx.log;

public final class LogContext {
    public final String orderId;
    public final int orderStatus;

    public LogContext(String orderId,int orderStatus){
        this.orderId = orderId;
        this.orderStatus = orderStatus;
    }
}
