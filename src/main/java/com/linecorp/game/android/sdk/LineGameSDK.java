/*
 * Wraps a set of game service modules behind one object that a host Activity drives.
 * initLineGameSDK sets the static language and country in Constants and builds the configure
 * objects for logging, notices, billing, push, ranking and present; most public methods then
 * forward to those objects, often adding the game token, MID or access token read from the
 * AuthAdapterCore singleton. Listener setters store the caller's listener, or a default whose
 * callbacks do nothing when the argument is null. Channel gateway requests report through the
 * stored ChannelGWConfigureListener. Coin billing runs billingAccessor inside AsyncTasks and
 * reports through the stored BillingAccessorListener.
 */
package com.linecorp.game.android.sdk;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.linecorp.common.android.growthy.GrowthyManager;
import com.linecorp.game.android.sdk.billing.BillingAccessor;
import com.linecorp.game.android.sdk.billing.BillingAccessorListener;
import com.linecorp.game.android.sdk.billing.DoInAppPurchaseListener;
import com.linecorp.game.android.sdk.billing.GoogleBillingPlugin;
import com.linecorp.game.android.sdk.billing.PurchaseSetting;
import com.linecorp.game.android.sdk.billing.domain.Balance;
import com.linecorp.game.android.sdk.billing.domain.Coin;
import com.linecorp.game.android.sdk.billing.domain.Order;
import com.linecorp.game.android.sdk.channelGW.ChannelGWConfigureListener;
import com.linecorp.game.android.sdk.constants.Constants;
import com.linecorp.game.android.sdk.lan.LanConfigure;
import com.linecorp.game.android.sdk.nelo.NeloLogConfigure;
import com.linecorp.game.android.sdk.npush.NPushConfigure;
import com.linecorp.game.android.sdk.present.PresentConfigure;
import com.linecorp.game.android.sdk.ranking.RankingConfigure;
import com.linecorp.game.pushadapter.android.http.domain.HttpResData;
import com.linecorp.game.authadapter.android.core.AuthAdapterCore;
import com.linecorp.game.authadapter.android.core.AuthAdapterCoreListener;
import com.linecorp.game.present.android.core.PresentCoreListener;
import com.linecorp.game.present.android.domain.PendingCount;
import com.linecorp.game.present.android.domain.PendingList;
import com.linecorp.game.present.android.domain.PresentMeta;
import com.linecorp.game.pushadapter.android.core.PushAdapterListener;
import com.linecorp.game.ranking.android.core.RankingCoreListener;
import com.linecorp.game.ranking.android.domain.RankProfileWithScore;
import com.linecorp.game.ranking.android.domain.RankingMetaInfo;
import com.linecorp.game.ranking.android.domain.ReqFactor;
import com.linecorp.game.ranking.android.domain.ReqScoreDataWithFactorType;
import com.linecorp.game.ranking.android.domain.Score;
import com.linecorp.game.ranking.android.domain.ScoreWithId;
import com.navercorp.npush.FcmMessaging;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.line.android.sdk.LineSdkContext;
import jp.line.android.sdk.LineSdkContextManager;
import jp.line.android.sdk.api.ApiRequestFuture;
import jp.line.android.sdk.api.ApiRequestFutureListener;
import jp.line.android.sdk.model.PostEventResult;
import jp.line.android.sdk.model.Profile;
import jp.line.android.sdk.model.User;
import jp.line.android.sdk.model.Users;
import jp.quatenex.common.android.billing.BillingListener;
import jp.quatenex.common.android.billing.BillingResult;
import jp.quatenex.common.android.billing.BillingShopApiHandler;
import jp.quatenex.common.android.billing.PurchaseInfo;
import jp.quatenex.common.android.billing.ReservationResult;
import jp.quatenex.common.android.billing.google.GoogleConfig;
import jp.quatenex.common.android.notice.LineNoticeCallback;
import jp.quatenex.common.android.notice.appinfo.dto.AppInfoData;
import jp.quatenex.common.android.notice.board.model.BoardNewCount;
import jp.quatenex.common.android.notice.board.model.DocumentContent;
import jp.quatenex.common.android.notice.board.model.DocumentList;
import jp.quatenex.common.android.notice.notification.model.UnifiedNotices;
import jp.quatenex.common.android.notice.util.LanguageUtil;

public class LineGameSDK {

    private static final String TAG = "LineGameSDK";
    
