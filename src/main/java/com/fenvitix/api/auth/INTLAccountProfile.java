/*
 * Plain holder of the editable profile fields that INTLAuth.register and INTLAuth.modifyProfile
 * pass to native code. It does not extend JsonSerializable, and toString prints all six fields.
 */
package com.fenvitix.api.auth;

import com.fenvitix.tools.json.JsonProp;

import org.json.JSONObject;

public class INTLAccountProfile {

    public INTLAccountProfile(){}
    
    public INTLAccountProfile(String jsonString){}

    public INTLAccountProfile(JSONObject jsonObject){}

    /**
     * Unlike in the result classes, the JSON keys here keep the trailing underscore of the field
     * names.
     */
    @JsonProp("user_name_")   public String user_name_;
    @JsonProp("birthday_")   public String birthday_;
    @JsonProp("is_receive_email_")   public int is_receive_email_;
    @JsonProp("region_")   public String region_;
    @JsonProp("lang_type_")   public String lang_type_;
    @JsonProp("extra_json_")   public String extra_json_;

    @Override
    public String toString() {
        return "INTLAccountProfile{" +
                "user_name_='" + user_name_ + '\'' +
                ", birthday_='" + birthday_ + '\'' +
                ", is_receive_email_=" + is_receive_email_ +
                ", region_=" + region_ +
                ", lang_type_='" + lang_type_ + '\'' +
                ", extra_json_='" + extra_json_ + '\'' +
                '}';
    }

}
