/*
 * Wraps the LineNotice library so a game can fetch and show notices, boards and app info. The
 * constructor initialises LineNotice and sets its static configuration once; setLineNoticeCallback
 * then fills the five callback fields, using the built-in defaults for any null argument. The
 * public fetch and show methods pass those fields to LineNotice, so setLineNoticeCallback must run
 * before them or a null callback is passed. The default app-info callback writes server addresses
 * and terms URLs from the response extras into Constants, which is shared with the rest of the
 * program. Board methods first rebuild boardInfoMap and then push one entry to LineNoticeConfig
 * before the board screen opens.
 */
package com.linecorp.game.android.sdk.lan;

import android.content.Context;
import android.content.res.Configuration;

import com.linecorp.game.android.sdk.constants.Constants;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.quatenex.common.android.notice.LineNotice;
import jp.quatenex.common.android.notice.LineNoticeCallback;
import jp.quatenex.common.android.notice.LineNoticeConfig;
import jp.quatenex.common.android.notice.LineNoticeListener;
import jp.quatenex.common.android.notice.appinfo.dto.AppInfoData;
import jp.quatenex.common.android.notice.board.model.BoardInfo;
import jp.quatenex.common.android.notice.board.model.BoardNewCount;
import jp.quatenex.common.android.notice.board.model.DocumentContent;
import jp.quatenex.common.android.notice.board.model.DocumentList;
import jp.quatenex.common.android.notice.commons.StringUtils;
import jp.quatenex.common.android.notice.model.LineNoticeDomain;
import jp.quatenex.common.android.notice.model.NoticeCallbackResult;
import jp.quatenex.common.android.notice.model.NoticeException;
import jp.quatenex.common.android.notice.notification.db.NotificationPrefDBHelper;
import jp.quatenex.common.android.notice.notification.model.NotificationData;
import jp.quatenex.common.android.notice.notification.model.NotificationList;
import jp.quatenex.common.android.notice.notification.model.UnifiedNotices;
import jp.quatenex.common.android.notice.res.NoticeLanguage;
import jp.quatenex.common.android.notice.util.NoticePreference;

public class LanConfigure {

	public static final String TAG = "LanConfigure";
	
	/**
	 * Each of these host names is registered with LineNoticeConfig.addValidUserHost by the loop at
	 * the end of the constructor.
	 */
	private static final String[] hostNameList = new String[] { "notice-dev.example", "notice-staging.example", "notice.example" };
	
	private Context mContext;
	/**
	 * Rebuilt on each showBoardLAN call by setBoardInfo, which always puts the keys "notice",
	 * "terms" and "help"; setBoardConfig reads from it.
	 */
	private Map<String, BoardInfo> boardInfoMap = new HashMap<String, BoardInfo>();
	/**
	 * These five fields stay null until setLineNoticeCallback runs; each getter or show method
	 * passes its field straight to LineNotice.
	 */
	LineNoticeCallback<AppInfoData> mAppInfoDataCallback;
	LineNoticeCallback<UnifiedNotices> mNoticeCallback;
    LineNoticeCallback<DocumentList> mBoardListCallback;
    LineNoticeCallback<DocumentContent> mBoardContentCallback;
    LineNoticeCallback<BoardNewCount> mBoardNewCountCallback;

	public LanConfigure(Context context) {
		mContext = context;
		
		// context 설정
		LineNotice.init(mContext);
		// noticeListener is a field initializer, and those run before the constructor body, so the
		// listener is already built here.
		LineNotice.setNoticeListener(this.noticeListener);
		
		LineNoticeConfig.setAppId("YOUR_APP_ID");
		LineNoticeConfig.setPhase(Constants.lineNoticePhase);
		LineNoticeConfig.setDomain(LineNoticeDomain.LINE3RD);
		LineNoticeConfig.setLanguage(Constants.lang);
		LineNoticeConfig.setCountry(Constants.country);
		LineNoticeConfig.setDefaultLanguage(Constants.lang);
		LineNoticeConfig.setMarketCode("googleplay");
		LineNoticeConfig.setExtras(new HashMap<String, String>());
		LineNoticeConfig.setIsNewly(false);
		LineNoticeConfig.setDebug(true);
		LineNoticeConfig.setNotificationOrientation(Configuration.ORIENTATION_PORTRAIT);
		// One addValidUserHost call per array entry, three in all.
		for (String hostName : hostNameList) {
			LineNoticeConfig.addValidUserHost(hostName);
		}
	}
	
