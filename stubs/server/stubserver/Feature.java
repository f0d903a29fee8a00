/*
 * Stand-in for the app's back-end servers: the feature calls of the legacy API (HK broker
 * tracking, stock alerts of the message centre, AI strategy picks, financial stock picking and
 * saved strategies, file uploads). Replies are computed from the market data (Market) with
 * deterministic rules; saved strategies and uploads are state of the running server.
 */
package stubserver;

import static stubserver.StubServer.arr;
import static stubserver.StubServer.num;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.result;
import static stubserver.StubServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

final class Feature {

    final StubServer server;
    final Market market;
    final Map<Integer, List<JsonObject>> strategies = new ConcurrentHashMap<>();

    Feature(StubServer server) {
        this.server = server;
        this.market = server.market;
    }

    List<Market.Sec> stocks(int tt) {
        List<Market.Sec> l = new ArrayList<>();
        for (Market.Sec s : market.secs) {
            if (s.tt == tt && !s.index() && s.market != 2003 && s.market != 2004) l.add(s);
        }
        return l;
    }

    /** A broker's trades in a stock over the last dayCount days: {buy, sell (lots of 10k shares), maxBuy, maxSell, buyHigh, sellHigh, buyAvg, sellAvg}. */
    double[] trades(Market.Sec s, String broker, int dayCount, List<double[]> perDay) {
        List<double[]> ds = market.days(s);
        double[] t = new double[8];
        double buyAmt = 0, sellAmt = 0;
        for (double[] d : Market.page(ds, ds.size() - Math.max(1, dayCount), Math.max(1, dayCount))) {
            Random r = new Random((s.key() + broker).hashCode() * 31L + (long) d[0]);
            if (r.nextInt(3) == 0) { // no trade that day: the day's row holds zeros
                if (perDay != null) perDay.add(new double[]{d[0], 0, 0});
                continue;
            }
            double buy = Math.round(d[5] * 0.02 * r.nextDouble() / 10000), sell = Math.round(d[5] * 0.02 * r.nextDouble() / 10000);
            t[0] += buy;
            t[1] += sell;
            t[2] = Math.max(t[2], buy);
            t[3] = Math.max(t[3], sell);
            t[4] = Math.max(t[4], d[2]);
            t[5] = Math.max(t[5], d[2]);
            buyAmt += buy * (d[2] + d[3]) / 2;
            sellAmt += sell * (d[2] + d[3]) / 2;
            if (perDay != null) perDay.add(new double[]{d[0], buy, sell});
        }
        t[6] = t[0] == 0 ? 0 : buyAmt / t[0];
        t[7] = t[1] == 0 ? 0 : sellAmt / t[1];
        return t;
    }

    static JsonObject rank(double[] t, Object... kv) {
        JsonObject o = obj(kv);
        String[] k = {"buy_count", "sell_count", "buy_high_count", "sell_high_count", "buy_high_price", "sell_high_price", "buy_weight_price", "sell_weight_price"};
        for (int i = 0; i < k.length; i++) o.addProperty(k[i], i < 4 ? (Number) (long) t[i] : (Number) (float) t[i]);
        o.addProperty("buy_weight_count", (long) t[0]);
        o.addProperty("sell_weight_count", (long) t[1]);
        return o;
    }

    static JsonArray sortPage(List<JsonObject> l, JsonObject in) {
        String key = str(in, "orderKey").isEmpty() ? "buy_count" : str(in, "orderKey");
        Comparator<JsonObject> c = Comparator.comparingDouble(o -> o.has(key) ? o.get(key).getAsDouble() : 0);
        l.sort(num(in, "ascend", 0) == 1 ? c : c.reversed());
        JsonArray a = new JsonArray();
        Market.page(l, num(in, "beginPos", 0), num(in, "count", 20)).forEach(a::add);
        return a;
    }

    List<String[]> hkBrokers() {
        List<String[]> l = new ArrayList<>();
        for (String[] b : market.brokers) {
            if (b[0].matches("\\d+")) l.add(b);
        }
        return l;
    }

