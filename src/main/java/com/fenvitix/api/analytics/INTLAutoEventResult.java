/*
 * Result of an auto-event query: INTLResult status plus seq, count and an events list of
 * INTLAutoEventInfo. The constructors forward to INTLResult.
 */
package com.fenvitix.api.analytics;

import com.fenvitix.api.INTLResult;
import com.fenvitix.tools.json.JsonList;
import com.fenvitix.tools.json.JsonProp;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class INTLAutoEventResult extends INTLResult {
    public INTLAutoEventResult(){}

    public INTLAutoEventResult(String jsonString) throws JSONException {
        super(jsonString);
    }

    public INTLAutoEventResult(JSONObject jsonObject) {
        super(jsonObject);
    }
    @JsonProp("seq")           public  String seq_;
    /**
     * Read from its own "count" key; nothing here checks it against the size of auto_event_info_.
     */
    @JsonProp("count")         public  int count_;
    @JsonList("com.fenvitix.api.analytics.INTLAutoEventInfo")
    @JsonProp("events")
    public  List<INTLAutoEventInfo> auto_event_info_;
}
