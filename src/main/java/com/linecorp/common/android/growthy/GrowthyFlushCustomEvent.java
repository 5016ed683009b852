package com.linecorp.common.android.growthy;

/**
 * Send the queued custom events.
 */
class GrowthyFlushCustomEvent {
}
