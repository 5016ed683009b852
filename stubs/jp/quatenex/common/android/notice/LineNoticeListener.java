// Stand-in for the notice service library (not available here): told of banners and app links.
package jp.quatenex.common.android.notice;

import jp.quatenex.common.android.notice.notification.model.NotificationData;

public interface LineNoticeListener {
    void onShowBanner(NotificationData notificationData);

    void onReceiveAppLink(String appLink);
}
