/*
 * Stand-in for the maker's core SDK class mo: bytes to text.
 */
package com.amap.api.col._3nslsc;

import java.nio.charset.StandardCharsets;

/**
 * Byte helpers.
 */
public final class mo {

    private mo() {
    }

    /** Decodes the bytes as UTF-8; null gives null. */
    public static String b(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
