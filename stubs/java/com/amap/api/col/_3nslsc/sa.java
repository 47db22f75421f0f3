/*
 * Stand-in for the maker's core SDK class sa: one message (or answer) on the upload websocket
 * (rw).
 */
package com.amap.api.col._3nslsc;

/**
 * One upload websocket message.
 */
public final class sa {

    private final int bizType;
    private final String messageId;
    private final String info;

    sa(int bizType, String messageId, String info) {
        this.bizType = bizType;
        this.messageId = messageId;
        this.info = info;
    }

    /** Business type (201, 202 for position uploads). */
    public final int a() {
        return bizType;
    }

    /** Message id. */
    public final String b() {
        return messageId;
    }

    /** The server's answer: tsapi JSON text such as {"errcode":10000,"errmsg":"OK"}. */
    public final String c() {
        return info;
    }
}
