package com.linecorp.game.android.sdk.present;

import android.content.Context;
import android.util.Log;

import com.linecorp.game.android.sdk.constants.Constants;
import com.linecorp.game.present.android.core.PresentCore;
import com.linecorp.game.present.android.core.PresentCoreListener;

/**
 * The gate from initialize's flag only covers the five request methods. setPresentCoreListener
 * works before initialization.
 */
public class PresentConfigure {

    public static final String TAG = PresentConfigure.class.getName();
    private PresentCore presentCore = null;
    /**
     * Set once by initialize and never cleared, so the core cannot be re-initialized through this
     * class.
     */
    private boolean isInitialized = false;
    
    public PresentConfigure (Context context, String gameKey) {
        // The field keeps whatever getInstance returns after createInstance, using the country and
        // language in Constants at construction time.
        PresentCore.createInstance(context, gameKey, "STRESSTEST", Constants.country, Constants.lang);
        presentCore = PresentCore.getInstance();
    }
    
    /**
     * Same as the two-argument constructor, but it also installs the listener right away.
     */
    public PresentConfigure (Context context, String gameKey, PresentCoreListener listener) {
        PresentCore.createInstance(context, gameKey, "STRESSTEST", Constants.country, Constants.lang);
        presentCore = PresentCore.getInstance();
        presentCore.setPresentCoreListener(listener);
    }

    public void setPresentCoreListener (PresentCoreListener listener) {
        if(presentCore != null) {
            presentCore.setPresentCoreListener(listener);
        }
    }

    public void initialize (String serverBaseUrl, int originId) {
        // A second call is ignored even with a different URL or originId. If presentCore is null,
        // the flag stays false and every request method below stays blocked.
        if(presentCore != null && !isInitialized) {
            presentCore.initPresentCore(serverBaseUrl, originId);
            isInitialized = true;
        }
    }

    public void sendPresent (String senderMid, String recipientMids, String message, String messageResourceId) {
        // Checking the flag alone is enough, because initialize sets it only when presentCore is
        // non-null. Each request method below repeats this log-and-return guard.
        if(!isInitialized) {
            Log.e(TAG, "presentCore isInitialized:" + isInitialized);
            return;
        }
        presentCore.sendPresent(senderMid, recipientMids, message, messageResourceId);
    }

    public void getPendingCount (String senderMid, String recipientMids) {
        if(!isInitialized) {
            Log.e(TAG, "presentCore isInitialized:" + isInitialized);
            return;
        }
        presentCore.getPendingCount(senderMid, recipientMids);
    }

    public void getPresentMetaData (String senderMid, String recipientMids, String presentId) {
        if(!isInitialized) {
            Log.e(TAG, "presentCore isInitialized:" + isInitialized);
            return;
        }
        presentCore.getPresentMetadata(senderMid, recipientMids, presentId);
    }

    /**
     * offset and size are passed through unchecked.
     */
    public void getPendingList (String senderMid, String recipientMids, int offset, int size) {
        if(!isInitialized) {
            Log.e(TAG, "presentCore isInitialized:" + isInitialized);
            return;
        }
        presentCore.getPendingList(senderMid, recipientMids, offset, size);
    }

    public void acceptPresent (String senderMid, String senderSubId, String messageId) {
        if(!isInitialized) {
            Log.e(TAG, "presentCore isInitialized:" + isInitialized);
            return;
        }
        presentCore.acceptPresent(senderMid, senderSubId, messageId);
    }
}
