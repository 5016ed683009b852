// Stand-in for the in-app billing library (not available here): the payment gateways and the plugin that serves each.
package jp.quatenex.common.android.billing;

public enum PG {
    GOOGLE;

    private Object plugin;

    public Object getPlugin() {
        return plugin;
    }

    public void setPlugin(Object plugin) {
        this.plugin = plugin;
    }
}
