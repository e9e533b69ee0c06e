/*
 * Plain Gson model for one project template, with a getter and setter for each of its four fields,
 * so an instance can be filled from JSON or built by hand. The preview key maps to previewUrl.
 */
package com.aldaza.interactionworks.server.response;

import com.google.gson.annotations.SerializedName;

public class ProjectTemplate {
    @SerializedName("template_id")
    private String templateId;
    @SerializedName("thumbnail")
    private String thumbnail;
    @SerializedName("title")
    private String title;
    @SerializedName("preview")
    private String previewUrl;

    public String getTemplateId() {
        return templateId;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getTitle() {
        return title;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    /**
     * Each setter stores its value directly without checks, so null is accepted.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }
}
