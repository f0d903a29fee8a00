/*
 * Checks that ServerManager derives every service address from one host and port in the packaged
 * settings, that two setters override their defaults, and that parse refuses settings without a
 * port. APIConfig and AccountUtil have to give the same base as ServerManager, so all addresses
 * follow the one file.
 */
package com.cyvivio.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.cyvivio.app.base.APIConfig;
import com.cyvivio.common.AccountUtil;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Every server address comes from the shipped assets/server.properties.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerManagerTest {

    @Test
    public void addressesComeFromTheSettingsFile() {
        // Every getter adds its own path to the same base, over http for the web services and ws
        // for the push channels.
        assertEquals("http://127.0.0.1:18080/auth/", ServerManager.INSTANCE.getServerPath());
        assertEquals("http://127.0.0.1:18080/api", APIConfig.getServerPath());
        assertEquals("http://127.0.0.1:18080/info/", ServerManager.INSTANCE.getInfoServiceUrl());
        assertEquals("ws://127.0.0.1:18080/ws/plugin", APIConfig.getBigOrderServerWebSocketPath());
        assertEquals("ws://127.0.0.1:18080/ws/lhb", ServerManager.INSTANCE.getLhbWSServer());
        assertEquals("http://127.0.0.1:18080", AccountUtil.getQuotationUrl());
        assertEquals("ws://127.0.0.1:18080/ws/quote", AccountUtil.getQuotationPushUrl());
    }

    @Test
    public void addressesFromTheLoginConfigReplaceTheDefaults() {
        // These setters change the shared INSTANCE, which other tests in the same JVM also read,
        // so the finally block puts the defaults back.
        ServerManager.INSTANCE.setPlugInServer("ws://127.0.0.1:18081");
        ServerManager.INSTANCE.setInfoServer("http://127.0.0.1:18082/");
        try {
            // The plug-in address comes back exactly as set, while the info URL gets info/
            // appended to whatever was set, so that value needs its trailing slash.
            assertEquals("ws://127.0.0.1:18081", APIConfig.getBigOrderServerWebSocketPath());
            assertEquals("http://127.0.0.1:18082/info/", ServerManager.INSTANCE.getInfoServiceUrl());
        } finally {
            // Restores the defaults the same way they are built: wsUrl of plugin.ws, and http plus
            // host().
            ServerManager.INSTANCE.setPlugInServer(ServerManager.wsUrl("plugin.ws"));
            ServerManager.INSTANCE.setInfoServer("http://" + ServerManager.host());
        }
    }

    @Test
    public void settingsWithoutHostOrPortAreRefused() {
        // A host without a port throws IllegalStateException; with both present, parse returns the
        // Properties holding the values as read.
        assertThrows(IllegalStateException.class, () -> ServerManager.parse(
                new ByteArrayInputStream("host=127.0.0.1\n".getBytes(StandardCharsets.UTF_8))));
        assertEquals("18080", ServerManager.parse(new ByteArrayInputStream(
                "host=127.0.0.1\nport=18080\n".getBytes(StandardCharsets.UTF_8))).getProperty("port"));
    }
}
