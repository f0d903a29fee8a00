/*
 * Checks the indicator config through IndexManager. It parses the bundled assets into a Group,
 * writes an edited Group with AppUtil.writeIndexFile and reads it back, and feeds the edited MA
 * period into IndexMathTool's native calculation. A last test checks both LanguageTransfer
 * directions. No test here talks to the server.
 */
package com.cyvivio.app.main.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AppCompatActivity;

import com.cyvivio.app.main.index.entity.Group;
import com.cyvivio.app.main.index.entity.Index;
import com.cyvivio.app.main.market.chart.utils.IndexMathTool;
import com.cyvivio.app.main.market.chart.widget.KlineChartViewItemTest;
import com.cyvivio.common.AppUtil;
import com.zscf.api.ndk.TechIndexLibHelper;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The indicator file: the shipped sys_index.xml parses into groups, indexes, params and lines; an
 * edited parameter is saved, read back, and used by the next calculation.
 */
@RunWith(RobolectricTestRunner.class)
public class IndexManagerTest {

    @Test
    public void shippedFileParses() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Group group = IndexManager.getManager().getGroupFromAssets(activity);
        assertEquals(5, group.indexGroupList.size());
        Index ma = group.findIndexBy("MA");
        assertTrue(ma.isMainSkillType());
        assertEquals("MA(5,10,20,60,120)", ma.getTitle());
        Index kdj = group.findIndexBy("KDJ");
        assertFalse(kdj.isMainSkillType());
        assertEquals(3, kdj.lineList.size());
        // Line values are strings, so the third KDJ line's y is compared as "80".
        assertEquals("80", kdj.lineList.get(2).y);
        assertEquals("超买超卖", kdj.parentName);
    }

    @Test
    public void editedParameterIsSavedAndUsed() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Group group = IndexManager.getManager().getGroup(activity);
        // Changes the first MA period from 5 to 7 in memory only; nothing is stored until
        // writeIndexFile.
        group.findIndexBy("MA").paramList.get(0).defaultStr = "7";
        AtomicInteger status = new AtomicInteger();
        AppUtil.writeIndexFile(activity, group, (code, msg) -> status.set(code));
        // Checked straight after the call, so it holds only if the callback has run by the time
        // writeIndexFile returns.
        assertEquals(200, status.get());

        // A fresh getGroup must read the stored 7 back into the title.
        assertEquals("MA(7,10,20,60,120)", IndexManager.getManager().getGroup(activity).findIndexBy("MA").getTitle());
        assertTrue(TechIndexLibHelper.isLoadOk());
        double[] ma1 = IndexMathTool.getMainIndex(KlineChartViewItemTest.candles(10), "MA",
                IndexMathTool.KLTDay, null).indexResult.results[0];
        // With 7 periods, indexes 0 to 5 lack seven candles and hold INVALID_VALUE; under the old
        // 5 index 5 would carry a value, so this proves the edit was used.
        assertEquals(IndexMathTool.INVALID_VALUE, ma1[5], 0);
        assertEquals(13.0, ma1[6], 1e-9);
        // Releases the native library loaded for the calculation.
        TechIndexLibHelper.destroyTechIndexLib();
    }

    @Test
    public void traditionalChineseConversion() {
        assertEquals("主力吸籌", LanguageTransfer.TRANSFER_TOTW.formatValue("主力吸筹"));
        assertEquals("主力吸筹", LanguageTransfer.TRANSFER_TOCN.formatValue("主力吸籌"));
        assertEquals(null, LanguageTransfer.TRANSFER_TOTW.formatValue(null));
    }
}
