/*
 * Walks RankingConfigure through one long scenario against a local server, with game tokens for uA
 * and uB and the instance initialized as uA. It checks error codes for bad tokens, score puts and
 * metadata, and a per-factor cache. A repeated getMyScore or getSortedScoresData is answered
 * without a request, and a score no better than the cached best is not sent. It also covers
 * merging profiles into sorted rows, previous-period results, clearing the cache for one factor or
 * for all, and a factor ranked lower-is-better. Request counts taken from the server before each
 * step show which calls reached the network.
 */
package com.linecorp.game.cores;

import static org.junit.Assert.*;

import com.linecorp.game.android.sdk.ranking.RankingConfigure;
import com.linecorp.game.ranking.android.domain.RankProfileWithScore;
import com.linecorp.game.ranking.android.domain.RankingMetaInfo;
import com.linecorp.game.ranking.android.domain.ReqFactor;
import com.linecorp.game.ranking.android.domain.ReqScoreDataWithFactorType;
import com.linecorp.game.ranking.android.domain.Score;
import com.linecorp.game.ranking.android.domain.ScoreWithId;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import jp.line.android.sdk.model.Profile;
import jp.line.android.sdk.model.User;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.GameServer;
import testutil.Await;
import testutil.CoreResults;
import testutil.Logins;

