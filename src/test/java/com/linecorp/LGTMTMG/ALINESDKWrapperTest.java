/*
 * Robolectric tests for aLINESDKWrapper. Each test drives a wrapper method and reads back, from
 * EngineCalls, the text lines the shadows record in place of the native callbacks. A local
 * GameServer, started once for the class, serves app info, guest auth, notices and growthy
 * collection. The notice.server system property points the notice code at that server. Dialogs are
 * answered by idling the main looper and clicking the latest AlertDialog, and async results are
 * polled for with Await.
 */
package com.linecorp.LGTMTMG;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.linecorp.game.android.sdk.constants.Constants;
import com.linecorp.game.authadapter.android.core.AuthAdapterCore;
import com.linecorp.game.commons.extra.AES128;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import jp.quatenex.common.android.billing.google.BillingManagerGooglePlugin;
import jp.quatenex.common.android.billing.google.GoogleConfig;
import jp.quatenex.common.android.billing.google.iab3.SkuDetails;
import jp.quatenex.common.android.notice.LineNoticeConfig;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import standin.GameServer;
import testutil.Await;

/**
 * These shadows turn the native methods of TsumTsum, TsumTsumUtil and aLINESDKWrapper into
 * EngineCalls entries.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {EngineCalls.Shadow.class, EngineCalls.UtilShadow.class, EngineCalls.WrapperShadow.class})
public class ALINESDKWrapperTest {
    // Shared by all tests and never reset here, so tests compare its request counts against values
    // taken earlier.
    private static GameServer server;
    private TsumTsum tsum;

    @BeforeClass
    public static void startServer() throws Exception {
        server = GameServer.start();
        for (String app : new String[] {"YOUR_GUEST_LOGIN_CHANNEL_ID", "LGTMTMG"}) {
            server.registerApp(app);
        }
        // Only YOUR_APP_ID is registered with a key, derived by AES128.generate16ByteKey; the
        // other two ids are registered without one.
        server.registerApp("YOUR_APP_ID", AES128.generate16ByteKey("YOUR_APP_ID"));
        // init copies these app info extras into Constants. Guest auth and proxy traffic reaches
        // the local server, while the game and CDN addresses are only compared as strings.
        Map<String, String> extras = new HashMap<String, String>();
        extras.put("gameServerIP", "https://game.local");
        extras.put("cdnServerIP", "https://cdn.local");
        extras.put("guestAuthServerIP", server.url());
        extras.put("proxyServerIP", server.url());
        extras.put("termsURL", "https://terms.local/terms");
        server.setAppInfo("1.0", extras);
        server.addNotice("Welcome", "Hello");
        server.addNotice("Event", "Double coins today");
        // Process-wide; the notice test changes it and sets it back, and the other tests rely on
        // it pointing here.
        System.setProperty("notice.server", server.url());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void launch() {
        EngineCalls.calls.clear();
        // Calls are cleared before the build, so anything reported while create, start and resume
        // run is kept.
        tsum = Robolectric.buildActivity(TsumTsum.class).setup().get();
    }

    // Polls until a line with the prefix exists, then removes that oldest match. A second await
    // with the same prefix therefore waits for a new call.
    private static String await(String prefix) {
        Await.until(() -> EngineCalls.find(prefix) != null);
        String call = EngineCalls.find(prefix);
        EngineCalls.calls.remove(call);
        return call;
    }

    private static void click(int button) {
        // Idling first lets a posted dialog appear. Idling afterwards runs what the click posts,
        // such as the next dialog or an engine callback.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Rebuilds the line nativeOnLogin records, which also opens the nativeOnInit line, from the
    // auth state at call time. So call it only after the operation has finished.
    private static String expected(String prefix, int state) {
        AuthAdapterCore auth = AuthAdapterCore.getInstance();
        return prefix + state + " " + auth.getMID() + " " + auth.getEncryptVerifyInfo("YOUR_APP_ID") + " "
                + auth.getAccessToken() + " " + auth.getRefreshToken();
    }

    @Test
    public void initTakesTheServersFromAppInfoAndRelogsToTheRequestedState() {
        // Language en here becomes the lang=en query that init appends to the terms URL.
        AuthAdapterCore.createInstance(tsum, "YOUR_APP_ID", "US", "en", "NONE");
        // Seeds a u-prefixed session, so the t-prefixed mid checked after init shows it was
        // replaced.
        AuthAdapterCore.getInstance().setAuthInfo("u900", "lineAccess", "lineRefresh", new Date());
        aLINESDKWrapper.init(2);
        String init = await("init ");
        assertEquals("https://game.local", Constants.GAMESERVER_ADDRESS);
        assertEquals("https://cdn.local", Constants.CDNSERVER_ALPHA_ADDRESS);
        assertEquals(server.url(), Constants.KEYGEN_SERVER_ADDRESS);
        assertEquals("https://terms.local/terms?lang=en", Constants.lineGameTermsUrl);
        assertTrue(AuthAdapterCore.getInstance().getMID().startsWith("t"));
        // For state 2, the init line carries the whole session followed by the game and CDN
        // addresses.
        assertEquals(expected("init ", 2) + " https://game.local https://cdn.local", init);

        aLINESDKWrapper.init(0);
        // After init(0), the two spaces after 0 mean the reported mid is empty, and the
        // authorization state is 0.
        assertTrue(await("init ").startsWith("init 0  "));
        assertEquals(0, AuthAdapterCore.getInstance().getAuthorizationState());
    }

    @Test
    public void loginLogoutAndTheUserOfTheGame() throws Exception {
        aLINESDKWrapper.init(0);
        await("init ");
        // login(2) needs no dialog; it reports 0 and leaves a t-prefixed mid.
        aLINESDKWrapper.login(2);
        String guest = await("login ");
        assertEquals(expected("login ", 0), guest);
        assertTrue(AuthAdapterCore.getInstance().getMID().startsWith("t"));

        // login(1) asks for confirmation first. Declining reports 5; accepting reports 0 and sets
        // authorization state 1.
        aLINESDKWrapper.login(1);
        click(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(await("login ").startsWith("login 5 "));
        aLINESDKWrapper.login(1);
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(expected("login ", 0), await("login "));
        assertEquals(1, AuthAdapterCore.getInstance().getAuthorizationState());

        // Counts both guest endpoints before logout, so a new request to either can be detected.
        int added = server.requests("/guest/addUser/").size() + server.requests("/guest/refreshToken/").size();
        aLINESDKWrapper.logout(1, false);
        assertEquals("logout 0", await("logout "));
        // Logout type 1 continues after reporting. The wait ends once either guest endpoint gets a
        // new request or the state reaches 2.
        Await.until(() -> server.requests("/guest/addUser/").size() + server.requests("/guest/refreshToken/").size() > added
                || AuthAdapterCore.getInstance().getAuthorizationState() == 2);
        aLINESDKWrapper.logout(2, true);
        assertEquals("logout 0", await("logout "));
        assertEquals(0, AuthAdapterCore.getInstance().getAuthorizationState());
        aLINESDKWrapper.logoutAll();
        assertFalse(aLINESDKWrapper.isLoggedInFB());

        ShadowLog.clear();
        // onFinishLogin passes the user id to the notice config, the growthy client info and the
        // log lines checked below.
        aLINESDKWrapper.onFinishLogin("u321", 1);
        assertEquals("u321", LineNoticeConfig.getUserId());
        assertEquals("u321", TsumTsum.lineGameSDK.getGrowthyManager().getGrowthyClientInfo().mid);
        // Level 3 is expected to become an ERROR entry under NELO_PROJECT_NAME that includes the
        // user.
        aLINESDKWrapper.reportNelolog(3, "battle", "lost connection");
        assertTrue(ShadowLog.getLogsForTag(Constants.NELO_PROJECT_NAME).get(0).msg.contains("user=u321"));
        assertEquals(android.util.Log.ERROR, ShadowLog.getLogsForTag(Constants.NELO_PROJECT_NAME).get(0).type);
        // Only the newest AirArmor line is checked, since earlier lines may come first.
        assertEquals("user u321", ShadowLog.getLogsForTag("AirArmor").get(ShadowLog.getLogsForTag("AirArmor").size() - 1).msg);
    }

    @Test
    public void noticesAndBoards() {
        aLINESDKWrapper.init(0);
        await("init ");
        // Notices appear one dialog at a time, in the order they were added. The engine hears
        // nothing until the last one is closed.
        aLINESDKWrapper.checkNotice();
        Await.until(() -> ShadowAlertDialog.getLatestDialog() != null);
        ShadowAlertDialog first = shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog());
        assertEquals("Welcome", first.getTitle());
        assertEquals("Hello", first.getMessage());
        click(AlertDialog.BUTTON_POSITIVE);
        assertNull(EngineCalls.find("checkNotice "));
        assertEquals("Double coins today", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage());
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals("checkNotice 0", await("checkNotice "));
        // Types 0, 1 and 2 open the notice, help and terms boards. Each URL is the notice server,
        // /notice/, the app id, /board/, the kind and, when given, the id.
        aLINESDKWrapper.showBoard(0, null, null, true);
        aLINESDKWrapper.showBoard(1, "help-2", null, true);
        aLINESDKWrapper.showBoard(2, "terms-1", "Terms", true);
        // Started activities come back newest first, so terms is read before help and notice.
        Intent terms = shadowOf(tsum.getApplication()).getNextStartedActivity();
        assertEquals(server.url() + "/notice/YOUR_APP_ID/board/terms/terms-1", terms.getDataString());
        assertEquals("Terms", terms.getStringExtra("headerTitle"));
        assertEquals(server.url() + "/notice/YOUR_APP_ID/board/help/help-2", shadowOf(tsum.getApplication()).getNextStartedActivity().getDataString());
        assertEquals(server.url() + "/notice/YOUR_APP_ID/board/notice", shadowOf(tsum.getApplication()).getNextStartedActivity().getDataString());

        // Port 1 on localhost makes the notice request fail, which is reported as 7.
        System.setProperty("notice.server", "https://localhost:1");
        aLINESDKWrapper.checkNotice();
        assertEquals("checkNotice 7", await("checkNotice "));
        System.setProperty("notice.server", server.url());
    }

    @Test
    public void purchasesReportToTheEngine() {
        aLINESDKWrapper.init(0);
        await("init ");
        // The catalogue price 120000000 is reported as 120.0, that is divided by 1,000,000. It
        // follows the id, currency and formatted price in the item array.
        BillingManagerGooglePlugin.setCatalogue(Arrays.asList(new SkuDetails("gem_10", "JPY", "¥120", 120000000L)));
        aLINESDKWrapper.requestDoInAppPurchase("gem_10");
        assertEquals("doInAppPurchase 0 [gem_10, JPY, ¥120, 120.0]", await("doInAppPurchase "));

        // With no store result fed back, this purchase ends with 302. The next one ends with 0
        // once onActivityResult delivers RESULT_OK for the purchase request code.
        aLINESDKWrapper.purchase("120", "gem_10", "order-1", "JPY");
        assertEquals("billingEnd 302", await("billingEnd "));
        aLINESDKWrapper.purchase("120", "gem_10", "order-2", "JPY");
        tsum.onActivityResult(GoogleConfig.requestCodePurchase, Activity.RESULT_OK, new Intent());
        assertEquals("billingEnd 0", await("billingEnd "));
    }

    @Test
    public void growthyAndTheOtherEngineCalls() throws Exception {
        TsumTsum.lineGameSDK.getGrowthyManager().setEndPoint(server.url());
        aLINESDKWrapper.startGrowthy();
        // Starting records a time/return event. Stopping records time/play and the profile update
        // that carries the user info JSON.
        Await.until(() -> server.collected("/v2/common/time/return").size() >= 1);
        aLINESDKWrapper.sendGrowthyUserInfo("{\"rank\":5}", true);
        aLINESDKWrapper.stopGrowthy();
        Await.until(() -> server.collected("/v2/profile?update").size() == 1 && server.collected("/v2/common/time/play").size() >= 1);
        assertEquals(5, new JSONObject(server.collected("/v2/profile?update").get(0)).getInt("rank"));
        JSONObject info = new JSONObject(aLINESDKWrapper.getProtocolGrowthyInfo());
        assertEquals(android.os.Build.MODEL, info.getString("deviceName"));
        assertTrue(info.has("networkType"));

        assertEquals(TsumTsum.lineGameSDK.getNPushClientDeviceToken(), aLINESDKWrapper.getNotificationToken());
        assertEquals(Constants.lineGameChildTermsUrl, aLINESDKWrapper.getChildTermsURL());
        // The UUID is 32 lowercase hex digits with no dashes, and each call gives a new one.
        assertTrue(aLINESDKWrapper.createUUID().matches("[0-9a-f]{32}"));
        assertNotEquals(aLINESDKWrapper.createUUID(), aLINESDKWrapper.createUUID());

        // Two confirmation dialogs follow; accepting both ends the game through nativeOnGameEndOk.
        aLINESDKWrapper.debugOnCheat();
        click(AlertDialog.BUTTON_POSITIVE);
        click(AlertDialog.BUTTON_POSITIVE);
        assertTrue(EngineCalls.has("gameEndOk"));
        EngineCalls.calls.clear();
        // The root check also ends the game, here after a negative answer and then a positive one.
        aLINESDKWrapper.debugOnRoot();
        click(AlertDialog.BUTTON_NEGATIVE);
        click(AlertDialog.BUTTON_POSITIVE);
        assertTrue(EngineCalls.has("gameEndOk"));

        // loginFB starts an activity for a result, identified here only by its intent action.
        aLINESDKWrapper.loginFB();
        assertEquals("com.facebook.LOGIN", shadowOf(tsum).getNextStartedActivityForResult().intent.getAction());
    }
}
