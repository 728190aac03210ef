/*
 * Stand-in for the app's HTTP server: the API server (MelleniaAPIConfig.DEF_SVR_URL) and the file server
 * (DEF_SVR_FILE) in one, on 127.0.0.1. It serves the app's API paths and, through Cloud, the cloud backup
 * paths. It keeps everything the app sends in memory and answers from that; every answer is one flat JSON
 * object with "result" (0 = success) and "result_msg" on failure.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

    /** The values the JLAuth stand-in returns; the cloud endpoints accept only these. */
    static final String TOKEN = "stub-token";
    static final String APP_KEY = "stub-app-key";
    static final long ADMIN_ID = 10000L;

    static final int ERR_NO_USER = 2100;
    static final int ERR_NOT_FOUND = 1901;

    /** Paths that need a logged-in user (else result 2100). */
    private static final Set<String> NEED_USER = new HashSet<String>(Arrays.asList(
            "/api/UserCenter/GetUserList", "/api/UserCenter/GetDateGroupList", "/api/UserCenter/GetTotalCount",
            "/api/UserCenter/SendValidateEmail", "/api/UserCenter/RequestMobileCode", "/api/UserCenter/UpdateMobile",
            "/api/UserCenter/UpdatePassword", "/api/UserDevice/GetDeviceList", "/api/UserDevice/GetDateGroupList",
            "/api/UserFeedback/Add", "/api/UserFeedback/Update", "/api/UserFeedback/UpdateReply",
            "/api/UserFeedback/GetMyList", "/api/UserFeedback/GetList", "/api/FileMgr/UploadContactIcon"));

    /** One stored record: its owner (the user id itself for kind "user"), the device text, the store time, its JSON. */
    static final class Rec {
        final long user;
        final String device;
        final long time = System.currentTimeMillis();
        final Map<String, Object> o;

        Rec(long user, String device, Map<String, Object> o) {
            this.user = user;
            this.device = device == null ? "" : device;
            this.o = o;
        }

        long id() {
            return num(o.get("id"));
        }
    }

    /** One request: the path, the text params (query, form or multipart), an uploaded file and the cookie session. */
    static final class Req {
        final String path;
        final Map<String, String> p = new HashMap<String, String>();
        String fileName;
        byte[] file;
        String cookieSession;
        String setCookie;

        Req(String path) {
            this.path = path;
        }

        String p(String key) {
            return p.get(key);
        }

        long l(String key, long def) {
            try {
                return Long.parseLong(p.get(key).trim());
            } catch (RuntimeException e) {
                return def;
            }
        }
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final Map<String, List<Rec>> data = new HashMap<String, List<Rec>>();
    private final Map<String, Long> lastIds = new HashMap<String, Long>();
    private final Map<String, Long> sessions = new HashMap<String, Long>();
    private final Map<Long, String> passwords = new HashMap<Long, String>();
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private final Map<String, Object[]> emailTokens = new HashMap<String, Object[]>();
    private final Map<String, String> mobileCodes = new HashMap<String, String>();
    private final Random random = new SecureRandom();
    private final Cloud cloud = new Cloud(this);
    private long serverStatus = 0, serverVersion = 1;

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        // The admin exists from the start (feedback replies, admin screens). It logs in as "admin" with the password
        // of the system property stubserver.admin.password; without one nobody logs in as it.
        lastIds.put("user", ADMIN_ID - 1);
        String adminPassword = System.getProperty("stubserver.admin.password", "");
        newUser("admin", adminPassword.isEmpty() ? null : adminPassword);
    }

    /** Starts a server on 127.0.0.1:port (0 = any free port). */
    public static StubServer start(int port) {
        try {
            StubServer s = new StubServer(port);
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("stub server at " + s.baseUrl());
        Thread.currentThread().join();
    }

    /** What /api/Server/GetServerVerInfo answers from now on: status (1 = upgrade) and version (> 1 = app too old). */
    public synchronized void setServerInfo(long status, long version) {
        serverStatus = status;
        serverVersion = version;
    }

    /** Adds an advert for a position (what /api/Adv/GetCurrentAdv answers while start <= now <= end); returns its id. */
    public synchronized long addAdvert(String advPos, String advName, String title, String summary, String imageUrl,
            String advUrl, long startMillis, long endMillis) {
        return add("adv", ADMIN_ID, "", map("user_id", ADMIN_ID, "adv_pos", advPos, "adv_name", advName,
                "title", title, "summary", summary, "image_url", imageUrl, "adv_url", advUrl,
                "adv_start_date", startMillis, "adv_end_date", endMillis, "view_count", 0L, "click_count", 0L)).id();
    }

    /** Adds an app to the market catalogue of a category (1 contacts, 2 dialer, 3 SMS); returns its id. */
    public synchronized long addMarketApp(int category, String name, String packages, String version, long fileSize,
            String iconPath) {
        return add("market", 0, "", map("name", name, "packages", packages, "version", version, "file_size", fileSize,
                "icon_path", iconPath == null ? "" : iconPath, "category", (long) category)).id();
    }

    /**
     * Copies of the stored records of a kind ("user", "device", "feedback", "error_report", "adv", "adv_user",
     * "market" or a cloud kind: "group", "contact", "message", "conv", "calllog", "calendar", "event", "bookmark",
     * "search", "alarm", "apps") owned by userId, or all of them when userId < 0.
     */
    public synchronized List<Map<String, Object>> items(String kind, long userId) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Rec r : recs(kind)) {
            if (userId < 0 || r.user == userId) {
                out.add(new LinkedHashMap<String, Object>(r.o));
            }
        }
        return out;
    }

    /** Test accessor: forgets every stored item of a kind (e.g. "adv"). */
    public synchronized void clear(String kind) {
        recs(kind).clear();
    }

    // ---------------------------------------------------------------------------------------------- store

    List<Rec> recs(String kind) {
        List<Rec> l = data.get(kind);
        if (l == null) {
            l = new ArrayList<Rec>();
            data.put(kind, l);
        }
        return l;
    }

    /** Stores o under a new id (written first) and returns the record. */
    Rec add(String kind, long user, String device, Map<String, Object> o) {
        Long last = lastIds.get(kind);
        long id = (last == null ? 0 : last) + 1;
        lastIds.put(kind, id);
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("id", id);
        m.putAll(o);
        m.put("id", id);
        Rec r = new Rec(user, device, m);
        recs(kind).add(r);
        return r;
    }

    Rec find(String kind, long user, long id) {
        for (Rec r : recs(kind)) {
            if ((user < 0 || r.user == user) && r.id() == id) {
                return r;
            }
        }
        return null;
    }

    private Rec user(long id) {
        for (Rec r : recs("user")) {
            if (r.user == id) {
                return r;
            }
        }
        return null;
    }

    private Rec newUser(String name, String password) {
        long id = lastIds.get("user") + 1;
        lastIds.put("user", id);
        long now = System.currentTimeMillis();
        Rec r = new Rec(id, "", map("user_id", id, "user_name", name, "realname", "", "nickname", name, "email", "",
                "mobile", "", "birthday", 0L, "sex", 0L, "sexname", "Unknown", "signature", "", "introduce", "",
                "avatar", null, "idcard", "", "create_date", now, "update_date", now));
        recs("user").add(r);
        passwords.put(id, password);
        return r;
    }

    /** The user of the request: the owner of the session_id param, else of the SESSIONID cookie; -1 if none. */
    long userOf(Req r) {
        Long u = r.p("session_id") == null ? null : sessions.get(r.p("session_id"));
        if (u == null && r.cookieSession != null) {
            u = sessions.get(r.cookieSession);
        }
        return u == null ? -1 : u;
    }

    // ---------------------------------------------------------------------------------------------- helpers

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int k = 0; k + 1 < kv.length; k += 2) {
            Object v = kv[k + 1];
            m.put((String) kv[k], v instanceof Integer ? Long.valueOf((Integer) v) : v);
        }
        return m;
    }

    static Map<String, Object> ok(Object... kv) {
        Map<String, Object> m = map("result", 0L);
        m.putAll(map(kv));
        return m;
    }

    static Map<String, Object> err(int code, String msg) {
        return map("result", (long) code, "result_msg", msg);
    }

    static long num(Object v) {
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? 1 : 0;
        }
        try {
            return v == null ? 0 : (long) Double.parseDouble(v.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String str(Object v) {
        return v == null ? "" : v.toString();
    }

    static String fmt(long millis) {
        return millis <= 0 ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    static String day(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(millis));
    }

    /** The paging envelope over all items: page_index (1-based) and page_size (default 20) of the request. */
    static Map<String, Object> page(Req r, List<Map<String, Object>> all) {
        int size = (int) r.l("page_size", 20);
        size = size <= 0 ? 20 : size;
        int index = (int) Math.max(1, r.l("page_index", 1));
        int from = Math.min(all.size(), (index - 1) * size);
        return ok("count", (long) ((all.size() + size - 1) / size), "page", (long) index,
                "result_list", new ArrayList<Map<String, Object>>(all.subList(from, Math.min(all.size(), from + size))));
    }

    /** Items per day of the given times, newest day first: {date: "yyyy-MM-dd", counts}. */
    private static List<Map<String, Object>> dateGroups(List<Long> times) {
        TreeMap<String, Long> days = new TreeMap<String, Long>(Collections.reverseOrder());
        for (long t : times) {
            String d = day(t);
            days.put(d, (days.containsKey(d) ? days.get(d) : 0) + 1);
        }
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map.Entry<String, Long> e : days.entrySet()) {
            out.add(map("date", e.getKey(), "counts", e.getValue()));
        }
        return out;
    }

    private static void byUpdateDateDesc(List<Rec> l) {
        Collections.sort(l, (a, b) -> Long.compare(num(b.o.get("update_date")), num(a.o.get("update_date"))));
    }

    // ---------------------------------------------------------------------------------------------- http

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            if (path.startsWith("/files/")) {
                byte[] f;
                synchronized (this) {
                    f = files.get(path);
                }
                if (f == null) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
                    send(ex, 200, ext.equals("png") ? "image/png" : ext.startsWith("jp") ? "image/jpeg"
                            : ext.equals("amr") ? "audio/amr" : "application/octet-stream", f);
                }
                return;
            }
            Req r = new Req(path);
            parseForm(r, ex.getRequestURI().getRawQuery());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(r, body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
            } else {
                parseForm(r, new String(body, StandardCharsets.UTF_8));
            }
            List<String> cookies = ex.getRequestHeaders().get("Cookie");
            for (String c : cookies == null ? Collections.<String>emptyList() : cookies) {
                for (String part : c.split("[;,]")) {
                    String[] kv = part.trim().split("=", 2);
                    if (kv.length == 2 && kv[0].equals("SESSIONID")) {
                        r.cookieSession = kv[1].replace("\"", "");
                    }
                }
            }
            Object out;
            synchronized (this) {
                out = route(r);
            }
            if (out == null) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (r.setCookie != null) {
                ex.getResponseHeaders().add("Set-Cookie", "SESSIONID=" + r.setCookie + "; Path=/");
            }
            send(ex, 200, "application/json; charset=UTF-8", Json.write(out).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }

    private static void parseForm(Req r, String text) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            String[] kv = pair.split("=", 2);
            try {
                r.p.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            } catch (IOException | IllegalArgumentException e) {
                // a malformed pair is left out
            }
        }
    }

    /** multipart/form-data: text parts become params, the part with a filename becomes the file. */
    private static void parseMultipart(Req r, byte[] body, String boundary) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) {
                continue;
            }
            String headers = part.substring(0, head);
            String value = part.substring(head + 4);
            if (value.endsWith("\r\n")) {
                value = value.substring(0, value.length() - 2);
            }
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (file.find()) {
                r.fileName = file.group(1);
                r.file = value.getBytes(StandardCharsets.ISO_8859_1);
            } else if (name.find()) {
                r.p.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    // ---------------------------------------------------------------------------------------------- api

    private Object route(Req r) {
        if (r.path.startsWith("/api/Cloud") || r.path.startsWith("/api/Market/")) {
            return cloud.route(r);
        }
        long u = userOf(r);
        if (u < 0 && NEED_USER.contains(r.path)) {
            return err(ERR_NO_USER, "not logged in");
        }
        long now = System.currentTimeMillis();
        switch (r.path) {
            case "/api/Server/GetServerVerInfo":
                return ok("api_url", baseUrl(), "file_url", baseUrl(), "status", serverStatus, "email", 1, "version", serverVersion,
                        "adv", recs("adv").isEmpty() ? 0 : 1);
            case "/api/UserCenter/UserRegister": {
                String name = r.p("user_name");
                if (name == null || name.isEmpty() || r.p("password") == null || r.p("password").isEmpty()) {
                    return err(1402, "user name and password are required");
                }
                for (Rec x : recs("user")) {
                    if (name.equals(x.o.get("user_name"))) {
                        return err(1401, "user name taken");
                    }
                }
                Rec x = newUser(name, r.p("password"));
                if (r.p("email") != null) {
                    x.o.put("email", r.p("email"));
                }
                return login(r, x);
            }
            case "/api/UserCenter/UserLogin":
                for (Rec x : recs("user")) {
                    String pw = passwords.get(x.user);
                    if (pw != null && pw.equals(r.p("password")) && x.o.get("user_name").equals(r.p("user_name"))) {
                        x.o.put("update_date", now);
                        return login(r, x);
                    }
                }
                return err(1402, "wrong user name or password");
            case "/api/UserCenter/GetUserBaseInfo": {
                Rec x = user(r.l("user_id", -1));
                if (x == null) {
                    return err(ERR_NOT_FOUND, "no such user");
                }
                return ok("user_id", x.user, "nickname", x.o.get("nickname"), "sex", x.o.get("sex"),
                        "avatar", x.o.get("avatar"));
            }
            case "/api/UserCenter/GetUserList": {
                List<Rec> l = new ArrayList<Rec>();
                for (Rec x : recs("user")) {
                    if (r.p("date") == null || r.p("date").equals(day(num(x.o.get("update_date"))))) {
                        l.add(x);
                    }
                }
                byUpdateDateDesc(l);
                List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
                for (Rec x : l) {
                    items.add(map("user_id", x.user, "user_name", x.o.get("user_name"), "nickname", x.o.get("nickname"),
                            "sex", x.o.get("sex"), "avatar", x.o.get("avatar"),
                            "update_date", fmt(num(x.o.get("update_date")))));
                }
                return page(r, items);
            }
            case "/api/UserCenter/GetDateGroupList":
            case "/api/UserDevice/GetDateGroupList": {
                List<Long> times = new ArrayList<Long>();
                for (Rec x : recs(r.path.contains("Device") ? "device" : "user")) {
                    times.add(num(x.o.get("update_date")));
                }
                return page(r, dateGroups(times));
            }
            case "/api/UserCenter/GetTotalCount":
                return ok("count", recs("user").size());
            case "/api/UserCenter/SendValidateEmail": {
                String email = r.p("email");
                if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                    return err(1404, "invalid email");
                }
                String token = UUID.randomUUID().toString().replace("-", "");
                emailTokens.put(token, new Object[] { u, email });
                System.out.println("validate email " + email + ": " + baseUrl() + "/api/UserCenter/ValidateEmail?token="
                        + token);
                return ok();
            }
            case "/api/UserCenter/ValidateEmail": {
                Object[] t = emailTokens.remove(r.p("token"));
                Rec x = t == null ? null : user((Long) t[0]);
                if (x == null) {
                    return err(ERR_NOT_FOUND, "unknown or used token");
                }
                x.o.put("email", t[1]);
                return ok();
            }
            case "/api/UserCenter/RequestMobileCode": {
                String mobile = r.p("mobile");
                if (mobile == null || !mobile.matches("\\+?\\d{5,15}")) {
                    return err(1407, "invalid mobile number");
                }
                String code = String.format("%06d", random.nextInt(1000000));
                mobileCodes.put(u + "/" + mobile, code);
                return ok("code", code);
            }
            case "/api/UserCenter/UpdateMobile": {
                String code = mobileCodes.get(u + "/" + r.p("mobile"));
                if (code == null || !code.equals(r.p("code"))) {
                    return err(1408, "wrong or expired mobile code");
                }
                mobileCodes.remove(u + "/" + r.p("mobile"));
                user(u).o.put("mobile", r.p("mobile"));
                return ok();
            }
            case "/api/UserCenter/UpdatePassword": {
                String pw = passwords.get(u);
                if (pw == null || !pw.equals(r.p("old_password"))) {
                    return err(1403, "wrong old password");
                }
                passwords.put(u, r.p("new_password"));
                return ok();
            }
            case "/api/UserDevice/Add": {
                String device = r.p("device");
                String appName = r.p("app_name");
                Map<String, Object> fields = map("manufacturer", str(r.p("manufacturer")), "model", str(r.p("model")),
                        "android_version", str(r.p("android_version")), "app_name", str(appName),
                        "app_version", str(r.p("app_version")), "device_number", str(device));
                if (device != null) {
                    for (Rec x : recs("device")) {
                        if (device.equals(x.o.get("device_number")) && str(appName).equals(x.o.get("app_name"))) {
                            x.o.putAll(fields);
                            x.o.put("update_date", now);
                            x.o.put("count", num(x.o.get("count")) + 1);
                            if (u >= 0) {
                                x.o.put("user_id", u);
                            }
                            return ok("id", x.id());
                        }
                    }
                }
                fields.putAll(map("date", now, "update_date", now, "count", 1L, "user_id", Math.max(u, 0)));
                return ok("id", add("device", Math.max(u, 0), device, fields).id());
            }
            case "/api/UserDevice/GetDeviceList": {
                List<Rec> l = new ArrayList<Rec>();
                for (Rec x : recs("device")) {
                    if (r.p("date") == null || r.p("date").equals(day(num(x.o.get("update_date"))))) {
                        l.add(x);
                    }
                }
                byUpdateDateDesc(l);
                List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
                for (Rec x : l) {
                    Map<String, Object> m = new LinkedHashMap<String, Object>(x.o);
                    m.put("date", fmt(num(m.get("date"))));
                    m.put("update_date", fmt(num(m.get("update_date"))));
                    items.add(m);
                }
                return page(r, items);
            }
            case "/api/UserFeedback/Add":
                return ok("id", add("feedback", u, "", map("user_id", u, "manufacturer", str(r.p("manufacturer")),
                        "model", str(r.p("model")), "android_version", str(r.p("android_version")),
                        "app_name", str(r.p("app_name")), "app_version", str(r.p("app_version")),
                        "title", str(r.p("title")), "content", str(r.p("content")), "reply_user_id", 0L,
                        "reply_content", "", "reply_date", 0L, "create_date", now, "update_date", now)).id());
            case "/api/UserFeedback/Update":
            case "/api/UserFeedback/UpdateReply": {
                Rec x = find("feedback", -1, r.l("id", -1));
                if (x == null) {
                    return err(ERR_NOT_FOUND, "no such feedback");
                }
                if (r.path.endsWith("Reply")) {
                    x.o.putAll(map("reply_user_id", u, "reply_content", str(r.p("reply_content")), "reply_date", now));
                } else {
                    x.o.putAll(map("title", str(r.p("title")), "content", str(r.p("content")), "update_date", now));
                }
                return ok();
            }
            case "/api/UserFeedback/GetMyList":
            case "/api/UserFeedback/GetList": {
                List<Rec> l = new ArrayList<Rec>();
                for (Rec x : recs("feedback")) {
                    if (r.path.endsWith("GetList") || x.user == u) {
                        l.add(x);
                    }
                }
                byUpdateDateDesc(l);
                List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
                for (Rec x : l) {
                    Map<String, Object> m = new LinkedHashMap<String, Object>(x.o);
                    Rec author = user(x.user);
                    m.put("nickname", author == null ? "" : author.o.get("nickname"));
                    m.put("sex", author == null ? 0L : author.o.get("sex"));
                    m.put("avatar", author == null ? null : author.o.get("avatar"));
                    m.put("reply_date", fmt(num(m.get("reply_date"))));
                    m.put("create_date", fmt(num(m.get("create_date"))));
                    m.put("update_date", fmt(num(m.get("update_date"))));
                    items.add(m);
                }
                return page(r, items);
            }
            case "/api/UserErrorReport/Add":
                return ok("id", add("error_report", Math.max(u, 0), "", map("manufacturer", str(r.p("manufacturer")),
                        "model", str(r.p("model")), "android_version", str(r.p("android_version")),
                        "app_name", str(r.p("app_name")), "app_version", str(r.p("app_version")),
                        "content", str(r.p("content")), "create_date", now)).id());
            case "/api/Adv/GetCurrentAdv":
                for (Rec x : recs("adv")) {
                    if (str(r.p("adv_pos")).equals(x.o.get("adv_pos")) && num(x.o.get("adv_start_date")) <= now
                            && now <= num(x.o.get("adv_end_date"))) {
                        return ok("id", x.id(), "user_id", x.o.get("user_id"), "adv_name", str(x.o.get("adv_name")),
                                "title", str(x.o.get("title")), "summary", str(x.o.get("summary")),
                                "image_url", str(x.o.get("image_url")), "adv_url", str(x.o.get("adv_url")));
                    }
                }
                return err(1801, "no current advert for this position");
            case "/api/Adv/AddOrCountUserInfo":
            case "/api/Adv/AddUserClickCount": {
                Rec adv = find("adv", -1, r.l("adv_id", -1));
                if (adv == null) {
                    return err(ERR_NOT_FOUND, "no such advert");
                }
                if (r.path.endsWith("ClickCount")) {
                    adv.o.put("click_count", num(adv.o.get("click_count")) + 1);
                    return ok();
                }
                adv.o.put("view_count", num(adv.o.get("view_count")) + 1);
                for (Rec x : recs("adv_user")) {
                    if (num(x.o.get("adv")) == adv.id() && x.device.equals(str(r.p("device")))) {
                        x.o.put("count", num(x.o.get("count")) + 1);
                        x.o.put("date", day(now));
                        return ok();
                    }
                }
                add("adv_user", Math.max(u, 0), r.p("device"), map("adv", adv.id(), "date", day(now),
                        "device", str(r.p("device")), "android_version", str(r.p("android_version")),
                        "manufacturer", str(r.p("manufacturer")), "app_name", str(r.p("app_name")),
                        "model", str(r.p("model")), "app_version", str(r.p("app_version")), "count", 1L));
                return ok();
            }
            case "/api/FileMgr/UploadContactIcon":
                return upload(r, "contact");
            case "/api/FileMgr/UploadCommentFile":
                return upload(r, "comment");
            default:
                return null;
        }
    }

    /** Logs the user in on a new session: the cookie and the User object with session_id. */
    private Map<String, Object> login(Req r, Rec x) {
        String session = UUID.randomUUID().toString().replace("-", "");
        sessions.put(session, x.user);
        r.setCookie = session;
        Map<String, Object> m = ok();
        m.putAll(x.o);
        m.put("birthday", fmt(num(x.o.get("birthday"))));
        m.put("create_date", fmt(num(x.o.get("create_date"))));
        m.put("update_date", fmt(num(x.o.get("update_date"))));
        m.put("session_id", session);
        return m;
    }

    /** Keeps the uploaded file under /files/<dir>/<uuid><ext> and answers its path as "url". */
    private Map<String, Object> upload(Req r, String dir) {
        if (r.file == null || r.file.length == 0) {
            return err(1501, "no usable file");
        }
        String name = r.fileName == null ? "" : r.fileName;
        int dot = name.lastIndexOf('.');
        String path = "/files/" + dir + "/" + UUID.randomUUID().toString().replace("-", "")
                + (dot >= 0 ? name.substring(dot) : "");
        files.put(path, r.file);
        return ok("url", path);
    }
}
