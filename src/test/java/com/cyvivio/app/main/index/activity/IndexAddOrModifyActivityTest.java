/*
 * Drives IndexAddOrModifyActivity in addition mode, and IndexPermissionUtils directly. The
 * addition test seeds IndexConst.USER_GROUP with the asset group before building the screen, then
 * ticks EMA and submits. It then reads the stored list back through IndexCacheUtils. The @After
 * clears USER_GROUP so no later test sees this group. The rights test asks about a paid and a free
 * indicator and about the default sub list.
 */
package com.cyvivio.app.main.index.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvivio.R;
import com.cyvivio.app.main.index.IndexCacheUtils;
import com.cyvivio.app.main.index.IndexConst;
import com.cyvivio.app.main.index.IndexManager;
import com.cyvivio.app.main.index.IndexPermissionUtils;
import com.cyvivio.app.main.index.entity.IndexCacheData;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Indicator settings: adding an indicator in the addition screen stores it in the user's list;
 * a paid indicator stays behind the rights check.
 */
@RunWith(RobolectricTestRunner.class)
public class IndexAddOrModifyActivityTest {

    @After
    public void tearDown() {
        // Runs after every test, failed ones too, so the group set in addedIndicatorIsStored never
        // carries over.
        IndexConst.USER_GROUP.remove();
    }

    @Test
    public void addedIndicatorIsStored() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IndexAddOrModifyActivity.class);
        intent.putExtra("title", "添加指标");
        intent.putExtra("arg", IndexAddOrModifyActivity.INDEX_ADDITION_MODE);
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Set before the activity is built, so the group is already in place while the screen is
        // set up.
        IndexConst.USER_GROUP.set(IndexManager.getManager().getGroupFromAssets(host));
        IndexAddOrModifyActivity activity = Robolectric.buildActivity(IndexAddOrModifyActivity.class, intent).setup().get();
        // Runs the posted work so that the left groups and the list are filled.
        shadowOf(Looper.getMainLooper()).idle();

        LinearLayout left = activity.findViewById(R.id.index_addition_left_layout_id);
        // Five entries, one per group, the same count shippedFileParses reads from the assets.
        assertEquals(5, left.getChildCount());
        RecyclerView list = activity.findViewById(R.id.recycle_view_id);
        // The list is measured and laid out at 800 by 2000 px by hand so that its rows are
        // attached before getChildAt.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 2000);
        // the first group lists MA first and EMA second; EMA is not in the default list
        View ema = list.getChildAt(1);
        assertEquals("EMA", ((TextView) ema.findViewById(R.id.index_addition_title_id)).getText().toString());
        CheckBox checkBox = ema.findViewById(R.id.index_addition_cb_id);
        assertFalse(checkBox.isChecked());
        // The click goes to the title row, not the box, and must still tick the checkbox.
        ema.findViewById(R.id.index_addition_title_layout_id).performClick();
        assertTrue(checkBox.isChecked());

        activity.findViewById(R.id.index_addition_submit_id).performClick();
        // found stays true once any stored id is EMA, so duplicates or order do not matter.
        boolean found = false;
        for (IndexCacheData data : IndexCacheUtils.readAllSkillList(activity)) {
            found |= "EMA".equals(data.id);
        }
        assertTrue(found);
        // Submitting must also end the screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void paidIndicatorNeedsRights() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        View anchor = activity.getWindow().getDecorView();
        assertFalse(IndexPermissionUtils.checkIndexPermission(activity, anchor, "金盾指标"));
        assertTrue(IndexPermissionUtils.checkIndexPermission(activity, anchor, "MA"));
        // Arrays.asList equality compares element by element, so the order 成交量 then MACD is part
        // of the check.
        assertEquals(Arrays.asList("成交量", "MACD"), IndexPermissionUtils.getDefaultSubSkillsBy(activity));
    }
}
