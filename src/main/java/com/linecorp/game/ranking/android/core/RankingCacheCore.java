/*
 * Caches ranking entries per integer factor in two tiers: an in-memory map and a SharedPreferences
 * store holding Gson JSON. Both tiers use the key "factor" plus the number, so factor 7 is stored
 * as "factor7". The tiers do not sync: memory methods never touch preferences and preference
 * methods never fill the map, so callers copy between them with getLocalCachedData,
 * putRankingCachedData and putDataToLocalCache. Partial updates change the cached entry in place,
 * and -1 is the "not set" value for score bests and the reset time. A constructor call must come
 * before any preference method, because it sets the store they use.
 */
package com.linecorp.game.ranking.android.core;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.linecorp.game.commons.extra.Log;
import com.linecorp.game.ranking.android.domain.RankingCachedData;
import com.linecorp.game.ranking.android.domain.Score;
import com.linecorp.game.ranking.android.domain.ScoreWithId;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 1. this core class is used for caching ranking datas in memory and in SharedPreferences. <br>
 * <br>
 * 2. Mainly, this core class has score and ranking columns. <br>
 */
public class RankingCacheCore {
    private static final String   TAG = RankingCacheCore.class.getName();

    /**
     * Values are never null, since putRankingCachedData rejects null and the other puts store new
     * or existing entries, so readers can use an entry once isCachedFactor has found its key.
     */
    private Map<String, RankingCachedData> rankingCacheMap = null;
    /**
     * Static, so every instance shares one store, and each constructor call replaces it for all
     * existing instances.
     */
    private static SharedPreferences mainSharedPref = null;
    private Gson gson = new Gson();

    /**
     * constructor
     */
    public RankingCacheCore(SharedPreferences _mainSharedPref) {
        mainSharedPref = _mainSharedPref;
        this.rankingCacheMap = new HashMap<String, RankingCachedData>();
    }

    /**
     * Scans every key for an exact match with "factor"+factor, which gives the same answer as
     * containsKey but in linear time.
     */
    public boolean isCachedFactor(final int factor) {
        Log.d(TAG, "is called. factor:" + factor);
        boolean ret = false;
        Iterator<String> iteKey = rankingCacheMap.keySet().iterator();
        while(iteKey.hasNext()){
            String strKey = iteKey.next();
            if( ("factor"+factor).equals(strKey)) {
                ret = true;
                break;
            }
        }
        Log.d(TAG, "is finished. ret:" + ret);
        return ret;
    }

    public RankingCachedData getRankingCachedData(final int factor) {
        RankingCachedData rankingCachedData = null;
        Log.d(TAG, "is called. factor:" + factor);
        if( isCachedFactor(factor) == true ) {
            rankingCachedData = rankingCacheMap.get("factor" + factor);
        }
        else {
            Log.d(TAG, "No cached factor. factor:" + factor);
        }
        Log.d(TAG, "is finished. rankingCachedData:" + rankingCachedData);
        return rankingCachedData;
    }

    /**
     * @return the cached curScoreBest, or -1.0 if none is cached
     */
    public double getCurScoreBestOnlyFromRankingCachedData(final int factor) {
        Log.d(TAG, "is called. factor:" + factor);
        // -1.0 is both the miss result and the stored "no value" marker, so a real best of -1.0
        // reads as absent.
        double curScoreBest = -1.0;
        if( isCachedFactor(factor) == true ) {
            RankingCachedData rankingCachedData = rankingCacheMap.get("factor" + factor);
            if( rankingCachedData.getCurScoreBest() != -1.0 ) {
                curScoreBest = rankingCachedData.getCurScoreBest();
                Log.d(TAG, "get curScoreBest success from cache.");
            }
            else {
                Log.d(TAG, "rankingCachedData is not null. But, there isn't any cached curScoreBest. " +
                        "factor:" + factor + ", ScoreBest:" + rankingCachedData.getScoreBest() +
                        ", curScoreBest:" + rankingCachedData.getCurScoreBest() +
                        ", preScoreBest:" + rankingCachedData.getPrevScoreBest() +
                        ", lastUpdate:" + rankingCachedData.getLastUpdate() );
            }
        }
        else {
            Log.d(TAG, "No RankingCachedData. factor:" + factor);
        }
        Log.d(TAG, "is finished. retCurScoreBest:" + curScoreBest);
        return curScoreBest;
    }

