package com.cyvivio.app.main.home;

import static com.cyvivio.app.main.info.InfoTests.await;
import static com.cyvivio.app.main.info.InfoTests.show;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvivio.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The brand home pages: the CDTD daily report banner and pools, and the HUIY 7x24 news.
 */
@RunWith(RobolectricTestRunner.class)
public class BrandHomeJobTest {

    @BeforeClass
    public static void startServer() {
        stubserver.StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        stubserver.StubServer.stop();
    }

    @Test
    public void tdHomeShowsTheDailyReportsInItsBannerAndItsPools() {
        TdHomeFragment fragment = show(new TdHomeFragment());
        ViewFlipper banner = fragment.requireView().findViewById(R.id.vf_td_home_banner);
        await(() -> banner.getChildCount() > 0);
        assertTrue(banner.getVisibility() == View.VISIBLE);
        // each line is the report's day, then its title
        String line = ((TextView) banner.getChildAt(0)).getText().toString();
        assertTrue(line, line.matches("\\d{4}-\\d{2}-\\d{2} {4}.+"));
        // the dragon-tiger pool's rows carry the day each stock was picked
        RecyclerView dragonTiger = fragment.requireView().findViewById(R.id.rv_td_home_dragon_tiger_list);
        await(() -> dragonTiger.getChildCount() > 0);
        TextView picked = dragonTiger.getChildAt(0).findViewById(R.id.ai_strategy_time_id);
        assertTrue(picked.getText().toString(), picked.getText().toString().matches("\\d{4}/\\d{2}/\\d{2}\\s+\\d{2}:\\d{2}"));
    }

    @Test
    public void hyHomeReviewsRankByHighestGain() {
        LinearLayout reviews = show(new HyHomeFragment()).requireView().findViewById(R.id.ll_hy_home_review);
        await(() -> reviews.getChildCount() > 1);
        double[] gain = new double[2];
        for (int i = 0; i < 2; i++) {
            gain[i] = Double.parseDouble(((TextView) reviews.getChildAt(i).findViewById(R.id.tv_hy_rr_change_pct)).getText().toString().replace("%", ""));
        }
        assertTrue(gain[0] + " before " + gain[1], gain[0] >= gain[1]);
    }

    @Test
    public void hyInfo24ListsTheNews() {
        HyInfo24Fragment fragment = show(new HyInfo24Fragment());
        RecyclerView list = fragment.requireView().findViewById(R.id.rv_info24);
        await(() -> list.getChildCount() > 0 && list.getChildAt(0).findViewById(R.id.tv_time) != null);
        TextView time = list.getChildAt(0).findViewById(R.id.tv_time);
        assertTrue(time.getText().length() > 0);
    }
}
