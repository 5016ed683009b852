// Stand-in for the notice service library (not available here): how many documents of a board are new.
package jp.quatenex.common.android.notice.board.model;

public class BoardNewCount {
    private int newCount;

    public int getNewCount() {
        return newCount;
    }
}
