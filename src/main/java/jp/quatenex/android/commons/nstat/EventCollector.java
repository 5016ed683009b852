package jp.quatenex.android.commons.nstat;

import android.content.Context;

import java.net.SocketTimeoutException;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import jp.quatenex.android.commons.AppConfig;
import jp.quatenex.android.commons.PrivateConst;
import jp.quatenex.android.commons.lang.LogObject;
import jp.quatenex.android.commons.lang.Phase;
import jp.quatenex.android.commons.lang.StringUtils;
import jp.quatenex.android.commons.net.HeaderList;
import jp.quatenex.android.commons.net.NameValuePairList;
import jp.quatenex.android.commons.net.SimpleHttpClient;

import org.apache.http.Header;

/**
 * nStat에 기록할 Event 정보들을 수집 관리하는 클래스이다.
 * <pre>
 * 단순 nStat용 이벤트 정보 이외 로그 정보등을 반영하지 않고
 * 정보들은 {@link Event Event 클래스} 객체로 표현하여 이용한다.
 * </pre>
 * <h4>사용 시나리오</h4>
 * <ol>
 *   <li>앱이 시작될 때에 {@link #appStart(Context, Session, EventFactory)}를 호출한다.</li>
 *   <li>앱에서 수집될 이벤트가 발생할 때 해당 로직중에서 {@link #click(Session, Event)}를 호출한다.
 *   (nStat에 기록되도록 할 경우)
 *   <ul><li><i>{@link Session} 객체는 미리 생성되어 있어야한다.</i></li></ul></li>
 * </ol>
 */
public final class EventCollector {
	private static final LogObject log = PrivateConst.COMMONS_CORE_LOG_OBJECT;
	private static final NStatLogObject nStatLog = new NStatLogObject();

	/**
	 * 30 minutes in milliseconds (1000 * 60 * 30 = 1800000), compared with the time since the last
	 * getInstance() call.
	 */
	private static final long TIMEOUT = 1000 * 60 * 30;

	private static final Object lock = new Object();
	private static long timestamp;
	private static EventCollector singleton;

	private Context appContext;
	private final ConcurrentLinkedQueue<Item> itemQueue;
	private final LinkedList<Event> history;
	private final Object historyLock;
	private final Worker worker;

	private EventCollector() {
		itemQueue = new ConcurrentLinkedQueue<Item>();
		history = new LinkedList<Event>();
		historyLock = new Object();

		// The worker thread starts only when sending is enabled; otherwise worker stays null and
		// sendEvents() does nothing.
		if (AppConfig.isNstatSendable()) {
			worker = new Worker();
			worker.start();
		} else {
			worker = null;
		}
	}

	private static EventCollector getInstance() {
		synchronized (lock) {
			// Every access refreshes the idle clock that checkActive() measures against TIMEOUT.
			timestamp = System.currentTimeMillis();
			if (singleton == null) {
				singleton = new EventCollector();
			}
			return singleton;
		}
	}

	/**
	 * launch 이벤트 정보를 수집한다.
	 *
	 * @param session nStat 전송을 위한 세션 정보
	 * @param event Event 이벤트 정보(이벤트 종류에 해당하는 이벤트 클래스를 지정한다)
	 */
	@Deprecated
	public static void launch(Session session, LaunchEvent event) {
		getInstance().put(session, event);
	}

	/**
	 * initialize 이벤트 정보를 수집한다.
	 *
	 * @param session nStat 전송을 위한 세션 정보
	 * @param event Event 이벤트 정보(이벤트 종류에 해당하는 이벤트 클래스를 지정한다)
	 */
	@Deprecated
	public static void initialize(Session session, InitializeEvent event) {
		getInstance().put(session, event);
	}

