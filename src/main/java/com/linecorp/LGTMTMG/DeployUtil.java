/*
 * Reads the app's own package metadata through PackageManager: whether it is built debuggable, and
 * its version name. Both methods swallow NameNotFoundException and fall back to false or an empty
 * string.
 */
package com.linecorp.LGTMTMG;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

public class DeployUtil {

	public static boolean isDebuggable(Context ctx) {
		PackageManager pm = ctx.getPackageManager();
		ApplicationInfo appinfo;
		try {
			appinfo = pm.getApplicationInfo(ctx.getPackageName(), 0);
		} catch (NameNotFoundException e) {
			return false;
		}
		// Masks the flags word, so the result is true only when the FLAG_DEBUGGABLE bit is set.
		return (0 != (appinfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
	}
	
	public static String getVersionName(Context ctx)
	{
	    PackageManager pm = ctx.getPackageManager();
	    // Returned unchanged if the package lookup fails.
	    String versionName = "";
	    try
	    {
	        PackageInfo info = pm.getPackageInfo(ctx.getPackageName(), 0);
	        versionName = info.versionName;
	    }
	    catch (NameNotFoundException e)
	    {
	    }
	    return versionName;
	}
}
