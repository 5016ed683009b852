/*
 * Wraps a game event's category and JSON payload for the bus, and turns them into the object that
 * the offline manager keeps under the kind "event".
 */
package com.linecorp.common.android.growthy;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A game event of the given category with its data.
 */
class GrowthyCustomEvent {
    private final String mCategory;
    private final JSONObject mJson;

    GrowthyCustomEvent(String category, JSONObject json) {
        mCategory = category;
        mJson = json;
    }

    JSONObject toJsonObject() throws JSONException {
        JSONObject o = new JSONObject();
        o.put("event_category", mCategory);
        o.put("event_json", mJson);
        return o;
    }
}