	/**
	 * 앱 시작 시에 호출한다. SDK가 초기화되고, 설치/업데이트 여부에 따른 이벤트와 launch 이벤트가 수집되도록 한다.
	 *
	 * @param context Application Context
	 * @param session Session 클래스 객체
	 * @param eventFactory 이벤트 객체를 생성하는 EventFactory 객체
	 */
	public static void appStart(Context context, Session session, EventFactory eventFactory) {
		// check argument
		if (context == null || session == null || eventFactory == null) {
			log.warn("EventCollector.appStart() : context or session or eventFactory are null.");
			return;
		}
		if (AppConfig.isDebug()) {
			nStatLog.verbose("EventCollector.appStart() : nstatSendable = " + AppConfig.isNstatSendable() + ", nstatPhase = " + AppConfig.getNstatPhase());
		}

		// Application Context는 내부 처리과정에서 UI에 접근하는 경우가 없기 때문에 stale을 유발하지는 않는다.
		Context appContext = context.getApplicationContext();
		// getInstance() is called again below; if the idle timeout dropped the singleton in
		// between, a new instance is created without this context.
		getInstance().appContext = appContext;

		// The status lookup also writes the current version, so INITIALIZED or UPDATED is reported
		// only once per install or version.
		switch (NstatDB.getAppStatus(appContext, session)) {
			case INITIALIZED:
				// Install and update events are queued before the launch event, so they are sent
				// first.
				getInstance().put(session, eventFactory.newEvent(InitializeEvent.INITIALIZE_AREA_CODE, InitializeEvent.INITIALIZE_ITEM_CODE));
				break;
			case UPDATED:
				getInstance().put(session, eventFactory.newEvent(InitializeEvent.INITIALIZE_AREA_CODE, "update"));
				break;
			default:
				break;
		}
		Event launchEvent = eventFactory.newEvent(LaunchEvent.LAUNCH_AREA_CODE, LaunchEvent.LAUNCH_ITEM_CODE);
		getInstance().put(session, launchEvent);
		// launch 이벤트 수집과 함께 LCS용 클라이언트 API를 호출한다.
		LCSSender.sendLCS(context, session, launchEvent);
	}

	/**
	 * NStat을 보내기 위해 필요한 클릭 로그 정보를 발생기록하고 nStat로 전송하기 위해 기록된다.<br>
	 * 호출의 성공여부에 상관없이 1회 호출량에 대한 파라메터가 1번 이상 전달될 수 있기때문에 중복정보가 발생할 수 있다는
	 * 점에서 해당 메소드를 활용하는 측의 판단이 필요하다.
	 *
	 * @param session 세션 정보
	 * @param event 이벤트 정보
	 */
	public static void click(Session session, Event event) {
		getInstance().put(session, event);
	}

	/**
	 * 최근 수집된 이벤트를 10개까지 반환한다.
	 *
	 * @return 최근 수집된 이벤트 정보
	 */
	public static Queue<Event> getHistory() {
		EventCollector instance = getInstance();
		synchronized (instance.historyLock) {
			// Returns a copy so callers can iterate without holding historyLock.
			LinkedList<Event> cloned = (LinkedList<Event>) instance.history.clone();
			return cloned;
		}
	}

	/**
	 * nStat에 쌓아둔 이벤트들의 전송을 시도한다.
	 */
	public static void sendEvents() {
		EventCollector instance = getInstance();
		Worker worker = instance.worker;
		if (worker != null) {
			worker.send();
		}
	}

	/**
	 * NStat 이벤트 기록이나 전송을 막기 위한 상태값을 검사해서 반환한다. 해당 클래스가 동작하지 않게 만들기 위해서
	 * 시간값과 {@link AppConfig#isNstatSendable() nstatSendable}값을 검사해서 false응답을 할 수 있다.
	 *
	 * @return 유효한 상태일 경우에 true응답, 무효한 상태일 경우 false응답.
	 */
	private static boolean checkActive() {
		synchronized (lock) {
			// Clearing the singleton when idle lets the worker loop end; the next getInstance()
			// builds a fresh instance with a new worker.
			boolean active = AppConfig.isNstatSendable()
					&& (System.currentTimeMillis() - timestamp) < TIMEOUT;
			if (!active) {
				singleton = null;
			}
			return active;
		}
	}

	/*
	 * 이벤트 정보 저장을 한다.
	 *
	 * @param session 세션 정보
	 * @param event 이벤트 정보
	 */
	private void put(Session session, Event event) {
		if (session == null || event == null) {
			log.warn("EventCollector.put() : session or event are null.");
			return;
		}

		// Events are always added to the local history, even when they are not queued for sending.
		if (AppConfig.isNstatSendable()) {
			itemQueue.add(new Item(session, event));
		}
		record(event);

		if (AppConfig.isDebug()) {
			log.verbose("# EventCollector.put()\n " + session + "\n " + event);
			nStatLog.nstatRegistered(event);
		}
	}

	/*
	 * 수집된 이벤트의 최근 10개 이력을 관리한다.
	 *
	 * @param event 이벤트 정보
	 */
	private void record(Event event) {
		synchronized (historyLock) {
			history.add(event);
			// Keeps at most 10 entries by dropping the oldest.
			if (10 < history.size()) {
				history.poll();
			}
		}
	}

