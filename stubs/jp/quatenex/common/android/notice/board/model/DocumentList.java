// Stand-in for the notice service library (not available here): a page of a board's documents.
package jp.quatenex.common.android.notice.board.model;

import java.util.List;

public class DocumentList {
    public String category;
    public int total;
    public List<DocumentContent> documents;
}
