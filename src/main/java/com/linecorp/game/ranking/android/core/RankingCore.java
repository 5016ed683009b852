/*
 * Client-side front end for a ranking server. It is a singleton that builds JSON requests, sends
 * them through a ServerCommunicater, and passes results to one registered RankingCoreListener. The
 * order of calls is createInstance, then initRankingCore and setRankingCoreListener, then the
 * request methods; those return early or dereference the communicator and the cache that
 * initRankingCore creates. Score reads and writes check a RankingCacheCore first and answer from
 * it when they can. Server replies then refill or invalidate it, one factor at a time. The
 * lifetime of cached rank lists comes from getRankingMetaInfo, which stores the server's interval
 * in minutes. Each request carries a txid from the caller, and the reply's echoed txid is compared
 * with it, but a mismatch is only logged.
 */
package com.linecorp.game.ranking.android.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.linecorp.game.commons.extra.JsonBody;
import com.linecorp.game.commons.extra.Log;
import com.linecorp.game.ranking.android.constant.Constants;
import com.linecorp.game.ranking.android.domain.RankProfile;
import com.linecorp.game.ranking.android.domain.RankProfileWithScore;
import com.linecorp.game.ranking.android.domain.RankingCachedData;
import com.linecorp.game.ranking.android.domain.ReqBase;
import com.linecorp.game.ranking.android.domain.ReqFactor;
import com.linecorp.game.ranking.android.domain.ReqFactorWithToken;
import com.linecorp.game.ranking.android.domain.ReqGetScore;
import com.linecorp.game.ranking.android.domain.ReqGetScores;
import com.linecorp.game.ranking.android.domain.ReqPutScore;
import com.linecorp.game.ranking.android.domain.ReqScoreData;
import com.linecorp.game.ranking.android.domain.ReqScoreDataWithFactorType;
import com.linecorp.game.ranking.android.domain.ResBase;
import com.linecorp.game.ranking.android.domain.ResGetRankingMetaInfo;
import com.linecorp.game.ranking.android.domain.ResGetScore;
import com.linecorp.game.ranking.android.domain.ResGetSortedScoresWithId;
import com.linecorp.game.ranking.android.domain.Score;
import com.linecorp.game.ranking.android.domain.ScoreWithId;
import com.linecorp.game.pushadapter.android.http.domain.HttpReqParams;
import com.linecorp.game.pushadapter.android.http.domain.HttpResData;
import com.linecorp.game.ranking.android.service.ServerCommunicater;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Final, with a private constructor, so the only instance is the one createInstance builds. User
 * id, token, communicator, cache and listener all live on that instance; only the preferences
 * handle is static.
 */
public final class RankingCore {
    
    /**
     * The fully qualified class name, used as the tag for every log line in this class, both
     * through the commons Log and through android.util.Log directly.
     */
    private static final String            LOG_TAG           = RankingCore.class.getName();
    
    /**
     * The single instance. It is written only inside createInstance while holding sInstanceLock
     * and is never set back to null, so once created it stays for the life of the process.
     */
    private static RankingCore             sInstance;
    
    /**
     * Monitor for the singleton. The setMyScore and getSortedScoresData callbacks also hold it
     * while they call the listener and change the cache, so those two updates do not interleave.
     */
    private static final Object            sInstanceLock     = new Object[0];
    
    /**
     * Static, but assigned in the constructor. initRankingCore hands it to RankingCacheCore, and
     * since initRankingCore needs an instance, the constructor has always run before it is read.
     */
    private static SharedPreferences       mPrefs;
    
    /**
     * Compared with the mid of each entry in a fetched rank list, to find the user's own current
     * best. It stays an empty string until initRankingCore sets it.
     */
    private String                         userId            = "";
    
    /**
     * Sent only in the sorted-scores request body, paired with the factor inside
     * ReqFactorWithToken; the meta-info and score requests do not carry it.
     */
    private String                         accessToken       = "";
    
    /**
     * Rank-list cache lifetime in minutes, taken from the last successful getRankingMetaInfo
     * reply, with 0 replaced by 30. getSortedScoresData multiplies it by 60*1000. Until meta info
     * succeeds it is 0, so a cached list's reset time equals the reply time.
     */
    private long                           mCacheInterval             = 0;
    
    /** communication unit. */
    private ServerCommunicater             serverCommunicater         = null;
    
    /** user created listener to receive callback */
    private RankingCoreListener            rankingCoreListener        = null;
    
    /** caching server data */
    private RankingCacheCore               rankingCacheCore           = null;
    
    /** converter */
    private Gson                           gson                       = new GsonBuilder()
                                                                              .disableHtmlEscaping()
                                                                              .create();
    
    /**
     * Guards initRankingCore so that only its first call takes effect. Later calls with another
     * server URL, user id, token or timeout are logged and ignored.
     */
    private boolean                        initRankingCoreCalled      = false;
    
    /**
     * countryCode, acceptLanguage and appId are fixed when the instance is built and are copied
     * into the body of every request this class sends.
     */
    private String                         countryCode                = "";
    
    private String                         acceptLanguage             = "";
    
    private String                         appId                      = "";
    
    /**
     * Called only from createInstance while it holds sInstanceLock. It keeps the three request
     * values and opens the private preferences file "currentRankingUser", replacing the static
     * mPrefs.
     */
    private RankingCore(Context context, String inAppId, String inCountryCode,
            String inAcceptLanguage) {
        
        mPrefs = context.getSharedPreferences("currentRankingUser",
                Context.MODE_PRIVATE);
        
        appId = inAppId;
        
        countryCode = inCountryCode;
        
        acceptLanguage = inAcceptLanguage;
    }
    
    /**
     * return the instance. It might be null, if you don't use createInstance()
     * first.
     */
    public static RankingCore getInstance() {
        // Reading under the same monitor that createInstance writes under means a thread calling
        // this after createInstance has returned sees the new instance.
        synchronized (sInstanceLock) {
            return sInstance;
        }
    }
    
    /**
     * Check Instance is initialized
     * 
     * @return boolean
     */
    public static boolean isInitialized() {
        // Unlike getInstance, this check reads sInstance without taking sInstanceLock.
        return (sInstance != null);
    }
    
    /**
     * Creates a new RankingCore instance. In default, it will prepare the
     * resources needed for the library. You just use {@link #getInstance()}
     * after this.
     * 
     * @param context Context for this application.
     * @return true if the creation is successful, otherwise it has already been
     *         created and {@link #getInstance()} will have the needed instance.
     */
    public static boolean createInstance(Context context, String debugLevel, String inAppId,
            String inCountryCode, String inAcceptLanguage) {
        
        // Written through android.util.Log rather than the commons Log whose level setDebugLevel
        // sets just below.
        android.util.Log.i(LOG_TAG, "[createInstance] is called. version:" + Constants.getVersion());
        
        // The debug level is applied on every call, even when the instance already exists and the
        // method returns false, so a later call can change logging without creating anything.
        setDebugLevel(debugLevel);
        
        synchronized (sInstanceLock) {
            // The check and the creation happen under one lock, so two concurrent first calls
            // still produce a single instance. The loser's context, app id, country and language
            // values are discarded.
            if (sInstance == null) {
                sInstance = new RankingCore(context, inAppId, inCountryCode, inAcceptLanguage);
                
                return true;
            }
        }
        // if it has already been created, return false.
        return false;
    }
    