    private final Context context;
    /**
     * Holds the same object as context. The constructor casts the Context, so callers must pass an
     * Activity or construction fails with ClassCastException.
     */
    private final Activity activity;
    /**
     * Fetched once from LineSdkContextManager at construction. Every channel gateway request goes
     * through its API client.
     */
    private final LineSdkContext lineSdkContext;
    /**
     * This field and the configure fields below stay null until initLineGameSDK assigns them.
     * Methods that use them without a null check throw NullPointerException if called before that.
     */
    private NeloLogConfigure neloLogConfigure = null;
    private LanConfigure lanConfigure = null;
    private GoogleBillingPlugin googleBillingPlugin = null;
    /**
     * Created in the constructor rather than in initLineGameSDK, so the coin AsyncTasks can use it
     * whenever a listener is set.
     */
    private BillingAccessor billingAccessor;
    /**
     * Stays null until setLineGameSDKBillingListener runs. While it is null, the four coin methods
     * return without doing anything.
     */
    private BillingAccessorListener mBillingAccessorListener = null;
    /**
     * Every channel gateway callback calls this listener directly. setLineGameSDKChannelGWListener
     * must run before any of those requests complete, or the callback dereferences null.
     */
    private ChannelGWConfigureListener mChannelGWConfigureListener = null;
    private RankingConfigure rankingConfigure = null;
    private NPushConfigure nPushConfigure = null;
    private PresentConfigure presentConfigure = null;
    /**
     * Set by initLineGameSDK and replaced by setGrowthyMid. startGrowthy, stopGrowthy and
     * getGrowthyManager use whichever instance was assigned last.
     */
    private GrowthyManager mGrowthyManager = null;

    /**
     * Creates only the billing accessor and captures the contexts. Every module object is left for
     * initLineGameSDK to build.
     */
    public LineGameSDK(Context context, Handler handler) {
        this.billingAccessor = new BillingAccessor();
        this.context = context;
        this.activity = (Activity)context;
        this.lineSdkContext = LineSdkContextManager.getSdkContext();
    }

    /**
     * Returns null before initLineGameSDK. After setGrowthyMid it returns the instance keyed by
     * mid and appId.
     */
    public GrowthyManager getGrowthyManager() {
        return mGrowthyManager;
    }

    public void initLineGameSDK(String env) {
        Log.i(TAG, "[initLineGameSDK] lang:" + Constants.lang + ", country:" + Constants.country + ", logLevel:" + env);
        // The language comes from the resource configuration locale, converted by LanguageUtil.
        // The country comes from the SIM, configuration and default-locale chain in
        // getCountryCode. Both are stored in static Constants fields, which registerPushAdapter
        // and the charge and use coin calls read later.
        Constants.lang = LanguageUtil.getLanguageCode(context.getResources().getConfiguration().locale);
        Constants.country = getCountryCode(context);
        Log.i(TAG, "[initLineGameSDK] sim country:" + Constants.country);
        Log.i(TAG, "[initLineGameSDK] lang:" + Constants.lang);

        // Logging is configured and initialised before the other modules are constructed.
        neloLogConfigure = new NeloLogConfigure(this.context);

        neloLogConfigure.initNeloLog();
        
        lanConfigure = new LanConfigure(this.context);
        
        googleBillingPlugin = new GoogleBillingPlugin(this.context);
        
        // The same env string is handed to the push, ranking and present configurations.
        nPushConfigure = new NPushConfigure(this.context, env);
        rankingConfigure = new RankingConfigure(this.context, env);
        presentConfigure = new PresentConfigure(this.context, env);
        
        // Obtained with the context only. setGrowthyMid later swaps in an instance that also
        // carries a mid and an app id.
        mGrowthyManager = GrowthyManager.getInstance(this.context);
    }

    /**
     * Passes all five notice callbacks to lanConfigure in one call. lanConfigure is null until
     * initLineGameSDK, so this must come after it.
     */
    public void setLineGameSDKLanCallback(LineNoticeCallback<UnifiedNotices> unifiedNoticeCallback, LineNoticeCallback<DocumentList> documentListCallback,
            LineNoticeCallback<DocumentContent> documentContentCallback, LineNoticeCallback<BoardNewCount> boardNewCountCallback, LineNoticeCallback<AppInfoData> appInfoDataCallback) {
        lanConfigure.setLineNoticeCallback(unifiedNoticeCallback, documentListCallback, documentContentCallback, boardNewCountCallback, appInfoDataCallback);
    }

	public void setLineGameSDKBillingListener(BillingListener billingListener, BillingShopApiHandler billingShopApiHandler,
	        BillingAccessorListener billingAccessorListener, DoInAppPurchaseListener doInAppPurchaseListener ) { 
        // Both objects must be non-null for the caller's pair to be used. If only one is null,
        // both defaults are installed and the caller's non-null object is dropped. For example, a
        // listener with a null handler ends up with defaultBillingListener and
        // defaultBillingShopApiHandler.
        if (billingListener != null && billingShopApiHandler != null) {
			Log.i(TAG, "[setLineGameSDKBillingListener] is registered");
            googleBillingPlugin.setGoogleBillingPluginListener(billingListener, billingShopApiHandler);
        } else {
        	Log.i(TAG, "[setLineGameSDKBillingListener] isn't registered. [Use Default]");
            googleBillingPlugin.setGoogleBillingPluginListener(defaultBillingListener, defaultBillingShopApiHandler);
        }

        // The stored listener is also the switch that enables getCoinBalance, chargeCoin, useCoin
        // and getCoinChargeItemList. With the default installed, those calls run but their results
        // are discarded.
        if (billingAccessorListener != null) {
            Log.i(TAG, "[setLineGameSDKBillingListener] BillingAccessorListener is registered");
            mBillingAccessorListener = billingAccessorListener;
        } else {
            Log.i(TAG, "[setLineGameSDKBillingListener] BillingAccessorListener isn't registered. [Use Default]");
            mBillingAccessorListener = defaultBillingAccessorListener;
        }

        // A null argument leaves the plugin's existing purchase listener untouched instead of
        // installing a default.
        if (doInAppPurchaseListener != null) {
            googleBillingPlugin.setDoInAppPurchaseListener(doInAppPurchaseListener);
        }
    }
    
