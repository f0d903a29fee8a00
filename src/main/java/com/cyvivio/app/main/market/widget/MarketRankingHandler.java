/*
 * Provides ranking section definitions for several markets and builds RankingSectionLayout views
 * for them. updateContentView pushes each list in the incoming map to the section found for its
 * key and installs a listener that forwards taps with that list. The static builders differ only
 * in which titles and integers they pair; getHKSection2 and getUSSection return three and one
 * sections.
 */
package com.cyvivio.app.main.market.widget;

import android.content.Context;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.cyvivio.R;
import com.cyvivio.app.entity.RankingStock;
import com.cyvivio.app.widget.SectionLayout;

import java.util.ArrayList;
import java.util.List;

public class MarketRankingHandler extends AbstractHandler<RankingStock> {
    /**
     * The integer given to getSection with each title is the value that incoming map keys must
     * match for findSectionLayoutByType to locate the section.
     */
    public static List<SectionLayout.Section> getHKSection(Context context){
        List<SectionLayout.Section> list = new ArrayList<>(4);
        list.add(getSection(context, R.string.hk_rise_ranking,  0));
        list.add(getSection(context, R.string.hk_fall_ranking,  1));
        list.add(getSection(context, R.string.hk_volume_ranking,  2));
        list.add(getSection(context, R.string.hk_amount_ranking,  3));
        return list;
    }

    public static List<SectionLayout.Section> getHKSection2(Context context){
        List<SectionLayout.Section> list = new ArrayList<>(4);
        list.add(getSection(context, R.string.hk_rise_main_gem_ranking, 12));
        list.add(getSection(context, R.string.hk_rise_main_ranking, 13));
        list.add(getSection(context, R.string.hk_rise_gem_ranking, 14));
        return list;
    }

    public static List<SectionLayout.Section> getUSSection(Context context){
        List<SectionLayout.Section> list = new ArrayList<>(4);
        list.add(getSection(context, R.string.us_rise_ranking,  6));
        return list;
    }

    public static List<SectionLayout.Section> getHSSection(Context context){
        List<SectionLayout.Section> list = new ArrayList<>(4);
        list.add(getSection(context, R.string.hs_rise_ranking,  7));
        list.add(getSection(context, R.string.hs_fall_ranking,  8));
        list.add(getSection(context, R.string.hs_change_hands_ranking, 9));
        list.add(getSection(context, R.string.hs_amount_ranking,  10));
        list.add(getSection(context, R.string.hs_amplitude_ranking,  11));
        return list;
    }

    public MarketRankingHandler(ViewGroup parent) {
        super(parent);
    }

    @Override
    protected SectionLayout<?> createSectionLayout(Context context) {
        return new RankingSectionLayout(context);
    }

    @Override
    public void updateContentView(SparseArray<List<RankingStock>> map) {
        // A null or empty map leaves every section unchanged.
        if(map == null || map.size() <= 0) {
            return;
        }

        //update TYPE data
        for(final int type : keys(map)){
            // The cast assumes the layout came from createSectionLayout. Missing layouts or null
            // lists are skipped so the other keys still update.
            RankingSectionLayout layout = (RankingSectionLayout) findSectionLayoutByType(type);
            List<RankingStock> list = map.get(type);
            if(layout == null || list == null){
                continue;
            }

            //update data
            layout.updateView(list);

            // The listener is replaced on every update and captures this call's list. A tap
            // therefore reports the list most recently shown, and no tap is forwarded when the
            // handler has no outer listener.
            layout.setOnItemSelectedListener((view, data, index) -> {
                if(mOnItemSelectedListener != null){
                    mOnItemSelectedListener.onItemSelected(list, view, data, index);
                }
            });
        }
    }
}
