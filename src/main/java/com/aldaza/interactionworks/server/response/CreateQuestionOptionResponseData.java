/*
 * Gson response for created question options that exposes only the first entry of option_id_list.
 */
package com.aldaza.interactionworks.server.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CreateQuestionOptionResponseData extends ResponseData {
    @SerializedName("option_id_list")
    ArrayList<String> optionIdList;

    /**
     * Returns null when option_id_list is absent, but expects at least one id when it is present,
     * because get(0) on an empty list throws IndexOutOfBoundsException.
     */
    public String getOptionId(){
        return optionIdList != null ? optionIdList.get(0) : null;
    }
}
