package com.linecorp.common.android.growthy;

/**
 * The user or login type changed.
 */
class GrowthyUserChangedEvent {
}
