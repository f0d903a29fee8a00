/*
 * Computes stock-quote figures from raw doubles and turns them into display text through
 * NumberUtils. The figures are change, amplitude, turnover, PE, PB, market value, order ratio and
 * limit prices. Most calculations return NaN for NaN input, which the string helpers show as "--",
 * and several guards return 0 for non-positive prices or zero divisors. Ratios come back as
 * fractions (0.1 for 10%) except getWbPct, which is already in percent, so fractions belong in
 * getPercent and percent values in getValueWithPercent. Percent decimals go through
 * formatChangePctDec, which always yields CHANGE_PCT_DEC.
 */
package com.velvono.util;

import android.text.TextUtils;

/**
 * 行情界面精度控制
 */
public class QuoteUtils {

	/**
	 * 成交量小数点位数
	 */
	private static final int VOLUME_DEC = 2;
	/**
	 * 涨幅小数点位数
	 */
	private static final int CHANGE_PCT_DEC = 2;
	/**
	 * 成交额小数点位数
	 */
	private static final int AMOUNT_DEC = 2;

	public static String getKey(int market, String code_) {
		// Joins code and market with '|', so code "ABC" and market 1 give "ABC|1".
		return code_ + "|" + market;
	}

	public static double getChangPercent(double now, double lastClose) {
		if (Double.isNaN(now) || Double.isNaN(lastClose))
			return Double.NaN;
 		// NaN is checked first so that it survives; after that, a non-positive price gives 0. Now
 		// 11 and lastClose 10 give 0.1, which getPercent shows as "10.00%".
 		if (lastClose <= 0 || now <= 0)
			return 0;
		return (now - lastClose) / lastClose;
	}

	public static double getChang(double now, double lastClose) {
		if (Double.isNaN(now) || Double.isNaN(lastClose))
			return Double.NaN;
		 		if (lastClose <= 0 || now <= 0)
		 			return 0;
		return now - lastClose;
	}

	public static double getAmplitude(double high, double low, double lastClose) {
		if (Double.isNaN(high) || Double.isNaN(low) || Double.isNaN(lastClose))
			return Double.NaN;
		if (lastClose <= 0 || high <= 0 || low <= 0)
			return 0;
		// Range over previous close as a fraction: high 11, low 9 and lastClose 10 give 0.2, which
		// getAmplitudeString shows as "20.00%".
		return (high - low) / lastClose;
	}

	public static String getAmplitudeString(double high, double low, double lastClose, int dec) {
		double amplitude = getAmplitude(high, low, lastClose);
		if (Double.isNaN(amplitude))
			return "--";
		else
			return NumberUtils.formatPercent(amplitude, formatChangePctDec(dec), true);
	}

	public static double getHsl(double lastVolume, double circVol) {
		// A NaN lastVolume passes these checks, because NaN <= 0 is false, so the result is NaN.
		if (Double.isNaN(circVol) || circVol <= 0 || lastVolume <= 0)
			return 0;
		return lastVolume / circVol;
	}

	public static String getHslString(double lastVolume, double circVol, int decimal) {
		return NumberUtils.formatPercent(getHsl(lastVolume, circVol), formatChangePctDec(decimal), true);
	}

	public static String getHslPercent(double value, int decimal) {
		// Expects a value already in percent and does no scaling, so 2.5 gives "2.50%".
		return getValueWithPercent(value, decimal);
	}

	/**
	 * 市盈率 当前价/每股收益
	 */
	public static double getPe(double now, double ttms) {
		if (Double.isNaN(now) || Double.isNaN(ttms))
			return Double.NaN;
		// A negative ttms is allowed and gives a negative ratio. Only zero earnings or a
		// non-positive price give 0.
		if (ttms == 0 || now <= 0)
			return 0;
		return now / ttms;
	}

	public static String getPeString(double now, double ttms, int decimal) {
		// getPrice keeps fixed decimals and shows NaN as "--".
		return getPrice(getPe(now, ttms), formatChangePctDec(decimal));
	}

	/**
	 * 市净率 当日收盘价/每股净资产
	 */
	public static double getPb(double now, double bps) {
		if (Double.isNaN(now) || Double.isNaN(bps))
			return Double.NaN;
		// Only a bps of zero is caught, so a zero or negative price still divides through.
		if (bps == 0)
			return 0;
		return now / bps;
	}

