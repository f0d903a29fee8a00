/*
 * Shows VideoSummaryFragment in a test host and feeds it two LivingClassDetail objects in turn:
 * one with a theme and an introduction, which must fill the data layout with the theme as title,
 * then a blank one, which must switch to the empty layout. The main looper is run after each
 * update because the views change through posted work.
 */
package com.cyvivio.app.main.market.feature;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cyvivio.R;
import com.cyvivio.app.main.market.feature.entity.LivingClassDetail;
import com.cyvivio.app.main.market.feature.fragment.VideoSummaryFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Video class summary: a class with a theme and an introduction is shown, one without them shows
 * the empty state.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoJobTest {

    @Test
    public void classSummaryOrEmptyState() {
        // show returns only once the fragment's view exists, so requireView is safe on the next
        // line.
        VideoSummaryFragment fragment = FeatureTests.show(VideoSummaryFragment.Companion.getInstance());
        View root = fragment.requireView();

        LivingClassDetail detail = new LivingClassDetail();
        detail.setTheme("趋势交易");
        detail.setIntroduction("每日复盘");
        fragment.setLivingClassDetail(detail);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, root.findViewById(R.id.cl_have_data).getVisibility());
        assertEquals("趋势交易", ((TextView) root.findViewById(R.id.live_video_title_id)).getText().toString());

        // A fresh LivingClassDetail has no theme and no introduction, which is what selects the
        // empty state.
        fragment.setLivingClassDetail(new LivingClassDetail());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, root.findViewById(R.id.cl_empty_data).getVisibility());
    }
}
