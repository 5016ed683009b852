// Stand-in for the in-app billing library (not available here): the error messages of a language.
package jp.quatenex.common.android.billing.language;

import jp.quatenex.common.android.billing.commons.LocaleFlag;

public class MessagesFactory {
    public static Messages getMessages(LocaleFlag flag) {
        return new Messages(flag);
    }

    public static class Messages {
        final LocaleFlag flag;

        Messages(LocaleFlag flag) {
            this.flag = flag;
        }
    }
}
