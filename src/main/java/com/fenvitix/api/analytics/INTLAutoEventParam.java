package com.fenvitix.api.analytics;

import com.fenvitix.tools.json.JsonSerializable;

import org.json.JSONObject;

/**
 * Parameters of an automatically reported event.
 */
public class INTLAutoEventParam extends JsonSerializable {
    public INTLAutoEventParam(JSONObject jsonObject) {
        super(jsonObject);
    }
}
