package com.linecorp.common.android.growthy;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.net.Uri;
import android.text.TextUtils;

import com.linecorp.common.android.growthy.type.PresentType;
import com.linecorp.game.commons.extra.Log;

import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The single entry point of the SDK. getInstance(...) sets it up once per process; later calls
 * only change the user, and the public calls then post events on the shared bus.
 */
public class GrowthyManager {
  /**
   * The empty string marks a user who has not logged in. It passes the null check in getInstance,
   * while a null user ID does not.
   */
  public static final String BEFORE_LOGIN_USER_ID = "";

  /**
   * The numbers are the login type codes stored in the context and passed to
   * DeviceInfos.getClientInfo; getInstance also takes raw ints, so values outside this list can
   * reach the context.
   */
  public enum LoginType {
    LINE_LOGIN   (0),
    GUEST_LOGIN  (1),
    OTHER_LOGIN  (2),
    BEFORE_LOGIN (3), // for before login.
    FACEBOOK_LOGIN (4), // for login with facebook id
    NAVER_LOGIN(5), // for login with naver id
    GAMECENTER_LOGIN(6), // for login with GameCenter id(iOS)
    GOOGLE_LOGIN(7); // for login with Google id (Android)

    private int value;

    private LoginType(int value) {
      this.value = value;
    }

    public int getValue() { return value; }
  }

  private GrowthyContext mContext;
  private GrowthyOnlineManager mOnlineManager = null;
  private GrowthyOfflineManager mOfflineManager = null;
  private static final String TAG = GrowthyManager.class.getName();

  /*
   * GrowthyManager is a Singleton. One instance is created for each application process.
   */
  private static GrowthyManager sInstance;

  // Protecting instance field
  private static final Object sInstanceLock = new Object();

  /**
   * Used when no property object is given, so settings come from assets/growthy.properties.
   */
  private GrowthyManager(Context androidContext) {
    this(androidContext, null);
  }

  /*
   * constructor
   */
  private GrowthyManager(Context androidContext, GrowthyProperty growthyProperty) {
    Log.d(TAG, "is called.");

    // A property object passed in replaces the file completely, so its appId and phase are not
    // checked here for missing values.
    if(growthyProperty == null) {
      growthyProperty = loadProperties(androidContext.getAssets());
    }

    // The log level is set before the settings are printed, so those lines show only when the
    // level allows debug output.
    setLogLevel(growthyProperty.mLogLevel);
    Log.d(TAG, "-------------------");
    Log.d(TAG, "appId :       " +  growthyProperty.mAppID);
    Log.d(TAG, "phase :       " +  growthyProperty.mPhase);
    Log.d(TAG, "market.code : " +  growthyProperty.mMarketCode);
    Log.d(TAG, "log.level :   " +  growthyProperty.mLogLevel);
    Log.d(TAG, "offlineMode:  " +  growthyProperty.mOfflineMode);
    Log.d(TAG, "-------------------");

    // Creating the context can throw on an unknown phase. sInstance is only set after the
    // constructor returns, so in that case it stays null.
    mContext = new GrowthyContextImp(androidContext, growthyProperty);

    // Register business logic agents to event bus
    mOnlineManager = new GrowthyOnlineManager(mContext);
    // Both managers are always built, but only the one for the current mode is registered;
    // setOfflineMode later swaps which one is on the bus.
    mOfflineManager = new GrowthyOfflineManager(mContext);

    Log.d(TAG, "registering agents to event bus...");
    if(mContext.getOfflineMode()){
      mContext.getEventBus().register(mOfflineManager);
    } else {
      mContext.getEventBus().register(mOnlineManager);
    }

    Log.d(TAG, "is finished.");
  }

  private GrowthyProperty loadProperties(AssetManager asset) {
    Log.d(TAG, "is called.");

    Properties properties = null;
    GrowthyProperty growthyProperty = null;

    try {
      // A missing asset file, or one that cannot be read, throws the same "Not Found" error.
      InputStream propertyFile = asset.open("growthy.properties");
      properties = new Properties();
      properties.load(propertyFile);
      propertyFile.close();
    } catch (Exception e) {
      throw new IllegalStateException("Not Found growthy.properties");
    }

    String appID = getProperty(properties, "appId", true);
    String logLevel = getProperty(properties, "log.level", false);
    String phase = getProperty(properties, "phase", true);
    String marketCode = getProperty(properties, "market.code", false);

    boolean offlineMode = false;
    try {
      // Boolean.parseBoolean does not throw, so a null, a typo or any value other than "true"
      // (ignoring case) leaves offline mode off.
      offlineMode = Boolean.parseBoolean(getProperty(properties, "offlineMode", false));
    }catch (Exception e){
      Log.d(TAG, "cannot parse offline mode");
    }

    growthyProperty = new GrowthyProperty(appID, logLevel, phase, marketCode, offlineMode);

    Log.d(TAG, "is finished.");
    return growthyProperty;
  }

