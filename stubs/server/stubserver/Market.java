/*
 * Stand-in for the app's back-end servers: the quote HTTP server ({reqtype, reqid, session, data}
 * -> {status, reqtype, reqid, msg, servertime, data}), the quote push websocket (200/201/202,
 * pushes 250/251/252) and the plug-in and LHB websockets ({ReqType, ReqID, Data} ->
 * {ReqType, ReqID, Status, Msg, Data}). Market data: stubs/server/data/*.csv; minutes, K-lines,
 * ticks and pushes are generated from them, deterministically (seeded by security and day).
 */
package stubserver;

import static stubserver.StubServer.arr;
import static stubserver.StubServer.num;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Clock;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

final class Market {

    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final int HISTORY = 300;
    /** Sessions in UTC minutes, as the app reads them with the market's zone 8: 90 is 9:30. */
    private static final int[][][] SESSIONS = {{}, {{90, 210}, {300, 420}}, {{90, 240}, {300, 480}}, {{90, 480}}};

    final StubServer server;
    final List<Sec> secs = new ArrayList<>();
    final Map<String, Sec> byKey = new LinkedHashMap<>();
    final List<String[]> blocks = new ArrayList<>();   // id, parent, name, twname, type
    final List<String[]> brokers = new ArrayList<>();  // id, name, twname
    private final Map<WebSocket, Map<String, int[]>> subs = new ConcurrentHashMap<>(); // key -> {type, reqid}
    private final Map<WebSocket, Map<String, Double>> pushedVolume = new ConcurrentHashMap<>(); // key -> day volume pushed
    private ScheduledExecutorService timer;

    /** A security of the data file, with its generated daily history. */
    static final class Sec {
        int market, tt, dec;
        String code, name, tw, en, link;
        double base, pe;
        long shares;
        final List<String> tags = new ArrayList<>();
        LocalDate builtFor;
        List<double[]> days; // {epochDay, open, high, low, close, volume, amount, prevClose}

        String key() {
            return market + "|" + code;
        }

        boolean index() {
            return shares == 0;
        }
    }

    Market(StubServer server) {
        this.server = server;
        for (String[] r : csv("securities.csv")) {
            Sec s = new Sec();
            s.market = Integer.parseInt(r[0]);
            s.code = r[1];
            s.name = r[2];
            s.tw = r[3];
            s.en = r[4];
            s.base = Double.parseDouble(r[5]);
            s.shares = Long.parseLong(r[6]);
            s.pe = Double.parseDouble(r[7]);
            for (String t : (r.length > 8 ? r[8] : "").split(" ")) {
                if (!t.isEmpty()) s.tags.add(t);
            }
            s.link = r.length > 9 ? r[9] : "";
            s.tt = tradeTimeId(s.market);
            s.dec = s.market == 32000 || s.market == 33000 ? 4 : s.tt == 2 ? 3 : 2;
            secs.add(s);
            byKey.put(s.key(), s);
        }
        blocks.addAll(csv("blocks.csv"));
        brokers.addAll(csv("brokers.csv"));
    }

    List<String[]> csv(String name) {
        try {
            List<String[]> rows = new ArrayList<>();
            for (String line : Files.readAllLines(server.dir.resolve("data").resolve(name), StandardCharsets.UTF_8)) {
                if (!line.isEmpty() && !line.startsWith("#")) rows.add(line.split(",", -1));
            }
            return rows;
        } catch (IOException e) {
            throw new IllegalStateException("stand-in data missing: " + name, e);
        }
    }

    static int tradeTimeId(int market) {
        if (market >= 1999 && market < 2100 || market >= 7700 && market < 7800) return 2;
        if (market >= 30000 && market <= 30003 || market == 40000) return 3;
        return 1;
    }

    String name(int market, String code) {
        Sec s = byKey.get(market + "|" + code);
        return s == null ? "--" : s.name;
    }

    // ---- time and generated data ----

    static Clock clock = Clock.systemUTC();

    static LocalDateTime now() {
        return LocalDateTime.now(clock);
    }

    static int minuteOf(LocalDateTime t) {
        return t.getHour() * 60 + t.getMinute();
    }

    static boolean weekday(LocalDate d) {
        return d.getDayOfWeek() != DayOfWeek.SATURDAY && d.getDayOfWeek() != DayOfWeek.SUNDAY;
    }

    static LocalDate prevDay(LocalDate d) {
        do {
            d = d.minusDays(1);
        } while (!weekday(d));
        return d;
    }

    static LocalDate nextDay(LocalDate d) {
        do {
            d = d.plusDays(1);
        } while (!weekday(d));
        return d;
    }

    /** The current trade day: today once the market has opened on a weekday, else the last weekday. */
    static LocalDate tradeDay(int tt) {
        LocalDateTime n = now();
        LocalDate d = n.toLocalDate();
        return weekday(d) && minuteOf(n) >= SESSIONS[tt][0][0] ? d : prevDay(d);
    }

    static List<Integer> minutesOf(int tt) {
        List<Integer> m = new ArrayList<>();
        for (int[] s : SESSIONS[tt]) {
            for (int i = s[0]; i <= s[1]; i++) m.add(i);
        }
        return m;
    }

    static String dayString(LocalDate d) {
        return d.getYear() + "-" + d.getMonthValue() + "-" + d.getDayOfMonth() + " 0:0:0";
    }

    static long millis(LocalDate d, int minute, int second) {
        return d.atStartOfDay().plusMinutes(minute).plusSeconds(second).toInstant(ZoneOffset.UTC).toEpochMilli();
    }

    /** The close of a day, or now while that day is today. */
    static String closeTime(LocalDate d) {
        return d.equals(now().toLocalDate()) ? now().format(TIME) : time(d, 900, 0);
    }

    static String time(LocalDate d, int minute, int second) {
        return d.atStartOfDay().plusMinutes(minute).plusSeconds(second).format(TIME);
    }

    double round(Sec s, double v) {
        double f = Math.pow(10, s.dec);
        return Math.round(v * f) / f;
    }

    double[] limits(Sec s, double prev) {
        if (s.tt != 1 || s.index()) return new double[]{0, Double.MAX_VALUE};
        double p = s.market == 1008 || s.market == 7 ? 0.2 : 0.1;
        return new double[]{round(s, prev * (1 - p)), round(s, prev * (1 + p))};
    }

    /** One day's minutes: rows {minute, price, volume, amount}, whole day (cut by the caller). */
    List<double[]> minutes(Sec s, LocalDate d, double prev) {
        Random r = new Random(s.key().hashCode() * 31L + d.toEpochDay());
        List<Integer> ms = minutesOf(s.tt);
        double sigma = s.index() ? 0.011 : s.tt == 1 ? 0.018 : 0.021;
        double step = sigma / Math.sqrt(ms.size());
        double drift = Math.log(s.base / prev) * 0.03 / ms.size();
        double[] lim = limits(s, prev);
        double p = prev * (1 + r.nextGaussian() * sigma * 0.3);
        double dayVol = s.index() ? 3e8 * (0.6 + r.nextDouble()) : s.shares * 0.004 * (0.4 + r.nextDouble());
        List<double[]> rows = new ArrayList<>(ms.size());
        for (int m : ms) {
            p = Math.min(lim[1], Math.max(lim[0], p * Math.exp(drift + r.nextGaussian() * step)));
            double price = round(s, p);
            double vol = Math.max(100, Math.round(dayVol / ms.size() * (0.3 + 1.4 * r.nextDouble()) / 100) * 100.0);
            rows.add(new double[]{m, price, vol, vol * price});
        }
        return rows;
    }

    /** Daily rows {epochDay, open, high, low, close, volume, amount, prevClose}: history plus the current day. */
    synchronized List<double[]> days(Sec s) {
        LocalDate td = tradeDay(s.tt);
        if (!td.equals(s.builtFor)) {
            List<LocalDate> ds = new ArrayList<>();
            LocalDate d = td;
            for (int i = 0; i < HISTORY; i++) {
                d = prevDay(d);
                ds.add(0, d);
            }
            List<double[]> out = new ArrayList<>();
            double prev = s.base;
            for (LocalDate x : ds) {
                double[] row = bar(x, minutes(s, x, prev), prev, Integer.MAX_VALUE);
                out.add(row);
                prev = row[4];
            }
            s.days = out;
            s.builtFor = td;
        }
        List<double[]> all = new ArrayList<>(s.days);
        all.add(today(s));
        return all;
    }

