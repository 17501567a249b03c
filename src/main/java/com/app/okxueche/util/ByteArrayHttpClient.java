package com.app.okxueche.util;

import com.app.okxueche.base.BaseApi.HttpHelper;

import java.net.HttpURLConnection;

/**
 * Fetches the raw bytes of a URL (the question GIFs, which the app's server names). Like BaseApi,
 * it sends the request to the origin in the system property okxueche.server when that is set,
 * keeping path and query.
 */
public class ByteArrayHttpClient {

    /** The body of a GET, or null when the request fails. */
    public static byte[] get(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) HttpHelper.serverUrl(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
                return null;
            return HttpHelper.read(conn.getInputStream());
        } catch (Exception e) {
            return null;
        }
    }
}
