/*
 * Hosts the Cocos2d-x game view and connects the game to Android. Static methods reach the
 * activity saved in mTsumTsum to open the movie, terms and login screens, to schedule or cancel
 * local notification alarms and to set up push. onActivityResult sends each screen's outcome back
 * to native code, mostly on the GL thread. mTsumTsum is set in onCreate and cleared in onDestroy,
 * so those static methods need a live activity. Local notification ids are kept in a user-default
 * string so they can be cancelled later, and Facebook login and permission-checked image saving
 * also live here, with save results finished by TsumTsumUtil.
 */
package com.linecorp.LGTMTMG;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.linecorp.air.sdk.Api;
import com.linecorp.game.android.sdk.LineGameSDK;
import com.linecorp.game.android.sdk.constants.Constants;
import com.linecorp.game.android.sdk.login.activities.LeadLineViewActivity;
import com.linecorp.game.android.sdk.login.activities.LineGameTermsActivity;
import com.linecorp.game.android.sdk.login.activities.WelcomeViewActivity;
import com.linecorp.game.authadapter.android.core.AuthAdapterCore;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Timer;
import java.util.UUID;

import jp.obnotia.vampcocos2dx.VAMPCocos2dx;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;

public class TsumTsum extends Cocos2dxActivity {

	public static final String TAG = TsumTsum.class.getName();

	/** 動画PlayerのRequest Code **/
	private static final int REQCODE_MOVIE_PLAYER = 1;
	/**
	 * Request code for the terms screen opened by showAgreement. The four request codes must stay
	 * distinct because onActivityResult picks its case by them.
	 */
	private static final int REQCODE_TERMS_RETURN_RET = 2;

	/** 起動時のログイン選択画面戻り用 **/
	private static final int REQCODE_WELCOME_VIEW_RET = 3;

	/** LeadLine of ログイン選択画面被り用 **/
	private static final int REQCODE_LEAD_TO_LINE_RET = 4;

	// ローカルノーティフィケーション用キー
	static final String keyLocalNotification = "##LocalNotification";

	// cocosから呼ぶための静的変数
	private static TsumTsum mTsumTsum = null;

	public static SendMessageHandler mMainHandler = null;


	/**
	 * Created in onCreate. The push methods and onActivityResult dereference it, so they need
	 * onCreate to have run first.
	 */
	public static LineGameSDK lineGameSDK = null;

	/**
	 * Set in onCreateView. glView, the movie result and the back-key handling all use this same
	 * instance.
	 */
	private Cocos2dxGLSurfaceView glSurfaceView;

	private Timer retryTimer = null;


	/**
	 * Chosen once per process in the static block further down and applied to the window by
	 * setSystemUiVisibility.
	 */
	private static int systemUiVisibility;
	static {
		// Loads the native game library when the class is first initialized, before any native
		// method declared here can be called.
		System.loadLibrary("cocos2dcpp");
	}

	/**
	 * 动画播放开始
	 *
	 * @param name 动画名（未使用）
	 */
	public static void playMovie(final String name) {
		// The name argument is not passed on. The player's outcome arrives in onActivityResult
		// under REQCODE_MOVIE_PLAYER.
		mTsumTsum.startActivityForResult(new Intent(mTsumTsum, MoviePlayer.class), REQCODE_MOVIE_PLAYER);
	}

	/**
	 * 利用規約画面
	 *
	 * @param loginState
	 */
	public static void showAgreement(int loginState) {
		Intent intent = new Intent(mTsumTsum, LineGameTermsActivity.class);
		// loginState goes to the terms activity as an extra. The agreement answer comes back under
		// REQCODE_TERMS_RETURN_RET and is read from the Agreement extra.
		intent.putExtra("loginState", loginState);
		mTsumTsum.startActivityForResult(intent, REQCODE_TERMS_RETURN_RET);
	}

	/**
	 * 起動時のログイン選択画面を表示
	 */
	public static void showWelcomeView() {
		Intent intent = new Intent(mTsumTsum, WelcomeViewActivity.class);
		mTsumTsum.startActivityForResult(intent, REQCODE_WELCOME_VIEW_RET);
	}

