/*
 * Holds one index result passed between chart components. Along with it are time stamps, a remove
 * flag, an only-update-skill flag and the main skill name. create builds a result containing a
 * single line from one value. The no-argument constructor leaves skillOfMain null.
 */
package com.cyvivio.app.main.market.chart.presenter;

import com.cyvivio.app.main.market.chart.entity.IndexCellBean;
import com.cyvivio.app.main.market.chart.entity.IndexResult;
import com.velvono.common.Callback;

import java.util.ArrayList;
import java.util.List;

public class IndexTransfer {

    public IndexResult indexResult;

    public List<Long> timeMills;

    public boolean isRemove = false;
    public boolean isOnlyUpdateSkill = false;
    public String skillOfMain;

    public IndexTransfer() {
        this(null);
    }

    public IndexTransfer(String operateSkill) {
        skillOfMain = operateSkill;
    }

    /**
     * Builds a one-line IndexResult: the results array is created as 1x1, then its only row is
     * replaced by the cell's values1. The callback may adjust the cell first.
     */
    public static IndexTransfer create(String skill, int type, int lineCount, int candleLineIndex, double value,
                                       Callback<IndexCellBean> callback) {
        IndexTransfer indexTransfer = new IndexTransfer();
        indexTransfer.indexResult = new IndexResult();
        indexTransfer.indexResult.results = new double[1][1];
        indexTransfer.indexResult.lines = new ArrayList<>(1);
        indexTransfer.indexResult.setSkillType(skill);
        IndexCellBean cellBean = IndexCellBean.create("", lineCount, type, candleLineIndex, value);
        cellBean.skill = skill;
        // The callback runs before the cell is added and before values1 is read, so whatever it
        // leaves in values1 ends up in results.
        if (callback != null)
            callback.nextStep(cellBean, 0, "");
        indexTransfer.indexResult.lines.add(cellBean);
        // The row now refers to the same array as cellBean.values1, so a later change to either
        // one shows in both.
        indexTransfer.indexResult.results[0] = cellBean.values1;
        return indexTransfer;
    }
}
