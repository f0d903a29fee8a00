/*
 * Provides section definitions for the hot lists of three markets and the section view they use.
 * createSectionLayout pairs each HotSectionLayout with a StockHotLayout as its first content
 * child, which HotSectionLayout.updateView requires. updateContentView routes each map entry to
 * the section found for its key and wraps the item listener so it also receives the full list.
 */
package com.cyvivio.app.main.market.widget;

import android.content.Context;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cyvivio.R;
import com.cyvivio.app.entity.HotStock;
import com.cyvivio.app.widget.SectionLayout;
import com.cyvivio.app.widget.StockHotLayout;

import java.util.ArrayList;
import java.util.List;

public class MarketHotHandler extends AbstractHandler<HotStock> {
    /**
     * Each entry pairs a title resource with the integer passed to getSection. Incoming data
     * reaches a section only when its map key is resolved by findSectionLayoutByType.
     */
    public static List<SectionLayout.Section> getHKSection(Context context){
        List<SectionLayout.Section> list = new ArrayList<>(1);
        list.add(getSection(context, R.string.hot_industry, 20));

        return list;
    }

    public static List<SectionLayout.Section> getUSSection(Context context){
        List<SectionLayout.Section> list = new ArrayList<>(1);
        list.add(getSection(context, R.string.hot_industry, 25));
        return list;
    }

    public static List<SectionLayout.Section> getHSSection(Context context){
        List<SectionLayout.Section> list = new ArrayList<>(2);
        //热门概念
        list.add(getSection(context, R.string.hot_concept, 35));
        //热门行业
        list.add(getSection(context, R.string.hot_industry, 30));
        return list;
    }

    public MarketHotHandler(ViewGroup parent) {
        super(parent);
    }

    @Override
    protected SectionLayout<?> createSectionLayout(Context context) {
        SectionLayout<HotStock> sl = new HotSectionLayout(context);
        StockHotLayout stockLayout = new StockHotLayout(context);
        sl.addContentChildView(stockLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return sl;
    }

    @Override
    public void updateContentView(SparseArray<List<HotStock>> map) {
        if(map == null || map.size() <= 0) {
            return;
        }

        //update TYPE data
        for(final int type : keys(map)){
            // The cast assumes every section layout of this handler was made by
            // createSectionLayout. Keys with no matching layout or a null list are skipped.
            HotSectionLayout layout = (HotSectionLayout) findSectionLayoutByType(type);
            List<HotStock> list = map.get(type);
            if(layout == null || list == null){
                continue;
            }
            // The listener is set before updateView because updateView copies it onto the
            // StockHotLayout. In the other order the inner layout would keep the previous
            // listener. The lambda captures this key's list so the outer listener gets it with the
            // tapped item.
            layout.setOnItemSelectedListener((view, data, index) -> {
                if(mOnItemSelectedListener != null){
                    mOnItemSelectedListener.onItemSelected(list, view, data, index);
                }
            });
            layout.updateView(list);
        }
    }
}
