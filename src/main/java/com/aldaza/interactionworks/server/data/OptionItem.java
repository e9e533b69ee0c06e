/*
 * Holds one answer option (id, title, image URL and thumbnail URL) that Gson maps to and from JSON
 * keys. Each field defaults to an empty string, and the setters return this so that calls can be
 * chained when building an item. copyItem returns a separate item with the same four values, so a
 * caller can change one field without touching the original.
 */
package com.aldaza.interactionworks.server.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OptionItem implements Serializable {
    @SerializedName("option_id")
    private String optionId = "";

    @SerializedName("title")
    private String title = "";

    @SerializedName("img_url")
    private String imgUrl = "";

    @SerializedName("thumbnail_url")
    private String thumbnail = "";

    /**
     * 选项的id
     *
     * @return
     */
    public String getId() {
        return optionId;
    }

    public OptionItem setId(String id) {
        this.optionId = id;
        return this;
    }

    /**
     * 选项的标题
     *
     * @return
     */
    public String getTitle() {
        return title;
    }

    public OptionItem setTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * 选项的图片链接
     *
     * @return
     */
    public String getImgUrl() {
        return imgUrl;
    }

    public OptionItem setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
        return this;
    }

    /**
     * 选项的缩略图链接
     *
     * @return
     */
    public String getThumbnail() {
        return thumbnail;
    }

    public OptionItem setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
        return this;
    }

    public OptionItem copyItem() {
        // Strings are immutable, so copying the four references is enough to make the copy
        // independent.
        OptionItem newOptionItem = new OptionItem();
        newOptionItem.setId(getId());
        newOptionItem.setTitle(getTitle());
        newOptionItem.setImgUrl(getImgUrl());
        newOptionItem.setThumbnail(getThumbnail());
        return newOptionItem;
    }
}