	private static class Item {
		private final Session session;
		private final Event event;
		private int errorCount;

		private Item(Session session, Event event) {
			this.session = session;
			this.event = event;
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder(300);
			final char eq = '=';
			sb.append(this.getClass().getSimpleName())
					.append("{session").append(eq).append(session)
					.append("\n ,event").append(eq).append(event)
					.append("\n ,errorCount").append(eq).append(errorCount)
					.append('}');
			return sb.toString();
		}
	}

	private class Worker extends Thread {
		private final Object workerLock;
		private final String host;
		private final String url;
		private final int sleepInterval;
		private List<Header> headers;

		private Worker() {
			workerLock = new Object();
			if (AppConfig.getNstatPhase() == Phase.RELEASE) {
				host = "cc.example";
				sleepInterval = 10000;
			} else {
				host = "alpha-cc.example";
				sleepInterval = 1000;
			}
			url = "http://" + host + "/cc";

			if (AppConfig.isDebug()) {
				nStatLog.verbose("EventCollector.Worker : url = " + url);
			}
		}

		@Override
		public void run() {
			// Runs until sending is disabled or no getInstance() call has happened for TIMEOUT.
			while (checkActive()) {
				// send
				try {
					Thread.sleep(sleepInterval);
				} catch (Exception e) {
					/* sleep fail 처리가 필요한 상황없음 */
				}
				send();
			}
		}

		private void send() {
			// sendEvents() and the worker loop can both call this; the lock keeps them from
			// sending the same head item at once.
			synchronized (workerLock) {
				if (itemQueue.isEmpty()) {
					return;
				}
				SimpleHttpClient httpClient = null;
				// 실패한 항목은 큐의 앞에 남아 최대 3회까지 재시도된다.
				int i = 0;
				// The size is read again on each pass, so items added during sending are also
				// tried.
				while (i < itemQueue.size()) {
					Item item = itemQueue.peek();
					if (httpClient == null) {
						httpClient = new SimpleHttpClient("", false, false);
					}
					try {
						if (AppConfig.isDebug()) {
							log.verbose("# Worker.send() :\n " + item);
						}
						httpClient.getAndConsume(url, headers(item), params(item));
						// Removed only after a successful request; a failed item stays at the head
						// and is retried on the next pass.
						itemQueue.poll();
						if (AppConfig.isDebug()) {
							nStatLog.nstatSended(item.event);
							log.verbose("# Worker.send() sended :\n " + item);
						}
					} catch (Exception e) {
						if (AppConfig.isDebug()) {
							log.info("failed to send nStat event : " + e);
						} else {
							log.warn("failed to send nStat event.", e);
						}
						// After a timeout the client is discarded and a new one is built for the
						// next item.
						if (e instanceof SocketTimeoutException) {
							httpClient.close();
							httpClient = null;
						}
						item.errorCount++;
						// After the third failure the item is dropped and the next one is tried;
						// before that the pass ends, and the item is retried on the next pass.
						if (3 <= item.errorCount) {
							itemQueue.poll();
							continue;
						}
						break;
					}
				}
				if (httpClient != null) {
					httpClient.close();
				}
			}
		}

		private List<Header> headers(Item item) {
			// Headers are built from the first item's session and then reused for every later item
			// and session.
			if (headers != null) {
				return headers;
			}

			Session session = item.session;
			HeaderList headers = new HeaderList(4);
			headers.add("Referer", "client://" + session.appId);
			headers.add("User-Agent", session.appId + "/" + session.appVer);
			headers.add("Host", host);
			if (appContext != null) {
				String nnb = ValueStore.getNNB(appContext);
				if (StringUtils.isNotEmpty(nnb)) {
					headers.add("Cookie", "NNB=" + nnb + ";");
				}
			}
			this.headers = headers;
			return headers;
		}

		private NameValuePairList params(Item item) {
			Event event = item.event;
			NameValuePairList params = new NameValuePairList(5);
			params.add("nsc", event.pageType);
			// Area and item codes are sent joined by a dot, for example "bas.launch".
			params.add("a", event.areaCode + "." + event.itemCode);
			params.add("m", "0");
			params.add("u", "about:blank");
			if (StringUtils.isNotEmpty(event.docId)) {
				params.add("i", event.docId);
			}
			return params;
		}
	}
}
