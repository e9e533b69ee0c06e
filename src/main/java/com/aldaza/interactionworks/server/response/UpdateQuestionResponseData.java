/*
 * Gson response that parses question_struct into a CommonQuestion and returns it directly; null
 * when missing.
 */
package com.aldaza.interactionworks.server.response;

import com.google.gson.annotations.SerializedName;
import com.aldaza.interactionworks.server.data.CommonQuestion;

public class UpdateQuestionResponseData extends ResponseData {
    @SerializedName("question_struct")
    private CommonQuestion question;

    public CommonQuestion getQuestion() {
        return question;
    }
}
