/*
 * Covers the day label of unusual-move notices and its display. timeOf builds an AfsaRecord from a
 * millisecond time and returns its formatted label. dateOf formats the same instant with the date
 * pattern the label is expected to start with. records asks AfsaPresenter for either the full list
 * or the home list and waits until the adapter callback has delivered a batch. The display test
 * then puts the full list into AfsaRecyclerAdapter rows and the home list into HomeAfsaViewAdapter
 * cards, and expects both to show the same day text.
 */
package com.cyvivio.app.main.market.feature;

import static com.cyvivio.app.main.market.feature.FeatureTests.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvivio.R;
import com.cyvivio.app.main.home.HomeAfsaViewAdapter;
import com.cyvivio.app.main.market.feature.adapter.AfsaRecyclerAdapter;
import com.cyvivio.app.main.market.feature.entity.AfsaAllRecord;
import com.cyvivio.app.main.market.feature.entity.AfsaRecord;
import com.cyvivio.app.main.market.feature.presenter.AfsaPresenter;
import com.velvono.common.UpdatableAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Unusual-move notices: each notice shows its day, marked today, yesterday or N days ago up to ten
 * days, and the bare date when older; the list's rows and the home page's cards show it from the stand-in
 * server's notices, which come with the average rise since.
 */
@RunWith(RobolectricTestRunner.class)
public class AfsaJobTest {

    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    @BeforeClass
    public static void startServer() {
        stubserver.StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        stubserver.StubServer.stop();
    }

    private static String timeOf(long ms) {
        AfsaRecord record = new AfsaRecord();
        // The record keeps its time as a string of epoch milliseconds, so the long is converted
        // before getTime formats it.
        record.time = String.valueOf(ms);
        return record.getTime();
    }

    private static String dateOf(long ms) {
        return new SimpleDateFormat("yyyy年M月d日", Locale.CHINA).format(new Date(ms));
    }

    @Test
    public void noticeDayIsMarkedByItsAge() {
        long now = System.currentTimeMillis();
        assertTrue(timeOf(now - 60_000).endsWith("今日"));
        // 36 × 3,600,000 ms is a day and a half back, so the label is the date followed by a space
        // and 昨天.
        assertEquals(dateOf(now - 36 * 3600_000L) + " 昨天", timeOf(now - 36 * 3600_000L));
        // Five days plus one more minute back gives " 5日前". Twelve days back is past the ten-day
        // range, so only the bare date comes back.
        assertEquals(dateOf(now - 5 * DAY - 60_000) + " 5日前", timeOf(now - 5 * DAY - 60_000));
        assertEquals(dateOf(now - 12 * DAY), timeOf(now - 12 * DAY));
    }

    @Test
    public void rowsAndHomeCardsShowTheNoticeDayWithTheAverageRise() {
        AfsaAllRecord all = records(false);
        // The reported average rise must equal the plain mean of every record's maxPct, within
        // 1e-9.
        assertEquals(all.getList().stream().mapToDouble(r -> r.maxPct).average().getAsDouble(), all.getAverageIncrease(), 1e-9);
        String day = all.getList().get(0).getTime();
        assertTrue(day, day.matches("\\d{4}年\\d{1,2}月\\d{1,2}日 .+"));

        AppCompatActivity host = Robolectric.setupActivity(AppCompatActivity.class);
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        // The records are copied into a new list so the adapter does not share the list the
        // response returned.
        list.setAdapter(new AfsaRecyclerAdapter(host, new ArrayList<>(all.getList())));
        host.setContentView(list);
        // Idling the main looper lets the RecyclerView lay out its first row before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(day, ((TextView) list.getChildAt(0).findViewById(R.id.afsa_list_item_time_id)).getText().toString());

        HomeAfsaViewAdapter cards = new HomeAfsaViewAdapter(host, null, null);
        cards.replace(records(true).getList());
        View first = (View) cards.instantiateItem(new FrameLayout(host), 1);   // page 0 repeats the last card
        // A card splits the label over two views, the date and the age text, so they are joined
        // with one space to compare against the row's label.
        assertEquals(day, ((TextView) first.findViewById(R.id.afsa_time_id)).getText() + " "
                + ((TextView) first.findViewById(R.id.afsa_delay_time_id)).getText());
    }

    private static AfsaAllRecord records(boolean home) {
        // A thread-safe list, so the presenter's callback can add to it while await polls it on
        // the test thread.
        List<AfsaAllRecord> got = new CopyOnWriteArrayList<>();
        UpdatableAdapter<AfsaAllRecord> into = new UpdatableAdapter<AfsaAllRecord>() {
            @Override
            public void onUpdateDataList(List<AfsaAllRecord> list, int code, String msg) {
                got.addAll(list);
            }
        };
        if (home) {
            new AfsaPresenter(0, "zh_CN").requestHomeRecordList(1, 3, into);
        } else {
            new AfsaPresenter(0, "zh_CN").requestRecordList(1, 30, into);
        }
        await(() -> !got.isEmpty());
        // Only the first delivered record set is used. await guarantees it exists, so get(0)
        // cannot fail on an empty list.
        return got.get(0);
    }
}
