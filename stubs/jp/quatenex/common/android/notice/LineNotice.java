// Stand-in for the notice service library (not available here). It asks the notice server for app info, notices
// and boards (GET {server}/notice/{appId}/...) on a worker thread and always answers on the main
// thread, with an error when the server cannot be reached. The server is the setting
// notice.server (a system property), https://notice.example by default. showNotices shows each
// notice in a plain dialog over the context it was initialised with, one after another. Boards are
// shown by opening their page.
package jp.quatenex.common.android.notice;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.quatenex.common.android.notice.appinfo.dto.AppInfoData;
import jp.quatenex.common.android.notice.board.model.BoardInfo;
import jp.quatenex.common.android.notice.board.model.BoardNewCount;
import jp.quatenex.common.android.notice.board.model.DocumentContent;
import jp.quatenex.common.android.notice.board.model.DocumentList;
import jp.quatenex.common.android.notice.model.NoticeCallbackResult;
import jp.quatenex.common.android.notice.model.NoticeException;
import jp.quatenex.common.android.notice.notification.model.NotificationData;
import jp.quatenex.common.android.notice.notification.model.NotificationList;
import jp.quatenex.common.android.notice.notification.model.UnifiedNotices;

public class LineNotice {
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private static final Gson gson = new Gson();
    private static Context context;
    /** The context init was given (the game's activity), over which notices are shown. */
    private static Context host;
    private static LineNoticeListener listener;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
        host = ctx;
    }

    public static void setNoticeListener(LineNoticeListener l) {
        listener = l;
    }

    /** Where the white list, the last revision and the time of the last notices are kept. */
    public static android.content.SharedPreferences preferences() {
        return context.getSharedPreferences("line_notice", Context.MODE_PRIVATE);
    }

    static String base() {
        return System.getProperty("notice.server", "https://notice.example") + "/notice/" + LineNoticeConfig.appId;
    }

    public static void getAppInfo(LineNoticeCallback<AppInfoData> callback) {
        request("/appinfo", AppInfoData.class, callback);
    }

    public static void getNotices(boolean startActivity, LineNoticeCallback<UnifiedNotices> callback) {
        unified(callback);
    }

    public static void showNotices(boolean useCache, final LineNoticeCallback<UnifiedNotices> callback) {
        unified(new LineNoticeCallback<UnifiedNotices>() {
            @Override
            public void onResult(boolean success, NoticeCallbackResult<UnifiedNotices> result) {
                UnifiedNotices notices = result.getData();
                boolean any = notices != null && notices.notificationResult;
                show(any ? notices.notifications.getNotifications() : null, 0, callback, success, result);
            }
        });
    }

    /** Shows the notices from index on, each once the one before is closed, then calls back. */
    private static void show(final List<NotificationData> notices, final int index,
            final LineNoticeCallback<UnifiedNotices> callback, final boolean success,
            final NoticeCallbackResult<UnifiedNotices> result) {
        if (notices == null || index >= notices.size()) {
            callback.onResult(success, result);
            return;
        }
        new AlertDialog.Builder(host)
                .setTitle(notices.get(index).getTitle())
                .setMessage(notices.get(index).getBody())
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        show(notices, index + 1, callback, success, result);
                    }
                })
                .show();
    }

    public static void getBoardNewCount(String category, LineNoticeCallback<BoardNewCount> callback) {
        request("/board/" + category + "/newCount", BoardNewCount.class, callback);
    }

    public static void getBoardList(String category, long offset, LineNoticeCallback<DocumentList> callback) {
        request("/board/" + category + "?offset=" + offset, DocumentList.class, callback);
    }

    public static void getBoardContent(String category, String documentId, LineNoticeCallback<DocumentContent> callback) {
        request("/board/" + category + "/" + documentId, DocumentContent.class, callback);
    }

    public static void showBoard(String category) {
        open(category, base() + "/board/" + category);
    }

    public static void showBoardContent(String category, String documentId) {
        open(category, base() + "/board/" + category + "/" + documentId);
    }

    private static void open(String category, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        BoardInfo info = LineNoticeConfig.boardInfos.get(category);
        if (info != null) {
            intent.putExtra("headerTitle", info.headerTitle);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Notices for the user, the new count of the notice board and the app info in one answer. */
    private static void unified(final LineNoticeCallback<UnifiedNotices> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final UnifiedNotices notices = new UnifiedNotices();
                String user = LineNoticeConfig.getUserId() == null ? "" : LineNoticeConfig.getUserId();
                try {
                    notices.notifications = fetch("/notifications?userId=" + URLEncoder.encode(user, "UTF-8")
                            + "&lang=" + LineNoticeConfig.language, NotificationList.class);
                    notices.notificationResult = true;
                    preferences().edit().putLong("notice_last_revision", notices.notifications.getLastRv())
                            .putLong("notice_local_timestamp", System.currentTimeMillis()).commit();
                } catch (NoticeException e) {
                    notices.notificationError = e;
                } catch (Exception e) {
                    notices.notificationError = new NoticeException(NoticeException.Type.NETWORK, e.toString());
                }
                try {
                    notices.newCount = fetch("/board/notice/newCount", BoardNewCount.class);
                    notices.newCountResult = true;
                } catch (NoticeException e) {
                    notices.newCountError = e;
                }
                try {
                    notices.appInfo = fetch("/appinfo", AppInfoData.class);
                    notices.appInfoResult = true;
                } catch (NoticeException e) {
                    notices.appInfoError = e;
                }
                final boolean any = notices.notificationResult || notices.newCountResult || notices.appInfoResult;
                final NoticeException error = any ? null : notices.appInfoError;
                answer(callback, any, new NoticeCallbackResult<UnifiedNotices>(any ? notices : null, error));
            }
        });
    }

    private static <T> void request(final String path, final Class<T> type, final LineNoticeCallback<T> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    answer(callback, true, new NoticeCallbackResult<T>(fetch(path, type), null));
                } catch (NoticeException e) {
                    answer(callback, false, new NoticeCallbackResult<T>(null, e));
                }
            }
        });
    }

    private static <T> void answer(final LineNoticeCallback<T> callback, final boolean success,
            final NoticeCallbackResult<T> result) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(success, result);
            }
        });
    }

    private static <T> T fetch(String path, Class<T> type) throws NoticeException {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(base() + path).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            int code = conn.getResponseCode();
            if (code != 200) {
                throw new NoticeException(NoticeException.Type.SERVER, "HTTP " + code);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            return gson.fromJson(new String(body.toByteArray(), "UTF-8"), type);
        } catch (NoticeException e) {
            throw e;
        } catch (Exception e) {
            throw new NoticeException(NoticeException.Type.NETWORK, e.toString());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
