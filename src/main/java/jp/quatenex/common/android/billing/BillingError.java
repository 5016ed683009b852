/*
 * Holds the outcome of a billing operation as one integer that joins a step number and a two-digit
 * status, plus a message and keyed reasons. Each constructor builds that integer through
 * setStatusCode, and getStep recovers the step by dividing by 100.
 */
package jp.quatenex.common.android.billing;

import java.util.HashMap;
import java.util.Map;

public class BillingError {

	/**
	 * Combined code such as 302, built by setStatusCode; 0 only until a constructor runs.
	 */
	public int status = 0;
	public String statusMessage = "";
	/**
	 * Free-form details keyed by caller-chosen strings; a repeated key replaces the earlier
	 * reason.
	 */
	public final Map<String, String> reasonMap = new HashMap<String, String>();
	
	//BillingStep
	public static final int STEP_PREPARE = 1;
	public static final int STEP_RESERVE = 2;
	public static final int STEP_PURCHASE = 3;
	public static final int STEP_CONFIRM = 4;
	public static final int STEP_UNKNOWN = 5;
	public static final int STEP_SUBS_VALIDATION = 6;
	//BillingStatus
	public static final int SUCCESS = 0;
	public static final int STATUS_PREPARE_INVALID = 1;
	public static final int STATUS_PREPARE_PROGRESS = 2;
	public static final int STATUS_RESERVE_FAIL = 1;
	public static final int STATUS_RESERVE_REJECT = 2;
	public static final int STATUS_PURCHASE_FAIL = 1;
	public static final int STATUS_PURCHASE_CANCEL = 2;
	public static final int STATUS_MARKET_UNUSABLE = 21;
	public static final int STATUS_CONFIRM_FAIL_DATA = 22;
	public static final int STATUS_CONSUME_FAIL = 23;
	public static final int STATUS_CONFIRM_LATER = 2;
	public static final int STATUS_NETWORK = 91;
	public static final int STATUS_SUBS_VALIDATION_FAIL = 1;
	public static final int STATUS_SUBS_NOT_EXIST = 2;
	public static final int STATUS_SERVER = 92;
	public static final int STATUS_UNEXPECTED = 99;

	public static final int STATUS_REQUEST_FORMAT_ERROR = 100;
	//AUTH
	public static final int STATUS_AUTH = 93;
	
	/**
	 * These equal step * 100 + status; for example STEP_RESERVE 2 with STATUS_RESERVE_REJECT 2
	 * gives 202.
	 */
	public static final int STATUS_CODE_RESERVATION_REJECT = 202;
	public static final int STATUS_CODE_PURCHASE_CANCEL = 302;
	public static final int STATUS_CODE_CONFIRM_FAIL = 401;
	public static final int STATUS_CODE_CONFIRM_HOLD = 402;
	public static final int STATUS_CODE_CONSUME_FAIL = 523;
	
	public BillingError(int step, int status) {
		setStatusCode(step, status);
	}
	
	public BillingError(int step, int status, String reason) {
		setStatusCode(step, status);
		// Keys the reason by the combined code; for example STEP_PREPARE with
		// STATUS_PREPARE_INVALID uses the key "101".
		this.addReason("" + this.status, reason);
	}
	
	public BillingError(int step, int status, String key, String reason) {
		setStatusCode(step, status);
		this.addReason(key, reason);
	}
	
	public void addReason(String key, String reason) {
		reasonMap.put(key, reason);
	}
	
	public void setStatusCode(int step, int status) {
		try {
			// Concatenates the step and a zero-padded status, so step 4 with status 1 gives "401",
			// which parses to 401.
			this.status = Integer.valueOf(String.format("%d%02d", step, status));
		} catch (Exception e) {
			// A format that cannot be parsed, such as a negative status producing "1-1", falls
			// back to 599.
			this.status = Integer.valueOf(String.format("%d%02d", STEP_UNKNOWN, STATUS_UNEXPECTED));
		}
	}
	
	public int getStep() {
		// Integer division removes the two status digits; 523 gives step 5.
		return this.status / 100;
	}

	@Override
	public String toString() {
		return "BillingError [status=" + status + ", statusMessage="
				+ statusMessage + ", reasonMap=" + reasonMap + "]";
	}
	
}
