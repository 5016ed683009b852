package com.linecorp.game.present.android.core;

import com.linecorp.game.present.android.domain.PendingCount;
import com.linecorp.game.present.android.domain.PendingList;
import com.linecorp.game.present.android.domain.PresentMeta;

import java.util.List;
import java.util.Map;

/**
 * Results of the PresentCore requests: 0 or the server's status code, an HTTP code or a client
 * error code, with the message and the data.
 */
public interface PresentCoreListener {
	/**
	 * requestId lets the caller match a result to the send or accept that caused it.
	 */
	void onSendPresentListener(long resultCode, String errorMessage, String data, String requestId);

	void onGetPendingCountListener(long resultCode, String errorMessage, PendingCount pendingCount);

	void onGetPresentMetaData(long resultCode, String errorMessage, List<PresentMeta<Map<String, String>>> presentMetaDatas);

	void onGetPendingList(long resultCode, String errorMessage, PendingList pendingList);

	void onAcceptPresentListener(long resultCode, String errorMessage, String data, String requestId);
}
