/*
 * A plain record of client attributes whose public fields other code fills and reads directly; it
 * has no methods or checks, so any field may be null or zero.
 */
package com.linecorp.common.android.growthy;

/**
 * What growthy knows of the client: SDK, app, device, locale, user and network.
 */
public class GrowthyClientInfo {
    public String sdkVersion;
    public String applicationIdentifier;
    public String applicationVersion;
    public int platformType;
    public String platformVersion;
    public String terminalIdentifier;
    public String deviceName;
    public String countryCode;
    public String languageCode;
    public String mid;
    public String networkStatus;
    public int loginType;
    public String marketCode;
    public String mobileCountryCode;
    public String mobileNetworkCode;
    /**
     * Kept as a String rather than a number, so its format is set by whoever fills it.
     */
    public String clientTimestamp;
    public String lineGameSdkVersion;
}
