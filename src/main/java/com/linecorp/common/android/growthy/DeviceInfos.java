package com.linecorp.common.android.growthy;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Provide information of device.
 */
class DeviceInfos {
    /**
     * Token enumeration for substitution of separator characters.
     */
    private enum ReplacedToken {
        /**
         * Separator characters. replaceString with no tokens replaces all five, in this order.
         */
        SPACE(" "), DOT("."), SEMICOLON(";"), COMMMA(","), SLASH("/");

        /**
         * A string value.
         */
        private String value;

        ReplacedToken(final String v) {
            this.value = v;
        }

        /**
         * Get value which this enumeration holds.
         * @return value  String representation of token.
         */
        private String getValue() {
            return this.value;
        }
    }

    /**
     * Character length of MCC.
     */
    private static final int MCC_LENGTH = 3;

    /**
     * Version code of these sdk.
     */
    private static String sLGCVersion = "";
    /**
     * Cached Offset Time String.
     */
    private static String sCachedOffsetStringLocalTimeFromUTC;
    /**
     * Cached Offset Raw Time.
     */
    private static long sLastRawOffsetInTimeZone = Long.MIN_VALUE;
    /**
     * Instance lock.
     */
    private static final Object sInstanceLock = new Object();

    /**
     * flag that read file to acquire properties.
     */
    private static boolean sHasReadFile = false;

    /**
     * Function to avoid instance for each class item.
     */
    private DeviceInfos() { }

    /**
     * Get country code by SIM.
     * @param context application context
     * @return Country code by SIM.
     */
    private static String getCountryCodeBySim(final Context context) {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        return tm.getSimCountryIso().toUpperCase(Locale.ENGLISH);
    }

    /**
     * Get country code.
     * @return Country code
     */
    public static String getCountryCodeByLocale() {
        return Locale.getDefault().getCountry().toUpperCase(Locale.ENGLISH);
    }

    /**
     * Get country code from configuration.
     * @param context Application context
     * @return  country code from configuration.
     */
    public static String getCountryCodeByConfig(final Context context) {
        return context.getResources().getConfiguration().locale.getCountry()
                .toUpperCase(Locale.ENGLISH);
    }

    /**
     * Get country code.
     * @param context  Application context.
     * @return Country code.
     */
    public static String getCountryCode(final Context context) {

        // Tries SIM, then configuration locale, then default locale. The first value of one or two
        // characters wins, else "ZZ". An exception in one source moves on to the next.
        String countryCode = null;

        // get Country code by SIM.
        try {
            countryCode = getCountryCodeBySim(context);
            if (isValidCountryCode(countryCode)) {
                return countryCode;
            }
        } catch (final Exception e) {
            countryCode = null;
        }

        //get Country code by Configuration.
        try {
            countryCode = getCountryCodeByConfig(context);
            if (isValidCountryCode(countryCode)) {
                return countryCode;
            }
        } catch (final Exception e) {
            countryCode = null;
        }

        //get Country code by Locale.
        try {
            countryCode = getCountryCodeByLocale();
            if (isValidCountryCode(countryCode)) {
                return countryCode;
            }
        } catch (final Exception e) {
            countryCode = null;
        }

        return "ZZ";
    }

    /**
     * Function to check returned value is valid country code or not.
     * @param  cc country code
     * @return is valid or not.
     */
    private static boolean isValidCountryCode(final String cc) {
        // Only length 1 or 2 passes; empty and three-letter codes are rejected.
        if (TextUtils.isEmpty(cc)) {
            return false;
        } else if (cc.length() > 2) {
            return false;
        }

        return true;
    }

    /**
     * Get Offset String localtim from UTC.
     * @return Offset String from UTC.
     */
    public static String getOffsetStringLocalTimeFromUTC() {
        // Cache Time Zone result.
        final long rawOffsetInTimeZone = TimeZone.getDefault().getRawOffset();
        // The cache is reused only while the raw offset is unchanged. getRawOffset excludes
        // daylight saving, so this is the standard offset.
        if (sCachedOffsetStringLocalTimeFromUTC != null
                && sLastRawOffsetInTimeZone == rawOffsetInTimeZone) {
            return sCachedOffsetStringLocalTimeFromUTC;
        }
        sLastRawOffsetInTimeZone = rawOffsetInTimeZone;

        StringBuilder offset = new StringBuilder();
        long rawOffset = rawOffsetInTimeZone;

        // The sign is taken first so the division works on a positive value. Example: -12600000 ms
        // gives "-3:30", 32400000 gives "+9:00". Hours are not zero-padded.
        if (rawOffset < 0) {
            offset.append("-");
            rawOffset *= -1;
        } else {
            offset.append("+");
        }

        offset.append(rawOffset / (3600 * 1000));
        offset.append(":");
        long min = ((rawOffset % (3600 * 1000)) / 60000);

        // Pads minutes to two digits, e.g. 5 becomes "05".
        if (min < 10) {
            offset.append("0");
        }

        sCachedOffsetStringLocalTimeFromUTC = offset.append(min).toString();
        return sCachedOffsetStringLocalTimeFromUTC;
    }

