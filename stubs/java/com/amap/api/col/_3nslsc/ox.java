/*
 * Stand-in for the maker's core SDK class ox: the answer to one HTTP request.
 */
package com.amap.api.col._3nslsc;

/**
 * HTTP response as the transports fill it.
 */
public final class ox {

    /** Response body, un-gzipped; never null (empty when there is no body). */
    public byte[] a;
    /** The csid header sent with the request. */
    public String c;
    /** The gsid header of the response, or null. */
    public String d;
}