    /**
     * 디버깅 레벨 설정한다. <br>
     * 
     * @param debugLevel
     */
    private static void setDebugLevel(String debugLevel) {
        
        android.util.Log.i(LOG_TAG, "Set Debug Level: " + debugLevel);
        
        // Matching ignores case, so "high" selects the same level as "HIGH". A null or
        // unrecognised string falls through every branch and, like "NONE", leaves the current
        // level unchanged.
        if ("HIGH".equalsIgnoreCase(debugLevel)) {
            Log.setLoggingLevel(3);
            
        } else if ("MIDDLE".equalsIgnoreCase(debugLevel)) {
            Log.setLoggingLevel(4);
            
        } else if ("LOW".equalsIgnoreCase(debugLevel)) {
            Log.setLoggingLevel(6);
            
        } else if ("NONE".equalsIgnoreCase(debugLevel)) {
            
            // NONE only logs this notice and sets no level, so whatever level the commons Log
            // already had stays in force.
            android.util.Log.i(LOG_TAG, "DON'T DISPLAY DEBUG LOG. debugLevel: " + debugLevel);
        }
    }
    
    /**
     * You have to initialize by this.
     */
    public void initRankingCore(String serverUrl, String inUserId, String inAccessToken,
            int connectionTimeout) {
        
        Log.d(LOG_TAG, "is called. serverUrl:" + serverUrl + ", userId:" + inUserId
                + ", connectionTimeout:" + connectionTimeout);
        
        // Before this runs, serverCommunicater and rankingCacheCore are null. getMyScore,
        // setMyScore and getSortedScoresData dereference them without a check, so this must be
        // called before any of them.
        if (initRankingCoreCalled == false) {
            userId = inUserId;
            
            accessToken = inAccessToken;
            
            // One communicator per instance. Every request below goes through it, using the server
            // URL and connection timeout given on this first call.
            serverCommunicater = new ServerCommunicater(serverUrl, connectionTimeout);
            
            // The cache is built over the preferences opened in the constructor, so every cache
            // read and write in this class goes through that one file.
            rankingCacheCore = new RankingCacheCore(mPrefs);
            
            initRankingCoreCalled = true;
            
        } else {
            Log.d(LOG_TAG, "Do nothing.");
            
        }
        
        Log.d(LOG_TAG, "is finished.");
    }
    
    /**
     * Set Ranking data on the Device caching
     */
    public void setRankingCacheData(int factor, Score inMyScore, List<ScoreWithId> inCurRankData,
            long inCacheResetTime) {
        
        Log.d(LOG_TAG, "is called.");
        // Returns silently before initRankingCore, and also when either argument is null. No log
        // line or return value tells the caller that nothing was stored.
        if (rankingCacheCore == null) {
            return;
        }
        
        if (inMyScore == null || inCurRankData == null)
            return;
        
        // Copies the three best-score values and the last-update time from inMyScore, then stores
        // the given rank list and reset time with them under this factor key in one put.
        RankingCachedData rankingCachedData = new RankingCachedData();
        
        rankingCachedData.setScoreBest(inMyScore.getScoreBest());
        
        rankingCachedData.setCurScoreBest(inMyScore.getCurScoreBest());
        
        rankingCachedData.setPrevScoreBest(inMyScore.getPrevScoreBest());
        
        rankingCachedData.setLastUpdate(inMyScore.getLastUpdate());
        
        rankingCachedData.setCurRankData(inCurRankData);
        
        rankingCachedData.setCacheResetTime(inCacheResetTime);
        
        rankingCacheCore.putRankingCachedData(factor, rankingCachedData);
        
        Log.d(LOG_TAG, "is finished.");
        
    }
    
    /**
     * User Call this before to use all of {@link RankingCore}
     * 
     * @param rankingCoreListener
     */
    public void setRankingCoreListener(RankingCoreListener rankingCoreListener) {
        
        Log.d(LOG_TAG, "is called. rankingCoreListener:" + rankingCoreListener);
        
        // Replaces any earlier listener. Setting null makes each request method return at its
        // first check without sending anything and without any callback.
        this.rankingCoreListener = rankingCoreListener;
        
        Log.d(LOG_TAG, "is finished.");
    }
    
