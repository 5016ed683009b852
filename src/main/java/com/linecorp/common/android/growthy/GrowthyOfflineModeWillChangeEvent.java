package com.linecorp.common.android.growthy;

/**
 * Offline mode is about to change to the given value.
 */
class GrowthyOfflineModeWillChangeEvent {
    /**
     * False here makes the offline manager send its kept lines.
     */
    private final boolean mNewOfflineMode;

    GrowthyOfflineModeWillChangeEvent(boolean newOfflineMode) {
        mNewOfflineMode = newOfflineMode;
    }

    boolean getNewOfflineMode() {
        return mNewOfflineMode;
    }
}
