/*
 * Checks PushAdapterCore's device registration against a fresh server for each test.
 * registerClientInfo sends one request carrying the request id as the X-LGC-RequestId header and
 * appId, mid, deviceId, langCd and countryCd in its body. A repeat call with the same values sends
 * nothing, while a change in any one value sends again.
 */
package com.linecorp.game.cores;

import static org.junit.Assert.*;

import com.google.gson.JsonObject;
import com.linecorp.game.pushadapter.android.core.PushAdapterCore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.GameServer;
import testutil.Await;

@RunWith(RobolectricTestRunner.class)
public class PushAdapterCoreTest {
    private GameServer server;

    @Before
    public void setUp() throws Exception {
        server = GameServer.start();
        server.registerApp("LGTMTMG");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void registersTheDeviceOnceForTheSameValues() throws Exception {
        PushAdapterCore core = new PushAdapterCore(RuntimeEnvironment.getApplication(), server.url(), 10000, "NONE");
        core.registerClientInfo("tx1", "LGTMTMG", "u01", "device-1", "gcm", "ja", "JP");
        Await.until(() -> server.pushRegistrations().size() == 1);
        JsonObject sent = server.pushRegistrations().get(0);
        assertEquals("LGTMTMG", sent.get("appId").getAsString());
        assertEquals("u01", sent.get("mid").getAsString());
        assertEquals("device-1", sent.get("deviceId").getAsString());
        assertEquals("ja", sent.get("langCd").getAsString());
        assertEquals("JP", sent.get("countryCd").getAsString());
        assertEquals("tx1", server.requests().get(0).header("X-LGC-RequestId"));
        // The repeat calls are made only after "deviceId" is saved in the "PushAdapterCore_Prefs"
        // preferences, so the first registration's saved state is in place when they run.
        Await.until(() -> RuntimeEnvironment.getApplication()
                .getSharedPreferences("PushAdapterCore_Prefs", 0).contains("deviceId"));

        // tx2 repeats every value and is not sent. tx3 changes langCd from "ja" to "en" and is
        // sent, so there are two requests in total and the second carries tx3.
        core.registerClientInfo("tx2", "LGTMTMG", "u01", "device-1", "gcm", "ja", "JP");
        core.registerClientInfo("tx3", "LGTMTMG", "u01", "device-1", "gcm", "en", "JP");
        Await.until(() -> server.requests().size() == 2);
        assertEquals("tx3", server.requests().get(1).header("X-LGC-RequestId"));
        assertEquals("en", server.pushRegistrations().get(1).get("langCd").getAsString());
    }
}