    public void setLineGameSDKChannelGWListener(ChannelGWConfigureListener channelGWConfigureListener) {
        // A null argument installs the default, whose callbacks are empty. Channel gateway results
        // are then dropped instead of failing on a null listener.
        if (channelGWConfigureListener != null) {
            Log.i(TAG, "[setLineGameSDKChannelGWListener] is registered");
            mChannelGWConfigureListener = channelGWConfigureListener;
        } else {
            Log.i(TAG, "[setLineGameSDKChannelGWListener] isn't registered. [Use Default]");
            mChannelGWConfigureListener = defaultChannelGWConfigureListener;
        }
    }


    /**
     * rankingConfigure is built by initLineGameSDK, which must run first.
     */
    public void setLineGameSDKRankingListener(RankingCoreListener rankingCoreListener) {
        // A null argument gives the ranking module the default listener, so every ranking result
        // is discarded.
        if (rankingCoreListener != null) {
            Log.i(TAG, "[setLineGameSDKRankingListener] is registered");
            rankingConfigure.setRankingCoreListener(rankingCoreListener);
        } else {
            Log.i(TAG, "[setLineGameSDKRankingListener] isn't registered. [Use Default]");
            rankingConfigure.setRankingCoreListener(defaultRankingCoreListener);
        }
    }

    /**
     * presentConfigure is built by initLineGameSDK, which must run first.
     */
    public void setLineGameSDKPresentListener(PresentCoreListener presentCoreListener) {
        // Uses the same null-to-default rule as the ranking setter. The default present listener
        // ignores every result.
        if (presentCoreListener != null) {
            Log.i(TAG, "[setLineGameSDKPresentListener] is registered");
            presentConfigure.setPresentCoreListener(presentCoreListener);
        } else {
            Log.i(TAG, "[setLineGameSDKPresentListener] isn't registered. [Use Default]");
            presentConfigure.setPresentCoreListener(defaultPresentCoreListener);
        }
    }

    /**
     * Releases only the billing plugin. It does nothing when initLineGameSDK has not run, because
     * the plugin is still null.
     */
    public void dispose() {
        if (googleBillingPlugin != null) {
            googleBillingPlugin.dispose();
        }
    }

    /**
     * This and the next three logging methods forward unchanged to neloLogConfigure. They need
     * initLineGameSDK first, since the field has no null check here.
     */
    public void setNeloLogUserID(String userID) {
        neloLogConfigure.setNeloLogUserID(userID);
    }

    public void setNeloLogCustomField(String key, String value) {
        neloLogConfigure.setNeloLogCustomField(key, value);
    }

    public void removeNeloLogCustomField(String key) {
        neloLogConfigure.removeNeloLogCustomField(key);
    }
    
    public void reportNeloLogWithLevel(int logLevel, String logType, String logSummury, String exceptionName, String exceptionReason) {
        neloLogConfigure.sendNeloLogWithLogLevel(logLevel, logType, logSummury, exceptionName, exceptionReason);
    }

	public void onActivityResult(int requestCode, int resultCode, Intent data,
			boolean isGstored) {
		// Only results whose request code equals GoogleConfig.requestCodePurchase reach the
		// billing plugin. Results for any other request code are ignored here, so the host
		// Activity must handle its own codes.
		if(requestCode == GoogleConfig.requestCodePurchase) {
			Log.i(TAG, "[onActivityResult] billing!");
			googleBillingPlugin.onActivityResult(requestCode, resultCode, data);			
		}
	}

	/**
     * Channel GW
     */
    public void getMyProfile() {
        // Every status except SUCCESS is reported as -1, and CANCELED is distinguished only by the
        // message prefix. mChannelGWConfigureListener must already be set.
        lineSdkContext.getApiClient().getMyProfile(new ApiRequestFutureListener<Profile>() {
            @Override
            public void requestComplete(ApiRequestFuture<Profile> future) {
                switch (future.getStatus()) {
                    case SUCCESS:
                        // On success the response is converted with toString, so a null response
                        // would throw. In the other branches, string concatenation renders a null
                        // response as the text null.
                        mChannelGWConfigureListener.onGetMyProfileAsyncComplete(0, "Success!!! "+ future.getResponseObject().toString(), future.getResponseObject());
                        break;

                    case CANCELED:
                        mChannelGWConfigureListener.onGetMyProfileAsyncComplete(-1, "Canceled!!! " + future.getResponseObject(), future.getResponseObject());
                        break;

                    default:
                        mChannelGWConfigureListener.onGetMyProfileAsyncComplete(-1, "Failed!!! " + future.getResponseObject(), future.getResponseObject());
                        break;

                }
            }
        });
    }

