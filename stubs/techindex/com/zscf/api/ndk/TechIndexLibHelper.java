/*
 * Turns a JSON K-line request into indicator series: computeTechIndex parses the bars into
 * parallel price arrays, then compute picks the formula by IndexName. Names compute does not
 * handle fall through to signalIndex, and its false return for an unknown name makes the answer an
 * empty string; Result appends each computed series as one entry of Lines. Parameters come from
 * the static PARAMS map, which load fills under the class lock and destroyTechIndexLib empties.
 * p() reads that map by indicator id and position, and uses the built-in default when no load has
 * run or the entry is missing, NaN or not positive. Inside the series helpers NaN marks an
 * undefined value, and str() turns NaN and infinities into the INVALID text only when the output
 * is written.
 */
package com.zscf.api.ndk;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

/**
 * STAND-IN for the native technical-indicator library (libtechindex, reached through JNI in the
 * real app). It is plain Java: load() reads the indicator parameters from the newest
 * files/sys_index_*.xml that the app wrote, or from assets/sys_index.xml, and computeTechIndex()
 * computes each indicator that sys_index.xml defines from the K-lines in the request, answering in
 * the JSON form that ComputeIndexRequestWrapper and KlineIndexBean read:
 * {"IndexName":..,"Lines":[{"LName","LType","LTypeEx","DStyle","LColor","LThick","EData","ValueNum",
 * "Data":[{"Value1",..}]}]}. Values that are not defined yet are sent as 0x7fffffffffff.
 */
public final class TechIndexLibHelper {
    private static final String INVALID = String.valueOf(0x7fffffffffffL);
    private static final Map<String, double[]> PARAMS = new HashMap<>();
    private static volatile boolean loadOk = false;

    private TechIndexLibHelper() {
    }

    public static synchronized void load(Context context) {
        PARAMS.clear();
        InputStream in = null;
        try {
            File newest = null;
            File[] files = context.getFilesDir().listFiles();
            if (files != null) {
                for (File f : files) {
                    if (f.getName().startsWith("sys_index_") && f.getName().endsWith(".xml")
                            && (newest == null || f.lastModified() > newest.lastModified())) {
                        newest = f;
                    }
                }
            }
            in = newest != null ? new FileInputStream(newest) : context.getAssets().open("sys_index.xml");
            SAXParserFactory.newInstance().newSAXParser().parse(in, new DefaultHandler() {
                private String id;
                private final List<Double> values = new ArrayList<>();

                @Override
                public void startElement(String uri, String localName, String qName, Attributes a) {
                    String name = (localName == null || localName.isEmpty() ? qName : localName).toLowerCase();
                    if ("index".equals(name)) {
                        id = a.getValue("id");
                        values.clear();
                    } else if ("param".equals(name) && id != null) {
                        values.add(parse(a.getValue("default")));
                    }
                }

                @Override
                public void endElement(String uri, String localName, String qName) {
                    String name = (localName == null || localName.isEmpty() ? qName : localName).toLowerCase();
                    if ("index".equals(name) && id != null) {
                        double[] p = new double[values.size()];
                        for (int i = 0; i < p.length; i++) {
                            p[i] = values.get(i);
                        }
                        PARAMS.put(id, p);
                        id = null;
                    }
                }
            });
            loadOk = true;
        } catch (Exception e) {
            loadOk = false;
        } finally {
            try {
                if (in != null) in.close();
            } catch (Exception ignored) {
            }
        }
    }

    public static boolean isLoadOk() {
        return loadOk;
    }

    public static void reload(Context context) {
        destroyTechIndexLib();
        load(context);
    }

    public static synchronized void destroyTechIndexLib() {
        PARAMS.clear();
        loadOk = false;
    }

    /**
     * @return the result JSON, or "" for an unknown indicator or an unreadable request
     */
    public static String computeTechIndex(String request) {
        try {
            JSONObject req = new JSONObject(request);
            String name = req.optString("IndexName");
            JSONArray k = req.optJSONArray("KLine");
            int n = k == null ? 0 : k.length();
            double[] o = new double[n], h = new double[n], l = new double[n], c = new double[n],
                    v = new double[n], a = new double[n];
            for (int i = 0; i < n; i++) {
                JSONObject bar = k.getJSONObject(i);
                o[i] = parse(bar.optString("Open"));
                h[i] = parse(bar.optString("High"));
                l[i] = parse(bar.optString("Low"));
                c[i] = parse(bar.optString("Close"));
                v[i] = parse(bar.optString("Vol"));
                a[i] = parse(bar.optString("Amo"));
            }
            Result r = new Result(name);
            if (!compute(r, name, o, h, l, c, v, a)) {
                return "";
            }
            return r.json.toString();
        } catch (Exception e) {
            return "";
        }
    }

