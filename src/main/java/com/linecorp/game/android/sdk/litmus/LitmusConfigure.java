/*
 * Wraps one LitmusLine instance so callers can run its root, cheat, emulator and integrity checks
 * and refresh its patterns, with asynchronous results going to the Handler given at construction.
 * syncInitLitmus runs initialisation on the calling thread. When that returns 2, it sets log
 * options, the app version and a random ID, then starts a root check. Otherwise it starts a
 * background update whose result is posted to the same Handler.
 */
package com.linecorp.game.android.sdk.litmus;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.linecorp.mobilesec.litmus.IntegrityCheckError;
import com.linecorp.mobilesec.litmus.LitmusLine;

import java.util.UUID;

public class LitmusConfigure {
    public static final String TAG = "LitmusConfigure";
    private final Context context;
    private final Handler handler;

    /**
     * Created once in the constructor and reused by every check, update and init call on this
     * object.
     */
    private LitmusLine litmus;

    public LitmusConfigure(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        this.litmus= new LitmusLine();
    }

    /**
     * The result is not returned here; the library delivers it through the shared Handler.
     */
    public void detectRootingAsync (){
        this.litmus.CheckRoot(handler);
    }

    public void detectCheatingAsync () {
        this.litmus.CheckGameCheat(handler);
    }

    public void detectBluesStacksAsync () {
        this.litmus.CheckBlueStacks(handler);
    }

    /**
     * Returns -1 when IntegrityCheckError is thrown; otherwise it returns whatever the library
     * reports.
     */
    public int CheckIntegrity () {
        int pverRes = -1;
        try {
            pverRes = litmus.CheckIntegrity();
        } catch (IntegrityCheckError integrityCheckError) {
            integrityCheckError.printStackTrace();
        }
        return pverRes;
    }

    public void setLitmusUserID(String gameUserID) {
        LitmusLine.setGameUserID(this.context, gameUserID);
    }

    public void asyncUpdateLitmus() {
        new AsyncTask<Void, Void, Integer> () {
            @Override
            protected Integer doInBackground(Void... params) {
                // Any exception from the update leaves this at 0, and that 0 is still posted to
                // the Handler.
                int pverRes = 0;
                try {
                    pverRes = litmus.LitmusUpdate(context);
                } catch (Exception e) {
                    Log.e(TAG, "[asyncUpdateLitmus()]"+e.getMessage());
                }
                return pverRes;
            }

            @Override
            protected void onPostExecute(Integer pverRes) {
                super.onPostExecute(pverRes);

                // Only 2 counts as success, as in syncInitLitmus; other codes are logged but still
                // forwarded.
                if(pverRes != 2) {
                    Log.w(TAG, "[asyncUpdateLitmus] Litmus pattern update fail:"+pverRes);
                }

                // update handler with update result
                Message msg = handler.obtainMessage();
                // A fixed what code lets the Handler tell this update result apart from other
                // messages, with the result in arg1.
                msg.what = 16777473;
                msg.arg1 = pverRes;
                handler.sendMessage(msg);
            }
        }.execute();
    }

    public int syncInitLitmus() {
        int pverRes = 0;
        try {
            // Runs on the calling thread; an exception leaves 0, which leads into the update
            // branch below.
            pverRes = this.litmus.LitmusInit(context);
        } catch (Exception e) {
            Log.e(TAG, "[syncInitLitmus()]" + e.getMessage());
        }

        Log.i(TAG, "[initLitmus] Litmus ver:" + this.litmus.getPver() + ", result:" + pverRes);

        if(pverRes==2){

            // These bitmasks evaluate to 244 and 83 respectively.
            LitmusLine.setLogOpt((long) (4|16|32|64|128));
            LitmusLine.setFuncLogOpt((long) (1|2|16|64));

            //as example. call setGameVersion with your app version
            try {
                // A lookup failure is only logged, and initialisation continues.
                PackageInfo packageInfo = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);
                LitmusLine.setGameVersion(packageInfo.versionName);
            } catch (Exception e) {
                Log.e(TAG, "[initNeloLog()] fail :" + e.toString());
            }

            //as example. register UDID
            String mUDID = UUID.randomUUID().toString().replace("-", "");
            LitmusLine.setGameUDID(mUDID);

            //SUCCESS If Litmus Init success.
            Log.i(TAG, "[initLitmus] Litmus init success. Force rooting check.");

            detectRootingAsync();
        } else {
            //FAIL If init fails, force a self update of the litmus pattern

            Log.w(TAG, "[initLitmus] Litmus Init fail:" + pverRes);
            Log.w(TAG, "[initLitmus] Litmus force pattern update.");

            // The update runs in the background, so the value returned below is the init result,
            // not the update result.
            this.asyncUpdateLitmus();
        }

        return pverRes;
    }
}