    /**
     * Get the information of the ranking server.
     * 
     * @param txid
     * @param gameToken
     */
    public void getRankingMetaInfo(String txid, String gameToken) {
        
        Log.d(LOG_TAG, "is called.");
        
        // With no listener nothing can be reported, so the request is dropped without a callback.
        // Each of the four request methods makes this check before it validates its arguments.
        if (rankingCoreListener == null) {
            Log.d(LOG_TAG, "You should register Listener!");
            return;
        }
        
        // Only txid is validated here. Unlike the other requests, gameToken is not checked, so a
        // null or empty token goes into the header map as given.
        if (txid == null || txid.length() <= 0) {
            
            Log.d(LOG_TAG, "You should check your input parameter! txid:" + txid + ".");
            
            // 131088 is the code each request method reports when it rejects its arguments; 131089
            // is the one used for a missing or unreadable server reply.
            rankingCoreListener.onGetRankingMetaInfo(
                    131088L, "Invalid parameter.", null);
            
            return;
        }
        
        HttpReqParams reqData = new HttpReqParams();
        
        // The game token goes in the X-LGApp-GameToken header and the body is declared as JSON.
        // All four request methods build these same two headers.
        Map<String, String> bodyHeaders = new HashMap<String, String>();
        
        bodyHeaders.put("X-LGApp-GameToken", gameToken);
        
        bodyHeaders.put("Content-Type", "application/json");

        // ReqBase carries only the common fields: txid, app id, country and language. The
        // meta-info request sends no parameters of its own.
        ReqBase request = new ReqBase();
        
        request.setTxid(txid);
        
        request.setAppId(appId);
        
        request.setCountryCode(countryCode);
        
        request.setAcceptLanguage(acceptLanguage);
        
        reqData.setHeaders(bodyHeaders);
        
        reqData.setEntity(gson.toJson(request));
        
        Log.d(LOG_TAG, "Entity:" + reqData.getEntity());
        
        // The first argument is false in every call this class makes. The outcome reaches the
        // caller only through the listener inside this callback; the method itself returns
        // nothing.
        serverCommunicater.sendRankingMetaInfo(false, txid, reqData,
                new ServerCommunicater.Listener() {
                    @Override
                    public void onResultServer(String txid, HttpResData httpResData, int code,
                            Exception e) {
                        
                        // Inside the callback, txid is the callback's own parameter, which shadows
                        // the method argument; every txid check below tests that value.
                        Log.d(LOG_TAG, "txid:" + txid + ", code:" + code + ", e:" + e);
                        
                        // Only an HTTP OK reply is parsed. For any other code the else branch
                        // reports the HTTP code itself as the status, together with whatever body
                        // or exception text arrived.
                        if (Constants.HTTP_OK == code) {
                            if (httpResData != null) {
                                
                                Log.d(LOG_TAG, "received body:" + httpResData.getResBody());
                                
                                String resTxid = txid;
                                
                                // A null body is reported as 131089 before parsing, so
                                // JsonBody.parse is only ever given non-null text.
                                if (httpResData.getResBody() == null) {
                                    
                                    Log.e(LOG_TAG,
                                            "HTTP_OK, but received httpResData.getResBody is :"
                                                    + httpResData.getResBody());
                                    
                                    rankingCoreListener
                                            .onGetRankingMetaInfo(
                                                    131089L,
                                                    "Received an empty response ResBody(is null).",
                                                    null);
                                    
                                    return;
                                }
                                
                                // Gson returns null for an empty body string and throws for one
                                // that is not JSON; both are reported as 131089.
                                ResGetRankingMetaInfo resGetRankingMetaInfo = JsonBody.parse(gson, LOG_TAG, httpResData.getResBody(), ResGetRankingMetaInfo.class);
                                // Returning here keeps the status and data checks below from
                                // reading a null object.
                                if (resGetRankingMetaInfo == null) {
                                    rankingCoreListener.onGetRankingMetaInfo(131089L, "Received an invalid response ResBody.", null);
                                    return;
                                }
                                
                                // The server echoes the txid it received. The comparison below
                                // only logs the result, and the reply is used whether or not the
                                // two match.
                                resTxid = resGetRankingMetaInfo.getTxid();
                                
                                // A null callback txid ends handling here without calling the
                                // listener, so the caller gets no result for this request.
                                if (txid == null) {
                                    Log.e(LOG_TAG, "txid is null. txid:" + txid);
                                    return;
                                }
                                
                                if (txid.equals(resTxid) == true) {
                                    Log.d(LOG_TAG, "txid is same. txid:" + txid);
                                    
                                } else {
                                    Log.e(LOG_TAG, "txid is NOT same. txid:" + txid + ", resTxid:"
                                            + resTxid);
                                    
                                }
                                
                                // Server Success!
                                
                                if (resGetRankingMetaInfo.getStatusCode() == 0L) {
                                    
                                    // Status 0 with data is the only success. Status 0 without
                                    // data becomes 131089, and any nonzero server status is passed
                                    // on with the server's message and null data.
                                    if (resGetRankingMetaInfo.getData() != null) {
                                        
                                        Log.d(LOG_TAG, "getRankingMetaInfo is successed. txid:"
                                                + txid);
                                        
                                        rankingCoreListener.onGetRankingMetaInfo(
                                                resGetRankingMetaInfo.getStatusCode(),
                                                resGetRankingMetaInfo.getStatusMessage(),
                                                resGetRankingMetaInfo.getData());
                                        
                                        // The interval is stored after the listener returns, so
                                        // code inside onGetRankingMetaInfo still sees the old
                                        // value. A reply of 0 becomes 30, which
                                        // getSortedScoresData turns into 30*60*1000 = 1,800,000.
                                        mCacheInterval = resGetRankingMetaInfo.getCacheInterval();
                                        
                                        if (mCacheInterval == 0) {
                                            mCacheInterval = 30L;
                                            
                                            Log.d(LOG_TAG, "setCacheInterval."
                                                    + "[Default]mCacheInterval:" + mCacheInterval);
                                        }
                                        
                                    } else {
                                        Log.e(LOG_TAG, "resGetRankingMetaInfo data is null. txid:"
                                                + txid);
                                        
                                        rankingCoreListener
                                                .onGetRankingMetaInfo(
                                                        131089L,
                                                        "Received an empty ranking data.",
                                                        null);
                                    }
                                    
                                } else {
                                    
                                    // A failed server status leaves mCacheInterval at its previous
                                    // value, so rank lists keep the earlier lifetime, or zero if
                                    // meta info has never succeeded.
                                    Log.e(LOG_TAG, "ranking server error. resGetScore.getStatusCode():"
                                            + resGetRankingMetaInfo.getStatusCode());
                                    
                                    rankingCoreListener.onGetRankingMetaInfo(
                                            resGetRankingMetaInfo.getStatusCode(),
                                            resGetRankingMetaInfo.getStatusMessage(), null);
                                }
                                
                            } else {
                                Log.e(LOG_TAG, "HTTP_OK, but received httpResData is :"
                                        + httpResData);
                                
                                rankingCoreListener
                                        .onGetRankingMetaInfo(
                                                131089L,
                                                "Received an empty response data.",
                                                null);
                                
                                return;
                            }
                            
                        } else {
                            // The error body, if present, becomes the message, and an exception's
                            // text is appended after a separator. With only an exception its text
                            // is sent, and with neither the message is empty.
                            if (httpResData != null) {
                                
                                Log.d(LOG_TAG, "HTTP_NOT_OK, received httpResData.body:"
                                        + httpResData.getResBody());
                                
                                String statusMessage = httpResData.getResBody();
                                
                                if (e != null) {
                                    
                                    Log.e(LOG_TAG, "HTTP_NOT_OK, received e:" + e.toString());
                                    
                                    statusMessage = statusMessage + "/n" + e.toString();
                                }
                                
                                rankingCoreListener.onGetRankingMetaInfo(code, statusMessage, null);
                                
                            } else if (e != null) {
                                rankingCoreListener.onGetRankingMetaInfo(code, e.toString(), null);
                                
                            } else {
                                rankingCoreListener.onGetRankingMetaInfo(code, "", null);
                            }
                        }
                    }
                });
        
        Log.d(LOG_TAG, "is finished.");
    }
    
