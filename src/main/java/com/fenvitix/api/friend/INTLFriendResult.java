/*
 * Adds the list of people that a friend query returned to the common result.
 */
package com.fenvitix.api.friend;

import com.fenvitix.api.INTLResult;
import com.fenvitix.tools.json.JsonList;
import com.fenvitix.tools.json.JsonProp;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A friend call's result, with the friends a query found.
 */
public class INTLFriendResult extends INTLResult {
    /**
     * JsonList names INTLPersonInfo, the element class of this list, alongside its JSON key.
     */
    @JsonList("INTLPersonInfo")
    @JsonProp("friend_info_list")
    public ArrayList<INTLPersonInfo> friend_info_list_;

    public INTLFriendResult() {
    }

    public INTLFriendResult(String jsonString) throws JSONException {
        super(jsonString);
    }

    public INTLFriendResult(JSONObject jsonObject) {
        super(jsonObject);
    }
}
