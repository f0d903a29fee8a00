/*
 * Parses numeric strings with fallbacks and formats numbers for display as fixed-decimal text,
 * text with trailing zeros stripped, percentages, signed values, values scaled to 10^4/10^8/10^12
 * or K/M/B units, and comma-grouped amounts. Most rounding runs through two cores: format keeps
 * exactly the requested number of decimals, and format2(double, ...) rounds the same way and then
 * strips trailing zeros. The percent, sign and unit helpers call one or the other, and in the unit
 * formatters a keepZero flag chooses between them. Rounding is HALF_UP or FLOOR per call, while
 * formatAsset, addCommas and percentFormat use DecimalFormat's default HALF_EVEN. All members are
 * static, and the only shared state is the UNIT table.
 */
package com.velvono.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

public class NumberUtils {
	/**
	 * Any parse failure yields 0, so 0 also stands for bad input. This covers null, a decimal such
	 * as "1.5" and a value outside int range.
	 */
	public static int toInt(String string) {
		try {
			return Integer.parseInt(string);
		} catch (Exception e) {
			return 0;
		}
	}
	
	public static long toLong(String string) {
		try {
			return (long) toDouble(string);
		} catch (Exception e) {
			return 0;
		}
	}
	
	public static double toDouble(String string) {
		try {
			return Double.parseDouble(string);
		} catch (Exception e) {
			return 0;
		}
	}
	
	/**
	 * Returns a boxed Float, and failure gives 0f.
	 */
	public static Float toFloat(String string) {
		try {
			return Float.parseFloat(string);
		} catch (Exception e) {
			return 0f;
		}
	}
	
