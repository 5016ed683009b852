/*
 * Checks whether the device and the application's manifest are set up for GCM and NNI push
 * delivery, returning an int code where 0 means success. gcmCheckDevice looks only at the OS level
 * and whether the Google services framework package is installed. gcmCheckManifest and
 * nniCheckManifest each test the permission, then the receivers, then the services in a fixed
 * order, and the first failing step decides the code. Per-action lookups go to private helpers
 * that query PackageManager with intents restricted to the app's own package. Every method is
 * static and no state is kept between calls.
 */
package com.nhn.npush;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Build;

import com.nhn.nni.Logger;
import com.nhn.nni.NNIIntent;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class NPushCheckDevice {

	/**
	 * Only the presence of this package is tested; its version and contents are not read.
	 */
	private static final String GSF_PACKAGE = "com.google.android.gsf";

	/**
	 * The codes tell which step failed first. For example, a missing permission returns 1 before
	 * any receiver is examined.
	 */
	private static final int UNSUPPORTED_OPERATION_EXCEPTION = 5;

	private static final int MANIFEST_EXCEPTION_SERVICE = 4;

	private static final int MANIFEST_EXCEPTION_INTENTSERVICE = 3;

	private static final int MANIFEST_EXCEPTION_RECEIVER = 2;

	private static final int MANIFEST_EXCEPTION_PERMISSION = 1;

	private static final int CHECK_SUCCESS = 0;

	/**
	 * Checks whether the device can use GCM.
	 * 
	 * @param context
	 *            a Context instance
	 */
	public static int gcmCheckDevice(Context context) {
		int version = Build.VERSION.SDK_INT;
		
		// FROYO is API level 8; older platforms get code 5 without any package lookup.
		if (version < Build.VERSION_CODES.FROYO) {
			return UNSUPPORTED_OPERATION_EXCEPTION;
		} else {
			PackageManager packageManager = context.getPackageManager();
			try {
				// The returned PackageInfo is discarded; only a NameNotFoundException matters, and
				// it maps to code 5.
				packageManager.getPackageInfo(GSF_PACKAGE, 0);
			} catch (PackageManager.NameNotFoundException e) {
				return UNSUPPORTED_OPERATION_EXCEPTION;
			}
		}
		return CHECK_SUCCESS;
	}

	/**
	 * Checks the manifest entries GCM needs.
	 * 
	 * @param context
	 *            a Context instance
	 */
	public static int gcmCheckManifest(Context context) {
		PackageManager packageManager = context.getPackageManager();
		String packageName = context.getPackageName();
		// The permission name is built from the package name. For example, package com.example.app
		// requires com.example.app.permission.C2D_MESSAGE to be defined.
		String permissionName = packageName + ".permission.C2D_MESSAGE";

		try {
			packageManager.getPermissionInfo(permissionName,
					PackageManager.GET_PERMISSIONS);
		} catch (PackageManager.NameNotFoundException e) {
			return MANIFEST_EXCEPTION_PERMISSION;
		}

		PackageInfo receiverInfo;
		try {
			receiverInfo = packageManager.getPackageInfo(packageName,
					PackageManager.GET_RECEIVERS);
		} catch (PackageManager.NameNotFoundException e) {
			return MANIFEST_EXCEPTION_RECEIVER;
		}

		ActivityInfo[] receivers = receiverInfo.receivers;
		// A package that declares no receivers at all fails here with code 2.
		if (receivers == null || receivers.length == 0) {
			return MANIFEST_EXCEPTION_RECEIVER;
		}
		Logger.verbose("[GCMRegistrar] number of receivers for " + packageName
				+ ": " + receivers.length);

		Set<String> receiverPermissions = new HashSet<String>();
		// Collects the names of receivers guarded by the SEND permission. Receivers without it are
		// left out of the set, so they make checkReceiver fail if they handle either GCM action.
		for (ActivityInfo receiver : receivers) {
			if ("com.google.android.c2dm.permission.SEND"
					.equals(receiver.permission))
				receiverPermissions.add(receiver.name);
		}

		if (receiverPermissions.isEmpty())
			return MANIFEST_EXCEPTION_RECEIVER;

		// REGISTRATION and then RECEIVE must each be handled only by receivers from the set;
		// whichever fails first returns 2.
		if (checkReceiver(context, receiverPermissions,
				"com.google.android.c2dm.intent.REGISTRATION") != CHECK_SUCCESS) {
			return MANIFEST_EXCEPTION_RECEIVER;
		}

		if (checkReceiver(context, receiverPermissions,
				"com.google.android.c2dm.intent.RECEIVE") != CHECK_SUCCESS) {
			return MANIFEST_EXCEPTION_RECEIVER;
		}

		PackageInfo serviceInfo;
		try {
			serviceInfo = packageManager.getPackageInfo(packageName,
					PackageManager.GET_SERVICES);
		} catch (PackageManager.NameNotFoundException e) {
			return MANIFEST_EXCEPTION_SERVICE;
		}

		ServiceInfo[] services = serviceInfo.services;
		if (services == null || services.length == 0) {
			return MANIFEST_EXCEPTION_SERVICE;
		}
		Logger.verbose("[GCMRegistrar] number of services for " + packageName
				+ ": " + services.length);

		Set<String> receiverService = new HashSet<String>();
		for (ServiceInfo service : services) {
			// Only these two fully qualified class names are accepted; a service declared under
			// any other name is left out of the set.
			if ("com.nhn.npush.gcm.GcmService".equals(service.name)
					|| "com.nhn.npush.gcm.GcmInstanceIDService"
							.equals(service.name)) {
				receiverService.add(service.name);
			}
		}

		if (receiverService.isEmpty()) {
			return MANIFEST_EXCEPTION_SERVICE;
		}
		// The RECEIVE and InstanceID intents must each resolve to at least one service, and every
		// resolved service must be in the set; otherwise the result is 4.
		if (checkService(context, receiverService,
				"com.google.android.c2dm.intent.RECEIVE") != CHECK_SUCCESS) {
			return MANIFEST_EXCEPTION_SERVICE;
		}
		if (checkService(context, receiverService,
				"com.google.android.gms.iid.InstanceID") != CHECK_SUCCESS) {
			return MANIFEST_EXCEPTION_SERVICE;
		}

		return CHECK_SUCCESS;
	}

	/**
	 * Checks that every service handling the action is one of the given ones.
	 * 
	 * @param context
	 *            a Context instance
	 * @param ComponentNames
	 * @param action
	 */
	private static int checkService(Context context,
			Set<String> ComponentNames, String action) {
		PackageManager packageManager = context.getPackageManager();
		String packageName = context.getPackageName();

		Intent intent = new Intent(action);
		intent.setPackage(packageName);

		List<ResolveInfo> services = packageManager.queryIntentServices(intent,
				PackageManager.GET_INTENT_FILTERS);

		// An empty result means nothing in this package handles the action, which also counts as a
		// failure.
		if (services.isEmpty()) {
			return MANIFEST_EXCEPTION_SERVICE;
		}
		Logger.verbose("[GCMRegistrar] Found " + services.size()
				+ " services for action " + action);

		// A single resolving service outside the allowed set fails the whole check. For example,
		// allowed {GcmService} with resolved {GcmService, OtherService} returns 4.
		for (ResolveInfo info : services) {
			if (!ComponentNames.contains(info.serviceInfo.name)) {
				return MANIFEST_EXCEPTION_SERVICE;
			}
		}
		return CHECK_SUCCESS;
	}

	/**
	 * Checks that every receiver handling the action is one of the given ones.
	 * 
	 * @param context
	 *            a Context instance
	 * @param receiverPermissions
	 * @param action
	 */
	private static int checkReceiver(Context context,
			Set<String> receiverPermissions, String action) {
		PackageManager packageManager = context.getPackageManager();
		String packageName = context.getPackageName();

		Intent intent = new Intent(action);
		intent.setPackage(packageName);
		List<ResolveInfo> receivers = packageManager.queryBroadcastReceivers(
				intent, PackageManager.GET_INTENT_FILTERS);

		// As with services, no matching receiver in the package counts as a failure.
		if (receivers.isEmpty()) {
			return MANIFEST_EXCEPTION_RECEIVER;
		}
		Logger.verbose("[GCMRegistrar] Found " + receivers.size()
				+ " receivers for action " + action);

		for (ResolveInfo info : receivers) {
			// Receivers are matched by their activityInfo name. Any handler outside the
			// permission-guarded set returns 2, even when a valid one is also present.
			if (!receiverPermissions.contains(info.activityInfo.name)) {
				return MANIFEST_EXCEPTION_RECEIVER;
			}
		}
		return CHECK_SUCCESS;
	}

	/**
	 * Checks the manifest entries NNI needs.
	 * 
	 * @param context
	 */
	static int nniCheckManifest(Context context) {
		PackageManager pm = context.getPackageManager();
		String packageName = context.getPackageName();
		// The same scheme as the GCM check applies, using the NNI_MESSAGE suffix, so
		// com.example.app needs com.example.app.permission.NNI_MESSAGE.
		String permissionName = packageName + ".permission.NNI_MESSAGE";

		try {
			pm.getPermissionInfo(permissionName, PackageManager.GET_PERMISSIONS);
		} catch (PackageManager.NameNotFoundException e) {
			return MANIFEST_EXCEPTION_PERMISSION;
		}

		PackageInfo receiverInfo;
		try {
			receiverInfo = pm.getPackageInfo(packageName,
					PackageManager.GET_RECEIVERS);
		} catch (PackageManager.NameNotFoundException e) {
			return MANIFEST_EXCEPTION_RECEIVER;
		}

		ActivityInfo[] receivers = receiverInfo.receivers;
		if (receivers == null || receivers.length == 0) {
			return MANIFEST_EXCEPTION_RECEIVER;
		}
		Logger.debug("number of receivers for " + packageName + ": "
				+ receivers.length);

		// Logs each declared receiver name for diagnostics only.
		for (int i = 0; i < receivers.length; i++) {
			Logger.debug("receivers name : " + receivers[i].name);
		}

		// Unlike the GCM check, the receivers array is not filtered by permission;
		// nniCheckReceiver only uses it to log names when nothing matches.
		if (nniCheckReceiver(context, receivers,
				NNIIntent.ACTION_FROM_NNI_REGISTRATION) != CHECK_SUCCESS) {
			return MANIFEST_EXCEPTION_RECEIVER;
		}

		if (nniCheckReceiver(context, receivers,
				NNIIntent.ACTION_FROM_NNI_MESSAGE) != CHECK_SUCCESS) {
			return MANIFEST_EXCEPTION_RECEIVER;
		}

		// Any nonzero result from nniCheckService is reported as 3.
		int serviceCheckResult = nniCheckService(context);
		if (serviceCheckResult != CHECK_SUCCESS) {
			return MANIFEST_EXCEPTION_INTENTSERVICE;
		}

		return CHECK_SUCCESS;
	}

	/**
	 * Checks that the application's NPushIntentService is declared.
	 * 
	 * @param context
	 *            a Context instance
	 */
	private static int nniCheckService(Context context) {
		Intent intent = new Intent();
		intent.setPackage(context.getPackageName());
		// The intent explicitly names the class formed from the package name plus
		// ".NPushIntentService", for example com.example.app.NPushIntentService, so the query
		// returns nothing unless that exact service is declared.
		intent.setClassName(
				context.getPackageName(),
				context.getPackageName()
						+ BaseIntentService.DEFAULT_INTENT_SERVICE_CLASS_NAME);

		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> services = pm.queryIntentServices(intent,
				PackageManager.GET_INTENT_FILTERS);

		if (services.isEmpty()) {
			return MANIFEST_EXCEPTION_INTENTSERVICE;
		}

		return CHECK_SUCCESS;
	}

	/**
	 * Checks that a receiver handles the action with the package category.
	 * 
	 * @param context
	 *            a Context instance
	 * @param receivers
	 * @param action
	 */
	private static int nniCheckReceiver(Context context,
			ActivityInfo[] receivers, String action) {
		PackageManager pm = context.getPackageManager();
		String packageName = context.getPackageName();

		// The package name is added as a category, so only receivers whose filter lists that
		// category match. One match is enough, and which receiver matched is not checked.
		Intent intent = new Intent(action).addCategory(packageName);
		intent.setPackage(packageName);
		List<ResolveInfo> recvList = pm.queryBroadcastReceivers(intent,
				PackageManager.GET_INTENT_FILTERS);

		if (recvList.isEmpty()) {
			// Builds a listing of every declared receiver so the log shows what exists when none
			// matched.
			String declaredReceivers = "";
			for (ActivityInfo info : receivers) {
				declaredReceivers += " [Name : " + info.name + "]\n";
			}
			Logger.debug("Receiver List \n" + declaredReceivers);
			return MANIFEST_EXCEPTION_RECEIVER;
		}
		Logger.debug("Found " + recvList.size() + " receivers for action "
				+ action);

		return CHECK_SUCCESS;
	}
}
