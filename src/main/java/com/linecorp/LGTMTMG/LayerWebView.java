/*
 * Creates WebViews inside LayerUIView's slot registry: each slot holds a FrameLayout wrapper whose
 * child 0 is the WebView. init reserves the index at once and returns it, while the views are
 * built later on the UI thread. The wrapper carries the border drawable and grows by the border
 * width on every side, while the WebView keeps the content size and is offset by that width inside
 * it. The static setters here hide LayerUIView's versions and apply each change to both the
 * wrapper and the WebView.
 */
package com.linecorp.LGTMTMG;

import android.graphics.Color;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class LayerWebView extends LayerUIView
{
	/**
	 * Child index of the WebView inside its wrapper; getWebView reads the child at this index.
	 */
	private static final int webViewIdx = 0;
	private static final String TAG = LayerWebView.class.getName();
	/**
	 * Border width of each index; remove drops it.
	 */
	private static SparseIntArray borderExtraArea = new SparseIntArray();

	public static int init() {
		LogUtil.d(TAG, "init");
		final int viewIdx = getNewIndex();
		TsumTsum.activity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final Cocos2dxGLSurfaceView glView = TsumTsum.activity().glView();
				WebView webView = new WebView(glView.getContext());
				webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
				// Alpha is 0, so the background is fully transparent and the GL scene shows
				// through.
				webView.setBackgroundColor(Color.argb(0, 1, 0, 0));
				webView.getSettings().setJavaScriptEnabled(true);
				webView.getSettings().setAppCacheEnabled(false);
				webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
				webView.setWebViewClient(new TTWebViewClient());

				FrameLayout frameLayout = new FrameLayout(glView.getContext());
				frameLayout.addView(webView, webViewIdx);

				addView(viewIdx, frameLayout);
			}
		});
		// The index is returned before the posted runnable has built the views, so any use of it
		// must also go through the UI thread queue.
		return viewIdx;
	}

	public static void setAlpha(final int viewIdx, final float alpha) {
		LogUtil.d(TAG, String.format("setAlpha [%s]", alpha));
		TsumTsum.activity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				_setAlpha(viewIdx, alpha);
				_setAlpha(getWebView(viewIdx), alpha);
			}
		});
	}

	public static void setContentSize(final int viewIdx, final int w, final int h) {
		LogUtil.d(TAG, String.format("setContentSize [w:%s, h:%s]", w, h));
		TsumTsum.activity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				_setContentSize(viewIdx, w, h);
			}
		});
	}

	/**
	 * SparseIntArray returns 0 for an index with no border set. Example: border 4 and content
	 * 300x200 give a 308x208 wrapper and a 300x200 WebView.
	 */
	protected static void _setContentSize(int viewIdx, int w, int h) {
		int border = borderExtraArea.get(viewIdx);
		_setContentSize(getView(viewIdx), w + border * 2, h + border * 2);
		_setContentSize(getWebView(viewIdx), w, h);
	}

	public static void setPos(final int viewIdx, final int x, final int y) {
		LogUtil.d(TAG, String.format("setPos [x:%s, y:%s]", x, y));
		TsumTsum.activity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The wrapper moves up and left by the border, so the page lands at (x, y).
				// Example: x = 100 and border 4 put the wrapper at 96 and the WebView 4 inside it,
				// at 100.
				int border = borderExtraArea.get(viewIdx);
				_setPos(viewIdx, x - border, y - border);
				_setPos(getWebView(viewIdx), border, border);
			}
		});
	}

	public static void setHidden(final int viewIdx, final boolean hidden) {
		LogUtil.d(TAG, String.format("setHidden [%s]", hidden));
		TsumTsum.activity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				_setHidden(viewIdx, hidden);
				_setHidden(getWebView(viewIdx), hidden);
			}
		});
	}

	public static void setBorder(final int viewIdx, final int r, final int g, final int b, final int w) {
		LogUtil.d(TAG, String.format("setBorder [r:%s, g:%s, b:%s, w:%s]", r, g, b, w));
		TsumTsum.activity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				borderExtraArea.put(viewIdx, w);
				_setBorder(viewIdx, r, g, b, w);
				// When a size is already set, it is reapplied so the new border width takes
				// effect. The WebView keeps the content size, without the border.
				ViewGroup.LayoutParams params = getWebView(viewIdx).getLayoutParams();
				// Default params from FrameLayout.addView are MATCH_PARENT, which is negative, so
				// before any setContentSize call only the border drawable changes.
				if (params.width >= 0) {
					_setContentSize(viewIdx, params.width, params.height);
				}
			}
		});
	}

	public static void clearCache(final int viewIdx) {
		LogUtil.d(TAG, "clearCache");
		TsumTsum.activity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				WebView webView = getWebView(viewIdx);
				webView.clearCache(true);
				webView.clearHistory();
			}
		});
	}

	public static void loadUrl(final int viewIdx, final String url) {
		LogUtil.d(TAG, String.format("loadUrl [%s]", url));
		TsumTsum.activity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				WebView webView = getWebView(viewIdx);
				webView.loadUrl(url);
			}
		});
	}

	public static void remove(final int viewIdx) {
		LogUtil.d(TAG, "remove");
		TsumTsum.activity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The border entry is dropped first so a reused index starts without a border, and
				// the WebView is stopped and destroyed before removeView detaches the wrapper and
				// frees the slot.
				borderExtraArea.delete(viewIdx);
				WebView webView = getWebView(viewIdx);
				webView.stopLoading();
				webView.removeAllViews();
				webView.destroy();
				removeView(viewIdx);
			}
		});
	}

	/**
	 * The slot must hold the wrapper built by init, or a cast fails.
	 */
	private static WebView getWebView(int viewIdx) {
		return (WebView)((ViewGroup)getView(viewIdx)).getChildAt(webViewIdx);
	}
}
