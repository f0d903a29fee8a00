package com.cyvivio.app.main.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.test.core.app.ApplicationProvider;

import com.cyvivio.common.AccountUtil;
import com.cyvivio.util.ServerManager;

import java.net.URLDecoder;
import java.util.concurrent.TimeUnit;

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

    private final Application app = ApplicationProvider.getApplicationContext();
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        server.start();
        server.enqueue(new MockResponse().setBody("{\"code\":0,\"message\":\"\"}"));
        // The settings file points at the stand-in server; here at this test's own server.
        ServerManager.settings().setProperty("host", server.getHostName());
        ServerManager.settings().setProperty("port", String.valueOf(server.getPort()));
    }

    @After
    public void tearDown() throws Exception {
        ServerManager.reload();
        server.shutdown();
    }

    @Test
    public void errorReportCarriesAccountDeviceAndMessage() throws Exception {
        AccountUtil.saveAccount(app, "demo");

        StatisticsPresenter.statisticsMessage(app, "登录失败 code=887");

        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        assertEquals(ServerManager.path("api") + "/cus/add_error_behavior", request.getPath());
        String body = URLDecoder.decode(request.getBody().readUtf8(), "UTF-8");
        assertTrue(body, body.contains("loginName=demo"));
        assertTrue(body, body.contains("errorMessage=登录失败 code=887"));
        assertTrue(body, body.contains("app_loginName"));
    }
}
