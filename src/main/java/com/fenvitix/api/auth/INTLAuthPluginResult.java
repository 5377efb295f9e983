/*
 * Extends the common result with the login channel's name, its numeric id and the plug-in's raw
 * data, each tagged with its own JSON key.
 */
package com.fenvitix.api.auth;

import com.fenvitix.api.INTLResult;
import com.fenvitix.tools.json.JsonProp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A login plug-in's result: the channel, its id, and the channel's data as JSON.
 */
public class INTLAuthPluginResult extends INTLResult {
    @JsonProp("channel") public String channel_;
    @JsonProp("channelid") public int channelid_;
    @JsonProp("plugin_data") public String plugin_data_;

    public INTLAuthPluginResult() {
    }

    /**
     * Sets only the method id; the codes stay 0 and the strings null.
     */
    public INTLAuthPluginResult(int methodId) {
        method_id_ = methodId;
    }

    public INTLAuthPluginResult(String jsonString) throws JSONException {
        super(jsonString);
    }

    public INTLAuthPluginResult(JSONObject jsonObject) {
        super(jsonObject);
    }
}
