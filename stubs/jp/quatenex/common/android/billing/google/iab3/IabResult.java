// Stand-in for the in-app billing library (not available here): a store call's response code (0 is OK) and message.
package jp.quatenex.common.android.billing.google.iab3;

public class IabResult {
    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == 0;
    }

    @Override
    public String toString() {
        return "IabResult: " + message + " (response: " + response + ")";
    }
}
