/*
 * Gson response that parses question_detail into a CommonQuestion and returns it unchanged; null
 * when the key is missing.
 */
package com.aldaza.interactionworks.server.response;

import com.google.gson.annotations.SerializedName;
import com.aldaza.interactionworks.server.data.CommonQuestion;

public class QuestionDetailResponseData extends ResponseData {

    @SerializedName("question_detail")
    private CommonQuestion detailData;

    public CommonQuestion getDetailData() {
        return detailData;
    }
}
