/*
 * Serializable title and description, mapped from the "title" and "desc" JSON keys, used as
 * contact event parameters. Setters return this so calls can be chained.
 */
package com.aldaza.interactionworks.model.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UIContactParams implements Serializable {

    @SerializedName("title")
    private String title;
    @SerializedName("desc")
    private String desc;

    public String getTitle() {
        return title;
    }

    public UIContactParams setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getDesc() {
        return desc;
    }

    public UIContactParams setDesc(String desc) {
        this.desc = desc;
        return this;
    }
}