  private String getProperty(Properties properties, String key, boolean requiredFlag) {
    String value = properties.getProperty(key);
    // Only a missing key counts as absent; an empty value such as "appId=" passes.
    if(requiredFlag && value == null) {
      throw new IllegalStateException("Not Found \"" + key + "\" in growthy.properties");
    }
    return value;
  }

  /*
   * Set the log level.
   */
  private static void setLogLevel(String logLevel) {
    Log.d(TAG, "is called.");
    // A null level leaves the logger's current level unchanged.
    if (logLevel == null)
      return;

    android.util.Log.i(TAG, "Set logLevel : " + logLevel);

    if ("HIGH".equals(logLevel)) {
      Log.setLoggingLevel(android.util.Log.DEBUG);
    } else if ("MIDDLE".equals(logLevel)) {
      Log.setLoggingLevel(android.util.Log.INFO);
    } else if ("LOW".equals(logLevel)) {
      Log.setLoggingLevel(android.util.Log.ERROR);
    } else if ("NONE".equals(logLevel)) {
      android.util.Log.i(TAG, "DON'T DISPLAY DEBUG LOG. debugLevel : " + logLevel);
    } else {
      android.util.Log.i(TAG, "Please set NONE ,LOW, MIDDLE or HIGH.");
    }
  }

  /**
   * Get the instance.
   * Call this after {@link #getInstance(android.content.Context, String, LoginType)} with init parameters.
   * @return the instance
   */
  public static final GrowthyManager getInstance() {
    Log.d(TAG, "is called.");
    synchronized (sInstanceLock) {
      Log.d(TAG, "is finished.");
      Log.d(TAG, sInstance != null ? sInstance.toString() : "null");
      return sInstance;
    }
  }

  /**
   * Initialize and get the instance.
   * A user will be the before-login user and a property value of log.level will be used.
   * @param androidContext Owner application context
   * @return the instance
   */
  public static final GrowthyManager getInstance(Context androidContext) {
    return getInstance(androidContext, BEFORE_LOGIN_USER_ID, LoginType.BEFORE_LOGIN, null);
  }

  /**
   * Initialize and get the instance.
   * @param androidContext Owner application context
   * @param userID User ID
   * @param loginType Type of login
   * @return the instance
   */
  public static final GrowthyManager getInstance(Context androidContext, String userID,
											 LoginType loginType) {
	  return getInstance(androidContext, userID, loginType.getValue(), null);
  }

  /**
   * Initialize and get the instance.
   * @param androidContext Owner application context
   * @param userID User ID
   * @param loginType Type of login
   * @return the instance
   */
  public static final GrowthyManager getInstance(Context androidContext, String userID,
                                                 int loginType) {
    return getInstance(androidContext, userID, loginType, null);
  }

    /**
     * Initialize and get the instance.
     * @param androidContext Owner application context
     * @param userID User ID
     * @param loginType Type of login
     * @param glPrefs Property values
     * @return the instance
     */
  public static final GrowthyManager getInstance(Context androidContext, String userID,
                                                 LoginType loginType, GrowthyProperty glPrefs) {
    return getInstance(androidContext, userID, loginType.getValue(), glPrefs);
  }

  /**
   * Initialize and get the instance.
   * @param androidContext Owner application context
   * @param userID User ID
   * @param loginType Type of login
   * @param growthyPrefs Property values
   * @return the instance
   */
  public static final GrowthyManager getInstance(Context androidContext, String userID,
                                                 int loginType, GrowthyProperty growthyPrefs) {
    // The log level is set before the first log line, so the "is called" and version lines already
    // follow the level the caller asked for.
    if (growthyPrefs != null) {
      setLogLevel(growthyPrefs.mLogLevel);
    }

    Log.d(TAG, "is called.");
    Log.i(TAG, "version:" + Constants.getVersion());

    if (androidContext == null) {
      throw new IllegalArgumentException("context is null.");
    }

    if (userID == null) {
      throw new IllegalArgumentException("userID is null.");
    }

    // Only the application context is kept, so the singleton does not hold on to an Activity.
    androidContext = androidContext.getApplicationContext();
    synchronized (sInstanceLock) {
      // Properties are used only when the instance is first created; on later calls growthyPrefs
      // only changes the log level.
      if (sInstance == null) {
        if (growthyPrefs == null) {
          sInstance = new GrowthyManager(androidContext);
        } else {
          sInstance = new GrowthyManager(androidContext, growthyPrefs);
        }
      }
      // Runs on every call, including repeat calls, and each time it posts a user-changed event
      // even when the user is the same.
      sInstance.setGrowthyManagerInfo(androidContext, userID, loginType);

      Log.d(TAG, "is finished.");
      return sInstance;
    }
  }

