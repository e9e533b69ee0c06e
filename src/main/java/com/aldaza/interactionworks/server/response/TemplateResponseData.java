/*
 * Gson response mapping the result array to ProjectTemplate entries; the getter returns the parsed
 * list, or null when it is absent.
 */
package com.aldaza.interactionworks.server.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TemplateResponseData extends ResponseData {
    @SerializedName("result")
    ArrayList<ProjectTemplate> templates;

    public ArrayList<ProjectTemplate> getTemplates() {
        return templates;
    }
}