    private static double p(String id, int i, double def) {
        double[] values;
        synchronized (TechIndexLibHelper.class) {
            values = PARAMS.get(id);
        }
        return values != null && i < values.length && !Double.isNaN(values[i]) && values[i] > 0 ? values[i] : def;
    }

    private static boolean compute(Result r, String id, double[] o, double[] h, double[] l, double[] c, double[] v, double[] a) throws Exception {
        int n = c.length;
        double[] lc = ref(c, 1);
        switch (id) {
            case "MA": {
                String[] names = {"MA5", "MA10", "MA20", "MA60", "MA120"};
                double[] def = {5, 10, 20, 60, 120};
                for (int i = 0; i < 5; i++) r.line(names[i], ma(c, (int) p(id, i, def[i])));
                return true;
            }
            case "EMA": {
                double[] def = {5, 10, 20, 60};
                for (int i = 0; i < 4; i++) r.line("EMA" + (i + 1), ema(c, (int) p(id, i, def[i])));
                return true;
            }
            case "SMA": {
                double[] def = {5, 10, 20};
                int m = (int) p(id, 3, 1);
                for (int i = 0; i < 3; i++) r.line("SMA" + (i + 1), sma(c, (int) p(id, i, def[i]), m));
                return true;
            }
            case "BOLL": {
                int nn = (int) p(id, 0, 20);
                double k = p(id, 1, 2);
                double[] mid = ma(c, nn), sd = std(c, nn);
                r.line("MID", mid);
                r.line("UPPER", op(mid, sd, (x, y) -> x + k * y));
                r.line("LOWER", op(mid, sd, (x, y) -> x - k * y));
                return true;
            }
            case "SAR":
                r.line("SAR", sar(h, l, (int) p(id, 0, 10), p(id, 1, 2) / 100, p(id, 2, 20) / 100));
                return true;
            case "PBX": {
                double[] def = {4, 6, 9, 13};
                for (int i = 0; i < 4; i++) {
                    int m = (int) p(id, i, def[i]);
                    double[] e = ema(c, m), m2 = ma(c, m * 2), m4 = ma(c, m * 4);
                    double[] s = new double[n];
                    for (int j = 0; j < n; j++) s[j] = (e[j] + m2[j] + m4[j]) / 3;
                    r.line("PBX" + (i + 1), s);
                }
                return true;
            }
            case "MIKE": {
                int nn = (int) p(id, 0, 10);
                double[] hh = hhv(h, nn), ll = llv(l, nn);
                double[] wr = new double[n], mr = new double[n], sr = new double[n], ws = new double[n], ms = new double[n], ss = new double[n];
                for (int j = 0; j < n; j++) {
                    double typ = (h[j] + l[j] + c[j]) / 3;
                    wr[j] = typ + (typ - ll[j]);
                    mr[j] = typ + (hh[j] - ll[j]);
                    sr[j] = 2 * hh[j] - ll[j];
                    ws[j] = typ - (hh[j] - typ);
                    ms[j] = typ - (hh[j] - ll[j]);
                    ss[j] = 2 * ll[j] - hh[j];
                }
                r.line("WR", wr).line("MR", mr).line("SR", sr).line("WS", ws).line("MS", ms).line("SS", ss);
                return true;
            }
            case "ICHI": {
                double[] tenkan = mid(h, l, (int) p(id, 0, 9)), kijun = mid(h, l, (int) p(id, 1, 26));
                r.line("TENKAN", tenkan, "").line("KIJUN", kijun, "");
                r.line("SPANA", op(tenkan, kijun, (x, y) -> (x + y) / 2), "").line("SPANB", mid(h, l, (int) p(id, 2, 52)), "");
                return true;
            }
            case "TREND": {
                double[] fast = ma(c, (int) p(id, 0, 5)), slow = ma(c, (int) p(id, 1, 10));
                r.cell("BUY", "12", "0", signal(cross(fast, slow), l), "#FF0000");
                r.cell("SELL", "12", "1", signal(cross(slow, fast), h), "#00AA00");
                return true;
            }
            case "济安线":
                r.line("济安线", ema(op(op(h, l, (x, y) -> x + y), c, (x, y) -> (x + 2 * y) / 4), (int) p(id, 0, 13)));
                return true;
            case "金盾指标":
                r.line("金盾线", ema(c, (int) p(id, 0, 20)), "#FF9900");
                return true;
            case "狙击手": {
                double[] e = ema(c, (int) p(id, 0, 10)), mv = ma(v, 5);
                double[] buy = cross(c, e), sell = cross(e, c);
                for (int j = 0; j < n; j++) if (!(v[j] > mv[j])) buy[j] = 0;
                r.cell("买入", "3", "2", signal(buy, l), "#FF0000");
                r.cell("卖出", "3", "0", signal(sell, h), "#00AA00");
                return true;
            }
            case "主战系统": {
                double[] fast = ema(c, (int) p(id, 0, 5)), slow = ema(c, (int) p(id, 1, 20));
                r.cell("多", "12", "101", signal(cross(fast, slow), l), "#FF0000");
                r.cell("空", "12", "102", signal(cross(slow, fast), h), "#00AA00");
                return true;
            }
            case "箱体": {
                int nn = (int) p(id, 0, 20);
                r.line("箱顶", hhv(h, nn), "#FF0000").line("箱底", llv(l, nn), "#00AA00");
                return true;
            }
            case "成交量":
            case "AMO": {
                double[] x = "AMO".equals(id) ? a : v;
                double[] dir = new double[n];
                for (int j = 0; j < n; j++) dir[j] = Math.signum(c[j] - o[j]);
                r.cell("AMO".equals(id) ? "AMO" : "VOL", "1", "", x, dir, "#888888");
                r.line("MA1", ma(x, (int) p(id, 0, 5))).line("MA2", ma(x, (int) p(id, 1, 10)));
                return true;
            }
            case "MACD": {
                double[] dif = op(ema(c, (int) p(id, 0, 12)), ema(c, (int) p(id, 1, 26)), (x, y) -> x - y);
                double[] dea = ema(dif, (int) p(id, 2, 9));
                r.line("DIF", dif).line("DEA", dea);
                r.stick("MACD", op(dif, dea, (x, y) -> 2 * (x - y)));
                return true;
            }
            case "KDJ":
            case "KD": {
                double[][] kd = kdj(h, l, c, (int) p(id, 0, 9), (int) p(id, 1, 3), (int) p(id, 2, 3));
                r.line("K", kd[0]).line("D", kd[1]);
                if ("KDJ".equals(id)) r.line("J", kd[2]);
                return true;
            }
            case "RSI": {
                double[] def = {6, 12, 24};
                for (int i = 0; i < 3; i++) r.line("RSI" + (i + 1), rsi(c, (int) p(id, i, def[i])));
                return true;
            }
            case "WR": {
                double[] def = {10, 6};
                for (int i = 0; i < 2; i++) {
                    int nn = (int) p(id, i, def[i]);
                    double[] hh = hhv(h, nn), ll = llv(l, nn), w = new double[n];
                    for (int j = 0; j < n; j++) w[j] = hh[j] == ll[j] ? 0 : 100 * (hh[j] - c[j]) / (hh[j] - ll[j]);
                    r.line("WR" + (i + 1), w);
                }
                return true;
            }
            case "BIAS": {
                double[] def = {6, 12, 24};
                for (int i = 0; i < 3; i++) r.line("BIAS" + (i + 1), bias(c, (int) p(id, i, def[i])));
                return true;
            }
            case "ASI": {
                double[] si = new double[n];
                for (int j = 1; j < n; j++) {
                    double aa = Math.abs(h[j] - c[j - 1]), bb = Math.abs(l[j] - c[j - 1]);
                    double cc = Math.abs(h[j] - l[j - 1]), dd = Math.abs(c[j - 1] - o[j - 1]);
                    double rr = aa > bb && aa > cc ? aa + bb / 2 + dd / 4 : (bb > cc && bb > aa ? bb + aa / 2 + dd / 4 : cc + dd / 4);
                    double x = c[j] - c[j - 1] + (c[j] - o[j]) / 2 + c[j - 1] - o[j - 1];
                    si[j] = rr == 0 ? 0 : 16 * x / rr * Math.max(aa, bb);
                }
                double[] asi = sum(si, (int) p(id, 0, 26));
                r.line("ASI", asi).line("ASIT", ma(asi, (int) p(id, 1, 10)));
                return true;
            }
            case "PSY": {
                int nn = (int) p(id, 0, 12);
                double[] up = op(c, lc, (x, y) -> x > y ? 1 : 0), psy = sum(up, nn);
                for (int j = 0; j < n; j++) psy[j] = psy[j] * 100 / nn;
                r.line("PSY", psy).line("PSYMA", ma(psy, (int) p(id, 1, 6)));
                return true;
            }
            case "CR": {
                int nn = (int) p(id, 0, 26);
                double[] mid = ref(op(h, l, (x, y) -> (x + y) / 2), 1);
                double[] cr = ratio(sum(op(h, mid, (x, y) -> Math.max(0, x - y)), nn), sum(op(mid, l, (x, y) -> Math.max(0, x - y)), nn));
                r.line("CR", cr).line("MA1", ma(cr, (int) p(id, 1, 10)));
                return true;
            }
            case "VR": {
                int nn = (int) p(id, 0, 26);
                double[] th = new double[n], tl = new double[n], tq = new double[n];
                for (int j = 0; j < n; j++) {
                    if (c[j] > lc[j]) th[j] = v[j];
                    else if (c[j] < lc[j]) tl[j] = v[j];
                    else tq[j] = v[j];
                }
                double[] sh = sum(th, nn), sl = sum(tl, nn), sq = sum(tq, nn), vr = new double[n];
                for (int j = 0; j < n; j++) vr[j] = sl[j] * 2 + sq[j] == 0 ? Double.NaN : 100 * (sh[j] * 2 + sq[j]) / (sl[j] * 2 + sq[j]);
                r.line("VR", vr).line("MAVR", ma(vr, (int) p(id, 1, 6)));
                return true;
            }
            case "BRAR": {
                int nn = (int) p(id, 0, 26);
                r.line("BR", ratio(sum(op(h, lc, (x, y) -> Math.max(0, x - y)), nn), sum(op(lc, l, (x, y) -> Math.max(0, x - y)), nn)));
                r.line("AR", ratio(sum(op(h, o, (x, y) -> x - y), nn), sum(op(o, l, (x, y) -> x - y), nn)));
                return true;
            }
            case "主力吸筹":
            case "主力吸筹2":
            case "主力出货": {
                double[] fast = ema(c, (int) p(id, 0, "主力吸筹2".equals(id) ? 10 : 5));
                double[] slow = ema(c, (int) p(id, 1, "主力吸筹2".equals(id) ? 30 : 13));
                boolean out = "主力出货".equals(id);
                r.stick(out ? "出货" : "吸筹", op(fast, slow, (x, y) -> Math.max(0, (out ? y - x : x - y) / y * 1000)));
                return true;
            }
            case "三线出击":
                r.line("短线", sma(rsv(h, l, c, (int) p(id, 0, 5)), 3, 1))
                        .line("中线", sma(rsv(h, l, c, (int) p(id, 1, 13)), 3, 1))
                        .line("长线", sma(rsv(h, l, c, (int) p(id, 2, 34)), 3, 1));
                return true;
            case "庄家抬轿": {
                double[] e3 = ema(c, (int) p(id, 0, 3)), e8 = ema(c, (int) p(id, 1, 8));
                double[] lift = op(e3, e8, (x, y) -> Math.max(0, (x - y) / y * 100));
                r.stick("抬轿", lift).line("强度", ma(lift, 5));
                return true;
            }
            case "趋势柱线":
                r.stick("趋势", op(ema(c, (int) p(id, 0, 5)), ema(c, (int) p(id, 1, 20)), (x, y) -> x - y));
                return true;
            case "趋势跟踪": {
                double[] e1 = ema(c, (int) p(id, 0, 10)), e2 = ema(c, (int) p(id, 1, 30));
                double[] t = op(e1, e2, (x, y) -> 100 * (x - y) / y);
                r.stick("趋势", t).line("信号", ema(t, 5));
                return true;
            }
            case "风警线": {
                int nn = (int) p(id, 0, 20);
                double[] hh = hhv(h, nn), ll = llv(l, nn), risk = new double[n];
                for (int j = 0; j < n; j++) risk[j] = hh[j] == ll[j] ? 0 : 100 * (hh[j] - c[j]) / (hh[j] - ll[j]);
                r.line("风险", risk);
                return true;
            }
            case "拐点预测": {
                double[] e = ema(c, (int) p(id, 0, 5)), le = ref(e, 1);
                r.stick("拐点", op(e, le, (x, y) -> (x - y) / y * 1000));
                return true;
            }
            default:
                return signalIndex(r, id, o, h, l, c, v, lc);
        }
    }