    public void getFriendsProfileWithMid(List<String> mids) {
        // Copies the MIDs into an array in the list's iteration order. An empty list sends a
        // zero-length array; a null list throws before any request is made.
        String[] ids = new String[mids.size()];
        Iterator<String> it = mids.iterator();
        int i = 0;

        while (it.hasNext()) {
            ids[i] = it.next();
            i++;
        }

        // Results arrive through onGetFriendsListAsyncComplete, the same callback getMyFriendsList
        // uses. The listener cannot tell which of the two requests produced a given result.
        lineSdkContext.getApiClient().getFriends(ids, new ApiRequestFutureListener<Users>() {
            @Override
            public void requestComplete(ApiRequestFuture<Users> future) {
                switch (future.getStatus()) {
                    case SUCCESS:
                        mChannelGWConfigureListener.onGetFriendsListAsyncComplete(0, "Success!!! "+ future.getResponseObject().toString(), future.getResponseObject());
                        break;

                    case CANCELED:
                        mChannelGWConfigureListener.onGetFriendsListAsyncComplete(-1, "Canceled!!! " + future.getResponseObject(), future.getResponseObject());
                        break;

                    default:
                        mChannelGWConfigureListener.onGetFriendsListAsyncComplete(-1,"Failed!!! " + future.getResponseObject(),future.getResponseObject());
                        break;

                }
            }
        });
    }

    public void getMyFriendsList() {
        // Passes the fixed arguments 1 and 200 to getFriends. Results share the friends-list
        // callback with getFriendsProfileWithMid.
        lineSdkContext.getApiClient().getFriends(1,200,new ApiRequestFutureListener<Users>() {
            @Override
            public void requestComplete(ApiRequestFuture<Users> future) {
                switch (future.getStatus()) {
                    case SUCCESS:
                        mChannelGWConfigureListener.onGetFriendsListAsyncComplete(0, "Success!!! "+ future.getResponseObject().toString(), future.getResponseObject());
                        break;

                    case CANCELED:
                        mChannelGWConfigureListener.onGetFriendsListAsyncComplete(-1, "Canceled!!! " + future.getResponseObject(), future.getResponseObject());
                        break;

                    default:
                        mChannelGWConfigureListener.onGetFriendsListAsyncComplete(-1,"Failed!!! " + future.getResponseObject(),future.getResponseObject());
                        break;

                }
            }
        });
    }

    public void getSameChannelFriendsList() {
        // Same fixed arguments as getMyFriendsList, but results go to the separate same-channel
        // callback.
        lineSdkContext.getApiClient().getSameChannelFriend(1, 200, new ApiRequestFutureListener<Users>() {
                    @Override
                    public void requestComplete(ApiRequestFuture<Users> future) {
                        switch (future.getStatus()) {
                            case SUCCESS:
                                mChannelGWConfigureListener.onGetSameChannelFriendsListAsyncComplete(0, "Success!!! "+ future.getResponseObject().toString(), future.getResponseObject());
                                break;

                            case CANCELED:
                                mChannelGWConfigureListener.onGetSameChannelFriendsListAsyncComplete(-1, "Canceled!!! " + future.getResponseObject(), future.getResponseObject());
                                break;

                            default:
                                mChannelGWConfigureListener.onGetSameChannelFriendsListAsyncComplete(-1,"Failed!!! " + future.getResponseObject(),future.getResponseObject());
                                break;

                        }
                    }
                }
        );
    }

    public void sendCPMessage(List<String> mids, String templateId, String altText, String uri, Map<String, String> textParams) {
        // The MID list is copied into an array in the same way as getFriendsProfileWithMid.
        String[] ids = new String[mids.size()];
        Iterator<String> it = mids.iterator();
        int i = 0;

        while (it.hasNext()) {
            ids[i] = it.next();
            i++;
        }

        Map<String, Object> params = new HashMap<String, Object>();

        params.put("templateId", templateId);

        // Each of the four expected keys is read from textParams and wrapped in its own
        // single-entry map under a fixed outer key. A missing key still produces an entry, with a
        // null value. A null textParams map throws NullPointerException here.
        Map<String, Object> textParamMap = new HashMap<String, Object>();
        textParamMap.put("text", textParams.get("text"));

        Map<String, Object> subTextParamMap = new HashMap<String, Object>();
        subTextParamMap.put("subtext", textParams.get("subtext"));

        Map<String, Object> altTextParamMap = new HashMap<String, Object>();
        altTextParamMap.put("alttext", textParams.get("alttext"));

        Map<String, Object> linkTextParamMap = new HashMap<String, Object>();
        linkTextParamMap.put("lt_p", textParams.get("lt_p"));

        params.put("textParams", textParamMap);
        params.put("subTextParams", subTextParamMap);
        params.put("altTextParams", altTextParamMap);
        params.put("linkTextParams", linkTextParamMap);


        // altText is parsed as an int and passed as the second postEvent argument. This is
        // separate from the alttext entry in textParams. A value of "12" sends 12; a non-numeric
        // value throws NumberFormatException before any request is sent.
        lineSdkContext.getApiClient().postEvent(ids, Integer.parseInt(altText), uri, params, null , new ApiRequestFutureListener<PostEventResult>() {
                    @Override
                    public void requestComplete(ApiRequestFuture<PostEventResult> future) {
                        switch (future.getStatus()) {
                            case SUCCESS:
                                // The success branch passes the response's toString as the
                                // response argument. The other branches use String.valueOf, which
                                // turns a null response into the text null.
                                mChannelGWConfigureListener.onSendMessageAsyncComplete(0, "Success!!! "+future.getResponseObject().toString(),future.getResponseObject().toString());
                                break;

                            case CANCELED:
                                mChannelGWConfigureListener.onSendMessageAsyncComplete(-1, "Canceled!!! "+future.getResponseObject(), String.valueOf(future.getResponseObject()));
                                break;

                            default:
                                mChannelGWConfigureListener.onSendMessageAsyncComplete(-1, "Failed!!! "+future.getResponseObject(), String.valueOf(future.getResponseObject()));
                                break;
                        }
                    }
                }
        );
    }


