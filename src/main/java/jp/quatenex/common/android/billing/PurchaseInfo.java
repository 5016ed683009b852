package jp.quatenex.common.android.billing;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * One purchase: the store, payload and product, the parameters sent to the shop server, the value
 * handed back in the result, and the locale of the messages.
 */
public class PurchaseInfo implements Cloneable {
	public PG pg;
	public String payload;
	public String productId;
	/**
	 * Starts empty rather than null, so addApiParam works without setup.
	 */
	public Map<String, String> apiParam = new HashMap<String, String>();
	public String returnParam;
	public Locale locale;

	public void addApiParam(String key, String value) {
		apiParam.put(key, value);
	}

	@Override
	public PurchaseInfo clone() {
		try {
			PurchaseInfo copy = (PurchaseInfo) super.clone();
			// super.clone would share apiParam; a new map keeps the two objects' parameters apart.
			copy.apiParam = new HashMap<String, String>(apiParam);
			return copy;
		} catch (CloneNotSupportedException e) {
			// Cannot happen, since the class implements Cloneable.
			throw new AssertionError(e);
		}
	}

	@Override
	public String toString() {
		// payload and locale are left out of this text.
		return "PurchaseInfo [pg=" + pg + ", productId=" + productId + ", apiParam=" + apiParam
				+ ", returnParam=" + returnParam + "]";
	}
}