	/**
	 * Both handlers are empty, so banners and app links reported by LineNotice are accepted
	 * without any action here.
	 */
	public LineNoticeListener noticeListener = new LineNoticeListener() {

		@Override
		public void onShowBanner(NotificationData notificationData) {
		}

		@Override
		public void onReceiveAppLink(String appLink) {
		}
	};
	
	/**
	 * Each argument is handled on its own: a non-null argument replaces the field and a null one
	 * selects the matching default callback. The defaults are field initializers, so they already
	 * exist by the time this runs. Calling it again overwrites all five fields.
	 */
	public void setLineNoticeCallback(
			LineNoticeCallback<UnifiedNotices> noticeCallback,
			LineNoticeCallback<DocumentList> boardListCallback,
			LineNoticeCallback<DocumentContent> boardContentCallback,
			LineNoticeCallback<BoardNewCount> boardNewCountCallback,
			LineNoticeCallback<AppInfoData> appInfoDataCallback) {
		
		if (noticeCallback != null) {
			mNoticeCallback = noticeCallback;
		} else {
			mNoticeCallback = defaultNoticeCallback;
		}

		if (boardListCallback != null) {
			mBoardListCallback = boardListCallback;
		} else {
			mBoardListCallback = defaultBoardListCallback;
		}

		if (boardContentCallback != null) {
			mBoardContentCallback = boardContentCallback;
		} else {
			mBoardContentCallback = defaultBoardContentCallback;
		}

		if (boardNewCountCallback != null) {
			mBoardNewCountCallback = boardNewCountCallback;
		} else {
			mBoardNewCountCallback = defaultBoardNewCountCallback;
		}

		if (appInfoDataCallback != null) {
			mAppInfoDataCallback = appInfoDataCallback;
		} else {
			mAppInfoDataCallback = defaultAppInfoDataCallback;
		}

	}

	/**
	 * Date(long) takes milliseconds since the epoch and toString formats it in the device's
	 * default time zone, so 0 prints the epoch instant in local time.
	 */
	static private String convertDateLocaleStrFromTimestamp(final long timestamp) {
		return new Date(timestamp).toString();
	}

