/*
 * Represents a whole formula document. toXmlString emits the XML prolog, then an XMLDATA root
 * carrying version, app, data and codetype, then one group1 element that holds each IndexGroup in
 * list order. mIndexMap is a separate lookup by id that serialization never reads.
 */
package com.cyvivio.app.main.index.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Group extends Node {
    public String version;
    public String app;
    public String data;
    public String codetype;
    public String name;
    public List<IndexGroup> indexGroupList = new ArrayList<>();
    public Map<String, Index> mIndexMap = new HashMap<>();

    /**
     * Returns null when no Index is stored under the id. The map is not rebuilt from
     * indexGroupList, so whoever fills one must keep the other in step.
     */
    public Index findIndexBy(String id) {
        return mIndexMap.get(id);
    }

    @Override
    public String toXmlString() {
        StringBuilder builder = new StringBuilder();
        builder.append("<?xml version=\"1.0\" encoding=\"utf-8\" ?>");
        builder.append("<XMLDATA");
        builder.append(" version=\"").append(checkNull(version)).append("\"");
        builder.append(" app=\"").append(checkNull(app)).append("\"");
        builder.append(" data=\"").append(checkNull(data)).append("\"");
        builder.append(" codetype=\"").append(checkNull(codetype)).append("\">");
        builder.append("<group1 name=\"").append(checkNull(name)).append("\">");
        builder.append(toXmlString(indexGroupList));
        builder.append("</group1>").append("</XMLDATA>");
        return builder.toString();
    }
}
