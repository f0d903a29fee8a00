/*
 * SAX handler that builds a Group from the index XML in a single pass. Opening tags create the
 * objects: group1 names the Group, group2 starts an IndexGroup, index starts an Index, and
 * defaultparam, param and line attach to the current Index. Closing tags commit them: an index is
 * added to its enclosing group and to the Group's id map, and a group2 is appended to the Group's
 * list. Selected text attributes go through a LanguageTransfer chosen once in the constructor from
 * the language setting. Ids, numbers and flags are kept as read.
 */
package com.cyvivio.app.main.index;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;

import com.cyvivio.app.main.index.entity.DefaultParam;
import com.cyvivio.app.main.index.entity.Group;
import com.cyvivio.app.main.index.entity.Index;
import com.cyvivio.app.main.index.entity.IndexGroup;
import com.cyvivio.app.main.index.entity.Line;
import com.cyvivio.app.main.index.entity.Param;
import com.cyvivio.common.ThemeUtil;

import java.util.ArrayList;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析Index的xml文件
 */
public class XMLContentHandler extends DefaultHandler {
    /**
     * Replaced by a fresh Group at every startDocument, so getGroup returns the result of the
     * latest parse.
     */
    private Group mGroup;
    /**
     * 分组指标
     */
    private IndexGroup mIndexGroup;
    /**
     * 指标
     */
    private Index mIndex;

    private LanguageTransfer mTransfer;

    XMLContentHandler(Context context) {
        mTransfer = isTW(context) ?
                LanguageTransfer.TRANSFER_TOTW :
                        LanguageTransfer.TRANSFER_TOCN;
    }

    final Group getGroup() {
        return mGroup;
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        //创建指标组对象
        mGroup = new Group();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // Tags are compared case-insensitively: the name is lowercased here and uppercased again
        // for the root check, so XmlData and xmldata both match.
        localName = localName.toLowerCase();
        //解析指标总配置
        if ("XMLDATA".equals(localName.toUpperCase())) {
            mGroup.version = attributes.getValue("version");
            mGroup.app = attributes.getValue("app");
            mGroup.data = attributes.getValue("data");
            mGroup.codetype = attributes.getValue("codetype");
        } else if ("group1".equals(localName)) {
            mGroup.name = mTransfer.formatValue(attributes.getValue("name"));
        } else if ("group2".equals(localName)) {
            //解析每组配置
            IndexGroup indexGroup = new IndexGroup();
            indexGroup.indexList = new ArrayList<Index>();
            indexGroup.name = mTransfer.formatValue(attributes.getValue("name"));
            // Held until its end tag. Indexes reach this group only through endElement.
            mIndexGroup = indexGroup;
        } else if ("index".equals(localName)) {
            //解析指标配置
            Index index = new Index();
            index.id = attributes.getValue("id");
            index.idTW = mTransfer.formatValue(index.id);
            index.desc = mTransfer.formatValue(attributes.getValue("desc"));
            String nameStr = attributes.getValue("name");
            String kindStr = attributes.getValue("kind");
            // A missing name or kind falls back to the id. For example, an index with id MACD and
            // no name gets name and kind MACD, after transfer.
            if (TextUtils.isEmpty(nameStr)) {
                nameStr = index.id;
            }
            if (TextUtils.isEmpty(kindStr)) {
                kindStr = index.id;
            }
            index.name = mTransfer.formatValue(nameStr);
            index.kind = mTransfer.formatValue(kindStr);
            index.flag = attributes.getValue("flag");
            index.often = attributes.getValue("often");
            index.password = attributes.getValue("password");
            index.content = mTransfer.formatValue(attributes.getValue("content"));
            index.help = mTransfer.formatValue(attributes.getValue("help"));
            index.hotkey = attributes.getValue("hotkey");
            index.paramhelp = mTransfer.formatValue(attributes.getValue("paramhelp"));
            index.protectedStr = attributes.getValue("protected");
            index.time = attributes.getValue("time");
            index.indexStockType = attributes.getValue("indexStockType");
            index.effectiveTime = attributes.getValue("EffectiveTime");
            index.xday = attributes.getValue("xday");
            index.permitUser = attributes.getValue("permitUser");
            // The three lists start empty so that child elements can always append to them.
            index.defaultParamList = new ArrayList<>();
            index.lineList = new ArrayList<>();
            index.paramList = new ArrayList<>();
            mIndex = index;
        } else if ("defaultparam".equals(localName)) {
            //解析默认参数配置
            DefaultParam dp = new DefaultParam();
            // Unlike param, the desc of a defaultparam is kept as read, without language transfer.
            dp.name = attributes.getValue("name");
            dp.desc = attributes.getValue("desc");
            dp.max = attributes.getValue("max");
            dp.min = attributes.getValue("min");
            dp.defaultStr = attributes.getValue("default");
            // Child elements outside any open index are parsed and then dropped.
            if (mIndex != null && mIndex.defaultParamList != null) {
                mIndex.defaultParamList.add(dp);
            }
        } else if ("param".equals(localName)) {
            //解析参数配置
            Param param = new Param();
            param.name = attributes.getValue("name");
            param.desc = mTransfer.formatValue(attributes.getValue("desc"));
            param.max = attributes.getValue("max");
            param.min = attributes.getValue("min");
            param.defaultStr = attributes.getValue("default");
            param.bshow = attributes.getValue("bshow");
            param.step = attributes.getValue("step");
            param.userclr = attributes.getValue("userclr");
            param.unit = mTransfer.formatValue(attributes.getValue("unit"));
            if (mIndex != null && mIndex.paramList != null) {
                mIndex.paramList.add(param);
            }
        } else if ("line".equals(localName)) {
            //解析line配置
            Line line = new Line();
            line.y = attributes.getValue("y");
            if (mIndex != null && mIndex.lineList != null) {
                mIndex.lineList.add(line);
            }
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        localName = localName.toLowerCase();
        if ("group2".equals(localName)) {
            // Clearing mIndexGroup after the append means an index closed outside any group2 is
            // not registered.
            if (mIndexGroup != null) {
                mGroup.indexGroupList.add(mIndexGroup);
                mIndexGroup = null;
            }
        } else if ("index".equals(localName)) {
            // An index is committed only inside an open group2. It then takes the group's name as
            // parentName and becomes findable by id through mIndexMap, where a later duplicate id
            // replaces the earlier entry.
            if (mIndexGroup != null) {
                mIndex.parentName = mIndexGroup.name;
                mIndexGroup.indexList.add(mIndex);
                mGroup.mIndexMap.put(mIndex.id, mIndex);
                mIndex = null;
            }
        }
    }

    void release() {
    }

    /**
     * 语言设置为跟随系统(7)时按系统语言判断，否则判断是否设置为繁体(6)
     */
    private boolean isTW(Context context) {
        int laguageConfig = ThemeUtil.getLanguageConfig(context);
        boolean result = false;
        // Following the system (7) compares only the first locale exactly with
        // Locale.TRADITIONAL_CHINESE, so zh_TW gives true while zh_CN or zh_HK gives false.
        if(laguageConfig == 7) {
            Configuration config = context.getResources().getConfiguration();
            // Android 7.0 (API 24) added the locale list. Older versions read the single,
            // deprecated locale field.
            if(Build.VERSION.SDK_INT >= 24) {
                LocaleList localeList = config.getLocales();
                result = localeList.size() > 0 && Locale.TRADITIONAL_CHINESE.equals(localeList.get(0));
            } else {
                result = Locale.TRADITIONAL_CHINESE.equals(config.locale);
            }
        } else {
            result = laguageConfig == 6;
        }
        return result;
    }
}
