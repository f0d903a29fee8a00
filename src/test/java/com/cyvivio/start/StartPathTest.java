package com.cyvivio.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import com.cyvivio.R;
import com.cyvivio.app.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The start path as README's command takes it: launcher, privacy consent, login, the main screen's five tabs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartPathTest {
    static final String STEPS = "wait:1500;tap:privacy_confirm;wait:500;allow;wait:2000;"
            + "type:et_account=demo;type:et_password=123456;tap:btn_contract_protocol_cb_id;tap:btn_login;wait:4000";

    @Test
    public void launcherConsentLoginReachesMainWithFiveTabs() throws Exception {
        Activity end = new AppStart().run(STEPS);
        assertTrue(end.getClass().getName(), end instanceof MainActivity);
        assertEquals(5, ((ViewGroup) end.findViewById(R.id.nav_menu_id)).getChildCount());
    }
}
