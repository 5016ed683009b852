/*
 * Builds events that all take the page type given to this factory, passing it through SimpleEvent
 * to the four-argument Event constructor.
 */
package jp.quatenex.android.commons.nstat;

/**
 * {@link Event} 객체를 생성하는 Factory 클래스이다.
 */
public class EventFactory {
	private final String pageType;

	public EventFactory(String pageType) {
		this.pageType = pageType;
	}

	public Event newEvent(String areaCode, String itemCode) {
		return new SimpleEvent(pageType, areaCode, itemCode, null);
	}

	public Event newEvent(String areaCode, String itemCode, String docId) {
		return new SimpleEvent(pageType, areaCode, itemCode, docId);
	}

	protected static class SimpleEvent extends Event {
		protected SimpleEvent(String pageType, String areaCode, String itemCode, String docId) {
			super(pageType, areaCode, itemCode, docId);
		}

		@Override
		protected String pageType() {
			// Reads the inherited Event field, which is still unassigned when the Event
			// constructor calls this, so a null page type stays null.
			return pageType;
		}
	}

}
