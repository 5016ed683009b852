/*
 * Robolectric tests for the native-facing helpers of the activity. They cover web view and input
 * layers over the game view, the panel web view and outbound links, rewarded ads, push
 * notifications, network status and the UnityApi bridge. Each test builds a fresh TsumTsum and
 * finds the frame holding its GL view. The helpers post view work to the main looper, so tests
 * idle before checking views. Engine callbacks are read back from EngineCalls through the shadows
 * listed in @Config.
 */
package com.linecorp.LGTMTMG;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.linecorp.air.sdk.UnityApi;
import com.nhn.nni.network.NNINetworkController;
import com.nhn.nni.network.NetworkConnectivityReceiver;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;


/**
 * Only these three shadow groups apply here; wrapper and util callbacks are not shadowed in this
 * class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {EngineCalls.Shadow.class, EngineCalls.AdMobShadow.class, EngineCalls.WebViewShadow.class})
public class HandlersTest {
    private TsumTsum tsum;
    private FrameLayout gameFrame;

    @Before
    public void launch() {
        EngineCalls.calls.clear();
        tsum = Robolectric.buildActivity(TsumTsum.class).setup().get();
        // Layers and the panel are expected inside this frame, the GL view's parent, so parent
        // checks compare against it.
        gameFrame = (FrameLayout) tsum.glView().getParent();
    }

    // Runs every task already due on the main looper, which is where the helpers post their view
    // changes.
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void webViewLayersAreSeparateViewsOverTheGame() {
        // Each init returns a new index, and every later call addresses its layer by that index.
        int first = LayerWebView.init();
        int second = LayerWebView.init();
        assertNotEquals(first, second);
        LayerWebView.addChildView(first);
        LayerWebView.addChildView(second);
        idle();
        // Each layer is a FrameLayout with the WebView as its first child. The frame takes
        // visibility and border, and the WebView takes URL and alpha.
        FrameLayout a = (FrameLayout) LayerUIView.getView(first);
        FrameLayout b = (FrameLayout) LayerUIView.getView(second);
        assertSame(gameFrame, a.getParent());
        WebView webA = (WebView) a.getChildAt(0);
        WebView webB = (WebView) b.getChildAt(0);

        LayerWebView.loadUrl(first, "https://game.local/event");
        LayerWebView.setAlpha(first, 0.5f);
        LayerWebView.setHidden(second, true);
        LayerWebView.setContentSize(first, 300, 200);
        LayerWebView.setPos(first, 10, 20);
        LayerWebView.setBorder(first, 255, 0, 0, 2);
        // The second border replaces the first: the frame is 300 + 2 × 4 = 308 wide, not 300 + 2 ×
        // (2 + 4) = 312.
        LayerWebView.setBorder(first, 255, 0, 0, 4);
        LayerWebView.clearCache(first);
        idle();
        assertEquals("https://game.local/event", shadowOf(webA).getLastLoadedUrl());
        // Calls on the first index leave the second layer's WebView untouched.
        assertNull(shadowOf(webB).getLastLoadedUrl());
        assertEquals(0.5f, webA.getAlpha(), 0);
        assertEquals(1f, webB.getAlpha(), 0);
        assertEquals(View.VISIBLE, a.getVisibility());
        // Hiding acts on the frame. The check only requires not VISIBLE, so both GONE and
        // INVISIBLE pass.
        assertNotEquals(View.VISIBLE, b.getVisibility());
        assertEquals(308, a.getLayoutParams().width);
        assertEquals(300, webA.getLayoutParams().width);
        assertTrue(shadowOf(webA).wasClearCacheCalled());

        // Removing one layer detaches only its frame; the other stays in the game frame.
        LayerWebView.remove(first);
        idle();
        assertNull(a.getParent());
        assertSame(gameFrame, b.getParent());
    }

    @Test
    public void choicesAndBirthdayAreTheInputs() {
        // The first string becomes the field's hint and is not a row. That leaves three rows: Red
        // at 0, Blue at 1, Green at 2.
        int idx = LayerSingleChoice.init("", new String[] {"Pick a team", "Red", "Blue", "Green"}, "OK", "Cancel");
        LayerUIView.addChildView(idx);
        idle();
        EditText field = (EditText) LayerUIView.getView(idx);
        assertEquals("Pick a team", field.getHint().toString());
        field.performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ListView rows = dialog.getListView();
        assertEquals(3, rows.getAdapter().getCount());
        // Row 1 followed by the positive button stores Blue.
        shadowOf(rows).performItemClick(1);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Blue", LayerSingleChoice.getInputValue(idx));
        field.performClick();
        idle();
        AlertDialog again = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Row 2 followed by the negative button cancels, so the value stays Blue.
        shadowOf(again.getListView()).performItemClick(2);
        again.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("Blue", LayerSingleChoice.getInputValue(idx));
        LayerSingleChoice.remove(idx);
        idle();

        // With empty init strings, the picker reports an empty value until a date is chosen.
        int picker = LayerDatePicker.init("", "", "");
        idle();
        assertEquals("", LayerDatePicker.getInputValue(picker));
        LayerUIView.getView(picker).performClick();
        idle();
        DatePickerDialog dates = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // A birth date 20 years ago plus one day puts the 20th birthday tomorrow, so the reported
        // age is 19, not the plain year difference of 20.
        Calendar birthday = Calendar.getInstance();
        birthday.add(Calendar.YEAR, -20);
        birthday.add(Calendar.DATE, 1);
        dates.updateDate(birthday.get(Calendar.YEAR), birthday.get(Calendar.MONTH), birthday.get(Calendar.DATE));
        dates.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("19", LayerDatePicker.getInputValue(picker));
    }

    @Test
    public void thePanelWebViewAndLinks() {
        TTWebView.ttWebView_init("https://game.local/news", "Close", "Back");
        idle();
        // The panel is expected as the game frame's newest child, with its WebView first.
        FrameLayout panel = (FrameLayout) gameFrame.getChildAt(gameFrame.getChildCount() - 1);
        assertEquals("https://game.local/news", shadowOf((WebView) panel.getChildAt(0)).getLastLoadedUrl());
        // The Close button is found by its label, the text passed to ttWebView_init.
        for (int i = 0; i < panel.getChildCount(); i++) {
            if (panel.getChildAt(i) instanceof android.widget.Button
                    && "Close".contentEquals(((android.widget.Button) panel.getChildAt(i)).getText())) {
                panel.getChildAt(i).performClick();
            }
        }
        idle();
        // Closing removes the panel and reports webViewExit to the engine.
        assertNull(panel.getParent());
        assertTrue(EngineCalls.has("webViewExit"));

        TTWebView.openUrl("https://game.local/help");
        idle();
        assertEquals("https://game.local/help", shadowOf(tsum).getNextStartedActivity().getDataString());
        TTWebView.openAppStore();
        // The store intent is expected only after a delay. So the looper clock is advanced 200 ms,
        // since idle alone runs only tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        Intent store = shadowOf(tsum).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link is built from the app's package name.
        assertEquals("market://details?id=com.linecorp.LGTMTMG", store.getDataString());
    }

    @Test
    public void rewardedAdsReportToTheEngine() {
        // Showing before init and load reports adFailed.
        AdMobCaller.show();
        idle();
        assertTrue(EngineCalls.has("adFailed"));
        AdMobCaller.init("placement-1");
        AdMobCaller.load();
        idle();
        assertTrue(EngineCalls.has("adReady"));
        // After a successful load, show reports both the reward and the close.
        AdMobCaller.show();
        idle();
        assertTrue(EngineCalls.has("adRewarded"));
        assertTrue(EngineCalls.has("adClose"));
    }

    @Test
    public void pushMessagesBecomeNotificationsAndTheConnectionRecovers() {
        // A message with a trackId becomes a notification on the default channel. Its tap intent
        // carries the id as trid in the app's own URL scheme.
        FcmIntentService fcm = Robolectric.buildService(FcmIntentService.class).create().get();
        fcm.onMessage(tsum, new Intent().putExtra("trackId", "T9"), "Your hearts are full");
        NotificationManager nm = (NotificationManager) tsum.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Your hearts are full", shadowOf(posted).getContentText());
        assertEquals("default", posted.getChannelId());
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals("LGTMTMG://?trtype=push&trid=T9", tap.getDataString());

        NPushIntentService npush = Robolectric.buildService(NPushIntentService.class).create().get();
        // Registration reaches the engine as the registered callback.
        npush.onRegistered(tsum, "reg-1", 16);
        assertTrue(EngineCalls.has("registered"));
        npush.onMessage(tsum, new Intent().putExtra("trackId", "T10"), "Come back", 16);
        Notification npushed = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Come back", shadowOf(npushed).getContentText());
        assertEquals("default", npushed.getChannelId());

        // A connected wifi broadcast is expected to set STATUS_CONNECTED.
        NNINetworkController controller = NNINetworkController.getInstance();
        controller.connect(tsum);
        NetworkConnectivityReceiver receiver = new NetworkConnectivityReceiver();
        NetworkInfo up = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        receiver.onReceive(tsum, new Intent().putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, up));
        assertEquals(NNINetworkController.STATUS_CONNECTED, controller.getCurrentNetworkStatus());
        ConnectivityManager cm = (ConnectivityManager) tsum.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network and then broadcasting a disconnect sets STATUS_NONE and
        // schedules an alarm.
        shadowOf(cm).setActiveNetworkInfo(null);
        NetworkInfo down = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED);
        receiver.onReceive(tsum, new Intent().putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, down));
        assertEquals(NNINetworkController.STATUS_NONE, controller.getCurrentNetworkStatus());
        AlarmManager alarms = (AlarmManager) tsum.getSystemService(Context.ALARM_SERVICE);
        // The alarm must be more than 8 s and at most 10 s ahead. For example, 9950 ms passes and
        // 7990 ms fails.
        long retryAt = shadowOf(alarms).getNextScheduledAlarm().getTriggerAtMs() - System.currentTimeMillis();
        assertTrue(retryAt > 8000 && retryAt <= 10000);
    }

    @Test
    public void unityBridgeSetsThePhaseButNeedsUnityToInitialize() {
        ShadowLog.clear();
        // Phase 1 returns 0 and is logged by name under the AirArmor tag.
        assertEquals(0, UnityApi.AirSetPhase(1));
        assertEquals("phase AIR_PHASE_DEBUG", ShadowLog.getLogsForTag("AirArmor").get(0).msg);
        // No activity exists for InitializeFromUnity to use under Robolectric, so a
        // NullPointerException is the expected outcome.
        try {
            UnityApi.InitializeFromUnity(1, "key");
            fail("there is no Unity activity to initialize with");
        } catch (NullPointerException expected) {
        }
    }
}
