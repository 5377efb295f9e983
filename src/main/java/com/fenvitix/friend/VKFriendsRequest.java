/*
 * Describes a VK friends.get call for one page of friends ordered by name, and turns its JSON
 * response into INTLPersonInfo entries. The extra map from the constructor is kept so that parse
 * can read back the same photo field it requested.
 */
package com.fenvitix.friend;

import com.fenvitix.api.friend.INTLPersonInfo;
import com.vk.api.sdk.requests.VKRequest;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class VKFriendsRequest extends VKRequest<ArrayList<INTLPersonInfo>> {
    private final Map<String, String> extraParam;

    public VKFriendsRequest(int uid, int count, int offset, Map<String, String> extra) {
        super("friends.get");
        extraParam = extra;
        // A uid of 0 leaves user_id out of the request.
        if (uid != 0) {
            addParam("user_id", uid);
        }
        addParam("count", count);
        addParam("offset", offset);
        addParam("order", "name");
        // extra must not be null. A photo field name is appended to the requested fields, so with
        // photo_x the fields become sex,country,city,photo_x.
        String photo_name = extra.get("photo");
        if (photo_name != null) {
            addParam("fields", "sex,country,city," + photo_name);
        } else {
            addParam("fields", "sex,country,city");
        }
    }

    @Override
    public ArrayList<INTLPersonInfo> parse(JSONObject r) {
        ArrayList<INTLPersonInfo> friendList = new ArrayList<>();
        JSONArray raw_friends = r.optJSONObject("response").optJSONArray("items");
        if (null != raw_friends) {
            JSONObject obj;
            INTLPersonInfo info;
            // Entries that are not JSON objects are skipped, so the list can be shorter than
            // items.
            for (int i = 0; i < raw_friends.length(); i++) {
                obj = raw_friends.optJSONObject(i);
                if (obj != null) {
                    info = new INTLPersonInfo();
                    //person id
                    info.openid_ = obj.optString("id");
                    //name
                    info.user_name_ = obj.optString("first_name") + " " + obj.optString("last_name");
                    //gender
                    int sex = obj.optInt("sex");
                    // sex 1 becomes gender 2 and sex 2 becomes gender 1. 0 or any other value is
                    // copied as it is, and a missing sex reads as 0.
                    if (sex == 1) {
                        info.gender_ = 2;
                    } else if (sex == 2) {
                        info.gender_ = 1;
                    } else {
                        info.gender_ = sex;
                    }
                    //country
                    if (obj.optJSONObject("country") != null) {
                        // optString gives an empty string when title is missing, the same value
                        // the else branch sets when there is no country object; city below works
                        // the same way.
                        info.country_ = obj.optJSONObject("country").optString("title");
                    } else {
                        info.country_ = "";
                    }
                    //city
                    if (obj.optJSONObject("city") != null) {
                        info.city_ = obj.optJSONObject("city").optString("title");
                    } else {
                        info.city_ = "";
                    }
                    //province
                    info.province_ = "";
                    //language
                    info.language_ = "";
                    //extra;
                    info.extra_json_ = "";

                    // picture_url_ is set only when a photo field was requested, and it is read
                    // under that same field name.
                    if (extraParam.get("photo") != null) {
                        info.picture_url_ = obj.optString(extraParam.get("photo"));
                    }
                    friendList.add(info);
                }
            }
        }
        return friendList;
    }
}