    /**
     * Ranking
     */
    public void initRankingCore(String rankingKey, int env) {
        // Reads the current MID and access token from AuthAdapterCore when called. Unlike the
        // ranking methods below, it has no null check, so initLineGameSDK must have run.
        rankingConfigure.initialize(rankingKey, AuthAdapterCore.getInstance().getMID(), AuthAdapterCore.getInstance().getAccessToken(), env);
    }

    /**
     * This method and the other ranking calls below return silently when rankingConfigure is null.
     * Each one fetches the current game token from AuthAdapterCore on every call.
     */
    public void setMyScore(String rankingKey, List<ReqScoreDataWithFactorType> scoreDatas) {
        if (rankingConfigure != null) {
            rankingConfigure.setMyScore(rankingKey, scoreDatas, AuthAdapterCore.getInstance().getGameToken());
        }
    }

    public void getMyScore(String rankingKey, List<ReqFactor> reqFactors) {
        if (rankingConfigure != null) {
            rankingConfigure.getMyScore(rankingKey, reqFactors, AuthAdapterCore.getInstance().getGameToken());
        }
    }

    public void getSortedScoresData(String rankingKey,boolean isFriend, int factor1, int factor2, int offset) {
        if (rankingConfigure != null) {
            rankingConfigure.getSortedScoresData(rankingKey, isFriend, factor1, factor2, offset, AuthAdapterCore.getInstance().getGameToken());
        }
    }

    public void getRankingMetaInfo(String rankingKey) {
        if (rankingConfigure != null) {
            rankingConfigure.getRankingMetaInfo(rankingKey, AuthAdapterCore.getInstance().getGameToken());
        }
    }

    /**
     * Returns null when initLineGameSDK has not run. Otherwise it returns whatever the ranking
     * module builds from the profile, users and sorted scores.
     */
    public List<RankProfileWithScore> convertSortedScoreToProfileWithScore(Profile profile, List<User> users, List<ScoreWithId> scores) {
        if(rankingConfigure != null) {
            return rankingConfigure.convertToRankingDataWithSortedScoresData(profile, users, scores);
        }

        return null;
    }

    public void clearRankingCacheWithFactor(int factor) {
        if (rankingConfigure != null) {
            rankingConfigure.clearRankingCacheData(factor);
        }
    }

    public void clearRankingCacheAll() {
        if (rankingConfigure != null) {
            rankingConfigure.clearRankingCacheDataAll();
        }
    }

    /**
     * LAN
     */
    public void showNotice() {
        // The LAN methods forward to lanConfigure without a null check, so initLineGameSDK must
        // run first. Results of the get calls reach the callbacks registered through
        // setLineGameSDKLanCallback.
        lanConfigure.showLAN(true);
    }

    public void showBoard(String boardId) {
        lanConfigure.showBoardLAN(boardId);
    }

    public void showBoard(String boardId, String tag) {
        lanConfigure.showBoardLAN(boardId, tag);
    }

    public void showBoard(String boardId, String postId, String tag) {
        lanConfigure.showBoardLAN(boardId, postId, tag);
    }

    public void getNotice() {
        lanConfigure.getLAN(true);
    }

    public void getBoardList(String boardId, long page) {
        lanConfigure.getBoardList(boardId, page);
    }

    public void getBoardContent(String boardId, String postId) {
        lanConfigure.getBoardContent(boardId, postId);
    }

    public void getBoardNewArticleCount(String boardIdString) {
        lanConfigure.getBoardNewArticleCount(boardIdString);
    }

    /**
     * Passes the fixed text "60", built from the long 60, to getAppInfo.
     */
    public void getAppInfoData() {
        lanConfigure.getAppInfo(String.valueOf(60L));
    }

    public void deleteLANInfo() {
        lanConfigure.deleteLANInfo();
    }

    public void setMyMidToLanWhiteList(String mid) {
        lanConfigure.setLanWhiteList(mid);
    }

    /**
     * AuthAdapter
     */
    public void loginVerify(String mid, int comType, AuthAdapterCoreListener authAdapterCoreListener) {
        // Uses no field of this class, so it does not depend on initLineGameSDK. The outcome is
        // delivered to the listener passed in, not to any listener stored here.
        AuthAdapterCore.getInstance().verify(mid, comType, authAdapterCoreListener);
    }

