/*
 * Checks AccountUtil on its own: storing a login from a UserInfoBean parsed from JSON, logging
 * out, and keeping guest mode 2 apart from a real login. It feeds a server list to the
 * quote-server rotation and follows nextUrlConfig from the first quote server to the second, then
 * to none. It also checks the Hong Kong mobile rule on three numbers.
 */
package com.cyvivio.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;


import com.cyvivio.app.main.user.bean.UrlConfigBean;
import com.cyvivio.app.main.user.bean.UserInfoBean;
import com.google.gson.reflect.TypeToken;
import com.velvono.util.JsonUtil;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Login state, the quote-server rotation and the phone rule that the jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountUtilTest {
    // the application the app code itself uses (AppContext keeps the first one of the run)
    private final Application app = BUtils.getApp();

    @Test
    public void loginIsKeptUntilLogoutAndGuestsDoNotCount() {
        AccountUtil.onLogin(app, JsonUtil.jsonToBean("{\"loginName\":\"demo\",\"sessionCode\":\"s1\",\"loginMode\":1,"
                + "\"id\":42,\"mobile\":\"13800000000\"}", UserInfoBean.class));
        // isLogin, the customer id and the mobile all come from the one bean that onLogin stored.
        assertTrue(AccountUtil.isLogin(app));
        assertEquals(42, AccountUtil.getCustomerId(app));
        assertEquals("13800000000", AccountUtil.getMobile(app));

        AccountUtil.onLogout(app);
        assertFalse(AccountUtil.isLogin(app));
        // Logout empties the account but keeps the cached login name, here demo.
        assertEquals("", AccountUtil.getAccount(app));
        assertEquals("demo", AccountUtil.getAccountCache(app));

        AccountUtil.onLogin(app, JsonUtil.jsonToBean("{\"loginName\":\"g\",\"sessionCode\":\"s2\",\"loginMode\":2}",
                UserInfoBean.class));
        // loginMode 2 counts as a guest, and a guest is not logged in.
        assertTrue(AccountUtil.isGuest(app));
        assertFalse(AccountUtil.isLogin(app));
    }

    @Test
    public void failedQuoteServerRotatesToTheNextOne() {
        List<UrlConfigBean.Server> servers = JsonUtil.jsonToBeanList("[{\"ip\":\"127.0.0.1\",\"httpPort\":18080,\"serverPort\":18080,\"serverType\":1},"
                + "{\"ip\":\"127.0.0.2\",\"httpPort\":18080,\"serverPort\":18080,\"serverType\":1},"
                + "{\"ip\":\"127.0.0.3\",\"httpPort\":1,\"serverPort\":1,\"serverType\":34}]",
                new TypeToken<List<UrlConfigBean.Server>>() {
                }.getType());
        AccountUtil.putAllUrlConfig(app, servers);
        // Only the two entries with serverType 1 are counted as quote servers; the type 34 entry
        // is left out.
        assertEquals(2, AccountUtil.getQuoteServers(app).size());
        assertEquals("http://127.0.0.1:18080", AccountUtil.getQuotationUrl());

        // Moving on marks the current server as failed and makes the next one current.
        UrlConfigBean.Server next = AccountUtil.nextUrlConfig(app);

        assertEquals("127.0.0.2", next.getIp());
        assertTrue(AccountUtil.isErrServer(app, "http://127.0.0.1:18080"));
        // The push URL follows the new current server, with the ws scheme and the /ws/quote path.
        assertEquals("ws://127.0.0.2:18080/ws/quote", AccountUtil.getQuotationPushUrl());

        AccountUtil.putAllUrlConfig(app, servers.subList(0, 1));
        // With a single quote server there is none to move to, so nextUrlConfig returns null.
        assertNull(AccountUtil.nextUrlConfig(app));
    }

    @Test
    public void hongKongMobilesHaveEightDigits() {
        assertTrue(AccountUtil.isHKPhoneLegal("51234567"));
        assertFalse(AccountUtil.isHKPhoneLegal("13800000000"));
        // Eleven digits and seven digits are both refused; only eight passes.
        assertFalse(AccountUtil.isHKPhoneLegal("1234567"));
    }
}
