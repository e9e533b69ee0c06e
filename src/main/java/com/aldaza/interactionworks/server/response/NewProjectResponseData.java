/*
 * Gson response that maps the result object onto a Project and returns it unchanged; null when
 * result is missing.
 */
package com.aldaza.interactionworks.server.response;

import com.google.gson.annotations.SerializedName;
import com.aldaza.interactionworks.model.data.Project;

public class NewProjectResponseData extends ResponseData {
    @SerializedName("result")
    private Project project;

    public Project getProject() {
        return project;
    }
}
