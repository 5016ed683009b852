/*
 * Declares one POST call that returns its HttpResData directly rather than through a callback.
 */
package com.linecorp.game.guestlogin.android.http;

import com.linecorp.game.pushadapter.android.http.domain.HttpReqParams;
import com.linecorp.game.pushadapter.android.http.domain.HttpResData;

/**
 * Manager of HTTP communication
 */
public interface HttpManager {
	HttpResData httpCallWithPOST(String url, boolean isSSL, int reqTimeout, HttpReqParams reqParam);
}
