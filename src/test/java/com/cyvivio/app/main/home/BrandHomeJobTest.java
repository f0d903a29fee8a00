package com.cyvivio.app.main.home;

import static com.cyvivio.app.main.info.InfoTests.await;
import static com.cyvivio.app.main.info.InfoTests.host;
import static com.cyvivio.app.main.info.InfoTests.nextStarted;
import static com.cyvivio.app.main.info.InfoTests.show;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cyvivio.R;
import com.cyvivio.app.base.recycler.AbsRecyclerAdapterKt;
import com.cyvivio.app.main.market.activity.StockDetailActivity;
import com.cyvivio.app.main.market.feature.adapter.SjStrategyAdapter;
import com.cyvivio.app.widget.adapter.NewBitmapPagerAdapter;
import com.cyvivio.common.ThemeUtil;

import java.util.Collections;
import java.util.Set;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The brand home pages: the CDTD daily report banner and pools, and the HUIY 7x24 news, 高手复盘 and videos.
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
        // the quotes merged into the pool keep the previous close, which the row's change is computed against
        SjStrategyAdapter rows = (SjStrategyAdapter) dragonTiger.getAdapter();
        await(() -> !Double.isNaN(rows.getItem(0).getLastClose()));
    }

    /** CDTD 快讯: the footer under the news is as tall as its own text, not as the list. */
    @Test
    public void tdExpressNewsFooterWrapsItsText() {
        RecyclerView news = show(new TdHomeFragment()).requireView().findViewById(R.id.rv_td_home_express_news);
        await(() -> news.getChildCount() > 1);
        View footer = news.getChildAt(news.getChildCount() - 1);
        assertTrue(footer.getHeight() + " of " + news.getHeight(), footer.getHeight() < news.getHeight() / 2);
    }

    @Test
    public void hyReviewRowOpensItsStockAndItsReasonExpands() {
        HyHomeFragment fragment = show(new HyHomeFragment());
        ViewGroup reviews = fragment.requireView().findViewById(R.id.ll_hy_home_review);
        await(() -> reviews.getChildCount() > 0 && reviews.getChildAt(0).getHeight() > 0);
        View row = reviews.getChildAt(0);
        TextView reason = row.findViewById(R.id.tv_hy_rr_recommend_reason);
        row.findViewById(R.id.ll_hy_rr_layout).performClick();
        assertEquals(Integer.MAX_VALUE, reason.getMaxLines());
        while (nextStarted() != null) {
            // what the page started on its own before
        }
        // a finger on the stock's name: the row opens the stock
        View name = row.findViewById(R.id.tv_hy_rr_name);
        int[] at = new int[2], rowAt = new int[2];
        name.getLocationInWindow(at);
        row.getLocationInWindow(rowAt);
        float x = at[0] - rowAt[0] + name.getWidth() / 2f, y = at[1] - rowAt[1] + name.getHeight() / 2f;
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(StockDetailActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void hyHomeVideosShowRowByRow() {
        RecyclerView list = show(new HyInfoVideoFragment()).requireView().findViewById(R.id.rv_video);
        await(() -> list.getChildCount() >= 3);
    }

    /** HUIY home 要闻 and 视频: three rows and 查看更多 fit in the pager's 300 dp, 查看更多 at its full height (text measured as drawn). */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void hyHomeNewsAndVideosLeaveRoomForMore() {
        HyHomeFragment fragment = show(new HyHomeFragment());
        ViewPager pager = fragment.requireView().findViewById(R.id.vp_home_bottom);
        for (int id : new int[] {R.id.rv_news, R.id.rv_video}) {
            pager.setCurrentItem(id == R.id.rv_news ? 0 : 1, false);
            await(() -> {
                RecyclerView list = pager.findViewById(id);
                return list != null && list.getChildCount() == 3 && ((View) list.getParent()).findViewById(R.id.tv_more).getHeight() > 0;
            });
            TextView more = ((View) pager.findViewById(id).getParent()).findViewById(R.id.tv_more);
            int shown = more.getHeight();
            more.measure(View.MeasureSpec.makeMeasureSpec(more.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            assertEquals(more.getMeasuredHeight(), shown);
        }
    }

    /** HUIY home in the black theme: the index strip at its foot takes the theme's background, not white. */
    @Test
    public void hyHomeIndexStripTakesTheBlackTheme() {
        ThemeUtil.putThemeConfig(RuntimeEnvironment.getApplication(), ThemeUtil.THEME_BLACK_RED);
        View strip = show(new HyHomeFragment()).requireView().findViewById(R.id.vf_hy_home_index);
        assertEquals(Color.parseColor("#14161C"), ((ColorDrawable) strip.getBackground()).getColor());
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

    /** HUIY home: its refresh thread ends when the page closes. */
    @Test
    public void hyHomeRefreshThreadEndsWithThePage() {
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        HyHomeFragment fragment = show(new HyHomeFragment());
        Thread refresh = Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t instanceof HomeRefreshThread && !before.contains(t)).findFirst().get();
        fragment.getParentFragmentManager().beginTransaction().remove(fragment).commitNow();
        await(() -> !refresh.isAlive());
    }

    /** HUIY 7x24: a scroll to the bottom while a refresh is on its way shows the fresh page once. */
    @Test
    public void hyInfo24LoadMoreDuringRefreshShowsThePageOnce() throws InterruptedException {
        HyInfo24Fragment fragment = show(new HyInfo24Fragment());
        AbsRecyclerAdapterKt<?> rows = (AbsRecyclerAdapterKt<?>) ((RecyclerView) fragment.requireView().findViewById(R.id.rv_info24)).getAdapter();
        await(() -> rows.getDataCount() > 0);
        int shown = rows.getDataCount();
        fragment.refresh();
        Thread.sleep(300);
        fragment.request();
        long until = System.currentTimeMillis() + 1500;
        await(() -> System.currentTimeMillis() > until);
        assertEquals(shown, rows.getDataCount());
    }

    @Test
    public void hyInfo24ListsTheNews() {
        HyInfo24Fragment fragment = show(new HyInfo24Fragment());
        RecyclerView list = fragment.requireView().findViewById(R.id.rv_info24);
        await(() -> list.getChildCount() > 0 && list.getChildAt(0).findViewById(R.id.tv_time) != null);
        TextView time = list.getChildAt(0).findViewById(R.id.tv_time);
        assertTrue(time.getText().length() > 0);
    }

    /** The banner pager (HUIY and GDD home, HUIY 我的) given new banners: its page shows the new banner, not the old one. */
    @Test
    public void bannerPagerGivenNewBannersShowsThem() {
        AppCompatActivity screen = host();
        NewBitmapPagerAdapter<String> adapter = new NewBitmapPagerAdapter<>(screen, 0, 0, 0, (banner, iv) -> {
            iv.setContentDescription(banner);
            return "";
        });
        FrameLayout pager = new FrameLayout(screen);
        adapter.normalReplace(Collections.singletonList("旧广告"));
        adapter.destroyItem(pager, 0, adapter.instantiateItem(pager, 0));
        adapter.normalReplace(Collections.singletonList("新广告"));
        ImageView page = (ImageView) ((ViewGroup) adapter.instantiateItem(pager, 0)).getChildAt(0);
        assertEquals("新广告", page.getContentDescription());
    }
}