    static double[] bar(LocalDate d, List<double[]> mins, double prev, int upTo) {
        double o = Double.NaN, h = -Double.MAX_VALUE, l = Double.MAX_VALUE, c = prev, v = 0, a = 0;
        for (double[] m : mins) {
            if (m[0] > upTo) break;
            if (Double.isNaN(o)) o = m[1];
            h = Math.max(h, m[1]);
            l = Math.min(l, m[1]);
            c = m[1];
            v += m[2];
            a += m[3];
        }
        if (Double.isNaN(o)) o = h = l = prev;
        return new double[]{d.toEpochDay(), o, h, l, c, v, a, prev};
    }

    double prevClose(Sec s) {
        days(s);
        return s.days.get(s.days.size() - 1)[4];
    }

    int upTo(Sec s) {
        LocalDateTime n = now();
        return tradeDay(s.tt).equals(n.toLocalDate()) ? minuteOf(n) : Integer.MAX_VALUE;
    }

    /** The current day's minutes up to now. */
    List<double[]> todayMinutes(Sec s) {
        List<double[]> all = minutes(s, tradeDay(s.tt), prevClose(s));
        int up = upTo(s);
        all.removeIf(m -> m[0] > up);
        return all;
    }

    double[] today(Sec s) {
        double prev = s.days.get(s.days.size() - 1)[4];
        LocalDate td = tradeDay(s.tt);
        return bar(td, minutes(s, td, prev), prev, upTo(s));
    }

    /** Minutes of a past or current day (with its previous close), {prevClose} first. */
    List<double[]> minutesOfDay(Sec s, LocalDate d) {
        List<double[]> ds = days(s);
        for (double[] row : ds) {
            if ((long) row[0] == d.toEpochDay()) {
                List<double[]> m = minutes(s, d, row[7]);
                if (d.equals(tradeDay(s.tt))) {
                    int up = upTo(s);
                    m.removeIf(x -> x[0] > up);
                }
                return m;
            }
        }
        return new ArrayList<>();
    }

    /** Ticks of a day: rows {minute, second, flag(1 buy, 2 sell), price, volume, amount}. */
    List<double[]> ticks(Sec s, LocalDate d) {
        List<double[]> out = new ArrayList<>();
        double last = 0;
        double tick = Math.pow(10, -s.dec) * (s.tt == 2 ? 5 : 1);
        LocalDateTime n = now();
        int nowSecond = d.equals(n.toLocalDate()) ? minuteOf(n) * 60 + n.getSecond() : Integer.MAX_VALUE;
        for (double[] m : minutesOfDay(s, d)) {
            Random r = new Random((long) (m[0] * 7919 + m[1] * 1000));
            double v1 = Math.round(m[2] * (0.3 + 0.4 * r.nextDouble()) / 100) * 100.0;
            double[][] two = {{m[0], 10, 0, round(s, m[1] - tick), v1, 0}, {m[0], 40, 0, m[1], m[2] - v1, 0}};
            for (double[] t : two) {
                if (t[0] * 60 + t[1] > nowSecond) break;
                t[2] = t[3] >= last ? 1 : 2;
                t[5] = t[3] * t[4];
                last = t[3];
                out.add(t);
            }
        }
        return out;
    }

    JsonArray tickRow(Sec s, LocalDate d, double[] t) {
        JsonArray a = new JsonArray();
        a.add(time(d, (int) t[0], (int) t[1]));
        a.add(millis(d, (int) t[0], (int) t[1]));
        a.add((int) t[2]);
        a.add(t[3]);
        a.add(t[4]);
        a.add(t[5]);
        a.add(0);
        return a;
    }

    /** The quote of a security as the app's Symbol bean reads it. */
    JsonObject quote(Sec s) {
        List<double[]> ds = days(s);
        double[] t = ds.get(ds.size() - 1);
        LocalDate d = LocalDate.ofEpochDay((long) t[0]);
        List<double[]> mins = todayMinutes(s);
        int lastMin = mins.isEmpty() ? SESSIONS[s.tt][0][0] : (int) mins.get(mins.size() - 1)[0];
        // stamped within its minute (the one before the row's end; a session's first minute at the open), as the app reads a time
        int stamp = Arrays.stream(SESSIONS[s.tt]).anyMatch(o -> o[0] == lastMin) ? lastMin : lastMin - 1;
        JsonObject o = obj("market", s.market, "code", s.code, "name", s.name, "shortname", s.name, "twname", s.tw,
                "twsname", s.tw, "enname", s.en, "ensname", s.en, "tradecode", s.code, "dec", s.dec,
                "tradeTimeId", s.tt, "time", time(d, stamp, 0), "millisecond", millis(d, stamp, 0),
                "now", t[4], "open", t[1], "high", t[2], "low", t[3], "close", t[4], "lastclose", t[7],
                "volume", t[5], "amount", t[6], "avg", t[5] > 0 ? round(s, t[6] / t[5]) : t[4],
                "curvolume", mins.isEmpty() ? 0 : mins.get(mins.size() - 1)[2],
                "lotsize", s.tt == 3 ? 1 : 100);
        if (!s.index()) {
            o.addProperty("traderate", Math.round(t[5] / s.shares * 10000) / 100.0);
            o.addProperty("pe", s.pe);
            double step = Math.pow(10, -s.dec) * (s.tt == 2 ? 5 : 1);
            Random r = new Random((long) (t[5] + t[4] * 1000));
            for (int i = 0; i < 5; i++) {
                o.addProperty("buyprice" + i, round(s, t[4] - step * (i + 1)));
                o.addProperty("buyvol" + i, (1 + r.nextInt(500)) * 100);
                o.addProperty("sellprice" + i, round(s, t[4] + step * i));
                o.addProperty("sellvol" + i, (1 + r.nextInt(500)) * 100);
            }
            double[] lim = limits(s, t[7]);
            if (lim[1] < Double.MAX_VALUE) {
                o.addProperty("riselimit", lim[1]);
                o.addProperty("falllimit", lim[0]);
            }
        }
        return o;
    }

    double pct(Sec s) {
        List<double[]> ds = days(s);
        double[] t = ds.get(ds.size() - 1);
        return t[7] == 0 ? 0 : (t[4] - t[7]) / t[7] * 100;
    }

    /** The rise over the last three minutes of the current day, as a fraction. */
    double rise3(Sec s) {
        List<double[]> m = todayMinutes(s);
        double last = m.isEmpty() ? 0 : m.get(m.size() - 1)[1], before = m.size() > 3 ? m.get(m.size() - 4)[1] : prevClose(s);
        return m.isEmpty() || before == 0 ? 0 : (last - before) / before;
    }

    /** The sort value of a ranking field (SortField). */
    double value(Sec s, int field) {
        List<double[]> ds = days(s);
        double[] t = ds.get(ds.size() - 1);
        switch (field) {
            case 2: case 43: return t[4] - t[7];
            case 3: return t[4];
            case 9: case 44: return t[5];
            case 10: return t[1];
            case 11: return t[7];
            case 12: return t[2];
            case 13: return t[3];
            case 14: case 45: return t[6];
            case 15: return t[7] == 0 ? 0 : (t[2] - t[3]) / t[7] * 100;
            case 25: return s.pe;
            case 26: return s.shares == 0 ? 0 : t[5] / s.shares * 100;
            case 46: return s.shares * t[4];
            case 54: return -s.code.hashCode();
            default: return pct(s);
        }
    }

    boolean in(Sec s, int id) {
        if (s.market == id || s.tags.contains(String.valueOf(id))) return true;
        // 沪港通 and 深港通 (StockType.HS_SHHK, HS_SZHK, northbound): every A share of Shanghai, of Shenzhen
        if (id == 2016 && s.market == 1 || id == 2021 && s.market > 1000 && s.market <= 1008) return true;
        for (String[] b : blocks) {   // an index's constituent block (parent 77): its name ends with the index code
            if (b[1].equals("77") && b[0].equals(String.valueOf(id))) {
                for (Sec i : secs) if (i.index() && b[2].endsWith(i.code) && s.tags.contains(i.market + ":" + i.code)) return true;
            }
        }
        return false;
    }

    List<Sec> members(int market, String code) {
        List<Sec> out = new ArrayList<>();
        for (Sec s : secs) {
            if (s.tags.contains(market + ":" + code)) out.add(s);
        }
        return out;
    }

