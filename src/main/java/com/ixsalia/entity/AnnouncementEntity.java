/*
 * Announcement message built only through parse, which fills it from a JSON string and tolerates
 * missing keys; getters then normalise the content line breaks and reduce the type string to a
 * 0-or-1 code.
 */
package com.ixsalia.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class AnnouncementEntity {
    private Long id;
    private String url;//跳转连接
    private String header;//消息头
    private String content = "";//消息内容
    private String type = "";//消息类型码


    /**
     * Private, so instances come only from parse.
     */
    private AnnouncementEntity() {
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getHeader() {
        return header;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Integer getTypeCode() {
        // Returns 0 only when type begins with "0": "05" gives 0, "12" gives 1, and the default ""
        // gives 1. Calling setType(null) beforehand makes this throw.
        return type.startsWith("0") ? 0 : 1;

    }

    public String getUrl() {
        return url;
    }

    /**
     * If the JSON is malformed, the stack trace is printed and the entity is returned with its
     * defaults: id null, content and type "". Missing keys read as 0 for id and "" for the
     * strings.
     */
    public static AnnouncementEntity parse(String jsonStr) {
        AnnouncementEntity entity = new AnnouncementEntity();
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            entity.setId(jsonObject.optLong("id"));
            entity.setUrl(jsonObject.optString("url"));
            entity.setHeader(jsonObject.optString("header"));
            entity.setContent(jsonObject.optString("content"));
            entity.setType(jsonObject.optString("type", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return entity;
    }

    public String getContent() {
        // Every "<br>" becomes a newline, so "a<br>b" is returned as "a\nb". The stored content is
        // left as it was.
        if (content.contains("<br>")) {
            return content.replace("<br>", "\n");
        } else
            return content;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public Long getId() {
        return id;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
