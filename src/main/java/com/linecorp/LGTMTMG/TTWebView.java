/*
 * Shows one full-screen in-app browser above the GL view: a dark grey FrameLayout holding an 80 px
 * title bar, a WebView below it, a close button at the top right and a back button at the top
 * left. All state is kept in static fields, so only one browser can exist: ttWebView_init returns
 * early while webView is set, and webView_remove tears the browser down, clears that field and
 * then calls nativeOnButtonExit. Each time a page finishes loading, the title and the back
 * button's visibility are refreshed. Two more helpers open this package's store page or any URL in
 * an external app.
 */
package com.linecorp.LGTMTMG;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class TTWebView {
	private static final String TAG = "WebSubView";
	protected static final String TextUtils = null;
	protected static final String WINDOW_SERVICE = null;
	private static WebView webView;
	private static FrameLayout frameLayout;
	private static TextView textView;
	private static Button btnBack;
	private static Button btnExit;

	private native static void	nativeOnButtonExit();

	static void ttWebView_init(final String url, final  String strbtnClose, final String strbtnBack) {
		Log.d(TAG, "LayerWebView::webView_init");
		TsumTsum.activity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A second init while a browser is open does nothing.
				if(TTWebView.webView != null) return;

				WindowManager window = (WindowManager)TsumTsum.activity().getSystemService(Context.WINDOW_SERVICE);
				Display disp = window.getDefaultDisplay();
				final Cocos2dxGLSurfaceView glView = TsumTsum.activity().glView();
				FrameLayout parentFrame = (FrameLayout)glView.getParent();

				TTWebView.frameLayout = new FrameLayout(glView.getContext());
				TTWebView.frameLayout.setBackgroundColor(Color.DKGRAY);
				parentFrame.addView(TTWebView.frameLayout);

				TTWebView.webView = new WebView(glView.getContext());
				TTWebView.webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
				TTWebView.webView.setBackgroundColor(Color.TRANSPARENT);
				TTWebView.webView.setVerticalScrollbarOverlay(true);

				Point size = new Point();
				disp.getSize(size);
				// The WebView takes the display width and the height less 80 px, placed 80 px down
				// below the title bar. Example: a 1080x1920 display gives 1080x1840 at y = 80. The
				// sizes come from the display, not from the parent layout.
				FrameLayout.LayoutParams web_params = new FrameLayout.LayoutParams(size.x, size.y-80);
				web_params.setMargins(0,80,0,0);
				TTWebView.webView.getSettings().setJavaScriptEnabled(true);							//JavaScriptの実行を許可
				TTWebView.webView.getSettings().setAppCacheEnabled(false);									//AppCache無効
				TTWebView.webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);	//Cache無効
				// Cache and history are cleared so each opening starts fresh.
				TTWebView.webView.clearCache(true);
				TTWebView.webView.clearHistory();
				TTWebView.webView.setWebViewClient(new TTWebViewClient(){
					@Override
					public void onPageFinished(WebView webView, String url)
					{
						super.onPageFinished(webView, url);
						TTWebView.textView.setText(webView.getTitle());
						if (TTWebView.btnBack != null) {
							// The back button is shown only while the WebView's history allows
							// going back.
							TTWebView.btnBack.setVisibility(webView.canGoBack() ? View.VISIBLE : View.INVISIBLE);
						}
					}
				});
				TTWebView.webView.loadUrl(url);
				TTWebView.frameLayout.addView(TTWebView.webView, web_params);

				TTWebView.textView = new TextView(glView.getContext());
				FrameLayout.LayoutParams text_params = new FrameLayout.LayoutParams(size.x,80);
				TTWebView.textView.setBackgroundColor(Color.rgb(112, 134, 164));
				TTWebView.textView.setPadding(90,0,90,0);
				TTWebView.textView.setGravity(Gravity.CENTER);
				// The title stays on one line, centred, and is cut with an ellipsis at the end.
				TTWebView.textView.setHorizontallyScrolling(true);
				TTWebView.textView.setEllipsize(android.text.TextUtils.TruncateAt.END);
				TTWebView.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 46);
				TTWebView.textView.setText("");
				TTWebView.frameLayout.addView(TTWebView.textView, text_params);

				TTWebView.btnExit = new Button(glView.getContext());
				FrameLayout.LayoutParams button_params = new FrameLayout.LayoutParams(96,56);
				// A 96x56 button placed 8 px from the right edge and 12 px down, which centres it
				// in the 80 px bar because (80 - 56) / 2 = 12; at width 1080 the left margin is
				// 976.
				button_params.setMargins(size.x-96 - 8, 12, 0, 0);
				TTWebView.btnExit.setBackgroundColor(Color.rgb(74, 108, 155));
				TTWebView.btnExit.setPadding(0,0,0,0);
				TTWebView.btnExit.setGravity(Gravity.CENTER);
				TTWebView.btnExit.setTextSize(TypedValue.COMPLEX_UNIT_PX, 24);
				TTWebView.btnExit.setText(strbtnClose);
				TTWebView.btnExit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						TTWebView.webView_remove();
					}
				});
				TTWebView.frameLayout.addView(TTWebView.btnExit, button_params);

				TTWebView.btnBack = new Button(glView.getContext());
				FrameLayout.LayoutParams button_back_params = new FrameLayout.LayoutParams(80,56);
				// The back button sits 8 px from the left with the same 12 px vertical offset.
				button_back_params.setMargins( + 8, 12, 0, 0);
				TTWebView.btnBack.setBackgroundColor(Color.rgb(74, 108, 155));
				TTWebView.btnBack.setPadding(0,0,0,0);
				TTWebView.btnBack.setGravity(Gravity.CENTER);
				TTWebView.btnBack.setTextSize(TypedValue.COMPLEX_UNIT_PX, 24);
				TTWebView.btnBack.setText(strbtnBack);
				TTWebView.btnBack.setVisibility(View.INVISIBLE);
				TTWebView.btnBack.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						TTWebView.webView.goBack();
					}
				});
				TTWebView.frameLayout.addView(TTWebView.btnBack, button_back_params);
			}
		});
	}

	static void webView_remove() {
		Log.d(TAG, "LayerWebView::webView_remove");
		TsumTsum.activity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (TTWebView.webView != null) {
					TTWebView.webView.stopLoading();
					// The frame is detached from the GL view's parent before the WebView is
					// destroyed.
					if (TTWebView.frameLayout != null) {
						final Cocos2dxGLSurfaceView glView = TsumTsum.activity().glView();
						FrameLayout parentFrame = (FrameLayout)glView.getParent();
						parentFrame.removeView(TTWebView.frameLayout);
						TTWebView.frameLayout = null;
					}
					TTWebView.webView.removeAllViews();
					TTWebView.webView.destroy();
					TTWebView.webView = null;
				}
				// Native code is told of the exit on every call, even when no browser was open.
				nativeOnButtonExit();
			}
		});
	}

	static void openAppStore()
	{
		TsumTsum.activity().runOnUiThread(new Runnable() {
			public void run() {
				new Handler().postDelayed(new Runnable() {
					public void run() {
						String url = "market://details?id=" + TsumTsum.activity().getBaseContext().getPackageName();
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setData(Uri.parse(url));
						TsumTsum.activity().startActivity(intent);
					}
				},100);
			}
		});
	}

	static void openUrl(final String url)
	{
		TsumTsum.activity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Any app that handles ACTION_VIEW for the URL opens it; if none can,
				// startActivity throws ActivityNotFoundException.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				TsumTsum.activity().startActivity(intent);
			}
		});
	}
}
