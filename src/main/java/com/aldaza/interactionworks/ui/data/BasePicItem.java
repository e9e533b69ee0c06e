/*
 * Models a picture entry that carries a thumbnail path and a view type on top of PicTextItem,
 * whose picture path holds the full-size image read back through getOriginPicPath.
 */
package com.aldaza.interactionworks.ui.data;

public class BasePicItem extends PicTextItem {
    public static final int IMG_TYPE_VIEW = 10000;
    /**
     * Evaluates to 20000, so the two view types stay distinct.
     */
    public static final int IMG_TYPE_ADD_BUTTON = IMG_TYPE_VIEW + 10000;

    private String thumbnailPath;
    private int viewType = IMG_TYPE_VIEW;

    public BasePicItem(String thumbnailPath, String picPath) {
        this(0, thumbnailPath, picPath);
    }

    public BasePicItem(String thumbnailPath, String picPath, int viewType) {
        this(0, thumbnailPath, picPath, viewType);
    }

    public BasePicItem(int id, String thumbnailPath, String picPath) {
        this(id, thumbnailPath, picPath, IMG_TYPE_VIEW);
    }

    /**
     * Every shorter constructor ends here, defaulting id to 0 and viewType to IMG_TYPE_VIEW when
     * they are not given.
     */
    public BasePicItem(int id, String thumbnailPath, String picPath, int viewType) {
        super(picPath, null);
        this.setId(id);
        this.viewType = viewType;
        this.thumbnailPath = thumbnailPath;
    }

    public String getOriginPicPath() {
        return this.getPicPath();
    }

    /**
     * Returns this so calls can be chained.
     */
    public BasePicItem setOriginPicPath(String originPicPath) {
        this.setPicPath(originPicPath);
        return this;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }
}
