/*
 * Runs the brand's login path through AppStart and checks the main screen it ends on. The brand
 * comes from ServerManager's APP_ID, so in a default build the first assert fails at once instead
 * of passing against the wrong brand. The tab labels are compared with MainMenuSource's titles in
 * order, so the menu the screen builds and the source's title array must match one for one.
 */
package com.cyvivio.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvivio.R;
import com.cyvivio.app.MainActivity;
import com.cyvivio.app.MainMenuSource;
import com.cyvivio.util.ServerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start path of another brand than the default, built for it (CI: mvn test -Dbrand=HUIY -Dtest=BrandStartPathTest;
 * the default build leaves it out): launcher, privacy consent, the brand's login page, its main screen with its tabs,
 * while its home page loads.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrandStartPathTest {

    @Test
    public void launcherConsentLoginReachesTheBrandsMainScreen() throws Exception {
        ServerManager.AppId brand = ServerManager.INSTANCE.getAPP_ID();
        assertNotEquals("built for the default brand: pass -Dbrand", ServerManager.AppId.DEFAULT, brand);
        // HUIY and GDD have no protocol block on their login page (LoginActivity.customizeViews)
        boolean protocol = brand != ServerManager.AppId.HUIY && brand != ServerManager.AppId.GDD;
        // The protocol checkbox tap is added only when protocol is true; otherwise the steps go
        // straight from typing the password to the login tap.
        Activity end = new AppStart().run("wait:1500;tap:privacy_confirm;wait:500;allow;wait:2000;"
                + "type:et_account=demo;type:et_password=123456;" + (protocol ? "tap:btn_contract_protocol_cb_id;" : "")
                + "tap:btn_login;wait:6000");
        // The class name is the failure message, so a login that stalls shows which screen it
        // stopped on.
        assertTrue(end.getClass().getName(), end instanceof MainActivity);
        ViewGroup menu = end.findViewById(R.id.nav_menu_id);
        // The titles are string resource ids, resolved below through the activity's getString.
        int[] titles = new MainMenuSource(false).getTitles();
        assertEquals(titles.length, menu.getChildCount());
        for (int i = 0; i < titles.length; i++) {
            // Each tab is taken to be a ViewGroup whose second child is its label; a tab laid out
            // otherwise fails the cast.
            TextView text = (TextView) ((ViewGroup) menu.getChildAt(i)).getChildAt(1);
            assertEquals(brand.name(), end.getString(titles[i]), text.getText().toString());
        }
    }
}