	/**
	 * LeadLineのログイン画面を表示
	 */
	public static void showLeadLineLogin() {
		Intent intent = new Intent(mTsumTsum, LeadLineViewActivity.class);
		// The outcome comes back under REQCODE_LEAD_TO_LINE_RET. OK reports true to native, a
		// cancel with isBack reports false, and any other cancel finishes this activity.
		mTsumTsum.startActivityForResult(intent, REQCODE_LEAD_TO_LINE_RET);
	}

	private static Intent newLocalNotificationIntent() {
		// Scheduling and cancelling must build this intent the same way, because a PendingIntent
		// only matches an earlier one when the intents are equal and the request code is the same.
		return new Intent(activity(), AlarmReceiver.class);
	}

	// LocalNotificationを設定する
	public static void reserveLocalNotification(int notifyId, String caption, String message, long time) {
		// LocalNotificationをUserDefaultに保存する

		String localNotifications = Cocos2dxHelper.getStringForKey(keyLocalNotification, "");
		// The leading "|" makes the search match whole ids. With "13|" stored, id 3 looks for
		// "|3|" in "|13|", does not find it, and appends to give "13|3|". A repeated id is stored
		// only once.
		if (("|" + localNotifications).indexOf("|" + Integer.toString(notifyId) + "|") < 0) { // 保存してなかったら保存
			localNotifications += Integer.toString(notifyId) + "|";
			Cocos2dxHelper.setStringForKey(keyLocalNotification, localNotifications);
		}

		Intent intent = newLocalNotificationIntent();
		intent.putExtra("payload", message);
		// notifyId is the request code, so each id owns one alarm. FLAG_UPDATE_CURRENT replaces
		// the payload of an existing one, and set below replaces its trigger time.
		PendingIntent alarm = PendingIntent.getBroadcast(activity(), notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) activity().getSystemService(Context.ALARM_SERVICE);
		// time arrives in seconds, while RTC_WAKEUP takes wall-clock milliseconds, so 1000 becomes
		// 1000000.
		time *= 1000; // ミリ秒
		alarmManager.set(AlarmManager.RTC_WAKEUP, time, alarm);
	}

	// 指定IDのLocalNotificationをキャンセル
	private static void _cancelLocalNotification(int notifyId) {

		Intent intent = newLocalNotificationIntent();
		// Rebuilt with the same id and an equal intent, so it resolves to the alarm made by
		// reserveLocalNotification. Cancelling both the alarm and the PendingIntent stops it from
		// firing.
		PendingIntent alarm = PendingIntent.getBroadcast(activity(), notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) activity().getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(alarm);
		alarm.cancel();
	}

	// LocalNotificationをキャンセルする
	public static void cancelLocalNotification(int notifyId) {

		String localNotifications = Cocos2dxHelper.getStringForKey(keyLocalNotification, "");

		// Zero or a negative id means cancel all. Id 1 is cancelled in both branches, even when it
		// is not in the stored list.
		if (notifyId <= 0) {

			// 全キャンセル
			_cancelLocalNotification(1);

			localNotifications = "|" + localNotifications;
			// A length under 2 means only the added "|" is there, so nothing was stored. Returning
			// skips the write and leaves the empty value as it is.
			if (localNotifications.length() < 2)
				return;

			String key = "|";
			// Walks the separators. For stored "3|7|" the text is "|3|7|": the first pass finds
			// "|" at 2 and cancels 3, the second finds it at 4 and cancels 7, and the loop ends
			// when curpos reaches length - 1. Integer.parseInt throws on an entry that is not a
			// number.
			for (int curpos = 0, nextpos = 0; curpos < localNotifications.length() - 1; curpos = nextpos) {
				nextpos = localNotifications.indexOf('|', curpos + key.length());
				// A missing closing separator stops the loop. Ids already cancelled stay
				// cancelled, and the list is still cleared below.
				if (nextpos < 0) {
					new AssertionError("LocalNotification UserDefault format error");
					break;
				}
				String idStr = localNotifications.substring(curpos + key.length(), nextpos);
				int id = Integer.parseInt(idStr);
				_cancelLocalNotification(id);
			}
			localNotifications = "";
		} else {
			localNotifications = "|" + localNotifications;

			// 一部キャンセル
			String key = "|" + Integer.toString(notifyId) + "|";
			int curpos = localNotifications.indexOf(key);

			// An id not in the list is left alone and nothing is written. The exception is id 1,
			// whose alarm is still cancelled.
			if (curpos < 0) {
				if (notifyId == 1)
					_cancelLocalNotification(1);
				return;
			}
			_cancelLocalNotification(notifyId);
			// Removes the entry and drops the added leading "|". In "|3|7|", id 7 has curpos 2,
			// giving "3|" + "" = "3|"; id 3 has curpos 0, giving "" + "7|".
			localNotifications = localNotifications.substring(1, 1 + curpos)
					+ localNotifications.substring(curpos + key.length());
		}
		Cocos2dxHelper.setStringForKey(keyLocalNotification, localNotifications);
	}

