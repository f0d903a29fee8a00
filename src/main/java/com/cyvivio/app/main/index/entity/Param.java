/*
 * Describes one adjustable formula parameter, written as a param element in which name is always
 * present and every other attribute appears only when it is non-null.
 */
package com.cyvivio.app.main.index.entity;

public class Param extends Node {
    public String name;
    public String desc;
    public String min;
    public String max;
    public String defaultStr;
    public String step;
    public String bshow;
    public String userclr;
    public String unit;

    /**
     * isDeleted is carried over by copy but is never written to XML.
     */
    public boolean isDeleted = false;

    @Override
    public String toXmlString() {
        StringBuilder builder = new StringBuilder();
        builder.append("<param");
        builder.append(" name=\"").append(checkNull(name)).append("\" ");

        builder.append(checkNull("desc", desc));
        builder.append(checkNull("min", min));
        builder.append(checkNull("max", max));
        // defaultStr is written under the XML name "default"; it is the same value that Index
        // reads to build titles.
        builder.append(checkNull("default", defaultStr));
        builder.append(checkNull("step", step));
        builder.append(checkNull("bshow", bshow));
        builder.append(checkNull("userclr", userclr));
        builder.append(checkNull("unit", unit));
        builder.append("/>");
        return builder.toString();
    }

    /**
     * Copies every field, including isDeleted, into a new Param, so later edits to the copy do not
     * touch this one.
     */
    public Param copy() {
        Param param = new Param();
        param.name = name;
        param.desc = desc;
        param.min = min;
        param.max = max;
        param.defaultStr = defaultStr;
        param.step = step;
        param.bshow = bshow;
        param.userclr = userclr;
        param.unit = unit;
        param.isDeleted = isDeleted;
        return param;
    }
}
