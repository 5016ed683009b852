package com.linecorp.common.android.growthy;

import org.json.JSONObject;

/**
 * The user's profile to send; update marks a change to a profile sent before.
 */
class GrowthyProfileEvent {
    private final JSONObject mProfile;
    private final boolean mUpdate;

    GrowthyProfileEvent(JSONObject profile, boolean update) {
        mProfile = profile;
        // True makes the offline manager keep it under kind profile?update instead of profile.
        mUpdate = update;
    }

    JSONObject getProfile() {
        return mProfile;
    }

    boolean isUpdate() {
        return mUpdate;
    }
}
