/*
 * Stand-in for the app's backend (api.example and its live danmu socket), which can't be had:
 * a small working server on 127.0.0.1 with the data of stubs/server/data.json. It keeps accounts
 * (hashed passwords, tokens), SMS and email codes, balances, purchases, VIP, history, bookmarks,
 * comments with replies and likes, favourites, feedback and danmu in memory, serves the covers
 * and audio it generates, and relays the live danmu over a WebSocket. start() points the app at
 * it through the system properties jinyong.host and jinyong.live.
 */
package com.garveto.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

    /** A reply: status and JSON text, or raw bytes. */
    static class Reply {
        final int status;
        final byte[] body;
        final String type;

        Reply(int status, String json) {
            this(status, json.getBytes(StandardCharsets.UTF_8), "application/json;charset=utf-8");
        }

        Reply(int status, byte[] body, String type) {
            this.status = status;
            this.body = body;
            this.type = type;
        }
    }

    /** A request: its method, path groups, query, JSON body and the account of its token. */
    static class Req {
        String method;
        Matcher path;
        Map<String, String> query = new HashMap<>();
        JsonObject body = new JsonObject();
        /** The parts of a multipart/form-data body, by name. */
        Map<String, byte[]> parts = new HashMap<>();
        Store.Account account;

        String str(String key) {
            JsonElement e = body.get(key);
            if (e != null && !e.isJsonNull()) return e.getAsString();
            return query.get(key);
        }

        int num(String key) {
            String s = str(key);
            return s == null ? -1 : (int) Double.parseDouble(s);
        }

        int id(int group) {
            return Integer.parseInt(path.group(group));
        }
    }

    interface Handler {
        Reply handle(Req req) throws Exception;
    }

    private static StubServer instance;

    final Store store;
    private final Map<String, Map<String, Handler>> routes = new LinkedHashMap<>();
    private final HttpServer http;
    private final LiveDanmu live;
    final String base;

    /** Starts the server once per JVM and points the app at it. */
    public static synchronized StubServer start() throws Exception {
        if (instance == null) {
            instance = new StubServer(Paths.get("stubs/server/data.json"));
            System.setProperty("jinyong.host", instance.base);
            System.setProperty("jinyong.live", "ws://127.0.0.1:" + instance.live.getPort() + "/live/danmu");
        }
        return instance;
    }

    public static StubServer get() {
        return instance;
    }

    StubServer(java.nio.file.Path data) throws Exception {
        store = new Store(JsonParser.parseString(new String(Files.readAllBytes(data), StandardCharsets.UTF_8)).getAsJsonObject());
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        store.base = base;
        Routes.register(this);
        http.createContext("/", this::exchange);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        live = new LiveDanmu(new InetSocketAddress("127.0.0.1", freePort()));
        live.start();
    }

    private static int freePort() throws IOException {
        try (java.net.ServerSocket s = new java.net.ServerSocket(0, 0, java.net.InetAddress.getByName("127.0.0.1"))) {
            return s.getLocalPort();
        }
    }

    void route(String method, String regex, Handler handler) {
        routes.computeIfAbsent(regex, k -> new HashMap<>()).put(method, handler);
    }

    /** For tests and the start command: the last SMS code sent to zone + phone. */
    public String smsCode(String zone, String phone) {
        return store.codes.get("sms:" + zone + ":" + phone);
    }

    /** For tests only: Alipay's signed answer to a paid order. */
    public String alipayPaid(String orderInfo) {
        return Payments.alipayPaid(orderInfo);
    }

    /** For tests only: WeChat's notice that the order was paid. */
    public void weixinPaid(String outTradeNo) {
        synchronized (store) {
            Payments.weixinPaid(store, outTradeNo);
        }
    }

    /** For tests: whether a token still opens an account (logout retires it). */
    public boolean knowsToken(String token) {
        synchronized (store) {
            return store.byToken(token) != null;
        }
    }

    /** For tests: how many days ahead the program schedule is out (data.json's schedule_days). */
    public void publishSchedule(int days) {
        synchronized (store) {
            store.data.addProperty("schedule_days", days);
        }
    }

    /** For tests and the start command: the last reset code sent to the email address. */
    public String emailCode(String email) {
        return store.codes.get("email:" + email);
    }

    private void exchange(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            reply = dispatch(ex);
        } catch (Exception e) {
            e.printStackTrace();
            reply = error(500, String.valueOf(e.getMessage()));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        if (reply.status == 204) {
            ex.sendResponseHeaders(204, -1);
        } else {
            ex.sendResponseHeaders(reply.status, reply.body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.body);
            }
        }
        ex.close();
    }

    private Reply dispatch(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getRawPath();
        Req req = new Req();
        req.method = ex.getRequestMethod();
        String rawQuery = ex.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("[&?]")) {
                int eq = pair.indexOf('=');
                if (eq > 0) req.query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        byte[] raw = readAll(ex.getRequestBody());
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        if (raw.length > 0 && contentType != null && contentType.startsWith("application/json")) {
            JsonElement body = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8));
            if (body.isJsonObject()) req.body = body.getAsJsonObject();
        } else if (raw.length > 0 && contentType != null && contentType.startsWith("multipart/form-data")) {
            req.parts = parts(raw, contentType.substring(contentType.indexOf("boundary=") + 9));
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth != null && auth.startsWith("Token ")) req.account = store.byToken(auth.substring(6));
        for (Map.Entry<String, Map<String, Handler>> route : routes.entrySet()) {
            Matcher m = Pattern.compile(route.getKey()).matcher(path);
            if (!m.matches()) continue;
            Handler handler = route.getValue().get(req.method);
            if (handler == null) return error(405, "方法不支持");
            req.path = m;
            synchronized (store) {
                return handler.handle(req);
            }
        }
        return error(404, "未找到");
    }

    private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");

    /** Each part's content by its name; ISO-8859-1 keeps the bytes as they came. */
    private static Map<String, byte[]> parts(byte[] raw, String boundary) {
        Map<String, byte[]> parts = new HashMap<>();
        for (String part : new String(raw, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + boundary))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher name = PART_NAME.matcher(part);
            if (head < 0 || !name.find() || name.start() > head) continue;
            parts.put(name.group(1), part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    static Reply ok(Object body) {
        return status(200, body);
    }

    static Reply status(int status, Object body) {
        return new Reply(status, body instanceof String ? (String) body : new Gson().toJson(body));
    }

    static Reply error(int status, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("msg", msg);
        return new Reply(status, o.toString());
    }

    static Reply noContent() {
        return new Reply(204, new byte[0], "application/json");
    }

    static JsonElement nothing() {
        return JsonNull.INSTANCE;
    }

    // ---- time and hashing ----

    static final String TIME = "yyyy-MM-dd HH:mm:ss";

    static String now() {
        return format(new Date());
    }

    static String format(Date date) {
        return new SimpleDateFormat(TIME, Locale.CHINA).format(date);
    }

    static Date parse(String time) {
        try {
            return new SimpleDateFormat(TIME, Locale.CHINA).parse(time);
        } catch (Exception e) {
            return null;
        }
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
    }

    static Date plusDays(Date from, int days) {
        Calendar c = Calendar.getInstance();
        c.setTime(from);
        c.add(Calendar.DAY_OF_MONTH, days);
        return c.getTime();
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    static String random(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x & 0xff));
        return s.toString();
    }

    static String code() {
        return String.format("%06d", RANDOM.nextInt(1000000));
    }

    static String hash(String salt, String password) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest((salt + ":" + password).getBytes(StandardCharsets.UTF_8));
            StringBuilder s = new StringBuilder();
            for (byte x : d) s.append(String.format("%02x", x & 0xff));
            return s.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static JsonArray array(List<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) a.add(e);
        return a;
    }
}