    /** Stocks of a market id as an index or market group means them (999: all of Shanghai and Shenzhen). */
    List<Sec> group(int market) {
        List<Sec> out = new ArrayList<>();
        for (Sec s : secs) {
            boolean hit = market == 0 ? s.market == 1 || s.market == 3 || s.market == 7
                    : market == 1000 ? s.market > 1000 && s.market <= 1008
                    : market == 999 ? s.tt == 1
                    : market == 2005 || market == 1999 ? s.market == 2002
                    : market == 30000 ? s.market == 40000 : in(s, market);
            if (hit && !s.index()) out.add(s);
        }
        return out;
    }

    List<Sec> sorted(List<Sec> list, int field, boolean desc) {
        List<Sec> out = new ArrayList<>(list);
        Comparator<Sec> c = Comparator.comparingDouble(x -> value(x, field));
        out.sort(desc ? c.reversed() : c);
        return out;
    }

    static <T> List<T> page(List<T> list, int begin, int count) {
        int from = Math.max(0, Math.min(begin, list.size()));
        int to = count <= 0 ? list.size() : Math.min(list.size(), from + count);
        return list.subList(from, to);
    }

    Sec sec(JsonObject o, String m, String c) {
        return byKey.get(num(o, m, -1) + "|" + str(o, c));
    }

    /** The known securities of a request list [{m, c}]. */
    List<Sec> secs(JsonArray list, String m, String c) {
        List<Sec> l = new ArrayList<>();
        for (JsonElement e : list) {
            Sec s = sec(e.getAsJsonObject(), m, c);
            if (s != null) l.add(s);
        }
        return l;
    }

    /** A-share stocks (tt 1, no indexes). */
    List<Sec> aShares() {
        List<Sec> l = new ArrayList<>();
        for (Sec s : secs) {
            if (s.tt == 1 && !s.index()) l.add(s);
        }
        return l;
    }

    static <T> JsonArray json(List<T> l, java.util.function.Function<T, JsonElement> f) {
        JsonArray a = new JsonArray();
        l.forEach(x -> a.add(f.apply(x)));
        return a;
    }

    // ---- quote HTTP ----

    JsonObject quote(JsonObject req) {
        int type = num(req, "reqtype", 0);
        JsonElement data = req.get("data");
        if (data != null && data.isJsonPrimitive()) data = JsonParser.parseString(data.getAsString());
        JsonObject d = data != null && data.isJsonObject() ? data.getAsJsonObject() : new JsonObject();
        JsonArray list = data != null && data.isJsonArray() ? data.getAsJsonArray() : new JsonArray();
        Object out;
        switch (type) {
            case 1 -> out = obj("connectionid", num(d, "connectionid", 0), "servertime", now().format(TIME));
            case 4 -> out = obj("servertime", now().format(TIME));
            case 50 -> out = obj("market", json(toList(list), e -> marketInfo(num(e.getAsJsonObject(), "market", 0))));
            case 51 -> out = obj("symbol", quotes(list));
            case 153 -> out = obj("symbol", quotes(arr(d, "symbol")));
            case 52 -> {
                List<Sec> l = new ArrayList<>();
                for (Sec s : secs) {
                    if (in(s, num(d, "marketid", -1))) l.add(s);
                }
                out = obj("symbol", quotes(page(l, num(d, "beginpos", 0), num(d, "count", 0))));
            }
            case 53, 66 -> {
                List<Sec> l = new ArrayList<>();
                for (JsonElement e : arr(d, "market")) {
                    for (Sec s : secs) {
                        if (in(s, num(e.getAsJsonObject(), "marketid", -1)) && !s.index() && !l.contains(s)) l.add(s);
                    }
                }
                l = sorted(l, num(d, "type", 1), num(d, "desc", 1) != 0);
                out = obj("symbol", quotes(type == 66 ? page(l, 0, 1) : page(l, num(d, "beginpos", 0), num(d, "count", 20))));
            }
            case 58 -> {
                List<Sec> l = new ArrayList<>();
                List<Integer> markets = new ArrayList<>();
                for (JsonElement e : arr(d, "market")) markets.add(num(e.getAsJsonObject(), "marketid", -1));
                String[] keys = {str(d, "code").toLowerCase(), str(d, "tradecode").toLowerCase(), str(d, "name").toLowerCase()};
                for (Sec s : secs) {
                    if (!markets.isEmpty() && !markets.contains(s.market)) continue;
                    for (String k : keys) {
                        if (!k.isEmpty() && (s.code.toLowerCase().contains(k) || s.name.toLowerCase().contains(k)
                                || s.tw.contains(k) || s.en.toLowerCase().contains(k))) {
                            l.add(s);
                            break;
                        }
                    }
                }
                out = obj("symbol", quotes(page(l, 0, 30)));
            }
            case 59 -> out = obj("tradetime", json(toList(list), e -> tradeTime(num(e.getAsJsonObject(), "tradetimeid", 1))));
            case 63 -> {
                List<String[]> l = new ArrayList<>(blocks);
                l.removeIf(b -> !b[1].equals(str(d, "blockid")));
                out = obj("block", json(page(l, num(d, "beginpos", 0), num(d, "count", 0)), this::block));
            }
            case 64 -> {
                Sec s = sec(d, "market", "code");
                out = s == null ? new JsonObject() : finance(s);
            }
            case 67 -> out = json(secs(list, "market", "code"), this::finance);
            case 65 -> out = obj("res", json(toList(list), e -> upDown("market", num(e.getAsJsonObject(), "market", 0))));
            case 69 -> out = json(toList(list), e -> upDown("block", num(e.getAsJsonObject(), "block", 0)));
            case 71 -> {
                boolean ah = num(d, "flag", 0) == 0;
                JsonArray a = new JsonArray();
                a.add(ah ? "market1,code1,market2,code2" : "market1,code1,market2,code2,rate");
                for (Sec s : secs) {
                    String[] l = s.link.split(":");
                    if (l.length < 2) continue;
                    boolean isAh = s.tt == 2 && tradeTimeId(Integer.parseInt(l[0])) == 1;
                    boolean isAdr = s.tt == 2 && l.length == 3;
                    if (ah ? isAh : isAdr) {
                        JsonArray row = new JsonArray();
                        row.add(s.market);
                        row.add(s.code);
                        row.add(Integer.parseInt(l[0]));
                        row.add(l[1]);
                        if (!ah) row.add(Integer.parseInt(l[2]));
                        a.add(row);
                    }
                }
                out = obj(ah ? "AH" : "ADR", a);
            }
            case 76 -> {
                Sec s = sec(d, "market", "code");
                out = s == null ? new JsonObject() : brokerSet(s, num(d, "codecount", 10));
            }
            case 77 -> {
                List<Sec> l = new ArrayList<>();
                String under = str(d, "market") + ":" + str(d, "code");
                for (Sec s : secs) {
                    if ((s.market == 2003 || s.market == 2004) && (s.tags.contains(under) || str(d, "code").isEmpty())) l.add(s);
                }
                out = obj("beginPos", num(d, "beginpos", 0), "totalcount", l.size(), "symbol",
                        json(page(l, num(d, "beginpos", 0), num(d, "count", 20)), this::warrant));
            }
            case 78 -> {
                Sec s = sec(d, "market", "code");
                out = obj("market", num(d, "market", 0), "code", str(d, "code"), "dealcount", s == null ? new JsonArray() : dealCount(s));
            }
            case 150 -> out = kline(d);
            case 151 -> out = tickData(d);
            case 152 -> {
                Sec s = sec(d, "market", "code");
                out = s != null ? trend(s, day(s, str(d, "day")), false) : obj("market", num(d, "market", 0), "code", str(d, "code"),
                        "day", dayString(tradeDay(tradeTimeId(num(d, "market", 0)))));
            }
            case 158 -> {
                Sec s = sec(d, "market", "code");
                JsonArray a = new JsonArray();
                if (s != null) {
                    LocalDate x = day(s, str(d, "day"));
                    for (int i = 0; i < 5; i++, x = prevDay(x)) a.add(trend(s, x, true));
                }
                out = a;
            }
            case 74 -> out = obj("linksymitem", linked(list));
            case 91 -> {
                Sec s = sec(d, "market", "code");
                String under = s == null ? "" : s.tags.stream().filter(t -> t.startsWith("2002:")).findFirst().orElse("");
                out = under.isEmpty() ? new JsonObject() : obj("market", 2002, "code", under.substring(5));
            }
            case 56 -> out = obj("submarket", new JsonArray());
            case 70 -> out = obj("market", num(d, "market", 0), "spreadtabledata", new JsonArray());
            case 79, 82 -> out = obj("symbol", new JsonArray());
            case 87 -> {
                // the warrants (Turbine, 2003), CBBCs (Ushikuma, 2004) and options of the stock whose code is asked
                JsonObject o = new JsonObject();
                String[][] kinds = {{"Turbine", "2003"}, {"Ushikuma", "2004"}, {"Option", "2007"}};
                for (String[] k : kinds) {
                    JsonArray a = new JsonArray();
                    for (Sec s : secs) {
                        if (String.valueOf(s.market).equals(k[1]) && s.tags.contains("2002:" + str(d, "code"))) {
                            a.add(obj("market", s.market, "code", s.code, "name", s.name, "volume", days(s).get(days(s).size() - 1)[5]));
                        }
                    }
                    o.add(k[0], obj(k[0] + "VaildCount", a.size(), k[0] + "ActionCount", a.size(), "symbol", a));
                }
                out = o;
            }
            case 89 -> out = obj("con", new JsonArray());
            case 88, 90 -> out = obj("list", new JsonArray());
            default -> {
                JsonObject e = obj("status", 404, "reqtype", type, "reqid", num(req, "reqid", 0), "msg", "unknown reqtype " + type,
                        "servertime", now().format(TIME));
                return e;
            }
        }
        return obj("status", 0, "reqtype", type, "reqid", num(req, "reqid", 0), "msg", "", "servertime", now().format(TIME), "data", out);
    }