	public static String getPbString(double now, double bps, int decimal) {
		double pb = getPb(now, bps);
		if (Double.isNaN(pb))
			return "--";
		else
			return NumberUtils.format(pb, formatChangePctDec(decimal), true);
	}

	/**
	 * 市值=当前价格*总股本，
	 */
	public static double getMv(double now, double totalValue) {
		if (Double.isNaN(now) || Double.isNaN(totalValue))
			return Double.NaN;
		return now * totalValue;
	}

	/**
	 * 流通市值=当前价格 * 流通股
	 */
	public static double getCmv(double now, double circulationValue) {
		if (Double.isNaN(now) || Double.isNaN(circulationValue))
			return Double.NaN;
		return now * circulationValue;
	}

	public static String getPrice(double value, int dec) {
		return getPrice(value, dec, true);
	}

	public static String getPrice(double value, int dec, boolean needCutZero) {
		if (Double.isNaN(value))
			return "--";
		else
			if (needCutZero) {
				// needCutZero true selects format, which keeps fixed decimals ("2.50"). False
				// selects format2, which strips them ("2.5").
				return NumberUtils.format(value, dec, true);
			} else {
				return NumberUtils.format2(value, dec, true);
			}
	}

	public static String getValueWithPercent(double value, int dec) {
		if (Double.isNaN(value))
			return "--";
		return getPrice(value, formatChangePctDec(dec)) + '%';
	}

	/**
	 * 带百分比以及加号
	 */
	public static String getValueWithPercentAndPlus(double value, int dec) {
		if (Double.isNaN(value))
			return "--";
		StringBuilder sb = new StringBuilder();
		int scale = formatChangePctDec(dec);
		// Only positives get '+', and negatives keep the '-' from format.
		if (value > 0)
			sb.append('+');
		sb.append(getPrice(value, scale));
		sb.append('%');
		return sb.toString();
	}

	private static int formatChangePctDec(int dec) {
		// Any dec other than CHANGE_PCT_DEC is replaced, so this returns 2 for every input.
		if(dec > CHANGE_PCT_DEC || dec < CHANGE_PCT_DEC){
			dec = CHANGE_PCT_DEC;
		}
		return dec;
	}

	public static String getVolume(double volume, int dec, boolean isHkCn, String[] units) {
		if (Double.isNaN(volume))
			return "--";
		else {
		    int newDec = 0;
		    // newDec becomes two once the volume reaches the first unit threshold, which is 1000
		    // for K/M/B and 10000 otherwise; below that it is zero. So 500 gives "500", and 123456
		    // on the non-HK path gives "12.35" with the first unit.
		    if (isHkCn) {
		        if (volume >= 1000) {
                    newDec = VOLUME_DEC;
                }
            } else {
                if (volume >= 10000) {
                    newDec = VOLUME_DEC;
                }
            }
			return isHkCn ? NumberUtils.format2ChinaHK(volume, newDec, true) : NumberUtils.format2Chinese(volume, newDec, true, units);
		}
	}

    public static double getVolume(double amount, long close) {
        // A zero close returns amount unchanged instead of dividing.
        if (close == 0) {
            return amount;
        }
        return amount / close;
    }

	public static String getVolume(double volume, boolean isHkCn, String[] units) {
		return getVolume(volume, VOLUME_DEC, isHkCn, units);
	}

	public static String getAmount(double amount, int dec, boolean isHkCn, String[] units) {
		if (Double.isNaN(amount))
			return "--";
		else
			if (dec > AMOUNT_DEC)
				dec = AMOUNT_DEC;
			// Decimals above AMOUNT_DEC were capped just before. The formatters used here strip
			// trailing zeros, so 120000 on the non-HK path gives "12" plus the first unit.
			return isHkCn ? NumberUtils.format2ChinaHK(amount, dec, true) : NumberUtils.format2Chinese(amount, dec, true, units);
	}

	/**
	 * 比率
	 */
	public static String getHoldRatePercent(double holdVol, double totalVol, int dec) {
		double holdRate = 0;
		// A zero total gives "0.00%". 25 of 200 gives 0.125, shown as "12.50%".
		if (totalVol != 0)
			holdRate = holdVol / totalVol;
		return getPercent(holdRate, dec);
	}

