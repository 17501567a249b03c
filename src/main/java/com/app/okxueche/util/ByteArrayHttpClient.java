package com.app.okxueche.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the raw bytes of a URL (the question GIFs, which the app's server names). Like BaseApi,
 * it sends the request to the origin in the system property okxueche.server when that is set,
 * keeping path and query.
 */
public class ByteArrayHttpClient {

    /** The body of a GET, or null when the request fails. */
    public static byte[] get(String url) {
        try {
            String server = System.getProperty("okxueche.server");
            if (AppUtil.isNotEmpty(server))
                url = server + new URL(url).getFile();
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
                return null;
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0;)
                out.write(buf, 0, n);
            in.close();
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }
}
