// Stand-in for the VAMP ad SDK (not available here): the user's consent settings.
package jp.obnotia.vamp;

public class VAMPPrivacySettings {
    public enum ConsentStatus {
        UNKNOWN,
        ACCEPTED,
        DENIED
    }

    public enum UnderAgeOfConsent {
        UNKNOWN,
        TRUE,
        FALSE
    }

    public interface UserConsentListener {
        void onRequired(boolean isRequired);
    }
}
