// Stand-in for the LINE SDK (not available here): a LINE user's own profile.
package jp.line.android.sdk.model;

public class Profile {
    public String mid;
    public String displayName;
    public String pictureUrl;

    public Profile(String mid, String displayName, String pictureUrl) {
        this.mid = mid;
        this.displayName = displayName;
        this.pictureUrl = pictureUrl;
    }

    @Override
    public String toString() {
        return "Profile mid=" + mid + " displayName=" + displayName;
    }
}
