/*
 * Runs one present round trip between two users against a local server. Each user gets a game
 * token for the registered app, and uA sends "coin100" to uB. The test then checks uB's pending
 * count, list and metadata, accepts the present and tries to accept it again. CoreResults.call
 * runs one request and returns what the listener heard, with the code at index 0 and the payload
 * at index 1.
 */
package com.linecorp.game.cores;

import static org.junit.Assert.*;

import com.linecorp.game.android.sdk.present.PresentConfigure;
import com.linecorp.game.present.android.domain.PendingCount;
import com.linecorp.game.present.android.domain.PendingList;
import com.linecorp.game.present.android.domain.PresentMeta;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.GameServer;
import testutil.CoreResults;
import testutil.Logins;

@RunWith(RobolectricTestRunner.class)
public class PresentConfigureTest {
    @Test
    @SuppressWarnings("unchecked")
    public void aPresentSentToAUserWaitsForThemAndIsAcceptedOnce() throws Exception {
        GameServer server = GameServer.start();
        server.registerApp("STRESSTEST");
        String tokenA = Logins.gameToken(server, "uA");
        String tokenB = Logins.gameToken(server, "uB");
        final CoreResults results = new CoreResults();
        PresentConfigure present = new PresentConfigure(RuntimeEnvironment.getApplication(), "NONE", results);
        present.initialize(server.url(), 5000);

        // Index 1 of the send result is the new present's id, which the later calls use.
        final String id = (String) results.call(() -> present.sendPresent("r1", tokenA, "coin100", "uB"))[1];
        // Only the recipient sees the present: uB counts 1 and uA counts 0.
        assertEquals(1, ((PendingCount) results.call(() -> present.getPendingCount("r2", tokenB))[1]).getCount());
        assertEquals(0, ((PendingCount) results.call(() -> present.getPendingCount("r3", tokenA))[1]).getCount());
        PendingList list = (PendingList) results.call(() -> present.getPendingList("r4", tokenB, 0, 10))[1];
        assertEquals(id, list.getPresents().get(0).getId());
        // A start of 0 and a count of 10 become the query string of the box request.
        assertEquals("/Present/1.0/box?start=0&count=10", server.requests("/Present/1.0/box").get(0).path);
        // The metadata data map records the sender under "from" and the content under "contentId".
        List<PresentMeta<Map<String, String>>> metas =
                (List<PresentMeta<Map<String, String>>>) results.call(() -> present.getPresentMetaData("r5", tokenB, id))[1];
        assertEquals("uA", metas.get(0).getData().get("from"));
        assertEquals("coin100", metas.get(0).getData().get("contentId"));

        // The first accept returns {0, id}. The second returns 4041, and uB's count drops back to
        // 0.
        assertArrayEquals(new Object[] {0L, id}, results.call(() -> present.acceptPresent("r6", tokenB, id)));
        assertEquals(4041L, results.call(() -> present.acceptPresent("r7", tokenB, id))[0]);
        assertEquals(0, ((PendingCount) results.call(() -> present.getPendingCount("r8", tokenB))[1]).getCount());
        server.stop();
    }
}
