/*
 * Holds one language version of a notice: title, body, language, times, extra data and a list of
 * pictures. Each field's annotation pairs it with a JSON key, and the JSONObject and text
 * constructors pass their input to JsonSerializable. @JsonList names INTLNoticePictureInfo as the
 * element type of the picture list. toString quotes every value, numbers included.
 */
package com.fenvitix.api.notice;

import com.fenvitix.tools.json.JsonList;
import com.fenvitix.tools.json.JsonProp;
import com.fenvitix.tools.json.JsonSerializable;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class INTLNoticeContent extends JsonSerializable {
    @JsonProp("contentID")
    public int content_id_;

    @JsonProp("title")
    public String title_;

    @JsonProp("content")
    public String content_;

    @JsonProp("language")
    public String language_;

    @JsonProp("appContentID")
    public String app_content_id_;

    @JsonProp("updateTime")
    public int update_time_;

    @JsonProp("extraData")
    public String extra_data_;

    @JsonList(value = "INTLNoticePictureInfo")
    @JsonProp("pictureList")
    public ArrayList<INTLNoticePictureInfo> picture_list_;

    public INTLNoticeContent() {
    }

    public INTLNoticeContent(JSONObject jsonObject){
        super(jsonObject);
    }

    /**
     * Takes JSON text and declares JSONException, which callers must catch or pass on.
     */
    public INTLNoticeContent(String jsonString) throws JSONException{
        super(jsonString);
    }

    @Override
    public String toString() {
        return "INTLNoticeContent{" +
                "contentID='" + content_id_ + '\'' +
                ", title='" + title_ + '\'' +
                ", content='" + content_ + '\'' +
                ", language='" + language_ + '\'' +
                ", updateTime='" + update_time_ + '\'' +
                ", extraData='" + extra_data_ + '\'' +
                ", pictureList='" + picture_list_ + '\'' +
                '}';
    }
}
