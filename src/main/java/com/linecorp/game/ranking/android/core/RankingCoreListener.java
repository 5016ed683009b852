package com.linecorp.game.ranking.android.core;

import com.linecorp.game.ranking.android.domain.RankingMetaInfo;
import com.linecorp.game.ranking.android.domain.Score;
import com.linecorp.game.ranking.android.domain.ScoreWithId;

import java.util.List;

/**
 * Results of the RankingCore requests: 0 or the server's status code, an HTTP code or a client
 * error code, with the message and the data.
 */
public interface RankingCoreListener {
	void onSetMyScoreListener(long resultCode, String errorMessage);

	void onGetMyScoreListener(long resultCode, String errorMessage, List<Score> scores);

	void onGetSortedScoresData(long resultCode, String errorMessage, List<ScoreWithId> scores, int count, int total);

	void onGetRankingMetaInfo(long resultCode, String errorMessage, List<RankingMetaInfo> metaInfos);
}
