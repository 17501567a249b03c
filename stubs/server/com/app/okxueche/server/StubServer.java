/*
 * Stand-in for the app's server, which can't be had here: a JDK HttpServer on 127.0.0.1 (ephemeral
 * port), started in-process by the tests and the start run. Starting it sets the system property
 * "okxueche.server", so BaseApi's helper sends every request here. It routes by path (the hosts in
 * the code differ; the paths name the endpoints), reads GET params from the query and POST params
 * from the form field "data" (a JSON object, see PostApi.addData), and answers in the envelope that
 * BaseBean and AppUtil read. Its data lives in memory, seeded from seed/*.json beside it; each
 * area's routes (MainRoutes, CoachRoutes, PayRoutes, QuestionRoutes) compute their answers from the
 * request and that store.
 */
package com.app.okxueche.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.awt.image.BufferedImage;
import javax.imageio.ImageIO;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class StubServer {

    /**
     * One endpoint: returns the "data" object (wrapped as ok), a whole envelope (has "ret"), the upload
     * space's own answer (has "code", its HTTP status) or byte[].
     */
    public interface Handler {
        Object handle(Req req) throws Exception;
    }

    /** A refusal: answered as {"ret":"fail","errorcode":code,"errorCode":code,"errordesc":desc}. */
    public static class Fail extends Exception {
        public final int code;

        public Fail(int code, String desc) {
            super(desc);
            this.code = code;
        }
    }

    public static class Req {
        public final String path;
        public final Map<String, String> params = new HashMap<String, String>();
        /** The raw POST body; a multipart one is left to the route, other bodies are also parsed into params. */
        public byte[] body;

        Req(String path) {
            this.path = path;
        }

        public String get(String key) {
            return params.get(key);
        }

        public String get(String key, String def) {
            String v = params.get(key);
            return v == null || v.length() == 0 ? def : v;
        }

        public int getInt(String key, int def) {
            try {
                return Integer.parseInt(params.get(key).trim());
            } catch (Exception e) {
                return def;
            }
        }

        /** The caller, by the common parameter studentId that BaseApi's helper adds; 0 for a visitor. */
        public int studentId() {
            return getInt("studentId", 0);
        }
    }

    private static StubServer running;

    /** The store: every seed/*.json object merged key by key. Routes read and change it. */
    public final JSONObject store = new JSONObject();
    private final Map<String, Handler> routes = new HashMap<String, Handler>();
    private final Random random = new Random();
    private HttpServer http;
    public String origin;
    /** Requests answered so far, for tests that wait for an answer that changes nothing on screen. */
    public volatile int served;

    /** Starts the stand-in once per JVM and points okxueche.server at it. */
    public static synchronized StubServer start() throws Exception {
        if (running == null) {
            StubServer s = new StubServer();
            s.load(new File(System.getProperty("user.dir"), "stubs/server/seed"));
            MainRoutes.register(s);
            CoachRoutes.register(s);
            PayRoutes.register(s);
            QuestionRoutes.register(s);
            s.listen();
            running = s;
        }
        System.setProperty("okxueche.server", running.origin);
        return running;
    }

    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    private void load(File dir) throws Exception {
        File[] files = dir.listFiles();
        if (files == null)
            return;
        for (File f : files) {
            if (!f.getName().endsWith(".json"))
                continue;
            JSONObject seed = new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
            Iterator<String> keys = seed.keys();
            while (keys.hasNext()) {
                String k = keys.next();
                store.put(k, seed.get(k));
            }
        }
    }

    private void listen() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::serve);
        http.start();
        origin = "http://127.0.0.1:" + http.getAddress().getPort();
    }

    private void serve(HttpExchange ex) throws IOException {
        byte[] body;
        int status = 200;
        String type = "application/json; charset=utf-8";
        try {
            Req req = new Req(ex.getRequestURI().getPath());
            parseForm(ex.getRequestURI().getRawQuery(), req.params);
            if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
                req.body = readAll(ex.getRequestBody());
                Map<String, String> form = new HashMap<String, String>();
                if (!String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).startsWith("multipart/"))
                    parseForm(new String(req.body, StandardCharsets.UTF_8), form);
                if (form.containsKey("data")) {
                    JSONObject data = new JSONObject(form.remove("data"));
                    Iterator<String> keys = data.keys();
                    while (keys.hasNext()) {
                        String k = keys.next();
                        req.params.put(k, data.optString(k));
                    }
                }
                req.params.putAll(form);
            }
            Handler h = routes.get(req.path);
            if (h == null && req.path.startsWith("/img/")) {
                body = picture(req.path);
                type = "image/png";
            } else if (h == null) {
                status = 404;
                body = ("no endpoint " + req.path).getBytes(StandardCharsets.UTF_8);
                type = "text/plain";
            } else {
                Object out;
                synchronized (this) {
                    out = h.handle(req);
                }
                if (out instanceof byte[]) {
                    body = (byte[]) out;
                    type = "application/octet-stream";
                } else {
                    JSONObject json = (JSONObject) out;
                    status = json.optInt("code", status);
                    body = (json.has("ret") || json.has("code") ? json : ok(json)).toString().getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (Fail f) {
            body = fail(f.code, f.getMessage()).toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            status = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            type = "text/plain";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
        served++;
    }

    /** A picture for any path under /img/: one solid colour taken from the path. */
    private static byte[] picture(String path) throws IOException {
        BufferedImage img = new BufferedImage(320, 160, BufferedImage.TYPE_INT_RGB);
        int rgb = 0x404040 | (path.hashCode() & 0xbfbfbf);
        for (int y = 0; y < 160; y++)
            for (int x = 0; x < 320; x++)
                img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** A full URL on this server for a path such as "/img/x.png" (seed files hold paths); other values as they are. */
    public String url(String path) {
        return path.startsWith("/") ? origin + path : path;
    }

    /** Unix seconds, the time unit of the store. */
    public static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** The record in list key whose field has the value (compared as text), or null. */
    public JSONObject find(String key, String field, Object value) throws Exception {
        JSONArray list = list(key);
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.getJSONObject(i);
            if (String.valueOf(value).equals(o.optString(field)))
                return o;
        }
        return null;
    }

    /** The caller's student record; a visitor or an unknown id is refused. */
    public JSONObject student(Req req) throws Exception {
        JSONObject student = find("students", "studentId", req.studentId());
        if (student == null)
            throw new Fail(2, "请先登录");
        return student;
    }

    /** Sends the phone a new 6-digit code (kept in the store's phoneCodes). */
    public void issueCode(String phone) throws Exception {
        if (phone.length() != 11)
            throw new Fail(1, "请输入正确的手机号");
        JSONObject codes = store.optJSONObject("phoneCodes");
        if (codes == null)
            store.put("phoneCodes", codes = new JSONObject());
        codes.put(phone, String.format("%06d", random.nextInt(1000000)));
    }

    /** The code sent to the phone must match; it is used up. */
    public void checkCode(String phone, String code) throws Exception {
        JSONObject codes = store.optJSONObject("phoneCodes");
        if (codes == null || !code.equals(codes.optString(phone, null)))
            throw new Fail(1, "验证码错误");
        codes.remove(phone);
    }

    /** data may be a JSONObject or, as some endpoints send it, a JSONArray. */
    public static JSONObject ok(Object data) throws Exception {
        return new JSONObject().put("ret", "ok").put("errorcode", 0).put("errorCode", 0)
                .put("data", data == null ? new JSONObject() : data);
    }

    public static JSONObject fail(int code, String desc) {
        try {
            return new JSONObject().put("ret", "fail").put("errorcode", code).put("errorCode", code)
                    .put("errordesc", desc);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The seed list under key, created empty when missing. */
    public JSONArray list(String key) throws Exception {
        if (!store.has(key))
            store.put(key, new JSONArray());
        return store.getJSONArray(key);
    }

    private static void parseForm(String raw, Map<String, String> into) throws IOException {
        if (raw == null || raw.isEmpty())
            return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            into.put(k, v);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0)
            out.write(buf, 0, n);
        return out.toByteArray();
    }
}