    /**
     * The signal indicators: one bar (value 1) on each day that the rule holds, and one strength line.
     */
    private static boolean signalIndex(Result r, String id, double[] o, double[] h, double[] l, double[] c, double[] v, double[] lc) throws Exception {
        int n = c.length;
        double[] sig = new double[n];
        double[] strength;
        double[] mv = ma(v, 5), b = bias(c, (int) p(id, 0, 24));
        double[] e5 = ema(c, 5), e10 = ema(c, 10), e20 = ema(c, 20), e60 = ema(c, 60);
        double[][] kd = kdj(h, l, c, 9, 3, 3);
        switch (id) {
            case "游击涨停":
                strength = ratio(v, mv);
                for (int j = 1; j < n; j++) sig[j] = c[j] >= lc[j] * (1 + p(id, 0, 9.5) / 100) ? 1 : 0;
                break;
            case "洗盘结束":
                strength = kd[0];
                for (int j = 3; j < n; j++) sig[j] = c[j - 3] > c[j - 2] && c[j - 2] > c[j - 1] && c[j] > c[j - 1] && v[j] < mv[j] ? 1 : 0;
                break;
            case "逆势强龙":
                strength = op(c, e20, (x, y) -> 100 * (x - y) / y);
                for (int j = 1; j < n; j++) sig[j] = c[j] > lc[j] && e20[j] < e20[j - 1] && c[j] > e20[j] ? 1 : 0;
                break;
            case "机构拉抬":
                strength = ratio(v, mv);
                for (int j = 1; j < n; j++) sig[j] = c[j] > o[j] && v[j] > 2 * mv[j] && c[j] > e10[j] ? 1 : 0;
                break;
            case "超跌反弹":
                strength = b;
                for (int j = 1; j < n; j++) sig[j] = b[j - 1] < -p(id, 1, 10) && c[j] > lc[j] ? 1 : 0;
                break;
            case "三线狙底":
                strength = kd[2];
                for (int j = 1; j < n; j++) sig[j] = kd[2][j - 1] < 0 && kd[2][j] > kd[2][j - 1] && c[j] < e60[j] ? 1 : 0;
                break;
            case "红黄共振":
                strength = op(e5, e20, (x, y) -> x - y);
                for (int j = 1; j < n; j++) sig[j] = e5[j] > e20[j] && kd[0][j] > kd[1][j] && (e5[j - 1] <= e20[j - 1] || kd[0][j - 1] <= kd[1][j - 1]) ? 1 : 0;
                break;
            case "操盘提醒":
                strength = op(e5, e10, (x, y) -> 100 * (x - y) / y);
                double[] up = cross(e5, e10);
                for (int j = 0; j < n; j++) sig[j] = up[j];
                break;
            default:
                return false;
        }
        // a signal day is marked by a bar as tall as the strength line's highest value
        double top = 1;
        for (double x : strength) if (!Double.isNaN(x) && !Double.isInfinite(x)) top = Math.max(top, x);
        for (int j = 0; j < n; j++) sig[j] *= top;
        r.cell("信号", "2", "", sig, null, "#FF0000");
        r.line("强度", strength);
        return true;
    }

