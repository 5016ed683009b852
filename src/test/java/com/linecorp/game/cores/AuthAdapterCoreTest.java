/*
 * Tests the AuthAdapterCore singleton: storing auth info and the authorization state derived from
 * it, the encrypted verify string, and the asynchronous verify call that fetches a game token. The
 * last test checks that an OK reply with no body reaches the listener as an error, both from the
 * core and from PresentConfigure. A single GameServer serves the whole class, so apps registered
 * in one test stay registered for the others.
 */
package com.linecorp.game.cores;

import static org.junit.Assert.*;

import com.linecorp.game.android.sdk.present.PresentConfigure;
import com.linecorp.game.authadapter.android.core.AuthAdapterCore;
import com.linecorp.game.authadapter.android.core.AuthAdapterCoreListener;
import com.linecorp.game.commons.extra.AES128;

import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpsServer;

import standin.GameServer;
import testutil.Await;
import testutil.CoreResults;
import testutil.EmptyAnswers;

@RunWith(RobolectricTestRunner.class)
public class AuthAdapterCoreTest {
    private static GameServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = GameServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Calls createInstance with app id "YOUR_APP_ID", "JP" and "ja" before getInstance, so every
     * test gets the singleton set up with the same arguments.
     */
    private AuthAdapterCore core() {
        AuthAdapterCore.createInstance(RuntimeEnvironment.getApplication(), "YOUR_APP_ID", "JP", "ja", "NONE");
        return AuthAdapterCore.getInstance();
    }

    @Test
    public void storesAuthInfoAndTellsLineFromGuest() throws Exception {
        AuthAdapterCore core = core();
        // The state is 0 with nothing stored. In this test mid "u0123abc" gives 1 and mid "t9876"
        // gives 2. An empty mid is refused with false.
        assertEquals(0, core.getAuthorizationState());
        assertTrue(core.setAuthInfo("u0123abc", "access", "refresh", new Date()));
        assertEquals("u0123abc", core.getMID());
        assertEquals("access", core.getAccessToken());
        assertEquals("refresh", core.getRefreshToken());
        assertEquals(1, core.getAuthorizationState());
        assertFalse(core.setAuthInfo("", "access", "refresh", new Date()));

        core.setAuthInfo("t9876", "guestAccess", "guestRefresh", new Date());
        assertEquals(2, core.getAuthorizationState());
        // The verify string is checked by decrypting it with the default "AES" cipher, keyed by
        // the UTF-8 bytes of the 16-byte key generated from the app id. The plaintext must be
        // "mid,accessToken".
        String verifyInfo = core.getEncryptVerifyInfo("YOUR_APP_ID");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE,
                new SecretKeySpec(AES128.generate16ByteKey("YOUR_APP_ID").getBytes("UTF-8"), "AES"));
        assertEquals("t9876,guestAccess", new String(cipher.doFinal(AES128.toByte(verifyInfo)), "UTF-8"));

        // After a reset the mid and the verify string are empty and the state returns to 0.
        core.resetStoredAuthInfo();
        assertEquals("", core.getMID());
        assertEquals(0, core.getAuthorizationState());
        assertEquals("", core.getEncryptVerifyInfo("YOUR_APP_ID"));
    }

    @Test
    public void verifyGetsAGameTokenAndReportsServerAndHttpErrors() throws Exception {
        AuthAdapterCore core = core();
        core.setAuthInfo("u0123abc", "access", "refresh", new Date());

        // Before the app is registered, verify reports 4010 with an empty token. After
        // registering, it reports 0, a token starting with "gt", and getGameToken returns that
        // same token.
        assertArrayEquals(new Object[] {4010L, ""}, verify(core, server.url()));
        server.registerApp("YOUR_APP_ID", AES128.generate16ByteKey("YOUR_APP_ID"));
        Object[] ok = verify(core, server.url());
        assertEquals(0L, ok[0]);
        assertTrue(((String) ok[1]).startsWith("gt"));
        assertEquals(ok[1], core.getGameToken());

        // An unknown path passes the HTTP status 404 through as the code. An empty URL gives
        // 131088.
        assertEquals(404L, verify(core, server.url() + "/missing")[0]);
        assertEquals(131088L, verify(core, "")[0]);
    }

    @Test
    public void anOkAnswerWithNoBodyIsReportedNotDropped() throws Exception {
        // EmptyAnswers replies OK with no body. Both calls must still call back, with 131089, or
        // the waits would never end.
        HttpsServer empty = EmptyAnswers.start();
        AuthAdapterCore core = core();
        core.setAuthInfo("u0123abc", "access", "refresh", new Date());
        assertEquals(131089L, verify(core, EmptyAnswers.url(empty))[0]);

        CoreResults results = new CoreResults();
        PresentConfigure present = new PresentConfigure(RuntimeEnvironment.getApplication(), "NONE", results);
        present.initialize(EmptyAnswers.url(empty), 5000);
        assertArrayEquals(new Object[] {131089L, null}, results.call(() -> present.getPendingCount("r1", "gt1")));
        empty.stop(0);
    }

    /**
     * Runs verify and blocks until the listener fires, returning {code, gameToken}.
     * AtomicReference carries the value from the callback thread to the test thread.
     */
    private static Object[] verify(AuthAdapterCore core, String url) {
        final AtomicReference<Object[]> result = new AtomicReference<Object[]>();
        core.verify(url, 5000, new AuthAdapterCoreListener() {
            @Override
            public void onAuthAdapterAsyncComplete(long code, String reason, String gameToken) {
                result.set(new Object[] {code, gameToken});
            }
        });
        Await.until(() -> result.get() != null);
        return result.get();
    }
}
