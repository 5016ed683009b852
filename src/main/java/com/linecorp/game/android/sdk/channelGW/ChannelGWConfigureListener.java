package com.linecorp.game.android.sdk.channelGW;

import jp.line.android.sdk.model.Profile;
import jp.line.android.sdk.model.Users;

/**
 * Results of the LINE channel gateway calls of LineGameSDK: 0 or -1, a message, and the data.
 */
public interface ChannelGWConfigureListener {
	/**
	 * Each call reports 0 for success or -1, with message giving the reason.
	 */
	void onGetMyProfileAsyncComplete(int resultCode, String message, Profile profile);

	void onGetFriendsListAsyncComplete(int resultCode, String message, Users users);

	void onGetSameChannelFriendsListAsyncComplete(int resultCode, String message, Users users);

	void onSendMessageAsyncComplete(int resultCode, String message, String response);
}
