/*
 * Gson model for one playground entry. Some JSON keys differ from the field names: func_id fills
 * app_func_id and preview_url fills previewUrl. Renaming a Java field leaves parsing unchanged,
 * while editing a SerializedName value changes which key is read.
 */
package com.aldaza.interactionworks.server.response;

import com.google.gson.annotations.SerializedName;

public class PlaygroundModel {
    @SerializedName("id")
    private String id;
    @SerializedName("title")
    private String title;
    @SerializedName("func_id")
    private String app_func_id;
    @SerializedName("status")
    private int status;
    @SerializedName("open_count")
    private int open_count;
    @SerializedName("updated")
    private String updated;
    @SerializedName("created")
    private String created;
    @SerializedName("thumbnail")
    private String thumbnail;
    @SerializedName("preview_url")
    private String previewUrl;

    /**
     * With a no-argument constructor present, Gson creates instances through it, so keys missing
     * from the JSON leave null strings and 0 for status and open_count.
     */
    public PlaygroundModel() {

    }
    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getApp_func_id() {
        return app_func_id;
    }

    public int getStatus() {
        return status;
    }

    public int getOpen_count() {
        return open_count;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public String getCreated() {
        return created;
    }

    public String getUpdated() {
        return updated;
    }
}
