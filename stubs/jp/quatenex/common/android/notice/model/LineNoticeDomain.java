// Stand-in for the notice service library (not available here): the kinds of app the service serves.
package jp.quatenex.common.android.notice.model;

public enum LineNoticeDomain {
    LINE3RD
}
