package com.cyvivio.app.main.market.feature;

import static com.cyvivio.app.main.market.feature.FeatureTests.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvivio.R;
import com.cyvivio.app.main.market.feature.entity.BtBroker;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * HK broker tracking: the broker search lists the brokers of the stand-in server and hands the
 * tapped one back to the tracking page.
 */
@RunWith(RobolectricTestRunner.class)
public class BrokerTrackingJobTest {

    @BeforeClass
    public static void startServer() {
        stubserver.StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        stubserver.StubServer.stop();
    }

    @Test
    public void tappedBrokerIsReturned() {
        BrokerSearchActivity activity = Robolectric.buildActivity(BrokerSearchActivity.class,
                new Intent().putExtra("arg", 0).putExtra("arg1", "")).setup().get();
        RecyclerView list = activity.findViewById(R.id.broker_search_list_id);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0);

        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        BtBroker broker = shadowOf(activity).getResultIntent().getParcelableExtra("object");
        assertNotNull(broker);
        assertEquals(broker.getBrokerId(), ((android.widget.TextView) list.getChildAt(0)
                .findViewById(R.id.broker_search_item_code_id)).getText().toString());
    }
}
