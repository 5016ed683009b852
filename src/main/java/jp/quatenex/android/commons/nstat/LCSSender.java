package jp.quatenex.android.commons.nstat;

import android.content.Context;

import jp.quatenex.android.commons.AppConfig;
import jp.quatenex.android.commons.PrivateConst;
import jp.quatenex.android.commons.lang.LogObject;
import jp.quatenex.android.commons.lang.Phase;
import jp.quatenex.android.commons.lang.StringUtils;
import jp.quatenex.android.commons.net.HeaderList;
import jp.quatenex.android.commons.net.SimpleHttpClient;

import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;

/**
 * LCS 서버로 nStat launch 이벤트와 함께 요청하기 위해 사용.</br>
 * 부하가 걸리지 않도록 별도 쓰레드에서 전송 수행.</br>
 *
 */
final class LCSSender {

	private static final LogObject log = PrivateConst.COMMONS_CORE_LOG_OBJECT;

	private LCSSender() {
	}

	static void sendLCS(final Context context, final Session session, final Event event) {
		// Runs on a new thread so the network call does not block appStart().
		new Thread() {
			@Override
			public void run() {
				NStatLogObject nStatLog = new NStatLogObject();
				nStatLog.lcsRegistered(session);

				String url = makeUrl(getDomain(), event.pageType);
				String userAgent = makeUserAgent(session);
				String cookie = makeCookie(ValueStore.getNNB(context));

				if (AppConfig.isDebug()) {
					log.verbose("[" + LCSSender.class.getSimpleName() + "] sendLCS() : \n" + " url = " + url + "\n" + " User-Agent = " + userAgent + "\n" + " Cookie = " + cookie);
				}

				HeaderList headers = new HeaderList(2);
				headers.add("User-Agent", userAgent);
				if (cookie != null) {
					headers.add("Cookie", cookie);
				}
				SimpleHttpClient httpClient = new SimpleHttpClient(session, false, false);
				try {
					httpClient.getAndConsume(url, headers, (NameValuePair) null);
					// The NNB cookie from the response is stored only when none was sent, so an
					// existing value is kept.
					if (cookie == null) {
						saveNNB(context, httpClient.getCookieStore(), nStatLog);
					}
					nStatLog.lcsSended(session);
				} catch (Exception e) {
					if (AppConfig.isDebug()) {
						log.info("[" + LCSSender.class.getSimpleName() + "] sendLCS() : failed to send LCS event : " + e);
					} else {
						log.warn("[" + LCSSender.class.getSimpleName() + "] sendLCS() : failed to send LCS event.", e);
					}
				} finally {
					httpClient.close();
				}
			}
		}.start();
	}

	/*
	 * @return lcs domain 값으로 앱의 배포 단계에 따라서 다른 값을 응답한다.
	 * 
	 * @see jp.quatenex.android.commons.AppConfig
	 */
	private static String getDomain() {
		String domain;
		if (AppConfig.getNstatPhase() == Phase.RELEASE) {
			domain = "lcs.example";
		} else {
			domain = "alpha-lcs.example";
		}
		return domain;
	}

	/*
	 * @param nnb NNB 값
	 * @return Cookie 값, nnb가 비어 있으면 null
	 */
	private static String makeCookie(String nnb) {
		// Null rather than an empty string, so the caller can leave out the Cookie header.
		String cookie = null;
		if (StringUtils.isNotEmpty(nnb)) {
			StringBuilder cookieSb = new StringBuilder(64).append("NNB=").append(nnb).append(';');
			cookie = cookieSb.toString();
		}
		return cookie;
	}

	/*
	 * 리턴 값 형식 : "nApps (Android {osVer}; {deviceName}; {appId}; {appVer})"
	 * 
	 * @param session 세션 정보
	 * 
	 * @return User-Agent 값
	 */
	private static String makeUserAgent(Session session) {
		StringBuilder uaSb = new StringBuilder(64).append("nApps (").append(session.osName).append(' ').append(session.osVer).append("; ").append(session.deviceName).append("; ").append(session.appId).append("; ")
				.append(session.appVer).append(')');
		return uaSb.toString();
	}

	/*
	 * 리턴 값 형식 : "http://{domain}/m?u=client%3A%2F%2F{pageType}&EOU" 값 내에 client:// 부분은
	 * client%3A%2F%2F 로 이스케이핑 해야 함
	 * 
	 * @param domain LCS 도메인
	 * 
	 * @param pageType 페이지 타입 코드
	 * 
	 * @return url 값
	 */
	private static String makeUrl(String domain, String pageType) {
		StringBuilder urlSb = new StringBuilder(64).append("http://").append(domain).append("/m?u=client%3A%2F%2F").append(pageType).append("&EOU");
		return urlSb.toString();
	}

	/*
	 * 응답으로 온 쿠키들 중에 NNB 가 있다면 저장
	 * 
	 * @param context Context
	 * 
	 * @param cookieStore NNB 정보를 추출하기 위한 저장소
	 * 
	 * @param nStatLog 로그 객체
	 */
	private static void saveNNB(Context context, CookieStore cookieStore, NStatLogObject nStatLog) {
		if (context == null) {
			return;
		}
		for (Cookie cookie : cookieStore.getCookies()) {
			// The name is matched case-insensitively, and only the first matching cookie is saved.
			if ("NNB".equalsIgnoreCase(cookie.getName())) {
				ValueStore.setNNB(context, cookie.getValue());

				if (AppConfig.isDebug()) {
					log.verbose("[" + LCSSender.class.getSimpleName() + "] saveNNB() : NNB = " + cookie.getValue());
				}
				break;
			}
		}
	}
}