    /**
     * Get String representation of current language.
     * @return zz or current language.
     */
    public static String getLanguage() {
        // null falls back to "zz"; an empty language is returned as is.
        String language = Locale.getDefault().getLanguage();
        if (language == null) {
            return "zz";
        }
        return language;
    }

    /**
     * Get Application version.
     * @param context Application context.
     * @return Application version, if acquire error return empty string.
     */
    public static String getApplicationVersion(final Context context) {
        // Stays empty when the package is not found or versionName is null.
        String version = "";

        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(
                    context.getPackageName(), 0);
            if (info.versionName != null) {
                version = info.versionName;
            }
        } catch (final PackageManager.NameNotFoundException e) {
            ;
        }

        return version;
    }

    /**
     * Replace character in source string by tokens.
     * @param source Source character string.
     * @param tokens Tokens that would be replaced.
     * @return replaced character string.
     */
    private static String replaceString(final String source,
            final ReplacedToken... tokens) {
        // Replaces with "_", e.g. "4.4.2" becomes "4_4_2" and "Nexus 5" becomes "Nexus_5".
        return replaceString(source, "_", tokens);
    }

    /**
     * Replace character in source string by tokens.
     * @param source Source character string .
     * @param replacement replacement character.
     * @param tokens tokens that would be replaced.
     * @return replaced character string.
     */
    private static String replaceString(final String source,
            final String replacement, final ReplacedToken... tokens) {
        // A null source gives "", so callers never append "null".
        if (null == source) {
            return "";
        }

        String results = source;

        String target = replacement;
        if (null == target) {
            target = "_";
        }

        ReplacedToken[] orders = tokens;
        // An empty token list means every token, e.g. "a/b;c" becomes "a_b_c".
        if (orders.length == 0) {
            orders = ReplacedToken.values();
        }

        // Replace by tokens
        for (ReplacedToken token : orders) {
            results = results.replace(token.getValue(), target);
        }

        return results;
    }

    /**
     * Get Current SDK version.
     * @return SDK version
     */
    public static String getLGCVersion(final Context context) {
        // The lock keeps the one-time read to a single thread; the result is cached in
        // sLGCVersion.
        synchronized (sInstanceLock) {
            // read only once
            if (sHasReadFile == false) {
                // The version is "LGC" followed by the read value, e.g. sdk_version "1.2.3" gives
                // "LGC1.2.3". If nothing is read it stays "LGC".
                sLGCVersion = "LGC";

                InputStream json = null;
                if (context != null) {
                    try {
                        json = context.getAssets().open("sdk_versions/LGCore.json");

                        String buf = "";
                        {
                            final BufferedReader bReader = new BufferedReader(new InputStreamReader(json));
                            String line = null;
                            while ((line = bReader.readLine()) != null) {
                                // The whole file is joined with newlines before JSON parsing. A
                                // read or parse error leaves only the prefix.
                                buf += line + "\n";
                            }
                            final String ver = new JSONObject(buf).getString("sdk_version");
                            sLGCVersion += ver;
                        }
                    } catch (final Exception e) {
                    } finally {
                        if (json != null) {
                            try {
                                json.close();
                            } catch (final IOException e) {
                            }
                        }
                    }
                }

                InputStream properties = null;

                // fail read json, try properties
                if (sLGCVersion == "LGC") {
                    if (context != null) {
                        try {
                            properties = context.getAssets().open("LGCore.properties");
                            Properties prop = new Properties();
                            prop.load(properties);
                            // A missing sdkVersion appends "", leaving "LGC".
                            String ver = prop.getProperty("sdkVersion", "");
                            sLGCVersion += ver;
                            return sLGCVersion;
                        } catch (final Exception e) {
                        } finally {
                            if (properties != null) {
                                try {
                                    properties.close();
                                } catch (final IOException e) {
                                }
                            }
                        }
                    }
                }
                sHasReadFile = true;
            }
            return sLGCVersion;
        }
    }

    /**
     * Get Carrier that the device will be connected.
     * @param context Application Context.
     * @return Carrier ID.
     */
    public static String getCarrier(final Context context) {
        // getNetworkOperator holds the MCC followed by the MNC, e.g. "44010" gives "440/10". A
        // value shorter than three characters throws and yields "".
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);

            String carrier = tm.getNetworkOperator();
            String ps = "";
            if (carrier == null) {
                carrier = "";
            }
            ps = carrier.substring(MCC_LENGTH);

            return carrier.substring(0, MCC_LENGTH) + "/" + ps;
        } catch (Exception e) {
        }
        return "";
    }

   /**
    * Get MCC.
    * @param context Application context.
    * @return MCC.
    */
   public static String getMCC(final Context context) {
       // First three characters, e.g. "310260" gives "310". Empty on any failure.
       String mcc = "";
       try {
           TelephonyManager tm = (TelephonyManager) context
                   .getSystemService(Context.TELEPHONY_SERVICE);

           String carrier = tm.getNetworkOperator();
           mcc = carrier.substring(0, MCC_LENGTH);
       } catch (Exception e) {
       }
       return mcc;
   }

   /**
    * Get MNC.
    * @param context Application context.
    * @return MNC.
    */
  public static String getMNC(final Context context) {
      // Everything after the first three characters, e.g. "310260" gives "260". Empty on any
      // failure.
      String mnc = "";
      try {
          TelephonyManager tm = (TelephonyManager) context
                  .getSystemService(Context.TELEPHONY_SERVICE);

          String carrier = tm.getNetworkOperator();
          mnc = carrier.substring(MCC_LENGTH);
      } catch (Exception e) {
      }
      return mnc;
  }

    /**
     * This function supports for the campaign process.
     * @param context               context
     * @param gameId                gameId
     * @param appTerminalId         appTerminalId
     * @param mid                   mid
     * @param loginType             loginType
     * @param marketCode            marketCode
     * @return  UserAgent
     */
    public static String getGrowthyUa(final Context context,
            final String gameId,
            final String appTerminalId,
            final String mid,
            final int loginType,
            final String marketCode) {

        // Fields are separated by ';' and some pairs by '/', which is why device values go through
        // replaceString. gameId, appTerminalId and marketCode are appended unchanged and must not
        // contain these characters. Field order is fixed, and mid appears twice.
        StringBuffer strBuf = new StringBuffer();
        strBuf.append("Growthy");
        strBuf.append("/");
        strBuf.append(Constants.getVersion());
        strBuf.append(";");
        strBuf.append(gameId);
        strBuf.append("/");
        strBuf.append(replaceString(
                DeviceInfos.getApplicationVersion(context)));
        strBuf.append(";");

        // Fixed value
        strBuf.append("2");
        strBuf.append("/");
        strBuf.append(replaceString(Build.VERSION.RELEASE));
        strBuf.append(";");

        strBuf.append(appTerminalId);
        strBuf.append(";");
        strBuf.append(replaceString(Build.MODEL));
        strBuf.append(";");
        strBuf.append(replaceString(
                getCountryCode(context)));
        strBuf.append(";");
        strBuf.append(replaceString(DeviceInfos.getLanguage()));
        strBuf.append(";");
        strBuf.append(replaceString(mid));
        strBuf.append(";");

        strBuf.append(NetworkReachability.getCurrentNetworkType());
        strBuf.append(";");
        strBuf.append(loginType);
        strBuf.append(";");
        strBuf.append(replaceString(DeviceInfos.getCarrier(context)));
        strBuf.append(";");
        strBuf.append(marketCode);
        strBuf.append(";");
        strBuf.append(replaceString(mid));
        strBuf.append(";");

        // Locale.UK keeps ASCII digits whatever the device locale. A new formatter is made per
        // call because SimpleDateFormat is not thread-safe.
        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.UK);
        String datetime = sdf.format(new Date());
        strBuf.append(datetime);
        strBuf.append(";");
        strBuf.append(DeviceInfos.getLGCVersion(context));

        return strBuf.toString();
    }

    /**
     * get ClientInfo data.
     * @param context                   context
     * @param gameId                    gameId
     * @param appTerminalId             appTerminalId
     * @param mid                       mid
     * @param loginType                 loginType
     * @param marketCode                marketCode
     * @return    GrowthyClientInfoHeader
     */
    static GrowthyClientInfo getClientInfo(final Context context,
            final String gameId,
            final String appTerminalId,
            final String mid,
            final int loginType,
            final String marketCode) {

        // Holds the same values as getGrowthyUa, but as fields. MCC and MNC are kept separately
        // instead of the combined carrier string.
        final GrowthyClientInfo clientInfo = new GrowthyClientInfo();
        clientInfo.sdkVersion = Constants.getVersion();
        clientInfo.applicationIdentifier = gameId;
        clientInfo.applicationVersion = replaceString(DeviceInfos.getApplicationVersion(context));

        // Fixed value
        clientInfo.platformType = 2;
        clientInfo.platformVersion = replaceString(Build.VERSION.RELEASE);
        clientInfo.terminalIdentifier = appTerminalId;
        clientInfo.deviceName = replaceString(Build.MODEL);
        clientInfo.countryCode = replaceString(getCountryCode(context));
        clientInfo.languageCode = replaceString(DeviceInfos.getLanguage());
        clientInfo.mid = replaceString(mid);
        clientInfo.networkStatus = NetworkReachability.getCurrentNetworkType();
        clientInfo.loginType = loginType;
        clientInfo.marketCode = marketCode;
        // MCC and MNC are not passed through replaceString.
        clientInfo.mobileCountryCode = getMCC(context);
        clientInfo.mobileNetworkCode = getMNC(context);

        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.UK);
        clientInfo.clientTimestamp = sdf.format(new Date());
        clientInfo.lineGameSdkVersion = DeviceInfos.getLGCVersion(context);
        return clientInfo;
    }
}
