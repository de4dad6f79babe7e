package com.pushwoosh.notification;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for a received push: its JSON payload.
 */
public class PushMessage {

    private JSONObject json;

    public PushMessage(String payload) throws JSONException {
        json = new JSONObject(payload);
    }

    public JSONObject toJson() {
        return json;
    }
}
