// Stand-in for the LINE SDK (not available here): to how many friends a message went.
package jp.line.android.sdk.model;

public class PostEventResult {
    public final int sent;

    public PostEventResult(int sent) {
        this.sent = sent;
    }

    @Override
    public String toString() {
        return "PostEventResult sent=" + sent;
    }
}