    // ---- result building ----

    private static final String[] COLORS = {"#FF9900", "#3366FF", "#FF00FF", "#10A010", "#0000FF", "#888888"};

    private static final class Result {
        final JSONObject json = new JSONObject();
        final JSONArray lines = new JSONArray();

        Result(String name) throws Exception {
            json.put("IndexName", name);
            json.put("Lines", lines);
        }

        Result line(String name, double[] values) throws Exception {
            return line(name, values, COLORS[lines.length() % COLORS.length]);
        }

        Result line(String name, double[] values, String color) throws Exception {
            return cell(name, "0", "", values, null, color);
        }

        Result stick(String name, double[] values) throws Exception {
            return cell(name, "6", "", values, null, "");
        }

        Result cell(String name, String lType, String eData, double[] values, String color) throws Exception {
            return cell(name, lType, eData, values, null, color);
        }

        Result cell(String name, String lType, String eData, double[] v1, double[] v2, String color) throws Exception {
            JSONObject line = new JSONObject();
            line.put("LName", name);
            line.put("LType", lType);
            line.put("LTypeEx", "");
            line.put("DStyle", "");
            line.put("LColor", color);
            line.put("LThick", "1");
            line.put("EData", eData);
            line.put("ValueNum", "1");
            JSONArray data = new JSONArray();
            for (int i = 0; i < v1.length; i++) {
                JSONObject d = new JSONObject();
                d.put("Value1", str(v1[i]));
                if (v2 != null) d.put("Value2", str(v2[i]));
                data.put(d);
            }
            line.put("Data", data);
            lines.put(line);
            return this;
        }
    }