  /*
   * set application context, user ID, login type.
   * And post GrowthyUserChangedEvent to GrowthyContext.
   */
  private void setGrowthyManagerInfo(Context androidContext, String userID, int loginType) {
    Log.d(TAG, "is called.");

    mContext.setApplicationContext(androidContext);
    mContext.setUserId(userID);
    mContext.setLoginType(loginType);

    // Posted on the bus while the lock is still held, so handlers run before getInstance returns.
    mContext.getEventBus().post(new GrowthyUserChangedEvent());
    Log.d(TAG, "is finished.");
  }

    /**
     * For DEBUG
     * @return the server address
     */
  public String getEndPoint() {
    String endpoint = null;

    // isInitialized() is always true on any instance that exists, because the constructor sets
    // mContext; these checks guard nothing beyond that.
    if (isInitialized()) {
      endpoint = mContext.getServerCommunicater().getServerIP();
    } else {
      Log.d(TAG, "getEndPoint: not initialized yet -> return null.");
    }
    return endpoint;
  }

  /**
   * For DEBUG
   * @param endpoint the server address
   */
  public void setEndPoint(String endpoint) {
    Log.d(TAG, "setEndPoint: " + endpoint);
    if (isInitialized()) {
      mContext.getServerCommunicater().setServerIP(endpoint);
    }
  }

  /**
   * Get the user state
   * @return the user state(int value)
   */
  public int getUserState() {
    int currentState = 0;
    if (isInitialized()) {
      currentState = mContext.getUserState();
    }
    return currentState;
  }

  /**
   * <P>
   * The user state can be used whenever you send sequential event,
   * and you can track and query data by several conditions(if there are sequence of user states you declared).
   * </P>
   *
   * <P>
   * For example, you define the user states as following,<BR>
   * 1 means 'play tutorial', 2 means 'the main page',<BR>
   * 3 means 'starting to play game', 4 means 'out of game',<BR>
   * 5 means 'death', 6 means 'restart'.
   * </P>
   *
   * <P>
   * On most cases, you may want to change the user state according to such route as following.<BR>
   * 123 -> 123456123456123456... - some repeats
   * </P>
   *
   * <P>
   * And you can define your own state route.
   * </P>
   *
   * @param userState the user state(int value)
   */
  public void setUserState(int userState) {
    if (isInitialized()) {
      mContext.setUserState(userState);
    }
  }

  /**
   * Check if this GrowthyManager has been initialized.
   * Return true after getInstance() called once at least.
   *
   * @return  true when Initialized.<BR>
   *          false when not Initialized.
   */
  public boolean isInitialized() {
    return (mContext != null);
  }

  /**
   * Check if GrowthyManager has been stopped.
   * Return true before start() is called or after stop() is called.
   *
   * @return  true when GrowthyManager has been stopped.<BR>
   *          false when GrowthyManager has been started.
   */
  public boolean isForceStop() {
    // Calls on mContext directly, without the isInitialized() check the getters use.
    return !mContext.isStarted();
  }

  /**
   * Start the GrowthyManager service.<BR>
   * <P>
   * In case User has logged in : Start when Application-level onCreate() is called.
   * Pause when User is inactivated for a short time; (30sec~)
   * Stop when User logs out or User logs in with other account; (At the time)
   * Stop when Application-level onTerminate() is called.
   * </P>
   * <P>
   * In case User hasn't logged in (App-wide start stop-off) : Start when Application-level onCreate() is called.
   * Pause when User is inactivated for a short time; (30sec~)
   * Stop when Application-level onTerminate() is called.
   * </P>
   */
  public void start() {
    // setStarted runs after the post, so handlers of GrowthyStartEvent still see isStarted() as
    // false.
    if (mContext.isStarted()) {
      // Do not handle duplicated start request.
      return;
    }

    mContext.getEventBus().post(new GrowthyStartEvent());

    mContext.setStarted(true);
  }

