/*
 * Supplies a per-device identifier that survives in a file on external storage. get returns a
 * static cached value. On the first call, init reads the file, decrypts it with AES256 and takes
 * the UUID from a JSON object. If that yields nothing, makeAndSave generates a new ID and writes
 * it back under a file lock. If the write fails, null is returned, nothing is cached, and the next
 * get tries again.
 */
package com.linecorp.common.android.growthy;

import android.content.Context;
import android.os.Environment;

import com.linecorp.common.android.growthy.util.AES256;
import com.linecorp.game.commons.extra.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

class UUIDManager {

    private static final String TAG = UUIDManager.class.getName();

    /**
     * Set only inside init, while both sInstanceLock and the class lock are held.
     */
    private static String mUUID = null;

    private static final int MAX_RETRY_TIMES = 5;
    private static final int SLEEP_TIME_MILLISECONDS = 100;
    private static final String FNAME = "com.linecorp.trident.keychain";
    private static final String FNAME_SD_SUBDIR = "/ZW4U99SQQ3.com.linecorp.trident.shared";
    private static final String UUID_KEY = "com.linecorp.trident.uuid";

    private static final Object sInstanceLock = new Object();

    private UUIDManager() {
    }

    private synchronized static String init(Context content) {

        if (mUUID != null) {
            return mUUID;
        } else {

            // sharedKeyChain load

            mUUID = loadFromSharedKeyChain();
            Log.d(TAG, "loadFromSharedKeyChain uuid:" + mUUID);

            if (mUUID == null) {
                // not saved

                mUUID = makeAndSave();
            }
        }

        return mUUID;
    }

    public static String get(Context content) {

        // Serializes first-time creation so concurrent callers do not each generate and write a
        // different ID.
        synchronized (sInstanceLock) {
            if (mUUID == null) {
                return init(content);
            } else {
                return mUUID;
            }
        }

    }

    private static String makeAndSave() {
        // init calls this only after mUUID came back null, so in that path a fresh ID is
        // generated. A 36-character random UUID minus its four dashes gives 32 hex characters.
        String uuid = mUUID != null ? mUUID : UUID.randomUUID().toString().replaceAll("-", "");
        Log.d(TAG, "makeAndSave uuid:" + uuid);

        if (!storeUUIDToSharedKeyChain(uuid)) {
            // Clearing the cache on a failed write makes the next get retry the load and store.
            uuid = mUUID = null;
        }

        return uuid;
    }

    private static String loadFromSharedKeyChain() {

        File file = new File(getSharedKeyChainPath(), FNAME);
        if (file.exists()) {
            // Reads the whole file in one buffer sized from its length.
            byte[] data = new byte[(int) file.length()];
            RandomAccessFile raf = null;
            String uuid = null;
            try {
                raf = new RandomAccessFile(file, "r");
                raf.readFully(data);

                data = AES256.getInstance().decrypt(data);

                // An undecryptable file is treated like a missing one, so init will generate and
                // store a new ID over it.
                if (data == null) {
                    return null;
                }

                JSONTokener jsonParser = new JSONTokener(new String(data));
                JSONObject json = (JSONObject) jsonParser.nextValue();

                uuid = json.getString(UUID_KEY);
            } catch (JSONException e) {
                Log.e(TAG, "Failed to parse json data. " + e);
            } catch (IOException e) {
                Log.e(TAG, "Failed to read file. " + e);
            } finally {
                if (raf != null) {
                    try {
                        raf.close();
                    } catch (IOException e) {
                        // ignore
                    }
                }
            }

            // A parse or read failure also returns null here and leads to a new ID.
            return uuid;
        } else {
            return null;
        }

    }

    private static boolean storeUUIDToSharedKeyChain(String uuid) {

        File file = new File(getSharedKeyChainPath(), FNAME);

        // Creates the shared directory first, since RandomAccessFile in "rw" mode creates only the
        // file.
        file.getParentFile().mkdirs();

        RandomAccessFile raf = null;

        boolean store = false;
        FileLock lock = null;
        try {

            raf = new RandomAccessFile(file, "rw");

            JSONObject json = new JSONObject().put(UUID_KEY, uuid);

            byte[] data = AES256.getInstance().encrypt(json.toString().getBytes());
            // Tries the lock up to 5 times with 100 ms sleeps between attempts, roughly 500 ms at
            // most. If another holder keeps the lock, nothing is written and false is returned.
            for (int retry = 0; retry < MAX_RETRY_TIMES; retry++) {
                lock = raf.getChannel().tryLock();
                if (lock == null) {
                    Thread.sleep(SLEEP_TIME_MILLISECONDS);
                } else {
                    break;
                }
            }

            if (lock != null && data != null) {
                // Writes from the file's start. store becomes true only when the lock was held and
                // encryption produced data.
                raf.write(data);
                store = true;
            }

        } catch (IOException e) {
            Log.e(TAG, "Failed to write file. " + e);
        } catch (JSONException e) {
            Log.e(TAG, "Failed to create json data. " + e);
        } catch (InterruptedException e) {
            Log.e(TAG, "Sleep interrupted. " + e);
        } finally {
            try {
                // Releases the lock before closing the file; close errors are swallowed so the
                // return value reflects only the write.
                if (lock != null && lock.isValid()) {
                    lock.release();
                }
                if (raf != null) {
                    raf.close();
                }
            } catch (IOException e) {
                // ignore
            }
        }

        return store;
    }

    private static String getSharedKeyChainPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + FNAME_SD_SUBDIR;
    }

}
