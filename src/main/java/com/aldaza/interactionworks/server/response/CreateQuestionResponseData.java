/*
 * Gson response that exposes the question_id string alongside the common error fields of
 * ResponseData.
 */
package com.aldaza.interactionworks.server.response;

import com.google.gson.annotations.SerializedName;

public class CreateQuestionResponseData extends ResponseData {
    @SerializedName("question_id")
    private String questionId;

    public String getQuestionId() {
        return questionId;
    }
}
