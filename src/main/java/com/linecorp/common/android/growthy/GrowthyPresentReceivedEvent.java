/*
 * Carries one received present and builds the flat JSON that the offline manager keeps under
 * event/present/receive.
 */
package com.linecorp.common.android.growthy;

import com.linecorp.common.android.growthy.type.PresentType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A present a user received, from another user or the administrator.
 */
class GrowthyPresentReceivedEvent {
    private final String mSenderId;
    private final String mReceiverId;
    private final PresentType mType;
    private final String mPresentCode;
    private final String mMemo;

    GrowthyPresentReceivedEvent(String senderId, String receiverId, PresentType type, String presentCode, String memo) {
        mSenderId = senderId;
        mReceiverId = receiverId;
        mType = type;
        mPresentCode = presentCode;
        mMemo = memo;
    }

    JSONObject toJsonObject() throws JSONException {
        JSONObject o = new JSONObject();
        o.put("sender_id", mSenderId);
        // The key is spelled reciever_id exactly; changing it changes the JSON that is kept and
        // sent.
        o.put("reciever_id", mReceiverId);
        // A null type throws NullPointerException here, not JSONException, and the offline
        // manager's catch does not take it.
        o.put("present_type", mType.name());
        o.put("present_code", mPresentCode);
        // org.json removes a key whose value is null, so a null memo leaves no memo key.
        o.put("memo", mMemo);
        return o;
    }
}
