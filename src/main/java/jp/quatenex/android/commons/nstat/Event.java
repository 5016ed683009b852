package jp.quatenex.android.commons.nstat;

/**
 * nStat에 기록할 이벤트 정보를 관리하는 클래스이다.<br>
 * 이벤트 정보를 표현하기 위해 사용자가 직접 확장해서 이용한다.
 */
public abstract class Event {
	/** 페이지 타입 코드이다. 해당 앱의 페이지 종류별 코드값에 해당한다. */
	public final String pageType;
	/** 영역 코드이다. 페이지 내의 해당 영역을 판별하는 값에 해당한다. */
	public final String areaCode;
	/** 항목 코드이다. 해당 항목의 특징 값을 나타낸다, 랜딩 페이지 ID, 이름, URL 등의 값이 될 수 있다(앱마다 다름). */
	public final String itemCode;
	/** ID Code이다.(nstat의 documentID) 이벤트의 문단 레벨 정보로서 해당 document를 식별하기 위해 활용된다. */
	public final String docId;
	/** 이벤트 생성 시각 값이다. */
	public final long utcTimestamp;

	/**
	 * 지정된 파라메터 값으로 새로운 객체를 생성한다.
	 * pageType은 상속시에 pageType() 를 구현해서 지정한다.
	 *
	 * @param areaCode 영역 코드이다. 페이지 내의 해당 영역을 판별하는 값에 해당한다.
	 * @param itemCode 항목 코드이다. 해당 항목의 특징 값을 나타낸다, 랜딩 페이지 ID, 이름, URL 등의 값이 될 수 있다(앱마다 다름).
	 */
	protected Event(String areaCode, String itemCode) {
		this(null, areaCode, itemCode, null);
	}

	/**
	 * 지정된 파라메터 값으로 새로운 객체를 생성한다.
	 * pageType을 직접 변경하지 않고 상속시에 pageType() 를 구현해서 지정할수도 있다.
	 *
	 * @param pageType 페이지 타입 코드이다. 해당 앱의 페이지 종류별 코드값에 해당한다.
	 * @param areaCode 영역 코드이다. 페이지 내의 해당 영역을 판별하는 값에 해당한다.
	 * @param itemCode 항목 코드이다. 해당 항목의 특징 값을 나타낸다, 랜딩 페이지 ID, 이름, URL 등의 값이 될 수 있다(앱마다 다름).
	 */
	protected Event(String pageType, String areaCode, String itemCode) {
		this(pageType, areaCode, itemCode, null);
	}

	/**
	 * 지정된 파라메터 값으로 새로운 객체를 생성한다.
	 * pageType을 직접 변경하지 않고 상속시에 pageType() 를 구현해서 지정할수도 있다.
	 *
	 * @param pageType 페이지 타입 코드이다. 해당 앱의 페이지 종류별 코드값에 해당한다.
	 * @param areaCode 영역 코드이다. 페이지 내의 해당 영역을 판별하는 값에 해당한다.
	 * @param itemCode 항목 코드이다. 해당 항목의 특징 값을 나타낸다, 랜딩 페이지 ID, 이름, URL 등의 값이 될 수 있다(앱마다 다름).
	 * @param docId ID Code이다.(nStat의 documentID) 이벤트의 문단 레벨 정보로서 해당 document를 식별하기 위해 활용된다.
	 */
	protected Event(String pageType, String areaCode, String itemCode, String docId) {
		// The subclass pageType() runs here, before the subclass constructor body, so it can only
		// return values already set; SimpleEvent avoids this because a non-null pageType is passed
		// in.
		this.pageType = (pageType != null) ? pageType : this.pageType();
		this.areaCode = areaCode;
		this.itemCode = itemCode;
		this.docId = docId;
		// Seconds since the epoch, taken once at construction, so the timestamp records when the
		// event was built, not when it was sent.
		this.utcTimestamp = utcTimestamp();
	}

	/**
	 * 이벤트의 String 표현값을 반환한다.
	 *
	 * @return 해당 이벤트의 문자열 표현값
	 */
	@Override
	public String toString() {
		// Initial capacity only; the builder grows if the fields are longer.
		StringBuilder sb = new StringBuilder(100);
		final char eq = '=';
		sb.append(Event.class.getSimpleName())
			.append("{pageType").append(eq).append(pageType)
			.append(",areaCode").append(eq).append(areaCode)
			.append(",itemCode").append(eq).append(itemCode)
			.append(",docId").append(eq).append(docId)
			.append(",utcTimestamp").append(eq).append(utcTimestamp)
			.append('}');
		return sb.toString();
	}

	/*
	 * 사용자가 설정한 nStat Client Page Type Code 값을 반환한다.
	 * 앱마다 해당 앱의 페이지 종류들에 대한 값을 설정하기 위해 구현하도록 한다.
	 *
	 * @return 설정된 페이지 타입 코드값.
	 */
	protected abstract String pageType();

	/*
	 * UTC 형식의 시간값(초 단위)을 반환한다.
	 *
	 * @return UTC 형식의 시간값.
	 */
	private long utcTimestamp() {
		// Integer division truncates; 1700000000999 ms becomes 1700000000 s.
		return System.currentTimeMillis() / 1000L;
	}

}
