// Stand-in for the LINE SDK (not available here): a login's account and tokens; expire is in milliseconds.
package jp.line.android.sdk.model;

public class AccessToken {
    public String mid;
    public String accessToken;
    public String refreshToken;
    public long expire;

    public AccessToken(String mid, String accessToken, String refreshToken, long expire) {
        this.mid = mid;
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.expire = expire;
    }
}
