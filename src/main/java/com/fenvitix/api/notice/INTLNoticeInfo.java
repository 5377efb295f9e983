/*
 * Describes one notice as a JSON-mapped record: ids, a status, start, end and update times as
 * ints, an area list kept as a single string, extra data, and a list of INTLNoticeContent entries
 * that each carry their own pictures, giving a three-level tree. Annotations pair each field with
 * a JSON key, and the fields are filled through the JsonSerializable constructors.
 */
package com.fenvitix.api.notice;

import com.fenvitix.tools.json.JsonList;
import com.fenvitix.tools.json.JsonProp;
import com.fenvitix.tools.json.JsonSerializable;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class INTLNoticeInfo extends JsonSerializable {
    @JsonProp("noticeID")
    public int notice_id_;

    @JsonProp("appID")
    public String app_id_;

    @JsonProp("appNoticeID")
    public String app_notice_id_;

    @JsonProp("status")
    public int status_;

    @JsonProp("startTime")
    public int start_time_;

    @JsonProp("endTime")
    public int end_time_;

    @JsonProp("updateTime")
    public int update_time_;

    @JsonProp("areaList")
    public String area_list_;

    @JsonProp("extraData")
    public String extra_data_;

    @JsonList(value = "INTLNoticeContent")
    @JsonProp("contentList")
    public ArrayList<INTLNoticeContent> content_list_;

    public INTLNoticeInfo() {
    }

    public INTLNoticeInfo(JSONObject jsonObject){
        super(jsonObject);
    }

    public INTLNoticeInfo(String jsonString) throws JSONException{
        super(jsonString);
    }

    @Override
    public String toString() {
        // The string form prints numbers bare and quotes only appNoticeID.
        return "INTLNoticeInfo{" +
                "noticeID=" + notice_id_ +
                ", appID=" + app_id_ +
                ", appNoticeID='" + app_notice_id_ + '\'' +
                ", status=" + status_ +
                ", startTime=" + start_time_ +
                ", endTime=" + end_time_ +
                ", updateTime=" + update_time_ +
                ", areaList=" + area_list_ +
                ", extraData=" + extra_data_ +
                ", contentList=" + content_list_ +
                '}';
    }
}