    private static String str(double value) {
        return Double.isNaN(value) || Double.isInfinite(value) ? INVALID : String.valueOf(value);
    }

    private static double parse(String s) {
        try {
            return Double.parseDouble(s);
        } catch (Exception e) {
            return Double.NaN;
        }
    }

    // ---- series functions; NaN marks a value that is not defined yet ----

    private interface Op {
        double apply(double x, double y);
    }

    private static double[] op(double[] x, double[] y, Op f) {
        double[] r = new double[x.length];
        for (int i = 0; i < x.length; i++) r[i] = Double.isNaN(x[i]) || Double.isNaN(y[i]) ? Double.NaN : f.apply(x[i], y[i]);
        return r;
    }

    static double[] ref(double[] x, int k) {
        double[] r = new double[x.length];
        for (int i = 0; i < x.length; i++) r[i] = i >= k ? x[i - k] : Double.NaN;
        return r;
    }

    /** Simple moving average; undefined for the first n-1 bars. */
    static double[] ma(double[] x, int n) {
        double[] r = new double[x.length];
        double s = 0;
        int count = 0;
        for (int i = 0; i < x.length; i++) {
            if (!Double.isNaN(x[i])) {
                s += x[i];
                count++;
            }
            if (i >= n && !Double.isNaN(x[i - n])) {
                s -= x[i - n];
                count--;
            }
            r[i] = count == n ? s / n : Double.NaN;
        }
        return r;
    }