    JsonObject api(String p, JsonObject in, StubServer.Account me) {
        int days = num(in, "dayCount", 1);
        Market.Sec sec = market.sec(in, "market", "code");
        String broker = str(in, "brokerId");
        switch (p) {
            case "/broker_calc/get_symbol_count":
            case "/broker_calc/get_symbol_rank": {
                List<JsonObject> l = new ArrayList<>();
                for (Market.Sec s : stocks(2)) {
                    double[] t = trades(s, broker, days, null);
                    if (t[0] + t[1] > 0) l.add(rank(t, "market", s.market, "code", s.code));
                }
                return p.endsWith("count") ? result(obj("count", l.size())) : result(sortPage(l, in));
            }
            case "/broker_calc/get_broker_count":
            case "/broker_calc/get_broker_rank": {
                List<JsonObject> l = new ArrayList<>();
                for (String[] b : hkBrokers()) {
                    double[] t = sec == null ? new double[8] : trades(sec, b[0], days, null);
                    if (t[0] + t[1] > 0) l.add(rank(t, "brokerid", Integer.parseInt(b[0]), "brokername", b[1]));
                }
                return p.endsWith("count") ? result(obj("count", l.size())) : result(sortPage(l, in));
            }
            case "/broker_calc/get_seat_rank": {
                List<JsonObject> l = new ArrayList<>();
                for (String[] b : hkBrokers()) {
                    if (!broker.isEmpty() && !broker.equals(b[0]) || sec == null) continue;
                    for (int k = 1; k <= 2; k++) {
                        double[] t = trades(sec, b[0] + "-" + k, days, null);
                        if (t[0] + t[1] > 0) l.add(rank(t, "seatid", Integer.parseInt(b[0]) * 10 + k, "brokerName", b[1]));
                    }
                }
                return result(sortPage(l, in));
            }
            case "/broker_calc/get_symbol_broker_calc": {
                if (sec == null) return StubServer.err(1, "无此证券");
                double[] t = trades(sec, broker, days, null), all = new double[2];
                for (String[] b : hkBrokers()) {
                    double[] x = trades(sec, b[0], days, null);
                    all[0] += x[0];
                    all[1] += x[1];
                }
                return result(obj("all_buy_count", (long) all[0], "all_sell_count", (long) all[1], "buy_count", (long) t[0],
                        "sell_count", (long) t[1], "buy_high", (float) t[4], "sell_high", (float) t[5], "buy_sell_mean", (float) (t[7] - t[6]),
                        "changePct", (float) market.pct(sec)));
            }
            case "/broker_calc/get_symbol_broker_buy_sell_count": {
                JsonArray a = new JsonArray();
                List<double[]> perDay = new ArrayList<>();
                if (sec != null) trades(sec, broker, days, perDay);
                for (double[] d : perDay) {
                    a.add(obj("buy_count", (long) d[1], "sell_count", (long) d[2], "trade_day", LocalDate.ofEpochDay((long) d[0]).toString()));
                }
                return result(a);
            }
            case "/message/query_msgInfo":
            case "/message/frontChangeStock":
                return num(in, "type", 1300) == 1100 ? result(reports(in)) : moves(in, p.endsWith("frontChangeStock"));
            case "/choose_stock/intelligence/get_index_type": {
                JsonArray children = new JsonArray();
                String[][] types = {{"0", "强势龙头"}, {"4", "底部启动"}, {"2", "低吸买点"}, {"3", "量价齐升"}};
                for (String[] t : types) children.add(obj("type", t[0], "name", t[1]));
                JsonArray a = new JsonArray();
                a.add(obj("name", "智能选股", "index", children));
                return result(a);
            }
            case "/choose_stock/intelligence/get_invest_chance":
            case "/choose_stock/intelligence/get_recently_stock":
            case "/choose_stock/intelligence/get_stock":
            case "/choose_stock/intelligence/get_sign": {
                List<JsonObject> l = picks(str(in, "indexType"));
                if (p.endsWith("get_sign")) l.removeIf(o -> !(str(o, "marketId") + "|" + str(o, "stockCode")).equals(str(in, "marketId") + "|" + str(in, "stockCode")));
                if (p.endsWith("get_stock") && !str(in, "day").isEmpty()) l.removeIf(o -> !str(o, "chooseTime").startsWith(str(in, "day")));
                return result(Content.array(p.endsWith("get_recently_stock") || p.endsWith("get_invest_chance") ? Market.page(l, 0, 10) : l));
            }
            case "/stockData/data/queryResult":
                return picking(conditions(str(in, "rid")), in);
            case "/shijiservice/file/upload":
            case "/investment-adviser/file/upload": {
                String name = str(in, "_filename").isEmpty() ? "upload.jpg" : str(in, "_filename");
                String saved = server.ids.incrementAndGet() + "-" + name;
                JsonObject o = obj("id", String.valueOf(server.ids.get()), "type", "1", "originalName", name, "saveName", saved,
                        "fileType", name.endsWith(".png") ? "image/png" : "image/jpeg", "fileSize", num(in, "_length", 0),
                        "relativePath", "/files/" + saved, "path", "http://" + server.host + ":" + server.port
                                + server.path("path.h5", "/h5") + "/files/" + saved, "createTime", StubServer.now());
                JsonObject r = result(o);
                r.add("data", o);
                return r;
            }
            default:
                break;
        }
        if (me == null) return null;
        List<JsonObject> mine = strategies.computeIfAbsent(me.id, k -> new ArrayList<>());
        switch (p) {
            case "/finance/strategy/saveStrategy": {
                JsonObject s = obj("id", server.ids.incrementAndGet(), "name", str(in, "name"), "indexCondition", str(in, "indexCondition"),
                        "createTime", StubServer.now());
                mine.add(s);
                return result(s);
            }
            case "/cus/update_choose_stock":
                for (JsonObject s : mine) {
                    if (num(s, "id", 0) == num(in, "id", -1)) {
                        s.addProperty("name", str(in, "name"));
                        if (!str(in, "data").isEmpty()) s.addProperty("indexCondition", str(in, "data"));
                        return result(s);
                    }
                }
                return StubServer.err(1, "策略不存在");
            case "/finance/strategy/getRemoveHistory":
                return result(new JsonArray()); // saved strategies are not re-run here, so no stock has left one yet
            default:
                return null;
        }
    }