    public Score getScoreOnlyFromRankingCachedData(final int factor) {
        Log.d(TAG, "is called. factor:" + factor);
        Score ret = null;
        if( isCachedFactor(factor) == true ) {
            RankingCachedData rankingCachedData = rankingCacheMap.get("factor" + factor);
            // Presence is judged by scoreBest alone, so curScoreBest and prevScoreBest are copied
            // as stored even when they hold -1.0.
            if( rankingCachedData.getScoreBest() != -1.0 ) {
                // A new Score is built from the fields, so changes to it do not reach the cache.
                ret = new Score();
                ret.setFactor(factor);
                ret.setCurScoreBest(rankingCachedData.getCurScoreBest());
                ret.setPrevScoreBest(rankingCachedData.getPrevScoreBest());
                ret.setScoreBest(rankingCachedData.getScoreBest());
                ret.setLastUpdate(rankingCachedData.getLastUpdate());
                Log.d(TAG, "get score success from cache.");
            }
            else {
                Log.d(TAG, "rankingCachedData is not null. But, there isn't any cached Score instance. " +
                    "factor:" + factor + ", ScoreBest:" + rankingCachedData.getScoreBest() +
                    ", curScoreBest:" + rankingCachedData.getCurScoreBest() +
                    ", preScoreBest:" + rankingCachedData.getPrevScoreBest() +
                    ", lastUpdate:" + rankingCachedData.getLastUpdate() );
            }
        }
        else {
            Log.d(TAG, "No RankingCachedData. factor:" + factor);
        }
        Log.d(TAG, "is finished. retScore:" + ret);
        return ret;
    }

    public List<ScoreWithId> getCurRankDataOnlyFromRankingCachedData(final int factor)  {
        Log.d(TAG, "is called. factor:" + factor);
        List<ScoreWithId> curRankData = null;
        if( isCachedFactor(factor) == true ) {
            RankingCachedData rankingCachedData = rankingCacheMap.get("factor" + factor);
            // An empty list counts as not cached, just like null, so a stored empty ranking still
            // returns null.
            if( rankingCachedData.getCurRankData() != null &&
                rankingCachedData.getCurRankData().size() != 0 ) {
                // The cached list itself is returned, so a caller that modifies it changes the
                // cache.
                curRankData = rankingCachedData.getCurRankData();
                Log.d(TAG, "get curRankData success from cache.");
            }
            else {
                Log.d(TAG, "rankingCachedData is not null. But, there isn't any cached RankData instance. " +
                                "factor:" + factor + ", curRankData:" + rankingCachedData.getCurRankData() +
                                "." );
            }
        }
        else {
            Log.d(TAG, "No RankingCachedData. factor:" + factor);
        }
        Log.d(TAG, "is finished. retCurRankData:" + curRankData);
        return curRankData;
    }

    public void putRankingCachedData(final int factor, final RankingCachedData rankingCachedData) {
        Log.d(TAG, "is called. factor:" + factor + ", rankingCachedData:" + rankingCachedData);
        if( rankingCachedData == null ) {
            Log.e(TAG, "input rankingCachedData is:" + rankingCachedData);
            return;
        }
        // Replaces any existing entry for the factor as a whole, dropping its rank list and reset
        // time.
        rankingCacheMap.put("factor" + factor, rankingCachedData);
        Log.d(TAG, "is finished.");
    }

    public void putScoreDataOnlyToRankingCachedData(final int factor, final Score score) {
        Log.d(TAG, "is called. factor:" + factor + ", score:" + score);
        if( score == null ) {
            Log.d(TAG, "invalid score data: score:" + score);
            return;
        }
        // Only the four score fields change; an existing entry keeps its curRankData and
        // cacheResetTime.
        if( isCachedFactor(factor) == true ) {
            RankingCachedData rankingCachedData = rankingCacheMap.get("factor" + factor);
            rankingCachedData.setCurScoreBest(score.getCurScoreBest());
            rankingCachedData.setPrevScoreBest(score.getPrevScoreBest());
            rankingCachedData.setScoreBest(score.getScoreBest());
            rankingCachedData.setLastUpdate(score.getLastUpdate());
            // The entry was changed in place, so this put stores the same reference again.
            rankingCacheMap.put("factor" + factor, rankingCachedData);
            Log.d(TAG, "update score data only to cache.");
        }
        else {
            Log.d(TAG, "No RankingCachedData. Do make new RankingCachedData! factor:" + factor);
            // A new entry gets only the score fields; its rank list and reset time keep the
            // RankingCachedData defaults.
            RankingCachedData rankingCachedData = new RankingCachedData();
            rankingCachedData.setCurScoreBest(score.getCurScoreBest());
            rankingCachedData.setPrevScoreBest(score.getPrevScoreBest());
            rankingCachedData.setScoreBest(score.getScoreBest());
            rankingCachedData.setLastUpdate(score.getLastUpdate());
            rankingCacheMap.put("factor" + factor, rankingCachedData);
            Log.d(TAG, "put score data only to cache.");
        }
        Log.d(TAG, "is finished.");
    }

