/*
 * Base for every XML entity here: each subclass writes its own element through toXmlString, and
 * these final helpers handle optional attributes, child lists and angle-bracket escaping.
 */
package com.cyvivio.app.main.index.entity;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

public abstract class Node implements Serializable {

    final String checkNull(String value) {
        return TextUtils.isEmpty(value) ? "" : value;
    }

    /**
     * Returns an attribute with a leading space, such as ' desc="x"', for any non-null value
     * including an empty one, so only null omits the attribute.
     */
    final String checkNull(String key, String value) {
        if (isNotNull(value)) {
            StringBuilder builder = new StringBuilder();
            builder.append(" ");
            builder.append(key);
            builder.append("=\"");
            builder.append(value);
            builder.append("\"");
            return builder.toString();
        }
        return "";
    }

    /**
     * Concatenates each child's own XML in list order, and a null or empty list gives an empty
     * string.
     */
    final String toXmlString(List<? extends Node> list) {
        StringBuilder builder = new StringBuilder();
        if (list != null && list.size() > 0) {
            for (Node node : list) {
                builder.append(node.toXmlString());
            }
        }
        return builder.toString();
    }

    /**
     * Only < and > are replaced, and null or empty input returns an empty string.
     */
    final String changeGtLt(String value) {
        if (!TextUtils.isEmpty(value)) {
            // > < 字符转换成 &gt; &lt; 否则解析异常
            return value.replace("<", "&lt;")
                    .replace(">", "&gt;");
        }
        return "";
    }

    final boolean isNotNull(String value) {
        return value != null;
    }

    final boolean isNull(String value) {
        return value == null;
    }

    public abstract String toXmlString();
}
