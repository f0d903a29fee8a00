package com.cyvivio.app.main.market.feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyvivio.app.main.market.feature.entity.AfsaRecord;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Unusual-move notices: each notice shows its day, marked today, yesterday or N days ago up to ten
 * days, and the bare date when older.
 */
@RunWith(RobolectricTestRunner.class)
public class AfsaJobTest {

    private static final long DAY = 24L * 60 * 60 * 1000;

    private static String timeOf(long ms) {
        AfsaRecord record = new AfsaRecord();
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
        assertEquals(dateOf(now - 36 * 3600_000L) + " 昨天", timeOf(now - 36 * 3600_000L));
        assertEquals(dateOf(now - 5 * DAY - 60_000) + " 5日前", timeOf(now - 5 * DAY - 60_000));
        assertEquals(dateOf(now - 12 * DAY), timeOf(now - 12 * DAY));
    }
}
