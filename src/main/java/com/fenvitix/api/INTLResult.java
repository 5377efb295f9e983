/*
 * Carries the outcome of an SDK call as six public fields, each tagged with its JSON key, filled
 * either by the JsonSerializable constructors or by the numeric ones. The numeric constructors
 * chain upward, each setting one more field on top of a shorter form.
 */
package com.fenvitix.api;

import com.fenvitix.tools.json.JsonProp;
import com.fenvitix.tools.json.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The result of an SDK call: which method, its code, and the third-party code and message.
 */
public class INTLResult extends JsonSerializable {
    @JsonProp("method_id") public int method_id_;
    @JsonProp("ret_code") public int ret_code_;
    @JsonProp("ret_msg") public String ret_msg_;
    @JsonProp("third_code") public int third_code_;
    @JsonProp("third_msg") public String third_msg_;
    @JsonProp("extra_json") public String extra_json_;

    public INTLResult() {
    }

    public INTLResult(String jsonString) throws JSONException {
        super(jsonString);
    }

    public INTLResult(JSONObject jsonObject) {
        super(jsonObject);
    }

    public INTLResult(int methodId, int retCode) {
        method_id_ = methodId;
        ret_code_ = retCode;
    }

    /**
     * Leaves method_id_ at its default 0, unlike the other numeric constructors.
     */
    public INTLResult(int retCode, int thirdCode, String thirdMsg) {
        ret_code_ = retCode;
        third_code_ = thirdCode;
        third_msg_ = thirdMsg;
    }

    public INTLResult(int methodId, int retCode, int thirdCode) {
        this(methodId, retCode);
        third_code_ = thirdCode;
    }

    public INTLResult(int methodId, int retCode, int thirdCode, String thirdMsg) {
        this(methodId, retCode, thirdCode);
        third_msg_ = thirdMsg;
    }

    /**
     * Chains through the four-, three- and two-argument forms, then sets ret_msg_ last.
     */
    public INTLResult(int methodId, int retCode, String retMsg, int thirdCode, String thirdMsg) {
        this(methodId, retCode, thirdCode, thirdMsg);
        ret_msg_ = retMsg;
    }

    @Override
    public String toString() {
        // Null strings print as the word null through string concatenation.
        return "INTLResult{method_id=" + method_id_ + ", ret_code=" + ret_code_ + ", ret_msg=" + ret_msg_
                + ", third_code=" + third_code_ + ", third_msg=" + third_msg_ + ", extra_json=" + extra_json_ + "}";
    }
}
