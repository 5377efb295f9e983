package com.fenvitix.api;

import com.fenvitix.tools.json.JsonProp;
import com.fenvitix.tools.json.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the core passes with each plug-in call: the method, its sequence id and extra JSON.
 */
public class INTLBaseParams extends JsonSerializable {
    @JsonProp("method_id") public int method_id_;
    @JsonProp("seq_id") public String seq_id_;
    @JsonProp("extra_json") public String extra_json_;

    public INTLBaseParams() {
    }

    public INTLBaseParams(String jsonString) throws JSONException {
        super(jsonString);
    }

    public INTLBaseParams(JSONObject jsonObject) {
        super(jsonObject);
    }
}
