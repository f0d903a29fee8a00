/*
 * Converts Chinese text between simplified and traditional script, using one lazily created ICU
 * transliterator per constant.
 */
package com.cyvivio.app.main.index;

import android.icu.text.Transliterator;
import android.text.TextUtils;

/**
 * 简繁体转换：TRANSFER_TOTW 转为繁体，TRANSFER_TOCN 转为简体。
 * 转换由平台的 ICU 音译器完成；null 或空串原样返回。
 */
public enum LanguageTransfer {
    TRANSFER_TOTW("Hans-Hant"),
    TRANSFER_TOCN("Hant-Hans");

    private final String id;
    private Transliterator transliterator;

    LanguageTransfer(String id) {
        this.id = id;
    }

    public String formatValue(String value) {
        // Null and empty input are returned as is, without creating the transliterator.
        if (TextUtils.isEmpty(value)) {
            return value;
        }
        try {
            return getTransliterator().transliterate(value);
        } catch (Exception e) {
            // 转换器不可用时保留原文
            return value;
        }
    }

    /**
     * Synchronized on the constant, so concurrent first calls create only one instance. If
     * getInstance throws, the field stays null and the next call tries again.
     */
    private synchronized Transliterator getTransliterator() {
        if (transliterator == null) {
            transliterator = Transliterator.getInstance(id);
        }
        return transliterator;
    }
}