    /**
     * An already cached reset time is only replaced when it is unset (-1).
     */
    public void putCurRankDataWithValuesToRankingCachedData(final int factor,
            final List<ScoreWithId> curRankData, final double curScoreBest, final long cacheResetTime) {
        Log.d(TAG, "is called. factor:" + factor + ", curRankData:" + curRankData +
                ", curScoreBest:" + curScoreBest +
                ", cacheResetTime:" + cacheResetTime);
        // Null is rejected, but an empty list is stored, and
        // getCurRankDataOnlyFromRankingCachedData will then report it as missing.
        if( curRankData == null ) {
            Log.d(TAG, "invalid rank data: curRankData:" + curRankData);
            return;
        }
        if( isCachedFactor(factor) == true ) {
            RankingCachedData rankingCachedData = rankingCacheMap.get("factor" + factor);
            rankingCachedData.setCurScoreBest(curScoreBest);
            rankingCachedData.setCurRankData(curRankData);
            // Keeps the first deadline: with 1000 cached and 2000 passed in, 1000 stays; only a
            // cached -1 with a real input, such as -1 and 2000, takes 2000. A new deadline
            // therefore needs removeCurRankDataOnlyFromRankingCachedData first.
            if( rankingCachedData.getCacheResetTime() == -1 && cacheResetTime != -1 ) {
                Log.d(TAG, "update CacheResetTime. before cached:" +
                        rankingCachedData.getCacheResetTime() + ", input:" + cacheResetTime);
                rankingCachedData.setCacheResetTime(cacheResetTime);
            }
            rankingCacheMap.put("factor" + factor, rankingCachedData);
            Log.d(TAG, "update curRankdata only to cache.");
        }
        else {
            Log.d(TAG, "No RankingCachedData. Do make new RankingCachedData! factor:" + factor);
            RankingCachedData rankingCachedData = new RankingCachedData();
            rankingCachedData.setCurScoreBest(curScoreBest);
            rankingCachedData.setCurRankData(curRankData);
            // A new entry takes the input as given, including -1.
            rankingCachedData.setCacheResetTime(cacheResetTime);
            rankingCacheMap.put("factor" + factor, rankingCachedData);
            Log.d(TAG, "put curRankdata only to cache.");
        }
        Log.d(TAG, "is finished.");
    }

    public void removeCurRankDataOnlyFromRankingCachedData(final int factor) {
        Log.d(TAG, "is called. factor:" + factor);
        if( isCachedFactor(factor) == true ) {
            RankingCachedData rankingCachedData = rankingCacheMap.get("factor" + factor);
            // Also sets the deadline back to -1, so the next
            // putCurRankDataWithValuesToRankingCachedData can store a new one, and
            // isNeedToResetCurRankData returns true until then.
            rankingCachedData.setCurRankData(null);
            rankingCachedData.setCacheResetTime(-1);
            rankingCacheMap.put("factor" + factor, rankingCachedData);
        }
        else {
            Log.d(TAG, "No RankingCachedData. factor:" + factor);
        }
        Log.d(TAG, "is finished.");
    }

    public void removeRankingCachedData(final int factor) {
        Log.d(TAG, "is called. factor:" + factor);
        if( isCachedFactor(factor) == true ) {
            // Removes only the in-memory entry; the preference copy under the same key stays.
            rankingCacheMap.remove("factor" + factor);
        }
        else {
            Log.d(TAG, "No RankingCachedData. factor:" + factor);
        }
        Log.d(TAG, "is finished.");
    }

    public void removeRankingCachedDataAll() {
        Log.d(TAG, "is called.");
        // Clears memory only; entries in SharedPreferences remain.
        rankingCacheMap.clear();
        Log.d(TAG, "is finished.");
    }

