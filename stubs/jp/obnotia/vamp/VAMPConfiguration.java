// Stand-in for the VAMP ad SDK (not available here): the video player's settings.
package jp.obnotia.vamp;

/**
 * Every setting is stored but never read, because no video player or close alert is ever shown
 * here.
 */
public class VAMPConfiguration {
    private static final VAMPConfiguration instance = new VAMPConfiguration();
    private boolean playerCancelable;
    private String playerAlertTitleText;
    private String playerAlertBodyText;
    private String playerAlertCloseButtonText;
    private String playerAlertContinueButtonText;

    public static VAMPConfiguration getInstance() {
        return instance;
    }

    public void setPlayerCancelable(boolean cancelable) {
        playerCancelable = cancelable;
    }

    public void setPlayerAlertTitleText(String text) {
        playerAlertTitleText = text;
    }

    public void setPlayerAlertBodyText(String text) {
        playerAlertBodyText = text;
    }

    public void setPlayerAlertCloseButtonText(String text) {
        playerAlertCloseButtonText = text;
    }

    public void setPlayerAlertContinueButtonText(String text) {
        playerAlertContinueButtonText = text;
    }
}