	public static double toDouble(double d, int decimal, boolean isRoundHalfUp) {
		try {
			// Rounds by formatting through format2 and parsing the text back. With 2 decimals,
			// 2.346 gives 2.35 under HALF_UP and 2.34 under FLOOR.
			return Double.parseDouble(format2(d, decimal, isRoundHalfUp));
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 *
	 * 保留space位小数，并去掉小数部分结尾的0
	 * <p>
	 * 例子：2000 正常保留两位小数后变成了 2000.00 我们的需求是要2000
	 * （去掉小数部分为0的部分，但是小数位0.01这个还要保留） 详细需求 ：后面去掉是0时候，这个0需要去掉
	 *
	 *
	 * @param num   2000
	 * @param space 小数点后面保留两位
	 * @return 2000
	 */
	public static String format2Double(String num, int space, boolean isRoundHalfUp) {
		double n = toDouble(num);
		return format2(n, space, isRoundHalfUp);
	}

	/**
	 *
	 * 保留space位小数，并去掉小数部分结尾的0
	 * <p>
	 * 例子：2000 正常保留两位小数后变成了 2000.00 我们的需求是要2000
	 * （去掉小数部分为0的部分，但是小数位0.01这个还要保留） 详细需求 ：后面去掉是0时候，这个0需要去掉
	 *
	 *
	 * @param n   2000
	 * @param space 小数点后面保留两位
	 * @return 2000
	 */
	public static String format2(double n, int space, boolean isRoundHalfUp) {
		// The pattern has one '0' per decimal, so space 2 builds "0.00". A zero or negative space
		// builds "0", so the result is a whole number.
		String f = space > 0 ? "0." : "0";
		if (space <= 0)
			space = 0;
		StringBuilder b = new StringBuilder(f);
		for (int i = 0; i < space; i++) {
			b.append("0");
		}

		DecimalFormat decimalFormat = new DecimalFormat(b.toString());
		decimalFormat.setGroupingUsed(false);
		if (isRoundHalfUp) {
			decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
		} else {
			// FLOOR rounds toward negative infinity, so with 2 decimals -1.231 becomes -1.24, not
			// -1.23.
			decimalFormat.setRoundingMode(RoundingMode.FLOOR);
		}
		String ret = decimalFormat.format(n);
		// Without a decimal point (space 0) there are no fractional zeros to strip, and this
		// return keeps the zeros of whole numbers such as "2000".
		if (ret.indexOf('.') == -1)
			return ret;
		//去掉结尾的0或者.
		int i = ret.length() - 1;
		// Strips fractional zeros one at a time and stops at the first non-zero character, at
		// latest the '.', so digits before the point are untouched. "2000.00" becomes "2000.",
		// then the dot is removed below to give "2000", while "0.01" stays as it is.
		while (i >= 0 && ret.charAt(i) == '0') {
			ret = ret.substring(0, i);
			i = ret.length() - 1;
		}
		if (i < 0)
			return ret;
		if (ret.charAt(i) == '.') {
			ret = ret.substring(0, i);
		}
		return ret;
	}

	public static String format(double n, int space, boolean isRoundHalfUp) {
		// Minimum and maximum fraction digits are both space, so 2000 with space 2 gives
		// "2000.00". The no-argument DecimalFormat takes the default locale's pattern, and
		// grouping is switched off below.
		DecimalFormat decimalFormat = new DecimalFormat();
		if (space < 0)
			space = 0;
		decimalFormat.setMaximumFractionDigits(space);
		decimalFormat.setMinimumFractionDigits(space);
		decimalFormat.setGroupingUsed(false);
		if (isRoundHalfUp) {
			decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
		} else {
			decimalFormat.setRoundingMode(RoundingMode.FLOOR);
		}
		// Zero is built by hand because DecimalFormat prints negative zero with a minus sign.
		// Since -0.0 == 0 is true, both zeros give "0", or "0." followed by space zeros. Nonzero
		// values that only round to zero, such as -0.001 with 2 decimals, still go through
		// DecimalFormat.
		if (n == 0) {
			String f = "0";
			if (space > 0) {
				StringBuilder b = new StringBuilder("0.");
				for (int i = 0; i < space; i++)
					b.append("0");
				f = b.toString();
			}
			return f;
		}
		return decimalFormat.format(n);
	}

	public static String format(String n, int space, boolean isRoundHalfUp) {
		double d;
		try {
			// Unparseable text returns "". Null also lands in the catch, because
			// Double.parseDouble throws NullPointerException for it.
			d = Double.parseDouble(n);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		return format(d, space, isRoundHalfUp);
	}
	
	/**
	 *
	 * 保留space位小数，解析失败时返回"--"
	 *
	 * @param n   2000
	 * @param space 小数点后面保留两位
	 * @return 2000.00
	 */
	public static String format2(String n, int space, boolean isRoundHalfUp) {
		double d;
		try {
			d = Double.parseDouble(n);
		} catch (Exception e) {
			e.printStackTrace();
			return "--";
		}
		// Delegates to format rather than format2(double, ...), so zeros are kept: "2000" with
		// space 2 gives "2000.00". Bad or null text gives "--".
		return format(d, space, isRoundHalfUp);
	}

	/**
	 *
	 * 不带加号的百分比，保留space位小数，四舍五入
	 * <p>
	 * 例子：0.05 -> 5.00%
	 *
	 * @param n   0.05
	 * @param space 小数点后面保留两位
	 * @return 5.00%
	 */
	public static String formatPercentWithoutSign(double n, int space) {
		return formatPercent(n, space, true);
	}
	
	/**
	 * 按space保留小数，格式化为百分比
	 *
	 * @param n 数字，如1.205
	 * @return 120.50%
	 */
	public static String formatPercent(double n, int space, boolean isRoundHalfUp) {
		// Scales the fraction to percent before fixed-decimal formatting, so 0.0222 with space 2
		// gives "2.22%".
		return format(n * 100, space, isRoundHalfUp) + '%';
	}
	
	/**
	 * 按space保留小数，格式化为百分比
	 *
	 * @param n 数字如 0.005 (代表0.5 %)
	 * @return 0.50%
	 */
	public static String formatPercent(float n, int space, boolean isRoundHalfUp) {
		// n * 100 is computed in float and only then widened to double, so float rounding error in
		// the product reaches format.
		return format(n * 100, space, isRoundHalfUp) + '%';
	}
	
	/**
	 * 带符号（有符号的为加号）保留两位小数，四舍五入
	 *
	 * @param n 数字，如"1234.5678"
	 * @return +1234.57
	 */
	public static String formatWithSign(String n) {
		Double number = null;
		try {
			// Only NumberFormatException is caught, so bad text gives "". A null n throws
			// NullPointerException from Double.parseDouble.
			number = Double.parseDouble(n);
		} catch (NumberFormatException e) {
			return "";
		}
		
		return formatWithSign(number);
	}
	
	/**
	 * @param number 数字，如1234.5678
	 * @return +1234.57
	 */
	public static String formatWithSign(double number) {
		return formatWithSign(number, 2);
	}
	
	/**
	 * @param number 数字，如1234.5678
	 * @return +1234.57
	 */
	public static String formatWithSign(double number, int space) {
		String sign = "";
		// Only strictly positive values get '+'. Negatives carry the '-' from format, and zero has
		// no sign: 1234.5678 gives "+1234.57" and 0 gives "0.00".
		if (number > 0) {
			sign = "+";
		}
		return sign + format(number, space, true);
	}

	/**
	 * 保留两位小数，四舍五入
	 *
	 * @param n 数字，如"0.0003"
	 * @return +0.03%
	 */
	public static String formatPercentWithSign(String n) {
		double number = 0;
		try {
			// Parse failure gives "", while null throws NullPointerException, which is not caught.
			number = Double.parseDouble(n);
		} catch (NumberFormatException e) {
			return "";
		}

		return formatPercentWithSign(number);
	}

	/**
	 * 保留两位小数，四舍五入
	 * 该方法等同于formatPercent(double n)，是为了更清晰地表示此方法可以加符号（有符号的为加号）
	 *
	 * @param n 数字，如0.003
	 * @return +0.30%
	 */
	public static String formatPercentWithSign(double n) {
		return formatPercentWithSign(n, 2);
	}
	
	/**
	 * 保留space位小数，四舍五入
	 * 该方法等同于formatPercent(double n)，是为了更清晰地表示此方法可以加符号（有符号的为加号）
	 *
	 * @param n 数字，如0.003
	 * @return +0.30%
	 */
	public static String formatPercentWithSign(double n, int space) {
		String sign = "";
		// Same sign rule as formatWithSign: 0.003 gives "+0.30%" and -0.003 gives "-0.30%".
		if (n > 0) {
			sign = "+";
		}
		return sign + formatPercent(n, space, true);
	}
	
	/**
	 * 按space保留number位小数四舍五入，成中文表示
	 *
	 * @param number 例：123456
	 * @return 12.35万
	 */
	public static String formatToChinese(double number, int space, boolean isRoundHalfUp) {
		return format2ChineseKeepZero(number, space, isRoundHalfUp, UNIT);
	}
	
	/**
	 * 按space保留number位小数四舍五入，成中文表示
	 *
	 * @param number 例：123456
	 * @return 12.35万
	 */
	public static String format2Chinese(final double number, final int space, final boolean isRoundHalfUp, final String[] units) {
		return format2Chinese(number, space, isRoundHalfUp, units, false);
	}
	
	public static String format2ChineseKeepZero(final double number, final int space, final boolean isRoundHalfUp, final String[] units) {
		return format2Chinese(number, space, isRoundHalfUp, units, true);
	}
	
	/**
	 * 按space保留number位小数四舍五入，成中文表示
	 *
	 * @param number 例：123456
	 * @return 12.35万
	 */
	private static String format2Chinese(final double number, final int space, final boolean isRoundHalfUp, final String[] units, final boolean keepZero) {
		String[] unitTmp = UNIT;
		// A custom unit array is used only when it has at least three entries. Null or shorter
		// arrays fall back to UNIT.
		if(units != null && units.length > 2) {
			unitTmp = units;
		}
		double trillion = number / 1000000000000L;
		String result = "";
		try {
			// The unit is chosen by the absolute value of the unrounded quotient, so negatives get
			// units too, and rounding can reach the next unit without switching to it. For
			// 99999999, dividing by 10^8 gives less than 1, and dividing by 10^4 gives 9999.9999.
			// With 2 decimals HALF_UP that becomes "10000.00" (or "10000" without keepZero) with
			// unit index 0.
			if (Math.abs(trillion) >= 1) {
				result = keepZero ? format(trillion, space, isRoundHalfUp) + unitTmp[2] : format2(trillion, space, isRoundHalfUp) + unitTmp[2];
			} else {
				double billion = number / 100000000L;
				if (Math.abs(billion) >= 1) {
					result = keepZero ? format(billion, space, isRoundHalfUp) + unitTmp[1] : format2(billion, space, isRoundHalfUp) + unitTmp[1];
				} else {
					double tenThousand = number / 10000L;
					if (Math.abs(tenThousand) >= 1) {
                        result = keepZero ? format(tenThousand, space, isRoundHalfUp) + unitTmp[0] : format2(tenThousand, space, isRoundHalfUp) + unitTmp[0];
					} else {
						// Below 10^4 no unit is appended: 1234.5 with 2 decimals gives "1234.50",
						// or "1234.5" without keepZero.
						result = keepZero ? format(number, space, isRoundHalfUp) : format2(number, space, isRoundHalfUp);
					}
				}
			}
		} catch (NumberFormatException e) {

		}
		return result;
	}
	
	/**
	 * format2Chinese appends these entries for 10^4, 10^8 and 10^12, in index order 0, 1, 2.
	 */
	public static final String[] UNIT = new String[]{"万","亿", "万亿"};
	
	/**
	 * 按space保留number位小数四舍五入，以K/M/B为单位表示
	 *
	 * @param number 例：123456
	 * @return 123.46K
	 */
	public static String format2ChinaHK(final double number, final int space, final boolean isRoundHalfUp) {
		return format2ChinaHK(number, space, isRoundHalfUp, false);
	}
	
	/**
	 * 按space保留number位小数四舍五入，以K/M/B为单位表示
	 *
	 * @param number 例：123456
	 * @return 123.46K
	 */
	public static String format2ChinaHKKeepZero(final double number, final int space, final boolean isRoundHalfUp) {
		return format2ChinaHK(number, space, isRoundHalfUp, true);
	}
	
	
	/**
	 * 按space保留number位小数四舍五入，以K/M/B为单位表示
	 *
	 * @param number 例：123456
	 * @return 123.46K
	 */
	private static String format2ChinaHK(final double number, final int space, final boolean isRoundHalfUp, final boolean keepZero) {
		// Same scheme as format2Chinese, with fixed thresholds 10^3, 10^6 and 10^9. 123456 / 10^3
		// = 123.456, which with 2 decimals HALF_UP gives "123.46" plus "K".
		String[] unitTmp = new String[]{"K","M", "B"};
		double billion = number / 1000000000L;
		String result = "";
		try {
			if (Math.abs(billion) >= 1) {
				result = keepZero ? format(billion, space, isRoundHalfUp) + unitTmp[2] : format2(billion, space, isRoundHalfUp) + unitTmp[2];
			} else {
				double million = number / 1000000L;
				if (Math.abs(million) >= 1) {
					result = keepZero ? format(million, space, isRoundHalfUp) + unitTmp[1] : format2(million, space, isRoundHalfUp) + unitTmp[1];
				} else {
					double thousand = number / 1000L;
					if (Math.abs(thousand) >= 1) {
						result = keepZero ? format(thousand, space, isRoundHalfUp) + unitTmp[0] : format2(thousand, space, isRoundHalfUp) + unitTmp[0];
					} else {
						result = keepZero ? format(number, space, isRoundHalfUp) : format2(number, space, isRoundHalfUp);
					}
				}
			}
		} catch (NumberFormatException e) {

		}
		return result;
	}
	
	
	/**
	 * 按space保留number位小数四舍五入，成中文表示
	 *
	 * @param number 例：123456
	 * @return 12.35万
	 */
	public static String formatToChinese(String number, int space, boolean isRoundHalfUp) {
		
		// "--" passes through unchanged, and null throws NullPointerException here. Other
		// unparseable text is formatted as 0.
		if (number.equals("--")) {
			return number;
		}
		
		double d = 0;
		
		try {
			d = Double.parseDouble(number);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		
		return formatToChinese(d, space, isRoundHalfUp);
	}
	
	public static String formatAsset(String number) {
		double d = 0;
		try {
			// Unparseable text falls back to 0 and gives "0.00". Null makes Double.valueOf throw
			// NullPointerException, which is not caught.
			d = Double.valueOf(number);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return formatAsset(d);

	}
	
	public static String formatAsset(double d) {
		// Always two decimals and no grouping. Rounding is DecimalFormat's default HALF_EVEN, not
		// the HALF_UP used by format.
		DecimalFormat myFormatter = new DecimalFormat("0.00");
		String output = myFormatter.format(d);
		return output;
	}

	/**
	 * 格式化保留小数
	 *
	 * @return double
	 */
	public static double formatDouble(double d, int scale) {
		// BigDecimal.valueOf(double) uses the decimal string form of d, so 2.675 becomes 2.68
		// with half-up.
		BigDecimal b = BigDecimal.valueOf(d);
		// A negative scale rounds to the left of the point, so 1234.5 with scale -2 gives 1200.0.
		// A NaN or infinite d makes BigDecimal.valueOf throw NumberFormatException.
		d = b.setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
		return d;
	}
	
	/**
	 * 将字符串型小数转换成int型整数
	 *
	 * @param num 字符形式的小数
	 * @return int 对应整形
	 */
	public static Integer formatDecimalStringToInt(String num) {
		// Truncates toward zero: "3.9" gives 3 and "-3.9" gives -3. Nothing is caught, so bad text
		// throws NumberFormatException and null throws NullPointerException.
		return Double.valueOf(Double.parseDouble(num)).intValue();
	}
	
	/**
	 * 使用逗号隔开
	 *
	 * @return 10,000.00
	 */
	public static String addCommas(double num) {
	    // Values under 1000, including every negative, skip grouping and use Double's own text, so
	    // 12.5 gives "12.5", not "12.50". From 1000 up, "###,###.00" turns 10000 into "10,000.00"
	    // with HALF_EVEN rounding.
	    if (num < 1000d) {
	        return String.valueOf(num);
        }
		DecimalFormat decimalFormat = new DecimalFormat("###,###.00");
		return decimalFormat.format(num);
	}
	
	/**
	 * 使用逗号隔开
	 *
	 * @return 10,000.00
	 */
	public static String addCommas(String n) {
	    // Below 1000 the input text is returned as given. Unparseable or null text parses to 0, so
	    // it also comes back unchanged, with null as "null".
	    if (toDouble(n) < 1000d) {
	        return String.valueOf(n);
        }
		DecimalFormat decimalFormat = new DecimalFormat("###,###.00");
		return decimalFormat.format(toDouble(n));
	}

	/**
	 * 使用逗号隔开，保证两位
	 *
	 * @return 10,000.00
	 */
	public static String add2Commas(String n) {
		// Compares the absolute value, so negatives are grouped too: "-12345" gives "-12,345.00".
		if (Math.abs(toDouble(n)) < 1000d) {
			return String.valueOf(n);
		}
		DecimalFormat decimalFormat = new DecimalFormat("###,###.00");
		return decimalFormat.format(toDouble(n));
	}
	
	/**
	 * 使用逗号隔开
	 *
	 * @return 10,000
	 */
	public static String addCommas(int num) {
        if (num < 1000) {
            return String.valueOf(num);
        }
		// 1234567 gives "1,234,567".
		DecimalFormat decimalFormat = new DecimalFormat("###,###");
		return decimalFormat.format(num);
	}
	
	public static String percentFormat(double value){
		// The '%' in the pattern makes DecimalFormat multiply by 100 and show up to two decimals
		// with trailing zeros dropped, so 0.5 gives "50%".
		DecimalFormat percentFormat = new DecimalFormat("##.##%");
		return percentFormat.format(value);
	}

	public static int[] checkBeginEndIndex(int begin, int count, int length) {
		// Clamps a window into 0..length. An out-of-range begin resets to 0, and an end at or past
		// length, or not after begin (count zero or less), becomes length. Begin 3, count 4,
		// length 5 gives {3, 5}, and begin 8, count 2, length 5 gives {0, 2}.
		if (length <= 0)
			return new int[]{0, 0};
		if (begin < 0 || begin >= length)
			begin = 0;
		int end = count + begin;
		if (end >= length || end <= begin)
			end = length;
		return new int[]{begin, end};
	}
	
	public static float max(float... values) {
		// A null array and an empty array both throw NullPointerException. One NaN element makes
		// the result NaN, since Math.max returns NaN when either argument is NaN.
		if(values == null || values.length <= 0)
			throw new NullPointerException("values参数为空");
		
		float max = values[0];
		for (float value : values) {
			max = Math.max(max, value);
		}
		return max;
	}
	
	public static float min(float... values) {
		// Same rules as max, using Math.min.
		if(values == null || values.length <= 0)
			throw new NullPointerException("values参数为空");
		
		float min = values[0];
		for (float value : values) {
			min = Math.min(min, value);
		}
		return min;
	}

	public static double checkNaN(final double nan, final double replace) {
		if(Double.isNaN(nan)) {
			// When replace is also NaN, 0 is returned, so the result is never NaN.
			return Double.isNaN(replace) ? 0 : replace;
		}
		return nan;
	}
}
