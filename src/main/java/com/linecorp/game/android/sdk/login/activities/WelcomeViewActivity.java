/*
 * First login screen: it offers a LINE login or a guest login and returns the choice as loginState
 * in a RESULT_OK result. The LINE button closes at once with 1. The guest button opens a dialog
 * that recommends LINE and lets the user pick LINE (1) or guest (2). Back returns RESULT_CANCELED
 * with isBack. Layouts, strings and colors are resolved by name through getIdentifier.
 */
package com.linecorp.game.android.sdk.login.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

public class WelcomeViewActivity extends Activity{
	public static final String TAG = WelcomeViewActivity.class.getName();

	/**********************
	 * functions
	 ***********************/
	/* Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setVolumeControlStream( AudioManager.STREAM_MUSIC );

		LayoutInflater inflater =LayoutInflater.from(this);
        
      	int layoutId;
      	View layout = null;
        Configuration config=getResources().getConfiguration();
        // Picks a separate landscape or portrait layout; both must contain the tagged buttons used
        // below.
        if(config.orientation == Configuration.ORIENTATION_LANDSCAPE){
	        layoutId = this.getResources().getIdentifier(
	        		"line_game_welcome_view_land",
	        		"layout", 
	        		this.getPackageName() );    
	                
			layout = inflater.inflate(layoutId, null );    	

		}else if(config.orientation == Configuration.ORIENTATION_PORTRAIT){
	        layoutId = this.getResources().getIdentifier(
	        		"line_game_welcome_view_port",
	        		"layout", 
	        		this.getPackageName() );        
	                
			layout = inflater.inflate(layoutId, null );    	
		}
		        
		this.setContentView( layout );
		
        layout.findViewWithTag("line.game.welcome.line.connect.button").setOnClickListener(new View.OnClickListener(){
		    @Override
		    public void onClick(View v) {
		    	WelcomeViewActivity.this.close(1);
		    }
        });
        
        layout.findViewWithTag("line.game.welcome.guest.connect.button").setOnClickListener(new View.OnClickListener(){
		    @Override
		    public void onClick(View v) {
		    	// Guest login is not chosen directly; the dialog gives the user a second chance to
		    	// pick LINE.
		    	WelcomeViewActivity.this.showCheckingGuestLogin();
		    }
        });

   		Log.d(TAG, "[onCreate] end");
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
	 * Activity end.
	 */
	public void close(int nextLoginStep){
		Bundle bundle = new Bundle();
		bundle.putInt("loginState", nextLoginStep);
		
		Intent i = new Intent();
		i.putExtras(bundle); 
		this.setResult(Activity.RESULT_OK, i);
		this.finish();
	}

	
	/**
	 * Handle keyDown event for the processing 'Back' key
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent ev){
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

	
	/**
	 * get string resource id.
	 * @param key
	 * @return
	 */
	public int get(final String key){
		int string_id;
		string_id = this.getResources().getIdentifier( key, "string", this.getPackageName() );
		return string_id;
	}
	
	/**
	 * get string
	 * @param key
	 * @return
	 */
	public String getString(final String key){
		// Overloads Activity.getString(int): it turns the name into an id with get, then into
		// text.
		return this.getString(this.get(key));
	}
	
	/**
	 * Make a view with AlertDialog
	 */
	public void showCheckingGuestLogin(){
		Log.d(TAG,"showCheckingGuestLogin start");
		
		// Builds the dialog message from five plain string pieces and three colored spans.
		SpannableStringBuilder content_spannable = new SpannableStringBuilder();
		
		TextView content = new TextView(this);

		TableLayout.LayoutParams tableLayoutParams = new TableLayout.LayoutParams();
		content.setLayoutParams(tableLayoutParams);
		
		// Padding values are raw pixels, not dp.
		content.setPadding(20, 30, 20, 30);
		
		// The highlight color is also resolved by resource name and applied to each LINE-related
		// span.
		int spValue = this.getResources().getIdentifier(
		        "auth.line.game.welcome.guest.recommand.text", 
		        "color", 
		        this.getPackageName() );
		int spColor = this.getResources().getColor(spValue);
		
		String lineText = this.getString("auth.line.guest.message.ext.line");
		String lineLoginText = this.getString("auth.line.guest.message.ext.line.login");
		SpannableString lineSpan = new SpannableString(lineText);
		lineSpan.setSpan(new ForegroundColorSpan(spColor), 0, lineSpan.length(), 0);

		SpannableString lineLoginSpan = new SpannableString(lineLoginText);
		lineLoginSpan.setSpan(new ForegroundColorSpan(spColor), 0, lineLoginSpan.length(), 0);
		
		// secondLineSpan reuses lineText so the LINE wording can appear twice; its span ends at
		// lineSpan.length(), which equals its own length because both hold lineText.
		SpannableString secondLineSpan = new SpannableString(lineText);
		secondLineSpan.setSpan(new ForegroundColorSpan(spColor), 0, lineSpan.length(), 0);

		// Separating spaces are added by hand; after ext.3 no space is added, so any spacing there
		// must come from the resources.
		content_spannable
		.append(this.getString("auth.line.guest.message.ext.1") + " ")
		.append(lineSpan)
		.append(this.getString("auth.line.guest.message.ext.2") + " ")
		.append(lineLoginSpan)
		.append(this.getString("auth.line.guest.message.ext.3"))
		.append(this.getString("auth.line.guest.message.ext.4") + " ")
		.append(secondLineSpan)
		.append(" " + this.getString("auth.line.guest.message.ext.5"));
		
		content.setText(content_spannable, TextView.BufferType.SPANNABLE);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Cancelable: dismissing the dialog leaves this activity open with no result set.
		builder.setView(content)
		.setCancelable(true)
	    .setPositiveButton(
	    		this.get("auth.line.guest.message.ext.line.login"), 
	    		new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) {
	        	   Log.d(TAG,"Accepts line login!");
	        	   WelcomeViewActivity.this.close(1);
	       		}})
	    .setNegativeButton(
	    		this.get("auth.line.guest.message.ext.guest.login"), 
	    		new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) {
	        	   Log.d(TAG,"Do guest login!");
	        	   
	        	   WelcomeViewActivity.this.close(2);
	           }
	       });
		AlertDialog alert = builder.create();
		alert.show();

		Log.d(TAG,"showCheckingGuestLogin end");
	}

	
}
