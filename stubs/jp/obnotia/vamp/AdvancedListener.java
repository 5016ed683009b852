// Stand-in for the VAMP ad SDK (not available here): the start and result of each ad network's load.
package jp.obnotia.vamp;

public interface AdvancedListener {
    void onLoadStart(String adSlotId, String mediationId);

    void onLoadResult(String adSlotId, boolean success, String mediationId, String errorMessage);
}
