/*
 * Page data read by Gson: id, type, version, thumbnail, display attributes and the page's ordered
 * element list. Several fields are public and can also be reached directly. Boxed Integers keep
 * the "absent in JSON" case apart from zero.
 */
package com.aldaza.interactionworks.model.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class UIPage implements IMetadata, Serializable {
    @SerializedName("id") public String pageId;
    @SerializedName("page_type") public Integer pageType;
    @SerializedName("version") public Integer version;
    @SerializedName("thumbnail") String thumbnail;
    @SerializedName("attrs") UIAttrs attrs;
    @SerializedName("element_list") public ArrayList<UIElement> elements;

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public UIAttrs getAttrs() {
        return attrs;
    }

    public void setAttrs(UIAttrs attrs) {
        this.attrs = attrs;
    }

    /**
     * Returns 0 when page_type was missing, so callers never unbox a null. getVersion below does
     * the same for version.
     */
    public int getPageType() {
        return null != pageType ? pageType : 0;
    }

    public void setPageType(int type) {
        pageType = type;
    }

    public int getVersion() {
        return null != version ? version : 0;
    }

    public void setVersion(int ver) {
        version = ver;
    }

    public ArrayList<UIElement> getElements() {
        return elements;
    }

    public void setElements(ArrayList<UIElement> elements) {
        this.elements = elements;
    }
}
