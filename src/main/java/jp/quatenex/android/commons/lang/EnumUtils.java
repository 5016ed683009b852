package jp.quatenex.android.commons.lang;

import java.util.Locale;

/**
 * 데이터로부터 입력받은 String을 Enum으로 변환하는 기능을 제공한다.
 * 기본 구현으로 Enum.valueOf()를 사용하지만, 소문자 혹은 대문자 처리 기능을 제공하여,
 * 사용자 입력에 대해 대소문자 여부를 신경쓰지 않고 Enum으로 변환 가능하도록 한다. 
 * @see Enum
 */
public final class EnumUtils {
	
	/**
	 * 인스턴스를 직접 생성하지 못하도록 한다.
	 */
	private EnumUtils() { /* Do nothing. */ }
	
	/**
	 * 지정한 문자열을 소문자로 변환 후 Enum형태로 변환한다.
	 * 
	 * @param enumType Enum 종류
	 * @param enumValue Enum으로 변환할 문자열 (matching name)
	 * @param defValue 디폴트 값
	 * @return Enum으로 변환된 결과. 비어있거나 변환하지 못하는 문자열일 경우 defValue를 반환한다.
	 * @see Enum#valueOf(Class, String)
	 */
	public static <T extends Enum<T>> T lowerCaseValueOf(Class<T> enumType, String enumValue, T defValue) {
		return valueOf(enumType, enumValue, defValue, 'L');
	}
	
	/**
	 * 지정한 문자열을 대문자로 변환 후 Enum형태로 변환한다.
	 * 
	 * @param enumType Enum 종류
	 * @param enumValue Enum으로 변환할 문자열 (matching name)
	 * @param defValue 디폴트 값
	 * @return Enum으로 변환된 결과. 비어있거나 변환하지 못하는 문자열일 경우 defValue를 반환한다.
	 * @see Enum#valueOf(Class, String)
	 */
	public static <T extends Enum<T>> T upperCaseValueOf(Class<T> enumType, String enumValue, T defValue) {
		return valueOf(enumType, enumValue, defValue, 'U');
	}
	
	/**
	 * 지정한 문자열을 변환 없이 그대로 Enum형태로 변환한다.
	 * 내부적으로 Enum.valueOf()를 이용하여 변환한다.
	 * 
	 * @param enumType Enum 종류
	 * @param enumValue Enum으로 변환할 문자열 (matching name)
	 * @param defValue 디폴트 값
	 * @return Enum으로 변환된 결과. 비어있거나 변환하지 못하는 문자열일 경우 defValue를 반환한다.
	 * @see Enum#valueOf(Class, String)
	 */
	public static <T extends Enum<T>> T valueOf(Class<T> enumType, String enumValue, T defValue) {
		return valueOf(enumType, enumValue, defValue, ' ');
	}
	
	private static <T extends Enum<T>> T valueOf(Class<T> enumType, String enumValue, T defValue, char mode) {
		// Null and empty input return defValue before any case conversion, so no
		// NullPointerException is raised.
		if (StringUtils.isEmpty(enumValue)) {
			return defValue;
		}
		
		// Any mode other than 'L' or 'U' leaves the string unchanged, making the match
		// case-sensitive.
		switch (mode) {
		case 'L':
			// Locale.ENGLISH keeps the conversion independent of the device locale; under some
			// locales the default case mapping changes letters such as 'i'.
			enumValue = enumValue.toLowerCase(Locale.ENGLISH);
			break;
		case 'U':
			enumValue = enumValue.toUpperCase(Locale.ENGLISH);
			break;
		}
		try {
			// Enum.valueOf throws for a name with no matching constant; that is turned into
			// defValue, so the methods never throw for bad text.
			return Enum.valueOf(enumType, enumValue);
		} catch (Exception e) {
			return defValue;
		}
	}

}
