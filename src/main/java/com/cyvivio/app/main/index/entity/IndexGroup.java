/*
 * Serializes a named group of formulas as a group2 element whose body is each Index's XML in list
 * order. A null or empty list gives an empty element.
 */
package com.cyvivio.app.main.index.entity;

import java.util.List;

public class IndexGroup extends Node  {
    public String name;

    public List<Index> indexList;

    @Override
    public String toXmlString() {
        StringBuilder builder = new StringBuilder();
        builder.append("<group2").append(" name=\"").append(checkNull(name)).append("\">");
        builder.append(toXmlString(indexList));
        builder.append("</group2>");
        return builder.toString();
    }
}
