/*
 * Text helpers for display. A width measure counts CJK and some punctuation blocks as 2 and every
 * other char as 1, and subString and getOmitString cut text in those same units. Other helpers
 * strip emoji, collapse newlines, remove commas, mask phone numbers, fall back to a nickname, and
 * build SpannableStrings for two-part styling and case-insensitive keyword highlighting. The only
 * static field is a compiled pattern.
 */
package com.velvono.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <字符串工具类>
 */
public final class StringUtils {
    public static boolean isEmpty(String text){
        // Returns true for both null and "".
        return TextUtils.isEmpty(text);
    }

    private StringUtils() {
    }

    /**
     * Tests the Unicode block of a single UTF-16 char, so surrogate halves (emoji and other
     * supplementary characters) never count. General Punctuation includes '…', so the ellipsis
     * that getOmitString adds counts as 2.
     */
    public static boolean isCjkCharacter(char input) {
        Character.UnicodeBlock unicodeBlock = Character.UnicodeBlock.of(input);

        return (unicodeBlock == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS)
                || (unicodeBlock == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS)
                || (unicodeBlock == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A)
                || (unicodeBlock == Character.UnicodeBlock.GENERAL_PUNCTUATION)
                || (unicodeBlock == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION)
                || (unicodeBlock == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS);
    }

    /**
     * 计算字符串长度。 一个中文算两个字符，返回数字；
     *
     */
    public static int length(CharSequence c) {
        if (TextUtils.isEmpty(c)) {
            return 0;
        }
        int len = 0;
        for (int i = 0; i < c.length(); i++) {
            // Example: "ab中" gives 1 + 1 + 2 = 4.
            if (isCjkCharacter(c.charAt(i))) {
                len += 2;
            } else {
                len += 1;
            }
        }
        return len;
    }

    /**
     * start and end are in width units. Slots follow length() widths: a CJK char becomes ["", c];
     * two adjacent non-CJK chars become [c, c2]. A lone non-CJK char (the last char, or one
     * followed by CJK, which steps back) becomes [c]. Example: "ab中" gives [a, b, "", 中], so
     * subString(0,2) is "ab". Empty slots are skipped when joining. A null src throws.
     */
    public static String subString(String src, int start, int end) {
        // {[]} 记录的是字母（单个中文，英文双字符） ()：记录英文单个字母使用
        StringBuilder ret = new StringBuilder();
        // One entry per width unit, so list indices line up with the units length() counts.
        List<String> arrayList = new ArrayList<String>();
        for (int i = 0; i < src.length(); i++) {
            String s[] = new String[2];
            char c = src.charAt(i);
            if (isCjkCharacter(c) || i == src.length() - 1) {
                s[0] = isCjkCharacter(c) ? "" : null;
                s[1] = "" + c;

            } else {
                // Consumes the next char too; the check below always passes, because the last
                // index was handled by the branch above.
                i++;
                if (i < src.length()) {
                    char c2 = src.charAt(i);
                    if (isCjkCharacter(c2)) {
                        s[0] = null;
                        s[1] = "" + c;
                        // Steps back so that the loop's increment lands on the CJK char, which
                        // then gets its own two slots.
                        i--;
                    } else {
                        s[0] = "" + c;
                        s[1] = "" + c2;
                    }
                }
            }
            if (s[0] != null) {
                arrayList.add(s[0]);
            }
            arrayList.add(s[1]);

        }
        for (int i = 0; i < arrayList.size(); i++) {
            // Slots outside [start, end) are dropped, so out-of-range bounds just clip. Cutting
            // between a CJK char's "" slot and its char loses that char: "中a" gives ["", 中, a],
            // and subString(0, 1) returns "".
            if (i >= start && i < end) {
                String s = arrayList.get(i);
                if (!"".equalsIgnoreCase(s)) {
                    ret.append(s);
                }
            }
        }
        return ret.toString();
    }







    /**
     * Matches two supplementary-plane ranges, written as surrogate pairs, plus U+2600–U+27FF.
     */
    private static Pattern EMOJI_PATTERN = Pattern
            .compile(
                    "[\\ud83c\\udc00-\\ud83c\\udfff]|[\\ud83d\\udc00-\\ud83d\\udfff]|[\\u2600-\\u27ff]");

    // 过滤emoji 或者 其他非文字类型的字符
    public static CharSequence filterEmoji(CharSequence source) {

        if (TextUtils.isEmpty(source)) {
            // Null or empty input returns "", not the input itself.
            return "";
        }

        Matcher emojiMatcher = null;
        emojiMatcher = EMOJI_PATTERN.matcher(source);
        source = emojiMatcher.replaceAll("");
        return source;
    }

    public enum OmitPos {
        HEAD, MIDDLE, END
    }

    /**
     * 省略字符串获取
     *
     * @param src 原来的字样
     * @return 返回被省略后的字样
     */
    public static String getOmitString(String src, int keepLength, OmitPos omitPos) {
        if (null != src) {
            // Trimmed before measuring, so edge whitespace neither counts nor survives. A null src
            // passes through as null, but a null omitPos makes the switch throw
            // NullPointerException.
            src = src.trim();
        }
        switch (omitPos) {
            case HEAD:
                if (isCorrectLength(src, keepLength)) {
                    // Example: "abcdef" with keepLength 4 gives index 2, so the result is "…cdef".
                    int index = length(src) - keepLength;
                    int last = length(src);
                    src = "…" + subString(src, index, last);
                }
                break;
            case MIDDLE:
                if (isCorrectLength(src, keepLength)) {
                    // Odd keep lengths lose one unit: keepLength 5 keeps 2 on each side, so
                    // "abcdef" becomes "ab…ef".
                    int half = keepLength / 2;
                    int last = length(src);
                    src = subString(src, 0, half) + "…" + subString(src, last - half, last);
                }
                break;
            case END:
                if (isCorrectLength(src, keepLength)) {
                    // Example: "abcdef" with 4 gives "abcd…". The ellipsis is not counted in
                    // keepLength.
                    src = subString(src, 0, keepLength) + "…";
                }
                break;
        }
        return src;
    }


