/*
 * Logging entry points named after the usual levels; each method body is empty, so calls produce
 * no output.
 */
package com.linecorp.LGTMTMG;

public class LogUtil
{
	public final static void v(String tag, String msg) {
	}
	public final static void d(String tag, String msg) {
	}
	public final static void i(String tag, String msg) {
	}
	public final static void w(String tag, String msg) {
	}
	public final static void e(String tag, String msg) {
	}
}
