/*
 * Shows a terms page in a WebView and returns whether the user agreed. The page is chosen from the
 * loginState extra: 1 for LINE, 2 for guest, 3 for child terms. Allow, Cancel and Back all finish
 * with RESULT_OK, so callers must read the boolean "Agreement" extra rather than the result code.
 * CustomWebClient shows and hides the progress bar around each page load. CustomWebChromeClient
 * feeds the bar its progress and copies the page title into the top bar.
 */
package com.linecorp.game.android.sdk.login.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.linecorp.game.android.sdk.constants.Constants;

public class LineGameTermsActivity extends Activity {
	public static final String TAG = LineGameTermsActivity.class.getName();
	
	/***********************
	 * member variables
	 **********************/
	private TextView mTopBarView;
	private WebView mWebView;
	/**
	 * Shared by both web clients; it is assigned in onCreate before loadUrl, so the load callbacks
	 * always find it set.
	 */
	private ProgressBar mProgressHorizontal;
	

	/**
	 * Constructor
	 */
	public LineGameTermsActivity(){
	}

	
	/**********************
	 * functions
	 ***********************/
	/* Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setVolumeControlStream( AudioManager.STREAM_MUSIC );
        
		LayoutInflater inflater = LayoutInflater.from(this);
        int layoutId = this.getResources().getIdentifier(
        		"line_game_terms", "layout", this.getPackageName() );
		View layout = inflater.inflate(layoutId, null );

        this.setContentView(layout);
        
        Bundle extras = getIntent().getExtras();
        // The starting intent must carry extras. A missing loginState key reads as 0 and falls to
        // the default branch.
        int loginState = extras.getInt("loginState");

        this.mWebView = (WebView)layout.findViewWithTag("auth.line.game.terms.webview");
        this.mWebView.setWebViewClient(new CustomWebClient());
        this.mWebView.setWebChromeClient(new CustomWebChromeClient());
        
        this.mProgressHorizontal = (ProgressBar)
        		layout.findViewWithTag("auth.line.game.terms.progressbar");
        
        this.mTopBarView =  (TextView)layout.findViewWithTag("auth.line.game.terms.topbar");
        
        String url;
        switch(loginState){
        case 1:
        	url = Constants.lineGameTermsUrl;
        	break;
        case 2:
        	url = Constants.lineGameGuestTermsUrl;
        	break;
        case 3:
        	url = Constants.lineGameChildTermsUrl;
        	break;
        default:
        	url = "unknown LoginState";
        		
		}
        
        // Loading starts only after both clients and the progress bar are wired, so no early
        // callbacks are missed.
        this.mWebView.loadUrl(url);

    	((Button)layout.findViewWithTag("auth.line.game.terms.button.allow")).setOnClickListener(new View.OnClickListener(){
		    @Override
		    public void onClick(View v) {
		    	
		    	// Allow returns Agreement true.
		    	Bundle bundle = new Bundle();
				bundle.putBoolean("Agreement", true);
				
				Intent i = new Intent();
				i.putExtras(bundle); 

				LineGameTermsActivity.this.setResult(Activity.RESULT_OK, i);
				LineGameTermsActivity.this.finish();
		    }
    	});
    	
    	
    	((Button)layout.findViewWithTag("auth.line.game.terms.button.cancel")).setOnClickListener(new View.OnClickListener(){
		    @Override
		    public void onClick(View v) {
		    	
		    	// Cancel also returns RESULT_OK, with Agreement false, so it differs from Allow
		    	// only in the extra.
		    	Bundle bundle = new Bundle();
				bundle.putBoolean("Agreement", false);
				
				Intent i = new Intent();
				i.putExtras(bundle); 

				LineGameTermsActivity.this.setResult(Activity.RESULT_OK, i);
				LineGameTermsActivity.this.finish();
		    }
    	});
    	
    	Log.d(TAG, "[onCreate] end");
    }
    
    
    /**
	 * Handle keyDown event for the processing 'Back' key
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent ev){
		// Back counts as declining: it sends the same result as Cancel and consumes the key-down
		// event.
		if(ev.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& ev.getAction() == KeyEvent.ACTION_DOWN ){
			Bundle bundle = new Bundle();
			bundle.putBoolean("Agreement", false);
			
			Intent i = new Intent();
			i.putExtras(bundle); 
			this.setResult(Activity.RESULT_OK, i);
			this.finish();
			return true;
		}
		return super.dispatchKeyEvent(ev);
	}
    
    
    /************************************************
	 * Web client
	 ***********************************************/
	private class CustomWebClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			super.onPageStarted(view, url, favicon);
			// Shown whenever a page starts loading, including any navigation inside the page.
			mProgressHorizontal.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			super.onPageFinished(view, url);
			// INVISIBLE rather than GONE, so the bar keeps its space and the layout does not
			// shift.
			mProgressHorizontal.setVisibility(View.INVISIBLE);
		}
	}

	/**************************************
	 * Web ChromeClient
	 *************************************/
	private class CustomWebChromeClient extends WebChromeClient
	{
		@Override
		public void onProgressChanged(WebView view, int newProgress){
			super.onProgressChanged(view, newProgress);
			Log.i(TAG, "[onProgressChanged] newProgress:" + newProgress);
			// WebView reports progress from 0 to 100, and the value is passed straight to the bar.
			mProgressHorizontal.setProgress(newProgress);
		}

		@Override
		public void onReceivedTitle(WebView view, String title){
			super.onReceivedTitle(view, title);
			Log.i(TAG, "[onReceivedTitle] title:" + title);
			// The top bar shows the loaded page's own title, not a fixed string.
			mTopBarView.setText(title);
		}
	}
}
