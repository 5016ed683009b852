package com.linecorp.game.android.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import com.linecorp.game.android.sdk.billing.BillingAccessorListener;
import com.linecorp.game.android.sdk.billing.DoInAppPurchaseListener;
import com.linecorp.game.android.sdk.billing.domain.Balance;
import com.linecorp.game.android.sdk.billing.domain.Coin;
import com.linecorp.game.android.sdk.channelGW.ChannelGWConfigureListener;
import com.linecorp.game.android.sdk.constants.Constants;
import com.linecorp.game.authadapter.android.core.AuthAdapterCore;
import com.linecorp.game.present.android.domain.PendingCount;
import com.linecorp.game.ranking.android.domain.ReqScoreDataWithFactorType;
import com.linecorp.game.ranking.android.domain.ScoreWithId;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import jp.line.android.sdk.LineSdkContextManager;
import jp.line.android.sdk.model.Profile;
import jp.line.android.sdk.model.Users;
import jp.quatenex.common.android.billing.BillingListener;
import jp.quatenex.common.android.billing.BillingResult;
import jp.quatenex.common.android.billing.ReservationResult;
import jp.quatenex.common.android.billing.google.BillingManagerGooglePlugin;
import jp.quatenex.common.android.billing.google.GoogleConfig;
import jp.quatenex.common.android.billing.google.iab3.SkuDetails;
import jp.quatenex.common.android.notice.LineNoticeCallback;
import jp.quatenex.common.android.notice.LineNoticeConfig;
import jp.quatenex.common.android.notice.appinfo.dto.AppInfoData;
import jp.quatenex.common.android.notice.board.model.BoardNewCount;
import jp.quatenex.common.android.notice.board.model.DocumentContent;
import jp.quatenex.common.android.notice.board.model.DocumentList;
import jp.quatenex.common.android.notice.notification.model.UnifiedNotices;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import standin.GameServer;
import testutil.Await;
import testutil.CoreResults;
import testutil.Logins;

@RunWith(RobolectricTestRunner.class)
public class LineGameSDKTest {
    private GameServer server;
    private Activity activity;
    private LineGameSDK sdk;

    @Before
    public void setUp() throws Exception {
        server = GameServer.start();
        server.registerApp("LGTMTMG");
        server.registerApp("STRESSTEST");
        // The property is set before the SDK is built so that the notice calls in these tests go
        // to this server.
        System.setProperty("notice.server", server.url());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        sdk = new LineGameSDK(activity, null);
        // After initialisation with "NONE", Constants.lang and Constants.country read "en" and
        // "US", and a GrowthyManager exists.
        sdk.initLineGameSDK("NONE");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void initSetsTheLocaleAndPushRegistersTheDevice() throws Exception {
        assertEquals("en", Constants.lang);
        assertEquals("US", Constants.country);
        assertNotNull(sdk.getGrowthyManager());
        // There is no device token until registerNPushClient runs. That call also creates the
        // "default" channel, named from push_channel_name, and gets a token.
        assertNull(sdk.getNPushClientDeviceToken());
        sdk.registerNPushClient("SENDER");
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(activity.getString(com.linecorp.LGTMTMG.R.string.push_channel_name),
                nm.getNotificationChannel("default").getName());
        String deviceId = sdk.getNPushClientDeviceToken();
        assertNotNull(deviceId);

        // Logging in u100 is what gives AuthAdapterCore the MID that registerPushAdapter sends,
        // and the server's record must show it with the current device id.
        Logins.gameToken(server, "u100");
        sdk.initPushAdapterCore(server.url(), 10000);
        sdk.registerPushAdapter("tx9", "LGTMTMG", AuthAdapterCore.getInstance().getMID());
        Await.until(() -> server.pushRegistrations().size() == 1);
        assertEquals(deviceId, server.pushRegistrations().get(0).get("deviceId").getAsString());
        assertEquals("u100", server.pushRegistrations().get(0).get("mid").getAsString());
        // Unregistering drops the device token again.
        sdk.unregisterNPushClient();
        assertNull(sdk.getNPushClientDeviceToken());

        ShadowLog.clear();
        // The log is cleared so that only these five reports are counted. Levels 0 to 4 map in
        // order to DEBUG, INFO, WARN, ERROR and ASSERT under the NELO_PROJECT_NAME tag.
        for (int level = 0; level <= 4; level++) {
            sdk.reportNeloLogWithLevel(level, "", "cat", "message " + level, "");
        }
        List<Integer> levels = new ArrayList<Integer>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Constants.NELO_PROJECT_NAME)) {
            levels.add(item.type);
        }
        assertEquals(Arrays.asList(Log.DEBUG, Log.INFO, Log.WARN, Log.ERROR, Log.ASSERT), levels);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void rankingAndPresentCallsReachTheServer() throws Exception {
        // uA is logged in last, and the ranking read after setMyScore is expected to list uA
        // first.
        String tokenB = Logins.gameToken(server, "uB");
        String tokenA = Logins.gameToken(server, "uA");
        final CoreResults results = new CoreResults();
        sdk.setLineGameSDKRankingListener(results);
        sdk.initRankingCore(server.url(), 5000);
        // results.call returns what the listener received: index 0 holds the result code, 0L here,
        // and index 1 holds the data.
        assertEquals(0L, results.call(() -> sdk.setMyScore("tx", Arrays.asList(new ReqScoreDataWithFactorType(3, 0, 42))))[0]);
        List<ScoreWithId> ranked = (List<ScoreWithId>) results.call(() -> sdk.getSortedScoresData("tx", false, 3, 1, 10))[1];
        assertEquals("uA", ranked.get(0).getMid());

        sdk.setLineGameSDKPresentListener(results);
        sdk.initPresentCore(server.url(), 5000);
        // uA sends a heart to uB. The id returned at index 1 is then used by uB, who sees one
        // pending present and accepts it with code 0L.
        String id = (String) results.call(() -> sdk.sendPresent("r1", tokenA, "heart", "uB"))[1];
        assertEquals(1, ((PendingCount) results.call(() -> sdk.getPendingCount("r2", tokenB))[1]).getCount());
        assertEquals(0L, results.call(() -> sdk.acceptPresent("r3", tokenB, id))[0]);
    }

