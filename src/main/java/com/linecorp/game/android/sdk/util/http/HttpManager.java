package com.linecorp.game.android.sdk.util.http;

import com.linecorp.game.pushadapter.android.http.domain.HttpReqParams;
import com.linecorp.game.pushadapter.android.http.domain.HttpResData;

/**
 * Synchronous HTTP calls to serverUrl + path; null when no response came.
 */
public interface HttpManager {
	HttpResData httpCallWithGET(String serverUrl, String path, HttpReqParams params);

	/**
	 * Blocks until the server answers, so call it off the main thread. An empty path posts to
	 * serverUrl itself.
	 */
	HttpResData httpCallWithPOST(String serverUrl, String path, HttpReqParams params);
}
