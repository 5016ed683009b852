package com.linecorp.LGTMTMG;

import android.webkit.WebViewClient;

/**
 * The WebViewClient of the game's web views; pages stay in the view that loads them.
 */
public class TTWebViewClient extends WebViewClient {
}