    @Test
    public void noticesBoardsAndAppInfoComeFromTheNoticeService() throws Exception {
        // YOUR_APP_ID must be registered because the notice requests use that id, as the board URL
        // checked below shows.
        server.registerApp("YOUR_APP_ID");
        server.setAppInfo("2.0", Collections.singletonMap("gameServerIP", "https://game.local"));
        server.addNotice("Maintenance", "Tonight", "u7");
        server.addBoardDocument("notice", "Update", "New stages");
        // Slots 0 to 4 belong to the notices, list, content, count and app-info callbacks, and
        // each slot stores the ok flag and the data.
        final Object[][] results = new Object[5][];
        LineNoticeCallback<UnifiedNotices> notices = (ok, r) -> results[0] = new Object[] {ok, r.getData()};
        LineNoticeCallback<DocumentList> list = (ok, r) -> results[1] = new Object[] {ok, r.getData()};
        LineNoticeCallback<DocumentContent> content = (ok, r) -> results[2] = new Object[] {ok, r.getData()};
        LineNoticeCallback<BoardNewCount> count = (ok, r) -> results[3] = new Object[] {ok, r.getData()};
        LineNoticeCallback<AppInfoData> appInfo = (ok, r) -> results[4] = new Object[] {ok, r.getData()};
        sdk.setLineGameSDKLanCallback(notices, list, content, count, appInfo);

        sdk.getAppInfoData();
        Await.until(() -> results[4] != null);
        assertEquals("https://game.local", ((AppInfoData) results[4][1]).getExtras().get("gameServerIP"));

        // Whitelisting u7 lets the notice addressed to u7 come back. showNotice shows a dialog,
        // and only after its positive button does the notices callback fire, with "Maintenance"
        // and a new count of 1.
        sdk.setMyMidToLanWhiteList("u7");
        sdk.showNotice();
        Await.until(() -> ShadowAlertDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Await.until(() -> results[0] != null);
        UnifiedNotices unified = (UnifiedNotices) results[0][1];
        assertEquals("Maintenance", unified.notifications.getNotifications().get(0).getTitle());
        assertEquals(1, unified.newCount.getNewCount());
        // deleteLANInfo clears the notice user id, after which getNotice returns no notifications,
        // since the only notice was addressed to u7.
        sdk.deleteLANInfo();
        assertNull(LineNoticeConfig.getUserId());
        results[0] = null;
        sdk.getNotice();
        Await.until(() -> results[0] != null);
        assertEquals(0, ((UnifiedNotices) results[0][1]).notifications.getCount());

        sdk.getBoardList("notice", 0);
        sdk.getBoardContent("notice", "notice-1");
        sdk.getBoardNewArticleCount("notice");
        Await.until(() -> results[1] != null && results[2] != null && results[3] != null);
        assertEquals(1, ((DocumentList) results[1][1]).total);
        assertEquals("New stages", ((DocumentContent) results[2][1]).body);
        assertEquals(1, ((BoardNewCount) results[3][1]).getNewCount());

        // showBoard starts a screen on the application whose URL is the server plus
        // /notice/YOUR_APP_ID/board/help, with "Help" as its header title.
        sdk.showBoard("help");
        Intent shown = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(server.url() + "/notice/YOUR_APP_ID/board/help", shown.getDataString());
        assertEquals("Help", shown.getStringExtra("headerTitle"));

        // an app with no extras: the default notice callback reads the answer all the same
        server.setAppInfo("2.1", null);
        // Passing null leaves the notices answer to the default callback. The loop waits up to
        // 1500 × 10 ms, about 15 s, for work to reach the main looper, and idling then runs that
        // callback against an app whose extras are null.
        sdk.setLineGameSDKLanCallback(null, list, content, count, appInfo);
        sdk.getNotice();
        for (int i = 0; i < 1500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(10);
        }
        assertFalse(shadowOf(Looper.getMainLooper()).isIdle());
        shadowOf(Looper.getMainLooper()).idle();

        // Once the server is stopped, the app-info callback still fires, with ok set to false.
        server.stop();
        results[4] = null;
        sdk.getAppInfoData();
        Await.until(() -> results[4] != null);
        assertEquals(false, results[4][0]);
    }

    @Test
    public void purchasesAndCoins() throws Exception {
        String token = Logins.gameToken(server, "u55");
        // Reservation, proxy and coin-list addresses are pointed at the local server before any
        // billing call.
        Constants.ReservationUrl = server.url() + "/reserve";
        Constants.LINE_GAME_PROXY_SERVER_ADDRESS = server.url();
        Constants.CoinListUrl = server.url() + "/Coin/app/coin/items";
        final List<Object> results = Collections.synchronizedList(new ArrayList<Object>());
        BillingListener purchases = result -> results.add(result);
        DoInAppPurchaseListener catalogue = (code, args) -> results.add(new Object[] {code, args});
        BillingAccessorListener coins = new BillingAccessorListener() {
            public void onGetBalanceAsyncComplete(Balance balance) {
                results.add(balance);
            }

            public void onSetChargeAsyncComplete(Long code, String seq, Coin coin) {
                results.add(code);
            }

            public void onSetUseAsyncComplete(Long code, String seq, Coin coin) {
                results.add(code);
            }

            public void onGetCoinChargeItemListComplete(Long code, String json) {
                results.add(json);
            }
        };
        sdk.setLineGameSDKBillingListener(null, null, coins, catalogue);

        // The price 120000000 comes back as "120.0", that is, divided by a million. Asking for
        // both SKUs, one of which has an empty price and 0, answers with code 11 instead of the
        // details.
        BillingManagerGooglePlugin.setCatalogue(Arrays.asList(new SkuDetails("gem_10", "JPY", "¥120", 120000000L),
                new SkuDetails("gem_free", "JPY", "", 0L)));
        sdk.requestDoInAppPurchase("gem_10");
        assertArrayEquals(new Object[] {"gem_10", "JPY", "¥120", "120.0"}, (Object[]) ((Object[]) results.remove(0))[1]);
        sdk.requestDoInAppPurchase("gem_10,gem_free");
        assertEquals(11, ((Object[]) results.remove(0))[0]);

        // the default shop handler reserves at Constants.ReservationUrl with the game token
        sdk.inappPurchase(activity, "u55", "120", "gem_10", "shop-1", "JPY");
        assertEquals("shop-1", server.orders().get(0).get("shopOrderId").getAsString());
        assertEquals("JPY", server.orders().get(0).get("currency").getAsString());
        assertEquals("u55", server.orders().get(0).get("mid").getAsString());

        // This reservation handler returns the shop order id as nhnOrderId, so later results can
        // be matched to their order.
        sdk.setLineGameSDKBillingListener(purchases, info -> {
            ReservationResult reserved = new ReservationResult();
            reserved.nhnOrderId = info.apiParam.get("shopOrderId");
            return reserved;
        }, coins, catalogue);
        sdk.inappPurchase(activity, "u55", "120", "gem_10", "shop-2", "JPY");
        // A result under request code 1 gives a failed BillingResult with status 302 and
        // returnParam "shop-2". The same result under GoogleConfig.requestCodePurchase succeeds.
        sdk.onActivityResult(1, Activity.RESULT_OK, new Intent(), true);
        Await.until(() -> results.size() == 1);
        BillingResult unpaid = (BillingResult) results.remove(0);
        assertFalse(unpaid.result);
        assertEquals(302, unpaid.error.status);
        assertEquals("shop-2", unpaid.returnParam);

        sdk.inappPurchase(activity, "u55", "120", "gem_10", "shop-3", "JPY");
        sdk.onActivityResult(GoogleConfig.requestCodePurchase, Activity.RESULT_OK, new Intent(), true);
        assertTrue(((BillingResult) results.remove(0)).result);

        server.addCoinItem("coin_100", 100, "¥120");
        // chargeCoin answers 0L, after which the balance total is 100. The first useCoin answers
        // 0L, and a second one right after answers 1L.
        sdk.chargeCoin();
        Await.until(() -> results.size() == 1);
        assertEquals(0L, results.remove(0));
        sdk.getCoinBalance();
        Await.until(() -> results.size() == 1);
        assertEquals(100, ((Balance) results.remove(0)).getTOTAMT());
        sdk.useCoin();
        Await.until(() -> results.size() == 1);
        assertEquals(0L, results.remove(0));
        sdk.useCoin();
        Await.until(() -> results.size() == 1);
        assertEquals(1L, results.remove(0));
        sdk.getCoinChargeItemList();
        Await.until(() -> results.size() == 1);
        assertTrue(((String) results.remove(0)).contains("coin_100"));

        // After dispose, requestDoInAppPurchase answers code 10 instead of the SKU details.
        sdk.dispose();
        sdk.requestDoInAppPurchase("gem_10");
        assertEquals(10, ((Object[]) results.remove(0))[0]);
    }

    @Test
    public void channelGatewayCallsAnswerForTheLoggedInLineAccount() {
        final List<Object[]> results = Collections.synchronizedList(new ArrayList<Object[]>());
        sdk.setLineGameSDKChannelGWListener(new ChannelGWConfigureListener() {
            public void onGetMyProfileAsyncComplete(int code, String message, Profile profile) {
                results.add(new Object[] {"profile", code, profile.mid});
            }

            public void onGetFriendsListAsyncComplete(int code, String message, Users users) {
                results.add(new Object[] {"friends", code});
            }

            public void onGetSameChannelFriendsListAsyncComplete(int code, String message, Users users) {
                results.add(new Object[] {"sameChannel", code});
            }

            public void onSendMessageAsyncComplete(int code, String message, String response) {
                results.add(new Object[] {"message", code, response});
            }
        });
        // Before any login, getMyProfile answers -1 and no mid.
        sdk.getMyProfile();
        Await.until(() -> results.size() == 1);
        assertArrayEquals(new Object[] {"profile", -1, null}, results.remove(0));

        // The login shows a dialog; clicking its positive button and idling completes the login,
        // after which the access token holds the mid expected in the profile answer.
        LineSdkContextManager.getSdkContext().getAuthManager().login(activity);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        String mid = LineSdkContextManager.getSdkContext().getAuthManager().getAccessToken().mid;
        sdk.getMyProfile();
        sdk.getMyFriendsList();
        sdk.getSameChannelFriendsList();
        sdk.sendCPMessage(Arrays.asList("uX", "uY"), "t1", "3", "LGTMTMG://", Collections.singletonMap("text", "hi"));
        // The four answers are expected in the order the calls were made. The message to two
        // recipients reports sent=2.
        Await.until(() -> results.size() == 4);
        assertArrayEquals(new Object[] {"profile", 0, mid}, results.get(0));
        assertArrayEquals(new Object[] {"friends", 0}, results.get(1));
        assertArrayEquals(new Object[] {"sameChannel", 0}, results.get(2));
        assertArrayEquals(new Object[] {"message", 0, "PostEventResult sent=2"}, results.get(3));
    }
}
