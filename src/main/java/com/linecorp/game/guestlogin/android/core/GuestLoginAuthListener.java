package com.linecorp.game.guestlogin.android.core;

import com.linecorp.game.guestlogin.android.domain.GuestAuth;

/**
 * Result of GuestLoginCore.executeGuestLoginAuth: 0 with the guest's auth info, or the server's
 * status code, the HTTP code or -1 with a message and no auth info.
 */
public interface GuestLoginAuthListener {
	void onAuthAsyncComplete(int code, String message, GuestAuth guestAuth);
}
