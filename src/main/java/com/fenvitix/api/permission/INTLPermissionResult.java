/*
 * Result type for permission requests, extending INTLResult with one string field tagged with the
 * key "permission_json" through JsonProp. Its JSON constructors leave all parsing to INTLResult.
 */
package com.fenvitix.api.permission;

import com.fenvitix.api.INTLResult;
import com.fenvitix.tools.json.JsonProp;

import org.json.JSONException;
import org.json.JSONObject;

public class INTLPermissionResult extends INTLResult {
    @JsonProp("permission_json")
    public String permission_json_;

    public INTLPermissionResult() {}

    public INTLPermissionResult(JSONObject json) {
        super(json);
    }

    public INTLPermissionResult(String json) throws JSONException {
        super(json);
    }

    @Override
    public String toString() {
        return "INTLPermissionResult{" +
                "permission_json_='" + permission_json_ + '\'' +
                '}';
    }
}
