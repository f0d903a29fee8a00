/*
 * Holds one default-parameter entry of a formula and turns it into a self-closing defaultparam XML
 * element, while copy yields an independent instance that can be edited on its own.
 */
package com.cyvivio.app.main.index.entity;

import java.io.Serializable;

public class DefaultParam extends Node implements Serializable {
    // xml属性
    public String name;
    public String desc;
    public String min;
    public String max;
    public String defaultStr;

    @Override
    public String toXmlString() {
        StringBuilder builder = new StringBuilder();
        builder.append("<defaultparam");
        // All five attributes are always written, because checkNull turns a null or empty value
        // into empty quotes; a missing min comes out as min="".
        builder.append(" name=\"").append(checkNull(name)).append("\"");
        builder.append(" desc=\"").append(checkNull(desc)).append("\" ");

        builder.append("min=\"").append(checkNull(min)).append("\"");
        builder.append(" max=\"").append(checkNull(max)).append("\" ");
        builder.append("default=\"").append(checkNull(defaultStr)).append("\"");
        builder.append(" />");
        return builder.toString();
    }

    public DefaultParam copy() {
        DefaultParam defaultParam = new DefaultParam();
        defaultParam.name = name;
        defaultParam.desc = desc;
        defaultParam.min = min;
        defaultParam.max = max;
        defaultParam.defaultStr = defaultStr;
        return defaultParam;
    }
}
