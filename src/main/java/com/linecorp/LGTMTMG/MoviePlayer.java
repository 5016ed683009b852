/*
 * Full-screen activity that plays the bundled raw movie in a centred VideoView on black and
 * reports to its caller how playback ended. Playback starts once the media is prepared. Completion
 * puts 0 into the "result" extra, while a touch or a Back press stops playback and puts 2; each
 * path returns RESULT_OK with the launching intent. The static mMoviePlayer points at the running
 * instance and is cleared in onDestroy.
 */
package com.linecorp.LGTMTMG;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.VideoView;

public class MoviePlayer extends Activity {
	private static final String TAG = "MoviePlayer";
	private VideoView mVideoView;
	private static MoviePlayer mMoviePlayer;

	/**
	 * Set on the first touch or Back press so that later touches do not finish the activity again.
	 */
	private boolean isFinish = false;

	public native int	onOver();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// ｻｳﾝﾄﾞﾎﾞﾘｭｰﾑのコントロールをメディアモードにする
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		mMoviePlayer = this;
		mVideoView = new VideoView(this);

		mVideoView.setVideoPath("android.resource://" + getPackageName() + "/" + R.raw.movie);
		mVideoView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
		{
			@Override
			public void onPrepared(MediaPlayer mp) {
				Log.d(TAG, "videoSize(Height,Width) = (" + mp.getVideoHeight() + "," + mp.getVideoWidth() + ")");
				// Playback starts here, once the media is prepared, rather than in onCreate.
				mVideoView.start();
			}
		});
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
			@Override
			public void onCompletion(MediaPlayer mp) {
				mVideoView.stopPlayback();
				// The result code is written into the launching intent and returned through
				// setResult.
				Intent data = getIntent();
				data.putExtra("result", 0);
				setResult(RESULT_OK, data);
				mMoviePlayer.finish();
			}
		});

		LinearLayout layout = new LinearLayout(this);
		layout.setGravity(Gravity.CENTER);
		layout.setBackgroundColor(Color.BLACK);
		layout.addView(mVideoView);
		setContentView(layout);
		TsumTsum.setSystemUiVisibility(getWindow());
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// System UI flags are applied again each time the window regains focus.
		if (hasFocus) {
			TsumTsum.setSystemUiVisibility(getWindow());
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event){
		if (!isFinish) {
			isFinish = true;
			mVideoView.stopPlayback();
			Intent data = getIntent();
			data.putExtra("result", 2);
			setResult(RESULT_OK, data);
			finish();
		}
		// Every touch is consumed, including those that come after finishing has begun.
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mVideoView = null;
		mMoviePlayer = null;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only Back ACTION_DOWN is handled, so the matching key-up does not act a second time;
		// other keys get default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			isFinish = true;
			mVideoView.stopPlayback();
			Intent data = getIntent();
			data.putExtra("result", 2);
			setResult(RESULT_OK, data);
			finish();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
}