    /**
     * Billing
     */
    public void getCoinBalance() {
        // Each coin call builds a new AsyncTask, because an AsyncTask instance can be executed
        // only once. The string arguments map by position onto the params array read in the task's
        // doInBackground.
        if (mBillingAccessorListener != null)
            new GetBalanceTask(mBillingAccessorListener).execute(AuthAdapterCore.getInstance().getGameToken(), "YOUR_BILLING_APP_ID", "T5");
    }

    public void chargeCoin() {
        // The fourth string is parsed with Long.valueOf inside GetChargeTask. The fifth is the
        // country that initLineGameSDK stored in Constants.
        if (mBillingAccessorListener != null)
            new GetChargeTask(mBillingAccessorListener).execute(AuthAdapterCore.getInstance().getGameToken(), "YOUR_BILLING_APP_ID", "T5", "100", Constants.country);
    }

    public void useCoin() {
        // The fifth string is parsed with Long.valueOf inside GetUseTask. The sixth is the country
        // stored in Constants.
        if (mBillingAccessorListener != null)
            new GetUseTask(mBillingAccessorListener).execute(AuthAdapterCore.getInstance().getGameToken(), "YOUR_BILLING_APP_ID", "T5", "heart_01", "100", Constants.country);
    }

    public void getCoinChargeItemList() {
        // Only the game token is passed. GetCoinChargeItemListTask reads nothing beyond params[0].
        if (mBillingAccessorListener != null)
            new GetCoinChargeItemListTask(mBillingAccessorListener).execute(AuthAdapterCore.getInstance().getGameToken());
    }

    /**
     * Takes price before productName but passes productName before price to doPurchase. The
     * purchase result returns through onActivityResult, which forwards it to the same plugin.
     */
    public void inappPurchase(Activity activity, String itemId, String price, String productName, String currency, String orderId)
    {
        googleBillingPlugin.doPurchase(activity, itemId, productName, price, currency, orderId);
    }

    public void requestDoInAppPurchase(String itemId)
    {
        googleBillingPlugin.requestDoInAppPurchase(itemId);
    }

    /**
     * Npush
     */
    public void initPushAdapterCore(String adminId, int packageId) {
        // Needs initLineGameSDK first, since nPushConfigure has no null check here.
        nPushConfigure.initPushAdapterCore(adminId, packageId);
    }

    public void registerPushAdapter(String mid, String npat, String concurrentIdHash) {
        // Returns quietly before initialisation. Otherwise it sends the device id from
        // nPushConfigure, the type string gcm, and the language and country stored by
        // initLineGameSDK.
        if (nPushConfigure == null)
            return;
        nPushConfigure.setClientInfoToPushServer(mid,  npat, concurrentIdHash, nPushConfigure.getNPushDeviceId(), "gcm", Constants.lang, Constants.country);
    }