    /**
     * Get my score data.
     * 
     * @param txid
     * @param inFactorList
     * @param gameToken
     */
    public void getMyScore(String txid, List<ReqFactor> inFactorList, String  gameToken) {
        
        // inFactorList is read here, before any check, so it must not be null.
        Log.d(LOG_TAG, "is called. txid:" + txid + ", factor.size:" + inFactorList.size());
        
        if (rankingCoreListener == null) {
            Log.d(LOG_TAG, "You should register Listener!");
            return;
        }
        
        // Both txid and gameToken must be non-empty. A failure is reported as 131088 and nothing
        // is read from the cache or sent.
        if (txid == null || txid.length() <= 0 || gameToken == null || gameToken.length() <= 0) {
            
            Log.d(LOG_TAG, "You should check your input parameter! txid:" + txid
                    + ", gameToken is empty:" + (gameToken == null || gameToken.length() <= 0));
            
            rankingCoreListener.onGetMyScoreListener(
                    131088L, "Invalid parameter.", null);
            
            return;
        }
        
        Score retScore = null;
        
        List<Score> retScoreList = new ArrayList<Score>();
        
        // Each requested factor is looked up in the cache separately. Only a non-null cached Score
        // counts as a hit and is collected.
        for (ReqFactor factor : inFactorList) {
            
            retScore = null;
            
            retScore = rankingCacheCore.getScoreOnlyFromRankingCachedData(factor.getFactor());
            
            if (retScore != null) {
                
                // exist cache of this factor.
                
                Log.d(LOG_TAG, "get retScore. retScore.getScoreBest:" + retScore.getScoreBest());
                
                retScoreList.add(retScore);
                
                Log.d(LOG_TAG, "added score. retScore.size:" + retScoreList.size());
                
            } else {
                Log.d(LOG_TAG, "retScore is null. factor:" + factor.getFactor());
            }
        }
        
        // The cache answers only when every factor hit, judged by count. For three factors with
        // two cached, 2 != 3 and all three go to the server. An empty factor list gives 0 == 0, so
        // success is reported at once with an empty list.
        if (inFactorList.size() == retScoreList.size()) {
            
            // every factor is cached, so return immediately.
            
            Log.d(LOG_TAG, "return from cached data. size:"
                            + retScoreList.size());

            // On the cache path the success message also carries the JSON of the returned scores
            // after "Success.".
            rankingCoreListener.onGetMyScoreListener(0L, "Success."
                    + gson.toJson(retScoreList), retScoreList);
            
            return;
            
        } else {
            
            // need to get data from the server. 
            
            Log.d(LOG_TAG, "Go to Sever! retScoreList.size:" + retScoreList.size());
            
            // The partial hits are discarded. The request below asks for the whole inFactorList,
            // not just the factors missing from the cache.
            retScoreList.clear();
            
            HttpReqParams reqData = new HttpReqParams();
            
            Map<String, String> bodyHeaders = new HashMap<String, String>();
            
            bodyHeaders.put("X-LGApp-GameToken", gameToken);
            
            bodyHeaders.put("Content-Type", "application/json");
            
            reqData.setHeaders(bodyHeaders);
            
            ReqGetScore request = new ReqGetScore();
            
            request.setTxid(txid);
            
            request.setAppId(appId);
            
            request.setCountryCode(countryCode);
            
            request.setAcceptLanguage(acceptLanguage);
            
            // The caller's factor list is placed in the request unchanged and serialised straight
            // away, on the next lines.
            request.setParams(inFactorList);
            
            reqData.setEntity(gson.toJson(request));
            
            Log.d(LOG_TAG, "Entity:" + reqData.getEntity());
            
            // As in getRankingMetaInfo, the result is delivered only through this callback; txid
            // inside it is the callback's parameter.
            serverCommunicater.sendGetScore(false, txid, reqData, new ServerCommunicater.Listener() {
                @Override
                public void onResultServer(String txid, HttpResData httpResData, int code,
                        Exception e) {
                    
                    Log.d(LOG_TAG, "txid:" + txid + ", code:" + code + ", e:" + e);
                    
                    if (Constants.HTTP_OK == code) {
                        if (httpResData != null) {
                            
                            Log.d(LOG_TAG, "received body:" + httpResData.getResBody());
                            
                            // A null body is reported as 131089 before parsing, the same as in the
                            // meta-info callback.
                            if (httpResData.getResBody() == null) {
                                
                                Log.e(LOG_TAG,
                                        "HTTP_OK, but received httpResData.getResBody is :"
                                                + httpResData.getResBody());
                                
                                rankingCoreListener
                                        .onGetMyScoreListener(
                                                131089L,
                                                "Received an empty response ResBody(is null).",
                                                null);
                                
                                return;
                            }
                            
                            String resTxid = txid;
                            
							ResGetScore resGetScore = JsonBody.parse(gson, LOG_TAG, httpResData.getResBody(), ResGetScore.class);
							if (resGetScore == null) {
								rankingCoreListener.onGetMyScoreListener(131089L, "Received an invalid response ResBody.", null);
								return;
							}
							
                            // Both a txid mismatch and a null txid are only logged here. Unlike
                            // the meta-info callback, handling goes on to the status checks either
                            // way.
                            if(txid != null)
                            {
                                resTxid = resGetScore.getTxid();
                                
                                if (txid.equals(resTxid) == true) {
                                    
                                    Log.d(LOG_TAG, "txid is same. txid:" + txid);
                                    
                                } else {
                                    
                                    Log.d(LOG_TAG, "txid is NOT same. txid:" + txid + ", resTxid:"
                                            + resTxid);
                                    
                                }
                            }else 
                            {
                                Log.d(LOG_TAG, "txid is null. txid:" + txid);
                            }
                            
                            
                            
                            // Server Success!
                            
                            if (resGetScore.getStatusCode() == 0L) {
                                
                                if (resGetScore.getData() != null) {
                                    
                                    Log.d(LOG_TAG, "GetScore is successed. txid:" + txid);
                                    
                                    // The listener receives the server's list first; the cache is
                                    // written only after the listener returns.
                                    rankingCoreListener.onGetMyScoreListener(
                                            resGetScore.getStatusCode(),
                                            resGetScore.getStatusMessage(), resGetScore.getData());
                                    
                                    // Caching
                                    
                                    Log.d(LOG_TAG, "proceed Score data caching.");
                                    
                                    // Each returned Score is cached under the factor it reports
                                    // itself, not under a requested one. Factors the server leaves
                                    // out stay uncached, so the next getMyScore for them goes to
                                    // the server again.
                                    for (Score eachScore : resGetScore.getData()) {
                                        
                                        Log.d(LOG_TAG, "eachScore. factor:" + eachScore.getFactor());
                                        
                                        rankingCacheCore.putScoreDataOnlyToRankingCachedData(
                                                        eachScore.getFactor(), eachScore);
                                    }
                                    
                                    Log.d(LOG_TAG, "end Score data caching.");
                                    
                                } else {
                                    // Status 0 with no data list is reported as 131089 and nothing
                                    // is cached.
                                    Log.d(LOG_TAG, "resGetScore is null. txid:" + txid);
                                    
                                    rankingCoreListener
                                            .onGetMyScoreListener(
                                                    131089L,
                                                    "Received an empty ranking data.",
                                                    null);
                                }
                                
                            } else {
                                
                                Log.d(LOG_TAG,
                                        "ranking server error. resGetScore.getStatusCode():"
                                                + resGetScore.getStatusCode());
                                
                                // A server-side error status is passed on unchanged and leaves the
                                // cache as it was.
                                rankingCoreListener.onGetMyScoreListener(
                                        resGetScore.getStatusCode(),
                                        resGetScore.getStatusMessage(), null);
                            }
                            
                        } else {
                            Log.d(LOG_TAG, "HTTP_OK, but received httpResData:" + httpResData);
                            
                            rankingCoreListener
                                    .onGetMyScoreListener(
                                            131089L,
                                            "Received an empty response data.",
                                            null);
                            
                            return;
                        }
                        
                    } else {
                        // failed;
                        if (httpResData != null) {
                            
                            Log.d(LOG_TAG, "HTTP_NOT_OK, received httpResData.body:"
                                    + httpResData.getResBody());
                            
                            // The body becomes the message, with any exception text appended after
                            // a separator.
                            String statusMessage = httpResData.getResBody();
                            
                            if (e != null) {
                                
                                Log.d(LOG_TAG, "HTTP_NOT_OK, received e:" + e.toString());
                                
                                statusMessage = statusMessage + "/n" + e.toString();
                            }
                            
                            rankingCoreListener.onGetMyScoreListener(code, statusMessage, null);
                            
                        } else if (e != null) {
                            rankingCoreListener.onGetMyScoreListener(code, e.toString(), null);
                            
                        } else {
                            // Unlike the other request methods, a failure that arrives with
                            // neither a body nor an exception is reported here with the message
                            // "Invalid parameter.".
                            rankingCoreListener.onGetMyScoreListener(code, "Invalid parameter.", null);
                        }
                    }
                }
            });
        }
        
        Log.d(LOG_TAG, "is finished.");
    }
    
