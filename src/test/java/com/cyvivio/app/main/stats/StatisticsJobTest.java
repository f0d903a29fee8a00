/*
 * Checks the error report that StatisticsPresenter.statisticsMessage sends. setUp saves
 * ServerManager's host and port, starts an OkHttp MockWebServer and points the settings at it. The
 * test then reads the request the server recorded: its path and JSON body. tearDown puts the saved
 * host and port back and shuts the server down, so ServerManager settings are the same for later
 * tests.
 */
package com.cyvivio.app.main.stats;

import static org.junit.Assert.assertEquals;

import android.app.Application;


import com.cyvivio.common.AccountUtil;
import com.cyvivio.util.ServerManager;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Error reports go to the server with the account and the device's description.
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticsJobTest {

    private final Application app = org.robolectric.RuntimeEnvironment.getApplication();
    private final MockWebServer server = new MockWebServer();

    /**
     * These hold the configured host and port so tearDown can restore them.
     */
    private String host;
    private String port;

    @Before
    public void setUp() throws Exception {
        com.cyvivio.app.main.UserTests.fresh();
        host = ServerManager.settings().getProperty("host");
        port = ServerManager.settings().getProperty("port");
        server.start();
        // One reply with code 0 is queued, enough for the single request the test expects.
        server.enqueue(new MockResponse().setBody("{\"code\":0,\"message\":\"\"}"));
        // The settings file points at the stand-in server; here at this test's own server.
        ServerManager.settings().setProperty("host", server.getHostName());
        ServerManager.settings().setProperty("port", String.valueOf(server.getPort()));
    }

    @After
    public void tearDown() throws Exception {
        // The settings object is shared, so without this step later tests would keep sending to a
        // server that has shut down.
        ServerManager.settings().setProperty("host", host);
        ServerManager.settings().setProperty("port", port);
        server.shutdown();
    }

    @Test
    public void errorReportCarriesAccountDeviceAndMessage() throws Exception {
        // The saved account name is expected to appear twice in the body: as loginName and inside
        // phoneMessage.
        AccountUtil.saveAccount(app, "demo");

        StatisticsPresenter.statisticsMessage(app, "登录失败 code=887");

        // takeRequest returns null after 10 seconds with no request; getPath() then throws and the
        // test fails.
        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        // The expected path is built from ServerManager.path("api"), so it follows any change to
        // that prefix.
        assertEquals(ServerManager.path("api") + "/cus/add_error_behavior", request.getPath());
        JSONObject body = new JSONObject(request.getBody().readUtf8());
        assertEquals("demo", body.getString("loginName"));
        assertEquals("登录失败 code=887", body.getString("errorMessage"));
        // phoneMessage is itself a JSON string inside the body, so it is parsed a second time
        // before the account field is read.
        assertEquals("demo", new JSONObject(body.getString("phoneMessage")).getString("app_loginName"));
    }
}
