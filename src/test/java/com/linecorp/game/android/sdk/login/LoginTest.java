/*
 * Runs the login SDK's screens and LoginConfigure in Robolectric, with a local GameServer
 * answering the network calls. The first test covers the full login flow. LINE login is confirmed
 * or declined through the latest AlertDialog, guest login completes asynchronously and adds one
 * user on the server, and both logins are then logged out. The other tests build each activity,
 * act on views found by tag or send a back key, and read the result code and extras through
 * Robolectric shadows. Static fields on Constants are shared state, so each test sets the ones it
 * reads before building the activity.
 */
package com.linecorp.game.android.sdk.login;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ImageView;

import com.linecorp.game.android.sdk.R;
import com.linecorp.game.android.sdk.constants.Constants;
import com.linecorp.game.android.sdk.login.activities.LeadLineViewActivity;
import com.linecorp.game.android.sdk.login.activities.LineGameTermsActivity;
import com.linecorp.game.android.sdk.login.activities.WelcomeViewActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.GameServer;
import testutil.Await;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Presses a button on the most recent dialog, then idles the main looper so that work queued
     * by the click, such as the listener call, runs before the caller reads results.
     */
    private static void clickDialog(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void logsInAndOutWithLineAndAsAGuest() throws Exception {
        GameServer server = GameServer.start();
        server.registerApp("YOUR_GUEST_LOGIN_CHANNEL_ID");
        // Constants.KEYGEN_SERVER_ADDRESS is static, so the local server address stays set for
        // later code in the same process.
        Constants.KEYGEN_SERVER_ADDRESS = server.url();
        // The list is synchronized because the guest login finishes off the test thread, and the
        // listener appends while the test reads and removes.
        final List<Object[]> results = Collections.synchronizedList(new ArrayList<Object[]>());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Each callback appends one array, {code, info} for login and {"logout", code} for logout,
        // so the test pops entries from index 0 in the order they arrived.
        LoginConfigure login = new LoginConfigure(activity, "NONE", new LoginConfigure.Listener() {
            public void onLogin(int code, String message, LoginConfigure.LoginInfo info) {
                results.add(new Object[] {code, info});
            }

            public void onLogout(int code, String message) {
                results.add(new Object[] {"logout", code});
            }
        });

        // LINE login with the positive button expects code 0 and a LoginInfo whose mid begins with
        // "u" and whose expire lies in the future.
        login.login(1);
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        LoginConfigure.LoginInfo line = (LoginConfigure.LoginInfo) results.get(0)[1];
        assertEquals(0, results.remove(0)[0]);
        assertTrue(line.mid.startsWith("u"));
        assertTrue(line.expire > System.currentTimeMillis());
        login.login(1);
        // Declining the same dialog expects code 5 and null info.
        clickDialog(AlertDialog.BUTTON_NEGATIVE);
        assertArrayEquals(new Object[] {5, null}, results.remove(0));

        // Guest login shows no dialog here, so the test waits for exactly one result. It then
        // checks for a mid starting with "t" and a single addUser request on the server.
        login.login(2);
        Await.until(() -> results.size() == 1);
        LoginConfigure.LoginInfo guest = (LoginConfigure.LoginInfo) results.remove(0)[1];
        assertTrue(guest.mid.startsWith("t"));
        assertEquals(1, server.requests("/guest/addUser/").size());

        // The two logouts report in call order, each with code 0.
        login.logout(1);
        login.logout(2);
        assertArrayEquals(new Object[] {"logout", 0}, results.remove(0));
        assertArrayEquals(new Object[] {"logout", 0}, results.remove(0));
        server.stop();
    }

    /**
     * Builds the terms activity with the given "loginState" extra and runs it through setup, so
     * its views and WebView are ready.
     */
    private static ActivityController<LineGameTermsActivity> terms(int loginState) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LineGameTermsActivity.class);
        intent.putExtra("loginState", loginState);
        return Robolectric.buildActivity(LineGameTermsActivity.class, intent).setup();
    }

    /**
     * Finds the terms WebView by its tag in the decor view and returns the last URL it was asked
     * to load.
     */
    private static String loadedUrl(Activity activity) {
        return shadowOf((WebView) activity.getWindow().getDecorView().findViewWithTag("auth.line.game.terms.webview"))
                .getLastLoadedUrl();
    }

    @Test
    public void termsLoadTheStatesUrlAndReturnTheAgreement() {
        // Giving each URL a distinct value shows which one each state picks: 1 loads the LINE URL,
        // 2 the guest URL and 3 the child URL. Any other state, 9 here, loads the literal "unknown
        // LoginState".
        Constants.lineGameTermsUrl = "https://terms.local/line";
        Constants.lineGameGuestTermsUrl = "https://terms.local/guest";
        Constants.lineGameChildTermsUrl = "https://terms.local/child";
        assertEquals("https://terms.local/line", loadedUrl(terms(1).get()));
        assertEquals("https://terms.local/guest", loadedUrl(terms(2).get()));
        assertEquals("https://terms.local/child", loadedUrl(terms(3).get()));
        assertEquals("unknown LoginState", loadedUrl(terms(9).get()));

        LineGameTermsActivity allow = terms(1).get();
        allow.getWindow().getDecorView().findViewWithTag("auth.line.game.terms.button.allow").performClick();
        // Allow and cancel both finish with RESULT_OK, so a caller has to read the "Agreement"
        // extra to tell them apart: true for allow, false for cancel.
        assertEquals(Activity.RESULT_OK, shadowOf(allow).getResultCode());
        assertTrue(shadowOf(allow).getResultIntent().getBooleanExtra("Agreement", false));
        LineGameTermsActivity cancel = terms(1).get();
        cancel.getWindow().getDecorView().findViewWithTag("auth.line.game.terms.button.cancel").performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(cancel).getResultCode());
        assertFalse(shadowOf(cancel).getResultIntent().getBooleanExtra("Agreement", true));
        assertTrue(cancel.isFinishing());
    }

    @Test
    public void leadLineConnectsOrGoesBackAndShowsTheLanguagesBanner() {
        // Constants.lang selects the banner drawable: "kr" gives the Korean banner, and "ja" gives
        // the English one.
        Constants.lang = "kr";
        LeadLineViewActivity korean = Robolectric.buildActivity(LeadLineViewActivity.class).setup().get();
        ImageView banner = (ImageView) korean.getWindow().getDecorView().findViewWithTag("line.game.lead.line.login.line.banner");
        assertEquals(R.drawable.login_line_banner_kr, shadowOf(banner.getDrawable()).getCreatedFromResId());
        // The connect button returns RESULT_OK with loginState 1.
        korean.getWindow().getDecorView().findViewWithTag("line.game.lead.line.line.connect.button").performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(korean).getResultCode());
        assertEquals(1, shadowOf(korean).getResultIntent().getIntExtra("loginState", 0));

        Constants.lang = "ja";
        LeadLineViewActivity japanese = Robolectric.buildActivity(LeadLineViewActivity.class).setup().get();
        banner = (ImageView) japanese.getWindow().getDecorView().findViewWithTag("line.game.lead.line.login.line.banner");
        assertEquals(R.drawable.login_line_banner_en, shadowOf(banner.getDrawable()).getCreatedFromResId());
        // The back key returns RESULT_CANCELED with "isBack" set to true.
        japanese.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(japanese).getResultCode());
        assertTrue(shadowOf(japanese).getResultIntent().getBooleanExtra("isBack", false));
    }

    @Test
    public void welcomeReturnsTheChosenLogin() {
        // The welcome screen reports its choice in extras only: loginState 1 for connect and
        // "isBack" true for the back key.
        WelcomeViewActivity line = Robolectric.buildActivity(WelcomeViewActivity.class).setup().get();
        line.getWindow().getDecorView().findViewWithTag("line.game.welcome.line.connect.button").performClick();
        assertEquals(1, shadowOf(line).getResultIntent().getIntExtra("loginState", 0));

        WelcomeViewActivity back = Robolectric.buildActivity(WelcomeViewActivity.class).setup().get();
        back.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(shadowOf(back).getResultIntent().getBooleanExtra("isBack", false));
    }
}
