package jp.quatenex.android.commons.nstat;

import android.content.Context;

/**
 * 기본적으로 제공되는 {@link Session} Factory 구현 클래스이다.
 */
public class SessionFactoryImpl implements SessionFactory {

	/**
	 * 30 minutes in milliseconds (30 * 60 * 1000 = 1800000).
	 */
	public static final long TIMEOUT = 30 * 60 * 1000;
	public static final int DEFAULT_NSTAT_VER = 1;

	protected final Context context;
	protected final String appId;
	protected final int nStatVer;
	protected volatile TimeoutSession session;

	/**
	 * Application Context 또는 Activity와 ID 값, nstatVersion 값을 인자로 하는 생성자
	 * 
	 * @param context Application Context 또는 Activity
	 * @param appId 앱 ID
	 * @param nstatVersion nStat 버전
	 */
	public SessionFactoryImpl(Context context, String appId, int nstatVersion) {
		// Keeps the application context so a passed Activity is not held.
		this.context = context.getApplicationContext();
		this.appId = appId;
		this.nStatVer = nstatVersion;
	}

	/**
	 * Application Context 또는 Activity와 ID 값을 인자로 하는 생성자
	 * 
	 * @param context Application Context 또는 Activity
	 * @param appId 앱 ID
	 */
	public SessionFactoryImpl(Context context, String appId) {
		this(context, appId, DEFAULT_NSTAT_VER);
	}

	/**
	 * {@link Session} 객체를 반환하는 함수
	 * 
	 * @return {@link Session} 객체
	 */
	@Override
	// synchronized를 사용하지 않으면 서로 다른 Session을 반환하는 상황이 발생할 수 있기때문에 synchronized 사용
	public synchronized Session getSession() {
		// checkAndUpdate() false means the session expired; a new one is made with a new
		// sessionId.
		if (session == null || session.checkAndUpdate() == false) {
			session = new TimeoutSessionImpl();
		}
		return this.session;
	}

	private class TimeoutSessionImpl extends TimeoutSession {

		protected TimeoutSessionImpl() {
			super(SessionFactoryImpl.this.context);
		}

		@Override
		protected String appId(Context context) {
			return SessionFactoryImpl.this.appId;
		}

		@Override
		protected int nstatVersion(Context context) {
			return SessionFactoryImpl.this.nStatVer;
		}

		@Override
		protected long timeout() {
			return TIMEOUT;
		}
	}
}