    /**
     * Set my score.
     * 
     * @param txid
     * @param inScoreDataWithFactorList
     * @param gameToken
     */
    public void setMyScore(String txid, List<ReqScoreDataWithFactorType> inScoreDataWithFactorList,
            String gameToken) {
        
        Log.d(LOG_TAG, "is called.");
        
        if (rankingCoreListener == null) {
            Log.d(LOG_TAG, "You should register Listener!");
            return;
        }
        
        // Besides txid and gameToken, setMyScore also rejects a null or empty score list with
        // 131088.
        if (txid == null || txid.length() <= 0 || gameToken == null || gameToken.length() <= 0
                || inScoreDataWithFactorList == null || inScoreDataWithFactorList.size() == 0) {
            
            Log.d(LOG_TAG, "You should check your input parameter! txid:" + txid
                    + ", gameToken is empty:" + (gameToken == null || gameToken.length() <= 0));
            
            rankingCoreListener.onSetMyScoreListener(131088L,
                    "Invalid parameter.");
            
            return;
        }
        
        // Each call filters into its own list, which the reply callback below uses to decide which
        // caches to drop.
        final List<ReqScoreData> reqListScoreWithFactor = new ArrayList<ReqScoreData>();
        
        // Only scores that beat the cached current best are sent. For factor type 0 higher is
        // better: with 120 cached, 100 is dropped and 150 sent. For any other type lower is
        // better: with 30.5 cached, 28 is sent and 35 dropped.
        for (ReqScoreDataWithFactorType request : inScoreDataWithFactorList) {
            // -1.0 is the value getSortedScoresData stores as the user's current best when the
            // user is missing from the fetched list. For type 0 that lets any score above -1.0
            // through; for other types it lets every score through.
            double storedCurScoreBest = rankingCacheCore.getCurScoreBestOnlyFromRankingCachedData(
                            request.getFactor());
            
            if (request.getFactorType() == 0) {
                
                if (storedCurScoreBest < request.getScore()) {
                    
                    Log.d(LOG_TAG, "added score. inputScore:" + request.getScore()
                            + ", storedCurScoreBest:" + storedCurScoreBest);
                    
                    // Only factor and score are kept; the factor type is used for this filter and
                    // not sent.
                    reqListScoreWithFactor.add(new ReqScoreData(request.getFactor(), request.getScore()));
                    
                } else {
                    Log.d(LOG_TAG, "storedCurScoreBest is bigger then curScore. storedCurScoreBest:"
                            + storedCurScoreBest);
                }
                
            } else {
                
                if (storedCurScoreBest == -1.0 || storedCurScoreBest > request.getScore()) {
                    
                    Log.d(LOG_TAG, "added score. inputScore:" + request.getScore()
                            + ", storedCurScoreBest:" + storedCurScoreBest);
                    
                    reqListScoreWithFactor.add(new ReqScoreData(request.getFactor(), request.getScore()));
                } else {
                    Log.d(LOG_TAG, "storedCurScoreBest is smaller than curScore. storedCurScoreBest:"
                            + storedCurScoreBest);
                }
            }
        }
        
        // When every score is filtered out, success is reported without contacting the server. The
        // caller cannot tell a skipped submission from a stored one.
        if (reqListScoreWithFactor.size() == 0) {
            
            Log.d(LOG_TAG, "Invalid score. but it's ok.");
            
            rankingCoreListener.onSetMyScoreListener(0L,
                    "Success.");
            
            return;
        }
        
        HttpReqParams reqData = new HttpReqParams();
        
        Map<String, String> bodyHeaders = new HashMap<String, String>();
        
        bodyHeaders.put("X-LGApp-GameToken", gameToken);
        
        bodyHeaders.put("Content-Type", "application/json");
        
        reqData.setHeaders(bodyHeaders);
        
        // The body lists only the scores that passed the filter, not the caller's full list.
        ReqPutScore request = new ReqPutScore();
        
        request.setTxid(txid);
        
        request.setAppId(appId);
        
        request.setCountryCode(countryCode);
        
        request.setAcceptLanguage(acceptLanguage);
        
        request.setParams(reqListScoreWithFactor);
        
        reqData.setEntity(gson.toJson(request));
        
        Log.d(LOG_TAG, "Entity:" + reqData.getEntity());
        
        // The callback captures reqListScoreWithFactor, the list built for this call, and uses it
        // below to decide which cache entries to drop.
        serverCommunicater.sendSetScore(false, txid, reqData, new ServerCommunicater.Listener() {
            @Override
            public void onResultServer(String txid, HttpResData httpResData, int code, Exception e) {
                
                Log.d(LOG_TAG, "txid:" + txid + ", code:" + code + ", e:" + e);
                
                if (Constants.HTTP_OK == code) {
                    
                    if (httpResData != null) {
                        
                        Log.d(LOG_TAG, "received body:" + httpResData.getResBody());
                        
                        // A null body is reported as 131089 before parsing, and the cache is left
                        // unchanged.
                        if (httpResData.getResBody() == null) {
                            
                            Log.e(LOG_TAG,
                                    "HTTP_OK, but received httpResData.getResBody is :"
                                            + httpResData.getResBody());
                            
                            rankingCoreListener
                                    .onSetMyScoreListener(
                                            131089L,
                                            "Received an empty response ResBody(is null).");
                            
                            return;
                        }
                        
                        String resTxid = txid;
                        
						ResBase resBase = JsonBody.parse(gson, LOG_TAG, httpResData.getResBody(), ResBase.class);
						if (resBase == null) {
							rankingCoreListener.onSetMyScoreListener(131089L, "Received an invalid response ResBody.");
							return;
						}
						
                        
                        // A txid mismatch or a null txid is only logged; handling continues to the
                        // status check.
                        if(txid != null)
                        {
                            resTxid  = resBase.getTxid();
                            
                            if (txid.equals(resTxid) == true) {
                                
                                Log.d(LOG_TAG, "txid is same. txid:" + txid);
                                
                            } else {
                                
                                Log.e(LOG_TAG, "txid is NOT same. txid:" + txid + ", resTxid:"
                                        + resTxid);
                                
                            }
                            
                        }
                        else 
                        {
                            Log.d(LOG_TAG, "txid is null. txid:" + txid);
                        }
                        
                        
                        // Server Success!
                        
                        if (resBase.getStatusCode() == 0L) {
                            
                            Log.d(LOG_TAG, "SetScore is successed. txid:" + txid);
                            
                            // The listener call and the cache removal run under sInstanceLock, the
                            // same lock the sorted-scores callback holds while it stores a rank
                            // list, so a removal and a store do not interleave.
                            synchronized (sInstanceLock) {
                                
                                rankingCoreListener.onSetMyScoreListener(resBase.getStatusCode(),
                                        resBase.getStatusMessage());
                                
                                // curScore1이 갱신 되었다면, 기존 Cache의 RankData는 무효화한다.
                                
                                for (ReqScoreData eachReqFactorData : reqListScoreWithFactor) {
                                    
                                    // Only factors that were actually sent lose their cached data;
                                    // factors dropped by the filter keep theirs, because their
                                    // cached best still stands.
                                    rankingCacheCore
                                            .removeRankingCachedData(eachReqFactorData.getFactor());
                                }
                                
                                Log.d(LOG_TAG, "remove stored factor data. txid:" + txid);
                            }
                            
                        } else {
                            Log.d(LOG_TAG, "ranking server error. resBase.getStatusCode():"
                                    + resBase.getStatusCode());
                            
                            // A server-side rejection leaves every cache entry in place, so the
                            // same score would pass the filter again on the next call.
                            rankingCoreListener.onSetMyScoreListener(resBase.getStatusCode(),
                                    resBase.getStatusMessage());
                        }
                        
                    } else {
                        Log.d(LOG_TAG, "HTTP_OK, but received httpResData:" + httpResData);
                        
                        rankingCoreListener
                                .onSetMyScoreListener(
                                        131089L,
                                        "Received an empty response data.");
                    }
                    
                } else {
                    if (httpResData != null) {
                        
                        Log.d(LOG_TAG, "HTTP_NOT_OK, received httpResData.body:"
                                + httpResData.getResBody());
                        
                        // The body becomes the message, with any exception text appended after a
                        // separator; with neither, an empty message is sent.
                        String statusMessage = httpResData.getResBody();
                        
                        if (e != null) {
                            Log.d(LOG_TAG, "HTTP_NOT_OK, received e:" + e.toString());
                            
                            statusMessage = statusMessage + "/n" + e.toString();
                        }
                        
                        rankingCoreListener.onSetMyScoreListener(code, statusMessage);
                        
                    } else if (e != null) {
                        rankingCoreListener.onSetMyScoreListener(code, e.toString());
                        
                    } else {
                        rankingCoreListener.onSetMyScoreListener(code, "");
                    }
                }
            }
        });
        
        Log.d(LOG_TAG, "is finished.");
    }
    
