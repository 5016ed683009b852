package jp.quatenex.android.commons.nstat;

/**
 * 
 * nStat에 앱 시작과 관련한 이벤트 정보를 관리하기 위한 클래스이다.
 * <p>
 * 이벤트 정보를 표현하기 위해 사용자가 직접 확장해서 이용할 수 있는 클래스이다.
 * </p>
 */
public abstract class LaunchEvent extends Event {
	public static final String LAUNCH_AREA_CODE = "bas";
	public static final String LAUNCH_ITEM_CODE = "launch";

	protected LaunchEvent() {
		super(LaunchEvent.LAUNCH_AREA_CODE, LaunchEvent.LAUNCH_ITEM_CODE);
	}

}
