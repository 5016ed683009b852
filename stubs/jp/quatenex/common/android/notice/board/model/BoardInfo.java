// Stand-in for the notice service library (not available here): how a board is shown.
package jp.quatenex.common.android.notice.board.model;

public class BoardInfo {
    public String category;
    public String headerTitle;
    public int listSize;
    public int newMarkTerm;
    public boolean includeBody;
    public boolean pcView;
}
