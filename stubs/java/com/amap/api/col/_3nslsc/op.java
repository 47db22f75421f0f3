/*
 * Stand-in for the maker's core SDK class op: the HTTP transport of binary requests, over
 * HttpURLConnection (the connection code is in ov).
 */
package com.amap.api.col._3nslsc;

/**
 * Binary transport.
 */
public final class op {

    private op() {
    }

    /**
     * With a non-empty getEntityBytes(): POSTs it to getURL() with getParams() added to the URL
     * query. Without: a GET of getURL(), which already carries the params.
     *
     * @param flag unused (its meaning is not known)
     * @return the answer, never null
     * @throws mi on any network failure or a non-2xx status
     */
    public static ox a(ow req, boolean flag) throws mi {
        byte[] entity = req.getEntityBytes();
        String url = req.getURL();
        if (entity == null || entity.length == 0) {
            return ov.send(req, "GET", url, null, null);
        }
        String query = ov.query(req.getParams());
        if (!query.isEmpty()) {
            url = url + (url.indexOf('?') < 0 ? "?" : "&") + query;
        }
        return ov.send(req, "POST", url, entity, null);
    }
}
