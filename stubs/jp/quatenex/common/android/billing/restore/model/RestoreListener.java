// Stand-in for the in-app billing library (not available here).
package jp.quatenex.common.android.billing.restore.model;

public interface RestoreListener {
    void onRestoreResult(RestoreResult result);
}