	// Pushの登録
	public static void registerRemoteNotification() {
		LogUtil.d(TAG, "registerRemoteNotification");
		lineGameSDK.registerNPushClient("YOUR_GCM_SENDER_ID");
	}

	// Pushの登録解除
	public static void unregisterRemoteNotification() {
		LogUtil.d(TAG, "unregisterRemoteNotification");
		lineGameSDK.unregisterNPushClient();
	}

	// Push SDK 初期化&登録
	public static void setupNotificationSetting() {
		LogUtil.d(TAG, "setupNotificationSetting");
		lineGameSDK.initPushAdapterCore(Constants.PUSH_SERVER_ADDRESS, 10000);
		// The first argument is a fresh value on every call: the hashCode of a random UUID,
		// written as a decimal string.
		lineGameSDK.registerPushAdapter(String.valueOf(UUID.randomUUID().hashCode()), "LGTMTMG", AuthAdapterCore.getInstance().getMID());

		// Tells native whether notifications are currently allowed for the app, as read through
		// NotificationManagerCompat.
		nativeOnSetupNotification(checkNotificationSetting());
	}

	public static boolean checkNotificationSetting() {
		NotificationManagerCompat manager = NotificationManagerCompat.from(activity());
		return manager.areNotificationsEnabled();
	}

	public static void showStatusBar(boolean show) {
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		LogUtil.d(TAG, "onCreate");

		// Applied to the window before super.onCreate sets up the game view.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		super.onCreate(savedInstanceState);

		// The hardware volume keys act on the music stream, which is also the stream
		// dispatchKeyEvent adjusts.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Cocosからアクセスできるよう、自分自身のインスタンスをstatic変数に保存する
		mTsumTsum = this;
		// A Handler built with no Looper binds to the current thread, so anything LineGameSDK
		// posts to it is delivered on the main thread.
		mMainHandler = new SendMessageHandler();
		LogUtil.d(TAG, "onCreate -----------------this:" + this + ", this.getBaseContext:" + this.getBaseContext() + ", this.getParent:" + this.getParent());

		lineGameSDK = new LineGameSDK(this, mMainHandler);
		lineGameSDK.initLineGameSDK("NONE");
		// Keeps the data URI of the launching Intent, which can be null when the activity starts
		// without one.
		lineGameSDK.saveLaunchUri(this.getIntent().getData());
		lineGameSDK.registerNPushClient("YOUR_GCM_SENDER_ID");

		VAMPCocos2dx.init(this);
		// Hides the system bars as soon as the window exists. onWindowFocusChanged applies the
		// same flags again later.
		setSystemUiVisibility(getWindow());
	}

	@Override
	public Cocos2dxGLSurfaceView onCreateView()
	{
		LogUtil.d(TAG, "Cocos2dxGLSurfaceView onCreateView");
		glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// Asks for 5-6-5 RGB with no alpha channel, a 16-bit depth buffer and an 8-bit stencil
		// buffer.
		glSurfaceView.setEGLConfigChooser(5,6,5,0,16,8);
		return glSurfaceView;
	}

