// Stand-in for the in-app billing library (not available here): the languages of its messages.
package jp.quatenex.common.android.billing.commons;

import java.util.Locale;

public enum LocaleFlag {
    EN,
    JA;

    public static LocaleFlag getInstance(Locale locale) {
        return locale != null && "ja".equals(locale.getLanguage()) ? JA : EN;
    }
}
