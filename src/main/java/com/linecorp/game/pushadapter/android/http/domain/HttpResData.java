/*
 * Plain mutable holder; resCode stays 0 unless set, and ServerCommunicator sets only the body and
 * the time, using System.currentTimeMillis.
 */
package com.linecorp.game.pushadapter.android.http.domain;

/**
 * Status code, body and read time of one response.
 */
public class HttpResData {
	private int resCode;
	private String resBody;
	private long resTime;

	public int getResCode() {
		return resCode;
	}

	public void setResCode(int resCode) {
		this.resCode = resCode;
	}

	public String getResBody() {
		return resBody;
	}

	public void setResBody(String resBody) {
		this.resBody = resBody;
	}

	public long getResTime() {
		return resTime;
	}

	public void setResTime(long resTime) {
		this.resTime = resTime;
	}
}
