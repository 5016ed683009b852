/*
 * Wraps the shared RankingCore for a game. Both constructors create the core instance and keep a
 * reference to it, and one of them also sets the listener. initialize configures the core once.
 * The score and meta-info requests and the cache-clearing calls forward to the core whenever the
 * reference is non-null; they do not check the initialized flag.
 * convertToRankingDataWithSortedScoresData maps LINE Profile and User objects into RankProfile
 * objects before handing them, with the sorted scores, to the core.
 */
package com.linecorp.game.android.sdk.ranking;

import android.content.Context;

import com.linecorp.game.android.sdk.constants.Constants;
import com.linecorp.game.ranking.android.core.RankingCore;
import com.linecorp.game.ranking.android.core.RankingCoreListener;
import com.linecorp.game.ranking.android.domain.RankProfile;
import com.linecorp.game.ranking.android.domain.RankProfileWithScore;
import com.linecorp.game.ranking.android.domain.ReqFactor;
import com.linecorp.game.ranking.android.domain.ReqScoreDataWithFactorType;
import com.linecorp.game.ranking.android.domain.ScoreWithId;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.line.android.sdk.model.Profile;
import jp.line.android.sdk.model.User;

public class RankingConfigure {
    public static final String TAG = RankingConfigure.class.getName();
    private RankingCore rankingCore = null;
    /**
     * Only guards initialize. The request methods check rankingCore for null, not this flag, so
     * they reach the core even before initialize has run.
     */
    private boolean isInitialized = false;
    
    public RankingConfigure (Context context, String gameKey) {
        // The core is created with the country and language held in Constants when the object is
        // constructed.
        RankingCore.createInstance(context, gameKey, "LGTMTMG", Constants.country, Constants.lang);
        rankingCore = RankingCore.getInstance();
    }
    
    public RankingConfigure (Context context, String gameKey, RankingCoreListener listener) {
        RankingCore.createInstance(context, gameKey, "LGTMTMG", Constants.country, Constants.lang);
        rankingCore = RankingCore.getInstance();
        rankingCore.setRankingCoreListener(listener);
    }

    public void setRankingCoreListener (RankingCoreListener listener) {
        if(rankingCore != null) {
            rankingCore.setRankingCoreListener(listener);
        }
    }
    
    public void initialize (String serverBaseUrl, String serverBaseUrlExt, String token, int originId){
        // Only the first call with a non-null core configures it; later calls with other URLs,
        // tokens or originIds are ignored.
        if(rankingCore != null && !isInitialized) {
            rankingCore.initRankingCore(serverBaseUrl, serverBaseUrlExt, token, originId);
            isInitialized = true;
        }
    }

    /**
     * factors and senderSubId go to the core unchecked.
     */
    public void getMyScore (String senderMid, List<ReqFactor> factors, String senderSubId) {
        if(rankingCore != null) {
            rankingCore.getMyScore(senderMid, factors, senderSubId);
        }
    }

    /**
     * isASC, limit, page and listType are forwarded as given; no range checks happen here.
     */
    public void getSortedScoresData (String rankingId, boolean isASC, int limit, int page, int listType, String senderMid) {
        if(rankingCore != null) {
            rankingCore.getSortedScoresData(rankingId, isASC, limit, page, listType, senderMid);
        }
    }

    public void getRankingMetaInfo (String rankingId, String senderMid) {
        if(rankingCore != null) {
            rankingCore.getRankingMetaInfo(rankingId, senderMid);
        }
    }

    public void setMyScore (String senderMid, List<ReqScoreDataWithFactorType> setFactors, String senderSubId) {
        if(rankingCore != null) {
            rankingCore.setMyScore(senderMid, setFactors, senderSubId);
        }
    }

    public List<RankProfileWithScore> convertToRankingDataWithSortedScoresData (Profile myProfile, List<User> friendsProfile, List<ScoreWithId> sortedScore) {
        // Starts as an empty list, so a null rankingCore also returns an empty list rather than
        // null.
        List<RankProfileWithScore> resData = new ArrayList<RankProfileWithScore>();
        if(rankingCore != null) {
            RankProfile myProfileData = new RankProfile();
            List<RankProfile> friendsProfileData = new ArrayList<RankProfile>();
            
            // A null own profile or friend list returns a fresh empty list. A null sortedScore is
            // not checked here and goes to the core as is.
            if(myProfile == null || friendsProfile == null) {
                return new ArrayList<RankProfileWithScore>();
            }
            
            // Copies only display name, mid and picture URL from the LINE Profile into the
            // RankProfile.
            myProfileData.setDisplayName(myProfile.displayName);
            myProfileData.setMid(myProfile.mid);
            myProfileData.setPictureUrl(myProfile.pictureUrl);
            
            Iterator<User> itr = friendsProfile.iterator();
            User friendProfile = null;
            while (itr.hasNext()) {
                friendProfile = itr.next();
                // Each friend becomes a RankProfile with an empty fourth constructor argument, in
                // the friend list's iteration order. A null element would throw
                // NullPointerException.
                friendsProfileData.add(new RankProfile(friendProfile.displayName, friendProfile.mid, friendProfile.pictureUrl, ""));
            }
            
            // The returned list replaces the empty one and is whatever the core produces for these
            // inputs.
            resData = rankingCore.convertToRankingDataWithSortedScoresData(myProfileData, friendsProfileData, sortedScore);
        }
        return resData;
    }

    /**
     * 해당 rankingID에 대한 랭킹 캐시 데이터를 삭제한다.
     */
    public void clearRankingCacheData(int targetRankingId) {
        if(rankingCore != null) {
            rankingCore.clearRankingCacheData(targetRankingId);
        }
    }
    
    /**
     * 모든 rankingID에 대한 랭킹 캐시 데이터를 삭제한다.
     */
    public void clearRankingCacheDataAll() {
        if(rankingCore != null) {
            rankingCore.clearRankingCacheDataAll();
        }
    }
}
