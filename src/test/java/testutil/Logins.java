package testutil;

import com.linecorp.game.authadapter.android.core.AuthAdapterCore;
import com.linecorp.game.authadapter.android.core.AuthAdapterCoreListener;
import com.linecorp.game.commons.extra.AES128;

import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

import org.robolectric.RuntimeEnvironment;

import standin.GameServer;

/** Logs users in through AuthAdapterCore and verifies them against the stand-in for a game token. */
public final class Logins {
    private Logins() {
    }

    public static String gameToken(GameServer server, String mid) throws Exception {
        server.registerApp("YOUR_APP_ID", AES128.generate16ByteKey("YOUR_APP_ID"));
        AuthAdapterCore.createInstance(RuntimeEnvironment.getApplication(), "YOUR_APP_ID", "JP", "ja", "NONE");
        AuthAdapterCore core = AuthAdapterCore.getInstance();
        core.setAuthInfo(mid, "access-" + mid, "refresh-" + mid, new Date());
        final AtomicReference<String> token = new AtomicReference<String>();
        core.verify(server.url(), 5000, new AuthAdapterCoreListener() {
            @Override
            public void onAuthAdapterAsyncComplete(long code, String reason, String gameToken) {
                token.set(gameToken);
            }
        });
        // The wait ends only on a non-null token, so a verify that answers with null, whatever its
        // code, ends in Await's 15-second timeout.
        Await.until(() -> token.get() != null);
        return token.get();
    }
}
