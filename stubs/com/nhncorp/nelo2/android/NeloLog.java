// Stand-in for the Nelo log collector client (not available here): instead of sending each report
// to the collector at host:port, it writes it to the device log under the project name, at the
// report's level, with the user id and custom fields.
package com.nhncorp.nelo2.android;

import android.app.Application;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class NeloLog {
    /**
     * Every report goes only to the device log, tagged with the project name. The real Nelo client
     * sends its reports to the collector server it was given.
     */
    private static String project = "NELO";
    private static String userId;
    private static final Map<String, String> customMessages = new LinkedHashMap<String, String>();

    /**
     * The application, host, port and version arguments are ignored, only the project name is
     * kept, and the result is always true.
     */
    public static boolean init(Application application, String host, int port, String projectName, String version) {
        project = projectName;
        return true;
    }

    public static void setUserID(String id) {
        userId = id;
    }

    public static synchronized void putCustomMessage(String key, String value) {
        customMessages.put(key, value);
    }

    public static synchronized void removeCustomMessage(String key) {
        customMessages.remove(key);
    }

    public static void debug(String category, String message) {
        report(Log.DEBUG, category, message, null);
    }

    public static void debug(String category, String message, String trace) {
        report(Log.DEBUG, category, message, trace);
    }

    public static void info(String category, String message) {
        report(Log.INFO, category, message, null);
    }

    public static void info(String category, String message, String trace) {
        report(Log.INFO, category, message, trace);
    }

    public static void warn(String category, String message) {
        report(Log.WARN, category, message, null);
    }

    public static void warn(String category, String message, String trace) {
        report(Log.WARN, category, message, trace);
    }

    public static void error(String category, String message) {
        report(Log.ERROR, category, message, null);
    }

    public static void error(String category, String message, String trace) {
        report(Log.ERROR, category, message, trace);
    }

    public static void fatal(String category, String message) {
        report(Log.ASSERT, category, message, null);
    }

    public static void fatal(String category, String message, String trace) {
        report(Log.ASSERT, category, message, trace);
    }

    private static synchronized void report(int level, String category, String message, String trace) {
        Log.println(level, project, "[" + category + "] " + message + " user=" + userId + " " + customMessages
                + (trace == null ? "" : "\n" + trace));
    }
}
