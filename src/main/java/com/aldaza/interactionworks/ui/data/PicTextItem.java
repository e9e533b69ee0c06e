/*
 * Pairs a text with an optional picture path, an id that stays 0 until set, and the object it was
 * built from. The text is fixed once constructed.
 */
package com.aldaza.interactionworks.ui.data;

/**
 * A text with an optional picture, such as a question title or a picture option.
 */
public class PicTextItem {
    private int id;
    private String text;
    private String picPath;
    private Object rawData;

    public PicTextItem(String text, String picPath) {
        this.text = text;
        this.picPath = picPath;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public String getPicPath() {
        return picPath;
    }

    public void setPicPath(String picPath) {
        this.picPath = picPath;
    }

    /**
     * What the item was made from, such as the server's option; null for a new item.
     */
    public Object getRawData() {
        return rawData;
    }

    public void setRawData(Object rawData) {
        this.rawData = rawData;
    }
}
