package com.linecorp.game.guestlogin.android.constant;

import java.util.HashMap;
import java.util.Map;

public class ConstantInfo {

	// API Path: the app id and the device UUID are appended to each path.
	public static Map<String, String> apiPath = new HashMap<String, String>() {
		{
			// The trailing slash matters, because the app id is appended directly after it.
			put("addUser", "guest/addUser/");
			put("refreshToken", "guest/refreshToken/");
		}
	};
}