  /**
   * Stop the GrowthyManager service.
   * Refer to {@link #start()}.
   */
  public void stop() {
    if (!mContext.isStarted()) {
      // Do not handle duplicated stop request.
      return;
    }

    // Likewise, handlers of GrowthyStopEvent still see isStarted() as true.
    mContext.getEventBus().post(new GrowthyStopEvent());

    mContext.setStarted(false);
  }

  /**
   * Check the current offline mode state.
   *
   * @return offline mode state
   */
  public boolean getOfflineMode() {
    return mContext.getOfflineMode();
  }

  /**
   * Control the offline mode.
   * When offline mode is on,
   * every event like game start, login, custom events are not sent to GL servers immediately.
   * Those events are store in the device, and can be sent when flush() is called.
   *
   * @param offlineMode true for offline mode. (default false)
   */
  public void setOfflineMode(boolean offlineMode) {
    Log.d(TAG, "setOfflineMode: " + offlineMode);

    if(mContext.getOfflineMode() == offlineMode){
      // do nothing
      return;
    }

    // first notify changes to GrowthyContext so that all event handlers can prepare
    mContext.getEventBus().post(new GrowthyOfflineModeWillChangeEvent(offlineMode));

    // second change offline mode state in Context
    mContext.setOfflineMode(offlineMode);

    // third register and unregister event handlers(online/offline manager)
    if(offlineMode){ // online -> offline
      // Only one of the two managers is ever on the bus at a time, so no event is handled by both.
      mContext.getEventBus().unregister(mOnlineManager);
      mContext.getEventBus().register(mOfflineManager);
    }else{ // offline -> online
      mContext.getEventBus().unregister(mOfflineManager);
      mContext.getEventBus().register(mOnlineManager);
    }

    // fourth, notify change of offline mode to internal event handlers
    mContext.getEventBus().post(new GrowthyOfflineModeChangedEvent(offlineMode));
  }

  /**
   * This method is to send user profile collected for analysis.<BR>
   * Send user profile to GL server with this API<BR>
   * such as age, sex, location, language.<BR>
   *<BR>
   * If finalProfile is false, the profile is queued and sent to server with timestamp.<BR>
   * If finalProfile is true, the profile is queued and sent to server along with queued profiles.<BR>
   *
   * @param profileJson A packet come with the user's information in JSON format<BR>
   *                    ex) {"age":20,"sex":1,"location_name":1,"language":1}<BR>
   *                    [info]age, sex, location_name, language = INTEGER
   * @param finalProfile true when registering-logging in,<BR>
   *                     false when anything else.
   */
  public void sendProfile(String profileJson, boolean finalProfile) {
    JSONObject json = null;
    // Null or empty text is sent as an empty object; text that is not valid JSON is logged and
    // dropped without posting anything.
    if(TextUtils.isEmpty(profileJson)) {
      json = new JSONObject();
    } else {
      try {
        json = new JSONObject(profileJson);
      } catch (JSONException e) {
        e.printStackTrace();
        Log.e(TAG, "JSON exception.", e);
        return;
      }
    }
    sendProfile(json, finalProfile);
  }

  /**
   * This method is to send user profile collected for analysis.<BR>
   * Send user profile to GL server with this API<BR>
   * such as age, sex, location, language.<BR>
   *<BR>
   * If finalProfile is false, the profile is queued and sent to server with timestamp.<BR>
   * If finalProfile is true, the profile is queued and sent to server along with queued profiles.<BR>
   *
   * @param profileJson A packet come with the user's information in JSONObject format<BR>
   *                    ex) {"age":20,"sex":1,"location_name":"Seoul","language":1}<BR>
   *                    [info]age, sex, location_name, language = INTEGER, location_name=STRING
   * @param finalProfile true when registering-logging in,<BR>
   *                     false when anything else.
   */
  public void sendProfile(JSONObject profileJson, boolean finalProfile) {
    if (profileJson == null) {
      profileJson = new JSONObject();
    }
    mContext.getEventBus().post(new GrowthyProfileEvent(profileJson, finalProfile));
  }

