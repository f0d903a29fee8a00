/*
 * '+852' gives '852'; null, empty or a lone '+' give '86'; only outer whitespace is trimmed, so
 * '+1 868' gives '1 868'.
 */
package com.cyvivio.common;

import android.text.TextUtils;

/**
 * 手机号相关工具。
 */
public final class PhoneUtil {
    private PhoneUtil() {
    }

    /** 区号（如“+852”）去掉加号与空格后的号段，空时为中国大陆“86” */
    public static String getTranche(String areaCode) {
        if (TextUtils.isEmpty(areaCode)) {
            return "86";
        }
        String tranche = areaCode.replace("+", "").trim();
        return tranche.isEmpty() ? "86" : tranche;
    }
}
