package com.linecorp.common.android.growthy;

/**
 * Growthy stops: the play session ends.
 */
class GrowthyStopEvent {
}
