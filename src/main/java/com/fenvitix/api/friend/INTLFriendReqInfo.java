/*
 * Describes one item to share or send as four JSON-tagged fields: an integer type, text, a local
 * image path and a link.
 */
package com.fenvitix.api.friend;

import com.fenvitix.tools.json.JsonProp;
import com.fenvitix.tools.json.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What to share or send: its type, text, image and link.
 */
public class INTLFriendReqInfo extends JsonSerializable {
    @JsonProp("type") public int type_;
    @JsonProp("description") public String description_;
    @JsonProp("image_path") public String image_path_;
    @JsonProp("link") public String link_;

    /**
     * Leaves type_ 0 and the strings null for the caller to fill.
     */
    public INTLFriendReqInfo() {
    }

    public INTLFriendReqInfo(String jsonString) throws JSONException {
        super(jsonString);
    }

    public INTLFriendReqInfo(JSONObject jsonObject) {
        super(jsonObject);
    }
}
