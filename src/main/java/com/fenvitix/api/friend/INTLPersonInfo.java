/*
 * Holds one person's channel profile: open id, name, gender as an integer, picture URL, country,
 * province, city, language, and any other data as raw JSON text.
 */
package com.fenvitix.api.friend;

import com.fenvitix.tools.json.JsonProp;
import com.fenvitix.tools.json.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A friend as a channel describes them.
 */
public class INTLPersonInfo extends JsonSerializable {
    @JsonProp("openid") public String openid_;
    @JsonProp("user_name") public String user_name_;
    @JsonProp("gender") public int gender_;
    @JsonProp("picture_url") public String picture_url_;
    @JsonProp("country") public String country_;
    @JsonProp("province") public String province_;
    @JsonProp("city") public String city_;
    @JsonProp("language") public String language_;
    @JsonProp("extra_json") public String extra_json_;

    /**
     * Leaves every string null and gender_ 0.
     */
    public INTLPersonInfo() {
    }

    public INTLPersonInfo(String jsonString) throws JSONException {
        super(jsonString);
    }

    public INTLPersonInfo(JSONObject jsonObject) {
        super(jsonObject);
    }
}
