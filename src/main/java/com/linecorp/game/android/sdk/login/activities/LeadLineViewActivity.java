/*
 * Screen that prompts the user to connect to LINE and hands the choice back through setResult.
 * Tapping the connect button returns RESULT_OK with loginState 1, the same code LoginConfigure
 * uses for LINE login. Back returns RESULT_CANCELED with isBack set. The layout and drawables are
 * looked up by name at runtime, views are found by tag, and resizeContents scales them from a
 * 640-pixel reference width.
 */
package com.linecorp.game.android.sdk.login.activities;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.linecorp.game.android.sdk.constants.Constants;

public class LeadLineViewActivity extends Activity {
	public static final String TAG = LeadLineViewActivity.class.getName();


	/**********************
	 * functions
	 ***********************/
	/* Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Makes the hardware volume keys adjust the music stream while this screen is shown.
		this.setVolumeControlStream( AudioManager.STREAM_MUSIC );

		LayoutInflater inflater =LayoutInflater.from(this);
        // Resolved by name instead of through the R class; getIdentifier returns 0 when no such
        // layout exists.
        int layoutId = this.getResources().getIdentifier(
        		"line_game_lead_line",
        		"layout", 
        		this.getPackageName() );
        
		View layout = inflater.inflate(layoutId, null );
        this.setContentView( layout );

        layout.findViewWithTag("line.game.lead.line.line.connect.button").setOnClickListener(new View.OnClickListener(){
		    @Override
		    public void onClick(View v) {
		    	Bundle bundle = new Bundle();
				bundle.putInt("loginState", 1);
				Intent i = new Intent();
				i.putExtras(bundle); 
				LeadLineViewActivity.this.setResult(Activity.RESULT_OK, i);
				LeadLineViewActivity.this.finish();
		    }
        });

        ImageView bannerView = (ImageView)layout.findViewWithTag("line.game.lead.line.login.line.banner");
        // Sets the banner for the current language, falling back to English (see
        // getLoginLineBannerId).
        bannerView.setImageResource(this.getLoginLineBannerId());

        // Runs after setContentView because it edits the layout params of views found in the
        // inflated layout.
        this.resizeContents(layout);
	}


	/**
	 * onDestroy override.
	 */
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    this.finish();
	}

	
	/**
	 * Handle keyDown event for the processing 'Back' key
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent ev){
		// Only the ACTION_DOWN of Back is consumed. Returning true stops the default Back
		// handling, so the result set here is the one the caller receives.
		if(ev.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& ev.getAction() == KeyEvent.ACTION_DOWN ){
			Bundle bundle = new Bundle();
			bundle.putBoolean("isBack", true);
			
			Intent i = new Intent();
			i.putExtras(bundle); 
			this.setResult(Activity.RESULT_CANCELED, i);
			this.finish();
			return true;
		}
		return super.dispatchKeyEvent(ev);
	}
	
	
	
	/*******************************
	 * private member functions
	 ******************************/
	private int getLoginLineBannerId(){
		// For example, a Constants.lang of "JA" gives "login_line_banner_ja". If no such drawable
		// exists (id 0), the English banner is used instead. If that is also missing, 0 is
		// returned.
		String resourceName = "login_line_banner_" + Constants.lang.toLowerCase();
        int id = this.getResources().getIdentifier(
        		resourceName, "drawable", this.getPackageName() );
        if( id == 0 ){
    		resourceName = "login_line_banner_en";
            id = this.getResources().getIdentifier(
            		resourceName, "drawable", this.getPackageName() );
        }

        return id;
	}

	/**
	 * resize the views according to screen width and retio
	 * @param layout
	 */
	private void resizeContents(View layout){
		WindowManager wm = this.getWindowManager();
		Display display = wm.getDefaultDisplay();
		int fullWidth = display.getWidth();
		// Scale factor against a 640-pixel design width; for example, a 1080-pixel screen gives
		// 1.6875.
		double newRatio = (double)fullWidth / 640.0;

		ImageView bannerView = (ImageView)layout.findViewWithTag("line.game.lead.line.login.line.banner");
		bannerView.getLayoutParams().width = fullWidth;
		// Keeps the banner at a 2:1 aspect ratio; a width of 1080 gives a height of 540.
		bannerView.getLayoutParams().height = (int)(fullWidth * 0.5);

		TextView message3View = (TextView)layout.findViewWithTag("line.game.lead.line.login.line.message3");
		// The 20-pixel design font scales with width; at 1080 it becomes 33.75 pixels. message4
		// below reuses this size.
		float tFontSize = (float)newRatio * 20.0f;
		message3View.setTextSize(TypedValue.COMPLEX_UNIT_PX, tFontSize);

		// The button is 75% of the screen width, and its height is 15% of that width, truncated:
		// at 1080 this gives 810 x 121.
		int bWidth = (int)(fullWidth * 0.75);
		int bHeight = (int)(bWidth * 0.15);
		LinearLayout button = (LinearLayout)layout.findViewWithTag("line.game.lead.line.line.connect.button");
		button.getLayoutParams().width = bWidth;
		button.getLayoutParams().height = bHeight;

		TextView buttonText = (TextView)layout.findViewWithTag("line.game.lead.line.line.connect.buttonText");
		// Button text is half the button height, truncated to int; a height of 121 gives 60
		// pixels.
		int btFontSize = (int)(bHeight * 0.5);
		buttonText.setTextSize(TypedValue.COMPLEX_UNIT_PX, btFontSize);

		TextView message4View = (TextView)layout.findViewWithTag("line.game.lead.line.login.line.message4");
		message4View.setTextSize(TypedValue.COMPLEX_UNIT_PX, tFontSize);
	}


}