    public boolean isLocalCachedFactor(final int factor) {
        Log.d(TAG, "is called. factor:" + factor);
        boolean ret = false;
        // The empty default makes a missing key and a key cleared by removeLocalCacheData both
        // read as not cached.
        final String strRankingCachedData = mainSharedPref.getString("factor"+factor, "");
        if( strRankingCachedData.length() > 0 ) {
            ret = true;
        }
        Log.d(TAG, "is finished. ret:" + ret);
        return ret;
    }

    public RankingCachedData getLocalCachedData(final int factor) {
        Log.d(TAG, "is called. factor:" + factor);
        RankingCachedData rankingCachedData = null;
        if( isLocalCachedFactor(factor) == true ) {
            final String strRankingCachedData = mainSharedPref.getString("factor" + factor, "");
            Log.d(TAG, "strRankingCachedData:" + strRankingCachedData);
            if( strRankingCachedData.length() > 0 ) {
                // The parsed object is new and is not put into the memory map; malformed JSON
                // makes Gson throw a JsonSyntaxException.
                rankingCachedData = gson.fromJson(strRankingCachedData, RankingCachedData.class);
            }
        }
        Log.d(TAG, "is finished. rankingCachedData:" + rankingCachedData);
        return rankingCachedData;
    }

    public void putDataToLocalCache(final int factor, final RankingCachedData rankingCachedData) {
        Log.d(TAG, "is called. factor:" + factor + ", rankingCachedData:" + rankingCachedData);
        Log.d(TAG, "rankingCachedData(JSON):" + gson.toJson(rankingCachedData).toString());
        SharedPreferences.Editor edit = mainSharedPref.edit();
        // Overwrites any earlier JSON for the factor with the whole entry, including rank list and
        // reset time.
        edit.putString("factor"+factor, gson.toJson(rankingCachedData).toString());
        // commit writes synchronously; its boolean result is not checked.
        edit.commit();
        Log.d(TAG, "is finished.");
    }

    /**
     * Local cache entries are cleared by storing an empty string.
     */
    public void removeLocalCacheData(final int factor) {
        Log.d(TAG, "is called. factor:" + factor);
        // Writes an empty string rather than removing the key, which isLocalCachedFactor treats as
        // absent; nothing is written when the key is already empty or missing.
        if( isLocalCachedFactor(factor) == true ) {
            SharedPreferences.Editor edit = mainSharedPref.edit();
            edit.putString("factor" + factor, "");
            edit.commit();
        }
        Log.d(TAG, "is finished.");
    }
    
    /**
     * @return the cached reset time, or -1 if none is cached
     */
    private long getCacheResetTimeOnlyFromRankingCachedData(final int factor) {
        Log.d(TAG, "is called. factor:" + factor); 
        // -1 is the miss value, the same as an unset cached time, so callers cannot tell a missing
        // entry from one without a deadline.
        long cacheResetTime = -1;
        if( isCachedFactor(factor) == true ) {
            RankingCachedData rankingCachedData = rankingCacheMap.get("factor" + factor);
            if( rankingCachedData.getCacheResetTime() != -1 ) {
                cacheResetTime = rankingCachedData.getCacheResetTime();
                Log.d(TAG, "getCacheResetTime success from cache.");
            }
            else {
                Log.d(TAG, "rankingCachedData is not null. But, there isn't any cacheResetTime: -1, " +
                        "factor:" + factor + ", ScoreBest:" + rankingCachedData.getScoreBest() +
                        ", curScoreBest:" + rankingCachedData.getCurScoreBest() +
                        ", preScoreBest:" + rankingCachedData.getPrevScoreBest() +
                        ", lastUpdate:" + rankingCachedData.getLastUpdate() );
            }
        }
        else {
            Log.d(TAG, "No RankingCachedData. factor:" + factor);
        }
        Log.d(TAG, "is finished. cacheResetTime:" + cacheResetTime);
        return cacheResetTime;
    }

    /**
     * @return true if the reset time has passed or no reset time is cached
     */
    public boolean isNeedToResetCurRankData(final int factor){
        Log.d(TAG, "is called. factor:" + factor);
        boolean ret = false;
        // The reset time is compared with epoch milliseconds. A missing or unset time gives -1,
        // which any current clock exceeds, so the result is true. Example: with deadline 5000, now
        // 6000 gives true and now 4000 gives false; equal times give false.
        if( System.currentTimeMillis() >
            getCacheResetTimeOnlyFromRankingCachedData(factor) ) {
            ret = true;
        }
        else {
            Log.d(TAG, "No need to reset cache data. factor:" + factor);
        }
        Log.d(TAG, "is finished. ret:" + ret);
        return ret;
    }

}
