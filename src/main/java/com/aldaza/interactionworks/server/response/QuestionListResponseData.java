/*
 * Gson response mapping question_list to a list of CommonQuestion; the getter hands back the
 * parsed list itself, which is null if the key is absent.
 */
package com.aldaza.interactionworks.server.response;

import com.google.gson.annotations.SerializedName;
import com.aldaza.interactionworks.server.data.CommonQuestion;

import java.util.ArrayList;

public class QuestionListResponseData extends ResponseData {
    @SerializedName("question_list")
    private ArrayList<CommonQuestion> questionList;

    public ArrayList<CommonQuestion> getQuestionList() {
        return questionList;
    }
}
