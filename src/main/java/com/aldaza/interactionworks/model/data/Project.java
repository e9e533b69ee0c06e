/*
 * Holds a project as Gson fills it from server JSON, with its pages in order. Being Serializable,
 * it can be put into a Bundle or Intent extra as a whole.
 */
package com.aldaza.interactionworks.model.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Gson model of a project with its pages, named as the project list names its fields.
 */
public class Project implements Serializable {
    @SerializedName("id")
    private String id;
    @SerializedName("title")
    private String title;
    @SerializedName("thumbnail")
    private String thumbnail;
    @SerializedName("app_func_id")
    private String funcId;
    @SerializedName("preview")
    private String previewUrl;
    /**
     * The meaning of the status values is not decided here. An absent status reads as 0.
     */
    @SerializedName("status")
    private int status;
    @SerializedName("page_list")
    private ArrayList<UIPage> pages = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getFuncId() {
        return funcId;
    }

    public void setFuncId(String funcId) {
        this.funcId = funcId;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Returns the live list, so adding or removing pages changes this project directly.
     */
    public ArrayList<UIPage> getPages() {
        return pages;
    }
}