    /**
     * 剔除原有的多余换行
     */
    public static String getTrimmedString(String string) {
        if (TextUtils.isEmpty(string)) {
            return string;
        }
        // Runs of two or more '\n' become one, e.g. "a\n\n\nb" gives "a\nb"; "\r\n" runs are left
        // alone.
        return string.trim().replaceAll("\n{2,}", "\n");
    }

    /**
     * 移除逗号
     */
    public static String removeCommas(String string) {
        if (TextUtils.isEmpty(string)) {
            return string;
        }

        // Only ASCII commas are removed, and the trim runs after removal: "1,234 " gives "1234".
        String trim = string.replace(",", "").trim();
        return trim;
    }


    /**
     * 判断去掉所有空格和换行的字符串是否为空
     */
    public static boolean isEmptyAfterTrim(CharSequence cs) {
        return TextUtils.getTrimmedLength(cs) == 0;
    }

    private static boolean isCorrectLength(String src, int correctLength) {
        boolean isCorrectLength = false;
        if (null != src) {
            // The test is strictly greater, so text exactly keepLength units wide is never
            // shortened.
            if (length(src) > correctLength) {
                isCorrectLength = true;
            }
        }
        return isCorrectLength;
    }

    public static String getNickname(String nickname, String cellphone) {
        if (!TextUtils.isEmpty(nickname)) {
            return nickname;
        }
        // Needs at least 11 chars and uses indices 7–10: "12345678901" gives "多多8901". Longer
        // input ignores the chars after index 10.
        if (cellphone == null || cellphone.length() < 11) {
            return "";
        }
        return "多多" + cellphone.substring(7, 11);
    }

    public static String getSecretMobile(String mMobile) {
        if (mMobile == null) {
            return "";
        }
        if (mMobile.length() < 11) {
            return "";
        }
        // Keeps the first 3 chars and indices 7–10: "12345678901" gives "123****8901".
        return mMobile.substring(0, 3) + "****" + mMobile.substring(7, 11);
    }

    public static SpannableString spanString(String left, String right, int leftColor, int rightColor,
                                             int leftSize, int rightSize) {
        // Returns null, not an unstyled string, when either part is null or empty.
        if (TextUtils.isEmpty(left) || TextUtils.isEmpty(right)) {
            return null;
        }

        SpannableString spanStr = new SpannableString(left + right);
        int leftSize1 = left.length();
        int size = spanStr.length();
        // -1 turns off each style. Color.WHITE is also -1 as an int, so a white color is skipped
        // too. AbsoluteSizeSpan(int) takes pixels.
        if (leftSize != -1) {
            spanStr.setSpan(new AbsoluteSizeSpan(leftSize), 0, leftSize1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (leftColor != -1) {
            spanStr.setSpan(new ForegroundColorSpan(leftColor), 0, leftSize1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (rightSize != -1) {
            spanStr.setSpan(new AbsoluteSizeSpan(rightSize), leftSize1, size, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (rightColor != -1) {
            spanStr.setSpan(new ForegroundColorSpan(rightColor), leftSize1, size, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spanStr;
    }

    public static SpannableString highLightText(String originalText, String keyword, int colored) {
        if (TextUtils.isEmpty(originalText)) {
            return null;
        }

        SpannableString sp = new SpannableString(originalText);
        // 创建一个正则表达式对象
        Pattern p = Pattern.compile(Pattern.quote(keyword.toLowerCase()));

        // keyword must be non-null. It is quoted so that regex metacharacters match literally, and
        // lowercased to match the lowercased text in getStartAndEnd.
        ArrayList<Map<String, Integer>> tmpHashMap = getStartAndEnd(originalText, p);
        for (Map<String, Integer> map : tmpHashMap) {
            ForegroundColorSpan fp = new ForegroundColorSpan(colored);
            // EXCLUSIVE_INCLUSIVE means text later inserted right after a match also takes the
            // color.
            sp.setSpan(fp, map.get("start"), map.get("end"),
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);// 设置需要加颜色的文字开始和结束的所在

        }
        return sp;
    }

    private static ArrayList<Map<String, Integer>> getStartAndEnd(String originalText, Pattern p1) {
        ArrayList<Map<String, Integer>> tmpHashMap = new ArrayList<Map<String, Integer>>(0);
        // Offsets found in this lowercased copy are applied to the original text.
        String content = originalText.toLowerCase();
        Matcher m = p1.matcher(content);
        // find() returns non-overlapping matches from left to right: "aaa" with "aa" yields only
        // 0–2.
        while (m.find()) {// 循环获取字符的值
            Map<String, Integer> tmpMap = new HashMap<String, Integer>(0);
            tmpMap.put("start", m.start());
            tmpMap.put("end", m.end());
            tmpHashMap.add(tmpMap);// 使用Map来记录，因为可能有相同的
        }
        return tmpHashMap;
    }

    public static String getNotNullStr(String str) {
        // Maps null to "" and returns any other string unchanged.
        if (str == null){
            return "";
        }
        return str;
    }
}
