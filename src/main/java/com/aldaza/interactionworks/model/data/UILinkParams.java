/*
 * Serializable holder for one URL, read from the "url" key of a link event's parameters.
 */
package com.aldaza.interactionworks.model.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UILinkParams implements Serializable {
    @SerializedName("url")
    private String url;

    public String getUrl() {
        return url;
    }

    public UILinkParams setUrl(String url) {
        this.url = url;
        return this;
    }
}