	/**
	 * On success, reads version and links, then copies selected extras into Constants, changing
	 * which servers and terms pages the rest of the program uses. On failure it only reads the
	 * error type and message.
	 */
	LineNoticeCallback<AppInfoData> defaultAppInfoDataCallback = new LineNoticeCallback<AppInfoData>() {
		public void onResult(boolean success, NoticeCallbackResult<AppInfoData> result) {
			if (success) {
				AppInfoData appInfo = result.getData();

				String appVersion = appInfo.version;
				String marketAppLink = appInfo.marketAppLink;
				String marketBrowserLink = appInfo.marketBrowserLink;

				// parsing extras
				StringBuilder responseText = new StringBuilder();
				final String NEW_LINE = "\r\n";
				responseText.append("- appVersion : ").append(appVersion).append(NEW_LINE).append("- marketAppLink : ")
						.append(marketAppLink).append(NEW_LINE).append("- marketBrowserLink : ").append(marketBrowserLink)
						.append(NEW_LINE).append("- extras : ").append(appInfo.getExtras()).append(NEW_LINE);

				if (appInfo.getExtras() != null) {
					Map<String, String> extrasMap = appInfo.getExtras();

					// A key counts only when both checks report it as not blank and not empty; an
					// absent key gives null from the map and the matching Constants field keeps
					// its current value.
					if (StringUtils.isBlank(extrasMap.get("gameServerIP")) == false
							&& StringUtils.isEmpty(extrasMap.get("gameServerIP")) == false) {
						Constants.GAMESERVER_ADDRESS = extrasMap.get("gameServerIP");
					}

					if (StringUtils.isBlank(extrasMap.get("guestAuthServerIP")) == false
							&& StringUtils.isEmpty(extrasMap.get("guestAuthServerIP")) == false) {
						Constants.KEYGEN_SERVER_ADDRESS = extrasMap.get("guestAuthServerIP");
					}

					if (StringUtils.isBlank(extrasMap.get("billingGWServerIP")) == false
							&& StringUtils.isEmpty(extrasMap.get("billingGWServerIP")) == false) {
						Constants.BILLING_GW_ADDRESS = extrasMap.get("billingGWServerIP");
					}

					if (StringUtils.isBlank(extrasMap.get("proxyServerIP")) == false
							&& StringUtils.isEmpty(extrasMap.get("proxyServerIP")) == false) {
						Constants.LINE_GAME_PROXY_SERVER_ADDRESS = extrasMap.get("proxyServerIP");
					}

					if (StringUtils.isBlank(extrasMap.get("termsURL")) == false
							&& StringUtils.isEmpty(extrasMap.get("termsURL")) == false) {
						// Both terms URLs take the same base plus a language query: with termsURL
						// "T" and lang "en", each becomes "T?lang=en".
						Constants.lineGameTermsUrl = extrasMap.get("termsURL") + "?lang=" + Constants.lang;
						Constants.lineGameGuestTermsUrl = extrasMap.get("termsURL") + "?lang=" + Constants.lang;
					}

					// This check runs after termsURL, so a present termsGuestURL overrides the
					// guest URL just set from termsURL, while the regular terms URL keeps the
					// termsURL value.
					if (StringUtils.isBlank(extrasMap.get("termsGuestURL")) == false
							&& StringUtils.isEmpty(extrasMap.get("termsGuestURL")) == false) {
						Constants.lineGameGuestTermsUrl = extrasMap.get("termsGuestURL") + "?lang=" + Constants.lang;
					}

				}
			} else {
				NoticeException error = result.getError();
				StringBuilder responseText = new StringBuilder();
				final String NEW_LINE = "\r\n";

				responseText.append("- error type : ").append(error.getType()).append(NEW_LINE).append("- error message : ")
						.append(error.getMessage());
			}
		}
	};

