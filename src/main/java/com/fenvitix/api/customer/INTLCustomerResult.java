/*
 * Adds one integer, msg_type_, to the common result so a receiver can tell customer-service events
 * apart; every other field and the JSON constructors come from INTLResult.
 */
package com.fenvitix.api.customer;

import com.fenvitix.api.INTLResult;
import com.fenvitix.tools.json.JsonProp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A customer-service event; msg_type_ says which.
 */
public class INTLCustomerResult extends INTLResult {
    @JsonProp("msg_type") public int msg_type_;

    public INTLCustomerResult() {
    }

    public INTLCustomerResult(String jsonString) throws JSONException {
        super(jsonString);
    }

    public INTLCustomerResult(JSONObject jsonObject) {
        super(jsonObject);
    }
}
