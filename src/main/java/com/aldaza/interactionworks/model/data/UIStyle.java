/*
 * Gson reads and writes each field under its serialized name. Gson leaves null fields out of its
 * output by default, so calling a setter is what adds a field to the JSON. A getter cannot tell an
 * absent value from one set to 0 or false.
 */
package com.aldaza.interactionworks.model.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson model of an element's style. Every field is boxed, so that a change set built on an empty
 * style sends only the fields that were set; number getters read an absent value as 0.
 */
public class UIStyle implements Serializable {
    @SerializedName("text")
    private String text;
    @SerializedName("font")
    private String font;
    /**
     * Stored as a whole number. A fractional font_size in the JSON cannot be parsed into this
     * field.
     */
    @SerializedName("font_size")
    private Integer textSize;
    @SerializedName("color")
    private String textColor;
    @SerializedName("background_color")
    private String backgroundColor;
    @SerializedName("background_selected_color")
    private String backgroundSelectedColor;
    @SerializedName("x")
    private Float x;
    @SerializedName("y")
    private Float y;
    @SerializedName("width")
    private Float width;
    @SerializedName("height")
    private Float height;
    /**
     * Boxed like the numbers, so an unset square is omitted rather than sent as false.
     */
    @SerializedName("square")
    private Boolean square;
    @SerializedName("radius")
    private Float radius;
    @SerializedName("rotation")
    private Float rotation;
    @SerializedName("img_url")
    private String imgUrl;
    @SerializedName("enter_anim")
    private String enterAnim;
    @SerializedName("exit_anim")
    private String exitAnim;
    @SerializedName("align")
    private String align;
    @SerializedName("hidden")
    private Integer hidden;
    /**
     * The raw Integer is kept, and the code here gives no default for it.
     */
    @SerializedName("can_edit")
    private Integer canEdit;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getFont() {
        return font;
    }

    public void setFont(String font) {
        this.font = font;
    }

    /**
     * Unboxing a null Integer would throw NullPointerException, so an absent size is returned as
     * 0.
     */
    public int getTextSize() {
        return textSize != null ? textSize : 0;
    }

    /**
     * Auto-boxing means even setTextSize(0) makes the field present and sends 0. A style whose
     * size was never set sends nothing.
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public String getBackgroundSelectedColor() {
        return backgroundSelectedColor;
    }

    public void setBackgroundSelectedColor(String backgroundSelectedColor) {
        this.backgroundSelectedColor = backgroundSelectedColor;
    }

    /**
     * x, y, width and height each read 0f when absent. A style with only x set still reports width
     * 0, so callers wanting a real size must make sure it was set.
     */
    public float getX() {
        return x != null ? x : 0f;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y != null ? y : 0f;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getWidth() {
        return width != null ? width : 0f;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height != null ? height : 0f;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    /**
     * An absent flag reads as false, the same as one explicitly set to false.
     */
    public boolean isSquare() {
        return square != null ? square : false;
    }

    public void setSquare(boolean square) {
        this.square = square;
    }

    public float getRadius() {
        return radius != null ? radius : 0f;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public float getRotation() {
        return rotation != null ? rotation : 0f;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    /**
     * String getters have no default and return null when the field is absent.
     */
    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getEnterAnim() {
        return enterAnim;
    }

    public void setEnterAnim(String enterAnim) {
        this.enterAnim = enterAnim;
    }

    public String getExitAnim() {
        return exitAnim;
    }

    public void setExitAnim(String exitAnim) {
        this.exitAnim = exitAnim;
    }

    public String getAlign() {
        return align;
    }

    public void setAlign(String align) {
        this.align = align;
    }

    /**
     * Absent reads as 0. The code here does not decide what other values mean.
     */
    public int getHidden() {
        return hidden != null ? hidden : 0;
    }

    public void setHidden(int hidden) {
        this.hidden = hidden;
    }

    /**
     * Unlike the other number getters, this one returns null when absent, so callers must check
     * for null before unboxing.
     */
    public Integer getCanEdit() {
        return canEdit;
    }
}
