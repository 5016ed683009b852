package start;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.LGTMTMG.TsumTsum;
import com.linecorp.game.android.sdk.constants.Constants;
import com.navercorp.npush.FcmMessaging;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.GameServer;

/**
 * README's start command: starts the local game-server stand-in, points the settings at it,
 * launches TsumTsum through create, start and resume, and prints what came up.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTsumTsum {

    @Test
    public void start() throws Exception {
        GameServer server = GameServer.start();
        for (String app : new String[] {"YOUR_APP_ID", "YOUR_GUEST_LOGIN_CHANNEL_ID", "LGTMTMG", "STRESSTEST"}) {
            server.registerApp(app);
        }
        Map<String, String> extras = new HashMap<String, String>();
        for (String key : new String[] {"gameServerIP", "cdnServerIP", "guestAuthServerIP", "billingGWServerIP", "proxyServerIP"}) {
            extras.put(key, server.url());
        }
        extras.put("termsURL", server.url() + "/terms");
        server.setAppInfo("1.0", extras);
        System.setProperty("notice.server", server.url());
        Constants.PUSH_SERVER_ADDRESS = server.url();
        System.out.println("Game-server stand-in: " + server.url());

        // Only create, start and resume run here, unlike setup, which also runs postCreate and
        // makes the activity visible.
        TsumTsum tsum = Robolectric.buildActivity(TsumTsum.class).create().start().resume().get();
        // The endpoint is set after launch, so anything Growthy sent during create or resume went
        // to the endpoint it had before.
        TsumTsum.lineGameSDK.getGrowthyManager().setEndPoint(server.url());

        System.out.println("TsumTsum resumed: " + !tsum.isFinishing());
        System.out.println("Content view:");
        print(tsum.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
        System.out.println("SDK: " + TsumTsum.lineGameSDK + ", language " + Constants.lang + ", country " + Constants.country);
        System.out.println("Growthy collector: " + TsumTsum.lineGameSDK.getGrowthyManager().getEndPoint());
        NotificationChannel channel = ((NotificationManager) tsum.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotificationChannel("default");
        System.out.println("Notification channel: " + channel.getId() + " \"" + channel.getName() + "\"");
        // This prints null if nothing called FcmMessaging.register, because the id exists only
        // after registration.
        System.out.println("Push device id: " + FcmMessaging.getDeviceId(tsum));
        server.stop();
    }

    /**
     * Prints the view tree depth first, one class name per line, with two more spaces of indent
     * per level.
     */
    private static void print(View view, String indent) {
        System.out.println(indent + view.getClass().getName());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
