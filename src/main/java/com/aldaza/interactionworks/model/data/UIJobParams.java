/*
 * Serializable parameters for a job (recruit) event: title, description, button colour and option
 * id. The proxies fill them from the event's raw params through Gson. Most setters return this for
 * chaining.
 */
package com.aldaza.interactionworks.model.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UIJobParams implements Serializable {
    @SerializedName("title")
    private String title;
    @SerializedName("desc")
    private String desc;
    /**
     * The JSON key "text_color" fills the buttonColor field, so serialized output uses that key
     * too.
     */
    @SerializedName("text_color")
    private String buttonColor;
    @SerializedName("option_id")
    private String optionId;

    public String getTitle() {
        return title;
    }

    public UIJobParams setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getDesc() {
        return desc;
    }

    public UIJobParams setDesc(String desc) {
        this.desc = desc;
        return this;
    }

    public String getButtonColor() {
        return buttonColor;
    }

    public UIJobParams setButtonColor(String buttonColor) {
        this.buttonColor = buttonColor;
        return this;
    }

    public String getOptionId() {
        return optionId;
    }

    /**
     * Unlike the other setters, this one returns void, so it cannot end a chained call.
     */
    public void setOptionId(String optionId) {
        this.optionId = optionId;
    }

    /**
     * Resets title, desc and optionId to empty strings rather than null. buttonColor is left as it
     * was.
     */
    public void clear() {
        title = "";
        desc = "";
        optionId = "";
    }

    @Override
    public String toString() {
        return "UIJobParams{title='" + title + "'"
                + ", desc='" + desc + "'"
                + ", buttonColor='" + buttonColor + "'"
                + ", option_id='" + optionId + "'}";
    }
}
