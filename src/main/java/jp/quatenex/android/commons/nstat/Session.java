package jp.quatenex.android.commons.nstat;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

import jp.quatenex.android.commons.PrivateConst;
import jp.quatenex.android.commons.lang.LogObject;
import jp.quatenex.android.commons.util.Base64Utils;

/**
 * nStat에서 처리하기 위한 세션 정보를 관리하는 클래스이다.
 * <p>
 * 세션 정보들은 이벤트를 nStat로 전송하기 위해 필요하다.
 * </p>
 */
public abstract class Session {
	protected final static LogObject log = PrivateConst.COMMONS_CORE_LOG_OBJECT;

	/** OS의 이름값이다. */
	public final String osName;
	/** 디바이스의 이름값이다. */
	public final String deviceName;
	/** OS의 버전값이다. */
	public final String osVer;
	/** OS의 부가식별값이다. PlatformCode에서 요구되는 "build id"와 동일하다. */
	public final String buildId;
	/** OS의 언어,지역코드 값이다. */
	public final Locale locale;
	/** 사용자의 식별 ID */
	public final String userId;
	/** 생성 시각 시점의 Time값을 Base64 인코딩한 세션 ID값. */
	public final String sessionId;
	/** 클라이언트 앱 식별을 위해 nStat에서 지정하기 위해 사용되는 ID값이다. */
	public final String appId;
	/** 클라이언트 앱 Version정보값이다. */
	public final String appVer;
	/** nStat의 Version정보값이다. */
	public final int nstatVer;

	protected Session(Context context) {
		this.osName = "Android";
		this.deviceName = Build.MODEL;
		this.osVer = Build.VERSION.RELEASE;
		this.buildId = Build.ID;
		// Read once; a later locale change does not affect this session.
		this.locale = context.getResources().getConfiguration().locale;
		this.userId = userId(context);
		this.sessionId = sessionId(context);
		this.appId = appId(context);
		this.appVer = appVersion(context);
		this.nstatVer = nstatVersion(context);
	}

	/**
	 * 세션의 String 표현값을 반환한다.
	 *
	 * @return 해당 세션의 문자열 표현값
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(256);
		final char eq = '=';
		sb.append(Session.class.getSimpleName())
				.append("{deviceName").append(eq).append(deviceName)
				.append(",osName").append(eq).append(osName)
				.append(",osVer").append(eq).append(osVer)
				.append(",buildId").append(eq).append(buildId)
				.append(",locale").append(eq).append(locale)
				.append(",userId").append(eq).append(userId)
				.append(",sessionId").append(eq).append(sessionId)
				.append(",appId").append(eq).append(appId)
				.append(",appVer").append(eq).append(appVer)
				.append(",nstatVer").append(eq).append(nstatVer)
				.append('}');
		return sb.toString();
	}

	/*
	 * 클라이언트 App의 Version값을 반환한다.
	 *
	 * @return App Version값
	 */
	protected String appVersion(Context context) {
		try {
			// Falls back to "1.0" when the package info cannot be read.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			log.warn(e);
		}
		return "1.0";
	}

	/*
	 * 사용자 식별 ID를 반환한다.
	 *
	 * @param context Application Context 또는 Activity
	 */
	protected String userId(Context context) {
		return ValueStore.getId(context);
	}

	/*
	 * 내부 메소드로 Base64 인코딩한 sessionId를 생성한다.
	 *
	 * @param context Application Context 또는 Activity
	 */
	protected String sessionId(Context context) {
		// The current time in milliseconds, turned into a decimal string and then Base64-encoded.
		return Base64Utils.encode(String.valueOf(System.currentTimeMillis()));
	}

	/* 사용자가 정의한 클라이언트 App 식별자를 반환한다. */
	protected abstract String appId(Context context);

	/* 사용자가 정의한 nStat의 Version정보값을 반환한다. */
	protected abstract int nstatVersion(Context context);
}
