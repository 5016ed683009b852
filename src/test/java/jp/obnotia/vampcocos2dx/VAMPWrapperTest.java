/*
 * Checks VAMPWrapper under Robolectric with its engine callbacks shadowed, so each report becomes
 * a string in the shared calls list. One test walks one ad slot through load and show, the
 * frequency cap, the global flags and the country code, and each step relies on state left by the
 * ones before it.
 */
package jp.obnotia.vampcocos2dx;

import static org.junit.Assert.*;

import com.linecorp.LGTMTMG.TsumTsum;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = VAMPWrapperTest.Callbacks.class)
public class VAMPWrapperTest {
    static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    /** Records what the glue reports to the game engine. */
    @Implements(className = "jp.obnotia.vampcocos2dx.VAMPWrapper")
    public static class Callbacks {
        @Implementation
        protected void callLoadStart(String adSlotId, String mediationId) {
            calls.add("loadStart " + adSlotId);
        }

        @Implementation
        protected void callReceive(String adSlotId, String mediationId) {
            calls.add("receive " + adSlotId);
        }

        @Implementation
        protected void callFailedToShow(String adSlotId, int errorCode) {
            calls.add("failedToShow " + adSlotId);
        }

        @Implementation
        protected void callComplete(String adSlotId, String mediationId) {
            calls.add("complete " + adSlotId);
        }

        @Implementation
        protected void callClose(String adSlotId, String mediationId) {
            calls.add("close " + adSlotId);
        }

        @Implementation
        protected static void callGetCountryCode(String countryCode) {
            calls.add("country " + countryCode);
        }
    }

    @Test
    public void theGameActivityDrivesTheAdSlots() {
        VAMPWrapper detached = VAMPWrapper.newVAMP("slot-0", "3.1.0");
        assertFalse(VAMPWrapper.isReady(detached));

        TsumTsum tsum = Robolectric.buildActivity(TsumTsum.class).setup().get();
        assertSame(tsum, VAMPWrapper.activity);
        VAMPWrapper slot = VAMPWrapper.newVAMP("slot-1", "3.1.0");
        assertFalse(VAMPWrapper.isReady(slot));
        VAMPWrapper.load(slot);
        // This is checked straight after load with no waiting, so readiness must already be set
        // when load returns.
        assertTrue(VAMPWrapper.isReady(slot));
        VAMPWrapper.show(slot);
        // One load and show must report exactly these four events in this order. After it the slot
        // is no longer ready, so each load allows one show.
        assertEquals(calls.toString(), java.util.Arrays.asList("loadStart slot-1", "receive slot-1", "complete slot-1", "close slot-1"), calls);
        assertFalse(VAMPWrapper.isReady(slot));

        calls.clear();
        // The cap is reset first so the show above does not count against the new cap.
        VAMPWrapper.resetFrequencyCap("slot-1");
        VAMPWrapper.setFrequencyCap("slot-1", 1, 60);
        // The third and fourth entries echo the 1 and 60 just set, and the rest are expected to be
        // 0 after the reset.
        assertArrayEquals(new int[] {0, 0, 1, 60, 0}, VAMPWrapper.getFrequencyCappedStatus("slot-1"));
        VAMPWrapper.load(slot);
        VAMPWrapper.show(slot);
        assertTrue(VAMPWrapper.isFrequencyCapped("slot-1"));
        // The cap of 1 is already reached by the show above, so this show reports failedToShow.
        VAMPWrapper.load(slot);
        VAMPWrapper.show(slot);
        assertTrue(calls.contains("failedToShow slot-1"));
        VAMPWrapper.resetFrequencyCap("slot-1");
        assertFalse(VAMPWrapper.isFrequencyCapped("slot-1"));

        VAMPWrapper.setTestMode(true);
        VAMPWrapper.setDebugMode(true);
        VAMPWrapper.setChildDirected(true);
        assertTrue(VAMPWrapper.isTestMode() && VAMPWrapper.isDebugMode() && VAMPWrapper.isChildDirected());
        VAMPWrapper.getCountryCode();
        assertTrue(calls.contains("country US"));

        // After this second activity is destroyed the wrapper holds no activity, even though the
        // first activity built above was never destroyed.
        Robolectric.buildActivity(TsumTsum.class).setup().pause().stop().destroy();
        assertNull(VAMPWrapper.activity);
    }
}
