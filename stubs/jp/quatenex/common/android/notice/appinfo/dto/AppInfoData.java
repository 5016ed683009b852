// Stand-in for the notice service library (not available here): the app's current version, store links and extra settings.
package jp.quatenex.common.android.notice.appinfo.dto;

import java.util.Map;

public class AppInfoData {
    public String version;
    public String marketAppLink;
    public String marketBrowserLink;
    private Map<String, String> extras;

    public Map<String, String> getExtras() {
        return extras;
    }
}
