// Stand-in for the notice service library (not available here): the notices for the user.
package jp.quatenex.common.android.notice.notification.model;

import java.util.ArrayList;
import java.util.List;

public class NotificationList {
    private long lastRv;
    private long timestamp;
    private boolean internal;
    private List<NotificationData> notifications = new ArrayList<NotificationData>();

    public long getLastRv() {
        return lastRv;
    }

    public int getCount() {
        return notifications.size();
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isInternal() {
        return internal;
    }

    public List<NotificationData> getNotifications() {
        return notifications;
    }
}