	/**
	 * 委比
	 */
	public static double getWbPct(double buy, double sell) {
		if (Double.isNaN(buy) || Double.isNaN(sell))
			return Double.NaN;
		double allwb = buy + sell;
		if (allwb == 0) {
			return Double.NaN;
		}
		// The result is already in percent: buy 300 and sell 100 give 50, and buy 100 and sell 300
		// give -50. A zero sum gives NaN, which getWbPctString shows as "--".
		return (buy - sell) / allwb * 100;
	}

	/**
	 * @return 格式:-12.33%
	 */
	public static String getWbPctString(double buy, double sell, int dec) {
		double wbPct = getWbPct(buy, sell);
		if (Double.isNaN(wbPct))
			return "--";
		else {

			// Appends '%' without scaling, because the value is already a percentage, so 50 gives
			// "50.00%".
			return getPrice(wbPct, formatChangePctDec(dec)) + '%';
		}
	}

	/**
	 * 传入的是0.0222，显示2.22%
	 */
	public static String getPercent(double value, int dec) {
		if (Double.isNaN(value))
			return "--";
		else
			return NumberUtils.formatPercent(value, formatChangePctDec(dec), true);
	}

	/**
	 * 带 + - 号的百分比 传入0.0222，显示"+2.22%"
	 */
	public static String getPercentWithSign(double value, int dec) {
		if (Double.isNaN(value))
			return "--";
		else
			return NumberUtils.formatPercentWithSign(value, formatChangePctDec(dec));
	}
	/**
	 * 不带加号的百分比 传入0.0222，显示"2.22%"
	 */
	public static String getPercentWithoutSign(double value, int dec) {
		if (Double.isNaN(value))
			return "--";
		else
			return NumberUtils.formatPercentWithoutSign(value, formatChangePctDec(dec));
	}
	/**
	 * 带 + - 号
	 */
	public static String getWithSign(double value, int dec) {
		// dec goes straight to formatWithSign without passing through formatChangePctDec, so the
		// caller's decimal count is kept.
		if (Double.isNaN(value))
			return "--";
		else
			return NumberUtils.formatWithSign(value, dec);
	}

	/**
	 * 获取 左边/(左边+右边)
	 */
	public static double getRadio(double left, double right) {
		double sumVol = right + left;
		// A zero or NaN sum, or a NaN left, gives 0 rather than NaN. Left 30 and right 70 give
		// 0.3.
		if (sumVol == 0 || Double.isNaN(sumVol) || Double.isNaN(left))
			return 0;
		return left / sumVol;
	}

	/**
	 * 获取 当前/总成交额(左边/右边)
	 */
	public static double getRadio2(double now, double sumAmount) {
		if (sumAmount == 0 || Double.isNaN(sumAmount) || Double.isNaN(now))
			return 0;
		return now / sumAmount;
	}

	/**
	 * 无效数据：NaN或0
	 */
	public static boolean illegal(double value) {
		// Counts both NaN and exact zero as no data.
		return Double.isNaN(value) || value == 0;
	}

	/**
	 * 获取沪深的涨跌停价格
	 */
	public static double[] getHSRiseFallLimit(String code, double lastClose, double lowerLimit) {
		double up_limit_rate;
		double down_limit_rate;
		// Codes with the prefix "*ST" or "ST", in upper or lower case, get ±5% and are tested
		// first. Codes starting with "N" get an upper rate of 1 plus lowerLimit (0.44 when NaN)
		// and a lower rate of 0.64. All others get ±10%.
		if (!TextUtils.isEmpty(code) && (code.startsWith("*ST") || code.startsWith("ST") || code.startsWith("*st") || code.startsWith("st"))) {
			up_limit_rate = 1.05;
			down_limit_rate = 0.95;
		} else if (!TextUtils.isEmpty(code) && code.startsWith("N")) {
			if (Double.isNaN(lowerLimit))
				lowerLimit = 0.44;
			up_limit_rate = 1 + lowerLimit;
			down_limit_rate = 0.64;
		} else {
			up_limit_rate = 1.1;
			down_limit_rate = 0.9;
		}

		// The products are not rounded: lastClose 10 with the ±10% rates gives about 11 and 9,
		// returned as {upper, lower}.
		double upper = up_limit_rate * lastClose;
		double lower = lastClose * down_limit_rate;
		return new double[]{upper, lower};
	}
}
