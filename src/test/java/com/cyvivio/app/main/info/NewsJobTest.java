/*
 * Walks the news module end to end against StubServer: InfoActivity's tabs and pager, the first
 * tab's list, and the article opened from its first row. The article's title must match the row's.
 * A second test opens an item with a PDF url and checks that PdfActivity is started with that url.
 * It then waits until the viewer has saved the file and checks its first bytes.
 */
package com.cyvivio.app.main.info;

import static com.cyvivio.app.main.info.InfoTests.await;
import static com.cyvivio.app.main.info.InfoTests.host;
import static com.cyvivio.app.main.info.InfoTests.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cyvivio.R;
import com.cyvivio.util.ServerManager;
import com.cyvivio.app.main.info.activity.HKInfoContentActivity;
import com.cyvivio.app.main.info.activity.InfoActivity;
import com.cyvivio.app.main.info.adapter.FragmentAdapter;
import com.cyvivio.app.main.info.bean.InfoTabItemBean;
import com.cyvivio.app.main.info.fragment.HKInfoTabFragment;
import com.cyvivio.app.main.web.activity.PdfActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The news module: category tabs, a category's news list, and one article.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsJobTest {

    @BeforeClass
    public static void startServer() {
        stubserver.StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        stubserver.StubServer.stop();
    }

    @Test
    public void tabsListAndArticle() {
        // start records an intent on the host; nextStarted hands it to buildActivity, so
        // InfoActivity runs with the extras start puts in.
        InfoActivity.start(host(), 10);
        InfoActivity activity = Robolectric.buildActivity(InfoActivity.class, nextStarted()).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        ViewPager pager = activity.findViewById(R.id.vp);
        // Both are needed: the tab count and the adapter that getItem reads below.
        await(() -> tabs.getTabCount() > 0 && pager.getAdapter() != null);

        // The first page's fragment, taken from the pager's FragmentAdapter; the cast assumes an
        // HKInfoTabFragment.
        HKInfoTabFragment first = (HKInfoTabFragment) ((FragmentAdapter) pager.getAdapter()).getItem(0);
        RecyclerView list = first.mRecyclerView;
        // Waits for a row with a title view, not just any child, before reading its text.
        await(() -> list.getChildCount() > 0 && list.getChildAt(0).findViewById(R.id.title) != null);
        String title = ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString();
        assertFalse(TextUtils.isEmpty(title));

        // A click on the row must start HKInfoContentActivity.
        list.getChildAt(0).performClick();
        Intent article = nextStarted();
        assertEquals(HKInfoContentActivity.class.getName(), article.getComponent().getClassName());
        HKInfoContentActivity content = Robolectric.buildActivity(HKInfoContentActivity.class, article).setup().get();
        TextView titleView = content.findViewById(R.id.tv_title);
        await(() -> titleView.getText().length() > 0);
        // Matching the row's title ties the opened article to the clicked row.
        assertEquals(title, titleView.getText().toString());
    }

    /** The viewer downloads the document (a real PDF; its native renderer can't load under Robolectric). */
    @Test
    public void anItemWithAPdfUrlOpensThePdfViewer() throws Exception {
        InfoTabItemBean item = new InfoTabItemBean();
        item.title = "年报";
        // The url is built from ServerManager.httpUrl("h5") plus a path ending in report.pdf; the
        // test expects such an item to go to PdfActivity, not the article screen.
        item.url = ServerManager.httpUrl("h5") + "/files/report.pdf";
        HKInfoContentActivity.startActivity(org.robolectric.RuntimeEnvironment.getApplication(), item);
        Intent next = nextStarted();
        assertEquals(PdfActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(item.url, next.getStringExtra("url"));

        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                .grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PdfActivity pdf = Robolectric.buildActivity(PdfActivity.class, next).setup().get();
        // The test expects the file under getFileDir(pdf, "/pdf"), named after the url's last
        // segment.
        java.io.File file = new java.io.File(com.velvono.util.FileUtils.getFileDir(pdf, "/pdf"), "report.pdf");
        // A length above zero only shows writing has begun; only the first five bytes are read
        // afterwards.
        await(() -> file.length() > 0);
        byte[] head = new byte[5];
        try (java.io.InputStream in = new java.io.FileInputStream(file)) {
            // The single read must return all five bytes; a shorter file fails here.
            assertEquals(5, in.read(head));
        }
        // Decoded as US-ASCII, the five bytes must be the PDF signature %PDF-.
        assertEquals("%PDF-", new String(head, java.nio.charset.StandardCharsets.US_ASCII));
    }
}
