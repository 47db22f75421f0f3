/*
 * Stand-in for the maker's core SDK class mq: the base of every request the library sends.
 * It adds nothing to ow.
 */
package com.amap.api.col._3nslsc;

/**
 * Base class of the library's requests.
 */
public abstract class mq extends ow {
}
