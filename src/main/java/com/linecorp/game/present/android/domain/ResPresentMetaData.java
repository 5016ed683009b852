/*
 * Read-only reply envelope whose data is a list of PresentMeta, each carrying a string-to-string
 * map; without setters, only reflective deserialization fills it.
 */
package com.linecorp.game.present.android.domain;

import java.util.List;
import java.util.Map;

public class ResPresentMetaData {
	private String txid;
	private long statusCode;
	private String statusMessage;
	private List<PresentMeta<Map<String, String>>> data;

	public String getTxid() {
		return txid;
	}

	public long getStatusCode() {
		return statusCode;
	}

	public String getStatusMessage() {
		return statusMessage;
	}

	public List<PresentMeta<Map<String, String>>> getData() {
		return data;
	}
}
