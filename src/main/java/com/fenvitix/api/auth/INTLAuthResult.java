/*
 * Login result: INTLResult status plus identity, token, profile and channel fields mapped from
 * JSON keys. The constructors forward unchanged to INTLResult, and the non-JSON ones all take
 * channelid first. INTLAuth.getAuthResult returns this type.
 */
package com.fenvitix.api.auth;

import com.fenvitix.api.INTLResult;
import com.fenvitix.tools.json.JsonProp;

import org.json.JSONException;
import org.json.JSONObject;

public class INTLAuthResult extends INTLResult {

    public INTLAuthResult(){}

    @Override
    public String toString() {
        // The label reads INTLLoginRet. bind_list_, healthGameExt, channelOpenID, seqID and the
        // confirm-code fields are not printed, but token_ is.
        return "INTLLoginRet{" +
                "openID='" + openid_ + '\'' +
                ", token='" + token_ + '\'' +
                ", tokenExpire=" + token_expire_time_ +
                ", firstLogin=" + first_login_ +
                ", regChannelDis='" + reg_channel_dis_ + '\'' +
                ", userName='" + user_name_ + '\'' +
                ", gender=" + gender_ +
                ", birthdate='" + birthday_ + '\'' +
                ", pictureUrl='" + picture_url_ + '\'' +
                ", pf='" + pf_ + '\'' +
                ", pfKey='" + pf_key_ + '\'' +
                ", realNameAuth=" + real_name_auth_ +
                ", channelID=" + channelid_ +
                ", channel='" + channel_ + '\'' +
                ", channelInfo='" + channel_info_ + '\'' +
                '}';
    }

    public INTLAuthResult(String jsonString) throws JSONException {
        super(jsonString);
    }

    public INTLAuthResult(JSONObject jsonObject) {
        super(jsonObject);
    }

    public INTLAuthResult(int channelid, int result) {
        super(channelid,result);
    }

    public INTLAuthResult(int channelid, int error_code, int error_code_sdk, String error_message_sdk) {
        super(channelid,error_code,error_code_sdk,error_message_sdk);
    }

    public INTLAuthResult(int channelid, int error_code, int error_code_sdk) {
        super(channelid,error_code,error_code_sdk);
    }

    public INTLAuthResult(int channelid, int error_code_api, String error_message_api, int error_code_sdk, String error_message_sdk) {
        super(channelid,error_code_api, error_message_api, error_code_sdk, error_message_sdk);
    }

    @JsonProp("openid")      public String openid_;
    @JsonProp("token")       public String token_;
    /**
     * Stored as a long here, whereas INTLAccountResult keeps its "expire" value as a String.
     */
    @JsonProp("token_expire_time")       public long token_expire_time_;
    @JsonProp("first_login")    public int first_login_;
    @JsonProp("reg_channel_dis")    public String reg_channel_dis_;
    @JsonProp("user_name")   public String user_name_;
    @JsonProp("gender")      public int gender_;
    @JsonProp("birthday")    public String birthday_;
    @JsonProp("picture_url") public String picture_url_;
    @JsonProp("pf")   public String pf_;
    @JsonProp("pf_key")   public String pf_key_;
    /**
     * Key and field differ: "need_name_auth" fills real_name_auth_.
     */
    @JsonProp("need_name_auth")   public boolean real_name_auth_;
    /**
     * The key is lowercase "channelid", while INTLAccountResult reads "channelID"; the two differ
     * in case.
     */
    @JsonProp("channelid")   public int channelid_;
    @JsonProp("channel")     public String channel_;
    @JsonProp("channel_info")    public String channel_info_;
    @JsonProp("bind_list")    public String bind_list_;

    @JsonProp("health_game_ext")    public String healthGameExt;

    /**
     * "uid" fills channelOpenID and "seq" fills seqID, both camelCase, unlike the fields above.
     */
    @JsonProp("uid")    public String channelOpenID;
    @JsonProp("seq")        public String seqID;
    @JsonProp("confirm_code")       public String confirm_code_;
    /**
     * The key mixes styles as "confirm_code_expireTime", and its value is a long.
     */
    @JsonProp("confirm_code_expireTime")      public long confirm_code_expire_time_;
}