	/**
	 * Passed to LineGameSDK as its message target. handleMessage ignores every message it
	 * receives.
	 */
	private class SendMessageHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
		}
	}

	/**
	 * Returns null before onCreate and after onDestroy. The static helpers here and in
	 * TsumTsumUtil reach the activity through this method.
	 */
	public static TsumTsum activity() {
		return mTsumTsum;
	}

	public static Object getActivity() {
		return mTsumTsum;
	}

	public Cocos2dxGLSurfaceView glView() {
		return glSurfaceView;
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		VAMPCocos2dx.fin();
		// Cleared after VAMPCocos2dx.fin, so later static calls find no activity.
		mTsumTsum = null;

	}

	@Override
	protected void onStart( ){
        // Each lifecycle step is reported to Api before the framework's own handler runs. Resume,
        // pause and stop below follow the same order.
        Api.AirForeground();
		super.onStart();

	}

	@Override
	protected void onResume( ){
        Api.AirActive();
		super.onResume();
	}

	@Override
	protected void onPause( ){
        Api.AirInactive();
		super.onPause();
	}

	@Override
	protected void onStop( ){
        Api.AirBackground();
		super.onStop();
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {

		LogUtil.d(TAG, "[onActivityResult] start! requestCode:" + requestCode + ", resultCode:" + resultCode + ", intent:" + intent);
		// Every result goes first to the Facebook callback manager and to LineGameSDK, whatever
		// its request code, and only then to the game's own cases below.
		super.onActivityResult(requestCode, resultCode, intent);

		callbackManager.onActivityResult(requestCode, resultCode, intent);

		lineGameSDK.onActivityResult(requestCode, resultCode, intent, true);// LINE Adapter's callback

		switch ( requestCode ) {
			case REQCODE_MOVIE_PLAYER:
				if (resultCode == RESULT_OK) {
					// Puts the frame holding the GL view back as the content view. The player's
					// result extra, which defaults to 0, is then passed to native without a hop to
					// the GL thread.
					setContentView((FrameLayout) glView().getParent());
					nativeOnCompletion(intent.getIntExtra("result",0));
				}
				break;

			case REQCODE_TERMS_RETURN_RET:
				if (resultCode == RESULT_OK) {
					// The code reads getExtras() directly, so an OK result must carry extras.
					final boolean isAgreement = intent.getExtras().getBoolean("Agreement");
					LogUtil.d(TAG, "[onActivityResult] Agreement " + (isAgreement ? "OK" : "NG"));
					// Posted to the GL thread so the game gets the callback on the thread that
					// runs it.
					runOnGLThread(new Runnable() {
						@Override
						public void run() {
							nativeOnShowAgreement(isAgreement);
						}
					});
				}
				break;

			case REQCODE_WELCOME_VIEW_RET:
				// The whole branch runs on the GL thread, including finish(). Result codes other
				// than OK and CANCELED do nothing.
				runOnGLThread(new Runnable() {
					public void run() {
						if (resultCode == Activity.RESULT_OK) {
							int loginState = intent.getExtras().getInt("loginState");
							Log.d(TAG, "[onActivityResult] loginState : "+ loginState);
							nativeOnLoginSelect(loginState);

						} else if (resultCode == Activity.RESULT_CANCELED) {
							// A cancel without "isBack" (or with no intent) ends the whole activity
							// rather than going back to the selection screen.
							if (intent != null && intent.getExtras().getBoolean("isBack")) {
								Log.d(TAG, "[onActivityResult] backkey login cancel");
								nativeOnLoginSelect(0);
							} else {
								Log.d(TAG, "[onActivityResult] main activity will be finished!");
								finish();
							}
						}
					}
				});
				break;
			case REQCODE_LEAD_TO_LINE_RET:
				runOnGLThread(new Runnable() {
					public void run() {
						if (resultCode == Activity.RESULT_OK) {
							Log.d(TAG, "[onActivityResult] RESULT_OK");
							nativeOnShowLeadLineLogin(true);
						} else if (resultCode == Activity.RESULT_CANCELED) {
							if (intent != null && intent.getExtras().getBoolean("isBack")) { // 戻るボタンを押し、最初の画面に戻る
								Log.d(TAG, "[onActivityResult] backkey login cancel");
								nativeOnShowLeadLineLogin(false);
							} else {
								Log.d(TAG, "[onActivityResult] main activity will be finished!");
								finish();
							}
						}
					}
				});
				break;
		}
		LogUtil.d(TAG, "[onActivityResult] end!");
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		LogUtil.d(TAG, "[onNewIntent] start!");
		super.onNewIntent(intent);
		LogUtil.d(TAG, "[onNewIntent] end!");
	}

	@Override
	public boolean dispatchKeyEvent(final KeyEvent keyevent)
	{
		// A back press is handed to the GL view as a key-down and consumed here, so the game
		// handles back itself. The matching key-up is not caught here and goes to super.
		if (keyevent.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& keyevent.getAction() == KeyEvent.ACTION_DOWN) {
			LogUtil.d(TAG, "tsum activity backkey event");
			glSurfaceView.onKeyDown(KeyEvent.KEYCODE_BACK, keyevent);
			return true;
		}
		// 音量キー
		if ((keyevent.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP
				|| keyevent.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN)
				&& keyevent.getAction() == KeyEvent.ACTION_DOWN) {
			LogUtil.d(TAG, "tsum activity volume event");
			// Volume key-downs are consumed and applied by hand to the music stream, with
			// FLAG_SHOW_UI showing the volume panel on each press.
			AudioManager audiomanager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
			int volume = audiomanager.getStreamVolume(AudioManager.STREAM_MUSIC);
			// The step is clamped: an up press at the stream's maximum and a down press at 0 both
			// keep the volume where it is, and the same value is set again.
			if (keyevent.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP
					&& volume < audiomanager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) {
				volume++;
			}
			else if (keyevent.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN
					&& volume > 0) {
				volume--;
			}
			audiomanager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_SHOW_UI);

			return true;
		}
		return super.dispatchKeyEvent(keyevent);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		// Applies the flags again each time focus returns, since the bars can come back while
		// another window has focus.
		if (hasFocus)
		{
			setSystemUiVisibility(getWindow());
		}
	}

	static
	{
		// Before KitKat only the layout flags are set. From KitKat on, the navigation and status
		// bars are also hidden in sticky immersive mode, where a swipe shows them briefly.
		systemUiVisibility =
				Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ?
						View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN : View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
	}

	static void setSystemUiVisibility(Window window)
	{
		window.getDecorView().setSystemUiVisibility(systemUiVisibility);
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	/**
	 * These are callbacks into native code. Most result callbacks are posted to the GL thread, but
	 * onActivityResult calls nativeOnCompletion directly and nativeOnSetupNotification runs on the
	 * caller's thread.
	 */
	private static native void nativeOnCompletion(int result);

	private static native void nativeOnShowAgreement(boolean status);

	private static native void nativeOnLoginSelect(int status);

	private static native void nativeOnShowLeadLineLogin(boolean status);

	public static native void nativeOnRegisterRemoteNotification();

	private static native void nativeOnSetupNotification(boolean status);

	//----------------------------------------------------------------------------------------------
	// Facebook
	//----------------------------------------------------------------------------------------------

	static final Collection<String> permission= Arrays.asList("public_profile", "","");
	/**
	 * Created with the instance, so it already exists when onActivityResult forwards results to
	 * it. loginFB registers its callback on it.
	 */
	CallbackManager callbackManager = CallbackManager.Factory.create();

	// FBのログインを開始する
	public void loginFB() {
		Log.d(TAG, "[start]:loginFB()");
		LoginManager manager = LoginManager.getInstance();
		// A new callback is registered on each call. Each outcome becomes a code for native,
		// delivered on the GL thread: -1 for cancel, 0 for an error with its localized message,
		// and 1 for success.
		manager.registerCallback(callbackManager, new FacebookCallback<LoginResult>()
		{
			@Override
			public void onCancel()
			{
				onLogin(-1, null);
			}
			@Override
			public void onError(FacebookException exception)
			{
				onLogin(0, exception.getLocalizedMessage());
			}
			@Override
			public void onSuccess(LoginResult loginResult)
			{
				onLogin(1, null);
			}
			private void onLogin(final int code, final String msg) {
				TsumTsum.activity().runOnGLThread(new Runnable() {
							public void run() {
								nativeOnLoginFB(code, msg);
							}});
			}
		});
		// The login result returns through onActivityResult, which passes it on to
		// callbackManager.
		manager.logInWithReadPermissions(this, permission);
	};

	private static native void nativeOnLoginFB(final int code, final String errorMsg);


	// FBをログアウトする
	public void logoutFB() {
		LoginManager.getInstance().logOut();
	};

	// FBにログイン中か？
	public boolean isLoggedInFB() {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		return accessToken != null;
	};

	// FBのアクセストークンを取得する
	public String getAccessTokenFB() {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		// Returns an empty string, never null, when there is no current token. getUserIdFB below
		// follows the same rule.
		return accessToken != null ? accessToken.getToken() : "";
	};

	// FBのユーザIDを取得する
	public String getUserIdFB() {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		return accessToken != null ? accessToken.getUserId() : "";
	};

	public void showInviteDialogFB() {
		Log.d(TAG, "[start]:showInviteDialogFB()");
	};

	/**
	 * 画像を保存する。
	 */
	public void saveImageToAlbum() {
		// The permission request below uses request code 1, the value onRequestPermissionsResult
		// checks. A grant there goes on to _saveImageToAlbum.
		if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
			// すでに許可されている
			_saveImageToAlbum();
		} else {
			// パーミッションが取得できていないので、権限取得のリクエストを行うか、すでに失敗している場合は通知のみ
			// 前回は失敗しているかどうか（falseの場合はまだ一回もリクエストしていないことを意味する）
			if (!ActivityCompat.shouldShowRequestPermissionRationale(mTsumTsum, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				// 許可ダイアログを表示する
				ActivityCompat.requestPermissions(mTsumTsum,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						1);
			} else {
				// すでに一度許可ダイアログを出している＆失敗しているのでエラーとする
				onFinishSave(true);
			}
		}
	}

	private void _saveImageToAlbum() {
		// Runs on a new thread, and onFinishSave is later called from this worker thread rather
		// than the UI or GL thread.
		new Thread(new Runnable() {
			public void run() {
				boolean isFailed = true;
				String filename = "";
				String savePath;
				// The quoted parts are literal, so the name is IMG_, then the local date as
				// yyyyMMdd, an underscore, the time as HHmmss, and .png. java.sql.Date still holds
				// the full timestamp, so the time fields are filled in.
				filename = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss'.png'")
						.format(new java.sql.Date(System.currentTimeMillis()));

				savePath = TsumTsumUtil.getSaveImagePath(filename);
				// A null path means getSaveImagePath has already reported the failure, so nothing
				// more is reported here.
				if (savePath != null) {
					// Only a true result from nativeCocosSave counts as success, and only then is
					// the path added to the album index.
					isFailed = !TsumTsumUtil.nativeCocosSave(savePath);
					if (!isFailed) {
						TsumTsumUtil.reflectAlbumIndex(savePath, filename);
					}
					onFinishSave(isFailed);
				}
			}
		}).start();
	}

	private void onFinishSave(final boolean isFailed) {
		TsumTsumUtil.onFinishSave(isFailed);
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
		if (requestCode == 1) { // WRITE_EXTERNAL_STORAGE
			// 要求が中断された場合は結果が空になる
			if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
				onFinishSave(true);
			} else {
				_saveImageToAlbum();
			}
		}
	}
}
