// Stand-in for the notice service library (not available here): the service's language codes.
package jp.quatenex.common.android.notice.util;

import java.util.Locale;

public class LanguageUtil {
    /** ISO language code, but "kr" for Korean and zh_TW/zh_CN for Chinese. */
    public static String getLanguageCode(Locale locale) {
        String language = locale.getLanguage();
        if ("ko".equals(language)) {
            return "kr";
        }
        if ("zh".equals(language)) {
            return "TW".equals(locale.getCountry()) || "HK".equals(locale.getCountry()) ? "zh_TW" : "zh_CN";
        }
        return language;
    }
}
