package com.linecorp.common.android.growthy;

/**
 * Growthy starts: a play session begins.
 */
class GrowthyStartEvent {
}
