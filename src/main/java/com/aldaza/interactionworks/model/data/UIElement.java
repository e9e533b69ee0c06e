/*
 * Element data for one page element, filled from JSON by Gson field names: identity, survey and
 * group ids, type, a style, ordering, a web_ignore flag and a list of events. Proxies read it and
 * edit it, and getClickEvent locates the click event inside the event list.
 */
package com.aldaza.interactionworks.model.data;

import com.google.gson.annotations.SerializedName;
import com.aldaza.interactionworks.model.ModelTags;

import java.io.Serializable;
import java.util.ArrayList;

public class UIElement implements IMetadata, Serializable {

    /**
     * Starts as "default1" when JSON supplies no id or the object is built in code. UIElementProxy
     * overwrites it on each pending copy.
     */
    @SerializedName("id")
    private String elementId = "default1";
    @SerializedName("survey_id")
    private String surveyId;
    @SerializedName("group_id")
    private String groupId;
    @SerializedName("element_type")
    private String elementType;
    @SerializedName("events")
    private ArrayList<UIEvent> events;
    @SerializedName("style")
    private UIStyle style;
    @SerializedName("z_order")
    private Integer zOrder;
    @SerializedName("web_ignore")
    private Integer webIgnore;

    public String getElementId() {
        return elementId;
    }

    public void setElementId(String elementId) {
        this.elementId = elementId;
    }

    public String getSurveyId() {
        return surveyId;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getElementType() {
        return elementType;
    }

    public void setElementType(String value) {
        elementType = value;
    }

    public UIStyle getStyle() {
        return style;
    }

    public void setStyle(UIStyle style) {
        this.style = style;
    }

    public int getZOrder() {
        return zOrder;
    }

    public void setZOrder(int value) {
        zOrder = value;
    }

    public Integer getWebIgnore() {
        return webIgnore;
    }

    public void setWebIgnore(Integer webIgnore) {
        this.webIgnore = webIgnore;
    }

    public ArrayList<UIEvent> getEvents() {
        return events;
    }

    public void setEvents(ArrayList<UIEvent> events) {
        this.events = events;
    }

    /**
     * Scans the events in list order and returns the first one whose event name equals
     * ModelTags.ESEventType.click's name, ignoring case. It returns null when the list is null or
     * nothing matches.
     */
    public UIEvent getClickEvent() {
        if (null != events) {
            for (UIEvent event : events) {
                if (ModelTags.ESEventType.click.name().equalsIgnoreCase(event.getEvent())) {
                    return event;
                }
            }
        }
        return null;
    }
}
