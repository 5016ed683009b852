// Stand-in for the LINE SDK (not available here): a friend's profile.
package jp.line.android.sdk.model;

public class User {
    public String mid;
    public String displayName;
    public String pictureUrl;

    public User(String mid, String displayName, String pictureUrl) {
        this.mid = mid;
        this.displayName = displayName;
        this.pictureUrl = pictureUrl;
    }

    @Override
    public String toString() {
        return "User mid=" + mid + " displayName=" + displayName;
    }
}
