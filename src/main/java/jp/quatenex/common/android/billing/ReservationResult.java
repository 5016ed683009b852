package jp.quatenex.common.android.billing;

/**
 * A reservation: status 0 when reserved, the order id, and where the purchase is confirmed.
 */
public class ReservationResult {
	/**
	 * 0 means reserved, as the class comment says; other values mean not reserved.
	 */
	public int status;
	public String nhnOrderId;
	public String confirmUrl;

	@Override
	public String toString() {
		return "ReservationResult [status=" + status + ", nhnOrderId=" + nhnOrderId + ", confirmUrl=" + confirmUrl + "]";
	}
}