    /** Exponential average, EMA = (2X + (n-1)EMA') / (n+1), seeded with the first value. */
    static double[] ema(double[] x, int n) {
        return sma(x, n + 1, 2);
    }

    /** SMA(X,N,M) = (M*X + (N-M)*Y') / N, seeded with the first defined value. */
    static double[] sma(double[] x, int n, int m) {
        double[] r = new double[x.length];
        double y = Double.NaN;
        for (int i = 0; i < x.length; i++) {
            if (!Double.isNaN(x[i])) {
                y = Double.isNaN(y) ? x[i] : (m * x[i] + (n - m) * y) / n;
            }
            r[i] = y;
        }
        return r;
    }

    static double[] sum(double[] x, int n) {
        double[] r = new double[x.length];
        for (int i = 0; i < x.length; i++) {
            if (i < n - 1) {
                r[i] = Double.NaN;
                continue;
            }
            double s = 0;
            for (int j = i - n + 1; j <= i; j++) s += Double.isNaN(x[j]) ? 0 : x[j];
            r[i] = s;
        }
        return r;
    }

    static double[] std(double[] x, int n) {
        double[] m = ma(x, n), r = new double[x.length];
        for (int i = 0; i < x.length; i++) {
            if (Double.isNaN(m[i])) {
                r[i] = Double.NaN;
                continue;
            }
            double s = 0;
            for (int j = i - n + 1; j <= i; j++) s += (x[j] - m[i]) * (x[j] - m[i]);
            r[i] = Math.sqrt(s / (n - 1 > 0 ? n - 1 : 1));
        }
        return r;
    }

