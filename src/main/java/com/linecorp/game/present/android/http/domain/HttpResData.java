package com.linecorp.game.present.android.http.domain;

/**
 * Body of a response and the time it was read.
 */
public class HttpResData {
	private String resBody;
	private long resTime;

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