    /**
     * Get sorted ranking data.
     * 
     * @param txid
     * @param isPrev
     * @param factor
     * @param startIndex
     * @param count
     * @param gameToken
     */
    public void getSortedScoresData(String txid, boolean isPrev, int factor, int startIndex,
            int count, String gameToken) {
        
        Log.d(LOG_TAG, "is called.");
        
        if (rankingCoreListener == null) {
            Log.d(LOG_TAG, "You should register Listener!");
            return;
        }
        
        // count must be nonzero. A negative count passes this check but selects no entries on
        // either path, since both loops need an index below startIndex + count.
        if (txid == null || txid.length() <= 0 || gameToken == null || gameToken.length() <= 0
                || count == 0) {
            
            Log.d(LOG_TAG, "You should check your input parameter! txid:" + txid
                    + ", gameToken is empty:" + (gameToken == null || gameToken.length() <= 0));
            
            rankingCoreListener.onGetSortedScoresData(
                    131088L, "Invalid parameter.", null,
                    0, 0);
            
            return;
        }
        
        Log.d(LOG_TAG, ">isPrev:" + isPrev + ", factor:" + factor + ", startIndex:" + startIndex
                + ", count:" + count);
        
        List<ScoreWithId> reqRetList = null;
        
        // Only the current ranking (isPrev false) is ever served from the cache. Previous-ranking
        // requests always go to the server, and their replies are never cached.
        if (isPrev == false) {
            
            reqRetList = rankingCacheCore.getCurRankDataOnlyFromRankingCachedData(factor);
            
            if (reqRetList == null) {
                
                Log.d(LOG_TAG, "Go to server!" + reqRetList);
                
            } else {
            	
                // A cached list is used only while isNeedToResetCurRankData says it is still valid
                // for this factor; otherwise it is dropped and the server is asked.
                if (rankingCacheCore.isNeedToResetCurRankData(factor) == false) {
                    
                    Log.d(LOG_TAG, ">> Don't need to get the new rank data!" + reqRetList);
                    
                    List<ScoreWithId> retList = new ArrayList<ScoreWithId>();
                    
                    // totalSize is the length of the whole cached list, so the listener learns the
                    // full ranking length along with the page.
                    int totalSize = reqRetList.size();
                    
                    Log.d(LOG_TAG, ">> startIndex:" + startIndex + ", count:" + count);
                    
                    // Ranks are counted from 1, as on the server path: startIndex 2 with count 3
                    // returns ranks 2, 3 and 4. Indexes past the cached list size are skipped, so
                    // a short cache yields a short list rather than an exception.
                    for (int i = startIndex - 1; i < startIndex - 1 + count; i++) {
                        // With startIndex 0 the first index is -1 and is skipped, so count 3
                        // yields only ranks 1 and 2. The server path below has the same result for
                        // that input.
                        if (i >= 0 && i < totalSize) {
                            retList.add(reqRetList.get(i));
                        }
                    }
                    
                    Log.d(LOG_TAG, ">>retList size:" + retList.size() + ". totalSize:" + totalSize);
                    
                    // The message embeds the JSON of the returned page after "Success. ". The
                    // third and fourth listener arguments are the page length and the full list
                    // length.
                    rankingCoreListener.onGetSortedScoresData(0L,
                            "Success. " + gson.toJson(retList), retList, retList.size(), totalSize);
                    
                    return;
                } else {
                    Log.d(LOG_TAG, "Need to get the new rank data! remove the cache:" + factor);
                    // The stale rank list is removed from the cache, and the list object obtained
                    // from it is emptied, before the request goes to the server.
                    rankingCacheCore.removeCurRankDataOnlyFromRankingCachedData(factor);
                    reqRetList.clear();
                }
                
            }
        }
        
        HttpReqParams reqData = new HttpReqParams();
        
        Map<String, String> bodyHeaders = new HashMap<String, String>();
        
        bodyHeaders.put("X-LGApp-GameToken", gameToken);
        
        bodyHeaders.put("Content-Type", "application/json");
        
        reqData.setHeaders(bodyHeaders);
        
        ReqGetScores request = new ReqGetScores();
        
        request.setTxid(txid);
        
        request.setAppId(appId);
        
        request.setCountryCode(countryCode);
        
        request.setAcceptLanguage(acceptLanguage);
        
        // This is the only request that carries the access token, paired with the factor.
        request.setParam(new ReqFactorWithToken(factor, accessToken));
        
        reqData.setEntity(gson.toJson(request));
        
        // the entity carries the access token, so it is not logged
        Log.d(LOG_TAG, "Entity is prepared. factor:" + factor);
        
        // isPrev goes to the communicator, not into the body, so any difference between requests
        // for the current and the previous ranking comes from sendGetSortedScoresData.
        serverCommunicater.sendGetSortedScoresData(false, isPrev, factor, txid, reqData,
                new ServerCommunicater.Listener() {
                    @Override
                    public void onResultServer(String txid, HttpResData httpResData, int code,
                            Exception e) {
                        
                        // As in the other callbacks, txid here is the callback's own parameter,
                        // not the method argument.
                        Log.d(LOG_TAG, "txid:" + txid + ", code:" + code + ", e:" + e);
                        
                        if (Constants.HTTP_OK == code) {
                            if (httpResData != null) {
                                
                                Log.d(LOG_TAG, "received body:" + httpResData.getResBody());
                                
                                // A null body is reported as 131089, with null data and both sizes
                                // 0.
                                if (httpResData.getResBody() == null) {
                                    
                                    Log.e(LOG_TAG,
                                            "HTTP_OK, but received httpResData.getResBody is :"
                                                    + httpResData.getResBody());
                                    
                            rankingCoreListener
                                            .onGetSortedScoresData(
                                                    131089L,
                                                    "Received an empty response ResBody(is null).",
                                                    null, 0, 0);
                                    
                                    return;
                                }
                                
                                String resTxid = txid;
                                
								ResGetSortedScoresWithId resGetSortedScoresWithId = JsonBody.parse(gson, LOG_TAG, httpResData.getResBody(), ResGetSortedScoresWithId.class);
								if (resGetSortedScoresWithId == null) {
									rankingCoreListener.onGetSortedScoresData(131089L, "Received an invalid response ResBody.", null, 0, 0);
									return;
								}
								
                                // A txid mismatch or a null txid is only logged, and the reply is
                                // still sliced and cached.
                                if(txid != null)
                                {
                                    resTxid = resGetSortedScoresWithId.getTxid();
                                    
                                    if (txid.equals(resTxid) == true) {
                                        
                                        Log.d(LOG_TAG, "txid is same. txid:" + txid);
                                        
                                    } else {
                                        
                                        Log.d(LOG_TAG, "txid is NOT same. txid:" + txid + ", resTxid:"
                                                + resTxid);
                                    }
                                    
                                } else 
                                {
                                    Log.d(LOG_TAG, "txid is null. txid:" + txid);
                                }
                                
                                
                                // Server Success!
                                
                                if (resGetSortedScoresWithId.getStatusCode() == 0L) {
                                    
                                    // Status 0 with data is the only path that slices and caches.
                                    // Any other outcome leaves the cache as the entry path left
                                    // it, which is empty for this factor if a reset removed the
                                    // list.
                                    if (resGetSortedScoresWithId.getData() != null) {
                                        
                                        Log.d(LOG_TAG, "GetSortedScoresData is successed. txid:"
                                                + txid);
                                        
                                        // The slicing, the listener call and the caching run under
                                        // sInstanceLock, which setMyScore's callback also holds
                                        // while it removes entries.
                                        synchronized (sInstanceLock) {
                                            
                                            List<ScoreWithId> retList = new ArrayList<ScoreWithId>();
                                            
                                            // totalSize counts the full reply, while the listener
                                            // receives only the requested page.
                                            int totalSize = resGetSortedScoresWithId.getData().size();
                                            
                                            // The paging values are this call's own arguments, so
                                            // a second getSortedScoresData issued before this reply
                                            // arrives does not change how it is sliced and cached.
                                            int requestedFactor = factor;
                                            
                                            Log.d(LOG_TAG, ">>>requested factor:" + requestedFactor
                                                    + ", StartIdx:" + startIndex + ", Count:"
                                                    + count + ", received ListSize:" + totalSize);
                                            
                                            // Ranks count from 1 in reply order, so the server's
                                            // list is taken as already sorted best first.
                                            int eachRankCnt = 1;
                                            
                                            // Stays -1.0 when userId matches no mid. That value
                                            // then goes into the cache, where setMyScore reads it
                                            // as the stored current best.
                                            double myCurScoreBest = -1.0;
                                            
                                            for (ScoreWithId eachRankData : resGetSortedScoresWithId
                                                    .getData()) {
                                                
                                                // The search covers the whole reply, not just the
                                                // requested page, so the user's best is found even
                                                // outside it. If the user appeared more than once,
                                                // the last match would be kept.
                                                if (userId.equals(eachRankData.getMid())) {
                                                    
                                                    Log.d(LOG_TAG,
                                                            "Found my curScoreBest from curRankData. mid:"
                                                                    + eachRankData.getMid()
                                                                    + ", curScoreBest:"
                                                                    + eachRankData.getCurScoreBest());
                                                    
                                                    myCurScoreBest = eachRankData.getCurScoreBest();
                                                }
                                                
                                                // Ranks are counted from 1, so startIndex 1 with
                                                // count 10 keeps ranks 1 through 10.
                                                if ((eachRankCnt >= startIndex)
                                                        && (eachRankCnt < (startIndex + count))) {
                                                    
                                                    // Let's add the data only
                                                    // needed.
                                                    retList.add(eachRankData);
                                                }
                                                
                                                eachRankCnt++;
                                            }
                                            
                                            Log.d(LOG_TAG, "retList size:" + retList.size()
                                                    + ". totalSize:" + totalSize + ".");
                                            
                                            // The listener runs before the cache is written and
                                            // receives the status, the page, the page length and
                                            // the full reply length.
                                            rankingCoreListener.onGetSortedScoresData(
                                                    resGetSortedScoresWithId.getStatusCode(),
                                                    resGetSortedScoresWithId.getStatusMessage(),
                                                    retList, retList.size(), totalSize);
                                            
                                            Log.d(LOG_TAG, ">>>proceed caching. factor:"
                                                    + requestedFactor + ", isPrev:" + isPrev);
                                            
                                            // Only the current ranking is cached, and the whole
                                            // reply is stored rather than the page, so later pages
                                            // can be cut from the cache. The reset time adds
                                            // mCacheInterval * 60 * 1000 to the reply time:
                                            // 1,800,000 for the default interval of 30.
                                            if (isPrev == false) {
                                                // Caching
                                                
                                                rankingCacheCore
                                                        .putCurRankDataWithValuesToRankingCachedData(
                                                                requestedFactor,
                                                                resGetSortedScoresWithId.getData(),
                                                                myCurScoreBest,
                                                                httpResData.getResTime()
                                                                        + (mCacheInterval * 60 * 1000));
                                                
                                            } else {
                                                
                                                Log.d(LOG_TAG, ">>>aborted caching . factor:"
                                                        + requestedFactor + ", isPrev:" + isPrev);
                                            }
                                        }
                                    } else {
                                        Log.d(LOG_TAG,
                                                "resGetSortedScoresWithId data is null. txid:"
                                                        + txid);
                                        
                                        rankingCoreListener
                                                .onGetSortedScoresData(
                                                        131089L,
                                                        "Received an empty ranking data.",
                                                        null, 0, 0);
                                        
                                    }
                                    
                                } else {
                                    // A server error status is passed on with null data and both
                                    // sizes 0. Nothing is cached.
                                    Log.d(LOG_TAG, "ranking server error. resGetScore.getStatusCode():"
                                            + resGetSortedScoresWithId.getStatusCode());
                                    
                                    rankingCoreListener
                                            .onGetSortedScoresData(resGetSortedScoresWithId
                                                            .getStatusCode(),
                                                    resGetSortedScoresWithId.getStatusMessage(),
                                                    null, 0, 0);
                                    
                                }
                            } else {
                                Log.d(LOG_TAG, "HTTP_OK, but received httpResData:" + httpResData);
                                
                                rankingCoreListener
                                        .onGetSortedScoresData(
                                                131089L,
                                                "Received an empty response data.",
                                                null, 0, 0);
                                
                                return;
                            }
                        } else {
                            // failed;
                            if (httpResData != null) {
                                
                                Log.d(LOG_TAG, "HTTP_NOT_OK, received httpResData.body:"
                                        + httpResData.getResBody());
                                
                                // The body becomes the message, with any exception text appended
                                // after a separator; with neither, an empty message is sent.
                                String statusMessage = httpResData.getResBody();
                                
                                if (e != null) {
                                    Log.d(LOG_TAG, "HTTP_NOT_OK, received e:" + e.toString());
                                    
                                    statusMessage = statusMessage + "/n" + e.toString();
                                }
                                
                                rankingCoreListener.onGetSortedScoresData(code, statusMessage, null,
                                        0, 0);
                                
                            } else if (e != null) {
                                rankingCoreListener.onGetSortedScoresData(code, e.toString(), null,
                                        0, 0);
                                
                            } else {
                                rankingCoreListener.onGetSortedScoresData(code, "", null, 0, 0);
                                
                            }
                        }
                    }
                });
        
        Log.d(LOG_TAG, "is finished.");
    }
    
