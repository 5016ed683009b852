// Stand-in for the VAMP ad SDK (not available here): why an ad did not load or show.
package jp.obnotia.vamp;

public enum VAMPError {
    NOT_SUPPORTED_OS_VERSION,
    SERVER_ERROR,
    NO_ADSTOCK,
    NO_ADNETWORK,
    NEED_CONNECTION,
    SETTING_ERROR,
    UNKNOWN,
    USER_CANCEL,
    NOT_LOADED_AD,
    FREQUENCY_CAPPED
}
