/*
 * Holds one element event as Gson parses it from JSON. Params are left untyped.
 */
package com.aldaza.interactionworks.model.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Collection;
import java.util.Map;

/**
 * Gson model of an element event: what starts it (click), what it does, and its raw params.
 */
public class UIEvent implements Serializable {
    @SerializedName("event")
    private String event;
    @SerializedName("action")
    private String action;
    @SerializedName("params")
    private Object params;

    public String getEvent() {
        return event;
    }

    public String getAction() {
        return action;
    }

    public Object getParams() {
        return params;
    }

    public void setParams(Object params) {
        this.params = params;
    }

    /**
     * Counts {} and [] as having no params, the same as a missing field. Any other non-null value,
     * such as a string or a number, counts as params.
     */
    public boolean hasParams() {
        if (params instanceof Map) {
            return !((Map) params).isEmpty();
        }
        if (params instanceof Collection) {
            return !((Collection) params).isEmpty();
        }
        return params != null;
    }
}