    /**
     * Convert your input data to RankProfileWithScore data.
     * 
     * @param inMyProfile
     * @param inFriendsProfiles
     * @param inSortedScores
     * @return list of RankProfileWithScore
     */
    public List<RankProfileWithScore> convertToRankingDataWithSortedScoresData(RankProfile inMyProfile,
            List<RankProfile> inFriendsProfiles, List<ScoreWithId> inSortedScores) {
        
        // The result follows the order of inSortedScores, so rank order is kept. Scores whose mid
        // matches neither a friend nor the user are dropped, so the result can be shorter than the
        // input.
        List<RankProfileWithScore> retFriendsScores = new ArrayList<RankProfileWithScore>();
        
        // Any null input yields an empty list rather than an exception.
        if (inMyProfile != null && inFriendsProfiles != null && inSortedScores != null) {
            
            Log.d(LOG_TAG, "is called. myProfile:" + inMyProfile.getDisplayName() + ", friendsList:"
                    + inFriendsProfiles.size() + ", sortedScores:" + inSortedScores.size());
            
            int cnt = 0;
            
            for (ScoreWithId eachScore : inSortedScores) {
                boolean foundFriendInfo = false;
                
                // Friends are searched before the user's own profile, and the first friend with a
                // matching mid wins. If the user's mid also appears among the friends, the friend
                // profile is used.
                for (RankProfile eachFriendProfile : inFriendsProfiles) {
                    
                    if (eachScore.getMid().equals(eachFriendProfile.getMid())) {
                        
                        // OK. found Friend info.
                        Log.d(LOG_TAG, "Find Friend Info!");
                        
                        // Each entry pairs the matched profile with that score's current best
                        // only; other score fields are not carried over.
                        RankProfileWithScore newRankProfileWithRankInfo = new RankProfileWithScore(
                                eachFriendProfile, eachScore.getCurScoreBest());
                        
                        retFriendsScores.add(newRankProfileWithRankInfo);
                        
                        foundFriendInfo = true;
                        break;
                    }
                    
                }
                
                if (foundFriendInfo == false) {
                    
                    Log.d(LOG_TAG, "NO MATCHING FRIENDS MID!!!");
                    
                    // the score may belong to the user's own profile.
                    if (eachScore.getMid().equals(inMyProfile.getMid())) {
                        
                        Log.d(LOG_TAG, "ADD MYPROFILE TO RANKBOARD INFO!!! REAL");
                        
                        RankProfileWithScore newRankProfileWithRankInfo = new RankProfileWithScore(
                                inMyProfile, eachScore.getCurScoreBest());
                        
                        retFriendsScores.add(newRankProfileWithRankInfo);
                        
                    } else {
                        
                        Log.d(LOG_TAG, "DONT ADD MYPROFILE TO RANKBOARD INFO!!! DUMMY! cnt:" + cnt);
                    }
                }
                
                // cnt only feeds the log line above; it counts every score visited, matched or
                // not.
                cnt++;
            }
            
        }
        else 
        {
            Log.d(LOG_TAG, "Input parameter should be existed.");
            
            return retFriendsScores;
        }
        
        Log.d(LOG_TAG, "is finished. retList.size:" + retFriendsScores.size());
        
        return retFriendsScores;
        
    }
    
    /**
     * Clear the data cached in flash memory for the specified factor
     */
    public void clearRankingCacheData(int factor) {
        
        Log.d(LOG_TAG, "is called.");
        
        // Before initRankingCore there is no cache, so this only logs an error and removes
        // nothing.
        if (rankingCacheCore != null) {
            
            rankingCacheCore.removeRankingCachedData(factor);
            
        } else {
            Log.e(LOG_TAG, "rankingCacheCore is null.");
        }
        
        Log.d(LOG_TAG, "is finished.");
        
    }
    
    /**
     * Clear all data cached in flash memory
     */
    public void clearRankingCacheDataAll() {
        
        Log.d(LOG_TAG, "is called.");
        
        // Hands the work to the cache's bulk removal. As with the single-factor version, before
        // initRankingCore it only logs an error.
        if (rankingCacheCore != null) {
            
            rankingCacheCore.removeRankingCachedDataAll();
            
        } else {
            Log.e(LOG_TAG, "rankingCacheCore is null.");
        }
        
        Log.d(LOG_TAG, "is finished.");
        
    }
    
}
