package jp.quatenex.android.commons.nstat;

import android.content.Context;

import jp.quatenex.android.commons.lang.StringUtils;

/**
 * NStat로그 수집을 위한 인터페이스를 제공하는 Factory클래스
 * <p>
 * 사용방법
 * <ol>
 * <li>애플리케이션의 적절한 위치에서 {@link #init(Context, String, int)} 또는
 * {@link #init(Context, String, String, int)} 호출</li>
 * <li>애플리케이션 시작 시점에 {@link #appStart()} 호출</li>
 * <li>클릭 액션 발생 시 {@link NstatFactory#click(String, String)} 호출</li>
 * </ol>
 * </p>
 */
public final class NstatFactory {

	private static volatile Context appContext;
	private static volatile EventFactory eventFactory;
	private static volatile SessionFactory sessionFactory;

	private NstatFactory() {
	}

	/**
	 * NStat 로그 수집을 위해 초기화하는 함수
	 *
	 * @param context 애플리케이션 컨텍스트
	 * @param pageType NStat pageType
	 * @param nstatVersion NStat 버전. 표준 NStat를 사용하는 경우 1
	 * @throws IllegalArgumentException 인자가 유효한 값이 아닌 경우
	 */
	public static void init(Context context, String pageType, int nstatVersion) throws IllegalArgumentException {
		init(context, pageType, pageType, nstatVersion);
	}

	/**
	 * NStat 로그 수집을 위해 초기화하는 함수
	 *
	 * @param context 애플리케이션 컨텍스트
	 * @param pageType NStat pageType
	 * @param appId NStat appId
	 * @param nstatVersion NStat 버전. 표준 NStat를 사용하는 경우 1
	 * @throws IllegalArgumentException 인자가 유효한 값이 아닌 경우
	 */
	public static void init(Context context, String pageType, String appId, int nstatVersion) throws IllegalArgumentException {
		if (context == null || StringUtils.isEmpty(pageType) || StringUtils.isEmpty(appId)) {
			StringBuilder argBuilder = new StringBuilder(64).append("context=").append(context).append(", pageType=").append(pageType).append(", appId=").append(appId).append(", nStatVer=").append(nstatVersion);
			throw new IllegalArgumentException(argBuilder.toString());
		}
		// The three fields are set together so a concurrent init does not leave them mixed, but
		// readers still read them without the lock.
		synchronized (NstatFactory.class) {
			appContext = context.getApplicationContext();
			eventFactory = new EventFactory(pageType);
			sessionFactory = new SessionFactoryImpl(appContext, appId, nstatVersion);
		}
	}

	/**
	 * 현재 애플리케이션이 시작되었음을 NStat 로그에 기록하기 위한 함수
	 * <p>
	 * {@link #init(Context, String, int)} 또는
	 * {@link #init(Context, String, String, int)} 함수를 호출한 후 사용
	 * </p>
	 */
	public static void appStart() {
		// Before init(), all three arguments are null; EventCollector.appStart logs a warning and
		// returns.
		EventCollector.appStart(appContext, getSession(), getEventFactory());
	}

	/**
	 * NStat 클릭 로그를 기록하기 위한 함수
	 * <p>
	 * {@link #init(Context, String, int)} 또는
	 * {@link #init(Context, String, String, int)} 함수를 호출한 후 사용
	 * </p>
	 *
	 * @param areaCode 영역 코드
	 * @param itemCode 항목 코드
	 */
	public static void click(String areaCode, String itemCode) {
		click(areaCode, itemCode, null);
	}

	/**
	 * NStat 클릭 로그를 기록하기 위한 함수
	 * <p>
	 * {@link #init(Context, String, int)} 또는
	 * {@link #init(Context, String, String, int)} 함수를 호출한 후 사용
	 * </p>
	 *
	 * @param areaCode 영역 코드
	 * @param itemCode 항목 코드
	 * @param docId 문서 ID
	 */
	public static void click(String areaCode, String itemCode, String docId) {
		// Before init(), both session and event are null and put() ignores the call.
		EventCollector.click(getSession(), newEvent(areaCode, itemCode, docId));
	}

	/**
	 * NStat 관련 이벤트를 생성하기 위한 함수
	 * <p>
	 * {@link #init(Context, String, int)} 또는
	 * {@link #init(Context, String, String, int)} 함수를 호출한 후 사용
	 * </p>
	 *
	 * @param areaCode 영역 코드
	 * @param itemCode 항목 코드
	 * @return NStat 이벤트 객체
	 */
	public static Event newEvent(String areaCode, String itemCode) {
		return newEvent(areaCode, itemCode, null);
	}

	/**
	 * NStat 관련 이벤트를 생성하기 위한 함수
	 * <p>
	 * {@link #init(Context, String, int)} 또는
	 * {@link #init(Context, String, String, int)} 함수를 호출한 후 사용
	 * </p>
	 *
	 * @param areaCode 영역 코드
	 * @param itemCode 항목 코드
	 * @param docId 문서 ID
	 * @return NStat 이벤트 객체
	 */
	public static Event newEvent(String areaCode, String itemCode, String docId) {
		// Returns null before init() has been called.
		return (eventFactory == null) ? null : eventFactory.newEvent(areaCode, itemCode, docId);
	}

	/**
	 * {@link Event} Factory를 반환하는 함수
	 *
	 * @return NStat 이벤트 Factory 객체
	 */
	public static EventFactory getEventFactory() {
		return eventFactory;
	}

	/**
	 * {@link Session} Factory를 반환하는 함수
	 *
	 * @return NStat 세션 Factory 객체
	 */
	public static SessionFactory getSessionFactory() {
		return sessionFactory;
	}

	/**
	 * {@link Session} 객체를 반환하는 함수
	 *
	 * @return NStat 세션 객체
	 */
	public static Session getSession() {
		return (sessionFactory == null) ? null : sessionFactory.getSession();
	}
}
