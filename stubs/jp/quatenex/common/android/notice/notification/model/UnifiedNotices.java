// Stand-in for the notice service library (not available here): notices, new count and app info, each with its own result.
package jp.quatenex.common.android.notice.notification.model;

import jp.quatenex.common.android.notice.appinfo.dto.AppInfoData;
import jp.quatenex.common.android.notice.board.model.BoardNewCount;
import jp.quatenex.common.android.notice.model.NoticeException;

public class UnifiedNotices {
    public NotificationList notifications;
    public boolean notificationResult;
    public NoticeException notificationError;
    public BoardNewCount newCount;
    public boolean newCountResult;
    public NoticeException newCountError;
    public AppInfoData appInfo;
    public boolean appInfoResult;
    public NoticeException appInfoError;
}
