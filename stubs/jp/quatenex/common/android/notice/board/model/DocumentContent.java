// Stand-in for the notice service library (not available here): one document of a board.
package jp.quatenex.common.android.notice.board.model;

public class DocumentContent {
    public String id;
    public String title;
    public String body;
}
