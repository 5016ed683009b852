package com.linecorp.game.authadapter.android.core;

/**
 * Result of AuthAdapterCore.verify: the server's status code (or an HTTP or client error code),
 * its message, and the game token ("" unless verified).
 */
public interface AuthAdapterCoreListener {
	/**
	 * gameToken is "" unless verified, so check resultCode, not null, before using it.
	 */
	void onAuthAdapterAsyncComplete(long resultCode, String errorReason, String gameToken);
}
