package jp.quatenex.android.commons.lang;

import java.util.Locale;

/**
 * 기능/제품 의 개발 Phase 정보를 가리킨다. 
 * 
 */
public enum Phase {
	
	/**
	 * 로컬에서 개발 및 테스트 진행하는 경우.
	 */
	LOCAL,
	
	/**
	 * 운영서버 릴리즈 전 개발팀이 자체 테스트를 진행하는 경우.
	 */
	ALPHA,
	
	/**
	 * 운영서버에서의 개발팀 테스트 혹은 QA팀의 테스트에 해당하는 경우 <br />
	 * 보통 Alpha 테스트 이후 진행하는 테스트 과정이 해당한다.
	 */
	BETA,
	
	/**
	 * 릴리즈 후보로서 테스트를 수행할 경우.
	 */
	RC,
	
	/**
	 * 실제 사용자에게 제공되는 경우.
	 */
	RELEASE;
	

	
	/**
	 * 각 Phase 타입을 문자열 소문자로 표현한다. 가독성을 위해 사용.
	 */
	public final String lowerCaseName;

	Phase() {
		// Computed once per constant with Locale.ENGLISH so the name does not vary by device
		// locale.
		this.lowerCaseName = this.name().toLowerCase(Locale.ENGLISH);
	}
	
	/**
	 * 문자열로부터 Phase 자료구조를 얻는다. 값을 알 수 없거나 null일 경우 Phase.RELEASE가 설정된다.
	 * @param phaseName Phase 이름 (대소문자 구분 없음)
	 * @return 해당 Phase, 알 수 없으면 RELEASE
	 */
	public static Phase getInstance(String phaseName) {
		try {
			// A null name throws NullPointerException and an unknown one throws
			// IllegalArgumentException; both are caught below, and the match ignores case.
			return Phase.valueOf(phaseName.toUpperCase(Locale.ENGLISH));
		}
		catch(Exception e) {
			return RELEASE;
		}
	}
}
