/*
 * Drives the game activity TsumTsum under Robolectric and checks what its static bridge methods
 * start, store and report back to the engine. launch builds a fresh resumed activity for every
 * test and close tears it down. Engine calls are read from EngineCalls.calls, which launch clears
 * before setup so that only this test's calls can satisfy EngineCalls.has. A screen started for a
 * result is answered by handing its result back to TsumTsum and idling the main looper.
 * Await.until then polls for the engine call, because some reports arrive only after answer
 * returns. Some tests also use a local GameServer, or the alarm, audio and permission shadows.
 */
package com.linecorp.LGTMTMG;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.linecorp.game.android.sdk.constants.Constants;
import com.linecorp.game.android.sdk.login.activities.LeadLineViewActivity;
import com.linecorp.game.android.sdk.login.activities.LineGameTermsActivity;
import com.linecorp.game.android.sdk.login.activities.WelcomeViewActivity;
import com.linecorp.game.authadapter.android.core.AuthAdapterCore;
import com.navercorp.npush.FcmMessaging;

import java.util.Date;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import standin.GameServer;
import testutil.Await;

/**
 * Both EngineCalls shadows are installed for every test in this class; the assertions read what
 * ends up in EngineCalls.calls.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {EngineCalls.Shadow.class, EngineCalls.UtilShadow.class})
public class TsumTsumTest {
    // The controller is kept so that close can end the same activity instance that launch created.
    private ActivityController<TsumTsum> controller;
    private TsumTsum tsum;

    @Before
    public void launch() {
        // Clearing before setup, not after, keeps whatever the activity reports while it starts
        // up, and it drops entries left by earlier tests that would otherwise make has() checks
        // pass falsely.
        EngineCalls.calls.clear();
        ShadowLog.clear();
        // setup() runs create, start and resume, so every test begins with a resumed activity
        // whose instance is also what TsumTsum.activity() returns.
        controller = Robolectric.buildActivity(TsumTsum.class).setup();
        tsum = controller.get();
    }

    @After
    public void close() {
        // This chain needs a resumed activity, which is why a test that pauses the controller
        // resumes it again before it returns.
        controller.pause().stop().destroy();
    }

    // Takes the oldest activity started for a result; a test that expects no started screen must
    // not call this, because dereferencing the missing entry throws.
    private Intent nextStarted() {
        return shadowOf(tsum).getNextStartedActivityForResult().intent;
    }

    // receiveResult routes the result to TsumTsum's onActivityResult for the matching request, as
    // if the started screen had finished. The looper is idled so that work posted from that
    // handler has run before the caller asserts.
    private void answer(Intent started, int resultCode, Intent data) {
        shadowOf(tsum).receiveResult(started, resultCode, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launchBuildsTheSdkAndFollowsTheLifecycle() {
        // The static accessor must point at the instance just launched, because the static bridge
        // methods used in later tests act through it.
        assertSame(tsum, TsumTsum.activity());
        assertNotNull(TsumTsum.lineGameSDK);
        // The content root's first child is a FrameLayout, and the GL view sits inside a
        // FrameLayout; the movie test relies on the GL view's parent being that first child once a
        // movie has ended.
        assertTrue(((FrameLayout) tsum.findViewById(android.R.id.content)).getChildAt(0) instanceof FrameLayout);
        assertTrue(tsum.glView().getParent() instanceof FrameLayout);
        NotificationManager nm = (NotificationManager) tsum.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(nm.getNotificationChannel("default"));
        assertNotNull(FcmMessaging.getDeviceId(tsum));
        // The shadow log was cleared before setup, so the four entries cover both setup and this
        // pause and stop, in that order. The controller is resumed again at the end so that close
        // can pause it.
        controller.pause().stop();
        StringBuilder lifecycle = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AirArmor")) {
            lifecycle.append(item.msg).append(' ');
        }
        assertEquals("foreground active inactive background ", lifecycle.toString());
        controller.start().resume();
    }

    @Test
    public void theMovieReportsHowItEnded() {
        // playMovie starts MoviePlayer for a result, and the player is built from that same intent
        // so it sees the extras TsumTsum put in.
        TsumTsum.playMovie("opening");
        Intent started = nextStarted();
        assertEquals(MoviePlayer.class.getName(), started.getComponent().getClassName());
        MoviePlayer player = Robolectric.buildActivity(MoviePlayer.class, started).setup().get();
        // One ACTION_DOWN touch is enough to finish the player. Its result code and intent are
        // then handed back, and the engine must see "completion 2".
        player.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(player.isFinishing());
        answer(started, shadowOf(player).getResultCode(), shadowOf(player).getResultIntent());
        assertTrue(EngineCalls.has("completion 2"));
        // After the movie, the GL view's parent is again the content root's first child, so the
        // layout is back as it was at launch.
        assertSame(tsum.glView().getParent(), ((FrameLayout) tsum.findViewById(android.R.id.content)).getChildAt(0));
    }

    @Test
    public void loginScreensReportTheirResults() {
        // The argument to showAgreement arrives on the terms screen as the "loginState" extra.
        TsumTsum.showAgreement(2);
        Intent terms = nextStarted();
        assertEquals(LineGameTermsActivity.class.getName(), terms.getComponent().getClassName());
        assertEquals(2, terms.getIntExtra("loginState", 0));
        // An OK result with Agreement true must reach the engine as "agreement true"; the check
        // polls because the report can come after answer returns.
        answer(terms, Activity.RESULT_OK, new Intent().putExtra("Agreement", true));
        Await.until(() -> EngineCalls.has("agreement true"));

        TsumTsum.showLeadLineLogin();
        Intent lead = nextStarted();
        assertEquals(LeadLineViewActivity.class.getName(), lead.getComponent().getClassName());
        // A cancel that carries isBack=true reports "leadLine false" and keeps the game running;
        // compare the next test, where a cancel with no data ends the game.
        answer(lead, Activity.RESULT_CANCELED, new Intent().putExtra("isBack", true));
        Await.until(() -> EngineCalls.has("leadLine false"));

        TsumTsum.showWelcomeView();
        Intent welcome = nextStarted();
        WelcomeViewActivity screen = Robolectric.buildActivity(WelcomeViewActivity.class, welcome).setup().get();
        // The guest button is found by its view tag, and clicking it opens the dialog whose
        // message is checked next.
        screen.getWindow().getDecorView().findViewWithTag("line.game.welcome.guest.connect.button").performClick();
        AlertDialog guest = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("A guest's data is lost if the app is removed. Keep it on LINE. With LINE login, your data is kept."
                + " Play with LINE friends?", ((TextView) shadowOf(guest).getView()).getText().toString());
        // The negative button makes the welcome screen finish with loginState 2 in its result, and
        // that result is then passed back so the engine sees "loginSelect 2".
        guest.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shadowOf(screen).getResultIntent().getIntExtra("loginState", 0));
        answer(welcome, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        Await.until(() -> EngineCalls.has("loginSelect 2"));
        TsumTsum.showWelcomeView();
        // A cancel with isBack=false, unlike the lead-line cancel above, finishes the game
        // activity.
        answer(nextStarted(), Activity.RESULT_CANCELED, new Intent().putExtra("isBack", false));
        Await.until(tsum::isFinishing);
    }

    @Test
    public void aLoginScreenThatEndsWithoutAnAnswerEndsTheGame() {
        TsumTsum.showLeadLineLogin();
        // RESULT_CANCELED with a null data intent finishes the activity rather than reporting to
        // the engine.
        answer(nextStarted(), Activity.RESULT_CANCELED, null);
        Await.until(tsum::isFinishing);
    }

    @Test
    public void localNotificationsAreReservedAndCancelledById() {
        AlarmManager alarms = (AlarmManager) tsum.getSystemService(Context.ALARM_SERVICE);
        // Each reserved id is stored as the id plus a trailing '|'. Reserving id 1 a second time
        // leaves one entry and one alarm, so the result is "1|11|" and two alarms.
        TsumTsum.reserveLocalNotification(1, "caption", "Your hearts are full", 2000000000L);
        TsumTsum.reserveLocalNotification(11, "caption", "A new event", 2000000100L);
        TsumTsum.reserveLocalNotification(1, "caption", "Your hearts are full", 2000000000L);
        assertEquals("1|11|", Cocos2dxHelper.getStringForKey(TsumTsum.keyLocalNotification, ""));
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());

        // Cancelling 1 removes only "1|" and leaves "11|". The remaining alarm fires at 2000000100
        // × 1000 = 2000000100000 ms, so the time given to reserve is in seconds.
        TsumTsum.cancelLocalNotification(1);
        assertEquals("11|", Cocos2dxHelper.getStringForKey(TsumTsum.keyLocalNotification, ""));
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        assertEquals(2000000100000L, shadowOf(alarms).getScheduledAlarms().get(0).getTriggerAtMs());
        // Id 0 also removed the remaining id 11, emptying both the stored list and the alarms.
        TsumTsum.cancelLocalNotification(0);
        assertEquals("", Cocos2dxHelper.getStringForKey(TsumTsum.keyLocalNotification, ""));
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());

        Application app = RuntimeEnvironment.getApplication();
        // The receiver is invoked directly. The notification it posts takes its title from
        // app_name and its text from the "payload" extra.
        new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class).putExtra("payload", "Your hearts are full"));
        Notification posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.app_name), shadowOf(posted).getContentTitle());
        assertEquals("Your hearts are full", shadowOf(posted).getContentText());
    }

    @Test
    public void pushRegistrationReachesThePushServer() throws Exception {
        GameServer server = GameServer.start();
        server.registerApp("LGTMTMG");
        Constants.PUSH_SERVER_ADDRESS = server.url();
        AuthAdapterCore.createInstance(tsum, "YOUR_APP_ID", "US", "en", "NONE");
        // User u42 is logged in through the auth adapter, and the registration is expected to
        // carry u42 as its mid.
        AuthAdapterCore.getInstance().setAuthInfo("u42", "access", "refresh", new Date());
        // Unregistering first clears the device id, so the registration below must obtain a new
        // one.
        TsumTsum.unregisterRemoteNotification();
        assertNull(FcmMessaging.getDeviceId(tsum));
        TsumTsum.registerRemoteNotification();
        TsumTsum.setupNotificationSetting();
        // setupNotificationSetting reports "setupNotification " followed by whatever
        // checkNotificationSetting returns.
        assertTrue(EngineCalls.has("setupNotification " + TsumTsum.checkNotificationSetting()));
        Await.until(() -> server.pushRegistrations().size() == 1);
        assertEquals("u42", server.pushRegistrations().get(0).get("mid").getAsString());
        // The registered device id must equal the one FcmMessaging holds after registering.
        assertEquals(FcmMessaging.getDeviceId(tsum), server.pushRegistrations().get(0).get("deviceId").getAsString());
        server.stop();
    }

    @Test
    public void facebookLoginResultsReachTheEngine() {
        // loginFB starts a login screen for a result. An OK result with access_token and user_id
        // reports "loginFB 1" and makes both values readable until logoutFB clears them, leaving
        // the user id as "".
        tsum.loginFB();
        Intent login = nextStarted();
        answer(login, Activity.RESULT_OK, new Intent().putExtra("access_token", "fb-token").putExtra("user_id", "fb-7"));
        Await.until(() -> EngineCalls.has("loginFB 1"));
        assertTrue(tsum.isLoggedInFB());
        assertEquals("fb-token", tsum.getAccessTokenFB());
        assertEquals("fb-7", tsum.getUserIdFB());
        tsum.logoutFB();
        assertFalse(tsum.isLoggedInFB());
        assertEquals("", tsum.getUserIdFB());

        tsum.loginFB();
        // A cancel with no data reports "loginFB -1", while an OK result carrying an "error" extra
        // reports "loginFB 0".
        answer(nextStarted(), Activity.RESULT_CANCELED, null);
        Await.until(() -> EngineCalls.has("loginFB -1"));
        tsum.loginFB();
        answer(nextStarted(), Activity.RESULT_OK, new Intent().putExtra("error", "network"));
        Await.until(() -> EngineCalls.has("loginFB 0"));
    }

    @Test
    public void savingTheScreenAsksForStorageFirst() {
        // With storage denied, saving first asks for the permission with request code 1 instead of
        // writing.
        shadowOf(tsum.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TsumTsumUtil.saveImageToAlbumCocos();
        assertEquals(1, shadowOf(tsum).getLastRequestedPermission().requestCode);
        // The denial brings up a dialog; clicking its positive button ends the flow with
        // "finishSave true".
        tsum.onRequestPermissionsResult(1, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {android.content.pm.PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Await.until(() -> EngineCalls.has("finishSave true"));

        // Once storage is granted, the image is written directly and "finishSave false" is
        // reported. The saved path contains "TsumTsum/IMG_" in both the engine call and the media
        // scanner's list.
        shadowOf(tsum.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TsumTsumUtil.saveImageToAlbumCocos();
        Await.until(() -> EngineCalls.has("finishSave false"));
        assertTrue(EngineCalls.calls.toString().contains("TsumTsum/IMG_"));
        assertTrue(org.robolectric.shadows.ShadowMediaScannerConnection.getSavedPaths().toString().contains("TsumTsum/IMG_"));
    }

    @Test
    public void keysGoToTheGameAndStepTheMusicVolume() {
        // BACK is consumed, since dispatchKeyEvent returns true, yet the activity does not finish.
        assertTrue(tsum.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(tsum.isFinishing());
        AudioManager audio = (AudioManager) tsum.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);
        // Volume keys step the music stream one unit and clamp at its ends: up at max stays at
        // max, down from max gives max-1, and down at 0 stays 0.
        tsum.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        tsum.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(max - 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        tsum.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void utilAnswersTheEngine() throws Exception {
        // The reported locale must match what the SDK put into Constants.
        assertEquals(Constants.country, TsumTsumUtil.localeCountryCode());
        assertEquals(Constants.lang, TsumTsumUtil.currentLanguage());
        assertEquals(35, TsumTsumUtil.getAndroidApiLevel());
        // setKeepScreen takes effect only after the main looper runs, so the looper is idled
        // before the GL view is checked.
        TsumTsumUtil.setKeepScreen(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tsum.glView().getKeepScreenOn());
        // openPreference opens the system app-details screen for this package, using a plain start
        // rather than a start for result.
        TsumTsumUtil.openPreference();
        Intent settings = shadowOf(tsum).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.linecorp.LGTMTMG", settings.getDataString());

        // showGameEndDialog is private and static, so it is reached by reflection and invoked with
        // a null receiver and its four strings.
        java.lang.reflect.Method dialog = TsumTsumUtil.class.getDeclaredMethod("showGameEndDialog",
                String.class, String.class, String.class, String.class);
        dialog.setAccessible(true);
        dialog.invoke(null, "End", "OK", "Cancel", "Quit the game?");
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(EngineCalls.has("gameEndCancel"));

        // A small real PNG is written so that saveImageToAlbum has a decodable file to work with.
        java.io.File png = java.io.File.createTempFile("shot", ".png");
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(png)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        TsumTsumUtil.saveImageToAlbum(png.getPath());
        Await.until(() -> EngineCalls.has("finishSave false"));
        // After the save, a file exists at getSaveImagePath for the same file name.
        assertTrue(new java.io.File(TsumTsumUtil.getSaveImagePath(png.getName())).exists());
    }
}
