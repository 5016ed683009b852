/*
 * Filters log calls against one static threshold and forwards the messages that pass to
 * android.util.Log, prefixed with "[method:line]". setLoggingLevel sets the threshold that every
 * d, i and e call checks through isLoggable. The default NONE (8) is above ERROR (6), so nothing
 * is written until a level is set. Suppressed calls return -1 instead of android.util.Log's
 * result.
 */
package com.linecorp.game.authadapter.android.util;

@Deprecated
public class Log {
	
    public static final int DEBUG = 3;
    public static final int INFO = 4;
    public static final int ERROR = 6;
    public static final int NONE = 8;
    
    private static int mLoggingLevel = NONE;
    
    private Log() {
        // Empty
    }
    
    public static void setLoggingLevel(int loggingLevel) {
    	mLoggingLevel = loggingLevel;
    }
    
    public static boolean isLoggable(String tag, int level) {
        // The tag is ignored: with the threshold at INFO (4), DEBUG (3) is dropped while INFO and
        // ERROR pass.
        return level >= mLoggingLevel;
    }
    
    public static int d(String tag, String message) {
        if(isLoggable(tag, DEBUG)) {
            // Frame 0 of a new Throwable is this method, so frame 1 is the caller whose name and
            // line go into the prefix.
            StackTraceElement ste = (new Throwable()).getStackTrace()[1];
            return android.util.Log.d(tag, "[" + ste.getMethodName() + ":" + ste.getLineNumber() + "] " + message);
        }
        
        return -1;
    }
    
    public static int d(String tag, String message, Throwable tr) {
        if(isLoggable(tag, DEBUG)) {
            // The prefix names the top frame of tr, where it was created, not the caller of this
            // method.
            StackTraceElement ste = tr.getStackTrace()[0];
            return android.util.Log.d(tag, "[" + ste.getMethodName() + ":" + ste.getLineNumber() + "] " + message, tr);
        }
        
        return -1;
    }
    
    public static int i(String tag, String message) {
        if(isLoggable(tag, INFO)) {
            StackTraceElement ste = (new Throwable()).getStackTrace()[1];
            return android.util.Log.i(tag, "[" + ste.getMethodName() + ":" + ste.getLineNumber() + "] " + message);
        }
        
        return -1;
    }
    
    public static int i(String tag, String message, Throwable tr) {
        if(isLoggable(tag, INFO)) {
            StackTraceElement ste = tr.getStackTrace()[0];
            return android.util.Log.i(tag, "[" + ste.getMethodName() + ":" + ste.getLineNumber() + "] " + message, tr);
        }
        
        return -1;
    }
    
    public static int e(String tag, String message) {
        if(isLoggable(tag, ERROR)) {
            StackTraceElement ste = (new Throwable()).getStackTrace()[1];
            return android.util.Log.e(tag, "[" + ste.getMethodName() + ":" + ste.getLineNumber() + "] " + message);
        }
        
        return -1;
    }
    
    public static int e(String tag, String message, Throwable tr) {
        if(isLoggable(tag, ERROR)) {
            StackTraceElement ste = tr.getStackTrace()[0];
            return android.util.Log.e(tag, "[" + ste.getMethodName() + ":" + ste.getLineNumber() + "] " + message, tr);
        }
        
        return -1;
    }
}