    static List<JsonElement> toList(JsonArray a) {
        List<JsonElement> l = new ArrayList<>();
        a.forEach(l::add);
        return l;
    }

    JsonArray quotes(JsonArray req) {
        return quotes(secs(req, "market", "code"));
    }

    JsonArray quotes(List<Sec> l) {
        return json(l, this::quote);
    }

    JsonObject marketInfo(int market) {
        int tt = tradeTimeId(market);
        LocalDate td = tradeDay(tt);
        JsonArray days = new JsonArray();
        days.add(dayString(prevDay(td)));
        days.add(dayString(td));
        days.add(dayString(nextDay(td)));
        days.add(dayString(nextDay(nextDay(td)))); // before the open the app finds today's range and takes the day before
        JsonArray oc = new JsonArray();
        for (int[] s : SESSIONS[tt]) oc.add(obj("open", s[0], "close", s[1]));
        String name = tt == 1 ? "沪深" : tt == 2 ? "港股" : "美股";
        return obj("type", tt, "bigmarket", 0, "market", market, "symboltype", symbolType(market), "timezone", 8,
                "opentime", SESSIONS[tt][0][0] * 60, "showvolumeunit", tt == 1 ? 100 : 1, "marketname", name,
                "calctype", 0, "servertime", now().format(TIME), "tradeday", dayString(td), "tradetime", days, "openclosetime", oc);
    }

    static int symbolType(int market) {
        if (market == 0 || market == 1000) return 5;
        if (market == 2005) return 0;
        if (market >= 30000 && market <= 30003) return 7;
        if (market == 40000) return 8;
        if (market == 2003 || market == 2004) return 2;
        return tradeTimeId(market) == 2 ? 1 : 6;
    }

    JsonObject tradeTime(int id) {
        int tt = id >= 1 && id <= 3 ? id : 1;
        JsonArray times = new JsonArray();
        for (int[] s : SESSIONS[tt]) times.add(obj("opentime", s[0], "closetime", s[1]));
        int[][] ss = SESSIONS[tt];
        JsonArray a = new JsonArray();
        a.add(obj("tradetimeid", id, "week", 0, "open", ss[0][0], "close", ss[ss.length - 1][1], "time", times));
        return obj("id", id, "time", a);
    }

    JsonObject block(String[] b) {
        int id = Integer.parseInt(b[0]);
        return obj("blockid", id, "name", b[2], "parentid", Integer.parseInt(b[1]), "symcount", group(id).size(), "type", Integer.parseInt(b[4]));
    }

    JsonObject upDown(String key, int id) {
        int up = 0, down = 0;
        for (Sec s : group(id)) {
            double p = pct(s);
            if (p > 0) up++;
            else if (p < 0) down++;
        }
        return obj(key, id, "up", up, "down", down);
    }

    JsonObject finance(Sec s) {
        List<double[]> ds = days(s);
        double[] t = ds.get(ds.size() - 1);
        double hi = 0, lo = Double.MAX_VALUE;
        for (double[] x : page(ds, ds.size() - 250, 250)) {
            hi = Math.max(hi, x[2]);
            lo = Math.min(lo, x[3]);
        }
        double eps = s.pe > 0 ? round(s, t[4] / s.pe) : 0;
        return obj("market", s.market, "code", s.code, "currencycode", s.tt == 1 ? "CNY" : s.tt == 2 ? "HKD" : "USD",
                "showunit", 1, "reportdate", dayString(LocalDate.ofEpochDay((long) t[0]).withDayOfMonth(1)),
                "marketcap", s.shares * t[4], "allcapital", s.shares, "circcapital", s.shares * 0.8,
                "perincome", eps, "perpureasset", round(s, t[4] / 1.5), "pe", s.pe, "lastpe", s.pe,
                "yearhigh", hi, "yearlow", lo, "week52high", hi, "week52low", lo,
                "turnover", s.shares == 0 ? 0 : t[5] / s.shares * 100, "avgvolume", t[5], "avgturnover", t[6]);
    }

    JsonObject brokerSet(Sec s, int count) {
        Random r = new Random(s.key().hashCode() + (long) minuteOf(now()));
        List<String[]> hk = new ArrayList<>();
        for (String[] b : brokers) {
            if (b[0].matches("\\d+")) hk.add(b);
        }
        JsonArray buy = new JsonArray(), sell = new JsonArray();
        for (int side = 0; side < 2; side++) {
            for (int level = 0; level < Math.min(count, 4); level++) {
                JsonArray l = new JsonArray();
                for (int i = 0; i < 2; i++) {
                    String[] b = hk.get(r.nextInt(hk.size()));
                    l.add(obj("name", b[1], "code", Integer.parseInt(b[0]), "flag", side == 0 ? 1 : 2));
                }
                (side == 0 ? buy : sell).add(obj("level", level, "list", l));
            }
        }
        return obj("time", now().format(TIME), "market", s.market, "code", s.code, "size", buy.size(),
                "buycount", buy.size(), "buyvalid", true, "buy", buy, "sellcount", sell.size(), "sellvalid", true, "sell", sell);
    }

    JsonObject warrant(Sec s) {
        JsonObject q = quote(s);
        double now = q.get("now").getAsDouble(), last = q.get("lastclose").getAsDouble();
        return obj("market", s.market, "code", s.code, "name", s.name, "twname", s.tw, "enname", s.en,
                "enddate", dayString(tradeDay(s.tt).plusMonths(6)), "now", now, "raise", round(s, now - last),
                "raiserate", last == 0 ? 0 : (now - last) / last * 100, "volume", q.get("volume"), "amount", q.get("amount"),
                "buyPrice", q.get("buyprice0"), "sellPrice", q.get("sellprice0"), "strikeprice", 400.0);
    }

    JsonArray dealCount(Sec s) {
        Map<Double, double[]> m = new HashMap<>();
        for (double[] t : ticks(s, tradeDay(s.tt))) {
            double[] v = m.computeIfAbsent(t[3], k -> new double[3]);
            v[t[2] == 1 ? 0 : 1] += t[4];
            v[2] += t[4];
        }
        JsonArray a = new JsonArray();
        m.entrySet().stream().sorted(Map.Entry.<Double, double[]>comparingByKey().reversed()).forEach(e ->
                a.add(obj("price", e.getKey(), "bvolumn", e.getValue()[0], "svolumn", e.getValue()[1], "avolumn", e.getValue()[2])));
        return a;
    }

    JsonArray linked(JsonArray req) {
        JsonArray a = new JsonArray();
        for (JsonElement e : req) {
            Sec s = sec(e.getAsJsonObject(), "market", "code");
            String[] l = s == null ? new String[0] : s.link.split(":");
            if (l.length >= 2 && byKey.containsKey(l[0] + "|" + l[1])) {
                a.add(obj("market", s.market, "code", s.code, "linkmarket", Integer.parseInt(l[0]), "linkcode", l[1],
                        "symtype", num(e.getAsJsonObject(), "symtype", 0)));
            }
        }
        return a;
    }

