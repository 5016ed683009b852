package com.linecorp.common.android.growthy;

/**
 * Send the queued present-sent events.
 */
class GrowthyFlushPresentSentEvent {
}
