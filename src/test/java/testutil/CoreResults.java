/*
 * Serves as both ranking and present listener, so one object can be handed to either core. Each
 * callback overwrites last with its code and payload and drops the message. call clears last, runs
 * the request and waits through Await until a callback fills it.
 */
package testutil;

import com.linecorp.game.present.android.core.PresentCoreListener;
import com.linecorp.game.present.android.domain.PendingCount;
import com.linecorp.game.present.android.domain.PendingList;
import com.linecorp.game.present.android.domain.PresentMeta;
import com.linecorp.game.ranking.android.core.RankingCoreListener;
import com.linecorp.game.ranking.android.domain.RankingMetaInfo;
import com.linecorp.game.ranking.android.domain.Score;
import com.linecorp.game.ranking.android.domain.ScoreWithId;

import java.util.List;
import java.util.Map;

/** Records the last ranking or present result: {code, data...}; call runs a request and waits for it. */
public class CoreResults implements RankingCoreListener, PresentCoreListener {
    /**
     * Volatile because callbacks may run on another thread while Await polls on the test thread,
     * and the write must be visible to that loop.
     */
    private volatile Object[] last;

    public Object[] call(Runnable request) {
        // Cleared first so an earlier request's result is not returned for this one.
        last = null;
        request.run();
        Await.until(() -> last != null);
        return last;
    }

    public void onSetMyScoreListener(long code, String message) {
        last = new Object[] {code};
    }

    public void onGetMyScoreListener(long code, String message, List<Score> scores) {
        last = new Object[] {code, scores};
    }

    public void onGetSortedScoresData(long code, String message, List<ScoreWithId> scores, int count, int total) {
        // The payload order is scores, count, total, so callers read total at index 3.
        last = new Object[] {code, scores, count, total};
    }

    public void onGetRankingMetaInfo(long code, String message, List<RankingMetaInfo> infos) {
        last = new Object[] {code, infos};
    }

    public void onSendPresentListener(long code, String message, String data, String requestId) {
        last = new Object[] {code, data};
    }

    public void onGetPendingCountListener(long code, String message, PendingCount count) {
        last = new Object[] {code, count};
    }

    public void onGetPresentMetaData(long code, String message, List<PresentMeta<Map<String, String>>> metas) {
        last = new Object[] {code, metas};
    }

    public void onGetPendingList(long code, String message, PendingList list) {
        last = new Object[] {code, list};
    }

    public void onAcceptPresentListener(long code, String message, String data, String requestId) {
        last = new Object[] {code, data};
    }
}
