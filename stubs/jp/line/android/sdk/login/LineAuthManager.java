// Stand-in for the LINE SDK (not available here): login asks the user, in a dialog over the activity, to
// log in to the stand-in account (one per install) or to cancel; logout forgets the token.
package jp.line.android.sdk.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import java.util.UUID;

import jp.line.android.sdk.model.AccessToken;

public class LineAuthManager {
    private static final long TOKEN_LIFETIME_MILLIS = 30L * 24 * 60 * 60 * 1000;
    private final SharedPreferences prefs;
    /**
     * The token is held only in memory, so a new process starts logged out and only the mid
     * survives in the preferences.
     */
    private AccessToken accessToken;

    public LineAuthManager(Context context) {
        prefs = context.getSharedPreferences("line_sdk", Context.MODE_PRIVATE);
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }

    public LineLoginFuture login(Activity activity) {
        final LineLoginFuture future = new LineLoginFuture();
        new AlertDialog.Builder(activity)
                .setTitle("LINE")
                .setMessage("Log in with LINE?")
                .setPositiveButton("Log in", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String mid = prefs.getString("mid", null);
                        if (mid == null) {
                            mid = "u" + UUID.randomUUID().toString().replace("-", "");
                            prefs.edit().putString("mid", mid).commit();
                        }
                        // The tokens are random local strings that no server issued, and nothing
                        // ever uses the refresh token.
                        accessToken = new AccessToken(mid, "la" + UUID.randomUUID().toString().replace("-", ""),
                                "lr" + UUID.randomUUID().toString().replace("-", ""),
                                System.currentTimeMillis() + TOKEN_LIFETIME_MILLIS);
                        future.complete(LineLoginFuture.ProgressOfLogin.SUCCESS, accessToken, null);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        future.complete(LineLoginFuture.ProgressOfLogin.CANCELED, null, null);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        future.complete(LineLoginFuture.ProgressOfLogin.CANCELED, null, null);
                    }
                })
                .show();
        return future;
    }

    public void logout() {
        // Only the in-memory token is cleared, so the next login reuses the same stored mid.
        accessToken = null;
    }
}
