/*
 * One auto-collected event as a JSON-mapped object: event name, timestamp and channel as strings,
 * plus a list of parameter objects. The constructors hand JSON text or objects to
 * JsonSerializable.
 */
package com.fenvitix.api.analytics;

import com.fenvitix.tools.json.JsonList;
import com.fenvitix.tools.json.JsonProp;
import com.fenvitix.tools.json.JsonSerializable;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class INTLAutoEventInfo extends JsonSerializable {
    public INTLAutoEventInfo(){}

    public INTLAutoEventInfo(String jsonString) throws JSONException {
        super(jsonString);
    }

    public INTLAutoEventInfo(JSONObject jsonObject) {
        super(jsonObject);
    }

    @JsonProp("event")
            public String event_;
    @JsonProp("ts")
            public String ts_;
    @JsonProp("channel")
            public String channel_;

    /**
     * The element class is named as a string, so moving or renaming INTLAutoEventParam means
     * changing this string too.
     */
    @JsonList("com.fenvitix.api.analytics.INTLAutoEventParam")
            @JsonProp("params")
    public List<INTLAutoEventParam> params_;
}
