package com.linecorp.common.android.growthy;

/**
 * Put on the event bus instead of the online manager while growthy is in offline mode; it sends
 * nothing then.
 */
class GrowthyOfflineManager {

    GrowthyOfflineManager(GrowthyContext context) {
    }
}
