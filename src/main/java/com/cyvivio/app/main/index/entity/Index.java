/*
 * Models one formula with its attributes and three child lists: default parameters, parameters and
 * lines. It serializes the formula to an index XML element, deep-copies it, and builds short
 * display titles from the parameter defaults. Each title reads a Param's defaultStr as a number
 * and truncates it to an int. Children are written through Node.toXmlString(List), so each child
 * type supplies its own element.
 */
package com.cyvivio.app.main.index.entity;

import com.velvono.util.NumberUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 公式数据
 */
public class Index extends Node {
    public String parentName; //父节点名称
    public String id;
    public String idTW;   //id的简繁转换，用于显示
    public String desc;
    public String name;
    public String kind;
    public String password;
    public String hotkey;
    public String flag;       // index flag
    public String content;
    public String help;

    public String paramhelp;
    public String time;      //冻结截止时间
    public String often;      //是否为常用函数
    public String protectedStr;   //内部函数，不需要显示

    public String indexStockType; //脚本支持的股票类型
    public String effectiveTime;  //停用截止时间
    public String xday;
    public String permitUser; // 标识没权限

    /**
     * Any of these lists may be null. hasParams and the XML writer treat null like an empty list,
     * while copy keeps a null list as null.
     */
    public List<Param> paramList; //参数
    public List<Line> lineList;
    public List<DefaultParam> defaultParamList;

    /**
     * Reads flag as a number and tests bit 0x00100000. For example, a flag of "1048577" has that
     * bit set, so the result is true.
     */
    public boolean isMainSkillType() {
        final long flagValue = NumberUtils.toLong(flag);
        // 主力技巧
        return (flagValue & 0x00100000L) != 0;
    }

    /**
     * Only the exact string "1" counts, so null, "true" and " 1" all return false.
     */
    public boolean isOften() {
        return "1".equals(often);
    }

    /**
     * Strings are shared because they are immutable, but each list is rebuilt from per-element
     * copies, so editing the copy's parameters leaves this Index untouched. parentName, idTW and
     * xday are copied even though toXmlString does not write them.
     */
    public Index copy() {
        Index index = new Index();
        index.parentName = parentName;
        index.id = id;
        index.idTW = idTW;
        index.desc = desc;
        index.name = name;
        index.kind = kind;
        index.password = password;
        index.hotkey = hotkey;
        index.flag = flag;
        index.content = content;
        index.help = help;
        index.paramhelp = paramhelp;
        index.time = time;
        index.often = often;
        index.protectedStr = protectedStr;
        index.indexStockType = indexStockType;
        index.effectiveTime = effectiveTime;
        index.xday = xday;
        index.permitUser = permitUser;
        // 复制参数列表
        if (paramList != null) {
            index.paramList = new ArrayList<>(paramList.size());
            for (Param param : paramList) {
                index.paramList.add(param.copy());
            }
        }
        // 复制顶线
        if (lineList != null) {
            index.lineList = new ArrayList<>(lineList.size());
            for (Line line : lineList) {
                index.lineList.add(line.copy());
            }
        }
        // 复制默认参数列表
        if (defaultParamList != null) {
            index.defaultParamList = new ArrayList<>(defaultParamList.size());
            for (DefaultParam defaultParam : defaultParamList) {
                index.defaultParamList.add(defaultParam.copy());
            }
        }
        return index;
    }

    @Override
    public String toXmlString() {
        StringBuilder builder = new StringBuilder();
        builder.append("<index ");
        // index 的xml属性
        builder.append(checkNull("id", id));
        builder.append(checkNull("desc", desc));
        builder.append(checkNull("name", name));

        builder.append(checkNull("kind", kind));
        builder.append(checkNull("password", password));
        builder.append(checkNull("hotkey", hotkey));
        builder.append(checkNull("flag", flag));
        builder.append(checkNull("paramhelp", paramhelp));
        builder.append(checkNull("time", time));
        builder.append(checkNull("often", often));
        builder.append(checkNull("protected", protectedStr));
        builder.append(checkNull("indexStockType", indexStockType));
        builder.append(checkNull("EffectiveTime", effectiveTime));
        builder.append(checkNull("permitUser", permitUser));

        // content and help are always written, with angle brackets escaped and null becoming an
        // empty value; content is also trimmed.
        builder.append(" content=\"").append(changeGtLt(content).trim()).append("\" ");
        builder.append(" help=\"").append(changeGtLt(help)).append("\" ").append(">");
        // 默认参数列表
        builder.append(toXmlString(defaultParamList));
        // 参数列表
        builder.append(toXmlString(paramList));
        // 顶线集合
        builder.append(toXmlString(lineList));
        builder.append("</index>");
        return builder.toString();
    }

    public String getTitle() {
        // Joins name with the truncated parameter defaults. With name "MACD" and defaults "12",
        // "26" and "9" the result is "MACD(12,26,9)"; with no parameters it is just the name.
        return name + getParamString();
    }

    private String getParamString() {
        StringBuilder builder = new StringBuilder();
        if (hasParams()) {
            builder.append("(");
            final int size = paramList.size();
            for (int i = 0; i < size; i++) {
                final Param param = paramList.get(i);
                double value = NumberUtils.toDouble(param.defaultStr);
                // The cast drops any fraction, so a default of 5.8 shows as 5.
                builder.append((int) value);
                if (i != size - 1) {
                    builder.append(",");
                }
            }
            builder.append(")");
        }
        return builder.toString();
    }

    public String getTitle2(int index) {
        final int param = getParamBy(index);
        // Integer.MAX_VALUE is getParamBy's not-found signal, so an out-of-range index or a
        // formula with no parameters yields "". Index 1 on defaults 12, 26 and 9 gives the name
        // followed by 26.
        if (param != Integer.MAX_VALUE) {
            return name + param;
        }
        return "";
    }

    private int getParamBy(int index) {
        if (hasParams()) {
            if (index >= 0 && index < paramList.size()) {
                final Param param = paramList.get(index);
                final double value = NumberUtils.toDouble(param.defaultStr);
                return (int) value;
            }
        }
        return Integer.MAX_VALUE;
    }

    public boolean hasParams() {
        return paramList != null && paramList.size() > 0;
    }
}
