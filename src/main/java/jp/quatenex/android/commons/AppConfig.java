package jp.quatenex.android.commons;

import jp.quatenex.android.commons.lang.Phase;

/**
 * 애플리케이션의 동작 설정을 관리한다.
 * app-config.properties를 사용하고자 하는 경우 AppConfigLoader를 사용한다.
 * debug 속성의 기본 값은 false이므로 빌드 과정 혹은 앱 시작시 필요에 따라 debug 속성 값을 정해줘야 한다.  
 * 
 * @see jp.quatenex.android.commons.AppConfigLoader
 * @see jp.quatenex.android.commons.lang.Phase
 */
public class AppConfig {

	/**
	 * 디버그 모드 여부. 기본 값은 false.
	 */
	private static volatile boolean debug;

	/**
	 * 동작환경. 기본 값은 Phase.RELEASE. 상용으로 릴리즈 여부를 가리키는 것은 아니고, 개발 단계를 가리키는 것으로 간주한다.
	 */
	private static volatile Phase phase = Phase.RELEASE;
	
	/**
	 * nStat이 nStat Server로 Data를 전송할 수 있도록 허용된 것인지를 가리킨다. 기본값은 true.
	 */
	private static volatile boolean nstatSendable = true;
	
	/**
	 * nStat이 운용될 자신이 속한 그룹의 Phase 정보를 설정한다. 기본값은 Phase.RELEASE.
	 */
	private static volatile Phase nstatPhase = Phase.RELEASE;
	
	
	/**
	 * 직접 인스턴스를 생성하지 못하도록 한다.
	 */
	protected AppConfig() {
		// Do nothing.
	}

	/**
	 * 디버그 모드 여부를 얻는다.
	 * @return true일 경우 디버그 모드, false일 경우 릴리즈 모드이다.
	 */
	public static boolean isDebug() {
		// Fields are volatile, so a value set on one thread is visible to readers on other threads
		// without locking.
		return debug;
	}

	/**
	 * 디버그 모드 여부를 설정한다.
	 * @param debug 디버그 모드 여부
	 */
	public static void setDebug(boolean debug) {
		AppConfig.debug = debug;
	}

	/**
	 * nStat이 운용될 Phase 정보를 얻는다.
	 * @return nStat 운용환경
	 */
	public static Phase getNstatPhase() {
		return nstatPhase;
	}

	/**
	 * nStat이 운용될 Phase 정보를 설정한다.
	 * @param nstatPhase 설정할 nStat 운용환경. null을 설정할 경우 Phase.RELEASE 가 설정된다. 
	 */
	public static void setNstatPhase(Phase nstatPhase) {
		// Null is mapped to RELEASE so getNstatPhase never returns null.
		AppConfig.nstatPhase = (nstatPhase==null)?Phase.RELEASE:nstatPhase;
	}
	

	/**
	 * Data 전송 허용여부를 얻는다.
	 * @return Data 전송이 허용가능한 상태이면 true, 그렇지 않으면 false  
	 */
	public static boolean isNstatSendable() {
		return nstatSendable;
	}


	/**
	 * Data 전송 가능 여부를 설정한다. 기본값은 true.
	 * @param nstatSendable nStat Data 전송 허용 여부.
	 */
	public static void setNstatSendable(boolean nstatSendable) {
		// Only this setter and AppConfigLoader change the flag; the default stays true until one
		// of them runs.
		AppConfig.nstatSendable = nstatSendable;
	}
	

	/**
	 * 애플리케이션의 Phase값을 얻는다.
	 * 값이 설정되지 않을 경우 Phase.RELEASE가 된다.
	 * 
	 * @return Phase
	 */
	public static Phase getPhase() {
		return phase;
	}

	/**
	 * 애플리케이션의 Phase값을 설정한다. null을 설정할 경우 Phase.RELEASE가 설정된다.
	 * 
	 * @param phase Phase
	 */
	public static void setPhase(Phase phase) {
		// Null falls back to RELEASE, keeping the invariant that getPhase never returns null.
		AppConfig.phase = (phase==null)?Phase.RELEASE:phase;
	}

}
