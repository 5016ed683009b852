package jp.obnotia.vampcocos2dx;

import android.app.Activity;

/**
 * Hands the game's activity to the VAMP glue: init when the activity is created, fin when it is
 * destroyed.
 */
public class VAMPCocos2dx {

	/**
	 * Replaces any earlier activity; fin drops it so none stays referenced.
	 */
	public static void init(Activity activity) {
		VAMPWrapper.activity = activity;
	}

	public static void fin() {
		VAMPWrapper.activity = null;
	}
}