    /** A trade day named by the request ("yyyyMMdd", a date-time, or "0"/empty for the current one). */
    LocalDate day(Sec s, String v) {
        String digits = v.replaceAll("[^0-9]", "");
        try {
            if (digits.length() == 8) return LocalDate.parse(digits, DateTimeFormatter.BASIC_ISO_DATE);
            if (v.contains("-")) {
                String[] p = v.split("[- ]");
                return LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
            }
        } catch (RuntimeException ignored) {
        }
        return tradeDay(s.tt);
    }

    JsonObject trend(Sec s, LocalDate d, boolean reverse) {
        List<double[]> mins = minutesOfDay(s, d);
        double prev = Double.NaN;
        for (double[] row : days(s)) {
            if ((long) row[0] == d.toEpochDay()) prev = row[7];
        }
        JsonArray rows = new JsonArray();
        double v = 0, a = 0;
        List<JsonArray> list = new ArrayList<>();
        for (double[] m : mins) {
            v += m[2];
            a += m[3];
            JsonArray r = new JsonArray();
            r.add((int) m[0]);
            r.add(m[1]);
            r.add(round(s, a / v));
            r.add(m[2]);
            r.add(m[3]);
            list.add(r);
        }
        if (reverse) java.util.Collections.reverse(list);
        JsonArray header = new JsonArray();
        header.add("time,now,avg,volume,amount");
        rows.add(header);
        list.forEach(rows::add);
        return obj("market", s.market, "code", s.code, "day", dayString(d), "prevclose", Double.isNaN(prev) ? 0 : prev,
                "prevsettle", Double.isNaN(prev) ? 0 : prev, "trend", rows);
    }

