/*
 * Shows a two-button alert dialog from any thread by posting its construction to the activity's UI
 * thread. The caller gets no result; button presses reach only the OK and Cancel listeners.
 */
package com.linecorp.game.android.sdk.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class LineGameSDKUtil {
    public static final String TAG = LineGameSDKUtil.class.getName();
    
    public LineGameSDKUtil () {
    }
    
    /**
     * All arguments are final because the anonymous Runnable captures them.
     */
    public static void lineGameDialog ( final Activity activity, final String strTitle, final String strOKBtn, final String strCancelBtn,
            final String strMsg, final DialogInterface.OnClickListener onOkBtnClickListener, final DialogInterface.OnClickListener onCancelBtnClickListener) {

        // The builder and dialog must be touched on the UI thread. runOnUiThread runs the Runnable
        // at once when already on that thread, and queues it otherwise.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder alert_dialog_builder = new AlertDialog.Builder(activity);
                alert_dialog_builder.setTitle(strTitle);
                alert_dialog_builder.setMessage(strMsg);
                alert_dialog_builder.setPositiveButton(strOKBtn, onOkBtnClickListener);
                alert_dialog_builder.setNegativeButton(strCancelBtn, onCancelBtnClickListener);
                // The dialog is shown without keeping a reference, so nothing here can dismiss it
                // later.
                alert_dialog_builder.show();
            }
        });
    }
}