    public void registerNPushClient(String senderId)
    {
        // Notification channels exist only from API 26. On those versions a channel with id
        // default and high importance is created before registering, with lights, vibration and a
        // red light colour, and its name and description taken from string resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel mChannel = new NotificationChannel("default", context.getString(R.string.push_channel_name), NotificationManager.IMPORTANCE_HIGH);
            mChannel.setDescription(context.getString(R.string.push_channel_desc));
            mChannel.enableLights(true);
            mChannel.enableVibration(true);
            mChannel.setLightColor(Color.RED);
            mManager.createNotificationChannel(mChannel);
        }
        // Registration with FcmMessaging runs on every API level, after any channel has been
        // created.
        FcmMessaging.register(context, senderId);
    }

    public void unregisterNPushClient()
    {
        FcmMessaging.unregister(context);
    }

    public String getNPushClientDeviceToken()
    {
        return FcmMessaging.getDeviceId(context);
    }

    /**
     * Present
     */
    public void initPresentCore(String privateKey, int appId) {
        // The present methods forward to presentConfigure without null checks, so initLineGameSDK
        // must run first. Results go to the listener set by setLineGameSDKPresentListener.
        presentConfigure.initialize(privateKey, appId);
    }

    public void sendPresent(String presentKey, String productId, String pushTitle, String toMidSet) {
        presentConfigure.sendPresent(presentKey, productId, pushTitle, toMidSet);
    }

    public void getPendingCount(String presentKey, String toMid) {
        presentConfigure.getPendingCount(presentKey, toMid);
    }

    public void getPresentMetaData(String presentKey, String productId, String toMid) {
        presentConfigure.getPresentMetaData(presentKey, productId, toMid);
    }

    public void getPendingList(String presentKey, String toMid, int page, int listCount) {
        presentConfigure.getPendingList(presentKey, toMid, page, listCount);
    }

    public void acceptPresent(String presentKey, String productId, String toMid) {
        presentConfigure.acceptPresent(presentKey, productId, toMid);
    }

    /**
     * Growthy
     */
    public void startGrowthy() {
        // Uses whichever Growthy instance was assigned last. It throws before initLineGameSDK or
        // setGrowthyMid has set one.
        mGrowthyManager.start();
    }

    public void stopGrowthy() {
        mGrowthyManager.stop();
    }

    public void saveLaunchUri(Uri uri) {
        GrowthyManager.saveLaunchUri(context,uri);
    }

    /**
     * Replaces the stored manager, so later start, stop and getGrowthyManager calls use this mid
     * and appId.
     */
    public void setGrowthyMid(String mid,  int appId) {
        mGrowthyManager = GrowthyManager.getInstance(context,mid,appId);
    }

    private static Locale getLocale(Context ctx) {
        return ctx.getResources().getConfiguration().locale;
    }

    public static String getCountryCodeBySim(Context c) {
        // The SIM country is upper-cased with Locale.ENGLISH so the case mapping does not depend
        // on the device locale. A device without a SIM typically yields an empty string, which
        // getCountryCode then rejects.
        TelephonyManager tm = (TelephonyManager)c.getSystemService(Activity.TELEPHONY_SERVICE);
        return tm.getSimCountryIso().toUpperCase(Locale.ENGLISH);
    }

    public static String getCountryCodeByLocale() {
        return Locale.getDefault().getCountry().toUpperCase(Locale.ENGLISH);
    }

    public static String getCountryCodeByConfig(Context c) {
        // Returns the configuration locale's country unchanged, without the upper-casing the other
        // two sources apply.
        return getLocale(c).getCountry();
    }

    public static String getCountryCode(Context c) {
        // Tries SIM, then configuration, then default locale, and returns the first code that
        // passes isValidCountryCode. For example, with no SIM ("") and a configuration locale of
        // en_US, the result is US. If every source fails, the result is ZZ.
        String cc = getCountryCodeBySim(c);
        if (isValidCountryCode(cc))
            return cc;

        cc = getCountryCodeByConfig(c);
        if (isValidCountryCode(cc))
            return cc;

        cc = getCountryCodeByLocale();
        if (isValidCountryCode(cc))
            return cc;

        return "ZZ";
    }

    private static boolean isValidCountryCode(String cc) {
        // A code is accepted when it is non-empty and at most two characters long. A three-digit
        // region such as 419 from a locale is rejected, and the chain moves on to the next source.
        return (!TextUtils.isEmpty(cc) && cc.length() <= 2);
    }

    @Deprecated
    private class GetCoinChargeItemListTask extends AsyncTask<String, Void, HttpResData> {
        private BillingAccessorListener billingAccessListener;

        public GetCoinChargeItemListTask(BillingAccessorListener billingAccessListener) {
            this.billingAccessListener = billingAccessListener;
        }

        @Override
        protected HttpResData doInBackground(String... params) {
            return billingAccessor.getCoinChargeItemList(params[0]);
        }

        @Override
        protected void onPostExecute(HttpResData responseData) {
            // A null response is reported as code -1 with the text Fail, so the listener is always
            // called exactly once.
            if(responseData != null) {
                billingAccessListener.onGetCoinChargeItemListComplete((long)responseData.getResCode(), responseData.getResBody());
            }
            else {
                billingAccessListener.onGetCoinChargeItemListComplete(-1l, "Fail");
            }
        }
    }

    private class GetChargeTask extends AsyncTask<String, Void, Coin> {
        private BillingAccessorListener billingAccessListener;

        public GetChargeTask(BillingAccessorListener billingAccessListener) {
            this.billingAccessListener = billingAccessListener;
        }

        @Override
        protected Coin doInBackground(String... params) {
            // The params order is token, app id, a code string, a value parsed to Long, then
            // country. A non-numeric fourth string throws NumberFormatException in the background
            // thread.
            return billingAccessor.charge(params[0], params[1], params[2],
                    Long.valueOf(params[3]), params[4]);
        }

        @Override
        protected void onPostExecute(Coin coinObj) {
            // Requires charge to return a Coin whose return code parses as a long. The raw pay
            // sequence and the Coin object are passed along with it.
            billingAccessListener.onSetChargeAsyncComplete(Long.parseLong(coinObj.getRtncd()), coinObj.getRtnpayseq(), coinObj);
        }
    }

    private class GetUseTask extends AsyncTask<String, Void, Coin> {
        private BillingAccessorListener billingAccessListener;

        public GetUseTask(BillingAccessorListener billingAccessListener) {
            this.billingAccessListener = billingAccessListener;
        }

        @Override
        protected Coin doInBackground(String... params) {
            // Reads six positional params, parsing the fifth to Long. This matches the argument
            // order built in useCoin.
            return billingAccessor.use(params[0], params[1], params[2],
                    params[3], Long.valueOf(params[4]), params[5]);
        }

        @Override
        protected void onPostExecute(Coin coinObj) {
            // Parses the return code the same way as GetChargeTask. A null Coin or a non-numeric
            // code throws on the main thread.
            billingAccessListener.onSetUseAsyncComplete(Long.parseLong(coinObj.getRtncd()), coinObj.getRtnpayseq(), coinObj);
        }
    }

    private class GetBalanceTask extends AsyncTask<String, Void, Balance> {
        private BillingAccessorListener billingAccessListener;

        public GetBalanceTask(BillingAccessorListener billingAccessListener) {
            this.billingAccessListener = billingAccessListener;
        }

        @Override
        protected Balance doInBackground(String... params) {
            // Reads the token, app id and code string from the first three params.
            return billingAccessor.getBalance(params[0], params[1], params[2]);
        }

        @Override
        protected void onPostExecute(Balance balanceObj) {
            // The Balance is passed through as returned, including null; no code conversion is
            // done here.
            billingAccessListener.onGetBalanceAsyncComplete(balanceObj);
        }
    }

    /**
     * Installed whenever setLineGameSDKBillingListener gets a null listener or handler. It reads
     * the result flag and takes no further action.
     */
    private BillingListener defaultBillingListener  = new BillingListener() {
        @Override
        public void onPurchaseResult(BillingResult result) {
            boolean res = result.result;
        }
    };

    private BillingShopApiHandler defaultBillingShopApiHandler = new BillingShopApiHandler() {
        @Override
        public ReservationResult reservePurchase(PurchaseInfo purchaseInfo) {

            // Reserves the purchase with the current game token and Constants.ReservationUrl. A
            // null Order makes this handler return null instead of a ReservationResult.
            Order resOrder = PurchaseSetting.reservePurchase(AuthAdapterCore.getInstance().getGameToken(), Constants.ReservationUrl, purchaseInfo);

            if(resOrder == null) {
                Log.e(TAG, "[default]Purchase Error : resOrder is null.");
                return null;
            }

            String orderId = resOrder.getOrderId();
            ReservationResult reservationResult = new ReservationResult();
            // The order's status string is parsed as an int, which throws on a non-numeric status.
            // The same order id is stored as nhnOrderId and used to build the confirm URL through
            // Constants.ConfirmUrl.
            reservationResult.status = Integer.parseInt(resOrder.getStatus());
            reservationResult.nhnOrderId = orderId;
            reservationResult.confirmUrl = Constants.ConfirmUrl(orderId);

            return reservationResult;
        }
    };

    private AuthAdapterCoreListener defaultAuthAdapterCoreListener = new AuthAdapterCoreListener() {
        @Override
        public void onAuthAdapterAsyncComplete(long resultCode, String errorReason, String gameToken) {
            if (resultCode == 0) {
                int tokenLen = gameToken.length();
            }
        }
    };

    private native static void nativeOnLeadLine(boolean isLineUser);

    /**
     * Every callback is empty, so channel gateway results are dropped when this default is
     * installed.
     */
    private ChannelGWConfigureListener defaultChannelGWConfigureListener = new ChannelGWConfigureListener() {
        @Override
        public void onGetMyProfileAsyncComplete(int resultCode, String error, Profile profile) {}

        @Override
        public void onGetFriendsListAsyncComplete(int resultCode, String error, Users users) {}

        @Override
        public void onGetSameChannelFriendsListAsyncComplete(int resultCode, String error, Users users) {}

        @Override
        public void onSendMessageAsyncComplete(int resultCode, String error, String response) {}
    };

    /**
     * Installed by setLineGameSDKRankingListener for a null argument. Every ranking result is
     * ignored.
     */
    private RankingCoreListener defaultRankingCoreListener = new RankingCoreListener() {
        @Override
        public void onSetMyScoreListener(long resultCode, String errorMessage) {}

        @Override
        public void onGetMyScoreListener(long resultCode, String errorMessage, List<Score> scores) {}

        @Override
        public void onGetSortedScoresData(long resultCode, String errorMessage, List<ScoreWithId> scores, int friendValue, int range) {}

        @Override
        public void onGetRankingMetaInfo(long resultCode, String errorMessage, List<RankingMetaInfo> arrayList) {}
    };

    /**
     * Installed for a null accessor listener. Because it is non-null, the coin calls still run
     * their tasks, but their results are discarded.
     */
    private BillingAccessorListener defaultBillingAccessorListener = new BillingAccessorListener() {
        @Override
        public void onGetBalanceAsyncComplete(Balance balanceObj) {}

        @Override
        public void onSetChargeAsyncComplete(Long rtncd, String rtnpayseq, Coin coinObj) {}

        @Override
        public void onSetUseAsyncComplete(Long rtncd, String rtnpayseq, Coin coinObj) {}

        @Override
        public void onGetCoinChargeItemListComplete(Long responseSet, String hrdJsonArray) {}
    };

    private PushAdapterListener defaultPushAdapterListener = new PushAdapterListener() {
        @Override
        public void onPushRegisterAsyncComplete(long resultCode, String errorReason, String registerId) {
            if (resultCode == 0) {
                int registerLen = registerId.length();
            }
        }
    };

    /**
     * Installed by setLineGameSDKPresentListener for a null argument. Every present result is
     * ignored.
     */
    private PresentCoreListener defaultPresentCoreListener = new PresentCoreListener() {
        @Override
        public void onSendPresentListener(long resultCode, String errorMessage, String errorReason, String productId) {}

        @Override
        public void onGetPendingCountListener(long resultCode, String errorMessage, PendingCount pendingCount) {}

        @Override
        public void onGetPresentMetaData(long resultCode, String errorMessage, List<PresentMeta<Map<String,String>>> presentMetaDatas) {}

        @Override
        public void onGetPendingList(long resultCode, String errorMessage, PendingList pendingList) {}

        @Override
        public void onAcceptPresentListener(long resultCode, String errorMessage, String errorReason, String productId) {}
    };
}
