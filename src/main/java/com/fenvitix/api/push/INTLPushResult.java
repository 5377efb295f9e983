/*
 * Adds a push event's integer type and its notification, as JSON text, to the common result.
 */
package com.fenvitix.api.push;

import com.fenvitix.api.INTLResult;
import com.fenvitix.tools.json.JsonProp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A push event: its type and the notification as JSON.
 */
public class INTLPushResult extends INTLResult {
    @JsonProp("type") public int type_;
    @JsonProp("notification") public String notification_;

    public INTLPushResult() {
    }

    /**
     * Sets only the method id; type_ stays 0 and notification_ null.
     */
    public INTLPushResult(int methodId) {
        method_id_ = methodId;
    }

    public INTLPushResult(String jsonString) throws JSONException {
        super(jsonString);
    }

    public INTLPushResult(JSONObject jsonObject) {
        super(jsonObject);
    }
}
