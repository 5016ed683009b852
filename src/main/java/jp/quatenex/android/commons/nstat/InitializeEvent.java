package jp.quatenex.android.commons.nstat;

/**
 * nStat에 시작/업데이트와 관련한 이벤트 정보를 관리하기 위한 클래스이다.
 * <p>
 * 이벤트 정보를 표현하기 위해 사용자가 직접 확장해서 이용할 수 있는 클래스이다.
 * </p>
 */
public abstract class InitializeEvent extends Event {
	public static final String INITIALIZE_AREA_CODE = "bas";
	public static final String INITIALIZE_ITEM_CODE = "initialize";

	protected InitializeEvent() {
		super(InitializeEvent.INITIALIZE_AREA_CODE, InitializeEvent.INITIALIZE_ITEM_CODE);
	}
}
