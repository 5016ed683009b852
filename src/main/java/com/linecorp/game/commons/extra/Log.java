/*
 * Level-filtered static logging that forwards to android.util.Log with a "[method:line]" prefix.
 * Every d, i and e call checks isLoggable against the one shared threshold and returns -1 when
 * suppressed. setDebugLevel turns text settings into that threshold, and flood splits long
 * messages into DEBUG-level pieces.
 */
package com.linecorp.game.commons.extra;

/**
 * Wrapper for android.util.Log class. A message is written only if its level
 * is at or above the logging level set with <code>setLoggingLevel</code>
 * or <code>setDebugLevel</code>.
 * 
 * (i.e. debugLevel:HIGH sets <code>DEBUG</code>, MIDDLE sets <code>INFO</code>, LOW sets <code>ERROR</code>.)
 */
public class Log {
	
    public static final int DEBUG = 3;
    public static final int INFO = 4;
    public static final int ERROR = 6;
    public static final int NONE = 8;
    
    /**
     * Shared threshold for every call; it starts at NONE (8), above every level that can be
     * written, so all output is silent until it changes.
     */
    private static int mLoggingLevel = NONE;
    
    private Log() {
    }
    
    public static void setLoggingLevel(int loggingLevel) {
    	mLoggingLevel = loggingLevel;
    }
    
    public static boolean isLoggable(String tag, int level) {
        // A message passes when its level is at or above the threshold, and the tag plays no part:
        // at LOW, which is ERROR (6), an INFO call (4) is dropped.
        return level >= mLoggingLevel;
    }
    
    public static int d(String tag, String message) {
        if(isLoggable(tag, DEBUG)) {
            // Frame 1 of a fresh Throwable is the method that called d, and it supplies the
            // prefix.
            StackTraceElement ste = (new Throwable()).getStackTrace()[1];
            return android.util.Log.d(tag, "[" + ste.getMethodName() + ":" + ste.getLineNumber() + "] " + message);
        }
        
        return -1;
    }
    
    public static int d(String tag, String message, Throwable tr) {
        if(isLoggable(tag, DEBUG)) {
            // With a throwable, the prefix names where tr was created instead of the caller.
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
    
    public static void setDebugLevel(String tag, String debugLevel) {
    	// This announcement goes straight to android.util.Log, so it appears whatever the current
    	// threshold is.
    	android.util.Log.i(tag, "Set Debug Level: " + debugLevel);
        if ("HIGH".equalsIgnoreCase(debugLevel)) {
        	setLoggingLevel(Log.DEBUG);
        } else if ("MIDDLE".equalsIgnoreCase(debugLevel)) {
        	setLoggingLevel(Log.INFO);
        } else if ("LOW".equalsIgnoreCase(debugLevel)) {
        	setLoggingLevel(Log.ERROR);
        } else if ("NONE".equalsIgnoreCase(debugLevel) || ("".equalsIgnoreCase(debugLevel))) {
        	android.util.Log.i(tag, "DON'T DISPLAY DEBUG LOG. debugLevel: " + debugLevel);
        	setLoggingLevel(NONE);
        }
    }
    /**
     * Splits msg into 900-character pieces and logs each through d, so the pieces appear only at
     * DEBUG and their prefix names flood rather than its caller. A null tag or message writes
     * nothing.
     */
    public static void flood(String tag, String msg) {
		if (tag == null || msg == null)
		    return;
        
		// Logs the message in chunks of 900 characters
		int chunkCount = msg.length() / 900;
        
		// The loop makes chunkCount + 1 passes to cover the string: for length 2000, chunkCount is
		// 2 and the pieces are 0–900, 900–1800 and 1800–2000.
		for (int i = 0; i <= chunkCount; i++) {
		    int max = 900 * (i + 1);
		    // The last piece is cut at the end of the string instead of at max, which keeps
		    // substring in range.
		    if (max >= msg.length())
		        Log.d(tag, msg.substring(900 * i, msg.length()));
		    else
		        Log.d(tag, msg.substring(900 * i, max));
		}
    }
}