	/**
	 * Branches on result.isSuccess(), not on the success argument. A successful batch holds three
	 * parts, each with its own result flag and error, so one part can fail while the others still
	 * report data.
	 */
	LineNoticeCallback<UnifiedNotices> defaultNoticeCallback = new LineNoticeCallback<UnifiedNotices>() {
		@Override
		public void onResult(boolean success, NoticeCallbackResult<UnifiedNotices> result) {
			StringBuilder responseText = null;

			if (result.isSuccess()) {
				UnifiedNotices notices = result.getData();

				final String NEW_LINE = "\r\n";
				responseText = new StringBuilder();

				// batch호출 결과를 표현함.
				// notice service호출 결과 확인
				{
					NotificationList notifications = notices.notifications;

					responseText.append("[notifiation result]").append(NEW_LINE);
					// notificationResult decides whether the list is read or the part's error is
					// appended; the same pattern repeats for newCount and appInfo below.
					if (notices.notificationResult) {
						long lastRev = notifications.getLastRv();
						int count = notifications.getCount();
						long timestamp = notifications.getTimestamp();
						boolean isInternal = notifications.isInternal();
						List<NotificationData> list = notifications.getNotifications();

						responseText.append("- lastRevision : ").append(lastRev).append(", count : ").append(count)
								.append(NEW_LINE);
						responseText.append("- timestamp : ").append(timestamp).append(", internal : ")
								.append(isInternal).append(NEW_LINE);

						NotificationData noticeData = null;

						// One brace-delimited block is appended per notification, in the order the
						// list returns them.
						for (Iterator<NotificationData> iter = list.iterator(); iter.hasNext();) {
							noticeData = iter.next();

							responseText.append("{").append(NEW_LINE);
							responseText.append("- id : ").append(noticeData.getId()).append(NEW_LINE);
							responseText.append("- revision : ").append(noticeData.getRevision()).append(NEW_LINE);
							responseText.append("- status : ").append(noticeData.getStatus()).append(NEW_LINE);
							responseText.append("- title : ").append(noticeData.getTitle()).append(NEW_LINE);
							responseText.append("- body : ").append(noticeData.getBody()).append(NEW_LINE);
							responseText.append("- contentUrl : ").append(noticeData.getContentUrl()).append(NEW_LINE);
							// getOpen and getClose are passed as epoch milliseconds to
							// convertDateLocaleStrFromTimestamp.
							responseText.append("- open : ")
									.append(convertDateLocaleStrFromTimestamp((noticeData.getOpen()))).append(NEW_LINE);
							responseText.append("- close : ")
									.append(convertDateLocaleStrFromTimestamp((noticeData.getClose()))).append(NEW_LINE);
							responseText.append("- targets : ").append(noticeData.getTargets()).append(NEW_LINE);

							// 특별 프로퍼티들, 명시적으로 구분하여 호출할 수 있게함
							responseText.append("- immediately : ").append(noticeData.isImmediately()).append(NEW_LINE);
							responseText.append("- startupOnly : ").append(noticeData.isStartupOnly()).append(NEW_LINE);
							responseText.append("- repeat : ").append(noticeData.isRepeat()).append(NEW_LINE);

							responseText.append("- type : ").append(noticeData.getType()).append(NEW_LINE);
							responseText.append("- format : ").append(noticeData.getFormat()).append(NEW_LINE);
							responseText.append("- btnType : ").append(noticeData.getBtnType()).append(NEW_LINE);
							responseText.append("- linkUrl : ").append(noticeData.getLinkUrl()).append(NEW_LINE);
							responseText.append("- marketAppLink : ").append(noticeData.getMarketAppLink())
									.append(NEW_LINE);
							responseText.append("- interval : ").append(noticeData.getInterval()).append(NEW_LINE);

							responseText.append("}").append(NEW_LINE);
						}
					} else {
						// processFail reads getType and getMessage, so the error object must be
						// non-null whenever its result flag is false.
						processFail(notices.notificationError, responseText);
					}
				}

				responseText.append(NEW_LINE);

				// count service 호출 결과 확인
				{
					BoardNewCount newCount = notices.newCount;

					responseText.append("[new count result]").append(NEW_LINE);

					if (notices.newCountResult) {
						int nCount = newCount.getNewCount();

						responseText.append("- new Count : ").append(nCount).append(NEW_LINE);
					} else {
						processFail(notices.newCountError, responseText);
					}
				}

				responseText.append(NEW_LINE);

				// app info 호출 결과 확인
				{
					AppInfoData appInfo = notices.appInfo;

					responseText.append("[app info result]").append(NEW_LINE);
					if (notices.appInfoResult) {
						String appVersion = appInfo.version;
						String marketAppLink = appInfo.marketAppLink;
						String marketBrowserLink = appInfo.marketBrowserLink;
						Map<String, String> extras = appInfo.getExtras();

						responseText.append("- appVersion : ").append(appVersion).append(NEW_LINE)
								.append("- marketAppLink : ").append(marketAppLink).append(NEW_LINE)
								.append("- extraParams : ").append(extras).append(NEW_LINE)
								.append("- marketBrowserLink : ").append(marketBrowserLink);

					} else {
						processFail(notices.appInfoError, responseText);
					}
				}
			} else {
				// 실패 시
				responseText = new StringBuilder();
				// Whole-batch failure: only the top-level error is recorded and no per-part
				// section is written.
				processFail(result.getError(), responseText);
			}

		}
	};

