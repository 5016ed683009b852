// Stand-in for the VAMP ad SDK (not available here).
package jp.obnotia.vamp;

public interface VAMPGetCountryCodeListener {
    void onCountryCode(String countryCode);
}
