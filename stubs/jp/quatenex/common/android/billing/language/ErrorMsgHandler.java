// Stand-in for the in-app billing library (not available here): the message for an error status.
package jp.quatenex.common.android.billing.language;

import jp.quatenex.common.android.billing.commons.LocaleFlag;

public class ErrorMsgHandler {
    public static String getMessage(MessagesFactory.Messages messages, int status) {
        boolean ja = messages.flag == LocaleFlag.JA;
        switch (status / 100) {
            case 1:
                return ja ? "購入の準備ができません。(" + status + ")" : "The purchase cannot be prepared. (" + status + ")";
            case 2:
                return ja ? "予約できません。(" + status + ")" : "The purchase cannot be reserved. (" + status + ")";
            case 3:
                return ja ? "購入できません。(" + status + ")" : "The purchase did not complete. (" + status + ")";
            default:
                return ja ? "エラーが発生しました。(" + status + ")" : "An error occurred. (" + status + ")";
        }
    }
}
