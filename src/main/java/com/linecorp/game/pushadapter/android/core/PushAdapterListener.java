/*
 * One callback with a result code, an error reason and a register id.
 */
package com.linecorp.game.pushadapter.android.core;

public interface PushAdapterListener {
	void onPushRegisterAsyncComplete(long resultCode, String errorReason, String registerId);
}
