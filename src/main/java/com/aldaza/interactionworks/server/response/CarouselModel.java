/*
 * Gson model for one carousel entry, holding an id, a picture reference and a link that are
 * read-only once parsed.
 */
package com.aldaza.interactionworks.server.response;

import com.google.gson.annotations.SerializedName;

/**
 * 轮播图数据源构建
 */
public class CarouselModel {
   @SerializedName("id")
   private String id;
    @SerializedName("pic")
    private String pic;
    @SerializedName("link")
    private String link;

    public String getId() {
        return id;
    }

    public String getPic() {
        return pic;
    }
    public String getLink() {
        return link;
    }
}
