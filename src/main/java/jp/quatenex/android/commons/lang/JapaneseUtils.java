package jp.quatenex.android.commons.lang;

/**
 * 일본 로케일에 유용하게 동작하는 문자열 유틸리티 cf) jp.quatenex.android.commons.lang.StringUtils
 * 
 */
public class JapaneseUtils {

	public static final char IDEOGRAPHIC_SPACE = '\u3000';
	/**
	 * 인스턴스 생성을 방지한다.
	 */
	private JapaneseUtils() {
		// Do nothing.
	}
	
	/**
	 * 일본 로케일에서 사용하는 공백('\u3000')을 추가한 isBlank<br/>
	 * 
	 * <pre>
	 * JapaneseUtils.isBlank(null)      = true
	 * JapaneseUtils.isBlank("")        = true
	 * JapaneseUtils.isBlank(" ")       = true
	 * JapaneseUtils.isBlank("bob")     = false
	 * JapaneseUtils.isBlank("  bob  ") = false
	 * JapaneseUtils.isBlank("　　bob  　") = false
	 * </pre>
	 * 
	 * @param str
	 *            체크할 문자열, null 일 경우 true 를 반환한다.
	 * @return 공백여부 결과
	 * @see jp.quatenex.android.commons.lang.StringUtils#isBlank(CharSequence)
	 */	
	public static boolean isBlank(String str) {
		// Null and "" both count as blank.
		if (StringUtils.isEmpty(str)) return true;

		final int length = str.length();
		for (int i = 0; i < length; i++) {
			char c = str.charAt(i);
			
			// Only tab, newline, carriage return, ASCII space and U+3000 count as blank; other
			// control characters make the string non-blank, unlike trim below.
			if (c == '\t' || c == '\n' || c == '\r' || c == ' ' || c == IDEOGRAPHIC_SPACE) {
				continue;
			}
			return false;
		}
		return true;
	}
	
	/**
	 * 일본 로케일에서 사용하는 공백('\u3000')을 추가한 isNotBlank<br/>
	 * 
	 * <pre>
	 * JapaneseUtils.isNotBlank(null)      = false
	 * JapaneseUtils.isNotBlank("")        = false
	 * JapaneseUtils.isNotBlank(" ")       = false
	 * JapaneseUtils.isNotBlank("bob")     = true
	 * JapaneseUtils.isNotBlank("  bob  ") = true
	 * JapaneseUtils.isNotBlank("　　bob  　") = true
	 * </pre>
	 * 
	 * @param str
	 *            체크할 문자열, null 일 경우 false 를 반환한다.
	 * @return 공백여부 결과
	 * @see jp.quatenex.android.commons.lang.StringUtils#isNotBlank(CharSequence)
	 */
	public static boolean isNotBlank(String str) {
		return !isBlank(str);
	}
	
	
	/**
	 * 문자열의 양 바깥쪽 공백문자를 제거한 문자열을 반환한다. 
	 * 
	 * 일본 로케일에서 사용하는 공백('\u3000')을 추가한 trim<br/>
	 * 로케일 타입에 따른 동작 차이가 있으므로, 사용에 주의를 요한다.
	 * 
	 * null값을 입력한 경우 null 값이 반환된다.
	 * 
	 * <pre>
	 * JapaneseUtils.trim(null)     = null
	 * JapaneseUtils.trim(" abc ")  = "abc"
	 * JapaneseUtils.trim("       ") = ""
	 * JapaneseUtils.trim("　　abc  　") = "abc"
	 * JapaneseUtils.trim("　　     　") = ""
	 * </pre>
	 * 
	 * 공백문자의 기준은 String.trim()과 일본 로케일에서 사용하는 공백('\u3000')이며, <br/>
	 * 정규식과 동일하지 않으므로 별도의 문서를 참조하도록 한다.
	 * 
	 * @param str	문자열
	 * @return	공백문자가 제거된 문자열. null값이 입력되면 null 값이 반환된다.
	 */
	public static String trim(String str) {
		// Null and "" are returned as given, so trim(null) is null.
		if (StringUtils.isEmpty(str)) return str;
		
		int len = str.length();
		int start;
		// 앞쪽 공백 건너뛰기
		for (start = 0; start < len; start++) {
			char c = str.charAt(start);
			// Anything at or below ' ' (all ASCII control characters) is stripped, plus U+3000, a
			// wider set than isBlank accepts.
			if (c > ' ' && c != IDEOGRAPHIC_SPACE) {
				break;
			}
		}
		// 뒤쪽 공백 건너뛰기
		for (; start < len; len--) {
			char c = str.charAt(len - 1);
			if (c > ' ' && c != IDEOGRAPHIC_SPACE) {
				break;
			}
		}
		// When nothing was stripped the same instance is returned instead of a new substring.
		if (start > 0 || len < str.length()) {
			return str.substring(start, len);
		} else {
			return str;
		}

	}
	
	/**
	 * 문자열의 양 바깥쪽 공백문자를 제거한 문자열을 반환한다. 
	 * 
	 * 일본 로케일에서 사용하는 공백('\u3000')을 추가한 trim<br/>
	 * 로케일 타입에 따른 동작 차이가 있으므로, 사용에 주의를 요한다.
	 * 
	 * null일 경우 empty 문자열("")을 반환한다.
	 * 
	 * <pre>
	 * JapaneseUtils.trimToEmpty(null)     = ""
	 * JapaneseUtils.trimToEmpty(" abc ")  = "abc"
	 * JapaneseUtils.trimToEmpty("       ") = ""
	 * JapaneseUtils.trimToEmpty("　　abc  　") = "abc"
	 * JapaneseUtils.trimToEmpty("　　     　") = ""
	 * </pre>
	 * <p>
	 * .trim 함수의 실행 결과가 null 일 경우 빈문자열을 반환한다.
	 * 
	 * @param str	문자열
	 * @return	공백문자가 제거된 문자열. null일 경우 길이 0인 String 을 반환한다.
	 * @see #trim(String)
	 */
	public static String trimToEmpty(String str) {
		String trimmed = trim(str);
		return trimmed == null ? "" : trimmed;
	}

	/**
	 * 문자열의 양 바깥쪽 공백문자를 제거한 문자열을 반환한다. 
	 * 
	 * 일본 로케일에서 사용하는 공백('\u3000')을 추가한 trimToNull<br/>
	 * 로케일 타입에 따른 동작 차이가 있으므로, 사용에 주의를 요한다.
	 * 
	 * 결과가 null 혹은 빈 문자열일 경우 null을 반환한다.
	 * 
	 * <pre>
	 * JapaneseUtils.trimToNull(null)     = null
	 * JapaneseUtils.trimToNull(" abc ")  = "abc"
	 * JapaneseUtils.trimToNull("       ") = null
	 * JapaneseUtils.trimToNull("　　abc  　") = "abc"
	 * JapaneseUtils.trimToNull("　　     　") = null
	 * </pre>
	 * 
	 * @param str	문자열
	 * @return	공백문자가 제거된 문자열. null일 경우 null을 반환한다.
	 * @see #trim(String)
	 */
	public static String trimToNull(String str) {
		String trimmed = trim(str);
		// Trimming removes blanks only, so an empty result can only come from empty or
		// all-whitespace input, which becomes null here.
		return trimmed != null && trimmed.isEmpty() ? null : trimmed;
	}
	

}
