/*
 * Drives the GuestLoginCore singleton against a fresh server for each test. setUp re-creates it
 * with the channel id and server URL and installs a listener that keeps the latest {code, auth}.
 * login() clears that result, starts a login and waits for the callback. The one test walks the
 * stored-guest lifecycle in order: failure while the app is unregistered, adding a guest,
 * answering from storage, adding a new guest after a reset, refreshing a short-lived token, and
 * reading values in an older stored form. Each step depends on the server and preferences state
 * left by the one before.
 */
package com.linecorp.game.cores;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;

import com.linecorp.game.commons.extra.Log;
import com.linecorp.game.guestlogin.android.core.GuestLoginAuthListener;
import com.linecorp.game.guestlogin.android.core.GuestLoginCore;
import com.linecorp.game.guestlogin.android.domain.GuestAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import standin.GameServer;
import testutil.Await;

@RunWith(RobolectricTestRunner.class)
public class GuestLoginCoreTest {
    private GameServer server;
    /**
     * Written by the listener and polled by login(), which sets it to null first so a stale result
     * is never returned.
     */
    private Object[] result;

    @Before
    public void setUp() throws Exception {
        server = GameServer.start();
        GuestLoginCore.createInstance(RuntimeEnvironment.getApplication(), "YOUR_GUEST_LOGIN_CHANNEL_ID",
                server.url(), 60, "NONE");
        GuestLoginCore.getInstance().setGuestLoginAuthListenerInstance(new GuestLoginAuthListener() {
            @Override
            public void onAuthAsyncComplete(int code, String message, GuestAuth auth) {
                result = new Object[] {code, auth};
            }
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Object[] login() {
        result = null;
        // executeGuestLoginAuth must accept the request (true) before there is anything to wait
        // for.
        assertTrue(GuestLoginCore.getInstance().executeGuestLoginAuth());
        Await.until(() -> result != null);
        return result;
    }

    @Test
    public void addsAGuestAnswersAStoredOneAtOnceAndRefreshesNearExpiry() {
        // Debug logging is on so that the later scan of ShadowLog also covers debug messages.
        Log.setLoggingLevel(Log.DEBUG);
        // With no app registered, the server's 404 is passed through as the code.
        assertEquals(404, login()[0]);

        server.registerApp("YOUR_GUEST_LOGIN_CHANNEL_ID");
        Object[] added = login();
        assertEquals(0, added[0]);
        GuestAuth guest = (GuestAuth) added[1];
        assertTrue(guest.getMid().startsWith("t"));
        assertTrue(guest.getExpiresDate() > System.currentTimeMillis() + 24 * 3600 * 1000L);
        // There are two addUser requests: the failed one and this one. The new token expires more
        // than a day ahead.
        assertEquals(2, server.requests("/guest/addUser/").size());
        // No logged message may contain the access token.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains(guest.getAccessToken()));
        }

        // The stored guest is still valid, so the same mid comes back and the server still has
        // only its two requests.
        Object[] stored = login();
        assertEquals(0, stored[0]);
        assertEquals(guest.getMid(), ((GuestAuth) stored[1]).getMid());
        assertEquals(2, server.requests().size());

        // From here the server issues tokens lasting 3600 seconds. After the reset a third addUser
        // creates a guest with a new mid.
        server.setGuestTokenLifetimeSeconds(3600);
        GuestLoginCore.getInstance().resetStoredData();
        GuestAuth second = (GuestAuth) login()[1];
        assertNotEquals(guest.getMid(), second.getMid());
        assertEquals(3, server.requests("/guest/addUser/").size());

        // The next login keeps that one-hour guest's mid but gets a new access token through one
        // refreshToken request.
        Object[] refreshed = login();
        assertEquals(0, refreshed[0]);
        assertEquals(second.getMid(), ((GuestAuth) refreshed[1]).getMid());
        assertNotEquals(second.getAccessToken(), ((GuestAuth) refreshed[1]).getAccessToken());
        assertEquals(1, server.requests("/guest/refreshToken/").size());

        // What an older release stored: each value under the key that its name seeded.
        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("currentGuestUser", Context.MODE_PRIVATE);
        // commit() writes synchronously, so the values are in place before the next login reads
        // them.
        prefs.edit()
                .putString("UUID", "9341E698E37D7C6D33F1E86414F8BE52"
                        + "9341E698E37D7C6D33F1E86414F8BE5228B365E8C2A6361B1B16CAFEC980EC4B")
                .putString("MID", "A66B4E857A6D42902BFDDE6A511364B1")
                .putString("accessToken", "65C2588DA9FB3D00E3A1FB42ADA3270C")
                .putString("refreshToken", "075B7A8355762C5DCE73AC92E7ED18BD")
                .putLong("expiresDate", System.currentTimeMillis() + 24 * 3600 * 1000L)
                .commit();
        // The request count is taken first so the last assert shows that both following logins
        // were answered from storage. The first must also rewrite the MID entry out of the older
        // form, and the second reads the rewritten one.
        int requests = server.requests().size();
        GuestAuth old = (GuestAuth) login()[1];
        assertEquals("t1001", old.getMid());
        assertEquals("oldAccess", old.getAccessToken());
        assertNotEquals("A66B4E857A6D42902BFDDE6A511364B1", prefs.getString("MID", ""));
        assertEquals("t1001", ((GuestAuth) login()[1]).getMid());
        assertEquals(requests, server.requests().size());
    }
}