    /** Alerts of big moves: per day of the last 30, the A share with the biggest move. */
    JsonObject moves(JsonObject in, boolean home) {
        List<Market.Sec> l = stocks(1);
        List<double[]> ds = market.days(l.get(0));
        List<JsonObject> out = new ArrayList<>();
        double sum = 0;
        for (int i = ds.size() - 1; i >= Math.max(0, ds.size() - 30); i--) {
            LocalDate d = LocalDate.ofEpochDay((long) ds.get(i)[0]);
            Market.Sec best = null;
            double bestPct = 0;
            for (Market.Sec s : l) {
                double[] row = market.days(s).get(i);
                double pct = (row[4] - row[7]) / row[7] * 100;
                if (best == null || Math.abs(pct) > Math.abs(bestPct)) {
                    best = s;
                    bestPct = pct;
                }
            }
            double[] row = market.days(best).get(i), now = market.days(best).get(ds.size() - 1);
            double since = (now[4] - row[4]) / row[4] * 100;
            sum += since;
            String t = Market.closeTime(d), desc = best.name + (bestPct >= 0 ? "大涨" : "大跌") + String.format("%.2f%%", Math.abs(bestPct));
            out.add(obj("id", (int) ds.get(i)[0], "type", 1300, "stockName", best.name, "twName", best.tw, "stockCode", best.code,
                    "stockMarket", best.market, "title", desc, "content", desc, "twDesc", desc, "createDate", t,
                    "issueDate", Math.min(Market.millis(d, 420, 0), System.currentTimeMillis()), "orgCode", "cyvivio", "agentId", 0,
                    "pdfUrl", "", "stockIncrease", since));
        }
        return result(obj("data", Content.array(home ? Market.page(out, 0, 3) : Content.page(out, in)),
                "averageIncrease", out.isEmpty() ? 0 : sum / out.size()));
    }

