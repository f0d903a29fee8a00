/*
 * Holds one line's y value and writes it as a self-closing line element, using y="" when the value
 * is null or empty; copy duplicates the value field by field.
 */
package com.cyvivio.app.main.index.entity;

/**
 * 顶线
 */
public class Line extends Node {
    // xml字段
    public String y;

    @Override
    public String toXmlString() {
        StringBuilder builder = new StringBuilder();
        builder.append("<line");
        builder.append(" y=\"").append(checkNull(y)).append("\"");
        builder.append(" />");
        return builder.toString();
    }

    public Line copy() {
        Line line = new Line();
        line.y = y;
        return line;
    }
}
