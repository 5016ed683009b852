package com.linecorp.game.cores;

import static org.junit.Assert.*;

import com.linecorp.game.guestlogin.android.core.GuestLoginAuthListener;
import com.linecorp.game.guestlogin.android.core.GuestLoginCore;
import com.linecorp.game.guestlogin.android.domain.GuestAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.GameServer;
import testutil.Await;

@RunWith(RobolectricTestRunner.class)
public class GuestLoginCoreTest {
    private GameServer server;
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
        assertTrue(GuestLoginCore.getInstance().executeGuestLoginAuth());
        Await.until(() -> result != null);
        return result;
    }

    @Test
    public void addsAGuestAnswersAStoredOneAtOnceAndRefreshesNearExpiry() {
        assertEquals(404, login()[0]);

        server.registerApp("YOUR_GUEST_LOGIN_CHANNEL_ID");
        Object[] added = login();
        assertEquals(0, added[0]);
        GuestAuth guest = (GuestAuth) added[1];
        assertTrue(guest.getMid().startsWith("t"));
        assertTrue(guest.getExpiresDate() > System.currentTimeMillis() + 24 * 3600 * 1000L);
        assertEquals(2, server.requests("/guest/addUser/").size());

        Object[] stored = login();
        assertEquals(0, stored[0]);
        assertEquals(guest.getMid(), ((GuestAuth) stored[1]).getMid());
        assertEquals(2, server.requests().size());

        server.setGuestTokenLifetimeSeconds(3600);
        GuestLoginCore.getInstance().resetStoredData();
        GuestAuth second = (GuestAuth) login()[1];
        assertNotEquals(guest.getMid(), second.getMid());
        assertEquals(3, server.requests("/guest/addUser/").size());

        Object[] refreshed = login();
        assertEquals(0, refreshed[0]);
        assertEquals(second.getMid(), ((GuestAuth) refreshed[1]).getMid());
        assertNotEquals(second.getAccessToken(), ((GuestAuth) refreshed[1]).getAccessToken());
        assertEquals(1, server.requests("/guest/refreshToken/").size());
    }
}