    JsonArray reports(JsonObject in) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject o : server.content.articles("report", in)) {
            l.add(obj("id", num(o, "id", 0), "title", str(o, "title"), "pic", str(o, "img"), "pdfUrl", str(o, "url"),
                    "createTime", Market.now().toLocalDate().atStartOfDay().toInstant(java.time.ZoneOffset.UTC).toEpochMilli()));
        }
        return Content.array(Content.page(l, in));
    }

    /** AI strategy picks: 0 strong leader (5-day high), 2 dip buy (close above MA5 after 3 falls), 3 volume and price up, 4 bottom start (20-day low rebound). */
    List<JsonObject> picks(String types) {
        List<JsonObject> out = new ArrayList<>();
        String[] names = {"强势龙头", "", "低吸买点", "量价齐升", "底部启动"};
        for (Market.Sec s : stocks(1)) {
            List<double[]> ds = market.days(s);
            double[] now = ds.get(ds.size() - 1);
            for (int i = ds.size() - 1; i >= ds.size() - 10; i--) {
                double[] d = ds.get(i), p = ds.get(i - 1);
                double hi5 = 0, lo20 = Double.MAX_VALUE, ma5 = 0;
                for (int k = 1; k <= 20; k++) {
                    if (k <= 5) {
                        hi5 = Math.max(hi5, ds.get(i - k)[2]);
                        ma5 += ds.get(i - k)[4] / 5;
                    }
                    lo20 = Math.min(lo20, ds.get(i - k)[3]);
                }
                int type = d[4] > hi5 ? 0 : d[4] > p[4] && d[5] > p[5] * 1.3 ? 3 : p[4] <= lo20 * 1.01 && d[4] > p[4] ? 4
                        : d[4] > ma5 && p[4] < ds.get(i - 2)[4] && ds.get(i - 2)[4] < ds.get(i - 3)[4] ? 2 : -1;
                if (type < 0 || !types.isEmpty() && !types.replaceAll("[\\[\\] ]", "").matches("(.*,)?" + type + "(,.*)?")) continue;
                out.add(obj("indexType", type, "indexName", names[type], "name", names[type], "stockName", s.name, "stockCode", s.code,
                        "marketId", s.market, "chooseTime", Market.closeTime(LocalDate.ofEpochDay((long) d[0])), "choosePrice", d[4],
                        "newPrice", now[4], "changePct", (now[4] - now[7]) / now[7] * 100, "chooseIncreaseRatio", (now[4] - d[4]) / d[4] * 100,
                        "isNew", i == ds.size() - 1));
            }
        }
        out.sort(Comparator.comparing((JsonObject o) -> str(o, "chooseTime")).reversed());
        return out;
    }

    /** The conditions of a picking strategy (rid): one of the data file's (fpsStrategies), or one that a user saved; null if none. */
    JsonArray conditions(String rid) {
        for (JsonObject o : Content.objects(server.content.list("fpsStrategies"))) {
            if (str(o, "rid").equals(rid)) return arr(o, "conditions");
        }
        for (List<JsonObject> l : strategies.values()) {
            for (JsonObject o : l) {
                if (str(o, "id").equals(rid)) return arr(o, "indexCondition");
            }
        }
        return null;
    }

    /** Financial stock picking: conditions [{key, min, max}] over pe, pb, price, marketValue, turnover, pct; sorted by sortName. */
    JsonObject picking(JsonArray conditions, JsonObject in) {
        List<JsonObject> rows = new ArrayList<>();
        for (Market.Sec s : conditions == null ? new ArrayList<Market.Sec>() : stocks(1)) {
            double[] t = market.days(s).get(market.days(s).size() - 1);
            JsonObject r = obj("market", String.valueOf(s.market), "code", s.code, "name", s.name, "price", String.valueOf(t[4]),
                    "pe", String.valueOf(s.pe), "pb", String.format("%.2f", s.pe / 6), "marketValue", String.valueOf(s.shares * t[4]),
                    "turnover", String.format("%.2f", t[5] / s.shares * 100), "pct", String.format("%.2f", (t[4] - t[7]) / t[7] * 100));
            boolean ok = true;
            for (JsonElement e : conditions) {
                JsonObject c = e.getAsJsonObject().has("requestItem") ? e.getAsJsonObject().getAsJsonObject("requestItem") : e.getAsJsonObject();
                double v = Double.parseDouble(r.has(str(c, "key")) ? str(r, str(c, "key")) : "0");
                if (c.has("min") && v < c.get("min").getAsDouble() || c.has("max") && v > c.get("max").getAsDouble()) ok = false;
            }
            if (ok) rows.add(r);
        }
        String key = str(in, "sortName");
        if (rows.size() > 0 && rows.get(0).has(key)) {
            Comparator<JsonObject> c = Comparator.comparingDouble(o -> Double.parseDouble(str(o, key)));
            rows.sort("asc".equals(str(in, "sortType")) ? c : c.reversed());
        }
        int size = num(in, "size", 20), page = Math.max(num(in, "page", 1), 1); // pages count from 1, as the app asks
        return result(obj("count", rows.size(), "page", page, "num", size, "position", (page - 1) * size,
                "data", Content.array(Market.page(rows, (page - 1) * size, size))));
    }
}
