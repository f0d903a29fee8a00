/*
 * Stand-in for the app's back-end servers: the content API ("intercept" collections), the news and
 * F10 calls of the legacy API, lives and teachers, banners, products and H5 pages. Data:
 * stubs/server/data/content.json (times as "daysAgo:N" / minutesAgo are taken from the request
 * time); F10, fund and finance replies are computed from the market data.
 */
package stubserver;

import static stubserver.StubServer.arr;
import static stubserver.StubServer.num;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.result;
import static stubserver.StubServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class Content {

    final StubServer server;
    /**
     * The parsed content.json is read once in the constructor and never written by this class;
     * list hands out copies of its elements.
     */
    final JsonObject root;
    /**
     * Chat messages sent during this run, in arrival order; every read and write here synchronizes
     * on the list itself.
     */
    final List<JsonObject> chat = new ArrayList<>();
    /**
     * Counters added on top of the data file. A positive key is the id sent to addShowCount. The
     * negated teacher id holds that teacher's up count, so teacher 3's up count sits under key -3.
     * ConcurrentHashMap.merge keeps each increment atomic.
     */
    final Map<Integer, Integer> showCounts = new ConcurrentHashMap<>();

    Content(StubServer server) {
        this.server = server;
        try {
            // Any failure stops construction: an unreadable file is rethrown as
            // IllegalStateException, and malformed JSON or a top level that is not an object fails
            // in Gson.
            root = JsonParser.parseString(new String(Files.readAllBytes(server.dir.resolve("data/content.json")),
                    StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("stand-in data missing: content.json", e);
        }
    }

    /** updated_at in the form that the app's beans parse (e.g. HomeViewModel): 2000-01-02T09:00:00.000Z */
    static final java.time.format.DateTimeFormatter UPDATED_AT = java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    /**
     * An optional minus, digits and an optional fraction. So "12" and "-3.5" sort as numbers,
     * while "1e5", ".5" or "+2" fall back to text comparison.
     */
    static final String NUMBER = "-?\\d+(\\.\\d+)?";

    /** A copy of a list of the data file, relative times resolved. */
    JsonArray list(String key) {
        // A top-level key wins over a collection of the same name. A key found in neither place
        // gives an empty array.
        JsonElement e = root.has(key) ? root.get(key) : root.getAsJsonObject("collections").get(key);
        JsonArray out = new JsonArray();
        if (e == null) return out;
        // The value must be an array of objects; anything else throws in Gson here.
        for (JsonElement x : e.getAsJsonArray()) {
            JsonObject o = x.getAsJsonObject().deepCopy();
            // Loops over a copy of the key names, so rewriting values inside the loop never
            // touches the set being iterated.
            for (String k : new ArrayList<>(o.keySet())) {
                // Objects, arrays and JSON null count as "" and are left as they are.
                String v = o.get(k).isJsonPrimitive() ? o.get(k).getAsString() : "";
                // A "daysAgo:N" value becomes 09:00 on the day N days before today. A "date" field
                // gets only the ISO date, "updated_at" gets UPDATED_AT, and any other field gets
                // Market.TIME. For example, "daysAgo:3" in a date field gives the date three days
                // back. A non-integer after the colon throws NumberFormatException.
                if (v.startsWith("daysAgo:")) o.addProperty(k, Market.now().toLocalDate()
                        .minusDays(Integer.parseInt(v.substring(8))).atTime(9, 0).format(k.equals("date") ? java.time.format.DateTimeFormatter.ISO_LOCAL_DATE
                        : k.equals("updated_at") ? UPDATED_AT : Market.TIME));
            }
            // pushTime (epoch milliseconds as text) and createTime come from the same instant. The
            // local time is converted as if it were UTC.
            if (o.has("minutesAgo")) {
                LocalDateTime t = Market.now().minusMinutes(num(o, "minutesAgo", 0));
                o.addProperty("pushTime", String.valueOf(t.toInstant(java.time.ZoneOffset.UTC).toEpochMilli()));
                o.addProperty("createTime", t.format(Market.TIME));
            }
            // A whole-object daysAgo sets "time" to 08:30 that many days back. Unlike the
            // "daysAgo:N" values, the daysAgo key itself stays in the object.
            if (o.has("daysAgo")) o.addProperty("time", Market.now().toLocalDate().minusDays(num(o, "daysAgo", 0)).atTime(8, 30).format(Market.TIME));
            out.add(o);
        }
        return out;
    }

    /**
     * Holds the array's own element objects, not copies. Objects that come from list are already
     * copies, so they may be edited.
     */
    static List<JsonObject> objects(JsonArray a) {
        List<JsonObject> l = new ArrayList<>();
        a.forEach(e -> l.add(e.getAsJsonObject()));
        return l;
    }

    static JsonArray array(List<JsonObject> l) {
        JsonArray a = new JsonArray();
        l.forEach(a::add);
        return a;
    }

    /** Page by pageNum (from 1) and pageSize. */
    static List<JsonObject> page(List<JsonObject> l, JsonObject in) {
        int size = num(in, "pageSize", 20), pageNum = Math.max(1, num(in, "pageNum", 1));
        return Market.page(l, (pageNum - 1) * size, size);
    }

    /**
     * Builds the table of H5 pages: serviceIp is the server's H5 base, and every page name maps to
     * "/<name>.html", e.g. "kline" to "/kline.html".
     */
    JsonObject h5Address() {
        String base = "http://" + server.host + ":" + server.port;
        JsonObject pages = obj("serviceIp", base + server.path("path.h5", "/h5"));
        for (String p : new String[]{"dailyReports", "kline", "privateSecrets", "limitBoard", "video", "infoContent",
                "financeAnalysis", "reviewDetails", "liveRoom", "history", "recordDetails", "talentShow", "stockInspec",
                "marketMovement", "latentDiaries", "realTime", "messageCentre", "mailbox", "office", "dailyPicks",
                "investment", "redisc", "forwardEvents", "myCoin", "myOrder", "newsDetails", "customerServiceMessage",
                "vipConsultation", "proposal", "newsBulletin", "download"}) {
            pages.addProperty(p, "/" + p + ".html");
        }
        // huiyang and tianding both receive the same pages object, so both serialize with
        // identical contents.
        return obj("huiyang", pages, "tianding", pages, "infoServer", base);
    }

    /** A page for the session that the app hands over (sessionCode, or t for some brands' pages). */
    String h5(String page, String session) {
        // Replies with plain text naming the page. It adds the account's nick name when the
        // session maps to an account, and otherwise says 未登录.
        StubServer.Account a = server.sessions.get(session);
        return "stand-in page " + page + (a == null ? " (未登录)" : " for " + a.nickName);
    }

    JsonObject shelf(String shelfId) {
        // Compares productShelvesId as text and returns a fresh copy of the first match, or null.
        for (JsonObject p : objects(list("products"))) {
            if (str(p, "productShelvesId").equals(shelfId)) return p;
        }
        return null;
    }

    // ---- content API (path.info): {collection, rawQuery} -> {code, message, data} ----

    JsonObject info(String p, JsonObject in) {
        if (p.equals("intercept/constants/staticAddress")) return ok(h5Address());
        if (p.startsWith("intercept/")) return ok(query(p.substring(10), new JsonObject()));
        if (p.equals("intercept")) {
            JsonElement q = in.get("rawQuery");
            return ok(query(str(in, "collection"), q != null && q.isJsonObject() ? q.getAsJsonObject() : new JsonObject()));
        }
        return null;
    }

    /** Strapi-like query: field=value, field_gte/_lte, _sort "a:DESC,b:ASC", _start, _limit. */
    JsonArray query(String collection, JsonObject q) {
        List<JsonObject> l = objects(list(collection));
        for (String k : q.keySet()) {
            String v = str(q, k);
            if (k.startsWith("_")) continue;
            // The _gte and _lte bounds compare strings, not numbers: with _gte "10", a value "9"
            // is kept because "9" sorts after "10". ISO dates and times of equal width compare in
            // time order. A plain key keeps an object whose field equals the value or starts with
            // the value plus a space, so a date matches a date-time on that day.
            if (k.endsWith("_gte")) l.removeIf(o -> str(o, k.substring(0, k.length() - 4)).compareTo(v) < 0);
            else if (k.endsWith("_lte")) l.removeIf(o -> str(o, k.substring(0, k.length() - 4)).compareTo(v) > 0);
            else l.removeIf(o -> !str(o, k).equals(v) && !str(o, k).startsWith(v + " "));
        }
        String sort = str(q, "_sort");
        if (!sort.isEmpty()) {
            Comparator<JsonObject> c = null;
            // Each comma-separated "field:DIR" adds a tie-breaker after the ones before it. A
            // missing direction, or anything but DESC in any case, sorts ascending.
            for (String s : sort.split(",")) {
                String[] f = s.split(":");
                // Two values compare as numbers only when both match NUMBER, so "2" sorts before
                // "10". A pair with any non-number compares as text.
                Comparator<JsonObject> one = Comparator.comparing(o -> str(o, f[0]), (x, y) -> x.matches(NUMBER) && y.matches(NUMBER)
                        ? Double.compare(Double.parseDouble(x), Double.parseDouble(y)) : x.compareTo(y)); // numbers as numbers
                if (f.length > 1 && f[1].equalsIgnoreCase("DESC")) one = one.reversed();
                c = c == null ? one : c.thenComparing(one);
            }
            // List.sort is stable, so objects equal on every sort key keep the data file's order.
            l.sort(c);
        }
        // _start and _limit go to Market.page as offset and count, both defaulting to 0.
        return array(Market.page(l, num(q, "_start", 0), num(q, "_limit", 0)));
    }

    // ---- auth API content calls ----

    JsonObject auth(String p, JsonObject in, StubServer.Account me) {
        switch (p) {
            case "advert/list": {
                List<JsonObject> l = objects(list("banners"));
                String pos = str(in, "positionId");
                // An empty or absent positionId returns every banner.
                if (!pos.isEmpty()) l.removeIf(o -> !str(o, "positionId").equals(pos));
                return ok(array(l));
            }
            case "liveTeacher/view":
            case "liveTeacher/dynamic":
                return ok(array(page(objects(list("teachers")), in)));
            case "live/detailed": {
                // The wanted id is the body's id, else liveId, else 1. So {liveId: 4} finds
                // teacher 4, and an empty body finds teacher 1. With no match the reply is error
                // 1.
                for (JsonObject t : objects(list("teachers"))) {
                    if (num(t, "id", 0) == num(in, "id", num(in, "liveId", 1))) return ok(t);
                }
                return StubServer.err(1, "直播不存在");
            }
            case "information/teacherWorks": {
                List<JsonObject> l = articles("teacher", in);
                // Teacher articles come newest first. teacherId filters only when present in the
                // body. The page is wrapped once more under "data".
                if (in.has("teacherId")) l.removeIf(o -> num(o, "teacherId", 0) != num(in, "teacherId", 0));
                return ok(obj("data", array(page(l, in))));
            }
            case "information/allContent":
                // Ignores the body and returns every daily pick, newest published_at first.
                return ok(query("daily-picks", obj("_sort", "published_at:DESC")));
            case "investment-adviser-live/live/list":
                // type 1: the teachers' live rooms of today, a list (UserAuthService.getGddHomeVideoList); else a page of lives
                if (str(in, "type").equals("1")) {
                    List<JsonObject> rooms = objects(list("teachers"));
                    String day = Market.now().toLocalDate() + " ";
                    // beginDate and endDate are today's ISO date, a space, and the teacher's
                    // beginTime or endTime text. The properties go on copies, so the data file
                    // keeps its times.
                    rooms.forEach(t -> { t.addProperty("beginDate", day + str(t, "beginTime")); t.addProperty("endDate", day + str(t, "endTime")); });
                    return ok(array(page(rooms, in)));
                }
            // Also reached by fall-through from live/list when type is not "1". For that path p
            // does not end in pageList, so a type in the body does not filter, while teacherId and
            // ucId still do.
            case "investment-adviser-live/liveRecord/pageList": {
                // the teachers' recorded videos: of the video type asked (0 股市风向标, 120 掘金两点半; the home's list asks no type) and teacher
                List<JsonObject> all = objects(list("videos"));
                if (p.endsWith("pageList") && in.has("type")) all.removeIf(o -> num(o, "type", 0) != num(in, "type", 0));
                for (String k : new String[]{"teacherId", "ucId"}) if (in.has(k)) all.removeIf(o -> num(o, k, 0) != num(in, k, 0));
                // total counts the filtered list before paging, and totalPage is always 1 whatever
                // the page size.
                return ok(obj("total", all.size(), "pageSize", num(in, "pageSize", 20), "pageIndex", num(in, "pageNum", 1),
                        "totalPage", 1, "list", array(page(all, in))));
            }
            case "news/getNews": {
                // News articles come newest first; total counts all of them, and list is one page.
                List<JsonObject> all = articles("news", in);
                return ok(obj("total", all.size(), "list", array(page(all, in))));
            }
            case "chooseStock/versionList":
            case "chooseStock/stockList":
            case "chooseStock/getLateChooseStockList":
                return ok(new JsonArray());
            case "investment-adviser-currency/product/selectList": {
                JsonArray a = new JsonArray();
                // Every product in the data file, marked for this account; privateProductList is
                // always empty.
                for (JsonObject o : objects(list("products"))) a.add(product(o, me));
                return ok(obj("privateProductList", new JsonArray(), "publicProductList", a));
            }
            case "investment-adviser-currency/product/details":
                for (JsonObject o : objects(list("products"))) {
                    // The request id defaults to -1, so a body without id matches no product whose
                    // id is 0 or missing. An unmatched id gives error 1.
                    if (num(o, "id", 0) == num(in, "id", -1)) return ok(product(o, me));
                }
                return StubServer.err(1, "产品不存在");
            case "investment-adviser-currency/productShelves/selectByProductId": {
                JsonArray a = new JsonArray();
                for (JsonObject o : objects(list("products"))) {
                    // Each product whose id equals productId (default -1) yields one shelf row:
                    // the shelf id, the product id, its ttl as day, and its price.
                    if (num(o, "id", 0) == num(in, "productId", -1)) {
                        a.add(obj("id", num(o, "productShelvesId", 0), "productId", num(o, "id", 0), "day", num(o, "ttl", 0),
                                "price", num(o, "price", 0)));
                    }
                }
                return ok(a);
            }
            default:
                return null;
        }
    }

    /** A product as the account sees it: effectStatus "3" once it owns the product (its code is among its rights). */
    JsonObject product(JsonObject o, StubServer.Account me) {
        // brief repeats productName, and the image, tag and content are empty. The page path is
        // the H5 base followed by "/products/<productCode>.html".
        return obj("id", num(o, "id", 0), "productName", str(o, "productName"), "productCode", str(o, "productCode"),
                "brief", str(o, "productName"), "productImgPath", "", "tagName", "", "content", "",
                "path", "http://" + server.host + ":" + server.port + server.path("path.h5", "/h5") + "/products/" + str(o, "productCode") + ".html",
                "effectStatus", me != null && me.rights.contains(str(o, "productCode")) ? "3" : "0");
    }

    List<JsonObject> articles(String kind, JsonObject in) {
        // An empty kind keeps every article; otherwise only articles whose kind matches exactly.
        List<JsonObject> l = objects(list("articles"));
        l.removeIf(o -> !kind.isEmpty() && !str(o, "kind").equals(kind));
        // Sorts by the time text descending, which is newest first as long as all times share one
        // format; equal times keep file order.
        l.sort(Comparator.comparing((JsonObject o) -> str(o, "time")).reversed());
        return l;
    }

    JsonObject article(String id) {
        // Ids compare as text, so the request id must be written as in the file. Returns a copy,
        // or null when nothing matches.
        for (JsonObject o : objects(list("articles"))) {
            if (str(o, "id").equals(id)) return o;
        }
        return null;
    }

    /** "600000.SH" style code of a security. */
    static String symbol(Market.Sec s) {
        // tt 2 gives the HK suffix and 3 gives US. Otherwise market 1000 or above gives SZ, and
        // below gives SH.
        return s.code + "." + (s.tt == 2 ? "HK" : s.tt == 3 ? "US" : s.market >= 1000 ? "SZ" : "SH");
    }

    Market.Sec bySymbol(String sym) {
        for (Market.Sec s : server.market.secs) {
            // Accepts the full symbol or the bare code, ignoring case. The first match in secs
            // order wins, so a bare code shared by two securities finds the earlier one.
            if (symbol(s).equalsIgnoreCase(sym) || s.code.equalsIgnoreCase(sym)) return s;
        }
        return null;
    }

    // ---- legacy API content calls (null: not a content call) ----

    JsonObject api(String p, JsonObject in, StubServer.Account me) {
        switch (p) {
            case "/info/query_category": {
                List<JsonObject> l = objects(list("categories"));
                // type filters only when the body has it; both sides compare as numbers.
                if (in.has("type")) l.removeIf(o -> num(o, "type", 0) != num(in, "type", 0));
                return result(array(l));
            }
            case "/info/query_category_content": {
                List<JsonObject> l = articles("", in);
                // Keeps articles of every kind except teacher whose categoryId equals the
                // request's as text.
                l.removeIf(o -> !str(o, "categoryId").equals(str(in, "categoryId")) || str(o, "kind").equals("teacher"));
                JsonArray items = new JsonArray();
                for (JsonObject o : page(l, in)) {
                    // type is 0 without a url and 1 with one. content is filled only when
                    // showContent is 1. The id goes out both as a number and as the strId text.
                    items.add(obj("id", num(o, "id", 0), "strId", str(o, "id"), "time", str(o, "time"), "title", str(o, "title"),
                            "img", str(o, "img"), "source", str(o, "source"), "type", str(o, "url").isEmpty() ? 0 : 1,
                            "url", str(o, "url"), "content", num(in, "showContent", 0) == 1 ? str(o, "content") : ""));
                }
                // total counts the filtered articles before paging.
                return result(obj("total", l.size(), "pageNum", num(in, "pageNum", 1), "list", items));
            }
            case "/info/query_content_detail": {
                JsonObject o = article(str(in, "id"));
                JsonArray a = new JsonArray();
                // An unknown id still succeeds, with an empty array.
                if (o != null) a.add(obj("id", num(o, "id", 0), "title", str(o, "title"), "source", str(o, "source"), "img", str(o, "img"),
                        "time", str(o, "time"), "content", str(o, "content")));
                return result(a);
            }
            case "/info/query_special_list": {
                JsonArray a = new JsonArray();
                for (JsonObject o : page(articles("special", in), in)) a.add(articleInfo(o));
                return result(a);
            }
            case "/info/query_special_detail":
            case "/info/query_teacher_article": {
                JsonObject o = article(str(in, "id"));
                JsonArray a = new JsonArray();
                // Both paths look the id up the same way and wrap the article as articleInfo; an
                // unknown id gives an empty array.
                if (o != null) a.add(obj("articleInfo", articleInfo(o)));
                return result(a);
            }
            case "/info/query_news_list":
            case "/info/query_notices_list":
            case "/info/query_reports_list": {
                // The path picks the kind: "news" first, then "notice", otherwise report.
                String kind = p.contains("news") ? "news" : p.contains("notice") ? "notice" : "report";
                List<JsonObject> l = articles(kind, in);
                String sym = str(in, "symbols");
                // Searches the JSON text of the symbols array for the quoted symbol, so only a
                // whole element matches, never a prefix or a suffix. An empty symbols keeps
                // everything.
                l.removeIf(o -> !sym.isEmpty() && !arr(o, "symbols").toString().contains("\"" + sym + "\""));
                JsonArray a = new JsonArray();
                // There is no pageNum here: always the first count items, 20 by default.
                for (JsonObject o : Market.page(l, 0, num(in, "count", 20))) {
                    a.add(obj("id", str(o, "id"), "title", str(o, "title"), "date", str(o, "time"), "media", str(o, "source"), "url", str(o, "url")));
                }
                return result(a);
            }
            case "/info/query_news_info":
            case "/info/query_notice_info":
            case "/info/query_report_info": {
                JsonObject o = article(str(in, "id"));
                if (o == null) return StubServer.err(1, "资讯不存在");
                // One lookup serves news, notice and report alike. date and publ_date both carry
                // the article's time. An unknown id gives error 1.
                return result(obj("data", obj("id", str(o, "id"), "title", str(o, "title"), "date", str(o, "time"),
                        "publ_date", str(o, "time"), "media", str(o, "source"), "content", str(o, "content"),
                        "conclusion", str(o, "conclusion"), "url", str(o, "url"))));
            }
            case "/info/query_stock_news": {
                Market.Sec s = bySymbol(str(in, "code"));
                List<JsonObject> l = articles("", in);
                // An unknown code leaves s null, which removes every article. The reply is then an
                // empty list, not an error.
                l.removeIf(o -> s == null || !arr(o, "symbols").toString().contains("\"" + symbol(s) + "\""));
                JsonArray a = new JsonArray();
                for (JsonObject o : page(l, in)) {
                    a.add(obj("ID", num(o, "id", 0), "NewID", str(o, "id"), "NewTitle", str(o, "title"), "SourceName", str(o, "source"),
                            "CreateTime", str(o, "time")));
                }
                return result(obj("Cache", false, "TreeList", new JsonArray(), "NewList", a));
            }
            case "/info/query_stock_news_detail": {
                JsonObject o = article(str(in, "id"));
                if (o == null) return StubServer.err(1, "资讯不存在");
                return result(obj("Data", obj("NewID", str(o, "id"), "NewTitle", str(o, "title"), "NewContent", str(o, "content"),
                        "SourceName", str(o, "source"), "CreateTime", str(o, "time"), "ViewCount", 1)));
            }
            case "/info/query_profile": {
                Market.Sec s = bySymbol(str(in, "code"));
                if (s == null) return result(obj("IsSuccess", false, "ErrorMessage", "无此证券", "Data", new JsonArray()));
                JsonArray rows = new JsonArray();
                // Rows are [label, value] pairs of text taken from the security, with total shares
                // and pe turned into strings.
                String[][] kv = {{"公司名称", s.name}, {"英文名称", s.en}, {"证券代码", symbol(s)}, {"总股本", String.valueOf(s.shares)},
                        {"市盈率", String.valueOf(s.pe)}};
                for (String[] r : kv) {
                    JsonArray row = new JsonArray();
                    row.add(r[0]);
                    row.add(r[1]);
                    rows.add(row);
                }
                return result(obj("IsSuccess", true, "ErrorMessage", "", "Data", rows));
            }
            case "/info/query_finance_rate":
            case "/info/query_income":
            case "/info/query_balance":
            case "/info/query_cash":
            case "/info/query_summary": {
                Market.Sec s = bySymbol(str(in, "code"));
                JsonArray a = new JsonArray();
                if (s != null) {
                    JsonObject f = server.market.finance(s);
                    // Computes four reports rather than reading them. q 0 is the annual report
                    // dated the first of this month; q 1 to 3 are quarterly reports 3, 6 and 9
                    // months earlier. Each scales per-share income and net assets by 1 - 0.05q, so
                    // perincome 1.00 gives 1.00, 0.95, 0.90, 0.85. String.format uses the JVM's
                    // default locale for the decimal mark. ftDate is the yyyyMMdd date as a
                    // number. data and data_rate are the same array, and all five paths reply
                    // alike.
                    LocalDate d = Market.now().toLocalDate().withDayOfMonth(1);
                    for (int q = 0; q < 4; q++) {
                        JsonArray data = new JsonArray();
                        double scale = 1 - q * 0.05;
                        data.add(obj("key", "每股收益", "value", String.format("%.2f", f.get("perincome").getAsDouble() * scale)));
                        data.add(obj("key", "每股净资产", "value", String.format("%.2f", f.get("perpureasset").getAsDouble() * scale)));
                        data.add(obj("key", "总股本", "value", String.valueOf(s.shares)));
                        a.add(obj("ftDate", Long.parseLong(d.minusMonths(3L * q).format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE)), "reportType", q == 0 ? "年报" : "季报", "data", data, "data_rate", data));
                    }
                }
                return result(a);
            }
            case "/info/query_fund_snapshot":
            case "/info/query_fund_days": {
                Market.Sec s = bySymbol(str(in, "symbols"));
                if (s == null) return StubServer.err(1, "无此证券");
                List<double[]> ds = server.market.days(s);
                JsonArray a = new JsonArray();
                // The snapshot path takes the last day row, and the days path takes the last 20.
                // Each row's first column is an epoch day, and the fund figures for that date go
                // into snapshot.
                for (double[] row : Market.page(ds, p.endsWith("days") ? ds.size() - 20 : ds.size() - 1, 20)) {
                    a.add(snapshot(s, server.market.fund(s, LocalDate.ofEpochDay((long) row[0])), LocalDate.ofEpochDay((long) row[0])));
                }
                // The days path wraps the array under "result"; the snapshot path returns its
                // single object bare.
                return result(p.endsWith("days") ? obj("result", a) : a.get(0));
            }
            case "/broker_quote/get_broker": {
                JsonArray a = new JsonArray();
                String c = str(in, "content");
                for (String[] b : server.market.brokers) {
                    // Only rows whose first field is all digits are listed. An empty content keeps
                    // them all; otherwise content must appear in one of the first three fields.
                    // Only the first two fields are returned.
                    if (b[0].matches("\\d+") && (c.isEmpty() || b[0].contains(c) || b[1].contains(c) || b[2].contains(c))) {
                        a.add(obj("brokerId", b[0], "name", b[1]));
                    }
                }
                return result(a);
            }
            case "/stock/query_stock": {
                JsonArray a = new JsonArray();
                String c = str(in, "code").toLowerCase();
                for (Market.Sec s : server.market.secs) {
                    // Takes securities with tt 2, skipping indexes, whose code contains the
                    // lower-cased text or whose lower-cased name does. An empty code lists them
                    // all.
                    if (s.tt == 2 && !s.index() && (s.code.contains(c) || s.name.toLowerCase().contains(c))) {
                        a.add(obj("market", s.market, "code", s.code, "name", s.name));
                    }
                }
                return result(a);
            }
            case "/cus/get_sys_banner":
                // All banners; unlike advert/list there is no position filter.
                return result(list("banners"));
            case "/cus/get_func_flag":
                return result(obj("flag", 0));
            case "/cus/fee_get_func":
                return StubServer.err(1, "暂无可领取的免费功能");
            case "/cus/get_whatsapp_url":
                return result(obj("url", "http://" + server.host + ":" + server.port + server.path("path.h5", "/h5") + "/customerServiceMessage.html"));
            case "/cus/prior_stock": {
                JsonArray a = new JsonArray();
                List<Market.Sec> l = new ArrayList<>();
                for (Market.Sec s : server.market.secs) {
                    // Takes securities with tt 1 that are not indexes; Market.sorted orders them,
                    // and the first five are returned.
                    if (s.tt == 1 && !s.index()) l.add(s);
                }
                for (Market.Sec s : Market.page(server.market.sorted(l, 1, true), 0, 5)) {
                    a.add(obj("market", s.market, "code", s.code, "name", s.name));
                }
                return result(a);
            }
            case "/live_serv/live/hotList":
                return result(list("lcLives"));
            case "/shijiservice/chooseStock/getLateChooseStockList":
                return result(new JsonArray());
            case "/shijiservice/chooseStock/versionList": {
                JsonArray a = new JsonArray();
                for (JsonObject v : objects(list("chooseVersions"))) {
                    List<JsonObject> all = chosen(v);
                    // The whole list (chooseType 1), its first half rounded up (2), and the rest
                    // (3). Five stocks give parts of 5, 3 and 2. The parts are sub-list views, so
                    // they must not be changed.
                    List<List<JsonObject>> parts = List.of(all, all.subList(0, (all.size() + 1) / 2), all.subList((all.size() + 1) / 2, all.size()));
                    JsonArray items = new JsonArray();
                    for (int t = 0; t < 3; t++) {
                        double sum = 0;
                        for (JsonObject o : parts.get(t)) sum += Double.parseDouble(str(o, "earnRateYear"));
                        // The mean of earnRateYear, rounded to two decimals; an empty part gives
                        // 0.
                        double avg = parts.get(t).isEmpty() ? 0 : Math.round(sum / parts.get(t).size() * 100) / 100.0;
                        items.add(obj("chooseType", t + 1, "stockNum", parts.get(t).size(), "earnRateYear", avg));
                    }
                    // tradeDayLastYear is the top-ranked stock's chooseTime, or "" when the
                    // version chose none.
                    a.add(obj("tradeDayLastYear", all.isEmpty() ? "" : str(all.get(0), "chooseTime"), "orgVersionId", num(v, "orgVersionId", 0),
                            "orgVersionName", str(v, "orgVersionName"), "orgVersionEarnRateVoItemList", items));
                }
                return result(a);
            }
            case "/shijiservice/chooseStock/stockList": {
                // version 1: its stocks; the others: the better half (preList) and the rest (sufList), by rate descending
                for (JsonObject v : objects(list("chooseVersions"))) {
                    // versionId defaults to 1, and an unknown version gives an empty array.
                    if (num(v, "orgVersionId", 0) != num(in, "versionId", 1)) continue;
                    List<JsonObject> all = chosen(v);
                    int half = (all.size() + 1) / 2;
                    // Version 1 returns a flat array. The others split with the same round-up half
                    // as versionList: preList holds the higher rates, and sufList holds the rest.
                    return num(v, "orgVersionId", 0) == 1 ? result(array(all))
                            : result(obj("preList", array(all.subList(0, half)), "sufList", array(all.subList(half, all.size()))));
                }
                return result(new JsonArray());
            }
            case "/shijiservice/customer/getGift":
                return result(obj("isFirstLogin", false, "giftProductList", new JsonArray()));
            case "/shijiservice/liveTeacher/list": {
                List<JsonObject> l = objects(list("teachers"));
                // bigCoffee filters only when the body has it, and compares as text.
                if (in.has("bigCoffee")) l.removeIf(o -> !str(o, "bigCoffee").equals(str(in, "bigCoffee")));
                return result(array(l));
            }
            case "/shijiservice/textLive/list":
            case "/shijiservice/textLive/selectLastDayList": {
                List<JsonObject> l = livings();
                // teacherId filters only when present and non-empty.
                if (in.has("teacherId") && !str(in, "teacherId").isEmpty()) l.removeIf(o -> !str(o, "teacherId").equals(str(in, "teacherId")));
                // For selectLastDayList, the bound is the later of the request's pushTime and 24
                // hours before now, so nothing older than a day is returned. textLive/list uses 0,
                // which still drops items whose pushTime is missing, unparsable or not positive.
                long after = p.endsWith("selectLastDayList") ? Math.max(parseLong(str(in, "pushTime")),
                        System.currentTimeMillis() - 86_400_000L) : 0;
                l.removeIf(o -> parseLong(str(o, "pushTime")) <= after);
                // top overrides paging: the first top items, 6 by default, newest first.
                if (in.has("top")) return result(array(Market.page(l, 0, num(in, "top", 6))));
                return p.endsWith("selectLastDayList") ? result(array(l)) : result(obj("list", array(page(l, in)), "total", l.size()));
            }
            case "/shijiservice/liveTeacher/videoList":
            case "/shijiservice/liveTeacher/articleList": {
                // The video list comes from lcLives and the article list from teacher articles;
                // total counts before paging.
                List<JsonObject> l = p.endsWith("videoList") ? objects(list("lcLives")) : articles("teacher", in);
                return result(obj("list", array(page(l, in)), "total", l.size()));
            }
            case "/live_serv/live/types":
                return result(list("lcTypes"));
            case "/live_serv/live/typeLives": {
                List<JsonObject> l = objects(list("lcLives"));
                l.removeIf(o -> num(o, "typeId", 0) != num(in, "typeId", 0));
                // Adds this run's counter for the live's id to the file's showCount, on copies
                // only.
                l.forEach(o -> o.addProperty("showCount", num(o, "showCount", 0) + showCounts.getOrDefault(num(o, "id", 0), 0)));
                return result(obj("lives", obj("list", array(l), "total", l.size())));
            }
            case "/shijiservice/liveTeacher/courseList":
            case "/shijiservice/course/liveInfo": {
                JsonArray a = new JsonArray();
                String day = Market.now().toLocalDate() + " ", now = Market.now().format(Market.TIME);
                for (JsonObject t : objects(list("teachers"))) {
                    // Begin and end are today's date plus the teacher's times with ":00" appended.
                    String b = day + str(t, "beginTime") + ":00", e = day + str(t, "endTime") + ":00";
                    a.add(obj("id", num(t, "id", 0), "teacherId", str(t, "id"), "name", str(t, "name"), "header", str(t, "header"),
                            "introduction", str(t, "introduction"), "theme", str(t, "theme"), "remark", "", "beginDate", b, "endDate", e,
                            "status", now.compareTo(b) >= 0 && now.compareTo(e) < 0 ? 2 : 1, "ownerid", str(t, "id"), "key", str(t, "id"),
                            "liveRoomUrl", "", "showCount", showCounts.getOrDefault(num(t, "id", 0), 0),
                            "upCount", showCounts.getOrDefault(-num(t, "id", 0), 0)));
                }
                return result(a);
            }
            case "/shijiservice/course/updateUpCount":
                // A flag of "0" takes one off, and anything else adds one, so the count can go
                // below zero. The reply is the new count.
                return result(showCounts.merge(-num(in, "id", 0), "0".equals(str(in, "flag")) ? -1 : 1, Integer::sum));
            case "/live_serv/live/addShowCount":
                // Adds one to this id's count, which typeLives and courseList add to what they
                // report.
                showCounts.merge(num(in, "id", 0), 1, Integer::sum);
                return result(new JsonObject());
            default:
                break;
        }
        // The chat-room paths below need a logged-in account; without one they give null like any
        // unknown path.
        if (me == null) return null;
        switch (p) {
            case "/shijiservice/teacherChatRoom/sendMessage":
            case "/shijiservice/employeeChatRoom/sendMessage": {
                // the live room's text comes URL-encoded (LivingPresenter.requestSendingMessage); an image as its address
                boolean teacher = p.contains("teacher");
                // imgs is read as an array when its text starts with "["; otherwise a single
                // non-empty address becomes a one-element array.
                String text = str(in, "message"), img = str(in, "imgs");
                JsonArray imgs = img.startsWith("[") ? arr(in, "imgs") : new JsonArray();
                if (!img.isEmpty() && !img.startsWith("[")) imgs.add(img);
                long t = System.currentTimeMillis();
                // ids gives each message a new increasing number. type 3 marks a user's message,
                // which getMessagePageList relies on. Only the teacher room URL-decodes the text:
                // "+" becomes a space, and malformed escapes throw IllegalArgumentException. The
                // employee room keeps the text as sent.
                JsonObject m = obj("id", server.ids.incrementAndGet(), "roomId", str(in, "roomId"), "room", teacher ? "teacher" : "employee",
                        "fromId", me.id, "name", me.nickName, "header", me.pic, "imgs", imgs, "createTime", t, "updateTime", t,
                        "message", teacher ? java.net.URLDecoder.decode(text, StandardCharsets.UTF_8) : text, "showStatus", 1, "type", 3);
                synchronized (chat) {
                    chat.add(m);
                }
                return result(m);
            }
            case "/shijiservice/teacherChatRoom/getMessagePageList":
            case "/shijiservice/employeeChatRoom/getMessagePageList": {
                // a teacher's room holds the teacher's text live (type 1, 2 with images) and the users' messages (type 3);
                // showType 1: the teacher's, 2: the asker's own; updateTime / sendEndTime bound the times (ms); the newest page, oldest first
                String room = p.contains("teacher") ? "teacher" : "employee";
                List<JsonObject> l = new ArrayList<>();
                // Only the teacher room has text-live items: those whose teacherId equals roomId.
                // Each becomes type 2 when it has images, else type 1, timed by its pushTime.
                for (JsonObject o : room.equals("teacher") ? livings() : new ArrayList<JsonObject>()) {
                    if (!str(o, "teacherId").equals(str(in, "roomId"))) continue;
                    long t = parseLong(str(o, "pushTime"));
                    l.add(obj("id", num(o, "id", 0), "fromId", num(o, "teacherId", 0), "name", str(o, "teacherName"), "header", str(o, "header"),
                            "message", str(o, "message"), "imgs", arr(o, "imgs"), "type", arr(o, "imgs").size() > 0 ? 2 : 1,
                            "createTime", t, "updateTime", t, "showStatus", 1));
                }
                synchronized (chat) {
                    // Users' messages are added too. In the employee room only the asker's own are
                    // shown, whatever roomId says; in the teacher room it is every message with
                    // the same roomId.
                    for (JsonObject m : chat) {
                        if (str(m, "room").equals(room) && (room.equals("employee") ? num(m, "fromId", 0) == me.id
                                : str(m, "roomId").equals(str(in, "roomId")))) l.add(m);
                    }
                }
                int show = num(in, "showType", 0);
                long after = parseLong(str(in, "updateTime")), end = parseLong(str(in, "sendEndTime"));
                // showType 1 drops users' messages, and showType 2 keeps only the asker's own. A
                // message must also be newer than updateTime and, when sendEndTime is above 0, not
                // newer than it. Absent or unparsable bounds parse to 0.
                l.removeIf(o -> show == 1 && num(o, "type", 0) == 3 || show == 2 && (num(o, "type", 0) != 3 || num(o, "fromId", 0) != me.id)
                        || parseLong(str(o, "updateTime")) <= after || end > 0 && parseLong(str(o, "updateTime")) > end);
                // Sorted newest first so that pageNum 1 is the newest page. It is copied before
                // reversing so l stays intact for total. With 30 messages and pageSize 20, page 1
                // returns the 20 newest, oldest of them first.
                l.sort(Comparator.comparingLong((JsonObject o) -> parseLong(str(o, "updateTime"))).reversed());
                List<JsonObject> newest = new ArrayList<>(page(l, in));
                java.util.Collections.reverse(newest);
                return result(obj("list", array(newest), "total", l.size()));
            }
            default:
                return null;
        }
    }

    /** A choose-stock version's A shares (pe up to its maxPe), chosen a year ago at that day's close, by rate descending. */
    List<JsonObject> chosen(JsonObject v) {
        // For each A share, now is its last day row. then is the last row dated at most one year
        // before now's date, or the first row when history is shorter. Column 0 is an epoch day
        // and column 4 the close.
        List<JsonObject> l = new ArrayList<>();
        for (Market.Sec s : server.market.aShares()) {
            List<double[]> ds = server.market.days(s);
            double[] now = ds.get(ds.size() - 1), then = ds.get(0);
            for (double[] r : ds) if (r[0] <= LocalDate.ofEpochDay((long) now[0]).minusYears(1).toEpochDay()) then = r;
            // maxPe defaults to 0, so a version without it keeps only stocks with pe of 0 or
            // below.
            if (s.pe > num(v, "maxPe", 0)) continue;
            LocalDate d = LocalDate.ofEpochDay((long) then[0]);
            // earnRateYear is the percentage gain rounded to two decimals: close 11 against 10
            // gives (1/10)*10000 = 1000, then 10.0. holdDays counts calendar days between the two
            // rows.
            l.add(obj("stockCode", s.code, "stockMarket", s.market, "stockName", s.name, "nowPrice", String.valueOf(now[4]),
                    "choosePrice", String.valueOf(then[4]), "chooseTime", d.toString(), "indexPoolId", num(v, "orgVersionId", 0),
                    "indexPoolName", str(v, "orgVersionName"), "earnRateYear", String.valueOf(Math.round((now[4] - then[4]) / then[4] * 10000) / 100.0),
                    "tradeTimes", 1, "holdDays", (int) (now[0] - then[0])));
        }
        l.sort(Comparator.comparingDouble((JsonObject o) -> -Double.parseDouble(str(o, "earnRateYear"))));
        return l;
    }

    List<JsonObject> livings() {
        // Copies of the text-live items, each given its teacher's name, header and bigCoffee. A
        // matching teacher must have bigCoffee, or getAsBoolean fails. Sorted by pushTime, newest
        // first.
        List<JsonObject> l = objects(list("livings"));
        for (JsonObject o : l) {
            for (JsonObject t : objects(list("teachers"))) {
                if (num(t, "id", 0) == num(o, "teacherId", -1)) {
                    o.addProperty("teacherName", str(t, "name"));
                    o.addProperty("header", str(t, "header"));
                    o.addProperty("bigCoffee", t.get("bigCoffee").getAsBoolean());
                }
            }
            o.addProperty("showStatus", 1);
        }
        l.sort(Comparator.comparingLong((JsonObject o) -> parseLong(str(o, "pushTime"))).reversed());
        return l;
    }

    static long parseLong(String s) {
        try {
            // Parses through double, so "1.7E12" works and "12.9" truncates to 12. Empty or
            // non-numeric text gives 0.
            return (long) Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    JsonObject articleInfo(JsonObject o) {
        // description repeats the title, and createDate and updateDate both take the article's
        // time. author also fills nickname and realname, and the counters are 0.
        return obj("id", str(o, "id"), "title", str(o, "title"), "author", str(o, "author"), "description", str(o, "title"),
                "image", str(o, "img"), "content", str(o, "content"), "createDate", str(o, "time"), "updateDate", str(o, "time"),
                "keywords", "", "top", "0", "clicksum", 0, "vollections", 0, "nickname", str(o, "author"), "realname", str(o, "author"), "portrait", "");
    }

    static JsonObject snapshot(Market.Sec s, JsonObject f, LocalDate d) {
        // The date is the ISO date without dashes, i.e. yyyyMMdd.
        JsonObject o = obj("prod_code", symbol(s), "date", d.toString().replace("-", ""));
        String[][] g = {{"super_grp", "ExBig"}, {"large_grp", "Big"}, {"medium_grp", "Mid"}, {"little_grp", "Small"}};
        for (String[] x : g) {
            // f's keys are built from the group name, e.g. ExBigBuyAmount and ExBigSellAmount give
            // super_grp's turnover_in and turnover_out.
            o.add(x[0], obj("turnover_in", f.get(x[1] + "BuyAmount"), "turnover_out", f.get(x[1] + "SellAmount")));
        }
        return o;
    }
}
