package com.linecorp.common.android.growthy;

/**
 * Offline mode has changed to the given value.
 */
class GrowthyOfflineModeChangedEvent {
    private final boolean mNewOfflineMode;

    /**
     * The value offline mode now has, not the one it had before.
     */
    GrowthyOfflineModeChangedEvent(boolean newOfflineMode) {
        mNewOfflineMode = newOfflineMode;
    }

    boolean getNewOfflineMode() {
        return mNewOfflineMode;
    }
}
