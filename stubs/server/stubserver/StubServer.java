/*
 * Stand-in for the app's back-end servers (auth API, legacy API, quote HTTP and push servers,
 * plug-in and LHB websockets, content API, alert server, H5 pages), for runs and tests on this
 * machine. One process on the host:port of src/main/assets/server.properties, told apart by the
 * path prefixes of that file. State lives in memory; market data comes from stubs/server/data.
 * It grants no right, trial or coin of its own: only a test's call of grantRight/addCoins does.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.Reader;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public final class StubServer extends Dispatcher {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static StubServer instance;

    final Properties settings;
    final String host;
    final int port;
    final Path dir;
    final MockWebServer web = new MockWebServer();
    final Market market;
    final Content content;
    final Feature feature;

    // ---- state ----
    final Map<Integer, Account> accounts = new ConcurrentHashMap<>();
    final Map<String, Account> sessions = new ConcurrentHashMap<>();
    final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    final Map<String, String> deviceTokens = new ConcurrentHashMap<>();
    final Map<String, byte[]> uploads = new ConcurrentHashMap<>(); // /files/<name>: an uploaded image
    final List<JsonObject> pushes = new ArrayList<>();
    final List<JsonObject> behaviors = new ArrayList<>();
    final AtomicInteger ids = new AtomicInteger(1000);

    /** An account with what requests change on it. */
    static final class Account {
        int id;
        String loginName, mobile, pwd, nickName, pic = "", introduce = "", openId = "", payPwd;
        int signAgreement, level; // level: the paid service tier (0 unpaid)
        long coins;
        final Set<String> rights = new LinkedHashSet<>();
        final List<Group> groups = new ArrayList<>();
        final Map<String, JsonObject> warns = new LinkedHashMap<>();
        final List<JsonObject> orders = new ArrayList<>();
        final Set<Integer> readPushes = new LinkedHashSet<>();
        JsonObject futureWarn = new JsonObject();
        JsonObject futureWarnSwitch = new JsonObject();
        boolean futureWarnEnabled;
    }

    static final class Group {
        int id, isDefault;
        String name;
        final List<String[]> stocks = new ArrayList<>(); // {market, code}
    }

    private StubServer(int port) throws IOException {
        settings = new Properties();
        Path file = Paths.get(System.getProperty("stubserver.settings", "src/main/assets/server.properties"));
        if (Files.exists(file)) {
            try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                settings.load(r);
            }
        }
        host = settings.getProperty("host", "127.0.0.1");
        this.port = port > 0 ? port : Integer.parseInt(settings.getProperty("port", "18080"));
        dir = Paths.get(System.getProperty("stubserver.dir", "stubs/server"));
        market = new Market(this);
        content = new Content(this);
        feature = new Feature(this);
        Account demo = newAccount("demo", "13800000000", md5("123456"));
        demo.nickName = "演示用户";
        demo.signAgreement = 1;
        web.setDispatcher(this);
    }

    // ---- lifecycle and test hooks ----

    /**
     * The running server is also kept in the system properties: a test class loader (Robolectric's
     * sandbox) that finds one started by another loader hands its calls on to that one.
     */
    private static final String GLOBAL = "stubserver.instance";

    private static Object elsewhere(String method, Class<?>[] types, Object... args) {
        Object g = System.getProperties().get(GLOBAL);
        if (g == null || g instanceof StubServer) return null;
        try {
            Object r = g.getClass().getMethod(method, types).invoke(null, args);
            return r == null ? "" : r;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the stand-in on the settings' port (or returns the running one). */
    public static synchronized StubServer start() {
        return start(0);
    }

    /** Starts the stand-in on the given port (0: the settings' port); null when it runs in another class loader. */
    public static synchronized StubServer start(int port) {
        if (instance == null && elsewhere("start", new Class<?>[]{int.class}, port) == null) {
            try {
                StubServer s = new StubServer(port);
                s.web.start(InetAddress.getByName(s.host), s.port);
                s.market.startPushes();
                instance = s;
                System.getProperties().put(GLOBAL, s);
                log("stand-in server on http://" + s.host + ":" + s.port);
            } catch (IOException e) {
                throw new IllegalStateException("stand-in server cannot start", e);
            }
        }
        return instance;
    }

    public static synchronized void stop() {
        if (instance != null) {
            instance.market.stopPushes();
            try {
                instance.web.shutdown();
            } catch (IOException ignored) {
            }
            System.getProperties().remove(GLOBAL);
            instance = null;
        } else {
            elsewhere("stop", new Class<?>[0]);
        }
    }

    /** Test hook: gives an account (login name or mobile) a paid right (product code). */
    public static void grantRight(String account, String productCode) {
        if (start() != null) instance.find(account).rights.add(productCode);
        else elsewhere("grantRight", new Class<?>[]{String.class, String.class}, account, productCode);
    }

    /** Test hook: sets an account's paid service tier (1..3). */
    public static void grantLevel(String account, int level) {
        if (start() != null) instance.find(account).level = level;
        else elsewhere("grantLevel", new Class<?>[]{String.class, int.class}, account, level);
    }

    /** Test hook: adds coins to an account's balance. */
    public static void addCoins(String account, long coins) {
        if (start() != null) instance.find(account).coins += coins;
        else elsewhere("addCoins", new Class<?>[]{String.class, long.class}, account, coins);
    }

    /** Test hook: sets the stand-in's clock (Clock.systemUTC(): the real one again). */
    public static void setClock(java.time.Clock clock) {
        if (start() != null) Market.clock = clock;
        else elsewhere("setClock", new Class<?>[]{java.time.Clock.class}, clock);
    }

    /** The code last issued to a mobile (also printed on the console). */
    public static String smsCode(String mobile) {
        return start() != null ? instance.smsCodes.get(mobile)
                : (String) elsewhere("smsCode", new Class<?>[]{String.class}, mobile);
    }

    public static void main(String[] args) throws InterruptedException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        Thread.currentThread().join();
    }

    static void log(String s) {
        System.out.println("[stub-server] " + s);
    }

    // ---- dispatch ----

    String path(String key, String def) {
        return settings.getProperty(key, def);
    }

    @Override
    public MockResponse dispatch(RecordedRequest r) {
        HttpUrl url = r.getRequestUrl();
        String p = url == null ? "/" : url.encodedPath();
        try {
            if ("websocket".equalsIgnoreCase(r.getHeader("Upgrade"))) {
                return new MockResponse().withWebSocketUpgrade(market.socket(p));
            }
            String type = first(r.getHeader("Content-Type"));
            String body = type.startsWith("multipart/") ? "" : r.getBody().readUtf8();
            JsonObject in = params(url, body);
            if (type.startsWith("multipart/")) {
                String part = r.getBody().readString(StandardCharsets.ISO_8859_1);
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(part);
                in.addProperty("_filename", m.find() ? new String(m.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8) : "");
                in.addProperty("_length", r.getBodySize());
            }
            in.addProperty("_version", first(r.getHeader("versionNumber"), str(in, "versionNumber"), str(in, "version"), "1.0.0"));
            String session = first(in.has("sessionCode") ? str(in, "sessionCode") : null,
                    r.getHeader("sessionCode"), r.getHeader("SessionCode"), str(in, "t"));
            String auth = path("path.auth", "/auth/"), api = path("path.api", "/api"),
                    info = path("path.info", "/info/"), warn = path("path.warn", "/warn"),
                    h5 = path("path.h5", "/h5"), wx = path("path.wx", "/wx");
            JsonObject out;
            if (p.startsWith(auth)) {
                out = auth(p.substring(auth.length()).replaceFirst("^/+", ""), in, session);
            } else if (p.startsWith(info)) {
                out = content.info(p.substring(info.length()), in);
            } else if (p.startsWith(api + "/")) {
                out = api(p.substring(api.length()), in, session);
            } else if (p.startsWith(warn + "/")) {
                out = api(p.substring(warn.length()), in, session);
            } else if (p.startsWith(h5)) {
                String page = p.substring(h5.length());
                if (page.matches("/files/.*\\.(?i)pdf")) return pdf();
                if (uploads.containsKey(page)) return new MockResponse().setHeader("Content-Type", "image/png").setBody(new okio.Buffer().write(uploads.get(page)));
                return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
                        .setBody("<html><head><title>" + page + "</title></head><body><h3>" + page
                                + "</h3><p>" + content.h5(page, session) + "</p></body></html>");
            } else if (p.startsWith(wx + "/")) {
                return json(wx(p.substring(wx.length()), in));
            } else if (p.equals("/") || p.equals("/" + path("path.quote", "").replaceAll("^/", ""))) {
                return json(market.quote(JsonParser.parseString(body).getAsJsonObject()));
            } else {
                out = null;
            }
            if (out == null) {
                log("unknown request " + r.getMethod() + " " + p + " " + in);
                return json(err(404, "unknown request " + p)).setResponseCode(404);
            }
            return json(out);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return json(err(500, String.valueOf(e))).setResponseCode(500);
        }
    }

    /** A document of the H5 server's files (reports, notices): the one small PDF of the data folder. */
    MockResponse pdf() {
        try {
            return new MockResponse().setHeader("Content-Type", "application/pdf")
                    .setBody(new okio.Buffer().write(Files.readAllBytes(dir.resolve("data/document.pdf"))));
        } catch (IOException e) {
            throw new IllegalStateException("stand-in data missing: document.pdf", e);
        }
    }

    static MockResponse json(JsonObject o) {
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(GSON.toJson(o));
    }

    /** Query parameters and body (JSON object, JSON array as "data", or form) in one object. */
    static JsonObject params(HttpUrl url, String body) {
        JsonObject o = new JsonObject();
        if (url != null) {
            for (String n : url.queryParameterNames()) {
                o.addProperty(n, url.queryParameter(n));
            }
        }
        String b = body == null ? "" : body.trim();
        if (b.startsWith("{")) {
            JsonParser.parseString(b).getAsJsonObject().entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
        } else if (b.startsWith("[")) {
            o.add("data", JsonParser.parseString(b));
        } else if (!b.isEmpty()) {
            for (String kv : b.split("&")) {
                int i = kv.indexOf('=');
                String k = dec(i < 0 ? kv : kv.substring(0, i)), v = i < 0 ? "" : dec(kv.substring(i + 1));
                o.addProperty(k, v);
            }
        }
        return o;
    }

    private static String dec(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    // ---- reply shapes ----

    /** Auth and content API: {code, message, data}. */
    static JsonObject ok(Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        o.addProperty("message", "");
        o.add("data", tree(data));
        return o;
    }

    /** Legacy API: {code, message, result}. */
    static JsonObject result(Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        o.addProperty("message", "");
        o.add("result", tree(data));
        return o;
    }

    static JsonObject err(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        return o;
    }

    static JsonElement tree(Object data) {
        return data instanceof JsonElement ? (JsonElement) data : data == null ? new JsonObject() : GSON.toJsonTree(data);
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.add((String) kv[i], tree(kv[i + 1]));
        }
        return o;
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int num(JsonObject o, String k, int def) {
        try {
            String s = str(o, k);
            return s.isEmpty() ? def : (int) Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** A value that may come as a JSON array or as its text (form posts). */
    static JsonArray arr(JsonObject o, String k) {
        JsonElement e = o.get(k);
        if (e == null || e.isJsonNull()) return new JsonArray();
        if (e.isJsonArray()) return e.getAsJsonArray();
        String s = e.getAsString().trim();
        return s.startsWith("[") ? JsonParser.parseString(s).getAsJsonArray() : new JsonArray();
    }

    static String first(String... values) {
        for (String v : values) {
            if (v != null && !v.isEmpty()) return v;
        }
        return "";
    }

    /** A password as kept: the app sends it as typed, or as its MD5 (AppManager.isPwdInMd5). */
    static String pw(String sent) {
        return sent.matches("[0-9a-fA-F]{32}") ? sent.toLowerCase() : md5(sent);
    }

    static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                b.append(String.format("%02x", x));
            }
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String now() {
        return Market.now().format(Market.TIME);
    }

    // ---- accounts ----

    synchronized Account newAccount(String loginName, String mobile, String pwd) {
        Account a = new Account();
        a.id = ids.incrementAndGet();
        a.loginName = loginName;
        a.mobile = mobile;
        a.pwd = pwd;
        a.nickName = "用户" + mobile.substring(Math.max(0, mobile.length() - 4));
        Group g = new Group();
        g.id = ids.incrementAndGet();
        g.name = "自选股";
        g.isDefault = 1;
        a.groups.add(g);
        accounts.put(a.id, a);
        return a;
    }

    Account find(String nameOrMobile) {
        for (Account a : accounts.values()) {
            if (a.loginName.equals(nameOrMobile) || a.mobile.equals(nameOrMobile)) return a;
        }
        throw new IllegalArgumentException("no account " + nameOrMobile);
    }

    Account byMobile(String mobile) {
        for (Account a : accounts.values()) {
            if (a.mobile.equals(mobile) || a.loginName.equals(mobile)) return a;
        }
        return null;
    }

    String newSession(Account a) {
        String s = md5(a.id + ":" + System.nanoTime()).substring(0, 24);
        sessions.put(s, a);
        return s;
    }

    String sessionOf(Account a) {
        for (Map.Entry<String, Account> e : sessions.entrySet()) {
            if (e.getValue() == a) return e.getKey();
        }
        return "";
    }

    /** Issues the code of a mobile (its last six digits) and prints it where a phone would get it. */
    String sendSms(String mobile, String type) {
        String code = mobile.length() >= 6 ? mobile.substring(mobile.length() - 6) : mobile;
        smsCodes.put(mobile, code);
        log("SMS to " + mobile + " (" + type + "): verification code " + code);
        return code;
    }

    boolean codeFits(String mobile, String code) {
        String expected = mobile.length() >= 6 ? mobile.substring(mobile.length() - 6) : mobile;
        return !code.isEmpty() && code.equals(smsCodes.getOrDefault(mobile, expected));
    }

    JsonObject userInfo(Account a, String session) {
        return obj("id", a.id, "customerId", a.id, "ucId", a.id, "signAgreement", a.signAgreement,
                "loginMode", 1, "level", a.level, "loginName", a.loginName, "account", a.loginName,
                "mobile", a.mobile, "nickName", a.nickName, "pic", a.pic, "introduce", a.introduce,
                "sessionCode", session, "pwd", a.pwd, "packageName", packageName(a), "endDate", "",
                "orgCode", "cyvivio", "platformCode", "android", "registTip", "");
    }

    JsonObject loginRes(Account a, String session) {
        return obj("sessionCode", session, "customerInfo", userInfo(a, session),
                "extend", obj("level", a.level, "packageName", packageName(a)));
    }

    static String packageName(Account a) {
        return String.join(",", a.rights);
    }

    // ---- auth API (Retrofit, {code, message, data}) ----

    JsonObject auth(String p, JsonObject in, String session) {
        Account me = sessions.get(session);
        switch (p) {
            case "customer/send_sms":
                sendSms(str(in, "mobile"), str(in, "type"));
                return ok("");
            case "customer/checkverificationCode":
                return codeFits(str(in, "mobile"), str(in, "verificationCode")) ? ok("") : err(1, "验证码错误");
            case "customer/login":
                return login(in, false);
            case "investment-adviser/file/upload":
                return feature.api("/" + p, in, me);
            case "customer/mobile_login":
                return err(1, "一键登录不可用，请使用验证码登录");
            case "customer/register": {
                String mobile = str(in, "mobile");
                if (byMobile(mobile) != null) return err(1, "该手机号已注册");
                if (!codeFits(mobile, str(in, "verificationCode"))) return err(1, "验证码错误");
                Account a = newAccount(mobile, mobile, pw(first(str(in, "password"), mobile.substring(Math.max(0, mobile.length() - 6)))));
                return ok(loginRes(a, newSession(a)));
            }
            case "customer/reset_pwd": {
                Account a = byMobile(str(in, "mobile"));
                if (a == null) return err(1, "该手机号未注册");
                if (!codeFits(a.mobile, str(in, "verificationCode"))) return err(1, "验证码错误");
                a.pwd = pw(str(in, "pwd"));
                return ok("");
            }
            case "customer/wechatLogin": {
                String openId = str(in, "openId");
                for (Account a : accounts.values()) {
                    if (!openId.isEmpty() && openId.equals(a.openId)) return ok(userInfo(a, newSession(a)));
                }
                return ok(obj("customerId", 0, "id", 0, "sessionCode", ""));
            }
            case "config/query_server_info":
                return ok(serverInfo());
            case "constants/staticAddress":
                return ok(content.h5Address());
            case "customer/query_lastProductVer":
                return ok(version(in));
            case "customer/query_dataConfByOrg":
                return ok(appConfig());
            case "advert/list":
            case "liveTeacher/view":
            case "liveTeacher/dynamic":
            case "live/detailed":
            case "information/teacherWorks":
            case "information/allContent":
            case "chooseStock/versionList":
            case "chooseStock/stockList":
            case "chooseStock/getLateChooseStockList":
            case "investment-adviser-live/live/list":
            case "investment-adviser-live/liveRecord/pageList":
            case "news/getNews":
            case "investment-adviser-currency/product/selectList":
            case "investment-adviser-currency/product/details":
            case "investment-adviser-currency/productShelves/selectByProductId":
                return content.auth(p, in, me);
            default:
                break;
        }
        if (me == null) return err(401, "登录已失效，请重新登录");
        switch (p) {
            case "customer/get_customer_info":
                return ok(loginRes(me, session));
            case "customer/check_session":
                return ok("");
            case "customer/logout":
                sessions.remove(session);
                return ok("");
            case "customer/modify_info":
                if (in.has("nickName")) me.nickName = str(in, "nickName");
                if (in.has("introduce")) me.introduce = str(in, "introduce");
                return ok(userInfo(me, session));
            case "auth/right_list": {
                JsonArray a = new JsonArray();
                me.rights.forEach(r -> a.add(obj("productCode", r)));
                return ok(a);
            }
            case "auth/info":
                return ok(obj("level", me.level, "packageName", packageName(me),
                        "beginDate", "", "endDate", ""));
            case "customer/getGift":
                return ok(obj("isFirstLogin", false, "giftProductList", new JsonArray()));
            case "customer/cusServiceInfo":
                return ok(obj("id", 1, "name", "客服", "header", "", "imUserName", "service"));
            case "msg-center/push/unReadNum":
                return ok(obj("totalCount", unread(me)));
            case "im-api/chat/onReadlist":
                return ok(obj("total", 0));
            case "investment-adviser-currency/leCoin/myLeCoin":
                return ok(obj("balance", String.valueOf(me.coins), "existsPwd", me.payPwd == null ? 0 : 1));
            case "investment-adviser-currency/leCoin/setPayPwd":
                me.payPwd = str(in, "newPwd");
                return ok("");
            case "investment-adviser-currency/leCoin/checkOldPwd":
                return me.payPwd != null && me.payPwd.equals(str(in, "oldPwd")) ? ok("") : err(1, "支付密码错误");
            case "investment-adviser-currency/productOrder/add":
                return order(me, in);
            default:
                return null;
        }
    }

    JsonObject login(JsonObject in, boolean legacy) {
        String account = str(in, "account");
        Account a;
        if ("2".equals(str(in, "loginType"))) {
            if (!str(in, "accessCode").isEmpty()) return err(1, "一键登录不可用，请使用验证码登录");
            if (!codeFits(account, str(in, "verificationCode"))) return err(1, "验证码错误");
            a = byMobile(account);
            if (a == null) a = newAccount(account, account, md5(account.substring(Math.max(0, account.length() - 6))));
        } else if ("3".equals(str(in, "loginType"))) {
            return err(1, "不支持的登录方式");
        } else {
            a = byMobile(account);
            if (a == null || !a.pwd.equalsIgnoreCase(pw(str(in, "password")))) return err(1, "账号或密码错误");
        }
        if (!str(in, "openId").isEmpty()) {
            a.openId = str(in, "openId");
            if (!str(in, "nickName").isEmpty()) a.nickName = str(in, "nickName");
            if (!str(in, "pic").isEmpty()) a.pic = str(in, "pic");
        }
        return legacy ? result(loginRes(a, newSession(a))) : ok(loginRes(a, newSession(a)));
    }

    JsonObject order(Account me, JsonObject in) {
        if (me.payPwd == null) return err(1, "请先设置支付密码");
        if (!me.payPwd.equals(str(in, "pwd"))) return err(1, "支付密码错误");
        JsonObject shelf = content.shelf(str(in, "productShelvesId"));
        if (shelf == null) return err(1, "商品不存在");
        long price = (long) Double.parseDouble(str(shelf, "price"));
        // 10002: the order page reads it as "not enough coins" and offers "前往充值"
        if (me.coins < price) return err(10002, "余额不足");
        me.coins -= price;
        me.rights.add(str(shelf, "productCode"));
        JsonObject o = obj("id", String.valueOf(ids.incrementAndGet()), "createTime", now(),
                "productShelvesId", str(in, "productShelvesId"), "price", price);
        me.orders.add(o);
        return ok(o);
    }

    int unread(Account me) {
        int n = 0;
        synchronized (pushes) {
            for (JsonObject p : pushes) {
                if (arr(p, "customerIds").toString().matches(".*\\b" + me.id + "\\b.*")
                        && !me.readPushes.contains(num(p, "id", 0))) n++;
            }
        }
        return n;
    }

    JsonObject serverInfo() {
        JsonArray sers = new JsonArray();
        int[][] types = {{1, 0}, {34, 0}, {35, 0}};
        String[] names = {"行情服务器", "插件服务器", "龙虎榜服务器"};
        for (int i = 0; i < types.length; i++) {
            sers.add(obj("serverId", i + 1, "serverName", names[i], "serverKey", "s" + types[i][0],
                    "serverType", types[i][0], "type", 0, "ip", host, "httpPort", port, "serverPort", port, "flag", 1));
        }
        return obj("flag", 1, "sers", sers, "bms", content.list("bms"), "ums", content.list("ums"));
    }

    /** The newest version of data/version.json (read at each check), and the newest forced one; new to an older client. */
    JsonObject version(JsonObject in) {
        JsonObject latest = obj("versionNumber", ""), forced = obj("versionNumber", "");
        try (Reader r = Files.newBufferedReader(dir.resolve("data/version.json"), StandardCharsets.UTF_8)) {
            for (JsonElement e : JsonParser.parseReader(r).getAsJsonObject().getAsJsonArray("versions")) {
                JsonObject v = e.getAsJsonObject();
                if (newer(str(v, "versionNumber"), str(latest, "versionNumber"))) latest = v;
                if (num(v, "force", 0) == 1 && newer(str(v, "versionNumber"), str(forced, "versionNumber"))) forced = v;
            }
        } catch (IOException e) {
            throw new IllegalStateException("stand-in data missing: version.json", e);
        }
        return obj("versionNumber", str(latest, "versionNumber"), "forceUpgradeVerNumber", str(forced, "versionNumber"),
                "verInfo", str(latest, "verInfo"), "verFileUrl", str(latest, "verFileUrl"), "notice", 0,
                "isNewVer", newer(str(latest, "versionNumber"), str(in, "_version")) ? 1 : 0);
    }

    /** Whether dotted version a is above b ("1.10" above "1.9"; a missing part counts as 0). */
    static boolean newer(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length && x[i].matches("\\d+") ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length && y[i].matches("\\d+") ? Integer.parseInt(y[i]) : 0;
            if (p != q) return p > q;
        }
        return false;
    }

    JsonObject appConfig() {
        return obj("PAY_SWITCH", "1", "CODE_LOGIN", "1", "H5_SERVER", "http://" + host + ":" + port + path("path.h5", "/h5"),
                "SOFT_TEACH_LINK", "", "K_QUOTA_LINK", "");
    }

    // ---- legacy API (Volley, {code, message, result}) and alert server ----

    JsonObject api(String p, JsonObject in, String session) {
        Account me = sessions.get(session);
        if (me == null && in.has("customerId")) me = accounts.get(num(in, "customerId", -1));
        switch (p) {
            case "/user/get_code":
                sendSms(str(in, "mobile"), str(in, "use"));
                return result(new JsonObject());
            case "/user/login":
                return login(in, true);
            case "/user/wechat_login": {
                for (Account a : accounts.values()) {
                    if (!str(in, "openId").isEmpty() && str(in, "openId").equals(a.openId)) {
                        String s = newSession(a);
                        return result(obj("sessionCode", s, "customerInfo", userInfo(a, s)));
                    }
                }
                return err(1, "该微信未绑定账号");
            }
            case "/user/register": {
                String mobile = str(in, "mobile");
                if (byMobile(mobile) != null) return err(1, "该手机号已注册");
                if (!codeFits(mobile, str(in, "verificationCode"))) return err(1, "验证码错误");
                newAccount(first(str(in, "loginName"), mobile), mobile, pw(first(str(in, "password"), mobile.substring(Math.max(0, mobile.length() - 6)))));
                return result(new JsonObject());
            }
            case "/user/forget_pwd": {
                Account a = byMobile(str(in, "mobile"));
                if (a == null) return err(1, "该手机号未注册");
                if (!codeFits(a.mobile, str(in, "verificationCode"))) return err(1, "验证码错误");
                a.pwd = pw(str(in, "pwd"));
                return result(new JsonObject());
            }
            case "/config/app_config":
                return result(appConfig());
            case "/config/server_info":
                return result(serverInfo());
            case "/product/query_product":
                return result(version(in));
            case "/push/set_device_token":
                deviceTokens.put(str(in, "deviceToken"), str(in, "customerId"));
                return result(new JsonObject());
            case "/push/delete_device_token":
                deviceTokens.remove(str(in, "deviceToken"));
                return result(new JsonObject());
            case "/push/send": {
                JsonObject push = in.deepCopy();
                push.addProperty("id", ids.incrementAndGet());
                push.add("customerIds", arr(in, "customerIds"));
                push.addProperty("time", now());
                synchronized (pushes) {
                    pushes.add(push);
                }
                log("push sent: " + push);
                return result(obj("id", num(push, "id", 0)));
            }
            case "/cus/add_behavior":
            case "/cus/add_error_behavior":
            case "/cus/add_change_stock":
                synchronized (behaviors) {
                    behaviors.add(obj("path", p, "params", in, "time", now()));
                }
                return result(new JsonObject());
            default:
                break;
        }
        JsonObject c = content.api(p, in, me);
        if (c == null) c = feature.api(p, in, me);
        if (c != null) return c;
        if (me == null) return err(401, "登录已失效，请重新登录");
        switch (p) {
            case "/user/logout":
                sessions.remove(session);
                return result(new JsonObject());
            case "/user/refresh_session":
                return result(obj("sessionCode", session));
            case "/user/query_info":
                return result(obj("customerInfo", userInfo(me, session)));
            case "/user/subscribe_info":
                return result(obj("level", me.level, "packageName", packageName(me), "beginDate", "", "endDate", ""));
            case "/config/subscribe_info": {
                JsonArray a = new JsonArray();
                me.rights.forEach(r -> a.add(obj("productCode", r)));
                return result(a);
            }
            case "/user/modify_pwd":
                if (!me.pwd.equalsIgnoreCase(pw(str(in, "oldPwd")))) return err(1, "原密码错误");
                me.pwd = pw(str(in, "newPwd"));
                return result(new JsonObject());
            case "/user/modify_info":
                if (in.has("nickName")) me.nickName = str(in, "nickName");
                if (in.has("pic")) me.pic = str(in, "pic");
                return result(obj("customerInfo", userInfo(me, session)));
            case "/user/upload_file": {
                String name = "/files/" + me.id + "-" + ids.incrementAndGet() + ".png", url = "http://" + host + ":" + port + path("path.h5", "/h5") + name;
                uploads.put(name, java.util.Base64.getUrlDecoder().decode(str(in, "file").replaceAll("\\s", ""))); // the image, URL-safe Base64
                me.pic = url;
                return result(obj("url", url));
            }
            case "/cus/sign_agreement":
                me.signAgreement = 1;
                return result(new JsonObject());
            case "/push/set_read":
                me.readPushes.add(num(in, "id", 0));
                return result(new JsonObject());
            case "/self/queryGroup":
                return result(groups(me));
            case "/self/addGroup": {
                Group g = new Group();
                g.id = ids.incrementAndGet();
                g.name = str(in, "name");
                for (Group x : me.groups) {
                    if (x.name.equals(g.name)) return err(1, "分组名称已存在");
                }
                me.groups.add(g);
                return result(obj("groupId", g.id, "customerId", me.id, "groupName", g.name,
                        "orderNo", me.groups.size(), "createTime", now(), "isDefault", 0));
            }
            case "/self/delGroup": {
                Group g = group(me, num(in, "id", -1));
                if (g == null || g.isDefault == 1) return err(1, "分组不可删除");
                me.groups.remove(g);
                return result(new JsonObject());
            }
            case "/self/modifyGroup": {
                Group g = group(me, num(in, "id", -1));
                if (g == null) return err(1, "分组不存在");
                g.name = str(in, "name");
                return result(new JsonObject());
            }
            case "/self/sortGroup": {
                List<Group> sorted = new ArrayList<>();
                for (String id : str(in, "ids").replaceAll("[\\[\\]\" ]", "").split(",")) {
                    Group g = id.isEmpty() ? null : group(me, Integer.parseInt(id));
                    if (g != null) sorted.add(g);
                }
                for (Group g : me.groups) {
                    if (!sorted.contains(g)) sorted.add(g);
                }
                me.groups.clear();
                me.groups.addAll(sorted);
                return result(new JsonObject());
            }
            case "/self/addStock": {
                Group g = group(me, num(in, "groupId", -1));
                if (g == null) return err(1, "分组不存在");
                JsonArray added = new JsonArray();
                for (JsonElement e : arr(in, "stocks")) {
                    String[] s = {str(e.getAsJsonObject(), "marketCode"), str(e.getAsJsonObject(), "stockCode")};
                    if (indexOf(g, s) < 0) g.stocks.add(0, s);
                }
                return result(stocks(g));
            }
            case "/self/delStock":
            case "/self/sortStock":
            case "/self/stockMoveGroup": {
                Group g = group(me, num(in, "groupId", -1));
                if (g == null) return err(1, "分组不存在");
                List<String[]> list = new ArrayList<>();
                for (JsonElement e : arr(in, "stocks")) {
                    list.add(new String[]{str(e.getAsJsonObject(), "market"), str(e.getAsJsonObject(), "code")});
                }
                if (p.equals("/self/sortStock")) {
                    List<String[]> rest = new ArrayList<>(g.stocks);
                    g.stocks.clear();
                    for (String[] s : list) {
                        if (indexOf(rest, s) >= 0) g.stocks.add(s);
                    }
                    for (String[] s : rest) {
                        if (indexOf(g.stocks, s) < 0) g.stocks.add(s);
                    }
                } else {
                    for (String[] s : list) {
                        int i = indexOf(g, s);
                        if (i >= 0) g.stocks.remove(i);
                    }
                    if (p.equals("/self/stockMoveGroup")) {
                        Group to = group(me, num(in, "newGroupId", -1));
                        if (to == null) return err(1, "分组不存在");
                        int at = 0; // at the top, in the order sent
                        for (String[] s : list) {
                            if (indexOf(to, s) < 0) to.stocks.add(at++, s);
                        }
                        // the app toasts the reply's message, reading a missing one as "" (optString)
                        return obj("code", 0, "message", "已移至" + to.name, "result", new JsonObject());
                    }
                }
                return result(new JsonObject());
            }
            case "/self/topStock": {
                Group g = group(me, num(in, "groupId", -1));
                String[] s = {str(in, "market"), str(in, "code")};
                int i = g == null ? -1 : indexOf(g, s);
                if (i < 0) return err(1, "自选股不存在");
                g.stocks.add(0, g.stocks.remove(i));
                return result(new JsonObject());
            }
            case "/self/queryStockIsExist": {
                JsonArray a = new JsonArray();
                for (Group g : me.groups) {
                    if (indexOf(g, new String[]{str(in, "market"), str(in, "code")}) >= 0) a.add(String.valueOf(g.id));
                }
                return result(a);
            }
            case "/warn/get_config": {
                JsonArray a = new JsonArray();
                me.warns.values().forEach(a::add);
                return result(a);
            }
            case "/warn/set_config": {
                for (JsonElement e : arr(in, "warns")) {
                    JsonObject w = e.getAsJsonObject();
                    String key = str(w, "market") + "|" + str(w, "code");
                    if (!w.has("priceMax") && !w.has("priceMin") && !w.has("riseMax") && !w.has("fallMax")) {
                        me.warns.remove(key);
                        continue;
                    }
                    JsonObject saved = w.deepCopy();
                    saved.addProperty("id", me.warns.containsKey(key) ? num(me.warns.get(key), "id", 0) : ids.incrementAndGet());
                    saved.addProperty("userId", me.id);
                    saved.addProperty("setTime", now());
                    saved.addProperty("stockName", market.name(num(w, "market", 0), str(w, "code")));
                    me.warns.put(key, saved);
                }
                return result(new JsonObject());
            }
            case "/quota_warn/enable_config":
            case "/quota_warn/disable_config":
                me.futureWarnEnabled = p.contains("enable");
                return result(new JsonObject());
            case "/quota_warn/get_config":
                return result(obj("status", me.futureWarnEnabled ? 1 : 0, "data",
                        me.futureWarn.has("data") ? str(me.futureWarn, "data") : "[]"));
            case "/quota_warn/set_config":
                me.futureWarn = obj("data", arr(in, "data").toString());
                return result(new JsonObject());
            case "/quota_warn/record_list":
                return result(market.futureSignals(num(in, "offset", 0), num(in, "count", 20)));
            case "/quota_warn/get_recently_message": {
                JsonArray s = market.futureSignals(0, 1);
                JsonObject last = s.size() == 0 ? obj("name", "", "time", "") : s.get(0).getAsJsonObject();
                return result(obj("warnMessage", str(last, "name") + " " + str(last, "yjName"), "time", str(last, "time")));
            }
            case "/msg/futures_waring/get_cfg":
                return result(me.futureWarnSwitch);
            case "/msg/futures_waring/save_cfg":
                me.futureWarnSwitch = obj("waringMethod", num(in, "waringMethod", 0), "warningTone", num(in, "warningTone", 0),
                        "enableMobileTone", num(in, "enableMobileTone", 0));
                return result(new JsonObject());
            default:
                return null;
        }
    }

    static Group group(Account me, int id) {
        for (Group g : me.groups) {
            if (g.id == id) return g;
        }
        return null;
    }

    static int indexOf(Group g, String[] s) {
        return indexOf(g.stocks, s);
    }

    static int indexOf(List<String[]> list, String[] s) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i)[0].equals(s[0]) && list.get(i)[1].equals(s[1])) return i;
        }
        return -1;
    }

    JsonArray groups(Account me) {
        JsonArray a = new JsonArray();
        for (int i = 0; i < me.groups.size(); i++) {
            Group g = me.groups.get(i);
            a.add(obj("id", g.id, "name", g.name, "customerId", me.id, "orderNo", i + 1, "isDefault", g.isDefault, "stocks", stocks(g)));
        }
        return a;
    }

    static JsonArray stocks(Group g) {
        JsonArray a = new JsonArray();
        for (int i = 0; i < g.stocks.size(); i++) {
            a.add(obj("id", g.id * 1000 + i, "marketCode", g.stocks.get(i)[0], "stockCode", g.stocks.get(i)[1],
                    "orderNo", i + 1, "groupId", g.id, "status", 1));
        }
        return a;
    }

    // ---- WeChat OAuth stand-in (path.wx) ----

    JsonObject wx(String p, JsonObject in) {
        if (p.startsWith("/sns/oauth2/access_token")) {
            String code = str(in, "code");
            // Any non-empty code is accepted here, with no check of app id, secret or grant type,
            // and the same code can be used again and again; WeChat instead refuses a code after
            // its first use or once it has expired.
            if (code.isEmpty()) return obj("errcode", 40029, "errmsg", "invalid code");
            // The token and the openid both come from an MD5 of the code, so a given code always
            // yields the same openid (for code "abc", "wx-" plus the first 16 hex digits of the
            // MD5 of "openidabc"); unlike WeChat, the reply carries no refresh_token.
            return obj("access_token", "at-" + md5(code).substring(0, 16), "expires_in", 7200,
                    "openid", "wx-" + md5("openid" + code).substring(0, 16), "scope", "snsapi_userinfo");
        }
        if (p.startsWith("/sns/userinfo")) {
            // The access token sent with the request is never checked, and any openid, even an
            // empty one, gets a profile (an empty openid gives the nickname "微信用户" with nothing
            // appended); WeChat answers a missing or invalid token with an error instead.
            String openId = str(in, "openid");
            return obj("openid", openId, "nickname", "微信用户" + openId.substring(Math.max(0, openId.length() - 4)),
                    "headimgurl", "", "sex", 0, "province", "", "city", "", "country", "", "unionid", openId);
        }
        return obj("errcode", 404, "errmsg", "unknown " + p);
    }

    static JsonPrimitive prim(Object o) {
        return new JsonPrimitive(String.valueOf(o));
    }
}
