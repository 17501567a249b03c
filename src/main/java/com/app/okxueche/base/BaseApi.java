package com.app.okxueche.base;

import com.app.okxueche.MyApplication;
import com.app.okxueche.MyException;
import com.app.okxueche.entiy.ErrorType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 接口基类：请求参数与 HTTP 请求
 */
public class BaseApi {
    protected List<NameValuePair> params = new ArrayList<NameValuePair>();
    protected HttpHelper httpHelper = new HttpHelper();

    protected void addAllParams(Map<String, String> paramMap) {
        for (Map.Entry<String, String> e : paramMap.entrySet())
            params.add(new BasicNameValuePair(e.getKey(), e.getValue()));
    }

    /** GET of url with the params as its query; the parsed body. */
    protected JSONObject getJsonObject(String url) throws MyException {
        String query = HttpHelper.encode(params);
        return httpHelper.request(url + (query.length() == 0 ? "" : (url.contains("?") ? "&" : "?") + query), null);
    }

    /** POST of the params as a form; the parsed body. */
    protected JSONObject getJsonResponseByPost(String url, List<NameValuePair> params) throws Exception {
        return httpHelper.request(url, HttpHelper.encode(params));
    }

    public static class HttpHelper {
        /**
         * Adds the common parameters: studentId, by which the server knows a registered user.
         */
        public void constructParams(List<NameValuePair> params) {
            int userId = MyApplication.getUserId();
            for (NameValuePair p : params)
                if ("studentId".equals(p.getName()))
                    return;
            if (userId > 0)
                params.add(new BasicNameValuePair("studentId", String.valueOf(userId)));
        }

        /**
         * GET (form null) or POST of url. With the system property okxueche.server set (an origin such
         * as http://127.0.0.1:8765), the request goes to that origin, keeping path and query.
         */
        JSONObject request(String url, String form) throws MyException {
            try {
                HttpURLConnection conn = (HttpURLConnection) serverUrl(url).openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(30000);
                if (form != null) {
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    OutputStream out = conn.getOutputStream();
                    out.write(form.getBytes("UTF-8"));
                    out.close();
                }
                InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
                String body = new String(read(in), "UTF-8");
                conn.disconnect();
                return new JSONObject(body);
            } catch (Exception e) {
                ErrorType errorType = ErrorType.getErrorType(ErrorType.NETWORK_REQUEST_ERROR);
                throw new MyException(errorType.getErrorCode(), errorType.getErrorBody());
            }
        }

        /** url, or with the system property okxueche.server set, that origin with url's path and query. */
        public static URL serverUrl(String url) throws IOException {
            String server = System.getProperty("okxueche.server");
            return server != null && server.length() > 0 ? new URL(server + new URL(url).getFile()) : new URL(url);
        }

        /** The whole of a response body (none: empty). */
        public static byte[] read(InputStream in) throws IOException {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; in != null && (n = in.read(buf)) > 0;)
                body.write(buf, 0, n);
            if (in != null)
                in.close();
            return body.toByteArray();
        }

        static String encode(List<NameValuePair> params) {
            StringBuilder sb = new StringBuilder();
            try {
                for (NameValuePair p : params) {
                    if (sb.length() > 0)
                        sb.append('&');
                    sb.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
                            .append(p.getValue() == null ? "" : URLEncoder.encode(p.getValue(), "UTF-8"));
                }
            } catch (Exception e) {
            }
            return sb.toString();
        }
    }
}