  /**
   *
   * This method is to track user specific behavior and interactive game content.<BR>
   * Collect the user's behavior using this API. (ex. reinforcing in game)<BR>
   * You can classify them on your own way; event_category, event_label.<BR>
   *<BR>
   * eventCategory is a type of event such as item purchase, level up or status of user.<BR>
   * eventLabel is an identifier for the event.<BR>
   *<BR>
   * Category is closed to the type of the event.<BR>
   * and Label is closed to the identifier for the event.<BR>
   *<BR>
   * For example:<BR>
   *              Category  Label<BR>
   * purchase     item      1001<BR>
   * level up     char      3<BR>
   * location     place     3-1<BR>
   * friendship   friend    2461415421<BR>
   * mission      quest     tutorial<BR>
   * monster      death     (monsterID)<BR>
   * event        gachapon  1
   *
   * @param eventCategory Not be NULL or empty<BR>
   *                      for example "gacha", "area", ..<BR>
   * @param eventJson Can be empty<BR>
   *                  like {"level":12, "item":12412, "payment":100, ...}
   */
  public void trackCustomEvent(String eventCategory, String eventJson) {
    JSONObject json = null;
    // Null or empty text becomes an empty object; text that is not valid JSON drops the event.
    if(TextUtils.isEmpty(eventJson)) {
      json = new JSONObject();
    } else {
      try {
        json = new JSONObject(eventJson);
      } catch (JSONException e) {
        e.printStackTrace();
        Log.e(TAG, "JSON exception.", e);
        return;
      }
    }
    // We call trackCustomEvent function once again.
    trackCustomEvent(eventCategory, json);
  }
  
  /**
   *
   * This method is to track user specific behavior and interactive game content.<BR>
   * Collect the user's behavior using this API. (ex. reinforcing in game)<BR>
   * You can classify them on your own way; event_category, event_label.<BR>
   *<BR>
   * eventCategory is a type of event such as item purchase, level up or status of user.<BR>
   * eventLabel is an identifier for the event.<BR>
   *<BR>
   * Category is closed to the type of the event.<BR>
   * and Label is closed to the identifier for the event.<BR>
   *<BR>
   * For example:<BR>
   *              Category  Label<BR>
   * purchase     item      1001<BR>
   * level up     char      3<BR>
   * location     place     3-1<BR>
   * friendship   friend    2461415421<BR>
   * mission      quest     tutorial<BR>
   * monster      death     (monsterID)<BR>
   * event        gachapon  1
   *
   * @param eventCategory Not be NULL or empty<BR>
   *                      for example "gacha", "area", ..<BR>
   * @param eventJson     object of data like {"level":12, "exp":22323, "money":1242534, ...}
   */
  public void trackCustomEvent(String eventCategory, JSONObject eventJson) {

	    // An empty or null category is dropped silently, with no error or log line.
	    if(TextUtils.isEmpty(eventCategory)) {
	      return;
	    }

	    if (eventJson == null) {
	      eventJson = new JSONObject();
	    }

    mContext.getEventBus().post(new GrowthyCustomEvent(eventCategory, eventJson));
  }
  
  /**
   * Call this method when you want to flush stored custom event.
   */
  public void flushCustomEvents() {
    mContext.getEventBus().post(new GrowthyFlushCustomEvent());
  }

  /**
   *
   * This method is used to track the relation of users.<BR>
   * We give a chance to donate a gift from one user to other like fellowship.<BR>
   * So you can track profitable and negative, or networking conditions.<BR>
   * 
   * <P>
   * Ex. alice gives gold to bob,
   * String sender_id = gl.GetUserId() // “alice”
   * String reciever_id = “bob”;
   * </P>
   *
   * @param reciever_id The ID of the user who recieve the gift.
   * @param present_code The identifier of the gift.
   * @param memo
   */
  public void trackPresentSentEvent(String reciever_id, String present_code, String memo) {
    // The sender is whatever user ID the context holds now; before login that is the empty string.
    mContext.getEventBus().post(new GrowthyPresentSentEvent(
        mContext.getUserId(),
        reciever_id,
        PresentType.USER,
        present_code,
        memo));
  }
  
  /**
   * Call this method when you want to flush stored sent-present event.
   */
  public void flushPresentSentEvents() {
    mContext.getEventBus().post(new GrowthyFlushPresentSentEvent());
  }
  
  /**
   *
   * This method is used to track the relation of users.<BR>
   * We give a chance get a gift from other user like an alms donation.<BR>
   * It's to mine who made more beneficial and profit relation with other users.<BR>
   *
   * <P>
   * Ex. Bob receives a gold from alice,
   * String sender_id = "alice"
   * String reciever_id = gl.GetUserId() // “bob”;
   * </P>
   *
   * @param sender_id The ID of the user who send the gift.
   * @param present_code The identifier of the gift.
   * @param memo
   */
  public void trackPresentReceivedEventFromUser(String sender_id, String present_code, String memo) {
    mContext.getEventBus().post(new GrowthyPresentReceivedEvent(
        sender_id,
        mContext.getUserId(), // receiver_id
        PresentType.USER,
        present_code,
        memo));
  }
  