	/**
	 * Appends two labelled lines to the caller's builder, so several failures can accumulate in
	 * one text.
	 */
	private void processFail(NoticeException e, StringBuilder sb) {
		final String NEW_LINE = "\r\n";
		sb.append("- error type : ").append(e.getType()).append(NEW_LINE).append("- error message : ")
				.append(e.getMessage()).append(NEW_LINE);
	}

	/**
	 * Reads getNewCount on success, or the error type and message on failure; nothing outside the
	 * method is changed.
	 */
	LineNoticeCallback<BoardNewCount> defaultBoardNewCountCallback = new LineNoticeCallback<BoardNewCount>() {

		@Override
		public void onResult(boolean success, NoticeCallbackResult<BoardNewCount> result) {
			if (success) {
				BoardNewCount boardNewCount = result.getData();
				int newCount = boardNewCount.getNewCount();

				StringBuilder responseText = new StringBuilder();
				final String NEW_LINE = "\r\n";

				responseText.append("- new Count : ").append(newCount).append(NEW_LINE);
			} else {
				NoticeException error = result.getError();
				StringBuilder responseText = new StringBuilder();
				final String NEW_LINE = "\r\n";

				responseText.append("- error type : ").append(error.getType()).append(NEW_LINE).append("- error message : ")
						.append(error.getMessage());
			}
		}
	};

	/**
	 * Empty defaults: a board list or board content result is ignored unless a callback was
	 * supplied.
	 */
	LineNoticeCallback<DocumentList> defaultBoardListCallback = new LineNoticeCallback<DocumentList>() {

		@Override
		public void onResult(boolean success, NoticeCallbackResult<DocumentList> result) {
		}
	};

	LineNoticeCallback<DocumentContent> defaultBoardContentCallback = new LineNoticeCallback<DocumentContent>() {

		@Override
		public void onResult(boolean success, NoticeCallbackResult<DocumentContent> result) {
		}
	};
	//지정된 유저에게만 LAN 타겟팅
	public void setLanWhiteList(String whiteList) {
		LineNoticeConfig.setUserId(whiteList);
	}

	//백그라운드에서 데이터 Fetch
	/**
	 * 
	 * @param startActivity 즉시 공지 확인 여부
	 */
	public void getLAN(boolean startActivity) {
		LineNotice.getNotices(startActivity, mNoticeCallback);
	}
	
	//LAN 화면 표시 & 수신
	/**
	 * 
	 * @param useCache 화면에 즉시 보이는 캐시 설정
	 */
	public void showLAN(boolean useCache) {
		LineNotice.showNotices(useCache, mNoticeCallback);
	}
	
	//LAN 정보 및 유저 노티피케이션 설정 초기화
	public void deleteLANInfo() {
		NotificationPrefDBHelper helper = new NotificationPrefDBHelper(mContext);
		helper.deleteTable();

		// 다음의 데이터를 삭제함
		// 1. 마지막으로 응답된 notice에 대한 timestamp
		// 2. 마지막으로 응답된 revision.
		// 3. white list 정보
		NoticePreference.remove("notice_local_timestamp");
		NoticePreference.remove("notice_last_revision");
		NoticePreference.remove("white_list");
	}
	
	//Board 화면 표시
	public void showBoardLAN(String category) {
		setBoardInfo();
		setBoardConfig(category);
		showBoard(category);
	}

	//Board Content 화면 표시
	public void showBoardLAN(String category, String articleId) {
		setBoardInfo();
		setBoardConfig(category);
		showBoard(category, articleId);
	}

