/*
 * Holds one step of a sequence and builds the JSON that the offline manager keeps under
 * event/sequence.
 */
package com.linecorp.common.android.growthy;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A step of a sequence (category and label) with the user's state and an optional profile.
 */
class GrowthySequentialEvent {
    private final String mCategory;
    private final String mLabel;
    private final int mUserState;
    private final Map<String, String> mProfile;

    GrowthySequentialEvent(String category, String label, int userState, Map<String, String> profile) {
        mCategory = category;
        mLabel = label;
        mUserState = userState;
        mProfile = profile;
    }

    JSONObject toJsonObject() throws JSONException {
        JSONObject o = new JSONObject();
        o.put("event_category", mCategory);
        o.put("event_label", mLabel);
        // Written as a JSON number, not a string.
        o.put("user_state", mUserState);
        // The profile key appears only when a map was given; its string pairs become a nested JSON
        // object.
        if (mProfile != null) {
            o.put("profile", new JSONObject(mProfile));
        }
        return o;
    }
}