  /**
   *
   * This method is for sending gifts from game managers or operators.<BR>
   * The user received a gift from game operators, not from other users.<BR>
   * By using this method, you can track how many presents launched by operators.<BR>
   *
   * @param present_code The identifier of the gift.
   * @param memo
   */
  public void trackPresentReceivedEventFromAdmin(String present_code, String memo) {
    mContext.getEventBus().post(new GrowthyPresentReceivedEvent(
        "admin",
        mContext.getUserId(),
        PresentType.ADMIN,
        present_code,
        memo));
  }
  
  /**
   * Call this method when you want to flush stored received-present event.
   */
  public void flushPresentReceivedEvents() {
    mContext.getEventBus().post(new GrowthyFlushPresentReceivedEvent());
  }

  /**
   * This method is used for user journey tracking.<BR>
   *
   * For example: In a game, player are playing the time line of<BR>
   *              Tutorial -> Play -> Shop -> Death -> Save -> Main -> Level -> Play.
   *
   * @param event_category Category(named type) of event
   * @param event_label Label for the event
   */
  public void trackSequentialEvent(String event_category, String event_label) {
    // We call trackSequentialEvent function once again.
    trackSequentialEvent(event_category, event_label, null);
  }
  
  /**
   * This method is used for user journey tracking.<BR>
   *
   * For example: In a game, player are playing the time line of<BR>
   *              Tutorial -> Play -> Shop -> Death -> Save -> Main -> Level -> Play.
   *
   * Or a map can be used to give another profile <BR>
   * like success or fail, rank, level, experience, ...etc along with labels.<BR>
   *
   * example of result json,<BR>
   *    event_category : "tutorial"<BR>
   *    event_label : "success"<BR>
   *    event_json: {"level": 2, "experience": 200}
   *
   * @param event_category Category(named type) of event
   * @param event_label Label for the event
   * @param event_profile Map of additional values for the event
   */
  public void trackSequentialEvent(String event_category, String event_label, Map<String, String> event_profile) {
    // The user state is read from SharedPreferences when the event is posted, so each event
    // records the state at that moment.
    mContext.getEventBus().post(new GrowthySequentialEvent(event_category, event_label, mContext.getUserState(), event_profile));
  }
  
  /**
   * Call this method when you want to flush stored sequential event.
   */
  public void flushSequentialEvents() {
    mContext.getEventBus().post(new GrowthyFlushSequentialEvent());
  }

  /**
   * Call this method when you want to flush stored all events.
   */
  public void flushAllEvents() {
    mContext.getEventBus().post(new GrowthyFlushAllEvent());
  }

  /*
   * Set the Intent Uri data for Launch Referrer tracking
   */
  public static void saveLaunchUri(Context context, Uri launchUri) {
    Log.d(TAG, "is called.");
    if(launchUri == null) {
      Log.d(TAG, "Uri is null.");
      return;
    }
    // Must match the file and key that GrowthyContextImp reads, "SCC_PrefName" and "LaunchURI".
    SharedPreferences playSettings = context.getSharedPreferences("SCC_PrefName", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = playSettings.edit();
    editor.putString("LaunchURI", launchUri.toString());
    editor.commit();

    Log.d(TAG, "Save launch uri in SharedPreferences");
    Log.d(TAG, "is finished.");
  }
  
  public GrowthyClientInfo getGrowthyClientInfo(){
	  Log.d(TAG, "getGrowthyClientInfo.");
      return DeviceInfos.getClientInfo(
    		  mContext.getApplicationContext(), 
    		  mContext.getAppId(), 
    		  UUIDManager.get(mContext.getApplicationContext()), 
    		  mContext.getUserId(),
    		  mContext.getLoginType(),
    		  mContext.getMarketCode());
  }
  
  // SDK property datas from growthy.properties
  public static class GrowthyProperty {
    public String mAppID;
    public String mLogLevel;
    public String mPhase;
    public String mMarketCode;
    public boolean mOfflineMode;

    public GrowthyProperty(String appId, String logLevel, String phase, String marketCode, boolean offlineMode){
      this.mAppID = appId;
      this.mLogLevel = logLevel;
      this.mPhase = phase;
      this.mMarketCode = marketCode;
      this.mOfflineMode = offlineMode;
    }
  }
}
