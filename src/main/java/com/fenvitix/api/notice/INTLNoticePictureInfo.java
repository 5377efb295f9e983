/*
 * Leaf of the notice tree: one picture with its URL, a hash and a redirect URL, all plain strings
 * mapped from JSON keys by annotation and loaded through JsonSerializable.
 */
package com.fenvitix.api.notice;

import com.fenvitix.tools.json.JsonProp;
import com.fenvitix.tools.json.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

public class INTLNoticePictureInfo extends JsonSerializable {
    @JsonProp("url")
    public String url_;

    @JsonProp("hash")
    public String hash_;

    /**
     * The JSON key here is snake_case, unlike the camelCase keys of the other notice classes.
     */
    @JsonProp("redirect_url")
    public String redirect_url_;

    public INTLNoticePictureInfo() {
    }

    public INTLNoticePictureInfo(JSONObject jsonObject){
        super(jsonObject);
    }

    public INTLNoticePictureInfo(String jsonString) throws JSONException{
        super(jsonString);
    }

    @Override
    public String toString() {
        return "INTLNoticePictureInfo{" +
                "url='" + url_ + '\'' +
                ", hash='" + hash_ + '\'' +
                ", redirect_url='" + redirect_url_ + '\'' +
                '}';
    }
}
