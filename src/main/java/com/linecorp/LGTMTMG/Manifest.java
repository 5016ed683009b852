/*
 * Holds the app's C2D_MESSAGE permission name as a compile-time constant.
 */
package com.linecorp.LGTMTMG;

public final class Manifest {
	public static final class permission
	{
		 public static final String C2D_MESSAGE="com.linecorp.LGTMTMG.permission.C2D_MESSAGE";

	}
}
