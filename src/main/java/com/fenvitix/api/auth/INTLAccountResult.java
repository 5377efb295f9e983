/*
 * Result of account operations such as register, password, verify-code and data-protection calls:
 * INTLResult status plus account fields mapped from JSON keys. Each constructor passes its
 * arguments unchanged to the INTLResult constructor with the same parameter list. That covers JSON
 * text, a JSONObject, a channel with a result, or error codes with messages.
 */
package com.fenvitix.api.auth;

import com.fenvitix.api.INTLResult;
import com.fenvitix.tools.json.JsonProp;

import org.json.JSONException;
import org.json.JSONObject;

public class INTLAccountResult extends INTLResult {

    public INTLAccountResult(){}

    @Override
    public String toString() {
        // Prints token_ in full along with the other fields.
        return "INTLAccountResult{" +
                "channelID='" + channelid_ + '\'' +
                ", channel='" + channel_ + '\'' +
                ", seqID=" + seq_id_ +
                ", username=" + user_name_ +
                ", uid='" + uid_ + '\'' +
                ", token='" + token_ + '\'' +
                ", expiretime=" + expire_time_ +
                ", isRegister='" + is_register_ + '\'' +
                ", isSetPassword='" + is_set_password_ + '\'' +
                ", isReceiveEmail='" + is_receive_email_ + '\'' +
                ", verifyCodeExpireTime='" + verify_code_expire_time_ + '\'' +
                ", can_bind='" + can_bind_ + '\'' +
                ", tos_version='" + tos_version_ + '\'' +
                ", tos_acceptance_time_='" + tos_acceptance_time_ + '\'' +
                ", pp_version='" + pp_version_ + '\'' +
                ", pp_acceptance_time_='" + pp_acceptance_time_ + '\'' +
                '}';
    }

    public INTLAccountResult(String jsonString) throws JSONException {
        super(jsonString);
    }

    public INTLAccountResult(JSONObject jsonObject) {
        super(jsonObject);
    }

    /**
     * The overload is picked by argument types. (int, int, int) and (int, int, int, String) differ
     * only by the trailing message, and the five-argument form takes API and SDK code-message
     * pairs.
     */
    public INTLAccountResult(int channelid, int result) {
        super(channelid,result);
    }

    public INTLAccountResult(int error_code, int error_code_sub, int error_code_platform, String error_message_plaform) {
        super(error_code,error_code_sub,error_code_platform,error_message_plaform);
    }

    public INTLAccountResult(int error_code, int error_code_sub, int error_code_sdk) {
        super(error_code,error_code_sub,error_code_sdk);
    }

    public INTLAccountResult(int error_code, int error_code_api, String error_message_api, int error_code_sdk, String error_message_sdk) {
        super(error_code,error_code_api, error_message_api, error_code_sdk, error_message_sdk);
    }

    @JsonProp("channelID")   public int channelid_;
    @JsonProp("channel")     public String channel_;
    /**
     * Field names differ from keys here. "seq" fills seq_id_, "expire" fills the String
     * expire_time_, and "expire_time" fills the int verify_code_expire_time_, so the two expiry
     * keys must not be swapped.
     */
    @JsonProp("seq")   public String seq_id_;
    @JsonProp("user_name")   public String user_name_;
    @JsonProp("uid")     public String uid_;
    @JsonProp("token")   public String token_;
    @JsonProp("expire")  public String expire_time_;
    @JsonProp("is_register")   public int is_register_;
    @JsonProp("isset_pwd")      public int is_set_password_;
    @JsonProp("is_receive_email")    public int is_receive_email_;
    @JsonProp("expire_time")public int verify_code_expire_time_;
    @JsonProp("can_bind")   public int can_bind_;
    @JsonProp("terms_of_service")     public String tos_version_;
    /**
     * The acceptance times are longs, while the versions they go with are Strings.
     */
    @JsonProp("terms_update_time")    public long tos_acceptance_time_;
    @JsonProp("privacy_policy")   public String pp_version_;
    @JsonProp("privacy_update_time")  public long pp_acceptance_time_;
}
