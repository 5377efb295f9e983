/*
 * Holds the player's profile as public string fields and turns them into JSON text for the help
 * centre. Only the keys put in toJSONString are written, so sign and data never appear in the
 * output.
 */
package com.fenvitix.customer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The player's profile as the help centre gets it.
 */
public class CustomerUserProfile {
    public String sign;
    public String openId;
    public String data;
    public String langType;
    public String nickName;
    public String gameLevel;
    public String pictureUrl;
    public String areaId;
    public String zoneId;
    public String serverId;
    public String region;
    public String roleId;
    public String customParam1;
    public String customParam2;
    public String customParam3;
    public String customParam4;
    public String customParam5;

    public String toJSONString() throws JSONException {
        JSONObject json = new JSONObject();
        // org.json removes the key when put gets a null value, so unset fields are absent from the
        // output rather than written as null.
        json.put("openId", openId).put("nickName", nickName).put("gameLevel", gameLevel)
                .put("pictureUrl", pictureUrl).put("areaId", areaId).put("zoneId", zoneId)
                .put("serverId", serverId).put("region", region).put("roleId", roleId)
                .put("langType", langType).put("customParam1", customParam1).put("customParam2", customParam2)
                .put("customParam3", customParam3).put("customParam4", customParam4)
                .put("customParam5", customParam5);
        return json.toString();
    }
}
