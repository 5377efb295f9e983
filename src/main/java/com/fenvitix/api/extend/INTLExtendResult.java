/*
 * Adds the channel name and the extend method's name to the common result, built either from JSON
 * or from the four values of a finished call.
 */
package com.fenvitix.api.extend;

import com.fenvitix.api.INTLResult;
import com.fenvitix.tools.json.JsonProp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The result of an extend call: which channel and which of its methods.
 */
public class INTLExtendResult extends INTLResult {
    @JsonProp("channel") public String channel_;
    @JsonProp("extend_method_name") public String extend_method_name_;

    public INTLExtendResult() {
    }

    /**
     * Method id and code go through the two-argument INTLResult constructor; third-party fields
     * stay unset.
     */
    public INTLExtendResult(int methodId, int retCode, String channel, String method) {
        super(methodId, retCode);
        channel_ = channel;
        extend_method_name_ = method;
    }

    public INTLExtendResult(String jsonString) throws JSONException {
        super(jsonString);
    }

    public INTLExtendResult(JSONObject jsonObject) {
        super(jsonObject);
    }
}