    JsonObject kline(JsonObject d) {
        Sec s = sec(d, "market", "code");
        int type = num(d, "klinetype", 10), count = num(d, "count", 100);
        JsonObject out = obj("market", num(d, "market", 0), "code", str(d, "code"), "klinetype", type,
                "weight", num(d, "weight", 0), "lastoldtime", "");
        JsonArray rows = new JsonArray();
        JsonArray header = new JsonArray();
        header.add("time,open,high,low,close,volume,amount");
        rows.add(header);
        if (s != null) {
            List<double[]> bars = type >= 10 ? periodBars(s, type) : minuteBars(s, type);
            // time1: the last bar wanted (a day, or a day and time for minute bars: the last begun by then); empty or "0": up to now
            String end = str(d, "time1");
            String[] hm = end.contains(":") ? end.substring(end.indexOf(' ') + 1).split(":") : new String[]{"0", "0"};
            int endMin = Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1]);
            long last = end.isEmpty() || end.equals("0") ? Long.MAX_VALUE
                    : day(s, end).toEpochDay() * 1440 + (endMin == 0 ? 1439 : endMin);
            bars.removeIf(b -> (long) b[0] * 1440 + (long) b[b.length - 1] > last);
            for (double[] b : page(bars, bars.size() - count, count)) {
                JsonArray r = new JsonArray();
                r.add(time(LocalDate.ofEpochDay((long) b[0]), (int) b[7], 0));
                for (int i = 1; i <= 6; i++) r.add(i <= 4 ? round(s, b[i]) : b[i]);
                rows.add(r);
            }
        }
        out.add("kline", rows);
        return out;
    }

    /** Day, week, month, season and year bars; column 7 holds the bar's minute (0). */
    List<double[]> periodBars(Sec s, int type) {
        List<double[]> out = new ArrayList<>();
        String lastKey = null;
        for (double[] d : days(s)) {
            LocalDate x = LocalDate.ofEpochDay((long) d[0]);
            String key = type == 10 ? x.toString() : type == 11 ? x.get(java.time.temporal.IsoFields.WEEK_BASED_YEAR) + "-" + x.get(java.time.temporal.IsoFields.WEEK_OF_WEEK_BASED_YEAR)
                    : type == 20 ? x.getYear() + "-" + x.getMonthValue() : type == 21 ? x.getYear() + "-" + (x.getMonthValue() - 1) / 3 : "" + x.getYear();
            if (key.equals(lastKey)) {
                double[] b = out.get(out.size() - 1);
                b[0] = d[0];
                b[2] = Math.max(b[2], d[2]);
                b[3] = Math.min(b[3], d[3]);
                b[4] = d[4];
                b[5] += d[5];
                b[6] += d[6];
            } else {
                out.add(new double[]{d[0], d[1], d[2], d[3], d[4], d[5], d[6], 0});
                lastKey = key;
            }
        }
        return out;
    }

    /** Minute bars over the last ten days: 1, 5, 60, 3, 15, 30, 120 minutes (klinetype 1..7); column 8 holds the bar's first minute. */
    List<double[]> minuteBars(Sec s, int type) {
        int[] sizes = {1, 1, 5, 60, 3, 15, 30, 120};
        int size = sizes[Math.max(0, Math.min(7, type))];
        List<double[]> out = new ArrayList<>();
        List<double[]> ds = days(s);
        for (double[] day : page(ds, ds.size() - 10, 10)) {
            LocalDate x = LocalDate.ofEpochDay((long) day[0]);
            double[] b = null;
            int n = 0;
            for (double[] m : minutesOfDay(s, x)) {
                if (b == null) b = new double[]{day[0], m[1], m[1], m[1], m[1], 0, 0, m[0], m[0]};
                b[2] = Math.max(b[2], m[1]);
                b[3] = Math.min(b[3], m[1]);
                b[4] = m[1];
                b[5] += m[2];
                b[6] += m[3];
                b[7] = m[0];
                if (Arrays.stream(SESSIONS[s.tt]).noneMatch(o -> o[0] == m[0]) && ++n % size == 0) { // a session's first minute joins the first bar
                    out.add(b);
                    b = null;
                }
            }
            if (b != null) { // the running bar ends where its period does, at its session's close at the latest
                for (int[] o : SESSIONS[s.tt]) {
                    if (b[7] >= o[0] && b[7] <= o[1]) b[7] = Math.min(o[1], b[7] + size - n % size);
                }
                out.add(b);
            }
        }
        return out;
    }

    JsonObject tickData(JsonObject d) {
        Sec s = sec(d, "market", "code");
        JsonArray rows = new JsonArray();
        JsonArray header = new JsonArray();
        header.add("time,millisecond,flag,price,volume,amount,type");
        rows.add(header);
        LocalDate x = s == null ? now().toLocalDate() : day(s, str(d, "day"));
        double prev = 0;
        if (s != null) {
            for (double[] row : days(s)) {
                if ((long) row[0] == x.toEpochDay()) prev = row[7];
            }
            List<double[]> ticks = ticks(s, x);
            int count = num(d, "timevalue1", 50), before = num(d, "timevalue0", 0);
            // 2: the latest page; 12: the page ending at second-of-day timevalue0 (loading older ticks)
            if (num(d, "timetype", 2) == 12) ticks.removeIf(t -> t[0] * 60 + t[1] > before);
            for (double[] t : page(ticks, ticks.size() - count, count)) rows.add(tickRow(s, x, t));
        }
        return obj("market", num(d, "market", 0), "code", str(d, "code"), "day", dayString(x), "prevclose", prev,
                "prevsettle", prev, "lasthold", 0, "tick", rows);
    }

    /** Future-index signals: closes of the indexes crossing their 5-day average, newest first. */
    JsonArray futureSignals(int offset, int count) {
        List<JsonObject> l = new ArrayList<>();
        for (Sec s : new Sec[]{byKey.get("0|000300"), byKey.get("2005|HSI")}) {
            List<double[]> ds = days(s);
            for (int i = 6; i < ds.size(); i++) {
                double ma = 0, maPrev = 0;
                for (int k = 0; k < 5; k++) {
                    ma += ds.get(i - k)[4] / 5;
                    maPrev += ds.get(i - 1 - k)[4] / 5;
                }
                boolean up = ds.get(i)[4] > ma && ds.get(i - 1)[4] <= maPrev, down = ds.get(i)[4] < ma && ds.get(i - 1)[4] >= maPrev;
                if (up || down) {
                    String t = time(LocalDate.ofEpochDay((long) ds.get(i)[0]), 900, 0);
                    l.add(obj("id", (int) ds.get(i)[0] * 10 + s.tt, "marketId", s.market, "code", s.code, "name", s.name,
                            "indexType", 1, "klineType", 10, "yjType", up ? 1 : 2, "yjName", up ? "上穿5日均线" : "下穿5日均线",
                            "price", ds.get(i)[4], "time", t, "klineTime", t, "exdata", ""));
                }
            }
        }
        l.sort(Comparator.comparing((JsonObject o) -> str(o, "time")).reversed());
        JsonArray a = new JsonArray();
        page(l, offset, count).forEach(a::add);
        return a;
    }

    // ---- fund flows (from the ticks), blocks, LHB ----

    JsonObject fund(Sec s, LocalDate d) {
        String[] cls = {"ExBig", "Big", "Mid", "Small"};
        double[][] v = new double[4][4]; // buyAmount, sellAmount, buyVol, sellVol
        int n = 0;
        double last = 0;
        for (double[] t : ticks(s, d)) {
            int c = t[5] >= 1e6 ? 0 : t[5] >= 2e5 ? 1 : t[5] >= 4e4 ? 2 : 3;
            int side = t[2] == 1 ? 0 : 1;
            v[c][side] += t[5];
            v[c][side + 2] += t[4];
            n++;
            last = t[3];
        }
        double total = 0, buy = 0, sell = 0, buyVol = 0;
        for (double[] x : v) {
            total += x[0] + x[1];
            buy += x[0];
            sell += x[1];
            buyVol += x[2];
        }
        JsonObject o = obj("Market", s.market, "Code", s.code, "Name", s.name, "Now", last, "PriceNew", last,
                "Time", millis(d, 0, 0) / 1000, "TradeCounts", n, "TradeTimes", n, "AllBuyAmount", buy, "AllSellAmount", sell,
                "TotalBuyAmount", buy, "TotalSellAmount", sell, "AllNetAmount", buy - sell,
                "AmountPerTrans", n == 0 ? 0 : total / n, "BuyRate", total == 0 ? 0 : buy / total * 100);
        for (int i = 0; i < 4; i++) {
            String c = cls[i];
            o.addProperty(c + "BuyAmount", v[i][0]);
            o.addProperty(c + "SellAmount", v[i][1]);
            o.addProperty(c + "NetAmount", v[i][0] - v[i][1]);
            o.addProperty(c + "BuyVol", v[i][2]);
            o.addProperty(c + "SellVol", v[i][3]);
            o.addProperty(c + "NetVol", v[i][2] - v[i][3]);
            o.addProperty(c + "Change", v[i][0] - v[i][1]);
            o.addProperty(c + "NetAmountProportion", total == 0 ? 0 : (v[i][0] - v[i][1]) / total * 100);
            o.addProperty(c + "NetTotalAmountProportion", total == 0 ? 0 : (v[i][0] - v[i][1]) / total * 100);
        }
        o.addProperty("StocksPerTrans", n == 0 ? 0 : buyVol / n);
        o.addProperty("BigBuyChange", v[1][0] - v[1][1]);
        return o;
    }

    /** The fields of a 1225 row by its sort type (Type, SortField's codes from 111 on). */
    static final String[] RANKED = {"ExBigBuyAmount", "ExBigSellAmount", "BigBuyAmount", "BigSellAmount", "MidBuyAmount", "MidSellAmount",
            "SmallBuyAmount", "SmallSellAmount", "ExBigNetAmount", "BigNetAmount", "MidNetAmount", "SmallNetAmount", "TotalBuyAmount",
            "TotalSellAmount", "ExBigChange", "BigChange", "BigBuyChange", "TradeCounts", "AmountPerTrade", "StockPerTrade", "BuyRate"};

    /**
     * A stock's fund flow over its last n trade days (1225): the amounts, volumes and counts add up, the latest day gives the
     * price; per trade, the buy rate (a fraction) and a class's Change (its turnover: volume over the shares) follow from the sums.
     */
    JsonObject fund(Sec s, int n) {
        List<double[]> ds = days(s);
        JsonObject o = null;
        for (int i = ds.size() - 1; i >= Math.max(0, ds.size() - n); i--) {
            JsonObject f = fund(s, LocalDate.ofEpochDay((long) ds.get(i)[0]));
            if (o == null) o = f;
            else for (String k : f.keySet()) {
                if (k.matches(".*(Amount|Vol|Counts|Times)")) o.addProperty(k, o.get(k).getAsDouble() + f.get(k).getAsDouble());
            }
        }
        double buy = o.get("TotalBuyAmount").getAsDouble(), sell = o.get("TotalSellAmount").getAsDouble(), trades = o.get("TradeCounts").getAsDouble(), vol = 0;
        for (String c : new String[]{"ExBig", "Big", "Mid", "Small"}) {
            double v = o.get(c + "BuyVol").getAsDouble() + o.get(c + "SellVol").getAsDouble();
            vol += v;
            o.addProperty(c + "Change", s.shares == 0 ? 0 : v / s.shares);
        }
        o.addProperty("AmountPerTrade", trades == 0 ? 0 : (buy + sell) / trades);
        o.addProperty("StockPerTrade", trades == 0 ? 0 : vol / trades);
        o.addProperty("BuyRate", buy + sell == 0 ? 0 : buy / (buy + sell));
        return o;
    }

    JsonObject hotBlock(String[] b) {
        int id = Integer.parseInt(b[0]);
        List<Sec> m = group(id);
        double sum = 0, flow = 0, amount = 0;
        int up = 0, down = 0;
        Sec lead = null;
        for (Sec s : m) {
            double p = pct(s);
            sum += p;
            up += p > 0 ? 1 : 0;
            down += p < 0 ? 1 : 0;
            if (lead == null || p > pct(lead)) lead = s;
            JsonObject f = fund(s, tradeDay(s.tt));
            flow += f.get("BigNetAmount").getAsDouble() + f.get("ExBigNetAmount").getAsDouble();
            amount += days(s).get(days(s).size() - 1)[6];
        }
        double avg = m.isEmpty() ? 0 : sum / m.size(); // in %; the rises go as fractions, as the app formats them
        return obj("ID", id, "BlockID", id, "BlockName", b[2], "BlockName_T", b[3], "BlockCode", b[0], "BlockMarket", id,
                "StrName", lead == null ? "" : lead.name, "Code", lead == null ? "" : lead.code, "Market", lead == null ? 0 : lead.market,
                "Change", avg, "RiseCounts", up, "FallCounts", down, "WeightRise", avg / 100, "AvgRise", avg / 100, "PeRate", 0, "MarketRate", 0,
                "CapticalFlow", flow, "TotalAmount", amount, "type", Integer.parseInt(b[4]));
    }

    JsonArray lhb(LocalDate d) {
        List<Sec> l = new ArrayList<>();
        for (Sec s : secs) {
            if (s.tt == 1 && !s.index()) l.add(s);
        }
        Map<Sec, Double> p = new HashMap<>();
        for (Sec s : l) {
            for (double[] row : days(s)) {
                if ((long) row[0] == d.toEpochDay()) p.put(s, (row[4] - row[7]) / row[7] * 100);
            }
        }
        l.removeIf(s -> !p.containsKey(s));
        l.sort(Comparator.comparingDouble(s -> -Math.abs(p.get(s))));
        JsonArray a = new JsonArray();
        int i = 0;
        for (Sec s : page(l, 0, 5)) {
            a.add(obj("Type", p.get(s) >= 0 ? 1 : 2, "Market", s.market, "Code", s.code, "LhbID", (int) d.toEpochDay() * 100 + i++,
                    "CapitalType", p.get(s) >= 0 ? "日涨幅居前" : "日跌幅居前", "onListDate", dayString(d)));
        }
        return a;
    }

    JsonArray lhbDetail(int id) {
        LocalDate d = LocalDate.ofEpochDay(id / 100);
        JsonArray list = lhb(d);
        JsonArray a = new JsonArray();
        if (id % 100 >= list.size()) return a;
        Sec s = byKey.get(num(list.get(id % 100).getAsJsonObject(), "Market", 0) + "|" + str(list.get(id % 100).getAsJsonObject(), "Code"));
        double amount = 0;
        for (double[] row : days(s)) {
            if ((long) row[0] == d.toEpochDay()) amount = row[6];
        }
        Random r = new Random(id);
        List<String[]> branches = new ArrayList<>();
        for (String[] b : brokers) {
            if (b[0].startsWith("B")) branches.add(b);
        }
        for (int side = 1; side <= 2; side++) {
            for (int k = 0; k < branches.size(); k++) {
                String[] b = branches.get((k + side) % branches.size());
                double big = Math.round(amount * (0.01 + 0.03 * r.nextDouble())), small = Math.round(amount * 0.005 * r.nextDouble());
                a.add(obj("RankType", side, "Rank", k + 1, "BranchNo", b[0], "BranchName", b[1], "BranchName_T", b[2],
                        "Buy", side == 1 ? big : small, "Sell", side == 1 ? small : big, "HotMoneyID", ""));
            }
        }
        return a;
    }

    // ---- websockets ----

    WebSocketListener socket(String path) {
        return new WebSocketListener() {
            @Override
            public void onMessage(WebSocket ws, String text) {
                try {
                    JsonObject m = JsonParser.parseString(text).getAsJsonObject();
                    if (m.has("reqtype")) push(ws, m);
                    else ws.send(StubServer.GSON.toJson(plugin(m)));
                } catch (RuntimeException e) {
                    StubServer.log("bad websocket message on " + path + ": " + text + " (" + e + ")");
                }
            }

            @Override
            public void onClosing(WebSocket ws, int code, String reason) {
                subs.remove(ws);
                pushedVolume.remove(ws);
                ws.close(1000, null);
            }

            @Override
            public void onFailure(WebSocket ws, Throwable t, Response r) {
                subs.remove(ws);
                pushedVolume.remove(ws);
            }

            @Override
            public void onClosed(WebSocket ws, int code, String reason) {
                subs.remove(ws);
                pushedVolume.remove(ws);
            }
        };
    }

    /** Quote push requests: 200 add, 201 delete, 202 sync (heartbeat); each is acknowledged. */
    void push(WebSocket ws, JsonObject m) {
        int type = num(m, "reqtype", 0), reqId = num(m, "reqid", 0);
        JsonElement data = m.get("data");
        JsonArray list = data != null && data.isJsonArray() ? data.getAsJsonArray() : new JsonArray();
        Map<String, int[]> mine = subs.computeIfAbsent(ws, k -> new ConcurrentHashMap<>());
        List<String> added = new ArrayList<>();
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject();
            String key = num(o, "market", 0) + "|" + str(o, "code");
            if (type == 201) mine.remove(key);
            else if (byKey.containsKey(key)) {
                mine.put(key, new int[]{num(o, "type", 1), reqId});
                added.add(key);
            }
        }
        ws.send(StubServer.GSON.toJson(obj("reqtype", type, "reqid", reqId, "status", 0, "msg", "", "servertime", now().format(TIME))));
        if (type == 200 || type == 202 && !added.isEmpty()) sendPushes(ws, added);
    }

    void sendPushes(WebSocket ws, List<String> keys) {
        Map<String, int[]> mine = subs.get(ws);
        if (mine == null) return;
        Map<Integer, JsonArray> quotes = new HashMap<>(), ticks = new HashMap<>();
        for (String key : keys) {
            int[] t = mine.get(key);
            Sec s = byKey.get(key);
            if (t == null || s == null) continue;
            if ((t[0] & 1) != 0 || t[0] == 0) {
                // curvolume: the volume traded since the last push, which the app adds to its last bar
                JsonObject q = quote(s);
                Double before = pushedVolume.computeIfAbsent(ws, k -> new ConcurrentHashMap<>()).put(key, q.get("volume").getAsDouble());
                q.addProperty("curvolume", before == null ? 0 : q.get("volume").getAsDouble() - before);
                quotes.computeIfAbsent(t[1], k -> new JsonArray()).add(q);
            }
            if ((t[0] & 2) != 0) {
                LocalDate d = tradeDay(s.tt);
                List<double[]> all = ticks(s, d);
                if (!all.isEmpty()) {
                    double[] x = all.get(all.size() - 1);
                    ticks.computeIfAbsent(t[1], k -> new JsonArray()).add(obj("market", s.market, "code", s.code, "price", x[3],
                            "volume", x[4], "amount", x[5], "time", time(d, (int) x[0], (int) x[1]),
                            "millisecond", millis(d, (int) x[0], (int) x[1]), "flag", (int) x[2], "type", 0));
                }
            }
            if ((t[0] & 4) != 0 && s.tt == 2) {
                JsonObject b = brokerSet(s, 10);
                ws.send(StubServer.GSON.toJson(obj("reqtype", 252, "reqid", t[1], "servertime", now().format(TIME), "data", b)));
            }
        }
        quotes.forEach((id, a) -> ws.send(StubServer.GSON.toJson(obj("reqtype", 250, "reqid", id, "servertime", now().format(TIME),
                "data", obj("symbol", a)))));
        ticks.forEach((id, a) -> ws.send(StubServer.GSON.toJson(obj("reqtype", 251, "reqid", id, "servertime", now().format(TIME),
                "data", obj("tick", a)))));
    }

    void startPushes() {
        timer = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "stub-server-pushes");
            t.setDaemon(true);
            return t;
        });
        timer.scheduleWithFixedDelay(() -> {
            for (Map.Entry<WebSocket, Map<String, int[]>> e : subs.entrySet()) {
                try {
                    sendPushes(e.getKey(), new ArrayList<>(e.getValue().keySet()));
                } catch (RuntimeException x) {
                    subs.remove(e.getKey());
                    pushedVolume.remove(e.getKey());
                }
            }
        }, 3, 3, TimeUnit.SECONDS);
    }

    void stopPushes() {
        if (timer != null) timer.shutdownNow();
        subs.keySet().forEach(ws -> ws.close(1001, "stand-in server stops"));
        subs.clear();
        pushedVolume.clear();
    }

    /** Plug-in and LHB requests {ReqType, ReqID, Data}. */
    JsonObject plugin(JsonObject m) {
        int type = num(m, "ReqType", 0);
        JsonElement data = m.get("Data");
        JsonObject d = data != null && data.isJsonObject() ? data.getAsJsonObject() : new JsonObject();
        JsonArray list = data != null && data.isJsonArray() ? data.getAsJsonArray() : new JsonArray();
        Object out;
        switch (type) {
            case 1200, 1224 -> out = json(secs(list, "Market", "Code"), s -> fund(s, tradeDay(s.tt)));
            case 1206 -> {
                JsonArray a = new JsonArray();
                for (Sec s : secs(list, "Market", "Code")) {
                    List<double[]> ds = days(s);
                    for (double[] row : page(ds, ds.size() - 20, 20)) a.add(fund(s, LocalDate.ofEpochDay((long) row[0])));
                }
                out = a;
            }
            case 1225 -> {
                // the stocks of the blocks asked (ids split by commas), each over its last TimeBase days, sorted by Type
                List<JsonObject> l = new ArrayList<>();
                for (String id : str(d, "BlockID").split(",")) {
                    for (Sec s : group((int) Content.parseLong(id.trim()))) l.add(fund(s, Math.max(1, num(d, "TimeBase", 1))));
                }
                int k = num(d, "Type", 0) - 111;
                l.sort(Comparator.comparingDouble(o -> k >= 0 && k < RANKED.length ? o.get(RANKED[k]).getAsDouble()
                        : o.get("BigNetAmount").getAsDouble() + o.get("ExBigNetAmount").getAsDouble()));
                if (num(d, "Desc", 1) != 0) java.util.Collections.reverse(l);
                out = json(page(l, num(d, "StartPos", 0), num(d, "Count", 20)), o -> o);
            }
            case 1203 -> {
                List<JsonObject> l = new ArrayList<>();
                for (String[] b : blocks) {
                    if (b[1].equals(str(d, "BlockID"))) l.add(hotBlock(b));
                }
                l.sort(Comparator.comparingDouble(o -> o.get("Change").getAsDouble()));
                if (num(d, "Desc", 1) != 0) java.util.Collections.reverse(l);
                // StartPos counts from 1, as the app's first pages ask; 0 reads as the first row too
                out = json(page(l, num(d, "StartPos", 0) - 1, num(d, "Count", 20)), o -> obj("BlockID", o.get("BlockID")));
            }
            case 1201 -> {
                JsonArray a = new JsonArray();
                for (JsonElement e : list) {
                    for (String[] b : blocks) {
                        if (b[0].equals(str(e.getAsJsonObject(), "BlockID"))) a.add(hotBlock(b));
                    }
                }
                out = a;
            }
            case 1253 -> {
                Sec s = sec(d, "Market", "Code");
                JsonArray a = new JsonArray();
                for (String[] b : blocks) {
                    if (s != null && a.size() == 0 && s.tags.contains(b[0]) && !b[1].equals("0")) a.add(hotBlock(b));
                }
                out = a;
            }
            case 1254 -> {
                Sec s = sec(d, "Market", "Code");
                JsonArray a = new JsonArray();
                if (s != null) {
                    LocalDate x = tradeDay(s.tt);
                    Map<Integer, double[]> per = new LinkedHashMap<>();
                    for (double[] t : ticks(s, x)) {
                        double[] v = per.computeIfAbsent((int) t[0], k -> new double[3]);
                        v[t[2] == 1 ? 0 : 1] += t[4];
                        v[2] = t[3];
                    }
                    per.forEach((min, v) -> a.add(obj("time", millis(x, min, 0) / 1000, "price", v[2], "buy", v[0], "sell", v[1],
                            "buysell", v[0] - v[1], "unmateched", 0)));
                }
                out = a;
            }
            case 1255 -> {
                int market = num(d, "Market", -1);
                List<Sec> l = market == -1 ? secs(arr(d, "ListCode"), "Market", "Code") : group(market);
                List<JsonObject> rows = new ArrayList<>();
                for (Sec s : l) {
                    JsonObject f = fund(s, tradeDay(s.tt));
                    double bv = f.get("ExBigBuyVol").getAsDouble() + f.get("BigBuyVol").getAsDouble();
                    double sv = f.get("ExBigSellVol").getAsDouble() + f.get("BigSellVol").getAsDouble();
                    rows.add(obj("code", s.code, "market", s.market, "price", f.get("Now"), "rise", pct(s), "buyVol", bv, "sellVol", sv,
                            "buyRate", bv + sv == 0 ? 0 : bv / (bv + sv) * 100, "sellRate", bv + sv == 0 ? 0 : sv / (bv + sv) * 100,
                            "captical", f.get("BigNetAmount").getAsDouble() + f.get("ExBigNetAmount").getAsDouble()));
                }
                rows.sort(Comparator.comparingDouble(o -> -o.get("captical").getAsDouble()));
                out = json(page(rows, num(d, "Pos", 0), num(d, "Count", 20)), o -> o);
            }
            case 1207 -> {
                // a strategy (Type, a long flag) hits a stock on the day asked (Time, seconds) when, after its start
                // minute, the price leaves the day's average by its margin, upwards or downwards: each its own; HitTime on the market's clock
                long kind = Content.parseLong(str(d, "Type")), secs = Content.parseLong(str(d, "Time"));
                Random rule = new Random(kind);
                double margin = 0.001 * (2 + rule.nextInt(7)) * (rule.nextInt(3) == 0 ? -1 : 1);
                int from = 120 + 15 * rule.nextInt(8);
                LocalDate x = secs <= 0 ? tradeDay(1) : java.time.Instant.ofEpochSecond(secs).atZone(ZoneOffset.UTC).toLocalDate();
                JsonArray body = new JsonArray();
                for (Sec s : aShares()) {
                    double v = 0, a = 0;
                    for (double[] mm : minutesOfDay(s, x)) {
                        v += mm[2];
                        a += mm[3];
                        if (mm[0] > from && (mm[1] - a / v * (1 + margin)) * margin > 0) {
                            body.add(obj("Market", s.market, "Code", s.code, "Name", s.name, "HitTime", time(x, (int) mm[0] + 8 * 60, 0), "HitPrice", mm[1]));
                            break;
                        }
                    }
                }
                out = obj("Type", kind, "Time", secs, "Body", body);
            }
            case 1260 -> {
                // the members of the block asked (an index's constituents, else a market group); Type 3: a point a minute
                List<Sec> l = members(num(d, "Market", 0), str(d, "Code"));
                if (l.isEmpty()) l = group(num(d, "Market", 0));
                List<Integer> ms = minutesOf(1);
                int up = upTo(byKey.get("0|000001"));
                ms.removeIf(x -> x > up);
                List<List<double[]>> mins = new ArrayList<>();
                for (Sec s : l) mins.add(minutes(s, tradeDay(1), prevClose(s)));
                String[] k = {"RasieLimit", "FallLimit", "Raise", "NoChange", "Fall", "Rasie7ToLimit", "Rasie5To7", "Rasie2To5",
                        "Rasie0To2", "Fall7ToLimit", "Fall5To7", "Fall2To5", "Fall0To2"};
                JsonArray a = new JsonArray();
                for (int i = num(d, "Type", 0) == 3 ? 0 : ms.size() - 1; i < ms.size(); i++) {
                    int[] c = new int[13];
                    for (int j = 0; j < l.size(); j++) {
                        Sec s = l.get(j);
                        double prev = prevClose(s), now = mins.get(j).get(i)[1], p = (now - prev) / prev * 100;
                        double[] lim = limits(s, prev);
                        c[0] += now >= lim[1] ? 1 : 0;
                        c[1] += now <= lim[0] ? 1 : 0;
                        c[p > 0 ? 2 : p == 0 ? 3 : 4]++;
                        c[p >= 7 ? 5 : p >= 5 ? 6 : p >= 2 ? 7 : p > 0 ? 8 : p <= -7 ? 9 : p <= -5 ? 10 : p <= -2 ? 11 : p < 0 ? 12 : 3]
                                += p == 0 ? 0 : 1;
                    }
                    JsonObject st = obj("Time", millis(tradeDay(1), ms.get(i), 0) / 1000);
                    for (int x = 0; x < k.length; x++) st.addProperty(k[x], c[x]);
                    a.add(st);
                }
                out = obj("Market", num(d, "Market", 0), "Code", str(d, "Code"), "Type", num(d, "Type", 0), "StaticList", a);
            }
            case 1269 -> {
                // the stocks of a MarketType (0 all, 1 Shanghai, 2 Shenzhen, 3 STAR, 4 ChiNext) by their rise over
                // the last three minutes, a fraction
                int mt = num(d, "MarketType", 0);
                List<Sec> l = mt == 0 ? aShares() : group(new int[]{0, 0, 1000, 7, 1008}[Math.min(mt, 4)]);
                Comparator<Sec> c = Comparator.comparingDouble(this::rise3);
                l.sort(num(d, "Desc", 1) != 0 ? c.reversed() : c);
                JsonArray a = json(page(l, num(d, "BeginPos", 0), num(d, "Count", 10)), s -> obj("Market", s.market, "Code", s.code, "Value", rise3(s)));
                out = obj("CurCount", a.size(), "HSSortLists", a);
            }
            case 1272 -> {
                // SortType 2: by price; else by change (the app's 4, and 1 otherwise)
                List<Sec> l = members(num(d, "Market", 0), str(d, "Code"));
                l = page(sorted(l, num(d, "SortType", 1) == 2 ? 3 : 1, num(d, "Desc", 1) != 0), num(d, "BeginPos", 0), num(d, "Count", 10));
                JsonArray a = json(l, s -> obj("Market", s.market, "Code", s.code, "Value", pct(s)));
                out = obj("CurCount", a.size(), "SortLists", a);
            }
            case 1274 -> {
                List<Sec> l = new ArrayList<>();
                for (Sec s : aShares()) {
                    double[] t = days(s).get(days(s).size() - 1);
                    double[] lim = limits(s, t[7]);
                    if (num(d, "UpDown", 1) == 1 ? t[4] >= lim[1] : t[4] <= lim[0]) l.add(s);
                }
                out = json(page(sorted(l, 1, num(d, "Desc", 1) != 0), num(d, "StartPos", 0), num(d, "Count", 20)),
                        s -> obj("Code", s.code, "Name", s.name, "Market", s.market, "Type", num(d, "Type", 0)));
            }
            case 3002 -> {
                long t = Content.parseLong(str(d, "Time"));
                LocalDate x = t <= 0 ? tradeDay(1) : java.time.Instant.ofEpochMilli(t > 100000000000L ? t : t * 1000)
                        .atZone(ZoneOffset.UTC).toLocalDate();
                if (!weekday(x)) x = prevDay(x);
                out = lhb(x);
            }
            case 3003 -> out = lhbDetail(num(d, "ID", 0));
            default -> {
                return obj("ReqType", type, "ReqID", num(m, "ReqID", 0), "Status", 404, "Msg", "unknown ReqType " + type);
            }
        }
        return obj("ReqType", type, "ReqID", num(m, "ReqID", 0), "Status", 0, "Msg", "", "Data", out);
    }
}