	//Board 화면 표시
	public void showBoardLAN(String category, String articleId, String headerName) {
		setBoardInfo();
		setBoardConfig(category, headerName);
		showBoard(category, articleId);
	}

	//Board 화면 표시
	private void showBoard(String category) {
		LineNotice.showBoard(category);
	}

	//BoardContent 화면 표시
	private void showBoard(String category, String articleId) {
		LineNotice.showBoardContent(category, articleId);
	}

	//Board정보 설정
	private void setBoardInfo() {
		
		// Header titles are looked up through NoticeLanguage at each call, so they follow the
		// language in effect at that moment.
		String category = null;
		
		category = "notice";
		BoardInfo noticeInfo = new BoardInfo();
		noticeInfo.category = category;
		noticeInfo.headerTitle = NoticeLanguage.getString("board_title_notice");
			
		category = "terms";
		BoardInfo termsInfo = new BoardInfo();
		termsInfo.category = category;
		termsInfo.headerTitle = NoticeLanguage.getString("board_title_terms_service");
		
		category = "help";
		BoardInfo helpInfo = new BoardInfo();
		helpInfo.category = category;
		helpInfo.headerTitle = NoticeLanguage.getString("board_title_help");
		
		// put replaces the previous entries, which also drops any headerTitle written by the
		// three-argument showBoardLAN.
		boardInfoMap.put("notice", noticeInfo);
		boardInfoMap.put("terms", termsInfo);
		boardInfoMap.put("help", helpInfo);
	}
	
	//Board config설정
	private void setBoardConfig(String category) {
		
		// Mutates the shared map entry in place and hands that same object to
		// LineNoticeConfig.setBoardInfo.
		BoardInfo boardInfo = boardInfoMap.get(category);
		boardInfo.listSize = 20;
		boardInfo.newMarkTerm = 3;
		boardInfo.includeBody = false;
		boardInfo.pcView = false;
		LineNoticeConfig.setBoardNewCountCacheInterval(30);
		LineNoticeConfig.setBoardInfo(boardInfo);
	}

	//Board config설정
	private void setBoardConfig(String category, String headerTitle) {
		
		// Identical to the one-argument form except that headerTitle is overwritten; the next
		// setBoardInfo call resets it.
		BoardInfo boardInfo = boardInfoMap.get(category);
		boardInfo.listSize = 20;
		boardInfo.newMarkTerm = 3;
		boardInfo.includeBody = false;
		boardInfo.pcView = false;
		boardInfo.headerTitle = headerTitle;
		LineNoticeConfig.setBoardNewCountCacheInterval(30);
		LineNoticeConfig.setBoardInfo(boardInfo);
	}

	//LAN API
	public void getBoardNewArticleCount(String category) {
		LineNotice.getBoardNewCount(category, mBoardNewCountCallback);
	}
	
	public void getBoardList(String category, long offset) {
		LineNotice.getBoardList(category, offset, mBoardListCallback);
	}
	
	public void getBoardContent(String category, String articleId) {
		LineNotice.getBoardContent(category, articleId, mBoardContentCallback);
	}
	public void showLinkToast(String title) {
		
	}
	
	private void setAppInfoConfig(String checkInterval) {
		
		// An empty string selects 60; otherwise the text is parsed as a long, so "120" gives 120
		// and non-numeric text throws NumberFormatException before the interval is set.
		long gapRange = StringUtils.isEmpty(checkInterval) ? 60 : Long.parseLong(checkInterval);
		LineNoticeConfig.setAppInfoCacheInterval(gapRange);
	}
	
	/**
	 * The cache interval is set before the request so that getAppInfo runs under the new value;
	 * the result reaches mAppInfoDataCallback, which by default rewrites the server addresses in
	 * Constants.
	 */
	public void getAppInfo(String checkInterval) {
		setAppInfoConfig(checkInterval);
		LineNotice.getAppInfo(mAppInfoDataCallback);
	}

}
