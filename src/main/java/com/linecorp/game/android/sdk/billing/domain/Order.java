package com.linecorp.game.android.sdk.billing.domain;

/**
 * A reserved purchase: its order id and the reservation status (0 for reserved).
 */
public class Order {
	/**
	 * Gson fills these by field name from the reservation reply, so renaming a field drops its
	 * value.
	 */
	private String orderId;
	private String status;

	public String getOrderId() {
		return orderId;
	}

	public String getStatus() {
		return status;
	}
}
