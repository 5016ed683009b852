package com.linecorp.game.guestlogin.android.http;

import com.linecorp.game.guestlogin.android.domain.HttpReqParams;
import com.linecorp.game.guestlogin.android.domain.HttpResData;

/**
 * Manager of HTTP communication
 */
public interface HttpManager {
	HttpResData httpCallWithPOST(String url, boolean isSSL, int reqTimeout, HttpReqParams reqParam);
}
