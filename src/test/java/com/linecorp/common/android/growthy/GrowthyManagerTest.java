/*
 * Exercises GrowthyManager end to end against local GameServer instances: setup checks, session
 * events on start and stop, profile sends, client info, retrying after a collector error, and
 * offline buffering with bulk flushes. One manager instance is used throughout, and its endpoint
 * is repointed at each new server, so each later section depends on the state left by the ones
 * before it. In GameServer, collected() gives only the bodies it accepted while requests() gives
 * every request received, which is how a rejected send is told apart from a missing one.
 */
package com.linecorp.common.android.growthy;

import static org.junit.Assert.*;

import android.net.Uri;
import android.os.Build;

import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.GameServer;
import testutil.Await;

@RunWith(RobolectricTestRunner.class)
public class GrowthyManagerTest {

    @Test
    public void readsItsSettingsAndReportsASessionToTheCollector() throws Exception {
        // This call is refused with an IllegalStateException, yet the plain getInstance afterwards
        // still returns a manager whose endpoint comes from its own settings.
        try {
            GrowthyManager.getInstance(RuntimeEnvironment.getApplication(), "", 3,
                    new GrowthyManager.GrowthyProperty("LGTMTMG", null, "production", null, false));
            fail("an unknown phase is refused");
        } catch (IllegalStateException expected) {
        }
        GrowthyManager growthy = GrowthyManager.getInstance(RuntimeEnvironment.getApplication());
        assertEquals("https://release.collector.example", growthy.getEndPoint());

        GameServer server = GameServer.start();
        server.registerApp("LGTMTMG");
        growthy.setEndPoint(server.url());
        // The saved launch URI's trtype and trid come out as the launch event's type "push" and
        // trackId "T42".
        GrowthyManager.saveLaunchUri(RuntimeEnvironment.getApplication(), Uri.parse("LGTMTMG://?trtype=push&trid=T42"));
        GrowthyManager.getInstance(RuntimeEnvironment.getApplication(), "u777", 1);
        // start sends three events: launch, return time and new-account.
        growthy.start();
        Await.until(() -> server.collected("/v2/event/launch").size() == 1
                && server.collected("/v2/common/time/return").size() == 1
                && server.collected("/v2/common/new-account").size() == 1);
        JSONObject launch = new JSONObject(server.collected("/v2/event/launch").get(0));
        assertEquals("push", launch.getString("type"));
        assertEquals("T42", launch.getString("trackId"));
        assertTrue(new JSONObject(server.collected("/v2/common/time/return").get(0)).has("returnTime"));

        // stop sends the play time, which must be zero or more.
        growthy.stop();
        Await.until(() -> server.collected("/v2/common/time/play").size() == 1);
        assertTrue(new JSONObject(server.collected("/v2/common/time/play").get(0)).getLong("playTime") >= 0);

        // The second argument chooses the path: false goes to /v2/profile and true to
        // /v2/profile?update.
        growthy.sendProfile(new JSONObject().put("level", 3), false);
        growthy.sendProfile(new JSONObject().put("level", 4), true);
        Await.until(() -> server.collected("/v2/profile?update").size() == 1 && server.collected("/v2/profile").size() == 1);
        assertEquals(3, new JSONObject(server.collected("/v2/profile").get(0)).getInt("level"));
        assertEquals(4, new JSONObject(server.collected("/v2/profile?update").get(0)).getInt("level"));

        GrowthyClientInfo info = growthy.getGrowthyClientInfo();
        assertEquals(Build.MODEL, info.deviceName);
        assertEquals(Locale.getDefault().getLanguage(), info.languageCode.toLowerCase(Locale.ENGLISH));
        // Country and language are compared after case normalising.
        assertEquals("US", info.countryCode.toUpperCase(Locale.ENGLISH));
        assertEquals("LGTMTMG", info.applicationIdentifier);
        server.stop();

        // a collector error is retried by the retry timer until the collector takes it
        GameServer strict = GameServer.start();
        // The new server has no app registered, so the first send is received but not collected.
        // After registerApp, the retry timer sends it again, giving 2 requests and 1 collected.
        growthy.setEndPoint(strict.url());
        growthy.sendProfile(new JSONObject().put("level", 9), false);
        Await.until(() -> strict.requests("/v2/profile").size() == 1);
        assertTrue(strict.collected("/v2/profile").isEmpty());
        strict.registerApp("LGTMTMG");
        Await.until(() -> strict.collected("/v2/profile").size() == 1);
        assertEquals(2, strict.requests("/v2/profile").size());
        strict.stop();

        // offline, events are kept on the device until a flush that the collector takes
        GameServer offline = GameServer.start();
        growthy.setEndPoint(offline.url());
        // In offline mode, two events and a profile are kept on the device. The first flush is one
        // /offline/bulk request that the unregistered server rejects, and it is the only request
        // made at all.
        growthy.setOfflineMode(true);
        growthy.trackCustomEvent("stage", new JSONObject().put("id", 1));
        growthy.trackCustomEvent("stage", new JSONObject().put("id", 2));
        growthy.sendProfile(new JSONObject().put("level", 5), true);
        growthy.flushAllEvents();
        Await.until(() -> offline.requests("/offline/bulk").size() == 1);
        assertEquals(1, offline.requests().size());
        offline.registerApp("LGTMTMG");
        // After registration, a second flush resends all three in one body with one entry per
        // line, in order: event id 1, event id 2, then the profile as kind "profile?update".
        growthy.flushAllEvents();
        Await.until(() -> offline.collected("/offline/bulk").size() == 3);
        assertEquals(offline.requests("/offline/bulk").get(1).body, String.join("\n", offline.collected("/offline/bulk")));
        JSONObject second = new JSONObject(offline.collected("/offline/bulk").get(1));
        assertEquals("event", second.getString("kind"));
        assertEquals(2, second.getJSONObject("data").getJSONObject("event_json").getInt("id"));
        JSONObject profile = new JSONObject(offline.collected("/offline/bulk").get(2));
        assertEquals("profile?update", profile.getString("kind"));
        assertEquals(5, profile.getJSONObject("data").getInt("level"));
        // going back online sends what was kept since, and nothing sent before
        growthy.trackSequentialEvent("tutorial", "done");
        growthy.setOfflineMode(false);
        Await.until(() -> offline.collected("/offline/bulk").size() == 4);
        assertEquals("event/sequence", new JSONObject(offline.collected("/offline/bulk").get(3)).getString("kind"));
        offline.stop();
    }
}
