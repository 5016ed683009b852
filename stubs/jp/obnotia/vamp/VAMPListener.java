// Stand-in for the VAMP ad SDK (not available here): an ad slot's events.
package jp.obnotia.vamp;

public interface VAMPListener {
    void onReceive(String adSlotId, String mediationId);

    void onFailedToLoad(VAMPError error, String adSlotId);

    void onFailedToShow(VAMPError error, String adSlotId);

    void onExpired(String adSlotId);

    void onComplete(String adSlotId, String mediationId);

    void onClose(String adSlotId, String mediationId);
}