    static double[] hhv(double[] x, int n) {
        double[] r = new double[x.length];
        for (int i = 0; i < x.length; i++) {
            double m = Double.NEGATIVE_INFINITY;
            for (int j = Math.max(0, i - n + 1); j <= i; j++) m = Math.max(m, x[j]);
            r[i] = m;
        }
        return r;
    }

    static double[] llv(double[] x, int n) {
        double[] r = new double[x.length];
        for (int i = 0; i < x.length; i++) {
            double m = Double.POSITIVE_INFINITY;
            for (int j = Math.max(0, i - n + 1); j <= i; j++) m = Math.min(m, x[j]);
            r[i] = m;
        }
        return r;
    }

    private static double[] mid(double[] h, double[] l, int n) {
        return op(hhv(h, n), llv(l, n), (x, y) -> (x + y) / 2);
    }

    private static double[] ratio(double[] x, double[] y) {
        return op(x, y, (p, q) -> q == 0 ? Double.NaN : 100 * p / q);
    }

    /** 1 on the bar where x crosses above y. */
    private static double[] cross(double[] x, double[] y) {
        double[] r = new double[x.length];
        for (int i = 1; i < x.length; i++) r[i] = x[i - 1] <= y[i - 1] && x[i] > y[i] ? 1 : 0;
        return r;
    }

    private static double[] signal(double[] when, double[] price) {
        double[] r = new double[when.length];
        for (int i = 0; i < when.length; i++) r[i] = when[i] > 0 ? price[i] : 0;
        return r;
    }

    private static double[] bias(double[] c, int n) {
        return op(c, ma(c, n), (x, y) -> (x - y) / y * 100);
    }

    private static double[] rsv(double[] h, double[] l, double[] c, int n) {
        double[] hh = hhv(h, n), ll = llv(l, n), r = new double[c.length];
        for (int i = 0; i < c.length; i++) r[i] = hh[i] == ll[i] ? 50 : 100 * (c[i] - ll[i]) / (hh[i] - ll[i]);
        return r;
    }

    /** K = SMA(RSV,M1,1), D = SMA(K,M2,1), J = 3K - 2D. */
    static double[][] kdj(double[] h, double[] l, double[] c, int n, int m1, int m2) {
        double[] k = sma(rsv(h, l, c, n), m1, 1), d = sma(k, m2, 1);
        return new double[][]{k, d, op(k, d, (x, y) -> 3 * x - 2 * y)};
    }

    /** RSI = SMA(MAX(C-LC,0),N,1) / SMA(ABS(C-LC),N,1) * 100. */
    static double[] rsi(double[] c, int n) {
        double[] lc = ref(c, 1);
        double[] up = sma(op(c, lc, (x, y) -> Math.max(x - y, 0)), n, 1);
        double[] all = sma(op(c, lc, (x, y) -> Math.abs(x - y)), n, 1);
        return op(up, all, (x, y) -> y == 0 ? 50 : x / y * 100);
    }

    /** Parabolic SAR starting from the trend of the first n bars. */
    private static double[] sar(double[] h, double[] l, int n, double step, double max) {
        int len = h.length;
        double[] r = new double[len];
        for (int i = 0; i < len; i++) r[i] = Double.NaN;
        if (len <= n) return r;
        boolean up = h[n] + l[n] >= h[0] + l[0];
        double af = step, ep = up ? hhv(h, n)[n - 1] : llv(l, n)[n - 1];
        double s = up ? llv(l, n)[n - 1] : hhv(h, n)[n - 1];
        for (int i = n; i < len; i++) {
            r[i] = s;
            if (up && l[i] < s || !up && h[i] > s) {
                up = !up;
                s = ep;
                ep = up ? h[i] : l[i];
                af = step;
            } else {
                if (up ? h[i] > ep : l[i] < ep) {
                    ep = up ? h[i] : l[i];
                    af = Math.min(af + step, max);
                }
                s = s + af * (ep - s);
            }
        }
        return r;
    }
}
