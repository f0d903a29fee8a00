package com.cyvivio.app.main.market.warning.presenter;

import com.velvono.util.NumberUtils;

public class Algorithm {
    private final static double MAX_PCT = 100d;
    public static class Result{
        public boolean isErr = false;
        public String message;
        public void setResult(boolean isErr, String message) {
            this.isErr = isErr;
            this.message = message;
        }
    }

    /**
     * Returns true when upPrice is the "--" placeholder or when newPrice >= upPrice. Example: new
     * 10.5 with up 10.0 gives true. The negated comparison also gives false if either parsed value
     * is NaN.
     */
    public boolean checkPriceUp(String newPrice, String upPrice) {
        boolean result = true;
        if (upPrice.equals("--")) {
            return true;
        }
        double p0 = NumberUtils.toDouble(upPrice);
        double p1 = NumberUtils.toDouble(newPrice);
        if (!(p1 >= p0)) {
            result = false;
        }
        return result;
    }

    /**
     * Mirror of checkPriceUp: returns true for "--" or when newPrice <= downPrice. Example: new
     * 9.8 with down 10.0 gives true.
     */
    public boolean checkPriceDown(String newPrice, String downPrice) {
        boolean result = true;
        if (downPrice.equals("--")) {
            return true;
        }
        double p0 = NumberUtils.toDouble(downPrice);
        double p1 = NumberUtils.toDouble(newPrice);
        if (!(p1 <= p0)) {
            result = false;
        }
        return result;
    }

    /**
     * With curPct 3.2: an input of 3 is flagged as below the current rise, 120 is flagged as too
     * high (over MAX_PCT), and 5 passes with isErr false and an empty message.
     */
    public Result checkPctUp(String upPctStr, double curPct) {
        double p = NumberUtils.toDouble(upPctStr);
        Result r = new Algorithm.Result();
        r.setResult(false, "");
        if (p <= curPct) {
            r.setResult(true, "(低于当前涨幅)");
        }else if (p > MAX_PCT){
            r.setResult(true, "(涨幅过高)");
        }
        return r;
    }

    /**
     * downPctStr is read as a magnitude and negated before comparing. With curPct -2: an input of
     * 1 gives -1 >= -2, which is flagged; 150 gives -150 < -100, which is flagged; 5 gives -5 and
     * passes.
     */
    public Result checkPctDown(String downPctStr, double curPct) {
        double p = NumberUtils.toDouble(downPctStr);
        Result r = new Algorithm.Result();
        r.setResult(false, "");
        if (-p >= curPct) {
            r.setResult(true, "(高于当前跌幅)");
        } else if (-p < -MAX_PCT){
            r.setResult(true, "(跌幅过低)");
        }
        return r;
    }
}
