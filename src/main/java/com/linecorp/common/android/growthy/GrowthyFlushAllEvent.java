package com.linecorp.common.android.growthy;

/**
 * Send every queued event.
 */
class GrowthyFlushAllEvent {
}