@RunWith(RobolectricTestRunner.class)
public class RankingConfigureTest {
    /**
     * Started inside the test and stopped in tearDown.
     */
    private GameServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void scoresGoToTheServerOrComeFromTheCache() throws Exception {
        server = GameServer.start();
        String tokenB = Logins.gameToken(server, "uB");
        String tokenA = Logins.gameToken(server, "uA");
        RankingConfigure ranking = new RankingConfigure(RuntimeEnvironment.getApplication(), "NONE");
        final CoreResults results = new CoreResults();
        ranking.setRankingCoreListener(results);
        ranking.initialize(server.url(), "uA", "access-uA", 5000);
        final List<ReqFactor> factor1 = Collections.singletonList(new ReqFactor(1));

        // An empty token gives 131088 and an unknown token gives 4012.
        assertEquals(131088L, results.call(() -> ranking.getMyScore("tx", factor1, ""))[0]);
        assertEquals(4012L, results.call(() -> ranking.getRankingMetaInfo("tx", "unknown-token"))[0]);

        // uB puts 150 on factor 1. uA puts 100 on factor 1 and 7 on factor 2, so the metadata then
        // lists two factors.
        results.call(() -> ranking.setMyScore("tx", Arrays.asList(new ReqScoreDataWithFactorType(1, 0, 150)), tokenB));
        assertEquals(0L, results.call(() -> ranking.setMyScore("tx",
                Arrays.asList(new ReqScoreDataWithFactorType(1, 0, 100), new ReqScoreDataWithFactorType(2, 0, 7)), tokenA))[0]);
        Object[] meta = results.call(() -> ranking.getRankingMetaInfo("tx", tokenA));
        assertEquals(2, ((List<RankingMetaInfo>) meta[1]).size());

        // The first getMyScore fetches uA's best of 100. The second is answered from the cache, so
        // getScore grows by only one.
        int sent = server.requests("/Ranking/rankingv2/getScore").size();
        Object[] mine = results.call(() -> ranking.getMyScore("tx", factor1, tokenA));
        assertEquals(100.0, ((List<Score>) mine[1]).get(0).getScoreBest(), 0);
        assertEquals(100.0, ((List<Score>) results.call(() -> ranking.getMyScore("tx", factor1, tokenA))[1]).get(0).getCurScoreBest(), 0);
        assertEquals(sent + 1, server.requests("/Ranking/rankingv2/getScore").size());

        // 90 is below uA's cached best of 100 on higher-is-better factor 1, so setMyScore reports
        // 0 yet sends no putScore.
        int puts = server.requests("/Ranking/rankingv2/putScore").size();
        assertEquals(0L, results.call(() -> ranking.setMyScore("tx", Arrays.asList(new ReqScoreDataWithFactorType(1, 0, 90)), tokenA))[0]);
        assertEquals(puts, server.requests("/Ranking/rankingv2/putScore").size());

        // ranks count from 1 and count is the page size, from the server and from the cache alike
        Object[] sorted = results.call(() -> ranking.getSortedScoresData("tx", false, 1, 1, 1, tokenA));
        // With rank 1 and count 1 the page holds only uB's 150. The third value is 1 and the
        // fourth is 2.
        assertEquals("uB", ((List<ScoreWithId>) sorted[1]).get(0).getMid());
        assertEquals(1, sorted[2]);
        assertEquals(2, sorted[3]);
        int lists = server.requests("/Ranking/rankingv2/getScores").size();
        // Asking for count 2 at rank 1 is answered from the cache with uB then uA, and no new
        // getScores request is made.
        Object[] cached = results.call(() -> ranking.getSortedScoresData("tx", false, 1, 1, 2, tokenA));
        List<ScoreWithId> list = (List<ScoreWithId>) cached[1];
        assertEquals(Arrays.asList("uB", "uA"), Arrays.asList(list.get(0).getMid(), list.get(1).getMid()));
        assertEquals(2, cached[2]);
        assertEquals(lists, server.requests("/Ranking/rankingv2/getScores").size());

        // The rows keep their score order. uB's row gets Ben's name from the friend list, and uA's
        // row keeps its 100.
        List<RankProfileWithScore> withProfiles = ranking.convertToRankingDataWithSortedScoresData(
                new Profile("uA", "Ann", "a.png"), Arrays.asList(new User("uB", "Ben", "b.png")), list);
        assertEquals("Ben", withProfiles.get(0).getProfile().getDisplayName());
        assertEquals(100.0, withProfiles.get(1).getCurScoreBest(), 0);

        server.startNewRankingPeriod();
        // After the period change, the previous-period query returns uB's 150 as the top previous
        // best.
        Object[] previous = results.call(() -> ranking.getSortedScoresData("tx", true, 1, 1, 5, tokenA));
        assertEquals(150.0, ((List<ScoreWithId>) previous[1]).get(0).getPrevScoreBest(), 0);

        // Clearing factor 1 and then clearing everything each force one more getScore request.
        ranking.clearRankingCacheData(1);
        results.call(() -> ranking.getMyScore("tx", factor1, tokenA));
        assertEquals(sent + 2, server.requests("/Ranking/rankingv2/getScore").size());
        ranking.clearRankingCacheDataAll();
        results.call(() -> ranking.getMyScore("tx", factor1, tokenA));
        assertEquals(sent + 3, server.requests("/Ranking/rankingv2/getScore").size());

        // on a lower-is-better factor a first score is sent, then only a lower one
        server.setRankingOrder(3, "asc");
        final List<ReqFactor> factor3 = Collections.singletonList(new ReqFactor(3));
        // On factor 3 uB puts 45 and uA first puts 60, which is kept. 50 is lower, so it is sent
        // and becomes uA's current best.
        results.call(() -> ranking.setMyScore("tx", Arrays.asList(new ReqScoreDataWithFactorType(3, 1, 45)), tokenB));
        results.call(() -> ranking.setMyScore("tx", Arrays.asList(new ReqScoreDataWithFactorType(3, 1, 60)), tokenA));
        assertEquals(60.0, ((List<Score>) results.call(() -> ranking.getMyScore("tx", factor3, tokenA))[1]).get(0).getCurScoreBest(), 0);
        results.call(() -> ranking.setMyScore("tx", Arrays.asList(new ReqScoreDataWithFactorType(3, 1, 50)), tokenA));
        assertEquals(50.0, ((List<Score>) results.call(() -> ranking.getMyScore("tx", factor3, tokenA))[1]).get(0).getCurScoreBest(), 0);
        // the reply is cached just after its listener hears it: wait until the cache answers
        Await.until(() -> {
            int asked = server.requests("/Ranking/rankingv2/getScore").size();
            results.call(() -> ranking.getMyScore("tx", factor3, tokenA));
            return asked == server.requests("/Ranking/rankingv2/getScore").size();
        });
        int lowerPuts = server.requests("/Ranking/rankingv2/putScore").size();
        // 70 is worse than 50 on this factor, so no putScore is sent.
        results.call(() -> ranking.setMyScore("tx", Arrays.asList(new ReqScoreDataWithFactorType(3, 1, 70)), tokenA));
        assertEquals(lowerPuts, server.requests("/Ranking/rankingv2/putScore").size());
        // The factor 3 ranking lists the lowest first, uB at 45 and then uA at 50. The metadata
        // reports "asc" for factor 3 and "desc" for factor 1.
        List<ScoreWithId> lowest = (List<ScoreWithId>) results.call(() -> ranking.getSortedScoresData("tx", false, 3, 1, 2, tokenA))[1];
        assertEquals(Arrays.asList("uB", "uA"), Arrays.asList(lowest.get(0).getMid(), lowest.get(1).getMid()));
        List<RankingMetaInfo> orders = (List<RankingMetaInfo>) results.call(() -> ranking.getRankingMetaInfo("tx", tokenA))[1];
        assertEquals("asc", orders.get(2).getOrder());
        assertEquals("desc", orders.get(0).getOrder());
    }
}
