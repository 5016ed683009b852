package jp.quatenex.android.commons;

import java.io.InputStream;
import java.util.Properties;

import jp.quatenex.android.commons.lang.Phase;

/**
 * app-config.properties 파일의 내용으로 애플리케이션의 동작상 설정 값을 로드하여 AppConfig에 설정하는 Loader.
 * 설정 파일 내에서 지원하는 항목은 다음과 같다.
 * <pre>
 * 항목           기본값         설명
 * debug          false          디버그 모드 여부
 * phase, nstat.phase (RELEASE)  개발/배포 환경 정보
 * nstat.sendable (true)         nstat 데이터 전송 허용 여부 값.
 * </pre>
 * 
 * <p>애플리케이션의 구동 초기 혹은 배포 빌드시 이 클래스의 설정 읽기 기능을 통해 설정값을 AppConfig에 설정한다.</p>
 * 
 * 
 */
public final class AppConfigLoader {
	
	/**
	 * 설정 파일에서 Debug 속성의 key 값. 기본 값은 false.
	 */
	public static final String KEY_DEBUG 	= "debug";
	
	/**
	 * 설정 파일에서 Phase 정보를 읽는데 사용하는 key 값.
	 */
	public static final String KEY_PHASE 	= "phase";
	
	/**
	 * 설정 파일에서 nStat이 수집한 Data를 전송해야 하는 subject group의 Phase 정보를 얻는데 사용하는 key 값.<br />
	 * 값이 없거나 알 수 없는 값일 경우 Phase.RELEASE가 된다.
	 */
	public static final String KEY_NSTAT_PHASE = "nstat.phase";
	
	/**
	 * 설정 파일에서 nStat이 수집한 Data를 전송하여도 좋은지 여부. "false"일 경우에만 전송이 허용되지 않는다.
	 */
	public static final String KEY_NSTAT_SENDABLE = "nstat.sendable";
	
	/**
	 * 기본 설정 파일 이름. 클래스패스 루트에서 읽는다.
	 */
	public static final String DEFAULT_CONFIG_FILE_NAME = "app-config.properties";
	
	/**
	 * 인스턴스 생성을 방지한다.
	 */
	private AppConfigLoader() {
		// Do nothing.
	}
	
	/**
	 * 기본 설정 파일을 로드하여 AppConfig에 적용한다.
	 * 
	 * @see #initAppConfig(Properties)
	 */	
	public static void initAppConfig() {
		// A missing or unreadable file still yields a Properties object, so this call resets every
		// setting to its default rather than leaving earlier values.
		initAppConfig(AppConfigLoader.load());
	}
	
	/**
	 * 설정된 Properties로 AppConfig 값을 초기화한다.
	 * @param properties 설정 파일 내용의 properties 형태
	 */
	public static void initAppConfig(Properties properties) {
		// A null argument leaves all current AppConfig values untouched, unlike an empty
		// Properties, which resets them.
		if (properties == null) return;
		
		// Any value other than a case-insensitive "true", including a missing key, turns debug
		// off.
		AppConfig.setDebug("true".equalsIgnoreCase(properties.getProperty(KEY_DEBUG)));

		// Phase.getInstance maps a missing or unknown value to RELEASE.
		AppConfig.setPhase(Phase.getInstance(properties.getProperty(KEY_PHASE)));
		
		AppConfig.setNstatPhase(Phase.getInstance(properties.getProperty(KEY_NSTAT_PHASE)));
		
		// Sending is disabled only for a case-insensitive "false"; a missing key or any other text
		// enables it.
		if("false".equalsIgnoreCase(properties.getProperty(KEY_NSTAT_SENDABLE))) {
			AppConfig.setNstatSendable(false);
		}
		else {
			AppConfig.setNstatSendable(true);
		}
		
		// Reads back from AppConfig, so the log shows the values after null and unknown inputs
		// were normalised.
		if(AppConfig.isDebug()) {
			String info = "[AppConfigLoader] initAppConfig() : phase = "
					+ AppConfig.getPhase()
					+ ", nStat sendable : " + AppConfig.isNstatSendable() + ", nStat phase : " + AppConfig.getNstatPhase();
			PrivateConst.COMMONS_CORE_LOG_OBJECT.verbose(info);
		}
	}
	
	/**
	 * 기본 설정 파일을 로드하여 로드된 Properties를 반환한다.
	 * <pre>
	 * 예외가 발생시 : 예외로그 출력 후 읽은 데까지의 properties를 반환.
	 * </pre>
	 * 
	 * @return 설정 파일을 로드한 properties.
	 * @see #load(String)
	 */
	public static Properties load() {
		return load(DEFAULT_CONFIG_FILE_NAME);
	}

	/**
	 * 지정한 이름의 설정 파일을 클래스패스에서 로드하여 로드된 Properties를 반환한다.
	 * <pre>
	 * 예외가 발생시 : 예외로그 출력 후 읽은 데까지의 properties를 반환.
	 * </pre>
	 * 
	 * @param configFileName 설정 파일 이름
	 * @return 설정 파일을 로드한 properties.
	 */
	public static Properties load(String configFileName) {
		Properties properties = new Properties();
		try {
			// If the resource is not found the stream is null and load throws; the catch below
			// handles it and an empty Properties is returned.
			InputStream stream = AppConfigLoader.class.getClassLoader().getResourceAsStream(configFileName);
			properties.load(stream);
			stream.close();
		} catch (Exception e) {
			// Failures are logged and swallowed, so callers get whatever keys were read before the
			// error.
			PrivateConst.COMMONS_CORE_LOG_OBJECT.info(e);
		}
		return properties;
	}
}
